/*
 * Turns a control/data flow graph into scheduler basic blocks. makeBasicBlocks walks every module,
 * thread overlay and function, and _recursiveCreateBasicBlocks follows each control node's out
 * edges depth-first, first appending goto, goto_if and modulo barrier ops to the node's statements
 * and then converting it with _convertToPackerBasicBlock. That conversion mirrors each statement
 * as a SchedulerInstruction and each op as a SchedulerOp, and copies data edges into
 * SchedulerEdges through two per-block hashtables. Each block is framed by a START instruction
 * holding live-in ops and an END instruction that collects live-out edges. Edge delays come from
 * computeMinIniDist, which reads op lengths taken from the bound function unit's method resources.
 * changeConditionalGotoOp later rewrites a finished block's final control op between its jump and
 * hold forms.
 */
package com.torrazo.etc.cusp.synth.scheduler.driver;

import com.torrazo.etc.cusp.cdfg.core.CdfgEdge;
import com.torrazo.etc.cusp.cdfg.core.CdfgStmt;
import com.torrazo.etc.cusp.cdfg.core.CfgEdge;
import com.torrazo.etc.cusp.cdfg.core.CfgNode;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOpType;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICdfgThread;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.common.util.FieldEnumerator;
import com.torrazo.etc.cusp.functionunit.FULocation;
import com.torrazo.etc.cusp.functionunit.FUMethodResource;
import com.torrazo.etc.cusp.functionunit.FUParameter;
import com.torrazo.etc.cusp.functionunit.FUResource;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.SymbolTable;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableBasicTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFUEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableSSAEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableScope;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableVarEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Every method is static, and per-call tables are passed as arguments, so separate calls share
 * only the logger and the loop-carried switch below.
 */
public final class SchedulerDriver {
	/**
	 * Read at the end of _convertToPackerBasicBlock. When true, blocks whose node loops back to
	 * itself or has a loop node type get extra edges with maxIterDist 1.
	 */
	private static boolean createLoopCarried = true;
    /**
     * upset calls report malformed graph input; fine calls trace progress of the conversion.
     */
    private static CuspLogger _log = CuspLogger.getLogger("com.torrazo.etc.cusp.synth");

    private SchedulerDriver() {
        // prevents instantiation
    }

    /**
     * Breaks the given Cdfg into basic blocks
     *
     * @param graph
     * @return a List of SchedulerBasicBlocks
     */
    public static List makeBasicBlocks(ICdfg graph) {
        // Filled module by module; within a module, blocks appear in the order the recursive walk
        // first reached their nodes.
        List basicBlocks = new ArrayList();
        // Shared across all modules and functions, so a node reached by several control edges is
        // converted once and later edges reuse its block.
        Hashtable nodeToBlock = new Hashtable();
        SymbolTable st = graph.getSymbolTable();

        ICdfgModule[] modules = graph.getModules();
        for (int i = 0; i < modules.length; i++) {
            // This module's blocks are gathered separately so that their module field can be set
            // once the walk over its threads is done.
            List modBasicBlocks = new ArrayList();
            // The module scope and then each function scope are pushed while blocks are built, and
            // each is popped in reverse order after its walk.
            st.pushScope(modules[i].getName());

            ICdfgThread[] threads = modules[i].getThreads();
            for (int j = 0; j < threads.length; j++) {
                ICdfgFunc[] funcs = threads[j].getOverlays();
                for (int k = 0; k < funcs.length; k++) {
                    st.pushScope(funcs[k].getName());

                    //skip over empty funcs
                    if (funcs[k].getCfgNodes().length > 0) {
                        // Functions with no CFG nodes are skipped before their root is read. The
                        // returned root block is not needed here; every reached block is appended
                        // to modBasicBlocks as a side effect.
                        _recursiveCreateBasicBlocks(funcs[k].getRootNode(), modBasicBlocks, nodeToBlock, graph);
                    }

                    st.popScope();
                }
            }
            st.popScope();
            // Labels come from the size of modBasicBlocks, so numbering restarts at block_0 in
            // each module.
            Iterator itr = modBasicBlocks.iterator();
            while (itr.hasNext()) {
                SchedulerBasicBlock bb = (SchedulerBasicBlock) itr.next();
                bb.module = modules[i];
                basicBlocks.add(bb);
            }
        }
        return basicBlocks;
    }

    /**
     * Creates a basic block from the cfg node that was passed in
     * @param node
     */
    public static SchedulerBasicBlock makeBasicBlock(ICfgNode node, ICdfg cdfg){
        // The check only logs; the given CDFG is passed on to the conversion as it is.
        if (cdfg == null) {
        	_log.upset("makeBasicBlock: no CDFG Supplied");
        }
        // Unlike blocks from makeBasicBlocks, the result gets no label, type, pcLatency, module or
        // targets, and no control ops are added to the node first.
        return _convertToPackerBasicBlock(node, cdfg);
    }

