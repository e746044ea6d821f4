package com.torrazo.etc.cusp.language.fromedg;

import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;

import java.util.List;

/**
 * Holds multiple Values. This is to support builtin calls with multiple return values.
 * You still have to know where the values came from and how they relate to 
 * each other, this just allows you to pass them all around as single value.
 */
public class MultiValue extends Value
{
    private List<Value> values;

    public MultiValue(List<Value> values)
    {
        super();
        this.values = values;
    }

    ICdfgEdge getInEdge()
    {
        // Always throws; callers must unpack the values through getValues.
        throw new CuspInternalError("InEdge not supported on MultiValue");
    }

    boolean isLValue()
    {
        return false;
    }

    List<Value> getValues()
    {
        return this.values;
    }
}
