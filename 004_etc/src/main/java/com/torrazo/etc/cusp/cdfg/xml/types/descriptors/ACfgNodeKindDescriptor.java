/*
 * Supplies Castor with the XML binding of the ACfgNodeKind enumeration. Castor reads this
 * descriptor while marshalling or unmarshalling values of that type. The accessors return fixed
 * values from the fields below: XML name, namespace, Java class and validator. The class registers
 * no field descriptors and marks the type as not being an element definition.
 */
package com.torrazo.etc.cusp.cdfg.xml.types.descriptors;

import com.torrazo.etc.cusp.cdfg.xml.types.ACfgNodeKind;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;

/**
  *
  * @see com.torrazo.etc.cusp.cdfg.xml.types.ACfgNodeKind
  *
**/
public class ACfgNodeKindDescriptor extends XMLClassDescriptorImpl  {

    //------------------------------------------------------------------
    // Attributes:
    //------------------------------------------------------------------

    /**
     * Class descriptor fields
     */
    private boolean _elementDefinition;
    private String _nsPrefix;
    /**
     * Same URI as the other three kind descriptors in this package. Changing it in only one of
     * them would separate that type from the rest.
     */
    private String _nsURI         = "http://www.torrazo.com/com/torrazo/etc/cusp/cdfg/xml";
    /**
     * Named after the enum's simple class name.
     */
    private String _xmlName       = "ACfgNodeKind";
    private XMLFieldDescriptor  _identity;

    //------------------------------------------------------------------
    // Methods:
    //------------------------------------------------------------------

    /**
     * Constructor
     * 
    **/
    public ACfgNodeKindDescriptor() {
        super();
        // Repeats the boolean field's default of false so that the setting is visible.
        _elementDefinition = false;
    }

    /**
     * getAccessMode
     * 
     * @return AccessMode null
    **/
    public AccessMode  getAccessMode() {
        // Leaves the access mode for this type unset.
        return null;
    }

    /**
     * getIdentity
     * 
     * @return FieldDescriptor identity
    **/
    public FieldDescriptor getIdentity() {
        // This class never assigns _identity, so the value returned is null.
        return _identity;
    }

    /**
     * getJavaClass
     * 
     * @return Class associated java.lang.Class
    **/
    public java.lang.Class getJavaClass() {
        return ACfgNodeKind.class;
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
        // Returning this means ACfgNodeKind values are validated by the logic inherited from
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
        // Always false, as nothing after the constructor changes the field.
        return _elementDefinition;
    }
}
