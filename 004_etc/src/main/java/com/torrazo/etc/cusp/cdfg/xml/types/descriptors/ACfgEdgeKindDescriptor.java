/*
 * Binds the ACfgEdgeKind enumeration for Castor XML marshalling and unmarshalling by describing
 * its XML name, namespace, Java class and validator. Every accessor returns a constant taken from
 * the fields below. No field descriptors are added here, and the type reports that it does not
 * define an XML element.
 */
package com.torrazo.etc.cusp.cdfg.xml.types.descriptors;

import com.torrazo.etc.cusp.cdfg.xml.types.ACfgEdgeKind;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;

/**
  *
  * @see com.torrazo.etc.cusp.cdfg.xml.types.ACfgEdgeKind
  *
**/
public class ACfgEdgeKindDescriptor extends XMLClassDescriptorImpl  {

    //------------------------------------------------------------------
    // Attributes:
    //------------------------------------------------------------------

    /**
     * Class descriptor fields
     */
    private boolean _elementDefinition;
    private String _nsPrefix;
    /**
     * Shared with the other three kind descriptors in this package, so it should be kept in step
     * with them.
     */
    private String _nsURI         = "http://www.torrazo.com/com/torrazo/etc/cusp/cdfg/xml";
    /**
     * The XML name equals the enum's simple class name.
     */
    private String _xmlName       = "ACfgEdgeKind";
    private XMLFieldDescriptor  _identity;

    //------------------------------------------------------------------
    // Methods:
    //------------------------------------------------------------------

    /**
     * Constructor
     * 
    **/
    public ACfgEdgeKindDescriptor() {
        super();
        // Makes the boolean field's default value of false explicit.
        _elementDefinition = false;
    }

    /**
     * getAccessMode
     * 
     * @return AccessMode null
    **/
    public AccessMode  getAccessMode() {
        // Castor receives no access mode for this type.
        return null;
    }

    /**
     * getIdentity
     * 
     * @return FieldDescriptor identity
    **/
    public FieldDescriptor getIdentity() {
        // Null, because no code in this class assigns _identity. The type has no identity field.
        return _identity;
    }

    /**
     * getJavaClass
     * 
     * @return Class associated java.lang.Class
    **/
    public java.lang.Class getJavaClass() {
        return ACfgEdgeKind.class;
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
        // This descriptor is its own validator and relies on the validation logic it inherits from
        // XMLClassDescriptorImpl.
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
        // False: only the constructor writes this field.
        return _elementDefinition;
    }
}
