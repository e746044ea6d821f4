package com.torrazo.etc.genericentity.Mutable;

import com.torrazo.entityinterfaces.IParameterDescriptor;

/**
 * A parameter of one element instance whose state flags and value are changed after creation.
 *
 * @param <T> the value class
 */
public interface IMutableParameterDescriptor<T> extends IParameterDescriptor<T>,
        IMutableParameterStatics<T> {

    /**
     * The current value of a parameter.
     *
     * @param <T> the value class
     */
    public interface IMutableParameterValue<T> {

        /** @return true when the value changed */
        public boolean setValue(Object value);

        /** Parses str with the parameter's factory; text that does not parse sets null. */
        public boolean setValueString(String str);

        /**
         * Null after setValueString got text that does not parse.
         */
        public T getValue();

        public String getValueString();

        /** Whether the value is set and within the legal ranges. */
        public boolean isValid();
    }

    /**
     * Each descriptor holds its own value, while the statics it extends describe the parameter for
     * the whole class.
     */
    public IMutableParameterValue<T> getParameterValue();

    public void setIsDerived(boolean isDerived);

    public void setIsEnabled(boolean isEnabled);

    /**
     * Flags this parameter as one that a reported problem concerns.
     */
    public void setIsRelatedToError(boolean isRelatedToError);

    public void setIsVisible(boolean isVisible);
}
