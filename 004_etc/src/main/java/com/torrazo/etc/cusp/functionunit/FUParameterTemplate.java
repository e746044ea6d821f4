package com.torrazo.etc.cusp.functionunit;

import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;

import org.w3c.dom.Element;

/**
 * Declared shape of a function unit parameter read from XML: name, kind, default, optional bounds
 * and required flag.
 */
public class FUParameterTemplate
{
    // The name of a parameter
    private String _paramName;

    public static enum Kind {INTEGER,STRING,TYPE};
    
    private Kind kind;

    // The parameters default value
    private String _default;

    // Set if the parameter has a minimum or maximum value, and what those values are.
    boolean _checkMin = false;

    boolean _checkMax = false;

    private int _min;

    private int _max;

    /**
     * Holds one of REQ_TRUE, REQ_FALSE or REQ_NEVER; fromXML always sets it or throws.
     */
    private int _required = -1;

	private String autoClassName;

    public static final int REQ_TRUE = 1;
    public static final int REQ_FALSE = 0;
    public static final int REQ_NEVER = -1;
    /**
     * Constructs an FUParameterTemplate from the attributes on this XML element.
     */
    public FUParameterTemplate(Element child)
    {
        this.fromXML(child);
    }

    public boolean checkMax()
    {
        return _checkMax;
    }

    public boolean checkMin()
    {
        return _checkMin;
    }

    public int getMax()
    {
        return _max;
    }

    public int getMin()
    {
        return _min;
    }

    /**
     * Return the name of the parameter.
     */
    public String getParamName()
    {
        return _paramName;
    }

    /**
     * Return the kind of the parameter.
     */
    public Kind getKind()
    {
        return this.kind;
    }

    /**
     * Return the default value for a parameter.
     */
    public String getDefault()
    {
        return _default;
    }
    /**
     * Set a new default value for the parameter.   I want to have a common inferred default value for parameter types, 
     * however this would reset their XML determined default values.
     */
    public void setDefault(String def)
    {
    	_default =def;
    }
    /**
     * Return the required flag associated with a parameter.
     */
    public int getRequired()
    {
        return _required;
    }

    /**
     * Fill in the FUParameterTemplate attributes from its XML representation.
     */
    public void fromXML(Element param)
    {
        _paramName = param.getAttribute("paramname");
        String kindStr = param.getAttribute("kind");
        // Only "string" and "type" are recognised; any other value, including none, gives INTEGER.
        if (kindStr.equals("string"))
            this.kind = Kind.STRING;
        else
            if (kindStr.equals("type"))
                this.kind = Kind.TYPE;
            else 
                this.kind = Kind.INTEGER;

        // An empty attribute means no bound; a non-empty value must parse as an integer or
        // NumberFormatException is thrown.
        String min = param.getAttribute("min");
        if (min.equals("")) {
            _checkMin = false;
        }
        else {
            _checkMin = true;
            _min = Integer.parseInt(min);
        }
        String max = param.getAttribute("max");
        if (max.equals("")) {
            _checkMax = false;
        }
        else {
            _checkMax = true;
            _max = Integer.parseInt(max);
        }
        // The required attribute is mandatory: an absent or unknown value throws, since "" matches
        // none of the three choices.
        String req = param.getAttribute("required");
        if (req.equals("true")) {
            _required = REQ_TRUE;
        }
        else
            if (req.equals("false")) {
                _required = REQ_FALSE;
            }
            else
                if (req.equals("never")) {
                    _required = REQ_NEVER;
                }
                else {
                    throw new CuspInternalError("XML fu.param.required not recognized - '" + req + "'");
                }
        this._default = param.getAttribute("default");
	            
        this.autoClassName = param.getAttribute("auto");
        // An empty auto attribute is stored as null, so callers test null rather than "".
        if (autoClassName.length() == 0) {
        	autoClassName = null;
        }
        
    }

	/**
	 * @return the name of the class to instantiate if an auto value is needed.
	 */
	public String getAutoClassName() {
		return autoClassName;
	}

}
