/*
 * Turns a reference to a port of a child function unit, optionally indexed, into a CDFG data edge.
 * Each getInEdge call asks the ICreateOp for a fresh op, marks it as a child-port constructor call
 * bound to the function unit, and feeds it the port name as a string constant and, if present, the
 * index edge. It then returns a new data edge produced by that op, so two calls yield two separate
 * ops.
 */
package com.torrazo.etc.cusp.language.fromedg;

import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.cdfg.core.CdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.edg.Field;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.ClangOpKind;

public class ChildPortValue extends Value
{
    private ICreateOp    co;
    private FunctionUnit fu;
    private Field        port;
    private Value        index;

    ChildPortValue(ICreateOp co, FunctionUnit fu, Field port, Value index)
    {
        this.co = co;
        this.fu = fu;
        this.port = port;
        this.index = index;
    }

    ICdfgEdge getInEdge()
    {
        ICdfgOp op = co.createOp();
        op.setClangOp(ClangOpKind.CTOR_CALL, "ctor#child_port");
        op.setBoundFU(fu);

        VariantNumber v = VariantNumber.fromStringConstant(port.getName());
        // The new edge is not kept here because its constructor is handed op, which ties it to op;
        // this name input is made before the index input.
        new CdfgEdge(v, op, op.getLocation());

        if (index != null)
        {
            // The index edge is moved onto the new op and marked FU_NUMBER so it is told apart
            // from the port-name constant.
            ICdfgEdge indexEdge = index.getInEdge();
            indexEdge.setKind(ICdfgEdgeKind.FU_NUMBER);
            indexEdge.changeConsumer(op); 
        }

        // The edge has a producer but no consumer yet, and the caller is left to attach it.
        ICdfgEdge outEdge = new CdfgEdge();
        outEdge.setLocation(op.getLocation());
        outEdge.setKind(ICdfgEdgeKind.TDATA);
        outEdge.changeProducer(op);

        return outEdge;
    }

    boolean isLValue()
    {
        return false;
    }

    FunctionUnit getFu()
    {
        return fu;
    }

    Field getPort()
    {
        return port;
    }

    Value getIndex()
    {
        return index;
    }
}
