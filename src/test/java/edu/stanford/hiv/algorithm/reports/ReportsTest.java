/*
 * Checks TrueXmlReport, DetailReport and SimpleReport built from FASTA text or nested mutation
 * lists, the standalone Report and Report_TLIU built from a Sequence and an algorithm, and
 * ScoreReport, by reading values from the generated XML with XPath. Several tests share two FASTA
 * records and one mutation list. One test points the static AbstractReport.algClass at
 * StanfordAlgorithm and sets it back to null in a finally block, so the other tests keep the unset
 * value.
 */
package edu.stanford.hiv.algorithm.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.stanford.hiv.TestSequences;
import edu.stanford.hiv.algorithm.StanfordAlgorithm;
import edu.stanford.hiv.algorithm.StanfordAlgorithm_usingFSTRF;
import edu.stanford.hiv.algorithm.sequence.Difference;
import edu.stanford.hiv.algorithm.sequence.IN;
import edu.stanford.hiv.algorithm.sequence.PR;
import edu.stanford.hiv.algorithm.sequence.RT;
import edu.stanford.hiv.algorithm.sequence.Sequence;
import edu.stanford.hiv.utilities.Constants;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/**
 * The reports behind the key check, on sequences and on mutation lists.
 */
public class ReportsTest {

	/** PR: D30N, a stop at 40, the mixture V82IV; RT: M41L, an SS insertion after T69, M184V. */
	static final String seq1 = ">seq1\n" + TestSequences.pr("30:AAT", "40:TAA", "82:RTT")
			+ TestSequences.rt("41:CTG", "69:ACTTCTTCT", "184:GTG");
	/** PR: one extra nucleotide in codon 50; RT: D67 deleted, T215S. */
	static final String seq2 = ">seq2\n" + TestSequences.pr("50:ATTA") + TestSequences.rt("67:", "215:TCT");
	/**
	 * One mutation-list input whose inner arrays hold the PR, RT and IN mutations in that order.
	 * The null IN entry adds no geneData element. The two RT entries at 184 merge into M184VI, and
	 * the lower-case "I84vI" comes out as I84VI.
	 */
	static final String[][][] mutationLists = { { { "D30N", "I84vI" }, { "M184V", "184I", "T69SSi", "67d", "K103R" }, null } };

	/**
	 * Short form of TestSequences.xpath; each call parses the whole XML again.
	 */
	private static String x(String xml, String expression) throws Exception {
		return TestSequences.xpath(xml, expression);
	}

