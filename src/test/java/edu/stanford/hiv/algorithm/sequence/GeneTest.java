/*
 * Builds PR, RT and IN genes from sequences made with TestSequences and checks what alignment
 * yields for each: positions, differences, stop and mixed codons, atypical codons, insertions,
 * deletions, frameshifts and the chart link. Each test builds one sequence, hands it to a gene
 * constructor and reads the results back. The last two tests cover parsing FASTA and GRF text and
 * the triplet table that LapAlign uses for ambiguous codons.
 */
package edu.stanford.hiv.algorithm.sequence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.stanford.hiv.TestSequences;
import edu.stanford.hiv.algorithm.sequence.align.LapAlign;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The sequence path: FASTA reading, alignment of each gene, and the differences and quality data
 * that come out of it.
 */
public class GeneTest {

	/**
	 * Arrays.toString gives "[]" for an empty array and "[D30N, G40*]" style text otherwise, so a
	 * whole difference list can be checked in one assertion.
	 */
	private static String diffs(Gene gene) throws Exception {
		return Arrays.toString(gene.getDifferenceList());
	}

	@Test
	public void consensusSequenceHasNoDifferencesAndOnlyItsGenes() throws Exception {
		// The PR and RT consensus are separated only by a newline, and parseFASTA joins the data
		// lines. One sequence therefore carries both genes and no IN.
		Sequence seq = Sequence.parseFASTA(">cons\n" + TestSequences.pr() + "\n" + TestSequences.rt())[0];
		PR pr = new PR(seq);
		assertTrue(pr.getGenePresentInSequence());
		assertEquals("[]", diffs(pr));
		assertEquals(1, pr.getFirstAAPosition());
		assertEquals(99, pr.getLastAAPosition());
		assertEquals(PR.getConsensus(), pr.getAlignedAASequence());
		assertEquals(TestSequences.pr(), pr.getAlignedNASequence());
		assertEquals("B", pr.getSubtype());
		assertEquals(100.0, pr.getPercentSimilarity(), 0.0);
		assertNull(pr.getSequenceQA().getImageLink());
		RT rt = new RT(seq);
		assertTrue(rt.getGenePresentInSequence());
		assertEquals(240, rt.getLastAAPosition());
		// A gene the sequence lacks still builds: its lists are empty and its first position is 0
		// rather than an error.
		IN in = new IN(seq);
		assertFalse(in.getGenePresentInSequence());
		assertEquals(0, in.getDifferenceList().length);
		assertEquals(0, in.getStopCodons().size());
		assertEquals(0, in.getFirstAAPosition());
	}

	@Test
	public void partialGeneKeepsItsPositions() throws Exception {
		// The flanking "GATTACA" and "GGGG" are not gene bases, so the expected positions 10 and
		// 80 show that the alignment trims them.
		PR pr = new PR(new Sequence("part", "GATTACA" + TestSequences.build(PR.getConsensus(), 10, 80) + "GGGG"));
		assertEquals(10, pr.getFirstAAPosition());
		assertEquals(80, pr.getLastAAPosition());
		assertEquals("[]", diffs(pr));
	}

	@Test
	public void substitutionAndStopAndMixture() throws Exception {
		// Each "position:codon" entry replaces that codon. As the results show, AAT at 30 reads N,
		// TAA at 40 is a stop, and RTT at 82 is the mixture IV.
		PR pr = new PR(new Sequence("s", TestSequences.pr("30:AAT", "40:TAA", "60:GAA", "82:RTT")));
		assertEquals("[D30N, G40*, D60E, V82IV]", diffs(pr));
		Difference d30 = pr.getDifferenceMap().get(30);
		assertEquals("AAT", d30.getNucleicAcid());
		assertEquals(Difference.DifferenceType.MUTATION, d30.getType());
		assertEquals(List.of(40), pr.getStopCodons());
		assertEquals(List.of(82), pr.getAmbiguousCodons());
		// The clean string for V82IV keeps only I, leaving out the wild-type letter V that is part
		// of the mixture.
		assertEquals("I", pr.getDifferenceMap().get(82).getCleanDifferenceString());
		// This list leaves out the stop at 40 and drops the wild-type letters that the difference
		// array keeps.
		assertEquals(List.of("30N", "60E", "82IV"), pr.getDifferenceAsStringList());
		// the PR variations file lists nothing at 60, so 60E is atypical
		assertEquals(List.of(60), pr.getAtypicalCodons());
		// anomalies 40, 60 and 82, major 30 (base 26: 40 = bo, 60 = ci, 82 = de, 30 = be)
		assertEquals("ChartMakerServlet?ed=PR.Qbocide.Dbe", pr.getSequenceQA().getImageLink());
	}

