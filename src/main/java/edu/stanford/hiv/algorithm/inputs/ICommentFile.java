/*
 * Contract for per-position comment lists, a string of the commented residues at a position, and
 * merging comments from another ICommentFile.
 */
package edu.stanford.hiv.algorithm.inputs;

import edu.stanford.hiv.algorithm.Comment;

import java.util.ArrayList;

public interface ICommentFile {
	public ArrayList<Comment> getComments(int pos) throws InputException;
	public String getMutationsWithCommentsAtPositionAsString(int position);
	public void addComments(ICommentFile commentPI);
}
