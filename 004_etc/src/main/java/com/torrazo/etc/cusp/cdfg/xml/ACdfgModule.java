package com.torrazo.etc.cusp.cdfg.xml;

/**
 * Class ACdfgModule.
 * 
 */
public class ACdfgModule implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _aCdfgFuncList.
	 */
	private java.util.Vector<com.torrazo.etc.cusp.cdfg.xml.ACdfgFunc> _aCdfgFuncList;

	/**
	 * Field _aCfgEdgeList.
	 */
	private java.util.Vector<com.torrazo.etc.cusp.cdfg.xml.ACfgEdge> _aCfgEdgeList;

	/**
	 * Field _aFunctionUnitList.
	 */
	private java.util.Vector<com.torrazo.etc.cusp.cdfg.xml.AFunctionUnit> _aFunctionUnitList;

	/**
	 * Field _aLocation.
	 */
	private com.torrazo.etc.cusp.cdfg.xml.ALocation _aLocation;

	/**
	 * Field _aVariableList.
	 */
	private java.util.Vector<com.torrazo.etc.cusp.cdfg.xml.AVariable> _aVariableList;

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

	public ACdfgModule() {
		super();
		// All four lists are created here and never reassigned, so none is ever null.
		this._aVariableList = new java.util.Vector<com.torrazo.etc.cusp.cdfg.xml.AVariable>();
		this._aFunctionUnitList = new java.util.Vector<com.torrazo.etc.cusp.cdfg.xml.AFunctionUnit>();
		this._aCdfgFuncList = new java.util.Vector<com.torrazo.etc.cusp.cdfg.xml.ACdfgFunc>();
		this._aCfgEdgeList = new java.util.Vector<com.torrazo.etc.cusp.cdfg.xml.ACfgEdge>();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * 
	 * 
	 * @param vACdfgFunc
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addACdfgFunc(final com.torrazo.etc.cusp.cdfg.xml.ACdfgFunc vACdfgFunc) throws java.lang.IndexOutOfBoundsException {
		// Appends in order and accepts duplicates and null.
		this._aCdfgFuncList.addElement(vACdfgFunc);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vACdfgFunc
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addACdfgFunc(final int index, final com.torrazo.etc.cusp.cdfg.xml.ACdfgFunc vACdfgFunc)
			throws java.lang.IndexOutOfBoundsException {
		// Index 0..size inclusive. Other values make Vector throw ArrayIndexOutOfBoundsException.
		this._aCdfgFuncList.add(index, vACdfgFunc);
	}

	/**
	 * 
	 * 
	 * @param vACfgEdge
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addACfgEdge(final com.torrazo.etc.cusp.cdfg.xml.ACfgEdge vACfgEdge) throws java.lang.IndexOutOfBoundsException {
		// Appends in order. No check links the edge to functions in this module.
		this._aCfgEdgeList.addElement(vACfgEdge);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vACfgEdge
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addACfgEdge(final int index, final com.torrazo.etc.cusp.cdfg.xml.ACfgEdge vACfgEdge)
			throws java.lang.IndexOutOfBoundsException {
		// Index 0..size inclusive. Other values throw from Vector without the formatted message.
		this._aCfgEdgeList.add(index, vACfgEdge);
	}

	/**
	 * 
	 * 
	 * @param vAFunctionUnit
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addAFunctionUnit(final com.torrazo.etc.cusp.cdfg.xml.AFunctionUnit vAFunctionUnit) throws java.lang.IndexOutOfBoundsException {
		// Appends. Duplicates and null are accepted.
		this._aFunctionUnitList.addElement(vAFunctionUnit);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vAFunctionUnit
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addAFunctionUnit(final int index, final com.torrazo.etc.cusp.cdfg.xml.AFunctionUnit vAFunctionUnit)
			throws java.lang.IndexOutOfBoundsException {
		// Index 0..size inclusive. size appends.
		this._aFunctionUnitList.add(index, vAFunctionUnit);
	}

	/**
	 * 
	 * 
	 * @param vAVariable
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addAVariable(final com.torrazo.etc.cusp.cdfg.xml.AVariable vAVariable) throws java.lang.IndexOutOfBoundsException {
		// Appends. Duplicates and null are accepted.
		this._aVariableList.addElement(vAVariable);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vAVariable
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addAVariable(final int index, final com.torrazo.etc.cusp.cdfg.xml.AVariable vAVariable)
			throws java.lang.IndexOutOfBoundsException {
		// Index 0..size inclusive. Other values throw ArrayIndexOutOfBoundsException from Vector.
		this._aVariableList.add(index, vAVariable);
	}

	/**
	 * Method enumerateACdfgFunc.
	 * 
	 * @return an Enumeration over all
	 *         com.torrazo.etc.cusp.cdfg.xml.ACdfgFunc elements
	 */
	public java.util.Enumeration<com.torrazo.etc.cusp.cdfg.xml.ACdfgFunc> enumerateACdfgFunc() {
		// A live enumeration. Adding or removing functions meanwhile can skip or repeat entries
		// with no exception.
		return this._aCdfgFuncList.elements();
	}

	/**
	 * Method enumerateACfgEdge.
	 * 
	 * @return an Enumeration over all
	 *         com.torrazo.etc.cusp.cdfg.xml.ACfgEdge elements
	 */
	public java.util.Enumeration<com.torrazo.etc.cusp.cdfg.xml.ACfgEdge> enumerateACfgEdge() {
		// A live enumeration over edges. It is not protected against changes made while iterating.
		return this._aCfgEdgeList.elements();
	}

	/**
	 * Method enumerateAFunctionUnit.
	 * 
	 * @return an Enumeration over all
	 *         com.torrazo.etc.cusp.cdfg.xml.AFunctionUnit elements
	 */
	public java.util.Enumeration<com.torrazo.etc.cusp.cdfg.xml.AFunctionUnit> enumerateAFunctionUnit() {
		// A live enumeration. Changes made during iteration are not detected.
		return this._aFunctionUnitList.elements();
	}

	/**
	 * Method enumerateAVariable.
	 * 
	 * @return an Enumeration over all
	 *         com.torrazo.etc.cusp.cdfg.xml.AVariable elements
	 */
	public java.util.Enumeration<com.torrazo.etc.cusp.cdfg.xml.AVariable> enumerateAVariable() {
		// A live enumeration. Changes made during iteration are not detected.
		return this._aVariableList.elements();
	}

	/**
	 * Method getACdfgFunc.
	 * 
	 * @param index
	 * @return the value of the com.torrazo.etc.cusp.cdfg.xml.ACdfgFunc at the
	 *         given index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public com.torrazo.etc.cusp.cdfg.xml.ACdfgFunc getACdfgFunc(final int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= this._aCdfgFuncList.size()) {
			// With no functions the message shows the range [0..-1].
			throw new IndexOutOfBoundsException(
					"getACdfgFunc: Index value '" + index + "' not in range [0.." + (this._aCdfgFuncList.size() - 1)
							+ "]");
		}

		return _aCdfgFuncList.get(index);
	}

	/**
	 * Method getACdfgFunc.Returns the contents of the collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public com.torrazo.etc.cusp.cdfg.xml.ACdfgFunc[] getACdfgFunc() {
		// A zero-length array gives a new, exactly sized ACdfgFunc[]. Its elements are shared with
		// the list.
		final com.torrazo.etc.cusp.cdfg.xml.ACdfgFunc[] array = new com.torrazo.etc.cusp.cdfg.xml.ACdfgFunc[0];
		return this._aCdfgFuncList
				.toArray(array);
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
	 * @return the value of the com.torrazo.etc.cusp.cdfg.xml.ACfgEdge at the
	 *         given index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public com.torrazo.etc.cusp.cdfg.xml.ACfgEdge getACfgEdge(final int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= this._aCfgEdgeList.size()) {
			// With no edges the message shows [0..-1].
			throw new IndexOutOfBoundsException(
					"getACfgEdge: Index value '" + index + "' not in range [0.." + (this._aCfgEdgeList.size() - 1)
							+ "]");
		}

		return _aCfgEdgeList.get(index);
	}

	/**
	 * Method getACfgEdge.Returns the contents of the collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public com.torrazo.etc.cusp.cdfg.xml.ACfgEdge[] getACfgEdge() {
		// Returns a new array holding the same edge objects.
		final com.torrazo.etc.cusp.cdfg.xml.ACfgEdge[] array = new com.torrazo.etc.cusp.cdfg.xml.ACfgEdge[0];
		return this._aCfgEdgeList
				.toArray(array);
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
	 * Method getAFunctionUnit.
	 * 
	 * @param index
	 * @return the value of the com.torrazo.etc.cusp.cdfg.xml.AFunctionUnit at the
	 *         given index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public com.torrazo.etc.cusp.cdfg.xml.AFunctionUnit getAFunctionUnit(final int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= this._aFunctionUnitList.size()) {
			// With no units the message shows [0..-1].
			throw new IndexOutOfBoundsException(
					"getAFunctionUnit: Index value '" + index + "' not in range [0.."
							+ (this._aFunctionUnitList.size() - 1) + "]");
		}

		return _aFunctionUnitList.get(index);
	}

	/**
	 * Method getAFunctionUnit.Returns the contents of the collection in an
	 * Array.
	 * 
	 * @return this collection as an Array
	 */
	public com.torrazo.etc.cusp.cdfg.xml.AFunctionUnit[] getAFunctionUnit() {
		// Returns a new array holding the same unit objects.
		final com.torrazo.etc.cusp.cdfg.xml.AFunctionUnit[] array = new com.torrazo.etc.cusp.cdfg.xml.AFunctionUnit[0];
		return this._aFunctionUnitList
				.toArray(array);
	}

	/**
	 * Method getAFunctionUnitCount.
	 * 
	 * @return the size of this collection
	 */
	public int getAFunctionUnitCount() {
		return this._aFunctionUnitList.size();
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
	 * Method getAVariable.
	 * 
	 * @param index
	 * @return the value of the com.torrazo.etc.cusp.cdfg.xml.AVariable at the
	 *         given index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public com.torrazo.etc.cusp.cdfg.xml.AVariable getAVariable(final int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= this._aVariableList.size()) {
			// With no variables the message shows [0..-1].
			throw new IndexOutOfBoundsException(
					"getAVariable: Index value '" + index + "' not in range [0.." + (this._aVariableList.size() - 1)
							+ "]");
		}

		return _aVariableList.get(index);
	}

	/**
	 * Method getAVariable.Returns the contents of the collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public com.torrazo.etc.cusp.cdfg.xml.AVariable[] getAVariable() {
		// Returns a new array holding the same variable objects.
		final com.torrazo.etc.cusp.cdfg.xml.AVariable[] array = new com.torrazo.etc.cusp.cdfg.xml.AVariable[0];
		return this._aVariableList
				.toArray(array);
	}

	/**
	 * Method getAVariableCount.
	 * 
	 * @return the size of this collection
	 */
	public int getAVariableCount() {
		return this._aVariableList.size();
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
			validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			// Drops the exception detail. Use validate() to learn which rule failed.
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
	 * @param vACdfgFunc
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeACdfgFunc(final com.torrazo.etc.cusp.cdfg.xml.ACdfgFunc vACdfgFunc) {
		// Removes only the first entry equal by equals().
		return _aCdfgFuncList.remove(vACdfgFunc);
	}

	/**
	 * Method removeACdfgFuncAt.
	 * 
	 * @param index
	 * @return the element removed from the collection
	 */
	public com.torrazo.etc.cusp.cdfg.xml.ACdfgFunc removeACdfgFuncAt(final int index) {
		// Relies on Vector's check, which throws ArrayIndexOutOfBoundsException for an index
		// outside 0..size-1.
		final java.lang.Object obj = this._aCdfgFuncList.remove(index);
		return (com.torrazo.etc.cusp.cdfg.xml.ACdfgFunc) obj;
	}

	/**
	 * 
	 * 
	 * @param vACfgEdge
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeACfgEdge(final com.torrazo.etc.cusp.cdfg.xml.ACfgEdge vACfgEdge) {
		// Removes only the first equal edge. Later duplicates stay.
		return _aCfgEdgeList.remove(vACfgEdge);
	}

	/**
	 * Method removeACfgEdgeAt.
	 * 
	 * @param index
	 * @return the element removed from the collection
	 */
	public com.torrazo.etc.cusp.cdfg.xml.ACfgEdge removeACfgEdgeAt(final int index) {
		// A bad index throws ArrayIndexOutOfBoundsException from Vector.
		final java.lang.Object obj = this._aCfgEdgeList.remove(index);
		return (com.torrazo.etc.cusp.cdfg.xml.ACfgEdge) obj;
	}

	/**
	 * 
	 * 
	 * @param vAFunctionUnit
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeAFunctionUnit(final com.torrazo.etc.cusp.cdfg.xml.AFunctionUnit vAFunctionUnit) {
		// Removes only the first equal unit.
		return _aFunctionUnitList.remove(vAFunctionUnit);
	}

	/**
	 * Method removeAFunctionUnitAt.
	 * 
	 * @param index
	 * @return the element removed from the collection
	 */
	public com.torrazo.etc.cusp.cdfg.xml.AFunctionUnit removeAFunctionUnitAt(final int index) {
		// A bad index throws ArrayIndexOutOfBoundsException from Vector.
		final java.lang.Object obj = this._aFunctionUnitList.remove(index);
		return (com.torrazo.etc.cusp.cdfg.xml.AFunctionUnit) obj;
	}

	/**
	 * 
	 * 
	 * @param vAVariable
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeAVariable(final com.torrazo.etc.cusp.cdfg.xml.AVariable vAVariable) {
		// Removes only the first equal variable.
		return _aVariableList.remove(vAVariable);
	}

	/**
	 * Method removeAVariableAt.
	 * 
	 * @param index
	 * @return the element removed from the collection
	 */
	public com.torrazo.etc.cusp.cdfg.xml.AVariable removeAVariableAt(final int index) {
		// A bad index throws ArrayIndexOutOfBoundsException from Vector.
		final java.lang.Object obj = this._aVariableList.remove(index);
		return (com.torrazo.etc.cusp.cdfg.xml.AVariable) obj;
	}

	public void removeAllACdfgFunc() {
		// Clears only the function list. Edges, units and variables are kept.
		this._aCdfgFuncList.clear();
	}

	public void removeAllACfgEdge() {
		// Clears only the edge list. Functions, units and variables are kept.
		this._aCfgEdgeList.clear();
	}

	public void removeAllAFunctionUnit() {
		// Clears only the unit list. Functions, edges and variables are kept.
		this._aFunctionUnitList.clear();
	}

	public void removeAllAVariable() {
		// Clears only the variable list. Functions, edges and units are kept.
		this._aVariableList.clear();
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vACdfgFunc
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setACdfgFunc(final int index, final com.torrazo.etc.cusp.cdfg.xml.ACdfgFunc vACdfgFunc)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= this._aCdfgFuncList.size()) {
			// Only existing slots can be replaced. index == size is rejected.
			throw new IndexOutOfBoundsException(
					"setACdfgFunc: Index value '" + index + "' not in range [0.." + (this._aCdfgFuncList.size() - 1)
							+ "]");
		}

		this._aCdfgFuncList.set(index, vACdfgFunc);
	}

	/**
	 * 
	 * 
	 * @param vACdfgFuncArray
	 */
	public void setACdfgFunc(final com.torrazo.etc.cusp.cdfg.xml.ACdfgFunc[] vACdfgFuncArray) {
		// -- copy array
		_aCdfgFuncList.clear();

		// The list was already cleared. A null array throws NullPointerException and leaves no
		// functions.
		for (int i = 0; i < vACdfgFuncArray.length; i++) {
			this._aCdfgFuncList.add(vACdfgFuncArray[i]);
		}
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vACfgEdge
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setACfgEdge(final int index, final com.torrazo.etc.cusp.cdfg.xml.ACfgEdge vACfgEdge)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= this._aCfgEdgeList.size()) {
			// Only existing slots can be replaced. index == size is rejected.
			throw new IndexOutOfBoundsException(
					"setACfgEdge: Index value '" + index + "' not in range [0.." + (this._aCfgEdgeList.size() - 1)
							+ "]");
		}

		this._aCfgEdgeList.set(index, vACfgEdge);
	}

	/**
	 * 
	 * 
	 * @param vACfgEdgeArray
	 */
	public void setACfgEdge(final com.torrazo.etc.cusp.cdfg.xml.ACfgEdge[] vACfgEdgeArray) {
		// -- copy array
		_aCfgEdgeList.clear();

		// The list was already cleared. A null array throws NullPointerException and leaves no
		// edges.
		for (int i = 0; i < vACfgEdgeArray.length; i++) {
			this._aCfgEdgeList.add(vACfgEdgeArray[i]);
		}
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vAFunctionUnit
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setAFunctionUnit(final int index, final com.torrazo.etc.cusp.cdfg.xml.AFunctionUnit vAFunctionUnit)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= this._aFunctionUnitList.size()) {
			// Only existing slots can be replaced. index == size is rejected.
			throw new IndexOutOfBoundsException(
					"setAFunctionUnit: Index value '" + index + "' not in range [0.."
							+ (this._aFunctionUnitList.size() - 1) + "]");
		}

		this._aFunctionUnitList.set(index, vAFunctionUnit);
	}

	/**
	 * 
	 * 
	 * @param vAFunctionUnitArray
	 */
	public void setAFunctionUnit(final com.torrazo.etc.cusp.cdfg.xml.AFunctionUnit[] vAFunctionUnitArray) {
		// -- copy array
		_aFunctionUnitList.clear();

		// The list was already cleared. A null array throws NullPointerException and leaves no
		// units.
		for (int i = 0; i < vAFunctionUnitArray.length; i++) {
			this._aFunctionUnitList.add(vAFunctionUnitArray[i]);
		}
	}

	/**
	 * Sets the value of field 'aLocation'.
	 * 
	 * @param aLocation
	 *            the value of field 'aLocation'.
	 */
	public void setALocation(final com.torrazo.etc.cusp.cdfg.xml.ALocation aLocation) {
		// Stored by reference, so later changes to the location show here.
		this._aLocation = aLocation;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vAVariable
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setAVariable(final int index, final com.torrazo.etc.cusp.cdfg.xml.AVariable vAVariable)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= this._aVariableList.size()) {
			// Only existing slots can be replaced. index == size is rejected.
			throw new IndexOutOfBoundsException(
					"setAVariable: Index value '" + index + "' not in range [0.." + (this._aVariableList.size() - 1)
							+ "]");
		}

		this._aVariableList.set(index, vAVariable);
	}

	/**
	 * 
	 * 
	 * @param vAVariableArray
	 */
	public void setAVariable(final com.torrazo.etc.cusp.cdfg.xml.AVariable[] vAVariableArray) {
		// -- copy array
		_aVariableList.clear();

		// The list was already cleared. A null array throws NullPointerException and leaves no
		// variables.
		for (int i = 0; i < vAVariableArray.length; i++) {
			this._aVariableList.add(vAVariableArray[i]);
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
	 * @return the unmarshaled com.torrazo.etc.cusp.cdfg.xml.ACdfgModule
	 */
	public static com.torrazo.etc.cusp.cdfg.xml.ACdfgModule unmarshal(final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Throws ClassCastException after parsing if the root element does not map to ACdfgModule.
		return (com.torrazo.etc.cusp.cdfg.xml.ACdfgModule) org.exolab.castor.xml.Unmarshaller.unmarshal(
				com.torrazo.etc.cusp.cdfg.xml.ACdfgModule.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		// Checks this module against its schema constraints and throws on the first failure.
		validator.validate(this);
	}

}
