/*
 * Reads a catalog element into an EntityCatalogInfoExtension. Display name, authorship and
 * category come from attributes, and the description from a single description element. Version
 * strings, numbers and release date come from a single version element, and card tags from any tag
 * elements. Anything missing keeps its default: an empty string, an empty number array or a null
 * date. An absent attribute reads as an empty string.
 */
package com.torrazo.etc.genericentity.xml;

import com.torrazo.librarianinterfaces.ECatalogCardTag;

import java.util.Date;
import java.util.EnumMap;
import java.util.GregorianCalendar;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

public class EntityCatalogInfoParser implements IEntityParser
{
    
    public static final String ELEMENT = "catalog";
    public static final String DISPLAY_NAME_ATTR = "display_name";
    public static final String AUTHORSHIP_ATTR = "authorship";
    public static final String CATEGORY_ATTR = "category";
    public static final String VERSION = "version";
    public static final String VERSION_NUMBER = "number";
    public static final String VERSION_SHORT_STRING = "short_string";
    public static final String VERSION_LONG_STRING = "long_string";
    public static final String DATE_DAY = "day";
    public static final String DATE_MONTH = "month";
    public static final String DATE_YEAR = "year";
    public static final String DESCRIPTION_ELEMENT = "description";
    public static final String TAG_ELEMENT = "tag";
    public static final String TAG_NAME_ATTRIBUTE = "name";
    public static final String TAG_VALUE_ATTRIBUTE = "value";
    
    public EntityCatalogInfoParser() { }

    public IEntityExtension parse(Element el) throws SAXParseException
    {
        String desc = "";
        String versionShortString = "";
        String versionLongString = "";
        int[] versionNumbers = new int[0];
        Date date = null;
        String display_name = el.getAttribute(DISPLAY_NAME_ATTR);
        String authorship = el.getAttribute(AUTHORSHIP_ATTR);
        String category = el.getAttribute(CATEGORY_ATTR);
        
        // getElementsByTagName matches descendants at any depth; the description is used only when
        // exactly one is found, so none or several leave it empty.
        NodeList nl = el.getElementsByTagName(DESCRIPTION_ELEMENT);
        if(nl.getLength() == 1)
        {
            desc = nl.item(0).getTextContent();
        }
        
        // As with the description, a second version element anywhere below makes the whole version
        // section be ignored.
        nl = el.getElementsByTagName(VERSION);
        if(nl.getLength() == 1)
        {
            Element versionElement = (Element)nl.item(0);
            versionShortString = versionElement.getAttribute(VERSION_SHORT_STRING);
            versionLongString = versionElement.getAttribute(VERSION_LONG_STRING);
            NodeList versionNl = versionElement.getElementsByTagName(VERSION_NUMBER);
            // Numbers keep document order, e.g. number elements 2, 1, 0 give {2, 1, 0}.
            versionNumbers = new int[versionNl.getLength()];
            for (int i = 0; i < versionNl.getLength(); i++)
            {
                // Text must be a plain decimal integer, otherwise new Integer throws
                // NumberFormatException, which escapes parse unchecked.
                versionNumbers[i] = new Integer(versionNl.item(i).getTextContent());
            }
            // Once a version element exists, day, month and year are required, since an empty
            // attribute also fails to parse as an integer.
            int day = new Integer(versionElement.getAttribute(DATE_DAY));
            // GregorianCalendar months are zero-based, so month="3" becomes 2, meaning March.
            int month = new Integer(versionElement.getAttribute(DATE_MONTH)) - 1;
            int year = new Integer(versionElement.getAttribute(DATE_YEAR));
            // The resulting Date is midnight of that day in the default time zone.
            date = new GregorianCalendar(year, month, day).getTime();
        }
        

        nl = el.getElementsByTagName(TAG_ELEMENT);
        // One value per tag: a repeated tag name overwrites the earlier value.
        Map<ECatalogCardTag, String> tagMap = new EnumMap<ECatalogCardTag, String>(ECatalogCardTag.class);
        for (int i = 0; i < nl.getLength(); i++)
        {
            try
            {
                Element tagElement = (Element) nl.item(i);
                String name = tagElement.getAttribute(TAG_NAME_ATTRIBUTE);
                // valueOf needs the exact, case-sensitive constant name; an unknown or empty name
                // throws IllegalArgumentException, caught below so that tag is simply skipped.
                ECatalogCardTag tag = ECatalogCardTag.valueOf(name);
                String value = tagElement.getAttribute(TAG_VALUE_ATTRIBUTE);
                tagMap.put(tag, value);
            }
            catch (java.lang.IllegalArgumentException e) { }  
        }

        // The argument order passes category before desc, matching the constructor's parameter
        // order.
        return new EntityCatalogInfoExtension(display_name, authorship, category, desc, 
                                              versionShortString, versionLongString,
                                              versionNumbers, date, tagMap);
    }

}
