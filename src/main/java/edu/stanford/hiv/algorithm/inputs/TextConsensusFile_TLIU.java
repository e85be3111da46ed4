/*
 * Reads a consensus sequence from the first line of a file at the given path, keeping every
 * uppercase letter A–Z in order. Positions are 1-based. getConsensusAtPosition range-checks the
 * position and wraps letter n-1 in an AminoAcid_TLIU whose first argument is null. getConsensus
 * rejoins the letters.
 */
package edu.stanford.hiv.algorithm.inputs;

import edu.stanford.hiv.algorithm.sequence.AminoAcid_TLIU;
import edu.stanford.hiv.algorithm.sequence.SequenceException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class TextConsensusFile_TLIU implements IConsensusFile_TLIU {

	private ArrayList<String> consensus;

	public TextConsensusFile_TLIU(String fileName) throws IOException {
		this.consensus = new ArrayList<String>();

		FileReader fr = new FileReader(fileName);
		BufferedReader br = new BufferedReader(fr);
		
		try {
			// Only the first line is used; lowercase letters, digits and punctuation on it are
			// skipped.
			String line = br.readLine();

			Pattern p = Pattern.compile("[A-Z]");
			Matcher m = p.matcher(line);	

			while (m.find()) {
				this.consensus.add(m.group());
			}
		} finally {
			br.close();
		}
	}

	@Override
	public AminoAcid_TLIU getConsensusAtPosition(int position) 
		throws InputException, SequenceException {

		// Valid positions run from 1 to the letter count; outside that range an InputException is
		// thrown without stating the range.
		if (position < 1 || position > this.consensus.size())
			throw new InputException("Invalid position.");
		
		return new AminoAcid_TLIU(null, consensus.get(position - 1));
	}

	@Override
	public int getLength() {
		return consensus.size(); 
	}

	@Override
	public String getConsensus() {
	        String data = "";
		
		for (int i = 0; i < consensus.size() ; i++) {
			data += consensus.get(i);
		}

		return data;
	}
	
}
