package com.torrazo.etc.cusp.cdfg.xml;

/**
 * Class ACdfgEdge.
 * 
 */
public class ACdfgEdge implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _aLocation.
	 */
	private com.torrazo.etc.cusp.cdfg.xml.ALocation _aLocation;

	/**
	 * Field _constantValue.
	 */
	private java.lang.String _constantValue;

	/**
	 * Field _consumer.
	 */
	private java.lang.String _consumer;

	/**
	 * Field _consumerEdge.
	 */
	private int _consumerEdge = 0;

	/**
	 * keeps track of state for field: _consumerEdge
	 */
	private boolean _has_consumerEdge;

	/**
	 * Field _id.
	 */
	private java.lang.String _id;

	/**
	 * Field _isDfa.
	 */
	private boolean _isDfa = false;

	/**
	 * keeps track of state for field: _isDfa
	 */
	private boolean _has_isDfa;

	/**
	 * Field _kind.
	 */
	private com.torrazo.etc.cusp.cdfg.xml.types.ACdfgEdgeKind _kind;

	/**
	 * Field _maxIterDist.
	 */
	private int _maxIterDist;

	/**
	 * keeps track of state for field: _maxIterDist
	 */
	private boolean _has_maxIterDist;

	/**
	 * Field _minIniDist.
	 */
	private int _minIniDist;

	/**
	 * keeps track of state for field: _minIniDist
	 */
	private boolean _has_minIniDist;

	/**
	 * Field _producer.
	 */
	private java.lang.String _producer;

	/**
	 * Field _ssaValue.
	 */
	private java.lang.String _ssaValue;

	/**
	 * Field _value.
	 */
	private java.lang.String _value;

	// -----------/
	// - Methods -/
	// -----------/

	public void deleteConsumerEdge() {
		// Only the presence flag is cleared. The old value stays in _consumerEdge and
		// getConsumerEdge() still returns it.
		this._has_consumerEdge = false;
	}

	public void deleteIsDfa() {
		// Clears the presence flag only. getIsDfa() keeps returning the last value set.
		this._has_isDfa = false;
	}

	public void deleteMaxIterDist() {
		// The flag is cleared but _maxIterDist keeps its value. Check hasMaxIterDist() before
		// trusting getMaxIterDist().
		this._has_maxIterDist = false;
	}

	public void deleteMinIniDist() {
		// The flag is cleared but _minIniDist keeps its value. Check hasMinIniDist() before
		// trusting getMinIniDist().
		this._has_minIniDist = false;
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
	 * Returns the value of field 'constantValue'.
	 * 
	 * @return the value of field 'ConstantValue'.
	 */
	public java.lang.String getConstantValue() {
		return this._constantValue;
	}

	/**
	 * Returns the value of field 'consumer'.
	 * 
	 * @return the value of field 'Consumer'.
	 */
	public java.lang.String getConsumer() {
		return this._consumer;
	}

	/**
	 * Returns the value of field 'consumerEdge'.
	 * 
	 * @return the value of field 'ConsumerEdge'.
	 */
	public int getConsumerEdge() {
		// Returns 0 when never set. Only hasConsumerEdge() tells an unset field from an explicit
		// 0.
		return this._consumerEdge;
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
	 * Returns the value of field 'isDfa'.
	 * 
	 * @return the value of field 'IsDfa'.
	 */
	public boolean getIsDfa() {
		// Same value as isIsDfa(). Returns false when unset, so use hasIsDfa() to tell unset from
		// false.
		return this._isDfa;
	}

	/**
	 * Returns the value of field 'kind'.
	 * 
	 * @return the value of field 'Kind'.
	 */
	public com.torrazo.etc.cusp.cdfg.xml.types.ACdfgEdgeKind getKind() {
		return this._kind;
	}

	/**
	 * Returns the value of field 'maxIterDist'.
	 * 
	 * @return the value of field 'MaxIterDist'.
	 */
	public int getMaxIterDist() {
		// Returns 0 when never set, because the field has no initializer. hasMaxIterDist() tells
		// the two apart.
		return this._maxIterDist;
	}

	/**
	 * Returns the value of field 'minIniDist'.
	 * 
	 * @return the value of field 'MinIniDist'.
	 */
	public int getMinIniDist() {
		// Returns 0 when never set. hasMinIniDist() tells the two apart.
		return this._minIniDist;
	}

	/**
	 * Returns the value of field 'producer'.
	 * 
	 * @return the value of field 'Producer'.
	 */
	public java.lang.String getProducer() {
		return this._producer;
	}

	/**
	 * Returns the value of field 'ssaValue'.
	 * 
	 * @return the value of field 'SsaValue'.
	 */
	public java.lang.String getSsaValue() {
		return this._ssaValue;
	}

	/**
	 * Returns the value of field 'value'.
	 * 
	 * @return the value of field 'Value'.
	 */
	public java.lang.String getValue() {
		return this._value;
	}

	/**
	 * Method hasConsumerEdge.
	 * 
	 * @return true if at least one ConsumerEdge has been added
	 */
	public boolean hasConsumerEdge() {
		// True from the first setConsumerEdge until deleteConsumerEdge, and only reflects whether
		// a value is present.
		return this._has_consumerEdge;
	}

	/**
	 * Method hasIsDfa.
	 * 
	 * @return true if at least one IsDfa has been added
	 */
	public boolean hasIsDfa() {
		return this._has_isDfa;
	}

	/**
	 * Method hasMaxIterDist.
	 * 
	 * @return true if at least one MaxIterDist has been added
	 */
	public boolean hasMaxIterDist() {
		return this._has_maxIterDist;
	}

	/**
	 * Method hasMinIniDist.
	 * 
	 * @return true if at least one MinIniDist has been added
	 */
	public boolean hasMinIniDist() {
		return this._has_minIniDist;
	}

	/**
	 * Returns the value of field 'isDfa'.
	 * 
	 * @return the value of field 'IsDfa'.
	 */
	public boolean isIsDfa() {
		// Same field as getIsDfa(). Both names exist for bean-style boolean access.
		return this._isDfa;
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
			// Swallows the ValidationException and only reports false.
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
	 * Sets the value of field 'aLocation'.
	 * 
	 * @param aLocation
	 *            the value of field 'aLocation'.
	 */
	public void setALocation(final com.torrazo.etc.cusp.cdfg.xml.ALocation aLocation) {
		// The location object is stored by reference, so later changes to it show through this
		// edge.
		this._aLocation = aLocation;
	}

	/**
	 * Sets the value of field 'constantValue'.
	 * 
	 * @param constantValue
	 *            the value of field 'constantValue'.
	 */
	public void setConstantValue(final java.lang.String constantValue) {
		this._constantValue = constantValue;
	}

	/**
	 * Sets the value of field 'consumer'.
	 * 
	 * @param consumer
	 *            the value of field 'consumer'.
	 */
	public void setConsumer(final java.lang.String consumer) {
		this._consumer = consumer;
	}

	/**
	 * Sets the value of field 'consumerEdge'.
	 * 
	 * @param consumerEdge
	 *            the value of field 'consumerEdge'.
	 */
	public void setConsumerEdge(final int consumerEdge) {
		this._consumerEdge = consumerEdge;
		// The value is stored before the flag, and both must change together, or has/get fall out
		// of step.
		this._has_consumerEdge = true;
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
	 * Sets the value of field 'isDfa'.
	 * 
	 * @param isDfa
	 *            the value of field 'isDfa'.
	 */
	public void setIsDfa(final boolean isDfa) {
		this._isDfa = isDfa;
		// Marks isDfa as present even when false is passed, so an explicit false differs from
		// unset.
		this._has_isDfa = true;
	}

	/**
	 * Sets the value of field 'kind'.
	 * 
	 * @param kind
	 *            the value of field 'kind'.
	 */
	public void setKind(final com.torrazo.etc.cusp.cdfg.xml.types.ACdfgEdgeKind kind) {
		this._kind = kind;
	}

	/**
	 * Sets the value of field 'maxIterDist'.
	 * 
	 * @param maxIterDist
	 *            the value of field 'maxIterDist'.
	 */
	public void setMaxIterDist(final int maxIterDist) {
		this._maxIterDist = maxIterDist;
		// Any int, including negatives and 0, is stored and flagged without range checks here.
		this._has_maxIterDist = true;
	}

	/**
	 * Sets the value of field 'minIniDist'.
	 * 
	 * @param minIniDist
	 *            the value of field 'minIniDist'.
	 */
	public void setMinIniDist(final int minIniDist) {
		this._minIniDist = minIniDist;
		// Any int is stored and flagged without range checks here. Limits, if any, come from
		// validate().
		this._has_minIniDist = true;
	}

	/**
	 * Sets the value of field 'producer'.
	 * 
	 * @param producer
	 *            the value of field 'producer'.
	 */
	public void setProducer(final java.lang.String producer) {
		this._producer = producer;
	}

	/**
	 * Sets the value of field 'ssaValue'.
	 * 
	 * @param ssaValue
	 *            the value of field 'ssaValue'.
	 */
	public void setSsaValue(final java.lang.String ssaValue) {
		this._ssaValue = ssaValue;
	}

	/**
	 * Sets the value of field 'value'.
	 * 
	 * @param value
	 *            the value of field 'value'.
	 */
	public void setValue(final java.lang.String value) {
		this._value = value;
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
	 * @return the unmarshaled com.torrazo.etc.cusp.cdfg.xml.ACdfgEdge
	 */
	public static com.torrazo.etc.cusp.cdfg.xml.ACdfgEdge unmarshal(final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Throws ClassCastException after parsing when the root element does not map to ACdfgEdge.
		return (com.torrazo.etc.cusp.cdfg.xml.ACdfgEdge) org.exolab.castor.xml.Unmarshaller.unmarshal(
				com.torrazo.etc.cusp.cdfg.xml.ACdfgEdge.class, reader);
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
