package com.torrazo.etc.cusp.functionunit;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.etc.cusp.analysis.AnalFlow;
import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.entity.CuspModule;
import com.torrazo.etc.cusp.entity.CuspModuleSystem;
import com.torrazo.etc.cusp.flowstate.CuspFlowState;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.language.helper.IOpHelper;
import com.torrazo.etc.cusp.language.helper.OpHelperFactory;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.CdfgFunctionType;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;
import com.torrazo.etc.cusp.language.symboltable.SymbolTable;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A function unit module in the CDFG and its user.
 *
 * A function unit is used to implement operations.
 *
 * Function units can be a user of a CDFG - they can have parameters.
 */
public class FunctionUnit implements Comparable<FunctionUnit> {

    /** The entry name (instance name?) used in entry() */
    private String entryName;

    /** The location of the declaration */
    private Location location;

    /**
     * Reference to the module that is using this function unit.
     *
     * May be null if the function unit is not assigned to a cdfg.
     */
    private ICdfgModule cdfgModule = null;

    /** a single array element of the FU, if the FU is an array */
    private FunctionUnit[] arrayComponents;

    /** The template used by this function unit! */
    private FUTemplate _template;

    /** Array dimensions */
    private List<Integer> arrayDimensions;

    /** The parameter list */
    private List<FUParameter> _parameters = new ArrayList<FUParameter>();

    /** Hashtable of parameters name to parameters */
    private Hashtable<String, FUParameter> _parameterHash = new Hashtable<String, FUParameter>();

    /** Map from method name to method object. */
    private Map<String, FUMethod> methods;

    /** Map of resources instantiated for this FU */
    private Map<FUResourceTemplate, FUResource> resources = new HashMap<FUResourceTemplate, FUResource>();

    /** The locations associated with this function unit */
    private LinkedList<FULocation> _locs = new LinkedList<FULocation>();

    /** The methods as used, in the symbol table */
    private List<SymbolTableFunctionEntry> methodList = new ArrayList<SymbolTableFunctionEntry>();

    /** Variables bound to this function unit */
    private Collection<CdfgVariable> boundVars = new ArrayList<CdfgVariable>() ;

    /**
     * Internal only variables associated with this function unit, keyed by name.
     *
     * These vars don't map straight to variables in the program source
     * or variables declared as part of the function unit. They are variables which have a defined meaning
     * in the function unit template.
     *
     **/
    private Map<String, CdfgVariable> builtinVars = new HashMap<String,CdfgVariable>();

    private int maxLatency;

    /**
     * Contents of the look-up table.
     */
    private BigInteger[] contents;

    /** Track the sequence space this function unit belongs to. */
    private String _seqSpace = null;

    /** Track the flag that tells us how the array functions units should
     * be bound to sequence spaces. */
    private String _seqSpaceFlag = null;

    private Map<String, String> childGenerics = Collections.emptyMap();

    /** The child module on which this FU is based */
    private IModule module;

    /**
     * Creates the function unit and wires it up to the cdfg module, if there is one.
     * @param template Template of the function unit.
     * @param cdfgModule Module to add to, may be null.
     * @param name Entry name, or null to keep a generated unique one.
     */
    FunctionUnit(FUTemplate template, ICdfgModule cdfgModule, String name) {
        // A generated unique ID is assigned first so the entry name is never null, even when no
        // name is given; a non-null name then replaces it.
        this.entryName = SymbolTable.getUniqueID();
        this.cdfgModule = cdfgModule;
        if(name != null)
            setEntryName(name);
        // Resources and methods must exist before initialize(), and the template must be set
        // before the parameter loop and the isMem/isWire checks read it.
        prepare(template);
        for (FUParameterTemplate tp : template.getParameters()) {
            FUParameter param = new FUParameter(tp, this);
            _parameters.add(param);
            _parameterHash.put(param.getParamName(), param);
        }
        // Runs after the parameters are built, so any location added here sees a complete unit.
        initialize();
        clearCached();
        // Registration with the module happens last, so the module only ever receives a fully
        // built unit.
        if(cdfgModule != null)
            cdfgModule.addFU(this);

    }

