/*
 * Renders one analysed sequence as an XML success fragment, and also builds the failure fragments
 * and the document header and footer, by overriding the hooks of AbstractReport. getSequenceResult
 * reads gene presence, differences, drug scores and comments from the algorithm after it has
 * analysed the sequence. It writes them in a fixed order: the sequence, the PR/RT/IN presence
 * flags, mutation lists for present genes, drug scores, then comments. Mutation-only input is
 * answered with a failure fragment, and free text from the sequence is escaped with encodeXmlText.
 */
package edu.stanford.hiv.algorithm.reports;

import edu.stanford.hiv.algorithm.Comment;
import edu.stanford.hiv.algorithm.Drug;
import edu.stanford.hiv.algorithm.DrugScore;
import edu.stanford.hiv.algorithm.IAlgorithm;
import edu.stanford.hiv.algorithm.sequence.Difference;
import edu.stanford.hiv.algorithm.sequence.Gene;
import edu.stanford.hiv.algorithm.sequence.Sequence;
import edu.stanford.hiv.utilities.Constants;
import edu.stanford.hiv.utilities.StringUtils;

import java.util.HashMap;

/**
 * Report that, for each sequence, lists gene presence, mutations, drug scores and comments,
 * without escaping the drug fields or the comment ids.
 */
public class SimpleReport extends AbstractReport {

    /**
     * This (String, String...) signature is the one ReportFactory finds when it is given a
     * sequence list.
     */
    public SimpleReport(String key, String... sequenceList) {
        super(key, sequenceList);
    }

    @Override
    protected String getSequenceResult(Sequence clean, IAlgorithm alg) {
        StringBuilder report = new StringBuilder();
        report.append("\n");
        report.append(indentLine(1, "<success>"));
        String seqTag = "";
        // The name attribute is added only for a non-null, non-empty name, and it is escaped: a
        // name of a&b becomes name="a&amp;b".
        if (clean.getName() != null && !clean.getName().equals("")) {
            seqTag = String.format(" name=\"%s\"", encodeXmlText(clean.getName()));
        }
        // The checksum is taken over the raw data, before escaping.
        String md5sumTag = String.format(" md5sum=\"%s\"", StringUtils.getMD5sum(clean.getData()));
        report.append(indentLine(2, "<sequence" + seqTag + md5sumTag + ">" + encodeXmlText(clean.getData()) + "</sequence>"));

        // A gene the algorithm does not return counts as not present, so its flag prints false and
        // its mutation list is left out.
        Gene pr = alg.getGene(Constants.GeneName.PR);
        boolean prPresent = false;
        if (pr != null) {
            prPresent = pr.getGenePresentInSequence();
        }

        Gene rt = alg.getGene(Constants.GeneName.RT);
        boolean rtPresent = false;
        if (rt != null) {
            rtPresent = rt.getGenePresentInSequence();
        }

        Gene in = alg.getGene(Constants.GeneName.IN);
        boolean inPresent = false;
        if (in != null) {
            inPresent = in.getGenePresentInSequence();
        }

        report.append("\n");
        report.append(indentLine(2, "<PR_present>" + prPresent + "</PR_present>"));
        report.append(indentLine(2, "<RT_present>" + rtPresent + "</RT_present>"));
        report.append(indentLine(2, "<IN_present>" + inPresent + "</IN_present>"));

        if (prPresent) {
            report.append("\n");
            dumpMutations(pr, "PR_mutations", report);
        }

        if (rtPresent) {
            report.append("\n");
            dumpMutations(rt, "RT_mutations", report);
        }

        if (inPresent) {
            report.append("\n");
            dumpMutations(in, "IN_mutations", report);
        }

        report.append("\n");
        report.append(indentLine(2, "<drugScores>"));

        Drug[] drugs = alg.getDrugs();
        HashMap<Drug, DrugScore> map = alg.getDrugScores();
        for (Drug d : drugs) {
            // Only the PR and RT flags reach genePresent; the IN flag takes no part in this
            // filter.
            if (!d.genePresent(prPresent, rtPresent)) {
                continue;
            }
            // Each remaining drug must have an entry in the score map; a missing one makes
            // map.get(d) null, and the call on it throws.
            String item = "<drug code=\""
                    + d.getName()
                    + "\" score=\""
                    + map.get(d).getRawScore()
                    + "\" levelStanford=\""
                    + map.get(d).getLevelOrder()
                    + "\" levelSIR=\""
                    + map.get(d).getLevelSIR()
                    + "\" />";

            report.append(indentLine(3, item));
        }

        report.append(indentLine(2, "</drugScores>"));

        report.append("\n");
        report.append(indentLine(2, "<comments>"));

        Comment[] c = alg.getComments().toArray(new Comment[]{});
        for (int i = 0; i < c.length; i++) {
            // The comment text is escaped, but the id is written as returned.
            String item = "<comment id=\"" + c[i].getID() + "\">" + encodeXmlText(c[i].getText()) + "</comment>";
            report.append(indentLine(3, item));
        }

        report.append(indentLine(2, "</comments>"));
        report.append(indentLine(1, "</success>"));
        return report.toString();
    }

