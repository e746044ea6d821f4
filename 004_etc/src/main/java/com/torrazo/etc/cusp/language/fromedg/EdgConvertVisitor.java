/*
 * Converts one parsed method, or a list of constructor default arguments, into a control flow
 * graph held by an ICdfgFunc. Each node of that graph holds statements, and each statement holds a
 * tree of dataflow ops. Statement visitors create nodes and ALWAYS, CTRLTRUE, CTRLFALSE and
 * CTRLSWITCH edges, and they move cNode to the node that the next code flows into. Expression
 * visitors return Value objects, and an op adopts a Value as an input only when it calls that
 * Value's getInEdge. A Value's first ops are built in the open statement cStmt, so startStatement
 * must run before an expression is visited and endStatement after it. The instance keeps mutable
 * state between calls: the current node and statement, a location stack, the attribute map set by
 * hints, and the label tables. prepare resets all of these except boundFu and module before each
 * function.
 */
package com.torrazo.etc.cusp.language.fromedg;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterStatics;
import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.cdfg.core.CdfgEdge;
import com.torrazo.etc.cusp.cdfg.core.CdfgHelper;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.core.CfgEdge;
import com.torrazo.etc.cusp.cdfg.core.CfgNode;
import com.torrazo.etc.cusp.cdfg.model.ICdfgAttributed;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.cdfg.model.ICfgNodeAttributes;
import com.torrazo.etc.cusp.cdfg.model.ICfgNodeKind;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.common.exceptions.CuspError;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.edg.AggregateConstantExpr;
import com.torrazo.etc.cusp.edg.ArrayType;
import com.torrazo.etc.cusp.edg.BlockStmt;
import com.torrazo.etc.cusp.edg.CallExpr;
import com.torrazo.etc.cusp.edg.ClassStructType;
import com.torrazo.etc.cusp.edg.DoubleConstantExpr;
import com.torrazo.etc.cusp.edg.Expr;
import com.torrazo.etc.cusp.edg.ExprStmt;
import com.torrazo.etc.cusp.edg.Field;
import com.torrazo.etc.cusp.edg.GotoStmt;
import com.torrazo.etc.cusp.edg.IfThenStmt;
import com.torrazo.etc.cusp.edg.InitBaseClassStmt;
import com.torrazo.etc.cusp.edg.InitFieldStmt;
import com.torrazo.etc.cusp.edg.IntConstantExpr;
import com.torrazo.etc.cusp.edg.LabelStmt;
import com.torrazo.etc.cusp.edg.LoopStmt;
import com.torrazo.etc.cusp.edg.MethodArg;
import com.torrazo.etc.cusp.edg.NewDeleteExpr;
import com.torrazo.etc.cusp.edg.OpExpr;
import com.torrazo.etc.cusp.edg.OperationExpr;
import com.torrazo.etc.cusp.edg.ParseObject;
import com.torrazo.etc.cusp.edg.ParsedMethod;
import com.torrazo.etc.cusp.edg.PointMemberRoutineExpr;
import com.torrazo.etc.cusp.edg.PointerToMemberType;
import com.torrazo.etc.cusp.edg.PointerType;
import com.torrazo.etc.cusp.edg.RepeatConstantExpr;
import com.torrazo.etc.cusp.edg.ReturnStmt;
import com.torrazo.etc.cusp.edg.RoutineExpr;
import com.torrazo.etc.cusp.edg.RoutineType;
import com.torrazo.etc.cusp.edg.Stmt;
import com.torrazo.etc.cusp.edg.StoragePlace;
import com.torrazo.etc.cusp.edg.StoragePlaceExpr;
import com.torrazo.etc.cusp.edg.StringConstantExpr;
import com.torrazo.etc.cusp.edg.SwitchClause;
import com.torrazo.etc.cusp.edg.SwitchStmt;
import com.torrazo.etc.cusp.edg.Type;
import com.torrazo.etc.cusp.edg.TyperefType;
import com.torrazo.etc.cusp.edg.UnknownStmt;
import com.torrazo.etc.cusp.edg.Variable;
import com.torrazo.etc.cusp.entity.CuspParameterStatic;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.CdfgArrayType;
import com.torrazo.etc.cusp.language.symboltable.CdfgSpecialType;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;
import com.torrazo.etc.cusp.language.symboltable.SymbolTable;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;
import com.torrazo.etc.cusp.parse.ParseHelper;
import com.torrazo.etc.util.Triple;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

// ------------------------------------------------------------
// An EdgConvertVisitor visits the EDG-parsed program and generates
// CFGs from the program.
public class EdgConvertVisitor implements ICreateOp
{
  protected CuspLogger               log;

  /**
   * Gives access to function units, the fieldMap and childFieldMap tables, string constant values,
   * unique name suffixes and symbol table function lookups. Because childFieldMap lives here,
   * child port values cached in it outlive a single call to visitFunction.
   */
  private ParseTreeToCdfg      pttc;
  /**
   * Function unit whose updateMethod resolves CTOR_CALL ops when executeConstructorCall is given
   * no FU.
   */
  private FunctionUnit               builtinFu;
  /**
   * Set only when the module carries an FU tag, and never cleared by prepare. Calls whose this
   * object is not an FUValue are bound to it.
   */
  private FUValue                    boundFu;
  /**
   * Module of the function being visited. executeCallOp compares each callee's module with it to
   * decide whether the call is local or crosses modules.
   */
  private ClassStructType            module;
  /**
   * Function whose nodes, statements and ops are created; replaced by prepare.
   */
  private ICdfgFunc                  cFunc;
  private final boolean              safeLogicalOps = false;
  /**
   * Attributes stamped on every new op. applyHint installs a copy and hands back the previous map
   * so the caller can put it back. Each LValue keeps the map that was current when it was built.
   */
  private Map<ICdfgAttributed.Kind, String> attribs;
  /**
   * One node per label. It is created by whichever of the goto or the label statement is seen
   * first, and both of them share it.
   */
  private Map<LabelStmt, ICfgNode>   labels;
  /**
   * Labels that a goto referenced before the label statement itself was visited. The set must be
   * empty once the function is done.
   */
  private Set<LabelStmt>             labelsToVisit;
  /**
   * Node that receives new statements. Control constructs leave it pointing at their after node,
   * and goto and return leave it at a fresh node with no in-edges.
   */
  private ICfgNode                   cNode;
  /**
   * The single RETURN node. Every return statement and the end of the body link to it.
   */
  private ICfgNode                   returnNode;
  /**
   * Statement that receives new ops; null between statements.
   */
  private ICdfgStmt                  cStmt;
  /**
   * Holds one entry per pushLocation call. The entry is null when the pushed object had no usable
   * line, so the matching pop knows to change nothing.
   */
  private Stack<Location>            locStack;
  /**
   * Source location given to each new node, statement and op.
   */
  private Location                   location;
  /**
   * Count of EPUserError failures caught in visitStatement. Any non-zero count makes visitFunction
   * return false.
   */
  private int                        errors;

  // Limit on the repeat count of array initialisers; negative means no limit
  private int maximumRepeatForInitialisation = CuspProperties.getInt(EdgConvertVisitor.class,
                                                                     "maximumRepeatForInitialisation", -1);

  /**
    * Construct an EdgConvertVisitor
    * @param log The logger
    * @param pttc The ParseTreeToCdfg object
    * @param symbolTable The symbol table providing the builtin FU
    */
  public EdgConvertVisitor(CuspLogger log, ParseTreeToCdfg pttc, SymbolTable symbolTable)
  {
    this.log = log;
    this.pttc = pttc;
    // The builtin FU is fetched once here and is used for constructor calls that have no FU of
    // their own.
    builtinFu = symbolTable.getBuiltinFu();
  }

  /**
    * Visit a function and create a CFG
    * @return Returns true if there were no errors
    */
  protected boolean visitFunction(ParsedMethod func, ICdfgFunc cFunc)
  {
    // Stored for executeCallOp, which treats callees from any other module specially.
    module = func.getModule();

    // The module may carry an FU tag
    String fuName = ParseHelper.getTag(module, ParseHelper.Tag.FU);
    // Without an FU tag, boundFu keeps whatever it held from earlier use of this instance.
    if (fuName != null)
    {
      boundFu = new FUValue(pttc.getFunctionUnit(fuName));
    }

    Location funcLocation = func.getLocation();
    // Must run before any node is made: it clears the label tables, the error count and the
    // attributes, and it positions cNode at the root node.
    prepare(funcLocation, cFunc);

    // The return node is created before the body so that return statements found inside the body
    // can link to it.
    returnNode = cFunc.newCfgNode(funcLocation);
    returnNode.setKind(ICfgNodeKind.RETURN);

    boolean ok = true;

    Stmt body = func.getBody();
    if (body != null)
    {
      visitStatement(body);
    }
    else
    {
      // A missing body is accepted only for a pure virtual method, which leaves a graph of just
      // root to return.
      if (!func.isPureVirtual())
      {
        log.severe("Internal error - function body is null", funcLocation);
        ok = false;
      }
    }

    // Closes the path from the last node of the body. If the body ended with a return, cNode is an
    // empty node with no in-edges, and removeEmptyNodes then detaches and drops it.
    createEdge(cNode, returnNode, ICfgEdgeKind.ALWAYS);
    removeEmptyNodes();
    if (errors != 0)
      ok = false;

    // A label left in this set was the target of a goto but never appeared as a statement, so its
    // node would have no content.
    if (!labelsToVisit.isEmpty())
    {
      log.severe("Internal error - unvisited labels", funcLocation);
      ok = false;
    }

    return ok;
  }

  /**
   * Clears per-function state and starts at cFunc's root node. It returns the given location
   * unchanged.
   */
  private Location prepare(Location funcLocation, ICdfgFunc cFunc)
  {
    errors = 0;
    attribs = new EnumMap<ICdfgAttributed.Kind, String>(ICdfgAttributed.Kind.class);
    labels = new HashMap<LabelStmt, ICfgNode>();
    labelsToVisit = new HashSet<LabelStmt>();
    cNode = null;

    this.cFunc = cFunc;

    locStack = new Stack<Location>();

    location = funcLocation;
    cNode = cFunc.getRootNode(); // Start at the root node
    return funcLocation;
  }

  /**
   * For each argument whose getDefault() is null, evaluates the MethodArg's default expression and
   * assigns it to a new variable in its own statement in the root node. The method returns false
   * in every case.
   */
  public boolean visitDefaultConstructorArgs(Location funcLocation, List<ParseTreeToCdfg.CtorArg> args, ICdfgFunc cFunc)
  {
    prepare(funcLocation, cFunc);

    for (ParseTreeToCdfg.CtorArg carg : args)
    {
      if (carg.getDefault() == null)
      {
        // Set up the value

        MethodArg arg = carg.getMethodArg();

        // Opens a statement because visitExpr creates its ops in cStmt.
        startStatement();

        Value def = visitExpr(arg.getDefault());

        // For example, an argument named width gets the variable "default#width".
        String varName = "default#" + carg.getName();

        CdfgVariable var = new CdfgVariable(varName, carg.getType());

        LValue target = new SimpleLValue(var);

        Value edge = executeAssign(target, def, false, location);
        // Makes the assign op the root of the statement and detaches its unused output edge.
        tidyTrailingEdge(edge);

        endStatement();

      }
    }

    return false;
  }

  /**
   * Removes the leading this parameter from the function. For each remaining parameter it then
   * adds an assignment of a constant to the root node. The constant is the value in generics under
   * the argument's name, or else the argument's default. Long-class parameters go through
   * VariantNumber.fromLong, and all others are cast to String for fromStringConstant.
   */
  void setCtorParamValues(ParsedMethod func, Map<String, Object> generics)
  {
    List<CdfgVariable> args = cFunc.getParams();

    // Discard the "this" reference

    args.remove(0);
    // Writes the shortened list back so the function itself loses the this parameter.
    cFunc.setParams(args);

    MethodArg[] methodArgs = func.getType().getArgs();

    // A size mismatch is only logged. The loop below calls argIter.next() once per method argument
    // after the first, so having fewer parameters than that throws NoSuchElementException.
    if (args.size() != methodArgs.length - 1) log.upset("Constructor args different size to function args");

    // Local buffer, hiding the errors field, that collects messages from createCtorArg and is not
    // read afterwards.
    StringBuffer errors = new StringBuffer();

    Iterator<CdfgVariable> argIter = args.iterator();

    // Starts at 1 to skip the this argument in methodArgs, which keeps it aligned with the
    // parameter removed above.
    for (int j = 1; j < methodArgs.length; j++)
    {
      CdfgVariable var = argIter.next();
      if (var != null)
      {
        MethodArg mArg = methodArgs[j];

        ParseTreeToCdfg.CtorArg cArg = pttc.createCtorArg(mArg, errors);

        Object value = generics.get(cArg.getName());

        if (value == null)
        {
          value = cArg.getDefault();
        }

        Class<?> clazz = cArg.getParamClass();
        VariantNumber v;

        // For example, a Long parameter with generic value 8 gives fromLong(8), while a String
        // parameter's text is passed to fromStringConstant.
        if (Long.class.isAssignableFrom(clazz))
        {
          v = VariantNumber.fromLong((Long) value);
        }
        else
        {
          v = VariantNumber.fromStringConstant((String) value);
        }

        // Each parameter's assignment is placed in a new statement of the root node.
        CdfgHelper.createAssignOp(cFunc.getRootNode().newStmtBefore(null, location), var, v, cFunc.getLocation());
      }
    }
  }

  private void pushLocation(ParseObject object)
  {
    Location newLocation = object.getLocation();
    if (newLocation.line > 0)
    {
      locStack.push(location);
      location = newLocation;
    }
    else
    {
      locStack.push(null);
    }
  }

  /**
   * Undoes the most recent pushLocation. A null entry means that push did not change the location.
   */
  private void popLocation()
  {
    Location stackedLocation = locStack.pop();
    if (stackedLocation != null)
    {
      location = stackedLocation;
    }
  }

  /**
   * The new node has no in-edges. Code placed in it is reachable only if a later edge or label
   * targets it, and removeEmptyNodes drops it if it stays empty.
   */
  private void startNewNode()
  {
    cNode = cFunc.newCfgNode(location);
    cNode.setKind(ICfgNodeKind.THREADBODY);
  }

  // ------------------------------------------------------------
  // Remove empty nodes
  private void removeEmptyNodes()
  {
    // Find orphaned nodes
    ICfgNode root = cFunc.getRootNode();
    // A single pass that removes only nodes other than the root that have no in-edges and no
    // statements. Before a node is removed, each of its out-edges is taken off its consumer so no
    // node keeps an in-edge from a removed node.
    for (ICfgNode node : cFunc.getCfgNodes())
    {
      if (node.getInEdgeCount() == 0 && node.getStmts().length == 0 && node != root)
      {
        for (ICfgEdge edge : node.getOutEdges())
        {
          if (edge.getConsumer() != null)
          {
            edge.getConsumer().removeInEdge(edge);
          }
        }
        cFunc.removeCfgNode(node);
      }
    }
  }