    /**
     * @return The name of the fu instance.
     */
    public String getEntryName() { return entryName; }

    /**
     * Set the entry (instantiation) name of the function unit.
     *
     * @param name The entry name.
     */
    public void setEntryName(String name) { entryName = name; }

    /**
     * @return The location of the declaration
     */
    public Location getLocation() {
        return location;
    }

    /**
     * @param l The location of the declaration
     */
    public void setLocation(Location l) {
        location = l;
    }

    /**
     * @return Cdfg module being used, may be null.
     */
    public ICdfgModule getModule() { return cdfgModule; }

    /**
     * Remove function unit from cdfg.
     */
    public void remove() {
        if(cdfgModule != null)
            cdfgModule.removeFU(this);
    }

    /**
     * Set the array dimensions of the fu
     * 
     * @param arrayDimensions the dimensions of the array
     */
    public void setArrayDimensions(List<Integer> arrayDimensions) {
        this.arrayDimensions = arrayDimensions;
    }
    
    public List<Integer> getArrayDimensions() {
        return arrayDimensions;
    }

    public void setArraySize(int size) {
        // A negative size means "not an array" and clears the components; a size of zero gives an
        // empty array, which still counts as an array.
        arrayComponents = size >= 0 ? new FunctionUnit[size] : null;
    }

    /**
     * Return the array size, or -1 if the FU is not an array
     */
    public int getArraySize() {
        return arrayComponents != null ? arrayComponents.length : -1;
    }

    public int compareTo(FunctionUnit other) {
        // Units are ordered by entry name first; the type name only breaks ties between equal
        // names.
        int compare = entryName.compareTo(other.entryName);
        if (compare == 0)
            compare = getTypeName().compareTo(other.getTypeName());
        return compare;
    }

    /**
     * Common prepare routine for this object
     */
    private void prepare(FUTemplate template) {
        _template = template;

        for (FUResourceTemplate tRes : template.getResources())
            resources.put(tRes,new FUResource(tRes, this));

        methods = new HashMap<String, FUMethod>();
        for (FUMethodTemplate method : template.getMethods())
            methods.put(method.getMethodName(),new FUMethod(method, this));
    }

    /**
     * Reset cached properties, such as maxLatency
     */
    private void clearCached() {
        // -1 marks the latency as not yet computed; getMaxLatency fills it in lazily.
        maxLatency = -1;
    }

    /**
     * Initializes some necessary variables.
     */
    public void initialize() {
        // Memory and wire units get no "fu_" location; every other unit gets exactly one, named
        // after its type.
        if (!isMem() && !isWire()) {
            addFULocation(new FULocation(this, "fu_" + getTypeName()));
        }
    }

    /**
     * Get the template used to create this function unit.
     *
     * @return template of the fu
     */
    public FUTemplate getTemplate() {
        return _template;
    }

    /**
     * Return the external name of the fu
     */
    public String getExtName() { return entryName; }

    public boolean isArray() {
        return getArraySize() != -1;
    }

    public boolean isIO() {
        return getTemplate().isIO();
    }

    public boolean isChild() {
        return getTemplate().isChild();
    }

    public boolean isDebug() {
        return getTemplate().isDebug();
    }

    public boolean isMem() {
        return getTemplate().isMem();
    }

    public boolean isPC() {
        return getTemplate().isPC();
    }

    public boolean isImmed() {
        return getTemplate().isImmed();
    }

    /**
     * Return true if this FU drives another module directly, and has no internal storage.
     */
    public boolean isWire() {
        return getTemplate().isWire();
    }

    public boolean isSCPort() {
        return _template._isSCPort;
    }

    public FUDecl[] getDecls() {
        return _template._decls;
    }

    public String getTypeName() {
        return _template._typeName;
    }

    public Collection<FUMethod> getMethods() {
        return methods.values();
    }

