/*
 * Gives Castor the XML binding for the ACdfgOpKind enumeration, used whenever a value of that type
 * is marshalled or unmarshalled. The getters only return constants stored in the fields below,
 * covering the XML name, namespace, Java class and validator. No field descriptors are added, and
 * the type is reported as not being an element definition.
 */
package com.torrazo.etc.cusp.cdfg.xml.types.descriptors;

import com.torrazo.etc.cusp.cdfg.xml.types.ACdfgOpKind;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;

/**
  *
  * @see com.torrazo.etc.cusp.cdfg.xml.types.ACdfgOpKind
  *
**/
public class ACdfgOpKindDescriptor extends XMLClassDescriptorImpl  {

    //------------------------------------------------------------------
    // Attributes:
    //------------------------------------------------------------------

    /**
     * Class descriptor fields
     */
    private boolean _elementDefinition;
    private String _nsPrefix;
    /**
     * This URI is identical in all four kind descriptors in this package. Editing only this copy
     * would split ACdfgOpKind off from the other kinds.
     */
    private String _nsURI         = "http://www.torrazo.com/com/torrazo/etc/cusp/cdfg/xml";
    /**
     * Matches the enum's simple class name.
     */
    private String _xmlName       = "ACdfgOpKind";
    private XMLFieldDescriptor  _identity;

    //------------------------------------------------------------------
    // Methods:
    //------------------------------------------------------------------

    /**
     * Constructor
     * 
    **/
    public ACdfgOpKindDescriptor() {
        super();
        // Redundant with the default value of a boolean field, but it states the setting
        // explicitly.
        _elementDefinition = false;
    }

    /**
     * getAccessMode
     * 
     * @return AccessMode null
    **/
    public AccessMode  getAccessMode() {
        // No access mode is supplied for this type.
        return null;
    }

    /**
     * getIdentity
     * 
     * @return FieldDescriptor identity
    **/
    public FieldDescriptor getIdentity() {
        // _identity is never set in this class, so the result is null.
        return _identity;
    }

    /**
     * getJavaClass
     * 
     * @return Class associated java.lang.Class
    **/
    public java.lang.Class getJavaClass() {
        return ACdfgOpKind.class;
    }

    /**
     * getNameSpacePrefix
     * 
     * @return namespace prefix string
    **/
    public java.lang.String getNameSpacePrefix() {
        return _nsPrefix;
    }

    /**
     * getNameSpace
     * 
     * @return namespace uri
    **/
    public java.lang.String getNameSpaceURI() {
        return _nsURI;
    }

    /**
     * getValidator
     * 
     * @return TypeValidator this descriptor
    **/
    public TypeValidator getValidator() {
        // Validation of ACdfgOpKind values is delegated to this descriptor itself, which inherits
        // the TypeValidator behaviour of XMLClassDescriptorImpl.
        return this;
    }

    /**
     * getXMLName
     * 
     * @return java.lang.String 
    **/
    public java.lang.String getXMLName() {
        return _xmlName;
    }

    /**
     * isElementDefinition
     * 
     * @return boolean 
    **/
    public boolean isElementDefinition() {
        // Always false here, since only the constructor writes the field.
        return _elementDefinition;
    }
}
