package com.torrazo.etc.cusp.functionunit;

import com.torrazo.etc.cusp.common.logging.CuspLogger;

import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class represents a method of a <function-unit> template.  For example;
 * <po><method methodname='read'>...</p>
 */

public class FUMethodTemplate
{
    /**
     * The name of a method.
     */
    private String _methodName;

    /**
     * The methods parameters.
     * @see com.torrazo.etc.cusp.functionunit.FUMethodParam
     */
    private FUMethodParam[] _methodParams;

    /**
     * Does this method define a vararg method?
     */
    private boolean varArgsFunc;

    /**
     * Does this method define a parameterized constructor?
     */
    private FUSetParam[] _setups;

    /**
     * The resource templates required for this method.
     */
    private FUMethodResourceTemplate[] _resources;
    
    /**
     * The names of internal variables to write during execution
     */
    private String[] internalWriteVars;
    
    /**
     * The name of the internal variable to read during execution
     */
    private String internalReadVar;
    
    /**
     * List of all SimplifyMethods of an method
     */
    private FUMethodSimplify[] _simplifications;
    
    /**
     * If non-empty a rule on how to infer types.
     */
    private String _typeRule;

    private String _op;

    enum ConditionalKind { FALSE, TRUE, SAFE };
    
    /**
     * Is this method pure, that is it has no side effects when it is scheduled (not necessarily when
     * it executed, for example, for a perfect pipeline, this may not be true.
     */
    private boolean _isPure;
    
    /**
     * Is this method enabled or disabled?  A primary use is on an internal variable read, CUSP treats 
     * it as a method with a very small synopses.
     * By simply disabling a method, the semantics of IBGEN are unaffected (i.e. registers just do not get updated).
     * While registers are updated, the best thing might be to leave the methods in place.
     */
    private boolean _isEnabled;

    /**
     * If the type of this method is defined by its functional unit then we can reapply the type
     * through the configure method, however that is an infrequent situation so it is not 
     * just assumed yet but rather it is specified in the "reapplyType" method attribute.
     */
    private boolean reapplyType = false;
    
    /**
     * Can this method be optimized away if it is only used within one branch of
     * the if statement.
     */
    ConditionalKind conditional  = ConditionalKind.FALSE;
    
    /**
     * Notation of assignment form to be used in verilog generation.
     */
    private String _notation = null;
    
    /**
     * Is this method known to be commutative? (intrinsic function, for example: "+")?
     * We have to have two commutative fields since some are true, some are false and some are unknown.
     */
    private boolean _commutativeKnown = false;
    /**
     * Is this method commutative?
     */
    private boolean _commutative = false;
    
    /**
     * If this is not null then during internal variable reads, this is literal string instead of IV1.
     * That supports in-sequence reset and load,
     *  use in literal text <code>assign iv = srst ? reset : iv;</code>.
     */
    private String resetLoad = null; 
    
    /**
     * the default distance in sequence a var is from its producers and consumers.
     */
    private int _inSeqDist;
    
    
    /**
     * Constructs an FUMethodTemplate from the attributes on this XML element.
     */
    public FUMethodTemplate(final FUTemplate parent, Element child, CuspLogger log)
    {
        // Defaults here are overwritten by fromXML, which applies the same true default when the
        // attributes are absent or unrecognised.
        _isPure = true;         // Default
        _isEnabled = true;      // Default
        fromXML(child, log);
    }

    /**
     * Return the name of a method.
     */
    public String getMethodName()
    {
        return _methodName;
    }

    /**
     * Return an array of FUMethodParam for a method.
     */
    public FUMethodParam[] getMethodParams()
    {
        return _methodParams;
    }

    public boolean isVarArgsFunction() {
        return varArgsFunc;
    }

    /**
     * Return the type rule if one was specified.
     */
    public String getHelperName()
    {
        return _typeRule;
    }

    /**
     * Return an array of FUSetups for a method.
     */
    public FUSetParam[] getMethodSetups()
    {
        return _setups;
    }

    /**
     * Return an array of providing unshared resources for this method.
     */
    public FUMethodResourceTemplate[] getMethodResources()
    {
        return _resources;
    }

    public String[] getInternalWriteVars() {
        return internalWriteVars;
    }

    public String getInternalReadVar() {
        return internalReadVar;
    }

    
    /**
     * Return an array of FUMethodSimplify for a method.
     */
    public FUMethodSimplify[] getMethodSimplifyList(){
        return _simplifications;
    }
    
