/*
 * Deprecated ICommentFile implementation that holds no comments: both lookups always return null
 * and merging does nothing.
 */
package edu.stanford.hiv.algorithm.inputs;

import edu.stanford.hiv.algorithm.Comment;

import java.util.ArrayList;

@Deprecated
class CommentFile implements ICommentFile {

	@Override
	public ArrayList<Comment> getComments(int pos) {
		return null;
	}

	@Override
	public String getMutationsWithCommentsAtPositionAsString(
			int position) {
		return null;
	}

	@Override
	public void addComments(ICommentFile commentPI) {
	}
}
