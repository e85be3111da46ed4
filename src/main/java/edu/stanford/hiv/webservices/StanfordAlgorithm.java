package edu.stanford.hiv.webservices;

import edu.stanford.hiv.algorithm.reports.AbstractReport;
import edu.stanford.hiv.algorithm.reports.IReport;
import edu.stanford.hiv.algorithm.reports.ReportFactory;
import edu.stanford.hiv.algorithm.reports.ReportFactory.ReportType;
import edu.stanford.hiv.algorithm.reports.ScoreReport;
import edu.stanford.hiv.algorithm.reports.TrueXmlReport;
import edu.stanford.hiv.algorithm.sequence.Sequence;
import edu.stanford.hiv.utilities.Constants;

import java.util.Calendar;
import java.util.Date;

/**
* Web Service class for getting report for a sequence(s).
* 
*/
public class StanfordAlgorithm {

	private static final boolean fullReportLogging = false;


	/*
	 * Provides main point of entry into software
	 *   for single sequence, short version of report
	 * Invoked as a web service
	 */
	public String processSequence(String key, String sequence) {
		// Always a short report with the first algorithm and program interface 0, regardless of
		// the caller.
		String reportContent = "SIMPLEREPORT";		// Short report
		String identifier = "";
		String dateInput = "";
		String userAlgorithm = "";
		int algorithmInt = 1;
		String methodName = "processSequence";
		return processSequences(key, 0, algorithmInt, userAlgorithm, reportContent, methodName, identifier, dateInput, sequence);
	}


	/*
	 * Main point of entry into software for single or multiple sequences.
	 * @param key user's key.
	 */
	public  String processSequences(String key, Integer reportTypeInput, String[] sequences) {
		String methodName = "processSequences";
		// Report types other than TRUEXML and SIMPLE get content "all", which the core path treats
		// as a detailed report.
		ReportFactory.ReportType reportType = ReportFactory.ReportType.getTypeFromInt(reportTypeInput);
		String reportContent = "all";
		if (reportType.equals(ReportType.TRUEXML)) {
			reportContent = "XMLVER1";
		}
		else if (reportType.equals(ReportType.SIMPLE)) {
			reportContent = "SIMPLEREPORT";
		}
		return processSequence(key, reportType, reportContent, methodName, sequences);	
	}
	
	
	/*
	 * Main point of entry into software for multiple sequences contained in one FASTA.
	 * @param key user's key.
	 */
	public String processSequencesInFasta(String key, Integer reportTypeInput, String sequencesInFasta) {
		String methodName = "processSequencesInFasta";
		
		ReportType reportType = ReportFactory.ReportType.getTypeFromInt(reportTypeInput);
		String reportContent = "all";
		if (reportType.equals(ReportType.TRUEXML)) {
			reportContent = "XMLVER1";
		}
		else if (reportType.equals(ReportType.SIMPLE)) {
			reportContent = "SIMPLEREPORT";
		}
		
	    String reportName = "";
	    String reportDate = "";
	    String userSubmittedAlgorithm = "";
		int algo = 1;
	    // Hands over the raw FASTA string so the core path splits it into sequences.
	    return processSequences(key, 0, algo, userSubmittedAlgorithm, reportContent, methodName, reportName, reportDate, sequencesInFasta);
	}


	/*
	 * Returns the scoring matrix report.
	 * Invoked as a web service.
	 * @param key user's key.
	 */
	public String getScoringMatrix(String key) {
		boolean validKey = KeyCheck.getInstance().validateKey(key);
		if (!validKey) {
			Logger.getInstance().log(key, "getScoringMatrix", "    <error>Invalid key.</error>\n");
			return AbstractReport.errorReport("Invalid key.", "");
		}
		ScoreReport report = new ScoreReport();
		String result = report.generate();
		return result;
	}
	

