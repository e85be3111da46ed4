/*
 * Reads a score table once, at construction. The header defines one Drug per column after the
 * first two, and each later row adds a (position, amino acid, score) entry to every drug in column
 * order. The drugs are then sorted and exposed through getDrugs.
 */
package edu.stanford.hiv.algorithm.inputs;

import edu.stanford.hiv.algorithm.AlgorithmException;
import edu.stanford.hiv.algorithm.Drug;
import edu.stanford.hiv.utilities.Registrar;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

/**
 * This class processes tab-separated score files such as Scores_NRTI.txt or
 * Scores_NNRTI.txt.  The first line names the drugs from the third column on;
 * every following line holds a position, an amino acid code and one numeric
 * score per drug.
 */
class TextScoreFile implements IScoreFile {
    private Drug[] drugs;
    private BufferedReader br;
    String drugType;  //NRTI NNRTI INI PI

	@Override
	public Drug[] getDrugs() {
		return drugs;
	}

    public TextScoreFile(String fileName) throws IOException, AlgorithmException {
    	if (Registrar.hasTextFiles()) {
			// With packaged text files, only the four known score file names are mapped to
			// classpath resources. Any failure to open the resource is printed and rethrown as
			// IOException.
			String holdFilename = null;
			// find the files
			if (fileName.contains("Scores_NRTI.txt"))
				holdFilename = "/textfiles/Scores_NRTI.txt";
			else if (fileName.contains("Scores_NNRTI.txt"))
				holdFilename = "/textfiles/Scores_NNRTI.txt";
			else if (fileName.contains("Scores_PI.txt"))
				holdFilename = "/textfiles/Scores_PI.txt";
			else if (fileName.contains("Scores_INI.txt"))
				holdFilename = "/textfiles/Scores_INI.txt";
			try {
				br = new BufferedReader (
					new InputStreamReader (Registrar.class.getResourceAsStream(holdFilename)));
			} catch (Exception e) {
				System.out.println("*** Exception in ResourceStream read: " + holdFilename);
				e.printStackTrace();
				throw new IOException("Could not read resource: " + holdFilename);
			}			
		}
    	else {
    		FileReader fr = new FileReader(fileName);
        	br = new BufferedReader(fr);
    	}
        // The type must be set before processFirstLine, which passes it to every Drug it creates.
        // It is null for a name that matches none of the four suffixes.
        drugType = determineDrugType(fileName);
        try {
            processFirstLine();
            processScores();
        } finally {
            br.close();
        }
        // Sorting happens only after loading, because processScores addresses drugs by their
        // header column index.
        Arrays.sort(drugs);
    }
    
    private String determineDrugType(String fileName) {
        if (fileName.endsWith("_NRTI.txt")) {
            return "NRTI";
        }
        else if (fileName.endsWith("_NNRTI.txt")) {
            return "NNRTI";
        }
        else if (fileName.endsWith("_INI.txt")) {
            return "INI";
        }
        else if (fileName.endsWith("_PI.txt")) {
            return "PI";
        }
        return null;
    }

    private void processFirstLine() throws IOException {
        String line = br.readLine();
        String [] results = line.split("\t");
        // The first two header columns are skipped, so a header of Pos, AA, ABC and AZT yields two
        // drugs, ABC and AZT.
        drugs = new Drug[results.length-2];
        for(int i=0; i<drugs.length; i++) {
            drugs[i] = new Drug(drugType, results[i+2]);
        }
    }
    
    private void processScores() throws IOException, AlgorithmException {
        String line;
        while ((line = br.readLine()) != null) {
            String [] results = line.split("\t");
            // Every row must carry exactly one score per drug; a row with too few or too many
            // entries aborts loading with AlgorithmException.
            if(results.length-2 != drugs.length)
                throw new AlgorithmException("Improper number of entries on a score file line: " + line);
            int position = Integer.parseInt(results[0]);
            String aaCode = results[1];
            // The "insert" and "-" codes are stored as the one-letter codes i and d.
            if(aaCode.equals("insert")) aaCode = "i";
            else if (aaCode.equals("-")) aaCode = "d";
            for(int i=0; i<drugs.length; i++){
                double score = Double.parseDouble(results[i+2]);
                drugs[i].addPositionScore(position, aaCode, score);
            }
        }
    }
}
