package edu.stanford.hiv.algorithm.inputs;

import edu.stanford.hiv.algorithm.AlgorithmException;
import edu.stanford.hiv.utilities.Constants;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Only rows whose ATYPICAL field equals "Yes" (any case) become rules, one per position.
 */
public class TextAtypicalCommentMutationFile implements IAtypicalCommentMutationFile {

	
	private BufferedReader br;

	private HashMap<Integer, AtypicalMutRule> rules;

	Constants.GeneName geneName = null;

	public TextAtypicalCommentMutationFile(Constants.DrugType drugType, String fileName) throws IOException {

		// Reads from the file system only. geneName is set after parsing and is needed by
		// getAtypicalMuts.
		FileReader fr = new FileReader(fileName);
		br = new BufferedReader(fr);

		// Make hashmaps of all the data in the file
		try {
			this.processLines(drugType); 
		} finally {
			br.close();
		}

		geneName = Constants.getGeneName(drugType);
	}

	public HashMap<Integer, AtypicalMutRule> getRules() throws IOException {
		return rules;
	}

	// isNOT == true: the set of mutation aas = AminoAcid.AllAAs - rule.aas
	class AtypicalMutRule {
		/**
		 * A null aas means a position-only rule.
		 */
		Set<String> aas;
		boolean isNOTRule;

		public AtypicalMutRule(Set<String> aas, boolean isNOTRule) {
			this.aas = aas;
			this.isNOTRule = isNOTRule;		
		}


		public void add(Set<String> inaas, boolean inIsNotRule) {
			// if there exists a NOTRule, then there should exist no Rules
			// since this is used as a reason for deleting comments and not for displaying 
			// there is an emptyRule (ie comment position only) then there should exists only emptyRules

			if (inaas == null || this.aas == null)  {
				// add an emptyRule, or keep the one there is
				this.aas = null;
				this.isNOTRule = false;
			} else {
				// The twenty one-letter residues plus lowercase i and d.
				String[] elements = {"A","R","N","D","C","Q","E","G","H","I","L","K","M","F","P","S","T","W","Y","V","i", "d"};
				Set<String> AllAAs = new HashSet<String>(Arrays.asList(elements));

				if (inIsNotRule == this.isNOTRule) 
					this.aas.addAll(inaas);
				else {
					if (this.aas.containsAll(inaas) && inaas.containsAll(this.aas)) {
						// remove the existing rule -> make emptyRule 
						this.aas = null;
						this.isNOTRule = false;
					} else {
						// make a new rule where origin set is the set of allAAs
						Set<String> newAAs = new HashSet<String>();
						// Example: existing plain {N} plus incoming NOT {K} gives all 22 symbols
						// minus K plus N, which is every symbol except K.
						newAAs.addAll(AllAAs);
						if (this.isNOTRule && !inIsNotRule) {
							newAAs.removeAll(this.aas);
							newAAs.addAll(inaas);
						} else if (!this.isNOTRule && inIsNotRule) {
							newAAs.removeAll(inaas);
							newAAs.addAll(this.aas);
						} else System.out.println("MutClassificationRule.add(): Should not be here.");
						// the merged set lists the residues the rule covers
						this.aas = newAAs;
						this.isNOTRule = false;
					}
				}
			}

		}

		public boolean positionOnly() {
			if (aas == null) return true;
			return false;
		}

		@Override
		public String toString() {
			if (positionOnly()) return "";
			if (isNOTRule) return "(NOT " + aas + ")";
			return "(" + aas + ")";
		}


	}

	private void processLines(Constants.DrugType drugType) throws IOException {
		String line;
		rules = new HashMap<Integer, AtypicalMutRule>();

		int lineCount = 0;

		// Default columns are used until a "##" header redefines them.
		int posIdx = 0;
		int aaIdx = 1;
		int atypicalIdx = 3;


		while ((line = br.readLine()) != null) {
			line = line.trim();
			lineCount++;

			// "##" must be tested before the single-'#' comment check below.
			if (line.startsWith("##")) {
				line = line.toUpperCase();
				List<String> tokens = Arrays.asList(line.substring(2).split("\t"));
				posIdx = tokens.indexOf("POSITION");
				aaIdx = tokens.indexOf("AA");
				atypicalIdx = tokens.indexOf("ATYPICAL");
			} else {
				if (line.startsWith("#") || line.trim().equals("")) continue;

				String[] tokens = line.split("\t");

				// Rows too short to reach the ATYPICAL column are skipped.
				if (atypicalIdx >= tokens.length)
				        continue;

				Integer position = Integer.valueOf(tokens[posIdx]);

				String atypical = tokens[atypicalIdx];
				if (atypical.length() == 0 || atypical.compareToIgnoreCase("Yes") != 0) continue;

				AtypicalMutRule atypicalMutRule = rules.get(position);


				String aas = "";
				// An empty AA field replaces any rule already held at this position with a
				// position-only rule.
				if (tokens[aaIdx] == null || tokens[aaIdx].equals("")) {
					rules.put(position, new AtypicalMutRule(null, false)); // make emptyRule
					continue;
				}

				boolean isNotRule = false;

				if (tokens[aaIdx].startsWith("NOT ")) {
					aas = tokens[aaIdx].substring(4, tokens[aaIdx].length());
					isNotRule = true;
				} else {
					aas = tokens[aaIdx];
				}

				// split into single-character residues
				Set<String> AAs = new HashSet<String>(Arrays.asList(aas.split("(?<=\\w)")));

				// create a new rule or add to the existing one
				if (atypicalMutRule == null) {
					atypicalMutRule = new AtypicalMutRule(AAs, isNotRule);
					rules.put(position, atypicalMutRule);
					continue;
				}
				atypicalMutRule.add(AAs, isNotRule);
			}
		}
	}

	@Override
	public String getAtypicalMuts(int position, String aas) {

		// An empty or null query always yields "".
		if (aas == null || aas.length() == 0) return "";

		AtypicalMutRule rule = rules.get(position);

		HashSet<String> resultSet = new HashSet<String>(Arrays.asList(aas.split("(?<=\\w)")));


		try {

			// The consensus residue is removed from the query. If the lookup throws, it stays in.
			String wildType = null;
			if (geneName.equals(Constants.GeneName.PR)) {
				wildType = InputFactory.getInstance().getConsensusFilePR().getConsensusAtPosition(position).getCode();
			} else if (geneName.equals(Constants.GeneName.RT)) {
				wildType = InputFactory.getInstance().getConsensusFileRT().getConsensusAtPosition(position).getCode();
			} else if (geneName.equals(Constants.GeneName.IN)) {
				wildType = InputFactory.getInstance().getConsensusFileIN().getConsensusAtPosition(position).getCode();
			}
			resultSet.removeAll(Arrays.asList(new String[] { wildType }));
		} catch (AlgorithmException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}


		StringBuffer result = new StringBuffer();

		// With no rule at the position, the result is "". A NOT rule drops the listed residues,
		// a plain rule keeps only those, and a position-only rule keeps them all. Example: query
		// "KNR", wild type K, plain {N} gives "N".
		if (rule != null) {
			// filter the incoming query string
			if (rule.isNOTRule) {
				resultSet.removeAll(rule.aas);
			} else if (!rule.positionOnly()) {
				resultSet.retainAll(rule.aas);			
			}

			// reconstruct string
			Iterator<String> iter = resultSet.iterator();

			// HashSet order, so residues need not come out in query order.
			while (iter.hasNext()) {
				String aa = iter.next();
				result.append(aa);
			}
		}

		return result.toString();
	}

}
