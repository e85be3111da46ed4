package edu.stanford.hiv.algorithm;

/**
 * Raised when the algorithm or one of its inputs cannot do its work.
 */
public class AlgorithmException extends Exception {
	/**
	 * Kept fixed so serialized instances stay readable while the fields do not change.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Only the message is kept; no cause is attached.
	 */
	public AlgorithmException(String msg) {
		super(msg);
	}
}
