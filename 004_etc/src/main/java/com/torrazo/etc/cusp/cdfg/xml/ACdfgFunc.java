package com.torrazo.etc.cusp.cdfg.xml;

/**
 * Class ACdfgFunc.
 * 
 */
public class ACdfgFunc implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _aLocation.
	 */
	private com.torrazo.etc.cusp.cdfg.xml.ALocation _aLocation;

	/**
	 * Field _aCfgNodeList.
	 */
	private java.util.Vector<com.torrazo.etc.cusp.cdfg.xml.ACfgNode> _aCfgNodeList;

	/**
	 * Field _id.
	 */
	private java.lang.String _id;

	/**
	 * Field _name.
	 */
	private java.lang.String _name;

	/**
	 * Field _proto.
	 */
	private java.lang.String _proto;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public ACdfgFunc() {
		super();
		// The node list is created once and never reassigned, so it is never null.
		this._aCfgNodeList = new java.util.Vector<com.torrazo.etc.cusp.cdfg.xml.ACfgNode>();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * 
	 * 
	 * @param vACfgNode
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addACfgNode(final com.torrazo.etc.cusp.cdfg.xml.ACfgNode vACfgNode) throws java.lang.IndexOutOfBoundsException {
		// Appends in order. Duplicates and null nodes are accepted.
		this._aCfgNodeList.addElement(vACfgNode);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vACfgNode
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addACfgNode(final int index, final com.torrazo.etc.cusp.cdfg.xml.ACfgNode vACfgNode) throws java.lang.IndexOutOfBoundsException {
		// Index may equal size to append. Outside 0..size, Vector throws
		// ArrayIndexOutOfBoundsException, not the formatted message.
		this._aCfgNodeList.add(index, vACfgNode);
	}

	/**
	 * Method enumerateACfgNode.
	 * 
	 * @return an Enumeration over all
	 *         com.torrazo.etc.cusp.cdfg.xml.ACfgNode elements
	 */
	public java.util.Enumeration<com.torrazo.etc.cusp.cdfg.xml.ACfgNode> enumerateACfgNode() {
		// A live enumeration over the list. Changing the node list while enumerating can skip or
		// repeat nodes without any exception.
		return this._aCfgNodeList.elements();
	}

	/**
	 * Method getACfgNode.
	 * 
	 * @param index
	 * @return the value of the com.torrazo.etc.cusp.cdfg.xml.ACfgNode at the
	 *         given index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public com.torrazo.etc.cusp.cdfg.xml.ACfgNode getACfgNode(final int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= this._aCfgNodeList.size()) {
			// For an empty list the reported range is [0..-1].
			throw new IndexOutOfBoundsException(
					"getACfgNode: Index value '" + index + "' not in range [0.." + (this._aCfgNodeList.size() - 1)
							+ "]");
		}

		return _aCfgNodeList.get(index);
	}

	/**
	 * Method getACfgNode.Returns the contents of the collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public com.torrazo.etc.cusp.cdfg.xml.ACfgNode[] getACfgNode() {
		// The zero-length array makes toArray return a new ACfgNode[] of exact size. The nodes
		// inside are shared with the list.
		final com.torrazo.etc.cusp.cdfg.xml.ACfgNode[] array = new com.torrazo.etc.cusp.cdfg.xml.ACfgNode[0];
		return this._aCfgNodeList
				.toArray(array);
	}

	/**
	 * Method getACfgNodeCount.
	 * 
	 * @return the size of this collection
	 */
	public int getACfgNodeCount() {
		return this._aCfgNodeList.size();
	}

	/**
	 * Returns the value of field 'aLocation'.
	 * 
	 * @return the value of field 'ALocation'.
	 */
	public com.torrazo.etc.cusp.cdfg.xml.ALocation getALocation() {
		return this._aLocation;
	}

	/**
	 * Returns the value of field 'id'.
	 * 
	 * @return the value of field 'Id'.
	 */
	public java.lang.String getId() {
		return this._id;
	}

	/**
	 * Returns the value of field 'name'.
	 * 
	 * @return the value of field 'Name'.
	 */
	public java.lang.String getName() {
		return this._name;
	}

	/**
	 * Returns the value of field 'proto'.
	 * 
	 * @return the value of field 'Proto'.
	 */
	public java.lang.String getProto() {
		return this._proto;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			// The validation detail is dropped. Call validate() to get the exception.
			return false;
		}
		return true;
	}

	/**
	 * 
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * 
	 * 
	 * @param handler
	 * @throws java.io.IOException
	 *             if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 */
	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException,
			org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * 
	 * 
	 * @param vACfgNode
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeACfgNode(final com.torrazo.etc.cusp.cdfg.xml.ACfgNode vACfgNode) {
		// Removes only the first node equal by equals(). Returns false if none matched.
		return _aCfgNodeList.remove(vACfgNode);
	}

	/**
	 * Method removeACfgNodeAt.
	 * 
	 * @param index
	 * @return the element removed from the collection
	 */
	public com.torrazo.etc.cusp.cdfg.xml.ACfgNode removeACfgNodeAt(final int index) {
		// Relies on Vector's own check, which throws ArrayIndexOutOfBoundsException for a bad
		// index.
		final java.lang.Object obj = this._aCfgNodeList.remove(index);
		return (com.torrazo.etc.cusp.cdfg.xml.ACfgNode) obj;
	}

	public void removeAllACfgNode() {
		this._aCfgNodeList.clear();
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vACfgNode
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setACfgNode(final int index, final com.torrazo.etc.cusp.cdfg.xml.ACfgNode vACfgNode)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= this._aCfgNodeList.size()) {
			// Replacement needs an existing slot. index == size is refused here, unlike
			// addACfgNode(int, ...).
			throw new IndexOutOfBoundsException(
					"setACfgNode: Index value '" + index + "' not in range [0.." + (this._aCfgNodeList.size() - 1)
							+ "]");
		}

		this._aCfgNodeList.set(index, vACfgNode);
	}

	/**
	 * 
	 * 
	 * @param vACfgNodeArray
	 */
	public void setACfgNode(final com.torrazo.etc.cusp.cdfg.xml.ACfgNode[] vACfgNodeArray) {
		// -- copy array
		_aCfgNodeList.clear();

		// The list was cleared before this loop. A null array throws NullPointerException and
		// leaves the function with no nodes.
		for (int i = 0; i < vACfgNodeArray.length; i++) {
			this._aCfgNodeList.add(vACfgNodeArray[i]);
		}
	}

	/**
	 * Sets the value of field 'aLocation'.
	 * 
	 * @param aLocation
	 *            the value of field 'aLocation'.
	 */
	public void setALocation(final com.torrazo.etc.cusp.cdfg.xml.ALocation aLocation) {
		// Stored by reference. Changes to the passed location are seen here.
		this._aLocation = aLocation;
	}

	/**
	 * Sets the value of field 'id'.
	 * 
	 * @param id
	 *            the value of field 'id'.
	 */
	public void setId(final java.lang.String id) {
		this._id = id;
	}

	/**
	 * Sets the value of field 'name'.
	 * 
	 * @param name
	 *            the value of field 'name'.
	 */
	public void setName(final java.lang.String name) {
		this._name = name;
	}

	/**
	 * Sets the value of field 'proto'.
	 * 
	 * @param proto
	 *            the value of field 'proto'.
	 */
	public void setProto(final java.lang.String proto) {
		this._proto = proto;
	}

	/**
	 * Method unmarshal.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @return the unmarshaled com.torrazo.etc.cusp.cdfg.xml.ACdfgFunc
	 */
	public static com.torrazo.etc.cusp.cdfg.xml.ACdfgFunc unmarshal(final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// The cast fails with ClassCastException if the root element does not map to ACdfgFunc.
		return (com.torrazo.etc.cusp.cdfg.xml.ACdfgFunc) org.exolab.castor.xml.Unmarshaller.unmarshal(
				com.torrazo.etc.cusp.cdfg.xml.ACdfgFunc.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
