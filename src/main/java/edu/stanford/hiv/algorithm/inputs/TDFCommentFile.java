/*
 * Loads tab-separated comment rows into a map keyed by position, where each entry holds the
 * Comment objects built from that position's rows in file order. The constructor reads either the
 * packaged /textfiles/ resource or the given path, depending on Registrar.hasTextFiles(). Header
 * lines starting with # decide which column holds the position, AA, comment, category and drug.
 * Each data row becomes one Comment; its id is built from the gene and either the drug or the
 * mutation, and rows starting with NOT get their residues complemented through Difference.
 * getComments returns the stored list, and addComments appends another source's lists at positions
 * this map already has.
 */
package edu.stanford.hiv.algorithm.inputs;

import edu.stanford.hiv.algorithm.Comment;
import edu.stanford.hiv.algorithm.sequence.Difference;
import edu.stanford.hiv.algorithm.sequence.SequenceException;
import edu.stanford.hiv.utilities.Constants;
import edu.stanford.hiv.utilities.Registrar;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

class TDFCommentFile implements ICommentFile {

	/**
	 * Maps a position to every comment parsed for it; a position that no row names has no key, so
	 * a lookup for it yields null.
	 */
	private HashMap<Integer, ArrayList<Comment>> comments;

	/**
	 * Any unreadable row aborts the whole load: a non-numeric position raises
	 * NumberFormatException and a row with too few columns raises an index error.
	 */
	public TDFCommentFile(Constants.DrugType type, String filename) throws Exception {

		this.comments = new HashMap<Integer, ArrayList<Comment>>();

		// The gene derived from the drug type goes into every comment's id and gene field and into
		// the NOT complement.
		Constants.GeneName geneName = Constants.getGeneName(type);

		BufferedReader br;
		// When packaged, filename is looked up under /textfiles/.
		if (Registrar.hasTextFiles()) {
			// getResourceAsStream returns null for a missing resource and InputStreamReader
			// rejects null, so this catch turns that failure into an IOException naming the file.
			try {
				br = new BufferedReader(
						new InputStreamReader(
							Registrar.class.getResourceAsStream("/textfiles/" + filename)));
			} catch (Exception e) {
				System.out.println("*** Exception in ResourceStream read: "
						+ filename);
				e.printStackTrace();
				throw new IOException("Could not read resource: " + filename);
			}
		} else {
			// If the path cannot be opened, FileReader's FileNotFoundException propagates out of
			// the constructor.
			FileReader fr = new FileReader(filename);
			br = new BufferedReader(fr);
		}
		
		String line;
		int lineCount = 0;

		// Column indexes hold MIN_VALUE until a # header line sets them, so a header must come
		// before the first data row.
		int posIdx = Integer.MIN_VALUE;
		int aaIdx = Integer.MIN_VALUE;
		int groupingIdx = Integer.MIN_VALUE;
		int notAAIdx = Integer.MIN_VALUE;
		int commentIdx = Integer.MIN_VALUE;
		int drugIdx = Integer.MIN_VALUE;


		while ((line = br.readLine()) != null) {
			line = line.trim();
			lineCount++;

			// A header is uppercased, stripped of '# ' and '#', and split on tabs. Each index
			// becomes its column's place, or -1 when the column is absent, and a later header
			// replaces all of them. Example: '# Position\tAA\tComment' gives posIdx 0, aaIdx 1,
			// commentIdx 2 and drugIdx -1.
			if (line.startsWith("#")) {
				line = line.toUpperCase();
				line = line.replace("# ", ""); 
				line = line.replace("#", ""); 
				List<String> tokens = Arrays.asList(line.split("\t"));
				posIdx = tokens.indexOf("POSITION");
				aaIdx = tokens.indexOf("AA");
				notAAIdx = tokens.indexOf("NOTAA");
				commentIdx = tokens.indexOf("COMMENT");	
				groupingIdx = tokens.indexOf("CATEGORY");
				drugIdx = tokens.indexOf("DRUG");

			} else {
				if (line.trim().equals("")) continue;
				String[] tokens = line.split("\t");

				Integer position = Integer.valueOf(tokens[posIdx]);
				ArrayList<Comment> commentList = comments.get(position);

				String aas = null;
				String notAA = null;

				String comment;
				comment = tokens[commentIdx];
				// Rows whose comment cell is empty or exactly None produce no Comment.
				if (comment.length() == 0 || comment.equals("None")) continue;

				boolean isNotRule = false;

				String grouping = "Other";
				if (groupingIdx < 0 ) {
					// missing grouping index means "special" comment
					grouping = "Special";
				} else {
					grouping = tokens[groupingIdx];
				}
				String mutationString = null;

				// A cell starting with 'NOT ' marks a NOT rule. aas keeps the listed residues
				// without the prefix, while mutationString is built from their complement returned
				// by negateAAs.
				if (tokens[aaIdx].startsWith("NOT ")) {
					aas = tokens[aaIdx].substring(4, tokens[aaIdx].length());
					isNotRule = true;
					String notaas = negateAAs(position, aas, geneName);
					mutationString = position + notaas;
				} else {
					aas = tokens[aaIdx];
					mutationString = position + aas;
				}

				// With a DRUG column the id is gene_drug_category, so rows sharing a drug and
				// category share an id. Otherwise it is gene_POS, then mutationString, then
				// _category; for example 41, L and Major give <gene>_POS41L_Major. After this, a
				// Special comment keeps only its drug and any other comment keeps only its
				// mutationString.
				String drug = null;
				String id = null;
				if (drugIdx >= 0) {
					drug = tokens[drugIdx];
					id = geneName + "_" + drug + "_" + grouping;
				} else {
					id = geneName + "_POS" + mutationString + "_" + grouping;
				}

				// clean up actual Comment object
				if (grouping.equals("Special"))
					mutationString = null;
				else
					drug = null;

				// The first row for a position creates and registers its list; later rows append
				// to the list fetched earlier, which keeps file order.
				if (commentList == null) {
					commentList = new ArrayList<Comment>();
					commentList.add(new Comment(id, aas, notAA, comment, isNotRule,
							geneName.toString(), mutationString, drug, grouping));
					comments.put(position, commentList);
					continue;
				}
				// existing ArrayList from HashMap
				commentList.add(new Comment(id, aas, notAA, comment, isNotRule,
						geneName.toString(), mutationString, drug, grouping));

			}
		}
		br.close();
	}