    /**
     * Enquire if this method is enabled - if not, the method becomes a memory (register)
     * 
     * @return true if the method is enabled, false if disabled.
     */
    public boolean isEnabled()
    {
        return _isEnabled;
    }
    
    /**
     * Enquire if this method is "pure" - that is if when scheduled it modifies no internal state.
     * @return true if the method is pure, otherwise false.
     */
    public boolean isPure()
    {
        return _isPure;
    }

    /**
     * Whether to reapply type rules during UpdateTypes.
     */
    public boolean isReapplyType()
    {
        return reapplyType;
    }

    /**
     * Does this function support a conditional input of true or false.
     */
    public boolean supportsConditional() {
    	return conditional == ConditionalKind.TRUE;
    }

    /**
     * Is this function safe to use under a conditional.
     */
    public boolean safeForConditional() {
    	return conditional == ConditionalKind.SAFE;
    }

    /**
     * Is it known whether this intrinsic is commutative?
     */
    public boolean isCommutativeKnown() {
        return _commutativeKnown;
    }

    /**
     * Is this intrinsic commutative?
     */
    public boolean isCommutative() {
        return _commutative;
    }

 
    public String getResetLoad() {
		return resetLoad;
	}


	/**
     * @return the default length of the dynamic sequence for data flow graph variable distance calculations.
	 * @see FUMethodTemplate#_inSeqDist
     */
    public int getInSeqDist() {
		return _inSeqDist;
	}

	/**
     * Fill in the FUMethodTemplate attributes from its XML representation.
     */
    private void fromXML(Element child, CuspLogger log)
    {
        _methodName = child.getAttribute("methodname");
        // getAttribute returns "" when absent, so an empty type rule means none was given.
        _typeRule = child.getAttribute("typeRule");     // defaults to "" if not found
        _isPure = attributeTrue(child.getAttribute("isPure"), true);
        _isEnabled = attributeTrue(child.getAttribute("isEnabled"), true);
        reapplyType = attributeTrue(child.getAttribute("reapplyType"), false); 

        // Accepts "false", "true" or "safe" in any case with surrounding spaces; anything else,
        // including an empty attribute, falls back to FALSE through the exception.
        try {
        	conditional = ConditionalKind.valueOf(child.getAttribute("conditional").trim().toUpperCase());
        } catch (IllegalArgumentException e) {
        	conditional = ConditionalKind.FALSE;
        }
        _notation = child.getAttribute("notation");
        _op= child.getAttribute("op");
        // Three states: "true" and "false" (any case) mark commutativity as known; any other value
        // leaves it unknown, keeping _commutative false.
        String commutativeAttrib = child.getAttribute("commutative").toLowerCase();
        if (commutativeAttrib.equals("true")){
            _commutative = true ;
            _commutativeKnown = true;
        } else if (commutativeAttrib.equals("false")){
            _commutative = false;
            _commutativeKnown = true;
        } else {
            _commutativeKnown = false;
        }
        
        // Defaults to 1 when absent; a non-numeric value throws NumberFormatException.
        _inSeqDist = child.getAttribute("inSeqDist").equals("")? 1: Integer.parseInt(child.getAttribute("inSeqDist")) ;
        
        LinkedList<FUMethodParam> methodParams = new LinkedList<FUMethodParam>();
        varArgsFunc = false;
        LinkedList<FUMethodResourceTemplate> resources = new LinkedList<FUMethodResourceTemplate>();
        List<String> internalWriteVars = new LinkedList<String>();
        LinkedList<FUSetParam> setparams = new LinkedList<FUSetParam>();
        List<FUMethodSimplify> simplifications = new LinkedList<FUMethodSimplify>();
        List<FUEquivalent> equivs = new LinkedList<FUEquivalent>();

        NodeList fumParams = child.getChildNodes();

        // Child elements are read in document order, so a later read-internal-var or reset-load
        // element overwrites an earlier one.
        for (int i = 0; i < fumParams.getLength(); i++ ) {
            Node childNode = fumParams.item(i);
            // Nodes can also match comments and text elements,
            // so don't assume that this node will be XML element.
            if (childNode.getNodeType() == Node.ELEMENT_NODE) {

                Element childElem = (Element) childNode;
                String childTag = childElem.getTagName();
                if (childTag.equals("param")) {
                    FUMethodParam param = new FUMethodParam(childElem);
                    methodParams.add(param);
                    // One vararg parameter is enough to mark the whole method as vararg.
                    if (param.isVarArg()) {
                        varArgsFunc = true;
                    }
    
                }
                else if (childTag.equals("resource")) {
                    resources.add(new FUMethodResourceTemplate(childElem));
                }
                else if (childTag.equals("write-internal-var")) {
                    String name = childElem.getAttribute("name");
                    internalWriteVars.add(name);
                }
                else if (childTag.equals("read-internal-var")) {
                    internalReadVar = childElem.getAttribute("name");
                }
                else if (childTag.equals("setparam")){
                    setparams.add(new FUSetParam(childElem));
                }
                else if (childTag.equals("simplify")){
                    FUMethodSimplify simplify = new FUMethodSimplify(childElem, log);
                    if (simplify.isValid())
                    	simplifications.add(simplify);
                    // else we ignore it - effectively disabling it.
                }
                else if (childTag.equals("reset-load")){
                    String conflict = childElem.getAttribute("conflict");
                    // Only the exact lowercase "true" selects the literal "0"; otherwise the param
                    // attribute value is used.
                    if (conflict.equals("true")){
                    	resetLoad = "0";
                    } else {
                    	resetLoad = childElem.getAttribute("param");
                    }
                }
                else if (childTag.equals("equivalent")){
                	// Equivalents are collected but not stored on this template.
                	equivs.add(new FUEquivalent(childElem));
                }
                else {
                    // Unknown tags are logged and skipped; parsing continues.
                    log.severe("Unexpected XML tag \"" + childTag + "\"");
                }
            }
        }               // for
        
        // Logged only; both lists are still kept.
        if (resources.size() > 0 && setparams.size() > 0) {
            log.severe("A method may not contain both <resource> and <setparam> tags");
        }

        _methodParams = methodParams.toArray(new FUMethodParam[methodParams.size()]);
        _resources = resources.toArray(new FUMethodResourceTemplate[resources.size()]);
        this.internalWriteVars = internalWriteVars.toArray(new String[internalWriteVars.size()]);
        // Setups and simplifications become null rather than empty arrays when none exist, so
        // callers must check for null; params, resources and write vars are always non-null
        // arrays.
        _setups = setparams.size() > 0 ? setparams.toArray(new FUSetParam[setparams.size()]) : null;
        _simplifications = simplifications.size() > 0 ? simplifications.toArray(
				new FUMethodSimplify[simplifications.size()]) : null;  
    }
    

