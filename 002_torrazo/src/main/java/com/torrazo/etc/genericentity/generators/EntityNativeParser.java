/*
 * Parses a native element into an EntityNativeExtension. It gathers every resource element under
 * the native element and builds a Resource from each, together with the document URL that
 * EntityHDLParser set through setURL. It also reads the display name, the fileset purpose (via
 * EntityHDLParser.parsePurpose) and the optional hdl-name.
 */
package com.torrazo.etc.genericentity.generators;

import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.etc.genericentity.xml.IEntityExtension;
import com.torrazo.etc.genericentity.xml.IEntityParserURLAware;
import com.torrazo.etc.util.Resource;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

/**
* parser for the native tag in the hdl generator, reading its inline resource tags.
*
*/
public class EntityNativeParser implements IGeneratorParser, IEntityParserURLAware
{
    public static final String NATIVE_ELEMENT = "native";
    public static final String NATIVE_HDL_NAME_ATTR = "hdl-name";
    /**
     * Set before parse by EntityHDLParser; until then it is null and is passed to each Resource as
     * null.
     */
    private URL xmlpath;
    
    
    public IEntityExtension parse(Element el) throws SAXParseException
    {
        // Find the resource elements
        NodeList nl = el.getElementsByTagName("resource");
        List<Resource> resources = new ArrayList<Resource>();
        // getElementsByTagName searches all descendants in document order, so resource elements
        // nested at any depth are included; with none, the list stays empty.
        for (int i = 0; i < nl.getLength(); i++)
        {
            Element resourceNode = (Element)nl.item(i);
            Resource r = new Resource(resourceNode, xmlpath);
            resources.add(r);
        }
        
        String displayName = el.getAttribute(EntityHDLParser.DISPLAY_NAME);
        // May be null when neither purpose nor language names a known purpose; the generator then
        // reports no purpose.
        IModuleGenerateFileSets.EFilesetPurpose purpose = EntityHDLParser.parsePurpose(el);
        String hdlName = el.getAttribute(NATIVE_HDL_NAME_ATTR);
        return new EntityNativeExtension(displayName, purpose, hdlName, resources);
    }

    public String getElementTag()
    {
        return NATIVE_ELEMENT;
    }

    public void setURL(URL xmlpath)
    {
        this.xmlpath = xmlpath;
    }

}
