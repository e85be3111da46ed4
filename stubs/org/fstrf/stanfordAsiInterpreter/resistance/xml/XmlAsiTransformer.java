/*
 * Stand-in for the outside ASI interpreter library (org.fstrf.stanfordAsiInterpreter), which no
 * registry serves. Written for this project from its callers only (StanfordAlgorithm_usingFSTRF
 * and AbstractReport.setAlgorithm); it is not the published interpreter.
 */
package org.fstrf.stanfordAsiInterpreter.resistance.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.fstrf.stanfordAsiInterpreter.resistance.AsiParsingException;
import org.fstrf.stanfordAsiInterpreter.resistance.AsiTransformer;
import org.fstrf.stanfordAsiInterpreter.resistance.definition.CommentDefinition;
import org.fstrf.stanfordAsiInterpreter.resistance.definition.Definition;
import org.fstrf.stanfordAsiInterpreter.resistance.definition.Drug;
import org.fstrf.stanfordAsiInterpreter.resistance.definition.DrugClass;
import org.fstrf.stanfordAsiInterpreter.resistance.definition.Gene;
import org.fstrf.stanfordAsiInterpreter.resistance.definition.LevelDefinition;
import org.fstrf.stanfordAsiInterpreter.resistance.definition.Rule;
import org.fstrf.stanfordAsiInterpreter.resistance.definition.RuleCondition;
import org.fstrf.stanfordAsiInterpreter.resistance.definition.ScoreRange;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Reads an algorithm document laid out as follows (names in a list are comma separated; a
 * CONDITION may be wrapped in CDATA):
 *
 * <pre>
 * ALGORITHM
 *   ALGNAME, ALGVERSION?, ALGDATE?
 *   DEFINITIONS
 *     GENE_DEFINITION*      NAME, DRUGCLASSLIST
 *     LEVEL_DEFINITION*     ORDER, ORIGINAL, SIR
 *     DRUGCLASS*            NAME, DRUGLIST
 *     GLOBALRANGE?          e.g. -INF TO 9 =&gt; 1, 10 TO INF =&gt; 2
 *     COMMENT_DEFINITIONS?  COMMENT_STRING* (attribute id), each with TEXT
 *   DRUG*                   NAME, FULLNAME, RULE*
 *   MUTATION_COMMENTS?      GENE* with NAME, RULE*
 * RULE                      CONDITION, ACTIONS
 * ACTIONS                   SCORERANGE (USE_GLOBALRANGE, or the range as text)
 *                           | one or more of LEVEL (a level order) and COMMENT (attribute ref)
 * </pre>
 */
public class XmlAsiTransformer implements AsiTransformer {

	private final boolean validate;

	/**
	 * @param validate when true, an element the layout does not name is an error; when false, it
	 *          is ignored. Missing elements and broken references are errors either way.
	 */
	public XmlAsiTransformer(boolean validate) {
		this.validate = validate;
	}

	@Override
	public Map<String, String> getAlgorithmInfo(InputStream in) throws AsiParsingException {
		Element root = read(in);
		Map<String, String> info = new LinkedHashMap<>();
		info.put("ALGNAME", text(root, "ALGNAME"));
		for (String name : List.of("ALGVERSION", "ALGDATE")) {
			Element element = optionalChild(root, name);
			if (element != null) {
				info.put(name, element.getTextContent().trim());
			}
		}
		return info;
	}

