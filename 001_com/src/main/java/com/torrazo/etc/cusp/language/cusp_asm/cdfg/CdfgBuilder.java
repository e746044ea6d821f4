/*
 * Converts a parse tree into a CDFG. `build` walks the modules and pushes a symbol-table scope for
 * each module, and for each function within it. Each ordinary function becomes a CDFG function.
 * Its body is threaded through control-flow nodes by `_buildStatement`, which hands each construct
 * to a builder. Each builder takes the current node and returns the node where following code
 * continues. Two stacks shared by these builders hold break and continue targets; each loop pushes
 * its targets before building its body and pops them afterwards. Constructor and
 * `end_of_elaboration` bodies add no control flow: they register threads and overlays, and run
 * function-unit setup methods that write unit parameters.
 */
package com.torrazo.etc.cusp.language.cusp_asm.cdfg;

import com.torrazo.etc.cusp.cdfg.CdfgDump;
import com.torrazo.etc.cusp.cdfg.core.Cdfg;
import com.torrazo.etc.cusp.cdfg.core.CdfgModule;
import com.torrazo.etc.cusp.cdfg.core.CdfgThread;
import com.torrazo.etc.cusp.cdfg.core.CfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICdfgThread;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.functionunit.FUMethod;
import com.torrazo.etc.cusp.functionunit.FUParameter;
import com.torrazo.etc.cusp.functionunit.FUSetParam;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.symboltable.MiniEval;
import com.torrazo.etc.cusp.language.symboltable.SymbolTable;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFUEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableLabelEntry;
import com.torrazo.etc.cusp.parse_tree.Module;
import com.torrazo.etc.cusp.parse_tree.ParseTree;
import com.torrazo.etc.cusp.parse_tree.declarations.Declaration;
import com.torrazo.etc.cusp.parse_tree.declarations.FunctionDeclarator;
import com.torrazo.etc.cusp.parse_tree.expressions.ClassMethodExpr;
import com.torrazo.etc.cusp.parse_tree.expressions.EmptyExpr;
import com.torrazo.etc.cusp.parse_tree.expressions.Expr;
import com.torrazo.etc.cusp.parse_tree.expressions.Identifier;
import com.torrazo.etc.cusp.parse_tree.expressions.InstanceMethodExpr;
import com.torrazo.etc.cusp.parse_tree.expressions.Literal;
import com.torrazo.etc.cusp.parse_tree.expressions.OperatorExpr;
import com.torrazo.etc.cusp.parse_tree.statements.BreakStatement;
import com.torrazo.etc.cusp.parse_tree.statements.CaseStatement;
import com.torrazo.etc.cusp.parse_tree.statements.CompoundStatement;
import com.torrazo.etc.cusp.parse_tree.statements.ContinueStatement;
import com.torrazo.etc.cusp.parse_tree.statements.Ctor;
import com.torrazo.etc.cusp.parse_tree.statements.DoWhileStatement;
import com.torrazo.etc.cusp.parse_tree.statements.ExpressionStatement;
import com.torrazo.etc.cusp.parse_tree.statements.ForStatement;
import com.torrazo.etc.cusp.parse_tree.statements.FunctionDefinition;
import com.torrazo.etc.cusp.parse_tree.statements.GotoStatement;
import com.torrazo.etc.cusp.parse_tree.statements.IfStatement;
import com.torrazo.etc.cusp.parse_tree.statements.Label;
import com.torrazo.etc.cusp.parse_tree.statements.OverlayStatement;
import com.torrazo.etc.cusp.parse_tree.statements.ReturnStatement;
import com.torrazo.etc.cusp.parse_tree.statements.Statement;
import com.torrazo.etc.cusp.parse_tree.statements.SwitchStatement;
import com.torrazo.etc.cusp.parse_tree.statements.ThreadStatement;
import com.torrazo.etc.cusp.parse_tree.statements.WhileStatement;

