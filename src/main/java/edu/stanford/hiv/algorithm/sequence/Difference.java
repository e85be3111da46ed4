package edu.stanford.hiv.algorithm.sequence;

import edu.stanford.hiv.algorithm.AlgorithmException;
import edu.stanford.hiv.algorithm.inputs.IMutationClassificationFile;
import edu.stanford.hiv.algorithm.inputs.InputFactory;
import edu.stanford.hiv.utilities.Constants;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One difference from the consensus at one position of a gene: a substitution (possibly a
 * mixture), an insertion after the position or a deletion of the position. Differences typed in
 * as text, like "M184V", "184VI", "T69i" or "67d", carry no nucleotides; differences found in a
 * sequence also carry the codon and the inserted nucleotides.
 */
public class Difference {

	/**
	 * The kinds of difference; reports print them in lower case.
	 */
	public enum DifferenceType {
		MUTATION,
		INSERTION,
		DELETION
	};

	/** Optional wild type, position, amino acids (with * and X), then an optional i or d. */
	private static final Pattern mutationPattern = Pattern.compile("([A-Z])?(\\d+)([A-Z*]*)([id]?)");

	private int position;
	private String wildType;
	private DifferenceType type;
	/** The amino acids at the position, with * for a stop and i or d for an indel. */
	private String diffString;
	/** As translated from a sequence; null for differences typed in as text. */
	private String originalDifferenceString = null;
	private String nucleicAcid = null;
	private String aminoAcidInsertionBase = null;
	private String insertionNucleicAcid = null;
	private String insertionAminoAcid = null;

	/**
	 * Parses a mutation string such as "M184V", "184V", "M184VI", "T69i", "T69SSi" or "67d". Without
	 * a wild type letter the wild type is read from the gene's consensus. For an insertion the
	 * letters before the i are the inserted amino acids.
	 *
	 * @param mutation the mutation string
	 * @param geneName PR, RT or IN
	 * @throws SequenceException when the string is not a mutation or the position is outside the
	 *           consensus
	 */
	public Difference(String mutation, String geneName) throws SequenceException {
		// Null becomes "", which does not match and so throws SequenceException.
		Matcher m = mutationPattern.matcher(mutation == null ? "" : mutation.trim());
		// Rejects a bare position such as "184", and a deletion with letters such as "67Vd".
		if (!m.matches() || (m.group(3).length() == 0 && m.group(4).length() == 0)
				|| (m.group(4).equals("d") && m.group(3).length() > 0)) {
			throw new SequenceException("Invalid mutation: " + mutation);
		}
		// A position with more digits than an int holds makes parseInt throw NumberFormatException
		// rather than SequenceException.
		this.position = Integer.parseInt(m.group(2));
		// The gene is consulted only when the wild type letter is missing; the one-argument
		// constructor then throws.
		this.wildType = m.group(1) != null ? m.group(1) : consensusAt(geneName, this.position);
		if (m.group(4).equals("i")) {
			this.type = DifferenceType.INSERTION;
			this.insertionAminoAcid = m.group(3);
			// The inserted amino acids are kept apart, so "T69SSi" prints as T69i.
			this.diffString = "i";
		} else if (m.group(4).equals("d")) {
			this.type = DifferenceType.DELETION;
			this.diffString = "d";
		} else {
			this.type = DifferenceType.MUTATION;
			// Every letter is kept, a wild type letter in a mixture included;
			// getCleanDifferenceString removes it.
			this.diffString = m.group(3);
		}
	}

	/**
	 * Parses a mutation string that names its wild type, such as "M184V".
	 */
	public Difference(String mutation) throws SequenceException {
		this(mutation, null);
	}

	/**
	 * A difference found in a sequence.
	 *
	 * @param position consensus position
	 * @param wildType consensus amino acid
	 * @param type kind of difference
	 * @param aminoAcids the translated codon at the position (ignored for a deletion)
	 * @param nucleicAcid the codon at the position
	 * @param insertionNucleicAcid the inserted nucleotides, for an insertion
	 * @param insertionAminoAcid their translation, for an insertion
	 */
	public Difference(int position, String wildType, DifferenceType type, String aminoAcids,
			String nucleicAcid, String insertionNucleicAcid, String insertionAminoAcid) {
		this.position = position;
		this.wildType = wildType;
		this.type = type;
		this.nucleicAcid = nucleicAcid;
		if (type == DifferenceType.DELETION) {
			// aminoAcids is ignored for a deletion.
			this.diffString = "d";
			this.originalDifferenceString = "d";
		} else if (type == DifferenceType.INSERTION) {
			this.aminoAcidInsertionBase = aminoAcids;
			this.insertionNucleicAcid = insertionNucleicAcid;
			this.insertionAminoAcid = insertionAminoAcid;
			// A wild type codon gives just "i". Example: wild type T, codon T, inserted SS gives
			// "i" and original "T_SS"; codon S gives "Si".
			this.diffString = (aminoAcids.equals(wildType) ? "" : aminoAcids) + "i";
			this.originalDifferenceString = aminoAcids + "_" + insertionAminoAcid;
		} else {
			this.diffString = aminoAcids;
			this.originalDifferenceString = aminoAcids;
		}
	}

	private static String consensusAt(String geneName, int position) throws SequenceException {
		try {
			for (Constants.GeneName gene : Constants.GeneName.values()) {
				if (gene.toString().equals(geneName)) {
					return Gene.consensusFile(gene).getConsensusAtPosition(position).getCode();
				}
			}
			// Thrown when the gene is null or names no GeneName.
			throw new SequenceException("No wild type and no gene given for position " + position);
		} catch (SequenceException e) {
			// Caught first so its own message passes through unchanged.
			throw e;
		} catch (AlgorithmException e) {
			throw new SequenceException(e.getMessage());
		} catch (IOException e) {
			throw new SequenceException("Could not read the consensus: " + e.getMessage());
		}
	}

