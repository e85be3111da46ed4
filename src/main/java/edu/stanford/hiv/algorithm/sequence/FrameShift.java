package edu.stanford.hiv.algorithm.sequence;

import edu.stanford.hiv.algorithm.sequence.align.GenewiseAlign;

/**
 * A column of a GenewiseAlign alignment whose nucleotides break the reading frame.
 */
public class FrameShift extends AminoAcid_TLIU {

	private int position;

	/**
	 * @param index the alignment column
	 * @param position the consensus position
	 */
	public FrameShift(int index, int position, String na, String aa) throws SequenceException {
		super(na, aa);
		this.position = position;
	}

	@Override
	public String getTranslatedNucleicAcid() {
		return "X";
	}

	@Override
	public int getPosition(GenewiseAlign align) {
		return this.position;
	}
}
