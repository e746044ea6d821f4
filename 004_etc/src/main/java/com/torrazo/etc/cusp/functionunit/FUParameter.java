package com.torrazo.etc.cusp.functionunit;

import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;
import com.torrazo.etc.cusp.language.symboltable.CuspMiniEval;

/**
 * One parameter instance of a function unit, starting from its template's default value and
 * changeable per instance.
 */
public class FUParameter
{
    private FunctionUnit _fu;

    private FUParameterTemplate _pt;

    String _paramName;

    /**
     * The string value of the parameter.
     */
    private String _value;
    
    /**
     * The CUSP type value of the parameter.
     */
    private CdfgType _typeValue;
    
    /**
     * The type string, can be used later to populate _typeValue
     */
    private String typeString;
    
    /**
     * Whether or not this parameter affects the value of the function unit.   Early on for some parameterized IPs, 
     * named parameters in the list sometimes did not affect any value, so this flag is to indicate that the parameter
     * should be specified in its default instantiation unless the user directly specifies it in a function call.
     */
    private boolean multiValue = false;

    FUParameter(FUParameterTemplate pt, final FunctionUnit fu)
    {
        _fu = fu;
        _pt = pt;
        _paramName = pt.getParamName();
        _value = pt.getDefault();
    }

    /**
     * Get the name of the parameter.   The name may be modified so may differ from the name in the XML.
     */
    public String getParamName()
    {
        return _paramName;
    }

    /**
     * An integer value for interfaces with integer parameters.
     */
    public int getValue()
    {
        // The stored string is evaluated in the context of the owning function unit, so it may be
        // an expression; a non-integer result throws NumberFormatException.
        return Integer.parseInt(CuspMiniEval.eval(_value, _fu, null, null));
    }

    /**
     * Return the string representation for the parameter value;
     */
	public String getString() {
		return _value;
	}


    /**
     * Set a new default value for the function unit parameter. Used for verilog function unit instances that specify
     * parameters on an override basis and thus can act differently. These parameter changes may or may not affect the
     * operation of functional units, i.e. data width. Typically on a port read of a functional unit you do not expect a
     * difference other than interface syntax.
     * 
     * @param value
     */
    public void setValue(int value)
    {
        // With no template, no range checks are made and any value is accepted.
        if (this._pt != null)
        {
            // Bounds are checked only when the template defined them; out-of-range values end the
            // run through log.die.
            if (_pt._checkMin && value < _pt.getMin()) {
                CuspLogger log = CuspLogger.getLogger();
                log.die("Minimum value for parameter " + this._paramName + " on " + this._fu.getTypeName() + " is "
                        + _pt.getMin() + " - setValue(" + value + ")");
            }
            if (_pt._checkMax && value > _pt.getMax()) {
                CuspLogger log = CuspLogger.getLogger();
                log.die("Maximum value for parameter " + this._paramName + " on " + this._fu.getTypeName() + " is "
                        + _pt.getMax() + " - setValue(" + value + ")");
            }
        }
        _value = Integer.toString(value);
    }

    /**
     * Set a string value for the interface parameter.
     */
    public void setString(String s) {
        // Unlike setValue, no range check is made.
        _value = s;
    }

    /**
     * Whether or not this parameter affects the value of the function unit.   Early on for some parameterized IPs, 
     * named parameters in the list sometimes did not affect any value, so this flag is to indicate that the parameter
     * should be specified in its default instantiation unless the user directly specifies it in a function call.
     * @param mv -- true if this parameter is "multi-valued".
     */
    public void setMultiValue(boolean mv) {
        multiValue = mv;
    }
    
    /**
     * see setMultiValue()
     * @return
     * @see FUParameter#setMultiValue(boolean)
     */
    public boolean getMultiValue() {
        return multiValue ;
    }

    /**
	 * @return the _typeValue
	 */
	public CdfgType getTypeValue() {
		return _typeValue;
	}

	/**
	 * @param typeValue the _typeValue to set
	 */
	public void setTypeValue(CdfgType typeValue) {
		_typeValue = typeValue;
	}

    /**
     * @return the typeString
     */
    public String getTypeString() {
        return typeString;
    }

    /**
     * @param string the typeString to set
     */
    public void setTypeString(String string) {
        typeString = string;
    }

	/**
     * If this is a parameter.
     * 
     * @return int REQ_... - guaranteeing consistent values.
     */
    public int getRequired()
    {
        // These delegates require a template; a parameter built without one would throw here.
        return _pt.getRequired();
    }

    /**
     * @return true if a parameter has a defined minimum value.
     */
    public boolean checkMin()
    {
        return _pt.checkMin();
    }

    /**
     * @return true if a parameter has a defined maximum value.
     */
    public boolean checkMax()
    {
        return _pt.checkMax();
    }

    /**
     * Return the minimum value a parameter supports - cannot be called if the parameter does not have a minimum value.
     * @return the minimum value defined by the CUSP type.
     */
    public int getMin()
    {
        return _pt.getMin();
    }

    /**
     * Return the maximum value a parameter supports - cannot be called if the parameter does not have a maximum value.
     * @return the maximum value defined by the CUSP type.
     */
    public int getMax()
    {
        return _pt.getMax();
    }
    
    /**
     * return The parameter template .
     */
    public FUParameterTemplate getTemplate()
    {
        return _pt;
    }

    @Override
    public String toString()
    {
        // A null value is printed as "null", for example "width=null".
        return this._paramName + "=" + (_value != null ? _value : "null"); 
    }
}
