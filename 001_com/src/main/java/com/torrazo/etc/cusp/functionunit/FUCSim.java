package com.torrazo.etc.cusp.functionunit;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** this is the function unit c simulator model
 */
public class FUCSim {

    /**
     * One line of C simulation code and the tick at which it runs.
     */
    public class FUCSimStep
    {
        public String code; //step code
        /**
         * Kept as text so it may name parameters; it is resolved per function unit in getStep.
         */
        public String ttc;	// ticks till completion
				//  but note this is a compile time syntax
				//  so we can pass string in, not ints
				//  it's then up to the c code to get the int
				//  value back again

	public FUCSimStep( String _code, String _ttc)
	{
	    code= _code;
	    ttc = _ttc;
	}	
    }

    public class FUCSimOp
    {
	public String name;
	public String out;
	public List steps; // steps are FUCSimStep objects

        public FUCSimOp( String _name, String _out )
	{
	    steps = new LinkedList();
	    name = _name;
	    out = _out;
	}

	/** return the code of the steps of this model whose ttc equals 'ttc' */
	public String getStep( int ttc, FunctionUnit fu )
	{
	    StringBuffer sb = new StringBuffer();
	    Iterator itr = steps.iterator();
	    while ( itr.hasNext() ) {
		FUCSimStep step = (FUCSimStep)itr.next();
		// work out ttc from string passed in
		String ttcStr = fu.replaceParameterNames(step.ttc);
		// Throws NumberFormatException if the substituted ttc is not a plain integer.
		if ( Integer.parseInt(ttcStr) == ttc )
		    sb.append( step.code + "\n" );
	    }
	    return sb.toString();
	}
    }

    private String _defaultOut;
    private String _vars;		// c code is generated from these
    private String _tick;
    private String _clock;
    private String _init;
    private Hashtable _ops;		// hash by instruction name

    /**
     * Without XML the code sections stay null, while the XML constructor sets vars to "".
     */
    public FUCSim()
    {
	_vars = null;
	_tick = null;
	_clock = null;
	_init = null;

	_ops = new Hashtable();
    }

    public FUCSim(Element child) {
        this();
        _defaultOut = child.getAttribute("default_out");
        _vars = "";

        // read in instructions
        NodeList csimParams = child.getChildNodes();
        for ( int i=0; i< csimParams.getLength(); i++) {
            Node childNode = csimParams.item(i);
            if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element)childNode;
                if (element.getTagName().equals("op")) {
	            FUCSimOp op = new FUCSimOp(
	                element.getAttribute("name"),
	                element.getAttribute("out") );
	            // A later op with the same name replaces the earlier one.
	            _ops.put(op.name, op);
		    NodeList opSteps = element.getChildNodes();

		    // read steps of this element
		    for (int j=0; j < opSteps.getLength(); j++) {
			if ( opSteps.item(j).getNodeType() == Node.ELEMENT_NODE ) {
			    Element opStep = ((Element)opSteps.item(j));
			    NodeList stringContents = opStep.getChildNodes();
			    // Only steps whose body is a single text node are kept; an empty or mixed body is
			    // silently skipped.
			    if ( stringContents.getLength() == 1 )
				op.steps.add(new FUCSimStep(
				    stringContents.item(0).getNodeValue(),
				    opStep.getAttribute("ttc")));
			}
		    }
		}

	    // read in global definitions
	    if ( childNode.getNodeName().equals("vars") ) {
		NodeList contents = childNode.getChildNodes();
		// Same single-text-node rule for vars, tick, clock and init; otherwise the earlier value
		// remains.
		if ( contents.getLength() == 1 )
		    _vars = contents.item(0).getNodeValue();
	    }
	    if ( childNode.getNodeName().equals("tick") ) {
		NodeList contents = childNode.getChildNodes();
		if ( contents.getLength() == 1 )
		    _tick = contents.item(0).getNodeValue();
	    }
	    if ( childNode.getNodeName().equals("clock") ) {
		NodeList contents = childNode.getChildNodes();
		if ( contents.getLength() == 1 )
		    _clock = contents.item(0).getNodeValue();
	    }
	    if ( childNode.getNodeName().equals("init") ) {
		NodeList contents = childNode.getChildNodes();
		if ( contents.getLength() == 1 )
		    _init = contents.item(0).getNodeValue();
	    }
            }
        }
    }

    public String getDefaultOut() { return _defaultOut; }
    public String getVars() { return _vars; }
    public String getInit() { return _init; }
    public String getTick() { return _tick; }
    public String getClock() { return _clock; }
    public FUCSimOp getModel(String name)
    {
	return (FUCSimOp)_ops.get(name);
    }
   
}
