package com.torrazo.etc.cusp.synth.binder;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.cdfg.core.CdfgEdge;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.core.ICdfgValue;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOpStyle;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;
import com.torrazo.etc.cusp.language.symboltable.SymbolTable;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerDriver;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Retroactively generate staging registers in the CDFG.
 */
public class StagingRegisterInserter extends ErrorCollectedPass implements ICdfgPass
{

    /**
     * Always reports no change, even though staging ops, statements and edges are added to the
     * CDFG.
     */
    @Override
    public boolean runPass(ICdfg cdfg)
    {
        new Visitor().visitCdfg(cdfg);
        return false;
    }

    private static class Visitor extends DefaultCdfgVisitor
    {
        /**
         * Edges already rerouted through staging ops in the current node; their stage number is
         * ignored when later ops compute how many stages to build.
         */
        private Set<ICdfgEdge> _ignoreTheseEdges = new HashSet<ICdfgEdge>();

        private FunctionUnit builtinFU;

        @Override
        public Object visitCdfg(ICdfg cdfg)
        {
            builtinFU = cdfg.getSymbolTable().getBuiltinFu();
            return super.visitCdfg(cdfg);
        }

        /**
         * Stages the live-in edges of the node that need staging, then visits
         * the node's contents.
         */
        @Override
        public Object visitCfgNode(ICfgNode node)
        {
            // The ignore set is per node, since live-in edges are staged once per node before its
            // ops are visited.
            _ignoreTheseEdges.clear();
            // pick through to find all the edges we need to stage
            // we have to stage ALL ICFG Edges for a single variable so
            // we are going to group by this variable.
            LinkedHashMap<CdfgVariable, List<ICdfgEdge>> stagedValToEdges = new LinkedHashMap<CdfgVariable, List<ICdfgEdge>>();
            // Edges are grouped by original variable, and a LinkedHashMap keeps the groups in
            // first-seen order so staging ops are inserted deterministically.
            for (ICdfgEdge edge: SchedulerDriver.generateOldLiveInEdges(node))
            {
                if (edge.getStageNumForValue() > 0)
                {
                    List<ICdfgEdge> edgesList = stagedValToEdges.get(edge.getOriginalVariable());
                    if (edgesList == null)
                    {
                        edgesList = new LinkedList<ICdfgEdge>();
                        stagedValToEdges.put(edge.getOriginalVariable(), edgesList);
                    }
                    edgesList.add(edge);
                }
            }
            for (List<ICdfgEdge> edgesToStage : stagedValToEdges.values())
            {
                // The producer of the first edge stands for the whole group; a null producer takes
                // the live-in path in stageEdges.
                stageEdges(node, edgesToStage, edgesToStage.iterator().next().getProducer());
            }

            return super.visitCfgNode(node);
        }

        @Override
        public Object visitCdfgOp(ICdfgOp op)
        {
            if (op.getStyle() != ICdfgOpStyle.PHI)
            {
                // if there are any edges in this that are required to be staged then we need to stage them
                // i.e. it is a def of a variable i.e. the op is going to an edge somewhere
                stageEdges(op.getStmt().getNode(), Arrays.asList(op.getOutEdges()), op);
            }
            return null;
        }

