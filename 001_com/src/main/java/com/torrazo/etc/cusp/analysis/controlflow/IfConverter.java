package com.torrazo.etc.cusp.analysis.controlflow;

import com.torrazo.etc.cusp.cdfg.core.CdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICdfgThread;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.functionunit.FUMethod;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.cusp_asm.cdfg.CdfgTyper;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFUEntry;

/**
 * This pass converts if-then constructs to conditional operators
 * if and only if...
 *  - all operations in the then part are conditionally supported
 *    by their FUs;
 *  - the then part is straight-line code, ie, one basic block;
 *  - no edge in the then part is a predicate edge.
 *
 * This pass currently uses predicated statements: the bit test of the
 * condition is copied into each converted statement.
 */
public class IfConverter extends ErrorCollectedPass
{
    public static final boolean DBG = false;

    // Operator name :          new conditional operator name :
    //    [=                       COND[=
    //    [=A                      COND[=A
    //    [=B                      COND[=B

    private boolean _again;

    // Constructor
    public IfConverter()
    {
        super("com.torrazo.etc.cusp.analysis");
    }

    public void convert(ICdfg cdfg)
    {
        log.fine("Starting If Conversion");
        // Each successful conversion rewrites the CFG and returns early, so scanning starts over
        // until a full pass converts nothing.
        do
        {
            _again = false;
            convertToCondRFWrites(cdfg);
        }
        while (_again);
        log.fine("Finished If Conversion");
        reportState("If Conversion");
    }

    public void convertToCondRFWrites(ICdfg cdfg)
    {
        ICdfgModule[] modules = cdfg.getModules();
        for (int moduleIdx = 0; moduleIdx < modules.length; moduleIdx++)
        {
            ICdfgThread[] threads = modules[moduleIdx].getThreads();
            for (int threadIdx = 0; threadIdx < threads.length; threadIdx++)
            {
                ICdfgFunc[] overlays = threads[threadIdx].getOverlays();
                for (int overlayIdx = 0; overlayIdx < overlays.length; overlayIdx++)
                {
                    ICfgNode[] nodes = overlays[overlayIdx].getCfgNodes();
                    for (int nodeIdx = 0; nodeIdx < nodes.length; nodeIdx++)
                    {
                        // The node arrays are stale after a conversion deletes a body node, so the
                        // scan stops at once and restarts.
                        _again = visitNode(cdfg, overlays[overlayIdx], nodes[nodeIdx]);
                        if (_again)
                            return;
                    }
                }
            }
        }
    }

    /**
     * @return True if body was inlined, which requires re-traversing the CFG.
     */
    private boolean visitNode(ICdfg cdfg, ICdfgFunc func, ICfgNode ifCond)
    {
        // Verify that the if condition has one true edge and one false edge
        // and nothing else (edge types: 0 true, 1 false, 2 always).
        ICfgEdge[] edges = verifyEdges(ifCond, 1, 1, 0);
        if (edges == null) return false;

        // The true edge leads to the body, the false edge to the node after it.
        ICfgNode ifBody = edges[0].getConsumer();
        ICfgNode ifAfter = edges[1].getConsumer();

        // Verify that the body has a single always flow edge to the after node.
        edges = verifyEdges(ifBody, 0, 0, 1);
        if (edges == null) return false;
        if (edges[0].getConsumer() != ifAfter) return false;

        // Verify that all operations in the if body are supported conditionals
        int opCount = canConvert(ifBody);

        if (opCount < 0)
            return false;

        ICdfgStmt[] stmts = ifBody.getStmts();

        // Looked up before the loop since each body statement gets its own copy of this bit test.
        ICdfgStmt bitTestStmt = _getBitTestStmt(ifCond.getStmts());
        for (int i=0; i<stmts.length; i++)
        {
            // Change [=, [=A and [=B to their COND variants so that they use the right FU op.
            ICdfgOp op = stmts[i].getRootOp();
            ICdfgOp condOp = op.copy();

            String tmp = op.getString();

            boolean genericConditional = true;

            // Find the right operator
            if (tmp.equals("[=") || tmp.equals("[=A") || tmp.equals("[=B"))
            {
                condOp.setString("COND"+op.getString());
                // Clear the method as we are now pointing at a different op
                condOp.setMethod(null);
                genericConditional = false;
            }

            // Copy the bit test operations to set the predicate register
            ICdfgOp rootOfCopiedOps = bitTestStmt.copyTree(bitTestStmt.getRootOp().getInEdges()[0].getProducer(), stmts[i]);

            // Connect the bit test operations to the new conditional op
            // (edge type 9 is a predicate edge)
            ICdfgEdge edge = new CdfgEdge();
            edge.setProducer(rootOfCopiedOps);
            edge.setConsumer(condOp);
            edge.setType(genericConditional ? 9 : 0);

            edge.setLocation(op.getLocation());
            edge.setSSAValue(rootOfCopiedOps.getSSATarget());
            edge.setValue(rootOfCopiedOps.getTarget());

            // Add this edge to the predicate producer
            rootOfCopiedOps.addOutEdge(edge);

            // Preserve all the in/out flow edges
            for (int j=0; j<op.getInEdges().length; j++)
            {
                op.getInEdges()[j].setConsumer(condOp);
                condOp.addInEdge(op.getInEdges()[j]);
            }
            for (int j=0; j<op.getOutEdges().length; j++)
            {
                op.getOutEdges()[j].setProducer(condOp);
                condOp.addOutEdge(op.getOutEdges()[j]);
            }

            // Setup the new op's edges
            condOp.addInEdge(edge);

            // Add the new op
            stmts[i].addOp(condOp);
            stmts[i].setRootOp(condOp);

            // Remove the old op
            stmts[i].removeOp(op);

            // Apply types to all the ops in the statement
            CdfgTyper typer = new CdfgTyper(cdfg.getSymbolTable());
            typer.applyTypeToTree(condOp.getStmt(), condOp);
        }

        // Remove the bit test stmt
        ifCond.removeStmt(bitTestStmt);

        // Move all the destination statements to the condition node
        ifCond.moveStatementsFrom(ifBody);

        // Remove outgoing edges of IF body
        ICfgEdge[] outEdges = ifBody.getOutEdges();
        for (int i=0; i<outEdges.length; i++)
            outEdges[i].getConsumer().removeInEdge(outEdges[i]);

        // Rewire outgoing edges of IF condition
        outEdges = ifCond.getOutEdges();
        // The true edge is reused as an always edge to the after node; the false edge, which
        // already went there, is dropped so only one link remains.
        for (int i=0; i<outEdges.length; i++)
        {
            ICfgEdge edge = outEdges[i];
            if (edge.getType() == 0)
            {
                // Change true branch to always, and set consumer to the if after node
                edge.setType(2);
                edge.setConsumer(ifAfter);
                ifAfter.addInEdge(edge);
            }
            else
            {
                // Drop the remaining conditional false edge
                ifCond.removeOutEdge(edge);
                edge.getConsumer().removeInEdge(edge);
            }
        }

        // Delete the body node
        func.removeCfgNode(ifBody);

        return true;
    }

