/*
 * Builds a set of accepted keys from an XML file once and answers whether a given key is in it.
 * The constructor calls loadKeys. It reads a bundled resource when Registrar reports text files,
 * and otherwise the path from InputFactory. It then stores the cleaned key of each "entry" child
 * of the document's first node. Any exception while loading ends it silently, so validateKey
 * rejects every key not stored before the failure.
 */
package edu.stanford.hiv.webservices;

import edu.stanford.hiv.algorithm.inputs.InputFactory;
import edu.stanford.hiv.utilities.Registrar;

import java.io.File;
import java.io.InputStream;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/*
 * Singleton class that keeps a hashtable of valid keys.  Reads keys from a configuration file.
 */
public final class KeyCheck {
	public static KeyCheck instance = null;
	private Hashtable<String,String> validKeys = new Hashtable<String,String>();
	
	/**
	 * Keys are read only here, so later changes to the file are not seen by this instance.
	 */
	private KeyCheck() {
		loadKeys();
	}
	
	public static KeyCheck getInstance() {
		if (KeyCheck.instance == null) {
			KeyCheck.instance = new KeyCheck();
		}
		return KeyCheck.instance;
	}
	
	/*
	 * @param key key to verify.
	 * @return true if key is valid.
	 */
	public boolean validateKey(String key) {
		if (validKeys == null) {
			return false;
		}
		return validKeys.containsKey(key);
	}
	
	/*
	 * Load valid keys from an XML file.  Build hashtable of validKeys.
	 */
	private void loadKeys() {
		String fileName = InputFactory.getInstance().getKeyFile();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc;
			
			if (Registrar.hasTextFiles()) {
				InputStream myIS;
		    	try {
		    		myIS = Registrar.class.getResourceAsStream("/textfiles/authorized_keys.xml");
		    	}
		    	catch (Exception e) {
		    		System.out.println("*** Exception in ResourceStream read: authorized_keys.xml");
		    		e.printStackTrace();
		    		return;
		    	}
				doc = builder.parse(myIS);
			} else {
				doc = builder.parse(new java.io.File(fileName));
			}
			
			// Only direct children of the first node are examined, and only those named "entry"
			// add a key.
			Node users = doc.getFirstChild();
			for (int i = 0; i < users.getChildNodes().getLength(); i++) {
				Node child = users.getChildNodes().item(i);
				String name = child.getNodeName();
				if (name.equals("entry")) {
					String key = parseEntry(child);
					if (key != null) {
						validKeys.put(key, "valid");
					}
				}
			}
		} catch (Exception e) {
		}	
	}
	
	/*
	 * Gets the key from the XML node.
	 */
	private String parseEntry(Node entryNode) {
		for (int i = 0; i < entryNode.getChildNodes().getLength(); i++) {
			Node child = entryNode.getChildNodes().item(i);
			String name = child.getNodeName();
			if (name.equals("key")) {
				String key = child.getFirstChild().getNodeValue();
				// Characters other than uppercase letters, digits and hyphens are dropped, so
				// "ab-12 " becomes "-12".
				key = key.replaceAll("[^A-Z0-9-]", "");
				return key;
			}
		}
		return null;
	}
}
