/*
 * Stand-in for the outside ASI interpreter library (org.fstrf.stanfordAsiInterpreter), which no
 * registry serves. Written for this project from its callers only (StanfordAlgorithm_usingFSTRF
 * and AbstractReport.setAlgorithm); it is not the published interpreter.
 */
package org.fstrf.stanfordAsiInterpreter.resistance.definition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.fstrf.stanfordAsiInterpreter.resistance.AsiParsingException;

/**
 * Maps a score to a level, e.g. "-INF TO 9 =&gt; 1, 10 TO 14 =&gt; 2, 15 TO INF =&gt; 3". Both
 * bounds of a band are included; the first band holding the score wins.
 */
public class ScoreRange {

	private static final String BOUND = "-?INF|-?\\d+(?:\\.\\d+)?";
	private static final Pattern BAND = Pattern.compile(
			"\\s*(" + BOUND + ")\\s+TO\\s+(" + BOUND + ")\\s*=>\\s*(\\d+)\\s*");

	private record Band(double min, double max, LevelDefinition level) {
	}

	private final List<Band> bands = new ArrayList<>();

	/**
	 * @param text the range, with or without enclosing parentheses
	 * @param levels the defined levels by order
	 * @throws AsiParsingException when the text cannot be read or names an undefined level
	 */
	public ScoreRange(String text, Map<Integer, LevelDefinition> levels) throws AsiParsingException {
		String body = text.trim();
		if (body.startsWith("(") && body.endsWith(")")) {
			body = body.substring(1, body.length() - 1);
		}
		for (String band : body.split(",")) {
			Matcher m = BAND.matcher(band);
			if (!m.matches()) {
				throw new AsiParsingException("Cannot read score range \"" + text.trim() + "\": expected"
						+ " 'low TO high => level' but found \"" + band.trim() + "\"");
			}
			double min = bound(m.group(1));
			double max = bound(m.group(2));
			LevelDefinition level = levels.get(Integer.parseInt(m.group(3)));
			if (level == null) {
				throw new AsiParsingException("Score range \"" + text.trim() + "\" names level " + m.group(3)
						+ ", which has no LEVEL_DEFINITION");
			}
			if (min > max) {
				throw new AsiParsingException("Score range \"" + text.trim() + "\" has a band whose low end is"
						+ " above its high end: \"" + band.trim() + "\"");
			}
			this.bands.add(new Band(min, max, level));
		}
	}

	private static double bound(String text) {
		return switch (text) {
			case "INF" -> Double.POSITIVE_INFINITY;
			case "-INF" -> Double.NEGATIVE_INFINITY;
			default -> Double.parseDouble(text);
		};
	}

	/**
	 * @param score a score
	 * @return the level of the first band holding the score, or null when none does
	 */
	public LevelDefinition levelFor(double score) {
		for (Band band : this.bands) {
			if (band.min() <= score && score <= band.max()) {
				return band.level();
			}
		}
		return null;
	}
}
