package edu.stanford.hiv.algorithm;

import edu.stanford.hiv.algorithm.sequence.Difference;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Class representing scores at a single position.  Maintains a map between
 * amino acid codes at that position, and the score that position receives
 * for that AA.  Also keeps track of the wild-type sequence for determining
 * if wild-type sequence counts when applying scoring.
 *
 */
public class PositionScores {
	
	/** Store scores as a map for ease of use between AA codes and scores. */
	private HashMap<String, Double> scores;
	
	/** Position of these scores. */
	private int position;
	
	/** Wild type sequence for determining presence of WT mutations. */
	private String wildType;

	/**
	 * Create a position scores object.
	 *
	 * @param position
	 * @param wildType
	 */
	public PositionScores(int position, String wildType) {
		this.scores = new HashMap<String, Double>();
		this.position = position;
		this.wildType = wildType;
	}
	
	/**
	 * Add a score.
	 *
	 * @param aaCode
	 * @param score
	 */
	public void addScore(String aaCode, double score) {
		this.scores.put(aaCode, score);
		return;
	}
	
	/**
	 * Get the position of these scores.
	 *
	 * @return
	 */
	public int getPosition() {
		return this.position;
	}
	
	/**
	 * Get the WT string.
	 *
	 * @return
	 */
	public String getWildType() {
		return this.wildType;
	}

	/**
	 * Get scores mapping as an entry set.
	 * 
	 * @return
	 */
	public Set<Map.Entry<String, Double>> getPositionScoreMappings() {
		// The returned set is backed by the score map, so removing entries through it changes
		// later scoring.
		return this.scores.entrySet();
	}
	
	/**
	 * Determine the score for a given difference for this position.
	 *
	 * @param d
	 * @return
	 */
	public double determineScore(Difference d) {
	    // Returns the highest non-negative matching score. A negative score is used only when no
	    // atypical symbol and no wild type are present and nothing positive matched. Matching is
	    // by substring containment, so a multi-letter difference string can match several keys.
	    boolean atypicalPresent;
		int pos = d.getPosition();
		// Check position
		if (pos != this.position) {
			return 0.0;
		}
		
		// Check for the presence of WT
		if (d.getDifferenceString().equals(this.wildType)) {
			// A difference made up only of the wild type scores zero.
			return 0.0;
		}
		// A mixture that includes the wild type halves the Z score and blocks negative scores.
		boolean wildTypePresent = d.getDifferenceString().contains(this.wildType);
		
		// Check presence of non-typical mutation
		atypicalPresent = checkForAtypicalMutations(d);
		
		// Iterate over all scored AAs, checking if present in difference.
		double score = 0.0;
		double maxScore = 0.0;			// Keep track of maximum score for this position
		
		for (String aa : this.scores.keySet()) {
			// If current AA is Z, then check d for atypical mutations.
			if (aa.equals("Z")) {
				if (atypicalPresent) {
					score = this.scores.get(aa).doubleValue();
					if (wildTypePresent) {
						// For example, Z scored 10 with the wild type mixed in gives 5.
						score = score/2.0;
					}
					if (score > maxScore) {
						maxScore = score;
					}
				}
				continue;
			}
			
			if (d.getDifferenceString().contains(aa)) {
				score = this.scores.get(aa).doubleValue();
				
				// Positive thresholds apply directly
				if (score >= 0.0) {
					if (score > maxScore) {
						maxScore = score;
					}
				}
				// Negative thresholds require check for typical muts - if no atypical and no wild-type,
				// then apply it at the bottom
				else {
					if (!atypicalPresent && !wildTypePresent) {
						// The first negative score replaces the starting 0.0. Later negatives
						// replace it only if greater, and any later positive match overrides it.
						if (maxScore == 0.0 || score > maxScore) {
							maxScore = score;
						}
					}
				}
			}
		}

		return maxScore;
	}

	/**
	 * Return the typical mutations as a hash.
	 *
	 * @return
	 */
	private HashMap<String, Integer> getTypicalMuts() {
		
		// The values are unused markers; only the keys are consulted.
		HashMap<String, Integer> typical = new HashMap<String, Integer>();
		
		for (String mut : this.scores.keySet()) {
			if (mut.equals("Z")) {
				continue;
			}
			typical.put(mut, 1);
		}
		
		return typical;
	}

	/**
	 * Look for atypical mutations as a non-existent key in the hashtable.
	 *
	 * @param d
	 * @return
	 */
	private boolean checkForAtypicalMutations(Difference d) {
		
		// Get differences at this position
		String[] diffs = d.getDifferences_clean(); 
		
		// "Z" is left out of the typical keys, so a cleaned symbol equal to "Z" counts as
		// atypical.
		HashMap<String, Integer> typicalMuts = getTypicalMuts();
		boolean atypical = false;
		
		// One unmatched symbol is enough. An empty array gives false.
		for (String symbol : diffs) {
			if (!typicalMuts.containsKey(symbol)) {
				atypical = true;
			}
		}
		
		return atypical;
	}
}