  // ------------------------------------------------------------
  void visitStatement(Stmt stmt)
  {
    // Dispatches on the statement's runtime class. An EPUserError is caught here for each
    // statement, logged and counted, and conversion goes on with the next statement. visitFunction
    // later reports the failure through the error count.
    try
    {
      if (stmt instanceof BlockStmt)
      {
        visitBlockStmt((BlockStmt) stmt);
      }
      else if (stmt instanceof ExprStmt)
      {
        visitExprStmt((ExprStmt) stmt);
      }
      else if (stmt instanceof GotoStmt)
      {
        visitGotoStmt((GotoStmt) stmt);
      }
      else if (stmt instanceof IfThenStmt)
      {
        visitIfThenStmt((IfThenStmt) stmt);
      }
      else if (stmt instanceof LabelStmt)
      {
        visitLabelStmt((LabelStmt) stmt);
      }
      else if (stmt instanceof LoopStmt)
      {
        visitLoopStmt((LoopStmt) stmt);
      }
      else if (stmt instanceof ReturnStmt)
      {
        visitReturnStmt((ReturnStmt) stmt);
      }
      else if (stmt instanceof SwitchStmt)
      {
        visitSwitchStmt((SwitchStmt) stmt);
      }
      else if (stmt instanceof InitBaseClassStmt)
      {
        visitInitBaseClassStmt((InitBaseClassStmt) stmt);
      }
      else if (stmt instanceof InitFieldStmt)
      {
        visitInitFieldStmt((InitFieldStmt) stmt);
      }
      else if (stmt instanceof UnknownStmt)
      {
        UnknownStmt uStmt = (UnknownStmt)stmt;
        throw new EPInternalError("Found UnknownStmt " + uStmt.toString(), stmt.getLocation());
      }
      else if (stmt == null)
      {
        throw new EPInternalError("Found null statement", new Location());
      }
      else
      {
        throw new EPInternalError("Don't understand statement " + stmt.getClass().getSimpleName(), stmt.getLocation());
      }
    }
    catch (EPUserError e)
    {
      log.severe(e.getMessage(), e.getLocation());
      errors++;
    }
  }

  // ------------------------------------------------------------
  protected void visitBlockStmt(BlockStmt blockStmt)
  {
    // Children are visited in source order, and each continues from the cNode left by the one
    // before.
    for (Stmt child : blockStmt.getChildren())
    {
      visitStatement(child);
    }
  }

  // ------------------------------------------------------------
  protected void visitGotoStmt(GotoStmt stmt)
  {
    // Links the current node to the label's node, creating that node if needed and marking it
    // pending, and then starts a fresh node for the code after the goto. For example, a goto L
    // that comes before L creates L's node now, and the label statement later finds the same node
    // and clears it from the pending set.
    pushLocation(stmt);

    ICfgNode labelNode = findlabel(stmt.getLabel(), true);

    // Link back to the last node in the previous section
    createEdge(cNode, labelNode, ICfgEdgeKind.ALWAYS);

    // Create a new node for the next section
    // Anyone GOTOing to us will add an edge later
    startNewNode();

    popLocation();
  }

  // ------------------------------------------------------------
  protected void visitLabelStmt(LabelStmt stmt)
  {
    // The label's node gets an edge from the code before it, and the statements that follow are
    // placed in it, joining fall-through flow and gotos at one node.
    pushLocation(stmt);

    // false because the label is being visited now, so it must not be left pending.
    ICfgNode labelNode = findlabel(stmt, false);

    labelsToVisit.remove(stmt);

    // Link back to the last node in the previous section
    createEdge(cNode, labelNode, ICfgEdgeKind.ALWAYS);

    cNode = labelNode;

    popLocation();
  }

  // ------------------------------------------------------------
  private ICfgNode findlabel(LabelStmt labelStmt, boolean visitLater)
  {
    // Looks the label up by its LabelStmt, which the goto and the label statement share, so both
    // ends reach one node.
    ICfgNode labelNode = labels.get(labelStmt);
    if (labelNode == null)
    {
      // The node takes the current location, which is that of the goto or the label, whichever was
      // met first.
      labelNode = cFunc.newCfgNode(location);
      labelNode.setKind(ICfgNodeKind.THREADBODY);
      labels.put(labelStmt, labelNode);

      if (visitLater)
      {
        labelsToVisit.add(labelStmt);
      }
    }
    return labelNode;
  }

  // ------------------------------------------------------

  /**
    * Visit a IfThenStmt to build control flow
    * @param pIfStmt The IfThenStmt object
    */
  protected void visitIfThenStmt(IfThenStmt pIfStmt)
  {
    // Builds a condition node, a then branch, an optional else branch and an after node, all
    // linked once the bodies are built. An else branch is optional. For if (c) s; the graph is
    // before → cond, cond true → then, cond false → after, then → after.
    pushLocation(pIfStmt);

    Expr test = pIfStmt.getTest();
    Stmt thenStmt = pIfStmt.getTrueBody();
    Stmt elseStmt = pIfStmt.getFalseBody();

    // The "before" node marks the entry into the block
    ICfgNode beforeNode = cNode;

    // The condition
    ICfgNode condStartNode = cFunc.newCfgNode(test.getLocation());
    condStartNode.setKind(ICfgNodeKind.THREADBODY);
    // The test gets its own node so that its TEST op ends that node and is not mixed into the
    // before node's statements.
    cNode = condStartNode;

    // Parse the test
    buildConditionOp(test);

    // May differ from condStartNode when the test itself builds nodes, so the branch edges must
    // leave from where the test ended.
    ICfgNode condEndNode = cNode;

    // The "then" node
    ICfgNode thenStartNode = cFunc.newCfgNode(thenStmt.getLocation());
    // thenStmt is used without a null check, so the true body must exist.
    thenStartNode.setKind(ICfgNodeKind.THREADBODY);
    cNode = thenStartNode;
    visitStatement(thenStmt);
    ICfgNode thenEndNode = cNode;

    // The "else" node
    ICfgNode elseStartNode = null;
    ICfgNode elseEndNode = null;

    if (elseStmt != null)
    {
      elseStartNode = cFunc.newCfgNode(elseStmt.getLocation());
      elseStartNode.setKind(ICfgNodeKind.THREADBODY);
      cNode = elseStartNode;
      visitStatement(elseStmt);

      elseEndNode = cNode;
    }

    // The "after" node
    ICfgNode afterNode = cFunc.newCfgNode((Location) null);
    afterNode.setKind(ICfgNodeKind.THREADBODY);

    // Link the before node to the test
    createEdge(beforeNode, condStartNode, ICfgEdgeKind.ALWAYS);

    // Link the test
    ICfgNode elseDest = (elseStmt != null) ? elseStartNode : afterNode;
    // The test's true edge goes to the then branch. Its false edge goes to the else branch, or
    // straight to the after node when there is no else.
    createEdge(condEndNode, thenStartNode, ICfgEdgeKind.CTRLTRUE);
    createEdge(condEndNode, elseDest, ICfgEdgeKind.CTRLFALSE);

    // Link the "then" block to the after node
    createEdge(thenEndNode, afterNode, ICfgEdgeKind.ALWAYS);

    // Link the "else" block to the after node
    if (elseStmt != null)
    {
      createEdge(elseEndNode, afterNode, ICfgEdgeKind.ALWAYS);
    }

    // The after node becomes current
    cNode = afterNode;

    // The after node, set as cNode above, is where the following statements go.
    popLocation();
  }

  // ------------------------------------------------------------
  protected void visitLoopStmt(LoopStmt pStmt)
  {
    // A do-while whose test is a hint call is not a real loop; visitStatementHint visits its body
    // once under the hint and no loop nodes are made.
    if (visitStatementHint(pStmt)) return;

    pushLocation(pStmt);

    // The "before" node marks the entry into the block
    ICfgNode beforeNode = cNode;

    Stmt init = pStmt.getInit();
    Expr cond = pStmt.getTest();
    Expr incr = pStmt.getIncr();

    // The init node
    if (init != null)
    {
      // The init statement runs once in a FORINI node. beforeNode is then moved to the init's end
      // so the loop entry follows it.
      ICfgNode initNode = cFunc.newCfgNode(init.getLocation());
      initNode.setKind(ICfgNodeKind.FORINI);
      createEdge(beforeNode, initNode, ICfgEdgeKind.ALWAYS);
      cNode = initNode;
      visitStatement(init);
      beforeNode = cNode;
    }

    // The condition
    ICfgNodeKind condType = null;
    ICfgNodeKind bodyType = null;
    // Chooses the node kinds that mark the loop form on the condition and body nodes.
    switch (pStmt.getKind())
    {
    case FOR_LOOP:
      condType = ICfgNodeKind.FORCOND;
      bodyType = ICfgNodeKind.FORBODY;
      break;
    case WHILE_LOOP:
      condType = ICfgNodeKind.WHILECOND;
      bodyType = ICfgNodeKind.WHILEBODY;
      break;
    case DO_LOOP:
      condType = ICfgNodeKind.DOWHILECOND;
      bodyType = ICfgNodeKind.DOWHILEBODY;
      break;
    }

    // A missing condition, as in for(;;), still gets a condition node, placed at the loop's own
    // location and holding no test.
    ICfgNode condNode = cFunc.newCfgNode(cond != null ? cond.getLocation() : pStmt.getLocation());
    condNode.setKind(condType);
    cNode = condNode;

    if (cond != null)
      buildConditionOp(cond);

    // The test may build extra nodes, so the branch edges leave from wherever it ended.
    ICfgNode condEndNode = cNode;

    // The body node
    Stmt body = pStmt.getBody();
    ICfgNode bodyStartNode = cFunc.newCfgNode(body.getLocation());
    bodyStartNode.setKind(bodyType);
    cNode = bodyStartNode;
    // Visits the body from its own start node. bodyEndNode then records wherever the body left
    // cNode.
    visitStatement(body);

    ICfgNode bodyEndNode = cNode;

    // The action node
    if (incr != null)
    {
      ICfgNode incrNode = cFunc.newCfgNode(incr.getLocation());
      incrNode.setKind(ICfgNodeKind.FORACTION);
      createEdge(bodyEndNode, incrNode, ICfgEdgeKind.ALWAYS);
      cNode = incrNode;
      buildExpressionOp(incr);
      bodyEndNode = cNode;
    }

    // The "after" node
    ICfgNode afterNode = cFunc.newCfgNode((Location) null);
    afterNode.setKind(ICfgNodeKind.THREADBODY);

    // for and while loops enter at the condition, and do loops enter at the body. For do { s }
    // while (c) the edges are before → body, body → cond, cond true → body and cond false → after.
    ICfgNode firstCond = pStmt.getKind() != LoopStmt.Kind.DO_LOOP ? condNode : bodyStartNode;
    createEdge(beforeNode, firstCond, ICfgEdgeKind.ALWAYS);

    // Link the test
    if (cond != null)
    {
      // The true edge repeats the body and the false edge leaves the loop.
      createEdge(condEndNode, bodyStartNode, ICfgEdgeKind.CTRLTRUE);
      createEdge(condEndNode, afterNode, ICfgEdgeKind.CTRLFALSE);
    }
    else
    {
      // With no condition the body always follows, and the after node gets no edge from this loop.
      createEdge(condEndNode, bodyStartNode, ICfgEdgeKind.ALWAYS);
    }

    // Link the body back to the conditional
    createEdge(bodyEndNode, condNode, ICfgEdgeKind.ALWAYS);

    // The after node becomes current
    cNode = afterNode;

    // The back edge from bodyEndNode goes to condNode, where the test starts. The after node is
    // then made current for the code that follows the loop.
    popLocation();
  }

  /**
   * Recognises do { body } while (ALT_CUSP_SYNTH::hint_<kind>(value, ...)). In that form the body
   * is visited once, as plain code, while the hint's attribute is in force. It returns false for
   * any other loop, which visitLoopStmt then builds normally.
   */
  private boolean visitStatementHint(LoopStmt stmt)
  {
    if (stmt.getKind() != LoopStmt.Kind.DO_LOOP) return false;
    // Only do loops reach this point, and those carry no init or increment.
    assert stmt.getInit() == null;
    assert stmt.getIncr() == null;

    Expr cond = stmt.getTest();
    if (!(cond instanceof CallExpr)) return false;
    CallExpr cCond = (CallExpr)cond;

    Expr dest = cCond.getDest();
    if (!(dest instanceof RoutineExpr)) return false;
    RoutineExpr rDest = (RoutineExpr)dest;

    ParsedMethod method = rDest.getRoutine();

    String methodName = method.getName();
    if (!methodName.startsWith("ALT_CUSP_SYNTH::hint_")) return false;
    // The hint value is the call's first operand, so a call without operands is not treated as a
    // hint.
    if (cCond.getOperands().length < 1) return false;

    Map<ICdfgAttributed.Kind, String> oldAttribs = applyHint(methodName, cCond.getOperands()[0]);
    if (oldAttribs == null) return false;

    visitStatement(stmt.getBody());

    // Restores the map that was in force before the hint, so ops after the loop do not carry the
    // hint's attribute.
    attribs = oldAttribs;
    return true;
  }

  /**
   * Turns the name after "ALT_CUSP_SYNTH::hint_" into an attribute kind by upper-casing it, so
   * hint_delay selects DELAY. It then installs a copy of attribs with that key set to the constant
   * value. The previous map is returned for the caller to restore.
   */
  private Map<ICdfgAttributed.Kind, String> applyHint(String methodName, Expr valueExpr)
  {
    String keyStr = methodName.substring("ALT_CUSP_SYNTH::hint_".length());
    ICdfgAttributed.Kind key = null;
    try
    {
      key = ICdfgAttributed.Kind.valueOf(keyStr.toUpperCase());
    }
    catch(IllegalArgumentException e)
    {
      // Enum valueOf throws IllegalArgumentException for a name with no matching kind, and that is
      // reported as an internal error.
      throw new EPInternalError(methodName + " is not recognised", location);
    }
    String value = visitConstantString(valueExpr);
    // Only string and integer constants can serve as hint values.
    if (value == null) throw new EPInternalError("can't apply hint " + key + " with value " + valueExpr, location);

    Map<ICdfgAttributed.Kind, String> oldAttribs = attribs;
    // Copying, rather than editing, leaves the caller's map and any LValue holding it unchanged.
    attribs = new EnumMap<ICdfgAttributed.Kind, String>(oldAttribs);
    attribs.put(key, value);
    return oldAttribs;
  }

  /**
   * String constants give their stored text and integer constants their decimal form, so 3 gives
   * "3". Any other expression gives null.
   */
  private String visitConstantString(Expr expr)
  {
    if (expr instanceof StringConstantExpr) return pttc.getStringConstantValue((StringConstantExpr)expr);
    if (expr instanceof IntConstantExpr) return Long.toString(((IntConstantExpr)expr).getLongValue());
    return null;
  }