	/*
	 * Main point of entry into software for one or more mutation lists.
	 *   for full report:  allowed content include:  all, XMLVER1
	 * Invoked as a web service.
	 * @param key user's key.
	 */
	public  String processMutationLists(String key, Integer reportTypeInput, String[][][] mutationsList) {
		ReportFactory.ReportType reportType = ReportFactory.ReportType.getTypeFromInt(reportTypeInput);
		String reportContent = "all";
		if (reportType.equals(ReportType.TRUEXML)) {
			reportContent = "XMLVER1";
		}
		else if (reportType.equals(ReportType.SIMPLE)) {
			reportContent = "SIMPLEREPORT";
		}
		
	    String reportName = "";
	    String reportDate = "";
	    String userSubmittedAlgorithm = "";
		int algo = 1;
		String methodName = "processMutationLists";
	    // A String[][][] routes the core path to its mutation-list branch.
	    return processSequences(key, 0, algo, userSubmittedAlgorithm, reportContent, methodName, reportName, reportDate, mutationsList);
	}
	

	/*
	 * Main point of entry into software for single or multiple sequences.
	 * Call processSequences() and return results.
	 * @param key user's key.
	 */
	private String processSequence(String key, ReportType reportType, String reportContent, String methodName, String...sequenceList) {
		String identifier = "";
		String dateInput = "";
		String userAlgorithm = "";
		int algorithmInt = 1;
		return processSequences(key, 0, algorithmInt, userAlgorithm, reportContent, methodName, identifier, dateInput, sequenceList);
	}


