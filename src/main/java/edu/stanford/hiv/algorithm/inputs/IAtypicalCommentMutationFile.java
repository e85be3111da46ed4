/*
 * Declares one lookup that takes a position and a residue string, returns a string and may throw
 * IOException.
 */
package edu.stanford.hiv.algorithm.inputs;

import java.io.IOException;

public interface IAtypicalCommentMutationFile {
	public String getAtypicalMuts(int position, String aas) throws IOException;

}
