package com.torrazo.etc.cusp.cdfg.xml;

/**
 * A variable of a module in the XML form: its decorated name, its type and the function unit it
 * is bound to (null when unbound).
 */
@SuppressWarnings("serial")
public class AVariable implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    private java.lang.String _type;

    /**
     * Null means the variable is bound to no function unit. Any other value is kept as text and is
     * not checked here against the function units.
     */
    private java.lang.String _boundFu;


      //----------------/
     //- Constructors -/
    //----------------/

    public AVariable() {
        // All three fields start null. The id and type are plain text, taken as given by the
        // setters.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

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
     * Returns the value of field 'Id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * Returns the value of field 'Type'.
     * 
     * @return the value of field 'Type'.
     */
    public java.lang.String getType(
    ) {
        return this._type;
    }

    /**
     * Sets the value of field 'BoundFu'.
     * 
     * @param boundFu the value of field 'BoundFu'.
     */
    public void setBoundFu(
            final java.lang.String boundFu) {
        // Passing null unbinds the variable again.
        this._boundFu = boundFu;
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
     * Sets the value of field 'Type'.
     * 
     * @param type the value of field 'Type'.
     */
    public void setType(
            final java.lang.String type) {
        this._type = type;
    }

}
