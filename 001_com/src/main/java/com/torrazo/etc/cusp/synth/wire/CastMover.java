package com.torrazo.etc.cusp.synth.wire;

import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.SymbolTable;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableBasicTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableSSAEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableVarEntry;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Occasionally CUSP gives variables some basic types for which functional-units are never
 * available (like h1 for example). This class moves these casts as high up the
 * data-flow graph as possible. It will only move a cast if there are no resulting register
 * writes. For example:
 * <p>
 * <code>h8 c;
 * while (1) {
 *   h16 a = b1*b2; <br>
 *   h8 b = (h8) a; <br>
 *   c <= b;<br>
 * }
 * </code>
 * <p>
 * This code has a register write for <code>b</code> (<code>h8 &lt;= h16</code>) in the same
 * statement so the cast cannot be moved.
 * <p>
 * This may be a slightly over-conservative approach to moving casts an more aggressive approach
 * may be possible.
 */
public class CastMover extends ErrorCollectedPass {

    /**
     * The symbol table is set at the start of moveCasts and used by the helpers to intern types
     * and insert casts.
     */
    private SymbolTable _st;

    public CastMover() {
        super("com.torrazo.etc.cusp.synth");
    }

    /**Move all the required casts*/
    public void moveCasts(ICdfg cdfg) {
        log.fine("Starting Cast Moving");
        
        _st = cdfg.getSymbolTable();

        // Clear the old table
        resetCounters();

        ICdfgModule[] mod = cdfg.getModules();
        for (int m = 0; m < mod.length; m++) {
            // Scopes are pushed per module and per function so that type lookups resolve in the
            // right scope; each push is matched by a pop.
            _st.pushScope(mod[m].getName());
            ICdfgFunc[] func = mod[m].getFuncs();

            for (int f = 0; f < func.length; f++) {
                _st.pushScope(func[f].getName());
                ICfgNode[] node = func[f].getCfgNodes();

                // It's a bit of a hack, but this is to ensure all nodes move out
                // the required casts first - before doing any 'live analysis'
                for (int n = 0; n < node.length; n++) {
                    // Every node moves its casts before any live-in types are merged, because
                    // _liveinCastsNode reads the live-out cast types of predecessor nodes.
                    _moveCastsNode(node[n]);
                }
                for (int n = 0; n < node.length; n++) {
                    _liveinCastsNode(node[n]);
                }

                _st.popScope();
            }
            _st.popScope();
        }

        // Reporting
        log.fine("Finished Cast Moving");
        // Errors always stop the run; warnings stop it only when the stop_after_warnings property
        // is true, which is the default.
        boolean dieOnError = true;
        boolean dieOnWarning = CuspProperties.getBool(CastMover.class,"stop_after_warnings",true);
        reportState("Cast Moving",dieOnError,dieOnWarning);
    }

    /**
     * Walks backwards through the CFG predecessors until a node that produces var is found, then
     * records that cast's result type and location. The checked list stops the walk from looping
     * on CFG cycles.
     */
    private void _chaseLiveOut(ICfgNode node, SymbolTableVarEntry var, List checked, List castTypes, List locations) {
        if (checked.contains(node)) {
            return;
        }
        checked.add(node);

        // Find the live variable and check it's type
        ICdfgEdge e = node.getLiveAtEnd(var);
        if (e != null) {
            // A live-out edge with no producer only passes the value through this node, so the
            // search continues into its predecessors.
            if (e.getProducer() == null) {
                ICfgEdge[] prev = node.getInEdges();
                for (int j = 0; j < prev.length; j++) {
                    _chaseLiveOut(prev[j].getProducer(), var, checked, castTypes, locations);
                }
            } else {
                castTypes.add(e.getProducer().getMethod().getType().getSubType());
                locations.add(e.getProducer().getLocation());
            }
        }
    }

