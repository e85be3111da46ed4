package edu.stanford.hiv.algorithm.inputs;

import edu.stanford.hiv.algorithm.AlgorithmException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

class TextTripletsFile_TLIU implements ITripletsFile_TLIU {
    private HashMap<String, String> triplets = new HashMap<String, String>();

    public TextTripletsFile_TLIU(String fileName) throws IOException {
        FileReader fr = new FileReader(fileName);
        BufferedReader br = new BufferedReader(fr);
        String line;
        try {
            line = br.readLine();
            while(line != null){
                String[] field = line.split("\\|");
                // Each line is code|translation; a line without a bar throws
                // ArrayIndexOutOfBoundsException.
                triplets.put(field[0], field[1]);
                line = br.readLine();
            }
        } finally {
            br.close();
        }
    }

    /**
     * Method will translate the triplets as defined in the input file to convert a non universal
     * set of triplet codes to one letter codes.  If not found it will include an X but not fail.
     * The string should end in a multiple of three so if it does not the method will return an X.
     * @param na
     * @return translated string from provided triplet
     * @throws AlgorithmException
     */
    @Override
    public String translateCodon(String na) throws AlgorithmException {
        String translation = "";
        // A string of three blanks translates to an empty string rather than X.
        if(na == null || na.compareTo("   ") == 0){
            translation = "";
        }
        else{
            // The whole string is tried as a key first, so the file may map longer codes directly.
            if(triplets.containsKey(na)){
                translation = triplets.get(na);
            }
            else if(Math.IEEEremainder(na.length(),3) == 0){
                for(int i=0; i<na.length(); i+=3){
                    String codon = na.substring(i,i+3);
                    if(triplets.containsKey(codon)){
                        translation += triplets.get(codon);
                    }
                    else{
                        translation += "X";
                    }
                }
            }
            else{
                translation = "X";
            }
        }
        return translation;
    }
}
