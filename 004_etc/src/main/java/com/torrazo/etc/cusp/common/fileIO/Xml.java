/*
 * Serializes DOM documents as indented XML without an XML declaration, either to a file or to a
 * writer the caller supplies, and the nested handler builds DOM documents from SAX1 parse
 * callbacks. The two static write methods share one lazily created Xml instance, and that instance
 * takes its logger once, from the thread that triggers its creation. Write failures are logged as
 * severe and rethrown with the original exception's stack trace: I/O problems as CuspError,
 * transform problems as CuspInternalError. The handler needs addProcessingInstructionInfo before
 * its first startElement, and getCreatedDocument returns null until that first element.
 */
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

public class Xml
{
    public static void writeDocumentToFile(Document d, File f)
    {
        // Created on the first call of either static method and then reused. Its logger is the one
        // installed for the calling thread at that moment, so later calls from other threads still
        // log there.
        if (_xml == null)
            _xml = new Xml();

        _xml._writeDocumentToFile(d, f);
    }


    public static void writeDocument(Document d, Writer w)
    {
        if (_xml == null)
            _xml = new Xml();

        _xml._writeDocument(d, w);
    }


    private static Xml _xml;

    private CuspLogger _log;


    private Xml()
    {
        _log = CuspLogger.getLogger();
    }


    /**
     * The FileWriter opened here is flushed by _writeDocument and closed in this method.
     */
    private void _writeDocumentToFile(Document d, File f)
    {
        try
        {
            // FileWriter creates or truncates the file and encodes with the platform default
            // charset. If opening fails, the IOException goes straight to the catch below.
            Writer w = new FileWriter(f);
            try
            {
                _writeDocument(d, w);
            }
            finally
            {
                // Closing in finally releases the file even when _writeDocument throws its
                // CuspError or CuspInternalError. Those are not IOExceptions, so they pass the
                // catch below unchanged.
                w.close();
            }
        }
        catch (IOException e)
        {
            String errorMessage = "IO problem writing XML to file: " + e.getMessage();

            _log.severe(errorMessage);
            CuspError error = new CuspError(errorMessage);
            // The new error takes the IOException's stack trace, so the reported trace points at
            // the failed I/O call rather than at this method.
            error.setStackTrace(e.getStackTrace());
            throw error;
        }
    }


    private void _writeDocument(Document d, Writer w)
    {
        try
        {
            DOMSource domSource = new DOMSource(d);
            // A fresh factory and transformer are made on each call. newTransformer() without a
            // stylesheet gives an identity transform, which copies the tree unchanged to the
            // writer.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            StreamResult streamResult = new StreamResult(w);

            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            // Asks for two spaces per nesting level from transformers that understand this Apache
            // extension key; INDENT alone does not set the width.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.transform(domSource, streamResult);
            // Flushing is needed because a writer handed to writeDocument stays open.
            w.flush();
        }
        catch (TransformerException e)
        {
            // Transform failures become CuspInternalError while I/O failures below become
            // CuspError, so callers can tell a failing transformer from a failing file or writer.
            String errorMessage = "Failed to convert XML document to output stream: " + e.getMessage();

            _log.severe(errorMessage);

            CuspInternalError error = new CuspInternalError(errorMessage);
            error.setStackTrace(e.getStackTrace());
            throw error;
        }
        catch (IOException e)
        {
            String errorMessage = "IO problem writing XML to file: " + e.getMessage();

            _log.severe(errorMessage);

            CuspError error = new CuspError(errorMessage);
            error.setStackTrace(e.getStackTrace());
            throw error;
        }
    }




    /**
     * Builds a DOM tree from SAX1 callbacks. The document is created lazily when the first element
     * starts. Open elements are kept on _parents, and character data is buffered until the next
     * element starts or ends.
     */
    static public class SAX2DOMHandler extends HandlerBase
    {
        /**
         * The Document held as a Node. It is null until the first startElement creates it, and it
         * serves as the parent when no element is open.
         */
        private Node _document;
        private StringBuffer _buffer;
        /**
         * Open elements with the innermost on top, so its size is the current nesting depth.
         */
        private Stack<Element> _parents;