  // ------------------------------------------------------------
  protected void visitReturnStmt(ReturnStmt stmt)
  {
    // Assigns the returned expression to the function's return variable, if there is one, links
    // the current node to the return node, and moves on to a fresh node.
    pushLocation(stmt);

    // Null when the function has no return variable; then only the edge to the return node is
    // made.
    CdfgVariable returnVar = cFunc.getReturnVar();
    if (returnVar != null)
    {
      startStatement();

      LValue var = new SimpleLValue(returnVar);
      Value value = visitExpr(stmt.getExpr());
      tidyTrailingEdge(executeAssign(var, value, false, location));

      endStatement();
    }

    createEdge(cNode, returnNode, ICfgEdgeKind.ALWAYS);

    // Any code after the return starts in a fresh node
    startNewNode();

    popLocation();
  }

  // ------------------------------------------------------------
  protected void visitSwitchStmt(SwitchStmt sStmt)
  {
    // Builds one statement whose root is a SWITCH_TEST op, followed by a node for each clause and
    // an after node. Each clause node is linked to the after node, so one clause does not fall
    // through into the next.
    pushLocation(sStmt);

    startStatement();
    Value cond = visitExpr(sStmt.getExpr());

    ICdfgOp op = cStmt.newOp(attribs);
    op.setClangOp(ClangOpKind.SWITCH_TEST_OP);
    op.setLocation(location);
    // The switch expression must give a Value whose edge can be handed to the test op.
    ICdfgEdge edg = cond.getInEdge();
    edg.changeConsumer(op);
    cStmt.setRootOp(op);

    endStatement();

    // Every case edge leaves from the node where the switch expression ended.
    ICfgNode condEndNode = cNode;

    // The "after" node
    ICfgNode afterNode = cFunc.newCfgNode((Location) null);
    afterNode.setKind(ICfgNodeKind.THREADBODY);
    // Starts as the after node, so when there is no default clause, unmatched values skip the
    // switch.
    ICfgNode defaultNode = afterNode;

    for (SwitchClause clause : sStmt.getClauses())
    {
      // Every clause starts in a fresh node at the switch's location.
      ICfgNode newNode = cFunc.newCfgNode(location);
      newNode.setKind(ICfgNodeKind.THREADBODY);

      cNode = newNode;
      visitStatement(clause.getStmt());

      createEdge(cNode, afterNode, ICfgEdgeKind.ALWAYS);

      // Each non-null constants array goes on one CTRLSWITCH edge. For example, a clause with
      // constants {1, 2} gets one edge carrying both values. A null array marks the default
      // clause.
      long[] constants = clause.getConstants();
      if (constants != null)
      {
        createEdge(condEndNode, newNode, ICfgEdgeKind.CTRLSWITCH, constants);
      }
      else
      {
        defaultNode = newNode;
      }
    }

    // The default edge is added last and carries null constants.
    createEdge(condEndNode, defaultNode, ICfgEdgeKind.CTRLSWITCH, null);

    Stmt switchBody = sStmt.getBody();
    if (switchBody != null)
    {
      // Any remaining body gets its own node, reached through its labels
      startNewNode();
      visitStatement(switchBody);
      // Whatever the remaining body falls through to also ends at the after node.
      createEdge(cNode, afterNode, ICfgEdgeKind.ALWAYS);
    }

    // Move after the switch
    cNode = afterNode;

    popLocation();
  }

  // ------------------------------------------------------
  void visitInitBaseClassStmt(InitBaseClassStmt stmt)
  {
    // Only an initialiser for the direct base sc_core::sc_module is accepted, and it produces
    // nothing. Any other base class stops synthesis.
    if (stmt.getType().getName().equals("sc_core::sc_module")) return;

    throw new EPInternalError("Can't synthesise classes which are not directly derived from sc_module", stmt
        .getLocation());
  }

  // ------------------------------------------------------
  void visitInitFieldStmt(InitFieldStmt stmt)
  {
    // An FU field gets its constructor argument block converted into an init_child call. A
    // variable field gets its initialiser expression evaluated as a statement of its own. Other
    // lookups emit nothing.
    Value field = lookupField(stmt.getField());

    if (field instanceof FUValue)
    {
      FunctionUnit fu = ((FUValue) field).getFu();
      Expr initExpr = stmt.getExpr();

      startStatement();

      executeChildConstructorInit(initExpr, fu);

      endStatement();
      return;
    }
    else if (field instanceof LValue)
    {
      Expr initExpr = stmt.getExpr();

      startStatement();

      Value value = visitExpr(initExpr);
      if (value != null) tidyTrailingEdge(value);

      endStatement();
      return;
    }
  }

  // ------------------------------------------------------------
  private void createEdge(ICfgNode fromNode, ICfgNode toNode, ICfgEdgeKind type, long[] constants)
  {
    // Both ends record the edge, keeping the in-edge counts that removeEmptyNodes relies on in
    // step with the out-edges.
    ICfgEdge edge = new CfgEdge(fromNode, toNode, type, constants);
    fromNode.addOutEdge(edge);
    toNode.addInEdge(edge);
  }

  // ------------------------------------------------------------
  private void createEdge(ICfgNode fromNode, ICfgNode toNode, ICfgEdgeKind type)
  {
    ICfgEdge edge = new CfgEdge(fromNode, toNode, type);
    fromNode.addOutEdge(edge);
    toNode.addInEdge(edge);
  }

  // ------------------------------------------------------------
  private void buildConditionOp(Expr expr)
  {
    // Puts the test in a statement of its own with a TEST op at its root. If the expression built
    // extra nodes, cNode ends at the node that holds this statement.
    pushLocation(expr);
    startStatement();

    Value cond = visitExpr(expr);
    setJumpCondition(cond);

    endStatement();

    popLocation();
  }

  /**
   * The TEST op takes the condition's edge as its only input and becomes the statement's root. val
   * must yield a non-null edge.
   */
  private void setJumpCondition(Value val)
  {
    ICdfgOp op = cStmt.newOp(attribs);
    op.setClangOp(ClangOpKind.TEST_OP_NAME);
    op.setLocation(location);
    ICdfgEdge edg = val.getInEdge();
    edg.changeConsumer(op);
    cStmt.setRootOp(op);

  }

  /**
   * Evaluates an expression for its effects as one statement. A DELAY attribute is taken out of
   * attribs before any op is built and is applied to the statement as a forced delay. Because the
   * removal changes the map in place, only the first expression statement built under a given map
   * sees the DELAY value.
   */
  private void buildExpressionOp(Expr expr)
  {
    pushLocation(expr);
    
    String delayAttrib = attribs.get(ICdfgAttributed.Kind.DELAY);
    if (delayAttrib != null) attribs.remove(ICdfgAttributed.Kind.DELAY);

    startStatement();

    Value object = visitExpr(expr);

    if (delayAttrib != null)
    {
      try 
      {  
        // A delay that is not a number, such as "abc", is silently ignored.
        int delay = Integer.parseInt(delayAttrib);
        cStmt.setForcedDelay(delay);
      } catch (NumberFormatException e) {} 
    }  
    if (object != null) tidyTrailingEdge(object);

    endStatement();

    popLocation();
  }

  /**
   * A Value's getInEdge creates a fresh edge produced by its final op. That op becomes the
   * statement's root, and the edge loses its producer so the statement does not end in an unused
   * output. Values whose edge is null or has no producer leave the statement unchanged.
   */
  private void tidyTrailingEdge(Value value)
  {
    ICdfgEdge edge = value != null ? value.getInEdge() : null;
    if (edge != null && edge.getProducer() != null)
    {
      cStmt.setRootOp(edge.getProducer());
      edge.changeProducer(null);
    }
  }

  // ------------------------------------------------------------
  private void startStatement()
  {
    // At most one statement is open at a time; an unfinished one is closed, and dropped if empty,
    // before the new one is opened in cNode.
    endStatement();
    cStmt = cNode.newStmt(location);
  }

  /**
   * A statement that gathered no ops is removed from cNode, which must still be the node it was
   * created in.
   */
  private void endStatement()
  {
    if (cStmt != null)
    {
      // Remove empty statements
      if (cStmt.getOps().length == 0)
      {
        cNode.removeStmt(cStmt);
      }
      cStmt = null;
    }
  }

  // ------------------------------------------------------------
  @Override
  public ICdfgOp createOp()
  {
    // ICreateOp hook. It needs an open statement and gives the op the current attributes and
    // location.
    ICdfgOp op = cStmt.newOp(attribs);
    op.setLocation(location);
    return op;
  }

  // ------------------------------------------------------------
  protected void visitExprStmt(ExprStmt exprStmt)
  {
    // Wraps the statement's location around the expression statement built by buildExpressionOp.
    pushLocation(exprStmt);
    Expr expr = exprStmt.getExpr();

    buildExpressionOp(expr);

    popLocation();
  }

  // ------------------------------------------------------------
  protected Value visitSpecialOperation(OperationExpr expr)
  {
    // Lowers &&, || and ?: into control flow. A condition node branches to one or two nodes, each
    // assigning a temporary, and an after node then reads the temporary. The statement that was
    // being built is taken out of its node and reattached to the after node, so the enclosing
    // expression finishes once the branches have joined.
    pushLocation(expr);

    OperationExpr.Kind kind = expr.getKind();
    Expr operands[] = expr.getOperands();

    ICdfgStmt partialStmt = cStmt;
    cStmt = null;
    // The ops already in the partial statement belong to the enclosing expression, which can only
    // complete after the branches.
    cNode.removeStmt(partialStmt);
    startStatement();

    Value cond = visitExpr(operands[0]);

    LValue var = null;
    // For && and ||, the left operand is first stored in a bool temporary, and that store is the
    // jump test. When the right side is skipped, the result is then already the left value: for a
    // && b with a false, the false edge goes straight to the after node and the temporary holds
    // false.
    if (kind == OperationExpr.Kind.LOR || kind == OperationExpr.Kind.LAND)
    {
      BasicType boolType = TypeUtils.getBoolType();
      var = createTempVar(boolType, "cond");
      cond = executeAssign(var, cond, false, location);

      setJumpCondition(cond);
    }

    endStatement();

    ICfgNode condEndNode = cNode;

    ICfgNode thenStartNode = null;
    ICfgNode thenEndNode = null;
    // && evaluates its right operand only on the true edge, and ?: places its second operand
    // there.
    if (kind == OperationExpr.Kind.LAND || kind == OperationExpr.Kind.QUESTION)
    {
      thenStartNode = cFunc.newCfgNode(location);
      thenStartNode.setKind(ICfgNodeKind.THREADBODY);
      cNode = thenStartNode;

      startStatement();

      Value edge = visitExpr(operands[1]);
      if (kind == OperationExpr.Kind.QUESTION)
      {
        // ?: gets a temporary of the expression's own type, named from "qcolon".
        CdfgType type = TypeUtils.getType(expr.getType(), pttc);
        var = createTempVar(type, "qcolon");
      }
      edge = executeAssign(var, edge, false, location);
      tidyTrailingEdge(edge);

      endStatement();

      thenEndNode = cNode;
    }

    ICfgNode elseStartNode = null;
    ICfgNode elseEndNode = null;
    // || evaluates its right operand only on the false edge, and ?: places its third operand
    // there.
    if (kind == OperationExpr.Kind.LOR || kind == OperationExpr.Kind.QUESTION)
    {
      elseStartNode = cFunc.newCfgNode(location);
      elseStartNode.setKind(ICfgNodeKind.THREADBODY);
      cNode = elseStartNode;

      startStatement();

      Value edge = visitExpr(kind == OperationExpr.Kind.LOR ? operands[1] : operands[2]);
      edge = executeAssign(var, edge, false, location);
      tidyTrailingEdge(edge);

      endStatement();

      elseEndNode = cNode;
    }

    // The "after" node

    ICfgNode afterNode = cFunc.newCfgNode((Location) null);
    afterNode.setKind(ICfgNodeKind.THREADBODY);

    // A missing branch sends that edge straight to the after node. For a || b the true edge goes
    // to the after node and the false edge evaluates b.
    ICfgNode thenDest = (thenStartNode != null) ? thenStartNode : afterNode;
    ICfgNode elseDest = (elseStartNode != null) ? elseStartNode : afterNode;

    createEdge(condEndNode, thenDest, ICfgEdgeKind.CTRLTRUE);
    createEdge(condEndNode, elseDest, ICfgEdgeKind.CTRLFALSE);

    if (thenStartNode != null)
    {
      createEdge(thenEndNode, afterNode, ICfgEdgeKind.ALWAYS);
    }
    if (elseStartNode != null)
    {
      createEdge(elseEndNode, afterNode, ICfgEdgeKind.ALWAYS);
    }

    cNode = afterNode;
    // The partial statement moves into the after node and becomes current again, so later ops of
    // the enclosing expression land after the branches.
    afterNode.addStmt(partialStmt);
    cStmt = partialStmt;

    // The result reads the temporary that every path has assigned.
    Value rc = new RValue(var.getVar(), location, attribs);

    popLocation();
    return rc;
  }

  private LValue createTempVar(CdfgType type, String varName)
  {
    varName = varName + pttc.getUniqueSuffix();
    if (location != null && location.line > 0)
    {
      varName += ("_line" + location.line);
    }

    CdfgVariable var = new CdfgVariable(varName, type);
    return new SimpleLValue(var);
  }

  /**
   * LValue for a whole variable, with no parent.
   */
  public class SimpleLValue extends LValue
  {
    private final CdfgVariable var;

    SimpleLValue(CdfgVariable var)
    {
      super(null);
      this.var = var;
    }

    @Override
    public CdfgVariable getVar()
    {
      return var;
    }

    @Override
    ICdfgEdge getInEdge()
    {
      // Every call builds a new edge that reads the variable with the attributes captured at
      // construction, so a value used twice reads the variable twice.
      return createEdge(var, EdgConvertVisitor.this.location, lvAttribs);
    }

    @Override
    public String toString()
    {
      return var == null ? "<null>" : var.toString();
    }

  }

  /**
   * Element reference. Nested subscripts are flattened: the parent is always the non-array base,
   * and the indices pile up in order. For example, a[i][j] becomes a base of a with indices [i,
   * j].
   */
  public class ArrayLValue extends LValue
  {
    private List<Value> arrayIndices = new ArrayList<Value>();
    private String port = null;

    public ArrayLValue(LValue parent, Value arrayIndex)
    {
      // When the parent is itself an array element, its parent and index list are adopted, and
      // this value's index is added after them.
      super((parent instanceof ArrayLValue) ? parent.getParent() : parent);

      if (parent instanceof ArrayLValue)
      {
        arrayIndices.addAll(((ArrayLValue) parent).arrayIndices);
      }

      arrayIndices.add(arrayIndex);

      // The PORT attribute is captured when the element is built. When it is absent, an array
      // parent's port is kept.
      port = EdgConvertVisitor.this.attribs.get(ICdfgAttributed.Kind.PORT);
      if (port == null && parent instanceof ArrayLValue)
      {
        port = ((ArrayLValue) parent).port;
      }
    }

