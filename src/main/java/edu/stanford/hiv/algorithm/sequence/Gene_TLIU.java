package edu.stanford.hiv.algorithm.sequence;

/**
 * A sequence and the consensus protein GenewiseAlign aligns it to.
 */
public class Gene_TLIU {

	private Sequence sequence;
	private String consensus;

	/**
	 * Both values are stored as given, without copying or a null check.
	 */
	public Gene_TLIU(Sequence sequence, String consensus) {
		this.sequence = sequence;
		this.consensus = consensus;
	}

	public Sequence getSequence() {
		return this.sequence;
	}

	public String getConsensusString() {
		return this.consensus;
	}
}
