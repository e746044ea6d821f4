/*
 * Converts a parse tree's translation unit to a W3C DOM document and back, using Castor. It can
 * use Castor's default class handling or the parse_tree_mapping.xml mapping, which it reads
 * through JarResource. Writing sends marshaller events into an Xml.SAX2DOMHandler and takes the
 * built document from it only after marshal returns. Reading unmarshals a DOM document and wraps
 * the result in a new ParseTree. Each method is static and independent, loads any mapping again on
 * every call, and logs each caught exception as severe before rethrowing it as a CuspError or its
 * subtype CuspInternalError.
 */
package com.torrazo.etc.cusp.parse_tree.io;

import com.torrazo.etc.cusp.common.exceptions.CuspError;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.common.fileIO.Xml;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.common.util.JarResource;
import com.torrazo.etc.cusp.parse_tree.ParseTree;
import com.torrazo.etc.cusp.parse_tree.TranslationUnit;

import java.io.IOException;
import java.io.Reader;

import org.exolab.castor.xml.ClassDescriptorResolver;
import org.exolab.castor.xml.util.ClassDescriptorResolverImpl;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class ParseTreeXmlDumper
{

    /**
     * Marshals only parse_tree.translationUnit, with no mapping, so element names follow Castor's
     * default handling of the classes and no other ParseTree field is written. Failures surface as
     * a plain CuspError, while the other three methods throw CuspInternalError.
     */
    public static Document convertToXml(ParseTree parse_tree)
    {
        CuspLogger logger = CuspLogger.getLogger();
        try
        {
            Xml.SAX2DOMHandler handler = new Xml.SAX2DOMHandler();
            org.exolab.castor.xml.Marshaller mshl = new org.exolab.castor.xml.Marshaller(handler);

            mshl.marshal(parse_tree.translationUnit);
            // The handler's document is only complete once marshal has returned, so it is fetched
            // after that call.
            return handler.getCreatedDocument();
        }
        catch (org.exolab.castor.xml.MarshalException ex)
        {
            // The fixed prefix plus Castor's own message is both logged and carried by the thrown
            // error, with the original exception kept as its cause.
            String msg = "cannot convert parse tree to XML document " + ex.getMessage();
            logger.severe(msg);
            CuspError err = new CuspError(msg, ex);
            throw err;
        }
        catch (org.exolab.castor.xml.ValidationException ex)
        {
            String msg = "cannot convert parse tree to XML document " + ex.getMessage();
            logger.severe(msg);
            CuspError err = new CuspError(msg, ex);
            throw err;
        }
    }

    /**
     * Follows the same output path as convertToXml, but Castor follows parse_tree_mapping.xml. An
     * unreadable or invalid mapping resource ends in CuspInternalError through the IOException or
     * MappingException branch.
     */
    public static Document convertToMappedXml(ParseTree parse_tree)
    {
        CuspLogger logger = CuspLogger.getLogger();
        try
        {
            Xml.SAX2DOMHandler handler = new Xml.SAX2DOMHandler();

            org.exolab.castor.mapping.Mapping castorMapping = new org.exolab.castor.mapping.Mapping();
            Reader mappingFile = JarResource.readJarResource(ParseTreeXmlDumper.class, "parse_tree_mapping.xml");
            InputSource is = new InputSource(mappingFile);
            castorMapping.loadMapping(is);

            org.exolab.castor.xml.Marshaller mshl = new org.exolab.castor.xml.Marshaller(handler);
            // The mapping is attached before marshal is called so that it governs this run's
            // output.
            mshl.setMapping(castorMapping);
            mshl.marshal(parse_tree.translationUnit);
            return handler.getCreatedDocument();
        }
        catch (IOException ex)
        {
            String msg = "cannot convert parse tree to XML document " + ex.getMessage();
            logger.severe(msg);
            CuspError err = new CuspInternalError(msg, ex);
            throw err;
        }           
        catch (org.exolab.castor.mapping.MappingException ex)
        {
            String msg = "cannot convert parse tree to XML document " + ex.getMessage();
            logger.severe(msg);
            CuspError err = new CuspInternalError(msg, ex);
            throw err;
        }            
        catch (org.exolab.castor.xml.MarshalException ex)
        {
            String msg = "cannot convert parse tree to XML document " + ex.getMessage();
            logger.severe(msg);
            CuspError err = new CuspInternalError(msg, ex);
            throw err;
        }
        catch (org.exolab.castor.xml.ValidationException ex)
        {
            String msg = "cannot convert parse tree to XML document " + ex.getMessage();
            logger.severe(msg);
            CuspError err = new CuspInternalError(msg, ex);
            throw err;
        }
    }

    /**
     * Reverses convertToMappedXml and reads the document with the same mapping resource, so the
     * writer and reader must agree on that file for a round trip to rebuild the same objects.
     */
    public static ParseTree convertFromMappedXml(org.w3c.dom.Document doc)
    {
        CuspLogger logger = CuspLogger.getLogger();
        try
        {
            org.exolab.castor.mapping.Mapping castorMapping = new org.exolab.castor.mapping.Mapping();
            Reader mappingFile = JarResource.readJarResource(ParseTreeXmlDumper.class, "parse_tree_mapping.xml");
            InputSource is = new InputSource(mappingFile);
            castorMapping.loadMapping(is);

            org.exolab.castor.xml.Unmarshaller unmshl = new org.exolab.castor.xml.Unmarshaller();
            unmshl.setMapping(castorMapping);
            Object obj = unmshl.unmarshal(doc);

            ParseTree parse_tree = new ParseTree();
            // The cast assumes the document's root maps to TranslationUnit, and the new ParseTree
            // gets nothing else from the document.
            parse_tree.translationUnit = (TranslationUnit) obj;
            return parse_tree;
        }
        catch (IOException ex)
        {
            String msg = "cannot construct parse tree from XML document " + ex.getMessage();
            logger.severe(msg);
            CuspError err = new CuspInternalError(msg, ex);
            throw err;
        }   
        catch (org.exolab.castor.mapping.MappingException ex)
        {
            String msg = "cannot construct parse tree from XML document " + ex.getMessage();
            logger.severe(msg);
            CuspError err = new CuspInternalError(msg, ex);
            throw err;
        }            
        catch (org.exolab.castor.xml.MarshalException ex)
        {
            String msg = "cannot construct parse tree from XML document " + ex.getMessage();
            logger.severe(msg);
            CuspError err = new CuspInternalError(msg, ex);
            throw err;
        }
        catch (org.exolab.castor.xml.ValidationException ex)
        {
            String msg = "cannot construct parse tree from XML document " + ex.getMessage();
            logger.severe(msg);
            CuspError err = new CuspInternalError(msg, ex);
            throw err;
        }
    }

    /**
     * Reverses convertToXml. No mapping is loaded, so elements are resolved to classes through a
     * fresh ClassDescriptorResolverImpl set on the unmarshaller before unmarshal runs.
     */
    public static ParseTree convertFromXml(org.w3c.dom.Document doc)
    {
        CuspLogger logger = CuspLogger.getLogger();
        try
        {
            org.exolab.castor.xml.Unmarshaller unmshl = new org.exolab.castor.xml.Unmarshaller();
            ClassDescriptorResolver cdr = new ClassDescriptorResolverImpl();
            unmshl.setResolver(cdr);
            Object obj = unmshl.unmarshal(doc);

            ParseTree parse_tree = new ParseTree();
            parse_tree.translationUnit = (TranslationUnit) obj;
            return parse_tree;
        }
        catch (org.exolab.castor.xml.MarshalException ex)
        {
            String msg = "cannot construct parse tree from XML document " + ex.getMessage();
            logger.severe(msg);
            CuspError err = new CuspInternalError(msg, ex);
            throw err;
        }
        catch (org.exolab.castor.xml.ValidationException ex)
        {
            String msg = "cannot construct parse tree from XML document " + ex.getMessage();
            logger.severe(msg);
            CuspError err = new CuspInternalError(msg, ex);
            throw err;
        }
    }

}