    private ICfgEdge[] verifyEdges(ICfgNode node, int expectTrueEdges,
        int expectFalseEdges, int expectAlwaysEdges)
    {
        ICfgEdge[] outEdges = node.getOutEdges();

        int numTrueEdges = 0;
        int numFalseEdges = 0;
        int numAlwaysEdges = 0;

        // Result layout: true edges first, then false, then always; with counts 1,1,0, index 0 is
        // true and 1 is false.
        ICfgEdge[] edges = new ICfgEdge[expectTrueEdges+expectFalseEdges+expectAlwaysEdges];
        for (int edgeIdx = 0; edgeIdx < outEdges.length; edgeIdx++)
        {
            switch (outEdges[edgeIdx].getType())
            {
                case 0:
                    // More edges of a kind than expected, or any other edge type, rejects the
                    // node.
                    if (numTrueEdges >= expectTrueEdges) return null;
                    edges[numTrueEdges++] = outEdges[edgeIdx];
                    break;
                case 1:
                    if (numFalseEdges >= expectFalseEdges) return null;
                    edges[expectTrueEdges+numFalseEdges++] = outEdges[edgeIdx];
                    break;
                case 2:
                    if (numAlwaysEdges >= expectAlwaysEdges) return null;
                    edges[expectTrueEdges+expectFalseEdges+numAlwaysEdges++] = outEdges[edgeIdx];
                    break;
                default:
                    return null;
            }
        }

        // Too few edges also rejects, so the returned array never has null slots.
        if (numTrueEdges < expectTrueEdges ||
            numFalseEdges < expectFalseEdges ||
            numAlwaysEdges < expectAlwaysEdges)
            return null;

        return edges;
    }

    private int canConvert(ICfgNode ifBody)
    {
        ICdfgStmt[] stmts = ifBody.getStmts();
        boolean safeToConvert = true;
        int opCount = 0;

        for (int stmtIdx = 0; stmtIdx < stmts.length; stmtIdx++)
        {
            String opName = stmts[stmtIdx].getRootOp().getString();
            ICdfgOp rootOp = stmts[stmtIdx].getRootOp();
            SymbolTableFUEntry boundEntry = rootOp.getBoundFU();
            FunctionUnit fu = boundEntry != null ? boundEntry.getFU() : null;

            opCount++;

            // Look for incoming predicate edges
            ICdfgEdge inEdge[] = rootOp.getInEdges();
            for (int i=0; i< inEdge.length; i++)
            {
                // A body op already predicated cannot take a second predicate, so the whole body
                // is rejected.
                if (inEdge[i].getType() == 9)
                    safeToConvert = false;
            }

            // Verify that the operation has a conditional operator
            FUMethod method;
            if (fu==null || (method = fu.findMethod(opName)) == null || !method.supportsConditional())
            {
                if (opName.equals("=") && fu != null && fu.isMem())
                {
                    log.info ("Scalar register file writes cannot be converted to conditional writes at present");
                    log.info ("   Try using a single element array instead");
                }

                // Array writes pass even without a conditional method, because convert renames
                // them to COND forms.
                if (!opName.equals("[=")  &&
                    !opName.equals("[=A") &&
                    !opName.equals("[=B"))
                {
                    safeToConvert = false;
                    break;  // one non convertible operation is enough to break the loop
                }
            }
        }

        // -1 rejects; otherwise the count of statements examined.
        return safeToConvert ? opCount : -1;
    }

    ICdfgStmt _getBitTestStmt(ICdfgStmt[] stmts)
    {
       for (int i=0; i<stmts.length; i++)
       {
           if (stmts[i].getRootOp().getString().equals("bit_test"))
           {
               if (stmts[i].getInEdges().length != 1)
               {
                   severe("BIT TEST operation should have a single incoming edge, " +
                          "but has "+stmts[i].getInEdges().length+" edges",
                          stmts[i].getLocation());
               }
               return stmts[i];
           }
       }

       // Reached only when no statement is a bit_test; an empty array would throw here on
       // stmts[0].
       severe("Can not find bit test operation",
              stmts[0].getNode().getLocation());

       return null;
    }
}
