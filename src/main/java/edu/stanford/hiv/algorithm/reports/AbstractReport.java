package edu.stanford.hiv.algorithm.reports;

import edu.stanford.hiv.algorithm.IAlgorithm;
import edu.stanford.hiv.algorithm.StanfordAlgorithm;
import edu.stanford.hiv.algorithm.StanfordAlgorithm_usingFSTRF;
import edu.stanford.hiv.algorithm.inputs.InputFactory;
import edu.stanford.hiv.algorithm.sequence.Difference;
import edu.stanford.hiv.algorithm.sequence.IN;
import edu.stanford.hiv.algorithm.sequence.PR;
import edu.stanford.hiv.algorithm.sequence.RT;
import edu.stanford.hiv.algorithm.sequence.Sequence;
import edu.stanford.hiv.utilities.Constants;
import edu.stanford.hiv.utilities.Registrar;
import edu.stanford.hiv.utilities.ReportStreamer;
import edu.stanford.hiv.utilities.StringUtils;
import edu.stanford.hiv.webservices.Logger;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.fstrf.stanfordAsiInterpreter.resistance.AsiTransformer;
import org.fstrf.stanfordAsiInterpreter.resistance.xml.XmlAsiTransformer;

/**
 * Base for report formats. The list input is turned into one result per sequence or per mutation
 * set, and subclasses supply the header, footer, result and error text. An empty string from a
 * check step means it passed; non-empty text is an error node that ends processing of that input.
 */
public abstract class AbstractReport implements IReport {
	
	/**
	 * Limits apply to the raw input length, so a FASTA header line counts toward both bounds.
	 */
	protected final int maxValidSequenceLength = 12500;
	protected final int minValidSequenceLength = 60;

	protected static final long FULL_REPORT = 256L;
    
	
	protected String[] sequenceList = null;
	protected String[][][] mutationsList = null;
	protected String key = null;
	protected String reportOptionsString; // xml report content options string (e.g. "QA ANALYSIS|MUTATION SCORES|MUTATION COMMENTS")
	
	protected String reportDate;
	protected String reportName;
	
	// xml report content options
	protected boolean reportContent_QAanalysis = Boolean.TRUE;
	protected boolean reportContent_MutationScores = Boolean.TRUE;
	protected boolean reportContent_MutationComments = Boolean.TRUE;
	
	// algorithm engine class; defaults to the asi FSTRF one when not configured
	protected static Class algClass = null;
	protected Constants.Algorithm algorithm = Constants.Algorithm.HIVDB;  // use this class variable to determine which algorithm to use
	protected String algorithmXMLstring = "";         //   For the USER algorithm, set the xml_content string in this variable
	protected String algorithmName = "HIVDB";         // algorithm name, taken from ALGNAME of the algorithm's ASI xml
	protected String algorithmVersion; 


	
	private ReportStreamer reportStreamer;

	/**
	 * Whichever constructor is used leaves the other list null, and generate() picks its path from
	 * that.
	 */
	public AbstractReport(String key, String ... sequenceList) {
		this.key = key;
		this.sequenceList = sequenceList;
	}

	public AbstractReport(String key, String[][][] mutationsList) {
		this.key = key;
		this.mutationsList = mutationsList;
	}

	@Override
	public String generate() {
		// A sequence list takes precedence. With neither list set, the result is null rather than
		// an empty report.
		if ( this.sequenceList != null) {
			return generateFromSequenceList();
		} else if ( this.mutationsList != null) {
			return generateFromMutationsList();
		} else {
			return null;
		}
	}
	