        /**
         * The processing instruction added ahead of the root element when the document is created.
         * A null target means none is added.
         */
        private String _piTarget;
        private String _piData;
        private Document _createdDocument;

        public SAX2DOMHandler()
        {
            super();

            _document = null;
            _buffer = new StringBuffer();
            _parents = new Stack<Element>();

            _piTarget = null;
            _piData = null;
        }


        /**
         * Has an effect only if called before the first startElement. A second call goes through
         * upset, which logs and throws CuspInternalError, so the first target and data are never
         * replaced.
         */
        public void addProcessingInstructionInfo(String target, String data)
        {
            if (_piTarget != null)
            {
                CuspLogger log = CuspLogger.getLogger();
                log.upset("multiple processing instructions specified for XML document");
            }

            _piTarget = target;
            _piData = data;
        }


        public Document getCreatedDocument()
        {
            return _createdDocument;
        }


        public void startElement(String name, AttributeList attributes)
        {
            Node parent = (_parents.size() > 0) ? (_parents.peek()) : (_document);

            // Pending text is attached to the enclosing open element before the new child is
            // appended, which keeps document order. With no element open, the buffer is left as it
            // is.
            if (_buffer.length() != 0 && _parents.size() > 0)
            {
                parent.appendChild(parent.getOwnerDocument().createTextNode(_buffer.toString()));
                _buffer.setLength(0);
            }

            Document document = null;

            // When the parent is the Document itself it is used directly, because getOwnerDocument
            // on a Document node returns null.
            if (parent != null)
            {
                if (parent instanceof Document)
                    document = (Document) parent;
                else
                    document = parent.getOwnerDocument();
            }

            Element element = null;

            if (document != null)
                element = document.createElement(name);
            else
            {
                try
                {
                    // Runs only for the first element of the parse. A new empty document is built,
                    // the optional processing instruction is appended ahead of the root, and the
                    // document becomes the root's parent.
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder d = dbf.newDocumentBuilder();
                    _createdDocument = d.newDocument();

                    if (_piTarget != null)
                    {
                        ProcessingInstruction pi = _createdDocument.createProcessingInstruction(_piTarget,
                                                                                                _piData);
                        _createdDocument.appendChild(pi);
                    }

                    document = _createdDocument;

                    _document = (Node) document;

                    element = document.createElement(name);
                    parent = (Node) document;
                }
                catch (ParserConfigurationException e)
                {
                    CuspLogger log = CuspLogger.getLogger();
                    // upset throws CuspInternalError, so control never reaches the attribute loop
                    // with a null element.
                    log.upset("cannot create XML document", e);
                }
            }

            int length = attributes.getLength();

            // Attributes are copied in the order the parser reports them. A repeated name keeps
            // the last value because setAttribute overwrites.
            for (int i = 0; i < length; i++)
                element.setAttribute(attributes.getName(i), attributes.getValue(i));

            if (parent != null)
                parent.appendChild(element);

            // Pushing makes this element the parent of nested elements and the element that
            // endElement attaches its text to.
            _parents.push(element);
        }


        /**
         * Characters may arrive in several chunks, so they are accumulated until startElement or
         * endElement.
         */
        public void characters(char[] chars, int offset, int length)
        {
            _buffer.append(chars, offset, length);
        }


        /**
         * Text is attached to the element being closed, which is still on top of the stack. The
         * buffer holds all text since the last element boundary; text that appears before a child
         * element was already attached when the child started.
         */
        public void endElement(String name)
        {
            // Here the top of the stack is the element being closed. For <a>x<b/>y</a>: x was
            // attached to a when b started, b's end saw an empty buffer, and y is attached to a
            // here.
            Node parent = (_parents.size() > 0) ? (_parents.peek()) : (_document);

            if (_buffer.length() != 0)
            {
                Text text = parent.getOwnerDocument().createTextNode(_buffer.toString());
                parent.appendChild(text);
            }

            _parents.pop();
            // The buffer is cleared after every end tag, so no text carries over to the parent's
            // next element boundary.
            _buffer.setLength(0);
        }
    }
}
