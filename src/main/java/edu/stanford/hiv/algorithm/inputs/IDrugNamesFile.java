/*
 * Contract that maps a drug code to a name and may throw InputException.
 */
package edu.stanford.hiv.algorithm.inputs;

public interface IDrugNamesFile {
	public String getDrugName(String code) throws InputException;
}
