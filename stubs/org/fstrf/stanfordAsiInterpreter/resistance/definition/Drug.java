/*
 * Stand-in for the outside ASI interpreter library (org.fstrf.stanfordAsiInterpreter), which no
 * registry serves. Written for this project from its callers only (StanfordAlgorithm_usingFSTRF
 * and AbstractReport.setAlgorithm); it is not the published interpreter.
 */
package org.fstrf.stanfordAsiInterpreter.resistance.definition;

import java.util.List;

/**
 * A drug and the rules that grade resistance to it.
 */
public class Drug {

	private final String name;
	private final String fullName;
	private final List<Rule> rules;

	/**
	 * @param name the short name, e.g. "ABC"
	 * @param fullName the full name, e.g. "abacavir"
	 * @param rules the drug's rules, in document order
	 */
	public Drug(String name, String fullName, List<Rule> rules) {
		this.name = name;
		this.fullName = fullName;
		this.rules = List.copyOf(rules);
	}

	/**
	 * @return the short name
	 */
	public String getDrugName() {
		return this.name;
	}

	/**
	 * @return the full name
	 */
	public String getDrugFullName() {
		return this.fullName;
	}

	List<Rule> getRules() {
		return this.rules;
	}
}
