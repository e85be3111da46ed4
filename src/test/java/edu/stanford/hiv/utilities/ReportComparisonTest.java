/*
 * Writes reports with DetailReport and TrueXmlReport, saves them to temporary files with
 * TestSequences.file, runs ReportComparator, CopyOfXMLValidator and Result on them, and checks the
 * captured output. The reference and changed inputs differ only at PR codon 30, so any comparison
 * between them has exactly that change to find.
 */
package edu.stanford.hiv.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.stanford.hiv.TestSequences;
import edu.stanford.hiv.algorithm.reports.CopyOfXMLValidator;
import edu.stanford.hiv.algorithm.reports.DetailReport;
import edu.stanford.hiv.algorithm.reports.TrueXmlReport;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

/**
 * The report comparison programs on reports the report classes wrote.
 */
public class ReportComparisonTest {

	/**
	 * AAT at PR 30 gives D30N and GTG at RT 184 gives M184V. changed keeps PR as consensus.
	 */
	private static final String reference = ">a\n" + TestSequences.pr("30:AAT") + TestSequences.rt("184:GTG");
	private static final String changed = ">a\n" + TestSequences.pr() + TestSequences.rt("184:GTG");

	@Test
	public void reportComparatorFindsADifference() throws Exception {
		String ref = TestSequences.file(".xml", new DetailReport("key", reference).generate());
		String test = TestSequences.file(".xml", new DetailReport("key", changed).generate());
		// Comparing a file with itself must give zero failure elements.
		String same = TestSequences.stdout(() -> ReportComparator.main(new String[] { "-rf", ref, "-tf", ref }));
		assertEquals("0", TestSequences.xpath(same, "count(/results/failure)"));
		String diff = TestSequences.stdout(() -> ReportComparator.main(new String[] { "-rf", ref, "-tf", test }));
		assertTrue(TestSequences.xpath(diff, "/results/failure").contains("different md5sums"));
	}

	@Test
	public void copyOfXMLValidatorReportsDifferencesAndErrors() throws Exception {
		String ref = TestSequences.file(".xml", new DetailReport("key", reference).generate());
		String test = new DetailReport("key", changed).generate();
		DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		// The reference is passed as a file path and the test report as an XML string.
		assertTrue(TestSequences.xpath(CopyOfXMLValidator.validate(db, ref, test, 1), "/results/failure").contains("different md5sums"));
		// A path that does not exist comes back as an "Unknown error" failure in the results
		// rather than as an exception.
		assertTrue(TestSequences.xpath(CopyOfXMLValidator.validate(db, ref + ".missing", test, 1), "/results/failure").contains("Unknown error"));
	}

	@Test
	public void resultComparesNewReports() throws Exception {
		// The second input adds an insertion at 69, a deletion at 74 and a mixture at 103, so the
		// self-comparison covers those kinds of result too.
		String xml = new TrueXmlReport("key", reference, ">b\n" + TestSequences.rt("69:ACTTCTTCT", "74:", "103:RAA")).generate();
		String a = TestSequences.file(".xml", xml);
		String self = TestSequences.stdout(() -> Result.main(new String[] { a, a, "3" }));
		// only the heading and one line per result: no differences and no inconsistency
		assertEquals(3, self.trim().split("\n").length);
		String b = TestSequences.file(".xml", new TrueXmlReport("key", changed, ">b\n" + TestSequences.rt()).generate());
		String diff = TestSequences.stdout(() -> Result.main(new String[] { a, b, "3", "SHOWALLDIFFS" }));
		// Without D30N the second report has no PIMajor comment and an ATV score of 0 instead of
		// 10.
		assertTrue(diff.contains("Could not find Comment for PR_POS30N_PIMajor in 2"));
		assertTrue(diff.contains("Drug Score - ATV score 1: 10.0 2: 0.0"));
	}

	@Test
	public void resultReportsMissingResultsAndGenes() throws Exception {
		// Two FASTA strings give two results and one gives one, so Result reports the size
		// difference before comparing result 0.
		String two = TestSequences.file(".xml", new TrueXmlReport("key", reference, changed).generate());
		String one = TestSequences.file(".xml", new TrueXmlReport("key", reference).generate());
		String sizes = TestSequences.stdout(() -> Result.main(new String[] { two, one, "3", "SHOWALLDIFFS" }));
		assertTrue(sizes.contains("*** results size diff 1: 2 2: 1\n--- result # 0 (a)\n"));
		// Each input lists PR, RT and a third gene in that order, and null means no list. rtOnly
		// therefore has no PR.
		String[][][] prAndRt = { { { "D30N" }, { "M184V" }, null } };
		String[][][] rtOnly = { { null, { "M184V" }, null } };
		String mut1 = TestSequences.file(".xml", new TrueXmlReport("key", prAndRt).generate());
		String mut2 = TestSequences.file(".xml", new TrueXmlReport("key", rtOnly).generate());
		try {
			String genes = TestSequences.stdout(() -> Result.main(new String[] { mut1, mut2, "3", "MUT" }));
			assertTrue(genes.contains("Gene: PR exists in 1: but not existent (no XML) in 2:"));
		} finally {
			// mutationsInput is static, so it is reset in finally to keep the MUT run from
			// affecting later Result runs in the same JVM.
			Result.mutationsInput = false;
		}
	}
}
