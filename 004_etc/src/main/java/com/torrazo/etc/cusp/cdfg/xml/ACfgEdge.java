package com.torrazo.etc.cusp.cdfg.xml;

/**
 * Class ACfgEdge.
 */
@SuppressWarnings("serial")
public class ACfgEdge implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    /**
     * Null is allowed here until validation; the setter accepts any value.
     */
    private com.torrazo.etc.cusp.cdfg.xml.types.ACfgEdgeKind _kind;

    /**
     * Source node
     */
    private java.lang.String _producer;

    /**
     * Sink node
     */
    private java.lang.String _consumer;

    /**
     * Stored as one raw string; no parsing or splitting is done in this class.
     */
    private java.lang.String _constants;


      //----------------/
     //- Constructors -/
    //----------------/

    public ACfgEdge() {
        // Every field starts null; the edge has no primitive fields or presence flags.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'Constants'.
     * 
     * @return the value of field 'Constants'.
     */
    public java.lang.String getConstants(
    ) {
        // Returned exactly as stored; null when never set.
        return this._constants;
    }

    /**
     * Returns the value of field 'Consumer'. The field 'Consumer'
     * has the following description: Sink node
     * 
     * @return the value of field 'Consumer'.
     */
    public java.lang.String getConsumer(
    ) {
        // Holds the sink node only as a string reference; nothing here checks that such a node
        // exists.
        return this._consumer;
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
    public com.torrazo.etc.cusp.cdfg.xml.types.ACfgEdgeKind getKind(
    ) {
        return this._kind;
    }

    /**
     * Returns the value of field 'Producer'. The field 'Producer'
     * has the following description: Source node
     * 
     * @return the value of field 'Producer'.
     */
    public java.lang.String getProducer(
    ) {
        // The source node is held as a string id and is not resolved against any node object.
        return this._producer;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Reports failure only as false; call validate() directly to get the reason.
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
        // Fails if Castor finds the object invalid against its descriptors.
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
     * Sets the value of field 'Constants'.
     * 
     * @param constants the value of field 'Constants'.
     */
    public void setConstants(
            final java.lang.String constants) {
        // No format checking is done on the constants string.
        this._constants = constants;
    }

    /**
     * Sets the value of field 'Consumer'. The field 'Consumer' has
     * the following description: Sink node
     * 
     * @param consumer the value of field 'Consumer'.
     */
    public void setConsumer(
            final java.lang.String consumer) {
        // Null unsets the consumer.
        this._consumer = consumer;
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
     * Sets the value of field 'Kind'.
     * 
     * @param kind the value of field 'Kind'.
     */
    public void setKind(
            final com.torrazo.etc.cusp.cdfg.xml.types.ACfgEdgeKind kind) {
        this._kind = kind;
    }

    /**
     * Sets the value of field 'Producer'. The field 'Producer' has
     * the following description: Source node
     * 
     * @param producer the value of field 'Producer'.
     */
    public void setProducer(
            final java.lang.String producer) {
        // Producer and consumer are independent; an edge may point from a node to itself.
        this._producer = producer;
    }

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled com.torrazo.etc.cusp.cdfg.xml.ACfgEdge
     */
    public static com.torrazo.etc.cusp.cdfg.xml.ACfgEdge unmarshal(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The caller owns the returned edge; the Reader is not closed here.
        return (com.torrazo.etc.cusp.cdfg.xml.ACfgEdge) org.exolab.castor.xml.Unmarshaller.unmarshal(com.torrazo.etc.cusp.cdfg.xml.ACfgEdge.class, reader);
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
        // Checks this edge against the schema rules Castor knows for it.
        validator.validate(this);
    }

}
