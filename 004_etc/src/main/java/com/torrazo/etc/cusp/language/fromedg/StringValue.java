/*
 * Carries a plain string that yields no edge (null), so callers read it through getString or
 * toString.
 */
package com.torrazo.etc.cusp.language.fromedg;

import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;

class StringValue extends Value
{
    private String value;

    StringValue(String value)
    {
        this.value = value;
    }

    ICdfgEdge getInEdge()
    {
        return null;
    }

    boolean isLValue()
    {
        return false;
    }

    String getString()
    {
        return value;
    }

    public String toString()
    {
        return value;
    }
}
