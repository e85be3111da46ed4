package edu.stanford.hiv.algorithm;

import edu.stanford.hiv.algorithm.sequence.Difference;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Class representing partial scores for the GSS algorithm.  Maintains a map between
 * a specific difference, and the score assigned to it.
 *
 */
public class PartialScores {
	
	/** Store partial scores as a map for ease of use. */
	private HashMap<Difference, Double> scores;
	
	/**
	 * Create a partial scores object.
	 *
	 */
	public PartialScores() {
		this.scores = new HashMap<Difference, Double>();
	}
	
	/**
	 * Get scores as a map between Differences and scores.
	 * 
	 * @return
	 */
	public HashMap<Difference, Double> getPartialScores() {
		// Returns the live map rather than a copy, so changes made by a caller alter what
		// getTotalScore adds up.
		return this.scores;
	}
	
	
	/**
	 * Set a partial score.
	 *
	 * @param d
	 * @param score
	 */
	public void addPartialScore(Difference d, double score) {
		this.scores.put(d, score);
		return;
	}
	
	/**
	 * Set the partial score to the maximum between the current partial score and the new one.
	 *
	 * @param d
	 * @param score
	 */
	public void addPartialScoreMax(Difference d, double score) {
		// Keeps at most one entry per position. The first stored Difference found at d's position
		// is the one compared against, whatever its difference string.
		Difference diff_atSamePosition = null;
		
		Iterator<Map.Entry<Difference, Double>> iter = this.scores.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Difference, Double> pair = iter.next();
			if (pair.getKey().getPosition() == d.getPosition()) {
				diff_atSamePosition = pair.getKey();
				break;
			}
		}
		if (diff_atSamePosition == null) {    // No previous entry
			this.scores.put(d, score);
		} else {    // Need to choose one with higher score
			// Only a strictly higher score replaces the stored entry. On a tie the earlier
			// Difference stays.
			if (score > this.scores.get(diff_atSamePosition).doubleValue()) {
				this.scores.remove(diff_atSamePosition);
				this.scores.put(d, score);
			}
		}
	}
	
	/**
	 * Set the partial score to a very low value.
	 *
	 * @param d
	 */
	public void addPartialScoreMax(Difference d) {
		// No position check here. While this entry is present, getTotalScore returns negative
		// infinity unless another entry is positive infinity.
		double score = Double.NEGATIVE_INFINITY;
		this.scores.put(d, score);
	}
	
	/**
	 * Get the total score from the list.
	 *
	 * @return
	 */
	public double getTotalScore() {
		// An empty map totals 0.0.
		double totalScore = 0.0;
		
		Iterator<Map.Entry<Difference, Double>> it = this.scores.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Difference, Double> pairs = it.next();
			totalScore += pairs.getValue().doubleValue();
		}
		
		return totalScore;
	}
}
