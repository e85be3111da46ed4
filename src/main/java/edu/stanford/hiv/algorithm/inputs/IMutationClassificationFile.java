package edu.stanford.hiv.algorithm.inputs;

import java.io.IOException;

/**
 * Contract with per-position checks on a residue string and on the position alone, plus a
 * string-returning lookup; all three may throw IOException.
 */
public interface IMutationClassificationFile {

	public boolean isType(int position, String aa) throws IOException;
	public boolean isPositionImportant(int pos) throws IOException;
	public String getImportantMutationsAsString(int position, String aas) throws IOException ;

}