    /**
     * Returns true only when the block's final control op was switched. Returns false when the
     * block ends in a plain goto or when its op is not in the expected starting form.
     */
    public static boolean changeConditionalGotoOp(SchedulerBasicBlock block, boolean toHold){
        // Example: with no true target and toHold true, the op moves from goto to halt. With a
        // true target and toHold false, it moves from hold back to goto_if.
        String strGoto = block.targetTrue==null? "goto":"goto_if";
        String strHold = block.targetTrue==null? "halt":"hold";
        String opTo = toHold? strHold: strGoto;
        String opFrom = !toHold?strHold: strGoto;

        // Index size-2 skips the END instruction that conversion appends last, landing on the
        // instruction built from the statement that _addControlFlow gave its barrier or goto root.
        SchedulerInstruction inst = (SchedulerInstruction) block.instructions.get(block.instructions.size() - 2);
        if (!inst.rootOp.string.equals("MODULOBARRIER") && !inst.rootOp.string.equals("goto")){
            _log.upset("Block " + block.blockLabel + " has no barrier instruction at the end (has " + inst.rootOp.string + ")", inst.rootOp.location);
        }
        // A goto root appears when _addControlFlow gave the block both a goto_if and a trailing
        // goto. Such a block is left unchanged.
        if(inst.rootOp.string.equals("goto")){
            _log.fine("This BB can't be modulo'd down to 1 clock, as the next basic block is not laid out directly after");
            return false;
        }
        // The op to rewrite is the producer of the barrier's first in edge. _addControlFlow gives
        // the barrier one control in edge, from the goto or from the goto_if.
        SchedulerEdge gotoEdge = (SchedulerEdge) inst.rootOp.inEdges.get(0);
        SchedulerOp gotoOp = gotoEdge.prod;

        // The current string must match the form being switched away from, so repeating a call
        // with the same toHold is reported and returns false.
        if (!gotoOp.string.equals(opFrom)) {
            _log.upset("Block " + block.blockLabel + " doesn't have an Op of type " + opFrom, gotoOp.location);
            return false;
        }

        gotoOp.string = opTo;
        // The method is looked up again by the new name in the same function unit. Length and
        // restart interval are reloaded from the first available resource, as in conversion.
        gotoOp.method = gotoOp.method.getParent().findMethod(opTo);
        FUMethodResource fumr = gotoOp.method.getMethodResource(gotoOp.availableResources[0]);
        gotoOp.length = fumr.getLength();
        gotoOp.restartInterval = fumr.getRestartInterval();
        // Example: a hold of length 3 gives minIniDist 2 on the edge into the barrier, the same
        // value computeMinIniDist gives for a barrier consumer.
        gotoEdge.minIniDist = gotoOp.length-1;//fuop is at clk0, consumer is at clk0+(gotoOp.length-1)
        return true;



    }

    /**
     * @param node
     * @param basicBlocks list of resultant basic blocks from the current graph
     * @param nodeToBlock map of ICfgNodes to their corresponding SchedulerBasicBlocks
     * @param cdfg
     */
    private static SchedulerBasicBlock _recursiveCreateBasicBlocks(ICfgNode node, List basicBlocks, Hashtable nodeToBlock, ICdfg cdfg) {
        SymbolTable st = cdfg.getSymbolTable();

        // nodeToBlock memoises conversion. Returning the existing block is what stops the
        // recursion at loops and at merge points.
        Object o = nodeToBlock.get(node);
        if (o != null) {
            return (SchedulerBasicBlock) o;
        }
        // gotoType stays goto unless an out edge of type 3 makes it call or one of type 4 makes it
        // return.
        String gotoType = "goto";
        ICfgEdge edgTrue = null;
        ICfgEdge edgAlways = null;

        ICfgEdge[] outEdge = node.getOutEdges();
        // Edge types fill two slots. Types 1, 2 and 5 set edgAlways, types 0 and 3 set edgTrue,
        // and type 4 clears edgAlways. A later edge in the array overwrites an earlier one.
        for (int idx = 0; idx < outEdge.length; idx++) {//0 or 1 of each type of edge
            if (outEdge[idx].getType() == 2) {
                edgAlways = outEdge[idx];
            }
            if (outEdge[idx].getType() == 0) {
                edgTrue = outEdge[idx];
            }
            if (outEdge[idx].getType() == 1) {
                edgAlways = outEdge[idx];
            }
            if (outEdge[idx].getType() == 3) {
                edgTrue = outEdge[idx];
                gotoType = "call";
            }
            if (outEdge[idx].getType() == 5) {
                edgAlways = outEdge[idx];
            }
            if (outEdge[idx].getType() == 4) {
                // A return edge removes the fall-through target, so no block is chained after this
                // one through targetAlways.
                edgAlways = null;
                gotoType = "return";
            }
        }
        boolean createGoto = true;
        // A plain goto is dropped when the fall-through node is not converted yet. The recursion
        // below converts that node next, so its block is the next one appended to the list.
        if ("goto".equals(gotoType) && edgAlways != null && nodeToBlock.get(edgAlways.getConsumer()) == null) {
            createGoto = false;
        }
        // This node only enters nodeToBlock further down, so the check above saw its own self-loop
        // target as unconverted. That case needs the goto back.
        if (edgAlways != null && edgAlways.getConsumer() == node) {
            createGoto = true;//this block has already been added, but a goto will still cause its basicblock to loop
        }


        // For a conditional node marked with loop modulo target 1 that would need a goto, a new
        // CFG node is spliced into the fall-through edge. That node carries the jump, and this
        // node ends with only its goto_if.
        if (createGoto && edgTrue != null && node.getAttrLoopModuloTarget() == 1) {
            // The inserted node shares this node's function and location, and has no statements
            // until its own conversion adds control ops.
            ICfgNode gotoNode = new CfgNode(node.getFunc(), node.getLocation());
            ICfgNode oldCons = edgAlways.getConsumer();//get the node at the front end of the Always target
            // The existing fall-through edge keeps its producer and now ends at the new node. A
            // fresh type-2 edge continues from the new node to the old consumer.
            edgAlways.setConsumer(gotoNode);
            
            //create this node's goto edge. All of the edges that the node has will survive.
            ICfgEdge edgAlwaysFromGotoNode = new CfgEdge();
            edgAlwaysFromGotoNode.setConsumer(oldCons);
        	edgAlwaysFromGotoNode.setProducer(gotoNode);
        	edgAlwaysFromGotoNode.setType(2);
            //switch the goto node into the always edge, put it above the old node
            //put it into the cdfg edges, in and out edges
            
            oldCons.removeInEdge(edgAlways);
            gotoNode.addInEdge(edgAlways);
            gotoNode.addOutEdge(edgAlwaysFromGotoNode);
            oldCons.addInEdge(edgAlwaysFromGotoNode);
            
          //go down the stack of live out edges onto the goto node 
            //create a set of dummy edges where the consumer and producer is null. Be sure to add the operand!
            ICdfgEdge[] outEdges = edgAlways.getProducer().getLiveOutEdges();
            // Each live-out value of this node is copied onto an edge with no producer or consumer
            // and registered as both live-in and live-out of the inserted node. The values pass
            // through it unchanged, and conversion treats them as pass-through live-outs.
            for(int i = 0; i < outEdges.length; i++){
            	ICdfgEdge flowThruEdge = outEdges[i].copy();
            	flowThruEdge.setConsumer(null);
            	flowThruEdge.setProducer(null);
            	gotoNode.addLiveInEdge(flowThruEdge);
            	gotoNode.addLiveOutEdge(flowThruEdge);
            }
            
            // The jump now belongs to the inserted node, so none is added to this one.
            createGoto = false;
        }

        // Control ops are appended to the node's statements before conversion, so they become
        // ordinary scheduler ops with edges.
        _addControlFlow(node, st, createGoto, gotoType);

        SchedulerBasicBlock bb = _convertToPackerBasicBlock(node, cdfg);
        // The label is the block's index in the current module's list.
        bb.blockLabel = "block_" + basicBlocks.size();
        bb.type = node.getType();
        bb.node = node;

        SymbolTableFUEntry pc = _getPc(node, st);
        // pcLatency is the LATENCY parameter of the program-counter unit chosen by _getPc.
        bb.pcLatency = pc.getFU().findParameter("LATENCY").getValue();

        // The block is registered before recursing, so a cycle leading back to this node finds it
        // instead of converting it again.
        basicBlocks.add(bb);
        nodeToBlock.put(node, bb);

        // The fall-through target is converted first, so its chain of blocks is laid out right
        // after this one; the true target follows.
        if (edgAlways != null) {
            bb.targetAlways = _recursiveCreateBasicBlocks(edgAlways.getConsumer(), basicBlocks, nodeToBlock, cdfg);
        }
        if (edgTrue != null) {
            bb.targetTrue = _recursiveCreateBasicBlocks(edgTrue.getConsumer(), basicBlocks, nodeToBlock, cdfg);
        }

        return bb;
    }