	@Test
	public void trueXmlReportOfSequences() throws Exception {
		TrueXmlReport report = new TrueXmlReport("key", seq1, seq2);
		report.setIdentifierAndDate("batch", "2026-12-12");
		String xml = report.generate();
		assertEquals("HIVDB", x(xml, "/DrugResistance_Interpretation/algorithmName"));
		assertEquals("batch", x(xml, "//submissionName"));
		String r1 = "//result[inputSequence/name='seq1']";
		assertEquals("true", x(xml, r1 + "/success"));
		String pr = r1 + "/geneData[gene='PR']";
		assertEquals("1 99 B", x(xml, "concat(" + pr + "/firstAA, ' ', " + pr + "/lastAA, ' ', " + pr + "/subtype/type)"));
		// In seq1 the codon TAA at 40 shows as G40*, and RTT at 82 reads as ATT or GTT, which is
		// the mixture V82IV.
		assertEquals("D30N G40* V82IV", x(xml, "concat(" + pr + "/mutation[1]/mutationString, ' ', " + pr
				+ "/mutation[2]/mutationString, ' ', " + pr + "/mutation[3]/mutationString)"));
		assertEquals("PI_MAJOR", x(xml, pr + "/mutation[1]/classification"));
		assertEquals("40", x(xml, pr + "/quality/stop"));
		assertEquals("82", x(xml, pr + "/quality/ambiguous"));
		assertEquals("false", x(xml, r1 + "/geneData[gene='IN']/present"));
		String ins = r1 + "/geneData[gene='RT']/mutation[type='insertion']";
		// The T69 codon ACT is followed by TCTTCT, which translates to SS, so the mutation is T69i
		// with insertion string T_SS.
		assertEquals("T69i T_SS TCTTCT SS ACT", x(xml, "concat(" + ins + "/mutationString, ' ', " + ins + "/insertionString, ' ', "
				+ ins + "/insertionNucleicAcid, ' ', " + ins + "/insertionTranslatedNA, ' ', " + ins + "/nucleicAcid)"));
		// seq1 counts one insertion (69), one ambiguous codon (82) and one stop (40), with no
		// deletions and no frameshifts.
		assertEquals("1 0 1 1 0", x(xml, "concat(" + r1 + "/sequenceQualityCounts/insertions, ' ', " + r1
				+ "/sequenceQualityCounts/deletions, ' ', " + r1 + "/sequenceQualityCounts/ambiguous, ' ', " + r1
				+ "/sequenceQualityCounts/stops, ' ', " + r1 + "/sequenceQualityCounts/frameshifts)"));
		String tdf = r1 + "/drugScore[drugCode='TDF']";
		// TDF totals 55 at level 4, three-step level I, even though the T69i insertion alone
		// contributes 60.
		assertEquals("55 4 Intermediate resistance I tenofovir", x(xml, "concat(" + tdf + "/score, ' ', " + tdf
				+ "/resistanceLevel, ' ', " + tdf + "/resistanceLevelText, ' ', " + tdf + "/threeStepResistanceLevel, ' ', "
				+ tdf + "/genericName)"));
		assertEquals("60", x(xml, tdf + "/partialScore[mutation='T69i']/score"));
		assertEquals("4", x(xml, "count(" + r1 + "/comment)"));
		assertEquals("184VI", x(xml, r1 + "/comment[@id='RT_POS184VI_NRTI']/mutationString"));
		String r2 = "//result[inputSequence/name='seq2']";
		// In seq2, "50:ATTA" puts four nucleotides in codon 50, a frameshift of length 1, and the
		// empty codon at 67 deletes D67.
		assertEquals("1 1", x(xml, "concat(" + r2 + "/sequenceQualityCounts/deletions, ' ', " + r2
				+ "/sequenceQualityCounts/frameshifts)"));
		assertEquals("1", x(xml, r2 + "/geneData[gene='PR']/quality/frameshift/length"));
		assertEquals("D67d", x(xml, r2 + "/geneData[gene='RT']/mutation[type='deletion']/mutationString"));
		assertEquals("10", x(xml, r2 + "/drugScore[drugCode='AZT']/score"));
	}

	@Test
	public void trueXmlReportOfMutationLists() throws Exception {
		String xml = new TrueXmlReport("key", mutationLists).generate();
		// This version string is the one reported when algClass is left unset.
		assertEquals("5.1.3 modified for FSTRF", x(xml, "//algorithmVersion"));
		String rt = "//result/geneData[gene='RT']";
		// Mutations are ordered by position, so the deletion at 67 and the insertion at 69 come
		// first.
		assertEquals("D67d T69i K103R M184VI", x(xml, "concat(" + rt + "/mutation[1]/mutationString, ' ', " + rt
				+ "/mutation[2]/mutationString, ' ', " + rt + "/mutation[3]/mutationString, ' ', " + rt + "/mutation[4]/mutationString)"));
		assertEquals("deletion insertion", x(xml, "concat(" + rt + "/mutation[1]/type, ' ', " + rt + "/mutation[2]/type)"));
		// 103R is not among the RT variations; the others are
		assertEquals("1", x(xml, "count(" + rt + "/mutation[atypical='true'])"));
		assertEquals("K103R", x(xml, rt + "/mutation[atypical='true']/mutationString"));
		assertEquals("I84VI", x(xml, "//result/geneData[gene='PR']/mutation[2]/mutationString"));
		assertEquals("0", x(xml, "count(//result/geneData[gene='IN'])"));
		assertEquals("100", x(xml, "//drugScore[drugCode='3TC']/score"));
		assertEquals("70", x(xml, "//drugScore[drugCode='ATV']/score"));
		assertEquals("RT_3TC_Special", x(xml, "//drugComment/@id"));
	}

