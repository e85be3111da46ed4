package edu.stanford.hiv.algorithm;

import edu.stanford.hiv.algorithm.sequence.Gene;
import edu.stanford.hiv.utilities.Constants;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Interface that should be implemented by algorithms.  This specifies what
 * components the algorithm will provide to generate its output.
 *
 */
public interface IAlgorithm {

	/**
	 * Return true if this algorithm requires Gene-type data,
	 * false if it requires Sequence-type data.
	 * @return
	 */
	public boolean useGeneObjects();
	
	/**
	 * Get the relevant gene object.
	 * 
	 * @param geneName
	 * @return
	 */
	public Gene getGene(Constants.GeneName geneName);
	
	/**
	 * Get the comments from the appropriate comment rules.
	 *
	 * @return
	 */
	public ArrayList<Comment> getComments();

	/**
	 * Get all the drugs for which scores were computed.
	 *
	 * @return
	 */
	public Drug[] getDrugs();

	/**
	 * Map them to the corresponding scores assigned by this algorithm.
	 *
	 * @return
	 */
	public HashMap<Drug, DrugScore> getDrugScores();

	/**
	 * Program name.
	 *
	 * @return
	 */
	public String getName();

	/**
	 * Program version.
	 *
	 * @return
	 */
	public String getVersion();

}
