package edu.stanford.hiv.algorithm.sequence;

/**
 * A consensus amino acid without nucleotides in a GenewiseAlign alignment.
 */
public class Deletion extends AminoAcid_TLIU {

	/**
	 * @param index the alignment column
	 * @param position the consensus position counted over all columns; {@link #getPosition}
	 *        counts the merged columns instead, so inserted columns before it do not shift it
	 */
	public Deletion(int index, int position, String na, String aa) throws SequenceException {
		super(na, aa);
	}

	@Override
	public String getTranslatedNucleicAcid() {
		// Always d, whatever nucleotides the column holds, so getOneLetterAA gives 'd'.
		return "d";
	}
}