    private void _liveinCastsNode(ICfgNode node) {
        ICfgEdge[] prev = node.getInEdges();

        ICdfgEdge[] liveIn = node.getLiveInEdges();

        HashSet vars = new HashSet();
        Hashtable locs = new Hashtable();
        for (int i = 0; i < liveIn.length; i++) {
            // Live-in edges without a consumer are not read in this block and get no cast.
            if (liveIn[i].getConsumer() != null) {
                vars.add(liveIn[i].getSSAValue());
                locs.put(liveIn[i].getSSAValue(), liveIn[i].getLocation());
            }
        }

        Hashtable varToType = new Hashtable();

        Iterator varItr = vars.iterator();
        while (varItr.hasNext()) {
            SymbolTableSSAEntry var = (SymbolTableSSAEntry) varItr.next();

            LinkedList castTypes = new LinkedList();
            LinkedList castLocations = new LinkedList();

            // Check all the precursors to find all the types
            for (int j = 0; j < prev.length; j++) {
                _chaseLiveOut(prev[j].getProducer(),var.getVar(),new LinkedList(),castTypes,castLocations);
            }

            boolean aligned = true;

            SymbolTableTypeEntry typ = null;

            Iterator itr = castTypes.iterator();
            StringBuffer desc = new StringBuffer();
            while (itr.hasNext() && aligned) {
                SymbolTableTypeEntry t = (SymbolTableTypeEntry) itr.next();
                desc = desc.append(t.getString()).append(",");

                if (typ == null) {
                    typ = t;
                } else {
                    // The narrowest type that all predecessors share is chosen; a null result
                    // marks the types as unaligned and ends the loop.
                    typ = _getSmallestType(typ, t,node.getFunc().getModule().getCdfg().getSymbolTable());
                    aligned &= typ != null;
                }
            }

            if (!aligned) {
                // Just log all the live edges
                itr = castTypes.iterator();
                Iterator locItr = castLocations.iterator();

                log.fine("Live-in info for " + var.getEntryName() + " because variables were un-aligned",(Location)locs.get(var));

                while (itr.hasNext() && locItr.hasNext()) {
                    SymbolTableTypeEntry t = (SymbolTableTypeEntry) itr.next();
                    Location loc = (Location) locItr.next();

                    log.fine("- Live-in edge for " + var.getEntryName() + " of type " + t.getString() + " comes from location given",loc);
                }

                severe("Multiple edges to this basic block with unaligned live-out variables (" +
                        var.getEntryName() + ") - " + desc.toString(),
                        (Location)locs.get(var));
            } else {
                // A null type here means no predecessor produced the variable.
                if (typ == null) {
                    String variableName = var.getEntryName();

                    severe("No edges into basic block " + node.getId() + " for variable " + variableName,
                            (Location)locs.get(var));
                } else {
                    // The type is interned in the symbol table so that the equals check below and
                    // later users see the same entry.
                    typ = _st.addType(typ);

                    // Use the basic block headers instead of the individual edges
                    if (!var.getVarType().equals(typ)) {
                        varToType.put(var, typ);
                    }
                }
            }
       }
        
        for (int i = 0; i < liveIn.length; i++) {
            if (liveIn[i].getConsumer() != null) {
                SymbolTableTypeEntry newType = (SymbolTableTypeEntry) varToType.get(liveIn[i].getSSAValue());

                if (newType != null) {
                    // The cast is inserted at each consumer before the variable's type changes, so
                    // insertCast receives the old type as the source type.
                    liveIn[i].getConsumer().getStmt().insertCast(liveIn[i],
                                                                 newType,
                                                                 liveIn[i].getSSAValue().getVarType(),
                                                                 _st);
                }
            }
        }

         varItr = vars.iterator();
        while (varItr.hasNext()) {
            SymbolTableSSAEntry var = (SymbolTableSSAEntry) varItr.next();
            SymbolTableTypeEntry newType = (SymbolTableTypeEntry) varToType.get(var);

            if (newType != null) {
                var.setVarType(newType);
            }
        }
    }

