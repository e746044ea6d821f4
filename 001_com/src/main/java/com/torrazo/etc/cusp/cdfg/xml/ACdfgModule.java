package com.torrazo.etc.cusp.cdfg.xml;

import java.util.Vector;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class ACdfgModule.
 */
public class ACdfgModule implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * The identifier of this control data flow graph module.
	 */
	private java.lang.String _id;

	/**
	 * The name of this control data flow graph module.
	 */
	private java.lang.String _name;

	/**
	 * The source location the control data flow graph module is
	 * extracted from.
	 */
	private ALocation _aLocation;

	/**
	 * The collection of control data flow graphs.
	 */
	private java.util.Vector _aCdfgFuncList;

	/**
	 * The collection of control flow edges.
	 */
	private java.util.Vector _aCfgEdgeList;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public ACdfgModule() {
		super();
		// Both lists are created here and never replaced, so they are never null; a module with
		// nothing added has zero functions and zero edges.
		_aCdfgFuncList = new Vector();
		// Edges are held at module level, next to the functions, not inside any single ACdfgFunc.
		_aCfgEdgeList = new Vector();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * 
	 * 
	 * @param vACdfgFunc
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the
	 *             collection
	 */
	public void addACdfgFunc(final ACdfgFunc vACdfgFunc)
			throws java.lang.IndexOutOfBoundsException {
		// Appends, so functions keep insertion order; a null function is stored as it is.
		this._aCdfgFuncList.addElement(vACdfgFunc);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vACdfgFunc
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the
	 *             collection
	 */
	public void addACdfgFunc(final int index, final ACdfgFunc vACdfgFunc)
			throws java.lang.IndexOutOfBoundsException {
		// Later functions shift up by one. Index must be 0..size, where size appends; otherwise
		// Vector throws ArrayIndexOutOfBoundsException.
		this._aCdfgFuncList.insertElementAt(vACdfgFunc, index);
	}

	/**
	 * 
	 * 
	 * @param vACfgEdge
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the
	 *             collection
	 */
	public void addACfgEdge(final ACfgEdge vACfgEdge)
			throws java.lang.IndexOutOfBoundsException {
		// Appends, so edges keep insertion order; a null edge is stored as it is.
		this._aCfgEdgeList.addElement(vACfgEdge);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vACfgEdge
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the
	 *             collection
	 */
	public void addACfgEdge(final int index, final ACfgEdge vACfgEdge)
			throws java.lang.IndexOutOfBoundsException {
		// Later edges shift up by one. Index must be 0..size; other values make Vector throw.
		this._aCfgEdgeList.insertElementAt(vACfgEdge, index);
	}

	/**
	 * Method enumerateACdfgFunc.
	 * 
	 * @return an Enumeration over all ACdfgFunc elements
	 */
	public java.util.Enumeration enumerateACdfgFunc() {
		// Iterates the live Vector, so changes made during iteration show up in the enumeration.
		return this._aCdfgFuncList.elements();
	}

	/**
	 * Method enumerateACfgEdge.
	 * 
	 * @return an Enumeration over all ACfgEdge elements
	 */
	public java.util.Enumeration enumerateACfgEdge() {
		// Iterates the live edge Vector, with the same rule as the function enumeration.
		return this._aCfgEdgeList.elements();
	}

	/**
	 * Returns the value of field 'aLocation'. The field 'aLocation'
	 * has the following description: The source location the
	 * control data flow graph module is extracted from.
	 * 
	 * @return the value of field 'ALocation'.
	 */
	public ALocation getALocation() {
		return this._aLocation;
	}

	/**
	 * Method getACdfgFunc.
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the
	 *             collection
	 * @return the value of the ACdfgFunc at the given index
	 */
	public ACdfgFunc getACdfgFunc(final int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._aCdfgFuncList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (ACdfgFunc) _aCdfgFuncList.elementAt(index);
	}

	/**
	 * Method getACdfgFunc.Returns the contents of the collection in
	 * an Array.
	 * 
	 * @return this collection as an Array
	 */
	public ACdfgFunc[] getACdfgFunc() {
		// A fresh array each call; the ACdfgFunc elements are shared, not copied.
		final int size = this._aCdfgFuncList.size();
		final ACdfgFunc[] mArray = new ACdfgFunc[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (ACdfgFunc) _aCdfgFuncList
					.elementAt(index);
		}

		return mArray;
	}

	/**
	 * Method getACdfgFuncCount.
	 * 
	 * @return the size of this collection
	 */
	public int getACdfgFuncCount() {
		return this._aCdfgFuncList.size();
	}

	/**
	 * Method getACfgEdge.
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the
	 *             collection
	 * @return the value of the ACfgEdge at the given index
	 */
	public ACfgEdge getACfgEdge(final int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._aCfgEdgeList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (ACfgEdge) _aCfgEdgeList.elementAt(index);
	}

	/**
	 * Method getACfgEdge.Returns the contents of the collection in
	 * an Array.
	 * 
	 * @return this collection as an Array
	 */
	public ACfgEdge[] getACfgEdge() {
		// A fresh array each call; the ACfgEdge elements are shared, not copied.
		final int size = this._aCfgEdgeList.size();
		final ACfgEdge[] mArray = new ACfgEdge[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (ACfgEdge) _aCfgEdgeList
					.elementAt(index);
		}

		return mArray;
	}

	/**
	 * Method getACfgEdgeCount.
	 * 
	 * @return the size of this collection
	 */
	public int getACfgEdgeCount() {
		return this._aCfgEdgeList.size();
	}

	/**
	 * Returns the value of field 'id'. The field 'id' has the
	 * following description: The identifier of this control data
	 * flow graph module.
	 * 
	 * @return the value of field 'Id'.
	 */
	public java.lang.String getId() {
		return this._id;
	}

	/**
	 * Returns the value of field 'name'. The field 'name' has the
	 * following description: The name of this control data flow
	 * graph module.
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
			// Any ValidationException is turned into false, so the cause is lost here.
			validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is
	 *             thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according
	 *             to the schema
	 */
	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// The output content is decided by Castor's Marshaller for this class.
		Marshaller.marshal(this, out);
	}

	/**
	 * @param handler
	 * @throws java.io.IOException
	 *             if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according
	 *             to the schema
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is
	 *             thrown during marshaling
	 */
	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeACdfgFunc.
	 * 
	 * @param index
	 * @return the element removed from the collection
	 */
	public ACdfgFunc removeACdfgFunc(final int index) {
		// The function is read first so it can be returned; an invalid index throws before any
		// removal.
		final java.lang.Object obj = this._aCdfgFuncList
				.elementAt(index);
		this._aCdfgFuncList.removeElementAt(index);
		return (ACdfgFunc) obj;
	}

	/**
	 * Method removeACfgEdge.
	 * 
	 * @param index
	 * @return the element removed from the collection
	 */
	public ACfgEdge removeACfgEdge(final int index) {
		// The edge is read first so it can be returned; an invalid index throws before the list
		// changes.
		final java.lang.Object obj = this._aCfgEdgeList.elementAt(index);
		this._aCfgEdgeList.removeElementAt(index);
		return (ACfgEdge) obj;
	}

	public void removeAllACdfgFunc() {
		// Clears only the functions; edges that belong with those functions stay in the edge list.
		this._aCdfgFuncList.removeAllElements();
	}

	public void removeAllACfgEdge() {
		// Clears only the edges; the functions are left untouched.
		this._aCfgEdgeList.removeAllElements();
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vACdfgFunc
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the
	 *             collection
	 */
	public void setACdfgFunc(final int index, final ACdfgFunc vACdfgFunc)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._aCdfgFuncList.size()) {
			throw new IndexOutOfBoundsException();
		}
		this._aCdfgFuncList.setElementAt(vACdfgFunc, index);
	}

	/**
	 * 
	 * 
	 * @param ACdfgFuncArray
	 */
	public void setACdfgFunc(final ACdfgFunc[] ACdfgFuncArray) {
		// -- copy array
		this._aCdfgFuncList.removeAllElements();
		// The existing functions are removed before the loop, so a null array leaves the list
		// empty and then throws NullPointerException.
		for (int i = 0; i < ACdfgFuncArray.length; i++) {
			this._aCdfgFuncList.addElement(ACdfgFuncArray[i]);
		}
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vACfgEdge
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the
	 *             collection
	 */
	public void setACfgEdge(final int index, final ACfgEdge vACfgEdge)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._aCfgEdgeList.size()) {
			throw new IndexOutOfBoundsException();
		}
		this._aCfgEdgeList.setElementAt(vACfgEdge, index);
	}

	/**
	 * 
	 * 
	 * @param ACfgEdgeArray
	 */
	public void setACfgEdge(final ACfgEdge[] ACfgEdgeArray) {
		// -- copy array
		this._aCfgEdgeList.removeAllElements();
		// The old edges are removed first; a null array leaves the list empty before the
		// NullPointerException.
		for (int i = 0; i < ACfgEdgeArray.length; i++) {
			this._aCfgEdgeList.addElement(ACfgEdgeArray[i]);
		}
	}

	/**
	 * Sets the value of field 'aLocation'. The field 'aLocation'
	 * has the following description: The source location the
	 * control data flow graph module is extracted from.
	 * 
	 * @param aLocation
	 *            the value of field 'aLocation'.
	 */
	public void setALocation(final ALocation aLocation) {
		this._aLocation = aLocation;
	}

	/**
	 * Sets the value of field 'id'. The field 'id' has the
	 * following description: The identifier of this control data
	 * flow graph module.
	 * 
	 * @param id
	 *            the value of field 'id'.
	 */
	public void setId(final java.lang.String id) {
		this._id = id;
	}

	/**
	 * Sets the value of field 'name'. The field 'name' has the
	 * following description: The name of this control data flow
	 * graph module.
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
	 *             if object is null or if any SAXException is
	 *             thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according
	 *             to the schema
	 * @return the unmarshaled object.
	 */
	public static java.lang.Object unmarshal(final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// The declared return type is Object, so callers still need to cast; a different root type
		// makes this cast throw ClassCastException.
		return (ACdfgModule) Unmarshaller.unmarshal(
						ACdfgModule.class, reader);
	}

	/**
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according
	 *             to the schema
	 */
	public void validate()
			throws org.exolab.castor.xml.ValidationException {
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		// Validation goes through a new Castor Validator each time.
		validator.validate(this);
	}

}