    /**
     * 
     * @param node
     * @param st
     * @return the symbol table entry for the program counter for the given node
     */
    private static SymbolTableFUEntry _getPc(ICfgNode node, SymbolTable st) {
        // A per-thread counter name is used only when the module has more than one thread.
        // Example: with one thread the name is fu_default_pc; with two threads and thread value 1
        // it is fu_default_pc1.
        boolean createThreads = node.getFunc().getModule().getThreads().length > 1;
        String pcFuName = "fu_default_pc" + (createThreads? String.valueOf(node.getFunc().getThread()) : "");
        SymbolTableFUEntry pc = (SymbolTableFUEntry) st.lookupAll(pcFuName);
        return pc;
    }

    /**
     * Adds the goto / goto_if and modulo barrier ops that end the given node.
     */
    private static void _addControlFlow(ICfgNode node, SymbolTable st, boolean generateGoto, String gotoOpType) {
        // Any out edge of type 0 marks the node as conditional.
        boolean isConditional = false;

        ICfgEdge[] outEdge = node.getOutEdges();
        for (int idx = 0; idx < outEdge.length; idx++) {
            if (outEdge[idx].getType() == 0) {
                isConditional = true;
            }
        }

        ICdfgStmt gotoStatement = null;
        ICdfgOp gotoIfOp = null;
        ICdfgOp gotoOp = null;

        // Every control op made here is bound to this node's program-counter unit.
        SymbolTableFUEntry pc = _getPc(node, st);

        ICdfgStmt[] stmts = node.getStmts();

        if (isConditional) {
            if (stmts.length == 0) {
            	_log.upset("true/false control edges but block has no statements");
            }
            // The conditional form expects the last statement's root op to be a bit_test. That op
            // is renamed in place to goto_if and rebound, so the test itself becomes the branch.
            gotoStatement = stmts[stmts.length - 1];
            gotoIfOp = gotoStatement.getRootOp();
            if (!gotoIfOp.getString().equals("bit_test"))
            	_log.upset("Last statement in block isn't a bit test");

            gotoIfOp.setString("goto_if");
            gotoIfOp.setBoundFU(pc);
            gotoIfOp.setType(0);
            // The goto_if builtin method is looked up from the root scope.
            gotoIfOp.setMethod(_getBuiltinMethod("goto_if", st));
        }

        if (generateGoto) {
            // Falls back to the node's own location when the node has no statements.
            Location gotoLoc = (stmts == null || stmts.length == 0)
            		? node.getLocation()
            		: stmts[stmts.length - 1].getLocation();

            // The goto joins the goto_if statement when there is one; otherwise a new statement is
            // created on the node to hold it.
            if (gotoStatement == null) {
                gotoStatement = node.newStmt(gotoLoc);
            }

            gotoOp = gotoStatement.newOp();
            // The string may be goto, call or return, but the method is taken from the goto
            // builtin in each case.
            gotoOp.setString(gotoOpType);
            gotoOp.setBoundFU(pc);
            gotoOp.setType(0);
            gotoOp.setMethod(_getBuiltinMethod("goto", st));
            gotoOp.setLocation(node.getLocation());

        }


        // A barrier is added only when some control op exists. It starts as the statement root,
        // and the conditional-plus-goto case replaces it below.
        if (gotoOp != null || gotoIfOp != null) {
            ICdfgOp barrierOp = gotoStatement.newOp();
            barrierOp.setLocation(node.getLocation());
            barrierOp.setType(10);
            barrierOp.setString("MODULOBARRIER");
            barrierOp.setMethod(_getBuiltinMethod(10, st));
            gotoStatement.setRootOp(barrierOp);


            // With only a goto, the goto feeds the barrier. With both ops, the barrier feeds the
            // goto with minIniDist 1, placing the goto one clock after it, and the goto becomes
            // the root.
            if (gotoOp != null) {
                ICdfgEdge edg = new CdfgEdge();
                edg.setType(4);//always at least 1 clock of latency between goto and goto_if
                if (gotoIfOp == null) {
                    edg.setProducer(gotoOp);
                    gotoOp.addOutEdge(edg);
                    edg.setConsumer(barrierOp);
                    barrierOp.addInEdge(edg);
                }
                else {
                    edg.setProducer(barrierOp);
                    barrierOp.addOutEdge(edg);
                    edg.setConsumer(gotoOp);
                    gotoOp.addInEdge(edg);
                    edg.setMinIniDist(1);//gotoop is at +1
                    // This goto root is what changeConditionalGotoOp finds and refuses to rewrite.
                    gotoStatement.setRootOp(gotoOp);
                }

            }
            // The goto_if feeds the barrier whether or not a goto is also present.
            if (gotoIfOp != null) {
                ICdfgEdge edg = new CdfgEdge();
                edg.setType(4);
                edg.setConsumer(barrierOp);
                barrierOp.addInEdge(edg);
                edg.setProducer(gotoIfOp);
                gotoIfOp.addOutEdge(edg);
            }
        }
    }

