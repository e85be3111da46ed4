package edu.stanford.hiv.algorithm.sequence;

import edu.stanford.hiv.utilities.Constants;

import java.io.IOException;

/**
 * Reverse transcriptase (RT) of a sequence.
 */
public class RT extends Gene {

	public RT(Sequence sequence) {
		super(sequence, Constants.GeneName.RT);
	}

	/** The RT consensus protein. */
	public static String getConsensus() throws IOException {
		// Any IOException from reading the consensus file reaches the caller unchanged.
		return consensusFile(Constants.GeneName.RT).getConsensus();
	}
}