    /**
     * Returns the narrower of two basic types with the same signedness and kind, or null when they
     * cannot be aligned. For example, two integers of width 8 and 16 give width 8. Fixed-point
     * types must also have equal integer widths.
     */
    private SymbolTableTypeEntry _getSmallestType(SymbolTableTypeEntry a,
                                                  SymbolTableTypeEntry b,
                                                  SymbolTable st) {
        if (a.equals(b)) {
            return a;
        }

        if (!(a instanceof SymbolTableBasicTypeEntry)) {
            severe("Variable not instance of basic type",a.getLocation());
            return null;
        }

        if (!(b instanceof SymbolTableBasicTypeEntry)) {
            severe("Variable not instance of basic type",b.getLocation());
            return null;
        }

        BasicType ba = ((SymbolTableBasicTypeEntry) a).getBasicType();
        BasicType bb = ((SymbolTableBasicTypeEntry) b).getBasicType();

        // Have to be of equal signage
        if (ba.isSigned() ^ bb.isSigned()) {
            return null;
        }

        if (ba.isInteger() && bb.isInteger()) {

            BasicType bt = new BasicType(ba.getType());
            bt.setBitWidth(ba.getBitWidth() < bb.getBitWidth() ? ba.getBitWidth() : bb.getBitWidth());
            return st.addType(new SymbolTableBasicTypeEntry(bt));
        } else if (ba.isFixed() && bb.isFixed()) {
            BasicType bt = new BasicType(ba.getType());

            if (ba.getIntWidth() != bb.getIntWidth()) {
                return null;
            }

            bt.setBitWidth(ba.getBitWidth() < bb.getBitWidth() ? ba.getBitWidth() : bb.getBitWidth());
            return st.addType(new SymbolTableBasicTypeEntry(bt));
        }

        return null;
    }

    private void _moveCastsNode(ICfgNode node) {
        ICdfgStmt[] stmt = node.getStmts();

        for (int s = 0; s < stmt.length; s++) {
            ICdfgOp[] ops = stmt[s].getOpsInOrder();
            
            for (int o = 0; o < ops.length; o++) {
                _moveCastsOp(ops[o],stmt[s]);
            }
        }
    }

    private void _moveCastsOp(ICdfgOp op, ICdfgStmt stmt) {
        if (op.getString().equals("=")) {

            ICdfgEdge[] inEdges = op.getInEdges();
            ICdfgEdge[] outEdges = op.getOutEdges();

            // For an '=' op, in-edge 0 is the assigned value.
            ICdfgOp nextOp = inEdges[0].getProducer();

            // Check that the only operation generating this value is a cast
            ICdfgOp actualOp = nextOp;
            // Skips a chain of casts to reach the op that actually computes the value.
            while (actualOp != null && actualOp.getString().equals("cast")) {
                actualOp = actualOp.getInEdges()[0].getProducer();
            }

            // If there is a real producer in the same statement, then
            // there's a register write in the statement
            if (actualOp != null && actualOp.getBoundFU() == op.getBoundFU() && !actualOp.getString().equals("=")) {
                // Each pass removes one cast next to the assignment: the type of the assignment
                // and of its live variables becomes the cast's input type, and casts are inserted
                // at the outside consumers.
                while (nextOp != null && nextOp.getString().equals("cast")) {
                    SymbolTableFunctionTypeEntry fte = nextOp.getMethod().getType();

                    // Fix up the live variables
                    for (int i = 0; i < outEdges.length; i++) {
                        outEdges[i].getSSAValue().setVarType(nextOp.getMethod().getType().getArg(0));

                        // Add an extra implicit cast when the out-edges from the 'live-out'
                        // and change the type of these edges to the new type
                        if (outEdges[i].getConsumer() != null) {
                            ICdfgStmt cStmt = outEdges[i].getConsumer().getStmt();
                            cStmt.insertCast(outEdges[i],fte.getArg(0),fte.getSubType(),_st);
                        }
                    }

                    // Change the type and optimize it away
                    op.changeArgType(fte.getArg(0),0);
                    op.changeReturnType(fte.getArg(0));

                    stmt.collapseOp(nextOp);

                    // collapseOp rewires in-edge 0 to the collapsed cast's producer, so the loop
                    // continues with the next cast up.
                    nextOp = inEdges[0].getProducer();
                }
            }

            // Reads in-edge 0 again because the loop above may have collapsed ops.
            nextOp = inEdges[0].getProducer();

            // Perform a special exception here (CASTs immediatly propogate across assignment)
            // Since assignment is free, just look through it and pretend the register
            // write that's implied actually moves up the data-flow graph
            // This is done by looking through the assignment and propogating the assignment target
            // one operation up.
            if (nextOp != null && nextOp.getBoundFU() == op.getBoundFU() &&
                    !nextOp.getString().equals("=") && nextOp.getTarget() == null) {

                // TODO: Maybe implicit target variables/registers should be avoided? They like to 
                // cause problems (at least for double-checking them)
                nextOp.setTarget(op.getTarget());
                // The assignment target moves onto the producer, which then does the register
                // write itself, and the '=' op is removed.
                nextOp.setSSATarget(op.getSSATarget());

                stmt.collapseOp(op);
            }
        }
    }
}
