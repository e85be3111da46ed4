/*
 * Checks the JLap aligner against the native Lap program by running both on the same inputs and
 * comparing their text output. Sequences come from one file, or from each entry a directory lists.
 * They are cleaned and split at '>' headers, and each one is aligned against the PR, RT and IN
 * consensus proteins. The native program gets its settings as command-line text, and the JLap
 * object is set up once with matching values through setParameters before any align call. The run
 * exits on the first output difference; otherwise it prints the millisecond timings for both.
 */
package edu.stanford.hiv.algorithm.sequence.align;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JLapTest {

    	/**
    	 * The _array forms put a space in front, so index 0 holds that space and index 1 holds the
    	 * first residue; only these arrays are passed to JLap.align.
    	 */
    	public static final String prcons = "PQITLWQRPLVTIKIGGQLKEALLDTGADDTVLEEMNLPGRWKPKMIGGIGGFIKVRQYDQILIEICGHKAIGTVLVGPTPVNIIGRNLLTQIGCTLNF";
    	public static final char[] prcons_array = (" " + prcons).toCharArray();

    	public static final String rtcons = "PISPIETVPVKLKPGMDGPKVKQWPLTEEKIKALVEICTEMEKEGKISKIGPENPYNTPVFAIKKKDSTKWRKLVDFRELNKRTQDFWEVQLGIPHPAGLKKKKSVTVLDVGDAYFSVPLDKDFRKYTAFTIPSINNETPGIRYQYNVLPQGWKGSPAIFQSSMTKILEPFRKQNPDIVIYQYMDDLYVGSDLEIGQHRTKIEELRQHLLRWGFTTPDKKHQKEPPFLWMGYELHPDKWTVQPIVLPEKDSWTVNDIQKLVGKLNWASQIYAGIKVKQLCKLLRGTKALTEVIPLTEEAELELAENREILKEPVHGVYYDPSKDLIAEIQKQGQGQWTYQIYQEPFKNLKTGKYARMRGAHTNDVKQLTEAVQKIATESIVIWGKTPKFKLPIQKETWEAWWTEYWQATWIPEWEFVNTPPLVKLWYQLEKEPIVGAETFYVDGAANRETKLGKAGYVTDRGRQKVVSLTDTTNQKTELQAIHLALQDSGLEVNIVTDSQYALGIIQAQPDKSESELVSQIIEQLIKKEKVYLAWVPAHKGIGGNEQVDKLVSAGIRKVL";
    	public static final char[] rtcons_array = (" " + rtcons).toCharArray();

    	public static final String incons = "FLDGIDKAQEEHEKYHSNWRAMASDFNLPPVVAKEIVASCDKCQLKGEAMHGQVDCSPGIWQLDCTHLEGKIILVAVHVASGYIEAEVIPAETGQETAYFLLKLAGRWPVKTIHTDNGSNFTSTTVKAACWWAGIKQEFGIPYNPQSQGVVESMNKELKKIIGQVRDQAEHLKTAVQMAVFIHNFKRKGGIGGYSAGERIVDIIATDIQTKELQKQITKIQNFRVYYRDSRDPLWKGPAKLLWKGEGAVVIQDNSDIKVVPRRKAKIIRDYGKQMAGDDCVASRQDED";
    	public static final char[] incons_array = (" " + incons).toCharArray();
    	
    	
    	public static final String myLapExec = "/home/labuser/lap/myLapTrunc";

    	/**
    	 * The same matrix path goes to the native program through -smatrix and to
    	 * JLap.setParameters, so both aligners score with one matrix.
    	 */
    	public static String lapScoreMatrixFile = "/home/labuser/lap/BLOSUM62.mat";
    	
		public final static boolean useThreadForLapOutput = false;
		
   
	private static boolean compareResults(String inResult1, String inResult2) {
		boolean isSame = true;
		String[] result1Lines = inResult1.split("\n");
		String[] result2Lines = inResult2.split("\n");
		if(result1Lines.length != result2Lines.length) {
			isSame = false;
		}
		int lineCount = Math.min(result1Lines.length, result2Lines.length);
		for(int ii = 0; ii < lineCount; ii++) {
			if(!result1Lines[ii].equals(result2Lines[ii])) {
				System.out.println("1 line " + ii + "> _" + result1Lines[ii] + "_");
				System.out.println("2 line " + ii + "> _" + result2Lines[ii] + "_");
				isSame = false;
			}
		}
		return isSame;
	}
    
	public static void main(String[] args) {

		/*
		 * aligns each sequence against the PR, RT and IN consensus with both
		 * the native Lap program and JLap and compares the outputs
		 */
		String result = null;
		String result2 = null;
		// These gap and penalty values match the numbers given to setParameters below; changing
		// only one side makes the two outputs differ.
		String rhLapParameters = "-gs 10 -r 2 -q 10";
		StringBuilder argsLine = null;
		String consensus = null;
		String seqData = null;
		String sequencesString = null;
		String gene = null;
		long r1Start = 0L;
		long r1End = 0L;
		long r2Start = 0L;
		long r2End = 0L;
		char[] consensus_array = null;
		boolean showLapOutput = false;

		argsLine = new StringBuilder(200);
		argsLine.append(myLapExec);
		argsLine.append(" ");
		argsLine.append(rhLapParameters);
		argsLine.append(" -smatrix ");
		argsLine.append(lapScoreMatrixFile);
		String constantArgs = argsLine.toString();

		// args[0] is a file or directory; any extra argument only turns on printing both full
		// outputs.
		if(args.length < 1) {
			System.out.println("*** JLapTest needs the file name of sequences");
			System.exit(1);
		} else if(args.length > 1) {
			showLapOutput = true;
		}

		File myFile = new File(args[0]);
		JLap lapObj = new JLap();
		try {
			lapObj.setParameters(10, 2, 10, lapScoreMatrixFile);
		} catch(Exception e) {
			System.out.print(e.getMessage());
			System.exit(1);
		}

		File[] fileArray;
		if(myFile.isDirectory()) {
			fileArray = myFile.listFiles();
		} else {
			fileArray = new File[1];
			fileArray[0] = myFile;
		}

		for(int kk = 0; kk < fileArray.length; kk++) {
			try {
				FileInputStream fis = new FileInputStream(fileArray[kk]);
				byte[] bytes = new byte[fis.available()];
				fis.read(bytes);
				// The bytes are decoded with the platform default charset.
				sequencesString = new String(bytes);
				fis.close();
			} catch (IOException ioe) {
				System.out.println("*** IOException: " + ioe.getMessage());
				System.exit(1);
			}

			System.out.println("=== Doing file: " + fileArray[kk].getName());

			ArrayList sequences = breakRawSequenceDataIntoChunks(applyBasicSequenceCleaning(sequencesString));
			if(sequences == null) {
				System.out.println("*** result of Sequence.parseFASTA is null");
				System.exit(1);
			}
			if(sequences.size() == 0) {
				System.out.println("*** No viable sequences in file");
				System.exit(1);
			}

			for(int ii = 0; ii < sequences.size(); ii++) {
				seqData = (String) sequences.get(ii);
				
				// strip line breaks for the native Lap command line
				seqData = seqData.replaceAll("\r", "");
				seqData = seqData.replaceAll("\n", "");
				
				for(int jj = 0; jj < 3; jj++) {
					if(jj == 0) {
						consensus = prcons;
						consensus_array = prcons_array;
						gene = "PR";
					} else if(jj == 1) {
						consensus = rtcons;
						consensus_array = rtcons_array;
						gene = "RT";
					} else if(jj == 2) {
						consensus =  incons;
						consensus_array = incons_array;
						gene = "IN";
					}
					
					// Runtime.exec splits this string on whitespace, so the sequence must hold no
					// spaces or line breaks; the cleaning step and the replaceAll calls above
					// remove them.
					argsLine = new StringBuilder(1000);
					argsLine.append(constantArgs);
					argsLine.append(" -len_protein ");
					argsLine.append(consensus.length());
					argsLine.append(" -len_na ");
					argsLine.append(seqData.length());
					argsLine.append(" -na ");
					argsLine.append(seqData);
					argsLine.append(" -protein ");
					argsLine.append(consensus);
					
					try {
						String argString = argsLine.toString();
						// The native timing includes process start-up and reading all of its
						// output.
						r1Start = System.currentTimeMillis();
						Process p = Runtime.getRuntime().exec(argString);
						InputStream is = p.getInputStream();
						// read to the end before waiting: Lap cannot exit while its output fills the pipe
						byte[] mybytes = is.readAllBytes();
						p.waitFor();
						result = new String(mybytes);
						is.close(); // direct output from Lap program
						r1End = System.currentTimeMillis();

						// test if there was anything on the error stream. If so then lap failed
						is = p.getErrorStream();
						mybytes = is.readAllBytes();
						if(mybytes.length > 0) {
							System.out.println("*** ERROR: " + new String(mybytes));
						}
						is.close();

						try {
							r2Start = System.currentTimeMillis();
							// JLap takes the space-prefixed consensus array, while the native
							// program takes the plain string.
							result2 = lapObj.align(seqData, consensus_array);
							r2End = System.currentTimeMillis();
						} catch(Exception e) {
							System.out.println("*** JLap Exception:");
							System.out.print(e.getMessage());
							System.exit(1);
						}
						
						System.out.print("# " + ii + " " + gene);
						if(showLapOutput) {
							System.out.println("\n... C result:\n" + result);
							System.out.println("\n... Java result:\n" + result2);
						}

						// On the first mismatch, both full outputs are printed and the program
						// exits with status 1.
						if(!compareResults(result, result2)) {
							System.err.println("\n*** difference in sequence: " + ii + " gene: " + gene);
							System.out.println("C result:\n");
							System.out.print(result);
							System.out.println("\nJava result:");
							System.out.print(result2);
							System.exit(1);
						} else {
							System.out.println("  C: " + (r1End - r1Start) + " Java: " + (r2End - r2Start));
						}

					} catch(Exception exc) {
						// A failure to start or wait for the native program is reported, and the
						// loop moves on to the next gene.
						System.out.println("\n*** Exception in lapNative: " + exc.getMessage()); 
						exc.printStackTrace();
						result = null;
					}

				}
			}
			System.out.print("=== Cases done: ");
			// Prints the indices 1 to 15 whose entries are true in JLap's static caseDone array.
			boolean[] caseDone = JLap.caseDone;
			for(int ii = 1; ii < 16; ii++) {
				if(caseDone[ii]) {
					System.out.print(ii + "  ");
				}
			}
			System.out.println("");
		}

	} // end main

	/*
	 * normalizes \r to \n, drops ';' comment lines and removes spaces
	 */
	  private static String applyBasicSequenceCleaning(String dirty) {
		  // Each '\r' becomes '\n', so "\r\n" turns into two line breaks; the splitting step skips
		  // the extra blank lines.
		  String clean = dirty.replaceAll("\\r", "\n");
		  // the line break after a comment is left for the next comment line to match
		  clean = clean.replaceAll("(\\A|\\n);.*?(?=\\n|\\Z)", "");
		  // Only space characters are removed; tabs stay.
		  clean = clean.replaceAll(" ", "");

		  return clean;
	  }
	  
	  /**
	   * Returns one string per sequence body. Header lines are dropped, and line breaks inside a
	   * body are kept.
	   */
	  private static ArrayList breakRawSequenceDataIntoChunks(String rawData) {

			ArrayList sequenceAL = new ArrayList();

			// check to see if there is more than one sequence
			if(rawData.contains(">")) {
				// Any text before the first '>' is discarded.
				rawData = rawData.replaceFirst("^.*?>", ""); //remove everything up through 1st >
				// Group 1 is the header up to its line breaks, and group 2 is the body, matched
				// lazily up to the next '>' or the end. DOTALL lets the body span lines. For
				// example, ">a\nAC\nGT\n>b\nTT" yields "AC\nGT" and "TT".
				Pattern p = Pattern.compile("(.+?)\\n+(.+?)(>|\\Z)", Pattern.DOTALL);
				Matcher m = p.matcher(rawData);
				while(m.find()) {
					String aSeq = m.group(2);
					// chomp newline character
					aSeq = aSeq.trim();
					// a header without a sequence
					if(aSeq.length() == 0) {
						continue;
					}
					while((aSeq.charAt( aSeq.length() - 1 ) == '\r' ) || ( aSeq.charAt( aSeq.length() - 1 ) == '\r'  ) ) {
						aSeq =  aSeq.substring(0, aSeq.length() - 1);
						aSeq.trim();
					}

					sequenceAL.add(aSeq);
				}
			} else {
				// only one sequence
				sequenceAL.add(rawData);
			}

			return sequenceAL;

		}  
}
