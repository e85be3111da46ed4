/*
 * Stand-in for the outside ASI interpreter library (org.fstrf.stanfordAsiInterpreter), which no
 * registry serves. Written for this project from its callers only (StanfordAlgorithm_usingFSTRF
 * and AbstractReport.setAlgorithm); it is not the published interpreter.
 */
package org.fstrf.stanfordAsiInterpreter.resistance.evaluate;

import java.util.Collection;
import java.util.List;

import org.fstrf.stanfordAsiInterpreter.resistance.definition.DrugClass;

/**
 * A drug class whose drugs were evaluated.
 */
public class EvaluatedDrugClass {

	private final DrugClass drugClass;
	private final List<EvaluatedDrug> drugs;

	/**
	 * @param drugClass the drug class
	 * @param drugs its evaluated drugs
	 */
	public EvaluatedDrugClass(DrugClass drugClass, List<EvaluatedDrug> drugs) {
		this.drugClass = drugClass;
		this.drugs = List.copyOf(drugs);
	}

	/**
	 * @return the drug class
	 */
	public DrugClass getDrugClass() {
		return this.drugClass;
	}

	/**
	 * @return its evaluated drugs, in document order
	 */
	public Collection<EvaluatedDrug> getEvaluatedDrugs() {
		return this.drugs;
	}
}