    /**
     * @param cdfgOpType the type of the icdfgop burried in pc
     * @param symTab symbol table including root scope (for finding builtins)
     * @return the svmbol table method entry for the given op type
     */
    private static SymbolTableFunctionEntry _getBuiltinMethod(int cdfgOpType, SymbolTable symTab) {
        // Builtins are resolved in the root scope regardless of which scope is currently pushed.
        SymbolTableScope rootScope = symTab.getRootScope();

        // Only op types 5, 6 and 10 have builtins. Any other type is reported with its ICdfgOpType
        // field name and yields null.
        switch (cdfgOpType) {
            case 5:
                return (SymbolTableFunctionEntry) rootScope.lookupScope("ALT_BARRIER0");
            case 6:
                return (SymbolTableFunctionEntry) rootScope.lookupScope("ALT_BARRIER1");
            case 10:
                return (SymbolTableFunctionEntry) rootScope.lookupScope("ALT_MOD_BARRIER");
            default:
            	_log.upset("OpType does not have a builtin function associated " + cdfgOpType + " " +
                        FieldEnumerator.nameOf(ICdfgOpType.class, cdfgOpType));
        }
        return null;
    }

    /**
     * @param name name of the ICdfgOp of the method
     * @param symTab symbol table including root scope (for finding builtins)
     * @return the symbol table method entry for the given op type
     */
    private static SymbolTableFunctionEntry _getBuiltinMethod(String name, SymbolTable symTab) {
        // _addControlFlow passes only the literals goto and goto_if. Any other name is reported
        // and yields null.
        SymbolTableScope rootScope = symTab.getRootScope();
        if ("goto".equals(name)) {
            return (SymbolTableFunctionEntry) rootScope.lookupScope("ALT_GOTO");
        }
        if ("goto_if".equals(name)) {
            return (SymbolTableFunctionEntry) rootScope.lookupScope("ALT_GOTO_IF");
        }
        _log.upset("Op does not have a builtin function associated " + name);
        return null;
    }

