/*
 * A parameter as used by one instance: it adds a current value and state flags to the shared
 * definition (name, type, default, ranges) inherited from ParameterStaticsImpl. The flags are
 * derived, enabled, related-to-error and visible, and there are also units. The current value
 * lives in a ParameterValue bound to this descriptor, so parsing, formatting and range checks use
 * this descriptor's factory and legal ranges. Setting the default value also resets the current
 * value to it.
 */
package com.torrazo.etc.genericentity;

import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.etc.genericentity.Mutable.IMutableParameterDescriptor;
import com.torrazo.etc.genericentity.parameters.factory.IStringableFactory;

public class ParameterDescriptorImpl<T extends Comparable<T>> extends ParameterStaticsImpl <T> 
                                  implements IParameterDescriptor<T>, IMutableParameterDescriptor<T> {
    /**
     * The value object gets this descriptor during field initialisation, before the constructor
     * body runs; it only stores the reference at that point.
     */
    private ParameterValue<T> value = new ParameterValue<T>(this);
    /**
     * These flags start false; createParameterDescriptor sets all four explicitly.
     */
    private boolean isDerived;
    private boolean isEnabled;
    private boolean isRelatedToError;
    private boolean isVisible;
    private EUnits  units;
    /*
     * Checks the current value against the ranges
     * 
     * @see
     * com.torrazo.entityinterfaces.IParameterDescriptor#isCurrentlyValid()
     */
    @Override
    public boolean isCurrentlyValid() {
        // False when the current value is null or falls outside every legal range; true for any
        // non-null value when no range list is set.
        return getParameterValue().isValid();
    }

    @Override
    public void setIsDerived(boolean isDerived) 
    {
        this.isDerived = isDerived;
    }

    @Override
    public boolean isDerived() {
        return isDerived;
    }

    @Override
    public void setIsEnabled(boolean isEnabled) {
      this.isEnabled = isEnabled;
    }

    @Override
    public boolean isEnabled() {
        return isEnabled;
    }

    @Override
    public void setIsRelatedToError(boolean isRelatedToError) {
      this.isRelatedToError = isRelatedToError;
    }

    @Override
    public boolean isRelatedToError() {
        return isRelatedToError;
    }

    @Override
    public void setIsVisible(boolean isVisible) {
      this.isVisible = isVisible;
    }

    @Override
    public boolean isVisible() {
        return isVisible;
    }

    public ParameterDescriptorImpl( IStringableFactory<T> factory)
    {
      super(factory);
    }

    public EUnits getUnits()
    {
      return units;
    }

    public ParameterValue<T> getParameterValue() {
      return value;
    }
    
    /** Override setDefaultValue because it must also set the current value */
    public void setDefaultValue(T defaultValue)
    {
       super.setDefaultValue(defaultValue);
       // For example setDefaultValue(5) leaves both default and current value at 5; passing null
       // clears the current value too.
       getParameterValue().setValue(defaultValue);
    }
    
    public void setUnits(EUnits units)
    {
        this.units = units;
    }
}