    public FUMethod findMethod(String name) {
        // Anything from the first ';' on is dropped before lookup. A ';' at index 0 is not
        // stripped, because the check is semiIndex > 0.
        int semiIndex = name.indexOf(';');
        if (semiIndex > 0) {
            name = name.substring(0,semiIndex);
        }
        // An exact name match always wins over the pattern matching below.
        FUMethod method = methods.get(name);
        if(method != null)
            return method;
        
        // If the method contains parameterised types, via '<', we can do
        // approximate matching.
        
next_entry:
        for(Map.Entry<String, FUMethod> wildEntry: methods.entrySet()) {
            String wildName= wildEntry.getKey();
            
            int templateParameterIndex = wildName.indexOf('<');
            // Only method names with a '<' after the first character are candidates for
            // approximate matching.
            if(templateParameterIndex <= 0)
                continue;
            
            // this is a candidate, check the match.
            int i = 0;
            int j = 0;
            
next_token:
            for(;;) {
                // match up to '<'
                int regionLen = templateParameterIndex - j;
                // The literal text before each '<' must match exactly, or this candidate is
                // abandoned.
                if(!name.regionMatches(i, wildName, j, regionLen))
                    break;
                
                // step over any sub-expression that we don't want to match.
                j = templateParameterIndex + 1;
                boolean containsWildcard = false;
                // Scans forward to the '>' that closes this '<'. A '>' inside parentheses does not
                // end the fragment, and an '@' anywhere in the fragment turns it into a wildcard
                // for digits.
                for(int nestedExpressionLevel = 0; ; j++) {
                    switch(wildName.charAt(j)) {
                    case '(':
                        nestedExpressionLevel+= 1;
                        break;
                    case ')':
                        nestedExpressionLevel -= 1;
                        break;
                    case '@':
                        containsWildcard = true;
                        break;
                    case '>':
                        if(nestedExpressionLevel > 0)
                            // not a match for the template closure.
                            break;
                        
                        // Moves i past the literal prefix that just matched, so it lines up with
                        // the template fragment in the name.
                        i += regionLen;
                        // With a wildcard, the name must hold at least one digit, and all the
                        // digits are consumed. For example, pattern "add<@>" matches the name
                        // "add<16>".
                        if(containsWildcard) {
                            // if we matched a wildcard, just check digits.
                            if(!Character.isDigit(name.charAt(++i)))
                                continue next_entry;
                            
                            do {
                                // Reading past the end of the name throws
                                // StringIndexOutOfBoundsException, so a name that ends in digits
                                // right here does not match quietly.
                                ++i;
                            } while(Character.isDigit(name.charAt(i)));
                        } else {
                            // otherwise the fragment must match literally.
                            if(!name.regionMatches(i, wildName, templateParameterIndex, j-templateParameterIndex))
                                continue next_entry;
                            i += j-templateParameterIndex;
                        }
                        
                        // this matched, allow more 'foo<bar>'.
                        templateParameterIndex = wildName.indexOf('<', j);
                        // With no '<' left, the rest of the pattern must match the rest of the
                        // name exactly, with equal length, so no trailing text is allowed.
                        if(templateParameterIndex <= 0) {
                            // no more, all must match.
                            int finalLen = wildName.length() - j;
                            if((name.length() - i) != finalLen)
                                continue next_entry;
                            
                            if(!name.regionMatches(i, wildName, j, finalLen))
                                continue next_entry;
                            
                            return wildEntry.getValue();
                        }
                        
                        // continue looking.
                        continue next_token;
                    }
                }
                
                
            }
        }
        
        return null;
    }

    /**
     * Obtains the maximum possible latency for this function unit.
     *
     * @return the highest latency of any of the methods offered.
     */
    public int getMaxLatency() {
        // The value is computed once and cached until clearCached() is called. If there are no
        // methods or resources, it stays -1 and is recomputed on every call.
        if (maxLatency < 0) {
            int methodLatency;

            for(FUMethod method: methods.values()){
                for(FUMethodResource mResource: method.getMethodResourceList()) {
                    methodLatency = mResource.getLength();

                    if(maxLatency < methodLatency)
                        maxLatency = methodLatency;
                }
            }
        }
        return maxLatency;
    }

    /**
     * The resources instantiated for this function unit.
     */
    public Collection<FUResource> getResources() {
        return resources.values();
    }

