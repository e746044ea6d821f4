package com.torrazo.etc.cusp.functionunit;

import com.torrazo.etc.cusp.common.exceptions.CuspError;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.language.symboltable.MiniEval;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

/**
 * This class represents a function unit.
 * 
 * Note that we start with a FUTemplate and
 * specialize it to a specific use by adding
 * real parameters and real locations.
 */
public class FunctionUnit {
    /**
     * Returns a unit built by the copy constructor, so the parameters are copied from this unit,
     * not reset to the template's.
     */
    public FunctionUnit makeCopy() {
        return new FunctionUnit(this);
    }

    // Load a function unit based on a template
    FunctionUnit(FUTemplate template) {
        // Methods and resources must exist before parameters are added.
        prepare(template);
        // Load unbound parameters
        for (int i = 0; i < template.getParameters(); i++) {
            FUParameter p = new FUParameter(template.getParameter(i),this);
            _parameters.add(p);
            _parameterHash.put(p.getParamName(),p);
        }
        // Locations are added only after parameters exist, because the location name uses the type
        // name.
        initialize();
    }

    /**
     * Methods and resources are rebuilt from the template, but parameters are copied from the
     * other unit, so parameters added to it later carry over.
     */
    FunctionUnit(FunctionUnit other) {
        prepare(other._template);

        Iterator i = other._parameters.iterator();

        while (i.hasNext()) {
            FUParameter otherParam = (FUParameter) i.next();
            FUParameter param = new FUParameter(otherParam,this);
            _parameters.add(param);
            _parameterHash.put(param.getParamName(),param);
        }

        initialize();
    }
    
    /**
     * Order matters: resources must all be created before any method calls locateResources, or a
     * method could look up a resource not yet added.
     */
    private void prepare(FUTemplate template) {
        _template = template;
        // Load the required methods
        for (int i = 0; i < template.getMethods(); i++) {
            _methods.add(new FUMethod(template.getMethod(i),this));
        }
        // Load the resources
        for (int i = 0; i < template.getResources(); i++) {
            _resources.add(new FUResource(template.getResource(i),this));
        }
        // Bind the resources to methods
        for (int m = 0; m < getMethods(); m++) {
            getMethod(m).locateResources();
        }
    }

    public void initialize() {
        // Memory and wire units get no default location; other units get one named "fu_" plus the
        // type name, e.g. "fu_add" for type "add".
        if (!isMem() && !isWire()) {
            addFULocation(new FULocation(this,"fu_" + getTypeName()));
        }
    }

    public FUTemplate getTemplate() {
        return _template;
    }

    // Access to information from template
    public String      getFUClass() { return _template._class; }
    public boolean     isIO()       { return _template._class.equals("io"); }
    public boolean     isDebug()    { return _template._class.equals("dbg"); }
    public boolean     isMem()      { return _template._class.equals("mem"); }
    public boolean     isPC()       { return _template._class.equals("pc");  }
    public boolean     isImmed()    { return _template._class.equals("imm");  }
    public boolean     isWire()     { return _template._class.equals("wire");  }
    public boolean     isSCPort()   { return _template._isSCPort;  }
    public FUDecl[]    getDecls() { return _template._decls;     }
    public int         getDeclCount() { return _template._decls.length;     }
    public FUDecl      getDecl(int x) { return _template._decls[x]; }
    public FUCSim      getCSim() { return _template._csim;     }
    public String      getTypeName() { return _template._typeName; }

    public int         getMethods() { return _methods.size(); }
    public FUMethod    getMethod(int x) { 
        return (FUMethod) _methods.get(x); 
    }
    /**
     * Returns the first method with a matching name, or null when none matches.
     */
    public FUMethod    findMethod(String name) {        
        for (int i=0; i < getMethods(); i++) {
            if (getMethod(i).getMethodName().equals(name)) {
                return getMethod(i);
            }
        }        
        return null;
    }

