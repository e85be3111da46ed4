package edu.stanford.hiv.algorithm.sequence;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Sequence quality of one gene: its frameshifts, and the link to the chart of its anomalies and
 * its major and minor mutation positions.
 */
public class SequenceQA {

	/**
	 * A reading-frame shift at one consensus position.
	 */
	public static class RFShift {
		private int aminoAcidPosition;
		private int length;
		private String rawAlignmentBlock;

		/**
		 * @param aminoAcidPosition the consensus position
		 * @param length the number of shifted nucleotides (1 or 2)
		 * @param rawAlignmentBlock the nucleotides around the shift, the shifted ones in lower case
		 */
		public RFShift(int aminoAcidPosition, int length, String rawAlignmentBlock) {
			this.aminoAcidPosition = aminoAcidPosition;
			this.length = length;
			this.rawAlignmentBlock = rawAlignmentBlock;
		}

		public int getLength() {
			return this.length;
		}

		public int getAminoAcidPosition() {
			return this.aminoAcidPosition;
		}

		public String getRawAlignmentBlock() {
			return this.rawAlignmentBlock;
		}
	}

	private ArrayList<RFShift> rfShifts;
	private String imageLink = null;

	/**
	 * @param geneName PR, RT or IN
	 * @param rfShifts the frameshifts
	 * @param anomalies positions of stops, ambiguous codons, frameshifts and atypical mutations
	 * @param major positions of major mutations
	 * @param minor positions of minor mutations
	 */
	public SequenceQA(String geneName, ArrayList<RFShift> rfShifts, Collection<Integer> anomalies,
			Collection<Integer> major, Collection<Integer> minor) {
		// The list is not copied, so later changes by the caller show in getRFShifts.
		this.rfShifts = rfShifts;
		// With no positions at all, the link stays null.
		if (anomalies.size() + major.size() + minor.size() > 0) {
			// Sections appear in the order Q, D, M, and an empty collection adds nothing.
			this.imageLink = "ChartMakerServlet?ed=" + geneName + encode(".Q", anomalies) + encode(".D", major)
					+ encode(".M", minor);
		}
	}

	/** A marker, then each position as two letters base 26 ('a' = 0), as ChartMakerServlet reads them. */
	private static String encode(String marker, Collection<Integer> positions) {
		if (positions.isEmpty()) {
			return "";
		}
		StringBuilder ed = new StringBuilder(marker);
		for (int position : positions) {
			// Position 30 gives "be" (30 / 26 = 1, 30 % 26 = 4). Only positions 0 to 675 stay
			// within a-z.
			ed.append((char) ('a' + position / 26)).append((char) ('a' + position % 26));
		}
		return ed.toString();
	}

	public ArrayList<RFShift> getRFShifts() {
		return this.rfShifts;
	}

	/** The chart link, or null when there is nothing to draw. */
	public String getImageLink() {
		return this.imageLink;
	}
}
