/*
 * Stand-in for the outside ASI interpreter library (org.fstrf.stanfordAsiInterpreter), which no
 * registry serves. Written for this project from its callers only (StanfordAlgorithm_usingFSTRF
 * and AbstractReport.setAlgorithm); it is not the published interpreter.
 */
package org.fstrf.stanfordAsiInterpreter.resistance.definition;

import java.util.List;

/**
 * A drug class, e.g. NRTI, with its drugs.
 */
public class DrugClass {

	private final String className;
	private final List<Drug> drugs;

	/**
	 * @param className the class name
	 * @param drugs the class's drugs, in document order
	 */
	public DrugClass(String className, List<Drug> drugs) {
		this.className = className;
		this.drugs = List.copyOf(drugs);
	}

	/**
	 * @return the class name
	 */
	public String getClassName() {
		return this.className;
	}

	List<Drug> getDrugs() {
		return this.drugs;
	}
}
