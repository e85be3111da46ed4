/*
 * Reads resistance-report XML files in two layouts into Result objects, compares two such reports
 * field by field, and collects every difference as text. A Result read from a file acts as a
 * container: parseOldXml or parseNewXml fills its resultAL with one child Result per input
 * sequence. Each child holds per-gene Sequence records, drug scores and comments. main pairs the
 * children of two files, by list index or, in old-new mode, by md5sum plus name, and calls
 * compareWith. compareWith runs optional consistency checks and then the compare helpers, which
 * remove matched items from the second side's lists as they go, so a pair can be compared only
 * once. Static flags set from the command line steer every comparison.
 */
package edu.stanford.hiv.utilities;

import edu.stanford.hiv.algorithm.sequence.align.LapAlign;

import java.io.File;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * One class serves two roles: the container for a parsed file, whose resultAL holds the
 * per-sequence entries, and each per-sequence entry, whose own resultAL stays null. The nested
 * record classes are inner classes, so they are created from within a Result instance.
 */
public class Result {
	/**
	 * The compare mode chosen by main's third argument. 1 reads both files with the old-layout
	 * parser, 2 reads the first with the old parser and the second with the new one, and 3 reads
	 * both with the new parser. Several checks in compareWith and the compare helpers run only in
	 * mode 3.
	 */
	private static final int COMPARE_OLD_OLD		= 1;
	private static final int COMPARE_OLD_NEW		= 2;
	private static final int COMPARE_NEW_NEW		= 3;
	/**
	 * Splits a mutation string into its leading capital letter, a one- to three-digit position and
	 * the remainder. For M184V the groups are M, 184 and V, and for T69d they are T, 69 and d. A
	 * string that starts with a digit, such as 69i, does not match.
	 */
	private static final Pattern mutationPattern	= Pattern.compile("(^[A-Z])([0-9]{1,3})(.*)");
	/**
	 * Created on the first call to initDocumentBuilder and then reused for every file that any
	 * instance parses.
	 */
	private static DocumentBuilder docBuilder		= null;
	
	/**
	 * The parsed DOM; it is set only on the container Result that parsed a file.
	 */
	Document			xmlDoc;
	boolean				success;
	String				name;
	String				md5sum;
	String				inputSequence;
	/**
	 * One record per gene, filled from the summary element in the old layout or from a geneData
	 * element in the new layout; null when the report has no section for that gene.
	 */
	Sequence			prSequence;
	Sequence			rtSequence;
	Sequence			inSequence;
	ArrayList<Comment>	commentAL;
	ArrayList<DrugScore>	drugScoreAL;
	/**
	 * Filled only on the container Result by the two parsers and returned by getResults; the
	 * per-sequence Results created inside the parsers leave it null.
	 */
	ArrayList<Result>	resultAL;
	
	// for failures:
	String	parsingErrorMsg;
	/**
	 * Text of an errorMessage element, compared by compareWith when either side did not succeed.
	 * parsingErrorMsg marks an entry whose structure could not be read, and main stops when it
	 * meets one.
	 */
	String	failureErrorMsg;
	
	// summary counts:
	int		insertions;
	/**
	 * These counts are filled only from a sequenceQualityCounts element by parseNewXml and stay 0
	 * after the old-layout parser. checkNewXmlConsistency recounts them from the gene data, and
	 * compareWith compares them only in new-new mode.
	 */
	int		deletions;
	int		ambiguous;
	int		stops;
	int		frameshifts;
	
	boolean			parseNewXml		= false;

	/**
	 * Comparison settings shared by all instances; main sets them from the command line before the
	 * first comparison, and they then stay fixed for the run.
	 */
	static int 		compareType		= COMPARE_OLD_OLD;
	/**
	 * Set by the AVOIDRT69 argument together with avoidFrameshift. Outside new-new mode it drops
	 * RT mutations and positions 66 to 72, partial scores at those positions for RTI drugs, and
	 * RT_POS66 to RT_POS72 comments from both sides before comparing.
	 */
	static boolean	avoidRT69		= false;
	static boolean	avoidFrameshift	= false;
	static boolean	showAllDiffs	= false;	// keep going after a difference instead of exiting
	/**
	 * Set by the MUT argument. Name, md5sum, input and aligned sequences, nucleic acids,
	 * frameshifts, counts and hrefs are then not compared, and a gene missing on one side is
	 * accepted when the other side marks it not present.
	 */
	static boolean	mutationsInput	= false;
	
	/**
	 * Used for the per-sequence entries and for a container that parseNewXml will fill.
	 */
	public Result() {}
	
	/**
	 * Builds a container from an old-layout file. A parser setup error, malformed XML or an
	 * unreadable file prints a stack trace and ends the JVM with status 1.
	 */
	public Result(File inFile) {
		try {
			initDocumentBuilder();
		}
		catch (ParserConfigurationException pce) {
			System.out.println("*** ParserConfigurationException");
			pce.printStackTrace();
			System.exit(1);
		}
					
		try {
			Document doc	= docBuilder.parse(inFile);			
			parseOldXml(doc);
		}
		catch (SAXException se) {
			System.out.println("*** SAXException: ");
			se.printStackTrace();
			System.exit(1);
		}
		catch (IOException ioe) {
			System.out.println("*** IOException");
			ioe.printStackTrace();
			System.exit(1);
		}
	}
	
