package com.torrazo.etc.cusp.analysis.controlflow;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.cdfg.core.CdfgLoopVariable;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.core.ICdfgValue;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgLoop;
import com.torrazo.etc.cusp.cdfg.model.ICdfgLoopVariable;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOpStyle;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICdfgThread;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.cdfg.model.ICfgNodeAttributes;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.common.logging.CuspInstrumentation;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;
import com.torrazo.etc.cusp.synth.scheduler.core.AdjacencyList;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Pass that tries to prove each non-infinite loop has a constant trip count by finding index
 * variables with a constant start, a constant step and a constant bound. Matches are attached to
 * the loop as index variables.
 */
public class LoopBoundsDetector extends ErrorCollectedPass implements ICdfgPass {

  private static final boolean DBG = false;
  private CuspInstrumentation _inst;

  @Override
  public boolean runPass(ICdfg cdfg) {
    log.fine("Starting Loop Bounds Detection");
    detect(cdfg);
    log.fine("Finished Loop Bounds Detection");
    // Returning false is unconditional, whether or not any index variable was attached to a loop.
    return false;
  }

  public void detect(ICdfg cdfg) {
    for (ICdfgModule module : cdfg.getModules()) {
      for (ICdfgThread thread : module.getThreads()) {
        for (ICdfgFunc func : thread.getOverlays()) {
          detect(func.getLoopNestForest());
        }
      }
    }
  }

  /**
   * Records found and not-found counts in the instrumentation under "LoopBoundDetector-Quality". A
   * null forest returns before anything is recorded.
   */
  public void detect(AdjacencyList<ICdfgLoop> loopNestForest) {
    _inst = CuspInstrumentation.getInstrumentation();
    // For gathering statistics
    int foundLoops = 0;
    int notFoundLoops = 0;
    int totalLoops = 0;

    if (loopNestForest == null) {
      return;
    }

    for (ICdfgLoop loop : loopNestForest.getNodes()) {
      ICfgNode header = loop.getHeaderNode();

      ICdfgStmt stmts[] = header.getStmts();
      // Prefer the source location of the first header statement, falling back to the header
      // node's own location when the header is empty.
      Location location =
          (stmts.length != 0) ? stmts[0].getRootOp().getLocation() : header.getLocation();

      totalLoops++;
      // Infinite loops count as found, since they need no bound and no index variable.
      if (loop.isInfiniteLoop()) {
        foundLoops++;
        continue;
      }

      if (_detectInductionVariable(loop)) {
        // -1 means the count could not be fixed at compile time. Such a loop is counted in neither
        // found nor notFound, so Total can exceed the bracketed sum.
        int iterCount = loop.getLoopIterationCount();
        // if iterCount == -1 then it has to be evaluated at runtime
        if (iterCount != ICfgNodeAttributes.ATTR_UNDEFINED) {
          // Check whether the computed iterCount and user specified iterCount 
          // are identical 
          if (loop.getAttribute(ICfgNodeAttributes.Kind.ATTR_MIN_ITER) != iterCount &&
              loop.getAttribute(ICfgNodeAttributes.Kind.ATTR_MIN_ITER) != ICfgNodeAttributes.ATTR_UNDEFINED) {
            warning("User specified min-iteration count: " + loop.getAttribute(ICfgNodeAttributes.Kind.ATTR_MIN_ITER) +
              " does not match with computed min-iteration count: " + iterCount, location);   
          }
          
          if (loop.getAttribute(ICfgNodeAttributes.Kind.ATTR_MAX_ITER) != iterCount &&
              loop.getAttribute(ICfgNodeAttributes.Kind.ATTR_MAX_ITER) != ICfgNodeAttributes.ATTR_UNDEFINED) {
            warning("User specified max-iteration count: " + loop.getAttribute(ICfgNodeAttributes.Kind.ATTR_MAX_ITER) +
              " does not match with computed max-iteration count: " + iterCount, location);             
          }
          
          log.fine("Loop has IterationBound: " + iterCount, location);
          foundLoops++;
        }
        if (loop.getAttribute(ICfgNodeAttributes.Kind.ATTR_MIN_ITER) != ICfgNodeAttributes.ATTR_UNDEFINED && iterCount == ICfgNodeAttributes.ATTR_UNDEFINED) {
          log.fine("LoopBoundsDetector could not determine the loop bounds for the loop ",
              location);
        }
      } else {
        log.fine("LoopBoundsDetector could not determine the loop bounds for the loop ", location);
        notFoundLoops++;
      }
    }
    StringBuffer sb = new StringBuffer("Total: " + totalLoops + " (" + (foundLoops + notFoundLoops) + ")");
    sb.append(" Found: " + foundLoops + " NotFound: " + notFoundLoops);
    _inst.put("LoopBoundDetector-Quality", sb.toString());
  }

