/*
 * Runs StanfordAlgorithm.main on temporary FASTA text and checks the records it prints, one per
 * input sequence, split on a line of 70 '#' and a blank line.
 */
package edu.stanford.hiv.algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.stanford.hiv.TestSequences;


import org.junit.Test;

/**
 * The score-file engine's batch run on sequences.
 */
public class StanfordAlgorithmTest {

	@Test
	public void batchRunPrintsMutationsCommentsAndScores() throws Exception {
		// In "184:RTG" the IUPAC code R stands for A or G, so the codon reads ATG or GTG, which is
		// the mixture M184MV.
		String fasta = TestSequences.file(".fa", ">mut1\n" + TestSequences.pr("30:AAT", "90:ATG")
				+ TestSequences.rt("41:CTG", "103:AAT", "184:GTG", "215:TAT") + "\n>mix\n" + TestSequences.rt("184:RTG") + "\n");
		String out = TestSequences.stdout(() -> StanfordAlgorithm.main(new String[] { fasta }));
		String[] records = out.split("#{70}\n\n");
		assertEquals(2, records.length);
		String first = records[0];
		assertTrue(first.contains("Sequence = mut1\nProcessing_number = 1\n"));
		assertTrue(first.contains("RT_Mutations = M41L,K103N,M184V,T215Y\nPR_Mutations = D30N,L90M\nIN_Mutations = \n"));
		// Unlike the FSTRF engine, this run lists RT comments by position, with RT_3TC_Special
		// after the 184 comment.
		assertTrue(first.contains("Comment_IDs = PR_POS30N_PIMajor,PR_POS90M_PIMajor,RT_POS41L_NRTI,RT_POS103NS_NNRTI,"
				+ "RT_POS184VI_NRTI,RT_3TC_Special,RT_POS215YF_NRTI\n"));
		assertTrue(first.contains("ATV = 40.0\n"));
		assertTrue(first.contains("AZT = 65.0\n"));
		assertTrue(first.contains("RAL = 0.0\n"));
		// the wild type in the 184 mixture blocks the negative AZT score
		assertTrue(records[1].contains("RT_Mutations = M184MV\nPR_Mutations = \n"));
		assertTrue(records[1].contains("3TC = 60.0\n"));
		assertTrue(records[1].contains("AZT = 0.0\n"));
	}

	@Test
	public void readsAFileWithMultiByteCharacters() throws Exception {
		// The non-ASCII name must come through unchanged on the Sequence line.
		String fasta = TestSequences.file(".fa", ">café\n" + TestSequences.pr("30:AAT") + "\n");
		String out = TestSequences.stdout(() -> StanfordAlgorithm.main(new String[] { fasta }));
		assertTrue(out.contains("Sequence = café\nProcessing_number = 1\n"));
	}
}
