package edu.stanford.hiv.algorithm.inputs;

import edu.stanford.hiv.algorithm.AlgorithmException;

/**
 * AlgorithmException subtype that carries only a message; the consensus readers throw it for
 * out-of-range positions.
 */
public class InputException extends AlgorithmException {
	private static final long serialVersionUID = 1L;

	public InputException(String msg) {
		super(msg);
	}
}
