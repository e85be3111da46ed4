/*
 * Tests NRTI drug scoring, level assignment, Difference parsing, comment lookup, the tab-separated
 * rule readers and mutation classification against the inputs InputFactory loads. Most tests read
 * the shared InputFactory singleton. The one test that replaces it and the user.dir property puts
 * both back in a finally block, so later tests load the usual inputs.
 */
package edu.stanford.hiv.algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.stanford.hiv.TestSequences;
import edu.stanford.hiv.algorithm.inputs.InputException;
import edu.stanford.hiv.algorithm.inputs.InputFactory;
import edu.stanford.hiv.algorithm.inputs.TextAtypicalCommentMutationFile;
import edu.stanford.hiv.algorithm.inputs.TextMutationClassificationFile;
import edu.stanford.hiv.algorithm.inputs.TextNonpolymorphicMutationsFile;
import edu.stanford.hiv.algorithm.sequence.Difference;
import edu.stanford.hiv.algorithm.sequence.SequenceException;
import edu.stanford.hiv.utilities.Constants;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import org.junit.Test;

/**
 * Scoring, levels, mutation parsing, comments and classification through the score, comment and
 * classification files as InputFactory loads them.
 */
public class ScoringTest {

	/**
	 * Drugs come from the NRTI score file, so only NRTI codes resolve; any other code fails the
	 * test.
	 */
	private static Drug rtDrug(String code) throws Exception {
		for (Drug d : InputFactory.getInstance().getScoreFileNRTI().getDrugs()) {
			if (d.getName().equals(code)) {
				return d;
			}
		}
		throw new AssertionError("no drug " + code);
	}

	/**
	 * Scores one RT mutation and returns the total of its partial scores.
	 */
	private static double score(String drug, String mutation) throws Exception {
		return rtDrug(drug).computePartialScores(new Difference[] { new Difference(mutation, "RT") }).getTotalScore();
	}

	@Test
	public void scoresPositiveNegativeAtypicalAndWildTypeMixtures() throws Exception {
		assertEquals(60.0, score("3TC", "M184V"), 0.0);
		assertEquals(-10.0, score("AZT", "M184V"), 0.0);
		// the wild type in the mixture blocks the negative score
		assertEquals(0.0, score("AZT", "M184MV"), 0.0);
		assertEquals(60.0, score("3TC", "M184MV"), 0.0);
		// S is not among the scored amino acids at 215, so the Z row applies, halved with the wild type
		assertEquals(20.0, score("AZT", "T215S"), 0.0);
		assertEquals(10.0, score("AZT", "T215TS"), 0.0);
		// an unknown amino acid is not atypical
		assertEquals(0.0, score("AZT", "T215X"), 0.0);
		// An insertion after T69, written with the "i" marker, scores 60 for TDF. The deletion
		// "67d", given without a wild type, scores 10.
		assertEquals(60.0, score("TDF", "T69i"), 0.0);
		assertEquals(10.0, score("TDF", "67d"), 0.0);
		Difference[] diffs = { new Difference("K65R", "RT"), new Difference("M184V", "RT") };
		assertEquals(50.0, rtDrug("TDF").computePartialScores(diffs).getTotalScore(), 0.0);
	}

	@Test
	public void levelsFollowTheTotal() throws Exception {
		// Each total is the only partial score of a fresh PartialScores, so it alone sets the
		// level: 9 gives level 1 (S), 10 level 2 (S), 15 level 3 (I), 30 level 4 (I) and 60 level
		// 5 (R).
		int[] totals = { 9, 10, 15, 30, 60 };
		String[] sir = { "S", "S", "I", "I", "R" };
		for (int i = 0; i < totals.length; i++) {
			PartialScores ps = new PartialScores();
			ps.addPartialScore(new Difference("M184V", "RT"), totals[i]);
			DrugScore ds = new DrugScore(ps);
			assertEquals(i + 1, ds.getLevelOrder());
			assertEquals(sir[i], ds.getLevelSIR());
		}
		assertEquals("High-level resistance", new DrugScore(rtDrug("3TC").computePartialScores(
				new Difference[] { new Difference("M184V", "RT") })).getResistanceLevelText());
	}

	@Test
	public void parsesMutationStrings() throws Exception {
		// A mutation written without its wild type takes it from the RT reference (M at 184), and
		// toString writes it back in full.
		Difference d = new Difference("184V", "RT");
		assertEquals("M", d.getWildType());
		assertEquals(184, d.getPosition());
		assertEquals("M184V", d.toString());
		// In "M184MVI" the wild type M is dropped from the clean part, leaving V and I.
		Difference mixture = new Difference("M184MVI", "RT");
		assertEquals("VI", mixture.getCleanDifferenceString());
		assertEquals(2, mixture.getDifferences_clean().length);
		// For "T69SSi" the marker "i" is the difference string, and the inserted residues SS are
		// kept apart from it.
		Difference insertion = new Difference("T69SSi", "RT");
		assertEquals(Difference.DifferenceType.INSERTION, insertion.getType());
		assertEquals("i", insertion.getDiffString());
		assertEquals("SS", insertion.getInsertionAminoAcid());
		Difference deletion = new Difference("67d", "RT");
		assertEquals(Difference.DifferenceType.DELETION, deletion.getType());
		assertEquals("D67d", deletion.toString());
		// Equality does not depend on whether the wild type was written.
		assertEquals(new Difference("M184V", "RT"), new Difference("184V", "RT"));
		for (String bad : new String[] { "Q151", "M184V2", "K65Rd", "RT184V", "" }) {
			try {
				new Difference(bad, "RT");
				// AssertionError is not a SequenceException, so the empty catch does not swallow
				// it, and an accepted bad string fails the test.
				throw new AssertionError("accepted " + bad);
			} catch (SequenceException expected) {
			}
		}
	}

