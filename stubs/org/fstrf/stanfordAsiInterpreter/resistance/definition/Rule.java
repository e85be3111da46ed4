/*
 * Stand-in for the outside ASI interpreter library (org.fstrf.stanfordAsiInterpreter), which no
 * registry serves. Written for this project from its callers only (StanfordAlgorithm_usingFSTRF
 * and AbstractReport.setAlgorithm); it is not the published interpreter.
 */
package org.fstrf.stanfordAsiInterpreter.resistance.definition;

import java.util.ArrayList;
import java.util.List;

import org.fstrf.stanfordAsiInterpreter.resistance.evaluate.EvaluatedCondition;
import org.fstrf.stanfordAsiInterpreter.resistance.grammar.AsiGrammarAdapter;
import org.fstrf.stanfordAsiInterpreter.resistance.grammar.StringMutationComparator;

/**
 * A rule: a condition and its actions. A SCORE FROM condition has a score range that turns its
 * score into a level; a boolean condition has levels and comments that apply when it is true.
 */
public class Rule {

	private final RuleCondition condition;
	private final ScoreRange scoreRange;
	private final List<Definition> definitions;

	/**
	 * @param condition the condition
	 * @param scoreRange the score range, for a SCORE FROM condition only, else null
	 * @param definitions the levels and comments of a boolean condition; empty for a SCORE FROM one
	 * @throws IllegalArgumentException when the actions do not suit the kind of condition
	 */
	public Rule(RuleCondition condition, ScoreRange scoreRange, List<Definition> definitions) {
		if (condition.isScore() ? scoreRange == null || !definitions.isEmpty()
				: scoreRange != null || definitions.isEmpty()) {
			throw new IllegalArgumentException("A SCORE FROM condition takes exactly a score range,"
					+ " a boolean condition takes levels or comments: " + condition.getStatement());
		}
		this.condition = condition;
		this.scoreRange = scoreRange;
		this.definitions = List.copyOf(definitions);
	}

	EvaluatedCondition evaluate(List<String> mutations, StringMutationComparator comparator) {
		AsiGrammarAdapter outcome = this.condition.evaluate(mutations, comparator);
		List<Definition> applied = new ArrayList<>();
		if (this.condition.isScore()) {
			LevelDefinition level = this.scoreRange.levelFor(outcome.getScore());
			if (level != null) {
				applied.add(level);
			}
		} else if (outcome.getResult()) {
			applied.addAll(this.definitions);
		}
		return new EvaluatedCondition(this.condition, outcome, applied);
	}
}
