package edu.stanford.hiv.algorithm.reports;

import edu.stanford.hiv.algorithm.AlgorithmException;
import edu.stanford.hiv.algorithm.Drug;
import edu.stanford.hiv.algorithm.PositionScores;
import edu.stanford.hiv.algorithm.inputs.InputFactory;

import java.io.IOException;
import java.util.Map;

/**
 * Writes the partial score tables for all PI, NRTI and NNRTI drugs as XML, in that order, rather
 * than scoring a sequence.
 */
public class ScoreReport {

    public String generate() {

        StringBuilder report = new StringBuilder();
        try {
            report.append(resultHeader());
            report.append("\n");
            report.append(indentLine(1, "<success>"));
            report.append(indentLine(2, "<drugScores>"));

            // All three score files come from the InputFactory singleton; a failure to read any
            // of them stops the loop.
            for (Drug d : InputFactory.getInstance().getScoreFilePI().getDrugs()) {
                report.append(getDrugScores(d));
            }

            for (Drug d : InputFactory.getInstance().getScoreFileNRTI().getDrugs()) {
                report.append(getDrugScores(d));
            }

            for (Drug d : InputFactory.getInstance().getScoreFileNNRTI().getDrugs()) {
                report.append(getDrugScores(d));
            }

            report.append(indentLine(2, "</drugScores>"));
            report.append(indentLine(1, "</success>"));
            report.append("\n");
            report.append(resultFooter());

        } catch (IOException | AlgorithmException e) {
            // When a score file cannot be read, the partial output is dropped and the document
            // holds the failure node alone.
            e.printStackTrace();
            report.setLength(0);
            report.append(resultHeader()).append(errorNode("    <error>Could not get Scoring Matrix</error>")).append(resultFooter());

        }


        return report.toString();
    }

    protected String getDrugScores(Drug drug) {
        StringBuilder report = new StringBuilder();
        report.append(indentLine(3, "<drug code=\"" + drug.getName() + "\" type=\"" + drug.getType() + "\">"));
        for (Map.Entry<Integer, PositionScores> mapping : drug.getScoreMappings()) {

            PositionScores posScore = mapping.getValue();

            // One partialScore element is written per mutation string at each position, so a
            // position carrying several scored mutations repeats with the same position and
            // wildType.
            for (Map.Entry<String, Double> posScoreMapping : posScore.getPositionScoreMappings()) {
                String mutation = posScoreMapping.getKey();
                double score = posScoreMapping.getValue();
                // Attribute values are inserted unescaped.
                report.append(indentLine(4, "<partialScore position=\"" + posScore.getPosition() + "\"" + " wildType=\"" + posScore.getWildType() + "\" mutation=\"" + mutation + "\" score=\"" + score + "\"/>"));
            }
        }
        report.append(indentLine(3, "</drug>"));
        return report.toString();
    }

    public String errorNode(final String msg) {
        StringBuilder report = new StringBuilder("");
        report.append(indentLine(1, "<failure>"));
        report.append(indentLine(2, "<errorMessage>" + msg + "</errorMessage>"));
        report.append(indentLine(1, "</failure>"));
        return (report.toString());
    }

    /**
     * Creates the header to place at the top of any algorithm results document
     *
     * @return Header XML as String
     */
    protected String resultHeader() {
        StringBuilder header = new StringBuilder("");
        header.append(indentLine(0, "<?xml version=\"1.0\" standalone=\"yes\"?>"));
        header.append(indentLine(0, "<Stanford_Algorithm_Interpretation>"));
        header.append(indentLine(1, "<algorithmVersion>Stanford</algorithmVersion>"));
        header.append(indentLine(1, "<webServiceVersion>beta-1.0.1</webServiceVersion>"));
        return (header.toString());
    }

    /**
     * Creates the closing tags that end the algorithm results document.
     *
     * @return The formed XML
     */
    protected String resultFooter() {
        return (indentLine(0, "</Stanford_Algorithm_Interpretation>"));
    }

    /**
     * Performs the basic XML format by indenting a line
     *
     * @param level Indentation level (four spaces each)
     * @param line The line to indent
     * @return The indented line.
     */
    protected static String indentLine(final int level, final String line) {
        StringBuilder result = new StringBuilder("");
        for (int i = 0; i < (level * 4); i++) {
            result.append(" ");
        }
        result.append(line);
        result.append("\n");
        return (result.toString());
    }

    /**
     * Not implemented; always returns null.
     *
     * @return null
     */
    public String generate_fromFSTRF(){
        return null;
    }

}
