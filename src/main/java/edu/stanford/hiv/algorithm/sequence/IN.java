package edu.stanford.hiv.algorithm.sequence;

import edu.stanford.hiv.utilities.Constants;

import java.io.IOException;

/**
 * Integrase (IN) of a sequence.
 */
public class IN extends Gene {

	public IN(Sequence sequence) {
		super(sequence, Constants.GeneName.IN);
	}

	/** The IN consensus protein. */
	public static String getConsensus() throws IOException {
		// Any IOException from reading the consensus file reaches the caller unchanged.
		return consensusFile(Constants.GeneName.IN).getConsensus();
	}
}
