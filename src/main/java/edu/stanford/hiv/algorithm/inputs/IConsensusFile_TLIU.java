package edu.stanford.hiv.algorithm.inputs;

import edu.stanford.hiv.algorithm.AlgorithmException;
import edu.stanford.hiv.algorithm.sequence.AminoAcid_TLIU;

/**
 * Same consensus contract as IConsensusFile, except that the per-position lookup returns
 * AminoAcid_TLIU instead of AminoAcid.
 */
public interface IConsensusFile_TLIU {
	public AminoAcid_TLIU getConsensusAtPosition(int position) throws AlgorithmException;
	public String getConsensus();
	public int getLength();
}
