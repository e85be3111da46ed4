package edu.stanford.hiv.algorithm;

import edu.stanford.hiv.algorithm.inputs.IAtypicalCommentMutationFile;
import edu.stanford.hiv.algorithm.inputs.ICommentFile;
import edu.stanford.hiv.algorithm.inputs.InputFactory;
import edu.stanford.hiv.algorithm.sequence.Difference;
import edu.stanford.hiv.utilities.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * The comments that apply to a set of differences, per gene in PR, RT, IN order.
 */
public class CommentRules {

	/**
	 * PR comments come first, then RT, then IN. Within a gene they are in position order, or in id
	 * order for the ASI constructor.
	 */
	private ArrayList<Comment> comments = new ArrayList<Comment>();

	/**
	 * Looks the comments up in the comment files. A comment applies when the mutated amino acids
	 * at its position include one it lists (for a NOT rule, one it does not list). Amino acids that
	 * the atypical rules mark at the position trigger no comment. A null map means the gene is
	 * absent.
	 */
	public CommentRules(HashMap<Integer, Difference> prMap, HashMap<Integer, Difference> rtMap,
			HashMap<Integer, Difference> inMap) throws Exception {
		InputFactory inputs = InputFactory.getInstance();
		addComments(prMap, inputs.getTDFCommentFile(Constants.DrugType.PI), inputs.getAtypicalCommentFilePI());
		addComments(rtMap, inputs.getTDFCommentFile(Constants.DrugType.RTI), inputs.getAtypicalCommentFileRTI());
		addComments(inMap, inputs.getTDFCommentFile(Constants.DrugType.INI), inputs.getAtypicalCommentFileINI());
	}

	/**
	 * Takes the comments the ASI rules already found, keyed by comment id.
	 */
	public CommentRules(HashMap<Integer, Difference> prMap, HashMap<Integer, Difference> rtMap,
			HashMap<Integer, Difference> inMap, HashMap<String, Comment> prComments,
			HashMap<String, Comment> rtComments, HashMap<String, Comment> inComments) {
		for (HashMap<String, Comment> geneComments : List.of(nullToEmpty(prComments), nullToEmpty(rtComments),
				nullToEmpty(inComments))) {
			// The TreeMap copy sorts each gene's comments by id, so the output order does not
			// depend on HashMap iteration.
			this.comments.addAll(new TreeMap<String, Comment>(geneComments).values());
		}
	}

	private static HashMap<String, Comment> nullToEmpty(HashMap<String, Comment> map) {
		return map == null ? new HashMap<String, Comment>() : map;
	}

	private void addComments(HashMap<Integer, Difference> diffMap, ICommentFile commentFile,
			IAtypicalCommentMutationFile atypicalFile) throws Exception {
		if (diffMap == null) {
			return;
		}
		// The sorted copy puts comments in position order.
		for (Difference diff : new TreeMap<Integer, Difference>(diffMap).values()) {
			ArrayList<Comment> positionComments = commentFile.getComments(diff.getPosition());
			String mutated = diff.getCleanDifferenceString();
			// Nothing applies where the file has no comments for the position, or where only the
			// wild type is present.
			if (positionComments == null || mutated.length() == 0) {
				continue;
			}
			String atypical = atypicalFile.getAtypicalMuts(diff.getPosition(), mutated);
			for (Comment comment : positionComments) {
				for (char aa : mutated.toCharArray()) {
					// An empty aa lists every amino acid, so a NOT rule with an empty aa never
					// fires.
					boolean listed = comment.getAA().indexOf(aa) >= 0 || comment.getAA().length() == 0;
					// Example: a NOT rule with aa "VI" and mutated "M" gives listed = false, so
					// the comment fires unless M is atypical at the position.
					if (listed != comment.isNotRule() && atypical.indexOf(aa) < 0) {
						this.comments.add(comment);
						// One matching amino acid is enough, and the break keeps a comment from
						// being added twice for one difference.
						break;
					}
				}
			}
		}
	}

	public ArrayList<Comment> getComments() {
		return this.comments;
	}
}
