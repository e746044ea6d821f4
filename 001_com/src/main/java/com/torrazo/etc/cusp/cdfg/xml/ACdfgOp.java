package com.torrazo.etc.cusp.cdfg.xml;

import com.torrazo.etc.cusp.cdfg.xml.types.ACdfgOpType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class ACdfgOp.
 */
public class ACdfgOp implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * The identifier of this control data flow operation.
	 */
	private java.lang.String _id;

	/**
	 * The string representation of this control data flow
	 * operation.
	 */
	private java.lang.String _string;

	/**
	 * The type of this control data flow operation.
	 */
	private ACdfgOpType _type;

	/**
	 * The method or operator name of this control data flow
	 * operation.
	 */
	private java.lang.String _method;

	/**
	 * The functional unit binding information.
	 */
	private java.lang.String _boundFu;

	/**
	 * The read/write target of the operation of this control data
	 * flow operation.
	 */
	private java.lang.String _target;

	/**
	 * The issue time step from block entry of this operation.
	 */
	private int _issueTimeStepInBlock;

	/**
	 * keeps track of state for field: _issueTimeStepInBlock
	 */
	private boolean _has_issueTimeStepInBlock;

	/**
	 * The completion time step from block entry of this operation.
	 */
	private int _completionTimeStepInBlock;

	/**
	 * keeps track of state for field: _completionTimeStepInBlock
	 */
	private boolean _has_completionTimeStepInBlock;

	/**
	 * aLocation
	 */
	private ALocation _aLocation;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public ACdfgOp() {
		// No fields are set: the strings and the type start null, and both time steps start at 0
		// with their presence flags false.
		super();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method deleteCompletionTimeStepInBlock.
	 */
	public void deleteCompletionTimeStepInBlock() {
		// Only the flag is cleared; the stored step stays and the getter still returns it.
		this._has_completionTimeStepInBlock = false;
	}

	/**
	 * Method deleteIssueTimeStepInBlock.
	 */
	public void deleteIssueTimeStepInBlock() {
		// Only the flag is cleared; getIssueTimeStepInBlock keeps returning the old step.
		this._has_issueTimeStepInBlock = false;
	}

	/**
	 * Returns the value of field 'ALocation'.
	 * 
	 * @return the value of field 'ALocation'.
	 */
	public ALocation getALocation() {
		return this._aLocation;
	}

	/**
	 * Returns the value of field 'boundFu'. The field 'boundFu' has
	 * the following description: The functional unit binding
	 * information.
	 * 
	 * @return the value of field 'BoundFu'.
	 */
	public java.lang.String getBoundFu() {
		return this._boundFu;
	}

	/**
	 * Returns the value of field
	 * 'completionTimeStepInBlock'. The field
	 * 'completionTimeStepInBlock' has the following description:
	 * The completion time step from block entry of this operation.
	 * 
	 * @return the value of field 'CompletionTimeStepInBlock'.
	 */
	public int getCompletionTimeStepInBlock() {
		// Read this only when hasCompletionTimeStepInBlock is true; otherwise 0 means "never set",
		// not step 0.
		return this._completionTimeStepInBlock;
	}

	/**
	 * Returns the value of field 'id'. The field 'id' has the
	 * following description: The identifier of this control data
	 * flow operation.
	 * 
	 * @return the value of field 'Id'.
	 */
	public java.lang.String getId() {
		return this._id;
	}

	/**
	 * Returns the value of field 'issueTimeStepInBlock'. The field
	 * 'issueTimeStepInBlock' has the following description: The
	 * issue time step from block entry of this operation.
	 * 
	 * @return the value of field 'IssueTimeStepInBlock'.
	 */
	public int getIssueTimeStepInBlock() {
		// Read this only when hasIssueTimeStepInBlock is true; an unset value of 0 looks the same
		// as a real step 0.
		return this._issueTimeStepInBlock;
	}

	/**
	 * Returns the value of field 'method'. The field 'method' has
	 * the following description: The method or operator name of
	 * this control data flow operation.
	 * 
	 * @return the value of field 'Method'.
	 */
	public java.lang.String getMethod() {
		return this._method;
	}

	/**
	 * Returns the value of field 'string'. The field 'string' has
	 * the following description: The string representation of this
	 * control data flow operation.
	 * 
	 * @return the value of field 'String'.
	 */
	public java.lang.String getString() {
		return this._string;
	}

	/**
	 * Returns the value of field 'target'. The field 'target' has
	 * the following description: The read/write target of the
	 * operation of this control data flow operation.
	 * 
	 * @return the value of field 'Target'.
	 */
	public java.lang.String getTarget() {
		return this._target;
	}

	/**
	 * Returns the value of field 'type'. The field 'type' has the
	 * following description: The type of this control data flow
	 * operation.
	 * 
	 * @return the value of field 'Type'.
	 */
	public ACdfgOpType getType() {
		return this._type;
	}

	/**
	 * Method hasCompletionTimeStepInBlock.
	 * 
	 * @return true if the field 'completionTimeStepInBlock' has
	 *         been set
	 */
	public boolean hasCompletionTimeStepInBlock() {
		return this._has_completionTimeStepInBlock;
	}

	/**
	 * Method hasIssueTimeStepInBlock.
	 * 
	 * @return true if the field 'issueTimeStepInBlock' has been
	 *         set
	 */
	public boolean hasIssueTimeStepInBlock() {
		return this._has_issueTimeStepInBlock;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			// A ValidationException is swallowed and reported only as false.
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
		// Castor's Marshaller decides how the fields and the optional time steps are written.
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
	 * Sets the value of field 'ALocation'.
	 * 
	 * @param aLocation
	 *            the value of field 'ALocation'.
	 */
	public void setALocation(final ALocation aLocation) {
		this._aLocation = aLocation;
	}

	/**
	 * Sets the value of field 'boundFu'. The field 'boundFu' has
	 * the following description: The functional unit binding
	 * information.
	 * 
	 * @param boundFu
	 *            the value of field 'boundFu'.
	 */
	public void setBoundFu(final java.lang.String boundFu) {
		this._boundFu = boundFu;
	}

	/**
	 * Sets the value of field 'completionTimeStepInBlock'. The
	 * field 'completionTimeStepInBlock' has the following
	 * description: The completion time step from block entry of
	 * this operation.
	 * 
	 * @param completionTimeStepInBlock
	 *            the value of field 'completionTimeStepInBlock'.
	 */
	public void setCompletionTimeStepInBlock(
			final int completionTimeStepInBlock) {
		this._completionTimeStepInBlock = completionTimeStepInBlock;
		// Any value, 0 or negative included, marks the step as present. Nothing here checks it
		// against the issue step.
		this._has_completionTimeStepInBlock = true;
	}

	/**
	 * Sets the value of field 'id'. The field 'id' has the
	 * following description: The identifier of this control data
	 * flow operation.
	 * 
	 * @param id
	 *            the value of field 'id'.
	 */
	public void setId(final java.lang.String id) {
		this._id = id;
	}

	/**
	 * Sets the value of field 'issueTimeStepInBlock'. The field
	 * 'issueTimeStepInBlock' has the following description: The
	 * issue time step from block entry of this operation.
	 * 
	 * @param issueTimeStepInBlock
	 *            the value of field 'issueTimeStepInBlock'.
	 */
	public void setIssueTimeStepInBlock(final int issueTimeStepInBlock) {
		this._issueTimeStepInBlock = issueTimeStepInBlock;
		// The presence flag is set together with the value; only deleteIssueTimeStepInBlock clears
		// it.
		this._has_issueTimeStepInBlock = true;
	}

	/**
	 * Sets the value of field 'method'. The field 'method' has the
	 * following description: The method or operator name of this
	 * control data flow operation.
	 * 
	 * @param method
	 *            the value of field 'method'.
	 */
	public void setMethod(final java.lang.String method) {
		this._method = method;
	}

	/**
	 * Sets the value of field 'string'. The field 'string' has the
	 * following description: The string representation of this
	 * control data flow operation.
	 * 
	 * @param string
	 *            the value of field 'string'.
	 */
	public void setString(final java.lang.String string) {
		this._string = string;
	}

	/**
	 * Sets the value of field 'target'. The field 'target' has the
	 * following description: The read/write target of the operation
	 * of this control data flow operation.
	 * 
	 * @param target
	 *            the value of field 'target'.
	 */
	public void setTarget(final java.lang.String target) {
		this._target = target;
	}

	/**
	 * Sets the value of field 'type'. The field 'type' has the
	 * following description: The type of this control data flow
	 * operation.
	 * 
	 * @param type
	 *            the value of field 'type'.
	 */
	public void setType(final ACdfgOpType type) {
		this._type = type;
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
		// Callers get an Object and must cast it to ACdfgOp; a different root type makes the cast
		// here throw.
		return (ACdfgOp) Unmarshaller.unmarshal(ACdfgOp.class,
				reader);
	}

	/**
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according
	 *             to the schema
	 */
	public void validate()
			throws org.exolab.castor.xml.ValidationException {
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		// A fresh Validator is used on each call, with no state kept.
		validator.validate(this);
	}

}
