package com.torrazo.etc.cusp.cdfg.xml;

import java.util.Vector;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class ACdfgFunc.
 */
public class ACdfgFunc implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * The identifier of this control flow graph.
	 */
	private java.lang.String _id;

	/**
	 * The name of this control flow graph.
	 */
	private java.lang.String _name;

	/**
	 * The thread ID to which this function has been assigned.
	 */
	private int _thread;

	/**
	 * keeps track of state for field: _thread
	 */
	private boolean _has_thread;

	/**
	 * The source location the control flow graph is extracted from.
	 */
	private ALocation _aLocation;

	/**
	 * The collection of control flow graph nodes.
	 */
	private java.util.Vector _aCfgNodeList;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public ACdfgFunc() {
		super();
		// The list is created here and never replaced, so the node collection is never null; an
		// unset list reads as empty, with count 0 and a zero-length array.
		_aCfgNodeList = new Vector();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * 
	 * 
	 * @param vACfgNode
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the
	 *             collection
	 */
	public void addACfgNode(final ACfgNode vACfgNode)
			throws java.lang.IndexOutOfBoundsException {
		// Appends at the end, so nodes keep insertion order. A null argument is stored as it is,
		// and a later array copy will hold null in that slot.
		this._aCfgNodeList.addElement(vACfgNode);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vACfgNode
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the
	 *             collection
	 */
	public void addACfgNode(final int index, final ACfgNode vACfgNode)
			throws java.lang.IndexOutOfBoundsException {
		// Vector.insertElementAt shifts later nodes up by one. Index must be 0..size, where size
		// appends; anything else throws ArrayIndexOutOfBoundsException, a subclass of
		// IndexOutOfBoundsException.
		this._aCfgNodeList.insertElementAt(vACfgNode, index);
	}

	/**
	 * Method deleteThread.
	 */
	public void deleteThread() {
		// Only the presence flag is cleared; _thread keeps its old number, so getThread still
		// returns it. Callers must check hasThread first.
		this._has_thread = false;
	}

	/**
	 * Method enumerateACfgNode.
	 * 
	 * @return an Enumeration over all ACfgNode elements
	 */
	public java.util.Enumeration enumerateACfgNode() {
		// The Enumeration runs over the live Vector, so adding or removing nodes while it is in
		// use changes what it yields.
		return this._aCfgNodeList.elements();
	}

	/**
	 * Returns the value of field 'aLocation'. The field 'aLocation'
	 * has the following description: The source location the control
	 * flow
	 * graph is extracted from.
	 * 
	 * @return the value of field 'ALocation'.
	 */
	public ALocation getALocation() {
		return this._aLocation;
	}

	/**
	 * Method getACfgNode.
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the
	 *             collection
	 * @return the value of the ACfgNode at the given index
	 */
	public ACfgNode getACfgNode(final int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._aCfgNodeList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (ACfgNode) _aCfgNodeList.elementAt(index);
	}

	/**
	 * Method getACfgNode.Returns the contents of the collection in
	 * an Array.
	 * 
	 * @return this collection as an Array
	 */
	public ACfgNode[] getACfgNode() {
		// Builds a new array on every call. Writing into the returned array does not change this
		// object, but the ACfgNode objects in it are shared.
		final int size = this._aCfgNodeList.size();
		final ACfgNode[] mArray = new ACfgNode[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (ACfgNode) _aCfgNodeList
					.elementAt(index);
		}

		return mArray;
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
	 * Returns the value of field 'id'. The field 'id' has the
	 * following description: The identifier of this control flow
	 * graph.
	 * 
	 * @return the value of field 'Id'.
	 */
	public java.lang.String getId() {
		return this._id;
	}

	/**
	 * Returns the value of field 'name'. The field 'name' has the
	 * following description: The name of this control flow graph.
	 * 
	 * @return the value of field 'Name'.
	 */
	public java.lang.String getName() {
		return this._name;
	}

	/**
	 * Returns the value of field 'thread'. The field 'thread' has
	 * the following description: The thread ID to which this
	 * function has been assigned.
	 * 
	 * @return the value of field 'Thread'.
	 */
	public int getThread() {
		// The value is meaningful only when hasThread is true; otherwise it is 0 or a number left
		// by a deleteThread call.
		return this._thread;
	}

	/**
	 * Method hasThread.
	 * 
	 * @return true if the field 'thread' has been set
	 */
	public boolean hasThread() {
		return this._has_thread;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// A ValidationException becomes false and its message is lost; call validate directly to
		// see why the object failed.
		try {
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
		// Castor's Marshaller decides which fields and elements are written; this class only hands
		// itself over.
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
	 * Method removeACfgNode.
	 * 
	 * @param index
	 * @return the element removed from the collection
	 */
	public ACfgNode removeACfgNode(final int index) {
		// The node is read before removal so it can be returned. A bad index throws from elementAt
		// before anything is removed.
		final java.lang.Object obj = this._aCfgNodeList.elementAt(index);
		this._aCfgNodeList.removeElementAt(index);
		return (ACfgNode) obj;
	}

	public void removeAllACfgNode() {
		// Empties the list in place; the Vector itself is kept.
		this._aCfgNodeList.removeAllElements();
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vACfgNode
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the
	 *             collection
	 */
	public void setACfgNode(final int index, final ACfgNode vACfgNode)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._aCfgNodeList.size()) {
			throw new IndexOutOfBoundsException();
		}
		this._aCfgNodeList.setElementAt(vACfgNode, index);
	}

	/**
	 * 
	 * 
	 * @param ACfgNodeArray
	 */
	public void setACfgNode(final ACfgNode[] ACfgNodeArray) {
		// -- copy array
		this._aCfgNodeList.removeAllElements();
		// The old contents are cleared before copying, so a null array throws only after the
		// existing nodes are gone. Null elements are copied as they are.
		for (int i = 0; i < ACfgNodeArray.length; i++) {
			this._aCfgNodeList.addElement(ACfgNodeArray[i]);
		}
	}

	/**
	 * Sets the value of field 'aLocation'. The field 'aLocation'
	 * has the following description: The source location the
	 * control flow graph is extracted from.
	 * 
	 * @param aLocation
	 *            the value of field 'aLocation'.
	 */
	public void setALocation(final ALocation aLocation) {
		this._aLocation = aLocation;
	}

	/**
	 * Sets the value of field 'id'. The field 'id' has the
	 * following description: The identifier of this control flow
	 * graph.
	 * 
	 * @param id
	 *            the value of field 'id'.
	 */
	public void setId(final java.lang.String id) {
		this._id = id;
	}

	/**
	 * Sets the value of field 'name'. The field 'name' has the
	 * following description: The name of this control flow graph.
	 * 
	 * @param name
	 *            the value of field 'name'.
	 */
	public void setName(final java.lang.String name) {
		this._name = name;
	}

	/**
	 * Sets the value of field 'thread'. The field 'thread' has the
	 * following description: The thread ID to which this function
	 * has been assigned.
	 * 
	 * @param thread
	 *            the value of field 'thread'.
	 */
	public void setThread(final int thread) {
		this._thread = thread;
		// Setting any value, 0 included, marks the thread as present; only deleteThread clears the
		// mark.
		this._has_thread = true;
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
		// The return type is Object, so callers must cast the result to ACdfgFunc. The cast here
		// throws ClassCastException if Castor returns any other type.
		return (ACdfgFunc) Unmarshaller.unmarshal(
						ACdfgFunc.class, reader);
	}

	/**
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according
	 *             to the schema
	 */
	public void validate()
			throws org.exolab.castor.xml.ValidationException {
		// A new Validator is made on each call, so no state is kept between validations.
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
