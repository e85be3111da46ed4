/*
 * Stand-in for the outside ASI interpreter library (org.fstrf.stanfordAsiInterpreter), which no
 * registry serves. Written for this project from its callers only (StanfordAlgorithm_usingFSTRF
 * and AbstractReport.setAlgorithm); it is not the published interpreter.
 */
package org.fstrf.stanfordAsiInterpreter.resistance.grammar;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.fstrf.stanfordAsiInterpreter.resistance.AsiParsingException;

/**
 * A parsed rule condition. The grammar (AND binds tighter than OR):
 *
 * <pre>
 * statement := "SCORE" "FROM" "(" part ("," part)* ")" | or
 * part      := "MAX" "(" item ("," item)* ")" | item
 * item      := or "=&gt;" number
 * or        := and ("OR" and)*
 * and       := not ("AND" not)*
 * not       := "NOT" not | primary
 * primary   := "(" or ")" | mutation
 *            | "SELECT" "ATLEAST" integer "FROM" "(" or ("," or)* ")"
 * mutation  := [wild type] position amino-acids | [wild type] position "NOT" amino-acids
 * </pre>
 *
 * Amino acids are the upper case one-letter codes plus i (insertion) and d (deletion); "184VI"
 * means V or I, "215NOT TYF" means anything but T, Y or F. A SCORE FROM condition adds the scores
 * of the items that match; a MAX group adds only its highest matching item.
 */
public final class Condition {

	private static final String AMINO_ACIDS = "ACDEFGHIKLMNPQRSTVWYid";
	private static final Pattern MUTATION = Pattern.compile("([A-Z]?)(\\d+)(NOT\\s*)?([A-Za-z]+)");
	private static final Pattern TOKEN = Pattern.compile(
			"(?<mut>[A-Z]?\\d+(?:NOT\\s*[A-Za-z]+|[A-Za-z]+))|(?<num>-?\\d+(?:\\.\\d+)?)|(?<word>[A-Za-z]+)|(?<sym>=>|[(),])");

	/** The boolean statement; null for a SCORE FROM statement. */
	private final Node root;
	/** The parts of a SCORE FROM statement; null for a boolean statement. */
	private final List<Part> parts;

	private Condition(Node root, List<Part> parts) {
		this.root = root;
		this.parts = parts;
	}

	/**
	 * Parses a condition.
	 *
	 * @param statement the condition text
	 * @return the parsed condition
	 * @throws AsiParsingException when the text does not follow the grammar
	 */
	public static Condition parse(String statement) throws AsiParsingException {
		return new Parser(statement).statement();
	}

	/**
	 * @return true for a SCORE FROM condition, false for a boolean one
	 */
	public boolean isScore() {
		return this.parts != null;
	}

	/**
	 * Evaluates the condition.
	 *
	 * @param mutations input mutations such as "184V" or "103KN"
	 * @param comparator decides which input mutations match a condition mutation
	 * @return the outcome, with the mutations behind it
	 * @throws IllegalArgumentException when an input mutation cannot be read
	 */
	public AsiGrammarAdapter evaluate(List<String> mutations, StringMutationComparator comparator) {
		List<StringMutationComparator.Input> inputs = comparator.read(mutations);
		if (this.parts == null) {
			Set<String> matched = this.root.eval(inputs, comparator);
			return new AsiGrammarAdapter(matched != null, matched == null ? Set.of() : matched);
		}
		List<AsiGrammarAdapter.ScoredItem> items = new ArrayList<>();
		for (Part part : this.parts) {
			part.score(inputs, comparator, items);
		}
		return new AsiGrammarAdapter(items);
	}

	/** A boolean expression. */
	private interface Node {
		/** @return the matched input mutations when true (maybe none, e.g. for NOT), null when false */
		Set<String> eval(List<StringMutationComparator.Input> inputs, StringMutationComparator comparator);
	}

	private record MutationNode(String wildType, int position, boolean negated, String aas) implements Node {
		public Set<String> eval(List<StringMutationComparator.Input> inputs, StringMutationComparator comparator) {
			Set<String> matched = new LinkedHashSet<>();
			for (StringMutationComparator.Input input : inputs) {
				if (comparator.matches(this.wildType, this.position, this.negated, this.aas, input)) {
					matched.add(input.text());
				}
			}
			return matched.isEmpty() ? null : matched;
		}
	}

