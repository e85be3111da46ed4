package edu.stanford.hiv.algorithm;

/**
 * The score of one drug: its partial scores and the resistance level they give.
 */
public class DrugScore {

	/** Level texts, by level order 1 to 5. */
	private static final String[] levelTexts = { null, "Susceptible", "Potential low-level resistance",
			"Low-level resistance", "Intermediate resistance", "High-level resistance" };

	private PartialScores partialScores;
	private int levelOrder;
	private String levelSIR;
	private String levelText;

	/**
	 * Level from the total score: below 10 susceptible, 10 to 14 potential low-level, 15 to 29
	 * low-level, 30 to 59 intermediate, 60 and above high-level resistance.
	 */
	public DrugScore(PartialScores partialScores) {
		this.partialScores = partialScores;
		double score = partialScores.getTotalScore();
		// Lower bounds are inclusive: 14.9 gives level 2, 15 gives 3, 59.9 gives 4 and 60 gives 5.
		if (score >= 60) {
			this.levelOrder = 5;
		} else if (score >= 30) {
			this.levelOrder = 4;
		} else if (score >= 15) {
			this.levelOrder = 3;
		} else if (score >= 10) {
			this.levelOrder = 2;
		} else {
			this.levelOrder = 1;
		}
		this.levelText = levelTexts[this.levelOrder];
		// Level 5 is R, levels 3 and 4 are I, and levels 1 and 2 are S.
		this.levelSIR = this.levelOrder == 5 ? "R" : (this.levelOrder >= 3 ? "I" : "S");
	}

	/**
	 * Level as the ASI rules gave it.
	 */
	public DrugScore(PartialScores partialScores, int levelOrder, String levelSIR, String levelText) {
		// Nothing is checked here; getResistanceLevelDefined tells whether the level is within 1
		// to 5.
		this.partialScores = partialScores;
		this.levelOrder = levelOrder;
		this.levelSIR = levelSIR;
		this.levelText = levelText;
	}

	/** The total of the partial scores. */
	public double getRawScore() {
		return this.partialScores.getTotalScore();
	}

	public PartialScores getPartialScores() {
		return this.partialScores;
	}

	public int getLevelOrder() {
		return this.levelOrder;
	}

	public String getLevelSIR() {
		return this.levelSIR;
	}

	public int getResistanceLevel() {
		return this.levelOrder;
	}

	/** Whether the level is one of the five levels. */
	public boolean getResistanceLevelDefined() {
		return this.levelOrder >= 1 && this.levelOrder <= 5;
	}

	public String getResistanceLevelText() {
		return this.levelText;
	}

	/** S, I or R. */
	public String get3StepResistanceLevel() {
		return this.levelSIR;
	}
}
