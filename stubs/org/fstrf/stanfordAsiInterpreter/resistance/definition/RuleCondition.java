/*
 * Stand-in for the outside ASI interpreter library (org.fstrf.stanfordAsiInterpreter), which no
 * registry serves. Written for this project from its callers only (StanfordAlgorithm_usingFSTRF
 * and AbstractReport.setAlgorithm); it is not the published interpreter.
 */
package org.fstrf.stanfordAsiInterpreter.resistance.definition;

import java.util.List;

import org.fstrf.stanfordAsiInterpreter.resistance.AsiParsingException;
import org.fstrf.stanfordAsiInterpreter.resistance.grammar.AsiGrammarAdapter;
import org.fstrf.stanfordAsiInterpreter.resistance.grammar.Condition;
import org.fstrf.stanfordAsiInterpreter.resistance.grammar.StringMutationComparator;

/**
 * The condition of a rule: its text and its parsed form.
 */
public class RuleCondition {

	private final String statement;
	private final Condition condition;

	/**
	 * @param statement the condition text; runs of white space are folded into one space
	 * @throws AsiParsingException when the text cannot be parsed
	 */
	public RuleCondition(String statement) throws AsiParsingException {
		this.statement = statement.trim().replaceAll("\\s+", " ");
		this.condition = Condition.parse(this.statement);
	}

	/**
	 * @return the condition text
	 */
	public String getStatement() {
		return this.statement;
	}

	/**
	 * @return true for a SCORE FROM condition, false for a boolean one
	 */
	public boolean isScore() {
		return this.condition.isScore();
	}

	AsiGrammarAdapter evaluate(List<String> mutations, StringMutationComparator comparator) {
		return this.condition.evaluate(mutations, comparator);
	}
}
