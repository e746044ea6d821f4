package com.torrazo.etc.cusp.entity;

import com.torrazo.entityinterfaces.IParameterStatics;
import com.torrazo.entityinterfaces.parameterext.IParameterHDLPresence;
import com.torrazo.entityinterfaces.parameterext.IParameterHDLType;
import com.torrazo.etc.cusp.functionunit.FUParameterTemplate;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;
import com.torrazo.etc.cusp.validators.IEnvironmentCheck;

/**
 *  Static (model) information for a CuspParameter.
 */

public class CuspParameterStatic
    implements IParameterStatics, IParameterHDLType, IParameterHDLPresence
{
    /**
     *  The kind of parameter
     */

    public enum Kind 
    {
        TEMPLATE,           // constant parameter in a FunctionUnitTemplate
        CTOR,               // object parameter to a constructor call
        AUTO;               // automatic parameter linked to external callback
    }

    // These are the static parameters for a model.  The CuspParameters hold the values
    // the user can change, while the CuspParameterStatics stay the same.
    
    private Kind kind;                      // type of parameter
    
    private String name;                    // parameter name
    private CdfgType type;                  // CDFG type:  not set if kind is AUTO
    private String systemcType;             // SystemC type: not set if kind is AUTO
    private Class clazz;                    // Java class
    private Object defValue;                // default value

    private String fuName = null;           // Function Unit attached to, set only if kind is AUTO
    private FUParameterTemplate autoParam = null;   // if automatic, who asks for value

    private Class<IEnvironmentCheck> providerClass;     // if automatic, who is called back
    private int arraySize;                  // if array of the given type if > 0.  0 => scalar

    /**
     *  Create a Static parameter
     */
    
    public CuspParameterStatic (String name, Kind kind, CdfgType type, 
            String systemcType, Class clazz, Object defValue)
    {
        this.name = name;
        this.kind = kind;
        this.type = type;
        this.systemcType = systemcType;
        this.clazz = clazz;
        this.defValue = defValue;
        arraySize = 0;
    }
    
    /**
     *  create the static part of an automatic parameter.  It is attached to a specific
     *  FunctionUnit, and comes from a template param.  The parameter gets a default value
     *  (from create time) and attaches itself to an ExternalEnv parameter who gets called
     *  back to get the actual value when the netlist is regenerated.
     *  
     *  @name is the instance name of the static parameter
     *  @defValue is the default value and must be of a primitive Java type.  (setting n automatic
     *  string makes no sense, though, since there is no constructor for strings).
     *  @fuName is the name in the graph of the Function Unit to which the parameter will attach
     *  @param is the template parameter to which the value will need to be sent
     *  @arraySize is the size of the parameter array (0 if not an array) 
     */
    
    public CuspParameterStatic (String name, Object defValue, String fuName, 
            FUParameterTemplate param, int arraySize)
    {
        // defValue must not be null, since its class becomes the Java type. The CDFG and SystemC
        // types stay null for AUTO.
        this (name, Kind.AUTO, null, null, defValue.getClass (), defValue);
        this.fuName = fuName; 
        this.autoParam = param;
        this.arraySize = arraySize;
    }
    
    public String getName () {return name;}

    /**
     *  Get the kind (type) of parameter,  See CuspParamerStatic.Kind above.
     */
    
    public Kind getKind () { return kind; }
    public String getDisplayName () { return name; }
    public CdfgType getCdfgType () {return type; }
    public Class getType () { return clazz; }
    public Object getDefaultValue () { return defValue; }
    /**
     * Throws NullPointerException when the default value is null.
     */
    public String getDefaultValueString () {return defValue.toString ();}
    /**
     * Automatic means a template parameter was attached, not that kind is AUTO; the CTOR/TEMPLATE
     * constructor never sets autoParam.
     */
    public boolean isAutomatic () { return autoParam != null;}
    public boolean hasExtension (Class clazz) { return clazz.isInstance (this);}


    @SuppressWarnings("unchecked")
    public <T> T getExtension (Class<T> clazz) {
        // Unlike hasExtension's caller contract, a mismatched class yields null rather than an
        // exception.
        return (T) (clazz.isInstance (this) ? this : null);
    }

    // IParameterHDLType implementation

    public VHDLGenericType getParameterHDLType () 
    {
        // Any Number subclass (Integer, Long, Double) maps to an INTEGER generic; everything else,
        // including Boolean, becomes STRING.
        if (Number.class.isAssignableFrom (clazz))
            return VHDLGenericType.INTEGER;
        else
            return VHDLGenericType.STRING;
    }

    public String getSystemcType () 
    { 
        return systemcType; 
    }
    
    /**
     *  ----------------------------------------------------------------------
     *  access to attributes needed for automatic parameters 
     *  ---------------------------------------------------------------------
     */
    
    /**
     *  The name of the attached Function Unit.  Not set for non-automatic Params.
     */
    
    public String getFunctionUnitName () { return fuName;}
    
    /**
     *  The name of the attached parameter in the attached Function Unit
     */
    
    public String getParameterName () { return autoParam.getParamName ();}
    
    /**
     *  The name of the FunctionUnit Connection Point corresponding to the parameter,
     *  which is the name of the attached Function Unit
     */
    
    public String getConnPointName () { return fuName;}

    @SuppressWarnings("unchecked")
    Class<IEnvironmentCheck> getAutomaticProvider ()
    {
        // Loaded lazily once and cached. A load failure is swallowed and leaves the field null, so
        // the next call retries and a missing class shows up only as a null return.
        if (providerClass == null && autoParam != null)
            try {
                // Uses this class's own loader, so the provider class must be visible to it.
                providerClass = (Class<IEnvironmentCheck>) 
                    CuspParameterStatic.class.getClassLoader().loadClass(autoParam.getAutoClassName ());
            } catch (Exception ignored) {
                
            }
        
        return providerClass;
    }
    
    /**
     *  If the parameter is an array, return the size.  0 => not an array
     */
    
    public int getArraySize () { return arraySize;}

    /**
     * Cusp treats all its parameters as if they affect generation, and that's why both
     * of the following methods simply return true.
     */
    @Override
    public boolean isAffectsGeneratedFiles() {
        return true;
    }

    @Override
    public boolean isExistsOnChildHdl() {
        return true;
    }

    public String toString () { return name; }
}
