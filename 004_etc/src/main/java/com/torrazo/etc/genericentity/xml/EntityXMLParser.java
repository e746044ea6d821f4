package com.torrazo.etc.genericentity.xml;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads XML entity descriptions (documents whose root is an &lt;entity&gt; or an &lt;fu&gt; holding
 * &lt;entity&gt; elements) from the class path.
 */
public class EntityXMLParser
{
	private static final String XML_SUFFIX = ".xml";

	/**
	 * Parses the class path resource at path ('/'-separated, relative to the class path root);
	 * ".xml" is appended when the path lacks it. The document URI is the resource URL, so parsers
	 * can resolve files named relative to the document.
	 *
	 * @throws FileNotFoundException when there is no such resource
	 */
	public static Document getDocumentFromXmlFile(String path)
		throws IOException, SAXException, ParserConfigurationException
	{
		// "foo" and "foo.xml" name the same resource.
		String resource = path.endsWith(XML_SUFFIX) ? path : path + XML_SUFFIX;
		// ClassLoader resources take no leading '/'.
		URL url = EntityXMLParser.class.getClassLoader().getResource(resource);
		if (url == null)
			throw new FileNotFoundException("Entity description " + resource + " not found");

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		// A parser that rejects either feature still parses, with its own default handling of
		// external entities.
		try
		{
			// Do not resolve external entities
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (ParserConfigurationException e)
		{
			// Parser does not support these features; continue with its defaults
		}
		DocumentBuilder builder = dbf.newDocumentBuilder();
		InputStream in = url.openStream();
		try
		{
			InputSource source = new InputSource(in);
			// The system id is the resource URL, so relative references in the document resolve
			// against it.
			source.setSystemId(url.toExternalForm());
			return builder.parse(source);
		}
		finally
		{
			// Closed even when parsing fails.
			in.close();
		}
	}
}
