/*
 * Stands for a function unit, possibly with a chain of indices applied, as a Value. It is neither
 * assignable nor able to give an edge, so callers read the unit and indices from it directly.
 */
package com.torrazo.etc.cusp.language.fromedg;

import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;

import java.util.LinkedList;
import java.util.List;

public class FUValue extends Value
{
    private FunctionUnit fu;
    /**
     * Null means no index has been applied, as distinct from an empty list.
     */
    private List<Value> indices = null;

    FUValue(FunctionUnit fu)
    {
        this.fu = fu;
        this.indices = null;
    }

    /**
     * The parent's indices are copied, not shared, before the new one is appended; e.g. parent [i]
     * with index j gives [i, j] and the parent keeps [i].
     */
    FUValue(FUValue parent, Value index)
    {
        this(parent.fu);
        indices = new LinkedList<Value>();

        if (parent.getIndices() != null)
        {
            indices.addAll(parent.indices);
        }
        indices.add(index);
    }

    ICdfgEdge getInEdge()
    {
        throw new CuspInternalError("Can't get edges from a Function Unit");
    }

    boolean isLValue()
    {
        return false;
    }

    FunctionUnit getFu()
    {
        return fu;
    }

    List<Value> getIndices()
    {
        return indices;
    }
}
