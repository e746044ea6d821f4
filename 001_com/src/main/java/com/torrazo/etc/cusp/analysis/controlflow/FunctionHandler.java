package com.torrazo.etc.cusp.analysis.controlflow;

import com.torrazo.etc.cusp.cdfg.core.CfgEdge;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
* This pass handles Functions
 *
 */
public class FunctionHandler extends ErrorCollectedPass
{
    private boolean _inlineEverything;
    private HashSet _inlineFunctions = new
        HashSet();
    private HashMap _callCount = new HashMap();
    private HashSet _functionsInlined = new HashSet();

    // Constructor
    public FunctionHandler()
    {
        super("com.torrazo.etc.cusp.analysis");
    }

    public void handleFunctions(ICdfg cdfg, boolean inlineEverything)
    {
        _inlineEverything = inlineEverything;
        // The sets and counts persist across calls on the same instance, so they are cleared here;
        // otherwise names and funcs from a previous CDFG would leak into this run.
        _inlineFunctions.clear();
        _callCount.clear();
        _functionsInlined.clear();
        resetCounters();

        log.fine("Starting Function Call Handling");

        // Count the number of calls to each function
        CallCounter cc = new CallCounter();
        // Counting must finish before inlining starts, since the single-call rule in InlineVisitor
        // reads these totals.
        cc.visitCdfg(cdfg);

        // Save all the FUNCTION ops that need to be inlined
        FunctionVisitor fv = new FunctionVisitor();
        fv.visitCdfg(cdfg);

        // First pass inlines all function calls that need to be inlined.
        // It may exit while inlined function calls are pending
        InlineVisitor iv = new InlineVisitor();
        // Inlining splits nodes and inserts copies of bodies that may hold further calls, so the
        // CDFG is walked again until a full pass inlines nothing or an error is found. Inlining
        // functions that call each other makes one of them call itself, which is reported as
        // recursion; otherwise each pass would insert a new call and the loop would not end.
        do
        {
            iv.changed = false;
            iv.visitCdfg(cdfg);
        } while (iv.changed && !hasProblems());

        // Back-annotate call to the remaining call operators.
        FunctionCallVisitor fcv = new FunctionCallVisitor();
        // Calls left after inlining become real call and return edges; this repeats until a pass
        // links nothing new.
        do
        {
            fcv.changed = false;
            fcv.visitCdfg(cdfg);
        } while (fcv.changed);

        // Remove functions that have been inlined
        Iterator itr = _functionsInlined.iterator();
        while (itr.hasNext())
        {
            ICdfgFunc func = (ICdfgFunc) itr.next();
            func.getModule().removeFunc(func);
        }

        log.fine("Finished Function Call Handling");
        reportState("Function Call Handling");
    }

    /**
     * Count the number of instances of each function that is called.
     */
    class CallCounter extends DefaultCdfgVisitor
    {
        public Object visitCdfgOp(ICdfgOp node)
        {
            // Op type 11 is a function call
            if (node.getType() == 11)
            {
                // Keyed by the called name, so two call sites of "f" give a count of 2 and stop
                // the single-call inlining of "f".
                Integer cnt = (Integer)
                    _callCount.get(node.getString());
                if (cnt == null)
                {
                    // Not found - put in a count of 1
                    _callCount.put(node.getString(), new Integer(1));
                }
                else
                {
                    // Found - increment the count and replace
                    _callCount.put(node.getString(),
                        new Integer(cnt.intValue()+1));
                }
            }

            return null;
        }
    }

    /**
     * Find all the functions marked for inlining.
     */
    class FunctionVisitor extends DefaultCdfgVisitor
    {
        public Object visitCdfgFunc(ICdfgFunc node)
        {
            if (node.getInline())
            {
                _inlineFunctions.add(node.getName());
            }

            return null;
        }
    }

    /**
     * Inline all the FUNCTIONS that need inlining
     */
    class InlineVisitor extends DefaultCdfgVisitor
    {
        boolean changed;

        public Object visitCdfgOp(ICdfgOp node)
        {
            if (node.getType() == 11)
            {
                String functionName;
                Integer callCount;
                boolean doInline;

                // Splitting treats the whole statement as the call, so a call nested below the
                // root would take other ops with it; this is only reported and processing
                // continues.
                if (node != node.getStmt().getRootOp())
                {
                    severe("Function Call Ops must be the first"+
                           " Operation in a Statement", node.getLocation());
                }

                // Need to check if this operation can be inlined
                // Get the function name
                functionName = node.getString();

                // check if we inline everything or $inline was used
                doInline = _inlineEverything;
                if (!doInline)
                {
                    doInline = _inlineFunctions.contains(functionName);
                }

                if (!doInline)
                {
                    // Get the number of calls for this function
                    callCount = (Integer) _callCount.get(functionName);

                    // Now inline only if only 1 call
                    if (callCount == null)
                    {
                        // Only reported; a null count still reaches intValue below and throws.
                        log.upset("Number of function calls returned 0, "+
                            "but one has just been found", node.getLocation());
                    }

                    // With no $inline and no global inlining, a function is inlined only when
                    // exactly one call site exists, so no body copy is duplicated.
                    doInline = (callCount.intValue() == 1);
                }

                if (doInline)
                {
                    // Do the inlining
                    _inlineFunctionCall(node);
                }
            }

            return null;
        }

