/*
 * Declares one lookup that takes a position and a residue string and returns a string.
 */
package edu.stanford.hiv.algorithm.inputs;

public interface INonpolymorphicMutationsFile {
	public String getNonpolymorphicMutations(int position, String aas);

}
