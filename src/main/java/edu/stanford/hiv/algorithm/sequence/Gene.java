package edu.stanford.hiv.algorithm.sequence;

import edu.stanford.hiv.algorithm.inputs.IConsensusFile;
import edu.stanford.hiv.algorithm.inputs.InputFactory;
import edu.stanford.hiv.algorithm.inputs.TextVariationsFile;
import edu.stanford.hiv.algorithm.sequence.align.AlignmentException;
import edu.stanford.hiv.algorithm.sequence.align.LapAlign;
import edu.stanford.hiv.utilities.Constants;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * One gene (PR, RT or IN) of a sequence: the sequence is aligned to the gene's consensus on first
 * use, and the differences, quality data and subtype come from that alignment. A gene is present
 * when at least minAlignedCodons codons align and at least minIdentity of them translate to the
 * consensus amino acid; a gene that is not present has empty lists.
 */
public class Gene {

	/**
	 * Example: with 30 aligned codons, at least 18 must match the consensus (0.6 × 30).
	 */
	protected static final int minAlignedCodons = 20;
	protected static final double minIdentity = 0.6;

	private Sequence sequence;
	private Constants.GeneName geneName;
	private boolean aligned = false;
	private boolean present = false;
	private int firstAA = 0;
	private int lastAA = 0;
	private String alignedNA = "";
	private String alignedAA = "";
	private ArrayList<Difference> differences = new ArrayList<Difference>();
	private ArrayList<Integer> stopCodons = new ArrayList<Integer>();
	private ArrayList<Integer> ambiguousCodons = new ArrayList<Integer>();
	private ArrayList<Integer> atypicalCodons = new ArrayList<Integer>();
	private ArrayList<SequenceQA.RFShift> rfShifts = new ArrayList<SequenceQA.RFShift>();
	private SequenceQA sequenceQA = null;
	private String subtype = null;
	private double percentSimilarity = 0.0;

	protected Gene(Sequence sequence, Constants.GeneName geneName) {
		this.sequence = sequence;
		this.geneName = geneName;
	}

	/** PR, RT or IN. */
	public String getName() {
		return this.geneName.toString();
	}

	/**
	 * Aligns the sequence to the consensus now, unless that is done already.
	 */
	public void forceAlignment() throws AlignmentException {
		// aligned is set only at the end, so after a failed alignment the next call tries again.
		if (this.aligned) {
			return;
		}
		try {
			String consensus = consensusFile(this.geneName).getConsensus();
			LapAlign lap = new LapAlign(this.sequence.getData(), consensus);
			if (this.geneName == Constants.GeneName.RT) {
				// JLap puts an insertion in a run of equal amino acids at its leftmost place
				lap.remapInsertion(66, 72, 69);
			}
			int identical = 0;
			for (Map.Entry<Integer, String> codon : lap.getCodons().entrySet()) {
				// Codon keys are 1-based consensus positions, so the consensus letter is at index
				// key - 1.
				if (LapAlign.translate(codon.getValue(), true).equals(consensus.substring(codon.getKey() - 1, codon.getKey()))) {
					identical++;
				}
			}
			int codons = lap.getCodons().size();
			// With no aligned codons, or fewer than 20, the gene is absent and the lists stay
			// empty.
			this.present = codons >= minAlignedCodons && identical >= minIdentity * codons;
			if (this.present) {
				readAlignment(lap, consensus);
			}
		} catch (AlignmentException e) {
			// AlignmentException passes through unchanged; any other failure is wrapped with the
			// gene name.
			throw e;
		} catch (Exception e) {
			throw new AlignmentException("Could not align " + this.geneName + ": " + e.getMessage());
		}
		this.aligned = true;
	}

	/** The consensus file of a gene. */
	public static IConsensusFile consensusFile(Constants.GeneName geneName) throws IOException {
		if (geneName == Constants.GeneName.PR) {
			return InputFactory.getInstance().getConsensusFilePR();
		} else if (geneName == Constants.GeneName.RT) {
			return InputFactory.getInstance().getConsensusFileRT();
		}
		// Every gene other than PR and RT, null included, gets the IN file.
		return InputFactory.getInstance().getConsensusFileIN();
	}