	@Override
	public Map<String, Gene> transform(InputStream in) throws AsiParsingException {
		Element root = read(in);
		allow(root, "ALGNAME", "ALGVERSION", "ALGDATE", "DEFINITIONS", "DRUG", "MUTATION_COMMENTS");
		text(root, "ALGNAME");
		Element definitions = child(root, "DEFINITIONS");
		allow(definitions, "GENE_DEFINITION", "LEVEL_DEFINITION", "DRUGCLASS", "GLOBALRANGE", "COMMENT_DEFINITIONS");

		Map<Integer, LevelDefinition> levels = readLevels(definitions);
		Map<String, CommentDefinition> comments = readComments(definitions);
		Element globalRangeElement = optionalChild(definitions, "GLOBALRANGE");
		ScoreRange globalRange = null;
		if (globalRangeElement != null) {
			globalRange = new ScoreRange(globalRangeElement.getTextContent(), levels);
		}
		Rules rules = new Rules(levels, comments, globalRange);

		Map<String, Drug> drugs = new LinkedHashMap<>();
		for (Element drug : children(root, "DRUG")) {
			allow(drug, "NAME", "FULLNAME", "RULE");
			String name = text(drug, "NAME");
			List<Rule> drugRules = new ArrayList<>();
			for (Element rule : children(drug, "RULE")) {
				drugRules.add(rules.read(rule, "DRUG " + name + ", RULE " + (drugRules.size() + 1)));
			}
			if (drugs.put(name, new Drug(name, text(drug, "FULLNAME"), drugRules)) != null) {
				throw new AsiParsingException("DRUG " + name + " is defined twice");
			}
		}

		Map<String, DrugClass> drugClasses = new LinkedHashMap<>();
		Set<String> classedDrugs = new HashSet<>();
		for (Element drugClass : children(definitions, "DRUGCLASS")) {
			allow(drugClass, "NAME", "DRUGLIST");
			String name = text(drugClass, "NAME");
			List<Drug> members = new ArrayList<>();
			for (String drugName : names(text(drugClass, "DRUGLIST"))) {
				Drug drug = drugs.get(drugName);
				if (drug == null) {
					throw new AsiParsingException("DRUGCLASS " + name + " lists drug " + drugName
							+ ", which has no DRUG element");
				}
				members.add(drug);
				classedDrugs.add(drugName);
			}
			if (drugClasses.put(name, new DrugClass(name, members)) != null) {
				throw new AsiParsingException("DRUGCLASS " + name + " is defined twice");
			}
		}
		for (String drugName : drugs.keySet()) {
			if (!classedDrugs.contains(drugName)) {
				throw new AsiParsingException("DRUG " + drugName + " is in no DRUGCLASS");
			}
		}

		Map<String, List<Rule>> commentRules = new LinkedHashMap<>();
		Element mutationComments = optionalChild(root, "MUTATION_COMMENTS");
		if (mutationComments != null) {
			allow(mutationComments, "GENE");
			for (Element gene : children(mutationComments, "GENE")) {
				allow(gene, "NAME", "RULE");
				String name = text(gene, "NAME");
				List<Rule> geneRules = commentRules.computeIfAbsent(name, key -> new ArrayList<>());
				for (Element rule : children(gene, "RULE")) {
					geneRules.add(rules.read(rule, "MUTATION_COMMENTS of " + name + ", RULE " + (geneRules.size() + 1)));
				}
			}
		}

		Map<String, Gene> genes = new LinkedHashMap<>();
		for (Element gene : children(definitions, "GENE_DEFINITION")) {
			allow(gene, "NAME", "DRUGCLASSLIST");
			String name = text(gene, "NAME");
			List<DrugClass> geneClasses = new ArrayList<>();
			for (String className : names(text(gene, "DRUGCLASSLIST"))) {
				DrugClass drugClass = drugClasses.get(className);
				if (drugClass == null) {
					throw new AsiParsingException("GENE_DEFINITION " + name + " lists drug class " + className
							+ ", which has no DRUGCLASS element");
				}
				geneClasses.add(drugClass);
			}
			if (genes.put(name, new Gene(geneClasses, commentRules.getOrDefault(name, List.of()))) != null) {
				throw new AsiParsingException("GENE_DEFINITION " + name + " is defined twice");
			}
		}
		for (String name : commentRules.keySet()) {
			if (!genes.containsKey(name)) {
				throw new AsiParsingException("MUTATION_COMMENTS names gene " + name + ", which has no GENE_DEFINITION");
			}
		}
		return genes;
	}