    /**
     * @param ctrlNode
     * @return the packer basic block that corresponds to the Cdfg control node
     */
    private static SchedulerBasicBlock _convertToPackerBasicBlock(ICfgNode ctrlNode, ICdfg cdfg) {
        _log.fine("Converting CfgNode " + ctrlNode.getId());
        ICdfgStmt[] stmts = ctrlNode.getStmts();
        SchedulerBasicBlock bb = new SchedulerBasicBlock(cdfg);
        bb.node = ctrlNode;

        // Per-block maps from CDFG objects to scheduler objects. An edge end outside this node has
        // no entry, so it maps to null.
        Hashtable cOpToPOp = new Hashtable();
        Hashtable cEdgeToPEdge = new Hashtable();

        // START sits at index 0, which is why the edge loop below starts at 1. Live-in ops are
        // added to this instruction later.
        SchedulerInstruction startInst = new SchedulerInstruction(bb);
        startInst.stmt = new CdfgStmt(null, ctrlNode.getLocation());
        startInst.stmt.setString("START");
        bb.instructions.add(startInst);


        // The start op has zero offset, length and restart interval. Live-in ops feed it through
        // type-4 edges.
        SchedulerOp startOp = new SchedulerOp();
        startInst.rootOp = startOp;
        startOp.type = 2;
        startOp.offset = 0;
        startOp.length = 0;
        startOp.restartInterval = 0;
        startOp.string = "StartOp";
        startOp.location = ctrlNode.getLocation();
        startOp.inst = startInst;
        startInst.ops.add(startOp);


        //Create PackerInstructions ("Statements") and their corresponding SchedulerOp's ("ICdfgOp's")
        for (int i = 0; i < stmts.length; i++) {
            SchedulerInstruction pInst = new SchedulerInstruction(bb);
            pInst.stmt = stmts[i];
            // Each statement's forced delay is copied onto its instruction.
            pInst.forcedDelay = pInst.stmt.getForcedDelay();
            bb.instructions.add(pInst);

            // getOpsInOrder fixes the order of ops within the instruction.
            ICdfgOp[] ops = stmts[i].getOpsInOrder();
            for (int j = 0; j < ops.length; j++) {
            	SchedulerOp pOp = new SchedulerOp();
                pInst.ops.add(pOp);
                pOp.inst = pInst;

                ICdfgOp cOp = ops[j];
                // A null op is reported, and its fields are read right after.
                if (cOp == null) {
                	_log.upset("Ooops... Statement " + stmts[i].getString() + " contains a null operation !!");
                }
                pOp.cOp = cOp;
                pOp.location = cOp.getLocation();
                pOp.target = cOp.getSSATarget();
                pOp.type = cOp.getType();
                pOp.string = cOp.getString();

                if (pOp.string == null) {
                	_log.upset("No String for the Operation", pOp.location);
                }

                // Only types 7, 5, 6 and 10 may lack a bound unit. They get zero length and
                // restart interval; any other type without one is reported.
                if (cOp.getBoundFU() != null) {
                    pOp.boundFU = cOp.getBoundFU();
                }
                else {
                    // breakpoint and barrier ops need no bound FU
                    if (pOp.type != 7
                            && pOp.type != 5
                            && pOp.type != 6
                            && pOp.type != 10) {
                    	_log.upset("No Bound FU for Operation " + pOp.string, pOp.location);
                    }
                    else {
                        pOp.length = 0;
                        pOp.restartInterval = 0;
                    }
                }

                if (pOp.boundFU != null) {
                    // A nonzero ISCLKENPIPELINED parameter sets isClkEnPipelined. An absent
                    // parameter leaves the field at its default.
                    FUParameter fup = pOp.boundFU.getFU().findParameter("ISCLKENPIPELINED");
                    if (fup != null) {
                        pOp.isClkEnPipelined = fup.getValue() == 0 ? false : true;
                    }

                    // The method is found by the op's string in the bound unit.
                    pOp.method = pOp.boundFU.getFU().findMethod(pOp.string);
                    if (pOp.method == null) {
                    	_log.upset("No FU Method for Operation " + pOp.string + " in FU " + pOp.boundFU.getFU().getTypeName(), pOp.location);
                    }

                    // Length and restart interval are taken from the first usable resource;
                    // boundResource stays null, so no resource is bound yet.
                    FUResource[] fur = pOp.method.findUsableResources();
                    if (fur == null || fur.length == 0) {
                    	_log.upset("No Resources for FU Method " + pOp.method.getMethodName() + " in FU " + pOp.boundFU.getFU().getTypeName(), pOp.location);
                    }
                    pOp.availableResources = fur;
                    pOp.boundResource = null;

                    FUMethodResource fuMR = pOp.method.getMethodResource(pOp.availableResources[0]);

                    // Negative lengths or restart intervals are reported but kept.
                    pOp.length = fuMR.getLength();
                    if(pOp.length<0) {
                    		String msg = "Operation length must not be negative";
                    		_log.upset(msg, pOp.location);
                    }
                    
                    pOp.restartInterval = fuMR.getRestartInterval();
                    if(pOp.restartInterval<0) {
                  		String msg = "Operation restart interval must not be negative";
                		_log.upset(msg, pOp.location);
                    }

                    // The target location comes from the SSA target. Without a target, a unit with
                    // exactly one location supplies it.
                    if (pOp.target != null) {
                        pOp.targetLocation = pOp.target.getFULocation();
                    } else{
                        if (pOp.boundFU != null) {
                            FULocation[] loc = pOp.boundFU.getFU().getFULocations();
                            if (loc.length == 1) {
                                pOp.targetLocation = loc[0];

                                // For a non-IO, non-memory unit with positive length and no
                                // target, a fresh variable of BasicType(-1) at that location is
                                // added to the unit's scope and wrapped as the op's SSA target.
                                if (!pOp.boundFU.getFU().isIO() && !pOp.boundFU.getFU().isMem() && pOp.length > 0){
                                    SymbolTableVarEntry var = new SymbolTableVarEntry();
                                    var.setLocation(pOp.location);
                                    var.setVarType(cdfg.getSymbolTable().addType(new SymbolTableBasicTypeEntry(new BasicType(-1))));
                                    var.setFULocation(pOp.targetLocation);
                                    pOp.boundFU.getScope().add(var);
                                    pOp.target = new SymbolTableSSAEntry(var);
                                    pOp.target.setLocation(pOp.location);
                                }
                            }
                        }
                    }
                }
                // Registered so that edge creation and root lookup can map this CDFG op to its
                // scheduler op.
                cOpToPOp.put(cOp, pOp);
            }//for j=0.. ops in statement i

            //Set Root Op
            ICdfgOp rootOp = stmts[i].getRootOp();
            if (rootOp == null){
            	_log.upset("Statement " + i + " with no Ops in " + ctrlNode.getId());
            }
            // The root is resolved through the map, so it must be one of this statement's own ops
            // or pInst.rootOp ends up null.
            pInst.rootOp = (SchedulerOp) cOpToPOp.get(rootOp);
        }//for( all insts


        //Create all Packer Edges and update Packer Ops
        SchedulerInstruction[] pInsts = (SchedulerInstruction[])bb.instructions.toArray(new SchedulerInstruction[0]);

        // Live-in edges get scheduler edges first. A producer outside the node has no entry in
        // cOpToPOp, so prod stays null until a live op is attached below.
        ICdfgEdge[] liveInEdge = ctrlNode.getLiveInEdges();
        for (int j = 0; j < liveInEdge.length; j++) {
        	createSchedulerEdge(liveInEdge[j], cEdgeToPEdge, cOpToPOp);
        	bb.liveInVar.add(liveInEdge[j].getSSAValue());
        }



        // Starts at 1 to skip START, whose op has no CDFG op behind it.
        for (int i = 1; i < pInsts.length; i++) {//for all instructions in the block

            Iterator itr = pInsts[i].ops.iterator();//all ops in the instruction
            while (itr.hasNext()) {

                SchedulerOp pOp = (SchedulerOp) itr.next();
                ICdfgOp cOp = pOp.cOp;
                ICdfgEdge[] inEdges = cOp.getInEdges();//Unordered
                ICdfgEdge[] outEdges = cOp.getOutEdges();//Unordered
                // In and out edges are merged into one array. The containsKey check makes each
                // edge created once, even when it is reached from both its ends.
                ICdfgEdge[] edges = new ICdfgEdge[inEdges.length + outEdges.length];

                for (int k = 0; k < inEdges.length; k++) {//for each in edge, create the corresponding PackerEdge
                    edges[k] = inEdges[k];
                    // Consistency checks: an op must be the consumer of its in edges and the
                    // producer of its out edges.
                    if (inEdges[k].getConsumer() != cOp) {
                    	_log.upset("The consumer of an operation's in edge must be that operation", pOp.location);
                    }
                }

                for (int k = 0; k < outEdges.length; k++) {//for each out edge, create the corresponding PackerEdge
                    edges[k+inEdges.length] = outEdges[k];
                    if (outEdges[k].getProducer() != cOp) {
                    	_log.upset("The producer of an operation's out edge must be that operation", pOp.location);
                    }
                }

                for (int k = 0; k < edges.length; k++) {
                    if(!cEdgeToPEdge.containsKey(edges[k])){
                        createSchedulerEdge(edges[k], cEdgeToPEdge, cOpToPOp);
                    }
                }

            }
        }


        //Add in and out edges to the PackerOps
        //go through all Pops, get their corresponding cops, get the edges, then add the pedges from the hashtable to 
        //both in and out edge lists. note that the edges will already be created, along with the pops
        _addSchedulerEdgesToSchedulerOps(ctrlNode, cEdgeToPEdge, cOpToPOp);
        

        //Create Ops for Live In Values
        liveInEdge = ctrlNode.getLiveInEdges();
        // Live-in edges are grouped by SSA value, keeping first-seen order in liveInVars. An edge
        // counts only if it has a consumer inside the node or its value is still live at the
        // node's end.
        Hashtable liveInVarToLiveInEdge = new Hashtable();
        List liveInVars = new ArrayList();
        for (int i = 0; i < liveInEdge.length; i++) {
            // Example: two counted edges both carrying value v give one group, and so one live op
            // with two out edges.
            if (liveInEdge[i].getConsumer() != null || ctrlNode.isLiveAtEnd(liveInEdge[i].getSSAValue())){
                if (liveInVarToLiveInEdge.containsKey(liveInEdge[i].getSSAValue())) {
                    List edgeList = (List) liveInVarToLiveInEdge.get(liveInEdge[i].getSSAValue());
                    edgeList.add(liveInEdge[i]);
                }
                else {
                    List edgeList = new ArrayList();
                    edgeList.add(liveInEdge[i]);
                    liveInVarToLiveInEdge.put(liveInEdge[i].getSSAValue(), edgeList);
                    liveInVars.add(liveInEdge[i].getSSAValue());
                }
            }
        }
        Iterator itr = liveInVars.iterator();
        while (itr.hasNext()) {
            // One live op per live-in value is added to the START instruction.
            SchedulerOp livePOp = new SchedulerOp();
            startInst.ops.add(livePOp);
            livePOp.inst = startInst;
            SymbolTableSSAEntry v = (SymbolTableSSAEntry) itr.next();
            List edgesForVar = (List) liveInVarToLiveInEdge.get(v);


            livePOp.type = 3;
            livePOp.offset = 0;
            livePOp.length = 0;
            livePOp.restartInterval = 0;
            livePOp.string = "LiveOp" + v.getEntryName();
            livePOp.location = v.getLocation();
            
            SchedulerEdge se = new SchedulerEdge();
            se.type = 4;
            se.cons = startOp;
            se.prod = livePOp;
            se.location = v.getLocation();
            // The live op has length 0, and the start op's type 2 is not a barrier type, so
            // computeMinIniDist returns the producer length, 0.
            se.minIniDist = computeMinIniDist(se);
            se.maxIterDist = 0;
            startOp.inEdges.add(se);
            livePOp.outEdges.add(se);

            Iterator itr2 = edgesForVar.iterator();
            if (!itr2.hasNext()) {
                _log.upset("SSA Variable " + v.getEntryName() + " is live into cfg node " + ctrlNode.getId() + " but has no live in edge", ctrlNode.getLocation());
            }
            // Each grouped edge's scheduler edge gets the live op as producer, and the live op
            // takes that edge's value as its target. All grouped edges carry the same SSA value.
            while (itr2.hasNext()) {
                ICdfgEdge ce = (ICdfgEdge) itr2.next();
                if(ce==null){
                    String upsetMsg = "Found a null cdfg edge";
                    _log.upset(upsetMsg);
                }
                SchedulerEdge pe = (SchedulerEdge) cEdgeToPEdge.get(ce);
                if (pe == null) {
                    String upsetMsg = "Found a null scheduler edge for cdfg edge " + ce.getValue();
                    _log.upset(upsetMsg, ce.getLocation());
                }
                livePOp.outEdges.add(pe);
                livePOp.target = pe.value;
                pe.prod = livePOp;
            }
            // The bound-unit check goes through the target's variable; the target location is then
            // read from the SSA target itself.
            SymbolTableVarEntry variable = livePOp.target.getVar();
            SymbolTableFUEntry boundFu = variable.getBoundFU();
            if (boundFu == null){
                _log.upset("live in variable " + variable.getEntryName() + " is not bound to a function unit on entry to block " + ctrlNode.getId(),ctrlNode.getLocation() );
            }
            livePOp.targetLocation = livePOp.target.getFULocation();

        }


        //Create End Instruction and Op
        SchedulerInstruction endInst = new SchedulerInstruction(bb);
        // END gets a statement with no location and, like START, is not backed by a CDFG
        // statement.
        endInst.stmt = new CdfgStmt(null,null);
        endInst.stmt.setString("END");
        bb.instructions.add(endInst);

        // The end op has zero length; every live-out value gets an edge into it.
        SchedulerOp endOp = new SchedulerOp();
        endOp.type = 4;
        endOp.offset = 0;
        endOp.length = 0;
        endOp.restartInterval = 0;
        endOp.string = "EndOp";
        endOp.inst = endInst;
        endInst.rootOp = endOp;
        endInst.ops.add(endOp); 


        //Hook up live out op edges to End Op
        ICdfgEdge[] liveOutEdge = ctrlNode.getLiveOutEdges();
        for (int i = 0; i < liveOutEdge.length; i++) {
            
            // Each live-out SSA value is recorded on the block whether or not an edge to END is
            // made from it.
            bb.liveOutVar.add(liveOutEdge[i].getSSAValue());
            ICdfgOp cprod = liveOutEdge[i].getProducer();
            ICdfgOp ccons = liveOutEdge[i].getConsumer();
            
            // No producer and no consumer: a pass-through edge, such as those placed on an
            // inserted goto node. Its existing scheduler edge is redirected into END, and if the
            // same edge object is a live-in edge, its producer becomes the matching live op.
            if(cprod==null && ccons==null) {//value2 = value1, both are cdfg values which are live at the end of the node
                //Take the preexisting scheduler edge and hook it up
                SchedulerEdge se = (SchedulerEdge)cEdgeToPEdge.get(liveOutEdge[i]);
                if(se==null){
                	_log.upset("Live out edge for " + liveOutEdge[i].getSSAValue().getEntryName() + " was not live out from any op", liveOutEdge[i].getLocation());
                }

                se.type = 4;
                se.cons = endOp;
                // _edgeExits compares by identity, so only the very same edge object in the
                // live-in list counts.
                if(_edgeExits(liveOutEdge[i],liveInEdge)){
                    se.prod = _findLiveOpForEdge(liveOutEdge[i], startInst);
                }

                se.minIniDist = computeMinIniDist(se);
                se.maxIterDist = 0;
                endOp.inEdges.add(se);

            }else if(cprod==null && ccons!=null) {//Value. Root-cause unknown, go find the live out op and hook it up.
                // Consumer only: a value entering from outside and used here. A new edge from its
                // live op to END is made, and the consumer's edge is left as it was.
                SchedulerEdge se = new SchedulerEdge();
                SchedulerOp liveOp = _findLiveOpForEdge(liveOutEdge[i], startInst);
                if(liveOp==null){
                	_log.upset("Can not find live op for variable " + liveOutEdge[i].getSSAValue(), liveOutEdge[i].getSSAValue().getLocation());
                }
                se.prod = liveOp;
                   
                se.cons = endOp;
                se.value = liveOutEdge[i].getSSAValue();
                se.type = 4;
                se.minIniDist = computeMinIniDist(se);
                se.maxIterDist = 0;

                endOp.inEdges.add(se);

            }else if (cprod!=null && ccons==null) {//Value2 = doublemul(value1). Root-cause unknown, hook it up.
                // Producer only: the scheduler edge made from the producer's out edges is
                // redirected into END, and its producer is set again from the map.
                SchedulerEdge se = (SchedulerEdge) cEdgeToPEdge.get(liveOutEdge[i]);
                se.type = 4;
                se.cons = endOp;
                se.prod = (SchedulerOp)cOpToPOp.get(cprod);

                se.minIniDist = computeMinIniDist(se);
                se.maxIterDist = 0;

                endOp.inEdges.add(se);

            }else {//Live Out Data Case: Value2 = doublemul(value1, value3) where at least value3 is live at the end of the node and both are Cdfg top-level
                // Both ends inside the node: the internal edge stays, and a separate edge from the
                // producer into END is added.
                SchedulerEdge se = new SchedulerEdge();
                se.prod = (SchedulerOp) cOpToPOp.get(cprod);
                se.cons = endOp;
                se.value = liveOutEdge[i].getSSAValue();
                se.type = 4;
                // Example: a producer of length 4 feeding END, which is not a barrier type, gets
                // minIniDist 4.
                se.minIniDist = computeMinIniDist(se);
                se.maxIterDist = 0;
                endOp.inEdges.add(se);
            }
        }
        
  
        //add in loop carried dependencies
       if (createLoopCarried){
	       // These edges are new objects and never enter cEdgeToPEdge; they are only added to the
	       // two ops' edge lists.
	       ICdfgEdge[] loopCarried = _getLoopCarriedEdges(ctrlNode);
	       for (int i = 0; i < loopCarried.length; i++){
	           SchedulerEdge edg = new SchedulerEdge();
	           // Both ends are looked up in cOpToPOp, so both must be ops converted in this block
	           // for the location and list updates to work.
	           edg.prod = (SchedulerOp)cOpToPOp.get(loopCarried[i].getProducer());
	           edg.cons = (SchedulerOp)cOpToPOp.get(loopCarried[i].getConsumer());
	           edg.location = edg.prod.location;
	           edg.value = loopCarried[i].getSSAValue();
	           // Set to 1, unlike the 0 used for the other edges added in this method.
	           edg.maxIterDist = 1;
	           // Computed after both ends are set, so it uses the producer's real length.
	           edg.minIniDist = computeMinIniDist(edg);
	           edg.type = loopCarried[i].getType();
	           edg.prod.outEdges.add(edg);
	           edg.cons.inEdges.add(edg);
	       }
       }
       
        return bb;

    }