    FUResource findResource(FUResourceTemplate rTemplate) {
        return resources.get(rTemplate);
    }

    /**
     * Find the given parameter.
     *
     * @param name
     * @return Parameter, or null.
     */
    public FUParameter findParameter(String name) {
        return _parameterHash.get(name);
    }

    public FUParameter[] getParameters() {
        return _parameters.toArray(new FUParameter[_parameters.size()]);
    }

    public int getParameterCount() {
        return _parameters.size();
    }

    public FUParameter getParameter(int x) {
        return _parameters.get(x);
    }

    /**
     * @param pos position of the parameter
     * @return FUParameter for the given position indicator
     */
    public FUParameter getParameterAtPos(int pos) {
        for(FUParameter param: _parameters) {
            // Parameters with required == -1 are skipped, so pos counts only the positional
            // parameters, starting from 0.
            if(param.getRequired() == -1)
                continue;
            if(pos==0) {
                return param;
            }
            pos--;
        }
        return null;
    }

    /**
     * Remove all parameters by name.
     *
     * @param begin prefix to remove.
     */
    public void removeParameters(String begin) {
        int i=0;
        // The index only moves forward when nothing was removed, because a removal shifts the next
        // element into slot i.
        while(i<_parameters.size()) {
            FUParameter param = _parameters.get(i);
            if(param.getParamName().startsWith(begin)) {
                _parameters.remove(i);
                _parameterHash.remove(param.getParamName());
            } else {
                i++;
            }
        }
    }

    /**
     * @return All locations associated with the fu
     */
    public FULocation[] getFULocations() {
        return _locs.toArray(new FULocation[_locs.size()]);
    }

    /**
     * Adds a location of a signal connected the function unit
     *
     * @param loc The fu location
     */
    public void addFULocation(FULocation loc) {
        _locs.add(loc);
    }

    /**
     * Set the contents of a function unit used as a lookup table.
     *
     * @param contents New contents.
     */
    public void setContents(BigInteger[] contents) {
        this.contents = contents;
    }

    /**
     * Get the contents of a function unit used as a lookup table.
     *
     * @return Array of contents.
     */
    public BigInteger[] getContents() {
        return this.contents;
    }

    /**
     * Get the methods possible for a given infix operator
     *
     * @param op Infix operator for which method is desired.
     * @return Array of FUMethods matching the given infix operator, or empty array.
     */
    public FUMethod[] getMethodsForOp(String op) {
        Collection<FUMethod> methods = new ArrayList<FUMethod>();
        for (FUMethod mth : this.methods.values())
            if (mth.getOp().equals(op))
                methods.add(mth);
        return methods.toArray(new FUMethod[methods.size()]);
    }

    /**
     * Get the following information for the object:
     * FUType fuName
     * followed by [arraySize]
     * if the object is an array
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(getTypeName());
        sb.append(" ");
        sb.append(entryName);
        if (arrayComponents != null) {
            sb.append("[");
            sb.append(arrayComponents.length);
            sb.append("]");
        }
        return sb.toString();
    }

    /**
     * Comparator for ordering Function Units by their location.
     *
     * FU's with null locations go last.
     *
     * @see FunctionUnit#compareTo(FunctionUnit)
     */
    public static class CompareLocation implements Comparator<FunctionUnit> {
        public int compare(FunctionUnit fu0, FunctionUnit fu1) {
            Location fu0loc = fu0.getLocation();
            Location fu1loc = fu1.getLocation();
            int rc;
            // Units with no location sort after those that have one; two units with no location
            // compare as equal.
            if(fu0loc == null) {
                rc = fu1loc == null ? 0 : 1;
            } else {
                rc = fu1loc == null ? -1 : fu0loc.compare(fu1loc);
            }
            return rc;
        }
    }

    /**
     * Add a variable to the list of variables bound to this fu.
     */
    public void addBoundVar(CdfgVariable entry) {
        boundVars.add(entry);
    }

    /**
     * Remove a bound variable.
     */
    public void removeBoundVar(CdfgVariable entry) {
        boundVars.remove(entry);
    }

