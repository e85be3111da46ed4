/*
 * Checks the XML interpretation reports produced by StanfordAlgorithm against stored reference
 * reports, and writes every difference as a failure element inside a results document built in a
 * StringBuilder. The public validate and validateWithSearch methods parse the two documents. They
 * pair up sequence entries either by position, after skipping the first two root children, or by
 * matching sequence text. Each pair goes to validateNodes, which runs the gene summary, mutation,
 * drug score and comment checks. Each check appends its own failure lines and returns a flag, and
 * the flags are combined so that every check still runs after an earlier one fails. The
 * testDataSetFromFile and testFastaDataSetFromFile helpers load files from a fixed folder under
 * the project root, run the algorithm, count failure elements in the diff and turn the outcome
 * into JUnit assertions.
 */
package edu.stanford.hiv.algorithm.reports;

import edu.stanford.hiv.algorithm.sequence.Sequence;
import edu.stanford.hiv.utilities.FileUtils;
import edu.stanford.hiv.utilities.Location;
import edu.stanford.hiv.webservices.StanfordAlgorithm;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import junit.framework.Assert;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XMLValidator {
	/**
	 * Pairs entries by sequence text instead of by position, so the two reports may list sequences
	 * in different orders. For each success element in the tested report, it looks up the
	 * reference success element whose sequence child has the same text. A sequence absent from the
	 * reference becomes a failure line. Any exception, including a parse error, stops the loop, so
	 * later sequences are not reported, and one generic failure line is added before the closing
	 * tag.
	 */
	public static StringBuilder validateWithSearch(DocumentBuilder db, String refFilename, String resultToTest, int reportType) {
		StringBuilder result = new StringBuilder();

		result.append("<?xml version=\"1.0\" standalone=\"yes\"?>\n");
		result.append("<results>\n");

		boolean isValid = true;
		try {
			Document refDoc = db.parse(new File(refFilename));
			Document testDoc = db.parse(new InputSource(new StringReader(resultToTest)));
			// Only success elements of the tested report are examined; its other entries produce
			// no output here.
			NodeList nl = testDoc.getElementsByTagName("success");

			for (int i = 0; i < nl.getLength(); i++) {
				Node successNode = nl.item(i);
				// Check reference set to determine if a node with <sequence> = testSeq exists in reference set
				String testSeq = successNode.getChildNodes().item(1).getTextContent();
				// The sequence heading is written before any failure lines for that sequence, so
				// each failure follows the sequence it belongs to.
				result.append("\t"+"<sequence>" + testSeq+ "</sequence>"+"\n");

				XPath xpath = XPathFactory.newInstance().newXPath();
				// The sequence is bound as a variable so its text cannot alter the expression
				xpath.setXPathVariableResolver(name -> testSeq);
				// XPathConstants.NODE yields the first matching element in document order, or null
				// when none matches; if the reference holds the same sequence twice, only the
				// first is compared.
				Node refSuccessNode= (Node) xpath.evaluate("//success[sequence=$seq]", refDoc,  XPathConstants.NODE);
				if (refSuccessNode == null) {
					result.append("\t\t<failure>Sequence does not exist in reference set.</failure>\n");
					isValid = false;
				}
				// Every sequence found in the reference is compared, whatever the earlier ones gave.
				if (refSuccessNode != null)
					isValid = validateNodes(refSuccessNode, successNode, result, reportType) && isValid;

			}
		}
		catch (Exception e) {
			e.printStackTrace();
			result.append("\t<failure>Unknown error while processing sequence</failure>\n");
		}

		result.append("</results>\n");
		return result;
	}


	/**
	 * Reads both reports from files with a fresh parser and delegates to the Document overload. If
	 * either file fails to parse, the delegate never runs and the returned builder holds just one
	 * failure element, without the XML header or results wrapper.
	 */
	public static StringBuilder validate(String refFilename, String testFilename, int reportType) {
		StringBuilder diff = new StringBuilder();
		try {
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document refDoc = db.parse(new File(refFilename));
			Document testDoc = db.parse(new File(testFilename));

			diff = validate(refDoc, testDoc, reportType);

		}
		catch (Exception e) {
			e.printStackTrace();
			diff.append("\t<failure>Unknown error while processing sequence</failure>\n");
		}

		return diff;
	}

	/**
	 * Works like the file-based overload, but the tested report comes from an in-memory string and
	 * the caller supplies the parser, which testFastaDataSetFromFile reuses to parse the returned
	 * diff.
	 */
	public static StringBuilder validate(DocumentBuilder db, String refFilename, String resultToTest, int reportType) {
		StringBuilder diff = new StringBuilder();
		try {
			Document refDoc = db.parse(new File(refFilename));
			Document testDoc = db.parse(new InputSource(new StringReader(resultToTest)));

			diff = validate(refDoc, testDoc, reportType);

		}
		catch (Exception e) {
			e.printStackTrace();
			diff.append("\t<failure>Unknown error while processing sequence</failure>\n");
		}

		return diff;
	}

	/**
	 * Compares reports entry by entry in document order. Both documents must have the same number
	 * of element children under the root; otherwise one failure with both counts, each reduced by
	 * the skipped entries, is written and nothing else is compared. For each pair, the md5sum
	 * attributes on the second child node must match before any content is checked.
	 */
	public static StringBuilder validate(Document refDoc, Document testDoc, int reportType) {
		XPath xpath = XPathFactory.newInstance().newXPath();

		// The first two element children under the root are skipped in both documents, and every
		// index below is offset by this count. Example: with five children each, the loop runs i =
		// 0..2 and compares items 2, 3 and 4.
		Integer numberOfNodesToIgnore = 2;

		StringBuilder diff = new StringBuilder();
		diff.append("<?xml version=\"1.0\" standalone=\"yes\"?>\n");
		diff.append("<results>\n");
		try {
			// The wildcard selects element children only, so whitespace text between entries does
			// not shift the indices.
			NodeList refnl = (NodeList) xpath.evaluate("/Stanford_Algorithm_Interpretation/*", refDoc, XPathConstants.NODESET);
			NodeList testnl = (NodeList) xpath.evaluate("/Stanford_Algorithm_Interpretation/*", testDoc, XPathConstants.NODESET);

			if(testnl.getLength() == refnl.getLength()){
				for (int i = 0; i < testnl.getLength() - numberOfNodesToIgnore; i++) {
					Node testNode = testnl.item(i+numberOfNodesToIgnore);
					Node refNode = refnl.item(i+numberOfNodesToIgnore);

					// item(1) is the second child node of the entry, read as its sequence element;
					// its text and its md5sum and name attributes form the heading for this entry.
					String testSeq = testNode.getChildNodes().item(1).getTextContent();
					String testmd5sum = testNode.getChildNodes().item(1).getAttributes().getNamedItem("md5sum").getTextContent();
					String md5sumTag= "md5sum=\""+testmd5sum+"\" ";
					String testname = testNode.getChildNodes().item(1).getAttributes().getNamedItem("name").getTextContent();
					String nameTag= "name=\""+testname+"\"";

					// The heading is written for every pair, including pairs that later match
					// fully, so the diff lists each sequence checked.
					diff.append("\t"+"<sequence " + md5sumTag + nameTag +">"+ testSeq+ "</sequence>"+"\n");

                    String refmd5sum = refNode.getChildNodes().item(1).getAttributes().getNamedItem("md5sum").getTextContent();
					// A different md5sum means the entries are not for the same input, so content
					// is not compared and only the failure line is written.
					if(!(refmd5sum.equals(testmd5sum))){
						diff.append("\t<failure>reference and test sequences have different md5sums, " + refmd5sum + " and " + testmd5sum + ", respectively</failure>"+"\n");
					}
					else{
						boolean isValid = false;
						// A failure element in the tested report with a matching md5sum is
						// accepted without any further comparison.
						if (testNode.getNodeName().equals("failure")) {
							isValid = true;
						}
						else {
							// Failures reach the caller through the lines validateNodes appends to
							// diff.
							isValid = validateNodes(refNode, testNode, diff, reportType);
						}
					}
				}
			}
			else{
				diff.append("\t<failure>reference set and test set have different number of nodes, " + (refnl.getLength()-numberOfNodesToIgnore) + " and " + (testnl.getLength()-numberOfNodesToIgnore) + ", respectively</failure>"+"\n");
			}

		} catch (Exception e) {
			// Any exception ends the comparison at the current entry; the generic failure line is
			// still followed by the closing tag, so the text stays a complete results document.
			e.printStackTrace();
			diff.append("\t<failure>Unknown error while processing sequence</failure>\n");
		}

		diff.append("</results>\n");
		return diff;
	}


	/**
	 * Runs the per-entry checks and returns true only if all pass. Each step is written as check
	 * && isValid, with the call first, so a failure never short-circuits later checks and every
	 * mismatch is written. Gene summaries are compared only when reportType is 1; mutations, drug
	 * scores and comments are compared for every report type. Genes are checked in the order PR,
	 * RT, IN, which is the order their failures appear in the output.
	 */
	private static boolean validateNodes(Node ref, Node toTest, StringBuilder result, int reportType) {
		boolean isValid = true;


		if(reportType==1){
			isValid = (validateGeneSummary(ref, toTest, "PR", result) && isValid);
			isValid = (validateGeneSummary(ref, toTest, "RT", result) && isValid);
			isValid = (validateGeneSummary(ref, toTest, "IN", result) && isValid);
		}

		isValid = (validateGeneMutations(ref, toTest, "PR", result) && isValid);
		isValid = (validateGeneMutations(ref, toTest, "RT", result) && isValid);
		isValid = (validateGeneMutations(ref, toTest, "IN", result) && isValid);

		isValid = (validateDrugScores(ref, toTest, result)&& isValid);

		isValid = (validateComments(ref, toTest, result) && isValid);

		return isValid;
	}

	/**
	 * Compares the mutation elements under the gene's mutations element, for example PR_mutations
	 * when genetype is PR. compareNodeLists reports only a side that is empty; the set comparison
	 * then reports each mutation text found on one side only. Because sets are used, order and
	 * repeats are ignored: ref [A, B, B] against test [B, A] passes. Any exception, such as a
	 * mutation element with no child, yields false with a generic failure line.
	 */
	private static boolean validateGeneMutations( Node ref, Node toTest, String genetype, StringBuilder result) {
		boolean isValid;

		try {
			XPath xpath = XPathFactory.newInstance().newXPath();
			NodeList refGeneMutations = (NodeList) xpath.evaluate(genetype+"_mutations/mutation\n", ref, XPathConstants.NODESET);
			NodeList testGeneMutations = (NodeList) xpath.evaluate(genetype+"_mutations/mutation\n", toTest,  XPathConstants.NODESET);

			boolean isValid_mutsPresence = compareNodeLists(refGeneMutations, testGeneMutations, result,  genetype +" mutations");

			Set<String> refMuts = new HashSet<String>();
			for (int i = 0; i < refGeneMutations.getLength(); i++) {
				// The mutation text is the value of the element's first child node, which is
				// expected to be its text node.
				String mutation = refGeneMutations.item(i).getChildNodes().item(0).getNodeValue();
				refMuts.add(mutation);
			}

			Set<String> testMuts = new HashSet<String>();
			for (int i = 0; i < testGeneMutations.getLength(); i++) {
				String mutation = testGeneMutations.item(i).getChildNodes().item(0).getNodeValue();
				testMuts.add(mutation);
			}

			boolean isValid_muts = compareSets(refMuts, testMuts, result, genetype +" mutations");

			isValid = (isValid_mutsPresence && isValid_muts);

		} catch (Exception e) {
			isValid = false;
			result.append("\t\t<failure>Error processing summary node.</failure>\n");
			e.printStackTrace();
		}

		return isValid;
	}


	/**
	 * Compares drug elements under drugScores, keyed by their code attribute. The set of codes
	 * must match first. Score, levelStanford and levelSIR are then compared only for codes present
	 * on both sides, so a drug missing from one side is reported once by the code comparison and
	 * not again. A drug element lacking any of the four attributes gets null from getNamedItem,
	 * throws, and fails the whole check with the generic line.
	 */
	private static boolean validateDrugScores(Node ref, Node toTest, StringBuilder result){
		boolean isValid;

		try {
			XPath xpath = XPathFactory.newInstance().newXPath();
			NodeList refScores = (NodeList) xpath.evaluate("drugScores/drug", ref, XPathConstants.NODESET);
			NodeList testScores = (NodeList) xpath.evaluate("drugScores/drug", toTest,  XPathConstants.NODESET);

			boolean isValid_drugScores = compareNodeLists(refScores, testScores, result, "Drug Scores");

			Set<String> refDrugs = new HashSet<String>();
			HashMap<String, String> refDrugScores = new HashMap<String, String>();
			HashMap<String, String> refDrugLevelStanford = new HashMap<String, String>();
			HashMap<String, String> refDrugLevelSIR = new HashMap<String, String>();

			// If a code appears more than once, the later element's values replace the earlier
			// ones in the maps while the set keeps a single entry.
			for (int i = 0; i < refScores.getLength(); i++) {
				String drugCode= refScores.item(i).getAttributes().getNamedItem("code").getNodeValue();
				String score=refScores.item(i).getAttributes().getNamedItem("score").getNodeValue();
				String levelStanford=refScores.item(i).getAttributes().getNamedItem("levelStanford").getNodeValue();
				String levelSIR=refScores.item(i).getAttributes().getNamedItem("levelSIR").getNodeValue();

				refDrugs.add(drugCode);
				refDrugScores.put(drugCode,score);
				refDrugLevelStanford.put(drugCode,levelStanford);
				refDrugLevelSIR.put(drugCode,levelSIR);

			}

			Set<String> testDrugs = new HashSet<String>();
			HashMap<String, String> testDrugScores = new HashMap<String, String>();
			HashMap<String, String> testDrugLevelStanford = new HashMap<String, String>();
			HashMap<String, String> testDrugLevelSIR = new HashMap<String, String>();

			for (int i = 0; i < testScores.getLength(); i++) {
				String drugCode= testScores.item(i).getAttributes().getNamedItem("code").getNodeValue();
				String score=testScores.item(i).getAttributes().getNamedItem("score").getNodeValue();
				String levelStanford=testScores.item(i).getAttributes().getNamedItem("levelStanford").getNodeValue();
				String levelSIR=testScores.item(i).getAttributes().getNamedItem("levelSIR").getNodeValue();
				testDrugs.add(drugCode);
				testDrugScores.put(drugCode,score);
				testDrugLevelStanford.put(drugCode, levelStanford);
				testDrugLevelSIR.put(drugCode, levelSIR);
			}

			// Verify that the reference & test drug set is same
			boolean isValid_drugs = compareSets(refDrugs, testDrugs, result, "Drugs");

			// Scores are compared as numbers, so 10 and 10.0 match, while the two level attributes
			// must match as exact strings.
			boolean isValid_score = compareHashMaps_numbers(refDrugScores, testDrugScores, result, "Drug Score");
			boolean isValid_levels = compareHashMaps(refDrugLevelStanford, testDrugLevelStanford, result, "Drug Score Resistance Level (Stanford)");
			  boolean isValid_sir = compareHashMaps(refDrugLevelSIR, testDrugLevelSIR, result, "Drug Score Resistance Level (SIR)");

			isValid = (isValid_drugScores && isValid_drugs && isValid_score && isValid_levels && isValid_sir);

		} catch (Exception e) {
			isValid = false;
			result.append("\t\t<failure>Error processing summary node.</failure>\n");
			e.printStackTrace();
		}

		return isValid;
	}

	/**
	 * Compares comment elements under comments, collecting the comment text and the id attribute
	 * into two independent sets. Each set must match as a whole, so order and duplicates are
	 * ignored, and the text and id of one element are never checked against each other.
	 */
	private static boolean validateComments(Node ref, Node toTest, StringBuilder result) {
		boolean isValid;

		try {
			XPath xpath = XPathFactory.newInstance().newXPath();
			NodeList refGeneComments = (NodeList) xpath.evaluate("comments/comment", ref, XPathConstants.NODESET);
			NodeList testGeneComments = (NodeList) xpath.evaluate("comments/comment", toTest,  XPathConstants.NODESET);

			boolean isValid_commentPresence = compareNodeLists(refGeneComments, testGeneComments, result, "Comments");

			Set<String> refComments = new HashSet<String>();
			Set<String> refCommentIDs = new HashSet<String>();
			for (int i = 0; i < refGeneComments.getLength(); i++) {
				String comment = refGeneComments.item(i).getChildNodes().item(0).getNodeValue();
				refComments.add(comment);
				String commentID=refGeneComments.item(i).getAttributes().getNamedItem("id").getNodeValue();
				refCommentIDs.add(commentID);
			}

			Set<String> testComments = new HashSet<String>();
			Set<String> testCommentIDs = new HashSet<String>();
			for (int i = 0; i < testGeneComments.getLength(); i++) {
				String comment = testGeneComments.item(i).getChildNodes().item(0).getNodeValue();
				testComments.add(comment);
				String commentID=testGeneComments.item(i).getAttributes().getNamedItem("id").getNodeValue();
				testCommentIDs.add(commentID);

			}

			boolean isValid_comments = compareSets(refComments, testComments, result, "Comment");
			boolean isValid_commentIDs = compareSets(refCommentIDs, testCommentIDs, result, "CommentID");


			isValid = (isValid_commentPresence && isValid_comments && isValid_commentIDs);

		} catch (Exception e) {
			isValid = false;
			result.append("\t\t<failure>Error processing summary node.</failure>\n");
			e.printStackTrace();
		}

		return isValid;
	}


	/**
	 * Compares the summary element for the gene in the two entries. If it exists on only one side,
	 * the check stops with one failure. Otherwise the aligned NA and AA sequences, firstAA,
	 * lastAA, subtype type and percent similarity are compared. A firstAA mismatch returns at
	 * once, so lastAA and subtype are not checked for that gene; other mismatches only clear
	 * isValid and let the remaining checks run. Only XPathExpressionException is caught here;
	 * other exceptions propagate to the caller of validateNodes.
	 */
	private static boolean validateGeneSummary(Node ref, Node toTest, String genetype, StringBuilder result) {
		boolean isValid = true;

		try {
			XPath xpath = XPathFactory.newInstance().newXPath();
			Node refGene = (Node) xpath.evaluate("summary/" + genetype, ref, XPathConstants.NODE);
			Node testGene = (Node) xpath.evaluate("summary/" + genetype, toTest,  XPathConstants.NODE);

			// The gene's summary node may be missing from either document
			if (refGene == null && testGene != null) {
				result.append(String.format("\t\t<failure>%s exists in testcase but not in reference.</failure>\n", genetype));
				return false;
			}
			if (refGene != null && testGene == null) {
				result.append(String.format("\t\t<failure>%s exists in reference but not in testcase.</failure>\n", genetype));
				return false;
			}

			// Verify aligned NA sequence
			String refAlignedNA = xpath.evaluate("alignedNASequence", refGene);
			String testAlignedNA = xpath.evaluate("alignedNASequence", testGene);
			if (! refAlignedNA.equals(testAlignedNA)) {
				result.append("\t\t<failure>Reference and Testcase aligned NA sequence mismatch.\n");
				result.append(String.format("\t\t\t<reference>%s</reference>\n", refAlignedNA));
				result.append(String.format("\t\t\t<test>%s</test>\n", testAlignedNA));
				result.append("\t\t</failure>\n");
				isValid = false;
			}

			// Verify aligned AA sequence
			String refAlignedAA = xpath.evaluate("alignedAASequence", refGene);
			String testAlignedAA = xpath.evaluate("alignedAASequence", testGene);
			if (! refAlignedAA.equals(testAlignedAA)) {
				result.append("\t\t<failure>Reference and Testcase aligned AA sequence mismatch.\n");
				result.append(String.format("\t\t\t<reference>%s</reference>\n", refAlignedAA));
				result.append(String.format("\t\t\t<test>%s</test>\n", testAlignedAA));
				result.append("\t\t</failure>\n");
				isValid = false;
			}

			// Verify first AA
			String refFirstAA = xpath.evaluate("firstAA", refGene);
			String testFirstAA = xpath.evaluate("firstAA", testGene);
			if (! refFirstAA.equals(testFirstAA) ) {
				result.append("\t\t<failure>Reference and Testcase firstAA mismatch.");
				result.append(String.format("\t\t\t<reference>%s</reference>", refFirstAA));
				result.append(String.format("\t\t\t<test>%s</test>", testFirstAA));
				result.append("\t\t</failure>");
				return false;
			}

			// Verify last AA
			String refLastAA = xpath.evaluate("lastAA", refGene);
			String testLastAA = xpath.evaluate("lastAA", testGene);
			if(! refLastAA.equals(testLastAA) ) {
				result.append("<failure>Reference and Testcase last AA mismatch.");
				result.append(String.format("<reference>%s</reference>", refLastAA));
				result.append(String.format("<test>%s</test>", testLastAA));
				result.append("</failure>");
				isValid = false;
			}

			// Verify subtype (values of % similarity only need to match approximately)
			String refSubtype = xpath.evaluate("subtype/@type", refGene);
			String testSubtype = xpath.evaluate("subtype/@type", testGene);
			if (!	refSubtype.equals(testSubtype)) {
				result.append("\t\t<failure>Reference and Testcase subtype mismatch.\n");
				result.append(String.format("\t\t\t<reference>%s</reference>\n", refSubtype));
				result.append(String.format("\t\t\t<test>%s</test>\n", testSubtype));
				result.append("\t\t</failure>\n");
				isValid = false;
			}

			String refSimil_string = xpath.evaluate("subtype/@percentSimilarity", refGene);
			String testSimil_string = xpath.evaluate("subtype/@percentSimilarity", testGene);

			// Similarity is compared only when both sides carry the attribute; if either lacks it,
			// no mismatch is reported.
			if (refSimil_string.length() > 0 && testSimil_string.length() > 0) {
				// Values are scaled to tenths of a percent and rounded, and may differ by at most
				// one tenth. Example: 95.34 becomes 953 and 95.47 becomes 955, a difference of 2,
				// so the check fails; 95.34 against 95.41 gives 953 and 954 and passes. The
				// failure shows these scaled integers, and a non-numeric value throws
				// NumberFormatException, which is not caught here.
				Integer refSimil = Math.round( 10 * Float.parseFloat(refSimil_string));
				Integer testSimil = Math.round( 10 * Float.parseFloat(testSimil_string));
				if (Math.abs(refSimil - testSimil) > 1) {
					result.append("\t\t<failure>Reference and Testcase subtype percent similarity mismatch.\n");
					result.append(String.format("\t\t\t<reference>%s</reference>\n", refSimil));
					result.append(String.format("\t\t\t<test>%s</test>\n", testSimil));
					result.append("\t\t</failure>\n");
					isValid = false;
				}
			}

		} catch (XPathExpressionException e) {
			isValid = false;
			result.append("\t\t<failure>Error processing summary node: " + e.getMessage() + "</failure>\n");
			e.printStackTrace();
		}

		return isValid;
	}//validateGeneSummary






	/**
	 * Both _usingFSTRF overloads build a default StanfordAlgorithm and behave like the matching
	 * testDataSetFromFile calls.
	 */
	public static void testDataSetFromFile_usingFSTRF(int reportType, String filename, String refFilename) {
		StanfordAlgorithm alg = new StanfordAlgorithm();
		testDataSetFromFile(alg, reportType, filename, refFilename);
	}

	public static void testDataSetFromFile_usingFSTRF(int reportType, String filename, String refFilename, boolean expectedTestResult) {
		StanfordAlgorithm alg = new StanfordAlgorithm();
		testDataSetFromFile(alg, reportType, filename, refFilename, expectedTestResult);
	}

	public static void testDataSetFromFile(int reportType, String filename, String refFilename) {
		StanfordAlgorithm alg = new StanfordAlgorithm();
		testDataSetFromFile(alg, reportType, filename, refFilename);
	}

	/**
	 * Runs the regression expecting every sequence to pass.
	 */
	public static void testDataSetFromFile(StanfordAlgorithm alg, int reportType, String filename, String refFilename) {
		testDataSetFromFile(alg, reportType, filename, refFilename, true);
	}

	/**
	 * Reads sequences from a FASTA file in the test folder and sends each one to the algorithm on
	 * its own. Each report is compared with the reference entry at the same position, so the FASTA
	 * order must match the reference order. For each sequence, a diff is built and parsed again,
	 * and any failure element in it, including an md5sum mismatch, marks the run as failed. With
	 * expectedTestResult false, the assertion requires at least one sequence to fail, and diffs
	 * are not printed.
	 */
	private static void testDataSetFromFile(StanfordAlgorithm alg, int reportType, String filename, String refFilename, boolean expectedTestResult) {
		String key ="XXXX-XXXX-XXXX-XXXX";
		String result = "";
		boolean testResult = true;

		String seqDir = Location.joinFileNames(Location.projectRootDirectory(), "04_Implementation/misc/TestFiles");
		String refQFilename= Location.joinFileNames(seqDir,refFilename);
		// Uses the same offset as validate: the first two reference children are skipped, so the
		// reference must have exactly seqs.length + 2 element children.
		Integer numberOfNodesToIgnore = 2;


		try {
			Sequence[] seqs = inhaleSequences(filename);
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			XPath xpath = XPathFactory.newInstance().newXPath();

			Document refDoc = db.parse(new File(refQFilename));
			NodeList refnl = (NodeList) xpath.evaluate("/Stanford_Algorithm_Interpretation/*", refDoc,  XPathConstants.NODESET);

			if(seqs.length == (refnl.getLength()-numberOfNodesToIgnore)){
				for (int i = 0; i < seqs.length; i++) {
					//******************************* BEGIN PROCESSING SEQUENCE ******************************
					long starttime = System.currentTimeMillis();
					// Each call gets a single-element array, so each tested report is expected to
					// hold its one entry at the first index after the skipped children.
					result = alg.processSequences(key, reportType, new String[] { seqs[i].toFasta() });

					//************************************* BEGIN VALIDATION *************************************

					Document testDoc = db.parse(new InputSource(new StringReader(result)));

					StringBuilder seqDiff = new StringBuilder();
					seqDiff.append("<?xml version=\"1.0\" standalone=\"yes\"?>\n");
					seqDiff.append("<results>\n");

					NodeList testnl = (NodeList) xpath.evaluate("/Stanford_Algorithm_Interpretation/*", testDoc, XPathConstants.NODESET);
					// The test index stays at 0 plus the offset because each report covers one
					// sequence, while the reference index follows the loop counter.
					Node testNode = testnl.item(0+numberOfNodesToIgnore);
					Node refNode = refnl.item(i+numberOfNodesToIgnore);

					String refmd5sum = refNode.getChildNodes().item(1).getAttributes().getNamedItem("md5sum").getTextContent();
					String testSeq = testNode.getChildNodes().item(1).getTextContent();
					String testmd5sum = testNode.getChildNodes().item(1).getAttributes().getNamedItem("md5sum").getTextContent();

					String testmd5sumTag= "md5sum=\""+testmd5sum+"\" ";
					String testname = testNode.getChildNodes().item(1).getAttributes().getNamedItem("name").getTextContent();
					String nameTag= "name=\""+testname+"\"";
					seqDiff.append("\t"+"<sequence " + testmd5sumTag + nameTag +">"+ testSeq+ "</sequence>"+"\n");

					if(!(refmd5sum.equals(testmd5sum))){
						seqDiff.append("\t<failure>reference and test sequences have different md5sums, " + refmd5sum + " and " + testmd5sum + ", respectively</failure>"+"\n");
					}
					else{
						// A failure node from the algorithm is accepted only when its md5sum
						// matches the reference; it leaves the result of earlier sequences as it is.
						if (!testNode.getNodeName().equals("failure")) {
							// validateNodes comes first in the expression, so its failure lines
							// are written even after earlier sequences have failed.
							testResult=validateNodes(refNode, testNode, seqDiff, reportType)&& testResult;
						}
					}

					seqDiff.append("</results>\n");

					// The diff is parsed back and searched for failure elements, because md5sum
					// mismatches are recorded only as text and never change testResult directly.
					Document seqDoc = db.parse(new InputSource(new StringReader(seqDiff.toString())));
					NodeList seqNl = seqDoc.getElementsByTagName("failure");

					// Any failure in the diff fails the test
					if (seqNl.getLength() != 0) {
						testResult = false;
						if (expectedTestResult)
							System.out.println(seqDiff.toString());
					}

					// The timing covers both the algorithm call and the validation of this
					// sequence.
					System.out.println("*** processed Sequence#" + i + " " + nameTag +" runtime:" + (System.currentTimeMillis() - starttime) + "ms");

				}

				if (expectedTestResult) {
					Assert.assertTrue(String.format("Regression test had unexpected result. ReportType=%s, Filename=%s Reference=%s", reportType, filename, refFilename), testResult);
				}
				else {
					Assert.assertTrue(String.format("Regression test had unexpected result. ReportType=%s, Filename=%s Reference=%s", reportType, filename, refFilename), testResult == expectedTestResult);
				}
			}
			else{
				StringBuilder diff = new StringBuilder();
				diff.append("<?xml version=\"1.0\" standalone=\"yes\"?>\n");
				diff.append("<results>\n");

				diff.append("\t<failure>reference set and test set have different number of nodes, " + (refnl.getLength()-numberOfNodesToIgnore) + " and " + seqs.length + ", respectively</failure>"+"\n");

				diff.append("</results>\n");

				System.out.println(diff.toString());
				Assert.fail(String.format("Regression test failed. ReportType=%s, Filename=%s Reference=%s", reportType, filename, refFilename));
			}

		} catch (Exception e) {
			// Only Exception is caught. The JUnit assertion failures raised above are Errors, so
			// they pass through unchanged rather than being replaced by this message.
			Assert.fail("Something went very wrong when invoking the Sierra logic: " + e.getMessage());
		}

		Assert.assertTrue(true);
	}

	public static void testFastaDataSetFromFile_usingFSTRF(int reportType, String filename, String refFilename) {
		StanfordAlgorithm alg = new StanfordAlgorithm();
		testFastaDataSetFromFile(alg, reportType, filename, refFilename);
	}

	public static void testFastaDataSetFromFile(int reportType, String filename, String refFilename) {
		StanfordAlgorithm alg = new StanfordAlgorithm();
		testFastaDataSetFromFile(alg, reportType, filename, refFilename);
	}

	/**
	 * Sends the whole FASTA file to the algorithm in one call and compares the returned report
	 * with the reference by position through validate, so the algorithm must return entries in the
	 * reference's order. The diff is parsed again, and any failure element prints the diff and
	 * fails the assertion. There is no expected-failure mode here.
	 */
	public static void testFastaDataSetFromFile(StanfordAlgorithm alg, int reportType, String filename, String refFilename) {
		String key ="XXXX-XXXX-XXXX-XXXX";
		String result = "";
		boolean testResult =true;

		String seqDir = Location.joinFileNames(Location.projectRootDirectory(), "04_Implementation/misc/TestFiles");
		String refQFilename= Location.joinFileNames(seqDir,refFilename);

		try {
			//******************************* BEGIN PROCESSING SEQUENCE ******************************

			long starttime = System.currentTimeMillis();

			String fastaStr= inhaleStr(filename);

			result = alg.processSequencesInFasta(key, reportType,fastaStr);

			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();

			// Unlike validateWithSearch, this validate overload pairs entries by position, not by
			// sequence text.
			StringBuilder diff = validate(db, refQFilename, result, reportType);
			Document doc = db.parse(new InputSource(new StringReader(diff.toString())));
			NodeList nl = doc.getElementsByTagName("failure");

			if (nl.getLength() != 0) {
				System.out.println(diff.toString());
				testResult =false;
			}

			long stoptime = System.currentTimeMillis();

			System.out.println("*********** processSequence ********** runtime:" + (stoptime - starttime) + "ms");

			Assert.assertTrue(String.format("Regression test failed. ReportType=%s, Filename=%s Reference=%s", reportType, filename, refFilename), testResult);

		} catch (Exception e) {

			// Exceptions from reading, from the algorithm or from parsing end here with a fixed
			// message; the exception's own message is not included.
			Assert.fail("Something went very wrong when invoking the Sierra logic.");
		}

	}



	/**
	 * Resolves fileName against the test folder under the project root and parses the whole file
	 * as FASTA.
	 */
	private static Sequence[] inhaleSequences(String fileName) throws IOException {
		String seqDir = Location.joinFileNames(Location.projectRootDirectory(), "04_Implementation/misc/TestFiles");
		String file = Location.joinFileNames(seqDir,fileName);
		String raw = FileUtils.inhaleTextFile(file);
		Sequence[] seqs = Sequence.parseFASTA(raw);

		return seqs;
	}

	/**
	 * Returns getData() of each parsed sequence, in file order.
	 */
	private static String[] inhaleSequencesStr(String fileName) throws IOException {
		Sequence[] seqs = inhaleSequences(fileName);
		String[] seqsStr = new String[seqs.length];
		for  (int i = 0; i < seqs.length; i++) {
			seqsStr[i] = seqs[i].getData();
		}
		return seqsStr;
	}
	/**
	 * Reads the raw text from the same test folder and leaves FASTA parsing to the algorithm.
	 */
	private static String inhaleStr(String fileName) throws IOException {
		String seqDir = Location.joinFileNames(Location.projectRootDirectory(), "04_Implementation/misc/TestFiles");
		String file = Location.joinFileNames(seqDir,fileName);
		String raw = FileUtils.inhaleTextFile(file);
		return raw;

	}

	/**
	 * Returns true only when the sets are equal. Otherwise it writes one failure per item found
	 * only in the reference, then one per item found only in the test, and returns false. It
	 * removes shared items from both arguments, so callers must not reuse the sets afterwards.
	 * Example: refs {A, B} and tests {B, C} give the common set {B}, a reference-only line for A
	 * and a test-only line for C, and leave refs as {A} and tests as {C}. HashSet iteration order
	 * decides the order of these lines.
	 */
	private static boolean compareSets(Set<String> refs, Set<String> tests, StringBuilder result, String message) {
		if (refs.equals(tests))
			return true;

		// The common items are gathered in a new set first, because removing them from refs
		// directly would lose them before the tests side is trimmed.
		Set<String> mutsInBoth = new HashSet<String>();
		mutsInBoth.addAll(tests);
		mutsInBoth.retainAll(refs);

		refs.removeAll(mutsInBoth);
		if (refs.size() > 0) {
			Iterator<String> iter = refs.iterator();
			while (iter.hasNext()) {
				String item = iter.next();
				result.append(String.format("\t\t<failure>%s %s exists in the reference but not in the testcase.</failure>\n", message, item));
			}
		}

		tests.removeAll(mutsInBoth);
		if (tests.size() > 0) {
			Iterator<String> iter = tests.iterator();
			while (iter.hasNext()) {
				String item = iter.next();
				result.append(String.format("\t\t<failure>%s %s exists in the testcase but not in the reference.</failure>\n", message, item));
			}
			return false;
		}

		return false;
	}


	/**
	 * Checks only whether each side is empty, never the counts: 3 reference nodes against 1 test
	 * node passes here and is left to the set comparisons. When both sides are empty, it passes
	 * with no output.
	 */
	private static boolean compareNodeLists(NodeList refNodeList, NodeList testNodeList, StringBuilder result, String message) {
		if (refNodeList.getLength() == 0 && testNodeList.getLength() == 0)
			return true;

		if (refNodeList.getLength() == 0 && testNodeList.getLength() > 0) {
			result.append("\t\t<failure>" + message + " exists in testcase but not in the reference.</failure>\n");
			return false;
		}

		if (refNodeList.getLength() > 0 && testNodeList.getLength() == 0) {
			result.append("\t\t<failure>" + message + " exists in reference but not in testcase.</failure>\n");
			return false;
		}

		return true;
	}

	/**
	 * Compares string values for keys present in both maps, iterating over the reference keys.
	 * Keys on only one side are skipped here because compareSets has already reported them.
	 */
	private static boolean compareHashMaps(HashMap<String,String> refDrugs, HashMap<String,String> testDrugs, StringBuilder result, String message) {

		boolean isValid = true;

		Set<String> drugs = refDrugs.keySet();
		Iterator<String> iter = drugs.iterator();
		while (iter.hasNext()) {
			String drug = iter.next();
			if (refDrugs.containsKey(drug) && testDrugs.containsKey(drug)) {
				if (! refDrugs.get(drug).equals(testDrugs.get(drug))) {
					isValid = false;
					result.append(String.format("\t\t<failure>%s Mismatch for %s. Reference = %s, Test = %s.</failure>\n", message, drug, refDrugs.get(drug), testDrugs.get(drug)));
				}
			}
		}
		return isValid;
	}

	/**
	 * Works like compareHashMaps but parses both values as doubles and compares them with !=, so 5
	 * and 5.0 match. A value that is not a number throws NumberFormatException, which
	 * validateDrugScores turns into its generic failure line.
	 */
	private static boolean compareHashMaps_numbers(HashMap<String,String> refDrugs, HashMap<String,String> testDrugs, StringBuilder result, String message) {

		boolean isValid = true;

		Set<String> drugs = refDrugs.keySet();
		Iterator<String> iter = drugs.iterator();
		while (iter.hasNext()) {
			String drug = iter.next();
			if (refDrugs.containsKey(drug) && testDrugs.containsKey(drug)) {
				if (Double.parseDouble(refDrugs.get(drug)) != Double.parseDouble((testDrugs.get(drug)))) {
					isValid = false;
					result.append(String.format("\t\t<failure>%s Mismatch for %s. Reference = %s, Test = %s.</failure>\n", message, drug, refDrugs.get(drug), testDrugs.get(drug)));
				}
			}
		}
		return isValid;
	}
}