	/**
	 * Fills resultAL from an already parsed old-layout document: first every failure element, then
	 * every success element, so the list is not in document order when the two kinds are mixed.
	 * Within a success, the summary element must come before the gene mutation lists and
	 * SequenceQA, because those look up the Sequence records and insertion hashes that summary
	 * creates.
	 */
	public void parseOldXml(Document inXmlDoc) {
		xmlDoc	= inXmlDoc;
		
		Node		successNode;
		Node		failureNode;
		Node		summaryNode;
		Node		qualityNode;
		Node		mutationNode;
		Node		qaGeneNode;
		Node		qaChildNode;
		Node		frameshiftNode;
		Node		drugScoreNode;
		Node		partialScoreNode;
		Node		commentNode;
		Node		holdNode;
				
		NamedNodeMap	holdMap;
		String			holdString;
		
		Sequence newSequence		= null;
		Sequence holdSequence		= null;
		Frameshift	newFrameshift	= null;
		
		NodeList	successNodeList;
		NodeList	failureNodeList;
		NodeList	geneChildNodeList;
		NodeList	qaChildNodeList;
		NodeList	qaGeneChildNodeList;
		NodeList	summaryChildNodeList;
		NodeList	mutationChildNodeList;
		NodeList	frameshiftChildNodeList;
		NodeList	drugScoreChildNodeList;
		NodeList	partialScoreChildNodeList;
		NodeList	commentChildNodeList;
		NodeList	failureChildNodeList;
		NodeList	successChildNodeList;
		
		HashMap<Integer,Mutation>	prInsertionHash;
		HashMap<Integer,Mutation>	rtInsertionHash;
		HashMap<Integer,Mutation>	inInsertionHash;
				
		// getElementsByTagName searches the whole document, so success and failure elements at any
		// depth are collected, in document order within each kind.
		successNodeList	= xmlDoc.getElementsByTagName("success");
		failureNodeList	= xmlDoc.getElementsByTagName("failure");
		
		// With neither kind present the container still gets one entry, carrying parsingErrorMsg,
		// which main reports before exiting.
		if (successNodeList.getLength() == 0 && failureNodeList.getLength() == 0) {
			resultAL	= new ArrayList<Result>(1);
			Result newResult		= new Result();
			newResult.parsingErrorMsg	= "Could not find either success or failure nodes in XML";
			resultAL.add(newResult);
			return;
		}
		else {
			resultAL	= new ArrayList<Result>(successNodeList.getLength() + failureNodeList.getLength());
		}
		
		// A failure entry carries only the sequence identity and the error message; success stays
		// false and no gene data is read.
		for (int ii = 0; ii < failureNodeList.getLength(); ii++) {
			failureNode	= failureNodeList.item(ii);
			Result newResult		= new Result();
			newResult.success	= false;
			resultAL.add(newResult);
			
			failureChildNodeList	= failureNode.getChildNodes();
			
			// Only odd indexes are visited because each child element is expected to be preceded
			// by a whitespace text node, as in indented XML. In XML without that whitespace the
			// elements sit at even indexes and are skipped.
			for (int jj = 1; jj < failureChildNodeList.getLength(); jj+=2) {
				holdNode			= failureChildNodeList.item(jj);
				String holdNodeName	= holdNode.getNodeName();
				
				if (holdNodeName.equals("sequence")) {
					holdMap		= holdNode.getAttributes();
					if (holdMap.getNamedItem("name") == null) {
						newResult.name	= null;
					}
					else {
						// The name is trimmed but md5sum is kept as written; in old-new mode main
						// joins the two as a lookup key.
						newResult.name		= holdMap.getNamedItem("name").getTextContent().trim();
					}
					if (holdMap.getNamedItem("md5sum") == null) {
						newResult.md5sum	= null;
					}
					else {
						newResult.md5sum		= holdMap.getNamedItem("md5sum").getTextContent();
					}
					// getTextContent keeps any surrounding whitespace; compareStrings trims both
					// sides before comparing, so this does not cause differences.
					newResult.inputSequence		= holdNode.getTextContent();
				}
				else if (holdNodeName.equals("errorMessage")) {
					newResult.failureErrorMsg	= holdNode.getTextContent();
				}
			}
		}
		
		for (int ii = 0; ii < successNodeList.getLength(); ii++) {
			successNode					= successNodeList.item(ii);
			 Result newResult			= new Result();
			 newResult.success			= true;
			 resultAL.add(newResult);
			 
			 // The insertion hashes are reset for each success so that insertions from one
			 // sequence never tag mutations of the next.
			 prInsertionHash	= null;
			 rtInsertionHash	= null;
			 inInsertionHash	= null;

			 successChildNodeList	= successNode.getChildNodes();
			 
			 for (int jj = 1; jj < successChildNodeList.getLength(); jj+=2) {
				 holdNode		= successChildNodeList.item(jj);
				 String holdNodeName	= holdNode.getNodeName();
				 
				 if (holdNodeName.equals("sequence")) {
					 holdMap		= holdNode.getAttributes();
					 
					 if (holdMap.getNamedItem("name") == null) {
						 newResult.name	= null;
					 }
					 else {
						 newResult.name		= holdMap.getNamedItem("name").getTextContent().trim();
					 }
					 if (holdMap.getNamedItem("md5sum") == null) {
						 newResult.md5sum	= null;
					 }
					 else {
						 newResult.md5sum		= holdMap.getNamedItem("md5sum").getTextContent();
					 }
					
					 newResult.inputSequence		= holdNode.getTextContent();
				 }
				 else if (holdNodeName.equals("summary")) {
					 summaryChildNodeList	= holdNode.getChildNodes();
					 
					 // Each element child of summary is a gene record whose element name (PR, RT
					 // or IN) is the gene. A record with any other name is still parsed but is
					 // attached to no field.
					 for (int kk = 1; kk < summaryChildNodeList.getLength(); kk+=2) {
						 summaryNode	= summaryChildNodeList.item(kk);
						 newSequence	= new Sequence();
						 
						 newSequence.gene	= summaryNode.getNodeName();
						 if (newSequence.gene.equals("PR")) {
							 newResult.prSequence					= newSequence;
						 }
						 else if (newSequence.gene.equals("RT")) {
							 newResult.rtSequence		= newSequence;
						 }
						 else if (newSequence.gene.equals("IN")) {
							 newResult.inSequence		= newSequence;
						 }
						 geneChildNodeList	= summaryChildNodeList.item(kk).getChildNodes();
						 
						 for (int ll = 1; ll < geneChildNodeList.getLength(); ll+=2) {
							 holdNode	= geneChildNodeList.item(ll);
							 holdNodeName	= holdNode.getNodeName();
							 
							 if (holdNodeName.equals("present")) {
								 // Only the exact text true counts as present; True, or true with
								 // surrounding whitespace, yields false.
								 if (holdNode.getTextContent().equals("true")) {
									 newSequence.present	= true;
								 }
								 else {
									 newSequence.present	= false;
								 }
							 }
							 else if (holdNodeName.equals("consensus")) {
								 newSequence.consensus		= holdNode.getTextContent();
							 }
							 else if (holdNodeName.equals("alignedNASequence")) {
								 newSequence.alignedNASequence	= holdNode.getTextContent();
							 }
							 else if (holdNodeName.equals("alignedAASequence")) {
								 newSequence.alignedAASequence = holdNode.getTextContent();
							 }
							 else if (holdNodeName.equals("firstAA")) {
								 // Non-numeric text makes Integer.parseInt throw
								 // NumberFormatException, which is not caught here or in the
								 // constructor and so propagates out of the parse.
								 newSequence.firstAA			= Integer.parseInt(holdNode.getTextContent());
							 }
							 else if (holdNodeName.equals("lastAA")) {
								 newSequence.lastAA				= Integer.parseInt(holdNode.getTextContent());
							 }
							 else if (holdNodeName.equals("insertion")) {
								 // An insertion element is not added to mutationAL. It is stored
								 // only in the gene's insertion hash, so that the matching entry
								 // of the later mutation list can take its nucleic acid and
								 // translation. mutationAL is still created here, so a gene with
								 // insertions but no mutations ends up with an empty, non-null
								 // list.
								 holdMap	= holdNode.getAttributes();
								 
								 if (newSequence.mutationAL == null) {
									 newSequence.mutationAL = new ArrayList<Mutation>(25);
								 }
								 Mutation newMutation	= new Mutation();
								 newMutation.type		= "insertion";
								 
								 if (holdMap.getNamedItem("position") == null) {
									 // A missing position becomes -1. Because the hash is keyed by
									 // position, several insertions without a position, or two at
									 // the same position, leave only the last one.
									 newMutation.position	= -1;
								 }
								 else {
									 newMutation.position	= Integer.parseInt(holdMap.getNamedItem("position").getTextContent());
								 }
								 if (holdMap.getNamedItem("nucleicAcid") == null) {
									 newMutation.nucleicAcid	= null;
								 }
								 else {
									 newMutation.nucleicAcid		= holdMap.getNamedItem("nucleicAcid").getTextContent();
								 }
								 if (holdMap.getNamedItem("translatedNA") == null) {
									 newMutation.translatedNA	= null;
									 // For position 69 this gives 69i, or 69??i when translatedNA
									 // is absent. The string stays on the hash entry and is not
									 // copied to the mutation that later matches it.
									 newMutation.mutationString	= newMutation.position + "??i";
								 }
								 else {
									 newMutation.translatedNA	= holdMap.getNamedItem("translatedNA").getTextContent();
									 newMutation.mutationString	= newMutation.position + "i";
								 }
								 newMutation.classification	= "-none-";
								 
								 if (newSequence.gene.equals("PR")) {
									 if (prInsertionHash == null) {
										 prInsertionHash	= new HashMap<Integer,Mutation>(20);
									 }
									 prInsertionHash.put(newMutation.position, newMutation);
								 }
								 else if (newSequence.gene.equals("RT")) {
									 if (rtInsertionHash == null) {
										 rtInsertionHash	= new HashMap<Integer,Mutation>(20);
									 }
									 rtInsertionHash.put(newMutation.position, newMutation);
								 }
								 else if (newSequence.gene.equals("IN")) {
									 if (inInsertionHash == null) {
										 inInsertionHash	= new HashMap<Integer,Mutation>(20);
									 }
									 inInsertionHash.put(newMutation.position, newMutation);
								 }
							 }
							 else if (holdNodeName.equals("subtype")) {
								 holdMap						= holdNode.getAttributes();
								 if (holdMap.getNamedItem("type") == null) {
									 newSequence.subtype		= null;
								 }
								 else {
									 newSequence.subtype		= holdMap.getNamedItem("type").getTextContent();
								 }
								 // -1 marks a missing similarity; compareSequence treats it like
								 // any other value.
								 if (holdMap.getNamedItem("percentSimilarity") == null) {
									 newSequence.similarity		= -1;
								 }
								 else {
									 // The similarity is stored as an integer made of the digits
									 // alone, with a 0 appended when the text ends in a dot: 95.3%
									 // gives 953, 95. gives 950 and 95 gives 95. Text with no
									 // digits, such as %, leaves the builder empty, and
									 // Integer.parseInt then throws NumberFormatException.
									 holdString				= holdMap.getNamedItem("percentSimilarity").getTextContent();
									 holdString				= holdString.trim();
									 if (holdString != null && holdString.length() > 0) {
										 StringBuilder numericSB;
										 numericSB					= new StringBuilder(5);
										 for (int mm = 0; mm < holdString.length(); mm++) {
											 char holdChar	= holdString.charAt(mm);
											 if (holdChar >= '0' && holdChar <= '9') {
												 numericSB.append(holdChar);
											 }
										 }
										 if (holdString.endsWith(".")) {
											 numericSB.append('0');
										 }
										 newSequence.similarity		= Integer.parseInt(numericSB.toString());
									 }
								 }
							 }
						 }
					 }
				 }
				 else if (holdNodeName.substring(3).equals("mutations")) {
					 holdString				= holdNodeName.substring(0,2);
					 // If the prefix is not PR, RT or IN, holdSequence keeps whatever it pointed
					 // to before. It is null before any gene has been picked and also when summary
					 // had no record for the gene, and the loop below then throws
					 // NullPointerException.
					 if (holdString.equals("PR")) {
						 holdSequence	= newResult.prSequence;
					 }
					 else if (holdString.equals("RT")) {
						 holdSequence	= newResult.rtSequence;
					 }
					 else if (holdString.equals("IN")) {
						 holdSequence	= newResult.inSequence;
					 }
					 mutationChildNodeList		= holdNode.getChildNodes();
					 
					 for (int kk = 1; kk < mutationChildNodeList.getLength(); kk+=2) {
						 if (holdSequence.mutationAL == null) {
							 holdSequence.mutationAL = new ArrayList<Mutation>(25);
						 }
						 mutationNode		= mutationChildNodeList.item(kk);
						 holdMap			= mutationNode.getAttributes();
						 Mutation newMutation		= new Mutation();
						 newMutation.mutationString	= mutationNode.getTextContent();
						 
						 // Any d after the first character marks a deletion, so T69d is a
						 // deletion; the insertion lookup below may still change the type to
						 // insertion.
						 if (newMutation.mutationString.indexOf("d") > 0) {
							 newMutation.type			= "deletion";
						 }
						 else {
							 newMutation.type			= "mutation";
						 }
						 
						Matcher myMatcher			= mutationPattern.matcher(newMutation.mutationString);
		     
						 // When the text does not match, position keeps the int default 0, and the
						 // insertion lookup then uses key 0.
						 if (myMatcher.matches() && myMatcher.groupCount() >= 3) {
							 newMutation.position		= Integer.parseInt(myMatcher.group(2));
						 }
						 if (holdMap.getNamedItem("classification") == null) {
							 newMutation.classification	= null;
						 }
						 else {
							 newMutation.classification		= holdMap.getNamedItem("classification").getTextContent();
						 }
						 Mutation holdInsertion	= null;
						 // A mutation at a position that summary listed as an insertion of the
						 // same gene becomes an insertion and takes that insertion's nucleic acid
						 // and translation. For example, an RT mutation T69S with an RT insertion
						 // at 69 is typed insertion.
						 if (holdSequence.gene.equals("PR") && prInsertionHash != null) {
							 holdInsertion		= prInsertionHash.get(newMutation.position);
						 }
						 else if (holdSequence.gene.equals("RT") && rtInsertionHash != null) {
							 holdInsertion		= rtInsertionHash.get(newMutation.position);
						 }
						 else if (holdSequence.gene.equals("IN") && inInsertionHash != null) {
							 holdInsertion		= inInsertionHash.get(newMutation.position);
						 }
						 if (holdInsertion != null) {
							 newMutation.type					= "insertion";
							 newMutation.insertionNucleicAcid	= holdInsertion.nucleicAcid;
							 newMutation.insertionTranslatedNA	= holdInsertion.translatedNA;
						 }
						 // An entry is kept only when it has text and a classification attribute;
						 // one without classification is parsed and then dropped.
						 if (newMutation.mutationString != null && newMutation.classification != null) {
							 holdSequence.mutationAL.add(newMutation);
						 }
					 }
				 }
				 else if (holdNodeName.equals("SequenceQA")) {
					 // Per-gene quality data. Each gene child reuses the Sequence record created
					 // by summary, so a gene that summary lacked leaves holdSequence null or still
					 // pointing at the previous gene.
					 qualityNode					= holdNode;
					 qaChildNodeList				= qualityNode.getChildNodes();
					 
					 for (int kk = 1; kk < qaChildNodeList.getLength(); kk+=2) {
						 qaGeneNode					= qaChildNodeList.item(kk);
						 
						 if (qaGeneNode.getNodeName().equals("PR")) {
							 holdSequence			= newResult.prSequence;
						 }
						 else if (qaGeneNode.getNodeName().equals("RT")) {
							 holdSequence			= newResult.rtSequence;
						 }
						 else if (qaGeneNode.getNodeName().equals("IN")) {
							 holdSequence		= newResult.inSequence;
						 }
						 qaGeneChildNodeList		= qaGeneNode.getChildNodes();
						 
						 for (int ll = 1; ll < qaGeneChildNodeList.getLength(); ll+=2) {
							 qaChildNode		= qaGeneChildNodeList.item(ll);
							 holdNodeName		= qaChildNode.getNodeName();
							 
							 // Positions are stored as Integer objects in file order;
							 // compareTwoIntegerArrayLists later compares them without regard to
							 // order.
							 if (holdNodeName.equals("atypical")) {
								 if (holdSequence.atypicalPosAL == null) {
									 holdSequence.atypicalPosAL	= new ArrayList<Integer>(10);
								 }
								 holdSequence.atypicalPosAL.add(Integer.parseInt(qaChildNode.getTextContent()));
							 }
							 else if (holdNodeName.equals("ambiguous")) {
								if (holdSequence.ambiguousPosAL == null) {
									holdSequence.ambiguousPosAL	= new ArrayList<Integer>(10);
								}
								holdSequence.ambiguousPosAL.add(Integer.parseInt(qaChildNode.getTextContent()));
							 }
							 else if (holdNodeName.equals("stop")) {
								 if (holdSequence.stopPosAL == null) {
									 holdSequence.stopPosAL	= new ArrayList<Integer>(10);
								 }
								 holdSequence.stopPosAL.add(Integer.parseInt(qaChildNode.getTextContent()));
							 }
							 else if (holdNodeName.equals("frameshift")) {
								 // The frameshift starts with length and position at -1 and is
								 // added to the list before its children are read, so a frameshift
								 // without length or AAPosition children keeps -1 values.
								 newFrameshift				= new Frameshift();
								 newFrameshift.length		= -1;
								 newFrameshift.position		= -1;
								 
								 if (holdSequence.frameshiftAL == null) {
									 holdSequence.frameshiftAL	= new ArrayList<Frameshift>(10);
								 }
								 holdSequence.frameshiftAL.add(newFrameshift);
								 frameshiftChildNodeList	= qaChildNode.getChildNodes();
								 
								 for (int mm = 1; mm < frameshiftChildNodeList.getLength(); mm+=2) {
									 frameshiftNode		= frameshiftChildNodeList.item(mm);
									 holdNodeName		= frameshiftNode.getNodeName();
									 
									 if (holdNodeName != null) {
										 if (holdNodeName.equals("length")) {
											 if (frameshiftNode.getTextContent() != null) {
												 newFrameshift.length	= Integer.parseInt(frameshiftNode.getTextContent());
											 }
										 }
										 else if (holdNodeName.equals("AAPosition")) {
											 if (frameshiftNode.getTextContent() != null) {
												 newFrameshift.position	= Integer.parseInt(frameshiftNode.getTextContent());
											 }
										 }
										 else if (holdNodeName.equals("rawAlignBlock")) {
											 newFrameshift.rawAlignBlock	= frameshiftNode.getTextContent();
										 }
									 }
								 }
							 }
							 else if (holdNodeName.equals("image")) {
								 // Only the href attribute of an image element is kept;
								 // compareSequence later compares just its query part.
								 holdMap				= qaChildNode.getAttributes();
								 if (holdMap != null && holdMap.getNamedItem("href") != null) {
									 holdSequence.href		= holdMap.getNamedItem("href").getTextContent();
								 }
							 }
							 else {
								 // Unknown quality children are printed to standard output and
								 // otherwise ignored.
								 System.out.println("......... uncharted node name: " + qaChildNode.getNodeName());
							 }
						 }
					 }
				 }
				 else if (holdNodeName.equals("drugScores")) {
					 // Old layout: one drugScores container with one child per drug. An attribute
					 // absent from a child leaves its text field null or its number at -1.
					 drugScoreChildNodeList			= holdNode.getChildNodes();
					 if (newResult.drugScoreAL == null) {
						 newResult.drugScoreAL	= new ArrayList<DrugScore>(50);
					 }
					 for (int kk = 1; kk < drugScoreChildNodeList.getLength(); kk+=2) {
						 DrugScore newDrugScore		= new DrugScore();
						 newResult.drugScoreAL.add(newDrugScore);
						 
						 drugScoreNode				= drugScoreChildNodeList.item(kk);
						 holdMap					= drugScoreNode.getAttributes();

						 if (holdMap.getNamedItem("code") == null) {
							 newDrugScore.drugCode	= null;
						 }
						 else {
							 newDrugScore.drugCode	= holdMap.getNamedItem("code").getTextContent();
						 }
						 if (holdMap.getNamedItem("genericName") == null) {
							 newDrugScore.genericName	= null;
						 }
						 else {
							 newDrugScore.genericName	= holdMap.getNamedItem("genericName").getTextContent();
						 }
						 if (holdMap.getNamedItem("type") == null) {
							 newDrugScore.type			= null;
						 }
						 else {
							 newDrugScore.type			= holdMap.getNamedItem("type").getTextContent();
						 }
						 if (holdMap.getNamedItem("score") == null) {
							 newDrugScore.score			= -1;
						 }
						 else {
							 holdString					= holdMap.getNamedItem("score").getTextContent();
							 // A score without a decimal point gets .0 appended, so 15 is parsed
							 // as 15.0.
							 if (holdString.indexOf('.') == -1) {
								 holdString			 	= holdString.concat(".0");
							 }
							 newDrugScore.score			= Double.parseDouble(holdString);
						 }
						 if (holdMap.getNamedItem("levelStanford") == null) {
							 newDrugScore.resistanceLevel	= -1;
						 }
						 else {
							 // levelStanford fills the numeric level and levelSIR the text level;
							 // missing ones become -1 and null.
							 newDrugScore.resistanceLevel	= Integer.parseInt(holdMap.getNamedItem("levelStanford").getTextContent());
						 }
						 if (holdMap.getNamedItem("levelSIR") == null) {
							 newDrugScore.threeStepResistanceLevel	= null;
						 }
						 else {
							 newDrugScore.threeStepResistanceLevel	= holdMap.getNamedItem("levelSIR").getTextContent();
						 }
						 
						 // In this layout every drug score gets a partial score list, empty when
						 // it has no children, whereas the new-layout parser leaves it null;
						 // compareDrugScoreLists treats null and empty alike.
						 newDrugScore.partialScoreAL	= new ArrayList<Result.PartialScore>(25);
						 partialScoreChildNodeList		= drugScoreNode.getChildNodes();

						 for (int ll = 1; ll < partialScoreChildNodeList.getLength(); ll+=2) {
							 partialScoreNode				= partialScoreChildNodeList.item(ll);
							 holdMap						= partialScoreNode.getAttributes();
						 
							 PartialScore newPartialScore	= new PartialScore();
						 
							 if (holdMap.getNamedItem("mutation") == null) {
								 newPartialScore.mutation		= null;
							 }
							 else {
								 newPartialScore.mutation		= holdMap.getNamedItem("mutation").getTextContent();
							 }
						 
							 // A partial score without a score attribute gets -1, which is not
							 // removed by the zero-score filter in compareDrugScoreLists.
							 if (holdMap.getNamedItem("score") == null) {
								 newPartialScore.score			= -1;
							 }
							 else {
								 newPartialScore.score			= Double.parseDouble(holdMap.getNamedItem("score").getTextContent());
							 }
							 newDrugScore.partialScoreAL.add(newPartialScore);
						 }
					 }
				 }
				 else if (holdNodeName.equals("comments")) {
					 commentChildNodeList		= holdNode.getChildNodes();
					 if (newResult.commentAL == null) {
						 newResult.commentAL	= new ArrayList<Comment>(50);
					 }
					 for (int kk = 1; kk < commentChildNodeList.getLength(); kk+=2) {
						 Comment newComment		= new Comment();
						 commentNode			= commentChildNodeList.item(kk);
						 holdMap				= commentNode.getAttributes();
						 
						 // Every comment element must carry an id attribute; without one
						 // getNamedItem returns null and this line throws NullPointerException.
						 // Old-layout comments carry only id and text, so gene, grouping, drug and
						 // mutationString stay null and position stays -1.
						 newComment.id			= holdMap.getNamedItem("id").getTextContent();
						 newComment.commentString	= commentNode.getTextContent();
						 
						 newResult.commentAL.add(newComment);
					 }
				 }
				 else {
					 // Unrecognised children of a success element are printed and skipped.
					 System.out.println("*** unexpected Node name: " + holdNodeName);
				 }
			 }
		}
	}
	
