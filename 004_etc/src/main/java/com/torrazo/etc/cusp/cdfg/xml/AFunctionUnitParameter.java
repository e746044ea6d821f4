package com.torrazo.etc.cusp.cdfg.xml;

/**
 * One parameter of a function unit in the XML form: its name and its value as text.
 */
@SuppressWarnings("serial")
public class AFunctionUnitParameter implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _name;

    private java.lang.String _value;


      //----------------/
     //- Constructors -/
    //----------------/

    public AFunctionUnitParameter() {
        // Both fields stay null until their setter is called. Nothing is checked or converted when
        // they are set.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'Name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
    }

    /**
     * Returns the value of field 'Value'.
     * 
     * @return the value of field 'Value'.
     */
    public java.lang.String getValue(
    ) {
        return this._value;
    }

    /**
     * Sets the value of field 'Name'.
     * 
     * @param name the value of field 'Name'.
     */
    public void setName(
            final java.lang.String name) {
        this._name = name;
    }

    /**
     * Sets the value of field 'Value'.
     * 
     * @param value the value of field 'Value'.
     */
    public void setValue(
            final java.lang.String value) {
        // The value stays text. Any conversion to a number or other type is left to whoever reads
        // the object.
        this._value = value;
    }

}
