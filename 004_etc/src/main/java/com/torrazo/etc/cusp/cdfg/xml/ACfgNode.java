package com.torrazo.etc.cusp.cdfg.xml;

import java.util.Vector;

/**
 * A node in the control-flow graph; contains a list of statements
 * and edges.
 */
@SuppressWarnings("serial")
public class ACfgNode implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    /**
     * Node kind identifier
     */
    private com.torrazo.etc.cusp.cdfg.xml.types.ACfgNodeKind _kind;

    /**
     * Paired with _has_modDist; the int alone cannot show whether a distance was given.
     */
    private int _modDist;

    /**
     * keeps track of state for field: _modDist
     */
    private boolean _has_modDist;

    /**
     * Shared reference; setALocation does not copy.
     */
    private com.torrazo.etc.cusp.cdfg.xml.ALocation _aLocation;

    /**
     * Node attributes
     */
    private com.torrazo.etc.cusp.cdfg.xml.ACfgNodeAttributes _aCfgNodeAttributes;

    /**
     * Statements of this node
     */
    private java.util.Vector<com.torrazo.etc.cusp.cdfg.xml.ACdfgStmt> _aCdfgStmtList;

    /**
     * Edges of this node
     */
    private java.util.Vector<com.torrazo.etc.cusp.cdfg.xml.ACdfgEdge> _aCdfgEdgeList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ACfgNode() {
        super();
        // Both lists are built here and never reassigned, so the getters never return null.
        this._aCdfgStmtList = new Vector<com.torrazo.etc.cusp.cdfg.xml.ACdfgStmt>();
        // Edges are stored apart from statements; the two lists are independent.
        this._aCdfgEdgeList = new Vector<com.torrazo.etc.cusp.cdfg.xml.ACdfgEdge>();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vACdfgEdge
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addACdfgEdge(
            final com.torrazo.etc.cusp.cdfg.xml.ACdfgEdge vACdfgEdge)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end; null and duplicate edges are accepted.
        this._aCdfgEdgeList.addElement(vACdfgEdge);
    }

    /**
     * 
     * 
     * @param index
     * @param vACdfgEdge
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addACdfgEdge(
            final int index,
            final com.torrazo.etc.cusp.cdfg.xml.ACdfgEdge vACdfgEdge)
    throws java.lang.IndexOutOfBoundsException {
        // Valid indexes run from 0 to size() inclusive; larger ones throw.
        this._aCdfgEdgeList.add(index, vACdfgEdge);
    }

    /**
     * 
     * 
     * @param vACdfgStmt
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addACdfgStmt(
            final com.torrazo.etc.cusp.cdfg.xml.ACdfgStmt vACdfgStmt)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end with no duplicate check.
        this._aCdfgStmtList.addElement(vACdfgStmt);
    }

    /**
     * 
     * 
     * @param index
     * @param vACdfgStmt
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addACdfgStmt(
            final int index,
            final com.torrazo.etc.cusp.cdfg.xml.ACdfgStmt vACdfgStmt)
    throws java.lang.IndexOutOfBoundsException {
        // Inserting shifts later statements right by one; for example, inserting at index 1 into
        // [a,b] gives [a,new,b].
        this._aCdfgStmtList.add(index, vACdfgStmt);
    }

    public void deleteModDist(
    ) {
        // Only clears the flag; getModDist keeps returning the old value.
        this._has_modDist= false;
    }

    /**
     * Method enumerateACdfgEdge.
     * 
     * @return an Enumeration over all
     * com.torrazo.etc.cusp.cdfg.xml.ACdfgEdge elements
     */
    public java.util.Enumeration<com.torrazo.etc.cusp.cdfg.xml.ACdfgEdge> enumerateACdfgEdge(
    ) {
        // The enumeration reflects later changes to the edge list.
        return this._aCdfgEdgeList.elements();
    }

    /**
     * Method enumerateACdfgStmt.
     * 
     * @return an Enumeration over all
     * com.torrazo.etc.cusp.cdfg.xml.ACdfgStmt elements
     */
    public java.util.Enumeration<com.torrazo.etc.cusp.cdfg.xml.ACdfgStmt> enumerateACdfgStmt(
    ) {
        // The enumeration reflects later changes to the statement list.
        return this._aCdfgStmtList.elements();
    }

    /**
     * Method getACdfgEdge.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * com.torrazo.etc.cusp.cdfg.xml.ACdfgEdge at the given index
     */
    public com.torrazo.etc.cusp.cdfg.xml.ACdfgEdge getACdfgEdge(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index >= this._aCdfgEdgeList.size())) {
            // An empty list shows the range "[0..-1]".
            throw new IndexOutOfBoundsException("getACdfgEdge: Index value '" + index + "' not in range [0.." + (this._aCdfgEdgeList.size() - 1) + "]");
        }

        // The cast has no effect given the generic type.
        return _aCdfgEdgeList.get(index);
    }

    /**
     * Method getACdfgEdge.Returns the contents of the collection in
     * an Array.  <p>Note:  Just in case the collection contents
     * are changing in another thread, we pass a 0-length Array of
     * the correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public com.torrazo.etc.cusp.cdfg.xml.ACdfgEdge[] getACdfgEdge(
    ) {
        com.torrazo.etc.cusp.cdfg.xml.ACdfgEdge[] array = new com.torrazo.etc.cusp.cdfg.xml.ACdfgEdge[0];
        // A new array of exact size is returned; changing it does not change the node.
        return this._aCdfgEdgeList.toArray(array);
    }

    /**
     * Method getACdfgEdgeCount.
     * 
     * @return the size of this collection
     */
    public int getACdfgEdgeCount(
    ) {
        // The count is for edges only, not for statements.
        return this._aCdfgEdgeList.size();
    }

    /**
     * Method getACdfgStmt.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * com.torrazo.etc.cusp.cdfg.xml.ACdfgStmt at the given index
     */
    public com.torrazo.etc.cusp.cdfg.xml.ACdfgStmt getACdfgStmt(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index >= this._aCdfgStmtList.size())) {
            // Same bounds rule as the edge getter; an empty list always throws.
            throw new IndexOutOfBoundsException("getACdfgStmt: Index value '" + index + "' not in range [0.." + (this._aCdfgStmtList.size() - 1) + "]");
        }

        // The element is returned by reference, so changes to it change the node.
        return _aCdfgStmtList.get(index);
    }

    /**
     * Method getACdfgStmt.Returns the contents of the collection in
     * an Array.  <p>Note:  Just in case the collection contents
     * are changing in another thread, we pass a 0-length Array of
     * the correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public com.torrazo.etc.cusp.cdfg.xml.ACdfgStmt[] getACdfgStmt(
    ) {
        com.torrazo.etc.cusp.cdfg.xml.ACdfgStmt[] array = new com.torrazo.etc.cusp.cdfg.xml.ACdfgStmt[0];
        // Each call returns a fresh exact-size copy of the statement list.
        return this._aCdfgStmtList.toArray(array);
    }

    /**
     * Method getACdfgStmtCount.
     * 
     * @return the size of this collection
     */
    public int getACdfgStmtCount(
    ) {
        // The count is for statements only.
        return this._aCdfgStmtList.size();
    }

    /**
     * Returns the value of field 'ACfgNodeAttributes'.
     * 
     * @return the value of field 'ACfgNodeAttributes'.
     */
    public com.torrazo.etc.cusp.cdfg.xml.ACfgNodeAttributes getACfgNodeAttributes(
    ) {
        // May be null; this object is created only through setACfgNodeAttributes.
        return this._aCfgNodeAttributes;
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
     * Returns the value of field 'Kind'.
     * 
     * @return the value of field 'Kind'.
     */
    public com.torrazo.etc.cusp.cdfg.xml.types.ACfgNodeKind getKind(
    ) {
        return this._kind;
    }

    /**
     * Returns the value of field 'ModDist'.
     * 
     * @return the value of field 'ModDist'.
     */
    public int getModDist(
    ) {
        // Returns 0 or a stale value unless hasModDist() is true.
        return this._modDist;
    }

    /**
     * Method hasModDist.
     * 
     * @return true if ModDist has been set
     */
    public boolean hasModDist(
    ) {
        // This flag alone decides presence; a 0 value can be genuine.
        return this._has_modDist;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Any validation failure becomes a plain false.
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
        // Validation runs before output, so a bad nested statement or edge fails the whole node.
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
     * Method removeACdfgEdge.
     * 
     * @param vACdfgEdge
     * @return true if the object was removed from the collection.
     */
    public boolean removeACdfgEdge(
            final com.torrazo.etc.cusp.cdfg.xml.ACdfgEdge vACdfgEdge) {
        // Equality follows the element's equals; the first match is removed.
        return _aCdfgEdgeList.remove(vACdfgEdge);
    }

    /**
     * Method removeACdfgEdgeAt.
     * 
     * @param index
     * @return the element removed from the collection
     */
    public com.torrazo.etc.cusp.cdfg.xml.ACdfgEdge removeACdfgEdgeAt(
            final int index) {
        // A bad index throws from the Vector, since there is no explicit check here.
        java.lang.Object obj = this._aCdfgEdgeList.remove(index);
        return (com.torrazo.etc.cusp.cdfg.xml.ACdfgEdge) obj;
    }

    /**
     * Method removeACdfgStmt.
     * 
     * @param vACdfgStmt
     * @return true if the object was removed from the collection.
     */
    public boolean removeACdfgStmt(
            final com.torrazo.etc.cusp.cdfg.xml.ACdfgStmt vACdfgStmt) {
        // Only the first matching statement is removed.
        return _aCdfgStmtList.remove(vACdfgStmt);
    }

    /**
     * Method removeACdfgStmtAt.
     * 
     * @param index
     * @return the element removed from the collection
     */
    public com.torrazo.etc.cusp.cdfg.xml.ACdfgStmt removeACdfgStmtAt(
            final int index) {
        // Later statements shift left by one.
        java.lang.Object obj = this._aCdfgStmtList.remove(index);
        return (com.torrazo.etc.cusp.cdfg.xml.ACdfgStmt) obj;
    }

    public void removeAllACdfgEdge(
    ) {
        // Clears edges only; statements stay.
        this._aCdfgEdgeList.clear();
    }

    public void removeAllACdfgStmt(
    ) {
        // Clears statements only; edges stay.
        this._aCdfgStmtList.clear();
    }

    /**
     * 
     * 
     * @param index
     * @param vACdfgEdge
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setACdfgEdge(
            final int index,
            final com.torrazo.etc.cusp.cdfg.xml.ACdfgEdge vACdfgEdge)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index >= this._aCdfgEdgeList.size())) {
            // Replacing cannot grow the list; use addACdfgEdge to extend it.
            throw new IndexOutOfBoundsException("setACdfgEdge: Index value '" + index + "' not in range [0.." + (this._aCdfgEdgeList.size() - 1) + "]");
        }

        // The old edge is replaced in place and not returned.
        this._aCdfgEdgeList.set(index, vACdfgEdge);
    }

    /**
     * 
     * 
     * @param vACdfgEdgeArray
     */
    public void setACdfgEdge(
            final com.torrazo.etc.cusp.cdfg.xml.ACdfgEdge[] vACdfgEdgeArray) {
        //-- copy array
        _aCdfgEdgeList.clear();

        // The list is cleared before the copy, so a null array leaves no edges behind.
        for (int i = 0; i < vACdfgEdgeArray.length; i++) {
                // Only the references are copied, so the array's edges are shared with the caller.
                this._aCdfgEdgeList.add(vACdfgEdgeArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vACdfgStmt
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setACdfgStmt(
            final int index,
            final com.torrazo.etc.cusp.cdfg.xml.ACdfgStmt vACdfgStmt)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index >= this._aCdfgStmtList.size())) {
            // The index must lie in [0, size-1].
            throw new IndexOutOfBoundsException("setACdfgStmt: Index value '" + index + "' not in range [0.." + (this._aCdfgStmtList.size() - 1) + "]");
        }

        // The statement is replaced in place; the old one is not returned.
        this._aCdfgStmtList.set(index, vACdfgStmt);
    }

    /**
     * 
     * 
     * @param vACdfgStmtArray
     */
    public void setACdfgStmt(
            final com.torrazo.etc.cusp.cdfg.xml.ACdfgStmt[] vACdfgStmtArray) {
        //-- copy array
        _aCdfgStmtList.clear();

        // The old statements are gone before the copy, and null entries are kept.
        for (int i = 0; i < vACdfgStmtArray.length; i++) {
                // Keeps the array order.
                this._aCdfgStmtList.add(vACdfgStmtArray[i]);
        }
    }

    /**
     * Sets the value of field 'ACfgNodeAttributes'.
     * 
     * @param aCfgNodeAttributes the value of field
     * 'ACfgNodeAttributes'.
     */
    public void setACfgNodeAttributes(
            final com.torrazo.etc.cusp.cdfg.xml.ACfgNodeAttributes aCfgNodeAttributes) {
        // Stored by reference; null is accepted.
        this._aCfgNodeAttributes = aCfgNodeAttributes;
    }

    /**
     * Sets the value of field 'ALocation'.
     * 
     * @param aLocation the value of field 'ALocation'.
     */
    public void setALocation(
            final com.torrazo.etc.cusp.cdfg.xml.ALocation aLocation) {
        // Stored by reference; null is accepted.
        this._aLocation = aLocation;
    }

    /**
     * Sets the value of field 'Id'.
     * 
     * @param id the value of field 'Id'.
     */
    public void setId(
            final java.lang.String id) {
        // No uniqueness check is made.
        this._id = id;
    }

    /**
     * Sets the value of field 'Kind'.
     * 
     * @param kind the value of field 'Kind'.
     */
    public void setKind(
            final com.torrazo.etc.cusp.cdfg.xml.types.ACfgNodeKind kind) {
        // Null is accepted until validation.
        this._kind = kind;
    }

    /**
     * Sets the value of field 'ModDist'.
     * 
     * @param modDist the value of field 'ModDist'.
     */
    public void setModDist(
            final int modDist) {
        this._modDist = modDist;
        // Setting the value marks it present, 0 included.
        this._has_modDist = true;
    }

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled com.torrazo.etc.cusp.cdfg.xml.ACfgNode
     */
    public static com.torrazo.etc.cusp.cdfg.xml.ACfgNode unmarshal(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The caller owns the returned node tree.
        return (com.torrazo.etc.cusp.cdfg.xml.ACfgNode) org.exolab.castor.xml.Unmarshaller.unmarshal(com.torrazo.etc.cusp.cdfg.xml.ACfgNode.class, reader);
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
        // Castor checks the node and its nested content.
        validator.validate(this);
    }

}
