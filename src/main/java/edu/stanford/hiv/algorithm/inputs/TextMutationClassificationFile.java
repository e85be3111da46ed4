package edu.stanford.hiv.algorithm.inputs;

import edu.stanford.hiv.algorithm.AlgorithmException;
import edu.stanford.hiv.utilities.Constants;
import edu.stanford.hiv.utilities.Registrar;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Processes tab-separated mutation classification rule files.  A header line
 * starting with # names the POSITION, AA and CATEGORY columns; every other
 * line gives a position, the amino acids (optionally prefixed with "NOT ")
 * and the category the rule belongs to.  A line without amino acids marks
 * the whole position as belonging to the category.
 */
public class TextMutationClassificationFile implements IMutationClassificationFile {
    private BufferedReader br;
    private HashMap<Integer, MutClassificationRule> rules; 
    Constants.GeneName geneName = null;
    /**
     * Constructor used to pass in the mutation category and file to read
     * @param mutationCategory
     * @param fileName
     */
    public TextMutationClassificationFile(Constants.MutationCategory mutationCategory, String fileName) throws IOException {
    	if (Registrar.hasTextFiles()) {
			try {
				br = new BufferedReader (
					new InputStreamReader (Registrar.class.getResourceAsStream("/textfiles/"+fileName)));
			} catch (Exception e) {
				System.out.println("*** Exception in reading from Resource: "+fileName);
				e.printStackTrace();
				throw new IOException("Could not read resource: " + fileName);
			}
		}
		else {
			FileReader fr = new FileReader(fileName);
			br = new BufferedReader(fr);
		}
        try {
            processLines(mutationCategory);
        } finally {
            br.close();
        }
        // geneName is set only after parsing and selects which consensus file isType compares
        // against.
        geneName = Constants.getGeneName(mutationCategory);
    }

    public HashMap<Integer, MutClassificationRule> getRules() throws IOException {
        return rules;
    }
    
    /**
     * Method to process lines from the mutation classification file
     * @param mutationCategory
     * @throws IOException
     */
    private void processLines(Constants.MutationCategory mutationCategory) throws IOException {
        rules = new HashMap<Integer, MutClassificationRule>();
        String line;
        int lineCount = 0;
        int posIdx = 0;
        int aaIdx = 1;
        int categoryIdx = 2;
        while ((line = br.readLine()) != null) {
            line = line.trim(); //delete possible blanks at beginning and end
            lineCount++;
            
            // The header may appear anywhere; it only changes column indexes for the lines after
            // it, and any column it lacks gets index -1, which makes the lines after it throw on
            // access.
            if (line.startsWith("#")){ // parse the header line starting with #
                line = line.toUpperCase();
                line = line.replace("# ", ""); // maybe a space is between # and Position
                line = line.replace("#", "");  // parse # Position
                List<String> tokens= Arrays.asList(line.split("\t"));
                posIdx = tokens.indexOf("POSITION");
                aaIdx = tokens.indexOf("AA");
                categoryIdx = tokens.indexOf("CATEGORY");
                continue; //go to the next line
            }
            if (!line.trim().equals("")){
                //split line at tabs
                String[] tokens = line.split("\t");
    
                // A non-numeric position throws NumberFormatException and aborts the whole file.
                Integer position = Integer.valueOf(tokens[posIdx]);
                String category = tokens[categoryIdx];
                // Rows for any other category are skipped, so the map only ever holds rules for
                // the category passed to the constructor.
                if (category.length() == 0 || !category.equals(mutationCategory.toString())) {
                    continue; 
                }
                
                MutClassificationRule mutClassificationRule = rules.get(position);
                String aas ="";
                // A bare position row replaces any rule already stored for that position, and
                // later rows for it then merge into a position-only rule, which stays
                // position-only.
                if (tokens[aaIdx] == null || tokens[aaIdx].equals("")) {
                    //no specific amino acids, so the whole position counts
                    rules.put(position, new MutClassificationRule(null, false));
                }
                else {
                    //process lines with NOT and without NOT
                    boolean isNotRule = false;
                    if (tokens[aaIdx].startsWith("NOT ")) { 
                        aas =tokens[aaIdx].substring(4, tokens[aaIdx].length());  //remove the leading "NOT "
                        isNotRule = true;
                    }
                    else {
                        aas = tokens[aaIdx];
                    }
                    // The lookbehind split breaks the string into single characters, e.g. "KN"
                    // becomes {"K","N"}; an empty string yields {""}.
                    Set <String> AAs = new HashSet<String>(Arrays.asList(aas.split("(?<=\\w)")));
                    // A second row for the same position is merged into the existing rule rather
                    // than replacing it.
                    if (mutClassificationRule == null) {
                        mutClassificationRule = new MutClassificationRule(AAs, isNotRule);
                        rules.put(position, mutClassificationRule);
                    } else {
                        mutClassificationRule.add(AAs, isNotRule);
                    }
                }
            }
        }  
    }
    