	@Test
	public void failureNodes() throws Exception {
		StringBuilder tooLong = new StringBuilder();
		// Appends whole PR back-translations until the text is longer than 12500 characters.
		while (tooLong.length() <= 12500) {
			tooLong.append(TestSequences.pr());
		}
		String junk = "GATTACAGATTACAGATTACAGATTACAGATTACAGATTACAGATTACAGATTACAGATTACAGATTACA";
		// Each of the four inputs must fail: eight nucleotides, the overlong text, PR codons with
		// no FASTA header, and a record named junk. The results keep the input order.
		String xml = new TrueXmlReport("key", "ACGTACGT", tooLong.toString(), TestSequences.pr() + "\n", ">junk\n" + junk).generate();
		assertEquals("4", x(xml, "count(//result[success='false'])"));
		assertTrue(x(xml, "//result[1]/errorMessage").startsWith("Sequence too short"));
		assertTrue(x(xml, "//result[2]/errorMessage").startsWith("Sequence too long"));
		assertTrue(x(xml, "//result[3]/errorMessage").startsWith("Sequence changed during cleaning"));
		assertTrue(x(xml, "//result[4]/errorMessage").startsWith("There were no Protease"));
		assertEquals("junk", x(xml, "//result[4]/inputSequence/name"));
		// DetailReport reports the same short-sequence failure under a failure element.
		String detail = new DetailReport("key", "ACGTACGT").generate();
		assertTrue(x(detail, "//failure/errorMessage").startsWith("Sequence too short"));
	}

	@Test
	public void detailAndSimpleReports() throws Exception {
		String detail = new DetailReport("key", seq1).generate();
		assertEquals("true", x(detail, "//success/summary/PR/present"));
		assertEquals("seq1", x(detail, "//success/sequence/@name"));
		assertEquals("PI_MAJOR", x(detail, "//PR_mutations/mutation[.='D30N']/@classification"));
		assertEquals("TCTTCT", x(detail, "//summary/RT/insertion/@nucleicAcid"));
		assertEquals("40", x(detail, "//SequenceQA/PR/stop"));
		// DetailReport writes scores with one decimal, where TrueXmlReport writes whole numbers.
		assertEquals("90.0", x(detail, "//drugScores/drug[@code='3TC']/@score"));
		assertEquals("R", x(detail, "//drugScores/drug[@code='3TC']/@levelSIR"));
		assertTrue(x(detail, "//comments/comment[@id='RT_POS69i_NRTI']").length() > 0);
		String detailList = new DetailReport("key", mutationLists).generate();
		assertEquals("100.0", x(detailList, "//drugScores/drug[@code='3TC']/@score"));
		String simple = new SimpleReport("key", seq1).generate();
		assertEquals("true false", x(simple, "concat(//success/RT_present, ' ', //success/IN_present)"));
		assertEquals("M184V", x(simple, "//RT_mutations/mutation[3]"));
		assertEquals("5", x(simple, "//drug[@code='AZT']/@levelStanford"));
	}

	@Test
	public void commentTextIsEscaped() throws Exception {
		// Writing "&amp;" into the algorithm XML makes the parsed comment text hold a raw '&'.
		// Each report must escape it again, or its output would not parse, and XPath would not
		// find exactly one text node with "ATV & LPV".
		String alg = Files.readString(Path.of("04_Implementation/xml/HIVDB_max.xml")).replace("effect on ATV and LPV", "effect on ATV &amp; LPV");
		for (AbstractReport report : new AbstractReport[] { new TrueXmlReport("key", seq1), new DetailReport("key", seq1), new SimpleReport("key", seq1) }) {
			// USER makes the report read its rules from the edited XML instead of the built-in
			// algorithm.
			report.setAlgorithm(Constants.Algorithm.USER, alg);
			assertEquals("1", x(report.generate(), "count(//*[text()[contains(., 'ATV & LPV')]])"));
		}
		Sequence seq = Sequence.parseFASTA(seq1)[0];
		// Report and Report_TLIU take a ready algorithm, so the edited XML goes to the engine
		// directly.
		StanfordAlgorithm_usingFSTRF fstrf = new StanfordAlgorithm_usingFSTRF("seq1", Constants.Algorithm.USER, alg, new PR(seq), new RT(seq), new IN(seq));
		assertEquals("1", x(new Report(seq, fstrf).generate(), "count(//*[text()[contains(., 'ATV & LPV')]])"));
		assertEquals("1", x(new Report_TLIU(seq, fstrf).generate(), "count(//*[text()[contains(., 'ATV & LPV')]])"));
	}

