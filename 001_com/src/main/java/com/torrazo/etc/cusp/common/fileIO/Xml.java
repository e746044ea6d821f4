package com.torrazo.etc.cusp.common.fileIO;

import com.torrazo.etc.cusp.common.exceptions.CuspError;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.common.logging.CuspLogger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;

/*
 * Xml handling stuff. Exposes a small static interface for writing
 * documents.
 */
public class Xml {
    // static Xml so I always use the same instance
    private static Xml _xml = null;
    /**
     * All static writes share this one instance and its logger.
     */
    private CuspLogger _log = CuspLogger.getLogger("com.torrazo.etc.cusp.common");

    /*
     * Class method for user to write a document to a file.
     */
    public static void writeDocumentToFile(Document d, File f) {
        // Lazy creation is unsynchronised; two threads could each build an instance, which is
        // harmless since it holds no per-call state.
        if (_xml == null) {
            _xml = new Xml();
        }
        _xml._writeDocumentToFile(d, f);
    }

    /*
     * Class method for writer a document to a writer
     */
    public static void writeDocument(Document d, Writer w) {
        if (_xml == null) {
            _xml = new Xml();
        }
        _xml._writeDocument(d, w);
    }

    private Xml() {
    }

    /*
     * Write a documen to a file
     */
    private void _writeDocumentToFile(Document d, File f) {
        try {
            // The FileWriter is flushed by _writeDocument and closed here.
            Writer w = new FileWriter(f);
            try {
                _writeDocument(d, w);
            } finally {
                w.close();
            }
        } catch (IOException e) {
            String errorMessage = "IO problem writing XML to file: " + e.getMessage();
            _log.severe(errorMessage);
            CuspError error = new CuspError(errorMessage);
            // The error takes the IO exception's stack trace, so it points at the failing IO call
            // rather than at this method.
            error.setStackTrace(e.getStackTrace());
            throw error;
        }
    }

    /*
     * Write a document to stream
     */
    private void _writeDocument(Document d, Writer w) {
        try {
            DOMSource domSource = new DOMSource(d);
            // A new factory and transformer per call, so nothing carries over between documents.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            StreamResult streamResult = new StreamResult(w);
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            // Apache-specific output key for the indent width; a transformer that does not support
            // it may reject it or ignore it.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.transform(domSource, streamResult);
            w.flush();
        } catch (TransformerException e) {
            String errorMessage = "Failed to convert XML document to output stream: " + e.getMessage();
            _log.severe(errorMessage);
            // A transform failure is reported as internal, while an IO failure below is reported
            // as a CuspError about user input.
            CuspInternalError error = new CuspInternalError(errorMessage);
            error.setStackTrace(e.getStackTrace());
            throw error;
        } catch (IOException e) {
            String errorMessage = "IO problem writing XML to file: " + e.getMessage();
            _log.severe(errorMessage);
            CuspError error = new CuspError(errorMessage);
            error.setStackTrace(e.getStackTrace());
            throw error;
        }
    }

    /*
     * Nested class to convert SAX events to a document.
     */
    public static class SAX2DOMHandler extends HandlerBase {
        /**
         * Set only when the root element starts; null until the first startElement.
         */
        private Document _createdDocument;

        /**
         * Root node used as the parent when the element stack is empty; stays null until the first
         * element creates the document.
         */
        private Node _document;

        private StringBuffer _buffer;

        /**
         * Open elements, innermost on top; the next element is appended to the top entry.
         */
        private Stack _parents = new Stack();

        private String _piTarget;

        private String _piData;

        public SAX2DOMHandler() {
            _document = null;
            _buffer = new StringBuffer();
            _parents = new Stack();
            _piTarget = null;
            _piData = null;
        }

        /*
         * if the document had a <?\<value\> \<data\>?> tag put that on the top
         * of the document.
         */
        public void addProcessingInstructionInfo(String target, String data) {
            // A second instruction replaces the first one, but upset throws before the replacement
            // happens, so only the first is ever kept.
            if (_piTarget != null) {
                CuspLogger log = CuspLogger.getLastLogger();
                log.upset("multiple processing instructions specified for XML document");
            }
            _piTarget = target;
            _piData = data;
        }

        /* get the document that was built from the SAX events */
        public Document getCreatedDocument() {
            return _createdDocument;
        }

        /*
         * ************************************ XML Document Handler
         * Implementation
         * ************************************
         */
        public void startElement(String name, AttributeList attributes) {
            /* have we any parents on the stack? */
            Node parent = (_parents.size() > 0) ? (Node) _parents.peek() : _document;
            if (_buffer.length() != 0 && _parents.size() > 0) {
                parent.appendChild(parent.getOwnerDocument().createTextNode(_buffer.toString()));
                _buffer.setLength(0);
            }
            // Stays null only for the very first element, when neither a stack entry nor a root
            // exists yet.
            Document document = null;

            if (parent != null) {
                if (parent instanceof Document)
                    document = (Document) parent;
                else
                    document = parent.getOwnerDocument();
            }

            /* create a new element in a new document */
            Element element = null;
            if (document != null) {
                element = document.createElement(name);
            }
            else {
                /*
                 * No parents so create a new document and an element in that
                 * document.
                 */
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = dbf.newDocumentBuilder();
                    _createdDocument = builder.newDocument();
                    // The processing instruction has to go in before the root element so it comes
                    // out ahead of it in the document.
                    if (_piTarget != null) {
                        ProcessingInstruction pi = _createdDocument.createProcessingInstruction(_piTarget, _piData);
                        _createdDocument.appendChild(pi);
                    }
                    document = _createdDocument;
                    _document = document;
                    element = document.createElement(name);
                    parent = document;
                } catch (ParserConfigurationException e) {
                    CuspLogger log = CuspLogger.getLastLogger();
                    // upset always throws, so the code below never runs with a null element.
                    log.upset("cannot create XML document", e);
                }
            }

            /* add any attributes to this node */
            int length = attributes.getLength();
            for (int i = 0; i < length; i++) {
                element.setAttribute(attributes.getName(i), attributes.getValue(i));
            }

            /* add itself to the parent */
            if (parent != null)
                parent.appendChild(element);

            /* add itself to the parent's stack */
            _parents.push(element);
        }

        /* add text to the node */
        public void characters(char[] chars, int offset, int length) {
            _buffer.append(chars, offset, length);
        }

        /* revert to the parent of the document */
        public void endElement(String name) {
            // Text is attached to the element being closed, which is still on top of the stack at
            // this point.
            Node parent = (_parents.size() > 0) ? (Node) _parents.peek() : _document;

            /* add string as the element's text value if it was not empty */
            if (_buffer.length() != 0) {
                // Text between a child's end tag and its parent's end tag is joined and appended
                // after all of the children.
                Text text = parent.getOwnerDocument().createTextNode(_buffer.toString());
                parent.appendChild(text);
            }

            /* remove from the stack of parents */
            _parents.pop();

            /* reset the text buffer for the next element */
            _buffer.setLength(0);
        }
    }
}
