package edu.stanford.hiv.algorithm.inputs;

import edu.stanford.hiv.algorithm.Drug;

/**
 * Contract that exposes the drugs an implementation holds as a Drug array.
 */
public interface IScoreFile{
	public Drug[] getDrugs();
}
