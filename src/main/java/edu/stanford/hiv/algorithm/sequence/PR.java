package edu.stanford.hiv.algorithm.sequence;

import edu.stanford.hiv.utilities.Constants;

import java.io.IOException;

/**
 * Protease (PR) of a sequence.
 */
public class PR extends Gene {

	public PR(Sequence sequence) {
		super(sequence, Constants.GeneName.PR);
	}

	/** The PR consensus protein. */
	public static String getConsensus() throws IOException {
		// Any IOException from reading the consensus file reaches the caller unchanged.
		return consensusFile(Constants.GeneName.PR).getConsensus();
	}
}