    @Override
    public CdfgVariable getVar()
    {
      return parent.getVar();
    }

    public Collection<Value> getIndices()
    {
      return arrayIndices;
    }

    @Override
    ICdfgEdge getInEdge()
    {
      // Every read builds a new ARRAY_READ op in the open statement. Its inputs are a MEM edge
      // from the variable followed by one edge per index, and its result is the element value.
      ICdfgOp readOp = EdgConvertVisitor.this.cStmt.newOp(lvAttribs);
      readOp.setLocation(EdgConvertVisitor.this.location);

      // Gathers indices through the whole parent chain, so casts between subscripts still
      // contribute their inner indices.
      LinkedList<Value> allIndices = EdgConvertVisitor.this.getArrayIndices(this);

      FunctionUnit varFU = getVar().getBoundFU();
      // With a port the op name gets "_port" and the port added, so port "1" gives the ARRAY_READ
      // name followed by "_port1".
      if (port != null)
        readOp.setClangOp(ClangOpKind.ARRAY_READ, ClangOpKind.ARRAY_READ.getName() + "_port" + port);
      else
        readOp.setClangOp(ClangOpKind.ARRAY_READ);
      readOp.setBoundFU(varFU);

      new CdfgEdge(getVar(), readOp, readOp.getLocation()).setKind(ICdfgEdgeKind.MEM);
      for (Value index : allIndices)
      {
        index.getInEdge().changeConsumer(readOp);
      }

      return createEdge(readOp, EdgConvertVisitor.this.location, lvAttribs);
    }

    @Override
    public String toString()
    {
      return (parent == null ? "<null>" : parent.toString()) + arrayIndices.toString();
    }

  }

  /**
   * Walks from the given value to the root of its parent chain, inserting each ArrayLValue's
   * indices at the front, so outer subscripts come first in the result.
   */
  private LinkedList<Value> getArrayIndices(LValue lv){
    LinkedList<Value> allIndices = new LinkedList<Value>();

    for (; lv != null; lv = lv.getParent())
    {
      if (lv instanceof ArrayLValue)
      {
        ArrayLValue aLv = (ArrayLValue) lv;
        allIndices.addAll(0, aLv.arrayIndices);
      }
    }
    return allIndices;
  }
  public LValue createCastLValue(LValue value, CdfgType toType)
  {
    return new CastLValue(value, toType);
  }

  /**
   * LValue whose casts are held back until it is read. Assignments through it strip the casts and
   * write the variable itself.
   */
  public class CastLValue extends LValue
  {
    /**
     * Holds the parent's recorded types, if the parent is a CastLValue, followed by this value's
     * type.
     */
    private List<CdfgType> toTypes = new ArrayList<CdfgType>();

    private CastLValue(LValue parent, CdfgType toType)
    {
      super(parent);
      if (parent instanceof CastLValue)
      {
        CastLValue cParent = (CastLValue) parent;
        toTypes.addAll(cParent.toTypes);
      }

      toTypes.add(toType);
    }

    @Override
    public CdfgVariable getVar()
    {
      return parent.getVar();
    }

    @Override
    ICdfgEdge getInEdge()
    {
      // Wraps the parent's value in one CAST_BY_NAME op per recorded type, in order. The stage
      // number set on this value is copied to the last cast so it reaches the edge produced.
      Value castInput = parent;
      for (CdfgType toType : toTypes)
      {
        castInput = EdgConvertVisitor.this.makeCast(castInput, toType);
      }
      castInput.stageNumber = stageNumber;

      return castInput.getInEdge();
    }

  }

  /**
   * Base of assignable values. getVar names the variable written, and the parent links subscripts
   * and casts back to the base value.
   */
  public abstract class LValue extends Value
  {
    protected final LValue parent;
    protected Map<ICdfgAttributed.Kind, String> lvAttribs;

    LValue(LValue parent)
    {
      this.parent = parent;
      // Edges and read ops built later by getInEdge use the attributes in force where the LValue
      // appeared, not those in force at the read.
      lvAttribs = EdgConvertVisitor.this.attribs;
    }

    @Override
    boolean isLValue()
    {
      return true;
    }

    public LValue getParent()
    {
      return parent;
    }

    public abstract CdfgVariable getVar();
  }

  /**
   * Stands for the this object. It has no variable and no edge, so addChildren rejects it as an
   * operand and tidyTrailingEdge ignores it.
   */
  public class ThisValue extends SimpleLValue
  {
    ThisValue()
    {
      super(null);
    }

    @Override
    ICdfgEdge getInEdge()
    {
      return null;
    }
  }

  // ------------------------------------------------------------
  protected Value visitOperationExpr(OperationExpr expr)
  {
    // Field accesses and pointer assignments return before the location is popped, while every
    // other kind falls through to the shared pop at the end.
    Value rc = null;

    Expr operands[] = expr.getOperands();

    pushLocation(expr);

    switch (expr.getKind())
    {
    case PASSIGN: // Pointer assignment
      return executeMemberAssign(expr);
    // Accepts three field shapes: this->field, a field reached from this through base-class casts,
    // and a port of a child FU. Anything else fails.
    case FIELD:
    {
      // port projection, reads
      if (operands.length == 2 // Field dereference
          && operands[1] instanceof StoragePlaceExpr //
          && ((StoragePlaceExpr) operands[1]).getStoragePlace() instanceof Field)
      {
        Expr base = operands[0];
        Field field = (Field) ((StoragePlaceExpr) operands[1]).getStoragePlace();

        boolean baseCast = false;
        boolean deref = false;

        // Peels every base-class cast and records whether one was present.
        while (base instanceof OperationExpr
            && ((OperationExpr) base).getKind() == OperationExpr.Kind.BASE_CLASS_CAST)
        {
          base = ((OperationExpr) base).getOperands()[0];
          baseCast = true;
        }

        // At most one dereference is peeled after the casts.
        if (base instanceof OperationExpr && ((OperationExpr) base).getKind() == OperationExpr.Kind.DEREF)
        {
          base = ((OperationExpr) base).getOperands()[0];
          deref = true;
        }

        if (base instanceof StoragePlaceExpr)
        {
          StoragePlace storagePlace = ((StoragePlaceExpr) base).getStoragePlace();
          if (storagePlace instanceof Variable)
          {
            Variable variable = (Variable) storagePlace;
            if (variable.isThis())
            {
              // A field reached through a base-class cast becomes a special value named after the
              // field. For example, a field named clk gives SpecialValue.create("clk").
              if (baseCast)
              {
                // this->sc_core::sc_module::<thing>
                // == use special value of the field name

                return SpecialValue.create(field.getName());
              }
              else
              {
                // this-><field> == the field

                Value value = lookupField(field);
                // A field missing from fieldMap falls through to the child-FU check and then to
                // the error below.
                if (value != null) return value;
              }
            }
          }
        }

        if (base instanceof OperationExpr && ((OperationExpr) base).getKind() == OperationExpr.Kind.FIELD)
        {
          // this->someFU->thing == create the FU field

          Value member = visitOperationExpr((OperationExpr) base);

          // Only an FU member can provide a child port. When a dereference was peeled, a zero
          // constant is passed as the index, and otherwise null is.
          if (member instanceof FUValue)
          {
            FUValue fuMember = (FUValue) member;
            Value zero = makeConstantEdge("0");
            return createChildField(fuMember, field, deref ? zero : null);
          }
        }
      }

      throw new EPInternalError("Can't synthesise field reference " + expr.toString(), location);
    }
    case DYNINIT_CONSTRUCT:
      rc = executeDyninitConstruct(expr);
      break;
    case DYNINIT_CONSTANT:
    case DYNINIT_AGGREGATE:
      rc = executeDyninitAggregate(expr);
      break;
    default:
      // Any other kind evaluates every operand left to right and then maps the kind to an op.
      rc = executeOperation(expr, expr.getKind(), evaluateOperands(expr));
      break;
    }

    popLocation();
    return rc;
  }

  /**
   * Values are in operand order. A null operand fails in visitExpr.
   */
  protected List<Value> evaluateOperands(OpExpr expr)
  {
    Expr operands[] = expr.getOperands();

    List<Value> opResults = new ArrayList<Value>(operands.length);
    for (int i = 0; i < operands.length; i++)
    {
      opResults.add(visitExpr(operands[i]));
    }
    return opResults;

  }

  /**
    * Return the value of a known field, or null if there is none
    */
  private Value lookupField(StoragePlace place)
  {
    // fieldMap holds either a FunctionUnit or a CdfgVariable per place. A new wrapper is returned
    // on every call, and null means the place is unknown.
    Object localField = pttc.fieldMap.get(place);
    if (localField instanceof FunctionUnit)
    {
      return new FUValue((FunctionUnit) localField);
    }
    else if (localField instanceof CdfgVariable)
    {
      return new SimpleLValue((CdfgVariable) localField);
    }
    else
    {
      return null;
    }
  }

  /**
    * Create/return a field representing a child port of a child FU
    */
  private Value createChildField(FUValue child, Field port, Value index)
  {
    // Child ports are cached in pttc by child, port and index, so a repeated reference gets the
    // cached ChildPortValue.
    Triple<FUValue, Field, Value> place = new Triple<FUValue, Field, Value>(child, port, index);
    Value value = pttc.childFieldMap.get(place);
    if (value == null)
    {
      value = new ChildPortValue(pttc, child.getFu(), port, index);
      pttc.childFieldMap.put(place, value);
    }
    return value;
  }

  /**
   * operands[0] is the object being built, or null for a temporary, operands[1] is the constructor
   * routine, and the rest are its arguments. sc_dt types are lowered to zero, width or
   * cast-and-assign ops. Child module constructors return their arguments as a MultiValue,
   * sc_module_name passes its argument through, and any other case gives null.
   */
  private Value executeDyninitConstruct(OperationExpr expr)
  {
    Expr operands[] = expr.getOperands();

    LValue varId = null;
    // Non-null only when the constructor is that of an sc_dt type with known type information.
    BasicType.Kind basicType = isSystemcCtor(operands[1]);
    Type exprType = expr.getType();

    if (basicType != null)
    {
      if (operands[0] != null)
      {
        // The target must evaluate to an LValue, or the cast throws ClassCastException.
        varId = (LValue) visitExpr(operands[0]);
        // Uses the variable's declared type when the expression has none.
        if (exprType == null && operands[0] instanceof StoragePlaceExpr)
          {
          exprType = ((StoragePlaceExpr) operands[0]).getType();
          }
        }

      // For fixed-point types a trailing observer pointer is not counted, so a constructor call
      // with an observer counts as one without it.
      int operandLength = stripObserverOperands(basicType, operands);

      // Default construction, as in sc_uint<10> i;, assigns the constant 0.
      if (operandLength == 2)
      {
        // Instantiate, e.g. sc_uint<10> i;

        if (basicType != null)
        {
          Value rc = makeConstantEdge("0");

          if (varId != null)
          {
            FunctionUnit varFU = varId.getVar().getBoundFU();

            // A variable bound to an FU is assigned only if that FU offers an ASSIGN method.
            // Otherwise the zero constant is returned unassigned.
            if (varFU == null || varFU.findMethod(ClangOpKind.ASSIGN.getName()) != null)
            {
              rc = executeAssign(varId, rc, false, location);
            }
          }

          return rc;
        }
      }
      else if (operandLength == 3)
      {
        // For sc_unsigned the single argument feeds a SET_TYPE_WIDTH op that targets the variable,
        // rather than an assignment.
        if (isUnboundedBaseType(operands[1]))
        {
          // Emit operation for integers with run-time widths

          Value rc = visitExpr(operands[2]);

          if (varId == null)
          {
            // A temporary of such a type is replaced by the constant 0, with a warning.
            log.warning("Temporary " + operands[1].toString() + " constructed will have value zero", location);

            return makeConstantEdge("0");
          }
          else
          {

            ICdfgOp setWidthOp = cStmt.newOp(attribs);
            setWidthOp.setLocation(location);
            setWidthOp.setClangOp(ClangOpKind.SET_TYPE_WIDTH);
            setWidthOp.setTarget(varId.getVar());
            rc.getInEdge().changeConsumer(setWidthOp);

            return new RValue(setWidthOp, location, attribs);
          }
        }
        else
        {
          // Instantiate and initialise, e.g. sc_uint<10> i(2); the value
          // is cast to the constructed type and then assigned.

          Value rc = visitExpr(operands[2]);
          if (rc != null)
          {
            Type inType = operands[2].getType();

            // isSystemcCtor has already shown operands[1] to be a RoutineExpr.
            ParsedMethod method = ((RoutineExpr) operands[1]).getRoutine();
            // For a constructor, the target type is the class that declares it.
            if (method.isConstructor())
              exprType = method.getModule();

            if (inType != null && exprType != null)
            {
              // The pointer is kept on the output type, so reference types are not stripped here.
              rc = makeCast(rc, exprType, false);
            }
          }

          if (varId != null)
          {
            rc = executeAssign(varId, rc, false, location);
          }

          return rc;
        }
      }
    }
    else
    {
      // A module whose direct base is sc_core::sc_module: its constructor arguments, from
      // operands[2] on, are collected for executeChildConstructorInit.
      if (isChildModuleConstructor(exprType))
      {
        List<Value> opResults = new ArrayList<Value>();

        for (int i = 2; i < operands.length; i++)
        {
          Value arg = visitExpr(operands[i]);
          opResults.add(arg);
        }

        return new MultiValue(Collections.unmodifiableList(opResults));
      }
      else if (isScModuleName(operands[1]))
      {
        // The module name is passed through as is
        return visitExpr(operands[2]);
      }
    }

    // Reached for sc_dt constructors with more than three counted operands, and for other
    // constructors that match none of the cases.
    return null;
  }

  // Types whose width is set at run time
  private static final Set<String> unboundedTypes = new HashSet<String>();
  /**
   * Names compared against the last "::" segment of a constructor's name.
   */
  static
  {
    unboundedTypes.add("sc_unsigned");
  }

  /**
   * Callee names starting with any of these prefixes count as library functions in executeCallOp.
   */
  private static final String specialPrefix[] = { "std::", "sc_core::", "sc_dt::", "ALT_CUSP_SC_DT::",
      "sc_port_b::" };

  /**
   * Compares the part after the last "::" with unboundedTypes. For example,
   * "sc_dt::sc_unsigned::sc_unsigned" gives "sc_unsigned", which matches. A name without "::", or
   * one starting with it, gives false.
   */
  private boolean isUnboundedBaseType(Expr expr)
  {
    if (expr instanceof RoutineExpr)
    {
      RoutineExpr routineExpr = (RoutineExpr) expr;

      ParsedMethod method = routineExpr.getRoutine();
      String name = method.getName();
      int index = name.lastIndexOf("::");

      if (index <= 0) return false;

      String subtype = name.substring(index + 2);

      return unboundedTypes.contains(subtype);
    }
    return false;
  }

