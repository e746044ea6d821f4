/*
 * Parses the HDL section of an entity XML description into one extension that later configures
 * element classes and modules. Child elements named vhdl-library or vhdl-package are collected by
 * their name attribute. Every other child element goes to the generator parser registered for its
 * tag, which first receives the document URL if it implements IEntityParserURLAware. The resulting
 * extensions and optional VHDL includes are bundled in EntityHdlExtension, which builds one
 * EntityHdlInstanceExtension per module; that object runs each child instance extension and then
 * attaches the includes. parsePurpose is shared by generator parsers to read a fileset purpose.
 */
package com.torrazo.etc.genericentity.generators;

import com.torrazo.entityinterface.moduleext.IModuleVhdlIncludes;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.etc.genericentity.Mutable.IMutableElementClass;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.genericentity.xml.IEntityExtension;
import com.torrazo.etc.genericentity.xml.IEntityModuleInstanceExtension;
import com.torrazo.etc.genericentity.xml.IEntityParserURLAware;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXParseException;

/**
 * Parse HDL Fileset tags
 *
 */
public class EntityHDLParser implements IEntityParserURLAware
{
    /** the name of the attribute that contains the display name */
    public static final String DISPLAY_NAME = "display-name";

    private static final String GENERATOR_PURPOSE_ATTR = "purpose";
    private static final String GENERATOR_LANGUAGE_ATTR = "language";

    /**
     * Keyed by the tag each parser reports; filled once in the constructor and only read
     * afterwards.
     */
    private Map<String, IGeneratorParser> parsers = new HashMap<String, IGeneratorParser>();
    /**
     * Document location handed to URL-aware child parsers; it has to be set through setURL before
     * parse, or they receive null.
     */
    private URL xmlpath;

    public EntityHDLParser(List<IGeneratorParser> parsers)
    {
        for (IGeneratorParser parser : parsers)
        {
            // When two parsers report the same tag, only the later one stays in the map.
            this.parsers.put(parser.getElementTag(), parser);
        }
    }

    public IEntityExtension parse(Element el) throws SAXParseException
    {
        List<IEntityExtension> extensions = new ArrayList<IEntityExtension>();
        List<String> vhdlPackages = new ArrayList<String>();
        List<String> vhdllibraries = new ArrayList<String>();
        
        // Walks direct children only; text, comment and other non-element nodes are skipped, and
        // anything nested deeper is left to the child parser.
        for (Node node = el.getFirstChild(); node != null; node = node.getNextSibling())
        {
            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                Element child = (Element)node;

                String tagName = child.getTagName();
                
                if (tagName.equals("vhdl-library"))
                {
                    String lib = child.getAttribute("name");
                    vhdllibraries.add(lib);
                } else if (tagName.equals("vhdl-package"))
                {
                    String lib = child.getAttribute("name");
                    vhdlPackages.add(lib);

                } else
                {
                    // Any tag other than the two include tags must match a registered parser, such
                    // as java-generator or native when those parsers were passed in.
                    IGeneratorParser parser = parsers.get(tagName);
                    if (parser == null)
                    {
                        String errormsg = 
                            String.format("Unrecognized hdl tag '%s'. Expected valid generator tag.", tagName);
                        // An unknown tag fails the whole parse, and the exception carries no
                        // document position.
                        throw new SAXParseException(errormsg, "", "", -1, -1);
                    }
                    if (parser instanceof IEntityParserURLAware)
                    {
                        IEntityParserURLAware p = (IEntityParserURLAware)parser;
                        p.setURL(xmlpath);
                    }
                    if (parser instanceof IEntityParserURLAware)
                    {
                        IEntityParserURLAware p = (IEntityParserURLAware)parser;
                        p.setURL(xmlpath);
                    }
                    IEntityExtension extension = parser.parse(child);
                    // A parser may return null to contribute nothing; such results are dropped
                    // rather than stored.
                    if (extension != null)
                    {
                        extensions.add(extension);
                    }

                }

            }
        }
        
        IModuleVhdlIncludes includes = null;
        // Includes are created only when at least one library or package was listed; null tells
        // both nested classes to skip registering IModuleVhdlIncludes.
        if (!vhdllibraries.isEmpty() || !vhdlPackages.isEmpty())
        {
            includes = new EntityVhdlIncludes(vhdllibraries, vhdlPackages);
        }
        