	public String generateFromSequenceList() {

		StringBuilder report = new StringBuilder(20000);


		// set algorithm
		try {
			// first, see if the algorithm being used has been specified in registrar.properties
			String algo = Registrar.getProperty("transformerEngine");
			if ( algo != null && algo.equals("Stanford")) {
				algClass = edu.stanford.hiv.algorithm.StanfordAlgorithm.class;
				algorithmVersion = StanfordAlgorithm._getVersion();
			} 
		} catch (Exception e) {
			System.out.println("*** problem in trying to get Registrar property transformerEngine");
		}
		// Runs only while algClass is still null. A value left by an earlier report is kept, and
		// the version follows the class in use.
		if (algClass == null) {   // if not, default to using asi FSTRF
			algClass = edu.stanford.hiv.algorithm.StanfordAlgorithm_usingFSTRF.class;
		}
		algorithmVersion = algClass == StanfordAlgorithm.class ? StanfordAlgorithm._getVersion() : StanfordAlgorithm_usingFSTRF._getVersion();


		// With a streamer set, processing is handed off and this call returns "" at once. The
		// streamed output does not pass through this method's return value.
		if ( this.reportStreamer != null) {
			this.reportStreamer.setSequenceList(this.sequenceList);
			this.reportStreamer.setReport(this);
			this.reportStreamer.start();

			return "";
		}

		report.append(this.resultHeader());



		for (String seq: this.sequenceList) {
			report.append(generateReportFromSequence(seq));
		}

		report.append(this.resultFooter());

		return report.toString();
	}


	public String generateReportFromSequence(String seq) {

		String checkSequenceResult;
		String getCleanSequencesResult;
		String checkPresentGenesResult;
		String getSequenceResult;

		StringBuilder report = new StringBuilder(20000);



		// Each check returns "" on success. Any non-empty result is already a complete error node
		// for this sequence.
		checkSequenceResult = checkSequence(seq);
		if (checkSequenceResult.length() > 0) {
			report.append(checkSequenceResult);
			return report.toString();
		}

		Sequence clean = new Sequence("", ""); //populated in the next call (getCleanSequencesResult)
		getCleanSequencesResult = getCleanSequences(seq, clean ); 
		if (getCleanSequencesResult.length() > 0) {
			report.append(getCleanSequencesResult);
			return report.toString();
		}

		// Each gene is null when it is not present or when building it threw. Only all three being
		// null stops processing.
		PR pr = getGenePR(clean);
		RT rt = getGeneRT(clean);
		IN in = getGeneIN(clean);

		checkPresentGenesResult = checkPresentGenes(clean, pr, rt, in);
		if (checkPresentGenesResult.length() > 0) {
			report.append(checkPresentGenesResult);
			return report.toString();	
		}


		// algClass is normally already set by the generate methods
		if ( algClass == null) {   // if not, default to using asi FSTRF
							
			// first, see if the algorithm being used has been specified in registrar.properties
			try {
				String algo = Registrar.getProperty("transformerEngine");
				if ( algo != null && algo.equals("Stanford")) {
					algClass = edu.stanford.hiv.algorithm.StanfordAlgorithm.class;
				} 
			} catch (Exception e) {
				System.out.println("*** problem in trying to get Registrar property transformerEngine");
			}
			if (algClass == null) {   // if not, default to using asi FSTRF
				algClass = edu.stanford.hiv.algorithm.StanfordAlgorithm_usingFSTRF.class;
			}
		}

		IAlgorithm alg = null;
		try {
			// a new alg instance is created for every sequence
			if ( algClass == edu.stanford.hiv.algorithm.StanfordAlgorithm.class) {
				alg = new StanfordAlgorithm(this.key, pr, rt, in); 

			} else if ( algClass ==  edu.stanford.hiv.algorithm.StanfordAlgorithm_usingFSTRF.class) {
				alg = new StanfordAlgorithm_usingFSTRF(this.key, algorithm, algorithmXMLstring, pr, rt, in);
			}
			
			// Overwrites the shared field with the version reported by the instance actually used
			// for this sequence.
			algorithmVersion = alg.getVersion();

		} catch (Exception e) {
			e.printStackTrace(System.err);
			String msg = "Server error.  Please contact technical support.";
			Logger.getInstance().log(key, "processSequence", "    <error>" + msg + "</error>");
			return(errorNode(msg, seq));
		}


		getSequenceResult = getSequenceResult(clean, alg);
		report.append(getSequenceResult);

		return report.toString();
	}

