/*
 * Describes one declared parameter of a unit type: its name, default string, optional inclusive
 * bounds and required state. These come from a param element, or from the one-argument
 * constructor, which leaves the name and default null, sets no bounds and makes the parameter
 * never required.
 */
package com.torrazo.etc.cusp.functionunit;

import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;

import org.w3c.dom.Element;

public class FUParameterTemplate {
	private String _paramName;
	private String _default;
	/**
	 * A bound's value means nothing unless its matching check flag is true.
	 */
	private int _min, _max; // only used if checkMin or checkMax are true
	boolean _checkMin, _checkMax;
    private int _required;

	private FUTemplate _fut;

	
	// Constants for _required
    public static final int REQ_TRUE   = 1; 
    public static final int REQ_FALSE  = 0;
    public static final int REQ_NEVER  = -1;
	
	public FUParameterTemplate(FUTemplate fut) {
        _fut = fut;
        _checkMin = false;
        _checkMax = false;
        _required = REQ_NEVER;
	  
	}
	public FUParameterTemplate(Element child, FUTemplate fut) {
        _fut = fut;
        fromXML(child);
	}
	
	public boolean checkMax() {
		return _checkMax;
	}
	public boolean checkMin() {
		return _checkMin;
	}
	public int getMax() {
		return _max;
	}
	public int getMin() {
		return _min;
	}
	public String getParamName() {
		return _paramName;
	}
	public String getDefault() {
		return _default;
	}
    public void setDefault(String def)
    {
        _default = def;
    }
	public int getRequired() {
		return _required;
	}
    public void fromXML(Element child) {
        _paramName = child.getAttribute("paramname");
        String min = child.getAttribute("min");
        // An empty or absent attribute means no bound; non-numeric text throws
        // NumberFormatException from parseInt.
        if (min.equals("")) {
            _checkMin = false;
        } else {
            _checkMin = true;
            _min = Integer.parseInt(min);
        }
        String max = child.getAttribute("max");
        if (max.equals("")) {
            _checkMax = false;
        } else {
            _checkMax = true;
            _max = Integer.parseInt(max);
        }
        String req = child.getAttribute("required");
        // Matching is exact and case-sensitive, so "True" or an absent attribute ("") throws
        // CuspInternalError.
        if (req.equals("true")) {
            _required = REQ_TRUE;
        } else if (req.equals("false")) {
            _required = REQ_FALSE;
        } else if (req.equals("never")) {
            _required = REQ_NEVER;
        } else {
            throw new CuspInternalError(
                    "XML fu.param.required not recognized - '" + req + "'");
        }
        // An absent default is stored as the empty string, not null.
        _default = child.getAttribute("default");
    }
}