    /**
     * @param trueFalse
     * @param def
     * @return if trueFalse denotes true return true, if false returns false otherwise returns the default supplied.
     */
    private boolean attributeTrue(String trueFalse, boolean def)
    {
    	// Values are trimmed and compared without case; anything other than true or false yields
    	// def, as does an absent attribute, since that reads as "".
    	if (trueFalse == null)
    		return def;
    	trueFalse = trueFalse.trim();
    	if (trueFalse.equalsIgnoreCase("true"))
    		return true;
    	if (trueFalse.equalsIgnoreCase("false"))
    		return false;
    	
    	return def;
	}

    /**
     * Return the IBGEN <opcode>
     */
    public String getOp() {
        return _op;
    }

    /**
     * Return the IBGEN <notation>
     */
    public String getNotation() {
        return _notation;
    }

    /**
     * Prepares each resource template of this method against the owning function unit template.
     * 
     * @param fuTemplate
     *            the function unit template this method belongs to.
     */
    void prepare(FUTemplate fuTemplate)
    {
    	// _resources is always set by fromXML, so this loop is safe to run on an empty list.
    	for (FUMethodResourceTemplate mrTemplate : _resources) {
            mrTemplate.prepare(fuTemplate);
        }
	}

	/**
     * Return true if the specified number of arguments provided matches the number of arguments expected, or is more than the
     * number expected, but the related method is a vararg function.
     * 
     * @param argsProvided
     *            The number of arguments provided for the method call.
     * @return true if the provided arguments are valid for this method.
     */
    public boolean isValidNumberOfArguments(int argsProvided)
    {
        FUMethodParam[] methodParams = this.getMethodParams();
        int argsExpected = methodParams.length;
        // Exact count always matches; extra arguments are accepted only for vararg methods.
        // Example: 2 params, vararg, 3 given is true; not vararg, 3 given is false; 1 given is
        // false either way.
        return argsProvided == argsExpected || argsProvided > argsExpected && this.isVarArgsFunction();

    }

}