  /**
   * True when any direct base class is named "sc_core::sc_module"; indirect bases are not
   * searched.
   */
  private boolean isChildModuleConstructor(Type type)
  {
    if (type instanceof ClassStructType)
    {
      ClassStructType classStruct = (ClassStructType) type;
      for (ClassStructType superClass : classStruct.getBaseClasses())
      {
        if (superClass.getName().equals("sc_core::sc_module"))
        {
          // This is the constructor of a child module
          return true;
        }
      }
    }
    return false;
  }

  // Initialise an array from an aggregate constant, using flat array initialisation
  private void executeAggregateConstant(LValue varId, AggregateConstantExpr expr)
    {
    // Stores each value in row-major order. currentArrayType and currentIndex track the innermost
    // dimension in use, and the two stacks hold the outer dimensions and the positions within
    // them.
    CdfgType topType = varId.getVar().getType();

    if (!(topType instanceof CdfgArrayType))
      {
      log.severe("Assigning an aggregate expression to a non-array is not allowed.", location);
      }

    int currentIndex = 0;
    CdfgArrayType currentArrayType = (CdfgArrayType) topType;

    // When the target is already an element, as in a nested bracketed call, one array level is
    // skipped for each index applied. For example, target a[1] of int a[2][2] starts at int[2].
    if (varId instanceof ArrayLValue)
      {
      ArrayLValue varArray = (ArrayLValue) varId;

      for (Value index : varArray.getIndices())
      {
        currentArrayType = (CdfgArrayType) currentArrayType.getComponent();
      }
    }

    // The stacks record the enclosing array types and indices while
    // descending into a multi-dimensional array.
    LinkedList<CdfgArrayType> arrayTypeStack = new LinkedList<CdfgArrayType>();
    LinkedList<Integer> indexStack = new LinkedList<Integer>();

    for (Expr value : expr.getValues())
      {
      // A plain value fills one element, while a repeat expression fills getRepeat() elements with
      // the same value.
      int repeatCount = 1;

      if (value instanceof RepeatConstantExpr)
      {
        RepeatConstantExpr repeatExpr = (RepeatConstantExpr) value;
        value = repeatExpr.getExpr();
        repeatCount = repeatExpr.getRepeat();
        // A negative limit means no limit. A count over the limit stops the whole initialisation,
        // but elements already stored stay stored. For example, a limit of 100 with a repeat of
        // 1024 warns and returns.
        if (maximumRepeatForInitialisation >= 0 && repeatCount > maximumRepeatForInitialisation)
        {
          log.warning("Skipping initialisation of array " + varId.getVar() + " because it has a repeat count of "
              + repeatCount + " and the limit is " + maximumRepeatForInitialisation,
              varId.getVar().getLocation());
          return;
        }
      }

      Value initValue = null;

      // Integer and double constants and DYNINIT_CONSTRUCT expressions give a value here. Other
      // kinds leave initValue null.
      if (value instanceof IntConstantExpr)
      {
        initValue = visitExpr(value);
      }
      else if (value instanceof DoubleConstantExpr)
      {
        initValue = visitExpr(value);
      }
      else if (value instanceof OperationExpr)
      {
        OperationExpr oInit = (OperationExpr)value;
        if (oInit.getKind() == OperationExpr.Kind.DYNINIT_CONSTRUCT)
        {
          initValue = executeDyninitConstruct(oInit);
        }
      }

      // Runs repeatCount times, so a repeat of 3 stores the value in 3 consecutive elements. Each
      // store calls getInEdge again and gets a fresh edge.
      while (--repeatCount >= 0)
      {
        LValue element = varId;

        // Rebuilds the element reference from the outer positions on the stack, followed by the
        // current index.
        for (int index : indexStack)
        {
          Value elementIndexValue = makeConstantEdgeValue(VariantNumber.fromLong(index), location, attribs);
          element = new ArrayLValue(element, elementIndexValue);
        }

        Value currentIndexValue = makeConstantEdgeValue(VariantNumber.fromLong(currentIndex), location, attribs);
        element = new ArrayLValue(element, currentIndexValue);

        // In certain cases of an array assignment, values are enclosed by
        // curly brackets, which means the corresponding value is another
        // aggregate constant.
      if (!(value instanceof AggregateConstantExpr))
      {
          // A scalar is stored in the first innermost element below the current position. For int
          // a[2][2] with flat values 1, 2, 3, 4, the first value descends from a[0] to a[0][0],
          // with position 0 of the outer dimension pushed, and is stored there.
          while (true)
          {
            CdfgType elementType = currentArrayType.getComponent();

            if (elementType instanceof CdfgArrayType)
            {
              // Dig deeper for an innermost array/value
              arrayTypeStack.add(currentArrayType);
              indexStack.add(currentIndex);
              currentArrayType = (CdfgArrayType) elementType;
              currentIndex = 0;

              currentIndexValue = makeConstantEdgeValue(VariantNumber.fromLong(currentIndex), location, attribs);
              element = new ArrayLValue(element, currentIndexValue);
            }
            else
            {
              // The store is an init when the variable is constant and an assignment otherwise.
              // Each element gets a statement of its own, opened straight after the store.
              tidyTrailingEdge(executeAssign(element, initValue, element.getVar().isConstant(), location));
              startStatement();
              break;
            }
          }
        }
        else
        {
          // A bracketed initialiser is only allowed at the top level
          if (!arrayTypeStack.isEmpty())
          {
            // A bracketed value found after the flat walk has descended into an inner dimension is
            // rejected.
            log.severe("Bracketed initialiser is not allowed in flat array initialisation.");
          }
          else
          {
            // An aggregate constant within an array aggregate constant
            executeAggregateConstant(element, (AggregateConstantExpr) value);
          }
        }

        // Move to the next element
        while (true)
        {
          // Advances to the next element and carries into outer dimensions. Continuing the int
          // a[2][2] example, after a[0][1] the index reaches 2, outer position 0 is restored and
          // advanced to 1, and the next value descends to a[1][0]. After a[1][1] both dimensions
          // are exhausted and the method returns.
          currentIndex++;

          if (currentIndex >= currentArrayType.getCount())
          {
            // Reaching the end of dimension indicated by the current
            // index
            if (arrayTypeStack.isEmpty())
            {
              // All dimensions done
              return;
            }
            else
            {
              // Back up to previous dimension
              currentArrayType = arrayTypeStack.removeLast();
              // The restored position is advanced by the next pass of this loop.
              currentIndex = indexStack.removeLast();
            }
          }
          else
          {
            break;
          }
        }
      }
    }
  }

  /**
   * Handles a declaration initialised from a constant. A target that evaluates to null or to an FU
   * produces nothing, and any other non-LValue target is an internal error.
   */
  private Value executeDyninitAggregate(OperationExpr expr)
  {
    Expr operands[] = expr.getOperands();

    LValue varId = null;

    if (operands[0] != null)
    {
      Value varValue = visitExpr(operands[0]);
      if (varValue == null) return null;

      if (varValue instanceof FUValue) return null;

      if (!(varValue instanceof LValue))
      {
        throw new EPInternalError(varValue + " is of an unexpected type.",expr.getLocation());
      }

      varId = (LValue)varValue;
    }

    // For example, unsigned char i = 2; evaluates the constant and assigns it.
    if (operands[1] instanceof IntConstantExpr)
    {
      // Instantiate and initialise, e.g. unsigned char i = 2;

      Value rc = visitExpr(operands[1]);

      if (varId != null)
      {
        rc = executeAssign(varId, rc, false, location);
      }

      return rc;
    }
    else if (operands[1] instanceof AggregateConstantExpr)
    {
      // Instantiate and initialise, e.g. int i[2][2] = {{0x2}}
      // i.e array initialisation.

      AggregateConstantExpr init = (AggregateConstantExpr) operands[1];

      // Array initialisation emits its own statements and leaves no value to return.
      executeAggregateConstant(varId, init);

      return null;
    }

    throw new EPInternalError("Can't synthesise dyninit " + expr.toString(), expr.getLocation());
  }

  /**
   * Returns the number of operands to count; the array itself is unchanged. For sc_fixed and
   * sc_ufixed with three or more operands, a final integer constant whose type points to
   * sc_dt::sc_fxnum_observer is left out, so 3 operands count as 2.
   */
  private int stripObserverOperands(BasicType.Kind basicType, Expr[] operands)
  {
    int operandLength = operands.length;

    if (basicType == BasicType.Kind.SC_FIXED || basicType == BasicType.Kind.SC_UFIXED)
    {
      if (operandLength >= 3)
      {
        Expr lastOperand = operands[operandLength - 1];

        if (lastOperand instanceof IntConstantExpr)
        {
          IntConstantExpr icInitVal = (IntConstantExpr) lastOperand;
          if (icInitVal.getType() instanceof PointerType)
          {
            PointerType pointed = (PointerType) icInitVal.getType();
            if (pointed.getPointed() instanceof ClassStructType)
            {
              ClassStructType csType = (ClassStructType) pointed.getPointed();
              if (csType.getName().equals("sc_dt::sc_fxnum_observer"))
              {
                operandLength--;
              }
            }
          }
        }
      }
    }
    return operandLength;
  }

  /**
   * Maps an operation kind to ops over operands that are already evaluated. Field, dyninit and
   * static-member kinds must have been handled elsewhere, and kinds without a mapping fail.
   */
  private Value executeOperation(OperationExpr expr, OperationExpr.Kind kind, List<Value> opResults)
  {

    switch (kind)
    {
    case LAND:
    case LOR:
    case QUESTION:
      // At this point && , || and ?: become single ops over operands that are all evaluated, with
      // no branching.
      if (kind == OperationExpr.Kind.LAND)
        return executeOperatorOp(ClangOpKind.LAND, null, opResults, false);
      if (kind == OperationExpr.Kind.LOR)
        return executeOperatorOp(ClangOpKind.LOR, null, opResults, false);
      return executeOperatorOp(ClangOpKind.TERNARY, null, opResults, false);
    case FIELD: // should be handled in visitOperationExpr to handle child
      // modules
    case DYNINIT_CONSTRUCT: // should be handled in visitOperationExpr
    case DYNINIT_CONSTANT: // should be handled in visitOperationExpr
    case DYNINIT_AGGREGATE: // should be handled in visitOperationExpr
      throw new EPInternalError("Should not be here", location);
    // A dereference gives its operand's value unchanged.
    case DEREF:
      assert opResults.size() == 1;
      return opResults.get(0);
    case INEGATE:
      return executeOperatorOp(ClangOpKind.NEGATE, null, opResults, false);
    case LNOT:
      return executeOperatorOp(ClangOpKind.LNOT, null, opResults, false);
    case CAST:
      assert opResults.size() == 1;

      if (opResults.get(0) instanceof FUValue)
      {
        // Don't let pointers to FUs get cast
        return opResults.get(0);
      }
      else
      {
        return executeCastOp(expr, opResults.get(0), false);
      }
    // Base-class casts give their operand unchanged.
    case BASE_CLASS_CAST:
      return opResults.get(0);
    case BOOL_CAST:
      return executeCastOp(expr, opResults.get(0), false);
    case COMPLEMENT:
      return executeOperatorOp(ClangOpKind.BNOT, null, opResults, false);
    case IPOST_INCR:
      return executeOperatorOp(ClangOpKind.INCREMENT_POST, null, opResults, false);
    case IPOST_DECR:
      return executeOperatorOp(ClangOpKind.DECREMENT_POST, null, opResults, false);
    case IPRE_INCR:
      return executeOperatorOp(ClangOpKind.INCREMENT_PRE, null, opResults, false);
    case IPRE_DECR:
      return executeOperatorOp(ClangOpKind.DECREMENT_PRE, null, opResults, false);
    case IADD:
      // Arithmetic results are wrapped in a PROMOTE_USUAL op, so a + b becomes
      // PROMOTE_USUAL(ADD(a, b)). Comparisons get no promotion, and shifts use PROMOTE_LEFT.
      return executeArithmeticOp(ClangOpKind.ADD, opResults, ClangOpKind.PROMOTE_USUAL, true);
    case ISUBTRACT:
      return executeArithmeticOp(ClangOpKind.SUB, opResults, ClangOpKind.PROMOTE_USUAL, true);
    case IMULTIPLY:
      return executeArithmeticOp(ClangOpKind.MULT, opResults, ClangOpKind.PROMOTE_USUAL, true);
    case IDIVIDE:
      return executeArithmeticOp(ClangOpKind.DIV, opResults, ClangOpKind.PROMOTE_USUAL, true);
    case IEQ:
      return executeArithmeticOp(ClangOpKind.EQ, opResults, null, false);
    case INE:
      return executeArithmeticOp(ClangOpKind.NE, opResults, null, false);
    case IGT:
      return executeArithmeticOp(ClangOpKind.GT, opResults, null, false);
    case ILT:
      return executeArithmeticOp(ClangOpKind.LT, opResults, null, false);
    case IGE:
      return executeArithmeticOp(ClangOpKind.GTE, opResults, null, false);
    case ILE:
      return executeArithmeticOp(ClangOpKind.LTE, opResults, null, false);
    case IGNU_MIN:
      return executeOperatorOp(ClangOpKind.MIN, null, opResults, false);
    case IGNU_MAX:
      return executeOperatorOp(ClangOpKind.MAX, null, opResults, false);
    // Both assignment kinds take the first operand as the target, which must evaluate to an
    // LValue.
    case IASSIGN:
    case ASSIGN:
      // Processes operands of the form "LHS = RHS"
      return executeOperatorOp(ClangOpKind.ASSIGN, opResults);
    case REMAINDER:
      return executeArithmeticOp(ClangOpKind.MOD, opResults, ClangOpKind.PROMOTE_USUAL, true);
    // A subscript on a variable gives an array element, and a subscript on an FU gives an indexed
    // FUValue. Any other base breaks out of the switch and fails below.
    case PADD_SUBSC:
    case SUBSCRIPT:
      if (opResults.size() == 2)
      {
        if (opResults.get(0) instanceof LValue)
        {
          LValue val = (LValue) opResults.get(0);

          return new ArrayLValue(val, opResults.get(1));
        }
      }
      if (opResults.size() == 2)
      {
        if (opResults.get(0) instanceof FUValue)
        {
          FUValue val = (FUValue) opResults.get(0);

          return new FUValue(val, opResults.get(1));
        }
      }
      break;
    case PMASSIGN:
      return executeOperatorOp(ClangOpKind.ASSIGN, opResults);
    // Compound assignments are single ops whose first operand is the target.
    case IADD_ASSIGN:
      return executeOperatorOp(ClangOpKind.ADD_ASSIGN, null, opResults, false);
    case ISUBTRACT_ASSIGN:
      return executeOperatorOp(ClangOpKind.SUBTRACT_ASSIGN, null, opResults, false);
    case IMULTIPLY_ASSIGN:
      return executeOperatorOp(ClangOpKind.MULTIPLY_ASSIGN, null, opResults, false);
    case IDIVIDE_ASSIGN:
      return executeOperatorOp(ClangOpKind.DIVIDE_ASSIGN, null, opResults, false);
    case REMAINDER_ASSIGN:
      return executeOperatorOp(ClangOpKind.REMAINDER_ASSIGN, null, opResults, false);
    case SHIFTL_ASSIGN:
      return executeOperatorOp(ClangOpKind.SHIFTL_ASSIGN, null, opResults, false);
    case SHIFTR_ASSIGN:
      return executeOperatorOp(ClangOpKind.SHIFTR_ASSIGN, null, opResults, false);
    case AND_ASSIGN:
      return executeOperatorOp(ClangOpKind.AND_ASSIGN, null, opResults, false);
    case OR_ASSIGN:
      return executeOperatorOp(ClangOpKind.OR_ASSIGN, null, opResults, false);
    case XOR_ASSIGN:
      return executeOperatorOp(ClangOpKind.XOR_ASSIGN, null, opResults, false);
    case POINTS_TO_STATIC:
    case LVALUE_DOT_STATIC:
    case RVALUE_DOT_STATIC:
      // Static member access is valid only as a call destination, which executeCallOp handles.
      throw new EPInternalError("Should not be here (xVALUE_DOT_STATIC)", location);
    case SHIFTL:
      return executeArithmeticOp(ClangOpKind.LSHIFT, opResults, ClangOpKind.PROMOTE_LEFT, false);
    case SHIFTR:
      return executeArithmeticOp(ClangOpKind.RSHIFT, opResults, ClangOpKind.PROMOTE_LEFT, false);
    case AND:
      return executeArithmeticOp(ClangOpKind.BAND, opResults, ClangOpKind.PROMOTE_USUAL, false);
    case OR:
      return executeArithmeticOp(ClangOpKind.BOR, opResults, ClangOpKind.PROMOTE_USUAL, false);
    case XOR:
      return executeArithmeticOp(ClangOpKind.BXOR, opResults, ClangOpKind.PROMOTE_USUAL, false);
    case COMMA:
      return executeOperatorOp(ClangOpKind.COMMA, null, opResults, false);
    default:
    }

    throw new EPInternalError("Can't synthesise operation " + expr.toString(), expr.getLocation());
  }

