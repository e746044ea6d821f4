package com.torrazo.entityinterfaces;

import java.util.List;

/**
 * A parameter of one element instance: statics plus current state flags and legal ranges.
 *
 * @param <T> the value class
 */
public interface IParameterDescriptor<T> extends IParameterStatics<T> {

    /** Units of a parameter value; no unit is named by the code here. */
    enum EUnits {
    }

    /**
     * Inclusive legal range [low, high] of a parameter.
     *
     * @param <T> the value class
     */
    interface Range<T> {

        /** Lowest legal value. */
        T getLow();

        /** Highest legal value. */
        T getHigh();
    }

    /** Whether the value is computed from other parameters. */
    boolean isDerived();

    /** Whether the parameter is shown in the GUI. */
    boolean isVisible();

    /** Whether the parameter is editable in the GUI. */
    boolean isEnabled();

    /** Whether the current value passes validation. */
    boolean isCurrentlyValid();

    /** Whether the parameter is involved in a current validation error. */
    boolean isRelatedToError();

    /** Physical unit of the value (may be null). */
    EUnits getUnits();

    /** Legal value ranges (empty or null = unrestricted). */
    List<Range<T>> getLegalRanges();
}
