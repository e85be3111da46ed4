/*
 * Contract for a consensus sequence: the amino acid at a position, the whole sequence as a string,
 * and its length.
 */
package edu.stanford.hiv.algorithm.inputs;

import edu.stanford.hiv.algorithm.AlgorithmException;
import edu.stanford.hiv.algorithm.sequence.AminoAcid;

public interface IConsensusFile {
	public AminoAcid getConsensusAtPosition(int position) throws AlgorithmException;
	public String getConsensus();
	public int getLength();
}
