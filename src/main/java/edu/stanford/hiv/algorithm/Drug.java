package edu.stanford.hiv.algorithm;

import edu.stanford.hiv.algorithm.inputs.InputFactory;
import edu.stanford.hiv.algorithm.sequence.Difference;
import edu.stanford.hiv.algorithm.sequence.Gene;
import edu.stanford.hiv.utilities.Constants;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A drug with its class, its code and the scores the score files give mutations at each position.
 * Drugs sort by class, then by code.
 */
public class Drug implements Comparable<Drug> {

	private Constants.DrugClass type;
	private String name;
	private String fullName = null;
	/**
	 * A TreeMap, so getScoreMappings iterates in position order.
	 */
	private TreeMap<Integer, PositionScores> positionScores = new TreeMap<Integer, PositionScores>();

	/**
	 * @param drugClass PI, NRTI, NNRTI or INI
	 * @param code the drug code, e.g. 3TC
	 */
	public Drug(String drugClass, String code) {
		this.type = Constants.getDrugClass(drugClass);
		this.name = code;
	}

	/**
	 * @param drugClass PI, NRTI, NNRTI or INI
	 * @param code the drug code, e.g. 3TC
	 * @param fullName the generic name, e.g. lamivudine
	 */
	public Drug(String drugClass, String code, String fullName) {
		this(drugClass, code);
		this.fullName = fullName;
	}

	/** The drug code. */
	public String getName() {
		return this.name;
	}

	public Constants.DrugClass getType() {
		return this.type;
	}

	/**
	 * The full name given at construction, else the name the drug names file gives the code.
	 */
	public String getGenericName() {
		if (this.fullName != null) {
			return this.fullName;
		}
		try {
			// Any failure reading the names file gives null rather than an exception.
			return InputFactory.getInstance().getTDFDrugNamesFile().getDrugName(this.name);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Scores an amino acid (or i, d, or Z for any atypical one) at a position.
	 */
	public void addPositionScore(int position, String aa, double score) throws IOException, AlgorithmException {
		PositionScores scores = this.positionScores.get(position);
		if (scores == null) {
			// PI maps to PR and INI to IN; every other class, NRTI and NNRTI included, maps to RT.
			Constants.GeneName gene = this.type == Constants.DrugClass.PI ? Constants.GeneName.PR
					: this.type == Constants.DrugClass.INI ? Constants.GeneName.IN : Constants.GeneName.RT;
			// The consensus amino acid is looked up only when a position is scored for the first
			// time.
			scores = new PositionScores(position, Gene.consensusFile(gene).getConsensusAtPosition(position).getCode());
			this.positionScores.put(position, scores);
		}
		scores.addScore(aa, score);
	}

	/** The scores by position, in position order. */
	public Set<Map.Entry<Integer, PositionScores>> getScoreMappings() {
		return this.positionScores.entrySet();
	}

	/**
	 * Scores each difference at a scored position but an unknown (X) one; differences that score zero
	 * are left out.
	 */
	public PartialScores computePartialScores(Difference[] diffs) {
		PartialScores partialScores = new PartialScores();
		if (diffs == null) {
			return partialScores;
		}
		for (Difference d : diffs) {
			PositionScores scores = this.positionScores.get(d.getPosition());
			// Unknown (X) amino acids and unscored positions add nothing.
			if (scores != null && !d.getDiffString().equals("X")) {
				double score = scores.determineScore(d);
				// Zero scores are dropped, so the partial scores list only the differences that
				// count.
				if (score != 0.0) {
					partialScores.addPartialScore(d, score);
				}
			}
		}
		return partialScores;
	}

	/**
	 * Whether the drug's gene is present: PR for PI, RT for NRTI and NNRTI. INI drugs are not
	 * decided by these flags.
	 */
	public boolean genePresent(boolean prPresent, boolean rtPresent) {
		if (this.type == Constants.DrugClass.PI) {
			return prPresent;
		} else if (this.type == Constants.DrugClass.NRTI || this.type == Constants.DrugClass.NNRTI) {
			return rtPresent;
		}
		// INI drugs, and any other class, always count as present.
		return true;
	}

	@Override
	public int compareTo(Drug other) {
		// Classes compare in DrugClass declaration order.
		int byType = this.type.compareTo(other.type);
		return byType != 0 ? byType : this.name.compareTo(other.name);
	}

	@Override
	public boolean equals(Object other) {
		// Agrees with compareTo and hashCode: only class and code count, while the full name and
		// scores are ignored.
		return other instanceof Drug && compareTo((Drug) other) == 0;
	}

	@Override
	public int hashCode() {
		return this.type.hashCode() * 31 + this.name.hashCode();
	}

	@Override
	public String toString() {
		return this.name;
	}
}
