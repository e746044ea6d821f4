/*
 * Wraps an existing op; each getInEdge call passes that op, its location and its attributes to the
 * inherited createEdge.
 */
package com.torrazo.etc.cusp.language.fromedg;

import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;

public class OpValue extends Value
{
    private ICdfgOp op;

    OpValue(ICdfgOp op)
    {
        this.op = op;
    }

    ICdfgEdge getInEdge()
    {
        return createEdge(op, op.getLocation(), op.getAttribs());
    }

    boolean isLValue()
    {
        return false;
    }
}
