/*
 * Describes the ACdfgEdgeKind enumeration to the Castor XML framework, which consults this
 * descriptor when marshalling or unmarshalling values of that type. Each getter returns a fixed
 * setting held in the fields below: XML name, namespace, Java class and validator. The class adds
 * no field descriptors and reports that it is not an element definition.
 */
package com.torrazo.etc.cusp.cdfg.xml.types.descriptors;

import com.torrazo.etc.cusp.cdfg.xml.types.ACdfgEdgeKind;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;

/**
  *
  * @see com.torrazo.etc.cusp.cdfg.xml.types.ACdfgEdgeKind
  *
**/
public class ACdfgEdgeKindDescriptor extends XMLClassDescriptorImpl  {

    //------------------------------------------------------------------
    // Attributes:
    //------------------------------------------------------------------

    /**
     * Class descriptor fields
     */
    private boolean _elementDefinition;
    private String _nsPrefix;
    /**
     * The four kind descriptors in this package share this namespace URI, so changing it here
     * alone would move this type into a different namespace from the others.
     */
    private String _nsURI         = "http://www.torrazo.com/com/torrazo/etc/cusp/cdfg/xml";
    /**
     * The XML name is the same as the enum's simple class name.
     */
    private String _xmlName       = "ACdfgEdgeKind";
    private XMLFieldDescriptor  _identity;

    //------------------------------------------------------------------
    // Methods:
    //------------------------------------------------------------------

    /**
     * Constructor
     * 
    **/
    public ACdfgEdgeKindDescriptor() {
        super();
        // The boolean field already defaults to false, so this assignment only makes the choice
        // visible.
        _elementDefinition = false;
    }

    /**
     * getAccessMode
     * 
     * @return AccessMode null
    **/
    public AccessMode  getAccessMode() {
        // Returning null gives Castor no access mode for this type.
        return null;
    }

    /**
     * getIdentity
     * 
     * @return FieldDescriptor identity
    **/
    public FieldDescriptor getIdentity() {
        // Nothing in this class assigns _identity, so this returns null and the type has no
        // identity field.
        return _identity;
    }

    /**
     * getJavaClass
     * 
     * @return Class associated java.lang.Class
    **/
    public java.lang.Class getJavaClass() {
        return ACdfgEdgeKind.class;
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
        // The descriptor acts as its own validator, so values of this type are checked by the
        // validation logic inherited from XMLClassDescriptorImpl.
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
        // Stays false because the constructor sets it and nothing changes it later.
        return _elementDefinition;
    }
}