    public int         getResources() { return _resources.size(); }
    public FUResource  getResource(int x) { return (FUResource) _resources.get(x); }
    /**
     * Unlike findMethod, a missing resource throws CuspError instead of returning null.
     */
    public FUResource  findResource(String name) {
        for (int i=0; i < getResources(); i++) {
            if (getResource(i).getResourceName().equals(name)) {
                return getResource(i);
            }
        }
        throw new CuspError("Resource named \""+name+"\" not found on function unit of type " + getTypeName());
    }
 
    public int         getParameters() { return _parameters.size(); }
    public FUParameter getParameter(int x) { 
        return (FUParameter) _parameters.get(x);
    }
    /**
     * Returns null for an unknown name; with a repeated name, the later parameter shadows the
     * earlier one here while both stay in _parameters.
     */
    public FUParameter findParameter(String name) {
        return (FUParameter) _parameterHash.get(name);
    }
 
    /**
     * Replace all parameter names and ...(...)
     * functions.
     */
    public String replaceParameterNames(String in) {
        return MiniEval.replace(in,this,(Map)null);
    }

    /**
     * Add a new parameter to this function unit.
     */ 
    public void addParameter(String name, String value) {
        FUParameter p = new FUParameter(this,name,value);
        _parameters.add(p);
        _parameterHash.put(p.getParamName(),p);
    }

    /**
     * Remove all parameters that begin with the
     * supplied prefix.
     */
    public void removeParameters(String begin) {
        // The index advances only when nothing is removed, because removing shifts the next
        // element into slot i.
        int i = 0;
        while (i < getParameters()) {
            FUParameter p = getParameter(i);
            if (p.getParamName().startsWith(begin)) {
                _parameters.remove(i);
                // Removal by name also drops the hash entry of a later parameter with the same
                // name, if one was added.
                _parameterHash.remove(p.getParamName());
            } else {
                i++;
            }
        }
    }

    /**
     * A nice little method to convert 
     * outputWidth=GetNetSize() to 
     * outputWidth=32
     */
    public int getOutputWidth() {
        // An empty result after substitution is rejected; a result that is not a plain integer
        // makes parseInt throw NumberFormatException.
        String s = replaceParameterNames(_template._outputWidth);

        if (s.length() == 0) {
            throw new CuspInternalError("Invalid Ouput width supplied for FU "+getTypeName());
        }
        
        int n = Integer.parseInt(s);

        return n;
    }

    // Returns an array of locations that
    // are allowed to hold this function unit
    // result placement.
    public  FULocation[]  getFULocations() {
        // Returns a fresh array, so callers cannot change the internal list through it.
        return (FULocation[]) _locs.toArray(new FULocation[_locs.size()]);
    }
    public  void          addFULocation(FULocation loc) {
        _locs.add(loc);
    }


    // Obtain an array of the methods within
    // this function unit that provide
    // the named operation.
    public FUMethod[] getMethodsForOp(String op) {
        // Keeps the method order of the unit; returns an empty array when no method provides the
        // op.
        LinkedList methods = new LinkedList();
        Iterator itr = _methods.iterator();
        while (itr.hasNext()) {
            FUMethod mth = (FUMethod) itr.next();
            if (mth.getOp().equals(op)) {
                methods.add(mth);
            }
        }
        return (FUMethod[]) methods.toArray(new FUMethod[methods.size()]);
    }
    
    /**
     * Return the name of the function unit.
     */
    public String toString() {
        return getTypeName();
    }

    // The template that this function
    // unit was loaded from.
    private FUTemplate               _template;
    // The set of inherited parameters
    private Vector                   _parameters = new Vector();
    // A hash for fast lookup by name.
    private Hashtable                _parameterHash = new Hashtable();
    // The set of methods that this function
    // unit implements.
    private Vector                   _methods = new Vector();

    // The set of resources that this function
    // unit offers
    private Vector                   _resources = new Vector();

    // A list of FULocations that we may potentially
    // map this function unit to.
    private LinkedList               _locs = new LinkedList();
}
