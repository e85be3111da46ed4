package edu.stanford.hiv.algorithm.sequence.align;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * JLap aligns a nucleotide sequence to a protein (usually a gene's consensus) and allows
 * frameshifts. The alignment is local: it starts and ends anywhere and covers the best-scoring
 * region. Codons of the nucleotide sequence are aligned to residues of the protein; whole codons
 * may be inserted or residues deleted (affine gap costs), and 1 or 2 nucleotides may be skipped or
 * may stand for a residue on their own (frameshifts).
 *
 * <p>Scoring, with the parameters given to {@link #setParameters(int, int, int, String)}:
 * <ul>
 * <li>codon match: the substitution score of the codon's translation against the residue. A codon
 * with IUPAC ambiguity scores the best of the amino acids it may code for; a codon with a character
 * that is not a nucleotide code, or that may code for more than 4 amino acids, scores like
 * {@code X};</li>
 * <li>a gap of k whole codons, in either sequence, costs {@code q + r * k};</li>
 * <li>each frameshift costs {@code gs}.</li>
 * </ul>
 * The alignment always starts and ends with a codon match. Two frameshifts never follow each other
 * directly.
 *
 * <p>The dynamic programming uses four states per cell (i = residues used, j = nucleotides used):
 * M (last step a codon match), D (last step a deleted residue), I (last step an inserted codon) and
 * S (last step a frameshift). The cases recorded in {@link #caseDone} are:
 * <ol>
 * <li>M: the alignment starts with this codon match;</li>
 * <li>M after M;</li>
 * <li>M after D;</li>
 * <li>M after I;</li>
 * <li>M after S;</li>
 * <li>D opened after M;</li>
 * <li>D opened after I;</li>
 * <li>D opened after S;</li>
 * <li>D extended (after D);</li>
 * <li>I opened after M;</li>
 * <li>I opened after D;</li>
 * <li>I opened after S;</li>
 * <li>I extended (after I);</li>
 * <li>S: 1 or 2 extra nucleotides skipped after a residue (output line {@code F}), after M, D or
 * I;</li>
 * <li>S: a shortened codon of 1 or 2 nucleotides standing for a residue (output line {@code P}),
 * after M, D or I.</li>
 * </ol>
 *
 * <p>Ties are broken the same way every time, preferring a codon match, then gaps, then
 * frameshifts. Predecessors are tried in this order and a later one wins only when strictly better:
 * for M: M, D, I, S, then a new start (so an existing alignment is extended rather than restarted);
 * for D: M, D, I, S; for I: M, I, D, S; for S: 1 skipped, 2 skipped, 1-nucleotide codon,
 * 2-nucleotide codon, each after M, then D, then I. Among equal best end points the one with the
 * fewest nucleotides, then the fewest residues, is taken. As a consequence case 11 practically never
 * appears: a block of deletions and insertions scores the same in either order, and the order
 * insertions-then-deletions (case 7) is the one chosen.
 */
public class JLap {

	/**
	 * Flags for the DP cases (see the class description, indexes 1 to 15) that a traceback of
	 * {@link #align(String, char[])} has used. Shared by all instances and never cleared by JLap.
	 */
	public static boolean[] caseDone = new boolean[16];

	/** Score of an unreachable state. Far from overflow even after many penalties. */
	private static final int NEG = Integer.MIN_VALUE / 4;

	/** Code of a character that is not a nucleotide code. */
	private static final int BAD_NT = 16;

	/** Number of nucleotide character codes, {@link #BAD_NT} included. */
	private static final int NT_CODES = 17;

	/** Nucleotide code of each character (0..15), or {@link #BAD_NT}. */
	private static final int[] NT_CODE = new int[128];

	static {
		// The index in this string is the code, so T (0) and U (4) differ. Codon scores still
		// agree because the triplet table reads U as T.
		String codes = "TCAGURYKMSWBDHVN";
		java.util.Arrays.fill(NT_CODE, BAD_NT);
		for(int ii = 0; ii < codes.length(); ii++) {
			NT_CODE[codes.charAt(ii)] = ii;
			NT_CODE[Character.toLowerCase(codes.charAt(ii))] = ii;
		}
	}

	// state numbers used in the traceback
	private static final int ST_M = 0;
	private static final int ST_D = 1;
	private static final int ST_I = 2;
	private static final int ST_S = 3;

	// traceback layout in one short per cell
	// bits 0-2: predecessor of M (0 start, 1 M, 2 D, 3 I, 4 S)
	// bits 3-4: predecessor of D (0 M, 1 I, 2 S, 3 D)
	// bits 5-6: predecessor of I (0 M, 1 D, 2 S, 3 I)
	// bits 7-8: predecessor of S (0 M, 1 D, 2 I); bit 9: 0 = F (skip), 1 = P (shortened codon);
	// bit 10: nucleotides used by S minus one
	private static final int M_SHIFT = 0;
	private static final int D_SHIFT = 3;
	private static final int I_SHIFT = 5;
	private static final int S_SHIFT = 7;

	private int frameshiftPenalty;
	private int gapOpenPenalty;
	private int gapExtendPenalty;
	private boolean parametersSet = false;

	/** Substitution score of every pair of characters, after falling back to X or the minimum. */
	private int[][] scores;

	/**
	 * Creates an aligner; {@link #setParameters(int, int, int, String)} must be called before
	 * {@link #align(String, char[])}.
	 */
	public JLap() {
	}

	/**
	 * Sets the penalties and reads the substitution matrix.
	 *
	 * @param gs frameshift penalty
	 * @param r gap-extension penalty, per codon
	 * @param q gap-open penalty; a gap of k codons costs {@code q + r * k}
	 * @param matrixFile substitution matrix in the NCBI text layout: lines starting with '#' are
	 *        comments, then a header row of residue letters and one row per letter
	 * @throws Exception if a penalty is negative or the matrix file cannot be read or parsed
	 */
	public void setParameters(int gs, int r, int q, String matrixFile) throws Exception {
		// Checked before the matrix is read. On any failure, the earlier parameters and
		// parametersSet stay as they were.
		if(gs < 0 || r < 0 || q < 0) {
			throw new Exception("JLap: penalties must not be negative (gs=" + gs + ", r=" + r
					+ ", q=" + q + ")\n");
		}
		// The matrix is assigned only if it is read completely.
		scores = readMatrix(matrixFile);
		frameshiftPenalty = gs;
		gapExtendPenalty = r;
		gapOpenPenalty = q;
		parametersSet = true;
	}

	/**
	 * Reads a substitution matrix and fills a table for all pairs of characters. Lower-case letters
	 * score as upper case; a letter missing from the matrix scores as X when the matrix has X, and
	 * otherwise gets the matrix's lowest score.
	 */
	private static int[][] readMatrix(String matrixFile) throws Exception {
		if(matrixFile == null) {
			throw new Exception("JLap: no substitution matrix file given\n");
		}
		List<String[]> rows = new ArrayList<String[]>();
		String[] header = null;
		try(BufferedReader reader = new BufferedReader(new FileReader(matrixFile))) {
			String line;
			while((line = reader.readLine()) != null) {
				String trimmed = line.trim();
				if(trimmed.length() == 0 || trimmed.startsWith("#")) {
					continue;
				}
				String[] tokens = trimmed.split("\\s+");
				if(header == null) {
					header = tokens;
				} else {
					rows.add(tokens);
				}
			}
		} catch(IOException e) {
			throw new Exception("JLap: cannot read substitution matrix file " + matrixFile + ": "
					+ e.getMessage() + "\n");
		}
		if(header == null || rows.isEmpty()) {
			throw new Exception("JLap: substitution matrix file " + matrixFile
					+ " has no header row or no score rows\n");
		}
		int size = header.length;
		for(String letter : header) {
			if(letter.length() != 1) {
				throw new Exception("JLap: substitution matrix file " + matrixFile
						+ " has a header entry that is not one letter: " + letter + "\n");
			}
		}
		Integer[][] known = new Integer[128][128];
		int minimum = Integer.MAX_VALUE;
		for(int rr = 0; rr < rows.size(); rr++) {
			String[] tokens = rows.get(rr);
			char rowLetter;
			int first;
			// A row of size + 1 tokens whose first token is one non-numeric letter names its own
			// residue. A row of exactly size scores takes the header letter at its index. Any
			// other shape is an error.
			if(tokens.length == size + 1 && tokens[0].length() == 1 && !isInteger(tokens[0])) {
				rowLetter = tokens[0].charAt(0);
				first = 1;
			} else if(tokens.length == size && rr < size) {
				// a row without its letter takes the header letter at its position
				rowLetter = header[rr].charAt(0);
				first = 0;
			} else {
				throw new Exception("JLap: substitution matrix file " + matrixFile + " row "
						+ (rr + 1) + " has " + tokens.length + " entries where " + size
						+ " scores were expected\n");
			}
			// Lower-case row letters are folded, so a and A fill the same row.
			int row = Character.toUpperCase(rowLetter);
			if(row >= 128) {
				throw new Exception("JLap: substitution matrix file " + matrixFile
						+ " has an unusable row letter " + rowLetter + "\n");
			}
			for(int cc = 0; cc < size; cc++) {
				int col = Character.toUpperCase(header[cc].charAt(0));
				int value;
				try {
					value = Integer.parseInt(tokens[first + cc]);
				} catch(NumberFormatException e) {
					throw new Exception("JLap: substitution matrix file " + matrixFile + " row "
							+ rowLetter + " has a score that is not an integer: "
							+ tokens[first + cc] + "\n");
				}
				// Header letters beyond ASCII are not stored, but their scores still count towards
				// the minimum.
				if(col < 128) {
					known[row][col] = value;
				}
				minimum = Math.min(minimum, value);
			}
		}
		int[] letterRow = new int[128];
		for(int aa = 0; aa < 128; aa++) {
			// Example: in a matrix without B but with X, B scores through the X row and column.
			letterRow[aa] = lookupLetter(known, Character.toUpperCase((char) aa));
		}
		int[][] table = new int[128][128];
		for(int aa = 0; aa < 128; aa++) {
			int ra = letterRow[aa];
			for(int bb = 0; bb < 128; bb++) {
				int rb = letterRow[bb];
				Integer value = (ra < 0 || rb < 0) ? null : known[ra][rb];
				// A pair whose score was never given, even between known letters, gets the matrix
				// minimum.
				table[aa][bb] = value == null ? minimum : value;
			}
		}
		return table;
	}

	/** The matrix letter used for a character: itself if it has a row, else X, else -1. */
	private static int lookupLetter(Integer[][] known, char letter) {
		if(letter < 128 && hasRow(known, letter)) {
			return letter;
		}
		return hasRow(known, 'X') ? 'X' : -1;
	}

	private static boolean hasRow(Integer[][] known, int letter) {
		for(int cc = 0; cc < 128; cc++) {
			if(known[letter][cc] != null) {
				return true;
			}
		}
		return false;
	}

	private static boolean isInteger(String text) {
		try {
			Integer.parseInt(text);
			return true;
		} catch(NumberFormatException e) {
			return false;
		}
	}

	private static int ntCode(char nt) {
		return nt < 128 ? NT_CODE[nt] : BAD_NT;
	}

	/**
	 * Aligns a nucleotide sequence to a protein.
	 *
	 * @param na nucleotide sequence; IUPAC codes in either case, other characters score as X codons
	 * @param protein the residues at indexes 1 to {@code protein.length - 1}; index 0 is a
	 *        placeholder
	 * @return the alignment as text: a line {@code SCORE <score>}, then one line per step from the
	 *         first residue of the alignment to the last: {@code M aaPos naPos codon},
	 *         {@code D aaPos}, {@code I aaPos naPos codon}, {@code F aaPos naPos nts} or
	 *         {@code P aaPos naPos nts} (positions 1-based); only {@code SCORE 0} when no alignment
	 *         scores above 0
	 * @throws Exception if the parameters were not set or an argument is null
	 */
	public String align(String na, char[] protein) throws Exception {
		if(!parametersSet) {
			throw new Exception("JLap: setParameters must be called before align\n");
		}
		if(na == null || protein == null) {
			throw new Exception("JLap: the nucleotide sequence and the protein must not be null\n");
		}
		final int naLen = na.length();
		final int aaLen = protein.length - 1;
		// Fewer than 3 nucleotides hold no codon, so no alignment is possible.
		if(naLen < 3 || aaLen < 1) {
			return "SCORE 0\n";
		}
		final int width = aaLen + 1;
		final int gs = frameshiftPenalty;
		final int ext = gapExtendPenalty;
		// The first codon of a gap costs q + r and each further one costs r, giving q + r * k.
		// With q = 10 and r = 2, 3 codons cost 16.
		final int open = gapOpenPenalty + gapExtendPenalty;

		// residue letters of the protein as matrix columns
		char[] residues = new char[width];
		for(int ii = 1; ii <= aaLen; ii++) {
			// Non-ASCII residues become X so they can index the 128-wide score table.
			residues[ii] = protein[ii] < 128 ? protein[ii] : 'X';
		}

		// nucleotide codes, 1-based
		int[] codes = new int[naLen + 1];
		for(int jj = 1; jj <= naLen; jj++) {
			codes[jj] = ntCode(na.charAt(jj - 1));
		}

		// codon scores per residue position, cached per distinct codon
		int[][] codonScores = new int[NT_CODES * NT_CODES * NT_CODES][];

		// rolling score columns for j, j-1, j-2 and j-3
		int[][] mCol = new int[4][width];
		int[][] dCol = new int[4][width];
		int[][] iCol = new int[4][width];
		int[][] sCol = new int[4][width];
		for(int kk = 0; kk < 4; kk++) {
			java.util.Arrays.fill(mCol[kk], NEG);
			java.util.Arrays.fill(dCol[kk], NEG);
			java.util.Arrays.fill(iCol[kk], NEG);
			java.util.Arrays.fill(sCol[kk], NEG);
		}
		// There is one short per cell, so memory grows with nucleotides times residues. The
		// traceback codes use bits 0 to 10.
		short[] trace = new short[(naLen + 1) * width];

		int bestScore = 0;
		int bestI = -1;
		int bestJ = -1;

		for(int jj = 1; jj <= naLen; jj++) {
			// The four score columns form a ring indexed by jj & 3. For jj of 1 or 2, the columns
			// for j-2 and j-3 are still at their initial NEG.
			int cur = jj & 3;
			int p1 = (jj - 1) & 3;
			int p2 = (jj - 2) & 3;
			int p3 = (jj - 3) & 3;
			int[] mC = mCol[cur];
			int[] dC = dCol[cur];
			int[] iC = iCol[cur];
			int[] sC = sCol[cur];
			int[] m1 = mCol[p1];
			int[] d1 = dCol[p1];
			int[] i1 = iCol[p1];
			int[] m2 = mCol[p2];
			int[] d2 = dCol[p2];
			int[] i2 = iCol[p2];
			int[] m3 = mCol[p3];
			int[] d3 = dCol[p3];
			int[] i3 = iCol[p3];
			int[] s3 = sCol[p3];
			boolean hasCodon = jj >= 3;
			boolean hasTwo = jj >= 2;

			int[] subst = null;
			if(hasCodon) {
				// The key uses codes, so upper and lower case share a cache entry. All
				// non-nucleotide characters share code 16; any codon containing one reads as X.
				int key = (codes[jj - 2] * NT_CODES + codes[jj - 1]) * NT_CODES + codes[jj];
				subst = codonScores[key];
				if(subst == null) {
					// Codons with a non-nucleotide character or more than four meanings are absent
					// from the table and score as X.
					String aas = LapAlign.getTripletHash().getOrDefault(na.substring(jj - 3, jj).toUpperCase(), "X");
					subst = new int[width];
					for(int ii = 1; ii <= aaLen; ii++) {
						int best = Integer.MIN_VALUE;
						for(int aa = 0; aa < aas.length(); aa++) {
							// An ambiguous codon takes the best score of the amino acids it may
							// code for.
							best = Math.max(best, scores[aas.charAt(aa)][residues[ii]]);
						}
						subst[ii] = best;
					}
					codonScores[key] = subst;
				}
			}

			mC[0] = NEG;
			dC[0] = NEG;
			iC[0] = NEG;
			sC[0] = NEG;
			int base = jj * width;

			for(int ii = 1; ii <= aaLen; ii++) {
				int code = 0;

				// M: residue ii matched with the codon ending at jj (cases 1-5)
				int mVal = NEG;
				if(hasCodon) {
					int pred = m3[ii - 1];
					int from = 1;
					if(d3[ii - 1] > pred) {
						pred = d3[ii - 1];
						from = 2;
					}
					if(i3[ii - 1] > pred) {
						pred = i3[ii - 1];
						from = 3;
					}
					if(s3[ii - 1] > pred) {
						pred = s3[ii - 1];
						from = 4;
					}
					// A predecessor score of 0 or below is replaced by a new start. Because the
					// test is strict, a tie keeps the existing alignment.
					if(0 > pred) {
						pred = 0;
						from = 0;
					}
					mVal = pred + subst[ii];
					code |= from << M_SHIFT;
					// The test is strict and jj is the outer loop, so among equal scores the end
					// with the fewest nucleotides, then the fewest residues, is kept.
					if(mVal > bestScore) {
						bestScore = mVal;
						bestI = ii;
						bestJ = jj;
					}
				}

				// D: residue ii deleted (cases 6-9)
				int dVal = mC[ii - 1] - open;
				int dFrom = 0;
				if(dC[ii - 1] - ext > dVal) {
					dVal = dC[ii - 1] - ext;
					dFrom = 3;
				}
				if(iC[ii - 1] - open > dVal) {
					dVal = iC[ii - 1] - open;
					dFrom = 1;
				}
				if(sC[ii - 1] - open > dVal) {
					dVal = sC[ii - 1] - open;
					dFrom = 2;
				}
				code |= dFrom << D_SHIFT;

				// I: codon ending at jj inserted after residue ii (cases 10-13)
				int iVal = NEG;
				if(hasCodon) {
					iVal = m3[ii] - open;
					int iFrom = 0;
					if(i3[ii] - ext > iVal) {
						iVal = i3[ii] - ext;
						iFrom = 3;
					}
					if(d3[ii] - open > iVal) {
						iVal = d3[ii] - open;
						iFrom = 1;
					}
					if(s3[ii] - open > iVal) {
						iVal = s3[ii] - open;
						iFrom = 2;
					}
					code |= iFrom << I_SHIFT;
				}

				// S: frameshift (cases 14 and 15); F = skip after residue ii, P = short codon for ii
				int sVal = NEG;
				int sCode = 0;
				// F with 1 nucleotide
				int cand = m1[ii];
				int from = 0;
				if(d1[ii] > cand) {
					cand = d1[ii];
					from = 1;
				}
				if(i1[ii] > cand) {
					cand = i1[ii];
					from = 2;
				}
				sVal = cand;
				sCode = from;
				if(hasTwo) {
					// F with 2 nucleotides
					cand = m2[ii];
					from = 0;
					if(d2[ii] > cand) {
						cand = d2[ii];
						from = 1;
					}
					if(i2[ii] > cand) {
						cand = i2[ii];
						from = 2;
					}
					if(cand > sVal) {
						sVal = cand;
						sCode = from | 4;
					}
				}
				// P with 1 nucleotide
				cand = m1[ii - 1];
				from = 0;
				if(d1[ii - 1] > cand) {
					cand = d1[ii - 1];
					from = 1;
				}
				if(i1[ii - 1] > cand) {
					cand = i1[ii - 1];
					from = 2;
				}
				if(cand > sVal) {
					sVal = cand;
					sCode = from | 8;
				}
				if(hasTwo) {
					// P with 2 nucleotides
					cand = m2[ii - 1];
					from = 0;
					if(d2[ii - 1] > cand) {
						cand = d2[ii - 1];
						from = 1;
					}
					if(i2[ii - 1] > cand) {
						cand = i2[ii - 1];
						from = 2;
					}
					if(cand > sVal) {
						sVal = cand;
						sCode = from | 8 | 4;
					}
				}
				// One penalty applies per frameshift, whether it covers 1 or 2 nucleotides.
				sVal -= gs;
				code |= sCode << S_SHIFT;

				// keep unreachable states at NEG so repeated penalties cannot drift towards overflow
				mC[ii] = mVal < NEG / 2 ? NEG : mVal;
				dC[ii] = dVal < NEG / 2 ? NEG : dVal;
				iC[ii] = iVal < NEG / 2 ? NEG : iVal;
				sC[ii] = sVal < NEG / 2 ? NEG : sVal;
				trace[base + ii] = (short) code;
			}
		}

		// The best score starts at 0, so only alignments scoring above 0 are reported.
		if(bestScore <= 0) {
			return "SCORE 0\n";
		}
		return traceback(na, trace, width, bestScore, bestI, bestJ);
	}

	/** Follows the traceback from the best M cell and writes the alignment text. */
	private String traceback(String na, short[] trace, int width, int score, int endI, int endJ) {
		List<String> steps = new ArrayList<String>();
		// The traceback starts in M and stops at a new start, so the alignment begins and ends
		// with a codon match.
		int state = ST_M;
		int ii = endI;
		int jj = endJ;
		while(true) {
			int code = trace[jj * width + ii];
			if(state == ST_M) {
				// jj - 2 is the 1-based position of the codon's first nucleotide.
				steps.add("M " + ii + " " + (jj - 2) + " " + na.substring(jj - 3, jj));
				int from = (code >> M_SHIFT) & 7;
				// Predecessor codes 0 to 4 map to cases 1 to 5.
				caseDone[from + 1] = true;
				if(from == 0) {
					break;
				}
				state = from == 1 ? ST_M : from == 2 ? ST_D : from == 3 ? ST_I : ST_S;
				ii -= 1;
				jj -= 3;
			} else if(state == ST_D) {
				steps.add("D " + ii);
				int from = (code >> D_SHIFT) & 3;
				// From 0 (M), 1 (I), 2 (S) and 3 (D) map to cases 6, 7, 8 and 9.
				caseDone[6 + from] = true;
				state = from == 0 ? ST_M : from == 1 ? ST_I : from == 2 ? ST_S : ST_D;
				ii -= 1;
			} else if(state == ST_I) {
				steps.add("I " + ii + " " + (jj - 2) + " " + na.substring(jj - 3, jj));
				int from = (code >> I_SHIFT) & 3;
				// From 0 (M), 1 (D), 2 (S) and 3 (I) map to cases 10, 11, 12 and 13.
				caseDone[10 + from] = true;
				state = from == 0 ? ST_M : from == 1 ? ST_D : from == 2 ? ST_S : ST_I;
				jj -= 3;
			} else {
				// The 4 sCode bits are read back exactly as they were packed in align.
				int sCode = (code >> S_SHIFT) & 15;
				int from = sCode & 3;
				int count = (sCode & 4) == 0 ? 1 : 2;
				boolean shortCodon = (sCode & 8) != 0;
				String nts = na.substring(jj - count, jj);
				if(shortCodon) {
					steps.add("P " + ii + " " + (jj - count + 1) + " " + nts);
					caseDone[15] = true;
					// Only P uses a residue; F leaves ii unchanged.
					ii -= 1;
				} else {
					steps.add("F " + ii + " " + (jj - count + 1) + " " + nts);
					caseDone[14] = true;
				}
				jj -= count;
				state = from == 0 ? ST_M : from == 1 ? ST_D : ST_I;
			}
		}
		StringBuilder out = new StringBuilder(16 + steps.size() * 16);
		out.append("SCORE ").append(score).append('\n');
		// Steps were gathered from the end backwards, so they are written in reverse to run from
		// first to last.
		for(int kk = steps.size() - 1; kk >= 0; kk--) {
			out.append(steps.get(kk)).append('\n');
		}
		return out.toString();
	}
}
