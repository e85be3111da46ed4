/*
 * Loads comma-separated position rules into a map keyed by position, and answers which of a
 * position's observed amino acids its rule counts. An entry is a position, optionally followed by
 * amino acid letters or by "(NOT ...)" letters. The constructor parses the whole file once, so
 * getNonpolymorphicMutations and getRules only read the finished map.
 */
package edu.stanford.hiv.algorithm.inputs;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class used to summarize mutations at a position considered non polymorphic for those
 * positions that do not have mutations occurring in polymorphic sequences.
 *
 */
public class TextNonpolymorphicMutationsFile implements INonpolymorphicMutationsFile{
    private BufferedReader br;
    private HashMap<Integer, NonPolymorphicRule> rules; 

    public TextNonpolymorphicMutationsFile (String fileName) throws IOException {
        FileReader fr = new FileReader(fileName);
        br = new BufferedReader(fr);
        processLines();
        br.close();
    }
    
    public HashMap<Integer, NonPolymorphicRule> getRules() throws IOException {
        return rules;
    }
    /**
     * Method to process lines from the nonpolymorphic mutations file
     * @throws IOException
     */
    private void processLines() throws IOException {
        rules = new HashMap<Integer, NonPolymorphicRule>();
        String line;
        String aas = "";
        boolean isNotRule = false;
        boolean positionOnly = false;
        
        while ((line = br.readLine()) != null) {
        	// Lines starting with # are comments. Every other line may hold several
        	// comma-separated entries, e.g. "41L,65(NOT KR),184".
        	if (line.startsWith("#")) continue;
            String[] mutations = line.split(",");
            Pattern mutationPattern = Pattern.compile("(\\d+)(.*)");
            for (String mutation : mutations) {
                Matcher matcher = mutationPattern.matcher(mutation);
                matcher.reset();
                // find() is used rather than matches(), so the digits may follow leading
                // characters such as a space; all text after the digits, up to the comma, becomes
                // group 2.
                if (matcher.find()){
                    Integer position = Integer.parseInt(matcher.group(1));
                    String mutationAas;
                    // Group 2 always matches; when it is empty the entry is a position only.
                    if ((mutationAas =matcher.group(2)).length() > 0) {
                        positionOnly = false;
                        if (mutationAas.startsWith("(NOT ")) { 
                            // Strips "(NOT " and the final character, so "(NOT KR)" gives "KR".
                            aas =mutationAas.substring(5, mutationAas.length()-1);
                            isNotRule = true;
                        }
                        else {
                            aas = mutationAas;
                            isNotRule = false;
                        }
                    }
                    else {
                        positionOnly = true;
                        isNotRule = false;
                    }
                    if (positionOnly) {
                        // A later entry for the same position replaces the earlier one; nothing is
                        // merged.
                        rules.put(position, new NonPolymorphicRule(null, false));
                    }
                    else {
                        // Splitting after each word character turns "KR" into the set {K, R}.
                        rules.put(position, new NonPolymorphicRule(new HashSet<String>(Arrays.asList(aas.split("(?<=\\w)"))), isNotRule));
                    }
                }
            }
        }
    }
    
    @Override
    public String getNonpolymorphicMutations(int position,
            String aas) {
        // Traced with rule 65 = NOT {K,R} and aas "KNR": the set {K,N,R} minus {K,R} leaves "N".
        // An inclusive rule {K} would leave "K", a position-only rule returns "KNR" unchanged, and
        // a position with no rule returns "".
        NonPolymorphicRule rule = rules.get(position);
        String result = "";
        
        HashSet<String> resultSet = new HashSet<String> (Arrays.asList(aas.split("(?<=\\w)")));
        if (rule != null) {
            if (rule.positionOnly()) {
                result = aas;
            }
            else if (rule.isNOTRule) {
                resultSet.removeAll(rule.aas);
                result = join(resultSet);
            }
            else if (!rule.isNOTRule) {
                resultSet.retainAll(rule.aas);
                result = join(resultSet);
            }
        }
        return result;
    }

    /**
     * Concatenates in HashSet iteration order, so the letter order of the result need not follow
     * the input.
     */
    private String join(Set<String> strSet) {
        String result = "";
        for (String s : strSet) {
            result += s;
        }
        return result;
    }

    /**
     * A null aas set means the whole position counts. Otherwise isNOTRule says whether aas lists
     * the excluded letters or the included ones.
     */
    class NonPolymorphicRule {
        Set<String> aas;
        boolean isNOTRule;
        
        public NonPolymorphicRule(Set<String> aas, boolean isNOTRule) {
            this.aas = aas;
            this.isNOTRule = isNOTRule;
        }
        
        public boolean positionOnly() {
            boolean result = false;
            if (aas == null) result = true;
            return result;
        }
    }
    
}
