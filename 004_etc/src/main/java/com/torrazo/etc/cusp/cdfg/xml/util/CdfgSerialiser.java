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
  * Marshall the C-dfg internal representation into the XML format
  * and Unmarshall the XML representation into the C-dfg internal
  * form.
**/
public class CdfgSerialiser {

    //------------------------------------------------------------------------------
    /**
      *
      * Load the top level A-CDFG data structure from the XML by unmarshalling
      * it. The result is the Java object, an object of class ACdfg.
      *
      * @param xmlRoot the XML object to unmarshall
      * @return ACdfg after unmarshalling
      *
    **/
    public static ACdfg loadFromXml(final Element xmlRoot) {
        CuspLogger      _log        = CuspLogger.getLogger();
        Unmarshaller    unmarshaller;
        Object          x           = null;
        Exception       caughtE     = null;

        unmarshaller = new Unmarshaller();

        try {
            x = unmarshaller.unmarshal(xmlRoot);

        } catch (org.exolab.castor.xml.MarshalException    e) { caughtE = e;
        } catch (org.exolab.castor.xml.ValidationException e) { caughtE = e;
        } finally {
            // The check sits in finally so both Castor exceptions are turned into one CuspError
            // with the same message; when nothing was caught, control goes on to the checks below.
            if (caughtE != null) {
                String errorMessage = (
                      "cannot create A-CDFG from XML document"
                    + " " + caughtE.getMessage()
                );

                _log.severe(errorMessage);
                // The Castor exception is kept as the cause, so its stack trace survives the
                // wrapping.
                CuspError error = new CuspError(errorMessage, caughtE);
                throw error;
            }
        }

        // A null result without an exception is handled separately, since the type check below
        // would throw NullPointerException on x.getClass().
        if (x == null) { _log.die( "Failed to unmarshall CDFG (null returned)"); }

        // The root element may unmarshal to some other mapped class; only an ACdfg is accepted.
        if (!(x instanceof ACdfg)) {
            String errorMessage = (
                "Unmarshalled document but got object of type"
              + " " + x.getClass().getName()
              + " not " + ACdfg.class.getName()
            );
            _log.die(errorMessage);
        }
        // This cast assumes die did not return; if it does return, a wrong type reaches the cast
        // and throws ClassCastException.
        return (ACdfg)x;
    }

    //------------------------------------------------------------------------------
    /**
      *
      * Convert the C-dfg representation to an XML document. The
      * internal data structure is built into an A-CDFG parse tree
      * and this is marshalled into an XML document which is returned.
      *
      * @param cdfg the object to save as XML
      * @return XML as Document
      *
    **/
    public static Document convertToXml(final ICdfg cdfg) {
        ACdfg     aCdfg;
        Document  dom;

        // XBuilder first turns the internal graph into the ACdfg parse tree, and the overload
        // below marshals that tree.
        aCdfg = XBuilder.build(cdfg);
        dom   = convertToXml(aCdfg);

        return dom;
    }

    //------------------------------------------------------------------------------
    /**
      *
      * Convert the A-CDFG parse tree to an XML document using
      * Castor marshalling.
      *
      * @param aCdfg The object to convert
      * @return XML as Document
      *
    **/
    public static Document convertToXml(final ACdfg aCdfg) {
        CuspLogger log = CuspLogger.getLogger();

        Marshaller  marshaller;

        try {
            // The _SAX2DOMHandler facade intercepts the SAX events from
            // the marshalled document.

            _SAX2DOMHandler saxFacade  = new _SAX2DOMHandler();
            // Castor sends SAX events to the handler instead of writing text, so the handler
            // builds the DOM in memory.
            marshaller = new Marshaller(saxFacade);
            marshaller.marshal(aCdfg);

            // The handler sets createdDocument only when it sees the first element; if marshal
            // produced none, null is returned.
            return saxFacade.createdDocument;

        } catch (MarshalException e) {
            String errorMessage = (
                  "cannot convert parse tree to XML document"
                + " " + e.getMessage()
            );
            log.severe(errorMessage);
            CuspError error = new CuspError(errorMessage, e);
            throw error;

        } catch (ValidationException e) {
            String errorMessage = (
                  "cannot convert parse tree to XML document"
                + " " +e.getMessage()
            );
            log.severe(errorMessage);
            CuspError error = new CuspError(errorMessage, e);
            throw error;
        }
    }