	/**
	 * Keys the RT map by position, so a second mutation at the same position replaces the first.
	 * Each comment is rendered as "ID: text".
	 */
	private static ArrayList<String> commentTexts(String... mutations) throws Exception {
		HashMap<Integer, Difference> rtMap = new HashMap<Integer, Difference>();
		for (String m : mutations) {
			Difference d = new Difference(m, "RT");
			rtMap.put(d.getPosition(), d);
		}
		ArrayList<String> texts = new ArrayList<String>();
		for (Comment c : new CommentRules(null, rtMap, null).getComments()) {
			texts.add(c.getID() + ": " + c.getText());
		}
		return texts;
	}

	@Test
	public void findsCommentsWithNotRulesAndAtypicalFilter() throws Exception {
		ArrayList<String> texts = commentTexts("M184V", "K103N");
		assertTrue(texts.contains("RT_POS103NS_NNRTI: K103N/S cause high-level resistance to NVP and EFV but not to ETR."));
		assertTrue(texts.contains("RT_POS184VI_NRTI: M184V/I cause high-level 3TC resistance and make AZT and TDF work better."));
		assertTrue(texts.toString().contains("RT_3TC_Special: M184V/I"));
		assertEquals(3, texts.size());
		// the NOT TYF rule fires for a revertant, not for Y, and not for an atypical W
		assertTrue(commentTexts("T215S").toString().contains("are revertants of T215Y/F"));
		assertFalse(commentTexts("T215Y").toString().contains("are revertants of T215Y/F"));
		assertTrue(commentTexts("T215Y").toString().contains("T215Y/F are TAMs"));
		assertEquals(0, commentTexts("T215W").size());
		assertEquals(0, commentTexts("M184M").size());
	}

	@Test
	public void mergesRuleRowsAtOnePosition() throws Exception {
		// Each row holds position, amino acids, category, atypical flag and comment, separated by
		// tabs, under a header line starting with "##". Position 184 has an empty amino-acid row
		// and a V row; position 215 has a NOT TYF row and a Y row.
		String rows = "215\tNOT TYF\tNRTI\tYes\tNone\n215\tY\tNRTI\tYes\tNone\n184\t\tNRTI\tYes\tNone\n184\tV\tNRTI\tYes\tNone\n";
		String file = TestSequences.file(".txt", "##Position\tAA\tCategory\tAtypical\tComment\n" + rows);
		// NOT TYF merged with Y covers every residue but T and F; a position-only rule covers all
		TextAtypicalCommentMutationFile atypical = new TextAtypicalCommentMutationFile(Constants.DrugType.RTI, file);
		assertEquals("S", atypical.getAtypicalMuts(215, "S"));
		assertEquals("V", atypical.getAtypicalMuts(184, "V"));
		assertTrue(new TextMutationClassificationFile(Constants.MutationCategory.NRTI, file).isType(215, "S"));
		// The nonpolymorphic list is comma-separated, and "184" alone names the whole position, so
		// V at 184 is returned.
		TextNonpolymorphicMutationsFile nonpolymorphic = new TextNonpolymorphicMutationsFile(TestSequences.file(".txt", "41L,184\n"));
		assertEquals("V", nonpolymorphic.getNonpolymorphicMutations(184, "V"));
	}

	@Test
	public void aCommentFileIsNotKeptWithoutItsAdditions() throws Exception {
		// Saves the singleton and user.dir so the finally block can restore both for the other
		// tests.
		InputFactory loaded = InputFactory.instance;
		String userDir = System.getProperty("user.dir");
		// The temporary root holds only the master PI comments, at the same relative path as the
		// usual inputs. The test relies on InputFactory resolving that path against user.dir once
		// the cached instance is cleared.
		Path root = Files.createTempDirectory("root");
		Path scores = Files.createDirectories(root.resolve("04_Implementation/development/input/scores"));
		Files.copy(Paths.get("04_Implementation/development/input/scores/masterComments_PI.txt"), scores.resolve("masterComments_PI.txt"));
		System.setProperty("user.dir", root.toString());
		InputFactory.instance = null;
		try {
			// the additional PI comments are missing, on every call
			for (int call = 0; call < 2; call++) {
				try {
					InputFactory.getInstance().getTDFCommentFile(Constants.DrugType.PI);
					fail("the master comments were kept without their additions");
				} catch (InputException expected) {
				}
			}
		} finally {
			System.setProperty("user.dir", userDir);
			InputFactory.instance = loaded;
			// The paths are sorted in reverse, so files are deleted before the directories that
			// hold them.
			Files.walk(root).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}

	@Test
	public void classifiesMutations() {
		assertEquals(Constants.MutationType.NRTI, Difference.getMutationClassification(Constants.GeneName.RT, 184, "V"));
		assertEquals(Constants.MutationType.NNRTI, Difference.getMutationClassification(Constants.GeneName.RT, 103, "N"));
		assertEquals(Constants.MutationType.PI_MINOR, Difference.getMutationClassification(Constants.GeneName.PR, 10, "F"));
		assertEquals(Constants.MutationType.INI_MAJOR, Difference.getMutationClassification(Constants.GeneName.IN, 148, "H"));
		assertEquals(Constants.MutationType.OTHER, Difference.getMutationClassification(Constants.GeneName.RT, 108, "V"));
		// Classification depends on the amino acid, not only the position: V at 184 is NRTI, while
		// L at 184 is OTHER.
		assertEquals(Constants.MutationType.OTHER, Difference.getMutationClassification(Constants.GeneName.RT, 184, "L"));
	}
}
