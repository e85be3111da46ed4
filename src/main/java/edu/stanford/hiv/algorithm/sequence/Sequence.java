package edu.stanford.hiv.algorithm.sequence;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A named nucleotide sequence.
 */
public class Sequence {

	private String name;
	private String data;

	/**
	 * @param name the name, e.g. the FASTA header without its '>'
	 * @param data the nucleotides
	 */
	public Sequence(String name, String data) {
		this.name = name;
		this.data = data;
	}

	public String getName() {
		return this.name;
	}

	public String getData() {
		return this.data;
	}

	/**
	 * Copies the name and data of another sequence into this one.
	 */
	public void populate(Sequence other) {
		// Both fields are replaced by the other's references, so a null name or data carries over.
		this.name = other.getName();
		this.data = other.getData();
	}

	/**
	 * The sequence as one FASTA record.
	 */
	public String toFasta() {
		return ">" + this.name + "\n" + this.data + "\n";
	}

	/**
	 * Splits FASTA text into sequences, one per '>' header (the name is the header text). Text
	 * without '>' is one sequence with an empty name. The data of a record is its lines joined,
	 * cleaned of everything but nucleotide codes (IUPAC letters of either case) and gaps ('-'),
	 * so cleaning clean data changes nothing.
	 *
	 * @param raw the FASTA text
	 * @return the sequences, in order
	 */
	public static Sequence[] parseFASTA(String raw) {
		ArrayList<Sequence> sequences = new ArrayList<Sequence>();
		if (raw.indexOf('>') < 0) {
			// Text with no header at all is one unnamed sequence.
			sequences.add(new Sequence("", clean(raw)));
		} else {
			// Records split only at a '>' that opens a line, and text before the first '>' is
			// dropped. For example, ">a\nAC\n>b\nGT" gives the records "a\nAC" and "b\nGT".
			String[] records = raw.substring(raw.indexOf('>') + 1).split("(\\r?\\n|\\r)>");
			for (String record : records) {
				// The limit of 2 keeps all data lines together; clean then removes their line
				// breaks.
				String[] lines = record.split("\\r?\\n|\\r", 2);
				sequences.add(new Sequence(lines[0].trim(), lines.length > 1 ? clean(lines[1]) : ""));
			}
		}
		return sequences.toArray(new Sequence[0]);
	}

	private static String clean(String data) {
		// Spaces, digits, line breaks, '*' and '.' are removed as well.
		return data.replaceAll("[^ACGTURYKMSWBDHVNacgturykmswbdhvn-]", "");
	}

	/**
	 * Turns a GRF XML document into FASTA text: each sequence element (any letter case) becomes
	 * one record, named by its name attribute, with the element's text as data.
	 *
	 * @param grfXml the XML document
	 * @return FASTA text, empty when the XML cannot be read
	 */
	public static String getFastaSequenceFromGRFString(String grfXml) {
		StringBuilder fasta = new StringBuilder();
		try {
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(grfXml.getBytes(StandardCharsets.UTF_8)))
					.getElementsByTagName("*");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element element = (Element) nodes.item(i);
				if (element.getTagName().equalsIgnoreCase("sequence")) {
					// A missing name attribute gives an empty name.
					fasta.append(new Sequence(element.getAttribute("name"), element.getTextContent().trim()).toFasta());
				}
			}
		} catch (Exception e) {
			// A failure is only printed, and the FASTA built so far is returned.
			e.printStackTrace();
		}
		return fasta.toString();
	}
}