	/**
	 * Parse an XML file that uses the new result structure
	 * @param inFile
	 */
	public void parseNewXml(File inFile) {
		// Parses a new-layout file into xmlDoc and fills resultAL; it is called on an empty
		// Result. As in the constructor, a parser setup error, malformed XML or an I/O error
		// prints a stack trace and exits with status 1.
		try {
			initDocumentBuilder();
		}
		catch (ParserConfigurationException pce) {
			System.out.println("*** ParserConfigurationException");
			pce.printStackTrace();
			System.exit(1);
		}
					
		try {
			xmlDoc	= docBuilder.parse(inFile);
		}
		catch (SAXException se) {
			System.out.println("*** SAXException: ");
			se.printStackTrace();
			System.exit(1);
		}
		catch (IOException ioe) {
			System.out.println("*** IOException");
			ioe.printStackTrace();
			System.exit(1);
		}
		
		Sequence	newSequence		= null;
		Frameshift	newFrameshift	= null;
		
		NodeList	resultNodeList;
		NodeList	resultChildNodeList;
		NodeList	qaChildNodeList;
		NodeList	frameshiftChildNodeList;
		NodeList	geneChildNodeList;
		NodeList	mutationChildNodeList;
		NodeList	drugScoreChildNodeList;
		NodeList	partialScoreChildNodeList;
		NodeList	commentChildNodeList;
		NodeList	holdNodeList;
		NodeList	subtypeChildNodeList;
		Node	resultNode;
		Node	resultChildNode;
		Node	qaGeneChildNode;
		Node	frameshiftChildNode;
		Node	holdChildNode;
		Node	geneChildNode;
		Node	commentChildNode;
		Node	holdDrugScoreNode;
		Node	subtypeNode;
		Node	mutationChildNode;
		Node	partialScoreNode;
		
		String	resultChildNodeName;
		String	qaGeneChildNodeName;
		String	frameshiftChildNodeName;
		String	holdDrugScoreNodeName;
		String	holdGeneChildNodeName;
		String	inSeqChildNodeName;
		String	subtypeChildNodeName;
		String	holdString;
		String	mutationChildNodeName;
		String	qaCountChildNodeName;
		String	commentChildNodeName;		
		NamedNodeMap	holdMap;
		
		// Each result element anywhere in the document becomes one entry, in document order, which
		// is the order main uses to pair entries in new-new mode.
		resultNodeList	= xmlDoc.getElementsByTagName("result");
		resultAL		= new ArrayList<Result>(resultNodeList.getLength());
		
		for (int ii = 0; ii < resultNodeList.getLength(); ii++) {
			resultNode				= resultNodeList.item(ii);
			Result newResult		= new Result();
			// Set only when a success child holds exactly true or false. Otherwise the entry gets
			// parsingErrorMsg after its children are read, and main stops when it meets that
			// entry.
			boolean	successNodeFound	= false;
			resultAL.add(newResult);
			
			resultChildNodeList		= resultNode.getChildNodes();			
			
			// As in the old-layout parser, stepping by two from index 1 relies on a whitespace
			// text node before each child element.
			for (int jj = 1; jj < resultChildNodeList.getLength(); jj+=2) {
				resultChildNode			= resultChildNodeList.item(jj);
				resultChildNodeName		= resultChildNode.getNodeName();
				
				if (resultChildNodeName.equals("success")) {
					if (resultChildNode.getTextContent() != null) {
						if (resultChildNode.getTextContent().equals("true")) {
							successNodeFound	= true;
							newResult.success	= true;
						}
						else if (resultChildNode.getTextContent().equals("false")) {
							successNodeFound	= true;
							newResult.success	= false;
						}
					}
				}
				else if (resultChildNodeName.equals("inputSequence")) {
					// Here md5sum, name and sequence come from child elements rather than
					// attributes; the name is trimmed as in the old layout.
					holdNodeList		= resultChildNode.getChildNodes();
					
					for (int kk = 1; kk < holdNodeList.getLength(); kk+=2) {
						holdChildNode		= holdNodeList.item(kk);
						inSeqChildNodeName	= holdChildNode.getNodeName();
						
						if (inSeqChildNodeName.equals("md5sum")) {
							newResult.md5sum		= holdChildNode.getTextContent();
						}
						else if (inSeqChildNodeName.equals("name")) {
							newResult.name			= holdChildNode.getTextContent().trim();
						}
						else if (inSeqChildNodeName.equals("sequence")) {
							newResult.inputSequence		= holdChildNode.getTextContent();
						}
					}
				}
				else if (resultChildNodeName.equals("geneData")) {
					// A fresh record is filled for each geneData element and attached to its gene
					// field when the gene child is read. Because the field holds a reference,
					// children before or after gene still land in it. Without a gene child of PR,
					// RT or IN the record is discarded, and a second geneData for the same gene
					// replaces the first.
					newSequence				= new Sequence();
					
					geneChildNodeList		= resultChildNode.getChildNodes();
					
					for (int kk = 1; kk < geneChildNodeList.getLength(); kk+=2) {
						geneChildNode		= geneChildNodeList.item(kk);
						holdGeneChildNodeName	= geneChildNode.getNodeName();
						
						if (holdGeneChildNodeName.equals("gene")) {
							newSequence.gene	= geneChildNode.getTextContent();
								
							if (newSequence.gene.equals("PR")) {
								newResult.prSequence		= newSequence;
							}
							else if (newSequence.gene.equals("RT")) {
								newResult.rtSequence		= newSequence;
							}
							else if (newSequence.gene.equals("IN")) {
								newResult.inSequence		= newSequence;
							}
						}
						else if (holdGeneChildNodeName.equals("present")) {
							if (geneChildNode.getTextContent().equals("true")) {
								newSequence.present		= true;
							}
							else {
								newSequence.present		= false;
							}
						}
						else if (holdGeneChildNodeName.equals("consensus")) {
							newSequence.consensus		= geneChildNode.getTextContent();
						}
						else if (holdGeneChildNodeName.equals("alignedNASequence")) {
							newSequence.alignedNASequence		= geneChildNode.getTextContent();
						}
						else if (holdGeneChildNodeName.equals("alignedAASequence")) {
							newSequence.alignedAASequence		= geneChildNode.getTextContent();
						}
						else if (holdGeneChildNodeName.equals("firstAA")) {
							newSequence.firstAA		= Integer.parseInt(geneChildNode.getTextContent());
						}
						else if (holdGeneChildNodeName.equals("lastAA")) {
							newSequence.lastAA		= Integer.parseInt(geneChildNode.getTextContent());
						}
						else if (holdGeneChildNodeName.equals("subtype")) {
							// Reset first so that a subtype element without type or
							// percentSimilarity children yields null and -1.
							newSequence.subtype			= null;
							newSequence.similarity		= -1;
							
							subtypeChildNodeList				= geneChildNode.getChildNodes();
							for (int ll = 1; ll < subtypeChildNodeList.getLength(); ll+=2) {
								subtypeNode				= subtypeChildNodeList.item(ll);
								subtypeChildNodeName	= subtypeNode.getNodeName();
								
								if (subtypeChildNodeName.equals("type")) {
									newSequence.subtype		= subtypeNode.getTextContent();
								}
								else if (subtypeChildNodeName.equals("percentSimilarity")) {
									 // The same digit-only conversion as in the old layout: 95.3
									 // gives 953 and 95. gives 950.
									 holdString				= subtypeNode.getTextContent();
									 holdString				= holdString.trim();
									 if (holdString != null && holdString.length() > 0) {
										 StringBuilder numericSB;
										 numericSB					= new StringBuilder(5);
										 for (int mm = 0; mm < holdString.length(); mm++) {
											 char holdChar	= holdString.charAt(mm);
											 if (holdChar >= '0' && holdChar <= '9') {
												 numericSB.append(holdChar);
											 }
										 }
										 if (holdString.endsWith(".")) {
											 numericSB.append('0');
										 }
										 newSequence.similarity		= Integer.parseInt(numericSB.toString());
									 }
								}
							}
						}
						else if (holdGeneChildNodeName.equals("mutation")) {
							// A mutation element holds one child per field, and the fields may
							// come in any order, except that atypical records the position read so
							// far. A position child must therefore come before atypical, or 0 is
							// recorded as the atypical position.
							if (newSequence.mutationAL == null) {
								newSequence.mutationAL			= new ArrayList<Mutation>(25);
							}
							Mutation newMutation				= new Mutation();
							
							mutationChildNodeList		= geneChildNode.getChildNodes();
							
							for (int ll = 1; ll < mutationChildNodeList.getLength(); ll+=2) {
								mutationChildNode		= mutationChildNodeList.item(ll);
								mutationChildNodeName	= mutationChildNode.getNodeName();
								
								if (mutationChildNodeName.equals("classification")) {
									newMutation.classification	= mutationChildNode.getTextContent();
								}
								else if (mutationChildNodeName.equals("type")) {
									newMutation.type	= mutationChildNode.getTextContent();
								}
								else if (mutationChildNodeName.equals("mutationString")) {
									newMutation.mutationString	= mutationChildNode.getTextContent();
								}
								else if (mutationChildNodeName.equals("wildType")) {
									newMutation.wildType	= mutationChildNode.getTextContent();
								}						
								else if (mutationChildNodeName.equals("position")) {
									newMutation.position	= Integer.parseInt(mutationChildNode.getTextContent());
								}
								else if (mutationChildNodeName.equals("nucleicAcid")) {
									newMutation.nucleicAcid	= mutationChildNode.getTextContent();
								}
								else if (mutationChildNodeName.equals("translatedNA")) {
									newMutation.translatedNA	= mutationChildNode.getTextContent();
								}
								else if (mutationChildNodeName.equals("insertionString")) {
									newMutation.insertionString	= mutationChildNode.getTextContent();
								}
								else if (mutationChildNodeName.equals("insertionNucleicAcid")) {
									newMutation.insertionNucleicAcid	= mutationChildNode.getTextContent();
								}
								else if (mutationChildNodeName.equals("insertionTranslatedNA")) {
									newMutation.insertionTranslatedNA	= mutationChildNode.getTextContent();
								}
								else if (mutationChildNodeName.equals("atypical")) {
									if (mutationChildNode.getTextContent().equals("true")) {
										newMutation.atypical	= true;
										if (newSequence.atypicalPosAL == null) {
											newSequence.atypicalPosAL	= new ArrayList<Integer>(20);
										}
										newSequence.atypicalPosAL.add(newMutation.position);
									}
									else {
										newMutation.atypical	= false;
									}
								}
							}
							// As in the old layout, entries lacking a mutationString or
							// classification child are dropped, although mutationAL has already
							// been created.
							if (newMutation.mutationString != null && newMutation.classification != null) {
								newSequence.mutationAL.add(newMutation);
							}
						}
						else if (holdGeneChildNodeName.equals("quality")) {
							// New-layout quality data. Atypical positions come from the mutation
							// elements instead, and frameshift positions use a position child
							// where the old layout uses AAPosition.
							qaChildNodeList				= geneChildNode.getChildNodes();
							 
							for (int ll = 1; ll < qaChildNodeList.getLength(); ll+=2) {
								qaGeneChildNode					= qaChildNodeList.item(ll);
								qaGeneChildNodeName				= qaGeneChildNode.getNodeName();
								 
								if (qaGeneChildNodeName.equals("ambiguous")) {
									if (newSequence.ambiguousPosAL == null) {
										newSequence.ambiguousPosAL	= new ArrayList<Integer>(10);
									}
									newSequence.ambiguousPosAL.add(Integer.parseInt(qaGeneChildNode.getTextContent()));
								}
								else if (qaGeneChildNodeName.equals("stop")) {
									if (newSequence.stopPosAL == null) {
										newSequence.stopPosAL	= new ArrayList<Integer>(10);
									}
									newSequence.stopPosAL.add(Integer.parseInt(qaGeneChildNode.getTextContent()));
								}
								else if (qaGeneChildNodeName.equals("stopAndFrameshiftPositions")) {
									newSequence.stopAndFrameshiftPositions	= qaGeneChildNode.getTextContent();
								}
								else if (qaGeneChildNodeName.equals("frameshift")) {
									newFrameshift				= new Frameshift();
									newFrameshift.length		= -1;
									newFrameshift.position		= -1;

									if (newSequence.frameshiftAL == null) {
										newSequence.frameshiftAL	= new ArrayList<Frameshift>(10);
									}
									newSequence.frameshiftAL.add(newFrameshift);
									frameshiftChildNodeList		= qaGeneChildNode.getChildNodes();
									
									for (int nn = 1; nn < frameshiftChildNodeList.getLength(); nn+=2) {
										frameshiftChildNode		= frameshiftChildNodeList.item(nn);
										frameshiftChildNodeName	= frameshiftChildNode.getNodeName();
										
										if (frameshiftChildNodeName != null) {
											if (frameshiftChildNodeName.equals("length")) {
												if (frameshiftChildNode.getTextContent() != null) {
													newFrameshift.length	= Integer.parseInt(frameshiftChildNode.getTextContent());
												}
											}
											else if (frameshiftChildNodeName.equals("position")) {
												if (frameshiftChildNode.getTextContent() != null) {
													newFrameshift.position	= Integer.parseInt(frameshiftChildNode.getTextContent());
												}
											}
											else if (frameshiftChildNodeName.equals("rawAlignBlock")) {
												newFrameshift.rawAlignBlock	= frameshiftChildNode.getTextContent();
											}
										}
									}
								}
								else if (qaGeneChildNodeName.equals("href")) {
									newSequence.href	= qaGeneChildNode.getTextContent();
								}
								else {
									System.out.println("......... uncharted node name: " + qaGeneChildNode.getNodeName());
								}
							}
						}
					}
				}
				else if (resultChildNodeName.equals("sequenceQualityCounts")) {
					// These are the counts that checkNewXmlConsistency checks the gene data
					// against; a missing child leaves its count at 0.
					holdNodeList		= resultChildNode.getChildNodes();
					for (int kk = 1; kk < holdNodeList.getLength(); kk+=2) {
						holdChildNode				= holdNodeList.item(kk);
						qaCountChildNodeName		= holdChildNode.getNodeName();
						if (qaCountChildNodeName.equals("insertions")) {
							newResult.insertions	= Integer.parseInt(holdChildNode.getTextContent());
						}
						else if (qaCountChildNodeName.equals("deletions")) {
							newResult.deletions		= Integer.parseInt(holdChildNode.getTextContent());
						}
						else if (qaCountChildNodeName.equals("ambiguous")) {
							newResult.ambiguous		= Integer.parseInt(holdChildNode.getTextContent());
						}
						else if (qaCountChildNodeName.equals("stops")) {
							newResult.stops			= Integer.parseInt(holdChildNode.getTextContent());
						}
						else if (qaCountChildNodeName.equals("frameshifts")) {
							newResult.frameshifts	= Integer.parseInt(holdChildNode.getTextContent());
						}
					}
				}
				else if (resultChildNodeName.equals("drugScore")) {
					drugScoreChildNodeList		= resultChildNode.getChildNodes();
					if (newResult.drugScoreAL == null) {
						newResult.drugScoreAL	= new ArrayList<DrugScore>(50);
					}
					DrugScore newDrugScore		= new DrugScore();
					newDrugScore.resistanceLevel	= -1;	// will default to this value if not present
					newDrugScore.score				= -1;
					newResult.drugScoreAL.add(newDrugScore);
					
					for (int kk = 1; kk < drugScoreChildNodeList.getLength(); kk+=2) {
						holdDrugScoreNode			= drugScoreChildNodeList.item(kk);
						holdDrugScoreNodeName		= holdDrugScoreNode.getNodeName();
						
						if (holdDrugScoreNodeName.equals("drugCode")) {
							newDrugScore.drugCode		= holdDrugScoreNode.getTextContent();
						}
						else if (holdDrugScoreNodeName.equals("genericName")) {
							newDrugScore.genericName	= holdDrugScoreNode.getTextContent();
						}
						else if (holdDrugScoreNodeName.equals("type")) {
							newDrugScore.type			= holdDrugScoreNode.getTextContent();
						}
						else if (holdDrugScoreNodeName.equals("score")) {
							newDrugScore.score			= Double.parseDouble(holdDrugScoreNode.getTextContent());
						}
						else if (holdDrugScoreNodeName.equals("resistanceLevel")) {
							newDrugScore.resistanceLevel = Integer.parseInt(holdDrugScoreNode.getTextContent());
						}
						else if (holdDrugScoreNodeName.equals("threeStepResistanceLevel")) {
							newDrugScore.threeStepResistanceLevel	= holdDrugScoreNode.getTextContent();
						}
						else if (holdDrugScoreNodeName.equals("resistanceLevelText")) {
							newDrugScore.resistanceLevelText	= holdDrugScoreNode.getTextContent();
						}
						else if (holdDrugScoreNodeName.equals("partialScore")) {
							// The partial score list is created only when a partialScore child
							// appears, so a drug without any keeps null.
							if (newDrugScore.partialScoreAL == null) {
								newDrugScore.partialScoreAL		= new ArrayList<Result.PartialScore>(25);
							}
							PartialScore newPartialScore		= new PartialScore();
							newDrugScore.partialScoreAL.add(newPartialScore);
							partialScoreChildNodeList			= holdDrugScoreNode.getChildNodes();
							for (int ll = 1; ll < partialScoreChildNodeList.getLength(); ll+=2) {
								partialScoreNode			= partialScoreChildNodeList.item(ll);
								if (partialScoreNode.getNodeName().equals("mutation")) {
									newPartialScore.mutation	= partialScoreNode.getTextContent();
								}
								else if (partialScoreNode.getNodeName().equals("score")) {
									newPartialScore.score 		= Double.parseDouble(partialScoreNode.getTextContent());
								}
								else if (partialScoreNode.getNodeName().equals("fullMutationString")) {
									newPartialScore.fullMutationString	= partialScoreNode.getTextContent();
								}
							}
						}
					}
				}
				else if (resultChildNodeName.equals("comment") || resultChildNodeName.equals("drugComment")) {
					// comment and drugComment elements go into one list that compareComments keys
					// by id. The id attribute must be present, or getNamedItem below returns null
					// and the call on it throws.
					if (newResult.commentAL == null) {
						newResult.commentAL	= new ArrayList<Comment>(50);
					}
					Comment newComment			= new Comment();
					newResult.commentAL.add(newComment);
					
					holdMap					= resultChildNode.getAttributes();					
					newComment.id			= holdMap.getNamedItem("id").getTextContent();
					
					commentChildNodeList		= resultChildNode.getChildNodes();
					for (int kk = 1; kk < commentChildNodeList.getLength(); kk+=2) {
						commentChildNode		= commentChildNodeList.item(kk);
						commentChildNodeName	= commentChildNode.getNodeName();
						
						if (commentChildNodeName.equals("gene")) {
							newComment.gene			= commentChildNode.getTextContent();
						}
						else if (commentChildNodeName.equals("grouping")) {
							newComment.grouping		= commentChildNode.getTextContent();
						}
						else if (commentChildNodeName.equals("position")) {
							newComment.position		= Integer.parseInt(commentChildNode.getTextContent());
						}
						else if (commentChildNodeName.equals("commentString")) {
							newComment.commentString	= commentChildNode.getTextContent();
						}
						else if (commentChildNodeName.equals("drug")) {
							newComment.drug				= commentChildNode.getTextContent();
						}
						else if (commentChildNodeName.equals("mutationString")) {
							newComment.mutationString	= commentChildNode.getTextContent();
						}
					}
				}
				else if (resultChildNodeName.equals("errorMessage")) {
					newResult.failureErrorMsg		= resultChildNode.getTextContent();
				}
				else {
					// Unrecognised children of a result element are printed and skipped.
					System.out.println("*** unexpected Node name: " + resultChildNodeName);
				}
			}
			if (!successNodeFound) {
				newResult.parsingErrorMsg	= "Could not find success node";
			}
		}
	}
	