	private record AndNode(List<Node> operands) implements Node {
		public Set<String> eval(List<StringMutationComparator.Input> inputs, StringMutationComparator comparator) {
			Set<String> matched = new LinkedHashSet<>();
			for (Node operand : this.operands) {
				Set<String> one = operand.eval(inputs, comparator);
				if (one == null) {
					return null;
				}
				matched.addAll(one);
			}
			return matched;
		}
	}

	private record OrNode(List<Node> operands) implements Node {
		public Set<String> eval(List<StringMutationComparator.Input> inputs, StringMutationComparator comparator) {
			Set<String> matched = null;
			for (Node operand : this.operands) {
				Set<String> one = operand.eval(inputs, comparator);
				if (one != null) {
					matched = matched == null ? new LinkedHashSet<>() : matched;
					matched.addAll(one);
				}
			}
			return matched;
		}
	}

	private record NotNode(Node operand) implements Node {
		public Set<String> eval(List<StringMutationComparator.Input> inputs, StringMutationComparator comparator) {
			return this.operand.eval(inputs, comparator) == null ? new LinkedHashSet<>() : null;
		}
	}

	private record SelectNode(int atLeast, List<Node> operands) implements Node {
		public Set<String> eval(List<StringMutationComparator.Input> inputs, StringMutationComparator comparator) {
			Set<String> matched = new LinkedHashSet<>();
			int count = 0;
			for (Node operand : this.operands) {
				Set<String> one = operand.eval(inputs, comparator);
				if (one != null) {
					count++;
					matched.addAll(one);
				}
			}
			return count >= this.atLeast ? matched : null;
		}
	}

	/** A part of a SCORE FROM statement. */
	private interface Part {
		/** Adds the matching items of this part to out. */
		void score(List<StringMutationComparator.Input> inputs, StringMutationComparator comparator,
				List<AsiGrammarAdapter.ScoredItem> out);
	}

	private record Item(Node condition, double value) implements Part {
		public void score(List<StringMutationComparator.Input> inputs, StringMutationComparator comparator,
				List<AsiGrammarAdapter.ScoredItem> out) {
			Set<String> matched = this.condition.eval(inputs, comparator);
			if (matched != null) {
				out.add(new AsiGrammarAdapter.ScoredItem(this.value, matched));
			}
		}
	}

	private record MaxGroup(List<Item> items) implements Part {
		public void score(List<StringMutationComparator.Input> inputs, StringMutationComparator comparator,
				List<AsiGrammarAdapter.ScoredItem> out) {
			List<AsiGrammarAdapter.ScoredItem> matching = new ArrayList<>();
			for (Item item : this.items) {
				item.score(inputs, comparator, matching);
			}
			AsiGrammarAdapter.ScoredItem best = null;
			for (AsiGrammarAdapter.ScoredItem candidate : matching) {
				if (best == null || candidate.getScore() > best.getScore()) {
					best = candidate;
				}
			}
			if (best != null) {
				out.add(best);
			}
		}
	}

	private record Token(String kind, String text, int offset) {
	}

	/** Recursive descent parser over the token list. */
	private static final class Parser {

		private final String statement;
		private final List<Token> tokens = new ArrayList<>();
		private int next = 0;

		Parser(String statement) throws AsiParsingException {
			this.statement = statement == null ? "" : statement;
			Matcher m = TOKEN.matcher(this.statement);
			int pos = 0;
			while (true) {
				while (pos < this.statement.length() && Character.isWhitespace(this.statement.charAt(pos))) {
					pos++;
				}
				if (pos == this.statement.length()) {
					break;
				}
				m.region(pos, this.statement.length());
				if (!m.lookingAt()) {
					throw error("unexpected character '" + this.statement.charAt(pos) + "'", pos);
				}
				String kind = m.group("mut") != null ? "mut" : m.group("num") != null ? "num"
						: m.group("word") != null ? "word" : "sym";
				this.tokens.add(new Token(kind, m.group(), pos));
				pos = m.end();
			}
			this.tokens.add(new Token("end", "end of condition", this.statement.length()));
		}

