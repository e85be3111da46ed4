package edu.stanford.hiv.algorithm.inputs;

import edu.stanford.hiv.algorithm.AlgorithmException;

/**
 * Contract that turns a nucleotide string into a translated string, failing with
 * AlgorithmException.
 */
public interface ITripletsFile_TLIU {
	public String translateCodon(String nt) throws AlgorithmException;
	
}
