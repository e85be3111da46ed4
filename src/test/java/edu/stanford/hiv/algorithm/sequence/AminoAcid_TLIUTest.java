package edu.stanford.hiv.algorithm.sequence;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The column merging GenewiseAlign.cleanAminoAcids does with these classes, and the wild type and
 * translation that GenewiseAlign.determineMutations then compares. Positions need a GenewiseAlign,
 * whose class loads the native genewise library, so they are not tested here.
 */
public class AminoAcid_TLIUTest {

	@Test
	public void insertedColumnsJoinTheColumnBeforeThem() throws Exception {
		AminoAcid_TLIU lys = new AminoAcid_TLIU("AAA", "K");
		Insertion first = new Insertion("AGC", "-");
		// The prefixed column goes in front: its codon leads the nucleic acid and its wild type K
		// replaces the insertion's "-".
		first.prefixAminoAcid(lys);
		first.suffixAminoAcid(new Insertion("TCT", "-"));
		assertEquals("AAAAGCTCT", first.getNucleicAcid());
		assertEquals("K", first.getWildType());
		// The codons AAA, AGC and TCT translate to K, S and S, and the trailing i marks the column
		// as holding an insertion.
		assertEquals("KSSi", first.getTranslatedNucleicAcid());
		assertEquals('K', first.getOneLetterAA());
	}

	@Test
	public void frameshiftTakesTheColumnBeforeAndInsertionsAfterIt() throws Exception {
		FrameShift shift = new FrameShift(1, 2, "AG", "-");
		shift.prefixAminoAcid(new AminoAcid_TLIU("AAA", "K"));
		shift.suffixAminoAcid(new Insertion("TCT", "-"));
		assertEquals("AAAAGTCT", shift.getNucleicAcid());
		assertEquals("K", shift.getWildType());
		// The eight bases do not split evenly into codons, so the merged frameshift translates to
		// X.
		assertEquals("X", shift.getTranslatedNucleicAcid());
		assertEquals("d", new Deletion(3, 4, "---", "L").getTranslatedNucleicAcid());
	}

	@Test(expected = SequenceException.class)
	public void columnNeedsOneWildTypeLetter() throws Exception {
		// A wild type of two letters is rejected, because each column stands for one amino acid.
		new AminoAcid_TLIU("AAA", "KS");
	}
}
