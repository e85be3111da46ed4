package edu.stanford.hiv.algorithm.sequence.align;

import edu.stanford.hiv.algorithm.sequence.SequenceException;

/**
 * Raised when a sequence cannot be aligned to its gene.
 */
public class AlignmentException extends SequenceException {
	/**
	 * A fixed id keeps serialized instances readable while the class keeps these fields.
	 */
	private static final long serialVersionUID = 1L;

	public AlignmentException(String msg) {
		super(msg);
	}
}