    /**
     * A node counts as looping if one of its out edges returns to itself or its type is 3, 9 or
     * 11. Other nodes get an empty array.
     */
    private static ICdfgEdge[] _getLoopCarriedEdges(ICfgNode node) {
        boolean loopCarry = false;
        ICfgEdge[] nodeEdge = node.getOutEdges();
        for (int i = 0; i < nodeEdge.length; i++){
            loopCarry |= nodeEdge[i].getConsumer() == node;
        }
        // loop node types
        loopCarry |= node.getType() == 3;
        loopCarry |= node.getType() == 9;
        loopCarry |= node.getType() == 11;
        if (!loopCarry)return new ICdfgEdge[0];
        LinkedList carried = new LinkedList();
        // For each live-in value that is also live at the end, a new CDFG edge runs from the op
        // producing the end value to the op consuming the incoming value. Example: x enters and is
        // read by op A, and op B produces the x live at the end, giving B to A.
        ICdfgEdge[] inEdge = node.getLiveInEdges();
        for (int i = 0; i < inEdge.length; i++){
            if (node.isLiveAtEnd(inEdge[i].getValue())){
                ICdfgEdge edg = new CdfgEdge();
                edg.setProducer(node.getLiveAtEnd(inEdge[i].getValue()).getProducer());
                edg.setConsumer(inEdge[i].getConsumer());
                edg.setSSAValue(inEdge[i].getSSAValue());
                edg.setValue(inEdge[i].getValue());
                edg.setType(inEdge[i].getType());
                // Edges missing either end are dropped, such as a live-in with no consumer inside
                // the node.
                if (edg.getProducer() != null && edg.getConsumer() != null)
                	carried.add(edg);
            }
        }
        return (ICdfgEdge[])carried.toArray(new ICdfgEdge[carried.size()]);
    }