	@Test
	public void differencesAtOnePositionCompareEqualBothWays() throws Exception {
		Difference v = new Difference("M184V", "RT"), i = new Difference("M184I", "RT");
		TrueXmlReport.DifferenceComparator comparator = new TrueXmlReport.DifferenceComparator();
		// Two differences at one position must compare with opposite signs or both as zero, so
		// their sum is 0. An order that holds only one way breaks the Comparator contract that
		// sorting relies on.
		assertEquals(0, comparator.compare(v, i) + comparator.compare(i, v));
	}

	@Test
	public void stanfordEngineInReports() throws Exception {
		// algClass is static and shared by every report, so it is reset in finally even when an
		// assertion fails.
		AbstractReport.algClass = StanfordAlgorithm.class;
		try {
			String xml = new TrueXmlReport("key", seq1).generate();
			assertEquals(StanfordAlgorithm._getVersion(), x(xml, "//algorithmVersion"));
			// the score files score the same mutations, and comments come from the comment files
			assertEquals("55", x(xml, "//drugScore[drugCode='TDF']/score"));
			assertEquals("RT_3TC_Special", x(xml, "//drugComment/@id"));
		} finally {
			AbstractReport.algClass = null;
		}
	}

	@Test
	public void scoringMatrixListsEveryDrug() throws Exception {
		String xml = new ScoreReport().generate();
		// The matrix lists ten drugs, with the PIs first and the NNRTI in tenth place.
		assertEquals("10", x(xml, "count(//drugScores/drug)"));
		assertEquals("PI PI PI NRTI NNRTI", x(xml, "concat(//drug[1]/@type, ' ', //drug[2]/@type, ' ', //drug[3]/@type, ' ', "
				+ "//drug[4]/@type, ' ', //drug[10]/@type)"));
		// The AZT entry for 184V is the same -10 that ScoringTest reads from the score file.
		assertEquals("-10.0", x(xml, "//drug[@code='AZT']/partialScore[@position='184' and @mutation='V']/@score"));
		assertEquals("M", x(xml, "//drug[@code='AZT']/partialScore[@position='184'][1]/@wildType"));
		assertEquals("60.0", x(xml, "//drug[@code='TDF']/partialScore[@position='69' and @mutation='i']/@score"));
	}

	@Test
	public void standaloneReports() throws Exception {
		Sequence seq = Sequence.parseFASTA(seq1)[0];
		StanfordAlgorithm alg = new StanfordAlgorithm("seq1", new PR(seq), new RT(seq), new IN(seq));
		String report = new Report(seq, alg).generate();
		// The standalone Report writes the insertion as T69T_SS, where TrueXmlReport writes T69i.
		assertEquals("M41L T69T_SS M184V", x(report, "concat(//RT_mutations/mutation[1], ' ', //RT_mutations/mutation[2], ' ', "
				+ "//RT_mutations/mutation[3])"));
		assertEquals("90.0", x(report, "//drug[@code='3TC']/@score"));
		// Report_TLIU uses the same StanfordAlgorithm and still lists the comment for the T69
		// insertion.
		String tliu = new Report_TLIU(seq, alg).generate();
		assertEquals("true", x(tliu, "//PR_present"));
		assertEquals("D30N", x(tliu, "//PR_mutations/mutation[1]"));
		assertTrue(x(tliu, "//comments/comment[@id='RT_POS69i_NRTI']").length() > 0);
	}
}