    /**
     * Returns an array of the bound variables.
     */
    public CdfgVariable[] getBoundVars() {
        return boundVars.toArray(new CdfgVariable[boundVars.size()]);
    }

    public CdfgVariable findBuiltinVar(String name) {
        CdfgVariable var = builtinVars.get(name);
        if(var == null) {
            // Built-in vars are created on first lookup and cached by name, so repeat calls return
            // the same instance. Each one gets its own FULocation and is bound to this unit.
            var = new CdfgVariable(entryName+"[v="+name+"]", BasicType.VOID, name);
            FULocation loc = new FULocation(this, name);
            var.setFULocation(loc);
            addFULocation(loc);
            var.setBoundFU(this);
            // The type is worked out from the first method whose internal read var has this name;
            // if there is none, it is VOID.
            CdfgType type = getInternalVarType(name);
            builtinVars.put(name, var);
            var.setVarType(type);
        }
        return var;
    }

    public String getInternalVarOutputSocket(CdfgVariable var) {
        return _template.getInternalVarOutputSocket(var.getInternalName()).getOutputSocket();
    }

    public String getInternalVarNotation(CdfgVariable var) {
        return _template.getInternalVarOutputSocket(var.getInternalName()).getNotation();
    }

    /*
     * return the type of an internal variable. We look for the first method
     * whose internal read var is the given variable and return the return
     * type of the signature of this method, or void if there is none.
     */
    private CdfgType getInternalVarType(String internalName) {
        for (FUMethod method : getMethods()) {
            String vars = method.getTemplate().getInternalReadVar();
            if (vars != null && vars.equals(internalName)) {
                IOpHelper helper = getTypingHelper(method); 
                // A null op, no argument types and an empty name are passed, so only the declared
                // return type is used.
                CdfgFunctionType fType = helper.makeFunctionType(method,null, new CdfgType[0], "");
                return fType.getReturnType();
            }
        }
        return BasicType.VOID;
    }

    public Map<String, String> getNameMap() {
        Map<String, String> fuNameMap = new HashMap<String, String>();
        // Keys are "#NAME", each parameter name in upper case, and "#TYPEOF_" plus the upper-case
        // name for TYPE parameters. A later parameter whose upper-case name collides with an
        // earlier one overwrites it.
        fuNameMap.put("#NAME", getExtName());
        for(FUParameter param: getParameters()) {
            fuNameMap.put(param.getParamName().toUpperCase(), param.getString());

            if(param.getTemplate().getKind() == FUParameterTemplate.Kind.TYPE) {
                fuNameMap.put("#TYPEOF_"+param.getParamName().toUpperCase(), param.getTypeString());
            }
        }
        return fuNameMap;
    }

    public FunctionUnit getArrayComponent(int index) {
        // Throws for non-arrays and for any index outside 0 to size-1.
        if(arrayComponents == null || index < 0 || index >= arrayComponents.length)
            throw new CuspInternalError("Attempt to access array component which is not an array");
        FunctionUnit component = arrayComponents[index];
        if(component == null) {
            String fuName = entryName;
            // IO and child components get "_index" names, unless the array has at most one
            // element. All other units get "[fuarr=index]".
            if(isIO() || isChild()) {
                if (!getDisableNumberSuffix()) {
                    fuName += "_"+index;
                }
            } else {
                fuName += "[fuarr="+index+"]";
            }
            // Components are created lazily and cached, so each index is built once and copies the
            // parent's parameters and used methods.
            component = arrayComponents[index] = create(this, fuName, index);
            boolean createSeparateSeqSpaceForEachComponent =
                    _seqSpaceFlag != null && _seqSpaceFlag.equals("separate")
                    || CuspProperties.getBool(AnalFlow.class, "bindEachFUArrayElementToSeparateSeqSpace", false);
            if(createSeparateSeqSpaceForEachComponent) {
                // A separate sequence space is the parent's space with the index appended; for
                // example, "s" and index 2 give "s2". If the parent's space is null, the result is
                // "null2".
                component.setSeqSpace(_seqSpace+index);
            } else {
                component.setSeqSpace(_seqSpace);
            }
        }
        return component;
    }

