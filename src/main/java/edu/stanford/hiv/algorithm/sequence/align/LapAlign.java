package edu.stanford.hiv.algorithm.sequence.align;

import edu.stanford.hiv.utilities.Location;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.TreeMap;

/**
 * Aligns a gene's nucleotides to its consensus protein with JLap and hands on the codon at each
 * consensus position, the deleted positions, the codons inserted after a position and the
 * frameshifts.
 */
public class LapAlign {

	/** The matrix file JLap scores codons with, under the project root. */
	public static final String matrixFile = "04_Implementation/development/input/misc/BLOSUM62.mat";

	private static final String bases = "TCAG";
	/**
	 * Indexed by 16 * first + 4 * second + third in TCAG order. For example, ATG gives 32 + 0 + 3
	 * = 35, which is M.
	 */
	private static final String codeTable = "FFLLSSSSYY**CC*WLLLLPPPPHHQQRRRRIIIMTTTTNNKKSSRRVVVVAAAADDEEGGGG";
	/**
	 * Each code maps to the plain bases it may stand for; U is read as T.
	 */
	private static final String[][] iupac = { { "A", "A" }, { "C", "C" }, { "G", "G" }, { "T", "T" }, { "U", "T" },
			{ "R", "AG" }, { "Y", "CT" }, { "K", "GT" }, { "M", "AC" }, { "S", "CG" }, { "W", "AT" }, { "B", "CGT" },
			{ "D", "AGT" }, { "H", "ACT" }, { "V", "ACG" }, { "N", "ACGT" } };

	private static HashMap<String, String> tripletHash = null;
	private static JLap jlap = null;

	private int firstAA = 0;
	private int lastAA = 0;
	private int firstNA = 0;
	private int lastNA = 0;
	private TreeMap<Integer, String> codons = new TreeMap<Integer, String>();
	private TreeMap<Integer, String> insertions = new TreeMap<Integer, String>();
	private TreeMap<Integer, String> deletions = new TreeMap<Integer, String>();
	/** Frameshifts by position: the skipped or shortened nucleotides. */
	private TreeMap<Integer, String> frameshifts = new TreeMap<Integer, String>();
	/** Frameshifts by position: the nucleotides around them, the shifted ones in lower case. */
	private TreeMap<Integer, String> frameshiftBlocks = new TreeMap<Integer, String>();

	/**
	 * Codon to amino acids, for every codon of IUPAC nucleotide codes (U read as T). A codon that
	 * can mean several amino acids maps to all of them in the order its expansion meets them (RAA
	 * gives KE); codons meaning more than four amino acids are left out, and read as X.
	 */
	public static synchronized HashMap<String, String> getTripletHash() {
		// Built once under the class lock. The same mutable map is returned to every caller.
		if (tripletHash == null) {
			tripletHash = new HashMap<String, String>();
			for (String[] b1 : iupac) {
				for (String[] b2 : iupac) {
					for (String[] b3 : iupac) {
						LinkedHashSet<Character> aas = new LinkedHashSet<Character>();
						for (char n1 : b1[1].toCharArray()) {
							for (char n2 : b2[1].toCharArray()) {
								for (char n3 : b3[1].toCharArray()) {
									aas.add(codeTable.charAt(bases.indexOf(n1) * 16 + bases.indexOf(n2) * 4 + bases.indexOf(n3)));
								}
							}
						}
						// For example, RAA expands to AAA (K) and GAA (E), giving KE. NNN means
						// far more than four and is left out.
						if (aas.size() <= 4) {
							StringBuilder aa = new StringBuilder();
							for (Character c : aas) {
								aa.append(c);
							}
							tripletHash.put(b1[0] + b2[0] + b3[0], aa.toString());
						}
					}
				}
			}
		}
		return tripletHash;
	}

	/**
	 * The amino acids a codon (or several) stands for: X for an unknown codon, and X for a codon
	 * with several meanings when single is set.
	 */
	public static String translate(String na, boolean single) {
		StringBuilder aa = new StringBuilder();
		// A trailing 1 or 2 nucleotides are ignored.
		for (int i = 0; i + 3 <= na.length(); i += 3) {
			String codon = getTripletHash().getOrDefault(na.substring(i, i + 3).toUpperCase(), "X");
			aa.append(single && codon.length() > 1 ? "X" : codon);
		}
		return aa.toString();
	}