	private void readAlignment(LapAlign lap, String consensus) throws Exception {
		TextVariationsFile variations = this.geneName == Constants.GeneName.PR ? InputFactory.getInstance().getVariationsFilePR()
				: this.geneName == Constants.GeneName.RT ? InputFactory.getInstance().getVariationsFileRT()
				: InputFactory.getInstance().getVariationsFileIN();
		TreeSet<Integer> anomalies = new TreeSet<Integer>();
		TreeSet<Integer> major = new TreeSet<Integer>();
		TreeSet<Integer> minor = new TreeSet<Integer>();
		StringBuilder aa = new StringBuilder();
		this.firstAA = lap.getFirstAAPosition();
		this.lastAA = lap.getLastAAPosition();
		this.alignedNA = lap.getAlignedNA(this.sequence.getData());
		for (int pos = this.firstAA; pos <= this.lastAA; pos++) {
			// Positions are 1-based, and the consensus is indexed from 0.
			String wildType = consensus.substring(pos - 1, pos);
			String codon = lap.getCodons().get(pos);
			String frameshift = lap.getFrameshifts().get(pos);
			if (frameshift != null) {
				this.rfShifts.add(new SequenceQA.RFShift(pos, frameshift.length(), lap.getFrameshiftBlocks().get(pos)));
				anomalies.add(pos);
			}
			Difference diff = null;
			if (codon == null) {
				// One character is kept per position: - for a deletion, X for a position without a
				// codon. Only the deletion becomes a difference.
				aa.append(lap.getDeletions().containsKey(pos) ? "-" : "X");
				if (lap.getDeletions().containsKey(pos)) {
					diff = new Difference(pos, wildType, Difference.DifferenceType.DELETION, null, "---", null, null);
				}
			} else {
				String translated = LapAlign.translate(codon, false);
				// A mixture translates to several letters and is shown as X, which keeps one
				// character per position.
				aa.append(translated.length() == 1 ? translated : "X");
				String inserted = lap.getInsertions().get(pos);
				if (inserted != null) {
					// The insertion is recorded even when the codon is the wild type.
					diff = new Difference(pos, wildType, Difference.DifferenceType.INSERTION, translated, codon, inserted,
							LapAlign.translate(inserted, true));
				} else if (!translated.equals(wildType)) {
					diff = new Difference(pos, wildType, Difference.DifferenceType.MUTATION, translated, codon, null, null);
				}
				if (translated.contains("*")) {
					this.stopCodons.add(pos);
					anomalies.add(pos);
				}
				// A codon counts as ambiguous when it gives several amino acids or an unknown one.
				if (translated.length() > 1 || translated.equals("X")) {
					this.ambiguousCodons.add(pos);
					anomalies.add(pos);
				}
			}
			if (diff != null) {
				this.differences.add(diff);
				// Atypical amino acids are judged on the string that keeps the stops.
				if (variations.isAtypical(pos, diff.getDifferenceString_wStops())) {
					this.atypicalCodons.add(pos);
					anomalies.add(pos);
				}
				Constants.MutationType type = Difference.getMutationClassification(this.geneName, pos, diff.getCleanDifferenceString());
				// Only PI_MINOR and INI_MINOR count as minor; every other type but OTHER, NRTI and
				// NNRTI included, counts as major.
				if (type == Constants.MutationType.PI_MINOR || type == Constants.MutationType.INI_MINOR) {
					minor.add(pos);
				} else if (type != Constants.MutationType.OTHER) {
					major.add(pos);
				}
			}
		}
		this.alignedAA = aa.toString();
		this.sequenceQA = new SequenceQA(getName(), this.rfShifts, anomalies, major, minor);
		// A subtype failure is only printed and leaves the subtype null; the quality data are
		// already set.
		try {
			readSubtypes();
		} catch (Exception e) {
			System.out.println("*** Could not read the " + this.geneName + " subtype file: " + e.getMessage());
		}
	}

	/**
	 * The subtype whose reference protein is most like the aligned amino acids, read from the
	 * gene's subtype file (lines of name, tab, protein; '#' starts a comment).
	 */
	private void readSubtypes() throws IOException {
		BufferedReader br = new BufferedReader(new FileReader(InputFactory.getInstance().getSubtypeFile(this.geneName)));
		String line;
		while ((line = br.readLine()) != null) {
			String[] fields = line.split("\t");
			// Comment lines and lines with fewer than two tab-separated fields are skipped.
			if (line.startsWith("#") || fields.length < 2) {
				continue;
			}
			int compared = 0;
			int same = 0;
			// Positions past the end of the reference are not compared; the reference is indexed
			// 1-based like the consensus.
			for (int pos = this.firstAA; pos <= this.lastAA && pos <= fields[1].length(); pos++) {
				char sample = this.alignedAA.charAt(pos - this.firstAA);
				// Deletions and unknown or mixed amino acids are left out of the count.
				if (sample != '-' && sample != 'X') {
					compared++;
					same += sample == fields[1].charAt(pos - 1) ? 1 : 0;
				}
			}
			// Rounded to one decimal: 47 of 50 gives 94.0, 2 of 3 gives 66.7, and nothing compared
			// gives 0.0.
			double similarity = compared == 0 ? 0.0 : Math.round(1000.0 * same / compared) / 10.0;
			// The first line is always taken; after that only a strictly higher score replaces it,
			// so a tie keeps the earlier subtype.
			if (this.subtype == null || similarity > this.percentSimilarity) {
				this.subtype = fields[0];
				this.percentSimilarity = similarity;
			}
		}
		br.close();
	}