        /**
         * Inline the function specified by f
         * @param f The function call
         */

        private void _inlineFunctionCall(ICdfgOp f)
        {
            log.fine("Inlining "+f.getString(), f.getLocation());

            SymbolTableFunctionEntry funcEntry = _getFunctionEntry(f);
            if (funcEntry == null)
            {
                return;
            }

            if (funcEntry.getArgs() != 0)
            {
                severe("Functions must not have arguments", f.getLocation());
                return;
            }

            // Find the function
            ICdfgFunc func = _getCdfgFunc(f);
            if (func == null)
            {
                return;
            }

            // A function cannot be inlined into itself
            if (func == f.getStmt().getNode().getFunc())
            {
                severe("Recursion of inlined functions isn't supported",
                       f.getLocation());
                return;
            }

            // Remember the function so it can be removed afterwards
            _functionsInlined.add(func);

            ICfgNode beforeFunc = f.getStmt().getNode();
            // The new node receives the statements after the call and all the old out edges, so
            // code after the call runs once the inlined body ends.
            ICfgNode afterFunc = beforeFunc.getFunc().newCfgNode(null);

            // Give it same type as before
            afterFunc.setType(beforeFunc.getType());

            _splitNode(beforeFunc, afterFunc, f);

            // A null result means nothing was inserted, and the before node links straight to the
            // after node.
            ICfgNode funcStart = beforeFunc.getFunc().insertFunction(func);
            ICfgNode funcEnd = null;
            if (funcStart == null)
            {
                // No function - just logically join back up
                funcStart = afterFunc;
            }
            else
            {
                // Find corresponding end node for the function
                funcEnd = funcStart.getFunc().getExitPoint(funcStart);
            }

            // Add edges (type 2 is an always flow edge)
            ICfgEdge edgStart = new CfgEdge(beforeFunc, funcStart, 2);
            beforeFunc.addOutEdge(edgStart);
            funcStart.addInEdge(edgStart);

            if (funcEnd != null)
            {
                ICfgEdge edgEnd = new CfgEdge(funcEnd, afterFunc, 2);
                funcEnd.addOutEdge(edgEnd);
                afterFunc.addInEdge(edgEnd);
            }

            // Indicate one or more passes was made
            changed = true;
        }
    }

    /**
     * Find all the FUNCTION ops that still need inserting
     */
    class FunctionCallVisitor extends DefaultCdfgVisitor
    {
        boolean changed;

        public Object visitCdfgOp(ICdfgOp node)
        {
            // Bodies of inlined functions are removed afterwards, so their calls are not linked
            if (node.getType() == 11 &&
                !_functionsInlined.contains(node.getStmt().getNode().getFunc()))
            {
                if (node != node.getStmt().getRootOp())
                {
                    severe("Function Call Ops must be the first"+
                           " Operation in a Statement", node.getLocation());
                }

                // Link the call into the CFG
                _createFunctionCall(node);
            }

            return null;
        }

        /**
         * Create the call and return edges for the function
         */

