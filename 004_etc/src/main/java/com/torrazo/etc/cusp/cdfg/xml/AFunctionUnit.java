package com.torrazo.etc.cusp.cdfg.xml;

import java.util.Vector;

/**
 * A function unit of a module in the XML form: its decorated name, its type name and its
 * parameters.
 */
@SuppressWarnings("serial")
public class AFunctionUnit implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    private java.lang.String _type;

    /**
     * Function unit parameters, in the order they were added
     */
    private java.util.Vector<com.torrazo.etc.cusp.cdfg.xml.AFunctionUnitParameter> _aFunctionUnitParameterList;


      //----------------/
     //- Constructors -/
    //----------------/

    public AFunctionUnit() {
        super();
        // Created here, so adding never meets a null list and an empty unit yields an empty array.
        this._aFunctionUnitParameterList = new Vector<com.torrazo.etc.cusp.cdfg.xml.AFunctionUnitParameter>();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vAFunctionUnitParameter
     */
    public void addAFunctionUnitParameter(
            final com.torrazo.etc.cusp.cdfg.xml.AFunctionUnitParameter vAFunctionUnitParameter) {
        // Nulls and duplicates are stored as given; the order of adding is kept.
        this._aFunctionUnitParameterList.addElement(vAFunctionUnitParameter);
    }

    /**
     * Method getAFunctionUnitParameter.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public com.torrazo.etc.cusp.cdfg.xml.AFunctionUnitParameter[] getAFunctionUnitParameter(
    ) {
        // toArray fills a new array, so changing the returned array leaves the list alone; the
        // parameter objects themselves are shared.
        com.torrazo.etc.cusp.cdfg.xml.AFunctionUnitParameter[] array = new com.torrazo.etc.cusp.cdfg.xml.AFunctionUnitParameter[0];
        return this._aFunctionUnitParameterList.toArray(array);
    }

    /**
     * Returns the value of field 'Id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        // Null until setId is called.
        return this._id;
    }

    /**
     * Returns the value of field 'Type'.
     * 
     * @return the value of field 'Type'.
     */
    public java.lang.String getType(
    ) {
        // Null until setType is called.
        return this._type;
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
