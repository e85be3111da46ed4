package edu.stanford.hiv.algorithm.sequence;

import edu.stanford.hiv.algorithm.sequence.align.GenewiseAlign;
import edu.stanford.hiv.algorithm.sequence.align.LapAlign;

/**
 * One column of a GenewiseAlign alignment: the nucleotides aligned to one consensus amino acid
 * (the wild type, "-" for an inserted column).
 */
public class AminoAcid_TLIU {

	public String wildType;
	protected String nucleicAcid;

	/**
	 * @param na the aligned nucleotides (null when only the amino acid is known)
	 * @param aa the consensus amino acid
	 */
	public AminoAcid_TLIU(String na, String aa) throws SequenceException {
		if (aa == null || aa.length() != 1) {
			throw new SequenceException("Invalid amino acid: " + aa);
		}
		// A null na is stored as "", so translation and the prefix and suffix joins need no null
		// check.
		this.nucleicAcid = na == null ? "" : na;
		this.wildType = aa;
	}

	public String getNucleicAcid() {
		return this.nucleicAcid;
	}

	public String getWildType() {
		return this.wildType;
	}

	/** The translated nucleotides, X for an unknown codon. */
	public String getTranslatedNucleicAcid() {
		return LapAlign.translate(this.nucleicAcid.trim(), false);
	}

	/** The first translated amino acid, X when there is none. */
	public char getOneLetterAA() {
		String aa = getTranslatedNucleicAcid();
		// An empty translation reads as X.
		return aa.length() == 0 ? 'X' : aa.charAt(0);
	}

	/**
	 * The consensus position: the alignment's first position plus the columns before this one
	 * that stand for a consensus amino acid.
	 */
	public int getPosition(GenewiseAlign align) {
		int position = align.getFirstAAposition();
		for (AminoAcid_TLIU aa : align.aminoAcids) {
			// The columns are compared by identity; a column not in the list counts every
			// non-inserted column.
			if (aa == this) {
				break;
			}
			// Only the exact class Insertion adds nothing; Deletion, FrameShift and plain columns
			// add one. Example: first position 10, then columns M, Insertion, K gives K position
			// 11.
			position += aa.getClass() == Insertion.class ? 0 : 1;
		}
		return position;
	}

	/** Takes the column before this one in: its nucleotides go first and its wild type is kept. */
	public void prefixAminoAcid(AminoAcid_TLIU aa) {
		this.nucleicAcid = aa.getNucleicAcid() + this.nucleicAcid;
		// The merged column takes the earlier column's wild type.
		this.wildType = aa.getWildType();
	}

	/** Takes the column after this one in: its nucleotides go last. */
	public void suffixAminoAcid(AminoAcid_TLIU aa) {
		this.nucleicAcid = this.nucleicAcid + aa.getNucleicAcid();
	}
}