	/**
	 * Prints the parsed fields of one per-sequence entry to standard output, with a marker line
	 * for each absent gene record, drug score list, partial score list or comment list.
	 */
	public void showData() {
		System.out.println("success: " + success);
		System.out.println("name: " + name);
		System.out.println("md5sum: " + md5sum);
		System.out.println("inputSequence: " + inputSequence);
		if (prSequence != null) {
			showSequenceData(prSequence);
		}
		else {
			System.out.println("PR is null");
		}
		if (rtSequence != null) {
			showSequenceData(rtSequence);
		}
		else {
			System.out.println("RT is null");
		}
		if (inSequence != null) {
			showSequenceData(inSequence);
		}
		else {
			System.out.println("IN is null");
		}
		if (drugScoreAL != null) {
			for (int ii = 0; ii < drugScoreAL.size(); ii++) {
				System.out.println("DrugScore drugCode: " + drugScoreAL.get(ii).drugCode + "  genericName: " + drugScoreAL.get(ii).genericName +
					"  type: " + drugScoreAL.get(ii).type + "  score: " + drugScoreAL.get(ii).score + "  resistanceLevel: " + drugScoreAL.get(ii).resistanceLevel + 
					"  threeStepResistanceLevel: " + drugScoreAL.get(ii).threeStepResistanceLevel + "  resistanceLevelText: " + drugScoreAL.get(ii).resistanceLevelText);
				System.out.println("... partial scores:");
				if (drugScoreAL.get(ii).partialScoreAL != null) {
					for (int jj = 0; jj < drugScoreAL.get(ii).partialScoreAL.size(); jj++) {
						System.out.println("    mutation: " + drugScoreAL.get(ii).partialScoreAL.get(jj).mutation + "  score: " + drugScoreAL.get(ii).partialScoreAL.get(jj).score);
					}
				}
				else {
					System.out.println("... partial scores is null");
				}
			}
		}
		else {
			System.out.println("drugScoreAL is null");
		}
		if (commentAL != null) {
			for (int ii = 0; ii < commentAL.size(); ii++) {
				System.out.println("Comment id: " + commentAL.get(ii).id + "  comment: " + commentAL.get(ii).commentString);
				System.out.print("--- ");
				if (commentAL.get(ii).gene != null) {
					System.out.print("gene: " + commentAL.get(ii).gene + "  ");
				}
				if (commentAL.get(ii).grouping != null) {
					System.out.print("grouping: " + commentAL.get(ii).grouping + "  ");
				}
				System.out.print("position: " + commentAL.get(ii).position + "  ");
				if (commentAL.get(ii).drug != null) {
					System.out.print("drug: " + commentAL.get(ii).drug + "  ");
				}
				if (commentAL.get(ii).mutationString != null) {
					System.out.print("mutationString: " + commentAL.get(ii).mutationString);
				}
				System.out.println("");
			}
		}
		else {
			System.out.println("commentAL is null");
		}
	}
	
	/**
	 * Insertions print their position, nucleic acid and translation and, when present, the
	 * new-layout insertion fields; all other entries print the full set of mutation fields on one
	 * line.
	 */
	private void showSequenceData(Sequence inSequence) {
		System.out.println("Gene: " + inSequence.gene + "  present: " + inSequence.present);
		System.out.println("consensus: " + inSequence.consensus);
		System.out.println("alignedNA: " + inSequence.alignedNASequence);
		System.out.println("alignedAA: " + inSequence.alignedAASequence);
		System.out.println("firstAA: " + inSequence.firstAA + " lastAA: " + inSequence.lastAA);
		System.out.println("subtype: " + inSequence.subtype + " similarity: " + inSequence.similarity);
		
		if (inSequence.mutationAL != null) {
			String	holdType;
			for (int ii = 0; ii < inSequence.mutationAL.size(); ii++) {
				holdType	= inSequence.mutationAL.get(ii).type;
				
				if (holdType != null && holdType.equals("insertion")) {
					System.out.println("Mutation insertion position: " + inSequence.mutationAL.get(ii).position + "  nucleicAcid: " + inSequence.mutationAL.get(ii).nucleicAcid +
						"  translatedNA: " + inSequence.mutationAL.get(ii).translatedNA);
					if (inSequence.mutationAL.get(ii).insertionString != null) {
						System.out.println("  insertionString: " + inSequence.mutationAL.get(ii).insertionString +
							"  insertionNucleicAcid: " + inSequence.mutationAL.get(ii).insertionNucleicAcid +
							"  insertionTranslatedNA: " + inSequence.mutationAL.get(ii).insertionTranslatedNA);
					}
				}
				else {
					System.out.print("Mutation: " + inSequence.mutationAL.get(ii).mutationString + "  classification: " + inSequence.mutationAL.get(ii).classification + "  type: " + inSequence.mutationAL.get(ii).type +
						"  wildType: " + inSequence.mutationAL.get(ii).wildType + "  position: " + inSequence.mutationAL.get(ii).position + "  nucleicAcid: " + inSequence.mutationAL.get(ii).nucleicAcid +
						"  translatedNA: " + inSequence.mutationAL.get(ii).translatedNA);
					System.out.println("");
				}
			}
		}
		
		if (inSequence.stopPosAL != null) {
			System.out.print("Stops: ");
			for (int ii = 0; ii < inSequence.stopPosAL.size(); ii++) {
				System.out.print(inSequence.stopPosAL.get(ii) + " ");
			}
			System.out.println("");
		}
		if (inSequence.ambiguousPosAL != null) {
			System.out.print("Ambiguous: ");
			for (int ii = 0; ii < inSequence.ambiguousPosAL.size(); ii++) {
				System.out.print(inSequence.ambiguousPosAL.get(ii) + " ");
			}
			System.out.println("");
		}
		if (inSequence.atypicalPosAL != null) {
			System.out.print("Atypical: ");
			for (int ii = 0; ii < inSequence.atypicalPosAL.size(); ii++) {
				System.out.print(inSequence.atypicalPosAL.get(ii) + " ");
			}
			System.out.println("");
		}
		System.out.println("stopAndFrameshiftPositions: " + inSequence.stopAndFrameshiftPositions);
		if (inSequence.frameshiftAL != null) {
			for (int ii = 0; ii < inSequence.frameshiftAL.size(); ii++) {
				System.out.println("Frameshift position: " + inSequence.frameshiftAL.get(ii).position + " length: " + inSequence.frameshiftAL.get(ii).length);
				System.out.println("rawAlignBlock: " + inSequence.frameshiftAL.get(ii).rawAlignBlock);
			}
		}
		System.out.println("href: " + inSequence.href);
	}
	
	/**
	 * Returns null when this entry and inResult agree, and otherwise the newline-separated
	 * differences, with 1: denoting this entry and 2: inResult. The helpers remove matched
	 * mutations, frameshifts, positions, drug scores, partial scores and comments from inResult's
	 * lists, and with avoidRT69 they also delete entries from both sides, so a pair gives a
	 * meaningful answer only on its first comparison.
	 */
	public String compareWith(Result inResult) {
		StringBuilder compSB	= new StringBuilder(1000);
		
		// A success mismatch is recorded but does not stop the comparison; because one side
		// failed, the error message comparison below then runs.
		if (inResult.success != success) {
			compSB.append("success: 1: " + success + " 2: " + inResult.success + "\n"); 
		}
		if (!mutationsInput) {
			compareStrings("name", compSB, name, inResult.name);
			compareStrings("md5sum", compSB, md5sum, inResult.md5sum);
			compareStrings("inputSequence", compSB, inputSequence, inResult.inputSequence);
		}
		// The consistency checks run before the sequence comparison because compareSequence
		// removes items from inResult's lists, which would change the totals they recount. In
		// old-new mode only inResult came from the new-layout parser, so only it is checked. A
		// consistency message on its own makes the return value non-null.
		if (compareType == COMPARE_NEW_NEW) {
			checkNewXmlConsistency(compSB);
			inResult.checkNewXmlConsistency(compSB);
		}
		else if (compareType == COMPARE_OLD_NEW) {
			inResult.checkNewXmlConsistency(compSB);
		}
		// Gene records, drug scores and comments are compared only when both sides succeeded.
		if (success && inResult.success) {
			compareSequence(compSB, prSequence, inResult.prSequence);
			compareSequence(compSB, rtSequence, inResult.rtSequence);
			compareSequence(compSB, inSequence, inResult.inSequence);
			
			// Only the new-layout parser fills these counts, so they are compared only when both
			// sides come from it.
			if (compareType == COMPARE_NEW_NEW && !mutationsInput) {
				if (insertions != inResult.insertions) {
					compSB.append("insertion count 1: " + insertions + " 2: " + inResult.insertions + "\n");
				}
				if (deletions != inResult.deletions) {
					compSB.append("deletion count 1: " + deletions + " 2: " + inResult.deletions + "\n");
				}
				if (ambiguous != inResult.ambiguous) {
					compSB.append("ambiguous count 1: " + ambiguous + " 2: " + inResult.ambiguous + "\n");
				}
				if (stops != inResult.stops) {
					compSB.append("stop count 1: " + stops + " 2: " + inResult.stops + "\n");
				}
				if (frameshifts != inResult.frameshifts	) {
					compSB.append("frameshift count 1: " + frameshifts + " 2: " + inResult.frameshifts + "\n");
				}
			}
			compareDrugScoreLists(compSB, drugScoreAL, inResult.drugScoreAL);
			
			compareComments(compSB, commentAL, inResult.commentAL);
			
			if (compSB.length() == 0) {
				return null;
			}
			else {
				return compSB.toString();
			}
		}
		else {
			// When either side failed, the error messages are the only fields compared after the
			// checks above.
			compareStrings("errorMessage", compSB, failureErrorMsg, inResult.failureErrorMsg);
			if (compSB.length() > 0) {
				return compSB.toString();
			}
			else {
				return null;
			}
		}
	}
	
	/**
	 * Treats null and the empty string as equal and compares the rest after trimming. For example,
	 * null against empty adds nothing, abc against abc with a trailing space adds nothing, and
	 * null against x adds the line field: 1: null 2: x.
	 */
	private static void compareStrings(String inField, StringBuilder inSB, String inString1, String inString2) {
		if (inString1 == null && inString2 == null) {
			return;
		}
		else if (inString1 == null && inString2 != null) {
			if (inString2.length() == 0) {
				return;
			}
			inSB.append(inField);
			inSB.append(": 1: null 2: ");
			inSB.append(inString2);
			inSB.append("\n");
			return;
		}
		else if (inString1 != null && inString2 == null) {
			if (inString1.length() == 0) {
				return;
			}
			inSB.append(inField);
			inSB.append(": 1: ");
			inSB.append(inString1);
			inSB.append(" 2: null\n");
			return;
		}

		// Only here are both values non-null; the message shows the untrimmed originals.
		if (!inString1.trim().equals(inString2.trim())) {
			inSB.append(inField);
			inSB.append(": 1: ");
			inSB.append(inString1);
			inSB.append(" 2: ");
			inSB.append(inString2);
			inSB.append("\n");
		}
	}
	
