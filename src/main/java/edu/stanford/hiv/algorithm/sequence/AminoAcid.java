package edu.stanford.hiv.algorithm.sequence;

import edu.stanford.hiv.utilities.Constants;

/**
 * One amino acid, by its one-letter code (or i/d for an insertion or deletion).
 */
public class AminoAcid {

	private String code;

	/**
	 * @param code one of Constants.allAminoAcidsArray
	 * @throws SequenceException for any other code
	 */
	public AminoAcid(String code) throws SequenceException {
		// Null and any code outside the set fail here, so getCode only returns a code from the
		// set.
		if (code == null || !Constants.allAminoAcidsSet.contains(code)) {
			throw new SequenceException("Invalid amino acid code: " + code);
		}
		this.code = code;
	}

	public String getCode() {
		return this.code;
	}
}