  /**
   * The target type is the cast expression's own type.
   */
  private Value executeCastOp(OperationExpr castExpr, Value castInput, boolean removeOutputPointer)
  {
    Type outType = castExpr.getType();
    return makeCast(castInput, outType, removeOutputPointer);
  }

  /**
   * Reduces the target type to the element type by removing the pointer if asked, then array
   * layers and typerefs. Types that need no cast, namely classes with base type info and special
   * types, return the input as is. An LValue input becomes a CastLValue, and any other input gets
   * a CAST_BY_NAME op.
   */
  private Value makeCast(Value castInput, Type edgType, boolean removeOutputPointer)
  {
    if (removeOutputPointer && edgType instanceof PointerType)
    {
      PointerType pOutType = (PointerType) edgType;

      edgType = pOutType.getPointed();
    }

    while (edgType instanceof ArrayType || edgType instanceof TyperefType)
    {
      if (edgType instanceof ArrayType)
      {
        ArrayType aType = (ArrayType) edgType;
        edgType = aType.getComponent();
      }
      else if (edgType instanceof PointerType)
      {
        PointerType pType = (PointerType) edgType;
        edgType = pType.getPointed();
      }
      else
      {
        TyperefType rType = (TyperefType) edgType;
        edgType = rType.getPointed();
      }
    }

    // Classes with base type info need no cast

    if (edgType instanceof ClassStructType)
    {
      ClassStructType cst = (ClassStructType) edgType;
      if (TypeUtils.getBaseTypeInfo(cst.getName()) != null)
        return castInput;
    }

    CdfgType toType;
    try
    {
      toType = TypeUtils.getType(edgType, pttc);
    }
    catch (CuspError e)
    {
      // A type that cannot be converted becomes a user error at the current location, so
      // visitStatement logs it and carries on.
      throw new EPUserError(e.getMessage(), location);
    }

    if (toType instanceof CdfgSpecialType)
    {
      // Special types need no cast
      return castInput;
    }
    else if (!(toType instanceof BasicType) && !(toType instanceof CdfgArrayType))
    {
      // If we get here something's wrong
      throw new EPInternalError("Unable to build cast to " + edgType.toString(), location);
    }

    // An LValue keeps the cast, which is applied when it is read
    if (castInput instanceof LValue)
    {
      return createCastLValue((LValue) castInput, toType);
    }
    else
    {
      return makeCast(castInput, toType);
    }
  }

  private Value makeCast(Value castInput, CdfgType type)
  {
    ICdfgOp assignOp = cStmt.newOp(attribs);
    assignOp.setLocation(location);
    String opName = "@cast;" + type.toString();
    assignOp.setClangOp(ClangOpKind.CAST_BY_NAME, opName);

    ICdfgEdge inEdge = castInput.getInEdge();

    inEdge.changeConsumer(assignOp);

    return new RValue(assignOp, location, attribs);
  }

  /**
   * Handles pointer assignment. An assignment of a sc_core::sc_thread_process pointer only
   * evaluates its right side. Otherwise only fu = new T(...) on a single FU is synthesised, as an
   * FU-array creation call followed by the child constructor init.
   */
  private Value executeMemberAssign(OperationExpr expr)
  {
    Expr operands[] = expr.getOperands();
    Type exprType = expr.getType();

    if (exprType.toString().equals("class sc_core::sc_thread_process *"))
    {
      visitExpr(operands[1]);
      return null;
    }

    if (operands.length == 2) // operands[0] is lhs, operands[1] is rhs
    {
      // A left side that is not an FU, or a right side that is not a new/delete expression, throws
      // ClassCastException and is skipped with a null result.
      try
      {
        Value val = visitExpr(operands[0]);
        FunctionUnit fu = ((FUValue) val).getFu();

        // FUs that are already arrays are skipped.
        if (fu.getArraySize() != 0) // arrays of function units are skipped
          return null;

        Expr value = operands[1];
        if (value instanceof OperationExpr)
        {
          OperationExpr opValue = (OperationExpr) value;
          if (opValue.getKind() == OperationExpr.Kind.BASE_CLASS_CAST)
            value = opValue.getOperands()[0];
        }

        NewDeleteExpr nde = (NewDeleteExpr) value;
        if (!nde.isNew()) // only support new()
          return null;

        Value count = visitExpr(nde.getExpr());

        PointerType pType = (PointerType) nde.getType();
        ClassStructType fuClassType = (ClassStructType) pType.getPointed();
        // The number of FUs is the new expression's size divided by the class's fake size; for
        // example, 48 and 16 give 3.
        String fakeSize = Integer.toString(fuClassType.getFakeSize());

        CdfgType uintType = BasicType.create(BasicType.Kind.UINT, 32);

        List<Value> opResults = new ArrayList<Value>(2);

        opResults.add(count);
        opResults.add(makeConstantEdge(fakeSize));
        // FU count = count / fake size

        count = executeArithmeticOp(ClangOpKind.DIV, opResults, ClangOpKind.PROMOTE_USUAL, true);

        // FU array means we are going to create multiple FUs
        opResults.clear();
        opResults.add(count);
        // The creation call has one uint32 operand, the computed count, and becomes the root of
        // the current statement.
        Value result = executeConstructorCall(opResults, "ctor#new_fu_array", fu, uintType); // add fu array creation node

        // Statements to initialize FUs subcomponents parameters array
        ICdfgStmt savedStmt = cStmt;
        startStatement();

        Expr initExpr = nde.getInit();
        executeChildConstructorInit(initExpr, fu);

        endStatement();
        cStmt = savedStmt;

        return result;
      }
      catch (ClassCastException e)
      {
        return null;
      }
    }
    throw new EPInternalError("Can't synthesise operation " + expr.toString(), expr.getLocation());
  }

  // --------------------------------------------------------------------------------
  protected Value visitCallExpr(CallExpr expr)
  {
    // Wraps the call's location around executeCallOp.
    pushLocation(expr);
    Value rc = executeCallOp(expr);
    popLocation();
    return rc;
  }

  private boolean isSpecialFunc(String name)
  {
    for (String prefix : specialPrefix)
    {
      if (name.startsWith(prefix))
        return true;
    }

    return false;
  }

