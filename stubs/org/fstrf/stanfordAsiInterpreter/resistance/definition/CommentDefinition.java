/*
 * Stand-in for the outside ASI interpreter library (org.fstrf.stanfordAsiInterpreter), which no
 * registry serves. Written for this project from its callers only (StanfordAlgorithm_usingFSTRF
 * and AbstractReport.setAlgorithm); it is not the published interpreter.
 */
package org.fstrf.stanfordAsiInterpreter.resistance.definition;

/**
 * A comment that a rule can attach, e.g. id "RT_POS184VI_NRTI".
 */
public class CommentDefinition implements Definition {

	private final String id;
	private final String text;

	/**
	 * @param id the comment id
	 * @param text the comment text
	 */
	public CommentDefinition(String id, String text) {
		this.id = id;
		this.text = text;
	}

	/**
	 * @return the comment id
	 */
	public String getId() {
		return this.id;
	}

	/**
	 * @return the comment text
	 */
	public String getResistance() {
		return this.text;
	}
}