  /**
   * Every variable compared with a constant in the loop condition must have one constant update
   * and one constant initialization. One failure rejects the whole loop, although index variables
   * already added to the loop stay attached. Returns false when the condition yields no
   * candidates.
   */
  private boolean _detectInductionVariable(ICdfgLoop loop) {
    Set<CdfgVariable> indVariable = new LinkedHashSet<CdfgVariable>();
    LinkedHashMap<CdfgVariable, ICdfgLoopVariable> variableToProperties;
    variableToProperties = new LinkedHashMap<CdfgVariable, ICdfgLoopVariable>();

    Map<CdfgVariable, Boolean> probableVars =
        _collectVariablesFromLoopCondition(loop.getCtrlNode(), variableToProperties);

    for (CdfgVariable variable : probableVars.keySet()) {
      if (probableVars.get(variable) && _constantUpdate(loop, variable, variableToProperties)
          && _constantInitialization(loop, variable, variableToProperties)) {
        indVariable.add(variable);
        ICdfgLoopVariable indexVar;
        indexVar = new CdfgLoopVariable(variable);
        indexVar.setStartValue(variableToProperties.get(variable).getStartValue());
        indexVar.setEndValue(variableToProperties.get(variable).getEndValue());
        indexVar.setStepValue(variableToProperties.get(variable).getStepValue());
        indexVar.setCompareOperator(variableToProperties.get(variable).getCompareOperator());
        loop.addIndexVariable(indexVar);
      } else
        return false;
    }

    if (!indVariable.isEmpty())
      return true;

    return false;
  }

  /**
   * Walks up from the header's immediate dominator while each node has exactly one incoming edge,
   * and stops at the first node that assigns the variable. A constant assignment there supplies
   * the start value; any other assignment there fails the check.
   */
  private boolean _constantInitialization(ICdfgLoop loop, CdfgVariable variable,
      Map<CdfgVariable, ICdfgLoopVariable> variableToProperties) {
    Map<CdfgVariable, Boolean> probableVars;
    Map<CdfgVariable, ICdfgLoopVariable> tmpVarProperties =
        new LinkedHashMap<CdfgVariable, ICdfgLoopVariable>();

    ICfgNode node = loop.getHeaderNode().getImmedDominator();

    do {
      probableVars = _collectVariablesFromLoopInitialization(node, tmpVarProperties);

      // A later assignment in the same node overwrites the flag, so the last assignment in a node
      // decides.
      if (probableVars != null && probableVars.containsKey(variable)) {

        if (probableVars.get(variable)) {
          variableToProperties.get(variable).setStartValue(
              tmpVarProperties.get(variable).getStartValue());
          return true;
        } else
          return false;
      }

      node = getPreviousNode(node);
    } while (node != null);

    return false;
  }

  /**
   * Every plain ASSIGN target is recorded as false. It becomes true only when its single input is
   * a TDATA edge carrying a constant.
   */
  private Map<CdfgVariable, Boolean> _collectVariablesFromLoopInitialization(ICfgNode node,
      Map<CdfgVariable, ICdfgLoopVariable> variableToProperties) {
    Map<CdfgVariable, Boolean> probableVars = new HashMap<CdfgVariable, Boolean>();
    // The probable var is any var that is assigned a constant
    for (ICdfgStmt stmt : node.getStmts()) {
      ICdfgOp assignOp = stmt.getRootOp();

      // The probable var should be stored directly, this is the reason we use ASSIGN and not a
      // different node kind.
      if (assignOp == null || assignOp.getClangOp() != ClangOpKind.ASSIGN)
        continue;

      CdfgVariable variable = assignOp.getOriginalTargets()[0];
      assert (variable != null);
      probableVars.put(variable, false);

      // Probable Var's operand should be of kind TDATA and it should be a constant
      ICdfgEdge inEdges[] = assignOp.getInEdges();
      if (inEdges.length == 1 && inEdges[0].getKind() == ICdfgEdgeKind.TDATA) {
        VariantNumber value = inEdges[0].getConstantValue();
        if (value != null) {
          probableVars.put(variable, true);
          ICdfgLoopVariable variableProperties = new CdfgLoopVariable(variable);
          variableProperties.setStartValue(value);
          variableToProperties.put(variable, variableProperties);
        }
      }
    }
    return probableVars;
  }

