package edu.stanford.hiv.algorithm;

import edu.stanford.hiv.algorithm.inputs.InputFactory;
import edu.stanford.hiv.algorithm.sequence.Difference;
import edu.stanford.hiv.algorithm.sequence.Gene;
import edu.stanford.hiv.algorithm.sequence.IN;
import edu.stanford.hiv.algorithm.sequence.PR;
import edu.stanford.hiv.algorithm.sequence.RT;
import edu.stanford.hiv.algorithm.sequence.Sequence;
import edu.stanford.hiv.algorithm.sequence.align.AlignmentException;
import edu.stanford.hiv.utilities.Constants;
import edu.stanford.hiv.utilities.FileUtils;

import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Stanford drug resistance scoring algorithm.
 *
 */
public class StanfordAlgorithm implements IAlgorithm {
	
	/** Algorithm/sequence name. */
	private String name;
	
	/** If this algorithm run used object passes or not - helps with writing batch mode CSV file. */
	private boolean useGeneObjects;
	
	/** Store genes if given. */
	private Gene pr = null;
	private Gene rt = null;
	private Gene in = null;
	
	/** Store difference objects if given. */
	private Difference[][] diffs;
	
	// Store Output as a map between drugs and partial scores.  This conveniently allows quick
	// access to particular scores by name.
	private HashMap<Drug, PartialScores> drugScores = new HashMap<Drug, PartialScores>();
	
	// Store comments for this algorithm run
	private CommentRules comments;
	
	//***********************************
	// Constructor
	//***********************************
	
	/**
	 * Instantiate the algorithm by passing the difference lists of each gene.
	 *
	 * @param name
	 * @param prDiffs
	 * @param rtDiffs
	 * @param inDiffs
	 */
	public StanfordAlgorithm(String name, Difference[] prDiffs, Difference[] rtDiffs, Difference[] inDiffs) throws AlgorithmException {
        this.name = name;
        this.useGeneObjects = false;

        // Slot order is PR, RT, IN. The pr, rt and in genes stay null on this path, so dump prints
        // empty mutation lines and getGene returns null.
        this.diffs = new Difference[3][];
        this.diffs[0] = prDiffs;
        this.diffs[1] = rtDiffs;
        this.diffs[2] = inDiffs;

		// Any failure, including loading the score files, surfaces as an AlgorithmException with a
		// fixed message. The cause is only written to stderr.
		try {
			// Get the pieces of the algorithm
			InputFactory algInputs = InputFactory.getInstance();

			// Protease -
			if (prDiffs != null) {
				// A null difference array skips that gene's drugs entirely, so getDrugs lists only
				// the drug classes whose gene was supplied.
				Drug[] pi = algInputs.getScoreFilePI().getDrugs();
				for (Drug d : pi) {
					// A Drug equal to one already stored is overwritten by the later put.
					this.drugScores.put(d, d.computePartialScores(prDiffs));
				}
			}

			// RT
			if (rtDiffs != null) {
				// The same RT differences feed both the NRTI and the NNRTI drug sets.
				Drug[] nrti = algInputs.getScoreFileNRTI().getDrugs();
				for (Drug d : nrti) {
					this.drugScores.put(d, d.computePartialScores(rtDiffs));
				}
				Drug[] nnrti = algInputs.getScoreFileNNRTI().getDrugs();
				for (Drug d : nnrti) {
					this.drugScores.put(d, d.computePartialScores(rtDiffs));
				}
			}

			// Integrase
			if (inDiffs != null) {
				Drug[] ini = algInputs.getScoreFileINI().getDrugs();
				for (Drug d : ini) {
					this.drugScores.put(d, d.computePartialScores(inDiffs));
				}
			}

			//  Comments
			HashMap<Integer, Difference> prDiffMap = null;
			HashMap<Integer, Difference> rtDiffMap = null;
			HashMap<Integer, Difference> inDiffMap = null;
			
			// For an absent gene, or one with an empty difference list, CommentRules receives null
			// for that gene.
			if (prDiffs != null) {
				prDiffMap = this.getDifferenceMap(prDiffs);
			}
			if (rtDiffs != null) {
				rtDiffMap = this.getDifferenceMap(rtDiffs);
			}
			if (inDiffs != null) { 
				inDiffMap = this.getDifferenceMap(inDiffs);
			}
			
			this.comments = new CommentRules(prDiffMap, rtDiffMap, inDiffMap);
			
		} catch (Exception e) {
			e.printStackTrace(System.err);
			throw new AlgorithmException("Some problem while computing algorithm scores.");
		}
	}
	
