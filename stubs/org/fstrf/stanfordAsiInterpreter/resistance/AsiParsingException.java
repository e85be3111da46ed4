/*
 * Stand-in for the outside ASI interpreter library (org.fstrf.stanfordAsiInterpreter), which no
 * registry serves. Written for this project from its callers only (StanfordAlgorithm_usingFSTRF
 * and AbstractReport.setAlgorithm); it is not the published interpreter.
 */
package org.fstrf.stanfordAsiInterpreter.resistance;

/**
 * Thrown when an algorithm document, or one of its rules, cannot be read.
 */
public class AsiParsingException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message what is wrong, and where
	 */
	public AsiParsingException(String message) {
		super(message);
	}

	/**
	 * @param message what is wrong, and where
	 * @param cause the underlying error
	 */
	public AsiParsingException(String message, Throwable cause) {
		super(message, cause);
	}
}
