package com.torrazo.etc.cusp.functionunit;

import org.w3c.dom.Element;

/**
 * This class represents a parameterized constructor of a <function-unit> template.  For example;
 * <po><method methodname='read' notation='!wreg!=''?read($wreg,$rreg)::(read($rreg))'>
 *     ...
 *     <resource name='RPORT' quantity=''/>
 *     <!-- Add a register if one is needed to write an effectual interface variable read -->
 *     <setparam name="registered" method="registered"> ... </setparam>
 * </p>
 */

public class FUSetParam
{
    /**
     * The name of a parameter that when set calls an interface's constructor. 
     */
    private String _name;


    /**
     * A name, value and constructor code read from one setparam element.
     */
    private String _value;
    /**
     * The verilog code to instantiate the constructor with.
     */
    private String code;
    /**
     * Constructs an FUSetParam from the attributes on this XML element.
     */
    public FUSetParam(Element child)
    {
    	fromXML(child);
    }
    /**
     * Fill in the FUSetParam attributes from its XML representation.
     */
    public void fromXML(Element child)
    {
        // Missing attributes come back as empty strings, never null.
        _name = child.getAttribute("name");
        _value= child.getAttribute("value");
        code = child.getAttribute("ctor-code");
    }


    /**
     * Return the name of the parameter whose setting (evaluation) calls a constructor (function-unit).
     */
    public String getName()
    {
        return _name;
    }


    /**
     * Return the value of the parameter whose setting (evaluation) calls a constructor (function-unit).
     */
	public String getValue() {
		return _value;
	}
    /**
     * Return the verilog code to call the constructor with.
     */
	public String getCode() {
		return code;
	}
}