	/**
	 * Instantiate using gene objects.
	 *
	 * @param name
	 * @param pr
	 * @param rt
	 * @param in
	 * @throws AlgorithmException
	 */
	public StanfordAlgorithm(String name, Gene pr, Gene rt, Gene in) throws AlgorithmException {
		// Store pieces
		this.name = name;
		this.useGeneObjects = true;
		
		this.pr = pr;
		this.rt = rt;
		this.in = in;
		
		try {
			// Get the pieces of the algorithm
			InputFactory algInputs = InputFactory.getInstance();
			
			// PI prediction
			if (pr != null) {
				// Each gene's difference list is scored against the drug files for its class, as
				// in the array constructor.
				Drug[] pi = algInputs.getScoreFilePI().getDrugs();
				for (Drug d : pi) {
					drugScores.put(d, d.computePartialScores(pr.getDifferenceList()));
				}
			}

			// RT prediction
			if (rt != null) {
				Drug[] nrti = algInputs.getScoreFileNRTI().getDrugs();
				for (Drug d : nrti) {
					drugScores.put(d, d.computePartialScores(rt.getDifferenceList()));
				}

				Drug[] nnrti = algInputs.getScoreFileNNRTI().getDrugs();
				for (Drug d : nnrti) {
					drugScores.put(d, d.computePartialScores(rt.getDifferenceList()));
				}
			}

			// IN prediction
			if (in != null) {
				Drug[] ini = algInputs.getScoreFileINI().getDrugs();
				for (Drug d : ini) {
					drugScores.put(d, d.computePartialScores(in.getDifferenceList()));
				}
			}
			
			// Comments
			HashMap<Integer, Difference> prDiffMap = null;
			HashMap<Integer, Difference> rtDiffMap = null;
			HashMap<Integer, Difference> inDiffMap = null;
			
			if (pr != null) { 
				prDiffMap = pr.getDifferenceMap();
			}
			if (rt != null) {
				rtDiffMap = rt.getDifferenceMap();
			}
			if (in != null) {
				inDiffMap = in.getDifferenceMap();
			}
			
			this.comments = new CommentRules(prDiffMap, rtDiffMap, inDiffMap);
			
		} catch (Exception e) {
			e.printStackTrace(System.err);
			throw new AlgorithmException("Some problem while computing " +
					"algorithm scores.");
		}
	}

	/**
	 * Return whether this run used gene objects.
	 */
	public boolean useGeneObjects() {
		return useGeneObjects;
	}
	
	/**
	 * Get the name.
	 *
	 * @return
	 */
	public String getName() { return this.name; }

	/**
	 * Return a difference map from the difference list to allow lookup by position.
	 *
	 * @param difference
	 * @return
	 */
	private HashMap<Integer, Difference> getDifferenceMap(Difference[] difference) {
		HashMap<Integer, Difference> diffMap = null;
		
		// Empty input yields null rather than an empty map.
		if (difference.length > 0) {
			diffMap = new HashMap<Integer, Difference>();
			
			for (Difference diff : difference) {
				// If two differences share a position, the later one wins.
				diffMap.put(diff.getPosition(), diff);
			}
		}
		
		return diffMap;
	}