    //------------------------------------------------------------------------------
    /**
      *
      * SAX parsing handler simple DOM factory. Must create
      * a DOM Document as a result of marshalling.
      *
    **/
    private static class _SAX2DOMHandler extends HandlerBase {

        // DOM representation of the parsed XML. Primary output from marshalling.

        public Document createdDocument;

        //--------------------------------------------------
        // Attributes:
        //--------------------------------------------------

        /** the custom DOM document to build */
        private Node _document = null;

        /** The current element content to merge into a text node */
        private StringBuffer _buffer = new StringBuffer();

        /** Stack of parents while parsing the XML */
        private Stack<Element> _parents = new Stack<Element>();

        //--------------------------------------------------
        // Methods:
        //--------------------------------------------------

        /**
          * Constructor
          *
          * Starts with no document, an empty text buffer and an
          * empty stack of parsed XML nodes.
          *
        **/
        public _SAX2DOMHandler() {
            super();
        }

        /**
          *
          * Receive notification of the beginning of an
          * XML element being processed/parsed.
          *
          * Creates a new element in the DOM document.
          *
          * @param name       the qualified name of the XML element
          * @param attributes the XML attributes
          * @throws NullPointerException the document instance is null
          *
        **/
        public void startElement( final String     name,
                         final AttributeList attributes) {
            Document  document;
            Element   element;
            Node      parent;

            // Inside an open element the parent is the element on top of the stack; otherwise it
            // is the document root, which is null until the first element arrives.
            parent    = (_parents.size() > 0) ? _parents.peek() : _document;
            document  = null;

            if (parent != null) {
                if (parent instanceof Document) {
                    document = (Document)parent;
                } else {
                    document = parent.getOwnerDocument();
                }
            }

            element = null;
            // Only the first element finds no owning document; it triggers creation of the one
            // Document for the whole marshal.
            if (document != null) {
                element = document.createElement(name);
            } else {
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder d = dbf.newDocumentBuilder();

                    createdDocument = d.newDocument();

                    ProcessingInstruction pi;

                    // The stylesheet instruction goes in ahead of the root element so it appears
                    // first in the document's child list.
                    pi = createdDocument.createProcessingInstruction(
                        "xml-stylesheet",
                        "type=\"text/xsl\" href=\"cdfg.xsl\""
                    );
                    createdDocument.appendChild(pi);

                    document = createdDocument;
                    // Storing the document lets later top-level lookups find it once the stack
                    // empties again.
                    _document = document;
                    element = document.createElement(name);
                    parent = document;

                } catch (final ParserConfigurationException e) {
                    CuspLogger log = CuspLogger.getLogger();
                    // If the builder cannot be configured, element stays null and the attribute
                    // loop below throws NullPointerException unless upset itself throws.
                    log.upset("cannot create XML document", e);
                }
            }

            // Add the attributes to the newly created element.

            int length = attributes.getLength();
            for (int i=0; i<length; ++i) {
                element.setAttribute(attributes.getName(i), attributes.getValue(i));
            }

            // Add the element to the parent element

            if (parent != null) {
                // The first element is appended to the Document, which makes it the root; later
                // elements attach to their open parent.
                parent.appendChild(element);
            }

            // The new element is pushed so its children and text attach to it until endElement
            // pops it.
            _parents.push(element);
        }

        /**
          *
          * Receive notification of the XML element content.
          *
        **/
        public void characters(
            final char[] chars, final int offset, final int length) {
            // characters may be called several times for one element, so chunks are collected here
            // and turned into one text node at endElement.
            _buffer.append(chars, offset, length);
        }

        /**
          *
          * Receive notification of the end of an element.
          *
          * Attach TEXT content to the current element expression.
          *
          * @param name  - the qualified name of the XML element
          * @throws NullPointerException - the document instance is null
          *
        **/
        public void endElement(final String name) {
            Node    parent;
            Text    text;

            parent = (_parents.size() > 0) ? _parents.peek() : _document;

            // Text is appended after any child elements, and text collected between child elements
            // is held until the enclosing element ends.
            if (_buffer.length() != 0) {
                // When the stack is empty the parent is the Document, whose getOwnerDocument() is
                // null, so text at that level would throw.
                text = parent.getOwnerDocument().createTextNode(_buffer.toString());
                parent.appendChild(text);
            }

            // Popping before clearing the buffer means the next sibling or parent starts with an
            // empty buffer.
            _parents.pop();
            _buffer.setLength(0);
        }
    }
}
