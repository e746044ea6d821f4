package com.torrazo.etc.genericentity;

import com.torrazo.etc.genericentity.xml.EntityCatalogInfoParser;
import com.torrazo.etc.genericentity.xml.EntityConstraintParser;
import com.torrazo.etc.genericentity.xml.EntityElementClassCoreInfoParser;
import com.torrazo.etc.genericentity.xml.EntityElementClassDocumentationInfoParser;
import com.torrazo.etc.genericentity.xml.EntityExtensionParser;
import com.torrazo.etc.genericentity.xml.EntityGenericParser;
import com.torrazo.etc.genericentity.xml.EntityInterfaceParser;
import com.torrazo.etc.genericentity.xml.IEntityExtension;
import com.torrazo.etc.genericentity.xml.IEntityParser;
import com.torrazo.etc.genericentity.xml.IEntityParserURLAware;
import com.torrazo.etc.minieval2.functions.IMiniEval2Library;
import com.torrazo.librarianinterfaces.ILibrarian;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXParseException;

/**
 * Turns an XML entity description (an &lt;entity name=""&gt; element) into a generic block
 * element class. Each child element is read by the parser registered for its tag, and the
 * extensions are grouped by tag for GenericBlockElementClass.init, which ranks the "generic" and
 * "interface" groups before the others. Parsers for generic, interface, catalog, constraint,
 * element_class_core_info, element_class_documentation_info and module-extension are registered
 * from the start; elements with no parser are left to other readers of the document.
 */
public class GenericBlockFactory {
    /**
     * One parser per tag. Registering a tag again replaces its parser, so a built-in parser can be
     * overridden.
     */
    private final Map<String, IEntityParser> parsers = new HashMap<String, IEntityParser>();
    /**
     * Every element class created receives the libraries registered so far, in registration order.
     */
    private final List<IMiniEval2Library> miniEvalLibraries = new ArrayList<IMiniEval2Library>();

    public GenericBlockFactory() {
        registerExtension(EntityGenericParser.ELEMENT, new EntityGenericParser());
        registerExtension(EntityInterfaceParser.ELEMENT, new EntityInterfaceParser());
        registerExtension(EntityCatalogInfoParser.ELEMENT, new EntityCatalogInfoParser());
        registerExtension(EntityConstraintParser.ELEMENT, new EntityConstraintParser());
        registerExtension(EntityElementClassCoreInfoParser.ELEMENT, new EntityElementClassCoreInfoParser());
        registerExtension(EntityElementClassDocumentationInfoParser.ELEMENT, new EntityElementClassDocumentationInfoParser());
        registerExtension(EntityExtensionParser.ELEMENT, new EntityExtensionParser());
    }

    /** Reads elements with this tag with parser from now on, in place of any earlier parser. */
    public void registerExtension(String tag, IEntityParser parser) {
        parsers.put(tag, parser);
    }

    /** Makes the functions of library available to the expressions of every element class made. */
    public void registerMiniEvalLibrary(IMiniEval2Library library) {
        miniEvalLibraries.add(library);
    }

    /** A GenericBlockElementClass for the entity element. */
    public GenericBlockElementClass createElementClass(Element entity, ILibrarian librarian)
            throws SAXParseException {
        return createElementClass(GenericBlockElementClass.class, entity, librarian);
    }

    /**
     * An element class of class clazz (which needs a public no-argument constructor) for the
     * entity element, named by its name attribute and using librarian.
     *
     * @throws SAXParseException when a child element is malformed or clazz cannot be created
     */
    public <T extends GenericBlockElementClass> T createElementClass(Class<T> clazz, Element entity,
            ILibrarian librarian) throws SAXParseException {
        // Stays null when the document has no URI or the URI is not a valid URL; URL-aware parsers
        // then get null.
        URL url = null;
        String uri = entity.getOwnerDocument().getDocumentURI();
        if (uri != null) {
            try {
                url = new URL(uri);
            } catch (MalformedURLException e) {
                // names relative to the document cannot be resolved
            }
        }

        // Insertion order keeps the groups in the order their tag first appears, and each group
        // keeps document order. Repeated tags, such as several generic elements, share one group.
        Map<String, Collection<IEntityExtension>> extensions = new LinkedHashMap<String, Collection<IEntityExtension>>();
        for (Node node = entity.getFirstChild(); node != null; node = node.getNextSibling()) {
            // Text, comments and other non-element children are skipped, and only direct children
            // are read.
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element child = (Element) node;
            String tag = child.getTagName();
            IEntityParser parser = parsers.get(tag);
            if (parser == null) {
                continue;
            }
            // The URL is set before every parse, because one parser instance serves all entities
            // and documents and would otherwise keep an earlier document's URL.
            if (parser instanceof IEntityParserURLAware) {
                ((IEntityParserURLAware) parser).setURL(url);
            }
            IEntityExtension extension = parser.parse(child);
            // a parser returns null for an element that adds nothing
            if (extension != null) {
                Collection<IEntityExtension> group = extensions.get(tag);
                if (group == null) {
                    group = new ArrayList<IEntityExtension>();
                    extensions.put(tag, group);
                }
                group.add(extension);
            }
        }

        // All children are parsed before the class is created, so a malformed child throws before
        // any instance exists.
        T elementClass;
        try {
            // Needs an accessible no-argument constructor. Exceptions thrown by that constructor
            // itself are not caught here.
            elementClass = clazz.newInstance();
        } catch (InstantiationException e) {
            throw new SAXParseException("Cannot create " + clazz.getName(), null, e);
        } catch (IllegalAccessException e) {
            throw new SAXParseException("Cannot create " + clazz.getName(), null, e);
        }
        // A missing name attribute gives the empty string as the name.
        elementClass.init(entity.getAttribute("name"), extensions, librarian, miniEvalLibraries);
        return elementClass;
    }
}
