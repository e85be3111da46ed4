package edu.stanford.hiv.algorithm.sequence;

import edu.stanford.hiv.algorithm.AlgorithmException;

/**
 * Raised for sequence data that cannot be read, such as a bad amino acid or mutation string.
 */
public class SequenceException extends AlgorithmException {
	/**
	 * A fixed id keeps serialized instances readable while the class keeps these fields.
	 */
	private static final long serialVersionUID = 1L;

	public SequenceException(String msg) {
		super(msg);
	}
}