  /**
   * Resolves the callee and its this object, then tries a fixed order of cases: method pointers,
   * directives, ignored methods, built-ins, native functions, sc_dt operators, FU methods, and
   * calls into other modules. Anything left is an ordinary function call.
   */
  private Value executeCallOp(CallExpr expr)
  {
    Value thisObj = null;
    ParsedMethod method = null;
    Expr dest = expr.getDest();

    if (dest instanceof OperationExpr)
    {
      OperationExpr oeDest = (OperationExpr) dest;
      OperationExpr.Kind kind = oeDest.getKind();

      // For obj.f() or p->f(), the method comes from operand 1 and the this object from operand 0.
      if (kind == OperationExpr.Kind.POINTS_TO_STATIC || kind == OperationExpr.Kind.LVALUE_DOT_STATIC
          || kind == OperationExpr.Kind.RVALUE_DOT_STATIC)
      {
        Expr destOperands[] = oeDest.getOperands();

        if (destOperands[1] instanceof RoutineExpr)
        {
          method = ((RoutineExpr) destOperands[1]).getRoutine();
        }

        thisObj = visitExpr(destOperands[0]);
      }

    }

    // A direct routine call takes its this object from the call expression, if the call has one.
    if (method == null && dest instanceof RoutineExpr)
    {
      method = ((RoutineExpr) dest).getRoutine();
      Expr thiz = expr.getThis();
      thisObj = (thiz != null) ? visitExpr(thiz) : null;
    }

    if (dest instanceof StoragePlaceExpr)
    {

      // A method called via a method pointer. We can't deal with the
      // semantics of method pointers, so we generate a special node
      // which could only be supported on a simulator

      StoragePlaceExpr varDest = (StoragePlaceExpr) dest;
      // The destination's type must be a pointer to a member routine, or the casts throw.
      PointerToMemberType varType = (PointerToMemberType) varDest.getType();
      RoutineType methodType = (RoutineType) varType.getPointed();

      Expr operands[] = expr.getOperands();
      List<Value> opResults = evaluateArguments(methodType, operands);

      ICdfgOp op = cStmt.newOp(attribs);
      op.setLocation(location);
      op.setClangOp(ClangOpKind.CALL_THROUGH_POINTER);

      // The CALL_THROUGH_POINTER op gets the evaluated arguments as operands, with no callee
      // recorded.
      return addChildren(op, opResults, false);
    }

    if (method == null)
    {
      throw new EPInternalError("Can't synthesise call operation " + expr.toString(), location);
    }

    ParsedMethod.SynthMode synthMode = method.getSynthMode();
    String destName = method.getName();

    // Directives are recognised only when called without an object.
    if (destName.startsWith("ALT_CUSP_SYNTH::") && thisObj == null)
    {
      return executeDirective(expr, method, destName);
    }

    boolean specialFunc = isSpecialFunc(destName);

    // An ignored method returns before its arguments are evaluated, so they produce no ops.
    if (synthMode == ParsedMethod.SynthMode.IGNORE)
      return null;

    boolean inlineOrCall = false;
    if (synthMode == ParsedMethod.SynthMode.INLINE)
    {
      inlineOrCall = true;
    }

    // An FU object is the call's target. Otherwise the module's bound FU is used, which may be
    // null.
    FUValue thisFu = (thisObj instanceof FUValue) ? (FUValue) thisObj : boundFu;

    Expr operands[] = expr.getOperands();
    // Arguments are evaluated before any of the name checks below, so cases that return null or
    // only one argument still leave the argument ops in the statement.
    List<Value> opResults = evaluateArguments(method.getType(), operands);

    // Only the first argument of __assert becomes the ASSERT op's operand.
    if (destName.equals("__assert"))
    {
      List<Value> firstResult = Collections.singletonList(opResults.get(0));

      return executeOperatorOp(ClangOpKind.ASSERT, thisObj, firstResult, false);
    }

    // wait and notify calls produce no op.
    if (isSCEventMethod(destName))
    {
      return null;
    }

    // __builtin_expect gives its first argument's value.
    if (destName.equals("__builtin_expect"))
    {
      return opResults.get(0);
    }

    // A native free function becomes an op named after the function itself.
    if (synthMode == ParsedMethod.SynthMode.NATIVE && thisObj == null)
    {
      ClangOpKind clangOp = ClangOpKind.fromName(destName);

      return executeOperatorOp(clangOp, null, opResults, false);
    }

    // Splits the name after its first two "::". For "sc_dt::sc_uint::range", firstSplit is 7 and
    // secondSplit is 16, so the leaf is "range". With no second "::", indexOf returns -1 and
    // secondSplit is 1, so the block is skipped.
    if (destName.startsWith("sc_dt::") || destName.startsWith("ALT_CUSP_SC_DT::"))
    {
      int firstSplit = destName.indexOf("::") + 2;
      int secondSplit = destName.indexOf("::", firstSplit) + 2;

      if (secondSplit > 2)
      {
        String leafName = destName.substring(secondSplit);

        ClangOpKind clangOp = ClangOpKind.fromName(leafName);

        if (clangOp == null && leafName.startsWith("operator"))
        {
          // The text after "operator". "operator+=" gives "+=", while a conversion such as
          // "operator int" gives " int", whose leading space marks it as a conversion.
          String op = destName.substring(secondSplit + 8);

          clangOp = ClangOpKind.fromName(op);

          if (op.charAt(0) == ' ')
          {
            // type cast operators

            if (operands.length == 0)
            {
              // A conversion with no arguments casts the this object to the basic type named by
              // the call's result type, with typerefs removed.
              Type toType = expr.getType();

              while (toType instanceof TyperefType)
              {
                toType = ((TyperefType) toType).getPointed();
              }

              BasicType toBasicType = TypeUtils.getBasicType(toType);

              return makeCast(thisObj, toBasicType);
            }

          }
          else if (clangOp == ClangOpKind.ASSIGN)
          {
            // An assignment operator uses the this object as the target.
            return executeOperatorOp(clangOp, thisObj, opResults, false);
          }
          else
          {
            List<Value> newOpResults = new ArrayList<Value>();
            if (thisObj != null)
            {
              newOpResults.add(thisObj);
            }
            
            if (clangOp == ClangOpKind.ARRAY_READ)
            {  
              // Handled as a bit select below
              clangOp = ClangOpKind.BIT;
            }
            else
            {
              if ((clangOp == ClangOpKind.INCREMENT_PRE || clangOp == ClangOpKind.DECREMENT_PRE)
                    && opResults.size() != 0)
              {
                // An argument marks the postfix form

                clangOp = clangOp == ClangOpKind.INCREMENT_PRE ? ClangOpKind.INCREMENT_POST : ClangOpKind.DECREMENT_POST;
                // The dummy argument that marks the postfix form is dropped, so this is the op's
                // only operand.
                opResults.clear();
              }

              newOpResults.addAll(opResults);

              // The op's operands are the this object, if present, followed by the arguments.
              return executeOperatorOp(clangOp, null, newOpResults, false);
            }
          }
        }

        // Bit, range, rotate and reverse ops take the this object as their first operand, followed
        // by the arguments.
        if (clangOp == ClangOpKind.BIT || clangOp == ClangOpKind.RANGE || clangOp == ClangOpKind.LROTATE
            || clangOp == ClangOpKind.RROTATE || clangOp == ClangOpKind.REVERSE)
        {
          List<Value> newOpResults = new ArrayList<Value>(opResults.size() + 1);
          newOpResults.add(thisObj);
          newOpResults.addAll(opResults);

          return executeOperatorOp(clangOp, thisObj, newOpResults, false);
        }
      }
      // Free operator functions, such as "sc_dt::operator+". The name must have at least eight
      // characters after its first "::".
      if (destName.substring(firstSplit, firstSplit + 8).equals("operator"))
      {
        ClangOpKind clangOp = ClangOpKind.fromName(destName.substring(firstSplit + 8));

        // The comma operator on these types is concatenation
        if (clangOp == ClangOpKind.COMMA) clangOp = ClangOpKind.CONCAT;
        
        // A member operator with a this object takes this and the first argument as its two
        // operands.
        if (thisObj != null && clangOp != ClangOpKind.ASSIGN)
        {
          // We have a 'this' operand and the operation isn't ASSIGN

          List<Value> newOpResults = new ArrayList<Value>(2);
          newOpResults.add(thisObj);
          newOpResults.add(opResults.get(0));

          return executeOperatorOp(clangOp, null, newOpResults, false);
        }

        return executeOperatorOp(clangOp, thisObj, opResults, false);

      }
    }
    // Calls on an FU become METHOD ops bound to it, unless the method is marked to be inlined.
    if (thisFu != null && !inlineOrCall)
    {
      FunctionUnit fu = thisFu.getFu();
      String fuNamePrefix = fu.getTypeName() + "::";

      if (destName.startsWith("sc_core::"))
      {
        destName = destName.substring(9);
      }

      // sc_inout methods are looked up under the sc_inout prefix
      if (!destName.startsWith(fuNamePrefix) && destName.startsWith("sc_inout::"))
      {
        // Methods whose names start with "sc_inout::" are looked up under that prefix when they do
        // not match the FU's type name.
        fuNamePrefix = "sc_inout::";
      }

      if (destName.startsWith(fuNamePrefix))
      {
        int prefixLen = fuNamePrefix.length();
        destName = destName.substring(prefixLen);
        // Both names lose the same prefix, so for an FU of type T, "T::read" becomes "read".
        String decoratedName = method.getDecoratedName().substring(prefixLen);

        // Need to check the decorated name first because there are
        // often many methods with the same name (e.g. in sc_signal)
        if (fu.findMethod(decoratedName) != null)
        {
          destName = decoratedName;
        }

        // A method that the FU defines under neither its decorated name nor its plain name stops
        // synthesis.
        if (fu.findMethod(destName) == null)
        {
          throw new EPInternalError("method \"" + decoratedName + "\" is not defined for " + fu.getTypeName()
              + " - check XML", location);
        }

        ICdfgOp op = cStmt.newOp(attribs);
        op.setLocation(location);
        
        // deal with the FU index if it is one from a FU array access
        addFuNumberEdge(thisFu, op);

        op.setClangOp(ClangOpKind.METHOD, destName);
        op.setBoundFU(fu);

        Value rc = addChildren(op, opResults, false);

        return rc;
      }
    }

    // Calls into another module are handled in this block. A non-library method with a body falls
    // through to an ordinary call below. Known library entry points map to special values or
    // constructor calls, and anything else is a user error.
    if (method.getModule() != module && !inlineOrCall)
    {
      if (!specialFunc && method.getBody() != null)
      {
        // Fall through
      }
      else if (destName.equals("sc_port_b::operator->") && operands.length == 0 && thisFu != null)
      {
        FunctionUnit fu = thisFu.getFu();

        if (!fu.getTemplate().isSCPort())
        {
          throw new EPUserError(destName + " is only valid on FUs within sc_port<>",location);
        }

        return thisObj;
      }
      else if (destName.endsWith("::operator()") && executeBindCall(thisObj, opResults.get(0)))
      {
        return null;
      }
      else if (destName.equals("sc_core::sc_object::simcontext"))
      {
        return SpecialValue.create("simcontext");
      }
      else if (destName.equals("sc_core::sc_simcontext::register_thread_process"))
      {
        // Thread registration becomes a constructor call that takes a string and a function
        // pointer.
        return executeConstructorCall(opResults, "ctor#register_thread", null,
            BasicType.Kind.STRING, BasicType.Kind.FUNC_PTR);
      }
      else if (destName.equals("sc_core::sc_sensitive::operator<<")
          || destName.equals("sc_core::sc_sensitive_pos::operator<<")
          || destName.equals("sc_core::sc_sensitive_neg::operator<<"))
      {
        // Sensitivity settings become a setup_sensitive constructor call.
        return executeConstructorCall(opResults, "ctor#setup_sensitive", null);
      }
      else if (destName.equals("sc_core::sc_module::end_of_elaboration"))
      {
        return executeConstructorCall(opResults, "ctor#end_of_elaboration", null);
      }
      else if (destName.equals("sc_core::sc_port_b::bind") && executeBindCall(thisObj, opResults.get(0)))
      {
        return null;
      }
      else if (destName.equals("alt_avalon_st_channel::getInput")
            || destName.equals("alt_avalon_st_channel::getOutput"))
      {
        // The channel's input and output getters give the channel object itself.
        return thisObj;
      }
      else
      {
        throw new EPUserError("Can't synthesise call to " + destName + " which is outside this SC_MODULE",
            location);
      }
    }

    // An ordinary call looks up the function's symbol table entry.
    SymbolTableFunctionEntry function = pttc.findFunction(method, location, false);

    ICdfgOp op = cStmt.newOp(attribs);
    op.setLocation(location);

    FunctionUnit fu = (thisFu != null) ? thisFu.getFu() : null;
    op.setBoundFU(fu);
    addFuNumberEdge(thisFu, op);
    
    if (fu != null)
    {
      // When an FU is involved, the entry is wrapped with that FU.
      function = new SymbolTableFunctionEntry(function, fu);
    }
    op.setMethod(function);

    // The FUNC_CALL op is named by the entry's function name and takes the arguments as operands.
    op.setClangOp(ClangOpKind.FUNC_CALL, function.getFunctionName());

    return addChildren(op, opResults, false);
  }

  /**
   * Names of the wait and notify calls that executeCallOp drops without building an op.
   */
  private boolean isSCEventMethod(String destName)
  {
    return destName.equals("sc_core::sc_module::wait") //
    || destName.equals("sc_core::sc_event::notify") //
    || destName.equals("sc_core::notify");
  }

  /**
   * Binds a child port, given on either side, to the other value. An FU gives an export call with
   * that FU, and a variable gives a bind call that targets the variable. It returns false when
   * neither side is a child port or when the other side is neither an FU nor a variable, so the
   * caller can try other cases.
   */
  private boolean executeBindCall(Value o1, Value o2)
  {
    // Handle the call to bind() on an sc_port outside the constructor
    // argument list.

    ChildPortValue cpv;
    Value other;

    if (o1 instanceof ChildPortValue)
    {
      cpv = (ChildPortValue) o1;
      other = o2;
    }
    else if (o2 instanceof ChildPortValue)
    {
      cpv = (ChildPortValue) o2;
      other = o1;
    }
    else
    {
      return false;
    }

    List<Value> opResults = Collections.<Value> singletonList(cpv);
    CdfgType portType = CdfgSpecialType.create(CdfgSpecialType.Kind.CHILD_PORT);

    if (other instanceof FUValue)
    {
      FUValue fuOther = (FUValue) other;
      FunctionUnit fu = fuOther.getFu();
      executeConstructorCall(opResults, "ctor#export", fu, portType);
      return true;
    }
    if (other instanceof LValue)
    {
      // signals
      LValue lvalue = (LValue) other;
      CdfgVariable target = lvalue.getVar();
      executeConstructorCall(opResults, "ctor#bind", null, target, portType);
      return true;
    }

    return false;
  }

  /**
   * addFuNumberEdge This method should be called when an Operation being
   * created to operate on fu,
   * <p>
   * it search and find if this functionUnit be from an functionUnitArray
   * access, if it is the case, an edge representing the FU number used in the
   * array is added to the new op created here.
   * </p>
   * 
   * @param thisFu the FU the operation works on, may be null
   * @param op the operation being created
   */
  private void addFuNumberEdge(FUValue thisFu, ICdfgOp op)
  {
    // A null FU or one without indices adds nothing.
    if (thisFu == null)
      return;

    // One FU_NUMBER edge per index, in list order; for example, fuArr[i] adds one edge from i.
    List<Value> fuIndices = thisFu.getIndices();
    if (fuIndices != null)
    {
      for (Value fuIndex : fuIndices)
      {
        ICdfgEdge fuNumEdge = fuIndex.getInEdge();
        fuNumEdge.setKind(ICdfgEdgeKind.FU_NUMBER);
        fuNumEdge.changeConsumer(op);
      }
    }
  }

  /**
   * With no argument types, no operands are attached, even when opResults is not empty.
   */
  private Value executeConstructorCall(List<Value> opResults, String funcName, FunctionUnit fu)
  {
    return executeConstructorCall(opResults, funcName, fu, new CdfgType[0]);
  }

  /**
   * Each kind becomes the BasicType made by BasicType.create for that kind.
   */
  private Value executeConstructorCall(List<Value> opResults, String funcName, FunctionUnit fu, BasicType.Kind... argKinds)
  {
    CdfgType[] argTypes = new CdfgType[argKinds.length];
    for (int i = 0; i < argKinds.length; i++)
    {
      argTypes[i] = BasicType.create(argKinds[i]);
    }
    return executeConstructorCall(opResults, funcName, fu, argTypes);
  }

  private Value executeConstructorCall(List<Value> opResults, String funcName, FunctionUnit fu,
      CdfgType... argTypes)
  {
    return executeConstructorCall(opResults, funcName, fu, null, argTypes);
  }

  /**
   * Builds a CTOR_CALL op named funcName, with an optional target variable and FU. Its method is
   * resolved on the given FU, or on the builtin FU when none is given. The first argTypes.length
   * values become operands, so any extra values are ignored and too few values throw. The op
   * becomes the statement's root.
   */
  private Value executeConstructorCall(List<Value> opResults, String funcName, FunctionUnit fu,
      CdfgVariable target, CdfgType... argTypes)
  {
    ICdfgOp op = cStmt.newOp(attribs);
    op.setLocation(location);
    op.setClangOp(ClangOpKind.CTOR_CALL, funcName);
    op.setTarget(target);
    op.setBoundFU(fu);

    FunctionUnit methodFU = fu != null ? fu : builtinFu;
    methodFU.updateMethod(op, argTypes);

    for (int i = 0; i < argTypes.length; i++)
    {
      ICdfgEdge childEdge = opResults.get(i).getInEdge();
      childEdge.changeConsumer(op);
    }

    cStmt.setRootOp(op);

    return new OpValue(op);
  }

  /**
    * Take the constructor argument block and process it as though it were an
    * array of initialisation statements.
    */
  void executeChildConstructorInit(Expr initExpr, FunctionUnit fu)
  {
    // Only a MultiValue, as produced for child module constructors, is handled, and any other
    // value is ignored. The first argument is the instance name. The next arguments go, in order,
    // to the element class's CTOR parameters. For example, ("u0", 8, 16) with two such parameters
    // gives the types STRING, p1 and p2.
    Value argMultiValue = visitExpr(initExpr);

    if (argMultiValue != null && argMultiValue instanceof MultiValue)
    {
      // The entries are processed in order

      MultiValue args = (MultiValue) argMultiValue;
      int argSize = args.getValues().size();
      List<Value> argValues = new ArrayList<Value>(argSize);
      CdfgType[] argTypes = new CdfgType[argSize];

      IElementClass<IModule> eclass = fu.getTemplate().getElementClass();

      int argindex = 0;

      if (argSize > 0)
      {
        // First argument is an instance name.
        argTypes[argindex] = BasicType.create(BasicType.Kind.STRING);
        argValues.add(args.getValues().get(argindex));
        argindex++;

        // Now pull out anything marked as a CUSP argument

        for (IParameterStatics<?> param : eclass.getParameterStatics())
        {
          if (param instanceof CuspParameterStatic)
          {
            CuspParameterStatic cuspParam = (CuspParameterStatic) param;
            if (cuspParam.getKind() == CuspParameterStatic.Kind.CTOR)
            {
              if (argindex >= argSize)
              {
                // Having more CTOR parameters than arguments is fatal.
                log.die("Too many arguments on constructor call", initExpr.getLocation());
              }

              argTypes[argindex] = cuspParam.getCdfgType();

              Value arg = args.getValues().get(argindex);
              argValues.add(arg);
              argindex++;
            }
          }
        }
      }

      // The types are trimmed to the arguments actually used, so extra arguments are dropped.
      argTypes = Arrays.copyOf(argTypes, argindex);
      executeConstructorCall(argValues, "ctor#init_child", fu, argTypes);
    }

    return;
  }

  /**
   * Operands are matched to declared arguments by position, so more operands than declared
   * arguments throws. A cast passed to a reference parameter is cast to the pointed type.
   */
  private List<Value> evaluateArguments(RoutineType methodType, Expr[] operands)
  {
    MethodArg[] args = methodType.getArgs();
    List<Value> opResults = new ArrayList<Value>();

    for (int i = 0; i < operands.length; i++)
    {
      Expr operand = operands[i];
      boolean setup = false;

      Type arg = args[i].getType();

      if (arg instanceof PointerType)
      {
        PointerType pArg = (PointerType) arg;
        if (pArg.isReference() && operand instanceof OperationExpr)
        {
          OperationExpr oOperand = (OperationExpr) operand;
          if (oOperand.getKind() == OperationExpr.Kind.CAST)
          {
            Value castInput = visitExpr(oOperand.getOperands()[0]);
            opResults.add(executeCastOp(oOperand, castInput, true));
            setup = true;
          }
        }
      }

      if (!setup)
      {
        opResults.add(visitExpr(operand));
      }
    }

    return opResults;
  }

