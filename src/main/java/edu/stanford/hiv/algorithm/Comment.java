package edu.stanford.hiv.algorithm;

/**
 * A comment on a mutation (or, for a drug comment, on a drug). Ids look like
 * GENE_POS184V_Grouping or GENE_DRUG_Special.
 */
public class Comment {

	private String id;
	/**
	 * CommentRules treats an empty aa as listing every amino acid.
	 */
	private String aa;
	private String notAA;
	private String text;
	/**
	 * When true, CommentRules fires the comment for a mutated amino acid that aa does not list.
	 */
	private boolean isNotRule;
	private String geneName;
	/**
	 * Null for a drug comment, which has a drug code instead.
	 */
	private String mutationString;
	private String drug;
	private String grouping;

	/**
	 * @param id comment id
	 * @param aa amino acids the rule lists
	 * @param notAA amino acids the rule excludes, if any
	 * @param text comment text
	 * @param isNotRule whether the rule applies to amino acids other than aa
	 * @param geneName PR, RT or IN
	 * @param mutationString position and amino acids, e.g. 184VI; null for a drug comment
	 * @param drug drug code, for a drug comment
	 * @param grouping category, e.g. NRTI or Special
	 */
	public Comment(String id, String aa, String notAA, String text, boolean isNotRule, String geneName,
			String mutationString, String drug, String grouping) {
		this.id = id;
		this.aa = aa;
		this.notAA = notAA;
		this.text = text;
		this.isNotRule = isNotRule;
		this.geneName = geneName;
		this.mutationString = mutationString;
		this.drug = drug;
		this.grouping = grouping;
	}

	public String getID() {
		return this.id;
	}

	public String getAA() {
		return this.aa;
	}

	public String getText() {
		return this.text;
	}

	public boolean isNotRule() {
		return this.isNotRule;
	}

	public String getDrug() {
		return this.drug;
	}

	public String getGrouping() {
		return this.grouping;
	}

	public String getMutationString() {
		return this.mutationString;
	}
}