  /**
   * Exactly one assignment to the variable must exist in the loop body, on the dominator chain
   * between the control node and the header, so it runs on every iteration. The step is taken from
   * an ADD or SUB of the variable and a constant, for example i = i - 2 gives a step of -2.
   */
  private boolean _constantUpdate(ICdfgLoop loop, CdfgVariable variable,
      Map<CdfgVariable, ICdfgLoopVariable> variableToProperties) {
    Location location = loop.getHeaderNode().getLocation();
    // Used to count the number of locations where the temp is being assigned
    int assignCount = 0;
    // Used to model the stride of the Loop along the temp
    VariantNumber step = null;

    Set<ICfgNode> dominators = _getDominators(loop.getHeaderNode(), loop.getCtrlNode());

    for (ICfgNode loopNode : loop.getLoopNodes()) {
      for (ICdfgStmt stmt : loopNode.getStmts()) {
        ICdfgOp ops[] = stmt.getOpsInOrder();
        // Check for assignments to the probable var only at the end of an assignment
        // int i = i + 1; is broken into int temp = i + 1; i = temp; So each assignment will
        // have a set of dataflow ops followed by a single assignment
        ICdfgOp assignop = ops[ops.length - 1];
        // Only statements whose last op assigns this exact variable are counted.
        if (assignop.getClangOp() != ClangOpKind.ASSIGN || assignop.getOriginalTargets()[0] != variable)
          continue;

        assignCount++;

        // An update in a node that may be skipped on some iteration cannot give a fixed stride.
        if (!dominators.contains(loopNode)) {
          return false;
        }

        for (ICdfgOp op : ops) {
          ClangOpKind clangOp = op.getClangOp();
          if (clangOp == ClangOpKind.ADD || clangOp == ClangOpKind.SUB) {
            Object leftOperand = getOperand(op, 0);
            if (leftOperand == null)
              continue;

            Object rightOperand = getOperand(op, 1);
            if (rightOperand == null)
              continue;

            switch (clangOp) {
            case ADD:
              // Addition commutes, so the constant may be on either side. For subtraction only
              // variable - constant fits, because constant - variable does not change the variable
              // by a fixed stride.
              if (leftOperand == variable && rightOperand instanceof VariantNumber)
                step = (VariantNumber) rightOperand;
              else if (rightOperand == variable && leftOperand instanceof VariantNumber)
                step = (VariantNumber) leftOperand;
              break;
            case SUB:
              if (leftOperand == variable && rightOperand instanceof VariantNumber)
                step = ((VariantNumber) rightOperand).negate();
              break;
            default:
              break;
            }
          }
        }
      }
    }

    if (assignCount == 1 && step != null) {
      variableToProperties.get(variable).setStepValue(step);
      return true;
    }

    if (assignCount == 0)
      log.fine("Did not find a constant updation of the induction variable: " + variable.getString(), location);
    if (assignCount > 1)
      log.fine("Found multiple constant updations of the induction variable: "
          + variable.getEntryName(), location);

    return false;
  }

  /**
   * Collects the nodes from the control node up to and including the header by following immediate
   * dominators.
   */
  private Set<ICfgNode> _getDominators(ICfgNode loopHeaderNode, ICfgNode loopCtrlNode) {
    Set<ICfgNode> dominators = new LinkedHashSet<ICfgNode>();
    assert (loopCtrlNode != null);
    if (loopCtrlNode == loopHeaderNode) {
      dominators.add(loopCtrlNode);
      return dominators;
    }

    ICfgNode loopNode = loopCtrlNode;
    // Stops at the header's own dominator so the header is included. A null check ends the walk at
    // the root.
    while (loopNode != null && loopNode != loopHeaderNode.getImmedDominator()) {
      dominators.add(loopNode);
      loopNode = loopNode.getImmedDominator();
    }

    return dominators;
  }