    /**
     * Add a method with the given type to the symbol table.
     */
    public SymbolTableFunctionEntry addMethod(SymbolTableFunctionEntry method) {
        for (SymbolTableFunctionEntry existingMethod : methodList) {
            // Duplicates are detected by both type and function name; the existing entry is
            // returned so that callers share a single instance.
            if (existingMethod.typeMatches(method) && existingMethod.getFunctionName().equals(method.getFunctionName()))
                return existingMethod;
        }
        methodList.add(method);
        return method;
    }

    /**
     * Returns the symbol table function entry for the named method,
     * or null if the method is not defined or cannot be applied.
     */
    public SymbolTableFunctionEntry getMethodEntry(ICdfgOp op, CdfgType[] inArgTypes, String name) {
        ClangOpKind kind = op.getClangOp();
        FunctionUnit fu = this;
        // Constructor calls, and array ops on an array unit, are resolved against the symbol
        // table's built-in unit instead of this one. This only happens when a module is attached.
        if(getModule()!=null && (kind == ClangOpKind.CTOR_CALL || kind != null && kind.isArray() && isArray())) {
            fu = getModule().getCdfg().getSymbolTable().getBuiltinFu();
        }
        int semiIndex = name.indexOf(';');
        String methodName = semiIndex > 0 ? name.substring(0,semiIndex) : name;
        FUMethod fum = fu.findMethod(methodName);
        if (fum == null) {
            CuspLogger.getLogger().severe(fu.entryName + " does not define a method '"+methodName+"'.",op.getLocation());
            return null;
        }

        // special case for 'assign' op
        if(kind == ClangOpKind.ASSIGN)
            inArgTypes = new CdfgType[] { op.getTargets()[0].getType() };

        // The argument count is not checked for casts, or when the op has no clang kind.
        if(kind != null && !kind.isCast() &&  !fum.getTemplate().isValidNumberOfArguments(inArgTypes.length)) {
            CuspLogger.getLogger().severe("Method '"+methodName+"' cannot take "+inArgTypes.length+" arguments.",op.getLocation());
            return null;
        }

        CdfgFunctionType ft = getTypingHelper(fum).makeFunctionType(fum,op, inArgTypes, name);
        if (ft == null) {
            CuspLogger.getLogger().severe("Method '"+methodName+"' cannot be applied to the arguments provided.",op.getLocation());
            return null;
        }
        // A mismatch between the typing rule and the template is logged, but the entry is still
        // created and returned.
        if(!fum.getTemplate().isValidNumberOfArguments(ft.getArgs().size()))
            CuspLogger.getLogger().upset("Number of parameters in XML file doesn't match with those returned by the typing rule (op "+methodName+")");
        SymbolTableFunctionEntry funcEntry = new SymbolTableFunctionEntry(ft,fum.isPure(), methodName, fu, fum);
        funcEntry = fu.addMethod(funcEntry);
        fum.setIsUsed(true);
        return funcEntry;
    }

    /**
     * Returns the sequence space this function unit belongs to,
     * or null if no sequence space is associated with this function unit.
     *
     * @return _seqSpace
     */
    public String getSeqSpace() {
        return _seqSpace;
    }

    /**
     * Assigned the given sequence space to this function unit.
     *
     * @param space Name of the sequence space.
     */
    public void setSeqSpace(String space) {
        _seqSpace = space;
    }

    /**
     * Returns the sequence space flag, or null if no flag is set.
     */
    public String getSeqSpaceFlag() {
        return _seqSpaceFlag;
    }

    /**
     * Set/override the sequence space flag for this function unit.
     *
     * @param flag The new flag.
     */
    public void setSeqSpaceFlag(String flag) {
        _seqSpaceFlag = flag;
    }
    
