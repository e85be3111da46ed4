/*
 * Checked exception that carries only a message string.
 */
package edu.stanford.hiv.utilities;

public class UtilitiesException extends Exception {

	private static final long serialVersionUID = 1L;

	public UtilitiesException(String msg) {
		super(msg);
	}
}