	/**
	 *  <p/>
	 *  Sequence = <sequence1>
	 *  Processing_number = <n>
	 *  RT_Mutations = <RT_mutations>
	 *  PR_Mutations = <PR_mutations>
	 *  IN_Mutations = <IN_mutations>
	 *  Comment_IDs = <ids>
	 *  DRUG1 = <score1>
	 *  DRUG2 = <score2>
	 *
	 * ...
	 * </p>
	 *
	 * @param procNumber
	 * @param out
	 */
	public void dump(int procNumber, PrintStream out) throws IOException, AlgorithmException, AlignmentException {
		// Each record is framed by this spacer line.
		String spacer = "######################################################################";
			
		out.println(spacer + "\nSequence = " + name);

		// Dump the processing number
		out.println("Processing_number = " + procNumber);
		
		// Dump the genes line
		out.print("RT_Mutations = ");
		// Mutation lines are always printed in RT, PR, IN order, even for absent genes, so every
		// record has the same set of lines.
		dumpMutations(this.rt, out);
		out.print("PR_Mutations = ");
		dumpMutations(this.pr, out);
		out.print("IN_Mutations = ");
		dumpMutations(this.in, out);
		
		// Write comments
		out.print("Comment_IDs = ");
		// IDs are separated by commas with no trailing comma. With no comments the line is empty.
		Comment[] c = this.getComments().toArray(new Comment[0]);
		for (int i = 0; i < c.length; i++) {
			out.print(c[i].getID());
			if (i != c.length - 1) { 
				out.print(",");
			}
		}
		out.print("\n");
		
		// Dump the map of scores.
		Drug[] drugs = drugScores.keySet().toArray(new Drug[0]);
		// Sorting uses Drug's natural ordering and makes the output independent of HashMap
		// iteration order.
		Arrays.sort(drugs);
		for (Drug d : drugs) {
			out.println(d.getName() + " = " + drugScores.get(d).getTotalScore());
		}
		
		// Final spacer
		out.println(spacer + "\n");
		
	}
	
	/**
	 * Get the comments as a list.
	 *
	 * @return
	 */
	public ArrayList<Comment> getComments() {
		return this.comments.getComments();
	}
	
	/**
	 * Get all the drugs for which scores were computed.
	 *
	 * @return
	 */
	public Drug[] getDrugs() {
		// Returns a fresh sorted array on each call.
		Drug[] drugs = this.drugScores.keySet().toArray(new Drug[0]);
		Arrays.sort(drugs);
		return drugs;
	}

	/**
	 * Builds new DrugScore wrappers on every call. The keys are the same Drug objects used
	 * internally.
	 */
	public HashMap<Drug, DrugScore> getDrugScores() {
		Drug[] drugs = this.getDrugs();
		HashMap<Drug, DrugScore> map = new HashMap<Drug, DrugScore>();
		
		for (Drug d : drugs) {
			map.put(d, new DrugScore(this.drugScores.get(d)));
		}

		return map;
	}
	
	/**
	 * Write the mutation list at each gene to the requested stream.
	 *
	 * @param gene
	 * @param out
	 */
	private void dumpMutations(Gene gene, PrintStream out) throws AlignmentException {
		
		if (gene != null) {
			Difference[] diffs = gene.getDifferenceList();
			for (int i = 0; i < diffs.length; i++) {
				// Each mutation is written as wild type, then position, then the original
				// difference string.
				out.print(diffs[i].getWildType() + diffs[i].getPosition() + diffs[i].getOriginalDifferenceString());
				if (i != diffs.length-1) {
					out.print(",");
				}
			}
		}
		
		out.println("");
	}
	
	//***********************************
	// Test code
	//***********************************
	public static void main(String[] args) {
		// The first argument must be a FASTA file path.
		String inFile = args[0];
		
		try {
			String raw = FileUtils.inhaleTextFile(inFile);
			Sequence[] seqs = Sequence.parseFASTA(raw);
			
			// Every sequence is processed as PR, RT and IN. Processing numbers start at 1.
			for (int i = 0; i < seqs.length; i++) {
				PR pr = new PR(seqs[i]);
				RT rt = new RT(seqs[i]);
				IN in = new IN(seqs[i]);
					
				StanfordAlgorithm alg = new StanfordAlgorithm(seqs[i].getName(), 
									pr, rt, in);
				
				alg.dump(i+1, System.out);
			}
		} catch (Exception e) {
			// Any failure stops the remaining sequences and prints only this message.
			System.out.println("Failed!");
		}
	}

	@Override
	public Gene getGene(Constants.GeneName geneName) {
		// An unmatched gene name gives null, as does any gene that was not supplied.
		if (geneName.equals(Constants.GeneName.PR)) {
			return this.pr;
		} else if (geneName.equals(Constants.GeneName.RT)) {
			return this.rt;
		} else if (geneName.equals(Constants.GeneName.IN)) {
			return this.in;
		} else {
			return null;
		}
	}

	/**
	 * Static so the version can be read without constructing an algorithm.
	 */
	public static String _getVersion() {
		return "java-beta-1.0.1";
	}

	@Override
	public String getVersion() {
		return _getVersion();
	}
}