    /**
     * Stores the result in e.minIniDist and returns it. A missing end gives 0. A barrier consumer
     * of type 5, 6 or 10 gets the producer length minus one, floored at 0 when the length is 0.
     * Any other consumer gets the producer length.
     */
    public static int computeMinIniDist(SchedulerEdge e){
        SchedulerOp prod = e.prod;
        SchedulerOp cons = e.cons;
        if(prod==null){
            e.minIniDist = 0;
            return 0;
        }else if (cons==null){
            e.minIniDist = 0;
            return 0;
        }else if (cons.type == 5 || cons.type == 6 || cons.type == 10){// barrier consumers
            // Example: a producer of length 3 gives 2 into a barrier, 3 into any other consumer,
            // and a producer of length 0 gives 0 into either.
            if(cons.length!=0) {
            	_log.upset("BARRIER operations must have a length of zero", e.location);
            }
            if(prod.length == 0){
                e.minIniDist = 0;
                return 0;
            }
             return e.minIniDist = prod.length-1;
        }else{
            return e.minIniDist = prod.length;
        }
    }

    /**
     * Identity test against the array, not equals.
     */
    private static boolean _edgeExits(ICdfgEdge edge, ICdfgEdge[] list) {
        for (int i = 0; i < list.length; i++) {
            if (list[i] == edge) {
                return true;
            }
        }
        return false;
    }

