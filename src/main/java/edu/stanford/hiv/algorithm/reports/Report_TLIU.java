package edu.stanford.hiv.algorithm.reports;

import edu.stanford.hiv.algorithm.Comment;
import edu.stanford.hiv.algorithm.Drug;
import edu.stanford.hiv.algorithm.DrugScore;
import edu.stanford.hiv.algorithm.IAlgorithm;
import edu.stanford.hiv.algorithm.sequence.Difference;
import edu.stanford.hiv.algorithm.sequence.Gene;
import edu.stanford.hiv.algorithm.sequence.PR;
import edu.stanford.hiv.algorithm.sequence.RT;
import edu.stanford.hiv.algorithm.sequence.Sequence;
import edu.stanford.hiv.utilities.Constants;

import java.util.HashMap;

/**
 * Generates the String XML report given an already analyzed sequence.
 */
public class Report_TLIU {

    private IAlgorithm alg = null;
    private Sequence seq = null;

    /**
     * Creates a report generator given a sequence that has been compared to the
     * reference sequence and analyzed.
     *
     * @param seq The anlyzed sequence
     * @param alg The algorithm (from sequence, includes scoring)
     */
    public Report_TLIU(Sequence seq, IAlgorithm alg) {

        this.alg = alg;
        this.seq = seq;

    }

    /**
     * Generates the XML report for the sequence and gene given at instantiation
     * to this object
     *
     * @return XML report string
     */
    public String generate() {
        // Builds the document in a fixed order: header, sequence, gene-presence flags, per-gene
        // mutations, drug scores, comments, footer.
        StringBuilder report = new StringBuilder("");
        report.append(resultHeader());
        report.append("\n");
        report.append(indentLine(1, "<success>"));
        // The raw sequence is escaped, so characters like & or < in the input keep the XML well
        // formed.
        report.append(indentLine(2, "<sequence>" + encodeXmlText(seq.getData()) + "</sequence>"));

        // The casts assume the algorithm returns PR and RT instances for these names; a null gene
        // is treated as absent.
        PR pr = (PR) alg.getGene(Constants.GeneName.PR);
        boolean prPresent = false;
        if (pr != null) {
            prPresent = pr.getGenePresentInSequence();
        }

        RT rt = (RT) alg.getGene(Constants.GeneName.RT);
        boolean rtPresent = false;
        if (rt != null) {
            rtPresent = rt.getGenePresentInSequence();
        }

        report.append("\n");
        report.append(indentLine(2, "<PR_present>" + prPresent + "</PR_present>"));
        report.append(indentLine(2, "<RT_present>" + rtPresent + "</RT_present>"));

        // Mutation blocks appear only for genes present in the sequence; an absent gene produces
        // no empty tag.
        if (prPresent) {
            report.append("\n");
            dumpMutations(pr, "PR_mutations", report);
        }

        if (rtPresent) {
            report.append("\n");
            dumpMutations(rt, "RT_mutations", report);
        }

        report.append("\n");
        report.append(indentLine(2, "<drugScores>"));

        // Every drug is written regardless of gene presence, and each drug is expected to have an
        // entry in the score map, since map.get(d) is dereferenced directly.
        Drug[] drugs = alg.getDrugs();
        HashMap<Drug, DrugScore> map = alg.getDrugScores();
        for (Drug d : drugs) {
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
        Comment[] c = alg.getComments().toArray(new Comment[0]);

        for (int i = 0; i < c.length; i++) {
            // Comment text is escaped, like the sequence data.
            String item = "<comment id=\"" + c[i].getID() + "\">" + encodeXmlText(c[i].getText()) + "</comment>";
            report.append(indentLine(3, item));
        }

        report.append(indentLine(2, "</comments>"));

        report.append(indentLine(1, "</success>"));
        report.append(resultFooter());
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

        if (gene == null) {
            return;
        }
        // If fetching the differences throws, the whole tag is omitted, not just its contents.
        Difference[] diffs = null;
        try {
            diffs = gene.getDifferenceList();
        } catch (Exception e) {
            return;
        }

        report.append(indentLine(2, "<" + tag + ">"));
        for (int i = 0; i < diffs.length; i++) {
            // Uses the original difference string; each item concatenates wild type, position and
            // difference, e.g. "M" + 184 + "V" gives M184V.
            String item = "<mutation>" + diffs[i].getWildType() + diffs[i].getPosition() + diffs[i].getOriginalDifferenceString() + "</mutation>";
            report.append(indentLine(3, item));

        }

        report.append(indentLine(2, "</" + tag + ">"));

    }

    /**
     * Creates a generic report given an error message
     *
     * @param msg Message to print in the report
     * @return The report
     */
    public static String errorReport(String msg) {

        // Unlike generate(), no blank line follows the header, and msg is not escaped.
        StringBuilder report = new StringBuilder("");
        report.append(resultHeader());
        report.append(indentLine(1, "<failure>"));
        report.append(indentLine(2, "<errorMessage>" + msg + "</errorMessage>"));
        report.append(indentLine(1, "</failure>"));
        report.append(resultFooter());
        return (report.toString());
    }

    /**
     * Creates the header to place at the top of any algorithm results document
     *
     * @return Header XML as String
     */
    private static String resultHeader() {
        StringBuilder header = new StringBuilder("");
        // The embedded newline leaves a blank line after the XML declaration, which ScoreReport's
        // header does not produce.
        header.append(indentLine(0, "<?xml version=\"1.0\" standalone=\"yes\"?>\n"));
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
    private static String resultFooter() {
        return (indentLine(0, "</Stanford_Algorithm_Interpretation>"));
    }

    /**
     * Performs the basic XML format by indenting a line
     *
     * @param level Indentation level (four spaces each)
     * @param line The line to indent
     * @return The indented line.
     */
    private static String indentLine(int level, String line) {
        StringBuilder result = new StringBuilder("");
        // Four spaces per level, so level 3 prefixes twelve spaces; every returned line ends with
        // a newline.
        for (int i = 0; i < (level * 4); i++) {
            result.append(" ");
        }
        result.append(line);
        result.append("\n");
        return (result.toString());
    }

    /**
     * Encodes plain text for use in XML content or attribute values.
     *
     * @param text The text to encode
     * @return The encoded text
     */
    private static String encodeXmlText(String text) {
        // Null passes through, so concatenating the result writes the literal text "null".
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (char ch : text.toCharArray()) {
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