	/*
	 * Main point of entry into software for single or multiple sequences.
	 * @param key user's key.
	 */
	public  String processSequences(String key, int programInterfaceInt, int algorithmInt, String userAlgorithm, String choiceOfReport, String methodName, String identifier, String dateInput, Object data) {
		// Determine how long processing takes on the server
		Date start = Calendar.getInstance().getTime();
		long startLong = start.getTime();

		String[] sequenceStringList = null;
		String[][][] mutationsList = null;

		// Check if the key is valid
		boolean validKey = KeyCheck.getInstance().validateKey(key);
		// The key is checked before any parsing, so invalid callers are only logged, with no
		// timing.
		if (!validKey) {
			Logger.getInstance().log(key, methodName, "    <error>Invalid key.</error>\n");
			return AbstractReport.errorReport("Invalid key.", "");
		}
		
		// If string was passed in, parse as FASTA or single non-FASTA sequence
		if (data.getClass() == String.class) {
			// FASTA input is split and each record rebuilt as ">name\ndata", the form expected for
			// one element of the sequence array.
			if (((String)data).startsWith(">")) {
				Sequence[] sequenceList = Sequence.parseFASTA((String)data);
				sequenceStringList = new String[sequenceList.length];
				for (int i = 0; i < sequenceList.length; i++) {
					sequenceStringList[i] = new StringBuilder(">")
						.append(sequenceList[i].getName()).append("\n")
						.append(sequenceList[i].getData()).toString();
				}
			}
			// See if the string is actually GRF XML to be parsed as a FASTA
			else if (data.toString().indexOf("<Grf") >= 0) {
				String fastaSequenceString = Sequence.getFastaSequenceFromGRFString((String)data);
				Sequence[] sequenceList = Sequence.parseFASTA(fastaSequenceString);
				sequenceStringList = new String[sequenceList.length];
				for (int i = 0; i < sequenceList.length; i++) {
					sequenceStringList[i] = new StringBuilder(">")
						.append(sequenceList[i].getName()).append("\n")
						.append(sequenceList[i].getData()).toString();
				}
			}
			else {
				// Assign the sequence (i.e., the string) to the sequenceList
				sequenceStringList = new String[1];
				sequenceStringList[0] = (String)data;
			}
		}
		else if (data.getClass() == String[].class) {
			sequenceStringList = (String[])data;
		}
		else if (data.getClass() == String[][][].class) {
			mutationsList = (String[][][])data;
		}
		
		
		try {
			IReport report = null;
			// Content matching is case-insensitive and by substring, so e.g. "xmlver1" also picks
			// the XML report.
			if (choiceOfReport != null && choiceOfReport.toUpperCase().indexOf("XMLVER1") >= 0) {
				if (sequenceStringList != null) {
					report = new TrueXmlReport(key, sequenceStringList);
				}
				else if (mutationsList != null) {
					report = new TrueXmlReport(key, mutationsList);
				}
				else {
					throw new RuntimeException("There was no sequence object given");
				}
			}
			else {
				// DETAIL is the default; only content containing "SIMPLEREPORT" yields the short
				// report.
				ReportType reportType = ReportType.DETAIL;
				if (choiceOfReport != null && choiceOfReport.toUpperCase().indexOf("SIMPLEREPORT") >= 0) {
					reportType = ReportType.SIMPLE;
				}
				if (sequenceStringList != null) {
					report = ReportFactory.getReport(reportType, key, sequenceStringList);
				}
				else if (mutationsList != null) {
					report = ReportFactory.getReport(reportType, key, mutationsList);
				}
				else {
					throw new RuntimeException("There was no sequence object given");
				}
			}
			// Content, algorithm and identifier must all be set before generate() runs.
			report.setReportContent(choiceOfReport);
			report.setAlgorithm(Constants.getAlgorithmFromInt(algorithmInt), userAlgorithm);
			report.setIdentifierAndDate(identifier, dateInput);
			
			String result = report.generate();

			// How long did it take?
			Date stop = Calendar.getInstance().getTime();
			long stopLong = stop.getTime();
			long difference = stopLong - startLong;
			
			// Log the data
			StringBuilder logMessageSB = new StringBuilder(250);
			// Mutation lists are logged by count only; sequences also log their average length,
			// which includes any ">name\n" header.
			if (mutationsList != null) {
				logMessageSB.append("    <numberOfMutationsLists>").append(mutationsList.length).append("</numberOfMutationsLists>\n");
				logMessageSB.append("    <millisecondsElapsed>").append(difference).append("</millisecondsElapsed>\n");
			}
			else if (sequenceStringList != null) {
				logMessageSB.append("    <numberOfSequences>").append(sequenceStringList.length).append("</numberOfSequences>\n");
				logMessageSB.append("    <averageSequenceLength>").append(calcAvg(sequenceStringList)).append("</averageSequenceLength>\n");
				logMessageSB.append("    <millisecondsElapsed>").append(difference).append("</millisecondsElapsed>\n");
			}
			Logger.getInstance().log(key, methodName, logMessageSB.toString());
			
			return result;
		}
		catch (Exception e) {
			e.printStackTrace(System.err);
			String msg = "Server error.  Please contact technical support.";
			Logger.getInstance().log(key, methodName, "    <error>" + msg + "</error>\n");
			return AbstractReport.errorReport(msg, "");
		} 
	}
	
	
	/*
	 * Determine average length of all sequences.
	 * @return average length of sequences.
	 */
	private int calcAvg(String[] sequenceList) {
		// An empty array returns 0 to avoid dividing by zero; the average truncates, e.g. lengths
		// 3 and 4 give 3.
		if (sequenceList.length == 0) {
			return 0;
		}
		int total = 0;
		for (String seq : sequenceList) {
			total += seq.length();
		}
		return total / sequenceList.length;
	}
	
	/*
	 * Strips off header information, add indenting.
	 */
	private String formatReportForLog(String report) {
		String[] lines = report.split("\\n");
		StringBuilder builder = new StringBuilder("");
		// Starts at index 2, dropping the first two lines; a report of two lines or fewer gives an
		// empty string.
		for (int i = 2; i < lines.length; i++) {	// Remove header and seq name
			builder.append("    ");
			builder.append(lines[i]);
			builder.append("\n");
		}
		return builder.toString();
	}
}
