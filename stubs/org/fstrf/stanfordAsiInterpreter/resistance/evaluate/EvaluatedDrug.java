/*
 * Stand-in for the outside ASI interpreter library (org.fstrf.stanfordAsiInterpreter), which no
 * registry serves. Written for this project from its callers only (StanfordAlgorithm_usingFSTRF
 * and AbstractReport.setAlgorithm); it is not the published interpreter.
 */
package org.fstrf.stanfordAsiInterpreter.resistance.evaluate;

import java.util.Collection;
import java.util.List;

import org.fstrf.stanfordAsiInterpreter.resistance.definition.Definition;
import org.fstrf.stanfordAsiInterpreter.resistance.definition.Drug;
import org.fstrf.stanfordAsiInterpreter.resistance.definition.LevelDefinition;

/**
 * A drug whose rules were evaluated.
 */
public class EvaluatedDrug {

	private final Drug drug;
	private final List<EvaluatedCondition> conditions;

	/**
	 * @param drug the drug
	 * @param conditions one evaluated condition per rule of the drug
	 */
	public EvaluatedDrug(Drug drug, List<EvaluatedCondition> conditions) {
		this.drug = drug;
		this.conditions = List.copyOf(conditions);
	}

	/**
	 * @return the drug
	 */
	public Drug getDrug() {
		return this.drug;
	}

	/**
	 * @return one evaluated condition per rule of the drug, in document order
	 */
	public Collection<EvaluatedCondition> getEvaluatedConditions() {
		return this.conditions;
	}

	/**
	 * @return the level with the highest order among the drug's evaluated conditions, or null when
	 *         no rule gave one
	 */
	public LevelDefinition getHighestLevelDefinition() {
		LevelDefinition highest = null;
		for (EvaluatedCondition condition : this.conditions) {
			for (Definition definition : condition.getDefinitions()) {
				if (definition instanceof LevelDefinition level
						&& (highest == null || level.getOrder() > highest.getOrder())) {
					highest = level;
				}
			}
		}
		return highest;
	}
}
