/*
 * Converts C-DFGs between the Castor-bound A-CDFG object tree and W3C DOM documents. Loading hands
 * a DOM element to Castor's Unmarshaller and checks that the result is an ACdfg. Saving first
 * turns an ICdfg model into an ACdfg through XBuilder. Castor's Marshaller then emits SAX events
 * into a private handler that assembles a fresh DOM Document. The handler keeps a stack of open
 * elements and one text buffer, so starts, characters and ends must arrive properly nested, as a
 * marshaller sends them.
 */
package com.torrazo.etc.cusp.cdfg.xml.util;

import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.xml.ACdfg;
import com.torrazo.etc.cusp.common.exceptions.CuspError;
import com.torrazo.etc.cusp.common.logging.CuspLogger;

import java.util.Stack;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;

/**
 * Faciliates the loading and serialisation of xml-based C-DFGs.
 */
public class CdfgSeriliaser
{
  /**
   * Allocates and initialises a new C-DFG from an XML dom representation.
   * @param root the root element (&lt;cdfg&gt;) of the serialised DOM.
   */
  public static ACdfg loadFromXml(Element root)
  {
    CuspLogger _log = CuspLogger.getLogger();
    Unmarshaller unmarshaller = new Unmarshaller();
    Object x = null;
    Exception caughtE = null;
    // Both Castor failures are stored in caughtE and rethrown from the finally block as one
    // CuspError that keeps the original exception as its cause.
    try {
      x = unmarshaller.unmarshal(root);
    } catch (MarshalException e) {
      caughtE = e;
    } catch (ValidationException e) {
      caughtE = e;
    } finally {
      if (caughtE != null) {
        String errorMessage = "cannot create A-CDFG from XML document "
                              + caughtE.getMessage();
        _log.severe(errorMessage);
        CuspError error = new CuspError(errorMessage, caughtE);
        throw error;
      }
    }

    // The unmarshalled object is checked for null and for being an ACdfg before the cast below,
    // and each failure is reported through the logger's die method.
    if (x == null)
      _log.die("Failed to unmarshall CDFG (null returned)");
    if (!(x instanceof ACdfg)) {
      String errorMessage = "Unmarshalled document but got object of type "
                            + x.getClass().getName()
                            + " not "
                            + ACdfg.class.getName();
      _log.die(errorMessage);
    }

    return (ACdfg) x;
  }

  /**
   * Builds the A-CDFG tree from the model with XBuilder, then serialises it through the ACdfg
   * overload.
   */
  public static Document convertToXml(ICdfg cdfg)
  {
    ACdfg aCdfg = XBuilder.build(cdfg);
    return convertToXml(aCdfg);
  }

  public static Document convertToXml(ACdfg aCdfg)
  {
    CuspLogger log = CuspLogger.getLogger();

    try {
      _SAX2DOMHandler saxFacade = new _SAX2DOMHandler();

      // The marshaller drives the handler with SAX callbacks, and the handler builds the DOM as
      // they arrive.
      Marshaller marshaller = new Marshaller(saxFacade);
      marshaller.marshal(aCdfg);

      // The Document is only created when the first element starts, so this stays null if the
      // marshaller emits no element.
      return saxFacade.createdDocument;
    } catch (MarshalException e) {
      String errorMessage = "cannot convert parse tree to XML document " + e
                            .getMessage();
      log.severe(errorMessage);
      CuspError error = new CuspError(errorMessage, e);
      throw error;
    } catch (ValidationException e) {
      String errorMessage = "cannot convert parse tree to XML document " + e
                            .getMessage();
      log.severe(errorMessage);
      CuspError error = new CuspError(errorMessage, e);
      throw error;
    }
  }

  /**
   * Rebuilds a DOM tree from SAX1 callbacks; _parents holds the currently open elements, innermost
   * on top.
   */
  private static class _SAX2DOMHandler extends HandlerBase
  {
    public Document createdDocument;
    private Node   _document;
    private Stack  _parents = new Stack();
    private StringBuffer _buffer;

    public _SAX2DOMHandler()
    {
      _document = null;
      _buffer = new StringBuffer();
      _parents = new Stack();
    }


    public void startElement(String name, AttributeList attributes)
    {
      // An empty stack means a root element: _document is null on the first call and the created
      // Document afterwards.
      Node parent = (_parents.size() > 0) ? (Node) _parents.peek() : _document;
      Document document = null;

      if (parent != null) {
        if (parent instanceof Document)
          document = (Document) parent;
        else
          document = parent.getOwnerDocument();
      }

      Element element = null;

      if (document != null) {
        element = document.createElement(name);
      } else {
        try {
          DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
          DocumentBuilder d = dbf.newDocumentBuilder();
          createdDocument = d.newDocument();
          ProcessingInstruction pi = createdDocument.createProcessingInstruction(
            "xml-stylesheet", "type=\"text/xsl\" href=\"cdfg.xsl\"");
          createdDocument.appendChild(pi);
          document = createdDocument;
          _document = document;
          element = document.createElement(name);
          parent = document;
        } catch (ParserConfigurationException e) {
          CuspLogger log = CuspLogger.getLogger();
          log.upset("cannot create XML document", e);
        }
      }

      int length = attributes.getLength();

      for (int i = 0; i < length; i++) {
        element.setAttribute(attributes.getName(i), attributes.getValue(i));
      }

      if (parent != null) {
        parent.appendChild(element);
      }

      // Pushing the element makes it the parent of any element that starts before it ends.
      _parents.push(element);
    }

    public void characters(char[] chars, int offset, int length)
    {
      _buffer.append(chars, offset, length);
    }

    public void endElement(String name)
    {
      Node parent = (_parents.size() > 0) ? (Node) _parents.peek() : _document;

      // Characters gathered since the last end tag become one text node under the element being
      // closed; an element with no gathered characters gets no text node.
      if (_buffer.length() != 0) {
        Text text = parent.getOwnerDocument().createTextNode(_buffer.toString());
        parent.appendChild(text);
      }

      // The pop and the buffer reset happen after the text is attached, so the text goes to the
      // closing element and never carries over to the next one.
      _parents.pop();
      _buffer.setLength(0);
    }
  }
}