  /**
   * Only a condition whose last header statement is a TEST_OP_NAME is examined. Every comparison
   * between a variable and a constant inside it yields a candidate with that constant as the end
   * value.
   */
  private Map<CdfgVariable, Boolean> _collectVariablesFromLoopCondition(ICfgNode loopNode,
      Map<CdfgVariable, ICdfgLoopVariable> variableToProperties) {
    Map<CdfgVariable, Boolean> probableVars = new HashMap<CdfgVariable, Boolean>();
    ICdfgStmt lastStmt = _getLastStatement(loopNode);
    if (lastStmt != null) {
      ICdfgOp bitTestOp = lastStmt.getRootOp();
      if (bitTestOp.getClangOp() == ClangOpKind.TEST_OP_NAME) {
        // Next, these condition has it's operands broken up into smaller bits and store into
        // temporary variables, get the comparison operator and check on
        // which side the variable is and the other side must be a constant.
        for (ICdfgOp op : lastStmt.getOpsInOrder()) {
          if (_isComparison(op)) {
            CdfgVariable variable = null;
            ICdfgLoopVariable variableProperties = null;
            // Get the variable and value from left or right side of the operation.
            Object leftOperand = getOperand(op, 0);
            Object rightOperand = getOperand(op, 1);

            if (leftOperand == null || rightOperand == null)
              continue;

            // A variable compared twice keeps the last comparison found, since later puts replace
            // earlier ones.
            if (leftOperand instanceof CdfgVariable && rightOperand instanceof VariantNumber) {
              variable = (CdfgVariable) leftOperand;
              variableProperties = new CdfgLoopVariable(variable);
              variableProperties.setEndValue((VariantNumber) rightOperand);
              variableProperties.setCompareOperator(op);
              probableVars.put(variable, true);
              variableToProperties.put(variable, variableProperties);
            } else if (leftOperand instanceof VariantNumber && rightOperand instanceof CdfgVariable) {
              variable = (CdfgVariable) rightOperand;
              variableProperties = new CdfgLoopVariable(variable);
              variableProperties.setEndValue((VariantNumber) leftOperand);
              // Since the variable is on the right, flip the CompareOp
              variableProperties.setCompareOperator(_flipComparisonOperator(op));
              probableVars.put(variable, true);
              variableToProperties.put(variable, variableProperties);
            }
          }
        }
      }
    }
    return probableVars;
  }

  private boolean _isComparison(ICdfgOp operator) {
    // Loop Condition operation could be ! (True), that is, [[cond]] and for this
    // do not conside this to be a comparison op.
    if (operator.getClangOp() != ClangOpKind.NE && operator.getClangOp() != ClangOpKind.EQ
        && operator.getClangOp() != ClangOpKind.LT && operator.getClangOp() != ClangOpKind.LTE
        && operator.getClangOp() != ClangOpKind.GT && operator.getClangOp() != ClangOpKind.GTE)
      return false;

    return true;
  }

  /**
   * Mirrors the operator so the variable reads on the left, for example 10 > i becomes i < 10. EQ
   * and NE are symmetric and are kept as they are. A copy is changed so the graph's own op stays
   * untouched.
   */
  private ICdfgOp _flipComparisonOperator(ICdfgOp operator) {
    assert _isComparison(operator);
    ICdfgOp negOp = operator.copy(null);
    ClangOpKind clangOp = operator.getClangOp();
    switch (clangOp) {
    case GT:
      clangOp = ClangOpKind.LT;
      break;
    case GTE:
      clangOp = ClangOpKind.LTE;
      break;
    case LT:
      clangOp = ClangOpKind.GT;
      break;
    case LTE:
      clangOp = ClangOpKind.GTE;
      break;

    default:
      break;
    }
    negOp.setClangOp(clangOp);

    return negOp;
  }

  private ICdfgStmt _getLastStatement(ICfgNode node) {
    if (node == null || node.getStmts().length == 0)
      return null;

    return node.getStmts()[node.getStmts().length - 1];
  }