	private Map<Integer, LevelDefinition> readLevels(Element definitions) throws AsiParsingException {
		Map<Integer, LevelDefinition> levels = new LinkedHashMap<>();
		for (Element level : children(definitions, "LEVEL_DEFINITION")) {
			allow(level, "ORDER", "ORIGINAL", "SIR");
			int order = number(text(level, "ORDER"), "LEVEL_DEFINITION ORDER");
			if (levels.put(order, new LevelDefinition(order, text(level, "ORIGINAL"), text(level, "SIR"))) != null) {
				throw new AsiParsingException("LEVEL_DEFINITION " + order + " is defined twice");
			}
		}
		return levels;
	}

	private Map<String, CommentDefinition> readComments(Element definitions) throws AsiParsingException {
		Map<String, CommentDefinition> comments = new LinkedHashMap<>();
		Element commentDefinitions = optionalChild(definitions, "COMMENT_DEFINITIONS");
		if (commentDefinitions == null) {
			return comments;
		}
		allow(commentDefinitions, "COMMENT_STRING");
		for (Element comment : children(commentDefinitions, "COMMENT_STRING")) {
			allow(comment, "TEXT");
			String id = comment.getAttribute("id").trim();
			if (id.isEmpty()) {
				throw new AsiParsingException("A COMMENT_STRING has no id attribute");
			}
			if (comments.put(id, new CommentDefinition(id, text(comment, "TEXT"))) != null) {
				throw new AsiParsingException("COMMENT_STRING " + id + " is defined twice");
			}
		}
		return comments;
	}

	/** Reads RULE elements against the definitions of one document. */
	private final class Rules {

		private final Map<Integer, LevelDefinition> levels;
		private final Map<String, CommentDefinition> comments;
		private final ScoreRange globalRange;

		Rules(Map<Integer, LevelDefinition> levels, Map<String, CommentDefinition> comments, ScoreRange globalRange) {
			this.levels = levels;
			this.comments = comments;
			this.globalRange = globalRange;
		}

		Rule read(Element rule, String where) throws AsiParsingException {
			allow(rule, "CONDITION", "ACTIONS");
			RuleCondition condition;
			try {
				condition = new RuleCondition(text(rule, "CONDITION"));
			} catch (AsiParsingException e) {
				throw new AsiParsingException(where + ": " + e.getMessage(), e);
			}
			Element actions = child(rule, "ACTIONS");
			allow(actions, "SCORERANGE", "LEVEL", "COMMENT");
			ScoreRange scoreRange = null;
			List<Definition> definitions = new ArrayList<>();
			for (Element action : elements(actions)) {
				switch (action.getTagName()) {
					case "SCORERANGE" -> {
						if (scoreRange != null) {
							throw new AsiParsingException(where + ": more than one SCORERANGE");
						}
						scoreRange = scoreRange(action, where);
					}
					case "LEVEL" -> {
						int order = number(action.getTextContent().trim(), where + ", LEVEL");
						LevelDefinition level = this.levels.get(order);
						if (level == null) {
							throw new AsiParsingException(where + ": LEVEL " + order + " has no LEVEL_DEFINITION");
						}
						definitions.add(level);
					}
					case "COMMENT" -> {
						String ref = action.getAttribute("ref").trim();
						CommentDefinition comment = this.comments.get(ref);
						if (comment == null) {
							throw new AsiParsingException(where + ": COMMENT ref \"" + ref
									+ "\" has no COMMENT_STRING");
						}
						definitions.add(comment);
					}
					default -> {
						// not part of the layout; allow() already refused it when validating
					}
				}
			}
			if (condition.isScore() && (scoreRange == null || !definitions.isEmpty())) {
				throw new AsiParsingException(where + ": a SCORE FROM condition needs exactly one action,"
						+ " a SCORERANGE");
			}
			if (!condition.isScore() && (scoreRange != null || definitions.isEmpty())) {
				throw new AsiParsingException(where + ": a boolean condition needs LEVEL or COMMENT actions"
						+ " and no SCORERANGE");
			}
			return new Rule(condition, scoreRange, definitions);
		}

