/*
 * Streams the output of an AbstractReport to an OutputStream, and optionally a FileWriter, on its
 * own thread. A caller sets the stream, the report and either a list of sequences or a list of
 * per-gene mutation lists through the setters, then starts the thread. run writes the header, one
 * result per input and the footer, then closes both outputs. Sequence results reach the stream in
 * growing batches, while the file writer gets each one at once. An exception is caught and kept
 * for getException.
 */
package edu.stanford.hiv.utilities;

import edu.stanford.hiv.algorithm.IAlgorithm;
import edu.stanford.hiv.algorithm.StanfordAlgorithm;
import edu.stanford.hiv.algorithm.StanfordAlgorithm_usingFSTRF;
import edu.stanford.hiv.algorithm.reports.AbstractReport;
import edu.stanford.hiv.algorithm.sequence.Difference;

import java.io.FileWriter;
import java.io.OutputStream;
import java.util.ArrayList;

public class ReportStreamer extends Thread {

	/**
	 * Chosen on the first mutation-list run and held in a static field, so every later instance in
	 * the same JVM reuses the choice without reading the property again.
	 */
	private static Class algClass = null;
	
	OutputStream outputStream;
	Exception except;
	FileWriter fw;
	
	AbstractReport myReport;
	String[] sequenceList;
	/**
	 * One entry per input; each entry holds mutation strings by gene: index 0 PR, 1 RT, 2 IN. The
	 * later indexes may be absent.
	 */
	String[][][] mutationsList;
	