import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class CdfgBuilder {

  /**
   * Fills each created statement with its operation; it is built over the same symbol table as
   * this builder.
   */
  private CdfgExprBuilder _exprBuilder;
  private SymbolTable _symtab;
  /**
   * Stack of `ICfgNode`; the top is the node a `break` jumps to, which is the after node of the
   * innermost enclosing loop. It must be empty on entry to and exit from every function.
   */
  private Stack _breakTargets;
  /**
   * Stack of `ICfgNode`; the top is where a `continue` jumps. For a `for` loop that is its action
   * node; for `while` and do-while loops it is the condition node.
   */
  private Stack _continueTargets;
  private CuspLogger _log;

  public CdfgBuilder(SymbolTable symtab) {
    _symtab = symtab;
    _log = CuspLogger.getLogger("com.torrazo.etc.cusp.language");
    _exprBuilder = new CdfgExprBuilder(symtab);
  }

  /**
   * Modules are converted in parse order. Each module's scope is pushed before its functions are
   * built and popped afterwards, so function scopes nest inside it.
   */
  public ICdfg build(ParseTree parseTree) {
    _log.fine("Starting conversion of parsed statements to CDFG nodes");
    // Both stacks are recreated on every call, so entries left by an earlier call cannot leak into
    // this one.
    _breakTargets = new Stack();
    _continueTargets = new Stack();
    ICdfg cdfg = new Cdfg();
    cdfg.setSymbolTable(_symtab);
    cdfg.setName("CUSP_CDFG");
    int numModules = parseTree.translationUnit.modules.length;
    ICdfgModule[] ret = new CdfgModule[numModules];
    for (int i = 0; i < numModules; ++i) {
      Module module = parseTree.translationUnit.modules[i];
      _symtab.pushScope(module.name);
      // Construct ICdfgModule details
      ret[i] = cdfg.newModule(module.location);
      ret[i].setName(module.name);
      // Build the actual module
      _buildModule(module, ret[i]);
      _symtab.popScope();
    }
    _log.fine("Finished conversion of parsed statements to CDFG nodes");
    // The graph is dumped before it is checked, so the dump is written even when a check fails and
    // the logger ends the run.
    CdfgDump.dumpDotty(cdfg, "Lang1");
    check(cdfg);
    return cdfg;
  }

  /**
   * The `&=` operator does not short-circuit, so all three checks run and report even after one
   * has failed. Only then does a combined failure end the run.
   */
  public void check(ICdfg cdfg) {
    _log.fine("Starting language check on generated CDFG nodes");
    boolean pass = true;
    CdfgChecker checker = new CdfgChecker();
    pass &= checker.checkCdfgPurity(cdfg);
    pass &= checker.checkCdfgTyped(cdfg);
    pass &= checker.checkCdfgMethodsOk(cdfg);
    if (! pass) {
      _log.die("CDFG failed one or more language checks");
    }
    _log.fine("Finished language check on generated CDFG nodes");
  }

  //===============================================
  // Module Level Helpers:
  //===============================================

  private void _buildModule(Module pModule, ICdfgModule cModule) {
    // Functions are built before the constructor because thread and overlay statements look them
    // up with `findFunc`, which only finds functions already added to the module.
    FunctionDefinition[] pFuncs = pModule.functions;
    for (int i = 0; i < pFuncs.length; ++i) {
      _buildFunc(pFuncs[i], pModule, cModule);
    }
    _buildCtor(pModule, cModule);
  }

  private void _buildFunc(FunctionDefinition pFunc, Module pModule, ICdfgModule cModule) {
    // A non-empty stack here means an earlier loop builder left an entry behind. This is reported
    // rather than fatal.
    if (_breakTargets.size() != 0 || _continueTargets.size() != 0) {
      _log.upset("break/continue targets valid on function entry",pFunc.location);
    }
    Declaration pFuncDecl = pFunc.declaration;
    // Only the first declarator of the function declaration is used to get its name.
    FunctionDeclarator pFuncDeclarator = (FunctionDeclarator) pFuncDecl.declarators[0];
    String functionName = pFuncDeclarator.name;
    // `end_of_elaboration` produces no CDFG function; its statements are run at build time
    // instead.
    if (functionName.equals("end_of_elaboration")) {
      _buildEndOfElaboration(pFunc, pModule, cModule);
    } else {
      // The function scope is pushed before the body is built, so label entries added and looked
      // up while building the body belong to it. It is popped afterwards to keep scopes balanced.
      _symtab.pushScope(functionName);
      ICdfgFunc cFunc = cModule.newFunc(pFunc.location);
      cFunc.setName(functionName);
      cFunc.setInline(pFuncDecl.type.isInline);
      ICfgNode cNode = cFunc.newCfgNode(pFunc.location);
      // The entry node takes statements directly. Statement names start as module_function and are
      // extended while building, e.g. module `m` and function `run` give `m_run` for the body.
      cNode.setType(4);
      _buildStatement(cFunc, pFunc.body, cNode, pModule.name + "_" + functionName);
      _symtab.popScope();
    }
    if (_breakTargets.size() != 0 || _continueTargets.size() != 0) {
      _log.upset("break/continue targets valid on function exit",pFunc.location);
    };
  }

  private void _buildCtor(Module pModule, ICdfgModule cModule) {
    Ctor ctor = pModule.ctor;
    if (ctor == null) {
      return;
    };
    if (ctor.body != null) {
      if (ctor.body.declarations != null  &&
          ctor.body.declarations.length > 0)  {
        _log.die("No declarations currently allowed in constructor",ctor.location);
      }
      ICdfgFunc currentFunc = null;
      // Counts threads as they are created. A thread statement and an overlay statement each
      // consume exactly one number.
      int threadNum = 0;
      for(int i = 0; i < ctor.body.statements.length; ++i) {
        Statement stat = ctor.body.statements[i];
        if (stat instanceof ThreadStatement) {
          ThreadStatement threadStat = (ThreadStatement) stat;
          ICdfgFunc func = cModule.findFunc(threadStat.name);
          if (func == null) {
            _log.die("No function called '" + threadStat.name + "' was found",threadStat.location);
          }
          // Threads are numbered in the order their thread and overlay statements appear in the
          // constructor, starting at 0.
          func.setThread(threadNum++);
          // A single-function thread uses its own function name as both thread name and overlay
          // name.
          func.setOverlay(threadStat.name);
          ICdfgThread thread = new CdfgThread(threadStat.name);
          thread.addOverlay(func);
          cModule.addThread(thread);
          // Remembered only to name the process in the sensitivity log message below; overlay
          // statements do not update it.
          currentFunc = func;
        } else if (stat instanceof OverlayStatement) {
          OverlayStatement overlayStat = (OverlayStatement) stat;
          ICdfgThread thread = new CdfgThread(overlayStat.thread);
          List overlayList = overlayStat.overlayList;
          if (overlayList.isEmpty()) {
            _log.die("Thread '" + thread.name() + "' does not contain any overlay entry points",overlayStat.location);
          }
          Iterator iter = overlayList.iterator();
          while (iter.hasNext()) {
            String overlay = (String) iter.next();
            ICdfgFunc func = cModule.findFunc(overlay);
            if (func == null) {
              _log.die("No function called '" + overlay + "' was found",overlayStat.location);
            }
            // Every function listed in one overlay statement shares the same thread number. For
            // example, `thread A`, then an overlay over B and C, then `thread D` gives A=0, B=1,
            // C=1, D=2.
            func.setThread(threadNum);
            func.setOverlay(overlay);
            thread.addOverlay(func);
          }
          threadNum++;
          cModule.addThread(thread);
        } else if (stat instanceof ExpressionStatement) {
          Expr expr =  ((ExpressionStatement) stat).expr;
          if (expr instanceof InstanceMethodExpr) {
            InstanceMethodExpr imExpr = (InstanceMethodExpr) expr;
            // A method call on a function unit is run immediately. If the call's first argument is
            // not an identifier, the helper returns false and the statement falls through to the
            // checks below.
            if (_buildCtorFunction(imExpr,true)) {
              continue;
            };
          };
          if (expr instanceof OperatorExpr) {
            OperatorExpr opExpr = (OperatorExpr) expr;
            // Only `sensitive_pos << signal` is accepted; it is logged and otherwise ignored. Both
            // operands are cast to `Identifier`, so other operand kinds fail the cast.
            if (opExpr.operator.equals("<<") && opExpr.arguments.length == 2) {
              Identifier target = (Identifier) opExpr.arguments[0];
              Identifier signal = (Identifier) opExpr.arguments[1];
              if (target.name.equals("sensitive_pos")) {
                _log.fine("Process \"" + (currentFunc == null ? "" : currentFunc.getName()) + "\" is sensitive to " + signal.name);
                continue;
              }
            }
          }
          // Any other expression statement in the constructor is fatal.
          _log.die("Unsupported statement in constructor",ctor.location);
        } else {
          _log.die("Unsupported statement in constructor",ctor.location);
        }
      }
    }
  }

  /**
   * Accepts only function-unit setup calls and the superclass `sc_module::end_of_elaboration`
   * call. Anything else is fatal, and nothing is added to the CDFG.
   */
  private void _buildEndOfElaboration(FunctionDefinition pFunc, Module pModule, ICdfgModule cModule) {
    boolean calledSuperclass = false;
    if (pFunc.body != null) {
      if (pFunc.body.declarations != null  &&
          pFunc.body.declarations.length > 0)  {
        _log.die("No declarations currently allowed in end_of_elaboration",pFunc.location);
      }
      for(int i = 0; i < pFunc.body.statements.length; ++i) {
        Statement stat = pFunc.body.statements[i];
        if (stat instanceof ExpressionStatement) {
          Expr expr =  ((ExpressionStatement) stat).expr;
          if (expr instanceof InstanceMethodExpr) {
            InstanceMethodExpr imExpr = (InstanceMethodExpr) expr;
            // Passing false skips the warning about setup calls on sc_port units being made from
            // the constructor.
            if (_buildCtorFunction(imExpr,false)) {
              continue;
            };
          }
          if (expr instanceof ClassMethodExpr) {
            ClassMethodExpr cmExpr = (ClassMethodExpr) expr;
            if (cmExpr.baseType.name.equals("sc_module")) {
              if (cmExpr.functionName.equals("end_of_elaboration")) {
                calledSuperclass = true;
                continue;
              }
            }
          }
          _log.die("Unsupported statement in end_of_elaboration",pFunc.location);
        } else {
          _log.die("Unsupported statement in end_of_elaboration",pFunc.location);
        }
      }
    }
    // A missing superclass call is only warned about; building continues.
    if (! calledSuperclass) {
      _log.warning("Missing call to sc_module::end_of_elaboration in end_of_elaboration function",pFunc.location);
    };
  }

  /**
   * Runs a function-unit setup method at build time by writing its computed values into the unit's
   * parameters. Returns true when the call was handled, and false only when there is no first
   * argument or it is not an identifier. Every other problem is reported through `die`.
   */
  private boolean _buildCtorFunction(InstanceMethodExpr imExpr, boolean fromCtor) {
    // Do we have at least one argument
    if (imExpr.instance_and_args.length >= 1) {
      // Is the first argument an identifier
      if (imExpr.instance_and_args[0] instanceof Identifier) {
        // Is the identifier in the symbol table
        Identifier ident = (Identifier) imExpr.instance_and_args[0];
        // The name is tried as written, then with the `fu_` prefix; for example `uart` is looked
        // up as `uart` and then as `fu_uart`.
        SymbolTableEntry stIdent = _symtab.lookupAll(ident.name);
        if (stIdent == null) {
          stIdent = _symtab.lookupAll("fu_" + ident.name);
        }
        if (stIdent == null) {
          _log.die("Failed to find " + ident.name + " in the symbol table - check code compiles!",ident.location);
        }
        if (stIdent instanceof SymbolTableFUEntry) {
          SymbolTableFUEntry receiver = (SymbolTableFUEntry) stIdent;
          boolean isSCPort = receiver.getFU().isSCPort();
          // A mismatch between the call's `->` or `.` form and whether the unit is an sc_port only
          // produces a warning. The call is still processed.
          if (imExpr.isPointerDeref != isSCPort) {
            if (! isSCPort) {
              _log.warning(". operator should be used to call methods on IO Function Units within sc_port's",imExpr.location);
            } else {
              _log.warning("-> operator should be used to call methods on Function Units which are not sc_ports",imExpr.location);
            }
          } else {
            if (fromCtor && isSCPort) {
              _log.warning("Setup methods on Function units within sc_ports should be called from end_of_elaboration()",imExpr.location);
            }
          }
          // Pick up the FUMethod
          FunctionUnit fu = receiver.getFU();
          FUMethod method = fu.findMethod(imExpr.functionName);
          if (method == null) {
            _log.die("method " + imExpr.functionName + " is not defined for " + receiver.getEntryName());
          }
          // A method with no setup list cannot be used at construction time.
          FUSetParam[] setups = method.getMethodSetups();
          if (setups == null) {
            _log.die("method " + imExpr.functionName + " can not be called from a constructor");
          }
          // Drop the instance, keeping only the method arguments
          Expr[] args = new Expr[imExpr.instance_and_args.length - 1];
          System.arraycopy(imExpr.instance_and_args, 1, args, 0, imExpr.instance_and_args.length - 1);
          // After the instance is dropped, the argument count must equal the method's declared
          // parameter count exactly.
          if (args.length != method.getMethodParams()) {
            _log.die("wrong number of parameters for method " + imExpr.functionName + " (expecting " + method.getMethodParams() + ")");
          }
          // first use the method parameters to establish FUParameters
          // (currently integer arguments are assumed)
          for (int i = 0; i < args.length; i++) {
            // -1 marks an argument that could not be turned into a number. Literals are read with
            // `Integer.parseInt`, which throws `NumberFormatException` on text that is not a plain
            // decimal integer.
            int iarg = -1;
            Expr arg = args[i];
            if (arg instanceof Literal) {
              Literal lArg = (Literal) arg;
              iarg = Integer.parseInt(lArg.value);
            } else if (arg instanceof Identifier) {
              Identifier idArg = (Identifier) arg;
              // helpful special case - saves having to define "true" and "false"
              if (idArg.name.equals("true")) {
                iarg = 1;
              } else if (idArg.name.equals("false")) {
                iarg = 0;
              }
            }
            String paramName = method.getMethodParam(i).getParamName();
            // methods take "uint" parameters, so no negative values
            if (iarg >= 0) {
              // Each argument becomes a temporary parameter named from the upper-cased parameter
              // name. For example, parameter `baud` called with 9600 adds `_PARAM_BAUD` = "9600".
              // The setup expressions evaluated below can then read it.
              fu.addParameter("_PARAM_" + paramName.toUpperCase(), Integer.toString(iarg));
            } else {
              _log.die("Argument " + paramName + " to method " + imExpr.functionName + " is not understood");
            }
          }
          // now execute the setups
          for (int i = 0; i < setups.length; i++) {
            String name = setups[i].getName();
            String value = MiniEval.eval(setups[i].getValue(), fu, stIdent.getEntryName());
            FUParameter param = fu.findParameter(name);
            param.setValue(Integer.parseInt(value));
          }
          // discard the temporary method parameters
          fu.removeParameters("_");
          return true;
        } else {
          // Symbols that are not function units, such as types or functions, are fatal as
          // receivers.
          _log.die(ident.name + " must be a variable or function unit not a type/function/etc",imExpr.location);
        }
      }
    }
    return false;
  }

  //===============================================
  // "CourseGrain" Scheduling, i.e. Statement Level:
  //===============================================

  private ICfgNode _buildStatement(ICdfgFunc cFunc, Statement pStmt, ICfgNode cNode, String name) {
    // Nodes created with a null location, such as loop and if after nodes, take the location of
    // the first statement built into them.
    if (cNode.getLocation() == null) {
      cNode.setLocation(pStmt.location);
    }
    if (pStmt instanceof CompoundStatement) {
      CompoundStatement cSt = (CompoundStatement) pStmt;
      for (int i = 0; i < cSt.statements.length; ++i) {
        // Statements are chained in order, each starting from the node the previous one returned.
        // Names get an index suffix, e.g. `m_run` becomes `m_run_0`, `m_run_1`.
        cNode = _buildStatement(cFunc, cSt.statements[i], cNode, name + "_" + i);
      }
    } else if (pStmt instanceof ExpressionStatement) {
      ExpressionStatement pExprStmt = (ExpressionStatement) pStmt;
      // An expression statement adds a statement to the current node rather than starting a new
      // node.
      ICdfgStmt cStmt = cNode.newStmt(pExprStmt.location);
      cStmt.setString(name);
      // Fill in the operation contained within cStmt
      _exprBuilder.buildExpressionOp(cStmt, pExprStmt.expr, false);
    } else if (pStmt instanceof ForStatement) {
      // Allocate new cfg nodes for initializer, conditional expr and built statements
      cNode = _buildFor(cFunc, (ForStatement) pStmt, cNode, name);
    } else if (pStmt instanceof IfStatement) {
      cNode = _buildIf(cFunc, (IfStatement) pStmt, cNode, name);
    } else if (pStmt instanceof Label) {
      cNode = _buildLabel(cFunc, (Label) pStmt, cNode);
    } else if (pStmt instanceof GotoStatement) {
      cNode = _buildGoto(cFunc, (GotoStatement) pStmt, cNode);
    } else if (pStmt instanceof WhileStatement) {
      cNode = _buildWhile(cFunc, (WhileStatement) pStmt, cNode, name);
    } else if (pStmt instanceof DoWhileStatement) {
      cNode = _buildDoWhile(cFunc, (DoWhileStatement) pStmt, cNode, name);
    } else if (pStmt instanceof BreakStatement) {
      cNode = _buildBreak(cFunc, (BreakStatement) pStmt, cNode);
    } else if (pStmt instanceof ContinueStatement) {
      cNode = _buildContinue(cFunc, (ContinueStatement) pStmt, cNode);
    } else if (pStmt instanceof SwitchStatement) {
      // `switch`, `case` and `return` are fatal. An unknown statement type is only reported.
      _log.die("switch statements cannot currently be translated",pStmt.location);
    } else if (pStmt instanceof CaseStatement) {
      _log.die("case statements cannot currently be translated",pStmt.location);
    } else if (pStmt instanceof ReturnStatement) {
      _log.die("return statements cannot currently be translated",pStmt.location);
    } else {
      _log.upset("Statement in " + name + " cannot be translated (" + pStmt.getClass().getName() + ")",pStmt.location);
    }
    return cNode;
  }

  /**
   * Adds a kind-2 edge to the innermost break target. It then starts a new node with no incoming
   * edges, so any code after the `break` lands in a node that flow cannot reach.
   */
  private ICfgNode _buildBreak(ICdfgFunc cFunc, BreakStatement bStatement, ICfgNode cNode) {
    if (_breakTargets.size() == 0) {
      _log.die("Break statement has no valid target",bStatement.location);
    };
    ICfgNode breakTarget = (ICfgNode) _breakTargets.peek();
    ICfgEdge breakEdge = new CfgEdge(cNode, breakTarget, 2);
    cNode.addOutEdge(breakEdge);
    breakTarget.addInEdge(breakEdge);
    ICfgNode nextNode = cFunc.newCfgNode(bStatement.location);
    nextNode.setType(4);
    nextNode.setLocation(bStatement.location);
    return nextNode;
  }

  /**
   * Mirrors `_buildBreak`, using the continue stack instead of the break stack.
   */
  private ICfgNode _buildContinue(ICdfgFunc cFunc, ContinueStatement cStatement, ICfgNode cNode) {
    if (_continueTargets.size() == 0) {
      _log.die("Continue statement has no valid target",cStatement.location);
    };
    ICfgNode continueTarget = (ICfgNode) _continueTargets.peek();
    ICfgEdge continueEdge = new CfgEdge(cNode, continueTarget, 2);
    cNode.addOutEdge(continueEdge);
    continueTarget.addInEdge(continueEdge);
    ICfgNode nextNode = cFunc.newCfgNode(cStatement.location);
    nextNode.setType(4);
    nextNode.setLocation(cStatement.location);
    return nextNode;
  }

  /**
   * Handles backward and forward jumps. If the label is already built, its node becomes the edge's
   * consumer. Otherwise a label entry with a null target is created, and the label builder fills
   * in the consumer later.
   */
  private ICfgNode _buildGoto(ICdfgFunc cFunc, GotoStatement pGoto, ICfgNode cNode) {
    // Pick up target from symbol table
    ICfgNode target = null;
    SymbolTableEntry ste = null;
    if (pGoto.target instanceof  Identifier) {
      Identifier id = (Identifier) pGoto.target;
      // Look up in the symbol table
      if ((ste = _symtab.lookupScope(id.name)) == null) {
        ste = new SymbolTableLabelEntry(id.name, null);
        _symtab.add(ste);
      } else if (ste instanceof SymbolTableLabelEntry) {
        target = ((SymbolTableLabelEntry) ste).getTarget();
      } else {
        ste = null;
        _log.die("Id \"" + id.name + "\" is not of type Label");
      }
    } else {
      _log.die("Only Identifiers allowed as arguments to Goto statements");
    }
    // Create an edge with target and this (Goto) statement added
    ICfgEdge edge = new CfgEdge(cNode,target,2);
    if (ste != null) {
      ((SymbolTableLabelEntry) ste).addSource(edge);
    }
    cNode.addOutEdge(edge);
    if (target != null) {
      target.addInEdge(edge);
    }
    // The new "current" node
    ICfgNode newNode = cFunc.newCfgNode(pGoto.location);
    newNode.setType(cNode.getType());
    return  newNode;
  }

  /**
   * A label always closes the current node and starts a new one joined by a kind-2 edge, so a jump
   * target is always the start of a node. This holds even when no `goto` refers to the label.
   */
  private ICfgNode _buildLabel(ICdfgFunc cFunc, Label pLabel, ICfgNode cNode) {
    // Create new cfg node for after label, and a constant edge from last node to it
    ICfgNode next = cFunc.newCfgNode(pLabel.location);
    next.setType(cNode.getType());
    ICfgEdge edge = new CfgEdge(cNode,next,2);
    cNode.addOutEdge(edge);
    next.addInEdge(edge);
    // Check for an entry in the symbol table
    SymbolTableEntry ste = _symtab.lookupScope(pLabel.label);
    // An existing label entry can only have come from an earlier forward `goto`. Defining the same
    // label twice is fatal.
    if (ste != null && ste instanceof SymbolTableLabelEntry) {
      // Set the actual target
      SymbolTableLabelEntry stle = (SymbolTableLabelEntry) ste;
      if (stle.getTarget() != null) {
        _log.die("Label " + pLabel.label + " already defined");
      }
      stle.setTarget(next);
      // Fill in the gaps for any forward branches
      for (int i=0; i<stle.getSources(); i++) {
        stle.getSource(i).setConsumer(next);
        next.addInEdge(stle.getSource(i));
      }
    } else {
      ste = new SymbolTableLabelEntry(pLabel.label, next);
      _symtab.add(ste);
    }
    return next;
  }

  /**
   * Builds before → init → cond. From cond, a kind-0 edge goes to the body and a kind-1 edge goes
   * to after. The body's end goes to action, which loops back to cond; the after node is returned.
   */
  private ICfgNode _buildFor(ICdfgFunc cFunc, ForStatement pForStmt, ICfgNode cNode, String name) {
    Expr init = pForStmt.init_cond_action[0];
    Expr cond = pForStmt.init_cond_action[1];
    Expr action = pForStmt.init_cond_action[2];
    //Create blank cfg nodes
    // create nodes for control
    ICfgNode forBefore = cNode;  // m1
    ICfgNode forIni = cFunc.newCfgNode(init.location);  // m2
    forIni.setType(0);
    ICfgNode forCond = cFunc.newCfgNode(cond.location);  // m3
    forCond.setType(1);
    ICfgNode forAction = cFunc.newCfgNode(action.location);  // m4
    forAction.setType(2);
    ICfgNode forAfter = cFunc.newCfgNode(null);  // m5
    forAfter.setType(4);
    // create node for body
    ICfgNode forBodyA = cFunc.newCfgNode(pForStmt.body.location); // m6
    forBodyA.setType(3);
    // keep validation information up to date
    _breakTargets.push(forAfter);
    _continueTargets.push(forAction);
    // Fill in from some statement [forBodyA=>forBodyB]
    ICfgNode forBodyB = _buildStatement(cFunc, pForStmt.body, forBodyA, name + "_for_body");
    // Fill in some stuff
    if (! (init instanceof EmptyExpr)) {
      // Create the new statement
      ICdfgStmt stmt = forIni.newStmt(pForStmt.location);
      stmt.setString(name + "_for_init");
      // Fill in the operation contained within stmt
      _exprBuilder.buildExpressionOp(stmt, init,false);
    }
    // An empty condition, as in `for(;;)`, becomes the literal "1" of literal type 2, so the
    // condition node always holds a condition statement.
    if (cond instanceof EmptyExpr) {
      // An empty condition is treated as the constant literal 1
      Expr tmp;
      tmp = new Literal();
      ((Literal) tmp).location = pForStmt.location;
      ((Literal) tmp).type = 2;
      ((Literal) tmp).value = "1";
      cond = tmp;
    }
    // Create the new statement
    ICdfgStmt condStmt = forCond.newStmt(cond.location);
    condStmt.setString(name + "_for_cond");
    // Fill in the operation contained within condStmt
    _exprBuilder.buildConditionOp(condStmt, cond);
    if (! (action instanceof EmptyExpr)) {
      // Create the new statement
      ICdfgStmt stmt = forAction.newStmt(action.location);
      stmt.setString(name + "_for_action");
      // Fill in the operation contained within stmt
      _exprBuilder.buildExpressionOp(stmt, action,false);
    }
    // Create edges
    ICfgEdge before_to_ini  = new CfgEdge(forBefore,forIni,  2);
    ICfgEdge ini_to_cond    = new CfgEdge(forIni,   forCond, 2);
    ICfgEdge cond_to_body   = new CfgEdge(forCond,  forBodyA,0);
    ICfgEdge cond_to_after  = new CfgEdge(forCond,  forAfter,1);
    ICfgEdge body_to_action = new CfgEdge(forBodyB, forAction,2);
    ICfgEdge action_to_cond = new CfgEdge(forAction,forCond, 2);
    // connect 'em up
    forBefore.addOutEdge(before_to_ini);forIni.addInEdge(before_to_ini);
    forIni.addOutEdge(ini_to_cond);forCond.addInEdge(ini_to_cond);
    forCond.addOutEdge(cond_to_body);forBodyA.addInEdge(cond_to_body);
    forCond.addOutEdge(cond_to_after);forAfter.addInEdge(cond_to_after);
    forBodyB.addOutEdge(body_to_action);forAction.addInEdge(body_to_action);
    forAction.addOutEdge(action_to_cond);forCond.addInEdge(action_to_cond);
    // validation
    ICfgNode forAfterPop = (ICfgNode) _breakTargets.pop();
    if (forAfterPop != forAfter) {
      _log.upset("break target stack corrupted in for loop",pForStmt.location);
    }
    ICfgNode forActionPop = (ICfgNode) _continueTargets.pop();
    if (forActionPop != forAction) {
      _log.upset("continue target stack corrupted in for loop",pForStmt.location);
    }
    // All done
    return forAfter;
  }

  /**
   * Builds before → cond. From cond, a kind-0 edge goes to the body, whose end returns to cond,
   * and a kind-1 edge goes to after.
   */
  private ICfgNode _buildWhile(ICdfgFunc cFunc, WhileStatement pWhileStmt, ICfgNode cNode, String name) {
    //Create blank cfg nodes
    // create nodes for control
    ICfgNode whileBefore = cNode;
    ICfgNode whileCond = cFunc.newCfgNode(pWhileStmt.cond.location);  // m3
    whileCond.setType(8);
    // The condition node is pushed as the continue target before the body is created, so a
    // `continue` re-tests the condition.
    _continueTargets.push(whileCond);
    // create node for body
    boolean hasBody = (pWhileStmt.body != null);
    ICfgNode whileBodyA = null;
    if (hasBody) {
      whileBodyA = cFunc.newCfgNode(pWhileStmt.body.location); // m6
      whileBodyA.setType(9);
    }
    ICfgNode whileAfter = cFunc.newCfgNode(null);  // m5
    whileAfter.setType(4);
    // keep validation information up to date
    _breakTargets.push(whileAfter);
    // Fill in from some statement [whileBodyA=>whileBodyB]
    ICfgNode whileBodyB = null;
    if (hasBody) {
      whileBodyB = _buildStatement(cFunc, pWhileStmt.body, whileBodyA, name + "_while_body");
    }
    // Create the new statement
    ICdfgStmt wCondStmt = whileCond.newStmt(pWhileStmt.cond.location);
    wCondStmt.setString(name + "_while_cond");
    // Fill in the operation contained within wCondStmt
    if (pWhileStmt.cond instanceof  EmptyExpr) {
      _log.die("Empty expressions not allowed in While conditions",pWhileStmt.location);
    }
    _exprBuilder.buildConditionOp(wCondStmt, pWhileStmt.cond);
    // Create edges
    if (hasBody) {
      ICfgEdge before_to_cond  = new CfgEdge(whileBefore,whileCond, 2);
      ICfgEdge cond_to_body   = new CfgEdge(whileCond,whileBodyA,0);
      ICfgEdge cond_to_after  = new CfgEdge(whileCond,whileAfter,1);
      ICfgEdge body_to_cond = new CfgEdge(whileBodyB,whileCond, 2);
      // connect 'em up
      whileBefore.addOutEdge(before_to_cond); whileCond.addInEdge(before_to_cond);
      whileCond.addInEdge(body_to_cond);      whileCond.addOutEdge(cond_to_body);
      whileCond.addOutEdge(cond_to_after);    whileBodyA.addInEdge(cond_to_body);
      whileBodyB.addOutEdge(body_to_cond);  whileAfter.addInEdge(cond_to_after);
    } else {
      ICfgEdge before_to_cond  = new CfgEdge(whileBefore,whileCond, 2);
      ICfgEdge cond_to_cond   = new CfgEdge(whileCond,whileCond,0);
      ICfgEdge cond_to_after  = new CfgEdge(whileCond,whileAfter,1);
      // connect 'em up
      whileBefore.addOutEdge(before_to_cond); whileCond.addInEdge(before_to_cond);
      whileCond.addInEdge(cond_to_cond);      whileCond.addOutEdge(cond_to_cond);
      whileCond.addOutEdge(cond_to_after);    whileAfter.addInEdge(cond_to_after);
    }
    // validation
    ICfgNode whileAfterPop = (ICfgNode) _breakTargets.pop();
    if (whileAfterPop != whileAfter) {
      _log.upset("break target stack corrupted in while loop",pWhileStmt.location);
    }
    ICfgNode whileCondPop = (ICfgNode) _continueTargets.pop();
    if (whileCondPop != whileCond) {
      _log.upset("continue target stack corrupted in while loop",pWhileStmt.location);
    }
    // All done
    return whileAfter;
  }

  /**
   * The body is entered first from the current node. Its end goes to the condition node, whose
   * kind-0 edge returns to the body start and whose kind-1 edge exits to after.
   */
  private ICfgNode _buildDoWhile(ICdfgFunc cFunc, DoWhileStatement pDoWhileStmt, ICfgNode cNode, String name) {
    //Create blank cfg nodes
    // create nodes for control
    ICfgNode whileBefore = cNode;  // m1
    // create node for body
    ICfgNode whileBodyA = cFunc.newCfgNode(pDoWhileStmt.body.location); // m6
    whileBodyA.setType(11);
    ICfgNode whileCond = cFunc.newCfgNode(pDoWhileStmt.cond.location);  // m3
    whileCond.setType(10);
    // A `continue` jumps to the condition node, so the condition is still evaluated before the
    // next pass.
    _continueTargets.push(whileCond);
    ICfgNode whileAfter = cFunc.newCfgNode(null);  // m5
    whileAfter.setType(4);
    // keep validation information up to date
    _breakTargets.push(whileAfter);
    // Fill in from some statement [whileBodyA=>whileBodyB]
    ICfgNode whileBodyB = _buildStatement(cFunc, pDoWhileStmt.body, whileBodyA, name + "_dowhile_body");
    // Create the new statement
    if (pDoWhileStmt.cond instanceof  EmptyExpr) {
      _log.die("Empty expressions not allowed in Do-While conditions",pDoWhileStmt.location);
    }
    ICdfgStmt wCondStmt = whileCond.newStmt(pDoWhileStmt.cond.location);
    wCondStmt.setString(name + "_dowhile_cond");
    // Fill in the operation contained within wCondStmt
    _exprBuilder.buildConditionOp(wCondStmt, pDoWhileStmt.cond);
    // Create edges
    ICfgEdge before_to_body = new CfgEdge(whileBefore,whileBodyA, 2);
    ICfgEdge cond_to_body  = new CfgEdge(whileCond,whileBodyA, 0);
    ICfgEdge cond_to_after  = new CfgEdge(whileCond,whileAfter,1);
    ICfgEdge body_to_cond = new CfgEdge(whileBodyB,whileCond, 2);
    // connect 'em up
    whileBefore.addOutEdge(before_to_body);  whileBodyA.addInEdge(cond_to_body);
    whileBodyA.addInEdge(before_to_body);
    whileBodyB.addOutEdge(body_to_cond);  whileCond.addInEdge(body_to_cond);
    whileCond.addOutEdge(cond_to_body);
    whileCond.addOutEdge(cond_to_after);    whileAfter.addInEdge(cond_to_after);
    // validation
    ICfgNode whileAfterPop = (ICfgNode) _breakTargets.pop();
    if (whileAfterPop != whileAfter) {
      _log.upset("break target stack corrupted in do-while loop",pDoWhileStmt.location);
    }
    ICfgNode whileCondPop = (ICfgNode) _continueTargets.pop();
    if (whileCondPop != whileCond) {
      _log.upset("continue target stack corrupted in do-while loop",pDoWhileStmt.location);
    }
    // All done
    return whileAfter;
  }

  /**
   * The else branch is optional; it exists only when `body_and_else` has two entries. Both
   * branches rejoin at the returned after node.
   */
  private ICfgNode _buildIf(ICdfgFunc cFunc, IfStatement pIfStmt, ICfgNode cNode, String name) {
    Statement body = pIfStmt.body_and_else[0];
    Statement else_body = (pIfStmt.body_and_else.length == 1) ? null: pIfStmt.body_and_else[1];
    //Create blank cfg nodes
    // create nodes for control
    ICfgNode ifBefore = cNode;  // m1
    ICfgNode ifCondA = cFunc.newCfgNode(pIfStmt.cond.location);  // m3
    ifCondA.setType(4);
    ICfgNode ifAfter = cFunc.newCfgNode(null);  // m5
    ifAfter.setType(4);
    // create node for body
    ICfgNode ifBodyA = cFunc.newCfgNode(body.location); // m6
    ifBodyA.setType(4);

    ICfgNode ifElseA = null, ifElseB = null;
    if (else_body != null) {
      ifElseA = cFunc.newCfgNode(else_body.location); // m6
      ifElseA.setType(4);
    };
    // Fill in from some statement [ifBodyA=>ifBodyB]
    ICfgNode ifBodyB = _buildStatement(cFunc, body, ifBodyA, name + "_iftrue");
    if (else_body != null) {
      ifElseB = _buildStatement(cFunc, else_body, ifElseA, name + "_iffalse");
    }
    // Fill in some stuff
    if (pIfStmt.cond instanceof EmptyExpr) {
      _log.die("Empty expressions not allowed in If conditions",pIfStmt.location);
    }
    // Create the new statement
    ICdfgStmt stmt = ifCondA.newStmt(pIfStmt.cond.location);
    stmt.setString(name + "_ifcond");
    // Fill in the operation contained within stmt
    _exprBuilder.buildConditionOp(stmt, pIfStmt.cond);
    // The condition occupies a single node, so its entry and exit are the same node.
    ICfgNode ifCondB = ifCondA;
    ICfgEdge before_to_cond   = new CfgEdge(ifBefore,ifCondA,   2);
    ICfgEdge cond_to_body     = new CfgEdge(ifCondB,ifBodyA,    0);

    ifBefore.addOutEdge(before_to_cond);
    ifCondA.addInEdge(before_to_cond);
    ifCondB.addOutEdge(cond_to_body);
    ifBodyA.addInEdge(cond_to_body);

    // Without an else branch, the kind-1 edge goes from the condition straight to after. With one,
    // it goes to the start of the else branch, whose end joins after.
    if (else_body == null) {
      ICfgEdge cond_to_after    = new CfgEdge(ifCondB,ifAfter,    1);
      ICfgEdge body_to_after    = new CfgEdge(ifBodyB,ifAfter,    2);

      ifCondB.addOutEdge(cond_to_after);
      ifAfter.addInEdge(cond_to_after);
      ifBodyB.addOutEdge(body_to_after);
      ifAfter.addInEdge(body_to_after);
    } else {
      ICfgEdge body_to_after    = new CfgEdge(ifBodyB,ifAfter,    2);
      ICfgEdge cond_to_else     = new CfgEdge(ifCondB,ifElseA,    1);
      ICfgEdge else_to_after    = new CfgEdge(ifElseB,ifAfter,    2);
      ifBodyB.addOutEdge(body_to_after);
      ifAfter.addInEdge(body_to_after);
      ifCondB.addOutEdge(cond_to_else);
      ifElseA.addInEdge(cond_to_else);
      ifElseB.addOutEdge(else_to_after);
      ifAfter.addInEdge(else_to_after);
    }

    // All done
    return ifAfter;
  }

}