	/**
	 * Compares one gene's records from the two sides and appends a line for each difference. Both
	 * sides may be changed: with avoidRT69 it deletes RT entries at positions 66 to 72 from both
	 * records, and it removes matched mutations, frameshifts and position values from the second
	 * record.
	 */
	private static void compareSequence(StringBuilder inSB, Sequence inSequence1, Sequence inSequence2) {
		if (inSequence1 == null && inSequence2 == null) {
			return;
		}
		// With mutation lists as input, a gene that is missing on one side is accepted when the
		// other side marks it as not present. Otherwise a gene missing on one side is reported.
		if (mutationsInput) {
			if (inSequence1 == null && !inSequence2.present) {
				return;
			}
			if (inSequence2 == null && !inSequence1.present) {
				return;
			}
		}
		// Exactly one side is null here, because the both-null case returned above.
		if (inSequence1 == null || inSequence2 == null) {
			if (inSequence1 == null) {
				inSB.append("Gene: " + inSequence2.gene + " not existent (no XML) in 1: but exists in 2:\n");
				return;
			}
			if (inSequence2 == null) {
				inSB.append("Gene: " + inSequence1.gene + " exists in 1: but not existent (no XML) in 2:\n");
				return;
			}
		}

		// The lists are walked from the end so that remove(index) does not shift entries that have
		// not been checked yet; for example, RT positions 65, 69 and 70 reduce to 65.
		if (avoidRT69 && compareType != COMPARE_NEW_NEW) {
			if (inSequence1.gene.equals("RT")) {
				Mutation mut2;
				Mutation mut1;
				
				if (inSequence2.mutationAL == null) {
					;
				}
				else {
					for (int ii = inSequence2.mutationAL.size() - 1; ii >= 0; ii--) {
						mut2	= inSequence2.mutationAL.get(ii);
						
						if (mut2.position >= 66 && mut2.position <= 72) {
							inSequence2.mutationAL.remove(ii);
						}
					}
				}
				if (inSequence1.mutationAL == null) {
					;
				}
				else {
					for (int ii = inSequence1.mutationAL.size() - 1; ii >= 0; ii--) {
						mut1	= inSequence1.mutationAL.get(ii);
						
						if (mut1.position >= 66 && mut1.position <= 72) {
							inSequence1.mutationAL.remove(ii);
						}
					}
				}
			}
		}
		
		compareStrings(		"Gene",			inSB,	inSequence1.gene,			inSequence2.gene);
		if (inSequence1.present != inSequence2.present) {
			inSB.append("Gene: " + inSequence1.gene + " present: 1: " + inSequence1.present + " 2: " + inSequence2.present + "\n");
		}
		// With mutation lists as input, the consensus, aligned sequences, first and last
		// positions, subtype and similarity are not compared.
		if (!mutationsInput) {
			compareStrings(	"Gene: " + inSequence1.gene + " consensus",	inSB,	inSequence1.consensus,		inSequence2.consensus);
			compareStrings(	"Gene: " + inSequence1.gene + " alignedNASequence",	inSB,	inSequence1.alignedNASequence,		inSequence2.alignedNASequence);
			compareStrings(	"Gene: " + inSequence1.gene + " alignedAASequence",	inSB,	inSequence1.alignedAASequence,		inSequence2.alignedAASequence);
			if (inSequence1.firstAA != inSequence2.firstAA) {
				inSB.append("Gene: " + inSequence1.gene + " firstAA: 1: " + inSequence1.firstAA + " 2: " + inSequence2.firstAA + "\n");
			}
			if (inSequence1.lastAA != inSequence2.lastAA) {
				inSB.append("Gene: " + inSequence1.gene + " lastAA: 1: " + inSequence1.lastAA + " 2: " + inSequence2.lastAA + "\n");
			}
			compareStrings(	"Gene: " + inSequence1.gene + " subtype",	inSB,	inSequence1.subtype,		inSequence2.subtype);
			if (inSequence1.similarity != inSequence2.similarity){
				// Outside new-new mode a difference of exactly 1 is tolerated: 95 against 96
				// passes, while 95 against 97 is reported.
				if (	compareType != COMPARE_NEW_NEW && Math.abs(inSequence1.similarity - inSequence2.similarity) ==1) {
					;
				}
				else  {
					inSB.append("Gene: " + inSequence1.gene + " similarity: 1: " + inSequence1.similarity + " 2: " + inSequence2.similarity + "\n");
				}
			}
		}
		Mutation	mut1;
		Mutation	mut2;
		
		// A null list and an empty one count as equal: each message needs a non-empty list on the
		// other side, and the matching branch needs both lists.
		if (inSequence1.mutationAL != null || inSequence2.mutationAL != null) {
			if (inSequence1.mutationAL == null && inSequence2.mutationAL != null && inSequence2.mutationAL.size() > 0) {
				inSB.append("Gene: " + inSequence1.gene + " 1: mutation list is null, 2: is not null");
			}
			else if (inSequence1.mutationAL != null && inSequence1.mutationAL.size() > 0 && inSequence2.mutationAL == null ) {
				inSB.append("Gene: " + inSequence1.gene + " 1: mutation list is not null, 2: is null");
			}
			else if (inSequence1.mutationAL != null && inSequence2.mutationAL != null) {
				// Mutations of the second list are looked up by their mutationString. If two share
				// one, only the last can be found, and the other stays behind to be reported as
				// missing from the first list.
				HashMap<String,Mutation> mutHash2 = new HashMap<String,Mutation>(inSequence2.mutationAL.size());
				
				for (int ii = 0; ii < inSequence2.mutationAL.size(); ii++) {
					mut2	= inSequence2.mutationAL.get(ii);
					mutHash2.put(mut2.mutationString, mut2);
				}
			
				for (int ii = 0; ii < inSequence1.mutationAL.size(); ii++) {
					mut1		= inSequence1.mutationAL.get(ii);
					if ((mut2 = mutHash2.get(mut1.mutationString)) == null) {
						inSB.append("Gene: " + inSequence1.gene + " could not find mutation in 2nd list: " + mut1.mutationString + "\n");
					}
					else {
						compareStrings("Gene: " + inSequence1.gene + " mut " + mut1.mutationString + " mutation classification",	inSB,	mut1.classification,	mut2.classification);
						compareStrings("Gene: " + inSequence1.gene + " mut " + mut1.mutationString + " mutation type",				inSB,	mut1.type,				mut2.type);
						if (mut1.position != mut2.position) {
							inSB.append("Gene: " + inSequence1.gene + " mut " + mut1.mutationString + " mutation position: 1: " + mut1.position + " 2: " + mut2.position + "\n");
						}
						// Nucleic acid, translation and wild type are compared only in new-new
						// mode; the old-layout parser never sets wildType.
						if (compareType == COMPARE_NEW_NEW) {
							if (!mutationsInput) {
								compareStrings("Gene: " + inSequence1.gene + " mut " + mut1.mutationString + " mutation nucleicAcid",	inSB,	mut1.nucleicAcid,		mut2.nucleicAcid);
							}
							// translatedNA is compared for every type except insertions when
							// mutation lists are the input.
							if (!mut1.type.equals("insertion") || !mutationsInput) {
								compareStrings("Gene: " + inSequence1.gene + " mut " + mut1.mutationString + " mutation translatedNA",	inSB,	mut1.translatedNA,		mut2.translatedNA);
							}
							compareStrings("Gene: " + inSequence1.gene + " mut " + mut1.mutationString + " mutation wildType",		inSB,	mut1.wildType,			mut2.wildType);
						}
						if (mut1.type.equals("insertion") && !mutationsInput) {
							compareStrings("Gene: " + inSequence1.gene + " mut " + mut1.mutationString + " mutation insertionNucleicAcid",		inSB,	mut1.insertionNucleicAcid,			mut2.insertionNucleicAcid);
							compareStrings("Gene: " + inSequence1.gene + " mut " + mut1.mutationString + " mutation insertionTranslatedNA",		inSB,	mut1.insertionTranslatedNA,			mut2.insertionTranslatedNA);
							if (compareType == COMPARE_NEW_NEW) {
								compareStrings("Gene: " + inSequence1.gene + " mut " + mut1.mutationString + " mutation insertionString",		inSB,	mut1.insertionString,			mut2.insertionString);
							}
						}
						if (compareType == COMPARE_NEW_NEW) {
							if (mut1.atypical != mut2.atypical) {
								inSB.append("Gene: " + inSequence1.gene + " mut " + mut1.mutationString + " mutation atypical: 1: " + mut1.atypical + " 2: " + mut2.atypical + "\n");
							}
						}
						// Mutation does not override equals, so this removes exactly the matched
						// object; whatever is left afterwards had no partner in the first list.
						inSequence2.mutationAL.remove(mut2);
					}
				}
				if (inSequence2.mutationAL.size() > 0) {
					for (int ii = 0; ii < inSequence2.mutationAL.size(); ii++) {
						inSB.append("Gene: " + inSequence1.gene + " could not find mutation in 1st list: " + inSequence2.mutationAL.get(ii).mutationString + "\n");
					}
				}			
			}
		}
		// The same RT 66 to 72 filter is applied to the stop, ambiguous and atypical positions; ii
		// is an int, so remove(ii) removes by index.
		if (avoidRT69 && compareType != COMPARE_NEW_NEW) {
			if (inSequence1.gene.equals("RT")) {
				Integer	pos;
				
				if (inSequence1.stopPosAL != null) {
					for (int ii = inSequence1.stopPosAL.size() - 1; ii >= 0; ii--) {
						pos	= inSequence1.stopPosAL.get(ii);
						if (pos >= 66 && pos <= 72) {
							inSequence1.stopPosAL.remove(ii);
						}
					}
				}
				if (inSequence2.stopPosAL != null) {
					for (int ii = inSequence2.stopPosAL.size() - 1; ii >= 0; ii--) {
						pos	= inSequence2.stopPosAL.get(ii);
						if (pos >= 66 && pos <= 72) {
							inSequence2.stopPosAL.remove(ii);
						}
					}
				}
				if (inSequence1.ambiguousPosAL != null) {
					for (int ii = inSequence1.ambiguousPosAL.size() - 1; ii >= 0; ii--) {
						pos	= inSequence1.ambiguousPosAL.get(ii);
						if (pos >= 66 && pos <= 72) {
							inSequence1.ambiguousPosAL.remove(ii);
						}
					}
				}
				if (inSequence2.ambiguousPosAL != null) {
					for (int ii = inSequence2.ambiguousPosAL.size() - 1; ii >= 0; ii--) {
						pos	= inSequence2.ambiguousPosAL.get(ii);
						if (pos >= 66 && pos <= 72) {
							inSequence2.ambiguousPosAL.remove(ii);
						}
					}
				}
				if (inSequence1.atypicalPosAL != null) {
					for (int ii = inSequence1.atypicalPosAL.size() - 1; ii >= 0; ii--) {
						pos	= inSequence1.atypicalPosAL.get(ii);
						if (pos >= 66 && pos <= 72) {
							inSequence1.atypicalPosAL.remove(ii);
						}
					}
				}
				if (inSequence2.atypicalPosAL != null) {
					for (int ii = inSequence2.atypicalPosAL.size() - 1; ii >= 0; ii--) {
						pos	= inSequence2.atypicalPosAL.get(ii);
						if (pos >= 66 && pos <= 72) {
							inSequence2.atypicalPosAL.remove(ii);
						}
					}
				}
			}
		}		
		// Each call removes matched values from the second record's list, so these lists are also
		// consumed by the comparison.
		compareTwoIntegerArrayLists("Gene: " + inSequence1.gene + " stop positions",		inSB,	inSequence1.stopPosAL,		inSequence2.stopPosAL);
		compareTwoIntegerArrayLists("Gene: " + inSequence1.gene + " ambiguous positions",	inSB,	inSequence1.ambiguousPosAL,	inSequence2.ambiguousPosAL);

		compareTwoIntegerArrayLists("Gene: " + inSequence1.gene + " atypical positions",	inSB,	inSequence1.atypicalPosAL,	inSequence2.atypicalPosAL);
		
		if (compareType == COMPARE_NEW_NEW && !mutationsInput) {
			compareStrings( "stopAndFrameshiftPositions", inSB, inSequence1.stopAndFrameshiftPositions, inSequence2.stopAndFrameshiftPositions);
		}
		// Frameshifts are skipped whenever avoidFrameshift is set, which AVOIDRT69 also turns on,
		// and when mutation lists are the input. They are matched by position, so of two
		// frameshifts at one position in the second list only the last can be found.
		if (!(avoidFrameshift) && !mutationsInput) {
			if (inSequence1.frameshiftAL != null || inSequence2.frameshiftAL != null) {
				if (inSequence1.frameshiftAL == null && inSequence2.frameshiftAL != null && inSequence2.frameshiftAL.size() > 0) {
					inSB.append("Gene: " + inSequence1.gene + " 1: frameshift list is null, 2: is not null");
				}
				else if (inSequence2.frameshiftAL == null && inSequence1.frameshiftAL != null && inSequence1.frameshiftAL.size() > 0) {
					inSB.append("Gene: " + inSequence1.gene + " 1: frameshift list is not null, 2: is null");
				}
				else {
					HashMap<Integer,Frameshift> fshiftHash2 = new HashMap<Integer,Frameshift>(inSequence2.frameshiftAL.size());
				
					for (int ii = 0; ii < inSequence2.frameshiftAL.size(); ii++) {
						fshiftHash2.put(inSequence2.frameshiftAL.get(ii).position, inSequence2.frameshiftAL.get(ii));
					}
					Frameshift	fs1;
					Frameshift	fs2;
					for (int ii = 0; ii < inSequence1.frameshiftAL.size(); ii++) {
						fs1	= inSequence1.frameshiftAL.get(ii);
						if ((fs2 = fshiftHash2.get(fs1.position)) == null) {
							inSB.append("Gene: " + inSequence1.gene + " could not find frameshift in 2nd list position: " + fs1.position + "\n");
						}
						else {
							if (fs1.length != fs2.length) {
								inSB.append("Gene: " + inSequence1.gene + " frameshift length: 1: " + fs1.length + " 2: " + fs2.length + "\n");
							}
							compareStrings("Gene: " + inSequence1.gene + " frameshift ", inSB, fs1.rawAlignBlock, fs2.rawAlignBlock);
							// A matched frameshift leaves the second list, so only unmatched ones
							// are reported below.
							inSequence2.frameshiftAL.remove(fs2);
						}
					}
					if (inSequence2.frameshiftAL.size() > 0) {
						for (int ii = 0; ii < inSequence2.frameshiftAL.size(); ii++) {
							inSB.append("Gene: " + inSequence1.gene + " could not find frameshift in 1st list position: " + inSequence2.frameshiftAL.get(ii).position + "\n");
						}
					}			
				}
			}
		}
		
		String	hrefQuery1	= null;
		String	hrefQuery2	= null;
		
		// Only the part from the first question mark onward is kept, so x/img.png?a=1 gives ?a=1,
		// and an href without one compares as null. The comparison runs only in new-new mode
		// without mutation lists.
		if (inSequence1.href != null && inSequence1.href.indexOf('?') >= 0) {
			hrefQuery1	= inSequence1.href.substring(inSequence1.href.indexOf('?'));
		}
		if (inSequence2.href != null && inSequence2.href.indexOf('?') >=0) {
			hrefQuery2	= inSequence2.href.substring(inSequence2.href.indexOf('?'));
		}
		if (compareType == COMPARE_NEW_NEW && !mutationsInput) {
			compareStrings("Gene href: " + inSequence1.gene, inSB, hrefQuery1, hrefQuery2);
		}
	}
	
	/**
	 * Pairs drug scores by drugCode, compares their fields and partial scores, and reports drugs
	 * found on only one side. Each matched score is removed from inDS2, and scores and partial
	 * score lists on both sides may change through the RT filter and the removal of zero partial
	 * scores.
	 */
	private void compareDrugScoreLists(StringBuilder inSB, ArrayList<DrugScore> inDS1, ArrayList<DrugScore> inDS2) {
		if (inDS1 == null && inDS2 == null) {
			return;
		}
		else if (inDS1 == null) {
			if (inDS2.size() == 0) {
				return;
			}
			inSB.append("DrugScore list for 1: is null, 2: is non-null\n");
			return;
		}
		else if (inDS2 == null) {
			if (inDS1.size() == 0) {
				return;
			}
			inSB.append("DrugScore list for 1: is non-null, 2: is null\n");
			return;
		}
		
		// If inDS2 holds two drugs with the same code, the later one hides the earlier, which is
		// then reported as extra.
		HashMap<String,DrugScore> drugScoreHash2 = new HashMap<String,DrugScore>(inDS2.size());
		DrugScore	ds1;
		DrugScore	ds2;
		
		for (int ii = 0; ii < inDS2.size(); ii++) {
			drugScoreHash2.put(inDS2.get(ii).drugCode, inDS2.get(ii));
		}
		
		boolean		dsAdjusted;
		double		ds1Adjust;
		double		ds2Adjust;
		
		for (int ii = 0; ii < inDS1.size(); ii++) {
			ds1	= inDS1.get(ii);
			
			if ((ds2 = drugScoreHash2.get(ds1.drugCode)) == null) {
				inSB.append("Could not find Drug Score for " + ds1.drugCode + " in 2: but it exists for 1:\n");
			}
			else {
				dsAdjusted	= false;
				// For drugs whose type contains RTI, partial scores at RT positions 66 to 72 are
				// removed and their values subtracted from the total, so that both totals are
				// compared without those positions. Example: a total of 30 with a K70R partial of
				// 15 becomes 15.
				if (avoidRT69 && compareType != COMPARE_NEW_NEW) {
					if (ds1.type.indexOf("RTI") >= 0) {
						int		holdPos;
						String	holdPosString;
						PartialScore	holdPartialScore1;
						PartialScore	holdPartialScore2;
						
						if (ds1.partialScoreAL != null) {
							ds1Adjust	= 0;
							for (int jj = ds1.partialScoreAL.size() -1; jj >= 0; jj--) {
								holdPartialScore1	= ds1.partialScoreAL.get(jj);
								// The position is read from the two characters after the leading
								// letter: K70R gives 70 and M41L gives 41, while M1I is skipped
								// because its second character is not a digit.
								holdPosString		= holdPartialScore1.mutation.substring(1,3);
								if (holdPosString.charAt(1) < '0' || holdPosString.charAt(1) > '9') {
									;
								}
								else {
									holdPos				= Integer.parseInt(holdPosString);
									if (holdPos >= 66 && holdPos <= 72) {
										ds1Adjust	+= holdPartialScore1.score * -1;
										ds1.partialScoreAL.remove(jj);
									}
								}
							}
							if (ds1Adjust != 0) {
								ds1.score	+= ds1Adjust;
								dsAdjusted	= true;
							}
						}
						if (ds2.partialScoreAL != null) {
							ds2Adjust	= 0;
							for (int jj = ds2.partialScoreAL.size() -1; jj >= 0; jj--) {
								holdPartialScore2	= ds2.partialScoreAL.get(jj);
								holdPosString		= holdPartialScore2.mutation.substring(1,3);
								if (holdPosString.charAt(1) < '0' || holdPosString.charAt(1) > '9') {
									;
								}
								else {
									holdPos				= Integer.parseInt(holdPosString);
									if (holdPos >= 66 && holdPos <= 72) {
										ds2Adjust	+= holdPartialScore2.score * -1;
										ds2.partialScoreAL.remove(jj);
									}
								}
							}
							if (ds2Adjust != 0) {
								ds2.score	+= ds2Adjust;
								dsAdjusted	= true;
							}
						}
					}
				}
				compareStrings("Drug Score generic name - " + ds1.drugCode,			inSB,	ds1.genericName,			ds2.genericName);
				compareStrings("Drug Score drug code - " + ds1.drugCode,			inSB,	ds1.type,					ds2.type);
				// Totals are compared after rounding: 14.6 and 15.4 both give 15 and match, while
				// 14.4 and 14.6 give 14 and 15 and are reported.
				if (Math.round(ds1.score) != Math.round(ds2.score))	{
					inSB.append("Drug Score - " + ds1.drugCode + " score 1: " + ds1.score + " 2: " + ds2.score);
					if (dsAdjusted) {
						inSB.append(" (note: score has been adjusted for RT69 insertion");
					}
					inSB.append("\n");
				}
				// When either total was adjusted, the parsed levels are left as they were, so the
				// numeric and three-step levels are not compared.
				if (ds1.resistanceLevel != ds2.resistanceLevel && !dsAdjusted){
					inSB.append("Drug Score - " + ds1.drugCode + " resistanceLevel 1: " + ds1.resistanceLevel + " 2: " + ds2.resistanceLevel + "\n");
				}
				if (compareType == COMPARE_NEW_NEW) {
					compareStrings("Drug Score - resistanceLevelText " ,		inSB,	ds1.resistanceLevelText,	ds2.resistanceLevelText);
				}
				if (!dsAdjusted) {
					compareStrings("Drug Score - " + ds1.drugCode + " threeStepResistanceLevel ",		inSB,	
							ds1.threeStepResistanceLevel,	ds2.threeStepResistanceLevel);
				}
				PartialScore	holdPartialScore1;
				PartialScore	holdPartialScore2;

				// Partial scores of exactly 0 are dropped from both sides first, so a zero entry
				// present on only one side is not reported.
				if (ds2.partialScoreAL != null) {
					
					for (int jj = ds2.partialScoreAL.size() -1; jj >= 0; jj--) {
						holdPartialScore2	= ds2.partialScoreAL.get(jj);
						if (holdPartialScore2.score == 0) {
							ds2.partialScoreAL.remove(jj);
						}
					}
				}
				if (ds1.partialScoreAL != null) {
					
					for (int jj = ds1.partialScoreAL.size() -1; jj >= 0; jj--) {
						holdPartialScore1	= ds1.partialScoreAL.get(jj);
						if (holdPartialScore1.score == 0) {
							ds1.partialScoreAL.remove(jj);
						}
					}
				}				
				// As with the other lists, null and empty count as equal.
				if (ds1.partialScoreAL == null && ds2.partialScoreAL == null) {
					;
				}
				else if (ds1.partialScoreAL == null) {
					if (ds2.partialScoreAL.size() == 0) {
						;
					}
					else {
						inSB.append("Partial DrugScore list for " + ds1.drugCode + " 1: is null, 2: is non-null\n");
					}
				}
				else if (ds2.partialScoreAL == null) {
					if (ds1.partialScoreAL.size() == 0) {
						;
					}
					else {
						inSB.append("Partial DrugScore list " + ds2.drugCode + " 1: is non-null, 2: is null\n");
					}
				}
				else {
					// Partial scores are paired by their mutation text and, unlike the totals,
					// compared exactly, without rounding.
					HashMap<String,PartialScore> partialScoreHash2 = new HashMap<String,PartialScore>(ds2.partialScoreAL.size());
					for (int jj = 0; jj < ds2.partialScoreAL.size(); jj++) {
						holdPartialScore2	= ds2.partialScoreAL.get(jj);
						partialScoreHash2.put(holdPartialScore2.mutation, holdPartialScore2);
					}
					for (int jj = 0; jj < ds1.partialScoreAL.size(); jj++) {
						holdPartialScore1	= ds1.partialScoreAL.get(jj);
						if ((holdPartialScore2 = partialScoreHash2.get(holdPartialScore1.mutation)) == null) {
							inSB.append("Partial Drug Score for ");
							inSB.append(ds1.drugCode);
							inSB.append(" ");
							inSB.append(holdPartialScore1.mutation);
							inSB.append(" does not exist in 2:");
							inSB.append("\n");
						}
						else {
							if (holdPartialScore2.score != holdPartialScore1.score) {
								inSB.append("Partial Drug Score for ");
								inSB.append(ds1.drugCode);
								inSB.append(" ");
								inSB.append(holdPartialScore1.mutation);
								inSB.append(" 1: ");
								inSB.append(holdPartialScore1.score);
								inSB.append(" 2: ");
								inSB.append(holdPartialScore2.score);
								inSB.append("\n");
							}
							if (compareType == COMPARE_NEW_NEW) {
								compareStrings("Partial Drug Score for " + ds1.drugCode, inSB, holdPartialScore1.fullMutationString,
									holdPartialScore2.fullMutationString);
							}
						}
						// When no partner was found, holdPartialScore2 is null here, and removing
						// null leaves the list of created objects unchanged.
						ds2.partialScoreAL.remove(holdPartialScore2);
					}
					if (ds2.partialScoreAL.size() > 0) {
						inSB.append("Drug Code: ");
						inSB.append(ds1.drugCode);
						inSB.append(" - There are more Partial Scores in 2: than in 1: \n");
						for (int jj = 0; jj < ds2.partialScoreAL.size(); jj++) {
							holdPartialScore2	= ds2.partialScoreAL.get(jj);
							inSB.append("... ");
							inSB.append(holdPartialScore2.mutation);
							inSB.append(" - ");
							inSB.append(holdPartialScore2.score);
							inSB.append("\n");
						}
					}
				}
				// Each matched drug score leaves inDS2, so the drugs still in it afterwards exist
				// only on side 2.
				inDS2.remove(ds2);
			}
		}
		if (inDS2.size() > 0) {
			inSB.append("There are " + inDS2.size() + " more Drug Scores in 2: than 1:\n");
			inSB.append("... ");
			for (int ii = 0; ii < inDS2.size(); ii++) {
				inSB.append(inDS2.get(ii).drugCode + ", ");
			}
			inSB.append("\n");
		}
	}
	