	/**
	 * Returns the complement of the AAs at the given position,
	 * used for NOT rules in the comment file.
	 */
	private String negateAAs(Integer position, String aas, Constants.GeneName geneName) throws SequenceException {
		// A NOT row that Difference cannot read fails the whole file.
		Difference diff = new Difference(position + aas, geneName.toString());
		return diff.getNegatedAAs();
	}

	public Comment comment(String id) throws InputException {
		return null;
	}

	@Override
	public ArrayList<Comment> getComments(int position) throws InputException {
		// Returns the stored list itself, so a caller that changes it changes this object's data.
		return this.comments.get(position);
	}

	@Override
	public String getMutationsWithCommentsAtPositionAsString(
			int position) {
		// Joins each comment's getAA() value in list order. For example, values 'M' and 'VA' give
		// 'MVA', and a position with no comments gives ''.
		String mutations = "";
		try {
			ArrayList<Comment> comms = this.getComments(position);
			if (comms != null) {
				for (Comment c : comms)
					mutations += c.getAA();
				return mutations;
			} else {
				return mutations;
			}
		} catch (InputException e) {
			// On InputException the trace is printed and whatever was gathered so far is returned.
			e.printStackTrace();
		}
		return mutations;
	}

	@Override
	public void addComments(ICommentFile additionalCommentFile) {
		try {
			// Only positions already in this map are visited, so positions that only the other
			// source has are never added. The other source's Comment objects are appended to the
			// existing lists as shared references, and duplicates are not filtered.
			for (Integer position : this.comments.keySet()) {
				ArrayList<Comment> additionalCommentList = additionalCommentFile.getComments(position);
				if (additionalCommentList == null) continue;
				ArrayList<Comment> commentList = this.comments.get(position);
				if (commentList == null) {
					this.comments.put(position, additionalCommentList);
					continue;
				}
				Iterator<Comment> iter = additionalCommentList.iterator();
				while (iter.hasNext()) {
					Comment c = iter.next();
					commentList.add(c);
				}
			}		
		} catch (InputException e) {
			e.printStackTrace();
		}
	}


}