		Condition statement() throws AsiParsingException {
			Condition condition;
			if (peekIs("SCORE")) {
				next++;
				expect("FROM");
				expect("(");
				List<Part> parts = new ArrayList<>();
				do {
					parts.add(part());
				} while (accept(","));
				expect(")");
				condition = new Condition(null, parts);
			} else {
				condition = new Condition(or(), null);
			}
			if (!peek().kind().equals("end")) {
				throw error("unexpected '" + peek().text() + "'", peek().offset());
			}
			return condition;
		}

		private Part part() throws AsiParsingException {
			if (!accept("MAX")) {
				return item();
			}
			expect("(");
			List<Item> items = new ArrayList<>();
			do {
				items.add(item());
			} while (accept(","));
			expect(")");
			return new MaxGroup(items);
		}

		private Item item() throws AsiParsingException {
			Node condition = or();
			expect("=>");
			Token value = take("num", "a score");
			return new Item(condition, Double.parseDouble(value.text()));
		}

		private Node or() throws AsiParsingException {
			List<Node> operands = new ArrayList<>(List.of(and()));
			while (accept("OR")) {
				operands.add(and());
			}
			return operands.size() == 1 ? operands.get(0) : new OrNode(operands);
		}

		private Node and() throws AsiParsingException {
			List<Node> operands = new ArrayList<>(List.of(not()));
			while (accept("AND")) {
				operands.add(not());
			}
			return operands.size() == 1 ? operands.get(0) : new AndNode(operands);
		}

		private Node not() throws AsiParsingException {
			return accept("NOT") ? new NotNode(not()) : primary();
		}

		private Node primary() throws AsiParsingException {
			if (accept("(")) {
				Node inner = or();
				expect(")");
				return inner;
			}
			if (accept("SELECT")) {
				expect("ATLEAST");
				Token count = take("num", "a whole number");
				if (!count.text().matches("\\d+")) {
					throw error("expected a whole number after ATLEAST but found '" + count.text() + "'",
							count.offset());
				}
				expect("FROM");
				expect("(");
				List<Node> operands = new ArrayList<>();
				do {
					operands.add(or());
				} while (accept(","));
				expect(")");
				return new SelectNode(Integer.parseInt(count.text()), operands);
			}
			return mutation(take("mut", "a mutation such as 184V"));
		}

		private Node mutation(Token token) throws AsiParsingException {
			Matcher m = MUTATION.matcher(token.text());
			if (!m.matches()) {
				throw error("cannot read mutation '" + token.text() + "'", token.offset());
			}
			String aas = m.group(4);
			for (char aa : aas.toCharArray()) {
				if (AMINO_ACIDS.indexOf(aa) < 0) {
					throw error("unknown amino acid '" + aa + "' in mutation '" + token.text() + "'", token.offset());
				}
			}
			return new MutationNode(m.group(1), Integer.parseInt(m.group(2)), m.group(3) != null, aas);
		}

		private Token peek() {
			return this.tokens.get(this.next);
		}

		private boolean peekIs(String text) {
			Token token = peek();
			return !token.kind().equals("end") && !token.kind().equals("mut") && token.text().equals(text);
		}

		private boolean accept(String text) {
			if (peekIs(text)) {
				this.next++;
				return true;
			}
			return false;
		}

		private void expect(String text) throws AsiParsingException {
			if (!accept(text)) {
				throw error("expected '" + text + "' but found '" + peek().text() + "'", peek().offset());
			}
		}

		private Token take(String kind, String description) throws AsiParsingException {
			Token token = peek();
			if (!token.kind().equals(kind)) {
				throw error("expected " + description + " but found '" + token.text() + "'", token.offset());
			}
			this.next++;
			return token;
		}

		private AsiParsingException error(String problem, int offset) {
			return new AsiParsingException("Cannot parse condition \"" + this.statement + "\": " + problem
					+ " at character " + (offset + 1));
		}
	}
}
