/*
 * Walks every CFG node of every function in every module, checks each op of each statement and the
 * node's CFG edges, counts problems in _errorCount and logs each one as severe. Only LOAD ops are
 * checked: their targets and the op must share a bound FU, and the input edges must fit the bound
 * method. After all nodes are checked, any nonzero count makes the logger die with the total. The
 * pass never reports a change and returns false.
 */
package com.torrazo.etc.cusp.synth.legality;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOpStyle;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.functionunit.FUMethod;

public class LegalityCheck implements ICdfgPass
{
    private CuspLogger _log = CuspLogger.getLogger();
    
    /**
     * Counts every failed check in the current run, and is reset at the start of runPass so an
     * earlier run's count does not carry over.
     */
    private int _errorCount;
    
    @Override
    public boolean runPass(ICdfg cdfg)
    {
        _errorCount = 0;
        
        ICdfgModule[] modules = cdfg.getModules();
        
        for (int m=0; m < modules.length; ++m)
        {
            ICdfgFunc[] funcs = modules[m].getFuncs();

            for (int f=0; f < funcs.length; ++f)
            {
                ICfgNode[] cfgNodes = funcs[f].getCfgNodes();

                for (int n=0; n < cfgNodes.length; ++n)
                {
                    _checkNode(cfgNodes[n]);
                }
            }
        }

        // Checking continues past errors so that every problem is logged before the single die
        // call with the total.
        if (_errorCount > 0)
            _log.die(_errorCount + " errors encountered in Legality Check stage");
        
        return false;
    }

    private void _checkNode(ICfgNode node)
    {
        ICdfgStmt[] stmts = node.getStmts();
        
        for (ICdfgStmt stmt: stmts)
        {
            for (ICdfgOp op: stmt.getOps())
            {
                _checkOp(op);
            }
        }
            
            // verify that our in and out edges point properly to us
            for (ICfgEdge inEdge: node.getInEdges())
            {
                // An in-edge must name this node as its consumer and must appear, by identity,
                // among its producer's out-edges; each side that fails adds one error, so a single
                // edge can count twice.
                if (inEdge.getConsumer() != node)
                {
                    _errorCount ++;
                    _log.severe("(internal) Consumer on in-edge is not correct");
                }
                ICfgEdge[] ed = inEdge.getProducer().getOutEdges();
                boolean ok = false;
                for (int j=0; j < ed.length; ++j)
                {
                    if (ed[j] == inEdge)
                        ok = true;
                }
                if (!ok)
                {
                    _errorCount++;
                    _log.severe("(internal) Producer on in-edge is not correct");
                }
            }
            
            // Out-edges are checked the mirror way: the producer must be this node, and the edge
            // must appear in its consumer's in-edges.
            for (ICfgEdge outEdge: node.getOutEdges())
            {
                if (outEdge.getProducer() != node)
                {
                    _errorCount ++;
                    _log.severe("(internal) Producer on out-edge is not correct");
                }
                ICfgEdge[] ed = outEdge.getConsumer().getInEdges();
                boolean ok = false;
                for (int j=0; j < ed.length; ++j)
                {
                    if (ed[j] == outEdge)
                        ok = true;
                }
                if (!ok)
                {
                    _errorCount ++;
                    _log.severe("(internal) Consumer on out-edge is not correct");
                }
            }
    }

    private void _checkOp(ICdfgOp op)
    {
        if (op.getStyle() == ICdfgOpStyle.LOAD)
        {
            CdfgVariable[] origTargets = op.getTargets();
            // A LOAD with no targets passes this check only if the op itself has a bound FU, which
            // the method lookup below needs.
            if (origTargets.length == 0 && op.getBoundFU() == null)
            {
                _errorCount ++;
                _log.severe("LOAD Operation doesn't have a target or bound FU assigned (" + op.getString() + ")", op.getLocation());
                return;
            }
            // Each target must be bound to the same FU as the op. The first target that fails ends
            // the check with one error, while an unbound wire target ends it with none and skips
            // the argument checks.
            for (CdfgVariable target: origTargets)
            {
                if (target.getBoundFU() == null)
                {
                    if (target.isWire())
                        // wires need no FU; nothing more to check for this op
                        return;
                    _errorCount ++;
                    _log.severe("LOAD Operation on Variable which isn't bound to an FU " + target.getEntryName(), op.getLocation());
                    return;
                }
                else if (target.getBoundFU() != op.getBoundFU())
                {
                    _errorCount ++;
                    _log.severe("Bound FU on Op and Op's Variable don't match", op.getLocation());
                    return;
                }
            }
            
            // On reaching here the op's bound FU is non-null, because either there were no targets
            // and the earlier check required one, or every target's non-null FU equalled it.
            FUMethod fum = op.getBoundFU().findMethod(op.getString());
            
            ICdfgEdge[] edges = op.getInEdges();
            
            //Count the input edges and match these counts against the expected ones
            int tdata_count = 0;
            int cond_count = 0;
            
            // TDATA and MEM edges both count as data arguments and TCOND edges as conditions;
            // edges of other kinds are not counted.
            for (ICdfgEdge edge: edges)
            {
                switch (edge.getKind())
                {
                    case TDATA:
                    case MEM:
                        ++ tdata_count;
                        break;
                        
                    case TCOND:
                        ++ cond_count;
                        break;
                        
                    default:
                        break;
                }
            }
            
            int minOpInputs = fum.getMethodParams().length;
            // The template decides whether the data-argument count is valid; minOpInputs, the
            // method's parameter count, is used only in the message.
            if (!fum.getTemplate().isValidNumberOfArguments(tdata_count))
            {
                _errorCount ++;
                _log.severe("Number of arguments supplied to op '" + op.getString() + 
                        "' (" + tdata_count + ") differs from those required (" + minOpInputs + ")", op.getLocation());
            }
            // At most one condition error is logged per op: two TCOND edges on a method without
            // conditional support give only the first message, while the same two on a supporting
            // method give the too-many message.
            if (cond_count > 0 && !fum.supportsConditional())
            {
                _errorCount ++;
                _log.severe("Conditionals supplied to op '" + op.getString() + "' which does not support them", op.getLocation());
            }
            else if (cond_count > 1)
            {
                _errorCount ++;
                _log.severe("Too many conditionals supplied to op '" + op.getString() + "'", op.getLocation());
            }
        }
    }

}