    public IConnectionPoint findInterface(String port) {
        // Arrays have no single child module, so they never expose interfaces.
        if (isArray())
            return null;
        
        switch (_template.getOrigin()) {
        case ENTITY: {
            // Called for its side effect of filling in the module field.
            getChildModule();
            if (module != null) {
                List<IConnectionPoint> cps = module.getConnectionPoints();
                for (IConnectionPoint cp : cps) {
                    if (cp.getName().equals(port)) {
                        return cp;
                    }
                }
            }
        }
        }
        return null;
    }
    

    /**
     * Finds or creates the child module for the FU based on the entry name.
     * 
     * @return The child module matching this FU, or null if the FU is not
     *         entity based or no module system is available.
     * 
     * @throws CuspInternalError
     *             If attempting to get a child module for an array
     */
    public IModule getChildModule() {
        if (module == null) {
            IElementClass<IModule> elementClass = _template.getElementClass();            
            if (elementClass != null) {
                // This check comes only after the element class is known, so non-entity arrays
                // just return null instead of throwing.
                if (getArraySize() != -1) {
                    throw new CuspInternalError("Attempt to access child module of an array");
                }
                CuspModule systemModule = CuspFlowState.getModule();
                CuspModuleSystem system = systemModule.getExtension(CuspModuleSystem.class);
                if (system != null) {
                    Collection<IModule> existing = system.getModulesNoAnalysis();
                    // An existing module with the same name is reused; a new one is created only
                    // if none is found. The generics are applied in both cases.
                    module = null;
                    for (IModule exist : existing) {
                        if (exist.getName().equals(entryName)) {
                            module = exist;
                            break;
                        }
                    }
                    if (module == null) {
                        module = elementClass.newInstance();
                        module.setName(entryName);
                    }
                    for (Map.Entry<String, String> paramEntry : childGenerics.entrySet()) {
                        module.setValueString(paramEntry.getKey(), paramEntry.getValue());
                    }
                }
            }
        }
        return module;
    }

    /**
     * We store the generics for the child function unit here, we assume they are a map from string to string
     * with the string the generic in question.
     * 
     * @param childGenerics
     */
    public void setChildGenerics(Map<String, String> childGenerics) {
        this.childGenerics = childGenerics;
    }

    /**
     * Should we disable the generation of the numeric suffixes?
     * 
     * @return true if the suffix should be disabled, false otherwise.
     */
    public boolean getDisableNumberSuffix() {
        // True for non-arrays (size -1), and for arrays with zero or one element.
        return getArraySize() <= 1;
    }

    /**
     * Looks up the method entry for the op and sets it on the op.
     *
     * @param op   
     * @param inArgTypes
     */
    public void updateMethod(ICdfgOp op, CdfgType[] inArgTypes) {
        op.setMethod(getMethodEntry(op, inArgTypes, op.getString()));
    }

    private IOpHelper getTypingHelper(FUMethod method) {
        String ruleName = method.getHelperName();
        IOpHelper helper = OpHelperFactory.getHelper(ruleName);
        if (helper == null)
            throw new CuspInternalError("Can't find typing rule for method " + method.getMethodName() + " on " + getTypeName()+" (name is "+ruleName+")");
        return helper;
    }

    private static FunctionUnit create(FunctionUnit other, String name, int index) {
        // The constructor registers the new component with the same module as its parent.
        FunctionUnit fu = new FunctionUnit(other.getTemplate(), other.getModule(), name);
        fu.setSeqSpace(other.getSeqSpace());
        fu.setSeqSpaceFlag(other.getSeqSpaceFlag());
        Iterator<FUParameter> params = fu._parameters.iterator();
        // This relies on both units coming from the same template, so their parameter lists have
        // the same order and length.
        for(FUParameter otherParam: other._parameters) {
            FUParameter param = params.next();
            param.setString(otherParam.getString());
            param.setTypeValue(otherParam.getTypeValue());
            param.setTypeString(otherParam.getTypeString());
        }
        for(FUMethod otherMethod: other.methods.values()) {
            if(otherMethod.isUsed()) {
                FUMethod method = fu.methods.get(otherMethod.getMethodName());
                // Only "used" flags are copied over; a method that is not marked used in the
                // parent keeps its own default.
                method.setIsUsed(true);
            }
        }
        return fu;
    }


}
