package edu.stanford.hiv.algorithm.inputs;

import edu.stanford.hiv.algorithm.sequence.AminoAcid;
import edu.stanford.hiv.utilities.Registrar;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * File to contain the variations for the sequence to help screen out
 * atypical sequences
 */
public class TextVariationsFile
{

	private IConsensusFile myConsensusFile = null;
	/** Storage to hold the positions and the string of valid mutations */
	private HashMap<Integer, String> variationsStr = new HashMap<Integer, String>();


	public TextVariationsFile (String filename, IConsensusFile inConsensusFile)
            throws IOException {
        myConsensusFile = inConsensusFile;
		
        BufferedReader br = null;
		
		String line = "";
		String[] splitValues = null;
		
		if (Registrar.hasTextFiles()) {
			String holdFilename = "/textfiles/" + filename;
			try {
				br = new BufferedReader (
					new InputStreamReader (Registrar.class.getResourceAsStream(holdFilename)));
			} catch (Exception e) {
				System.out.println("*** Exception in reading ResourceAsStream: " + holdFilename);
				e.printStackTrace();
				throw new IOException("Could not read resource: " + holdFilename);
			}			
		}
		else {
			FileReader fr = new FileReader(filename);
        	br = new BufferedReader(fr);
		}

		try {
			while ((line = br.readLine()) != null) {
				if (line.startsWith("#")) continue;
				splitValues = line.split("\\|");
				// Each non-comment line is position|letters; a later line for a position replaces
				// an earlier one.
				variationsStr.put(Integer.parseInt(splitValues[0]), splitValues[1]);
			}
		} finally {
			br.close();
		}
		
	}


	/**
	 * Public method to pull a String from the HashMap if it exists.  Returns
	 * null if it is not found.
	 * @param position
	 * @return String of 1-letter codes of aminos that are valid, '~' for gap.  
	 * Null if no entry found
	 */
	public String getVariationsAtPositionAsString(int position)
	{
		return variationsStr.get(position);
	}

	/**
	 * Public method used to determine if the position/mutation combination
	 * is atypical.  A character of the mutation is atypical if it is an
	 * upper case amino acid code (other than B, J, O, U, Z and X), a gap '~',
	 * a deletion 'd', an insertion 'i' or '#', does not match consensus and
	 * is not listed in the variations for that position.  If the mutation is
	 * empty, the position is out of range or the consensus cannot be read,
	 * false is returned.
	 * @param position
	 * @param mutation
	 * @return true if it matches an atypical location, false otherwise 
	 */
	public boolean isAtypical(int position, String mutation)
	{
		// check the length of the mutation
		if (mutation == null || mutation.length() == 0)
			return false;
		// make sure it is a valid position at least
		if (position > myConsensusFile.getLength() || position < 1)
			return false;

		// set the consensus to nothing
		AminoAcid consAA = null;
		// A blank here never equals a mutation character, so a missing consensus code leaves only
		// the variations list to mark a character typical.
		char consAAChar = ' ';

		// try and get the consensus
		try
		{
			consAA = myConsensusFile.getConsensusAtPosition(position);
			if (consAA.getCode() != null && consAA.getCode().length() > 0)
				consAAChar = consAA.getCode().charAt(0);
		}
		catch (Exception e)
		{
			System.out.println ("*** Exception thrown while trying to get " +
				"consensus at position "+position+" for consensus of length: "+
				myConsensusFile.getLength());
			// just return false;
			return false;
		}

		// run through the mutation pulling out the characters
		for (int ii = 0; ii < mutation.length(); ii++)
		{
			char holdChar = mutation.charAt(ii);

			// grab the atypical from the hashmap
			String holdVarString = variationsStr.get(position);

			// see if this is not the consensus and is not included in the variations hashmap entry
			if ((holdChar >= 'A' && holdChar <= 'Z') ||
				holdChar == '~' ||
				holdChar == 'd' ||
				holdChar == 'i' ||
				holdChar == '#')
			{
				// B, J, O, U, Z and X are ambiguous or non-standard codes and never count as
				// atypical; lower-case letters other than d and i are never checked.
				if (holdChar != 'B' &&
					holdChar != 'J' && 
					holdChar != 'O' &&
					holdChar != 'U' &&
					holdChar != 'Z' &&
					holdChar != 'Z' &&
					holdChar != 'X' &&
					holdChar != consAAChar &&
					(holdVarString == null ||
					(holdVarString.indexOf(holdChar) == -1)))
					{
						// One atypical character is enough; the rest of the mutation is not
						// examined.
						return true;
					}
			}
		}
		// there were no atypicals
		return false;
	}
}