	/**
	 * Pairs comments by id and compares their text; in new-new mode it also compares gene,
	 * position, grouping, drug and mutationString. Each matched comment is removed from
	 * inComments2.
	 */
	private void compareComments(StringBuilder inSB, ArrayList<Comment> inComments1, ArrayList<Comment> inComments2) {
		if (inComments1 == null && inComments2 == null) {
			return;
		}
		else if (avoidRT69) {
			if (inComments1 != null) {
				if (compareType != COMPARE_NEW_NEW) {
					Comment comment1;
					
					for (int ii = inComments1.size() - 1; ii >= 0; ii--) {
						comment1	= inComments1.get(ii);
						if (	comment1.id.startsWith("RT_POS66")|| comment1.id.startsWith("RT_POS67")|| comment1.id.startsWith("RT_POS68")||
							comment1.id.startsWith("RT_POS69")|| comment1.id.startsWith("RT_POS70")|| comment1.id.startsWith("RT_POS71")||	
							comment1.id.startsWith("RT_POS72")) {
							inComments1.remove(ii);
						}
					}
				}
			}
			if (inComments2 != null) {
				if (compareType != COMPARE_NEW_NEW) {
					Comment comment2;
					
					for (int ii = inComments2.size() - 1; ii >= 0; ii--) {
						comment2	= inComments2.get(ii);
						if (	comment2.id.startsWith("RT_POS66")|| comment2.id.startsWith("RT_POS67")|| comment2.id.startsWith("RT_POS68")||
							comment2.id.startsWith("RT_POS69")|| comment2.id.startsWith("RT_POS70")|| comment2.id.startsWith("RT_POS71")||	
							comment2.id.startsWith("RT_POS72")) {
							inComments2.remove(ii);
						}
					}
				}
			}
		}
		// Both-null returned earlier, so when the first list is null the second one is not.
		if (inComments1 == null) {
			if (inComments2.size() == 0) {
				return;
			}
			inSB.append("Comments list for 1: is null, 2: is non-null");
			return;
		}
		else if (inComments2 == null) {
			if (inComments1.size() == 0) {
				return;
			}
			inSB.append("Comments list for 1: is non-null, 2: is null");
			return;
		}		

		Comment	comment1;
		Comment	comment2;
		
		// Comment ids are the key; if the second list repeats an id, only its last comment can be
		// found.
		HashMap<String,Comment> commentHash2 = new HashMap<String,Comment>(inComments2.size());
		
		for (int ii = 0; ii < inComments2.size(); ii++) {
			commentHash2.put(inComments2.get(ii).id, inComments2.get(ii));
		}
		
		for (int ii = 0; ii < inComments1.size(); ii++) {
			comment1	= inComments1.get(ii);
			
			if ((comment2 = commentHash2.get(comment1.id)) == null) {
				inSB.append("Could not find Comment for " + comment1.id + " in 2: but it exists for 1:\n");
			}
			else {
				compareStrings("Comment - " + comment1.id,				inSB,	comment1.commentString,	comment2.commentString);
				if (compareType == COMPARE_NEW_NEW) {
					compareStrings("Comment-gene - " + comment1.id,			inSB,	comment1.gene,	comment2.gene);
					if (comment1.position != comment2.position) {
						inSB.append("Comment-position - ");
						inSB.append(comment1.id);
						inSB.append(" 1: ");
						inSB.append(comment1.position);
						inSB.append(" 2: ");
						inSB.append(comment2.position);
						inSB.append("\n");
					}
					compareStrings("Comment-grouping - " + comment1.id,	inSB,	comment1.grouping,	comment2.grouping);
					compareStrings("Comment-drug - " + comment1.id,				inSB,	comment1.drug,	comment2.drug);
					compareStrings("Comment-mutationString - " + comment1.id,	inSB,	comment1.mutationString,	comment2.mutationString);
				}
				inComments2.remove(comment2);
			}
		}
		if (inComments2.size() > 0) {
			inSB.append("There are " + inComments2.size() + " more Comments in 2: than 1:\n");
			inSB.append("... ");
			for (int ii = 0; ii < inComments2.size(); ii++) {
				inSB.append(inComments2.get(ii).id + ", ");
			}
			inSB.append("\n");
		}
	}
	
	/**
	 * Compares two hrefs split on dots: the first pieces must match, and each later piece is keyed
	 * by its first character, with the rest as its value. For a.b1.c2 against a.b1.c3 only key c
	 * differs, and keys that appear only in the second href are not reported. An empty piece, as
	 * in a..b, makes substring(0,1) throw StringIndexOutOfBoundsException; the inputs are printed
	 * on every call.
	 */
	public static void compareHrefs(String inIdentString, StringBuilder inSB, String inHref1, String inHref2) {
		System.out.println("... comparing _"+ inHref1 + "_ and _" + inHref2 + "_");
		if (inHref1 == null && inHref2 == null) {
			return;
		}
		else if (inHref1 == null) {
			if  (inHref2.trim().length() == 0) {
				return;
			}
			inSB.append(inIdentString);
			inSB.append(" 1: href is null but 2: href is not");
			inSB.append("\n");
			return;
		}
		else if (inHref2 == null) {
			if (inHref1.trim().length() == 0) {
				return;
			}
			inSB.append(inIdentString);
			inSB.append(" 1: href is not null but 2: is null");
			inSB.append("\n");
			return;
		}
		
		String[] componentStrings1	= inHref1.split("\\.");
		String[] componentStrings2	= inHref2.split("\\.");
		
		if (!componentStrings1[0].equals(componentStrings2[0])) {
			inSB.append(inIdentString);
			inSB.append(" href start 1: " + componentStrings1[0] + " 2: " + componentStrings2[0]);
		}
		else {
			HashMap<String,String>	href2Hash	= new HashMap<String,String>(3);
			
			for (int ii = 1; ii < componentStrings2.length; ii++) {
				href2Hash.put(componentStrings2[ii].substring(0,1),componentStrings2[ii].substring(1));
			}
			String holdString;
			for (int ii = 1; ii < componentStrings1.length; ii++) {
				holdString	= href2Hash.get(componentStrings1[ii].substring(0,1));
				if (holdString == null) {
					inSB.append(inIdentString);
					inSB.append(" href " + componentStrings1[ii].substring(0,1) + " 1: " + componentStrings1[ii].substring(1) + " 2: null");
					inSB.append("\n");
				}
				else {
					if (!holdString.equals(componentStrings1[ii].substring(1))) {
						inSB.append(inIdentString);
						inSB.append(" href " + componentStrings1[ii].substring(0,1) + " 1: " + componentStrings1[ii].substring(1) + " 2: " + holdString);
						inSB.append("\n");						
					}
				}
			}
		}
	}
	
	// check consistency of data in a new XML file
	public void checkNewXmlConsistency(StringBuilder inSB) {
		// Recomputes the quality counts from the genes marked present and checks them against the
		// parsed counts, then checks each drug's level text against its numeric level and each
		// comment id against the comment's fields. Genes with present false are skipped, and
		// atypical positions are not counted.
		int	insertionCt	= 0;
		int	deletionCt	= 0;
		int	ambiguousCt	= 0;
		int	stopCt		= 0;
		int frameshiftCt	= 0;
		
		Mutation holdMutation;
			
		if (prSequence != null && prSequence.present) {
			for (int ii = 0; prSequence.mutationAL != null && ii < prSequence.mutationAL.size(); ii++) {
				holdMutation	= prSequence.mutationAL.get(ii);
				checkMutationConsistency("PR Mutation ", inSB, holdMutation);
				// Types other than insertion and deletion are checked but not counted.
				if (holdMutation.type.equals("insertion")) {
					insertionCt++;
				}
				else if (holdMutation.type.equals("deletion")) {
					deletionCt++;
				}
			}
			if (prSequence.stopPosAL != null) {
				stopCt		+= prSequence.stopPosAL.size();
			}
			if (prSequence.ambiguousPosAL != null) {
				ambiguousCt	+= prSequence.ambiguousPosAL.size();
			}
			if (prSequence.frameshiftAL != null) {
				frameshiftCt		+= prSequence.frameshiftAL.size();
			}
		}
		
		if (rtSequence != null && rtSequence.present) {
			for (int ii = 0; rtSequence.mutationAL != null && ii < rtSequence.mutationAL.size(); ii++) {
				holdMutation	= rtSequence.mutationAL.get(ii);
				checkMutationConsistency("RT Mutation ", inSB, holdMutation);
				if (holdMutation.type.equals("insertion")) {
					insertionCt++;
				}
				else if (holdMutation.type.equals("deletion")) {
					deletionCt++;
				}
			}
			if (rtSequence.stopPosAL != null) {
				stopCt		+= rtSequence.stopPosAL.size();
			}
			if (rtSequence.ambiguousPosAL != null) {
				ambiguousCt	+= rtSequence.ambiguousPosAL.size();
			}
			if (rtSequence.frameshiftAL != null) {
				frameshiftCt		+= rtSequence.frameshiftAL.size();
			}
		}
		if (inSequence != null && inSequence.present) {
			for (int ii = 0; inSequence.mutationAL != null && ii < inSequence.mutationAL.size(); ii++) {
				holdMutation	= inSequence.mutationAL.get(ii);
				checkMutationConsistency("IN Mutation ", inSB, holdMutation);
				if (holdMutation.type.equals("insertion")) {
					insertionCt++;
				}
				else if (holdMutation.type.equals("deletion")) {
					deletionCt++;
				}
			}
			if (inSequence.stopPosAL != null) {
				stopCt		+= inSequence.stopPosAL.size();
			}
			if (inSequence.ambiguousPosAL != null) {
				ambiguousCt	+= inSequence.ambiguousPosAL.size();
			}
			if (inSequence.frameshiftAL != null) {
				frameshiftCt		+= inSequence.frameshiftAL.size();
			}
		}
		// With mutation lists as input the recomputed counts are not compared.
		if (!mutationsInput) {
			if (insertionCt != insertions) {
				inSB.append("Calculated insertion count (");
				inSB.append(insertionCt);
				inSB.append(") does not match XML number (");
				inSB.append(insertions);
				inSB.append(")\n");
			}
			if (deletionCt != deletions) {
				inSB.append("Calculated deletion count (");
				inSB.append(deletionCt);
				inSB.append(") does not match XML number (");
				inSB.append(deletions);
				inSB.append(")\n");
			}
			if (ambiguousCt != ambiguous) {
				inSB.append("Calculated ambiguous count (");
				inSB.append(ambiguousCt);
				inSB.append(") does not match XML number (");
				inSB.append(ambiguous);
				inSB.append(")\n");
			}
			if (stopCt != stops) {
				inSB.append("Calculated stop count (");
				inSB.append(stopCt);
				inSB.append(") does not match XML number (");
				inSB.append(stops);
				inSB.append(")\n");
			}
			if (frameshiftCt != frameshifts) {
				inSB.append("Calculated frameshift count (");
				inSB.append(frameshiftCt);
				inSB.append(") does not match XML number (");
				inSB.append(frameshifts);
				inSB.append(")\n");
			}
		}
		DrugScore holdDrugScore;
		
		if (drugScoreAL != null) {
			for (int ii = 0; ii < drugScoreAL.size(); ii++) {
				holdDrugScore	= drugScoreAL.get(ii);
				
				// Levels 1 to 5 each require one exact text; any other level, including the -1
				// default, is not checked.
				if (holdDrugScore.resistanceLevel == 1) {
					if (holdDrugScore.resistanceLevelText == null || !holdDrugScore.resistanceLevelText.equals("Susceptible")) {
						inSB.append("For resistanceLevel of ");
						inSB.append(holdDrugScore.resistanceLevel);
						inSB.append(", expected Susceptible, but got: ");
						if (holdDrugScore.resistanceLevelText == null) {
							inSB.append("null\n");
						}
						else {
							inSB.append(holdDrugScore.resistanceLevelText);
							inSB.append("\n");
						}
					}
				}
				else if (holdDrugScore.resistanceLevel == 2) {
					if (holdDrugScore.resistanceLevelText == null || !holdDrugScore.resistanceLevelText.equals("Potential low-level resistance")) {
						inSB.append("For resistanceLevel of ");
						inSB.append(holdDrugScore.resistanceLevel);
						inSB.append(", expected Potential low-level resistance, but got: ");
						if (holdDrugScore.resistanceLevelText == null) {
							inSB.append("null\n");
						}
						else {
							inSB.append(holdDrugScore.resistanceLevelText);
							inSB.append("\n");
						}
					}
				}
				else if (holdDrugScore.resistanceLevel == 3) {
					if (holdDrugScore.resistanceLevelText == null || !holdDrugScore.resistanceLevelText.equals("Low-level resistance")) {
						inSB.append("For resistanceLevel of ");
						inSB.append(holdDrugScore.resistanceLevel);
						inSB.append(", expected Low-level resistance, but got: ");
						if (holdDrugScore.resistanceLevelText == null) {
							inSB.append("null\n");
						}
						else {
							inSB.append(holdDrugScore.resistanceLevelText);
							inSB.append("\n");
						}
					}
				}
				else if (holdDrugScore.resistanceLevel == 4) {
					if (holdDrugScore.resistanceLevelText == null || !holdDrugScore.resistanceLevelText.equals("Intermediate resistance")) {
						inSB.append("For resistanceLevel of ");
						inSB.append(holdDrugScore.resistanceLevel);
						inSB.append(", expected Intermediate resistance, but got: ");
						if (holdDrugScore.resistanceLevelText == null) {
							inSB.append("null\n");
						}
						else {
							inSB.append(holdDrugScore.resistanceLevelText);
							inSB.append("\n");
						}
					}
				}
				else if (holdDrugScore.resistanceLevel == 5) {
					if (holdDrugScore.resistanceLevelText == null || !holdDrugScore.resistanceLevelText.equals("High-level resistance")) {
						inSB.append("For resistanceLevel of ");
						inSB.append(holdDrugScore.resistanceLevel);
						inSB.append(", expected High-level resistance, but got: ");
						if (holdDrugScore.resistanceLevelText == null) {
							inSB.append("null\n");
						}
						else {
							inSB.append(holdDrugScore.resistanceLevelText);
							inSB.append("\n");
						}
					}
				}
			}
		}
		if (commentAL != null) {
			Comment holdComment;
			String[] splitStrings;
			
			for (int ii = 0; ii < commentAL.size(); ii++) {
				holdComment	= commentAL.get(ii);
				// A comment id is split on underscores: the first piece must equal the gene, the
				// second is either POS followed by the mutation or the drug, and the third must
				// equal the grouping. For the id RT_POS184V_G the gene must be RT, mutationString
				// 184V, position 184 and grouping G. An id with fewer than three pieces throws
				// ArrayIndexOutOfBoundsException.
				splitStrings	= holdComment.id.split("_");
				
				if (!splitStrings[0].equals(holdComment.gene)) {
					inSB.append("Gene in comment ID: ");
					inSB.append(holdComment.id);
					inSB.append(" does not match gene in XML: ");
					inSB.append(holdComment.gene);
					inSB.append("\n");
				}
				if (splitStrings[1].startsWith("POS")) {
					if (!splitStrings[1].substring(3).equals(holdComment.mutationString)) {
						inSB.append("Mutation String in comment ID: ");
						inSB.append(holdComment.id);
						inSB.append(" does not match mutation string in XML: ");
						inSB.append(holdComment.mutationString);
						inSB.append("\n");
					}
					if (deriveNumber(splitStrings[1]) != holdComment.position) {
						inSB.append("Position in comment ID: ");
						inSB.append(holdComment.id);
						inSB.append(" does not match position in XML: ");
						inSB.append(holdComment.position);
						inSB.append("\n");
					}
				}
				else {
					if (!splitStrings[1].equals(holdComment.drug)) {
						inSB.append("Drug in comment ID: ");
						inSB.append(holdComment.id);
						inSB.append(" does not match drug in XML: ");
						inSB.append(holdComment.drug);
						inSB.append("\n");
					}
				}
				if (!splitStrings[2].equals(holdComment.grouping)) {
					inSB.append("Grouping in comment ID: ");
					inSB.append(holdComment.id);
					inSB.append(" does not match grouping in XML: ");
					inSB.append(holdComment.grouping);
					inSB.append("\n");
				}
			}
		}
	}
	
