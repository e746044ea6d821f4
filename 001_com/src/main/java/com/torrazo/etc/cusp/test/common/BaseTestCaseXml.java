package com.torrazo.etc.cusp.test.common;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * implements convenience methods for xml transformations
 */

public abstract class BaseTestCaseXml extends BaseTestCaseExec {

  /**
   * returns a streamsource version of the given
   * document. this is used for running
   * xsl transformations.
   *
   * @param document the document to convert
   * @throws TestException if the conversion fails
   */
  public StreamSource base_convertDocumentToStreamSource(Document document)
          throws TestException {
    // Serialises the DOM to text and wraps it as a StreamSource, so the XSL can be compiled by
    // newTransformer(Source).
    StreamSource ss = null;

    try {
      DOMSource domSource = new DOMSource(document);
      StringWriter s = new StringWriter();
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      StreamResult streamResult = new StreamResult(s);
      transformer.setOutputProperty("indent", "yes");
      transformer.setOutputProperty("omit-xml-declaration", "no");
      // Xalan-specific property; other transformers may ignore it, which changes only the
      // indentation.
      transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
      transformer.transform(domSource, streamResult);

      s.flush();
      ss = new StreamSource(new StringReader(s.toString()));

    } catch (TransformerException e) {
      Tfail(e);
    }

    return ss;
  }

  /**
   * serialises the dom root object into a nicely formatted
   * string representation.
   */
  public String base_stringifyDom(Document document) throws TestException {
    StringWriter sw = new StringWriter();
    _base_serialise(document, sw);
    return sw.toString();

  }


  /**
   * Does nothing unless verbose; a null writer means stdout, wrapped without closing it.
   */
  public void base_verboseDumpDom(Document document, Writer w) throws TestException {
    if (!runTestVerbose()) {
      return;
    }
    _base_serialise(document, w == null ? new OutputStreamWriter(System.out) : w);
  }


  public Document base_getDocument(Reader r) throws TestException {

    try {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      // do not resolve external entities
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      DocumentBuilder d = dbf.newDocumentBuilder();
      return d.parse(new InputSource(r));

    } catch (ParserConfigurationException e) {
      Tfail(e);
    } catch (IOException e) {
      Tfail(e);
    } catch (SAXException e) {
      Tfail(e);
    }

    // Reached only if Tfail returns without throwing.
    return null;
  }

  public Document base_getResourceDocument(Class packageClass, String fileName) throws TestException {
    Reader r = base_readResource(packageClass, fileName);
    return base_getDocument(r);
  }

  public Document base_getResourceDocument(String packageName, String fileName) throws TestException {
    Reader r = base_readResource(packageName, fileName);
    return base_getDocument(r);
  }


  private void _base_serialise(Document document, Writer w) throws TestException {
    try {

      DOMSource domSource = new DOMSource(document);
      Transformer transformer = TransformerFactory.newInstance().newTransformer();

      StreamResult streamResult = new StreamResult(w);
      transformer.setOutputProperty("indent", "yes");
      transformer.setOutputProperty("omit-xml-declaration", "no");
      transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
      transformer.transform(domSource, streamResult);
      // Flushing is needed because the writer may buffer, e.g. the OutputStreamWriter around
      // System.out.
      w.flush();

    } catch (Exception e) {
      Tfail(e);
    } catch (Error e) {
      // mapped errors to an exception to ensure it is handled by test code correctly.
      Exception ex = new Exception(e);
      ex.setStackTrace(e.getStackTrace());
      Tfail(ex);
    }
  }

  /**
   * Runs the given xsl expressed as xml document on
   * the given document.
   *
   * @param inputXml the document upon which the xsl is run
   * @param inputXsl the xsl as a document; it is converted to a streamsource
   *                 each time this method is called.
   *                 <p/>
   *                 if you want to run the xsl multiple times across several
   *                 documents without calling base_convertDocumentToStreamSource everytime
   *                 then simply use the variant of this which takes a streamsource.
   * @return the document after the xsl has been applied to the input.
   * @throws TestException if something goes wrong with the transformation.
   */
  public Document base_runXsl(Document inputXml, Document inputXsl) throws TestException {
    try {
      StreamSource ss = base_convertDocumentToStreamSource(inputXsl);
      return _runXslRaw(inputXml, ss);
    } catch (Exception e) {
      Tfail(e);
    }

    return null;
  }


  /**
   * Runs the given xsl on the given document.
   *
   * @param inputXml the document upon which the xsl is run
   * @param xslSource The xsl to be applied.
   * @return the document after the xsl has been applied to the input.
   * @throws TestException if something goes wrong with the transformation.
   */
  public Document base_runXsl(Document inputXml, StreamSource xslSource) throws TestException {
    try {
      return _runXslRaw(inputXml, xslSource);
    } catch (Exception e) {
      Tfail(e);
    }

    return null;
  }


  private Document _runXslRaw(Document inputXml, StreamSource xslSource)
          throws ParserConfigurationException, TransformerConfigurationException, TransformerException {
    DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
    TransformerFactory transformerFactory = TransformerFactory.newInstance();
    // The builder is created and thrown away; its only effect is to raise
    // ParserConfigurationException early.
    builderFactory.newDocumentBuilder();
    Document document = inputXml;
    Source xmlSource = new DOMSource(document);
    DOMResult result = new DOMResult();

    // The stylesheet is compiled on every call; a StreamSource over a Reader can be read only
    // once, so passing the same one twice will fail.
    Transformer transformer = transformerFactory.newTransformer(xslSource);

    transformer.transform(xmlSource, result);
    // With an empty DOMResult the transformer creates a new Document as the result node, so this
    // cast holds.
    Document doc = (Document) result.getNode();
    return doc;
  }


}
