/*
 * Stand-in for the outside ASI interpreter library (org.fstrf.stanfordAsiInterpreter), which no
 * registry serves. Written for this project from its callers only (StanfordAlgorithm_usingFSTRF
 * and AbstractReport.setAlgorithm); it is not the published interpreter.
 */
package org.fstrf.stanfordAsiInterpreter.resistance.grammar;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Decides whether a mutation of the input list, such as "184V", "M184V", "103KN" (a mixture),
 * "69i" (insertion) or "67d" (deletion), matches a mutation named in a rule condition.
 */
public class StringMutationComparator {

	/** Optional wild type letter, position, then the amino acids found there. */
	private static final Pattern INPUT = Pattern.compile("([A-Z]?)(\\d+)(\\S+)");

	private final boolean strict;

	/** One input mutation, split into its parts. */
	record Input(String text, String wildType, int position, String aas) {
	}

	/**
	 * @param strict when false, a mixture matches if any of its amino acids matches and wild type
	 *          letters are ignored; when true, every amino acid of the mixture must match, and wild
	 *          type letters given on both sides must agree
	 */
	public StringMutationComparator(boolean strict) {
		this.strict = strict;
	}

	/**
	 * Splits the input mutations into their parts.
	 *
	 * @throws IllegalArgumentException for a string that is not position plus amino acids
	 */
	List<Input> read(List<String> mutations) {
		List<Input> inputs = new ArrayList<>();
		for (String mutation : mutations) {
			Matcher m = INPUT.matcher(mutation == null ? "" : mutation.trim());
			if (!m.matches()) {
				throw new IllegalArgumentException("Cannot read mutation '" + mutation
						+ "': expected a position followed by amino acids, e.g. 184V");
			}
			inputs.add(new Input(mutation, m.group(1), Integer.parseInt(m.group(2)), m.group(3)));
		}
		return inputs;
	}

	/**
	 * Whether an input mutation matches a condition mutation.
	 *
	 * @param wildType the condition's wild type letter, or "" when it names none
	 * @param position the condition's position
	 * @param negated true for the "NOT" form, which lists the amino acids that do not match
	 * @param aas the amino acids the condition lists
	 * @param input the input mutation
	 */
	boolean matches(String wildType, int position, boolean negated, String aas, Input input) {
		if (input.position() != position) {
			return false;
		}
		if (strict && !wildType.isEmpty() && !input.wildType().isEmpty() && !wildType.equals(input.wildType())) {
			return false;
		}
		int matching = 0;
		for (char aa : input.aas().toCharArray()) {
			if ((aas.indexOf(aa) >= 0) != negated) {
				matching++;
			}
		}
		return strict ? matching == input.aas().length() : matching > 0;
	}
}
