/*
 * Loads the class named by the provider-class attribute and wraps it in an
 * EntityExtensionExtension, after checking that it implements IEntityExtensionProvider.
 */
package com.torrazo.etc.genericentity.xml;

import com.torrazo.etc.genericentity.extensions.IEntityExtensionProvider;

import org.w3c.dom.Element;
import org.xml.sax.SAXParseException;

/**
 * Parses the following XML structure:
 * <module-extension provider-class="" >
 * ...
 * </module-extension>
 */
public class EntityExtensionParser implements IEntityParser
{
	public static final String PROVIDER_NAME = "provider-class";
	public static final String ELEMENT = "module-extension";

	public EntityExtensionParser() {}

	public IEntityExtension parse(Element el) throws SAXParseException 
	{
		String extensionProviderName = el.getAttribute(PROVIDER_NAME);
		String errormsg = "Error loading Extension Class "+extensionProviderName;
		try
    {
	    // Passing true runs the class's static initialisers now, loading through this parser's
	    // class loader.
	    Class extensionProviderClass = Class.forName(extensionProviderName, true, getClass().getClassLoader());
	    if(!IEntityExtensionProvider.class.isAssignableFrom(extensionProviderClass))
	    	throw new SAXParseException(errormsg, "", "", -1, -1);
	    return new EntityExtensionExtension(extensionProviderClass);
    }
    catch (Exception e)
    {
    	// Every failure, including the type mismatch thrown above, ends as this same exception; an
    	// absent attribute yields an empty name, which cannot be loaded.
    	throw new SAXParseException(errormsg, "", "", -1, -1);
    }
	}
}
