package com.torrazo.etc.genericentity;

import com.torrazo.etc.genericentity.Mutable.IMutableParameterRange;

/**
 * An inclusive legal range of a parameter; a null bound leaves that side open.
 */
public class ParameterRangeImpl<T> implements IMutableParameterRange<T> {

    /**
     * Both bounds start null, so a new range allows every value until bounds are set.
     */
    private T low;
    private T high;

    @Override
    public T getLow() {
        return low;
    }

    @Override
    public T getHigh() {
        return high;
    }

    @Override
    public void setLow(T low) {
        this.low = low;
    }

    @Override
    public void setHigh(T high) {
        this.high = high;
    }
}