		private ScoreRange scoreRange(Element action, String where) throws AsiParsingException {
			allow(action, "USE_GLOBALRANGE");
			if (optionalChild(action, "USE_GLOBALRANGE") != null) {
				if (this.globalRange == null) {
					throw new AsiParsingException(where + ": USE_GLOBALRANGE but the document has no GLOBALRANGE");
				}
				return this.globalRange;
			}
			try {
				return new ScoreRange(action.getTextContent(), this.levels);
			} catch (AsiParsingException e) {
				throw new AsiParsingException(where + ": " + e.getMessage(), e);
			}
		}
	}

	/** Parses the document and returns its ALGORITHM root; closes the stream. */
	private static Element read(InputStream in) throws AsiParsingException {
		if (in == null) {
			throw new AsiParsingException("No algorithm XML to read (the input stream is null)");
		}
		try (InputStream stream = in) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new ErrorHandler() {
				@Override
				public void warning(SAXParseException e) {
				}

				@Override
				public void error(SAXParseException e) throws SAXException {
					throw e;
				}

				@Override
				public void fatalError(SAXParseException e) throws SAXException {
					throw e;
				}
			});
			Element root = builder.parse(stream).getDocumentElement();
			if (!root.getTagName().equals("ALGORITHM")) {
				throw new AsiParsingException("The root element must be ALGORITHM, not " + root.getTagName());
			}
			return root;
		} catch (SAXParseException e) {
			throw new AsiParsingException("Malformed algorithm XML at line " + e.getLineNumber() + ", column "
					+ e.getColumnNumber() + ": " + e.getMessage(), e);
		} catch (SAXException | ParserConfigurationException e) {
			throw new AsiParsingException("Malformed algorithm XML: " + e.getMessage(), e);
		} catch (IOException e) {
			throw new AsiParsingException("Cannot read the algorithm XML: " + e.getMessage(), e);
		}
	}

	/** When validating, refuses child elements other than the named ones. */
	private void allow(Element parent, String... names) throws AsiParsingException {
		if (!this.validate) {
			return;
		}
		List<String> allowed = Arrays.asList(names);
		for (Element element : elements(parent)) {
			if (!allowed.contains(element.getTagName())) {
				throw new AsiParsingException("Unexpected element " + element.getTagName() + " inside "
						+ parent.getTagName() + " (allowed: " + String.join(", ", names) + ")");
			}
		}
	}

	private static List<Element> elements(Element parent) {
		List<Element> elements = new ArrayList<>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element element) {
				elements.add(element);
			}
		}
		return elements;
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> children = new ArrayList<>();
		for (Element element : elements(parent)) {
			if (element.getTagName().equals(name)) {
				children.add(element);
			}
		}
		return children;
	}

	private static Element optionalChild(Element parent, String name) throws AsiParsingException {
		List<Element> found = children(parent, name);
		if (found.size() > 1) {
			throw new AsiParsingException(parent.getTagName() + " has more than one " + name);
		}
		return found.isEmpty() ? null : found.get(0);
	}

	private static Element child(Element parent, String name) throws AsiParsingException {
		Element element = optionalChild(parent, name);
		if (element == null) {
			throw new AsiParsingException(parent.getTagName() + " has no " + name);
		}
		return element;
	}

	/** The trimmed text of a required child, which must not be empty. */
	private static String text(Element parent, String name) throws AsiParsingException {
		String text = child(parent, name).getTextContent().trim();
		if (text.isEmpty()) {
			throw new AsiParsingException(parent.getTagName() + " has an empty " + name);
		}
		return text;
	}

	private static List<String> names(String list) {
		List<String> names = new ArrayList<>();
		for (String name : list.split(",")) {
			if (!name.trim().isEmpty()) {
				names.add(name.trim());
			}
		}
		return names;
	}

	private static int number(String text, String what) throws AsiParsingException {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			throw new AsiParsingException(what + " must be a whole number, not \"" + text + "\"");
		}
	}
}