    /**
     * Searches START's ops for one whose target is the same SSA entry object as the edge's value.
     * The start op has no target and is skipped. After reporting a miss, it returns null.
     */
    private static SchedulerOp _findLiveOpForEdge(ICdfgEdge edge, SchedulerInstruction start){
        if(edge.getSSAValue()==null) {
            _log.upset("Can't find an SSA value for the edge.", edge.getLocation());
        }
        Iterator itrOp = start.ops.iterator();
        while(itrOp.hasNext()) {
            SchedulerOp op = (SchedulerOp)itrOp.next();
            if(op.target != null){
                if(edge.getSSAValue()==op.target){
                    return op;
                }
            }
        }
        _log.upset("Can't find live op for edge", edge.getLocation());
        return null;
    }

    /**
     * Creates at most one scheduler edge per CDFG edge. Ends not among this block's ops become
     * null, so an in edge from another node has null prod, and its computed minIniDist is 0.
     */
    private static void createSchedulerEdge(ICdfgEdge ce, Hashtable cEdgeToPEdge, Hashtable cOpToPOp){
        if(!cEdgeToPEdge.containsKey(ce)){
            SchedulerEdge e = new SchedulerEdge();

            if(ce.getValue()!=null && ce.getSSAValue()==null){
            	_log.upset("The edge has a symbol table variable but no SSA variable", ce.getLocation());
            }
            e.value = ce.getSSAValue();
            e.type = ce.getType();
            e.cons = null;
            e.prod = null;
            e.location = ce.getLocation();
            if (ce.getConsumer() != null) {
                e.cons = (SchedulerOp) cOpToPOp.get(ce.getConsumer());
            }
            if (ce.getProducer() != null) {
                e.prod = (SchedulerOp) cOpToPOp.get(ce.getProducer());
            }
            // A stored value of -1 means unset. maxIterDist then becomes 0, and minIniDist is
            // computed from the mapped ends; other values are copied.
            e.maxIterDist = ce.getMaxIterDist()==-1 ? 0: ce.getMaxIterDist();
            e.minIniDist = ce.getMinIniDist()==-1  ? computeMinIniDist(e) : ce.getMinIniDist();
            cEdgeToPEdge.put(ce, e);
        }
    }

    /**
     * Second pass, run after every scheduler edge exists. It attaches each edge to its op's in and
     * out lists in getInEdges and getOutEdges order, skipping any edge already in the list.
     */
    private static void _addSchedulerEdgesToSchedulerOps(ICfgNode ctrlNode, Hashtable cEdgeToPEdge, Hashtable cOpToPOp){//put scheduler edges where they need to be
        ICdfgStmt[] stmts = ctrlNode.getStmts();
        // Uses getOps rather than getOpsInOrder; only membership in the lists is set here, not the
        // order of ops.
        for (int i = 0; i < stmts.length; i++) {//for each statement in node
            for (int j = 0; j < stmts[i].getOps().length; j++) {//for each op in stmts[i]
                ICdfgOp cOp = stmts[i].getOps()[j]; //get the op
                SchedulerOp sOp = (SchedulerOp)cOpToPOp.get(cOp); //find the connecting packer op
                if (sOp == null) {
                	_log.upset("No scheduler op exists for cdfg op " + cOp.getString(), cOp.getLocation());
                }

                ICdfgEdge[] cInEdges = cOp.getInEdges(); //get all the in edges from the op
                for (int numIEdge = 0; numIEdge < cInEdges.length; numIEdge++) { //for each in edge
                    SchedulerEdge sEdge = (SchedulerEdge)cEdgeToPEdge.get(cInEdges[numIEdge]);
                    if (sEdge == null) {
                    	_log.upset("No scheduler edge exists for cdfg edge " + cInEdges[numIEdge].toString(), cInEdges[numIEdge].getLocation());
                    }
                    if (!sOp.inEdges.contains(sEdge)) {//should take care of all stmts except start and end block
                         sOp.inEdges.add(sEdge);
                    }
                }
                ICdfgEdge[] cOutEdges = cOp.getOutEdges(); //Same for out edges
                for (int numOEdge = 0; numOEdge < cOutEdges.length; numOEdge++) {
                    SchedulerEdge sEdge = (SchedulerEdge)cEdgeToPEdge.get(cOutEdges[numOEdge]);
                    if (sEdge == null) {
                    	_log.upset("No scheduler edge exists for cdfg edge " + cOutEdges[numOEdge].toString(), cOutEdges[numOEdge].getLocation());
                    }
                    if (!sOp.outEdges.contains(sEdge)) {
                        sOp.outEdges.add(sEdge);
                    }
                }

            }
        }
    }

    /**
     * Collects every resource of every unit found from the root scope; the HashSet merges
     * resources that are equal.
     */
    public static Set getResourceSet(ICdfg g){
        Set s = new HashSet();
        SymbolTableFUEntry[] stfue = g.getSymbolTable().getRootScope().findAllFus();
        for (int i = 0; i < stfue.length; i++){
            FunctionUnit fu = stfue[i].getFU();
            // getResources returns a count, used here as the index bound for getResource.
            for (int j = 0; j < fu.getResources(); j++){
                FUResource r = fu.getResource(j);
                if (fu == null){
                	_log.upset("FUResource is null (fu:" + fu.getTypeName() + ", #" + j +")");
                }
                s.add(r);
            }
        }
        return s;
    }

    /**
     * Union of the FU locations of all SSA variables and of every unit's declared locations, both
     * found from the root scope.
     */
    public static Set getLocationSet(ICdfg g){
        Set s = new HashSet();
        SymbolTableSSAEntry[] ssa = g.getSymbolTable().getRootScope().findAllSSAVars();
        for (int i = 0; i < ssa.length; i++){
            FULocation loc = ssa[i].getFULocation();
            s.add(loc);
        }

        // A unit's locations are added even when no SSA variable uses them.
        SymbolTableFUEntry[] fu = g.getSymbolTable().getRootScope().findAllFus();
        for (int i = 0; i < fu.length; i++){
            FULocation[] loc = fu[i].getFU().getFULocations();
			for ( int j = 0; j < loc.length; j++){
				s.add(loc[j]);
			}
        }

        return s;
    }
}
