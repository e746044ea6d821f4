package com.torrazo.variationfactory;

import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ICatalogCardFactory;
import com.torrazo.librarianinterfaces.ILibrarian;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Turns .v, .vhd and .var files into VariationElementClass cards.
 */
public class VariationFactory implements ICatalogCardFactory {

    private ILibrarian librarian;

    public void setLibrarian(ILibrarian librarian) {
        this.librarian = librarian;
    }

    static enum Extension {
        /**
         * Constant names must match the upper-cased file extension exactly, as used by valueOf.
         */
        V, VHD, VAR
    }

    public Collection<ICatalogCard> analyseFile(File file, IMessageLogger link) {
        // Analyse the internals of the given file and return a collection of catalogue entries suitable for the file
        //when an exception occurred in parsing the file, then ignore the file!
        ICatalogCard card = internalAnalyseFile(file, link);
        // Every analysed file yields exactly one card; a file that is not a variation gets a
        // NullCatalogCard.
        if (card == null) {
            card = new NullCatalogCard(file);
        }
        return Collections.singleton(card);
    }

    private ICatalogCard internalAnalyseFile(File file, IMessageLogger link) {
        // Determine whether file is interesting.
        Extension ext = null;
        try {
            String fileName = file.getPath();
            int index = fileName.lastIndexOf('.');
            // The search runs over the whole path. With "dir.x/file", the suffix "X/FILE" matches
            // no constant, and the file is skipped through the caught exception.
            if (index > 0) {
                // Upper-casing makes the match case-insensitive: "top.VHD" and "top.vhd" are both
                // VHD.
                ext = Extension.valueOf(fileName.substring(index + 1).toUpperCase());
            }
        } catch (IllegalArgumentException illegalExt) {
        }
        //NB if the ext is not in the known set (verilog, vhdl or var), then the file ext is not relevant and should be skipped
        if (ext == null) {
            return null;
        }

        //for variation file the megawizard name is not needed
        //for verilog and vhdl, the megawizard name is needed such that the
        //opening verilog or vhdl comment is of the right format
        String mwizName = null;
        // Verilog and VHDL files are only taken when their header names a megawizard; .var files
        // skip this.
        if (ext != Extension.VAR) {
            mwizName = findMagicComment(file, ext == Extension.VHD);
            if (mwizName == null) {
                return null;
            }
        }

        //now the main parse
        //using a filterReader to strip the comment prefix of the retrieval info lines in verilog and vhdl
        try {
            Reader reader = new FileReader(file);
            if (ext != Extension.VAR) {
                // Only the retrieval-info lines reach the XML parser, with their comment prefix
                // removed; all other HDL text is dropped.
                reader = new PrefixStripFilterReader(reader, ext == Extension.VHD ? "-- Retrieval info:" : "// Retrieval info:");
            }
            //dom parsing of the file
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // Together with the line above, external entities in the parsed text are never
            // fetched.
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(new InputSource(reader));
            // Any failure here, including XmlFormatException, yields null and so a
            // NullCatalogCard.
            return parseDocument(file, mwizName, doc, link);
        } catch (Exception ex) {
        }
        return null;
    }

    private String findMagicComment(File file, boolean isVhdl) {
        boolean hasMagicComment = false;
        String firstLine = null;
        String expectedMwiz = isVhdl ? "-- megafunction wizard: %" : "// megafunction wizard: %";
        String expectedComment = isVhdl ? "-- GENERATION: DEFERRED" : "// GENERATION: DEFERRED";

        FileInputStream istream = null;
        try {
            istream = new FileInputStream(file);
            BufferedReader in = new BufferedReader(new InputStreamReader(istream));

            //the first line must be the mwiz name line
            String line = in.readLine();
            // The trimmed first line must begin with the header prefix, or the file is rejected.
            if (line != null && (line = line.trim()).startsWith(expectedMwiz)) {
                firstLine = line;
                //look for the GENERATION line within up to 4 more lines
                for (int i = 1; i < 5; i++) {
                    line = in.readLine();
                    if (line == null) {
                        break;
                    }
                    if (line.trim().equals(expectedComment)) {
                        hasMagicComment = true;
                        break;
                    }
                }
            }
            in.close();
        } catch (IOException ex) {
        }

        // Also closes the stream when an IOException skipped in.close().
        if (istream != null) {
            try {
                istream.close();
            } catch (IOException ex) {
            }
        }

        if (firstLine == null || !hasMagicComment) {
            return null;
        }
        // The name must be enclosed in % marks.
        if (!firstLine.endsWith("%")) {
            return null;
        }
        //ignore initial and trailing comments and % marks
        return firstLine.substring(expectedMwiz.length(), firstLine.length() - 1);
    }

    private static class XmlFormatException extends Exception {

        private static final long serialVersionUID = 1L;
    }
    private static final String XML_INSTANCE = "instance";
    private static final String XML_ENTITY_NAME = "entity-name";
    private static final String XML_VERSION = "version";
    private static final String XML_GENERIC = "generic";
    private static final String XML_GENERIC_NAME = "name";
    private static final String XML_GENERIC_VALUE = "value";

    private VariationElementClass parseDocument(File sourceFile, String mwizName, Document doc, IMessageLogger link) throws XmlFormatException {
        String entityName = sourceFile.getName();
        int lastDotIndex = entityName.lastIndexOf('.');
        // The entity name is the file name without its extension, e.g. "top.v" gives "top".
        entityName = entityName.substring(0, lastDotIndex);//strip the extension

        Element instance = doc.getDocumentElement();

        // The root element must be instance, or the whole file is rejected.
        if (!instance.getNodeName().equals(XML_INSTANCE)) {
            throw new XmlFormatException();
        }
        String childName = instance.getAttribute(XML_ENTITY_NAME);
        // getAttribute returns "" for an absent attribute, so a missing entity-name is rejected.
        if (childName.length() == 0) {
            throw new XmlFormatException();
        }
        // A missing version arrives as "", which VariationElementClass treats as unversioned.
        String version = instance.getAttribute(XML_VERSION);//version may be missing from verilog and vhdl files generated by the megawizard

        Map<String, String> generics = new LinkedHashMap<String, String>();

        NodeList instanceChildren = instance.getChildNodes();
        for (int j = 0; j < instanceChildren.getLength(); j++) {
            Node instanceChild = instanceChildren.item(j);
            // Text and comment nodes are skipped, but any element other than generic rejects the
            // file.
            if (instanceChild.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            if (!instanceChild.getNodeName().equals(XML_GENERIC)) {
                throw new XmlFormatException();
            }
            Element generic = (Element) instanceChild;
            String name = generic.getAttribute(XML_GENERIC_NAME);
            if (name.length() == 0) {
                throw new XmlFormatException();
            }
            // A missing value is stored as "".
            String value = generic.getAttribute(XML_GENERIC_VALUE);

            // LinkedHashMap keeps document order. A repeated name keeps its first position but
            // takes the last value.
            generics.put(name, value);
        }

        return new VariationElementClass(librarian, sourceFile, entityName, childName, version, mwizName, generics);
    }
}