    @Override
    public String getMutationsResult(Difference[] prDiffs, Difference[] rtDiffs, Difference[] inDiffs, IAlgorithm alg) {
        // All arguments are ignored; the result is always this failure fragment.
        return errorNode("Simple Report for drug desistance dnterpretation via mutations has not been implemented yet.");
    }

    public String errorNode(final String msg) {
        StringBuilder report = new StringBuilder("");
        report.append(indentLine(1, "<failure>"));
        report.append(indentLine(2, "<errorMessage>" + msg + "</errorMessage>"));
        report.append(indentLine(1, "</failure>"));
        return (report.toString());
    }

    @Override
    public String errorNode(final String msg, String[][] mutations) {
        StringBuilder report = new StringBuilder("");
        report.append(indentLine(1, "<failure>"));
        report.append(indentLine(2, "<errorMessage>" + msg + "</errorMessage>"));
        report.append(indentLine(1, "</failure>"));
        return (report.toString());

    }

    @Override
    public String errorNode(final String msg, String seq) {
        StringBuilder report = new StringBuilder("");
        report.append(indentLine(1, "<failure>"));
        // The sequence is escaped but msg is inserted as is, so callers must pass markup-safe
        // text.
        report.append(indentLine(2, "<sequence>" + encodeXmlText(seq) + "</sequence>"));
        report.append(indentLine(2, "<errorMessage>" + msg + "</errorMessage>"));
        report.append(indentLine(1, "</failure>"));
        return (report.toString());
    }

    @Override
    public String errorNode(String msg, String seq, String seqTags) {
        StringBuilder report = new StringBuilder("");
        report.append(indentLine(1, "<failure>"));
        // seqTags is inserted verbatim right after the tag name, so it needs its own leading space
        // and escaping, like the name and md5sum attributes built in getSequenceResult.
        report.append(indentLine(2, "<sequence" + seqTags + ">" + encodeXmlText(seq) + "</sequence>"));
        report.append(indentLine(2, "<errorMessage>" + msg + "</errorMessage>"));
        report.append(indentLine(1, "</failure>"));
        return (report.toString());
    }

    /**
     * Adds a formatted list of mutations from a name sequence to the report.
     *
     * @param gene The gene to dump differences for
     * @param tag The XML tag to use
     * @param report The report to append to
     */
    private void dumpMutations(Gene gene, String tag, StringBuilder report) {

        // A null gene, or one whose difference list throws, adds nothing, not even the wrapping
        // tags; an empty list still adds an empty open and close pair.
        if (gene == null) {
            return;
        }
        Difference[] diffs = null;
        try {
            diffs = gene.getDifferenceList();
        } catch (Exception e) {
            return;
        }

        report.append(indentLine(2, "<" + tag + ">"));
        for (int i = 0; i < diffs.length; i++) {
            // If a difference reports wild type M, position 41 and difference string L, the line
            // is <mutation>M41L</mutation>; none of the parts is escaped.
            String item = "<mutation>" + diffs[i].getWildType() + diffs[i].getPosition() + diffs[i].getDifferenceString() + "</mutation>";
            report.append(indentLine(3, item));

        }

        report.append(indentLine(2, "</" + tag + ">"));

    }

    @Override
    public String resultHeader() {
        StringBuilder header = new StringBuilder("");
        header.append(indentLine(0, "<?xml version=\"1.0\" standalone=\"yes\"?>"));
        header.append(indentLine(0, "<Stanford_Algorithm_Interpretation>"));
        // algorithmVersion comes from the superclass and is not escaped.
        header.append(indentLine(1, "<algorithmVersion>" + algorithmVersion + "</algorithmVersion>"));
        header.append(indentLine(1, "<webServiceVersion>beta-1.0.1</webServiceVersion>"));
        return (header.toString());
    }

    @Override
    public String resultFooter() {
        // This closes the root element that resultHeader opens, so the two must be used as a pair.
        return (indentLine(0, "</Stanford_Algorithm_Interpretation>"));
    }

    /**
     * Encodes plain text for use in XML content or attribute values.
     *
     * @param text The text to encode
     * @return The encoded text
     */
    private static String encodeXmlText(String text) {
        // A null input returns null, which string concatenation then prints as the text null.
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (char ch : text.toCharArray()) {
            // Each character is checked on its own, so existing entities are escaped again: &lt;
            // becomes &amp;lt;.
            switch (ch) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }
}
