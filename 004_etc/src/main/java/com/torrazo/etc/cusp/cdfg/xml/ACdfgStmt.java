package com.torrazo.etc.cusp.cdfg.xml;

import java.util.Vector;

/**
 * A statement and its operations.
 */
@SuppressWarnings("serial")
public class ACdfgStmt implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    /**
     * Null means unset; no setter in this class checks this string.
     */
    private java.lang.String _string;

    /**
     * Stored by reference, so the caller and this statement share one location object.
     */
    private com.torrazo.etc.cusp.cdfg.xml.ALocation _aLocation;

    /**
     * Statement operations
     */
    private java.util.Vector<com.torrazo.etc.cusp.cdfg.xml.ACdfgOp> _aCdfgOpList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ACdfgStmt() {
        super();
        // The list is created here and never replaced, so the list accessors never see null.
        this._aCdfgOpList = new Vector<com.torrazo.etc.cusp.cdfg.xml.ACdfgOp>();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vACdfgOp
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addACdfgOp(
            final com.torrazo.etc.cusp.cdfg.xml.ACdfgOp vACdfgOp)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end; duplicates and null are accepted and nothing is checked.
        this._aCdfgOpList.addElement(vACdfgOp);
    }

    /**
     * 
     * 
     * @param index
     * @param vACdfgOp
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addACdfgOp(
            final int index,
            final com.torrazo.etc.cusp.cdfg.xml.ACdfgOp vACdfgOp)
    throws java.lang.IndexOutOfBoundsException {
        // Index may equal size() to append; anything beyond that makes Vector throw
        // IndexOutOfBoundsException.
        this._aCdfgOpList.add(index, vACdfgOp);
    }

    /**
     * Method enumerateACdfgOp.
     * 
     * @return an Enumeration over all
     * com.torrazo.etc.cusp.cdfg.xml.ACdfgOp elements
     */
    public java.util.Enumeration<com.torrazo.etc.cusp.cdfg.xml.ACdfgOp> enumerateACdfgOp(
    ) {
        // The enumeration reads the live list, so changes made while iterating show through.
        return this._aCdfgOpList.elements();
    }

    /**
     * Method getACdfgOp.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * com.torrazo.etc.cusp.cdfg.xml.ACdfgOp at the given index
     */
    public com.torrazo.etc.cusp.cdfg.xml.ACdfgOp getACdfgOp(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index >= this._aCdfgOpList.size())) {
            // For an empty list the message reads "[0..-1]" because size() - 1 is -1.
            throw new IndexOutOfBoundsException("getACdfgOp: Index value '" + index + "' not in range [0.." + (this._aCdfgOpList.size() - 1) + "]");
        }

        // The cast is redundant given the generic type and has no effect.
        return _aCdfgOpList.get(index);
    }

    /**
     * Method getACdfgOp.Returns the contents of the collection in
     * an Array.  <p>Note:  Just in case the collection contents
     * are changing in another thread, we pass a 0-length Array of
     * the correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public com.torrazo.etc.cusp.cdfg.xml.ACdfgOp[] getACdfgOp(
    ) {
        com.torrazo.etc.cusp.cdfg.xml.ACdfgOp[] array = new com.torrazo.etc.cusp.cdfg.xml.ACdfgOp[0];
        // A zero-length seed makes toArray allocate an array of exactly the current size, so the
        // result is a new array each call.
        return this._aCdfgOpList.toArray(array);
    }

    /**
     * Method getACdfgOpCount.
     * 
     * @return the size of this collection
     */
    public int getACdfgOpCount(
    ) {
        return this._aCdfgOpList.size();
    }

    /**
     * Returns the value of field 'ALocation'.
     * 
     * @return the value of field 'ALocation'.
     */
    public com.torrazo.etc.cusp.cdfg.xml.ALocation getALocation(
    ) {
        return this._aLocation;
    }

    /**
     * Returns the value of field 'Id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * Returns the value of field 'String'.
     * 
     * @return the value of field 'String'.
     */
    public java.lang.String getString(
    ) {
        return this._string;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException when
     * objects within the object tree are not valid according to
     * the schema
     * @throws org.exolab.castor.xml.ValidationException if the
     * object is an invalid according to the schema
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if the
     * object is an invalid according to the schema
     * @throws org.exolab.castor.xml.MarshalException when
     * objects within the object tree are not valid according to
     * the schema
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeACdfgOp.
     * 
     * @param vACdfgOp
     * @return true if the object was removed from the collection.
     */
    public boolean removeACdfgOp(
            final com.torrazo.etc.cusp.cdfg.xml.ACdfgOp vACdfgOp) {
        // Removes only the first element equal to the argument, comparing with equals; further
        // duplicates remain.
        return _aCdfgOpList.remove(vACdfgOp);
    }

    /**
     * Method removeACdfgOpAt.
     * 
     * @param index
     * @return the element removed from the collection
     */
    public com.torrazo.etc.cusp.cdfg.xml.ACdfgOp removeACdfgOpAt(
            final int index) {
        // This path has no bounds check of its own; the Vector throws for a bad index.
        java.lang.Object obj = this._aCdfgOpList.remove(index);
        return (com.torrazo.etc.cusp.cdfg.xml.ACdfgOp) obj;
    }

    public void removeAllACdfgOp(
    ) {
        // Empties the list in place; arrays returned earlier keep their elements.
        this._aCdfgOpList.clear();
    }

    /**
     * 
     * 
     * @param index
     * @param vACdfgOp
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setACdfgOp(
            final int index,
            final com.torrazo.etc.cusp.cdfg.xml.ACdfgOp vACdfgOp)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index >= this._aCdfgOpList.size())) {
            // The index must already exist; unlike add(index, ...), set cannot extend the list.
            throw new IndexOutOfBoundsException("setACdfgOp: Index value '" + index + "' not in range [0.." + (this._aCdfgOpList.size() - 1) + "]");
        }

        this._aCdfgOpList.set(index, vACdfgOp);
    }

    /**
     * 
     * 
     * @param vACdfgOpArray
     */
    public void setACdfgOp(
            final com.torrazo.etc.cusp.cdfg.xml.ACdfgOp[] vACdfgOpArray) {
        //-- copy array
        _aCdfgOpList.clear();

        // Clearing comes first, so a null array throws only after the old ops are gone and the
        // list is left empty.
        for (int i = 0; i < vACdfgOpArray.length; i++) {
                // Array entries are added in order, null included; the array itself is not kept.
                this._aCdfgOpList.add(vACdfgOpArray[i]);
        }
    }

    /**
     * Sets the value of field 'ALocation'.
     * 
     * @param aLocation the value of field 'ALocation'.
     */
    public void setALocation(
            final com.torrazo.etc.cusp.cdfg.xml.ALocation aLocation) {
        this._aLocation = aLocation;
    }

    /**
     * Sets the value of field 'Id'.
     * 
     * @param id the value of field 'Id'.
     */
    public void setId(
            final java.lang.String id) {
        // Any string is accepted, and uniqueness is not enforced here.
        this._id = id;
    }

    /**
     * Sets the value of field 'String'.
     * 
     * @param string the value of field 'String'.
     */
    public void setString(
            final java.lang.String string) {
        // Null clears the text.
        this._string = string;
    }

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled com.torrazo.etc.cusp.cdfg.xml.ACdfgStmt
     */
    public static com.torrazo.etc.cusp.cdfg.xml.ACdfgStmt unmarshal(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Throws MarshalException or ValidationException for bad input; no partial object is
        // returned.
        return (com.torrazo.etc.cusp.cdfg.xml.ACdfgStmt) org.exolab.castor.xml.Unmarshaller.unmarshal(com.torrazo.etc.cusp.cdfg.xml.ACdfgStmt.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Validation is delegated entirely to the Castor descriptors for this class.
        validator.validate(this);
    }

}
