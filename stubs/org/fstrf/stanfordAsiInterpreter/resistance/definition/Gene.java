/*
 * Stand-in for the outside ASI interpreter library (org.fstrf.stanfordAsiInterpreter), which no
 * registry serves. Written for this project from its callers only (StanfordAlgorithm_usingFSTRF
 * and AbstractReport.setAlgorithm); it is not the published interpreter.
 */
package org.fstrf.stanfordAsiInterpreter.resistance.definition;

import java.util.ArrayList;
import java.util.List;

import org.fstrf.stanfordAsiInterpreter.resistance.evaluate.EvaluatedCondition;
import org.fstrf.stanfordAsiInterpreter.resistance.evaluate.EvaluatedDrug;
import org.fstrf.stanfordAsiInterpreter.resistance.evaluate.EvaluatedDrugClass;
import org.fstrf.stanfordAsiInterpreter.resistance.evaluate.EvaluatedGene;
import org.fstrf.stanfordAsiInterpreter.resistance.grammar.StringMutationComparator;

/**
 * A gene of the algorithm: its drug classes and its mutation comment rules.
 */
public class Gene {

	private final List<DrugClass> drugClasses;
	private final List<Rule> commentRules;

	/**
	 * @param drugClasses the drug classes acting on the gene
	 * @param commentRules the gene's mutation comment rules
	 */
	public Gene(List<DrugClass> drugClasses, List<Rule> commentRules) {
		this.drugClasses = List.copyOf(drugClasses);
		this.commentRules = List.copyOf(commentRules);
	}

	/**
	 * Evaluates every rule of the gene against its mutations.
	 *
	 * @param mutations the gene's mutations, e.g. "184V", "103KN", "69i", "67d"
	 * @param comparator decides which mutations match a rule's mutations
	 * @return one evaluated condition per rule, grouped by drug class and drug, plus the comment
	 *         rules' conditions
	 * @throws IllegalArgumentException when a mutation string cannot be read
	 */
	public EvaluatedGene evaluate(List<String> mutations, StringMutationComparator comparator) {
		List<EvaluatedDrugClass> evaluatedClasses = new ArrayList<>();
		for (DrugClass drugClass : this.drugClasses) {
			List<EvaluatedDrug> evaluatedDrugs = new ArrayList<>();
			for (Drug drug : drugClass.getDrugs()) {
				evaluatedDrugs.add(new EvaluatedDrug(drug, evaluate(drug.getRules(), mutations, comparator)));
			}
			evaluatedClasses.add(new EvaluatedDrugClass(drugClass, evaluatedDrugs));
		}
		return new EvaluatedGene(evaluatedClasses, evaluate(this.commentRules, mutations, comparator));
	}

	private static List<EvaluatedCondition> evaluate(List<Rule> rules, List<String> mutations,
			StringMutationComparator comparator) {
		List<EvaluatedCondition> conditions = new ArrayList<>();
		for (Rule rule : rules) {
			conditions.add(rule.evaluate(mutations, comparator));
		}
		return conditions;
	}
}
