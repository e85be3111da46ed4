/*
 * Renders one analysed sequence, or one set of PR, RT and IN mutation lists, as a detailed XML
 * fragment inside a success element, and renders failures as failure elements. getSequenceResult
 * reads each gene from the algorithm and writes a per-gene summary, mutation lists, sequence QA
 * findings, drug scores and comments, in that order. getMutationsResult does the same from
 * ready-made difference arrays, without the summary or QA sections. The fragments only form a
 * complete document when placed between the output of resultHeader and resultFooter. Which
 * optional parts appear is governed by the inherited reportContent flags.
 */
package edu.stanford.hiv.algorithm.reports;

import edu.stanford.hiv.algorithm.Comment;
import edu.stanford.hiv.algorithm.Drug;
import edu.stanford.hiv.algorithm.DrugScore;
import edu.stanford.hiv.algorithm.IAlgorithm;
import edu.stanford.hiv.algorithm.sequence.Difference;
import edu.stanford.hiv.algorithm.sequence.Gene;
import edu.stanford.hiv.algorithm.sequence.IN;
import edu.stanford.hiv.algorithm.sequence.PR;
import edu.stanford.hiv.algorithm.sequence.RT;
import edu.stanford.hiv.algorithm.sequence.Sequence;
import edu.stanford.hiv.algorithm.sequence.SequenceQA;
import edu.stanford.hiv.utilities.Constants;
import edu.stanford.hiv.utilities.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 *<p>Extends {@link AbstractReport}. Creates a detailed XML report with all available data points
 *for each sequence.
 */
public class DetailReport extends AbstractReport {
	/**
	 * @param key Algorithm
	 * @param sequenceList The sequences.
	 * @see AbstractReport#AbstractReport(String key, String... sequenceList)
	 */
	public DetailReport(String key , String ... sequenceList ) {
		// Passes the algorithm key and raw sequences straight to the superclass constructor.
		super(key, sequenceList);
	}
	

