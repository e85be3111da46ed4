/*
 * Stand-in for the outside ASI interpreter library (org.fstrf.stanfordAsiInterpreter), which no
 * registry serves. Written for this project from its callers only (StanfordAlgorithm_usingFSTRF
 * and AbstractReport.setAlgorithm); it is not the published interpreter.
 */
package org.fstrf.stanfordAsiInterpreter.resistance.grammar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The outcome of evaluating one rule condition against a list of mutations: true or false for a
 * boolean condition, a total score for a SCORE FROM condition, and the mutations behind it.
 */
public class AsiGrammarAdapter {

	private final boolean result;
	private final double score;
	private final List<ScoredItem> scoredItems;
	private final Set<String> scoredMutations;

	/**
	 * One item of a SCORE FROM condition that matched.
	 */
	public static final class ScoredItem {

		private final double score;
		private final Set<String> mutations;

		ScoredItem(double score, Set<String> mutations) {
			this.score = score;
			this.mutations = Collections.unmodifiableSet(new LinkedHashSet<>(mutations));
		}

		/**
		 * @return the score the item adds
		 */
		public double getScore() {
			return this.score;
		}

		/**
		 * @return the input mutations that matched the item, as given, e.g. "184V"
		 */
		public Collection<String> getMutations() {
			return this.mutations;
		}
	}

	/** A boolean outcome. */
	AsiGrammarAdapter(boolean result, Set<String> mutations) {
		this.result = result;
		this.score = 0;
		this.scoredItems = List.of();
		this.scoredMutations = Collections.unmodifiableSet(new LinkedHashSet<>(mutations));
	}

	/** A score outcome: the sum of the items that matched. */
	AsiGrammarAdapter(List<ScoredItem> items) {
		double total = 0;
		Set<String> mutations = new LinkedHashSet<>();
		for (ScoredItem item : items) {
			total += item.getScore();
			mutations.addAll(item.getMutations());
		}
		this.result = true;
		this.score = total;
		this.scoredItems = Collections.unmodifiableList(new ArrayList<>(items));
		this.scoredMutations = Collections.unmodifiableSet(mutations);
	}

	/**
	 * @return whether a boolean condition holds; always true for a SCORE FROM condition
	 */
	public boolean getResult() {
		return this.result;
	}

	/**
	 * @return the total of a SCORE FROM condition; 0 for a boolean condition
	 */
	public double getScore() {
		return this.score;
	}

	/**
	 * @return the matching items of a SCORE FROM condition (for a MAX group only its winner);
	 *         empty for a boolean condition
	 */
	public Collection<ScoredItem> getScoredItems() {
		return this.scoredItems;
	}

	/**
	 * @return the input mutations, as given, that made the condition true or added to its score
	 */
	public Collection<String> getScoredMutations() {
		return this.scoredMutations;
	}
}