        /**
         * Stage these edges
         */
        private void stageEdges(ICfgNode node, List<ICdfgEdge> edgesToStage, ICdfgOp op)
        {
            // One chain of staging ops is built, as long as the largest stage number wanted by any
            // edge not yet staged.
            int largestStageNum = 0;
            for (ICdfgEdge edge: edgesToStage)
            {
                if (!_ignoreTheseEdges.contains(edge))
                    largestStageNum = Math.max(largestStageNum, edge.getStageNumForValue());
            }
            if (largestStageNum < 1)
                return;

            // STAGE ONE: Find the root statement to use for the root ICdfgOp of this.
            boolean addLiveIn = false;
            ICdfgStmt atStmt;
            String stageName;
            CdfgType stageType;
            ICdfgValue value;
            if (op == null)
            {
                // A variable that is live into the node is staged ahead of its first statement, so
                // reads in the node see the staged copies.
                ICdfgEdge firstEdge = edgesToStage.iterator().next();
                CdfgVariable var = firstEdge.getOriginalVariable();
                // we can just use the first statement to state we should write before this
                atStmt = node.getStmts()[0];
                stageName = var.getEntryName();
                stageType = var.getType();
                // reuse the live-in edge's variable if there is one, otherwise add a live-in edge
                ICdfgEdge liveInEdge = node.getLiveAtStart(var);
                // A live-in edge is added only when the node has none for this variable, and only
                // for the first staging op.
                addLiveIn = (liveInEdge == null);
                value = (liveInEdge == null ? var : liveInEdge.getVariable());
            }
            else
            {
                // foo_stage_1, foo_stage_2
                op.makeRoot();
                atStmt = op.getStmt();
                // Making the op a root gives its statement a place to hang the staging statements
                // after it.
                CdfgVariable[] targets = op.getTargets();
                value = op;
                if (targets.length > 0)
                {
                    CdfgVariable target = targets[0]; // for the name
                    stageName = target.getEntryName();
                    stageType = target.getType();
                }
                else
                {
                    // no target: use a unique name and the method's return type
                    SymbolTableFunctionEntry method = op.getMethod();
                    stageName = SymbolTable.getUniqueID();
                    stageType = method.getReturnType();
                }
            }

            // STAGE TWO: generate the staging ops and the staging variables.
            ICdfgOp[] stageOps = new ICdfgOp[largestStageNum];
            // For example, with largestStageNum 3 this builds foo_stage_1, then foo_stage_2
            // reading foo_stage_1, then foo_stage_3 reading foo_stage_2.
            for (int i = 0; i < largestStageNum; i++)
            {
                ICdfgStmt newStmt;
                // Only the first live-in staging statement goes before the anchor; each later one
                // goes after the one just made, keeping the chain in order.
                if (i == 0 && op == null)
                    newStmt = node.newStmtBefore(atStmt, atStmt.getLocation());
                else
                    newStmt = node.newStmtAfter(atStmt, atStmt.getLocation());

                ICdfgOp stageOp = stageOps[i] = newStmt.newOp();
                stageOp.setClangOp(ClangOpKind.ASSIGN);
                stageOp.setLocation(atStmt.getRootOp().getLocation());
                atStmt = newStmt;
                newStmt.setRootOp(stageOp);

                String targetName = stageName + "_stage_" + (i+1);
                CdfgVariable target = new CdfgVariable(targetName, stageType);
                stageOp.setTarget(new CdfgVariable(target));
                // Binds the assignment to the builtin FU method that matches the staging
                // variable's type.
                builtinFU.updateMethod(stageOp, new CdfgType[]{target.getType()});
                ICdfgEdge newEdge = new CdfgEdge(value, stageOp, value.getLocation());
                if (addLiveIn)
                {
                    node.addLiveInEdge(newEdge);
                    addLiveIn = false;
                }

                // next edge changes
                value = stageOp;
            }

            // STAGE THREE: for every edge to stage, change its producer, variable, and do the live in gymnastics
            for (ICdfgEdge edge: edgesToStage)
            {
                // An edge wanting stage k reads from stageOps[k-1]; edges with stage 0 keep their
                // producer.
                int stageNum = edge.getStageNumForValue();
                if (stageNum < 1)
                    continue;
                ICdfgOp stageOp = stageOps[stageNum - 1];
                edge.changeProducer(stageOp);
                edge.setVariable(stageOp.getTargets()[0]);
                // Once the edge is fed by a staging op inside the node, it no longer comes in live
                // at the start of the node.
                if (node.isLiveAtStart(edge))
                {
                    node.removeLiveInEdge(edge);
                }
                _ignoreTheseEdges.add(edge);
            }
        }

    }

}
