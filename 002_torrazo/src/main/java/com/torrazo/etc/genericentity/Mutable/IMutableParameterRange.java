package com.torrazo.etc.genericentity.Mutable;

import com.torrazo.entityinterfaces.IParameterDescriptor;

/**
 * A legal range whose bounds are set after creation; a null bound leaves that side open.
 *
 * @param <T> the value class
 */
public interface IMutableParameterRange<T> extends IParameterDescriptor.Range<T> {

    /**
     * Same class as the parameter's value, e.g. Integer bounds for an Integer parameter.
     */
    public void setLow(T low);

    public void setHigh(T high);
}