  /**
   * Get the n'th operand of a operation
   * 
   * <pre>
   * Example - Operand representations
   *      v1 -----\
   *               \             [1]
   *                >--[MUL Op]----->|
   *               /
   *      2  -----/
   * 
   * In this operation there are two operands getOperand(op, 0) returns v1 and 
   * getOperand(op, 1) returns 2. getOperand(op, 2) returns null as the operand 
   * does not exists at that index.
   * 
   * Also note [1] is not an operand of the operation but the result of the operation.
   * </pre>
   * 
   * @param op
   *          The operation to extract the operand from.
   * @param pos
   *          The operand position to extract.
   * @return Possible return values are single CdfgVariable, a VariantNumber(constants are
   *         represented using VariantNumber) or null.
   *         <p>
   *         This function will not return a operation node. The flow is cdf dependent.
   */
  static public ICdfgValue getOperand(ICdfgOp op, int pos) {
    // Out-of-range positions yield null rather than an exception.
    if (pos >= op.getInEdgeCount())
      return null;

    ICdfgEdge edge = op.getInEdges()[pos];

    while (edge != null) {

      // For all edges other then TDATA we are going to give up.
      if (edge.getKind() != ICdfgEdgeKind.TDATA)
        return null;

      VariantNumber constant = edge.getConstantValue();
      if (constant != null)
        return constant;

      CdfgVariable variable = edge.getVariable();
      if (edge.getVariable() != null)
        return variable;

      // The operand is the result of another operation. Try to trace the result of this
      // operation until we get a non-wire operation.
      ICdfgOp prevOp = edge.getProducer();
      if (prevOp == null)
        return null;

      // These variables are created as shortcuts, when the producer operation produces
      // a single value we can return the variable which the value gets stored in.
      CdfgVariable prevTargets[] = prevOp.getTargets();

      // A producer with exactly one target is represented by that target variable, so no further
      // tracing is needed.
      if (prevTargets.length == 1)
        return prevTargets[0];

      // If it is another cast which contains another widening cast, the result of this operation
      // is the input of the second cast.
      if (isWideningCast(prevOp) || prevOp.getStyle() == ICdfgOpStyle.WIRE)
        edge = prevOp.getInEdgesIterable().iterator().next();
      else
        break;
    }

    return null;
  }

  /**
   * Is this a widening cast?
   * <p>
   * For example - a cast op
   * 
   * <pre>
   *          ufix2_2---\          ufix3_3
   *                     > [cast] ---->
   *          uint3____/
   * </pre>
   * <p>
   * is a widning cast because [ uint3 ] is a integer.
   * <p>
   * Whereas the following cast is not a widening cast.
   * 
   * <pre>
   *          ufix2_2---\          ufix2_0
   *                     > [cast] ---->
   *          uint3____/
   * </pre>
   * 
   * Param:<br>
   * castOp - The op to check whether it is widening cast.
   * 
   * @return True if it is widnening cast.
   */
  static public boolean isWideningCast(ICdfgOp castOp) {
    ClangOpKind kind = castOp.getClangOp();
    if (kind.isCast()) {
      SymbolTableFunctionEntry fe = castOp.getMethod();
      BasicType fromType = null;
      BasicType toType = null;
      if (fe.getArgType(0) instanceof BasicType)
        fromType = (BasicType) fe.getArgType(0);
      if (fe.getReturnType() instanceof BasicType)
        toType = (BasicType) fe.getReturnType();

      // Conditions are as follows.
      // 1. Widening cast is one where int part of the from type is less then int part of the to
      // type.
      // 2. If the int part of the two types is equal and the frac part of the from type is less
      // then the frac part of the to type.
      if (fromType != null && toType != null
          && ((fromType.getIntWidth() < toType.getIntWidth())
              || (fromType.getIntWidth() == toType.getIntWidth())
              && fromType.getFracWidth() <= toType.getFracWidth()))
        return true;
    }

    return false;
  }

  /**
   * Stops at merge points, where a predecessor's assignment may not reach the node on every path.
   */
  private ICfgNode getPreviousNode(ICfgNode node) {
    if (node.getInEdgeCount() == 1)
      return node.getImmedDominator();

    return null;
  }

}
