package com.torrazo.etc.cusp.entity;

import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.IParameterStatics;

import java.util.List;

/**
 *  An instance of a parameter used in a CuspEntity.  This is very simple, and largely
 *  holds the current value together with its static description.
 */

public class CuspParameter
    implements IParameterDescriptor
{
    private CuspParameterStatic paramStatics;   // the associated CuspParameterStatic
    private Object value;                       // current value

    /**
     * The cast requires the statics to be a CuspParameterStatic; any other IParameterStatics fails
     * here with ClassCastException. The value starts as the default.
     */
    CuspParameter (IParameterStatics paramStatics) {
        this.paramStatics = (CuspParameterStatic) paramStatics;
        value = paramStatics.getDefaultValue ();
    }

    public List getLegalRanges () { return null;}
    public CuspParameterStatic getStatic () {return paramStatics;}
    /**
     * Derived and visible both follow isAutomatic, so an automatic parameter is reported as
     * derived and not visible.
     */
    public boolean isDerived () {  return paramStatics.isAutomatic ();}
    public boolean isVisible () { return !paramStatics.isAutomatic ();}
    public boolean isEnabled () { return true; }
    public boolean isCurrentlyValid () { return true;}
    public boolean isRelatedToError () { return false;}
    public EUnits getUnits () { return null;}
    public String getName () { return paramStatics.getName ();}
    public String getDisplayName () { return paramStatics.getDisplayName ();}
    public Class getType () { return paramStatics.getType ();}
    public Object getDefaultValue() { return paramStatics.getDefaultValue ();}
    public String getDefaultValueString () {return paramStatics.getDefaultValueString ();}
    public boolean hasExtension (Class clazz) { return clazz.isInstance (this);}

    @SuppressWarnings("unchecked")
	public <T> T getExtension (Class<T> clazz) {
        // Returns this parameter when it is an instance of the requested class, otherwise null.
        return clazz.isInstance (this) ? clazz.cast (this) : null;
    }

    /**
     * Package-private: only code in this package changes a parameter's value.
     */
    void setValue (Object value) {
        this.value = value;
    }

    public Object getValue () { return value; }

    /**
     * Prints as the static's name, e.g. "width = 8".
     */
    public String toString () { return paramStatics + " = " + value;}

}
