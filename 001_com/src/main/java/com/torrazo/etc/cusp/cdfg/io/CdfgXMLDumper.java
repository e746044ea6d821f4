/*
 * Serialises a CDFG to XML with Castor: toXML marshals the graph into a new DOM document, and
 * toXMLWriter passes that document through an identity Transformer with indentation on, then
 * flushes the writer.
 */
package com.torrazo.etc.cusp.cdfg.io;

import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.common.exceptions.CuspError;

import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.exolab.castor.xml.Marshaller;
import org.w3c.dom.Document;

public class CdfgXMLDumper {

	public Document toXML(ICdfg cdfg) {
		Document doc = null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = dbf.newDocumentBuilder();
			doc = builder.newDocument();
			Marshaller marshal = new Marshaller(doc);
			marshal.marshal(cdfg);
		} catch (Exception e) {
			// Any failure becomes a CuspError with a fixed message; it takes over the original
			// exception's stack trace but does not keep that exception as its cause.
			CuspError ce = new CuspError("Writing to XML Failed");
			ce.setStackTrace(e.getStackTrace());
			throw ce;
		}
		return doc;
	}

	public void toXMLWriter(ICdfg cdfg, Writer w) {
		try {
			DOMSource domSource = new DOMSource(toXML(cdfg));
			Transformer transformer = TransformerFactory.newInstance()
					.newTransformer();
			StreamResult streamResult = new StreamResult(w);
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(domSource, streamResult);
			// The writer is flushed but not closed, so the caller still owns it.
			w.flush();
		} catch (Exception e) {
			CuspError ce = new CuspError("Writing to XML Writer Failed");
			ce.setStackTrace(e.getStackTrace());
			throw ce;
		}
	}
}
