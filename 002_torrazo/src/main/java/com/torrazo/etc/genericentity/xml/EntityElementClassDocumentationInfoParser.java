/*
 * Collects each document element below an element_class_documentation_info element into an
 * ElementClassDocumentationInfoImpl, with display name, URL and type. It wraps the result in an
 * EntityElementClassDocumentationInfoExtension. A URL flagged relative_to_jar has its first
 * "file:" replaced by the directory this class was loaded from. A failure on any one document
 * aborts the whole parse.
 */
package com.torrazo.etc.genericentity.xml;

import com.torrazo.entityinterfaces.elementclassext.IElementClassDocumentationInfo;
import com.torrazo.etc.genericentity.ElementClassDocumentationInfoImpl;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

public class EntityElementClassDocumentationInfoParser implements IEntityParser
{
	/*
	 * Define tags for the parser.
	 */
	public static final String DISPLAY_NAME = "display_name";
	public static final String URL = "url";
	public static final String DOC_TYPE = "doc_type";
	public static final String RELATIVE_FILE = "relative_to_jar";
	public static final String DOCUMENT = "document";
	public static final String ELEMENT = "element_class_documentation_info";

	public EntityElementClassDocumentationInfoParser()
	{
	}

	public IEntityExtension parse(Element el) throws SAXParseException
	{
        ElementClassDocumentationInfoImpl info = new ElementClassDocumentationInfoImpl();
        NodeList documents = el.getElementsByTagName(DOCUMENT);

        if ((documents != null) && (documents.getLength() > 0)) {
            for (int i=0; i<documents.getLength(); i++) {
                Element document = (Element)documents.item(i);
                String displayName = document.getAttribute(DISPLAY_NAME);
                try {
                    String docTypeStr = document.getAttribute(DOC_TYPE);
                    // The value is upper-cased before lookup, so any letter case of a constant
                    // name matches; an unknown or empty value throws and is reported below.
                    IElementClassDocumentationInfo.IDocumentUrl.EDocType docType = IElementClassDocumentationInfo.IDocumentUrl.EDocType.valueOf(docTypeStr.toUpperCase());
                    String url = document.getAttribute(URL);
                    
                    String relative = document.getAttribute(RELATIVE_FILE);
                    // The flag is on only for "true" in any case or "1"; an absent attribute reads
                    // as empty and leaves the URL unchanged.
                    if (relative != null && (relative.equalsIgnoreCase("true") || relative.equals("1")))
                    {
                    	// the path to the file should be resolved relative to the jar file
                    	String className = getClass().getName().replace(".", "/");
                    	className += ".class";
                    	// From a jar, the resource path looks like
                    	// "file:/opt/app/lib/x.jar!/com/...", and the part before "!" is
                    	// "file:/opt/app/lib/x.jar"; outside a jar there is no "!" and the whole
                    	// class file path remains.
                    	String jarPath = getClass().getClassLoader().getResource(className).getPath().split("!")[0];
                    	// Keeps everything up to the last slash, e.g. "file:/opt/app/lib/".
                    	String jarDirectory = jarPath.substring(0, jarPath.lastIndexOf("/") + 1);
                    	// E.g. "file:docs/manual.pdf" becomes "file:/opt/app/lib/docs/manual.pdf";
                    	// replaceFirst treats "file:" as a regular expression, which here matches
                    	// literally.
                    	url = url.replaceFirst("file:", jarDirectory);
                    }
                    
                    info.addDocument(displayName, url, docType);
                } catch (Exception e) {                    
                    // Every exception in this block, not only a bad doc_type, ends here with this
                    // same message.
                    throw new SAXParseException("Invalid document type specified", "", "", -1, -1);
                }
            }
        }
        
        return new EntityElementClassDocumentationInfoExtension(info);
	}
}
