/*
 * Stand-in for the outside ASI interpreter library (org.fstrf.stanfordAsiInterpreter), which no
 * registry serves. Written for this project from its callers only (StanfordAlgorithm_usingFSTRF
 * and AbstractReport.setAlgorithm); it is not the published interpreter.
 */
package org.fstrf.stanfordAsiInterpreter.resistance.definition;

/**
 * A resistance level: its order (higher is more resistant), its text and its S/I/R call.
 */
public class LevelDefinition implements Definition {

	private final int order;
	private final String resistance;
	private final String sir;

	/**
	 * @param order the level number; a higher number is a higher level
	 * @param resistance the level's text, e.g. "High-level resistance"
	 * @param sir "S", "I" or "R"
	 */
	public LevelDefinition(int order, String resistance, String sir) {
		this.order = order;
		this.resistance = resistance;
		this.sir = sir;
	}

	/**
	 * @return the level number
	 */
	public int getOrder() {
		return this.order;
	}

	/**
	 * @return the S/I/R call
	 */
	public String getSir() {
		return this.sir;
	}

	/**
	 * @return the level's text
	 */
	public String getResistance() {
		return this.resistance;
	}
}