	/** Whether the gene was found in the sequence; false when the alignment fails. */
	public boolean getGenePresentInSequence() {
		try {
			// An alignment failure is printed and the gene reads as absent.
			forceAlignment();
		} catch (AlignmentException e) {
			e.printStackTrace();
		}
		return this.present;
	}

	/** The differences from the consensus, in position order. */
	public Difference[] getDifferenceList() throws AlignmentException {
		forceAlignment();
		return this.differences.toArray(new Difference[0]);
	}

	/** The differences by position. */
	public HashMap<Integer, Difference> getDifferenceMap() throws AlignmentException {
		HashMap<Integer, Difference> map = new HashMap<Integer, Difference>();
		for (Difference d : getDifferenceList()) {
			// One entry per position; a later difference at the same position would replace an
			// earlier one.
			map.put(d.getPosition(), d);
		}
		return map;
	}

	/**
	 * The differences as the ASI rules read them, e.g. 184V or 69Si; unknown (X) amino acids and
	 * stops are left out.
	 */
	public List<String> getDifferenceAsStringList() throws AlignmentException {
		List<String> mutations = new ArrayList<String>();
		for (Difference d : getDifferenceList()) {
			// Drops empty strings, a lone X and anything with a stop; a mixture such as "XV" is
			// kept.
			if (d.getDiffString().length() > 0 && !d.getDiffString().equals("X") && !d.getDiffString().contains("*")) {
				mutations.add(d.getPosition() + d.getDiffString());
			}
		}
		return mutations;
	}

	/** The insertions. */
	public ArrayList<Difference> getInsertionList() throws AlignmentException {
		ArrayList<Difference> insertions = new ArrayList<Difference>();
		for (Difference d : getDifferenceList()) {
			if (d.getType() == Difference.DifferenceType.INSERTION) {
				insertions.add(d);
			}
		}
		return insertions;
	}

	/** The aligned nucleotides, first codon to last. */
	public String getAlignedNASequence() throws AlignmentException {
		forceAlignment();
		return this.alignedNA;
	}

	/**
	 * One amino acid per consensus position from the first to the last aligned one: X for a
	 * mixture or an unknown codon, - for a deletion.
	 */
	public String getAlignedAASequence() throws AlignmentException {
		forceAlignment();
		return this.alignedAA;
	}

	public int getFirstAAPosition() throws AlignmentException {
		forceAlignment();
		return this.firstAA;
	}

	public int getLastAAPosition() throws AlignmentException {
		forceAlignment();
		return this.lastAA;
	}

	/** The nearest subtype; null when the gene is not present. */
	public String getSubtype() throws AlignmentException {
		forceAlignment();
		return this.subtype;
	}

	/** The percentage of aligned amino acids that match the nearest subtype. */
	public double getPercentSimilarity() throws AlignmentException {
		forceAlignment();
		return this.percentSimilarity;
	}

	/** The quality data; null when the gene is not present. */
	public SequenceQA getSequenceQA() throws AlignmentException {
		forceAlignment();
		return this.sequenceQA;
	}

	/** Positions of stop codons. */
	public ArrayList<Integer> getStopCodons() throws AlignmentException {
		forceAlignment();
		// The gene's own list is returned, so changes made by a caller change the gene.
		return this.stopCodons;
	}

	/** Positions of codons that mean several amino acids or an unknown one. */
	public ArrayList<Integer> getAmbiguousCodons() throws AlignmentException {
		forceAlignment();
		return this.ambiguousCodons;
	}

	/** Positions of differences the variations file calls atypical. */
	public ArrayList<Integer> getAtypicalCodons() throws AlignmentException {
		forceAlignment();
		return this.atypicalCodons;
	}
}