  /**
   * Handles ALT_CUSP_SYNTH directives. loop_<key> sets a node attribute, op creates a bare op, and
   * hint_<kind> evaluates one expression under a hint. bind_function_unit and extract_from_xml
   * become constructor calls. Any other shape fails.
   */
  private Value executeDirective(CallExpr expr, ParsedMethod method, String methodName)
  {
    String synthDirective = methodName.substring("ALT_CUSP_SYNTH::".length());

    Expr operands[] = expr.getOperands();

    if (operands.length == 1 && synthDirective.startsWith("loop_"))
    {
      // The attribute key is the text after "loop_", so a name ending in loop_foo gives key foo.
      String key = methodName.substring("ALT_CUSP_SYNTH::loop_".length());
      String value = visitConstantString(operands[0]);

      // The attribute goes on the node that holds the directive's statement.
      ICfgNode node = cStmt.getNode();

      ICfgNodeAttributes.Kind kind = CfgNode.getAttributeKind(key);
      if (kind == null)
      {
        log.warning("Unknown attribute " + key + " within ALT_ATTRIB", location);
      }
      else
      {
        if(node.validAttribute(kind, value))
        {
          node.setAttribute(kind, value);
          log.fine("Set attribute " + node.getAttributeCodeString(kind) + " to " + value + " for " + node.getId(), location);
        }
        else
            log.warning("ALT_ATTRIB(" + key + ") is incompatible with value " + value);
      }
      
      return null;
    }
    else if (operands.length == 1 && synthDirective.equals("op"))
    {
      // The constant is upper-cased and must name a ClangOpKind exactly. The op is created in the
      // statement but is not linked to anything.
      String opName = visitConstantString(operands[0]).toUpperCase();
      ClangOpKind clangOp = ClangOpKind.valueOf(opName);

      ICdfgOp op = cStmt.newOp(attribs);
      op.setLocation(location);
      op.setClangOp(clangOp);

      return null;
    }
    else if (operands.length == 2 && synthDirective.startsWith("hint_"))
    {
      // The hint applies only while operands[0] is evaluated, and the previous attributes are
      // restored afterwards.
      Map<ICdfgAttributed.Kind, String> oldAttribs = applyHint(methodName, operands[1]);
      if (oldAttribs == null)
      {
        throw new EPInternalError("Can't synthesise directive " + methodName, location);
      }

      // Move the STAGE attribute from the ICdfgOp to the Value.
      String stageAttrib = attribs.remove(ICdfgAttributed.Kind.STAGE);

      Value result = visitExpr(operands[0]);

      if (stageAttrib != null)
      {
        try
        {
          result.setStageNumber(Integer.parseInt(stageAttrib));
        }
        catch (NumberFormatException e)
        {
        }
      }

      attribs = oldAttribs;

      return result;
    }
    else if (operands.length >= 1 && synthDirective.equals("bind_function_unit"))
    {
      List<Value> opResults = evaluateArguments(method.getType(), operands);
      Value fuValue = opResults.get(0);
      // The first argument must be an FU. The remaining arguments are passed on, and with no
      // argument types none of them become operands.
      if (fuValue instanceof FUValue)
      {
        FUValue fuv = (FUValue) fuValue;
        FunctionUnit fu = fuv.getFu();

        opResults.remove(0);
        return executeConstructorCall(opResults, "ctor#bind_thread_fu", fu);
      }
    }
    else if (operands.length >= 1 && synthDirective.equals("extract_from_xml"))
    {
      List<Value> opResults = evaluateArguments(method.getType(), operands);
      // Expects three operands, typed as two strings and a signed int.
      return executeConstructorCall(opResults, "ctor#extract_from_xml", null,
          BasicType.Kind.STRING, BasicType.Kind.STRING, BasicType.Kind.SINT);
    }

    throw new EPInternalError("Can't synthesise directive " + methodName, location);
  }

  /**
   * Recognises constructors named "sc_dt::T::T". For "sc_dt::sc_uint::sc_uint", T is sc_uint, and
   * the result is the kind from its basic type info, or from its base type info if there is none.
   * Any other name gives null.
   */
  private BasicType.Kind isSystemcCtor(Object object)
  {
    if (object instanceof RoutineExpr)
    {
      RoutineExpr routineExpr = (RoutineExpr) object;

      ParsedMethod method = routineExpr.getRoutine();
      String name = method.getName();
      int index = name.lastIndexOf("::");

      if (index <= 0) return null;

      String subtype = name.substring(index + 2);
      String typeName = "sc_dt::" + subtype;

      if (!name.equals(typeName + "::" + subtype)) { return null; }

      TypeUtils.BasicTypeInfo btInfo = TypeUtils.getBasicTypeInfo(typeName);
      if (btInfo == null)
      {
        btInfo = TypeUtils.getBaseTypeInfo(typeName);
      }

      if (btInfo != null)
      {
        return btInfo.kind;
      }
    }
    return null;
  }

  /**
   * True only for the sc_core::sc_module_name constructor.
   */
  private boolean isScModuleName(Object object)
  {
    if (object instanceof RoutineExpr)
    {
      RoutineExpr routineExpr = (RoutineExpr) object;
      ParsedMethod method = routineExpr.getRoutine();
      String name = method.getName();
      return name.equals("sc_core::sc_module_name::sc_module_name");
    }
    return false;
  }

  // -------------------------------------------------------------------------

  /**
    * Turn a store place into either a field or a variable
    * @param place The place being looked for
    * @return Returns a Value representation
    */
  private Value findVar(StoragePlace place)
  {
    // A null place gives null.
    if (place == null) return null;

    if (place instanceof Variable && ((Variable) place).isThis())
    {
      return new ThisValue();
    }

    Value result = lookupField(place);
    if (result == null)
    {
      // Not there, must be local
      pttc.createField(place, false);
      result = lookupField(place);
    }
    return result;
  }

  /**
   * When rr is given, the result is wrapped in that promotion op.
   */
  private Value executeArithmeticOp(ClangOpKind clangOp, List<Value> opResults, ClangOpKind rr, boolean isArith)
  {
    Value rc = executeOperatorOp(clangOp, null, opResults, isArith);
    if (rr != null)
    {
      rc = executeOperatorOp(rr, null, Collections.singletonList(rc), false);
    }
    return rc;
  }

  // The first operand becomes thisObj, the rest are the operands
  private Value executeOperatorOp(ClangOpKind clangOp, List<Value> opResults)
  {
    // The first value is the target, and the rest are the operands. The list must not be empty,
    // since a capacity of -1 makes the ArrayList constructor throw.
    List<Value> newOpResults = new ArrayList<Value>(opResults.size() - 1);
    for (int i = 1; i < opResults.size(); i++)
    {
      newOpResults.add(opResults.get(i));
    }

    return executeOperatorOp(clangOp, opResults.get(0), newOpResults, false);
  }

  /**
   * Assignment requires an LValue target and exactly one non-null value, and otherwise fails.
   * Every other op is built in the open statement over all the values, and thisObj is not used.
   */
  private Value executeOperatorOp(ClangOpKind clangOp, Value thisObj, List<Value> opResults, boolean collapse)
  {
    if (clangOp == ClangOpKind.ASSIGN)
    {
      // applies to "Value = LValue/Value"

      if (opResults.size() == 1)
      {
        Value opExpression = opResults.get(0);

        if (thisObj instanceof LValue && opExpression != null)
        {
          return executeAssign((LValue) thisObj, opExpression, false, location);
        }
      }

      if (opResults.size() != 1)
      {
        throw new EPInternalError("Expected 1 arguments to assignment not " + opResults.size(), location);
      }
      else
      {
        throw new EPInternalError("Can only cope with assignment to variables or memories", location);
      }
    }

    ICdfgOp op = cStmt.newOp(attribs);

    op.setLocation(location);
    op.setClangOp(clangOp);

    Value rc = addChildren(op, opResults, collapse);

    return rc;
  }

  /**
   * Writes through casts to the underlying variable. A plain target gives ASSIGN, or SCALAR_INIT
   * when isInit, and records the variable. An indexed target gives ARRAY_ASSIGN or ARRAY_INIT, fed
   * by a MEM edge from the variable and then the indices. The value's edge is always attached
   * last, so a[i][j] = x has the inputs MEM(a), i, j and x.
   */
  private Value executeAssign(LValue target, Value opExpression, boolean isInit, Location location)
  {
    CdfgVariable sTarget = target.getVar();

    while (target instanceof CastLValue)
    {
      CastLValue cTarget = (CastLValue) target;
      target = cTarget.getParent();
    }

    LinkedList<Value> allIndices = getArrayIndices(target);

    CdfgType targetType = sTarget.getType();

    // Indices on a variable that is not an array are an internal error.
    if (!allIndices.isEmpty() && !(targetType instanceof CdfgArrayType))
    {
      throw new EPInternalError("Target of assignment must be an array variable (" + sTarget.getEntryName() + ")",
          location);
    }
    FunctionUnit targetFU = sTarget.getBoundFU();
    ICdfgOp assignOp = cStmt.newOp(attribs);

    assignOp.setLocation(location);
    assignOp.setBoundFU(targetFU);

    if (allIndices.isEmpty())
    {
      assignOp.setClangOp(isInit ? ClangOpKind.SCALAR_INIT: ClangOpKind.ASSIGN);
      assignOp.setOriginalTarget(sTarget);
    }
    else
    {
      ClangOpKind opKind = isInit ? ClangOpKind.ARRAY_INIT: ClangOpKind.ARRAY_ASSIGN;
      // The port suffix comes from the attributes current at the assignment, not from the element
      // value.
      String port = attribs.get(ICdfgAttributed.Kind.PORT);
      if(port != null)
        assignOp.setClangOp(opKind, opKind.getName()+"_port"+port);
      else
        assignOp.setClangOp(opKind);
      
      new CdfgEdge(sTarget, assignOp, assignOp.getLocation()).setKind(ICdfgEdgeKind.MEM);
      for (Value index : allIndices)
      {
        index.getInEdge().changeConsumer(assignOp);
      }
    }

    opExpression.getInEdge().changeConsumer(assignOp);

    return new OpValue(assignOp);
  }

  /**
   * Attaches every operand's edge to op in order. An operand with no edge, such as this, is an
   * internal error.
   */
  private Value addChildren(ICdfgOp op, List<Value> opResults, boolean collapse)
  {
    Location location = op.getLocation();

    collapse = true;

    for (int i = 0; i < opResults.size(); i++)
    {
      ICdfgEdge childEdge = opResults.get(i).getInEdge();

      if (childEdge == null)
      {
        throw new EPInternalError("Unable to get in edge when processing " + op.getString(), location);
      }
      childEdge.changeConsumer(op);
    }

    return new RValue(op, location, attribs);
  }

  // ------------------------------------------------------------
  protected Value visitExpr(Expr expr)
  {
    // Dispatches on the expression's runtime class; a null expression is checked after the
    // instanceof tests.
    if (expr instanceof IntConstantExpr)
    {
      return visitIntConstantExpr((IntConstantExpr) expr);
    }
    else if (expr instanceof CallExpr)
    {
      return visitCallExpr((CallExpr) expr);
    }
    else if (expr instanceof DoubleConstantExpr)
    {
      return visitDoubleConstantExpr((DoubleConstantExpr) expr);
    }
    else if (expr instanceof NewDeleteExpr)
    {
      return visitNewDeleteExpr((NewDeleteExpr) expr);
    }
    else if (expr instanceof OperationExpr)
    {
      return visitOperationExpr((OperationExpr) expr);
    }
    else if (expr instanceof PointMemberRoutineExpr)
    {
      return visitPointMemberRoutineExpr((PointMemberRoutineExpr) expr);
    }
    else if (expr instanceof RoutineExpr)
    {
      return visitRoutineExpr((RoutineExpr) expr);
    }
    else if (expr instanceof StringConstantExpr)
    {
      return visitStringConstantExpr((StringConstantExpr) expr);
    }
    else if (expr instanceof StoragePlaceExpr)
    {
      return visitStoragePlaceExpr((StoragePlaceExpr) expr);
    }
    else if (expr == null)
    {
      throw new EPInternalError("Don't understand expression (null)", new Location());
    }
    else
    {
      throw new EPInternalError("Don't understand expression " + expr.getClass().getSimpleName() + ":"
          + expr.toString(), expr.getLocation());
    }
  }

  /**
   * The constant's text is parsed back into a VariantNumber.
   */
  protected Value visitIntConstantExpr(IntConstantExpr expr)
  {
    pushLocation(expr);
    Value rc = makeConstantEdge(expr.toString());
    popLocation();
    return rc;
  }

  protected Value visitDoubleConstantExpr(DoubleConstantExpr expr)
  {
    pushLocation(expr);
    // convert straight from the double value, not via a string
    Value rc = makeConstantEdgeValue(VariantNumber.fromDouble(expr.getValue()), location, attribs);
    popLocation();
    return rc;
  }

  /**
   * Parses the text with VariantNumber.fromString; callers use "0" for default zero values.
   */
  private Value makeConstantEdge(String constValue)
    {
    VariantNumber v = VariantNumber.fromString(constValue);
    return makeConstantEdgeValue(v, location, attribs);
    }

  /**
   * Uses the current location, without pushing the string's own location.
   */
  protected Value visitStringConstantExpr(StringConstantExpr expr)
    {
    String value = pttc.getStringConstantValue(expr);
    VariantNumber v = VariantNumber.fromStringConstant(value);
    return makeConstantEdgeValue(v, location, attribs);
  }

  /**
   * Constants are RValues, so each read builds a fresh edge with the given location and
   * attributes.
   */
  public Value makeConstantEdgeValue(VariantNumber v, Location location, Map<ICdfgAttributed.Kind, String> attribs)
  {
    return new RValue(v, location, attribs);
  }

  protected Value visitStoragePlaceExpr(StoragePlaceExpr expr)
  {
    return findVar(expr.getStoragePlace());
  }

  private Value visitNewDeleteExpr(NewDeleteExpr expr)
  {
    // new/delete expressions produce no value
    return null;
  }

  /**
   * Routine expressions are valid only as call destinations, which executeCallOp handles before
   * visiting.
   */
  protected Value visitRoutineExpr(RoutineExpr expr)
    {
    throw new EPInternalError("Should not be here (routine expr)", expr.getLocation());
  }

  // --------------------------------------------------------------------------------
  protected Value visitPointMemberRoutineExpr(PointMemberRoutineExpr expr)
  {
    // A pointer to a member routine becomes a function pointer constant built from the routine's
    // symbol table entry.
    ParsedMethod routine = expr.getRoutine();
    SymbolTableFunctionEntry func = pttc.findFunction(routine, location, true);
    VariantNumber v = VariantNumber.fromFunctionPointer(func);
    return makeConstantEdgeValue(v, location, attribs);
  }
}
