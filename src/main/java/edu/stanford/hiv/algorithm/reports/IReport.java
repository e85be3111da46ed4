package edu.stanford.hiv.algorithm.reports;

import edu.stanford.hiv.utilities.Constants;
import edu.stanford.hiv.utilities.ReportStreamer;

/**
 * <p>Interface for report generators.</p>
 */
public interface IReport {
	/**
	 *Generates and returns report output
	 */
	String generate();

	/** sets content of report
	 *@param content Content of the report
	 */
	void setReportContent(String content);

	/**
	 * Sets an identifier and a date string on the report.
	 */
	void setIdentifierAndDate(String identifier, String date);

	/**
	 *@param alg The drug resistance algorithm
	 *@param userSubmittedAlgorithm The algorithm XML, for Constants.Algorithm.USER
	 */
	void setAlgorithm(Constants.Algorithm alg, String userSubmittedAlgorithm);

	/**
	 *@param reportStreamer Stream for appending strings to the output report. 
	 *@see ReportStreamer
	 */
	void setReportStreamer(ReportStreamer reportStreamer);
}
