/*
 * Stand-in for the native LAP program (myLapTrunc) that JLapTest runs and compares with JLap. The
 * native program is not part of this project and is not rebuilt: this one takes JLapTest's
 * options and prints the alignment that the project's JLap makes. The script myLapTrunc beside
 * it starts it.
 */
package lap;

import java.util.HashMap;
import java.util.Map;

import edu.stanford.hiv.algorithm.sequence.align.JLap;

public class MyLapTrunc {

	/**
	 * Options come in pairs: -gs, -r and -q (penalties), -smatrix (matrix file), -len_protein and
	 * -len_na (the lengths of the two strings that follow), -na and -protein.
	 */
	public static void main(String[] args) {
		Map<String, String> options = new HashMap<String, String>();
		for (int ii = 0; ii + 1 < args.length; ii += 2) {
			options.put(args[ii], args[ii + 1]);
		}
		try {
			String na = options.get("-na").substring(0, Integer.parseInt(options.get("-len_na")));
			String protein = options.get("-protein").substring(0, Integer.parseInt(options.get("-len_protein")));
			JLap lap = new JLap();
			lap.setParameters(Integer.parseInt(options.get("-gs")), Integer.parseInt(options.get("-r")),
					Integer.parseInt(options.get("-q")), options.get("-smatrix"));
			System.out.print(lap.align(na, (" " + protein).toCharArray()));
		} catch (Exception e) {
			System.err.println("myLapTrunc: " + e);
			System.exit(1);
		}
	}
}