	/**
	 * check the consistency of the mutation data for a new XML:
	 * @param identifier for message
	 * @param inSB			StringBuilder for messages 
	 * @param inMutation  
	 */
	private static void checkMutationConsistency(String identifier, StringBuilder inSB, Mutation inMutation) {
		if (inMutation == null) {
			return;
		}
		
		// The map from LapAlign.getTripletHash is looked up with the codon text in nucleicAcid; a
		// codon missing from it is treated as X below.
		HashMap<String,String>	tripletHash		= LapAlign.getTripletHash();
		Matcher myMatcher	= mutationPattern.matcher(inMutation.mutationString);
		// A string that does not fit the letter, digits and rest form is reported once, and no
		// other check runs for it.
		if (myMatcher.matches() && myMatcher.groupCount() >= 3) {
			// The first letter of the mutation string must equal wildType and its digits must
			// equal position: M184V needs wildType M and position 184.
			if (!inMutation.mutationString.substring(0,1).equals(inMutation.wildType)) {
				inSB.append(identifier);
				inSB.append(" wild type is ");
				inSB.append(inMutation.wildType);
				inSB.append(" for ");
				inSB.append(inMutation.mutationString);
				inSB.append("\n");
			}
			String stringPosition	= myMatcher.group(2);
			if (stringPosition == null || Integer.parseInt(stringPosition) != inMutation.position) {
				inSB.append(identifier);
				inSB.append(" position (");
				inSB.append(inMutation.position);
				inSB.append(") doesn't match mutation string: ");
				inSB.append(inMutation.mutationString);
				inSB.append("\n");
			}
			String group3	= myMatcher.group(3);
			if (group3 == null) {
				inSB.append(identifier);
				inSB.append(" mutationString: ");
				inSB.append(inMutation.mutationString);
				inSB.append(" is suspect\n");
			}
			else {
				// A missing nucleicAcid is not reported when mutation lists are the input, while a
				// missing translatedNA is reported in either case.
				if (inMutation.nucleicAcid == null && !mutationsInput) {
					inSB.append(identifier);
					inSB.append(" nucleicAcid is null");
					inSB.append("\n");					
				}
				if (inMutation.translatedNA == null) {
					inSB.append(identifier);
					inSB.append(" translatedNA is null");
					inSB.append("\n");					
				}
				// The last character decides the expected type: d requires deletion, i requires
				// insertion, and anything else requires mutation.
				if (inMutation.mutationString.endsWith("d")) {
					if (!inMutation.type.equals("deletion")) {
						System.out.println("... ends with 'd'");
						inSB.append(identifier);
						inSB.append(" mutation string: (");
						inSB.append(inMutation.mutationString);
						inSB.append(") says deletion, but mutation type is: ");
						inSB.append(inMutation.type);
						inSB.append("\n");
					}
				}
				else if (inMutation.mutationString.endsWith("i")) {
					if (!inMutation.type.equals("insertion")) {
						inSB.append(identifier);
						inSB.append(" mutation string (");
						inSB.append(inMutation.mutationString);
						inSB.append(") says insertion, but mutation type is: ");
						inSB.append(inMutation.type);
						inSB.append("\n");
					}
				}
				else {
					if (!inMutation.type.equals("mutation")) {
						inSB.append(identifier);
						inSB.append(" mutation type is ");
						inSB.append("mutation");
						inSB.append(" but mutation string (");
						inSB.append(inMutation.mutationString);
						inSB.append(") says deletion or insertion");
						inSB.append("\n");
					}
				}
				// For plain mutations the translation of nucleicAcid must equal translatedNA; for
				// example, if the map gives V for the codon and translatedNA is V, nothing is
				// added.
				if (inMutation.type.equals("mutation")) {
					if (inMutation.nucleicAcid != null && inMutation.translatedNA != null) {
						String transNA	= tripletHash.get(inMutation.nucleicAcid);
				
						if (transNA == null) {
							transNA		= "X";
						}
						if (!transNA.equals(inMutation.translatedNA)) {
							inSB.append(identifier);
							inSB.append(" translatedNA is: ");
							inSB.append(inMutation.translatedNA);
							inSB.append(" but expected: ");
							inSB.append(transNA);
							inSB.append("\n");
						}
					}
				}
				// The expected string is built from the fields. wildType M, position 184 and
				// translatedNA V give M184V. An insertion with wildType T, position 69 and
				// translatedNA S gives T69Si, with translatedNA T it gives T69i, and with mutation
				// lists as input it gives T69i. A deletion T69d therefore needs translatedNA d.
				String expected;
				if (inMutation.type.equals("insertion")) {
					expected		= inMutation.wildType + inMutation.position;
					if (!mutationsInput) {
						if (inMutation.wildType.equals(inMutation.translatedNA)) {
							expected		+= "i";
						}
						else {
							expected		+= inMutation.translatedNA + "i";
						}
					}
					else {
						expected		+= "i";
					}
				}
				else {
					expected		= inMutation.wildType + inMutation.position + inMutation.translatedNA;
				}
				if (!expected.equals(inMutation.mutationString)) {
					inSB.append(identifier);
					inSB.append(" mutationString is: ");
					inSB.append(inMutation.mutationString);
					inSB.append(" but expected: ");
					inSB.append(expected);
					inSB.append("\n");
				}
				// Insertion details are checked only when the input is not mutation lists.
				if (inMutation.type.equals("insertion") && !mutationsInput) {
					if (inMutation.insertionNucleicAcid == null && !mutationsInput) {
						inSB.append(identifier);
						inSB.append(" insertionNucleicAcid is null");
						inSB.append("\n");
					}
					if (inMutation.insertionTranslatedNA == null && !mutationsInput) {
						inSB.append(identifier);
						inSB.append(" insertionTranslatedNA is null");
						inSB.append("\n");
					}
					if (inMutation.insertionNucleicAcid != null && inMutation.insertionTranslatedNA != null) {
						// Only a three-letter insertion codon is translated; a codon the map
						// lacks, or one mapping to more than one character, is expected to read X.
						if (inMutation.insertionNucleicAcid.length() == 3) {
							expected		= tripletHash.get(inMutation.insertionNucleicAcid);
							if (expected == null || expected.length() > 1) {
								expected		= "X";
							}
							if (!expected.equals(inMutation.insertionTranslatedNA)) {
								inSB.append(identifier);
								inSB.append(" insertionTranslatedNA is: ");
								inSB.append(inMutation.insertionTranslatedNA);
								inSB.append(" but expected: ");
								inSB.append(expected);
								inSB.append("\n");
							}
						}
					}
					if (inMutation.insertionString == null) {
						inSB.append(identifier);
						inSB.append(" insertionString is null");
						inSB.append("\n");						
					}
					else {
						// insertionString must be translatedNA, an underscore and
						// insertionTranslatedNA: S and SS give S_SS.
						expected		= inMutation.translatedNA + "_" + inMutation.insertionTranslatedNA;
						if (!expected.equals(inMutation.insertionString)) {
							inSB.append(identifier);
							inSB.append(" insertionString is: ");
							inSB.append(inMutation.insertionString);
							inSB.append(" but expected: ");
							inSB.append(expected);
							inSB.append("\n");
						}
					}
				}
			}
		}
		else {
			inSB.append(identifier);
			inSB.append(inMutation.mutationString);
			inSB.append(" does not appear to be a mutation string");
			inSB.append("\n");
		}
	}
	
	/**
	 * Collects the digits from index 3, just after a POS prefix, up to the first non-digit:
	 * POS184V gives 184. With no digit there, Integer.parseInt receives an empty string and throws
	 * NumberFormatException.
	 */
	private static int deriveNumber(String inString) {
		StringBuilder mySB		= new StringBuilder(4);
		char		holdChar;
		boolean		endNum	= false;
		
		for (int ii = 3; ii < inString.length() && !endNum; ii++) {
			holdChar				= inString.charAt(ii);
			if (holdChar >= '0' && holdChar <= '9') {
				mySB.append(holdChar);
			}
			else {
				endNum		= true;
			}
		}
		return Integer.parseInt(mySB.toString());
	}
	
	/**
	 * Returns the list filled by parseOldXml or parseNewXml; it is null until one of them has run
	 * on this object.
	 */
	public ArrayList<Result> getResults() {
		return resultAL;
	}
	
	/**
	 * Reports values of list 1 that are missing from list 2, then the values left only in list 2.
	 * Matched values are removed from inAL2, and order does not matter. A value that occurs twice
	 * in list 1 but once in list 2 is reported once.
	 */
	private static void compareTwoIntegerArrayLists(String inField, StringBuilder inSB, ArrayList<Integer> inAL1, ArrayList<Integer> inAL2) {
		boolean	firstDiffFound	= false;
		
		if (inAL1 == null && inAL2 == null) {
			return;
		}
		else if (inAL1 == null) {
			if (inAL2.size() == 0) {
				return;
			}
			inSB.append(inField);
			inSB.append(" 1: is null 2: ");
			for (int ii = 0; ii < inAL2.size(); ii++) {
				if (ii > 0) {
					inSB.append(", ");
				}
				inSB.append(inAL2.get(ii));
			}
			inSB.append("\n");
			return;
		}
		else if (inAL2 == null) {
			if (inAL1.size() == 0) {
				return;
			}
			inSB.append(inField);
			inSB.append(" 1: ");
			for (int ii = 0; ii < inAL1.size(); ii++) {
				if (ii > 0) {
					inSB.append(", ");
				}
				inSB.append(inAL1.get(ii));
			}
			inSB.append(" 2: is null\n");
			return;
		}
		else {
			// Each value of list 2 maps to true while an unmatched copy may remain in inAL2; after
			// a match the flag is reset to whether inAL2 still holds that value.
			HashMap<Integer,Boolean> intHash2	= new HashMap<Integer,Boolean>(inAL2.size());
			
			for (int ii = 0; ii < inAL2.size(); ii++) {
				intHash2.put(inAL2.get(ii),true);
			}
			for (int ii = 0; ii < inAL1.size(); ii++) {
				if (intHash2.get(inAL1.get(ii)) != null && intHash2.get(inAL1.get(ii))) {
					// inAL1.get(ii) is an Integer, so this calls remove(Object) and deletes one
					// occurrence of the value, not the element at that index.
					inAL2.remove(inAL1.get(ii));
					intHash2.put(inAL1.get(ii), inAL2.contains(inAL1.get(ii)));
				}
				else {
					if (!firstDiffFound) {
						firstDiffFound	= true;
						inSB.append(inField);
						inSB.append(" could not find these value(s) in 2nd list: ");
						inSB.append(inAL1.get(ii));
					}
					else {
						inSB.append(", ");
						inSB.append(inAL1.get(ii));
					}
				}
			}
			if (firstDiffFound) {
				inSB.append("\n");
			}
			if (inAL2.size() > 0) {
				inSB.append(inField);
				inSB.append(" could not find these value(s) in 1st list: ");
				for (int ii = 0; ii < inAL2.size(); ii++) {
					if (ii > 0) {
						inSB.append(", ");
					}
					inSB.append(inAL2.get(ii));
				}
				inSB.append("\n");
			}
		}
	}
	
	/**
	 * Creates the shared builder on first use only; later calls keep the existing one. setFeature
	 * throws ParserConfigurationException when the factory does not support a feature, and both
	 * callers turn that into an exit.
	 */
	public void initDocumentBuilder() throws ParserConfigurationException {
		if (docBuilder == null) {
			DocumentBuilderFactory factory	= DocumentBuilderFactory.newInstance();
			// external entities and DTDs are not loaded
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			
			docBuilder						= factory.newDocumentBuilder();
		}
	}

	/**
	 * Null until initDocumentBuilder has run once.
	 */
	public static DocumentBuilder getDocBuilder() {
		return docBuilder;
	}

	/**
	 * Per-gene record. Its position, mutation and frameshift lists stay null until a first entry
	 * is parsed, and firstAA, lastAA and similarity are 0 when no element sets them.
	 */
	private class Sequence {
		String	gene;
		boolean	present;
		String	consensus;
		String	alignedNASequence;
		String	alignedAASequence;
		int		firstAA;
		int		lastAA;
		String	subtype;
		int		similarity;
		ArrayList<Mutation>	mutationAL;
		ArrayList<Integer>	stopPosAL;
		ArrayList<Integer>	ambiguousPosAL;
		ArrayList<Integer>	atypicalPosAL;
		ArrayList<Frameshift>	frameshiftAL;
		String	href;
		String	stopAndFrameshiftPositions;
	}
	
	/**
	 * Both parsers set position and length to -1 before reading the children, so -1 marks a
	 * missing value.
	 */
	private class Frameshift {
		int		position;
		int		length;
		String	rawAlignBlock;
	}
	
	/**
	 * type is searched for the text RTI by the RT filter in compareDrugScoreLists; score and
	 * resistanceLevel hold -1 when absent.
	 */
	private class DrugScore {
		String	drugCode;
		String	genericName;
		String	type;
		double	score;
		int		resistanceLevel;
		String	threeStepResistanceLevel;
		String	resistanceLevelText;
		ArrayList<PartialScore> partialScoreAL;
	}
	
	private class PartialScore {
		String	mutation;
		double	score;
		String	fullMutationString;
	}
	
	/**
	 * position starts at -1, so a comment without a position child compares equal to another
	 * without one.
	 */
	private class Comment {
		String	id;
		String	gene;
		String	grouping;
		int		position	= -1;
		String	commentString;
		String	drug;
		String	mutationString;
	}
	
	/**
	 * equals is not overridden, so removal by object takes out the exact instance; position stays
	 * 0 when the old parser cannot read it from the mutation string.
	 */
	private class Mutation {
		String	classification;
		String	type;				// type is insertion, deletion or mutation
		String	mutationString;
		String	wildType;
		int		position;
		String	nucleicAcid;
		String	translatedNA;
		String	insertionString;
		String	insertionNucleicAcid;
		String	insertionTranslatedNA;
		boolean	atypical;
	}
	