    @Override
    public boolean isType(int position, String aas) {
        MutClassificationRule rule = rules.get(position);
        
        boolean result = false;
        if (aas.equals("")) {
            return result;
        }
        // Each character of the sample's amino acids becomes one set element, e.g. "VI" gives
        // {"V","I"}.
        HashSet<String> resultSet = new HashSet<String> (Arrays.asList(aas.split("(?<=\\w)")));
        //removing consensus from resultSet 
        try{
        	String wildType = null;
        	if(geneName.equals(Constants.GeneName.PR))
        		wildType = InputFactory.getInstance().getConsensusFilePR().getConsensusAtPosition(position).getCode();
        	else if(geneName.equals(Constants.GeneName.RT))
        		wildType = InputFactory.getInstance().getConsensusFileRT().getConsensusAtPosition(position).getCode();
        	else if(geneName.equals(Constants.GeneName.IN))
        		wildType = InputFactory.getInstance().getConsensusFileIN().getConsensusAtPosition(position).getCode();
        	// Removing the wild type means a consensus-only position is never reported, e.g. "V"
        	// at a position whose consensus is V yields an empty set.
        	resultSet.removeAll(Arrays.asList(new String[] {wildType}));
        }catch(AlgorithmException e){
        	e.printStackTrace();
        }catch(IOException e){
        	e.printStackTrace();
        }        
        // With nothing left beyond consensus, the answer is false even for a position-only rule.
        if (resultSet.size() == 0) return result;
        
        if (rule != null) {
            if (rule.positionOnly()) {
                result = true;
            }
            else if (rule.isNOTRule) {
                // A NOT rule matches when some amino acid remains outside the excluded set.
                resultSet.removeAll(rule.aas);
                result = resultSet.size() > 0;
            }
            else if (!rule.isNOTRule) {
                resultSet.retainAll(rule.aas);
                result = resultSet.size() > 0;
            }
        }
        return result;
    }

    @Override
    public boolean isPositionImportant(int position) {
        MutClassificationRule rule = rules.get(position);
        boolean result = false;
        if (rule != null) {
            result = true;
        }
        return result;
    }
    
    @Override
    public String getImportantMutationsAsString(int position, String mutation) {
        MutClassificationRule rule = rules.get(position);
        String result ="";
        if (rule == null) return result;
            
        // Unlike isType, consensus is not removed here, and set order means the returned letters
        // may not keep the input order.
        String[] muts = mutation.split("(?<=\\w)"); //this splits the mutation string into chars (each amino acid character)
        Set<String> seqMutsSet = new HashSet<String>(Arrays.asList(muts)); //this is our sample mutation (array and then set)
        
        if (!rule.positionOnly()) {    
            if (rule.isNOTRule) {
                seqMutsSet.removeAll(rule.aas);
            }
            else {
                seqMutsSet.retainAll(rule.aas);
            }
            for (String mut : seqMutsSet) {
                result += mut;
            }
        }
        else{
            result = mutation;
        }
        return result;
    }
    public static void main(String[] args) {
    	try {
			IMutationClassificationFile classificationFile = InputFactory.getInstance().getClassificationFileNNRTI();
			boolean results = classificationFile.isType(108,  "V");
			System.out.println("Results="+results);
		} catch (IOException e) {
			e.printStackTrace();
		} 
    }
    
    // helper class to hold a rule
    class MutClassificationRule {
        Set<String> aas;
        boolean isNOTRule;
        
        public MutClassificationRule(Set<String> aas, boolean isNOTRule) {
            this.aas = aas;
            this.isNOTRule = isNOTRule;
        }
        
        /** 
         * The method adds another set of aas to this object, setting
         * isNOTRule appropriately based on the various combinations of sets
         * and isNOTRules can be added. It also sets aas to null in the cases where
         * we do not want to count the position.
         * @param inaas
         * @param inIsNOTRule
         */
        public void add(Set<String> inaas, boolean inIsNOTRule) {
            //examine different cases
            
            //if aas is null and/or inaas is null, we want to make aas null
            if (inaas == null || aas == null) {
                // Once either side covers the whole position, the merged rule stays position-only.
                aas = null;
                isNOTRule = false;
                return;
            }
            else {
                // The universe for complementing mixed rules is the 20 standard codes plus i for
                // insertion and d for deletion.
                String[] elements = {"A","R","N","D","C","Q","E","G","H","I","L","K","M","F","P","S","T","W","Y","V","i","d"}; 
                Set <String> AllAAs = new HashSet<String>(Arrays.asList(elements));

                // Two rules of the same kind simply union their amino acids.
                if (inIsNOTRule == isNOTRule) {
                    //they are the same type so just add them
                    aas.addAll(inaas);
                }
                else if (aas.containsAll(inaas) && inaas.containsAll(aas)) {
                    //they are not the same type but have the same aas
                    aas = null;
                    isNOTRule = false;
                }
                else {
                    Set <String> newAAs = new HashSet<String>();
                    newAAs.addAll(AllAAs);
                    
                    // Mixing "NOT X" with "Y" keeps everything except X, plus Y, as a plain
                    // inclusive set; e.g. NOT {K} merged with {K,N} gives all 22 codes.
                    if (isNOTRule && !inIsNOTRule) {
                        newAAs.removeAll(aas);
                        newAAs.addAll(inaas);
                    }
                    else if (!isNOTRule && inIsNOTRule){
                        newAAs.removeAll(inaas);
                        newAAs.addAll(aas);
                    }
                    else {
                        System.out.println("MutClassificationRule.add(): Should not be here.");
                    }
                    // After a mixed merge the set is inclusive.
                    aas=newAAs;
                    isNOTRule = false;
                }
            }
        }
        
        public boolean positionOnly() {
            boolean result = false;
            if (aas == null) result = true;
            return result;
        }
		@Override
		public String toString(){
			if(positionOnly()) return "";
			else if(isNOTRule) return "(NOT " + aas + ")";
			else return "(" + aas + ")";
		}
    }
}