	private String checkSequence(String seq) {
		StringBuilder report = new StringBuilder(20000);
		// check the length of the sequence data, if there is a problem we will return an error xml node
		String msg;
		if ( seq.length() > maxValidSequenceLength ) {
			msg = "Sequence too long (max allowed = "+maxValidSequenceLength
			+"; received = "+seq.length()+").";
			Logger.getInstance().log(this.key, "processSequence", "    <error>" + msg + "</error>");
			report.append(this.errorNode(msg, seq));
			return report.toString();
		}

		if ( seq.length() < minValidSequenceLength ) {
			msg = "Sequence too short (min allowed = "+minValidSequenceLength
			+"; received = "+seq.length()+").";
			Logger.getInstance().log(this.key, "processSequence", "    <error>" + msg + "</error>");
			report.append(this.errorNode(msg, seq));
			return report.toString();
		}
		return report.toString();
	}

	/**
	 * Only the first FASTA record of seq is used. Any difference between the cleaned data and the
	 * input minus its name line rejects the sequence. This includes case changes, removed
	 * characters and extra records. Clean is filled in place, so the caller's object carries the
	 * parsed name and data.
	 */
	private String getCleanSequences(String seq, Sequence clean) {
		StringBuilder report = new StringBuilder(20000);

		// the following will clean the raw sequence data, then we check to see that nothing about the original sequence data
		// was stripped/filtered out
		clean.populate(Sequence.parseFASTA(seq)[0]);
		if (!clean.getData().equals(this.stripSeqName(seq))) {
			String msg = "Sequence changed during cleaning, refuse to process (length before cleaning = "
				+ seq.length() + "; length after cleaning = " + clean.getData().length() + ").";
			Logger.getInstance().log(this.key, "processSequence", "    <error>" + msg + "</error>");
			report.append(this.errorNode(msg, seq));
			return report.toString();
		}
		return report.toString();
	}

