/*
 * Handles the java-generator element by loading the class named in its class attribute. The class
 * must implement IMutableModuleGenerateHDL, and it is wrapped in an EntityJavaGeneratorExtension
 * that instantiates it per module. getElementTag supplies the key under which EntityHDLParser
 * routes java-generator elements here. Every failure is reported as a SAXParseException without a
 * document position.
 */
package com.torrazo.etc.genericentity.generators;

import com.torrazo.etc.genericentity.Mutable.IMutableModuleGenerateHDL;
import com.torrazo.etc.genericentity.xml.IEntityExtension;

import org.w3c.dom.Element;
import org.xml.sax.SAXParseException;

/**
* Allows documents to add java based hdl generators.
*
*/
public class EntityJavaGeneratorParser implements IGeneratorParser
{
    private static final String JAVAGENERATOR_ELEMENT = "java-generator";
    private static final String CLASS_ATTR = "class";
   
    public IEntityExtension parse(Element genEl) throws SAXParseException
    {
        String classname = genEl.getAttribute(CLASS_ATTR);
        if (classname != null)
        {
            try
            {
                // Loaded through Class.forName, so the class must be visible to the class loader
                // of this parser.
                Class clazz = Class.forName(classname);
                if (!IMutableModuleGenerateHDL.class.isAssignableFrom(clazz))
                {
                    // A class of the wrong type is rejected while parsing, not later when modules
                    // are initialised.
                    throw new SAXParseException("Expected generator of type IMutableModuleGenerateHDL", null);
                }
                return new EntityJavaGeneratorExtension(clazz);
            }
            catch (ClassNotFoundException e)
            {
                // A missing class is reported by name, for example "Unable to load generator
                // 'x.Gen'".
                throw new SAXParseException("Unable to load generator '" + classname + "'", null);
            }
        } else
        {
            throw new SAXParseException("Expected '" + JAVAGENERATOR_ELEMENT + "' element with '" + CLASS_ATTR + "' attribute" , null);
        }
    }

    public String getElementTag()
    {
        return JAVAGENERATOR_ELEMENT;
    }

}
