/*
 * Calls every StanfordAlgorithm method and createReport with keys that do not pass the check, and
 * expects the "Invalid key." failure report each time. createReport writes that report to its
 * output file. Run without -k, it prints a parameter error to stderr and its usage to stdout.
 */
package edu.stanford.hiv.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.stanford.hiv.TestSequences;
import edu.stanford.hiv.utilities.createReport;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/**
 * No key is shipped, so every entry point answers with the "Invalid key." report.
 */
public class KeyCheckTest {

	private static void assertRefused(String report) throws Exception {
		// The check is on the exact error text at this path, so any other failure or any success
		// fails the test.
		assertEquals("Invalid key.", TestSequences.xpath(report, "/Stanford_Algorithm_Interpretation/failure/errorMessage"));
	}

	@Test
	public void webServiceCallsRefuseTheKey() throws Exception {
		StanfordAlgorithm ws = new StanfordAlgorithm();
		String seq = TestSequences.pr();
		assertRefused(ws.processSequence("XXXX-XXXX-XXXX-XXXX", seq));
		assertRefused(ws.processSequences("XXXX-XXXX-XXXX-XXXX", 2, new String[] { seq }));
		assertRefused(ws.processSequencesInFasta("XXXX-XXXX-XXXX-XXXX", 1, ">a\n" + seq));
		assertRefused(ws.processMutationLists("XXXX-XXXX-XXXX-XXXX", 2, new String[][][] { { { "D30N" } } }));
		assertRefused(ws.getScoringMatrix("XXXX-XXXX-XXXX-XXXX"));
	}

	@Test
	public void createReportWritesTheRefusal() throws Exception {
		String fasta = TestSequences.file(".fa", ">a\n" + TestSequences.pr() + "\n");
		Path out = Files.createTempFile("report", ".xml");
		out.toFile().deleteOnExit();
		// The key, the FASTA file, the output file, the format and the name are all given, so only
		// the key can cause the refusal.
		createReport.main(new String[] { "-k", "ABCD-1234", "-f", fasta, "-rf", out.toString(), "-o", "XMLVER1", "-n", "x" });
		assertRefused(Files.readString(out));
		PrintStream stderr = System.err;
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		// stderr is swapped for a buffer with autoflush on, so the error text is in err before it
		// is checked.
		System.setErr(new PrintStream(err, true));
		String usage;
		try {
			usage = TestSequences.stdout(() -> createReport.main(new String[] { "-f", fasta }));
		} finally {
			// stderr is restored in finally, so a failure inside the call does not leave later
			// tests writing to the buffer.
			System.setErr(stderr);
		}
		assertTrue(err.toString().contains("Invalid parameter list."));
		assertTrue(usage.contains("usage: createReport"));
	}
}
