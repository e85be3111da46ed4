package edu.stanford.hiv;

import edu.stanford.hiv.algorithm.sequence.align.JLapTest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

/**
 * Nucleotide sequences made from the consensus proteins, one fixed codon per amino acid.
 */
public class TestSequences {

	private static final Map<Character, String> codons = Map.ofEntries(Map.entry('A', "GCT"), Map.entry('R', "CGT"),
			Map.entry('N', "AAT"), Map.entry('D', "GAT"), Map.entry('C', "TGT"), Map.entry('Q', "CAA"),
			Map.entry('E', "GAA"), Map.entry('G', "GGT"), Map.entry('H', "CAT"), Map.entry('I', "ATT"),
			Map.entry('L', "CTG"), Map.entry('K', "AAA"), Map.entry('M', "ATG"), Map.entry('F', "TTT"),
			Map.entry('P', "CCT"), Map.entry('S', "TCT"), Map.entry('T', "ACT"), Map.entry('W', "TGG"),
			Map.entry('Y', "TAT"), Map.entry('V', "GTT"));

	/**
	 * Back-translates residues first..last of a protein; changes are "position:codon" (an empty
	 * codon deletes the position, a longer one inserts after it).
	 */
	public static String build(String protein, int first, int last, String... changes) {
		// Positions are 1-based, so index 0 is unused; a change at a position above the protein
		// length throws.
		String[] replaced = new String[protein.length() + 1];
		for (String change : changes) {
			// The -1 limit keeps a trailing empty field, so "67:" yields an empty codon (a
			// deletion) rather than a one-element array.
			String[] f = change.split(":", -1);
			replaced[Integer.parseInt(f[0])] = f[1];
		}
		StringBuilder na = new StringBuilder();
		// Only residues first..last are emitted, so a change outside that range has no effect.
		for (int pos = first; pos <= last; pos++) {
			na.append(replaced[pos] != null ? replaced[pos] : codons.get(protein.charAt(pos - 1)));
		}
		return na.toString();
	}

	public static String pr(String... changes) {
		return build(JLapTest.prcons, 1, 99, changes);
	}

	/** RT residues 1 to 240. */
	public static String rt(String... changes) {
		return build(JLapTest.rtcons, 1, 240, changes);
	}

	public static String in(String... changes) {
		return build(JLapTest.incons, 1, 288, changes);
	}

	public static String codon(char aa) {
		return codons.get(aa);
	}

	/** A program run whose standard output a test reads. */
	public interface Job {
		void run() throws Exception;
	}

	/** Runs a job and returns what it printed. */
	public static String stdout(Job job) throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Auto-flush pushes each println into the buffer as it is written.
		System.setOut(new PrintStream(out, true));
		try {
			job.run();
		} finally {
			// Restored in finally so a failing job does not leave System.out captured for later
			// tests.
			System.setOut(stdout);
		}
		return out.toString();
	}

	/** A temporary file with the given text, deleted when the tests end. */
	public static String file(String suffix, String text) throws Exception {
		File file = File.createTempFile("test", suffix);
		// The file stays until the JVM exits, not until the test ends.
		file.deleteOnExit();
		Files.writeString(file.toPath(), text);
		return file.getPath();
	}

	/** The string value of an XPath expression on an XML document. */
	public static String xpath(String xml, String expression) throws Exception {
		return XPathFactory.newInstance().newXPath().evaluate(expression, DocumentBuilderFactory.newInstance()
				.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes())));
	}
}
