package com.torrazo.etc.cusp.analysis.consteval;

import com.torrazo.etc.cusp.common.exceptions.CuspError;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Evaluates the constructor directive extract_from_xml(file, path, index): reads a value from an
 * XML file while the constructor runs.
 */
public class ExtractFromXml {

	/**
	 * @param file - the name of the XML file (relative names are taken from the working directory)
	 * @param path - an XPath expression selecting the nodes to read from
	 * @param index - which of the selected nodes to read, counting from 0
	 * @return the trimmed text of the node: a number if it reads as one, otherwise a string
	 */
	public static VariantNumber extract(VariantNumber file, VariantNumber path, VariantNumber index) {
		// A missing argument, or a file or path that is not a string, is an error instead of an
		// unfolded null.
		if (file == null || path == null || index == null || file.stringValue() == null || path.stringValue() == null) {
			throw new CuspError("extract_from_xml needs a file name, a path and an index");
		}
		String fileName = file.stringValue();
		String xpath = path.stringValue();
		NodeList nodes;
		try {
			// The file is parsed again on every call; any parse or XPath failure, including a path
			// that does not select nodes, is reported as a CuspError naming the file and the path.
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName));
			nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, doc, XPathConstants.NODESET);
		} catch (Exception e) {
			throw new CuspError("extract_from_xml cannot read '" + xpath + "' from " + fileName + ": " + e.getMessage(), e);
		}
		long i = index.longValue();
		// The index must fall among the selected nodes: with 3 nodes, 3 is an error and 2 is the
		// last.
		if (i < 0 || i >= nodes.getLength()) {
			throw new CuspError("extract_from_xml: " + fileName + " has " + nodes.getLength()
				+ " nodes at '" + xpath + "', no node " + i);
		}
		// The text of every descendant is joined, then trimmed.
		String text = nodes.item((int) i).getTextContent().trim();
		try {
			return VariantNumber.fromString(text);
		} catch (NumberFormatException e) {
			return VariantNumber.fromStringConstant(text);
		}
	}
}