	/**
	 * Command-line entry point taking two files or two directories, then optional settings. A
	 * third argument of 2 or 3 picks old-new or new-new mode, and any argument from the third on
	 * may be FILESTART=name, SEQSTART=n, AVOIDRT69, SHOWALLDIFFS or MUT, matched without regard to
	 * case. Each file of the first directory is compared with the file of the same name in the
	 * second directory.
	 */
	public static void main (String[] args) {
		File				inputFile1;
		File				inputFile2;
		File[]				fileList;
		String				dir2		= null;
		String				compResult;
		String				startFile	= null;
		int 				startSeq	= 0;
		int					startFilePoint = 0;
		
		Result				result1;
		Result				result2;
		HashMap<String,Result> result2Hash	= null;

		ArrayList<File>		fileListAL;
		ArrayList<Result>	result1AL;
		ArrayList<Result>	result2AL;
		
		compareType		= COMPARE_OLD_OLD;
		
		if (args.length < 2) {
			System.out.println("Usage: file/dir 1, file/dir2, [compareType] - if compareType can be 1, 2 or 3 no arg is old/old");
			System.exit(1);
		}
		
		inputFile1	= new File(args[0]);
		
		if (!inputFile1.exists()) {
			System.out.println("*** File: " + inputFile1.getName() + " does not exist");
			System.exit(1);
		}
		inputFile2	= new File(args[1]);
		
		if (!inputFile2.exists()) {
			System.out.println("*** File: " + inputFile2.getName() + " does not exist");
			System.exit(1);
		}
		// Both inputs must be directories, or both must be files.
		if (inputFile1.isDirectory() && (!inputFile2.isDirectory())) {
			System.out.println("*** Mismatch between a file/directory");
			System.exit(1);
		}
		if (inputFile1.isFile() && (!inputFile2.isFile())) {
			System.out.println("*** Mismatch between a file/directory");
			System.exit(1);
		}
		if (inputFile1.isDirectory()) {
			fileList	= inputFile1.listFiles();
			// Directories come before files, then names follow collator order, so files are
			// processed in a fixed order.
			Arrays.sort(fileList, new Result.FileComparator_Name());
			dir2		= inputFile2.getPath();
		}
		else {
			fileList	= new File[1];
			fileList[0]	= inputFile1;
		}
		if (args.length > 2) {
			// The third argument is read both as the mode and, in the loop below, as a possible
			// keyword.
			if (args[2].equals("2")) {
				compareType		= COMPARE_OLD_NEW;
			}
			else if (args[2].equals("3")) {
				compareType		= COMPARE_NEW_NEW;
			}
			for (int ii = 2; ii < args.length; ii++) {
				if (args[ii].toUpperCase().startsWith("FILESTART")) {
					// The value is whatever follows the first =, so FILESTART=b.xml gives b.xml;
					// without an = the whole argument is used.
					startFile	= args[ii].substring(args[ii].indexOf('=') + 1);
				}
				else if (args[ii].toUpperCase().startsWith("SEQSTART")) {
					try {
						startSeq	= Integer.parseInt(args[ii].substring(args[ii].indexOf('=') + 1));
					}
					catch (NumberFormatException nfe) {
						System.out.println("*** Illegal number for seqstart parameter: " + args[ii].substring(args[ii].indexOf('=') + 1));
					}
				}
				else if (args[ii].toUpperCase().equals("AVOIDRT69")) {
					avoidRT69			= true;
					avoidFrameshift		= true;
				}
				else if (args[ii].toUpperCase().equals("SHOWALLDIFFS")) {
					showAllDiffs	= true;
				}
				else if (args[ii].toUpperCase().equals("MUT")) {
					mutationsInput	= true;
				}
			}
		}
		// Old-new mode cannot be combined with MUT; main returns without comparing anything.
		if (mutationsInput && compareType == COMPARE_OLD_NEW) {
			System.out.println("*** old-new compare cannot be done with mutations input");
			return;
		}
		fileListAL	= new ArrayList<File>(fileList.length);
		for (int ii = 0; ii < fileList.length; ii++) {
			// Only names ending in .xml or .XML are compared, and this applies to a single input
			// file as well.
			if (fileList[ii].getName().endsWith(".xml") || fileList[ii].getName().endsWith(".XML")) {
				fileListAL.add(fileList[ii]);
			}
		}
		if (startFile != null) {
			// Comparing starts at the first file named startFile; if no name matches,
			// startFilePoint stays 0 and every file is compared.
			for (int jj = 0; jj < fileListAL.size() && startFilePoint == 0; jj++) {
				if (fileListAL.get(jj).getName().equals(startFile)) {
					startFilePoint	= jj;
				}
			}
		}
		for (int jj = startFilePoint; jj < fileListAL.size(); jj++) {	
			if (compareType == COMPARE_OLD_OLD || compareType == COMPARE_OLD_NEW) {
				result1	= new Result(fileListAL.get(jj));
			}
			else {
				result1	= new Result();
				result1.parseNewXml(fileListAL.get(jj));
			}
			if (compareType == COMPARE_OLD_OLD) {
				if (dir2 == null) {
					System.out.println("=== Comparing (old-old) " + fileListAL.get(jj).getPath() + " and " + inputFile2.getPath());
					result2	= new Result(inputFile2);
				}
				else {
					System.out.println("=== Comparing (old-old) " + fileListAL.get(jj).getPath() + " with file in dir: " + dir2);
					// The partner file in the second directory must have the same name; if it is
					// missing, the constructor's IOException handling ends the run.
					result2	= new Result(new File(dir2 + File.separator + fileListAL.get(jj).getName()));
				}
			}
			else {
				result2	= new Result();
				if (dir2 == null) {
					if (compareType == COMPARE_OLD_NEW) {
						System.out.println("=== Comparing (old-new) " + fileListAL.get(jj).getPath() + " and " + inputFile2.getPath());
					}
					else {
						System.out.println("=== Comparing (new-new) " + fileListAL.get(jj).getPath() + " and " + inputFile2.getPath());
					}
					result2.parseNewXml(inputFile2);
				}
				else {
					if (compareType == COMPARE_OLD_NEW) {
						System.out.println("=== Comparing (old-new) " + fileListAL.get(jj).getPath() + " with file in dir: " + dir2);
					}
					else {
						System.out.println("=== Comparing (new-new) " + fileListAL.get(jj).getPath() + " with file in dir: " + dir2);
					}
					result2.parseNewXml(new File(dir2 + File.separator + fileListAL.get(jj).getName()));
				}
			}
			String formKey;
			result1AL	= result1.getResults();
			result2AL	= result2.getResults();
			if (compareType == COMPARE_OLD_NEW) {
				// In old-new mode the second side's entries are indexed by md5sum followed by
				// name, or by md5sum alone when the name is null; two entries with the same key
				// leave only the last.
				result2Hash	= new HashMap<String,Result>(result2AL.size());
				for (int ii = 0; ii < result2AL.size(); ii++) {
					if (result2AL.get(ii).name == null) {
						formKey		= result2AL.get(ii).md5sum;
					}
					else {
						formKey		= result2AL.get(ii).md5sum + result2AL.get(ii).name; 
					}
					if (result2AL.get(ii) == null) {
						System.out.println("*** result is null where expected an object");
					}
					result2Hash.put(formKey, result2AL.get(ii));
				}
			}
			// A size difference matters less for old-new, which matches by key. The other modes
			// pair by index and stop at the end of the shorter list.
			if (result1AL.size() != result2AL.size()) {
				System.out.println("*** results size diff 1: " + result1AL.size() + " 2: " + result2AL.size());
				if (!showAllDiffs) {
					System.exit(1);
				}
			}
			// old-new results are matched by md5sum and name rather than by position
			for (int ii = startSeq; ii < result1AL.size() && (compareType == COMPARE_OLD_NEW || ii < result2AL.size()); ii++) {
				result1	= result1AL.get(ii);
				if (compareType != COMPARE_OLD_NEW) {
					result2	= result2AL.get(ii);
				}
				else {
					if (result1.name == null) {
						formKey		= result1.md5sum;
					}
					else {
						formKey		= result1.md5sum + result1.name; 
					}
					
					// An entry of the first side without a keyed partner ends the run.
					result2	= result2Hash.get(formKey);
					if (result2 == null) {
						System.out.println("*** Could not find Result in 2nd set, looking for: " + formKey + " len: " + formKey.length());
						System.exit(1);
					}
				}				
				System.out.println("--- result # " + ii + " (" + result1.name + ")");
				// A parsing error on either side ends the run, even with SHOWALLDIFFS.
				if (result1.parsingErrorMsg == null && result2.parsingErrorMsg == null) {
					compResult	= result1.compareWith(result2);
					if (compResult != null) {
						System.out.println("*** " + compResult + "\n");
						if (!showAllDiffs) {
							System.exit(1);
						}
					}
				}
				else {
					System.out.println("*** Parsing Error ocurred:\n");
					if (result1.parsingErrorMsg != null) {
						System.out.println("1: " + result1.parsingErrorMsg);
					}
					if (result2.parsingErrorMsg != null) {
						System.out.println("2: " + result2.parsingErrorMsg);
					}
					System.exit(1);
				}
			}
			if (startSeq != 0) {
				startSeq	= 0;
			}
			boolean	doGC = false;
			// After a file with more than 500 entries, the lists are dropped, garbage collection
			// is requested and the thread sleeps 15 seconds before the next file.
			if (result1AL.size() > 500) {
				doGC	= true;
			}
			result1AL	= null;
			result2AL	= null;
			if (doGC) {
				System.gc();
				try {
					Thread.sleep(15000);
				}
				catch (Exception e) {;}
			}
		}
	}
	
	/**
	 * Alternative entry point that runs the fixed file pairs of testSet1 with the RT 66 to 72 and
	 * frameshift filters on.
	 */
	public static void _main (String[] args) {
		avoidRT69			= true;
		avoidFrameshift		= true;
		testSet1();
	}
	
	/**
	 * Compares fixed pairs of old-layout files at fixed paths, pairing entries by index. The run
	 * ends at the first size difference, differing pair or parsing error.
	 */
	private static void testSet1() {
		ArrayList<File>		fileAL1;
		ArrayList<File>		fileAL2;
		
		String				perlCompareDir		= "C:\\xml1\\";
		
		compareType	= COMPARE_OLD_OLD;
		
		fileAL1	= new ArrayList<File>(30);
		fileAL2	= new ArrayList<File>(30);
		
		fileAL1.add(new File(perlCompareDir + "refAlgDataSet-small-integrase.xml"));
		fileAL2.add(new File("C:\\xml2\\AlgDataSet-small-integrase.fa.xml"));
		
		fileAL1.add(new File(perlCompareDir + "refAlgDataSet-small.xml"));
		fileAL2.add(new File("C:\\xml2\\AlgDataSet-small.txt.xml"));

		fileAL1.add(new File(perlCompareDir + "testConsensusBsequence.xml"));
		fileAL2.add(new File("C:\\xml2\\testConsensusBsequence.fa.xml"));
		
		fileAL1.add(new File(perlCompareDir + "testINaloneConsensusBsequence.xml"));
		fileAL2.add(new File("C:\\xml2\\testINaloneConsensusBsequence.fa.xml"));

		fileAL1.add(new File(perlCompareDir + "testINaloneNonConsensusBsequence.xml"));
		fileAL2.add(new File("C:\\xml2\\testINaloneNonConsensusBsequence.fa.xml"));

		fileAL1.add(new File(perlCompareDir + "testINconsensusBsequence.xml"));
		fileAL2.add(new File("C:\\xml2\\testINconsensusBsequence.fa.xml"));

		fileAL1.add(new File(perlCompareDir + "testMissingComments.xml"));
		fileAL2.add(new File("C:\\xml2\\testMissingComments.fa.xml"));
		
		fileAL1.add(new File(perlCompareDir + "testNoGenes.xml"));
		fileAL2.add(new File("C:\\xml2\\testNoGenes.fa.xml"));

		fileAL1.add(new File(perlCompareDir + "testNoGenesPlus.xml"));
		fileAL2.add(new File("C:\\xml2\\testNoGenesPlus.fa.xml"));
		
		fileAL1.add(new File(perlCompareDir + "testPRaloneConsensusBsequence.xml"));
		fileAL2.add(new File("C:\\xml2\\testPRaloneConsensusBsequence.fa.xml"));

		fileAL1.add(new File(perlCompareDir + "testPRaloneNonConsensusBsequence.xml"));
		fileAL2.add(new File("C:\\xml2\\testPRaloneNonConsensusBsequence.fa.xml"));

		fileAL1.add(new File(perlCompareDir + "testPRconsensusBsequence.xml"));
		fileAL2.add(new File("C:\\xml2\\testPRconsensusBsequence.fa.xml"));

		fileAL1.add(new File(perlCompareDir + "testProblems.xml"));
		fileAL2.add(new File("C:\\xml2\\testProblems.fa.xml"));

		fileAL1.add(new File(perlCompareDir + "testRTaloneConsensusBsequence.xml"));
		fileAL2.add(new File("C:\\xml2\\testRTaloneConsensusBsequence.fa.xml"));

		fileAL1.add(new File(perlCompareDir + "testRTaloneNonConsensusBsequence.xml"));
		fileAL2.add(new File("C:\\xml2\\testRTaloneNonConsensusBsequence.fa.xml"));

		fileAL1.add(new File(perlCompareDir + "testRTconsensusBsequence.xml"));
		fileAL2.add(new File("C:\\xml2\\testRTconsensusBsequence.fa.xml"));

		fileAL1.add(new File(perlCompareDir + "testSinglePRRTINSequence.xml"));
		fileAL2.add(new File("C:\\xml2\\testSinglePRRTINSequence.fa.xml"));

		fileAL1.add(new File(perlCompareDir + "testSingleSequence.xml"));
		fileAL2.add(new File("C:\\xml2\\testSingleSequence.fa.xml"));

		fileAL1.add(new File(perlCompareDir + "testSingleSequenceWframeshifts1.xml"));
		fileAL2.add(new File("C:\\xml2\\testSingleSequenceWframeshifts1.fa.xml"));

		fileAL1.add(new File(perlCompareDir + "testSingleSequenceWframeshifts2.xml"));
		fileAL2.add(new File("C:\\xml2\\testSingleSequenceWframeshifts2.fa.xml"));
		
		fileAL1.add(new File(perlCompareDir + "testStopCodons.xml"));
		fileAL2.add(new File("C:\\xml2\\testStopCodons.fa.xml"));

		fileAL1.add(new File(perlCompareDir + "testTwoScoredMuts.xml"));
		fileAL2.add(new File("C:\\xml2\\testTwoScoredMuts.fa.xml"));

		fileAL1.add(new File(perlCompareDir + "refAlgDataSet-large-alignedPRRTIN.xml"));
		fileAL2.add(new File("C:\\xml2\\AlgDataSet-large-alignedPRRTIN.fa.xml"));

		fileAL1.add(new File(perlCompareDir + "refAlgDataSet-large-integrase.xml"));
		fileAL2.add(new File("C:\\xml2\\AlgDataSet-large-integrase.fa.xml"));	
		
		fileAL1.add(new File(perlCompareDir + "refAlgDataSet-large.xml"));
		fileAL2.add(new File("C:\\xml2\\AlgDataSet-large.txt.xml"));
		
		Result				result1;
		Result				result2;

		ArrayList<Result>	result1AL;
		ArrayList<Result>	result2AL;
		
		String				compareResult;
		
		for (int jj = 0; jj < fileAL1.size(); jj++) {	
			result1	= new Result(fileAL1.get(jj));
			result2	= new Result(fileAL2.get(jj));
			result1AL	= result1.getResults();
			result2AL	= result2.getResults();
			
			System.out.println("=== Comparing " + fileAL1.get(jj).getName() + " and " + fileAL2.get(jj).getName());
			
			if (result1AL.size() != result2AL.size()) {
				System.out.println("*** results size diff 1: " + result1AL.size() + " 2: " + result2AL.size());
				System.exit(1);
			}
			for (int ii = 0; ii < result1AL.size(); ii++) {
				result1	= result1AL.get(ii);
				result2	= result2AL.get(ii);
				System.out.println("--- result # " + ii + " (" + result1.name + ")");
				
				if (result1.parsingErrorMsg == null && result2.parsingErrorMsg == null) {
					compareResult	= result1.compareWith(result2);
					if (compareResult != null) {
						System.out.println("*** " + compareResult + "\n");
						System.exit(1);
					}
				}
				else {
					System.out.println("*** Parsing Error ocurred:\n");
					if (result1.parsingErrorMsg != null) {
						System.out.println("1: " + result1.parsingErrorMsg);
					}
					if (result2.parsingErrorMsg != null) {
						System.out.println("2: " + result2.parsingErrorMsg);
					}
					System.exit(1);
				}
			}
			boolean	doGC = false;
			if (result1AL.size() > 500) {
				doGC	= true;
			}
			result1AL	= null;
			result2AL	= null;
			if (doGC) {
				System.gc();
				try {
					Thread.sleep(15000);
				}
				catch (Exception e) {;}
			}
		}
	}
	
	// sort directories first, then on file name
	public static class FileComparator_Name implements Comparator {
		/**
		 * Collator.getInstance uses the default locale, so names are ordered by that locale's
		 * rules rather than by raw character codes.
		 */
		private Collator	c	= Collator.getInstance();
		
		/**
		 * The same object compares as 0, and a directory sorts before a file. In every other case,
		 * including two directories, two files, or paths that are neither, the names decide.
		 */
		public int compare(Object o1, Object o2) {
			if (o1 == o2) {
				return 0;
			}
			File f1	= (File)o1;
			File f2	= (File)o2;
			
			if (f1.isDirectory() && f2.isFile()) {
				return -1;
			}
			else if (f1.isFile() && f2.isDirectory()) {
				return 1;
			}
			return c.compare(f1.getName(), f2.getName());
		}
	}
}
