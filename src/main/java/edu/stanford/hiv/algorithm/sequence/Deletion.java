package edu.stanford.hiv.algorithm.sequence;

import edu.stanford.hiv.algorithm.sequence.align.GenewiseAlign;

/**
 * A consensus amino acid without nucleotides in a GenewiseAlign alignment.
 */
public class Deletion extends AminoAcid_TLIU {

	private int position;

	/**
	 * @param index the alignment column
	 * @param position the consensus position
	 */
	public Deletion(int index, int position, String na, String aa) throws SequenceException {
		super(na, aa);
		this.position = position;
	}

	@Override
	public String getTranslatedNucleicAcid() {
		return "d";
	}

	@Override
	public int getPosition(GenewiseAlign align) {
		return this.position;
	}
}
