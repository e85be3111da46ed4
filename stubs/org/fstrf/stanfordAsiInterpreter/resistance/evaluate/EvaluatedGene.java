/*
 * Stand-in for the outside ASI interpreter library (org.fstrf.stanfordAsiInterpreter), which no
 * registry serves. Written for this project from its callers only (StanfordAlgorithm_usingFSTRF
 * and AbstractReport.setAlgorithm); it is not the published interpreter.
 */
package org.fstrf.stanfordAsiInterpreter.resistance.evaluate;

import java.util.Collection;
import java.util.List;

/**
 * A gene whose rules were evaluated: drug rules by drug class, and mutation comment rules.
 */
public class EvaluatedGene {

	private final List<EvaluatedDrugClass> drugClasses;
	private final List<EvaluatedCondition> geneConditions;

	/**
	 * @param drugClasses the evaluated drug classes
	 * @param geneConditions the evaluated mutation comment rules
	 */
	public EvaluatedGene(List<EvaluatedDrugClass> drugClasses, List<EvaluatedCondition> geneConditions) {
		this.drugClasses = List.copyOf(drugClasses);
		this.geneConditions = List.copyOf(geneConditions);
	}

	/**
	 * @return the evaluated drug classes, in document order
	 */
	public Collection<EvaluatedDrugClass> getEvaluatedDrugClasses() {
		return this.drugClasses;
	}

	/**
	 * @return one evaluated condition per mutation comment rule of the gene; a true one carries its
	 *         CommentDefinition
	 */
	public Collection<EvaluatedCondition> getGeneEvaluatedConditions() {
		return this.geneConditions;
	}
}
