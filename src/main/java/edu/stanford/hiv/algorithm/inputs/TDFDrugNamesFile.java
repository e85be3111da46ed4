package edu.stanford.hiv.algorithm.inputs;

import edu.stanford.hiv.utilities.Registrar;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Builds a map from drug code to name out of a tab-separated file, keyed by the second column with
 * the first column as the value. It reads either the packaged drugNames.txt resource or the given
 * path. getDrugName returns the mapped name, or null for an unknown code.
 */
public class TDFDrugNamesFile implements IDrugNamesFile {

	private HashMap<String,String> genericDrugNames;

	public TDFDrugNamesFile(String fileName) throws IOException {
		this.genericDrugNames = new HashMap<String,String>();

		BufferedReader br;
		// When packaged, fileName is ignored. A resource failure makes the constructor return with
		// an empty map instead of throwing.
		if (Registrar.hasTextFiles()) {
			try {
				br = new BufferedReader(
							new InputStreamReader(
								Registrar.class.getResourceAsStream("/textfiles/drugNames.txt")));
			} catch (Exception e) {
				System.out.println("*** Exception in ResourceStream read: drugNames.txt");
				e.printStackTrace();
				return;
			}
		} else {
			FileReader fr = new FileReader(fileName);
			br = new BufferedReader(fr);
		}
		

		String line = br.readLine();

		while (line != null) {
			String[] field = line.split("\t");
			// A later row with the same code overwrites the earlier one, and a line without a tab
			// throws an index error.
			this.genericDrugNames.put(field[1], field[0]);
			line = br.readLine();
		}
		br.close();
	}

	@Override
	public String getDrugName(String code) throws InputException {
		String genericName = null;
		if (genericDrugNames.containsKey(code)) 
			genericName = genericDrugNames.get(code);

		return genericName;
	}

}
