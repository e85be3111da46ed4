package edu.stanford.hiv.algorithm.sequence;

/**
 * Inserted nucleotides in a GenewiseAlign alignment, after a consensus amino acid once merged.
 */
public class Insertion extends AminoAcid_TLIU {

	public Insertion(String na, String aa) throws SequenceException {
		super(na, aa);
	}

	/** The translated nucleotides followed by i. */
	@Override
	public String getTranslatedNucleicAcid() {
		// The trailing i marks the residue as inserted, so a translation K reads Ki.
		return super.getTranslatedNucleicAcid() + "i";
	}
}
