/*
 * Checks the StanfordAlgorithm_usingFSTRF rules engine four ways: through its batch main, through
 * gene objects cut from one Sequence, through Difference arrays, and through a one-drug user
 * algorithm filled into a template. The helpers turn mutation strings into Difference arrays and
 * read back drug scores and comment IDs, so each test compares plain strings and numbers. The last
 * test drives CommentRules on its own with a hand-built comment map.
 */
package edu.stanford.hiv.algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.stanford.hiv.TestSequences;
import edu.stanford.hiv.algorithm.sequence.Difference;
import edu.stanford.hiv.algorithm.sequence.IN;
import edu.stanford.hiv.algorithm.sequence.PR;
import edu.stanford.hiv.algorithm.sequence.RT;
import edu.stanford.hiv.algorithm.sequence.Sequence;
import edu.stanford.hiv.utilities.Constants;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;

/**
 * The ASI rules engine, with the rules of 04_Implementation/xml/HIVDB_max.xml or a user's XML.
 */
public class FstrfAlgorithmTest {

	/**
	 * A String.format template whose one %s becomes the CONDITION of the single 3TC rule. The
	 * global range puts totals up to 59 at level 1 (S) and 60 or more at level 5 (R), so a total
	 * of 60 reads as level 5. The CDATA wrappers let rule text such as "=>" stand without XML
	 * escaping.
	 */
	private static final String userXml = "<ALGORITHM><ALGNAME>MINI</ALGNAME><DEFINITIONS>"
			+ "<GENE_DEFINITION><NAME>RT</NAME><DRUGCLASSLIST>NRTI</DRUGCLASSLIST></GENE_DEFINITION>"
			+ "<LEVEL_DEFINITION><ORDER>1</ORDER><ORIGINAL>Susceptible</ORIGINAL><SIR>S</SIR></LEVEL_DEFINITION>"
			+ "<LEVEL_DEFINITION><ORDER>5</ORDER><ORIGINAL>High-level resistance</ORIGINAL><SIR>R</SIR></LEVEL_DEFINITION>"
			+ "<DRUGCLASS><NAME>NRTI</NAME><DRUGLIST>3TC</DRUGLIST></DRUGCLASS>"
			+ "<GLOBALRANGE><![CDATA[-INF TO 59 => 1, 60 TO INF => 5]]></GLOBALRANGE>"
			+ "<COMMENT_DEFINITIONS/></DEFINITIONS>"
			+ "<DRUG><NAME>3TC</NAME><FULLNAME>lamivudine</FULLNAME><RULE><CONDITION><![CDATA[%s]]></CONDITION>"
			+ "<ACTIONS><SCORERANGE><USE_GLOBALRANGE/></SCORERANGE></ACTIONS></RULE></DRUG></ALGORITHM>";

	/**
	 * Every string is parsed against the same gene, and a malformed one throws from the Difference
	 * constructor before the engine runs.
	 */
	private static Difference[] diffs(String gene, String... mutations) throws Exception {
		Difference[] diffs = new Difference[mutations.length];
		for (int i = 0; i < mutations.length; i++) {
			diffs[i] = new Difference(mutations[i], gene);
		}
		return diffs;
	}

	/**
	 * Scores are keyed by the Drug object, so the drug is first found by its code; an unknown code
	 * fails the test with an AssertionError instead of returning a null score.
	 */
	private static DrugScore score(IAlgorithm alg, String code) {
		for (Drug d : alg.getDrugs()) {
			if (d.getName().equals(code)) {
				return alg.getDrugScores().get(d);
			}
		}
		throw new AssertionError("no drug " + code);
	}

	private static ArrayList<String> ids(IAlgorithm alg) {
		ArrayList<String> ids = new ArrayList<String>();
		for (Comment c : alg.getComments()) {
			ids.add(c.getID());
		}
		return ids;
	}

	@Test
	public void batchRunFollowsTheHivdbRules() throws Exception {
		// The first record joins the PR and RT back-translations into one nucleotide string of 99
		// then 240 codons. The second record is the unchanged integrase consensus.
		String fasta = TestSequences.file(".fa", ">mut1\n" + TestSequences.pr("30:AAT", "90:ATG")
				+ TestSequences.rt("41:CTG", "103:AAT", "184:GTG", "215:TAT") + "\n>in\n" + TestSequences.in() + "\n");
		String out = TestSequences.stdout(() -> StanfordAlgorithm_usingFSTRF.main(new String[] { fasta }));
		// String.split drops a trailing empty piece, so two FASTA records give exactly two parts.
		String[] records = out.split("#{70}\n\n");
		assertEquals(2, records.length);
		assertTrue(records[0].contains("RT_Mutations = M41L,K103N,M184V,T215Y\nPR_Mutations = D30N,L90M\nIN_Mutations = \n"));
		// The IDs come in plain string order, so RT_3TC_Special sorts before RT_POS ('3' before
		// 'P') and RT_POS41L comes after RT_POS215YF ('4' after '2').
		assertTrue(records[0].contains("Comment_IDs = PR_POS30N_PIMajor,PR_POS90M_PIMajor,RT_3TC_Special,RT_POS103NS_NNRTI,"
				+ "RT_POS184VI_NRTI,RT_POS215YF_NRTI,RT_POS41L_NRTI\n"));
		assertTrue(records[0].contains("ATV = 40.0\n"));
		assertTrue(records[0].contains("AZT = 65.0\n"));
		// a record without comments prints an empty comment line
		assertTrue(records[1].contains("IN_Mutations = \nComment_IDs = \n"));
	}

