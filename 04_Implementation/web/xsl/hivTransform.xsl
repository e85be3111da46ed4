<?xml version="1.0" encoding="UTF-8"?>
<!--
  Turns the XML written by TrueXmlReport (root DrugResistance_Interpretation)
  into one HTML page. XSLT 1.0, run by Xalan in JSierraServlet.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:output method="html" encoding="UTF-8" indent="yes"
              doctype-system="about:legacy-compat"/>

  <!-- "false" when the user switched mutation scores off -->
  <xsl:variable name="scoring" select="not(/*/reportScoring = 'false')"/>

  <xsl:template match="/DrugResistance_Interpretation">
    <html>
      <head>
        <title>
          <xsl:value-of select="concat(algorithmName, ' ', algorithmVersion)"/>
          <xsl:if test="submissionName">
            <xsl:value-of select="concat(' - ', submissionName)"/>
          </xsl:if>
        </title>
        <style>
          body { font-family: sans-serif; font-size: 14px; }
          table { border-collapse: collapse; margin-bottom: 1em; }
          th, td { border: 1px solid #999; padding: 2px 6px; text-align: left; vertical-align: top; }
          .error { color: #b00; }
          .result { border-top: 2px solid #333; margin-top: 1.5em; }
        </style>
      </head>
      <body>
        <h1>
          <xsl:value-of select="concat(algorithmName, ' ', algorithmVersion)"/>
        </h1>
        <p>
          <xsl:if test="submissionName">
            Submission: <b><xsl:value-of select="submissionName"/></b><br/>
          </xsl:if>
          Date: <xsl:value-of select="dateTime"/>
        </p>
        <xsl:apply-templates select="result"/>
      </body>
    </html>
  </xsl:template>

  <!-- One result: a sequence, a mutation list, or a failure -->
  <xsl:template match="result">
    <div class="result">
      <h2>
        <xsl:value-of select="position()"/>.
        <xsl:choose>
          <xsl:when test="inputSequence/name">
            <xsl:value-of select="inputSequence/name"/>
          </xsl:when>
          <xsl:when test="inputSequence">Sequence</xsl:when>
          <xsl:otherwise>Mutation list</xsl:otherwise>
        </xsl:choose>
      </h2>
      <xsl:choose>
        <xsl:when test="errorMessage or not(success = 'true')">
          <p class="error">Error: <xsl:value-of select="errorMessage"/></p>
        </xsl:when>
        <xsl:otherwise>
          <xsl:apply-templates select="geneData[present = 'true']"/>
          <xsl:apply-templates select="sequenceQualityCounts"/>
          <xsl:if test="drugScore">
            <h3>Drug resistance</h3>
            <table>
              <tr>
                <th>Drug</th><th>Name</th><th>Class</th><th>Score</th>
                <th>Level</th><th>S/I/R</th>
                <xsl:if test="$scoring"><th>Partial scores</th></xsl:if>
              </tr>
              <xsl:apply-templates select="drugScore"/>
            </table>
          </xsl:if>
          <xsl:if test="comment">
            <h3>Mutation comments</h3>
            <ul><xsl:apply-templates select="comment"/></ul>
          </xsl:if>
          <xsl:if test="drugComment">
            <h3>Drug comments</h3>
            <ul><xsl:apply-templates select="drugComment"/></ul>
          </xsl:if>
        </xsl:otherwise>
      </xsl:choose>
    </div>
  </xsl:template>

  <xsl:template match="geneData">
    <h3>
      <xsl:value-of select="gene"/>
      <xsl:if test="firstAA">
        (codons <xsl:value-of select="firstAA"/>-<xsl:value-of select="lastAA"/>)
      </xsl:if>
    </h3>
    <xsl:if test="subtype">
      <p>Subtype <xsl:value-of select="subtype/type"/>,
        percent similarity <xsl:value-of select="subtype/percentSimilarity"/></p>
    </xsl:if>
    <xsl:choose>
      <xsl:when test="mutation">
        <table>
          <tr><th>Mutation</th><th>Classification</th><th>Type</th><th>Atypical</th></tr>
          <xsl:for-each select="mutation">
            <tr>
              <td><xsl:value-of select="mutationString"/></td>
              <td><xsl:value-of select="classification"/></td>
              <td><xsl:value-of select="type"/></td>
              <td><xsl:if test="atypical = 'true'">yes</xsl:if></td>
            </tr>
          </xsl:for-each>
        </table>
      </xsl:when>
      <xsl:otherwise><p>No mutations.</p></xsl:otherwise>
    </xsl:choose>
    <xsl:apply-templates select="quality"/>
  </xsl:template>

  <xsl:template match="quality">
    <p>
      <xsl:if test="stop">
        Stop codons:
        <xsl:for-each select="stop">
          <xsl:value-of select="."/><xsl:if test="position() != last()">, </xsl:if>
        </xsl:for-each><br/>
      </xsl:if>
      <xsl:if test="ambiguous">
        Ambiguous codons:
        <xsl:for-each select="ambiguous">
          <xsl:value-of select="."/><xsl:if test="position() != last()">, </xsl:if>
        </xsl:for-each><br/>
      </xsl:if>
      <xsl:for-each select="frameshift">
        Frameshift at <xsl:value-of select="position"/>
        (length <xsl:value-of select="length"/>)<br/>
      </xsl:for-each>
      <xsl:if test="not(stop or ambiguous or frameshift or /*/reportQualityAnalysis = 'false')">
        No stop codons, ambiguous codons or frameshifts.
      </xsl:if>
    </p>
    <xsl:if test="normalize-space(href) != ''">
      <p><img src="{normalize-space(href)}" alt="{../gene} sequence quality chart"/></p>
    </xsl:if>
  </xsl:template>

  <xsl:template match="sequenceQualityCounts">
    <p>
      Totals: insertions <xsl:value-of select="insertions"/>,
      deletions <xsl:value-of select="deletions"/>,
      ambiguous <xsl:value-of select="ambiguous"/>,
      stops <xsl:value-of select="stops"/>,
      frameshifts <xsl:value-of select="frameshifts"/>
    </p>
  </xsl:template>

  <xsl:template match="drugScore">
    <tr>
      <td><xsl:value-of select="drugCode"/></td>
      <td><xsl:value-of select="genericName"/></td>
      <td><xsl:value-of select="type"/></td>
      <td><xsl:value-of select="score"/></td>
      <td><xsl:value-of select="resistanceLevelText"/></td>
      <td><xsl:value-of select="threeStepResistanceLevel"/></td>
      <xsl:if test="$scoring">
        <td>
          <xsl:for-each select="partialScore">
            <xsl:value-of select="mutation"/>: <xsl:value-of select="score"/>
            <xsl:if test="fullMutationString">
              (<xsl:value-of select="fullMutationString"/>)
            </xsl:if>
            <br/>
          </xsl:for-each>
        </td>
      </xsl:if>
    </tr>
  </xsl:template>

  <xsl:template match="comment">
    <li>
      <b><xsl:value-of select="@id"/></b>
      <xsl:if test="mutationString"> [<xsl:value-of select="mutationString"/>]</xsl:if>:
      <xsl:value-of select="commentString"/>
    </li>
  </xsl:template>

  <xsl:template match="drugComment">
    <li>
      <b><xsl:value-of select="@id"/></b>
      (<xsl:value-of select="drug"/>)<xsl:if test="mutationString"> [<xsl:value-of select="mutationString"/>]</xsl:if>:
      <xsl:value-of select="commentString"/>
    </li>
  </xsl:template>

</xsl:stylesheet>