	public void run () {
		if (outputStream == null) {
			System.out.println("*** OutputStream is null");
			return;
		}
		
		if (myReport == null) {
			System.out.println("*** AbstractReport is null");
			return;
		}

		// With neither list set, the thread ends without writing anything and without closing
		// either output. When both are set, only the sequence list is used.
		if ((sequenceList == null) && (mutationsList == null)) {
			return;
		}
		
		try {
			String header = myReport.resultHeader();
			outputStream.write(header.getBytes());
			if (fw != null)
				fw.write(header);
			
			// The first six results (indexes 0 to 5) are written directly. Indexes 6 to 30 are
			// written in batches of 5, 31 to 100 in batches of 10, and later indexes in batches of
			// 25.
			StringBuilder intResults = null;
			int bufferCt = 0;
			if (sequenceList != null) {
				for (int ii = 0; ii < sequenceList.length; ii++) {
					System.out.println("... starting a sequence");
					String reportResults = myReport.generateReportFromSequence(sequenceList[ii]);
					if (ii <= 5) {
						outputStream.write(reportResults.getBytes());	
					} else if (ii <= 30) {
						if (intResults == null)
							intResults = new StringBuilder(100000);
						bufferCt++;
						intResults.append(reportResults);
						// The ii == 30 check ends the range; indexes 26 to 30 also bring bufferCt
						// to 5, so that batch is written once.
						if ((bufferCt == 5) || (ii == 30)) {
							outputStream.write(intResults.toString().getBytes());
							intResults = null;
							bufferCt = 0;
						}
					} else if (ii <= 100) {
						if (intResults == null)
							intResults = new StringBuilder(200000);
						bufferCt++;
						intResults.append(reportResults);
						if ((bufferCt == 10) || (ii == 100)) {
							outputStream.write(intResults.toString().getBytes());
							intResults = null;
							bufferCt = 0;
						}
					} else {
						if (intResults == null)
							intResults = new StringBuilder(500000);
						bufferCt++;
						intResults.append(reportResults);
						// Past index 100 there is no range end, so a partial batch stays buffered:
						// with 120 sequences, indexes 101 to 119 leave 19 results that are written
						// after the loop.
						if (bufferCt == 25) {
							outputStream.write(intResults.toString().getBytes());
							intResults = null;
							bufferCt = 0;
						}
					}
					if (fw != null)
						fw.write(reportResults);
					System.out.println("... completed a sequence");
				} // for each sequence
			} else if (mutationsList != null) {
				for (int ii = 0; ii < mutationsList.length; ii++) {			
					String[][] muts = mutationsList[ii];
					
					ArrayList<Difference> prDiffs = null, rtDiffs = null, inDiffs = null,
					       prDiffs_combined = null, rtDiffs_combined = null, inDiffs_combined = null;
					// A missing or empty gene entry leaves its array null, and that null is passed
					// on to the algorithm and the report.
					if ((muts[0] != null) && (muts[0].length > 0)) {
						prDiffs = new ArrayList<Difference>();
						for (String mutStr : muts[0]) 
							prDiffs.add(new Difference(AbstractReport.toUpperSpecial(mutStr), Constants.GeneName.PR.toString()));
						// Raw differences are merged by combineAAmixtures before use; PR passes
						// false, while RT and IN pass true.
						prDiffs_combined = AbstractReport.combineAAmixtures(prDiffs, false);
					}
					if ((muts.length > 1) && (muts[1] != null) && (muts[1].length > 0)) {
						rtDiffs = new ArrayList<Difference>();
						for (String mutStr : muts[1]) 
							rtDiffs.add(new Difference(AbstractReport.toUpperSpecial(mutStr), Constants.GeneName.RT.toString()));
						rtDiffs_combined = AbstractReport.combineAAmixtures(rtDiffs, true);
					}
					if ((muts.length > 2) && (muts[2] != null) && (muts[2].length > 0)) {
						inDiffs = new ArrayList<Difference>();
						for (String mutStr : muts[2]) 
							inDiffs.add(new Difference(AbstractReport.toUpperSpecial(mutStr), Constants.GeneName.IN.toString()));
						inDiffs_combined = AbstractReport.combineAAmixtures(inDiffs, true);
					}
					
					Difference[] prDiffsArr = (prDiffs_combined == null) ? null : prDiffs_combined.toArray(new Difference[0]);
					Difference[] rtDiffsArr = (rtDiffs_combined == null) ? null : rtDiffs_combined.toArray(new Difference[0]);
					Difference[] inDiffsArr = (inDiffs_combined == null) ? null : inDiffs_combined.toArray(new Difference[0]);
				
					// A failed property lookup is only logged and falls through to the default
					// class.
					if (algClass == null) {

						// choose the algorithm class from the Registrar property transformerEngine:
						//   "Stanford" selects StanfordAlgorithm; anything else selects StanfordAlgorithm_usingFSTRF
						try {
							String engine = Registrar.getProperty("transformerEngine");
							if ((engine != null) && engine.equals("Stanford")) {
								algClass = StanfordAlgorithm.class;
							}
						} catch (Exception e) {
							System.out.println("*** problem in trying to get Registrar property transformerEngine");
						}
						
						if (algClass == null)	// default
							algClass = StanfordAlgorithm_usingFSTRF.class;

					}

					IAlgorithm alg = null;
					//   note: java needs to know the class at compile time, so we can't just say "alg = new algClass(...)".  We have to branch here
					if (algClass == StanfordAlgorithm.class)
						alg = new StanfordAlgorithm("XXXX-XXXX-XXXX-XXXX", prDiffsArr, rtDiffsArr, inDiffsArr);
					else if (algClass == StanfordAlgorithm_usingFSTRF.class)
						alg = new StanfordAlgorithm_usingFSTRF("XXXX-XXXX-XXXX-XXXX", myReport.getAlgorithm(), "", prDiffsArr, rtDiffsArr, inDiffsArr);
										
					String reportResults = myReport.getMutationsResult(prDiffsArr, rtDiffsArr, inDiffsArr, alg);
					outputStream.write(reportResults.getBytes());
					if (fw != null)
						fw.write(reportResults);
				}	// for each mutation
			}
			// the file writer already received every result, so only the output stream needs the rest of the buffer
			if ((intResults != null) && (intResults.length() > 0)) {
				outputStream.write(intResults.toString().getBytes());
			}
			// The footer goes after any remaining buffered results, and both outputs are closed
			// here, so callers must not write to them afterwards.
			String footer = myReport.resultFooter();
			outputStream.write(footer.getBytes());
			if (fw != null)
				fw.write(footer);			
			
			outputStream.close();
			if (fw != null)
				fw.close();

		} catch (Exception e) {
			// On failure the remaining writes and the closes are skipped.
			System.out.println("*** exception thrown in thread");
			e.printStackTrace();
			except = e;
		}
		
	}
	
	
	public void setSequenceList(String[] inSeqList) {
		this.sequenceList = inSeqList;
	}

	public void setMutationsList(String[][][] inMuts) {
		this.mutationsList = inMuts;
	}
	
	public void setReport(AbstractReport inReport) {
		this.myReport = inReport;
	}
	
	/**
	 * Null unless run failed; read it only after the thread has finished, for example after join.
	 */
	public Exception getException() {
		return (except);
	}
	
	public void setOutputStream(OutputStream os) {
		outputStream = os;
	}

	public void setFileWriter(FileWriter inFW) {
		fw = inFW;
	}

}
