/*
 * Holds a CDFG value together with the source location and attributes it came with, and passes all
 * three to the inherited createEdge whenever an input edge is requested. It is never assignable.
 */
package com.torrazo.etc.cusp.language.fromedg;

import com.torrazo.etc.cusp.cdfg.core.ICdfgValue;
import com.torrazo.etc.cusp.cdfg.model.ICdfgAttributed;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.common.Location;

import java.util.Map;

public class RValue extends Value 
{
    private ICdfgValue value;
    private Location location;
    private Map<ICdfgAttributed.Kind, String> attribs;

    RValue(ICdfgValue theValue, Location theLocation, Map<ICdfgAttributed.Kind, String> theAttribs)
    {
        value = theValue;
        location = theLocation;
        attribs = theAttribs;
    }

    ICdfgEdge getInEdge()
    {
        return createEdge(value, location, attribs);
    }

    boolean isLValue()
    {
        return false;
    }

    public String toString()
    {
        // A missing value prints as "<null>" rather than throwing.
        return (value == null ? "<null>" : value.toString());
    }
}