        return new EntityHdlExtension(extensions, includes);
    }

    public void setURL(URL xmlpath)
    {
        this.xmlpath = xmlpath;
    }
    
    private static class EntityVhdlIncludes implements IModuleVhdlIncludes
    {
        private final Collection<String> libs;
        private final Collection<String> packages;
        EntityVhdlIncludes(Collection<String> libs, Collection<String> packages)
        {
            // Read-only views, so callers of the getters cannot add or remove entries.
            this.libs = Collections.unmodifiableCollection(libs);
            this.packages = Collections.unmodifiableCollection(packages);
        }
        
        public Collection<String> getRequiredLibraries()
        {
            return libs;
        }
        
        public Collection<String> getRequiredPackages()
        {
            return packages;
        }
    }

    /**
     * Class-level result of parse, holding the child extensions in document order and the shared
     * includes object.
     */
    private static class EntityHdlExtension implements IEntityExtension
    {
        private final List<IEntityExtension> extensions;
        private final IModuleVhdlIncludes vhdlincludes;


        public EntityHdlExtension(List<IEntityExtension> extensions, IModuleVhdlIncludes vhdlincludes)
        {
            this.extensions = extensions;
            this.vhdlincludes = vhdlincludes;
        }

        public IEntityModuleInstanceExtension createModuleInstanceExtension()
        {
            // Each child builds its own instance extension, kept in the same order so module
            // initialisation follows document order.
            List<IEntityModuleInstanceExtension> exts = new ArrayList<IEntityModuleInstanceExtension>(extensions.size());
            for (IEntityExtension ext : extensions)
            {
                exts.add(ext.createModuleInstanceExtension());
            }
            
            return new EntityHdlInstanceExtension(exts, vhdlincludes);
        }

        public void initElementClass(IMutableElementClass<IModule> elementClass)
        {
            // The file-set capability is declared for every element class built here, while VHDL
            // includes are declared only if some were parsed.
            elementClass.addExtensionClass(IModuleGenerateFileSets.class);
            if (vhdlincludes != null)
            {
                elementClass.addExtensionClass(IModuleVhdlIncludes.class);
            }
        }

    }

    /**
     * Per-module result; the same includes object is attached to every module made from this
     * description.
     */
    public static class EntityHdlInstanceExtension implements IEntityModuleInstanceExtension
    {
        private final List<IEntityModuleInstanceExtension> extensions;
        private final IModuleVhdlIncludes vhdlincludes;

        public EntityHdlInstanceExtension(List<IEntityModuleInstanceExtension> extensions, IModuleVhdlIncludes vhdlincludes)
        {
            this.extensions = extensions;
            this.vhdlincludes = vhdlincludes;
        }

        public void initModule(IMutableModule module)
        {
            for (IEntityModuleInstanceExtension extension : extensions)
            {
                // Child extensions run first, so the generators they add are in place before the
                // includes are attached.
                extension.initModule(module);
            }
            if (vhdlincludes != null)
            {
                module.addExtension(IModuleVhdlIncludes.class, vhdlincludes);
            }
        }

    }

    /**
     * Parse the fileset purpose attribute
     * @param el The fileset element
     * @return the fileset purpose. If there is an error parsing it will return null
     */
    public static IModuleGenerateFileSets.EFilesetPurpose parsePurpose(Element el)
    {
        IModuleGenerateFileSets.EFilesetPurpose purpose = null;
        try
        {        
            String p = el.getAttribute(GENERATOR_PURPOSE_ATTR);
            // An explicit purpose attribute takes precedence and is upper-cased before the enum
            // lookup, so "synth_vhdl" and "SYNTH_VHDL" match the same constant.
            if (p != null && p.length() > 0)
            {
                purpose = IModuleGenerateFileSets.EFilesetPurpose.valueOf(p.toUpperCase());
            } else
            {
                String lang = el.getAttribute(GENERATOR_LANGUAGE_ATTR);
                // Without a purpose, the language attribute is mapped to a synthesis purpose:
                // language "vhdl" becomes a lookup of SYNTH_VHDL, and a name with no such constant
                // ends in the catch below, giving null.
                purpose = IModuleGenerateFileSets.EFilesetPurpose.valueOf("SYNTH_" + lang.toUpperCase());
            }
        } catch (IllegalArgumentException iae)
        {
            // Not a valid defined FileSet purpose, so leave it null
        }
        return purpose;
    }
}