	/**
	 * Aligns the nucleotides to the protein.
	 *
	 * @param na the nucleotides
	 * @param protein the consensus protein
	 * @throws AlignmentException when JLap fails or its output cannot be read
	 */
	public LapAlign(String na, String protein) throws AlignmentException {
		String result;
		try {
			// One lock covers creating the shared JLap and every alignment, so alignments run one
			// at a time and JLap.caseDone is written under it. If setParameters fails, jlap stays
			// null and the next call tries again.
			synchronized (LapAlign.class) {
				if (jlap == null) {
					JLap newJLap = new JLap();
					// The arguments are frameshift 10, extension 2 and open 10, so a gap of k
					// codons costs 10 + 2k.
					newJLap.setParameters(10, 2, 10, Location.joinFileNames(Location.projectRootDirectory(), matrixFile));
					jlap = newJLap;
				}
				// The leading space fills JLap's index 0 placeholder, so residue 1 is the first
				// letter of protein.
				result = jlap.align(na, (" " + protein).toCharArray());
			}
		} catch (Exception e) {
			throw new AlignmentException("JLap failed: " + e.getMessage());
		}
		// Nucleotides are cut from this upper-case copy, so stored codons are upper case whatever
		// the input case.
		String upper = na.toUpperCase();
		try {
			for (String line : result.split("\n")) {
				String[] f = line.trim().split(" ");
				if (f[0].equals("SCORE")) {
					continue;
				}
				int aaPos = Integer.parseInt(f[1]);
				if (f[0].equals("D")) {
					this.deletions.put(aaPos, "---");
					continue;
				}
				int naPos = Integer.parseInt(f[2]);
				String nts = upper.substring(naPos - 1, naPos - 1 + f[3].length());
				if (f[0].equals("M")) {
					// 0 can mean unset because JLap positions are 1-based. The first M line is the
					// alignment's first step.
					if (this.firstAA == 0) {
						this.firstAA = aaPos;
						this.firstNA = naPos;
					}
					this.lastAA = aaPos;
					// lastNA is the codon's last nucleotide, so getAlignedNA can cut firstNA - 1
					// to lastNA. For firstNA 4 and lastNA 9, that gives nucleotides 4 to 9.
					this.lastNA = naPos + 2;
					this.codons.put(aaPos, nts);
				} else if (f[0].equals("I")) {
					// Several insertion lines after one position are joined in alignment order.
					this.insertions.merge(aaPos, nts, String::concat);
				} else if (f[0].equals("F") || f[0].equals("P")) {
					this.frameshifts.put(aaPos, nts);
					// Up to 3 nucleotides are kept on each side. For example, a 1-nucleotide shift
					// at naPos 10 gives nucleotides 7-9, the shifted one in lower case, then
					// 11-13.
					int from = Math.max(0, naPos - 4);
					int to = Math.min(upper.length(), naPos - 1 + nts.length() + 3);
					this.frameshiftBlocks.put(aaPos, upper.substring(from, naPos - 1) + nts.toLowerCase()
							+ upper.substring(naPos - 1 + nts.length(), to));
				} else {
					throw new AlignmentException("Unexpected JLap line: " + line);
				}
			}
		} catch (RuntimeException e) {
			throw new AlignmentException("Could not read the JLap output: " + e.getMessage());
		}
	}

	/**
	 * Moves an insertion found after a position from low to high to after the position to, as
	 * GenewiseAlign.remapPos69 does: the codons in between are cut again from the same
	 * nucleotides, in their order. An insertion with a deletion, frameshift or other insertion on
	 * the way stays where it is.
	 */
	public void remapInsertion(int low, int high, int to) {
		for (int pos = low; pos <= high; pos++) {
			String inserted = this.insertions.get(pos);
			int first = Math.min(pos, to);
			int last = Math.max(pos, to);
			// A move is skipped when there is another insertion in range, a position in between
			// without a codon (a deletion), or a frameshift in between.
			if (pos == to || inserted == null || this.insertions.subMap(first, true, last, true).size() > 1
					|| this.codons.subMap(first + 1, true, last, true).size() < last - first
					|| !this.frameshifts.subMap(first + 1, true, last, true).isEmpty()) {
				continue;
			}
			StringBuilder na = new StringBuilder(pos == first ? inserted : "");
			for (String codon : this.codons.subMap(first + 1, true, last, true).values()) {
				na.append(codon);
			}
			na.append(pos == last ? inserted : "");
			// Example, to after pos: with "AAA" after 5, codons 6 CCC and 7 GGG, and to = 7,
			// codons 6 and 7 become AAA and CCC, and GGG is the insertion after 7. Moving the
			// other way takes the insertion from the front instead.
			int start = to == first ? inserted.length() : 0;
			this.insertions.remove(pos);
			this.insertions.put(to, to == first ? na.substring(0, start) : na.substring(na.length() - inserted.length()));
			for (int p = first + 1; p <= last; p++, start += 3) {
				// The maps changed here are the same objects the getters return.
				this.codons.put(p, na.substring(start, start + 3));
			}
		}
	}

	/** The first aligned consensus position, 0 when nothing aligned. */
	public int getFirstAAPosition() {
		return this.firstAA;
	}

	/** The last aligned consensus position, 0 when nothing aligned. */
	public int getLastAAPosition() {
		return this.lastAA;
	}

	/** The codon at each consensus position, upper case. */
	public TreeMap<Integer, String> getCodons() {
		return this.codons;
	}

	/** The nucleotides inserted after a consensus position. */
	public TreeMap<Integer, String> getInsertions() {
		return this.insertions;
	}

	/** The consensus positions that have no codon. */
	public TreeMap<Integer, String> getDeletions() {
		return this.deletions;
	}

	/** The frameshift nucleotides at or after a consensus position. */
	public TreeMap<Integer, String> getFrameshifts() {
		return this.frameshifts;
	}

	/** The nucleotides around each frameshift, the shifted ones in lower case. */
	public TreeMap<Integer, String> getFrameshiftBlocks() {
		return this.frameshiftBlocks;
	}

	/** The aligned nucleotides, first codon to last, upper case. */
	public String getAlignedNA(String na) {
		return this.firstAA == 0 ? "" : na.substring(this.firstNA - 1, this.lastNA).toUpperCase();
	}
}
