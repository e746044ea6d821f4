package com.torrazo.etc.cusp.cdfg.xml;

/**
 * Class ACdfg.
 * 
 */
public class ACdfg implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _aCdfgModuleList.
	 */
	private java.util.Vector<com.torrazo.etc.cusp.cdfg.xml.ACdfgModule> _aCdfgModuleList;

	/**
	 * Field _id.
	 */
	private java.lang.String _id;

	/**
	 * Field _name.
	 */
	private java.lang.String _name;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public ACdfg() {
		super();
		// The list is created here and never reassigned, so list methods never see a null field.
		this._aCdfgModuleList = new java.util.Vector<com.torrazo.etc.cusp.cdfg.xml.ACdfgModule>();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * 
	 * 
	 * @param vACdfgModule
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addACdfgModule(final com.torrazo.etc.cusp.cdfg.xml.ACdfgModule vACdfgModule) throws java.lang.IndexOutOfBoundsException {
		// Appends at the end. Duplicates and null entries are accepted as they are, and entries
		// are kept in insertion order.
		this._aCdfgModuleList.addElement(vACdfgModule);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vACdfgModule
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addACdfgModule(final int index, final com.torrazo.etc.cusp.cdfg.xml.ACdfgModule vACdfgModule)
			throws java.lang.IndexOutOfBoundsException {
		// Index may equal the current size, which appends. Any index below 0 or above the size
		// makes Vector throw ArrayIndexOutOfBoundsException. There is no explicit check here, so
		// the message differs from getACdfgModule.
		this._aCdfgModuleList.add(index, vACdfgModule);
	}

	/**
	 * Method enumerateACdfgModule.
	 * 
	 * @return an Enumeration over all
	 *         com.torrazo.etc.cusp.cdfg.xml.ACdfgModule elements
	 */
	public java.util.Enumeration<com.torrazo.etc.cusp.cdfg.xml.ACdfgModule> enumerateACdfgModule() {
		// The enumeration reads the live list and takes no snapshot. Adding or removing modules
		// while it is in use can skip or repeat entries, and no ConcurrentModificationException
		// warns of this.
		return this._aCdfgModuleList.elements();
	}

	/**
	 * Method getACdfgModule.
	 * 
	 * @param index
	 * @return the value of the com.torrazo.etc.cusp.cdfg.xml.ACdfgModule at the
	 *         given index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public com.torrazo.etc.cusp.cdfg.xml.ACdfgModule getACdfgModule(final int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= this._aCdfgModuleList.size()) {
			// On an empty list the message reads range [0..-1], because size() - 1 is -1.
			throw new IndexOutOfBoundsException(
					"getACdfgModule: Index value '" + index + "' not in range [0.." + (this._aCdfgModuleList.size() - 1)
							+ "]");
		}

		return _aCdfgModuleList.get(index);
	}

	/**
	 * Method getACdfgModule.Returns the contents of the collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public com.torrazo.etc.cusp.cdfg.xml.ACdfgModule[] getACdfgModule() {
		// A zero-length array makes toArray allocate a new ACdfgModule[] of exact size. Callers
		// get a new array each time, but its elements are the same module objects held in the
		// list.
		final com.torrazo.etc.cusp.cdfg.xml.ACdfgModule[] array = new com.torrazo.etc.cusp.cdfg.xml.ACdfgModule[0];
		return this._aCdfgModuleList
				.toArray(array);
	}

	/**
	 * Method getACdfgModuleCount.
	 * 
	 * @return the size of this collection
	 */
	public int getACdfgModuleCount() {
		return this._aCdfgModuleList.size();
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
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			// Any ValidationException is swallowed and only reported as false. Call validate() to
			// see which constraint failed.
			validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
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
	 * @param vACdfgModule
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeACdfgModule(final com.torrazo.etc.cusp.cdfg.xml.ACdfgModule vACdfgModule) {
		// Matches by equals() and removes only the first equal entry. Later duplicates stay.
		return _aCdfgModuleList.remove(vACdfgModule);
	}

	/**
	 * Method removeACdfgModuleAt.
	 * 
	 * @param index
	 * @return the element removed from the collection
	 */
	public com.torrazo.etc.cusp.cdfg.xml.ACdfgModule removeACdfgModuleAt(final int index) {
		// There is no explicit bounds check here. Vector throws ArrayIndexOutOfBoundsException for
		// an index outside 0..size-1.
		final java.lang.Object obj = this._aCdfgModuleList.remove(index);
		return (com.torrazo.etc.cusp.cdfg.xml.ACdfgModule) obj;
	}

	public void removeAllACdfgModule() {
		this._aCdfgModuleList.clear();
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vACdfgModule
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setACdfgModule(final int index, final com.torrazo.etc.cusp.cdfg.xml.ACdfgModule vACdfgModule)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= this._aCdfgModuleList.size()) {
			// Only existing slots can be replaced. index == size is rejected here, although
			// addACdfgModule(int, ...) accepts it.
			throw new IndexOutOfBoundsException(
					"setACdfgModule: Index value '" + index + "' not in range [0.." + (this._aCdfgModuleList.size() - 1)
							+ "]");
		}

		this._aCdfgModuleList.set(index, vACdfgModule);
	}

	/**
	 * 
	 * 
	 * @param vACdfgModuleArray
	 */
	public void setACdfgModule(final com.torrazo.etc.cusp.cdfg.xml.ACdfgModule[] vACdfgModuleArray) {
		// -- copy array
		_aCdfgModuleList.clear();

		// The list is cleared before the array is read. A null array throws NullPointerException
		// after clearing, so the list is left empty. Null elements are copied in as they are.
		for (int i = 0; i < vACdfgModuleArray.length; i++) {
			this._aCdfgModuleList.add(vACdfgModuleArray[i]);
		}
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
	 * Method unmarshal.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @return the unmarshaled com.torrazo.etc.cusp.cdfg.xml.ACdfg
	 */
	public static com.torrazo.etc.cusp.cdfg.xml.ACdfg unmarshal(final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// The cast holds only when the document's root maps to ACdfg. Otherwise it throws
		// ClassCastException after parsing.
		return (com.torrazo.etc.cusp.cdfg.xml.ACdfg) org.exolab.castor.xml.Unmarshaller.unmarshal(
				com.torrazo.etc.cusp.cdfg.xml.ACdfg.class, reader);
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
