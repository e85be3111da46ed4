package edu.stanford.hiv.algorithm.sequence;

/**
 * A column of a GenewiseAlign alignment whose nucleotides break the reading frame.
 */
public class FrameShift extends AminoAcid_TLIU {

	/**
	 * @param index the alignment column
	 * @param position the consensus position counted over all columns; {@link #getPosition}
	 *        counts the merged columns instead, so inserted columns before it do not shift it
	 */
	public FrameShift(int index, int position, String na, String aa) throws SequenceException {
		super(na, aa);
	}

	@Override
	public String getTranslatedNucleicAcid() {
		// Always X, so the column reads as unknown whatever its nucleotides.
		return "X";
	}
}