	/**
	 * @param key String
	 * @param mutationsList Mutation list.
	 * @see AbstractReport#AbstractReport(String key, String[][][] mutationsList)
	 */
	public DetailReport(String key , String[][][] mutationsList ) {
		// The three-level mutation array is handed unchanged to the superclass constructor.
		super(key, mutationsList);
	}
	
	
	/**
	 * Reads the genes, drug scores and comments that alg already holds for this sequence; nothing
	 * is computed here, only formatted.
	 */
	@Override
	protected String getSequenceResult(Sequence clean, IAlgorithm alg) {
		StringBuilder  report = new StringBuilder();
		//result success
		report.append("\n");
		report.append(indentLine(1,"<success>"));
		// The name attribute is emitted only for a non-null, non-empty name, so an unnamed
		// sequence carries just the md5sum attribute.
		String seqTag = "";
		if(clean.getName() != null && ! clean.getName().equals("")) {
			seqTag = String.format(" name=\"%s\"", escapeXml(clean.getName()));
		}
		// The checksum is taken over the raw sequence data before XML escaping, so it reflects the
		// submitted text rather than its escaped form.
		String md5sumTag = String.format(" md5sum=\"%s\"", StringUtils.getMD5sum(clean.getData()));
		report.append(indentLine(2, new StringBuilder("<sequence")
			.append(seqTag).append(md5sumTag)
			.append(">").append(escapeXml(clean.getData())).append("</sequence>").toString()));
		
		// summary data
		Gene pr = alg.getGene((Constants.GeneName.PR));
		// A gene the algorithm does not return counts as absent; these three flags later decide
		// which mutation lists are written and which drugs are kept.
		boolean prPresent = false;
		if(pr != null) {
			prPresent = pr.getGenePresentInSequence();
		}
		Gene rt = alg.getGene((Constants.GeneName.RT));
		boolean rtPresent = false;
		if(rt != null) {
			rtPresent = rt.getGenePresentInSequence();
		}
		Gene in = alg.getGene((Constants.GeneName.IN));
		boolean inPresent = false;
		if(in != null) {
			inPresent = in.getGenePresentInSequence();
		}
		// The summary always lists all three genes, because dumpSummaryNode writes a present=false
		// node for a null or absent gene.
		report.append(indentLine(2, "<summary>"));
		dumpSummaryNode(pr, Constants.GeneName.PR, report);
		dumpSummaryNode(rt, Constants.GeneName.RT, report);
		dumpSummaryNode(in, Constants.GeneName.IN, report);
		report.append(indentLine(2, "</summary>"));
		
		//dump list of mutations
		if(prPresent) { 
			// Mutation lists are written only for genes found in the sequence, and each block is
			// preceded by a blank line.
			report.append("\n");
			dumpMutations(pr, "PR_mutations", report);
		}
		if(rtPresent) { 
			report.append("\n");
			dumpMutations(rt, "RT_mutations", report);
		}
		if(inPresent) { 
			report.append("\n");
			dumpMutations(in, "IN_mutations", report);
		}
		
		//dump sequence QA Stuff
		dumpSequenceQA(pr, rt, in, report);
		
		
		report.append("\n");
		report.append(indentLine(2,"<drugScores>"));
		Drug[] drugs = alg.getDrugs(); 
		HashMap<Drug,DrugScore> map = alg.getDrugScores();
		
		for( Drug d : drugs )  {
			// Drugs for which genePresent reports false, given the PR and RT flags, are left out
			// entirely, so fewer drug elements than getDrugs returns can appear; IN presence is
			// not part of this test.
			if(! d.genePresent(prPresent, rtPresent)) {
				continue;
			}
			String item = new StringBuilder("<drug code=\"")
				.append(d.getName())
				.append("\" genericName=\"")
				.append(d.getGenericName())
				.append("\" type=\"")
				.append(d.getType())
				.toString();
			// A raw score of negative infinity is written as 0.0 instead of Double's -Infinity
			// text; any other score uses Double's default string form, for example 15.0.
			if(map.get(d).getRawScore() == Double.NEGATIVE_INFINITY)
				item = new StringBuilder(item).append("\" score=\"0.0").toString();
			else
				item = new StringBuilder(item).append("\" score=\"").append(map.get(d).getRawScore()).toString();

			// The opening tag is closed here rather than self-closed, so that the partial scores
			// written next nest inside the drug element.
			item = new StringBuilder(item)
				.append("\" levelStanford=\"")
				.append(map.get(d).getLevelOrder())
				.append("\" levelSIR=\"")
				.append(map.get(d).getLevelSIR())
				.append("\" >")
				.toString();
			report.append(indentLine(3, item));
			// Writes nothing when reportContent_MutationScores is off, which leaves an empty drug
			// element.
			dumpPartialScores(map.get(d), report);
			report.append(indentLine(3, "</drug>"));
		}
		report.append(indentLine(2,"</drugScores>"));
		
		// The comments block is optional in the sequence report, whereas getMutationsResult always
		// writes it.
		if(reportContent_MutationComments) {
			// list of mutation comments
			report.append("\n");
			report.append(indentLine(2, "<comments>"));
			
			// Comment IDs are appended as they are; the text is escaped.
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
		}
		
		
		// Only the success element is closed here; the root element is closed separately by
		// resultFooter.
		report.append(indentLine(1, "</success>"));
		return report.toString();
	}
	

	
	/**
	 * A null array means the gene was not supplied, while a non-null but empty array still marks
	 * the gene as present and writes an empty list element. No sequence, summary or QA section is
	 * produced, and comments are written whatever reportContent_MutationComments says.
	 */
	@Override
	public String getMutationsResult(Difference[] prDiffs, Difference[] rtDiffs, Difference[] inDiffs, IAlgorithm alg) {
		StringBuilder  report = new StringBuilder();
		report.append("\n");
		report.append(indentLine(1,"<success>"));
	
	
		boolean prPresent = false;
		boolean rtPresent = false;
		boolean inPresent = false;
		
		if(prDiffs != null) { 
			prPresent = true;
			report.append("\n");
			dumpMutations(prDiffs, "PR_mutations", report);
		}
	
		if(rtDiffs != null) { 
			rtPresent = true;
			report.append("\n");
			dumpMutations(rtDiffs, "RT_mutations", report);
		}
		
		if(inDiffs != null) { 
			inPresent = true;
			report.append("\n");
			dumpMutations(inDiffs, "IN_mutations", report);
		}
		
		report.append("\n");
		report.append(indentLine(2,"<drugScores>"));
		Drug[] drugs = alg.getDrugs(); 
		HashMap<Drug,DrugScore> map = alg.getDrugScores();
	
		for( Drug d : drugs )  {
			// Applies the same PR and RT drug filter as getSequenceResult, driven here by which
			// arrays were non-null.
			if(! d.genePresent(prPresent, rtPresent)) {
				continue;
			}
			String item = new StringBuilder("<drug code=\"")
			.append(d.getName())
			.append("\" genericName=\"")
			.append(d.getGenericName())
			.append("\" type=\"")
			.append(d.getType())
			.toString();
			// Applies the same substitution of 0.0 for a negative-infinity raw score.
			if(map.get(d).getRawScore() == Double.NEGATIVE_INFINITY)
				item = new StringBuilder(item).append("\" score=\"0.0").toString();
			else
				item = new StringBuilder(item).append("\" score=\"").append(map.get(d).getRawScore()).toString();

			item = new StringBuilder(item)
				.append("\" levelStanford=\"")
				.append(map.get(d).getLevelOrder())
				.append("\" levelSIR=\"")
				.append(map.get(d).getLevelSIR())
				.append("\" >")
				.toString();
			report.append(indentLine(3, item));
			dumpPartialScores(map.get(d), report);
			report.append(indentLine(3, "</drug>"));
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
		return report.toString();
	}

	/**
	 *<p>Creates Error Node in the XSD for one sequence, given a message and the sequence</p>
	 * @param msg Message text
	 * @param seq DNA sequence
	 */
	@Override
	public String errorNode(String msg, String seq) {
		 // The failure element carries only the escaped sequence and the message, with no name or
		 // checksum attribute.
		 StringBuilder report = new StringBuilder("");
		 report.append(indentLine(1, "<failure>"));
		 report.append(indentLine(2, new StringBuilder("<sequence>").append(escapeXml(seq)).append("</sequence>").toString()));
		 
		 
		 report.append(indentLine(2, new StringBuilder("<errorMessage>").append(msg).append("</errorMessage>").toString()));
		 report.append(indentLine(1, "</failure>"));
		 return report.toString();
	}

	/**
	 *<p>Creates Error Node in the XSD for one sequence, given a message and the sequence</p>
	 * @param msg Message text
	 * @param seq DNA sequence
	 * @param seqTags XML tags
	 */
	@Override
	public String errorNode(String msg, String seq, String seqTags) {
		 // seqTags is inserted verbatim between "<sequence" and ">", so it must already be
		 // attribute text with a leading space, such as the name and md5sum pair built in
		 // getSequenceResult.
		 StringBuilder report = new StringBuilder("");
		 report.append(indentLine(1, "<failure>"));
		 report.append(indentLine(2, new StringBuilder("<sequence")
		 	.append(seqTags)
			.append(">")
			.append(escapeXml(seq))
			.append("</sequence>")
			.toString()));
		 report.append(indentLine(2, new StringBuilder("<errorMessage>").append(msg).append("</errorMessage>").toString()));
		 report.append(indentLine(1, "</failure>"));
		 return report.toString();
	}

	/**
	 *<p>Creates Error Node in the XSD for one sequence, given a message and a set of mutations</p>
	 * @param msg Message text
	 * @param muts Set of mutations
	 */
	@Override
	public String errorNode(String msg, String[][] muts) {
		 // Produces a failure element holding only an errorMessage child, with no sequence
		 // element.
		 StringBuilder report = new StringBuilder("");
		 report.append(indentLine(1, "<failure>"));
		 report.append(indentLine(2, new StringBuilder("<errorMessage>").append(msg).append("</errorMessage>").toString()));
		 report.append(indentLine(1, "</failure>"));
		 return report.toString();
	}

	/**
	 *<p>Dumps xml summary data for sequence given gene, geneName Tag, and the report.</p>
	 * @param gene Gene (PR, RT, or IN)
	 * @param tag The Gene Name
	 * @param report The content of the report to be written
	 * @see Gene
	 * @see Constants.GeneName
	 * @see StringBuilder
	 */
	private void dumpSummaryNode(Gene gene, Constants.GeneName tag, StringBuilder report) {
		// Opens an element named after the gene enum, such as <PR>, and records presence as true
		// or false.
		report.append(indentLine(3, String.format("<%s>", tag.toString())));
		boolean isPresent = false;
		if(gene != null)
			isPresent = gene.getGenePresentInSequence();
		report.append(indentLine(4, String.format("<present>%s</present>", isPresent)));

		// Details are written only for a present gene, and presence can only be true when gene is
		// non-null, so the calls below have a gene object.
		if(isPresent) {
			// The three try blocks are independent: a failure in one group is printed to standard
			// error and the later groups are still attempted, while lines already appended by the
			// failing group stay in the report. A tag other than PR, RT or IN would leave
			// consensus null and print the text null.
			try {
				String consensus = null;
				if(tag.equals(Constants.GeneName.PR))
					consensus = PR.getConsensus();
				else if (tag.equals(Constants.GeneName.RT))
					consensus = RT.getConsensus();
				else if (tag.equals(Constants.GeneName.IN))
					consensus = IN.getConsensus();
				report.append(indentLine(4, String.format("<consensus>%s</consensus>", consensus)));
				report.append(indentLine(4, String.format("<alignedNASequence>%s</alignedNASequence>",gene.getAlignedNASequence())));
				report.append(indentLine(4, String.format("<alignedAASequence>%s</alignedAASequence>",gene.getAlignedAASequence())));
				report.append(indentLine(4, String.format("<firstAA>%s</firstAA>",gene.getFirstAAPosition())));
				report.append(indentLine(4, String.format("<lastAA>%s</lastAA>",gene.getLastAAPosition())));
			} catch (Exception e) {
				e.printStackTrace(System.err);
			}
			
			try {
				ArrayList<Difference> insertions = gene.getInsertionList();
				if(insertions.size() > 0) {
					// The translated text is everything after the first underscore of the original
					// difference string; with no underscore, indexOf gives -1, so substring(0)
					// returns the whole string.
					for( Difference diff : insertions) {
						// translated part follows the "_" in the original difference string
						report.append(indentLine(4, 
							String.format("<insertion position=\"%s\" nucleicAcid=\"%s\" translatedNA=\"%s\"/>",
								diff.getPosition(), 
								diff.getInsertionNucleicAcid(), 
								diff.getOriginalDifferenceString().substring(
									diff.getOriginalDifferenceString().indexOf("_") + 1))));
						
						
					}
				}
			} catch (Exception e) {
				e.printStackTrace(System.err);
			}
			
			try {
				report.append(indentLine(4, String.format("<subtype type=\"%s\" percentSimilarity=\"%s\"/>",
					gene.getSubtype(),
					gene.getPercentSimilarity())));
			} catch (Exception e) {
				e.printStackTrace(System.err);
			}
		}
		report.append(indentLine(3, String.format("</%s>", tag)));
	}


	/**
	 * Wraps the per-gene QA output in one SequenceQA element; since a gene element is written only
	 * when it has findings, the wrapper can end up empty.
	 */
	private void dumpSequenceQA(Gene pr, Gene rt, Gene in, StringBuilder report) {
		try {
			report.append("\n");
			report.append(indentLine(2, "<SequenceQA>"));
			dumpSequenceQA_helper(pr, Constants.GeneName.PR, report);
			dumpSequenceQA_helper(rt, Constants.GeneName.RT, report);
			dumpSequenceQA_helper(in, Constants.GeneName.IN, report);
			report.append(indentLine(2, "</SequenceQA>"));
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}
	
	/**
	 *<p>xml summary data for sequence given gene, geneName Tag, and the report.</p>
	 * @param gene Gene (PR, RT, or IN)
	 * @param tag The Gene Name
	 * @param report  The contents of the report to be written
	 * @see Gene
	 * @see Constants.GeneName
	 * @see StringBuilder
	 */
	private void dumpSequenceQA_helper(Gene gene, Constants.GeneName tag, StringBuilder report) {
		
		// QA lines are collected into a string first so that the gene element can be left out when
		// nothing is found.
		String sequenceQAstring = "";
		
		try {
			// The image link and the stop, ambiguous and atypical positions are reported only when
			// reportContent_QAanalysis is set, while frameshifts below are reported either way.
			if(reportContent_QAanalysis) {
				if(gene.getSequenceQA().getImageLink() != null) {
					String imageTag =  "<image href=\"%s\"/>";
					sequenceQAstring = new StringBuilder(sequenceQAstring)
						.append(indentLine(4,String.format( imageTag, gene.getSequenceQA().getImageLink())))
						.toString();
				}
				// Stop
				ArrayList<Integer> stopCodons = gene.getStopCodons();
				// Each position becomes its own level-4 element; a position of 45 gives
				// <stop>45</stop>.
				for(Integer position : stopCodons)  {
					String item = new StringBuilder("<stop>")
						.append(position)
						.append("</stop>")
						.toString();
					sequenceQAstring = new StringBuilder(sequenceQAstring).append(indentLine(4, item)).toString();
				}
				// Ambiguous
				ArrayList<Integer> ambiguousCodons = gene.getAmbiguousCodons();
				for(Integer position : ambiguousCodons)  {
					String item = new StringBuilder("<ambiguous>")
						.append(position)
						.append("</ambiguous>")
						.toString();
					sequenceQAstring = new StringBuilder(sequenceQAstring).append(indentLine(4, item)).toString();
				}
				// Atypical
				ArrayList<Integer> atypicalCodons = gene.getAtypicalCodons();
				for(Integer position : atypicalCodons)  {
					String item = new StringBuilder("<atypical>")
						.append(position)
						.append("</atypical>")
						.toString();
					sequenceQAstring = new StringBuilder(sequenceQAstring).append(indentLine(4, item)).toString();
				}
			}
			// A null gene or QA object throws here or earlier, the empty catch ends the scan, and
			// whatever was collected before that point is still written below.
			ArrayList<SequenceQA.RFShift> rfShifts = gene.getSequenceQA().getRFShifts();
			// Reading Frame Shift
			if(rfShifts.size() > 0) {
				// Each frameshift becomes a nested block whose length, amino-acid position and raw
				// alignment block sit one level deeper than the frameshift element.
				for(SequenceQA.RFShift rfShift : rfShifts)  {
					sequenceQAstring = new StringBuilder(sequenceQAstring).append(indentLine(4, "<frameshift>")).toString();
					String buf = new StringBuilder("<length>")
						.append(rfShift.getLength())
						.append("</length>")
						.toString();
					sequenceQAstring = new StringBuilder(sequenceQAstring).append(indentLine(5, buf)).toString();
					buf = new StringBuilder("<AAPosition>")
						.append(rfShift.getAminoAcidPosition())
						.append("</AAPosition>")
						.toString();
					sequenceQAstring = new StringBuilder(sequenceQAstring).append(indentLine(5, buf)).toString();
					buf = new StringBuilder("<rawAlignBlock>")
						.append(rfShift.getRawAlignmentBlock())
						.append("</rawAlignBlock>")
						.toString();
					sequenceQAstring = new StringBuilder(sequenceQAstring).append(indentLine(5, buf)).toString();
					sequenceQAstring = new StringBuilder(sequenceQAstring).append(indentLine(4, "</frameshift>")).toString();
				}
			}
		} catch (Exception e) {
			
		}
		
		// An empty string means no findings, so the gene element is omitted rather than written
		// empty.
		if(sequenceQAstring.length() > 0 ){
			report.append(indentLine(3, new StringBuilder("<").append(tag.toString()).append(">").toString()));
			report.append(sequenceQAstring);
			report.append(indentLine(3, new StringBuilder("</").append(tag.toString()).append(">").toString()));		
		}
	}
	
	/**
	 *Creates the XML header for the detailed report.
	 *@return The XML result header
	 */
	@Override
	public String resultHeader() {
		// Writes the XML declaration, a stylesheet processing instruction, the opening root
		// element and two version elements; algorithmVersion is an inherited field.
		StringBuilder header = new StringBuilder("");
		header.append(indentLine(0, "<?xml version=\"1.0\" standalone=\"yes\"?>"));
		header.append(indentLine(0, "<?xml-stylesheet type=\"text/xsl\" href=\"http://reports.example/asi/deployed/xsl/hivTransform.xsl\"?>"));
		header.append(indentLine(0, "<Stanford_Algorithm_Interpretation>"));
		header.append(indentLine(1, new StringBuilder("<algorithmVersion>").append(this.algorithmVersion).append("</algorithmVersion>").toString()));
		header.append(indentLine(1, "<webServiceVersion>beta-1.0.1</webServiceVersion>"));
		
		return header.toString();
	}

	
	
	@Override
	public String resultFooter() {
		// Closes the root element opened by resultHeader.
		return indentLine(0, "</Stanford_Algorithm_Interpretation>");
	}

	/**
	 * Lists one drug's per-mutation score contributions as empty partialScore elements, in the
	 * iteration order of the map.
	 */
	private void dumpPartialScores(DrugScore ds, StringBuilder report) {
		
		if(reportContent_MutationScores == false) {
			return;
		}
		
		Iterator<Map.Entry<Difference, Double>> it = ds.getPartialScores().getPartialScores().entrySet().iterator();
		
		while (it.hasNext()) {
			Map.Entry<Difference, Double> pairs = it.next();
			// Do not report if skip
			Difference diff = pairs.getKey();
			// Entries with an empty clean difference string or a negative-infinity score are
			// skipped, so only contributing mutations appear.
			if(diff.getCleanDifferenceString().equals("") || pairs.getValue() == Double.NEGATIVE_INFINITY) {
				continue;
			}
				// The mutation attribute uses the Difference's toString form.
				report.append(indentLine(4, new StringBuilder("<partialScore mutation=\"")
					.append(diff).append("\" score=\"").append(pairs.getValue()).append("\"/>").toString()));
		}
	}
	
	/**
	 *@param diffs Array of differences between the consensus and sequence.
	 *@param tag Header tag
	 *@param report XML Results to be written out to the client. 
	 *@see Difference
	 */
	private void dumpMutations(Difference[] diffs, String tag, StringBuilder report) {
		// A null array writes nothing, not even the wrapper; an empty array writes only the
		// opening and closing tags.
		if(diffs == null) { return; }
		report.append(indentLine(2, new StringBuilder("<").append(tag).append(">").toString()));
	
		for (int i = 0; i < diffs.length; i++)  {
			// The gene is taken from the first two characters of the tag, so "RT_mutations" gives
			// "RT", which the classification needs; every tag passed here must therefore start
			// with the gene code.
			Constants.GeneName geneName = Constants.getGeneName(tag.substring(0, 2));
			// The element text is wild type, position and the difference string with stop markers;
			// wild type M, position 184 and difference V give M184V.
			String item = new StringBuilder("<mutation classification=\"")
				.append(Difference.getMutationClassification(geneName, diffs[i].getPosition(), diffs[i].getCleanDifferenceString()))
				.append("\">")
				.append(diffs[i].getWildType())
				.append(diffs[i].getPosition())
				.append(diffs[i].getDifferenceString_wStops())
				.append("</mutation>")
				.toString();
			report.append(indentLine(3, item));
		}
		report.append(indentLine(2, new StringBuilder("</").append(tag).append(">").toString()));
	}
	
	/**
	 *@param gene  Gene (PR, RT, or IN)
	 *@param tag Header tag
	 *@param report XML Report
	 *@see Gene
	 *@see StringBuilder
	 */
	private void dumpMutations(Gene gene, String tag, StringBuilder report) {
		// A null gene, or an exception from getDifferenceList, quietly produces no mutation list.
		if(gene == null) { return; }
		Difference[] diffs = null;
		try {
			diffs = gene.getDifferenceList();
		} catch (Exception e) {
			return;
		}
		dumpMutations(diffs, tag, report);

	}

	/**
	 * Replaces the five XML special characters with entities; null input returns null, which
	 * StringBuilder.append later writes as the text null.
	 */
	private static String escapeXml(String text) {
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
}