	@Test
	public void insertionAndDeletion() throws Exception {
		// The nine bases at 69 are ACT, which keeps T69, then TCTTCT, which adds two serines. The
		// column keeps ACT and the insertion keeps the rest.
		RT rt = new RT(new Sequence("ins", TestSequences.rt("69:ACTTCTTCT")));
		assertEquals("[T69i]", diffs(rt));
		Difference ins = rt.getInsertionList().get(0);
		assertEquals("T_SS", ins.getOriginalDifferenceString());
		assertEquals("TCTTCT", ins.getInsertionNucleicAcid());
		assertEquals("SS", ins.getInsertionAminoAcid());
		assertEquals("ACT", ins.getNucleicAcid());
		// JLap puts an insertion in the run of serines after 67; it is read after 69
		RT run = new RT(new Sequence("run", TestSequences.rt("69:TCTTCTTCT")));
		assertEquals(69, run.getInsertionList().get(0).getPosition());
		assertEquals("S_SS", run.getInsertionList().get(0).getOriginalDifferenceString());
		// An empty codon at 67 deletes it. The aligned string is zero-based, so codon 67 is at
		// index 66.
		RT del = new RT(new Sequence("del", TestSequences.rt("67:")));
		assertEquals("[D67d]", diffs(del));
		assertEquals(Difference.DifferenceType.DELETION, del.getDifferenceList()[0].getType());
		assertEquals('-', del.getAlignedAASequence().charAt(66));
	}

	@Test
	public void frameshiftIsReportedAndTheFrameRecovers() throws Exception {
		// ATTA is one base longer than a codon, giving a shift of length 1. The test accepts the
		// shift on codon 49, 50 or 51.
		PR pr = new PR(new Sequence("fs", TestSequences.pr("50:ATTA")));
		assertEquals(1, pr.getSequenceQA().getRFShifts().size());
		SequenceQA.RFShift shift = pr.getSequenceQA().getRFShifts().get(0);
		assertEquals(1, shift.getLength());
		assertTrue(Math.abs(shift.getAminoAcidPosition() - 50) <= 1);
		assertNotNull(shift.getRawAlignmentBlock());
		assertEquals(99, pr.getLastAAPosition());
		assertEquals("[]", diffs(pr));
	}

	@Test
	public void readsFastaAndGrf() {
		// The header keeps its inner space, while spaces and the CR inside the data are dropped.
		// Text with no header line gets an empty name.
		Sequence[] seqs = Sequence.parseFASTA(">a one\nACGT\nAC GT\r\n>b\nNNN\n");
		assertEquals(2, seqs.length);
		assertEquals("a one", seqs[0].getName());
		assertEquals("ACGTACGT", seqs[0].getData());
		assertEquals("", Sequence.parseFASTA("ACGT")[0].getName());
		String grf = "<Grf><Sequence name=\"x\">ACGT</Sequence><Sequence name=\"y\">GG</Sequence></Grf>";
		assertEquals(">x\nACGT\n>y\nGG\n", Sequence.getFastaSequenceFromGRFString(grf));
	}

	@Test
	public void translatesAmbiguousCodons() {
		// R stands for A or G. AAA and AAG are both K, so AAR gives one letter, while AAA and GAA
		// give K and E. NNN has no entry at all.
		assertEquals("K", LapAlign.getTripletHash().get("AAR"));
		assertEquals("KE", LapAlign.getTripletHash().get("RAA"));
		assertNull(LapAlign.getTripletHash().get("NNN"));
	}
}
