/*
 * Stand-in for the outside ASI interpreter library (org.fstrf.stanfordAsiInterpreter), which no
 * registry serves. Written for this project from its callers only (StanfordAlgorithm_usingFSTRF
 * and AbstractReport.setAlgorithm); it is not the published interpreter.
 */
package org.fstrf.stanfordAsiInterpreter.resistance;

import java.io.InputStream;
import java.util.Map;

import org.fstrf.stanfordAsiInterpreter.resistance.definition.Gene;

/**
 * Turns an algorithm document into genes whose rules can be evaluated.
 */
public interface AsiTransformer {

	/**
	 * Reads a whole algorithm document. The stream is closed afterwards.
	 *
	 * @param in the document
	 * @return the genes by name, in document order
	 * @throws AsiParsingException when the document is malformed or a rule cannot be parsed
	 */
	Map<String, Gene> transform(InputStream in) throws AsiParsingException;

	/**
	 * Reads only the header of an algorithm document. The stream is closed afterwards.
	 *
	 * @param in the document
	 * @return "ALGNAME", plus "ALGVERSION" and "ALGDATE" when the document has them
	 * @throws AsiParsingException when the document is malformed or has no ALGNAME
	 */
	Map<String, String> getAlgorithmInfo(InputStream in) throws AsiParsingException;
}
