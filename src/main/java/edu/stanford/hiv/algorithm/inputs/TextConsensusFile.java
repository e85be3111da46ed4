/*
 * Reads a consensus sequence from the first line of either the packaged /textfiles/ resource or
 * the given path, keeping every uppercase letter A–Z in order and skipping all other characters.
 * Positions are 1-based: getConsensusAtPosition checks the range and maps position n to list index
 * n-1, getLength counts the letters, and getConsensus joins them back together. Example: a first
 * line 'PQITLW' stores six letters, and position 1 is P.
 */
package edu.stanford.hiv.algorithm.inputs;

import edu.stanford.hiv.algorithm.sequence.AminoAcid;
import edu.stanford.hiv.algorithm.sequence.SequenceException;
import edu.stanford.hiv.utilities.Registrar;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class TextConsensusFile implements IConsensusFile {

	private ArrayList<String> consensus;
	
	public TextConsensusFile(String fileName) throws IOException {
		this.consensus = new ArrayList<String>();

		BufferedReader br;
		if (Registrar.hasTextFiles()) {
			try {
				br = new BufferedReader(
						new InputStreamReader(
							Registrar.class.getResourceAsStream("/textfiles/" + fileName)));
			} catch (Exception e) {
				System.out.println("*** Exception in reading ResourceAsStream: " + fileName);
				e.printStackTrace();
				throw new IOException("Could not read resource: " + fileName);
			}
		} else {
			FileReader fr = new FileReader(fileName);
			br = new BufferedReader(fr);
		}
		
		try {
			// Only the first line is read; any later lines are ignored.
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
	public AminoAcid getConsensusAtPosition(int position) 
		throws InputException, SequenceException {

		// Example: with 99 letters, position 99 returns the last letter, while 0 or 100 throws an
		// InputException that states the 1-99 range.
		if (position < 1 || position > this.consensus.size())
			throw new InputException(
					"Invalid position: "
					+ position + " is not within 1-"
					+ this.consensus.size() + " range");
		
		// Each call builds a new AminoAcid from the stored one-letter string.
		return new AminoAcid(consensus.get(position - 1));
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