	@Test
	public void scoresGenesFromASequenceWithLevelsAndComments() throws Exception {
		// The sequence holds only the 99 PR codons, yet RT and IN objects are built from it too.
		Sequence seq = new Sequence("s", TestSequences.pr("30:AAT", "84:GTT", "90:ATG"));
		IAlgorithm alg = new StanfordAlgorithm_usingFSTRF("s", Constants.Algorithm.HIVDB, "", new PR(seq), new RT(seq), new IN(seq));
		DrugScore atv = score(alg, "ATV");
		assertEquals(100.0, atv.getRawScore(), 0.0);
		assertEquals(5, atv.getLevelOrder());
		assertEquals("R", atv.getLevelSIR());
		DrugScore drv = score(alg, "DRV");
		assertEquals(40.0, drv.getRawScore(), 0.0);
		assertEquals("Intermediate resistance", drv.getResistanceLevelText());
		assertEquals("[PR_POS30N_PIMajor, PR_POS84V_PIMajor, PR_POS90M_PIMajor]", ids(alg).toString());
		// The second comment in ID order belongs to 84V, and its mutation string carries no wild
		// type.
		assertEquals("84V", alg.getComments().get(1).getMutationString());
		assertEquals(PR.class, alg.getGene(Constants.GeneName.PR).getClass());
	}

	@Test
	public void scoresDifferenceArraysWithMaxAndBooleanRules() throws Exception {
		IAlgorithm alg = new StanfordAlgorithm_usingFSTRF("list", Constants.Algorithm.HIVDB, "", diffs("PR", "I50VL"),
				diffs("RT", "M41L", "T215Y"), null);
		// MAX (50V => 15, 50L => -10) keeps the higher score
		assertEquals(15.0, score(alg, "DRV").getRawScore(), 0.0);
		assertEquals(3, score(alg, "DRV").getLevelOrder());
		// ABC scores 15 (level 3), and two TAMs raise it to level 4
		assertEquals(15.0, score(alg, "ABC").getRawScore(), 0.0);
		assertEquals(4, score(alg, "ABC").getLevelOrder());
		// Built from Difference arrays, the engine holds no gene object, so getGene gives null.
		assertEquals(null, alg.getGene(Constants.GeneName.RT));
		// the Difference path takes its comments from the comment files
		assertTrue(ids(alg).contains("RT_POS41L_NRTI"));
		assertTrue(ids(alg).contains("PR_ATV_Special"));
	}

	@Test
	public void readsAUserAlgorithmAndRefusesABrokenOne() throws Exception {
		// Only M184V is present, so the rule scores 60, the lowest total the global range maps to
		// level 5.
		IAlgorithm alg = new StanfordAlgorithm_usingFSTRF("user", Constants.Algorithm.USER,
				String.format(userXml, "SCORE FROM (184V => 60, 65R => 20)"), null, diffs("RT", "M184V"), null);
		assertEquals(1, alg.getDrugs().length);
		assertEquals("lamivudine", alg.getDrugs()[0].getGenericName());
		assertEquals(5, score(alg, "3TC").getLevelOrder());
		try {
			// The rule text stops after "60,", so the condition cannot be parsed and the
			// constructor is expected to throw an AlgorithmException.
			new StanfordAlgorithm_usingFSTRF("user", Constants.Algorithm.USER, String.format(userXml, "SCORE FROM (184V => 60,"),
					null, diffs("RT", "M184V"), null);
			fail("a broken rule was accepted");
		} catch (AlgorithmException e) {
			assertTrue(e.getMessage().contains("Some problem while computing algorithm scores"));
		}
	}

	@Test
	public void addsACombinationScoreToTheScoresOfItsMutations() throws Exception {
		IAlgorithm alg = new StanfordAlgorithm_usingFSTRF("user", Constants.Algorithm.USER,
				String.format(userXml, "SCORE FROM ((41L AND 215Y) => 40, 41L => 10, 184V => 5)"), null,
				diffs("RT", "M41L", "M184V", "T215Y"), null);
		// The total is 40 for 41L AND 215Y, plus 10 for 41L, plus 5 for 184V, giving 55. M41L's
		// partial of 30 is its own 10 plus 20, which is half of the combined 40.
		assertEquals(55.0, score(alg, "3TC").getRawScore(), 0.0);
		assertEquals(30.0, score(alg, "3TC").getPartialScores().getPartialScores().get(new Difference("M41L", "RT")), 0.0);
	}

	@Test
	public void commentRulesKeepTheAsiCommentsInIdOrder() {
		HashMap<String, Comment> rt = new HashMap<String, Comment>();
		// HashMap keys have no order, so the assertions check the sorting. "RT_POS184VI_NRTI"
		// comes before "RT_POS65R_NRTI" because '1' sorts before '6', although 184 is the higher
		// position.
		rt.put("RT_POS65R_NRTI", new Comment("RT_POS65R_NRTI", "65R", "", "b", false, "RT", "65R", null, "NRTI"));
		rt.put("RT_POS184VI_NRTI", new Comment("RT_POS184VI_NRTI", "184V", "", "a", false, "RT", "184VI", null, "NRTI"));
		assertEquals(2, new CommentRules(null, null, null, null, rt, null).getComments().size());
		assertEquals("RT_POS184VI_NRTI", new CommentRules(null, null, null, null, rt, null).getComments().get(0).getID());
	}
}
