/*
 * Builds a complete, standalone XML interpretation document for one sequence, covering the PR and
 * RT genes only. generate writes the header, then a success element holding the sequence, presence
 * flags, mutation lists, every drug score and the comments, and finally the footer. errorReport
 * wraps a failure message in the same header and footer. The header, footer, escaping and
 * indentation helpers are static, so the error path needs no instance.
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

import java.util.HashMap;

public class Report {
	/**
	 * Both fields are fixed at construction, and generate reads the results that alg already holds
	 * for seq.
	 */
	private IAlgorithm alg = null;
	private Sequence seq = null; 
	
	public Report(Sequence seq, IAlgorithm alg) {
		this.alg = alg;
		this.seq = seq;
	}
	
	public String generate() {
		StringBuilder  report = new StringBuilder("");
		
		report.append(resultHeader());
		
		report.append("\n");
		report.append(indentLine(1,"<success>"));
		// The sequence is written without the name or checksum attributes used in the detailed
		// report.
		report.append(indentLine(2, new StringBuilder("<sequence>").append(escapeXml(seq.getData())).append("</sequence>").toString()));
		
		Gene pr = alg.getGene((Constants.GeneName.PR));
		boolean prPresent = false;
		if(pr != null) {
			prPresent = pr.getGenePresentInSequence();
		}
		Gene rt = alg.getGene((Constants.GeneName.RT));
		boolean rtPresent = false;
		if(rt != null) {
			rtPresent = rt.getGenePresentInSequence();
		}
		
		// Each presence flag stays false when the algorithm returns no such gene.
		report.append("\n");
		report.append(indentLine(2,new StringBuilder("<PR_present>").append(prPresent).append("</PR_present>").toString()));
		report.append(indentLine(2,new StringBuilder("<RT_present>").append(rtPresent).append("</RT_present>").toString()));
		if(prPresent) { 
			report.append("\n");
			dumpMutations(pr, "PR_mutations", report);
		}
	
		if(rtPresent) { 
			report.append("\n");
			dumpMutations(rt, "RT_mutations", report);
		}
		
		
		report.append("\n");
		report.append(indentLine(2,"<drugScores>"));
		Drug[] drugs = alg.getDrugs(); 
		HashMap<Drug,DrugScore> map = alg.getDrugScores();
		
		// Every drug from getDrugs is written with no gene filter, as a self-closing element
		// without partial scores; the raw score appears unchanged, so negative infinity prints as
		// -Infinity.
		for( Drug d : drugs )  {
			String item = new StringBuilder("<drug code=\"")
				.append(d.getName())
				.append("\" score=\"")
				.append(map.get(d).getRawScore())
				.append("\" levelStanford=\"")
				.append(map.get(d).getLevelOrder())
				.append("\" levelSIR=\"")
				.append(map.get(d).getLevelSIR())
				.append("\" />")
				.toString();
			report.append(indentLine(3, item));
		}
	
		report.append(indentLine(2,"</drugScores>"));
		
		// list of mutation comments
		report.append("\n");
		report.append(indentLine(2, "<comments>"));
		Comment[] c = alg.getComments().toArray(new Comment[0]);
		for(int i = 0; i < c.length; i++) {
			String item = new StringBuilder("<comment id=\"")
				.append(c[i].getID())
				.append("\">")
				.append(escapeXml(c[i].getText()))
				.append("</comment>")
				.toString();
			report.append(indentLine(3, item));
		}
		report.append(indentLine(2, "</comments>"));
		
		report.append(indentLine(1, "</success>"));
		report.append(resultFooter());
		return report.toString();
	}
	
	/**
	 * Dump list of mutations
	 * @param gene PR or RT gene.
	 * @param tag Element name.
	 * @param report Output Report.
	 */
	private void dumpMutations(Gene gene, String tag, StringBuilder report) {
		// A null gene, or a failing getDifferenceList, writes nothing at all.
		if(gene == null) { return; }
		Difference[] diffs = null;
		try {
			diffs = gene.getDifferenceList();
		} catch (Exception e) {
			return;
		}
		
		report.append(indentLine(2, new StringBuilder("<").append(tag).append(">").toString()));
	
		// The text joins wild type, position and the original difference string; wild type K,
		// position 103 and difference N give K103N.
		for (int i = 0; i < diffs.length; i++)  {
			String item = new StringBuilder("<mutation>")
				.append(diffs[i].getWildType())
				.append(diffs[i].getPosition())
				.append(diffs[i].getOriginalDifferenceString())
				.append("</mutation>")
				.toString();
			report.append(indentLine(3, item));
		}
		report.append(indentLine(2, new StringBuilder("</").append(tag).append(">").toString()));
	}

	// Static methods
	

	/**
	 * Error Reporting.
	 * @param msg Contains specifications of the error.
	 * @return The XML error report
	 */
	public static String errorReport(String msg) {
		 // Builds a whole document, unlike the fragment-level error nodes, with the message placed
		 // inside errorMessage as given.
		 StringBuilder report = new StringBuilder("");
		 report.append(resultHeader());
		 report.append(indentLine(1, "<failure>"));
		 report.append(indentLine(2, new StringBuilder("<errorMessage>").append(msg).append("</errorMessage>").toString()));
		 report.append(indentLine(1, "</failure>"));
		 report.append(resultFooter());
		 return report.toString();
	}
	
	private static String resultHeader() {
		StringBuilder header = new StringBuilder("");
		// The embedded newline plus the one added by indentLine leaves a blank line after the
		// declaration.
		header.append(indentLine(0, "<?xml version=\"1.0\" standalone=\"yes\"?>\n"));
		header.append(indentLine(0, "<Stanford_Algorithm_Interpretation>"));
		// The algorithm version is fixed to Stanford in this report.
		header.append(indentLine(1, "<algorithmVersion>Stanford</algorithmVersion>"));
		header.append(indentLine(1, "<webServiceVersion>beta-1.0.1</webServiceVersion>"));
		return header.toString();
	}
	
	private static String resultFooter() {
		return indentLine(0, "</Stanford_Algorithm_Interpretation>");
	}

	private static String escapeXml(String text) {
		// Same five-character escaping as the detailed report; null input returns null.
		if(text == null) { return null; }
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			switch (ch) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&apos;"); break;
				default: out.append(ch);
			}
		}
		return out.toString();
	}
	

	/**
	 * Indents a line by four spaces per level and ends it with a newline.
	 * @param level Indentation level
	 * @param line Line text
	 * @return The indented line
	 */
	private static String indentLine(int level, String line) {
		StringBuilder result = new StringBuilder("");
		// Adds level times four spaces, so level 3 gives 12 spaces, and level 0 or below gives
		// none.
		for (int i=0; i < (level * 4); i++) {
			result.append(" ");
		}
		result.append(line);
		result.append("\n");
		return result.toString();
	}
	
} // Report