	public int getPosition() {
		return this.position;
	}

	public String getWildType() {
		return this.wildType;
	}

	public DifferenceType getType() {
		return this.type;
	}

	/**
	 * The amino acids as scored, with i or d for an indel and without stops.
	 */
	public String getDifferenceString() {
		// For example, "V*" scores as "V".
		return this.diffString.replace("*", "");
	}

	/**
	 * The amino acids with stops; the reports write wild type + position + this.
	 */
	public String getDifferenceString_wStops() {
		return this.diffString;
	}

	/**
	 * What the ASI rules see after the position, e.g. V, VI, i or d.
	 */
	public String getDiffString() {
		return this.diffString;
	}

	/**
	 * Replaces the amino acids, as when mixtures at one position are combined.
	 */
	public void setDiffString(String diffString) {
		// Changes toString, equals and hashCode, so a Difference must not be changed while it is
		// held as a hash key.
		this.diffString = diffString;
	}

	/**
	 * The translation as found in the sequence (base_inserted for an insertion, e.g. S_SS); for
	 * differences typed in as text, the amino acids.
	 */
	public String getOriginalDifferenceString() {
		// Differences typed in as text fall back to diffString.
		return this.originalDifferenceString != null ? this.originalDifferenceString : this.diffString;
	}

	/**
	 * The scored amino acids without the wild type; "" when only the wild type is present.
	 */
	public String getCleanDifferenceString() {
		// Every occurrence of the wild type is removed: with wild type M, "MV" gives "V" and "M"
		// gives "".
		return getDifferenceString().replace(this.wildType, "");
	}

	/**
	 * The symbols of the clean difference string, one per element.
	 */
	public String[] getDifferences_clean() {
		String clean = getCleanDifferenceString();
		String[] symbols = new String[clean.length()];
		for (int i = 0; i < clean.length(); i++) {
			symbols[i] = clean.substring(i, i + 1);
		}
		return symbols;
	}

	/**
	 * All amino acid symbols, i and d included, that the difference string does not hold.
	 */
	public String getNegatedAAs() {
		StringBuilder negated = new StringBuilder();
		for (String aa : Constants.allAminoAcidsArray) {
			// A plain substring test, one symbol at a time.
			if (!this.diffString.contains(aa)) {
				negated.append(aa);
			}
		}
		return negated.toString();
	}

	/** The codon at the position; null for differences typed in as text. */
	public String getNucleicAcid() {
		return this.nucleicAcid;
	}

	/** For an insertion, the translated codon at the position. */
	public String getAminoAcidInsertionBase() {
		return this.aminoAcidInsertionBase;
	}

	/** For an insertion, the inserted nucleotides. */
	public String getInsertionNucleicAcid() {
		return this.insertionNucleicAcid;
	}

	/** For an insertion, the inserted amino acids. */
	public String getInsertionAminoAcid() {
		return this.insertionAminoAcid;
	}

	/**
	 * The mutation category of the amino acids at a position, from the classification files.
	 *
	 * @param geneName the gene
	 * @param position the position
	 * @param aas the amino acids, wild type left out
	 * @return the category, or OTHER when none applies
	 */
	public static Constants.MutationType getMutationClassification(Constants.GeneName geneName, int position, String aas) {
		// An IOException is printed and gives OTHER, the same as no classification.
		try {
			InputFactory inputs = InputFactory.getInstance();
			IMutationClassificationFile[] files = null;
			Constants.MutationType[] types = null;
			if (geneName == Constants.GeneName.PR) {
				files = new IMutationClassificationFile[] { inputs.getClassificationFilePIMAJOR(), inputs.getClassificationFilePIMINOR() };
				types = new Constants.MutationType[] { Constants.MutationType.PI_MAJOR, Constants.MutationType.PI_MINOR };
			} else if (geneName == Constants.GeneName.RT) {
				files = new IMutationClassificationFile[] { inputs.getClassificationFileNRTI(), inputs.getClassificationFileNNRTI() };
				types = new Constants.MutationType[] { Constants.MutationType.NRTI, Constants.MutationType.NNRTI };
			} else if (geneName == Constants.GeneName.IN) {
				files = new IMutationClassificationFile[] { inputs.getClassificationFileINIMAJOR(), inputs.getClassificationFileINIMINOR() };
				types = new Constants.MutationType[] { Constants.MutationType.INI_MAJOR, Constants.MutationType.INI_MINOR };
			} else {
				return Constants.MutationType.OTHER;
			}
			// The earlier file wins, so a position listed as both major and minor counts as major.
			for (int i = 0; i < files.length; i++) {
				if (files[i].isType(position, aas)) {
					return types[i];
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return Constants.MutationType.OTHER;
	}

	/**
	 * Wild type, position and amino acids, e.g. M184V, M184VI, T69Si or K65d.
	 */
	@Override
	public String toString() {
		// An insertion prints as i without its inserted amino acids.
		return this.wildType + this.position + this.diffString;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof Difference)) {
			return false;
		}
		Difference d = (Difference) other;
		// Nucleotides and inserted amino acids are ignored, so two T69Si insertions with different
		// inserted residues are equal.
		return this.position == d.position && this.type == d.type && this.wildType.equals(d.wildType)
				&& this.diffString.equals(d.diffString);
	}

	@Override
	public int hashCode() {
		// Built from the fields that equals compares, so equal differences hash alike.
		return toString().hashCode();
	}
}
