/*
 * Stand-in for the outside ASI interpreter library (org.fstrf.stanfordAsiInterpreter), which no
 * registry serves. Written for this project from its callers only (StanfordAlgorithm_usingFSTRF
 * and AbstractReport.setAlgorithm); it is not the published interpreter.
 */
package org.fstrf.stanfordAsiInterpreter.resistance.evaluate;

import java.util.Collection;
import java.util.List;

import org.fstrf.stanfordAsiInterpreter.resistance.definition.Definition;
import org.fstrf.stanfordAsiInterpreter.resistance.definition.RuleCondition;
import org.fstrf.stanfordAsiInterpreter.resistance.grammar.AsiGrammarAdapter;

/**
 * One rule evaluated against a list of mutations.
 */
public class EvaluatedCondition {

	private final RuleCondition ruleCondition;
	private final AsiGrammarAdapter evaluator;
	private final List<Definition> definitions;

	/**
	 * @param ruleCondition the rule's condition
	 * @param evaluator the outcome of the condition
	 * @param definitions the levels and comments that resulted
	 */
	public EvaluatedCondition(RuleCondition ruleCondition, AsiGrammarAdapter evaluator, List<Definition> definitions) {
		this.ruleCondition = ruleCondition;
		this.evaluator = evaluator;
		this.definitions = List.copyOf(definitions);
	}

	/**
	 * @return the rule's condition
	 */
	public RuleCondition getRuleCondition() {
		return this.ruleCondition;
	}

	/**
	 * @return the outcome of the condition: score, scored items and matched mutations
	 */
	public AsiGrammarAdapter getEvaluator() {
		return this.evaluator;
	}

	/**
	 * @return the level a score mapped to, or the levels and comments of a boolean condition
	 *         that is true; empty when nothing applied
	 */
	public Collection<Definition> getDefinitions() {
		return this.definitions;
	}
}
