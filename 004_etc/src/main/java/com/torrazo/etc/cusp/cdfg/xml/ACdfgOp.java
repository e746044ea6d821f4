package com.torrazo.etc.cusp.cdfg.xml;

/**
 * Class ACdfgOp.
 */
@SuppressWarnings("serial")
public class ACdfgOp implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    /**
     * Plain string property with no checks; null means unset, and it is passed to the marshaller
     * as it stands.
     */
    private java.lang.String _string;

    /**
     * Operation kind
     */
    private com.torrazo.etc.cusp.cdfg.xml.types.ACdfgOpKind _kind;

    /**
     * Each string property here may hold null; no setter checks or trims its input.
     */
    private java.lang.String _method;

    private java.lang.String _boundFu;

    private java.lang.String _target;

    /**
     * Paired with _has_issueTimeStepInBlock because an int cannot hold null; 0 here is also the
     * value when nothing was set.
     */
    private int _issueTimeStepInBlock;

    /**
     * keeps track of state for field: _issueTimeStepInBlock
     */
    private boolean _has_issueTimeStepInBlock;

    /**
     * Read this only when hasCompletionTimeStepInBlock() is true; otherwise the 0 default, or a
     * value left over from before a delete, is returned.
     */
    private int _completionTimeStepInBlock;

    /**
     * keeps track of state for field: _completionTimeStepInBlock
     */
    private boolean _has_completionTimeStepInBlock;

    /**
     * Shared by reference; setALocation stores the given object without copying it.
     */
    private com.torrazo.etc.cusp.cdfg.xml.ALocation _aLocation;


      //----------------/
     //- Constructors -/
    //----------------/

    public ACdfgOp() {
        // Primitive fields start at 0 and their presence flags at false, so a new op reports both
        // time steps as absent.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void deleteCompletionTimeStepInBlock(
    ) {
        // Only clears the flag; the stored int keeps its old value and
        // getCompletionTimeStepInBlock still returns it.
        this._has_completionTimeStepInBlock= false;
    }

    /**
     * Marks the issue step absent without resetting the value, so callers must check
     * hasIssueTimeStepInBlock before reading.
     */
    public void deleteIssueTimeStepInBlock(
    ) {
        this._has_issueTimeStepInBlock= false;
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
     * Returns the value of field 'BoundFu'.
     * 
     * @return the value of field 'BoundFu'.
     */
    public java.lang.String getBoundFu(
    ) {
        return this._boundFu;
    }

    /**
     * Returns the value of field 'CompletionTimeStepInBlock'.
     * 
     * @return the value of field 'CompletionTimeStepInBlock'.
     */
    public int getCompletionTimeStepInBlock(
    ) {
        // Returns the raw int whether or not it was ever set; for example, after
        // setCompletionTimeStepInBlock(7) and then deleteCompletionTimeStepInBlock(), this still
        // returns 7.
        return this._completionTimeStepInBlock;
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
     * Returns the value of field 'IssueTimeStepInBlock'.
     * 
     * @return the value of field 'IssueTimeStepInBlock'.
     */
    public int getIssueTimeStepInBlock(
    ) {
        return this._issueTimeStepInBlock;
    }

    /**
     * Returns the value of field 'Kind'. The field 'Kind' has the
     * following description: Operation kind
     * 
     * @return the value of field 'Kind'.
     */
    public com.torrazo.etc.cusp.cdfg.xml.types.ACdfgOpKind getKind(
    ) {
        return this._kind;
    }

    /**
     * Returns the value of field 'Method'.
     * 
     * @return the value of field 'Method'.
     */
    public java.lang.String getMethod(
    ) {
        return this._method;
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
     * Returns the value of field 'Target'.
     * 
     * @return the value of field 'Target'.
     */
    public java.lang.String getTarget(
    ) {
        return this._target;
    }

    /**
     * Method hasCompletionTimeStepInBlock.
     * 
     * @return true if CompletionTimeStepInBlock has been set
     */
    public boolean hasCompletionTimeStepInBlock(
    ) {
        // This flag, not the int value, decides whether the completion step counts as present.
        return this._has_completionTimeStepInBlock;
    }

    /**
     * Method hasIssueTimeStepInBlock.
     * 
     * @return true if IssueTimeStepInBlock has been set
     */
    public boolean hasIssueTimeStepInBlock(
    ) {
        return this._has_issueTimeStepInBlock;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Any ValidationException is swallowed here, so callers get false with no reason
            // attached.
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
        // The marshaller validates before writing, so an invalid op can fail partway through the
        // Writer output.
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
     * Sets the value of field 'ALocation'.
     * 
     * @param aLocation the value of field 'ALocation'.
     */
    public void setALocation(
            final com.torrazo.etc.cusp.cdfg.xml.ALocation aLocation) {
        this._aLocation = aLocation;
    }

    /**
     * Sets the value of field 'BoundFu'.
     * 
     * @param boundFu the value of field 'BoundFu'.
     */
    public void setBoundFu(
            final java.lang.String boundFu) {
        this._boundFu = boundFu;
    }

    /**
     * Sets the value of field 'CompletionTimeStepInBlock'.
     * 
     * @param completionTimeStepInBlock the value of field
     * 'CompletionTimeStepInBlock'.
     */
    public void setCompletionTimeStepInBlock(
            final int completionTimeStepInBlock) {
        this._completionTimeStepInBlock = completionTimeStepInBlock;
        // The value is stored before the flag is set; this is not synchronized, so another thread
        // may briefly see the old flag.
        this._has_completionTimeStepInBlock = true;
    }

    /**
     * Sets the value of field 'Id'.
     * 
     * @param id the value of field 'Id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'IssueTimeStepInBlock'.
     * 
     * @param issueTimeStepInBlock the value of field
     * 'IssueTimeStepInBlock'.
     */
    public void setIssueTimeStepInBlock(
            final int issueTimeStepInBlock) {
        this._issueTimeStepInBlock = issueTimeStepInBlock;
        // Setting any value, 0 included, marks the field present, so 0 is a real step and not
        // "unset".
        this._has_issueTimeStepInBlock = true;
    }

    /**
     * Sets the value of field 'Kind'. The field 'Kind' has the
     * following description: Operation kind
     * 
     * @param kind the value of field 'Kind'.
     */
    public void setKind(
            final com.torrazo.etc.cusp.cdfg.xml.types.ACdfgOpKind kind) {
        this._kind = kind;
    }

    /**
     * Sets the value of field 'Method'.
     * 
     * @param method the value of field 'Method'.
     */
    public void setMethod(
            final java.lang.String method) {
        this._method = method;
    }

    /**
     * Sets the value of field 'String'.
     * 
     * @param string the value of field 'String'.
     */
    public void setString(
            final java.lang.String string) {
        this._string = string;
    }

    /**
     * Sets the value of field 'Target'.
     * 
     * @param target the value of field 'Target'.
     */
    public void setTarget(
            final java.lang.String target) {
        this._target = target;
    }

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled com.torrazo.etc.cusp.cdfg.xml.ACdfgOp
     */
    public static com.torrazo.etc.cusp.cdfg.xml.ACdfgOp unmarshal(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast is checked when this runs; XML whose root maps to another class raises
        // ClassCastException.
        return (com.torrazo.etc.cusp.cdfg.xml.ACdfgOp) org.exolab.castor.xml.Unmarshaller.unmarshal(com.torrazo.etc.cusp.cdfg.xml.ACdfgOp.class, reader);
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
        // A new Validator is built on each call, so nothing is shared between threads here.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