	private PR getGenePR(Sequence clean) {
		PR pr = null;
		try {
			pr = new PR(clean);
			pr.forceAlignment();
			if (!pr.getGenePresentInSequence()) {
				pr = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pr;
	}

	private RT getGeneRT(Sequence clean) {
		RT rt = null;
		try {
			rt = new RT(clean);
			rt.forceAlignment();
			if (!rt.getGenePresentInSequence()) {
				rt = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rt;
	}



	private IN getGeneIN(Sequence clean) {
		IN in = null;
		try {
			in = new IN(clean);
			in.forceAlignment();
			if (!in.getGenePresentInSequence()) {
				in = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return in;
	}


	private String checkPresentGenes(Sequence clean, PR pr, RT rt, IN in){
		StringBuilder report = new StringBuilder(20000);
		String msg;
		// none of the PR, RT or IN genes were detected in the sequence
		if (pr == null && rt == null && in == null) {

			String seqname = "";
			if (clean.getName() != null && !clean.getName().equals("")){
				// escape the name for use in an xml attribute
				String escapedName = clean.getName().replace("&", "&amp;").replace("\"", "&quot;")
					.replace("<", "&lt;").replace(">", "&gt;");
				seqname = String.format(" name=\"%s\"", escapedName);
			}
			// The checksum is over the cleaned data, so it matches the sequence text that was
			// checked, not the raw input with its header.
			String md5sum = StringUtils.getMD5sum(clean.getData());
			String md5sumtag = String.format(" md5sum=\"%s\"", md5sum);
			String seqTags = seqname + md5sumtag;
			
			msg = "There were no Protease, Reverse Transcriptase, or Integrase genes found, refuse to process (sequence length = " +clean.getData().length()+").";
			

			Logger.getInstance().log(this.key, "processSequence", "    <error>" + msg + "</error>");

			// Exact class test, so a subclass of TrueXmlReport takes the tag-string branch
			// instead.
			if (this.getClass() == TrueXmlReport.class) {
				
				report.append(this.errorNode(msg, clean, md5sum));
			} else {
				report.append(this.errorNode(msg, clean.getData(), seqTags));				
			}
			return report.toString();
		}
		return report.toString();
	}


	public String generateFromMutationsList() {

		StringBuilder report = new StringBuilder(20000);

		// set algorithm (default: Algorithm.HIVDB)
		try {
			String algo = Registrar.getProperty("transformerEngine");
			if ( algo != null && algo.equals("Stanford")) {
				algClass = edu.stanford.hiv.algorithm.StanfordAlgorithm.class;
				algorithmVersion = StanfordAlgorithm._getVersion();
			} 
		} catch (Exception e) {
			System.out.println("*** problem in trying to get Registrar property transformerEngine");
		}
		if (algClass == null) {// default: use asi FSTRF
			algClass = edu.stanford.hiv.algorithm.StanfordAlgorithm_usingFSTRF.class;
		}
		algorithmVersion = algClass == StanfordAlgorithm.class ? StanfordAlgorithm._getVersion() : StanfordAlgorithm_usingFSTRF._getVersion();

		if ( this.reportStreamer != null) {
			this.reportStreamer.setMutationsList(this.mutationsList);
			this.reportStreamer.setReport(this);
			this.reportStreamer.start();

			return "";
		}

		report.append(this.resultHeader());


		// Each entry holds mutation strings indexed 0 = PR, 1 = RT, 2 = IN. A null or empty gene
		// array gives a null gene to the algorithm. Any exception is reported as an error node for
		// that entry alone, and the loop continues.
		for (int i=0; i < this.mutationsList.length; i++) {

			String[][] muts = this.mutationsList[i];

			try {
				// convert the mutation strings to ArrayList<Difference> per gene
				ArrayList<Difference> prDiffs = null;
				ArrayList<Difference> rtDiffs = null;
				ArrayList<Difference> inDiffs = null;
				ArrayList<Difference> prDiffs_combined = null;
				ArrayList<Difference> rtDiffs_combined = null;
				ArrayList<Difference> inDiffs_combined = null;
				// Unlike RT and IN, index 0 is read without a length check, so an entry with no
				// arrays lands in the catch below.
				if( muts[0]!= null && muts[0].length > 0) {
					prDiffs = new ArrayList<Difference>();
					for (String mutStr : muts[0]) {
						// Mutation text is upper-cased, except for i and d, before it is parsed.
						// For example, "I84vI" becomes "I84VI".
						prDiffs.add(new Difference(toUpperSpecial(mutStr), Constants.GeneName.PR.toString()));
					}
					prDiffs_combined =  combineAAmixtures(prDiffs, false); // combine amino acid mixtures and/or duplicates
				}
				if( muts.length > 1 && muts[1]!= null && muts[1].length > 0) {
					rtDiffs = new ArrayList<Difference>();
					for (String mutStr : muts[1]) {
						rtDiffs.add(new Difference(toUpperSpecial(mutStr), Constants.GeneName.RT.toString()));
					}
					rtDiffs_combined =  combineAAmixtures(rtDiffs, true); // combine amino acid mixtures and/or duplicates
				}
				if( muts.length > 2 && muts[2]!= null && muts[2].length > 0) {
					inDiffs = new ArrayList<Difference>();
					for (String mutStr : muts[2]) {
						inDiffs.add(new Difference(toUpperSpecial(mutStr), Constants.GeneName.IN.toString()));
					}
					inDiffs_combined =  combineAAmixtures(inDiffs, true); // combine amino acid mixtures and/or duplicates
				}
				// convert to Difference[]
				Difference[] prDiffsArr = (prDiffs_combined == null ) ? null :  prDiffs_combined.toArray(new Difference[0]);
				Difference[] rtDiffsArr = (rtDiffs_combined == null ) ? null :  rtDiffs_combined.toArray(new Difference[0]);
				Difference[] inDiffsArr = (inDiffs_combined == null ) ? null :  inDiffs_combined.toArray(new Difference[0]);

				IAlgorithm alg = null;
				// call algorithms
				
				if ( algClass == edu.stanford.hiv.algorithm.StanfordAlgorithm.class) {
					alg = new StanfordAlgorithm(this.key, prDiffsArr, rtDiffsArr, inDiffsArr);
				} else if ( algClass ==  edu.stanford.hiv.algorithm.StanfordAlgorithm_usingFSTRF.class) {
					alg = new StanfordAlgorithm_usingFSTRF(this.key, algorithm, algorithmXMLstring, prDiffsArr, rtDiffsArr, inDiffsArr);
				}
			
				algorithmVersion = alg.getVersion();
								
				report.append(this.getMutationsResult(prDiffsArr, rtDiffsArr, inDiffsArr, alg));

			} catch (Exception e) {
				e.printStackTrace(System.err);
				String msg = "Server error.  Please contact technical support.";
				Logger.getInstance().log(this.key, "processMutationsList", "    <error>" + msg + "</error>");
				report.append(this.errorNode(msg, muts));
			}
		}

		report.append(this.resultFooter());

		return report.toString();
	}

	
	/*
	 * Combine mutations found at the same position (mixtures and/or duplicates) into one Difference
	 * @param : Boolean isRT - currently not used
	 * @return ArrayList<Difference>
	 * 
	 * */
	public static ArrayList<Difference> combineAAmixtures(ArrayList<Difference> diffs, Boolean isRT) {
		ArrayList<Difference> combinedDiffs = new ArrayList<Difference>();
		// use a map to store the combined mixes
		
		Map<Integer, Difference> tmap = new Hashtable<Integer, Difference>();
		Difference newDiff = null;
		Difference storedDiff = null;
		Integer pos = null;
		
		for (Iterator<Difference> iter = diffs.iterator(); iter.hasNext();  ) {
			newDiff = iter.next();
			pos = newDiff.getPosition(); 
			
			// look for this position in the tmap. If no lookup, store it in map
			if (( storedDiff = tmap.get(pos)) != null) { 
				// this position is already in the map, update the diffstr
				String combinedDiffString = storedDiff.getDifferenceString();
				if (! combinedDiffString.contains(newDiff.getDifferenceString())) { // don't like e.g., 67EEEE..
					storedDiff.setDiffString(combinedDiffString + newDiff.getDifferenceString());
				}

			} else {
				// this position is not in map yet, put it in map
				tmap.put(pos, newDiff);
			}
		}
		// now get Difference objs from the tmap into combinedDiffs
		Set <Integer> keys = tmap.keySet();
		for (Iterator <Integer> iter = keys.iterator(); iter.hasNext();) {
			Integer key = iter.next();
			Difference diff = tmap.get(key);
			combinedDiffs.add(diff);
		}

		return combinedDiffs;
	} 

	/**
	 * Given a mutation string (ex. "I84vI", "G83K",...) change the case of the mutation string to upper case 
	 * (while preserving any lowercase i and d characters)
	 * 
	 * @param mut
	 * @return
	 */	
	public static String toUpperSpecial(String mut) {
		String result = "";
		
		// Null and "" are returned unchanged.
		if (mut == null || "".equals(mut)) return mut;
		
		char[] chars = mut.toCharArray();
		for (int j=0; j < chars.length; j++) {
			char cc = chars[j];
			if (cc == 'i' || cc == 'd') {
				result += cc;
			} else {
				result += Character.toUpperCase(cc);
			}
		}
		return result;
	}

	
	
	/**
	 * Anything containing '>' loses everything up to and including its first newline, whether or
	 * not the '>' starts the text. Input with '>' but no newline is returned unchanged.
	 */
	private String stripSeqName(String rawData) {
		String result = "";
		if ( !rawData.contains(">") ) {
			// no sequence name to strip off
			result = rawData;

		} else {
			// replace the sequence name/desc by removing everything up to and including the first newline
			rawData = rawData.replaceFirst("^.*?\\n", "");
			result = rawData;
		}
		return result;
	}


	/**
	 * Abstract method to get sequence result, must be implemented by the concrete
	 * implementation class in order to provide the desired report or output
	 * format.
	 * 
	 * @param clean the Sequence object that is being processed
	 * @param alg the IAlgorithm object that is following processing
	 * @return String (sequence result formatted as a String)
	 */
	protected abstract String getSequenceResult(Sequence clean, IAlgorithm alg);

	/**
	 * Abstract method to format an error node, must be implemented by the
	 * concrete implementation class to provide an error node that fits into the
	 * desired output format. This one also takes the name/md5sum tags.
	 * 
	 * @param msg String describing the error
	 * @param seq original sequence that triggered the error
	 * @param tags name and md5sum attribute tags of the sequence
	 * @return String (error formatted as a String)
	 */
	protected abstract String errorNode(String msg, String seq, String tags);

	/**
	 * Abstract method to format an error node, must be implemented by the
	 * concrete implementation class to provide an error node that fits into the
	 * desired output format.
	 * 
	 * @param msg String describing the error
	 * @param seq original sequence that triggered the error
	 * @return String (error formatted as a String)
	 */
	protected abstract String errorNode(String msg, String seq);

	/**
	 * Error node with md5sum, to be implemented by TrueXmlReport
	 */
	public String errorNode(String msg, Sequence clean, String md5sum) {
		return null;
	}
	
	/**
	 * Abstract method to format an error node, must be implemented by the
	 * concrete implementation class to provide an error node that fits into the
	 * desired output format.
	 * 
	 * @param msg String describing the error
	 * @param muts original mutations data that triggered the error
	 * @return String (error formatted as a String)
	 */
	protected abstract String errorNode(String msg, String[][] muts);

	/**
	 * Abstract method to get mutations result, must be implemented by the
	 * concrete implementation class in order to provide the desired report or
	 * output format. see getSequenceResult for parameter descriptions.
	 */
	public abstract String getMutationsResult(Difference[] prDiffs, Difference[] rtDiffs, Difference[] inDiffs, IAlgorithm alg);

	/**
	 * Abstract method to get result header, must be implemented by the concrete
	 * implementation class in order to provide the desired report or output
	 * format.
	 * 
	 * @return String (result header formatted as a String)
	 */
	public abstract String resultHeader();

	/**
	 * Abstract method to get result footer, must be implemented by the concrete
	 * implementation class in order to provide the desired report or output
	 * format.
	 * 
	 * @return String (result footer formatted as a String)
	 */
	public abstract String resultFooter();


	// todo verify proper error messages and fail-over scheme
	// note being a static method means this class has no state for the error report
	public static String errorReport(String msg, String inAlgVersion) {

		StringBuilder report = new StringBuilder(1000);

		report.append(indentLine(0, "<?xml version=\"1.0\" standalone=\"yes\"?>"));
		report.append(indentLine(0, "<Stanford_Algorithm_Interpretation>"));
			
		report.append(indentLine(1, "<algorithmVersion>" +inAlgVersion+"</algorithmVersion>"));
		report.append(indentLine(1, "<webServiceVersion>beta-1.0.1</webServiceVersion>"));
		report.append(indentLine(1, "<failure>"));
		report.append(indentLine(2, "<errorMessage>" + msg + "</errorMessage>"));
		report.append(indentLine(1, "</failure>"));
		report.append(indentLine(0, "</Stanford_Algorithm_Interpretation>"));

		return report.toString();
	}

	// indents the line by 4 spaces per level and ends it with a newline
	protected static String indentLine(int level, String line) {
		StringBuilder result = new StringBuilder(200);

		for ( int i = 0 ; i < level*4 ; i++ ) {
			result.append(" ");
		}

		result.append(line);
		result.append("\n");

		return result.toString();
	}

	public String getReportOptionsString() {
		return this.reportOptionsString;
	}
	
	public void setReportName(String inName) {
		this.reportName = inName;
	}
	
	public String getReportName() {
		return this.reportName;
	}
	
	public void setReportDate(String inReportDate) {
		this.reportDate = inReportDate;
	}
	
	public String getReportDate() {
		return this.reportDate;
	}


	// report id, and date
	@Override
	public void setIdentifierAndDate(String inIdentifier, String inDate) {
		reportName = inIdentifier;
		reportDate = inDate;
	}
	
	/**
	 * set the Report's 'algorithm to use' property
	 *   note: for Algorithm.USER, the user needs to pass in the 'xml_content' string as well
	 *   note: if another algorithm other than Algorithm.USER is chosen, inUserSubmittedAlgorithm may be left empty
	 *   
	 */
	@Override
	public void setAlgorithm(Constants.Algorithm inAlgorithmName, String inUserSubmittedAlgorithm) {
		// For USER with an empty XML string, the previous algorithm and XML are left as they were.
		// The name lookup below then runs against those old settings.
		if ( inAlgorithmName.equals(Constants.Algorithm.USER) ) {
			if ( inUserSubmittedAlgorithm.length() > 0){
				this.algorithm = inAlgorithmName;
				this.algorithmXMLstring = inUserSubmittedAlgorithm;
			} else {
				System.out.println("ERROR setAlgorithm(): XML string is emtpy while the algorithm USER makes us expect otherwise");
			}
		}
		else{
			this.algorithm = inAlgorithmName;	
		}
		
		// ALGNAME is read from the USER XML bytes, or from the ASI file for the chosen algorithm.
		// On any failure, the stack trace is printed and algorithmName keeps its previous value.
		// getBytes() uses the platform default charset.
		AsiTransformer transformer = new XmlAsiTransformer(true);
		try{
   		Map<String,String> algorithmInfo = null;
   		if ( this.algorithm.equals(Constants.Algorithm.USER) ) {
   		algorithmInfo = transformer
   				.getAlgorithmInfo(new ByteArrayInputStream(this.algorithmXMLstring.getBytes()));
   		} else {
   		algorithmInfo = transformer.getAlgorithmInfo( new FileInputStream(
   				InputFactory.getInstance().getAlgorithm_ASIxmlFile(this.algorithm)) );
   		}
   		this.algorithmName = algorithmInfo.get("ALGNAME");
   		}catch (Exception e){
   			e.printStackTrace();
   		}
		
		
	}
	
	/**
	 * get the Report's 'algorithm to use' property
	 */
	public Constants.Algorithm getAlgorithm() {
		return this.algorithm;  
	}
	
	/**
   	* set the Report's 'report content options' property; currently does nothing
   	*/
  	@Override
  	public void setReportContent(String reportContent) {
  	}
  	
  	public void setReportContent_old(String reportContent) {    
      	this.reportOptionsString = reportContent;
      	
  		// Null or "all" leaves the flags unchanged. Any other value first turns all three off, so
  		// "" leaves every section off.
  		if (  reportContent != null && ! reportContent.equals("all") ) {
  			// in the case of 'No selection from left list', we consider this to be all, 
  			// and the reportContent string should be 'all' also  	    		
  			this.reportContent_QAanalysis = false;					    // initially set all 3  to false
  			this.reportContent_MutationScores = false;
  			this.reportContent_MutationComments = false;				
  			if(reportContent.length() > 0){
  		  		// turn on only those specified
  		  		String [] reportContentList = reportContent.split("\\|");
  		  		for (String reportContentString: reportContentList) {
  		          	// Matching ignores case and allows any number of spaces between the words. For
  		          	// example, "qaanalysis" and "QA  ANALYSIS" both match. Unknown entries are
  		          	// ignored.
  		          	if ( reportContentString.toUpperCase().matches("QA *ANALYSIS") ) {
  		              	this.reportContent_QAanalysis = true;
  		          	}
  		          	else if ( reportContentString.toUpperCase().matches("MUTATION *SCORES") ) {
  		              	this.reportContent_MutationScores = true;
  		          	}
  		          	else if ( reportContentString.toUpperCase().matches("MUTATION *COMMENTS") ) {
  	              		this.reportContent_MutationComments = true;
  	          		}
  		        } 
  			}
  		}                      
      }
  	
  	/**
  	 * Use this to have generate() hand its inputs to a ReportStreamer, which then does the processing
  	 * @param streamer
  	 */
  	@Override
  	public void setReportStreamer(ReportStreamer streamer) {
		reportStreamer = streamer;
	}

	public boolean isReportContent_QAanalysis() {
		return this.reportContent_QAanalysis;
	}

	public void setReportContent_QAanalysis(boolean inReportContent_QAanalysis) {
		this.reportContent_QAanalysis = inReportContent_QAanalysis;
	}

	public boolean isReportContent_MutationScores() {
		return this.reportContent_MutationScores;
	}

	public void setReportContent_MutationScores(boolean inReportContent_MutationScores) {
		this.reportContent_MutationScores = inReportContent_MutationScores;
	}

	public boolean isReportContent_MutationComments() {
		return this.reportContent_MutationComments;
	}

	public void setReportContent_MutationComments(boolean inReportContent_MutationComments) {
		this.reportContent_MutationComments = inReportContent_MutationComments;
	}
	
}
