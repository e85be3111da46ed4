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
import javax.xml.xpath.XPathFactory;

import junit.framework.Assert;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Class containing methods for verifying the correctness of the algorithm's
 * XML output.
 */
public class CopyOfXMLValidator {
	
	
	
	public static StringBuilder validateWithSearch(DocumentBuilder db, 
											String refFilename,
											String resultToTest,
											int reportType) {
		StringBuilder result = new StringBuilder();
		result.append("<?xml version=\"1.0\" standalone=\"yes\"?>\n");
		result.append("<results>\n");
		boolean isValid = true;
		try {
			Document refDoc = db.parse(new File(refFilename));
			Document testDoc = db.parse(new InputSource(new StringReader(resultToTest)));
			
			// Success elements are visited in document order. Each one is looked up in the
			// reference by its sequence text, not by its position.
			NodeList nl = testDoc.getElementsByTagName("success");
			
			for (int i = 0; i < nl.getLength(); i++) {
				Node successNode = nl.item(i);
				// Child 1 is the first element child, because the whitespace text sits before it.
				// It is expected to hold the sequence.
				String testSeq = successNode.getChildNodes().item(1).getTextContent();
				result.append("\t<sequence>" + testSeq + "</sequence>\n");
				
				XPath xpath = XPathFactory.newInstance().newXPath();
				Node refSuccessNode = (Node)xpath.evaluate("//success[sequence=\"" + testSeq + "\"]", refDoc, XPathConstants.NODE);
				if (refSuccessNode == null) {
					result.append("\t\t<failure>Sequence does not exist in reference set.</failure>\n");
					isValid = false;
 				}
				
				if (refSuccessNode != null) {
					isValid = validateNodes(refSuccessNode, successNode, result, reportType) && isValid;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.append("\t<failure>Unknown error while processing sequence</failure>\n");
		}
		
		// The closing tag is always appended, even after an exception, so the root element is
		// closed on every path that reaches this point.
		result.append("</results>\n");
		return result;
	}
	
	public static StringBuilder validate(String refFilename,
            String testFilename,
            int reportType) {
			StringBuilder diff = new StringBuilder();
			try {
			// A fresh builder is created here, and its default factory settings keep whitespace
			// text. The child indexing in the comparison methods depends on this.
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document refDoc = db.parse(new File(refFilename));
			Document testDoc = db.parse(new File(testFilename));
			// The compared output replaces the empty builder. If parsing fails before this point,
			// the result holds only the failure line, with no XML header or root element.
			diff = validate( refDoc, testDoc,reportType);
			} catch (Exception e) {
			e.printStackTrace();
			diff.append("\t<failure>Unknown error while processing sequence</failure>\n");
			}
			return diff;
	}
	
	
	public static String validate(DocumentBuilder db, 
			String refFilename,
			String resultToTest,
			int reportType) {
			StringBuilder result = new StringBuilder();
			result.append("<?xml version=\"1.0\" standalone=\"yes\"?>\n");
			result.append("<results>\n");
			
			try {
				Document refDoc = db.parse(new File(refFilename));
				Document testDoc = db.parse(new InputSource(new StringReader(resultToTest)));
				
				return validate( refDoc, testDoc,reportType).toString();
				
				
				
			} catch (Exception e) {
				e.printStackTrace();
				result.append("\t<failure>Unknown error while processing sequence</failure>\n");
			}
			
			result.append("</results>\n");
			return result.toString();
	}
	
	/**
	 * Compares two Documents and returns the difference as an XML formated string.
	 * @param refDoc The unit test case's reference document.
	 * @param testDoc The result document of the unit test case.
	 * @param reportType The report type to be operated on (0 = basic, 1 = detailed)
	 * @return A string representation of the differenes of the two Documents (if any) in XML format. 
	 */
	public static StringBuilder validate(Document refDoc, 
										Document testDoc, 
										int reportType) {
		
		
		XPath xpath = XPathFactory.newInstance().newXPath();
		// The first two children of the root element are skipped in both documents, and every
		// other child is compared by position. For example, with 5 children, 3 are compared:
		// indices 2, 3 and 4.
		Integer numberOfNodesToIgnore = 2; // hard-coded
		
		// Build output XML for results
		StringBuilder diff = new StringBuilder();
		diff.append("<?xml version=\"1.0\" standalone=\"yes\"?>\n");
		diff.append("<results>\n");
		
		try {
			
			NodeList refnl = (NodeList)xpath.evaluate("/Stanford_Algorithm_Interpretation/*", refDoc, XPathConstants.NODESET);
			NodeList testnl = (NodeList)xpath.evaluate("/Stanford_Algorithm_Interpretation/*", testDoc, XPathConstants.NODESET);
			
			// Nodes are paired by index, so the two documents must have the same number of root
			// children before any pairing is attempted. Otherwise one summary failure is reported
			// and nothing is compared.
			if (testnl.getLength() == refnl.getLength()) {			
				for (int i = 0; i < testnl.getLength() - numberOfNodesToIgnore; i++) {
					Node testNode = testnl.item(i + numberOfNodesToIgnore);
					Node refNode = refnl.item(i + numberOfNodesToIgnore);
					// Index 1 rather than 0 is used because the parser keeps whitespace text
					// between elements. Child 0 is then the indentation text, and child 1 is the
					// first element, which holds the sequence and its md5sum and name attributes.
					String testSeq = testNode.getChildNodes().item(1).getTextContent();
					String testmd5sum = testNode.getChildNodes().item(1).getAttributes().getNamedItem("md5sum").getTextContent();
					String md5sumTag = "md5sum=\"" + testmd5sum + "\" ";
					String testname = testNode.getChildNodes().item(1).getAttributes().getNamedItem("name").getTextContent();
					String nameTag = "name=\"" + testname + "\"";
					diff.append("\t<sequence " + md5sumTag + nameTag + ">" + testSeq + "</sequence>\n");
					
					// The reference md5sum is read from the same child position as the test
					// md5sum. Both documents must share this layout.
					String refmd5sum = refNode.getChildNodes().item(1).getAttributes().getNamedItem("md5sum").getTextContent();
					// If the md5sums differ, the pair is not compared further, because the two
					// entries describe different sequences.
					if (!refmd5sum.equals(testmd5sum)) {
						diff.append("\t<failure>reference and test sequences have different md5sums, " + refmd5sum + " and " + testmd5sum + ", respectively</failure>\n");
					} else {
					
						boolean isValid = false;
						// A failure entry has nothing more to compare once the md5sums match. Only
						// success-style entries go on to the full node comparison.
						if (testNode.getNodeName().equals("failure")) {
							isValid = true; // failure nodes with matching md5sums are not compared further
						} else {
							isValid = validateNodes(refNode, testNode, diff, reportType);
						}
					}
				}
			} else {
				// Both counts are reported without the skipped leading children, so they match the
				// number of entries that would have been compared.
				diff.append("\t<failure>reference set and test set have different number of nodes, " + (refnl.getLength() - numberOfNodesToIgnore) + " and " + (testnl.getLength() - numberOfNodesToIgnore) + ", respectively</failure>\n");
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			diff.append("\t<failure>Unknown error while processing sequence</failure>\n");
		}
		
		diff.append("</results>\n");
		return diff;
	}
	
	/**
	 * Validates two nodes and writes the difference (if any) to a StringBuilder.
	 * @param ref The reference node to compare against.
	 * @param toTest The newly generated node to test.
	 * @param result The StringBuilder to write the node differences to.
	 * @param reportType Integer determining the report type to validate (0 = basic, 1 = detailed)
	 * @return True if the two nodes are the same, false otherwise.
	 */
	private static boolean validateNodes(Node ref, Node toTest, StringBuilder result, int reportType) {
			
			// Each check is called first and then combined with "&& isValid". This keeps every
			// check running, so each one writes its own failures even after an earlier check has
			// already failed.
			boolean isValid = true;
			
			// Gene summaries are compared only for report type 1, the detailed report. Mutations,
			// drug scores and comments are compared for every report type.
			if (reportType == 1) {
				isValid =  validateGeneSummary(ref, toTest, "PR", result)  && isValid;
				isValid =  validateGeneSummary(ref, toTest, "RT", result)  && isValid;
				isValid =  validateGeneSummary(ref, toTest, "IN", result)  && isValid;
			}
			isValid =  validateGeneMutations(ref, toTest, "PR", result)  && isValid;
			isValid =  validateGeneMutations(ref, toTest, "RT", result)  && isValid;
			isValid =  validateGeneMutations(ref, toTest, "IN", result)  && isValid;		
			isValid =  validateDrugScores(ref, toTest, result)  && isValid;
			isValid =  validateComments(ref, toTest, result)  && isValid;
			
			return isValid;
	}
	
	/**
	* Validates mutations gene node of an XML interpretation report.
	* @param ref The reference node to compare against.
	* @param toTest The newly generated node to test.
	* @param genetype The 2-3-character tag for the gene, such as PR, RT or IN
	* @param result The StringBuilder object to write to, if appropriate.
	* @return True if the two gene nodes are the same, false otherwise.
	*/
	private static boolean validateGeneMutations(Node ref, Node toTest, String genetype, StringBuilder result) {
		
		boolean isValid = false;
		
		try {
			
			// Test 1: Mutations are present in both nodes or absent in both
			XPath xpath = XPathFactory.newInstance().newXPath();
			// The two lists are gathered relative to the given node, so each call compares one
			// gene's mutations inside one sequence entry.
			NodeList refGeneMutations = (NodeList)xpath.evaluate(genetype + "_mutations/mutation\n",ref, XPathConstants.NODESET);
			NodeList testGeneMutations = (NodeList)xpath.evaluate(genetype + "_mutations/mutation\n",toTest, XPathConstants.NODESET);
			
			// This check only catches a list that is empty on one side and not the other.
			// Differences in content are found by the set comparison that follows.
			boolean isValid_mutsPresence = compareNodeLists(refGeneMutations, testGeneMutations, result, genetype + " mutations");
			
			// Test 2: Mutations are identical
			Set<String> refMuts = new HashSet<String>();
			for (int i = 0; i < refGeneMutations.getLength(); i++) {
				// The mutation text is taken from the element's first child. An element with no
				// children here throws, and the catch below reports it as an error.
				String mutation = refGeneMutations.item(i).getChildNodes().item(0).getNodeValue();
				refMuts.add(mutation);
			}
			Set<String> testMuts = new HashSet<String>();
			for (int i = 0; i < testGeneMutations.getLength(); i++) {
				String mutation = testGeneMutations.item(i).getChildNodes().item(0).getNodeValue();
				testMuts.add(mutation);
			}
			// Mutations are compared as sets, so order and duplicates are ignored. For example, "A
			// B A" on one side equals "B A" on the other.
			boolean isValid_muts = compareSets(refMuts, testMuts, result, genetype + " mutations");
			
			isValid = isValid_mutsPresence && 
						isValid_muts; 
			
		} catch (Exception e) {
			result.append("\t\t<failure>Error processing summary node.</failure>\n");
			e.printStackTrace();
		}
		
		return isValid;
	}
	
	/**
	* Validates drugScores node of an XML interpretation report.
	* @param ref The reference node to compare against.
	* @param toTest The newly generated node to test.
	* @param result The StringBuilder object to write to, if appropriate.
	* @return True if the two gene nodes are the same, false otherwise.
	*/
	private static boolean validateDrugScores(Node ref, Node toTest, StringBuilder result) {
		
		boolean isValid = false;
		
		try {
			
			// Test 1: Drug scores are present in both nodes or absent in both
			XPath xpath = XPathFactory.newInstance().newXPath();
			NodeList refScores = (NodeList)xpath.evaluate("drugScores/drug",ref, XPathConstants.NODESET);
			NodeList testScores = (NodeList)xpath.evaluate("drugScores/drug",toTest, XPathConstants.NODESET);
			
			boolean isValid_drugScores = compareNodeLists(refScores, testScores, result, "Drug Scores");
			
			// Test 2: Drugs are identical
			Set<String> refDrugs = new HashSet<String>();
			HashMap<String, String> refDrugScores = new HashMap<String, String>();
			HashMap<String, String> refDrugLevelStanford = new HashMap<String, String>();
			HashMap<String, String> refDrugLevelSIR = new HashMap<String, String>();
			// Every drug element must carry the code, score, levelStanford and levelSIR
			// attributes. A missing one throws and is reported as an error for this node.
			for (int i = 0; i < refScores.getLength(); i++) {
				String drugCode = refScores.item(i).getAttributes().getNamedItem("code").getNodeValue();
				String score = refScores.item(i).getAttributes().getNamedItem("score").getNodeValue();
				String levelStanford = refScores.item(i).getAttributes().getNamedItem("levelStanford").getNodeValue();
				String levelSIR = refScores.item(i).getAttributes().getNamedItem("levelSIR").getNodeValue();
				refDrugs.add(drugCode);
				// The maps are keyed by drug code. If a code repeats, the later element's values
				// replace the earlier ones.
				refDrugScores.put(drugCode, score);
				refDrugLevelStanford.put(drugCode, levelStanford);
				refDrugLevelSIR.put(drugCode, levelSIR);
			}
			Set<String> testDrugs = new HashSet<String>();
			HashMap<String, String> testDrugScores = new HashMap<String, String>();
			HashMap<String, String> testDrugLevelStanford = new HashMap<String, String>();
			HashMap<String, String> testDrugLevelSIR = new HashMap<String, String>();
			for (int i = 0; i < testScores.getLength(); i++) {
				String drugCode = testScores.item(i).getAttributes().getNamedItem("code").getNodeValue();
				String score = testScores.item(i).getAttributes().getNamedItem("score").getNodeValue();
				String levelStanford = testScores.item(i).getAttributes().getNamedItem("levelStanford").getNodeValue();
				String levelSIR = testScores.item(i).getAttributes().getNamedItem("levelSIR").getNodeValue();
				testDrugs.add(drugCode);
				testDrugScores.put(drugCode, score);
				testDrugLevelStanford.put(drugCode, levelStanford);
				testDrugLevelSIR.put(drugCode, levelSIR);
			}
			
			// The set comparison reports drugs present on only one side. The map comparisons that
			// follow look only at drugs present on both sides, so each difference is reported
			// once.
			boolean isValid_drugs = compareSets(refDrugs, testDrugs, result, "Drugs");
			boolean isValid_score = compareHashMaps(refDrugScores, testDrugScores, result, "Drug Score");
			boolean isValid_levels = compareHashMaps(refDrugLevelStanford, testDrugLevelStanford, result, "Drug Score Resistance Level (Stanford)");
			boolean isValid_sir = compareHashMaps(refDrugLevelSIR, testDrugLevelSIR, result, "Drug Score Resistance Level (SIR)");
			
			
			isValid = isValid_drugScores && 
						isValid_drugs &&
						isValid_score &&
						isValid_levels &&
						isValid_sir; 
			
		} catch (Exception e) {
			result.append("\t\t<failure>Error processing summary node.</failure>\n");
			e.printStackTrace();
		}
		
		return isValid;
	}
	
	/**
	* Validates comments node of an XML interpretation report.
	* @param ref The reference node to compare against.
	* @param toTest The newly generated node to test.
	* @param result The StringBuilder object to write to, if appropriate.
	* @return True if the two gene nodes are the same, false otherwise.
	*/
	private static boolean validateComments(Node ref, Node toTest, StringBuilder result) {
		
		boolean isValid = false;
		
		try {
			
			// Test 1: Comments are present in both nodes or absent in both
			XPath xpath = XPathFactory.newInstance().newXPath();
			NodeList refGeneComments = (NodeList)xpath.evaluate("comments/comment",ref, XPathConstants.NODESET);
			NodeList testGeneComments = (NodeList)xpath.evaluate("comments/comment",toTest, XPathConstants.NODESET);
			
			boolean isValid_commentPresence = compareNodeLists(refGeneComments, testGeneComments, result, "Comments");
			
			// Test 2: Comments are identical
			Set<String> refComments = new HashSet<String>();
			// The comment texts and their ids are kept in separate sets. A text and an id are
			// therefore matched independently, not as pairs.
			Set<String> refCommentIDs = new HashSet<String>();
			for (int i = 0; i < refGeneComments.getLength(); i++) {
				String comment = refGeneComments.item(i).getChildNodes().item(0).getNodeValue();
				refComments.add(comment);
				String commentID = refGeneComments.item(i).getAttributes().getNamedItem("id").getNodeValue();
				refCommentIDs.add(commentID);
			}
			Set<String> testComments = new HashSet<String>();
			Set<String> testCommentIDs = new HashSet<String>();
			for (int i = 0; i < testGeneComments.getLength(); i++) {
				String comment = testGeneComments.item(i).getChildNodes().item(0).getNodeValue();
				testComments.add(comment);
				String commentID = testGeneComments.item(i).getAttributes().getNamedItem("id").getNodeValue();
				testCommentIDs.add(commentID);
			}
			boolean isValid_comments = compareSets(refComments, testComments, result, "Comment");
			boolean isValid_commentIDs = compareSets(refCommentIDs, testCommentIDs, result, "CommentID");
			
			
			isValid = isValid_commentPresence && 
						isValid_comments &&
						isValid_commentIDs; 
			
		} catch (Exception e) {
			result.append("\t\t<failure>Error processing summary node.</failure>\n");
			e.printStackTrace();
		}
		
		return isValid;
	}
	
	
	/**
	* Validates gene_summary node of an XML interpretation report.
	* @param ref The reference node to compare against.
	* @param toTest The newly generated node to test.
	* @param genetype The 2-3-character tag for the gene, such as PR, RT or IN
	* @param result The StringBuilder object to write to, if appropriate.
	* @return True if the two gene summary nodes are the same, false otherwise.
	*/
	private static boolean validateGeneSummary(Node ref, Node toTest, String genetype, StringBuilder result) {
		
		boolean isValid = false;
		
		try {
			
			// Test 1: gene_summary exists
			XPath xpath = XPathFactory.newInstance().newXPath();
			NodeList refNL = (NodeList)xpath.evaluate(genetype + "_summary", ref, XPathConstants.NODESET);
			NodeList testNL = (NodeList)xpath.evaluate(genetype + "_summary", toTest, XPathConstants.NODESET);
			boolean isValid_geneSummary = false;
			
			if (refNL.getLength() > 0) {
				if (testNL.getLength() > 0) {
					isValid_geneSummary = true;
				} else {
					result.append("\t\t<failure>Gene summary exists in reference test but not in testcase.</failure>\n");
				}
			} else {
				if (testNL.getLength() > 0) {
					result.append("\t\t<failure>Gene summary exists in testcase but not in reference test.</failure>\n");
				} else {
					isValid_geneSummary = true;
				}
			}
			
			// Assuming everything is valid so far (ie, there is no need to stop the test)
			if (isValid_geneSummary) {
	
				// Test 2: Node has same number of subtypes
				long refSubtypeCount = ((Double)xpath.evaluate("count(" + genetype + "_summary/subtype_score)",ref, XPathConstants.NUMBER)).longValue();
				long testSubtypeCount = ((Double)xpath.evaluate("count(" + genetype + "_summary/subtype_score)",toTest, XPathConstants.NUMBER)).longValue();
				boolean isValid_subtypeCount = false;
				if (refSubtypeCount == testSubtypeCount) {
					isValid_subtypeCount = true;
				} else {
					result.append("\t\t<failure>Number of subtypes is not equal. (ref=" + refSubtypeCount + ", test=" + testSubtypeCount + ")</failure>\n");
				}
				
				// Test 3: Node has same number of surveillance mutations
				long refSurvmutCount = ((Double)xpath.evaluate("count(" + genetype + "_summary/surveillance_mutations/mutation)",ref, XPathConstants.NUMBER)).longValue();
				long testSurvmutCount = ((Double)xpath.evaluate("count(" + genetype + "_summary/surveillance_mutations/mutation)",toTest, XPathConstants.NUMBER)).longValue();
				boolean isValid_survmutCount = false;
				if (refSurvmutCount == testSurvmutCount) {
					isValid_survmutCount = true;
				} else {
					result.append("\t\t<failure>Number of surveillance mutations is not equal. (ref=" + refSurvmutCount + ", test=" + testSurvmutCount + ")</failure>\n");
				}
	
				// Test 4: Surveillance mutations are identical
				Set<String> refSurvmuts = new HashSet<String>();
				for (int i = 0; i < refSurvmutCount; i++) {
					// XPath positions start at 1, so loop index i selects mutation[i+1].
					refSurvmuts.add((String)xpath.evaluate("string(" + genetype + "_summary/surveillance_mutations/mutation[" + (i+1) + "])",ref, XPathConstants.STRING));
				}
				Set<String> testSurvmuts = new HashSet<String>();
				for (int i = 0; i < testSurvmutCount; i++) {
					testSurvmuts.add((String)xpath.evaluate("string(" + genetype + "_summary/surveillance_mutations/mutation[" + (i+1) + "])",toTest, XPathConstants.STRING));
				}
				// The count test and the set test are both kept. Duplicates collapse in the set,
				// so two lists can have equal sets but different counts.
				boolean isValid_survmuts = compareSets(refSurvmuts, testSurvmuts, result, "Surveillance mutation");
				
				// Test 5: Node has same number of accessory mutations
				long refAccmutCount = ((Double)xpath.evaluate("count(" + genetype + "_summary/accessory_mutations/mutation)",ref, XPathConstants.NUMBER)).longValue();
				long testAccmutCount = ((Double)xpath.evaluate("count(" + genetype + "_summary/accessory_mutations/mutation)",toTest, XPathConstants.NUMBER)).longValue();
				boolean isValid_accmutCount = false;
				if (refAccmutCount == testAccmutCount) {
					isValid_accmutCount = true;
				} else {
					result.append("\t\t<failure>Number of accessory mutations is not equal. (ref=" + refAccmutCount + ", test=" + testAccmutCount + ")</failure>\n");
				}
	
				// Test 6: Accessory mutations are identical
				Set<String> refAccmuts = new HashSet<String>();
				for (int i = 0; i < refAccmutCount; i++) {
					refAccmuts.add((String)xpath.evaluate("string(" + genetype + "_summary/accessory_mutations/mutation[" + (i+1) + "])",ref, XPathConstants.STRING));
				}
				Set<String> testAccmuts = new HashSet<String>();
				for (int i = 0; i < testAccmutCount; i++) {
					testAccmuts.add((String)xpath.evaluate("string(" + genetype + "_summary/accessory_mutations/mutation[" + (i+1) + "])",toTest, XPathConstants.STRING));
				}
				boolean isValid_accmuts = compareSets(refAccmuts, testAccmuts, result, "Accessory mutation");			
				
				//Test 7: level high confidence present
				Boolean refLvlHghCnf = null;
				// boolean() is true only when the element exists. The variable stays null when the
				// element is absent and becomes TRUE when it is present, so this test compares
				// presence, not content.
				if(xpath.evaluate("boolean(" + genetype + "_summary/subtype_score[1]/levels[1]/levelHighConfidence)",ref, XPathConstants.BOOLEAN).toString().equals("false")){
					//Do nothing
				}
				else
				{
					refLvlHghCnf = (Boolean)xpath.evaluate("boolean(" + genetype + "_summary/subtype_score[1]/levels[1]/levelHighConfidence)",ref, XPathConstants.BOOLEAN);
				}
				Boolean testLvlHghCnf = null;
				if(xpath.evaluate("boolean(" + genetype + "_summary/subtype_score[1]/levels[1]/levelHighConfidence)",toTest, XPathConstants.BOOLEAN).toString().equals("false")){
					//Do nothing
				}
				else{
					testLvlHghCnf = (Boolean)xpath.evaluate("boolean(" + genetype + "_summary/subtype_score[1]/levels[1]/levelHighConfidence)",toTest, XPathConstants.BOOLEAN);
				}
				
				boolean isValid_levelHighConfidence = false;
				if (refLvlHghCnf  == testLvlHghCnf ) {
					isValid_levelHighConfidence = true;
					
				} else {
					result.append("\t\t<failure>Posterior score high confidences not equal. (ref=" + refLvlHghCnf  + ", test=" + testLvlHghCnf  + ")</failure>\n");
				}
				
				// All seven test results are combined. The result stays false when the gene
				// summary test fails, because this block is then skipped.
				isValid = isValid_geneSummary &&
						  isValid_subtypeCount &&
						  isValid_survmutCount &&
						  isValid_survmuts &&
						  isValid_accmutCount &&
						  isValid_accmuts && 
						  isValid_levelHighConfidence; 
			}			
			
		} catch (Exception e) {
			result.append("\t\t<failure>Error processing summary node.</failure>\n");
			e.printStackTrace();
		}
		
		return isValid;
	}

	
	/**
	* Runs the Sierra service on the sequences provided in the file and fails the test if the Sierra results
	* are not the same as the reference.
	* @param reportType - Use 0 for a Basic Report tests. Use 1 for Detailed Reports. 
	* @param filename the name of the file with the sequences to execute Sierra against.
	* @param refFilename the name of the file with the reference data set.
	*/
	public static void testDataSetFromFile_usingFSTRF(int reportType, String filename,
			String refFilename) {
		StanfordAlgorithm alg = new StanfordAlgorithm() ;
		testDataSetFromFile(alg, reportType, filename, refFilename, true);
	}
	
	
	/**
	* Runs the Sierra service on the sequences provided in the file and fails the test if the Sierra results
	* are not the same as the reference.
	* @param reportType - Use 0 for a Basic Report tests. Use 1 for Detailed Reports. 
	* @param filename the name of the file with the sequences to execute Sierra against.
	* @param refFilename the name of the file with the reference data set.
	* @param expectedTestResult flag passed on to the sequence processing.
	*/
	public static void testDataSetFromFile_usingFSTRF(int reportType, String filename,
			String refFilename, boolean expectedTestResult) {
		StanfordAlgorithm alg = new StanfordAlgorithm() ;
		testDataSetFromFile(alg, reportType, filename, refFilename, expectedTestResult);
	}

	
	
	
	/**
	* Runs the Sierra service on the sequences provided in the file and fails the test if the Sierra results
	* are not the same as the reference.
	* @param reportType - Use 0 for a Basic Report tests. Use 1 for Detailed Reports. 
	* @param filename - the name of the file with the sequences to execute Sierra against.
	* @param refFilename - the name of the file with the reference data set.
	*/
	public static void testDataSetFromFile(int reportType, String filename,
			String refFilename) {
		StanfordAlgorithm alg = new StanfordAlgorithm() ;
		testDataSetFromFile(alg, reportType, filename, refFilename);
	}

	

	
	
	/**
	* Runs the Sierra service on the sequences provided in the file and fails the test if the Sierra results
	* are not the same as the reference.
	* @param alg - StanfordAlgorithm object like a web server. 
	* @param reportType - Use 0 for a Basic Report tests. Use 1 for Detailed Reports. 
	* @param filename - the name of the file with the sequences to execute Sierra against.
	* @param refFilename - the name of the file with the reference data set.
	*/
	public static void testDataSetFromFile(StanfordAlgorithm alg, int reportType, String filename,
			String refFilename) {
		testDataSetFromFile(alg, reportType, filename, refFilename, true);
	}

	
	
	
	/**
	* Runs the Sierra service on the sequences provided in the file and fails the test if the Sierra results
	* are not the same as the reference.
	* @param alg StanfordAlgorithm object like a web server. 
	* @param reportType - Use 0 for a Basic Report tests. Use 1 for Detailed Reports. 
	* @param filename - the name of the file with the sequences to execute Sierra against.
	* @param refFilename - the name of the file with the reference data set.
	* @param expectedTestResult_flag - flag passed on to the sequence processing.
	*/
	private static void testDataSetFromFile(StanfordAlgorithm alg, int reportType, String filename,
			String refFilename, boolean expectedTestResult_flag) {
		
		String key = "SIERRA-KEY-PLACEHOLDER";
        String result = "";
        boolean testResult = true;

        // Sequence and reference files are resolved against the same test-files directory under
        // the project root. The file name arguments are relative to that directory.
        String seqDir = Location.joinFileNames(Location.projectRootDirectory(), "04_Implementation/misc/TestFiles");
        String refQFilename = Location.joinFileNames(seqDir, refFilename);
		try {

			long starttime = System.currentTimeMillis();
			// All sequences go in one call, so the result covers the whole reference set.
			result = alg.processSequences(key, reportType, inhaleSequencesStr(filename));

			long stoptime = System.currentTimeMillis();
			
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			String diff = validate(db, refQFilename, result, reportType);
			if(diff.contains("<failure>")) {
				System.out.println(diff);
				testResult = false;
			}

			System.out.println("*********** processSequence ********** runtime:"+(stoptime-starttime)+"ms");			
			// The assertion message carries the report type and both file names, so a failure can
			// be traced to its data set.
			Assert.assertTrue(String.format("Regression test failed. ReportType=%s, Filename=%s Reference=%s",
					reportType, filename, refFilename),testResult);
			
		} catch (Exception e) {
			Assert.fail("Something went very wrong when invoking the Sierra logic.");
		}
	}
	
	/**
	* Runs the Sierra service on the FASTA sequences provided in the file and fails the test if the Sierra results
	* are not the same as the reference.
	* @param reportType - Use 0 for a Basic Report tests. Use 1 for Detailed Reports. 
	* @param filename the name of the file with the sequences to execute Sierra against.
	* @param refFilename the name of the file with the reference data set.
	*/
	public static void testFastaDataSetFromFile_usingFSTRF(int reportType, String filename,
			String refFilename) {
		StanfordAlgorithm alg = new StanfordAlgorithm() ;
		testFastaDataSetFromFile(alg, reportType, filename, refFilename);
	}

	
	/**
	* Runs the Sierra service on the FASTA sequences provided in the file and fails the test if the Sierra results
	* are not the same as the reference.
	* @param reportType - Use 0 for a Basic Report tests. Use 1 for Detailed Reports. 
	* @param filename - the name of the file with the sequences to execute Sierra against.
	* @param refFilename - the name of the file with the reference data set.
	*/
	public static void testFastaDataSetFromFile(int reportType, String filename,
			String refFilename) {
		StanfordAlgorithm alg = new StanfordAlgorithm() ;
		testFastaDataSetFromFile(alg, reportType, filename, refFilename);
	}
	

	/**
	* Runs the Sierra service on the FASTA sequences provided in the file and fails the test if the Sierra results
	* are not the same as the reference.
	* @param alg StanfordAlgorithm object like a web server. 
	* @param reportType - Use 0 for a Basic Report tests. Use 1 for Detailed Reports. 
	* @param filename - the name of the file with the sequences to execute Sierra against.
	* @param refFilename - the name of the file with the reference data set.
	*/
	public static void testFastaDataSetFromFile(StanfordAlgorithm alg, int reportType, String filename,
			String refFilename) {
		
		String key = "SIERRA-KEY-PLACEHOLDER";
        String result = "";
        boolean testResult = true;

        String seqDir = Location.joinFileNames(Location.projectRootDirectory(), "04_Implementation/misc/TestFiles");
        String refQFilename = Location.joinFileNames(seqDir, refFilename);
		try {

			long starttime = System.currentTimeMillis();
			String fastaStr = inhaleStr(filename);

            // The whole FASTA text is sent in a single call, and the result is one document
            // covering every sequence in it.
            result = alg.processSequencesInFasta(key, reportType, fastaStr);

			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			String diff = validate(db, refQFilename, result, reportType);
			if(diff.contains("<failure>")) {
				System.out.println(diff);
				testResult = false;
			}

			long stoptime = System.currentTimeMillis();
			System.out.println("*********** processSequence ********** runtime:"+(stoptime-starttime)+"ms");			
			Assert.assertTrue(String.format("Regression test failed. ReportType=%s, Filename=%s Reference=%s",
					reportType, filename, refFilename),testResult);
			
		} catch (Exception e) {
			Assert.fail("Something went very wrong when invoking the Sierra logic.");
		}
	}
	

	/**
	* Reads in the sequences.  More or less a convenience method.
	* @param fileName - the file to read in.
	* @return seqs - An array of sequences from the file.
	*/
	private static Sequence[] inhaleSequences(String fileName) throws IOException {

		// Read the FASTA file from the test directory and build a Sequence[] out of it.
		String seqDir = Location.joinFileNames(Location.projectRootDirectory(), "04_Implementation/misc/TestFiles");
		String file = Location.joinFileNames(seqDir, fileName);
		String raw = FileUtils.inhaleTextFile(file);
		
		// The FASTA text is split into one Sequence per record. The order of the records is kept.
		Sequence[] seqs = Sequence.parseFASTA(raw);
		
		return seqs;
	}

	/**
	* Reads in the sequences as strings.  More or less a convenience method.
	* @param fileName - the file to read in.
	* @return seqsStr - An array of the sequence data from the file.
	*/
	private static String[] inhaleSequencesStr(String fileName) throws IOException {

        Sequence[] seqs = inhaleSequences(fileName);
		// The output array has the same length and order as the parsed sequences.
		String[] seqsStr = new String[seqs.length];
		for(int i =0; i<seqs.length; i++)
		{
			seqsStr[i] = seqs[i].getData();
		}
		
		return seqsStr;
	}
	
	/**
	* Reads in the raw string.  More or less a convenience method.
	* @param fileName - the file to read in.
	* @return raw - The contents of the file.
	*/
	private static String inhaleStr(String fileName) throws IOException {
		String seqDir = Location.joinFileNames(Location.projectRootDirectory(), "04_Implementation/misc/TestFiles");
		String file = Location.joinFileNames(seqDir, fileName);
		String raw = FileUtils.inhaleTextFile(file);

		return raw;
	}
	
	
	/**
	* Compares two sets and writes output to a StringBuilder if they're different.
	* @param refs First set to compare. (Typically the reference data set.)
	* @param tests Second set to compare. (Typically the results from a newly generated run.)
	* @param result Writes any differences from the two sets to this StringBuilder.
	* @param message Message to print when values CAN be found.
	* @return True if the two sets are equal, false otherwise.
	*/
	private static boolean compareSets(Set<String> refs, Set<String> tests, StringBuilder result, String message) {
		
		// if they're equal, return true
		if (refs.equals(tests)) {
			return true;
		} else {
			// The intersection is built in a new set so that removing it from one argument does
			// not change the other before its own removal.
			Set<String> mutsInBoth = new HashSet<String>();
			mutsInBoth.addAll(tests);
			mutsInBoth.retainAll(refs);
			
			// remove common mutations from each list
			// then print out lists

			refs.removeAll(mutsInBoth);
			// After the shared items are removed, what is left in refs exists only in the
			// reference. What is left in tests, handled below, exists only in the test.
			if(refs.size()>0)
			{
				Iterator<String> iter = refs.iterator();
				while (iter.hasNext()) {
					String item = iter.next();
					result.append(String.format("\t\t<failure>%s %s exists in the reference but not in the testcase.</failure>\n", message, item));
				}
			}
			tests.removeAll(mutsInBoth);	
			if(tests.size()>0){
				Iterator<String> iter = tests.iterator();
				while (iter.hasNext()) {
					String item = iter.next();
					result.append(String.format("\t\t<failure>%s %s exists in the testcase but not in the reference.</failure>\n", message, item));
				}
				return false;			
			}
			// Unequal sets always return false, whichever side holds the extra items.
			return false;
		}
	}
	
	/**
	* Checks a couple of corner cases for NodeLists.
	* @param refNodeList The reference set to validate against.
	* @param testNodeList The set in which to test.
	* @param result The StringBuilder to output text to, if there are any corner cases.
	* @param message Message to print when values CAN be found.
	* @return False if only one of the lists is empty, true otherwise.
	*/
	private static boolean compareNodeLists(NodeList refNodeList, NodeList testNodeList, StringBuilder result, String message) {
		
		// if mutations are absent in both, return a valid result
		if ((refNodeList.getLength() == 0) && (testNodeList.getLength() == 0)) {
			return true;
		} else if ((refNodeList.getLength() == 0) && (testNodeList.getLength() > 0)) {
			result.append("\t\t<failure>" + message + " exists in testcase but not in the reference.</failure>\n");
			return false;
		} else if ((refNodeList.getLength() > 0) && (testNodeList.getLength() == 0)) {
			result.append("\t\t<failure>" + message + " exists in reference but not in testcase.</failure>\n");
			return false;
		}
		return true;
	}
	
	/**
	* Compares two hashmaps that have the same key types and writes output to a StringBuilder if they're different.
	* @param refDrugs First hashmap to compare. (Typically the reference data set.)
	* @param testDrugs Second set to compare to first hashmap. (Typically the results from a newly generated run.)
	* @param result Writes any differences from the two sets to this StringBuilder.
	* @param message Message to print when values CAN be found.
	* @return False if a key present in both hashmaps has different values, true otherwise.
	*/
	private static boolean compareHashMaps(HashMap<String, String> refDrugs, HashMap<String, String> testDrugs, StringBuilder result, String message) {
		
		boolean isValid = true;
		// Only reference keys are iterated, so a key present only in the test map is never looked
		// at. Key differences are left to the set comparison.
		Set<String> drugs = refDrugs.keySet();
		Iterator<String> iter = drugs.iterator(); 
		
		while (iter.hasNext()) {
		
			String drug = iter.next();
			
			if ((refDrugs.containsKey(drug)) && (testDrugs.containsKey(drug))) {
				// Values are compared as strings, so "1.0" and "1" count as different.
				if (!(refDrugs.get(drug)).equals(testDrugs.get(drug))) {
					isValid = false;
					result.append(String.format("\t\t<failure>%s Mismatch for %s. Reference = %s, Test = %s.</failure>\n", 
													message, 
													drug, 
													refDrugs.get(drug), 
													testDrugs.get(drug)));
				}
			}
		}
		return isValid;
	}
}