        private void _createFunctionCall(ICdfgOp f)
        {
            log.fine("Creating Function call for "+f.getString(),
                     f.getLocation());

            SymbolTableFunctionEntry funcEntry = _getFunctionEntry(f);
            if (funcEntry == null)
            {
                return;
            }

            if (funcEntry.getArgs() != 0)
            {
                severe("Functions must not have arguments", f.getLocation());
                return;
            }

            // Find the function
            ICdfgFunc func = _getCdfgFunc(f);
            if (func == null)
            {
                return;
            }

            ICfgNode funcBegin = func.getRootNode();
            ICfgNode funcEnd = null;

            // A thread of -1 means not yet claimed; the first caller's thread is stored and any
            // later caller from another thread is rejected.
            if (func.getThread() != -1 &&
                func.getThread() != f.getStmt().getNode().getFunc().getThread())
            {
                severe("The same function cannot be called from more than one" +
                       " thread", f.getLocation());
                return;
            }
            func.setThread(f.getStmt().getNode().getFunc().getThread());
            // Same rule as threads: a null overlay is unclaimed, and the first caller's overlay
            // then binds the function.
            if (func.getOverlay() != null &&
                func.getOverlay() != f.getStmt().getNode().getFunc().getOverlay())
            {
                severe("The same function cannot be called from more than one" +
                       " overlay", f.getLocation());
                return;
            }
            func.setOverlay(f.getStmt().getNode().getFunc().getOverlay());

            if (funcBegin != null)
            {
                // Find corresponding end node for the function
                funcEnd = funcBegin.getFunc().getExitPoint(funcBegin);
            }

            ICfgNode beforeFunc = f.getStmt().getNode();
            ICfgNode afterFunc = beforeFunc.getFunc().newCfgNode(null);

            // Give it same type as before
            afterFunc.setType(beforeFunc.getType());

            _splitNode(beforeFunc, afterFunc, f);

            // Add edges: call-return edge (5) if there is a body, else flow (2)
            ICfgEdge callReturn = new CfgEdge(beforeFunc, afterFunc,
                    (funcBegin != null ? 5 : 2));
            beforeFunc.addOutEdge(callReturn);
            afterFunc.addInEdge(callReturn);

            if (funcBegin != null)
            {
                // function call
                ICfgEdge callEdge = new CfgEdge(beforeFunc,
                    funcBegin, 3);
                beforeFunc.addOutEdge(callEdge);
                funcBegin.addInEdge(callEdge);

                // function return
                ICfgEdge returnEdge = new CfgEdge(funcEnd,
                    afterFunc, 4);
                funcEnd.addOutEdge(returnEdge);
                afterFunc.addInEdge(returnEdge);
            }

            // Indicate one or more passes was made
            changed = true;
        }
    }

    /**
     * Split a node into 2, removing the FUNCTION statement, moving all the
     * statements after it to the new node and relocating any outbound edges
     * to the new node.
     * @param before The 'before' node
     * @param after The 'after' node
     * @param func The function call
     */

    private void _splitNode(ICfgNode before, ICfgNode after, ICdfgOp func)
    {
        boolean moveNow = false;
        int s;
        ICdfgStmt newStmt;
        // The array is taken before the loop so removing statements from the node does not shift
        // the indices being walked.
        ICdfgStmt[] stmt = before.getStmts();

        boolean firstStmt = true;

        // Now copy everything after the function ops statement to the after node
        for (s=0; s<stmt.length; s++)
        {
            // Statements before the call stay; the call statement is dropped; every later one is
            // moved, keeping its order and forced delay.
            if (stmt[s] == func.getStmt())
            {
                // Remove the function call statement
                moveNow = true;
                before.removeStmt(func.getStmt());
            }
            else if (moveNow)
            {
                // Copy this statement
                if (firstStmt)
                {
                    // Update the node location to the first moved statement
                    after.setLocation(stmt[s].getRootOp().getLocation());
                    firstStmt = false;
                }
                newStmt = after.newStmt(stmt[s].getLocation());
                stmt[s].moveTree(stmt[s].getRootOp(), newStmt);
                newStmt.setForcedDelay(stmt[s].getForcedDelay());
                before.removeStmt(stmt[s]);
            }
        }

        // Move all outbound edges to the after node
        ICfgEdge[] oEdge = before.getOutEdges();
        // All out edges go to the after node, so the before node ends up with none and the caller
        // adds its own call edges.
        for (int i=0; i<oEdge.length; i++)
        {
            before.removeOutEdge(oEdge[i]);
            after.addOutEdge(oEdge[i]);
            oEdge[i].setProducer(after);
        }
    }

    /**
     * Get the SymbolTableFunctionEntry for an op
     * @param o The operator
     * @return NULL if not found
     */

    private SymbolTableFunctionEntry _getFunctionEntry(ICdfgOp o)
    {
        // lookupAll searches the caller's scope; an entry of another kind is reported separately
        // below.
        SymbolTableEntry ent = o.getStmt().getNode().getFunc().getScope().
            lookupAll(o.getString());
        if (ent == null)
        {
            severe("Function Entry called '"+o.getString()+
                           "' not found", o.getLocation());
            return null;
        }

        if (!(ent instanceof SymbolTableFunctionEntry))
        {
            severe("The entry called '"+o.getString()+
                           "' is not a Function", o.getLocation());
            return null;
        }

        return(SymbolTableFunctionEntry) ent;
    }

    /**
     * Get the CdfgFunc for an op
     * @param o The operator
     * @return NULL if not found
     */

    private ICdfgFunc _getCdfgFunc(ICdfgOp o)
    {
        // Searched only in the caller's module.
        ICdfgFunc func = o.getStmt().getNode().getFunc()
            .getModule().findFunc(o.getString());
        if (func == null)
        {
            severe("Function called '"+o.getString()+
                           "' not found", o.getLocation());
            return null;
        }

        return func;
    }
}
