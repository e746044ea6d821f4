package com.torrazo.etc.cusp.analysis.valuenumbering;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.analysis.consteval.ConstEvaluator;
import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.analysis.controlflow.DominatorBuilder;
import com.torrazo.etc.cusp.analysis.controlflow.LoopGenerator;
import com.torrazo.etc.cusp.analysis.dataflow.DataFlowAnalysis;
import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.cdfg.core.CdfgEdge;
import com.torrazo.etc.cusp.cdfg.core.CdfgHelper;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgLoop;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOpStyle;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.cdfg.model.ICfgNodeAttributes;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.common.logging.CuspInstrumentation;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.functionunit.FULocation;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.language.symboltable.CdfgArrayType;
import com.torrazo.etc.cusp.language.symboltable.CdfgMultiType;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;
import com.torrazo.etc.cusp.synth.SynthFlow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ValueNumbering extends ErrorCollectedPass implements ICdfgPass {

  /* Allows the value numbers to be set when the loop structure isn't represented by a tree */
  public static final boolean NON_TREE_STATEMENTS_SUPPORTED = false;


  // Operations that are never collapsed in Visitor.visitSCC().
  private static final Set<ClangOpKind> NOT_COLLAPSED_OPS = new HashSet<ClangOpKind>(
      Arrays.asList(new ClangOpKind[]{
          ClangOpKind.CAST_OP_NAME,
          ClangOpKind.CAST_SILENT,
          ClangOpKind.CAST_ZEROMASK,
          ClangOpKind.CAST_SIGNMASK,
          ClangOpKind.BIT,
          ClangOpKind.REVERSE,
          ClangOpKind.RANGE,
          ClangOpKind.LROTATE,
          ClangOpKind.RROTATE,
          ClangOpKind.CONCAT,
          ClangOpKind.COMPACT,
          ClangOpKind.CAST_NOTZERO,
          ClangOpKind.BAND,
          ClangOpKind.BOR,
          ClangOpKind.BXOR,
          ClangOpKind.LSHIFT,
          ClangOpKind.RSHIFT,
          ClangOpKind.BNOT,
          ClangOpKind.LNOT,
          ClangOpKind.TERNARY,
          ClangOpKind.REG_READ_OP,
          ClangOpKind.VALUE,
      }));


  // In SSA mode operations may be collapsed and clobbered live ranges are moved
  // into separate local variables.
  private final boolean ssaMode;


  public static final class NonSSA extends ValueNumbering implements ICdfgPass {
    public NonSSA() {
      super(false);
    }
  }


  public static final class SSA extends ValueNumbering implements ICdfgPass {
    public SSA() {
      super(true);
    }
  }


  public ValueNumbering(boolean theSSAMode) {
    ssaMode = theSSAMode;
  }


  @Override
  public boolean runPass(ICdfg cdfg) {
    log.fine("Starting Value Numbering");

    new DominatorBuilder().runPass(cdfg);

    Visitor visitor = new Visitor(log, ssaMode);
    visitor.visitCdfg(cdfg);

    log.fine("Value Numbering: " + visitor.collapsedOperations + " operation(s) collapsed.");

    // recompute data flow, since liveness may have changed
    new DataFlowAnalysis().runPass(cdfg);

    log.fine("Finished Value Numbering");

    return visitor.collapsedOperations > 0;
  }


  private static final class Visitor extends DefaultCdfgVisitor {

    public CuspLogger log = null;
    public boolean collapseAllowedWithASAPScheduler = false;
    public boolean collapseAllowedWithILPScheduler = false;

    // true to drop the variables from edges that are known to carry constant values
    public boolean optimiseConstantVariables = false;

    // marker for index lists that are not all constant
    public static final List<VariantNumber> NON_CONSTANT_INDICES
        = new ArrayList<VariantNumber>();

    // evaluates operations that produce constants
    public static ConstEvaluator constEval = new ConstEvaluator();

    // cfg nodes encountered in the pass
    public final Map<ICfgNode, Node> nodes = new HashMap<ICfgNode, Node>();

    // ops encountered in the pass
    public final Map<ICdfgOp, Op> ops = new HashMap<ICdfgOp, Op>();

    // unique values encountered in the pass
    public final Map<Object, Value> uniqueValues = new HashMap<Object, Value>();

    // variable replacements made in the pass
    public final Map<CdfgVariable, CdfgVariable> variableReplacements
        = new HashMap<CdfgVariable, CdfgVariable>();

    // Map congruent operations to one of the operation for that congruence class.
    public final Map<OpValue, OpValue> opCongruence = new HashMap<OpValue, OpValue>();

    public final Map<Op, Op> opCollapsability = new HashMap<Op, Op>();

    // cfg node processing counter
    public int nextInEdgeDFSNumber = 0;

    // cfg node processing counter
    public int nextOutEdgeDFSNumber = 0;

    // top of cfg node processing stack
    public Node stackTop = null;

    // counts the operations collapsed in the pass
    public int collapsedOperations = 0;

    // true to run algorithms that only run on code with nodes in SSA form.
    public boolean ssaMode = false;

    // true to copy values whose FU location gets overwritten while they are still
    // needed into new local variables, extending their lifetime.
    public boolean registerToExtendLifetime = true;

    // true if modulo loops which don't explicitly specify the scheduler to use, should
    // be scheduled with the ILP scheduler.  False for ASAP.
    public boolean ilpSchedulerDefaultForModuloLoops = false;

    // Maximum array size for which analysis is performed.
    public int maximumArraySizeForAnalysis = 3000;

    // don't warn on same variable more than once
    public Set<CdfgVariable> warnedVariables = new HashSet<CdfgVariable>();


    private final static Value[] EMPTY_VALUE_ARRAY = new Value[0];

    private CuspInstrumentation inst = CuspInstrumentation.getInstrumentation();


    public Visitor(CuspLogger theLog, boolean theSSAMode) {
      super(true);
      log = theLog;
      ssaMode = theSSAMode;

      collapseAllowedWithASAPScheduler = ssaMode && CuspProperties.getBool(
          ValueNumbering.class, "collapseAllowedWithASAPScheduler", true);
      collapseAllowedWithILPScheduler = ssaMode && CuspProperties.getBool(
          ValueNumbering.class, "collapseAllowedWithILPScheduler", true);
      ilpSchedulerDefaultForModuloLoops = CuspProperties.getBool(SynthFlow.class,
          "defaultModuloSchedulerIsILP", false);
      registerToExtendLifetime = CuspProperties.getBool(ValueNumbering.class,
          "registerToExtendLifetime", true);
      optimiseConstantVariables = CuspProperties.getBool(ValueNumbering.class,
          "optimiseConstantVariables", false);
      maximumArraySizeForAnalysis = CuspProperties.getInt(ValueNumbering.class,
          "maximumArraySizeForAnalysis", 3000);
    }


    public Object visitCdfgFunc(ICdfgFunc func) {
      // create root node, and analyse
      Node root = makeNode(func.getRootNode());

      inst.start("build_dt");
      buildDominatorTree(root);
      inst.end("build_dt");

      inst.start("build_df");
      buildDF(root);
      inst.end("build_df");

      nextInEdgeDFSNumber = 0;
      nextOutEdgeDFSNumber = 0;
      inst.start("visit_func");
      super.visitCdfgFunc(func);
      inst.end("visit_func");

      nodes.clear();
      ops.clear();
      uniqueValues.clear();
      variableReplacements.clear();
      opCollapsability.clear();
      opCongruence.clear();

      // fix liveness
      if (ssaMode && registerToExtendLifetime) {
        fixLiveness(func);
      }

      // done
      return null;
    }


    /**
     * Breadth-first walk from root that records each node in its immediate dominator's dominated
     * list. Every reachable node gets a Node through makeNode.
     */
    public void buildDominatorTree(Node root) {
      // init
      LinkedList<Node> workList = new LinkedList<Node>();
      workList.addLast(root);
      root.dominatorTreeConsidered = true;

      // process
      while (!workList.isEmpty()) {
        // get element
        Node node = workList.removeFirst();

        // put node into its immediate dominator's list of dominated nodes
        if (node.immediateDominator != node) {
          node.immediateDominator.dominated.add(node);
        }

        // find successors
        for (ICfgEdge outEdge : node.cfgNode.getOutEdgesIterable()) {
          Node consumer = makeNode(outEdge.getConsumer());
          if (!consumer.dominatorTreeConsidered) {
            workList.addLast(consumer);
            consumer.dominatorTreeConsidered = true;
          }
        }
      }
    }


    /**
     * Computes dominance frontiers bottom-up over the dominator tree: local successors not
     * immediately dominated by this node, plus children's frontier nodes not immediately dominated
     * by it.
     */
    public void buildDF(Node node) {
      // from each node we dominate, compute what other CFG nodes are in our DF
      for (Node dominated : node.dominated) {
        buildDF(dominated);
      }

      // insert any successors of this node which are not immediately dominated
      // by this node, into node's DF set
      for (ICfgEdge outEdge : node.cfgNode.getOutEdgesIterable()) {
        Node consumer = nodes.get(outEdge.getConsumer());
        if (consumer.immediateDominator != node) {
          int dominatorIndex = 0;
          for (ICfgEdge inEdge : consumer.cfgNode.getInEdgesIterable()) {
            if (inEdge.getProducer() == node.cfgNode) {
              break;
            }
            ++dominatorIndex;
          }
          node.df.add(consumer);
        }
      }

      // accumulate all DF nodes of dominated nodes
      for (Node dominated : node.dominated) {
        for (Node dfNode : dominated.df) {
          if (dfNode.immediateDominator != node) {
            node.df.add(dfNode);
          }
        }
      }
    }


    // Some values are read, or live out of a CFG node, after their FU location has
    // already been overwritten with the value of another variable.
    // - traverse all CfgNodes and collect such variables;
    // - copy each of them into a new variable in a statement right after its definition;
    // - update LOAD and WIRE operations which read those variables to read the copies.
    public void fixLiveness(ICdfgFunc func) {

      // marks FU locations which hold no variable's value
      final CdfgVariable NO_VARIABLE = new CdfgVariable();
      DataFlowAnalyser.Information dfa = DataFlowAnalyser.analyse(func);

      // loop variables to replace
      Map<CdfgVariable, CdfgVariable> replacements = new HashMap<CdfgVariable, CdfgVariable>();

      // maps fu locations to variables with active values in this location
      Map<FULocation, CdfgVariable> liveOutLocations = new HashMap<>();

      // go through all cfg nodes
      for (Map.Entry<ICfgNode, DataFlowAnalyser.Node> entry : dfa.nodes.entrySet()) {
        ICfgNode cfgNode = entry.getKey();
        DataFlowAnalyser.Node node = entry.getValue();

        // go through all operations
        liveOutLocations.clear();
        for (ICdfgStmt stmt : cfgNode.getStmtsIterable()) {
          for (ICdfgOp cdfgOp : stmt.getOpsInOrder()) {

            // check if operation reads any variables in wrong fu locations,
            // and that it must be replaced
            for (ICdfgEdge inEdge : cdfgOp.getInEdgesIterable()) {
              CdfgVariable edgeVariable = inEdge.getVariable();
              if (edgeVariable != null && !edgeVariable.isVolatile()) {
                CdfgVariable locationVariable = liveOutLocations.get(edgeVariable.getFULocation());
                if (locationVariable != null && locationVariable != edgeVariable) {
                  // the variable carrying value at the location is not the live edgeVariable
                  // (e.g. it's been assigned something else), so replace it

                  replacements.put(edgeVariable, null);
                }
              }
            }

            // Any non-read op clobbers its FU's locations with NO_VARIABLE before recording its
            // own targets.
            if (cdfgOp.getStyle() != ICdfgOpStyle.READ) {
              // update out location variables

              FunctionUnit boundFU = cdfgOp.getBoundFU();
              if (boundFU != null) {
                for (FULocation location : boundFU.getFULocations()) {
                  liveOutLocations.put(location, NO_VARIABLE);
                }
              }

              for (CdfgVariable target : cdfgOp.getTargets()) {
                liveOutLocations.put(target.getFULocation(), target);
              }
            }
          }
        }

        // check if some variables are live out of the node but in wrong fu location
        for (CdfgVariable liveOutVariable : node.liveOutVariables) {
          if (!liveOutVariable.isVolatile()) {
            CdfgVariable locationVariable = liveOutLocations.get(liveOutVariable.getFULocation());
            if (locationVariable != null && locationVariable != liveOutVariable) {
              // the variable carrying value at the location is not the live edgeVariable
              // (e.g. it's been assigned something else), so replace it

              replacements.put(liveOutVariable, null);
            }
          }
        }
      }

      // assign replacements to all mapped variables
      for (DataFlowAnalyser.Node node : dfa.nodes.values()) {
        for (Map.Entry<CdfgVariable, CdfgVariable> replacementEntry : replacements.entrySet()) {
          if (replacementEntry.getValue() != null) {
            // already done
            continue;
          }

          CdfgVariable clobberedVariable = replacementEntry.getKey();
          ICdfgOp definition = node.definitions.get(clobberedVariable);
          if (definition == null) {
            // clobbered variable is not defined in this node
            continue;
          }

          // copy the clobbered value into a new local variable, in a new statement
          // right after the statement defining it
          ICdfgStmt opStmt = definition.getStmt();
          ICdfgStmt newStmt = opStmt.getNode().newStmtAfter(opStmt, definition.getLocation());
          CdfgVariable replacement = new CdfgVariable(clobberedVariable.getType());
          if (ssaMode) {
            replacement = new CdfgVariable(replacement);
          }
          ICdfgOp assignOp = CdfgHelper.createAssignOp(
              newStmt, replacement, clobberedVariable, definition.getLocation());
          node.definitions.put(replacement, assignOp);
          replacementEntry.setValue(replacement);
        }
      }

      // need to update all variable replacements in FU method calls
      for (Map.Entry<ICfgNode, DataFlowAnalyser.Node> entry : dfa.nodes.entrySet()) {
        ICfgNode cfgNode = entry.getKey();
        DataFlowAnalyser.Node node = entry.getValue();

        // go through all operations
        liveOutLocations.clear();
        for (ICdfgStmt stmt : cfgNode.getStmtsIterable()) {
          for (ICdfgOp cdfgOp : stmt.getOpsInOrder()) {
            ICdfgOpStyle style = cdfgOp.getStyle();
            if (style == ICdfgOpStyle.LOAD || style == ICdfgOpStyle.WIRE) {
              for (ICdfgEdge inEdge : cdfgOp.getInEdgesIterable()) {
                CdfgVariable edgeValue = inEdge.getVariable();
                if (edgeValue != null && liveOutLocations.get(
                    edgeValue.getFULocation()) != edgeValue) {
                  CdfgVariable replacement = replacements.get(edgeValue);
                  if (replacement != null) {
                    inEdge.setVariable(replacement);
                    inEdge.changeProducer(node.definitions.get(replacement));
                  }
                }
              }

              FunctionUnit boundFU = cdfgOp.getBoundFU();
              if (boundFU != null) {
                for (FULocation location : boundFU.getFULocations()) {
                  liveOutLocations.put(location, null);
                }
              }

              for (CdfgVariable target : cdfgOp.getTargets()) {
                liveOutLocations.put(target.getFULocation(), target);
              }
            }
          }
        }
      }
    }


    /**
     * Tarjan-style SCC search over predecessor edges, so SCCs are reached producers-first. Each
     * SCC is passed to visitSCC as soon as its root is found, which means values from earlier SCCs
     * are already numbered when later ones are analysed.
     */
    public Object visitCfgNode(ICfgNode cfgNode) {

      // find SCC
      Node node = nodes.get(cfgNode);

      // check if node has already been visited
      if (node.sccVisitationState != Node.SCCVisitationState.NOT_VISITED) {
        node.sccVisitationState = Node.SCCVisitationState.OLD;
        return node;
      } else {
        node.sccVisitationState = Node.SCCVisitationState
            .JUST_VISITED;
      }

      // put node on the stack
      node.inEdgeDFSNumber = nextInEdgeDFSNumber++;
      node.low = node.inEdgeDFSNumber;
      node.nextInStack = stackTop;
      node.stackPosition = stackTop == null ? 0 : stackTop.stackPosition + 1;
      stackTop = node;

      // visit predecessors
      for (ICfgEdge edge : cfgNode.getInEdgesIterable()) {
        Node producer = (Node) visitCfgNode(edge.getProducer());
        if (producer.sccVisitationState == Node.SCCVisitationState
            .JUST_VISITED) {
          if (producer.low < node.low) {
            node.low = producer.low;
          }
        }
        // stackPosition >= 0 means the producer is still on the stack, i.e. part of the SCC being
        // built; popped nodes get -1 and cannot lower low.
        if (producer.inEdgeDFSNumber < Math.min(node.low, node.inEdgeDFSNumber)
            && producer.stackPosition >= 0) {
          node.low = producer.inEdgeDFSNumber;
        }
      }

      // if this is a root of an SCC, pop things off the stack
      if (node.low == node.inEdgeDFSNumber) {
        // Array size is the stack depth from this root to the top; each popped node is stored at
        // its stack offset from the root, so scc[0] is the root.
        Node scc[] = new Node[stackTop.stackPosition - node.stackPosition + 1];
        boolean found = false;

        do {
          stackTop.inSCC = true;
          scc[stackTop.stackPosition - node.stackPosition] = stackTop;
          found = stackTop == node;
          stackTop.stackPosition = -1;
          stackTop = stackTop.nextInStack;
        } while (!found);

        inst.start("visit_scc");
        visitSCC(scc);
        inst.end("visit_scc");

        // inSCC is only true while the SCC is processed, so assignOutEdgeDFSNumbers does not
        // follow edges back into it.
        for (Node sccNode : scc) {
          sccNode.inSCC = false;
        }
      }

      // done
      node.sccVisitationState = Node.SCCVisitationState
          .JUST_VISITED;
      return node;
    }


    public void visitSCC(final Node[] scc) {

      log.fine("Visiting SCC with " + scc.length + " basic block(s)");

      // assign outgoing edge dfs numbers

      inst.start("assign_dfs_numbers");
      for (Node node : scc) {
        assignOutEdgeDFSNumbers(node);
      }

      // sort the SCC

      inst.end("assign_dfs_numbers");
      inst.start("sort");
      Arrays.sort(scc);

      // create op nodes

      inst.end("sort");
      inst.start("op_create");
      for (Node node : scc) {
        for (ICdfgStmt stmt : node.cfgNode.getStmtsIterable()) {
          for (ICdfgOp cdfgOp : stmt.getOpsInOrder()) {
            Op op = new Op(cdfgOp);
            ops.put(cdfgOp, op);

            // populate the targetOp if the op assigns to another variable
            if (cdfgOp.getClangOp() == ClangOpKind.ASSIGN) {
              ICdfgEdge valueEdge = CdfgHelper
                  .getInEdge(cdfgOp, ICdfgEdgeKind.TDATA, 0);
              ICdfgOp producer = valueEdge.getProducer();
              if (producer != null && producer.getStmt() == stmt &&
                  producer.getTargets().length == 0) {
                Op producerOp = ops.get(producer);
                producerOp.targetOp = cdfgOp;
              }
            }
          }
        }
      }

      // process operations

      inst.end("op_create");
      inst.start("op_analyse");
      int analysisPass = 0;
      boolean changed = false;

      // Analysis repeats over the whole SCC until no op result, collapsability link or phi set
      // changes. Loops need this because values from back edges are only known after a first pass.
      do {
        log.fine("Analysis pass number " + analysisPass);
        changed = false;
        analysisPass++;

        for (Node node : scc) {
          // enterNode rebuilds locationValues from the immediate dominator each pass, so stale
          // values from the previous pass are discarded before the ops are re-evaluated.
          changed |= enterNode(node);
          for (ICdfgStmt stmt : node.cfgNode.getStmtsIterable()) {
            for (ICdfgOp cdfgOp : stmt.getOpsInOrder()) {
              changed |= analyseOp(node, cdfgOp, analysisPass);
            }
          }
        }
      } while (changed);

      // collapse / evaluate operations

      inst.end("op_analyse");
      if (collapseAllowedWithASAPScheduler || collapseAllowedWithILPScheduler) {
        for (Node node : scc) {

          // see if we are allowed to collapse operations in this SCC node

          if (!collapseAllowedWithASAPScheduler || !collapseAllowedWithILPScheduler) {
            ICdfgLoop loop = LoopGenerator.findTightMostLoop(node.cfgNode);
            boolean ilpScheduledNode =
                loop != null && (
                    loop.getAttribute(ICfgNodeAttributes.Kind.ATTR_SCHEDULE_ALGORITHM)
                        == ICfgNodeAttributes.ATTR_ILP ||
                        (ilpSchedulerDefaultForModuloLoops && loop.getAttribute(
                            ICfgNodeAttributes.Kind.ATTR_SCHEDULE_ALGORITHM)
                            == ICfgNodeAttributes.ATTR_UNDEFINED
                            && loop.getAttribute(ICfgNodeAttributes.Kind.ATTR_MOD_TARGET) > 0));
            boolean collapseAllowed = ilpScheduledNode ? collapseAllowedWithILPScheduler
                : collapseAllowedWithASAPScheduler;
            if (!collapseAllowed) {
              continue;
            }
          }

          enterNode(node);
          for (ICdfgStmt stmt : node.cfgNode.getStmts()) {
            for (ICdfgOp cdfgOp : stmt.getOpsInOrder()) {
              Op op = ops.get(cdfgOp);
              if (op != null) {
                // An op that is its own collapsable head, or whose clang op is in
                // NOT_COLLAPSED_OPS, only updates location values; any other op is merged into its
                // head.
                if (op.firstCollapsable == op ||
                    NOT_COLLAPSED_OPS.contains(cdfgOp.getClangOp())) {
                  evaluateOp(node, op, op.value.result);
                } else {
                  collapse(node, op, op.firstCollapsable);
                }
              }
            }
          }
        }
      }

      // update edges from analysed values and update the edges in the new CFG nodes

      for (Node node : scc) {
        enterNode(node);
        for (ICdfgStmt stmt : node.cfgNode.getStmtsIterable()) {
          for (ICdfgOp cdfgOp : stmt.getOpsInOrder()) {
            for (ICdfgEdge inEdge : cdfgOp.getInEdgesIterable()) {
              // Only edges without a producer (values read from variables) are renumbered here;
              // edges from ops were handled when their producer was analysed.
              if (inEdge.getProducer() == null) {
                updateValueEdge(node, inEdge);
              }
            }

            Op op = ops.get(cdfgOp);
            if (op != null) {
              Value value = op.value.result;

              VariantNumber numericValue;
              // Falls back to the constant evaluator when the numbered result is not a known
              // number, so edges still get constants the evaluator can derive directly.
              if (value.value instanceof VariantNumber) {
                numericValue = (VariantNumber) value.value;
              } else {
                numericValue = constEval.getValueOfOp(cdfgOp);
              }
              VariantNumber constant = numericValue;
              if (constant != null) {
                for (ICdfgEdge outEdge : cdfgOp.getOutEdgesIterable()) {
                  outEdge.setConstantValue(constant);
                }
              }

              evaluateOp(node, op, value);
            }
          }
        }
      }

      // Constant-carrying live-in edges and producerless input edges lose their variable so the
      // variable no longer has to stay live; constant values on the edges replace them.
      if (optimiseConstantVariables) {
        for (Node node : scc) {
          for (ICdfgEdge liveIn : node.cfgNode.getLiveInEdges()) {
            if (liveIn.getConstantValue() != null) {
              node.cfgNode.removeLiveInEdge(liveIn);
              liveIn.setVariable(null);
            }
          }

          for (ICdfgStmt stmt : node.cfgNode.getStmts()) {
            for (ICdfgOp cdfgOp : stmt.getOpsInOrder()) {
              for (ICdfgEdge inEdge : cdfgOp.getInEdgesIterable()) {
                if (inEdge.getConstantValue() != null && inEdge.getProducer() == null) {
                  inEdge.setVariable(null);
                }
              }
            }
          }
        }
      }
    }


    public boolean analyseOp(Node node, ICdfgOp cdfgOp, int analysisPass) {
      // Phi results are not numbered here; readers of a phi fall back to location values or a
      // unique value for the variable in updateValueEdge.
      if (cdfgOp.getStyle() == ICdfgOpStyle.PHI) {
        // phi op outputs get value slightly in the future
        return false;
      }

      Op op = ops.get(cdfgOp);

      // if an operation originally collapsable, just in case
      // clear it out and create the assumption that it is collapsable
      if (opCollapsability.get(op) == op) {
        opCollapsability.remove(op);
      }

      if (opCongruence.get(op.value) == op.value) {
        opCongruence.remove(op.value);
      }

      // update the Op's value node
      int operandIndex = 0;
      // Operand order follows in-edge order with TDATA edges only, matching the count taken in the
      // OpValue constructor; TCOND and MEM are stored separately.
      for (ICdfgEdge argEdge : cdfgOp.getInEdgesIterable()) {
        switch (argEdge.getKind()) {
          case TDATA:
            op.value.operands[operandIndex++] = updateValueEdge(node, argEdge);
            break;
          case TCOND:
            op.value.condition = updateValueEdge(node, argEdge);
            break;
          case MEM:
            op.value.memVariable = argEdge.getVariable();
            break;
        }
      }

      // update the Op's FU location nodes
      int fuNumberIndex = 0;
      for (ICdfgEdge fuNumberEdge : cdfgOp.getInEdgesIterable()) {
        if (fuNumberEdge.getKind() == ICdfgEdgeKind.FU_NUMBER) {
          op.fuNumbers[fuNumberIndex++] = updateValueEdge(node, fuNumberEdge);
        }
      }

      // find a collapsable operation
      boolean changed = false;
      // opCollapsability maps equal Ops (same method, FU, FU numbers and operands) to the first
      // one seen. If that representative is from an older pass, it is relinked to point at this op
      // and this op becomes the head, so stale heads do not linger across passes.
      Op firstCollapsable = opCollapsability.get(op);
      if (firstCollapsable != op.firstCollapsable) {
        if (firstCollapsable == null) {
          firstCollapsable = op;
        } else if (firstCollapsable != op
            && firstCollapsable.analysisPass < analysisPass) {
          firstCollapsable.firstCollapsable = op;
          firstCollapsable.analysisPass = analysisPass;
          firstCollapsable = op;
        }

        if (op.firstCollapsable != firstCollapsable) {
          op.firstCollapsable = firstCollapsable;
          firstCollapsable.analysisPass = analysisPass;
          changed = true;
        }
      }
      op.analysisPass = analysisPass;
      opCollapsability.put(op, firstCollapsable);

      // find a congruency class
      OpValue firstCongruent = opCongruence.get(op.value);
      if (firstCongruent == null) {
        firstCongruent = op.value;
      } else if (firstCongruent != op.value &&
          firstCongruent.analysisPass < analysisPass) {
        firstCongruent.analysisPass = analysisPass;
        firstCongruent = op.value;
      }
      op.value.analysisPass = analysisPass;
      opCongruence.put(op.value, firstCongruent);

      // assign value from location map or other means
      Value newCongruent = firstCongruent;
      // Conditional ops keep their own OpValue as result, since their value depends on the
      // condition.
      if (firstCongruent.condition == null) {
        VariantNumber constant =
            constEval.getValueOfOp(firstCongruent.getProducerOp());
        if (constant != null) {
          newCongruent = makeUniqueValue(constant);
        }

        else {
          switch (firstCongruent.getProducerOp().getClangOp()) {
            case ASSIGN:
            case SCALAR_INIT:
            case REG_READ_OP:
              // Single-operand assign, init and register reads simply forward their operand's
              // value number, e.g. a = b gives a the value of b.
              if (firstCongruent.operands.length == 1) {
                newCongruent = firstCongruent.operands[0];
              }
              break;

            case ARRAY_ASSIGN:
            case ARRAY_INIT:
              // For array writes the last operand is the stored value and the preceding ones are
              // indices, matching getIndices.
              if (firstCongruent.operands.length >= 1) {
                newCongruent = firstCongruent.operands[firstCongruent.operands.length - 1];
              }
              break;

            case ARRAY_READ: {
              // read operation
              if (firstCongruent.memVariable.isVolatile()) {
                // volatile reads are not value numbered
                break;
              }
              List<VariantNumber> indices = getIndices(firstCongruent);
              if (indices == NON_CONSTANT_INDICES) {
                // not all indices are constant
                break;
              }
              // An array read with all-constant indices takes the tracked element value; with no
              // tracked element and no default it reads as itself.
              Value arrayLocationValue = node.locationValues.get(
                  firstCongruent.memVariable.getFULocation());
              if (arrayLocationValue != null) {
                // got a value for the location
                if (!(arrayLocationValue instanceof ArrayLocationValue)) {
                  // it's not an array
                  throw new CuspInternalError("Unexpected value for array " +
                      firstCongruent.memVariable + " FU location: " + arrayLocationValue);
                }

                // get value for the index
                newCongruent = ((ArrayLocationValue) arrayLocationValue).getElementValue(indices);
                if (newCongruent == null) {
                  // the value we have doesn't apply, so read the incoming value
                  newCongruent = firstCongruent;
                }
              }
              break;
            }
          }
        }
      }

      if (op.value.result != newCongruent) {
        op.value.result = newCongruent;
        changed = true;
      }

      // evaluate the op now: this will change the location values based on what this
      // operation has computed.
      // We need to evaluate it while visiting each operation, else the values will be
      // assigned out of order, and we will know less than we could have.
      evaluateOp(node, op, newCongruent);

      // done
      return changed;
    }


    /**
     * Builds this node's location values from its immediate dominator and resolves phis for every
     * location in phiLocations. Returns true when a dominance-frontier node gains phi locations,
     * which forces another analysis pass.
     */
    public boolean enterNode(Node node) {
      Map<FULocation, Value> locationValues =
          new HashMap<FULocation, Value>(node.immediateDominator.locationValues.size());
      for (Map.Entry<FULocation, Value> locationEntry : node.immediateDominator.locationValues
          .entrySet()) {
        Value value = locationEntry.getValue();
        // Array values are copied because assignToLocation mutates them in place; sharing would
        // leak writes back into the dominator.
        if (value instanceof ArrayLocationValue) {
          value = ((ArrayLocationValue) value).copy();
        }
        locationValues.put(locationEntry.getKey(), value);
      }

      boolean changed = false;

      // add dominance frontier of modified fu locations into phi set
      for (Node dfNode : node.df) {
        int previousLocationCount = dfNode.phiLocations.size();
        dfNode.phiLocations.addAll(node.phiLocations);
        changed |= previousLocationCount != dfNode.phiLocations.size();
      }

      // go through the known fu locations in phi set and create phi for them
      for (FULocation location : node.phiLocations) {
        Value locationValue = null;

        // create phi nodes for the location values
        for (ICfgEdge inEdge : node.cfgNode.getInEdgesIterable()) {
          Node pred = nodes.get(inEdge.getProducer());
          Value predecessorLocationValue = pred.locationValues.get(location);

          // Predecessors not yet analysed, or that never wrote the location, are skipped rather
          // than making the phi non-constant.
          if (predecessorLocationValue == null) {
            // ignore locations without value; the dominance frontier is approximate
            continue;
          } else if (predecessorLocationValue instanceof ArrayLocationValue) {
            // array value at the location in predecessor

            ArrayLocationValue predecessorArray = (ArrayLocationValue)
                predecessorLocationValue;
            // A location holding an array in one predecessor and a scalar in another keeps only
            // the array phi; a non-array locationValue would make this cast fail.
            ArrayLocationValue array = (ArrayLocationValue) locationValue;
            if (array == null) {
              // all previous predecessors were non-array values at the location
              locationValue = array = new ArrayLocationValue();
            }

            // iterate through all elements with explicit value in the array or predecessor array
            Set<List<VariantNumber>> explicitElementIndices
                = new LinkedHashSet<List<VariantNumber>>(array.map.keySet());
            explicitElementIndices.addAll(predecessorArray.map.keySet());

            // construct a phi for each element explicitly referenced
            for (List<VariantNumber> indices : explicitElementIndices) {
              Value predecessorValue = predecessorArray.getElementValue(indices);
              if (predecessorValue == null) {
                // predecessor doesn't have a value for that index, so ignore it
                continue;
              }

              Value currentValue = array.getElementValue(indices);
              // Element values that differ between predecessors become a non-constant value unique
              // per node, location and indices; for example, one predecessor holding 1 at [0] and
              // another 2 gives one shared non-constant value for [0].
              if (currentValue != null && currentValue != predecessorValue) {
                // current array has another value for that index
                predecessorValue = makeNonConstantArrayElementValue(node, null, location, indices);
              }

              array.map.put(indices, predecessorValue);
            }

            // construct phi for the default value
            if (array.defaultValue == null) {
              // first predecessor with default value, so store that as default
              array.defaultValue = predecessorArray.defaultValue;
            } else if (array.defaultValue != predecessorArray.defaultValue) {
              // elements that use default values should be set to non constant value
              array.defaultValue = makeNonConstantArrayElementValue(
                  node, null, location, NON_CONSTANT_INDICES);
            }

            continue;
          } else {
            // non-array value at the location in predecessor

            if (locationValue != null && locationValue != predecessorLocationValue) {
              // another predecessor has a different value, so create a non-constant phi
              locationValue = makeNonConstantLocationValue(node, location);
              break;
            }

            // fu location value not encountered before, so assign it now
            locationValue = predecessorLocationValue;
          }
        }

        // done creating phi
        locationValues.put(location, locationValue);
      }

      // save updated map of location values in the node
      node.locationValues = locationValues;

      // done
      return changed;
    }


    public void evaluateOp(Node node, Op op, Value assignedValue) {
      ICdfgOp producerOp = op.value.getProducerOp();
      switch (producerOp.getClangOp()) {
        case REG_READ_OP:
        case PHI:
          break;

        case ARRAY_ASSIGN:
        case ARRAY_INIT:
          CdfgType memType = op.value.memVariable.getType();
          int arraySize = 1;
          // Multiplies the counts of nested array dimensions, e.g. int[10][20] gives 200; only
          // arrays up to maximumArraySizeForAnalysis are tracked per element.
          for (; memType instanceof CdfgArrayType; memType = ((CdfgArrayType) memType)
              .getComponent()) {
            CdfgArrayType memArrayType = (CdfgArrayType) memType;
            arraySize *= memArrayType.getCount();
          }

          if (arraySize <= maximumArraySizeForAnalysis) {
            assignToLocation(node, op, op.value.memVariable.getFULocation(),
                getIndices(op.value), assignedValue);
          } else if (warnedVariables.add(op.value.memVariable)) {
            // if array size is unusually big, then merely warn the (hardware) user
            log.warning("Value numbering will not be performed on the elements of variable "
                + op.value.memVariable + " because it's too big (it has " + arraySize
                + " elements and the limit is " + maximumArraySizeForAnalysis + ").",
                op.value.memVariable.getLocation());
          }
          break;

        default:
          for (CdfgVariable target : producerOp.getTargets()) {
            assignToLocation(node, op, target.getFULocation(), null, assignedValue);
          }
          break;
      }

    }


    public void assignToLocation(Node node, Op op, FULocation location,
                                 List<VariantNumber> indices, Value value) {
      if (indices != null) {
        // update existing map of locations to values
        Value currentValue =
            node.locationValues.get(location);
        // A location that held an op value (or nothing) is reset to an empty array value; any
        // other non-array value means the location was not modelled as an array.
        if (currentValue == null || currentValue.value instanceof ICdfgOp) {
          currentValue = new ArrayLocationValue();
          node.locationValues.put(location, currentValue);
        } else if (!(currentValue instanceof ArrayLocationValue)) {
          throw new CuspInternalError("Unexpected location value for array variable: " +
              currentValue);
        }

        ArrayLocationValue arrayLocationValue = (ArrayLocationValue) currentValue;
        // A write with a non-constant index may hit any element, so all known elements are dropped
        // and the default becomes a non-constant value tied to this op.
        if (indices == NON_CONSTANT_INDICES) {
          // overwrite the known indices with new default value
          arrayLocationValue.map.clear();
          arrayLocationValue.defaultValue = makeNonConstantArrayElementValue(
              node, op, location, indices);
        } else {
          // want to overwrite the array element value, without impacting the whole array value
          arrayLocationValue.map.put(indices, value);
        }
      } else {
        // update existing map of locations to values
        node.locationValues.put(location, value);
      }

      // assignment creates phi points at the dominance frontier
      for (Node dfNode : node.df) {
        dfNode.phiLocations.add(location);
      }
    }


    /**
     * Iterative DFS over outgoing CFG edges that assigns outgoing DFS numbers, using a stack of
     * edge iterators instead of recursion. It does not descend into unknown nodes, nodes of the
     * current SCC or nodes already numbered.
     */
    public void assignOutEdgeDFSNumbers(Node node) {
      if (node.outEdgeDFSNumber >= 0) {
        return;
      }

      // the stack is used in the place of recursion.
      // the algorithm below searches through the graph in order of outgoing
      // dfs numbers; nodes of the SCC being visited are not followed
      LinkedList<Iterator<ICfgEdge>> stack = new LinkedList<Iterator<ICfgEdge>>();
      Iterator<ICfgEdge> iterator;

      // process nodes recursively
      for (;;) {
        // store this node's outgoing dfs number
        node.outEdgeDFSNumber = nextOutEdgeDFSNumber++;

        // follow outgoing edges in the CFG graph
        iterator = node.cfgNode.getOutEdgesIterable().iterator();
        for (;;) {
          // edges ran out: check if we were following an edge before, and jump
          // back to that state
          if (!iterator.hasNext()) {
            if (stack.isEmpty()) {
              // recursion finished
              return;
            }
            // go one up in the recursion
            iterator = stack.removeLast();
            continue;
          }

          // only follow known nodes outside the SCC which haven't been numbered yet
          Node consumerNode = nodes.get(iterator.next().getConsumer());
          if (consumerNode != null && !consumerNode.inSCC &&
              consumerNode.outEdgeDFSNumber < 0) {
            // save our iterator position so that we can step over this edge once the
            // consumer node finishes processing, and continue the depth first search
            // on the consumer node
            stack.addLast(iterator);
            node = consumerNode;
            break;
          }
        }
      }
    }


    /**
     * Walks up the immediate-dominator chain from node until dominator is reached. The walk stops
     * early, answering false, once it meets an ancestor with a smaller outgoing DFS number than
     * the candidate dominator. A node always dominates itself.
     */
    public boolean dominates(Node dominator, Node node) {
      if (node != dominator) {
        final int newDFSNumber = dominator.outEdgeDFSNumber;
        Node oldNodeDominator = node;
        do {
          // Ancestors on the chain toward the candidate are expected to carry DFS numbers no
          // smaller than the candidate's; a smaller one means the chain has passed the candidate's
          // depth without meeting it.
          if (oldNodeDominator.outEdgeDFSNumber < newDFSNumber) {
            return false;
          }
          oldNodeDominator = oldNodeDominator.immediateDominator;
        } while (oldNodeDominator != dominator);
      }

      return true;
    }


    /**
     * Replaces oldOp with the equivalent newOp: old out-edges are relinked to newOp or its target
     * variable and oldOp is removed. It returns without change when multi-value returns are
     * involved, when no target can be produced, or when newOp's node does not dominate oldOp's.
     */
    public void collapse(Node oldNode, Op oldOp, Op newOp) {

      // get the operations involved

      ICdfgOp oldCdfgOp = oldOp.value.getProducerOp();

      if ((oldCdfgOp.getMethod().getReturnType() instanceof CdfgMultiType) ||
          (newOp.value.getProducerOp().getMethod().getReturnType() instanceof CdfgMultiType)) {
        return;
      }

      // ensure that all out edges have a destination

      ICdfgOp newCdfgOp = newOp.value.getProducerOp();
      ICdfgStmt newStmt = newCdfgOp.getStmt();
      Node newNode = nodes.get(newStmt.getNode());

      boolean needsToBeRoot = false;
      boolean needsTarget = false;
      // needsToBeRoot: some consumer lies in the new op's node, so the result is used inside that
      // node. needsTarget: some consumer lies elsewhere, or there is no consumer, so the value
      // must be kept in a variable.
      for (ICdfgEdge outEdge : oldCdfgOp.getOutEdges()) {
        ICdfgOp consumer = outEdge.getConsumer();
        if (consumer == null) {
          needsTarget = true;
        } else {
          ICdfgStmt consumerStmt = consumer.getStmt();
          if (consumerStmt.getNode() != newNode.cfgNode) {
            needsTarget = true;
          } else {
            needsToBeRoot = true;
          }
        }
      }

      // ensure that operation doesn't have to be root, or that it doesn't produce a result

      if (needsToBeRoot || needsTarget) {
        ICdfgLoop loop = LoopGenerator.findTightMostLoop(newNode.cfgNode);

        if (needsToBeRoot) {
          // don't need to be root if is a statement in ILP scheduled loop, or in forced pipelined loop
          boolean ilpScheduledNode =
              loop != null && (
                  loop.getAttribute(ICfgNodeAttributes.Kind.ATTR_SCHEDULE_ALGORITHM) == ICfgNodeAttributes.ATTR_ILP
                      ||
                      (ilpSchedulerDefaultForModuloLoops && loop.getAttribute(
                          ICfgNodeAttributes.Kind.ATTR_SCHEDULE_ALGORITHM)
                          == ICfgNodeAttributes.ATTR_UNDEFINED
                          && loop.getAttribute(ICfgNodeAttributes.Kind.ATTR_MOD_TARGET) > 0));
          if (ilpScheduledNode) {
            // allowed to be root since it's the loop scheduled with ILP scheduler
          } else {
            // need to store outgoing data because statement isn't in the loop ILP scheduler allows to be root
            needsTarget = true;
          }
        } else if (needsTarget) {
          // the operation needs to be root if the loop is modulo scheduled
          needsToBeRoot = loop != null && loop.getAttribute(ICfgNodeAttributes.Kind.ATTR_MOD_TARGET) > 0;
        }
      }

      // if the operation needs to store its result in a target, then create
      // target, or use an existing one, else we can't do the collapse

      if (needsTarget && (newOp.targetOp == null || needsToBeRoot &&
          newOp.targetOp != newCdfgOp)) {
        // see if we can get a target out of the new operation node

        if (newCdfgOp.getStyle() != ICdfgOpStyle.LOAD ||
            newOp.fuNumbers.length > 0) {
          // operation type is not actually a load
          return;
        }

        // Without existing targets a new one needs a bound, non-memory, non-combinational FU to
        // hold the value.
        if (newCdfgOp.getTargets().length == 0) {
          if (newCdfgOp.getBoundFU() == null || newCdfgOp.getBoundFU().isMem() ||
              newCdfgOp.isCombinational()) {
            // can't add target when there is no bound function unit
            return;
          }
        }

        CdfgVariable[] targets = newCdfgOp.getTargets();
        FULocation targetLocation =
            targets.length > 0 ? targets[0].getFULocation() :
                newCdfgOp.getBoundFU().getFULocations()[0];

        // Without lifetime extension the old node must still hold, in the target location, exactly
        // the value being replaced, or readers there would see a different value.
        if (!registerToExtendLifetime || !ssaMode) {
          // even if we don't need to extend the lifetime of the variable, then we must
          // be sure that the new node still contains the value in the FU location that
          // we're replicating
          if (oldNode.locationValues.get(targetLocation) != oldOp.value.result) {
            // the operation that was eliminated wants to store in its original
            // location a value which is not what a new operation will store
            return;
          }
        }

        // Creates a variable of the method's return type bound to the op's FU; in SSA mode it is
        // wrapped as a new SSA version.
        if (newCdfgOp.getTargets().length == 0) {
          CdfgVariable target = new CdfgVariable();
          target.setVarType(newCdfgOp.getMethod().getReturnType());
          target.setBoundFU(newCdfgOp.getBoundFU());
          if (ssaMode) {
            target = new CdfgVariable(target);
          }
          newCdfgOp.setTargets(new CdfgVariable[]{target});
        }

        newOp.targetOp = newCdfgOp;
      }

      // The new operation must dominate the old one, otherwise some inputs of the
      // consumers of the old operation might be uninitialized.

      if (!dominates(newNode, oldNode)) {
        return;
      }

      // update value from the op to the new target
      if (newOp.targetOp != null) {
        CdfgVariable[] oldTargets = oldCdfgOp.getTargets();
        CdfgVariable[] newTargets = newOp.targetOp.getTargets();
        // Old and new targets are paired by index; this relies on equivalent ops having the same
        // number of targets.
        for (int targetIndex = 0; targetIndex < oldTargets.length; ++targetIndex) {
          variableReplacements.put(oldTargets[targetIndex], newTargets[targetIndex]);
        }
      }

      // make sure the new operation is root if it needs to be

      VariantNumber constant = constEval.getValueOfOp(newCdfgOp);
      if (needsToBeRoot) {
        newCdfgOp.makeRoot();
        newStmt = newCdfgOp.getStmt();
      }

      // relink out edges to the new operation node

      for (ICdfgEdge outEdge : oldCdfgOp.getOutEdges()) {
        ICdfgOp consumer = outEdge.getConsumer();

        // if the consumer needs no replacement, then just change the out edge
        if (consumer != null && consumer.getStmt().getNode() == newNode.cfgNode) {

          // Consumers in the same statement, or when there is no target op, read the new op
          // directly; others read the target variable.
          if (consumer.getStmt() == newStmt || newOp.targetOp == null) {
            outEdge.changeProducer(newCdfgOp);
          }

          else {
            // we shoveled this one into the variable on the edge
            outEdge.changeProducer(newOp.targetOp);
            outEdge.setVariable(newOp.targetOp.getTargets()[0]);
          }

          // set constant value on the consumer
          if (outEdge.getKind().isDataEdge()) {
            outEdge.setConstantValue(constant);
          }

          continue;
        }

        // the end values should actually use the newly assigned value
        else if (outEdge.getKind().isDataEdge()) {
          // Cross-node data edges turn into variable reads: the target variable when the edge had
          // none, otherwise the replacement registered for the old target.
          CdfgVariable target = outEdge.getVariable() == null ? newOp.targetOp
              .getTargets()[0] :
              variableReplacements.get(outEdge.getVariable());
          outEdge.changeProducer(null);
          outEdge.setVariable(target);
          outEdge.setConstantValue(constant);
        }

        // memory edges serve no purpose
        else {
          outEdge.remove();
        }
      }

      // remove original operation node from its statement node

      ICdfgEdge fakeEdge = new CdfgEdge();
      fakeEdge.changeProducer(newOp.targetOp != null ? newOp.targetOp :
          newCdfgOp);
      CdfgHelper.removeOp(oldCdfgOp);
      fakeEdge.remove();
      collapsedOperations++;
    }


    /**
     * Returns the value number for an edge's source, in this order: variable replacement,
     * producing op's congruence result, location value, unique value for the variable, and unique
     * value for the edge constant. It also sets or clears the edge's constant value.
     */
    public Value updateValueEdge(Node node, ICdfgEdge edge) {
      // check if there is a variable replacement

      CdfgVariable edgeVariable = edge.getVariable();
      if (edgeVariable != null) {
        CdfgVariable replacement =
            variableReplacements.get(edgeVariable);
        if (replacement != null) {
          edgeVariable = replacement;
          edge.setVariable(edgeVariable);
        }
      }

      if (edgeVariable != null) {
        ICdfgOp consumer = edge.getConsumer();
        if (consumer != null &&
            consumer.getStyle() == ICdfgOpStyle.PHI) {
          // Phi inputs have their original variable rewritten to the phi target's original
          // variable.
          CdfgVariable original = consumer.getTargets()[0]
              .getOriginalVar();
          edgeVariable.replaceOriginalVariable(original);
        }
      }

      // find value node based on the edge

      Value edgeValue = null;
      ICdfgOp producer = edge.getProducer();
      if (producer != null) {
        ICdfgOpStyle style = producer.getStyle();
        if (style == ICdfgOpStyle.VALUE) {
          edgeValue = makeUniqueValue(edge.getConstantValue());
        } else if (style != ICdfgOpStyle.PHI) {
          Op producerOp = ops.get(producer);
          if (producerOp == null) {
            throw new CuspInternalError("Operation " + producer.getId() + " " +
                producer + " does not have an Op object.");
          }
          OpValue producerValue = producerOp.value;
          OpValue congruentValue = opCongruence.get(producerValue);
          if (congruentValue == null) {
            congruentValue = producerValue;
          }
          edgeValue = congruentValue.result;
        }
      }

      // if no other value is found from the edge, then get the memory / FU
      // location value node for the edge

      if (edgeValue == null && edgeVariable != null) {
        // Memory edges and volatile variables never use tracked location values, because their
        // content may change outside this analysis.
        if (edge.getKind() != ICdfgEdgeKind.MEM && !edgeVariable.isVolatile()) {
          edgeValue = node.locationValues.get(edge.getVariable()
              .getFULocation());
        }

        if (edgeValue == null) {
          edgeValue = makeUniqueValue(edgeVariable);
        }
      }

      if (edgeValue == null) {
        edgeValue = makeUniqueValue(edge.getConstantValue());
      }

      // update the edge to have the constant result, or else just remove constant

      if (edgeValue != null && edgeValue.value instanceof VariantNumber) {
        edge.setConstantValue((VariantNumber) edgeValue.value);
      } else {
        edge.setConstantValue(null);
      }

      return edgeValue;
    }


    /**
     * Interns values so equal objects share one Value. This lets operand comparison in
     * OpValue.equals use identity; for example, two edges carrying constant 5 get the same Value.
     */
    public Value makeUniqueValue(Object object) {
      Value value = uniqueValues.get(object);
      if (value == null) {
        if (object instanceof Value) {
          value = (Value) object;
        } else {
          value = new Value(object);
        }
        uniqueValues.put(object, value);
      }
      return value;
    }


    public Value makeNonConstantLocationValue(Node node, FULocation location) {
      Value value = node.nonConstantLocations.get(location);
      if (value == null) {
        // The string key is unique per node and location, so every read of an unresolved location
        // in one node gets the same value.
        value = makeUniqueValue(node + ":" + location);
        node.nonConstantLocations.put(location, value);
      }
      return value;
    }


    /**
     * Interns non-constant array element values by node, op, location and indices, so repeated
     * phis or writes reuse one object and compare equal by identity.
     */
    public NonConstantArrayElementValue makeNonConstantArrayElementValue(
        Node node, Op op, FULocation location, List<VariantNumber> indices) {
      NonConstantArrayElementValue newValue =
          new NonConstantArrayElementValue(node, op, location, indices);
      NonConstantArrayElementValue existingValue =
          node.nonConstantArrayElements.get(newValue);
      if (existingValue == null) {
        node.nonConstantArrayElements.put(newValue, newValue);
        return newValue;
      } else {
        return existingValue;
      }
    }


    /**
     * Returns constant indices of an array op, or the shared NON_CONSTANT_INDICES marker, which is
     * compared by identity. A write has one index fewer than operands because the last operand is
     * the value.
     */
    public List<VariantNumber> getIndices(OpValue opValue) {

      int indexCount;
      switch (opValue.getProducerOp().getClangOp()) {
        case ARRAY_ASSIGN:
        case ARRAY_INIT:
          indexCount = opValue.operands.length - 1;
          break;
        case ARRAY_READ:
          indexCount = opValue.operands.length;
          break;
        default:
          throw new CuspInternalError(
              "This method should only be called with an array operation.");
      }

      List<VariantNumber> indices = new ArrayList<VariantNumber>(indexCount);
      for (int indexNumber = 0; indexNumber < indexCount; ++indexNumber) {
        Object operandValue = opValue.operands[indexNumber].value;

        if (!(operandValue instanceof VariantNumber)) {
          // not all indices are constant
          return NON_CONSTANT_INDICES;
        }

        indices.add((VariantNumber) operandValue);
      }

      return indices;
    }


    // Create Node out of CfgNode.
    public Node makeNode(ICfgNode cfgNode) {
      Node node = nodes.get(cfgNode);
      if (node == null) {
        node = new Node(cfgNode);
        nodes.put(cfgNode, node);
        node.immediateDominator = makeNode(cfgNode.getImmedDominator());
      }
      return node;
    }


    // One Node for each CfgNode.
    //
    // The location values map is kept here; on entering a node it is built as a
    // copy of the map of the immediate dominator (going from dominator to dominated).
    public static final class Node implements Comparable<Node> {

      // the CFG node this tree node represents
      public ICfgNode cfgNode = null;

      // tree node representing the immediate dominator of this node
      public Node immediateDominator = null;

      // fu locations which need a phi at this node
      public LinkedHashSet<FULocation> phiLocations = new LinkedHashSet<FULocation>();

      // dfs numbering
      public int inEdgeDFSNumber = 0;
      public int outEdgeDFSNumber = -1;
      public int low = 0;
      public Node nextInStack = null;
      public int stackPosition = -1;

      // strongly connected components flags
      public static enum SCCVisitationState {
        NOT_VISITED, JUST_VISITED, OLD
      }

      public SCCVisitationState sccVisitationState = SCCVisitationState.NOT_VISITED;
      public boolean inSCC = false;
      public boolean dominatorTreeConsidered = false;

      // the dominance frontier of this node
      public final List<Node> df = new LinkedList<Node>();

      // the nodes dominated by this node
      public final List<Node> dominated = new LinkedList<Node>();

      // value node this block contains for specific fu location, if the value
      // cannot be statically evaluated
      public final Map<FULocation, Value> nonConstantLocations = new HashMap<FULocation, Value>();

      // array element locations for nodes that have a non-constant index or assignment value
      public final Map<NonConstantArrayElementValue, NonConstantArrayElementValue>
          nonConstantArrayElements = new HashMap<NonConstantArrayElementValue, NonConstantArrayElementValue>();

      // value node this block contains for specific fu location, whether or
      // not the value can be statically evaluated
      public Map<FULocation, Value> locationValues = new HashMap<FULocation, Value>();


      public Node(ICfgNode theNode) {
        cfgNode = theNode;
      }


      /**
       * Orders nodes by outgoing DFS number so Arrays.sort in visitSCC processes SCC nodes in that
       * order; the subtraction cannot overflow because numbers start at 0 (or -1 when unassigned)
       * and only count up.
       */
      public int compareTo(Node other) {
        return outEdgeDFSNumber - other.outEdgeDFSNumber;
      }


      public String toString() {
        return cfgNode == null ? "null" : cfgNode.toString();
      }
    }


    // One Op for each CdfgOp.
    public static final class Op {

      // operation which is collapsable with this operation
      public Op firstCollapsable = this;

      // values nodes for the fu numbers used by this operation
      public Value[] fuNumbers = null;

      // Value node representing this operation
      public OpValue value = null;

      public ICdfgOp targetOp = null;

      // the analysis pass certain fields were associated with
      public int analysisPass = 0;


      public Op(ICdfgOp theOp) {
        value = new OpValue(theOp);

        int fuNumberCount = 0;
        for (ICdfgEdge argEdge : theOp.getInEdgesIterable()) {
          ICdfgEdgeKind argEdgeKind = argEdge.getKind();
          if (argEdgeKind == ICdfgEdgeKind.FU_NUMBER) {
            fuNumberCount += 1;
          }
        }

        fuNumbers = fuNumberCount == 0 ? EMPTY_VALUE_ARRAY
            : new Value[fuNumberCount];
      }


      public String toString() {
        return "Op(" + value + ")";
      }


      /**
       * Combines FU number hash codes and the value hash so it stays consistent with equals, which
       * compares those fields.
       */
      public int hashCode() {
        int code = 0;
        for (Value fuNumber : fuNumbers) {
          if (fuNumber != null) {
            code ^= fuNumber.constantHashCode;
          }
        }
        return code ^ value.hashCode();
      }


      public boolean equals(Object otherObject) {
        if (this == otherObject) {
          return true;
        }

        if (!(otherObject instanceof Op)) {
          return false;
        }
        Op other = (Op) otherObject;

        ICdfgOp valueProducerOp = value.getProducerOp();
        ICdfgOp otherProducerOp = other.value.getProducerOp();
        SymbolTableFunctionEntry method = valueProducerOp.getMethod();
        SymbolTableFunctionEntry otherMethod = otherProducerOp.getMethod();

        // can only be equal if the operations have no side-effects
        if (valueProducerOp.getClangOp() != ClangOpKind.ASSIGN &&
            (valueProducerOp.hasSideEffects() || method == null || !method.isPure())) {
          return false;
        }
        if (otherProducerOp.getClangOp() != ClangOpKind.ASSIGN &&
            (otherProducerOp.hasSideEffects() || otherMethod == null || !otherMethod.isPure())) {
          return false;
        }

        // can only be equal if the operations have the same method object
        if (!method.equals(otherMethod)) {
          return false;
        }

        // can only be equal if they execute on the same FU object
        FunctionUnit valueFU = valueProducerOp.getBoundFU();
        FunctionUnit otherFU = otherProducerOp.getBoundFU();
        // A null FU on either side does not prevent equality; only two different bound FUs do.
        if (valueFU != otherFU && valueFU != null && otherFU != null) {
          return false;
        }
        // Assignments to unbound variables have no FU, so they must write the same location: the
        // phis reading the kept target need it to share their original variable.
        if (valueProducerOp.getClangOp() == ClangOpKind.ASSIGN &&
            otherProducerOp.getClangOp() == ClangOpKind.ASSIGN &&
            valueProducerOp.getTargets()[0].getOriginalVar().getFULocation() !=
                otherProducerOp.getTargets()[0].getOriginalVar().getFULocation()) {
          return false;
        }

        // can only be equal if they have equal constants for FUs
        if (fuNumbers.length != other.fuNumbers.length) {
          return false;
        }
        for (int fuNumberIndex = 0; fuNumberIndex < fuNumbers.length; ++fuNumberIndex) {
          if (fuNumbers[fuNumberIndex] != other.fuNumbers[fuNumberIndex]) {
            return false;
          }
        }

        // see if values are equal
        return value.equals(other.value);
      }
    }


    public static class Value {

      protected Object value = null;

      protected int constantHashCode = 0;


      public Value(Object theValue) {
        value = theValue;
        constantHashCode = value == null ? 0 : value.hashCode();
      }


      public int hashCode() {
        return constantHashCode;
      }


      public boolean equals(Object other) {
        return this == other ||
            (other instanceof Value) && value.equals(((Value) other).value);
      }


      public String toString() {
        return "Value(" + value + ")";
      }
    }


    public static final class NonConstantArrayElementValue extends Value {

      public Node node = null;

      // non-null if the operation modifies the array element
      public Op op = null;

      public FULocation location = null;

      public List<VariantNumber> indices = null;


      public NonConstantArrayElementValue(Node theNode, Op theOp,
                                          FULocation theLocation, List<VariantNumber> theIndices) {
        // A fresh Object gives each instance its own identity as a value; equality comes from the
        // overridden equals instead.
        super(new Object());
        node = theNode;
        op = theOp;
        location = theLocation;
        indices = theIndices;
      }


      public int hashCode() {
        int op_hash = 0;
        if (op != null) {
          op_hash = op.hashCode();
        }
        return node.hashCode() ^ op_hash ^ location.hashCode() ^ indices
            .hashCode();
      }


      public boolean equals(Object other) {
        if (this == other) {
          return true;
        }

        if (!(other instanceof NonConstantArrayElementValue)) {
          return false;
        }

        NonConstantArrayElementValue otherValue = (NonConstantArrayElementValue) other;
        return otherValue.node == node && otherValue.op == op &&
            otherValue.location == location && otherValue.indices.equals(indices);
      }


      public String toString() {
        String opStr = "ENTRY";
        if (op != null) {
          opStr = op.toString();
        }
        return "Value(" + node + ":" + opStr + ":" + location + indices + ")";
      }
    }


    public static final class ArrayLocationValue extends Value {

      // map from constant indices to element values
      public final Map<List<VariantNumber>, Value> map = new HashMap<List<VariantNumber>, Value>();

      // default value used for non-existing elements
      public Value defaultValue = null;


      public ArrayLocationValue() {
        // A fresh Object keeps each array value distinct from every other value.
        super(new Object());
      }


      public Value getElementValue(List<VariantNumber> indices) {
        Value value = map.get(indices);
        return value != null ? value : defaultValue;
      }


      public ArrayLocationValue copy() {
        ArrayLocationValue copy = new ArrayLocationValue();
        copy.map.putAll(map);
        copy.defaultValue = defaultValue;
        return copy;
      }
    }


    // Value of an operation; operations with the same method, operands, condition
    // and memory variable have equal values.
    public static final class OpValue extends Value {
      // the inferred value of this node
      public Value result = this;

      // values nodes for all operands and that of the condition data
      public Value[] operands = null;
      public Value condition = null;

      // source variable of any external memory referenced by the op
      public CdfgVariable memVariable = null;

      // the analysis pass certain fields were associated with
      public int analysisPass = 0;


      public OpValue(ICdfgOp theOp) {
        super(theOp);

        // Hashing by the producer op keeps the base Value hash stable even though operands change
        // between passes.
        constantHashCode = getProducerOp().hashCode();

        int operandCount = 0;
        for (ICdfgEdge argEdge : theOp.getInEdgesIterable()) {
          if (argEdge.getKind() == ICdfgEdgeKind.TDATA) {
            operandCount += 1;
          }
        }

        operands = operandCount == 0 ? EMPTY_VALUE_ARRAY : new Value[operandCount];
      }


      public ICdfgOp getProducerOp() {
        return (ICdfgOp) value;
      }


      public int hashCode() {
        int code;

        SymbolTableFunctionEntry method = getProducerOp().getMethod();
        if (method == null || method.getMethod() == null) {
          code = (getProducerOp().getClangOp()).hashCode();
        } else {
          // Ops with side effects or FU templates with internal variables hash by op identity, so
          // they only match themselves in hash maps.
          if (getProducerOp().hasSideEffects() ||
              method.getFU().getTemplate().getInternalVars().size() != 0) {
            return getProducerOp().hashCode();
          }

          code = method.getMethod().hashCode() ^ method.getFU().hashCode() ^
              method.getReturnType().hashCode();
          for (CdfgType argType : method.getArgTypes()) {
            code ^= argType.hashCode();
          }
        }

        for (Value operand : operands) {
          if (operand != null) {
            code ^= operand.constantHashCode;
          }
        }

        if (condition != null) {
          code ^= condition.constantHashCode;
        }

        if (memVariable != null) {
          code ^= memVariable.hashCode();
        }

        return code;
      }


      public boolean equals(Object otherObject) {
        if (this == otherObject) {
          return true;
        }

        if (!(otherObject instanceof OpValue)) {
          return false;
        }
        OpValue other = (OpValue) otherObject;

        // compare the methods, or the clang ops when there is no method
        SymbolTableFunctionEntry method = getProducerOp().getMethod();
        SymbolTableFunctionEntry otherMethod = other.getProducerOp().getMethod();
        if (method == null) {
          if (getProducerOp().getClangOp() != other.getProducerOp()
              .getClangOp()) {
            return false;
          }
        }

        else {
          if (otherMethod == null || !method.equals(otherMethod) ||
              operands.length != other.operands.length) {
            return false;
          }

          if (method.getMethod() != null) {
            // Commutative two-operand methods match with operands swapped; for example, add(a, b)
            // equals add(b, a).
            if (method.getMethod().getTemplate().isCommutativeKnown() &&
                method.getMethod().getTemplate().isCommutative()) {
              // we need to have commutativity known to be able to swap the operands
              if (operands.length == 2) {
                Value l0 = operands[0];
                Value l1 = operands[1];
                Value r0 = other.operands[0];
                Value r1 = other.operands[1];

                // equal when the operands match in the same or in swapped order
                return ((l0 == r0) && (l1 == r1)) || ((l0 == r1) && (l1 == r0));
              }
            }
          }
        }

        // check operands for equality
        for (int operandIndex = 0; operandIndex < operands.length; ++operandIndex) {
          if (operands[operandIndex] != other.operands[operandIndex]) {
            return false;
          }
        }

        // other stuff needs to be same as well
        if (condition != other.condition ||
            memVariable != other.memVariable) {
          return false;
        }

        return true;
      }
    }
  }
}
