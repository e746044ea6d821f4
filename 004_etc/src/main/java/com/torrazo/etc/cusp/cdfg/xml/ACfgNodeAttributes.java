package com.torrazo.etc.cusp.cdfg.xml;

/**
 * Class ACfgNodeAttributes.
 */
@SuppressWarnings("serial")
public class ACfgNodeAttributes implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _attrLoopIterMin;

    /**
     * keeps track of state for field: _attrLoopIterMin
     */
    private boolean _has_attrLoopIterMin;

    /**
     * Each loop attribute has a presence flag beside it; the int alone defaults to 0 when never
     * set.
     */
    private int _attrLoopIterMax;

    /**
     * keeps track of state for field: _attrLoopIterMax
     */
    private boolean _has_attrLoopIterMax;

    /**
     * No relation to the min or max is checked here; a step of 0 or below is accepted.
     */
    private int _attrLoopIterStep;

    /**
     * keeps track of state for field: _attrLoopIterStep
     */
    private boolean _has_attrLoopIterStep;

    /**
     * Any int is accepted; presence is tracked only by _has_attrLoopUnroll.
     */
    private int _attrLoopUnroll;

    /**
     * keeps track of state for field: _attrLoopUnroll
     */
    private boolean _has_attrLoopUnroll;

    /**
     * Stored without a range check.
     */
    private int _attrLoopModulo;

    /**
     * keeps track of state for field: _attrLoopModulo
     */
    private boolean _has_attrLoopModulo;

    /**
     * Stored without a range check.
     */
    private int _attrLoopTile;

    /**
     * keeps track of state for field: _attrLoopTile
     */
    private boolean _has_attrLoopTile;


      //----------------/
     //- Constructors -/
    //----------------/

    public ACfgNodeAttributes() {
        // All six attributes start absent with value 0.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void deleteAttrLoopIterMax(
    ) {
        // Clears only the flag; the max value stays stored.
        this._has_attrLoopIterMax= false;
    }

    public void deleteAttrLoopIterMin(
    ) {
        // Clears only the flag; getAttrLoopIterMin still returns the old value.
        this._has_attrLoopIterMin= false;
    }

    public void deleteAttrLoopIterStep(
    ) {
        // Clears only the flag; the step value stays stored.
        this._has_attrLoopIterStep= false;
    }

    public void deleteAttrLoopModulo(
    ) {
        // Clears only the flag; the modulo value stays stored.
        this._has_attrLoopModulo= false;
    }

    public void deleteAttrLoopTile(
    ) {
        // Clears only the flag; the tile value stays stored.
        this._has_attrLoopTile= false;
    }

    public void deleteAttrLoopUnroll(
    ) {
        // Clears only the flag; the unroll value stays stored.
        this._has_attrLoopUnroll= false;
    }

    /**
     * Returns the value of field 'AttrLoopIterMax'.
     * 
     * @return the value of field 'AttrLoopIterMax'.
     */
    public int getAttrLoopIterMax(
    ) {
        // Meaningful only when hasAttrLoopIterMax() is true.
        return this._attrLoopIterMax;
    }

    /**
     * Returns the value of field 'AttrLoopIterMin'.
     * 
     * @return the value of field 'AttrLoopIterMin'.
     */
    public int getAttrLoopIterMin(
    ) {
        // Meaningful only when hasAttrLoopIterMin() is true; min is never compared with max here.
        return this._attrLoopIterMin;
    }

    /**
     * Returns the value of field 'AttrLoopIterStep'.
     * 
     * @return the value of field 'AttrLoopIterStep'.
     */
    public int getAttrLoopIterStep(
    ) {
        // Meaningful only when hasAttrLoopIterStep() is true.
        return this._attrLoopIterStep;
    }

    /**
     * Returns the value of field 'AttrLoopModulo'.
     * 
     * @return the value of field 'AttrLoopModulo'.
     */
    public int getAttrLoopModulo(
    ) {
        // Meaningful only when hasAttrLoopModulo() is true.
        return this._attrLoopModulo;
    }

    /**
     * Returns the value of field 'AttrLoopTile'.
     * 
     * @return the value of field 'AttrLoopTile'.
     */
    public int getAttrLoopTile(
    ) {
        // Meaningful only when hasAttrLoopTile() is true.
        return this._attrLoopTile;
    }

    /**
     * Returns the value of field 'AttrLoopUnroll'.
     * 
     * @return the value of field 'AttrLoopUnroll'.
     */
    public int getAttrLoopUnroll(
    ) {
        // Meaningful only when hasAttrLoopUnroll() is true.
        return this._attrLoopUnroll;
    }

    /**
     * Method hasAttrLoopIterMax.
     * 
     * @return true if AttrLoopIterMax has been set
     */
    public boolean hasAttrLoopIterMax(
    ) {
        return this._has_attrLoopIterMax;
    }

    /**
     * Method hasAttrLoopIterMin.
     * 
     * @return true if AttrLoopIterMin has been set
     */
    public boolean hasAttrLoopIterMin(
    ) {
        return this._has_attrLoopIterMin;
    }

    /**
     * Method hasAttrLoopIterStep.
     * 
     * @return true if AttrLoopIterStep has been set
     */
    public boolean hasAttrLoopIterStep(
    ) {
        return this._has_attrLoopIterStep;
    }

    /**
     * Method hasAttrLoopModulo.
     * 
     * @return true if AttrLoopModulo has been set
     */
    public boolean hasAttrLoopModulo(
    ) {
        return this._has_attrLoopModulo;
    }

    /**
     * Method hasAttrLoopTile.
     * 
     * @return true if AttrLoopTile has been set
     */
    public boolean hasAttrLoopTile(
    ) {
        return this._has_attrLoopTile;
    }

    /**
     * Method hasAttrLoopUnroll.
     * 
     * @return true if AttrLoopUnroll has been set
     */
    public boolean hasAttrLoopUnroll(
    ) {
        return this._has_attrLoopUnroll;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Failures are reduced to false.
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
        // Castor validates before writing.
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
     * Sets the value of field 'AttrLoopIterMax'.
     * 
     * @param attrLoopIterMax the value of field 'AttrLoopIterMax'.
     */
    public void setAttrLoopIterMax(
            final int attrLoopIterMax) {
        this._attrLoopIterMax = attrLoopIterMax;
        // Marking the field present after storing means a set value of 0 still counts.
        this._has_attrLoopIterMax = true;
    }

    /**
     * Sets the value of field 'AttrLoopIterMin'.
     * 
     * @param attrLoopIterMin the value of field 'AttrLoopIterMin'.
     */
    public void setAttrLoopIterMin(
            final int attrLoopIterMin) {
        this._attrLoopIterMin = attrLoopIterMin;
        // Nothing stops min from being greater than max; for example, min 10 and max 5 are both
        // stored.
        this._has_attrLoopIterMin = true;
    }

    /**
     * Sets the value of field 'AttrLoopIterStep'.
     * 
     * @param attrLoopIterStep the value of field
     * 'AttrLoopIterStep'.
     */
    public void setAttrLoopIterStep(
            final int attrLoopIterStep) {
        this._attrLoopIterStep = attrLoopIterStep;
        // The step is not checked for sign or for zero.
        this._has_attrLoopIterStep = true;
    }

    /**
     * Sets the value of field 'AttrLoopModulo'.
     * 
     * @param attrLoopModulo the value of field 'AttrLoopModulo'.
     */
    public void setAttrLoopModulo(
            final int attrLoopModulo) {
        this._attrLoopModulo = attrLoopModulo;
        // Always marks the modulo present.
        this._has_attrLoopModulo = true;
    }

    /**
     * Sets the value of field 'AttrLoopTile'.
     * 
     * @param attrLoopTile the value of field 'AttrLoopTile'.
     */
    public void setAttrLoopTile(
            final int attrLoopTile) {
        this._attrLoopTile = attrLoopTile;
        // Always marks the tile present.
        this._has_attrLoopTile = true;
    }

    /**
     * Sets the value of field 'AttrLoopUnroll'.
     * 
     * @param attrLoopUnroll the value of field 'AttrLoopUnroll'.
     */
    public void setAttrLoopUnroll(
            final int attrLoopUnroll) {
        this._attrLoopUnroll = attrLoopUnroll;
        // Always marks the unroll present.
        this._has_attrLoopUnroll = true;
    }

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * com.torrazo.etc.cusp.cdfg.xml.ACfgNodeAttributes
     */
    public static com.torrazo.etc.cusp.cdfg.xml.ACfgNodeAttributes unmarshal(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Throws on malformed XML and does not close the Reader.
        return (com.torrazo.etc.cusp.cdfg.xml.ACfgNodeAttributes) org.exolab.castor.xml.Unmarshaller.unmarshal(com.torrazo.etc.cusp.cdfg.xml.ACfgNodeAttributes.class, reader);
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
        // Checks only against the schema rules Castor knows for this class.
        validator.validate(this);
    }

}
