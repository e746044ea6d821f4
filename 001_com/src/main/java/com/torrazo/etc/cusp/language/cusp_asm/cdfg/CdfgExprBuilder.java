/*
 * Turns parse-tree expressions into CDFG operations and edges inside a given statement, then
 * resolves and checks the types of what it built. Both public build methods call _buildExpression,
 * which points the shared visitor at the statement and visits the expression. Each visit method
 * creates ops through cStmt.newOp and returns the edge that carries the expression's value, and
 * the caller wires that edge to a root op. The root's tree is then typed, with a
 * constant-evaluation pass and a second typing try if needed, then logical and/or conversion and
 * an independent check. Attributes from getAttribs are copied into every op and edge, and the
 * ALT_PORTA, ALT_PORTB, ALT_EVALUATE and ALT_NOSEQUENCE wrappers set attributes only while their
 * argument is being visited.
 */
package com.torrazo.etc.cusp.language.cusp_asm.cdfg;

import com.torrazo.etc.cusp.analysis.consteval.ConstEvaluator;
import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.cdfg.core.CdfgAttributed;
import com.torrazo.etc.cusp.cdfg.core.CdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.language.CLANG;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.SymbolTable;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableArrayTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableBasicTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableCoDefVarEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFUEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFUTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableVarEntry;
import com.torrazo.etc.cusp.parse_tree.IParseTreeVisitor;
import com.torrazo.etc.cusp.parse_tree.UnsupportedParseTreeVisitor;
import com.torrazo.etc.cusp.parse_tree.expressions.CastExpr;
import com.torrazo.etc.cusp.parse_tree.expressions.ClassMethodExpr;
import com.torrazo.etc.cusp.parse_tree.expressions.ConstructorExpr;
import com.torrazo.etc.cusp.parse_tree.expressions.EmptyExpr;
import com.torrazo.etc.cusp.parse_tree.expressions.Expr;
import com.torrazo.etc.cusp.parse_tree.expressions.FunctionExpr;
import com.torrazo.etc.cusp.parse_tree.expressions.Identifier;
import com.torrazo.etc.cusp.parse_tree.expressions.InstanceMethodExpr;
import com.torrazo.etc.cusp.parse_tree.expressions.Literal;
import com.torrazo.etc.cusp.parse_tree.expressions.OperatorExpr;

import java.util.LinkedList;
import java.util.List;

/**
 *  This class produces CDFG trees, also when building conditions/guards.
 *
 *  It adds CDFG operations to a given ICdfgStmt and then type checks the tree.
 *  It uses ICdfgStmt and ICdfgOp interfaces.
 * 
 *  The expression visitor produces an ICdfgEdge that should be added to the consuming op
 *  
 *  On error go into die mode ...
 */
public class CdfgExprBuilder extends CdfgAttributed {
  /**
   * Receives die, upset and warning reports, each with the source location of the expression
   * concerned where one is known.
   */
  private CuspLogger _log;
  /**
   * One visitor instance serves every build; _buildExpression overwrites its cStmt on each call,
   * so it always targets the statement of the most recent build.
   */
  private _ExprBuilder      _exprVisitor;
  private SymbolTable       _symtab;
  private CdfgTyper         _typer;
  private CdfgChecker       _checker;
  /**
   * Type entry used as the variable type of every true/false constant that visitIdentifier
   * creates.
   */
  private SymbolTableTypeEntry _bool;
  
  public CdfgExprBuilder (SymbolTable symtab) {
    _symtab     = symtab;
    _log        = CuspLogger.getLogger("com.torrazo.etc.cusp.language");
    _exprVisitor= new _ExprBuilder();
    _typer      = new CdfgTyper(symtab);
    _checker    = new CdfgChecker();
    // Stores the entry that addType returns rather than the new object passed in; visitLiteral and
    // _buildCastOp follow the same pattern, so later code always refers to the table's own entry.
    _bool       = _symtab.addType(new SymbolTableBasicTypeEntry(new BasicType(0)));
  }
  
  /**
   * Adds a CDFG to the parameter 'stmt'. The
   * added CDFG is determined by the parameter 'expr'.
   */
  public void buildConditionOp(ICdfgStmt stmt, Expr expr) {
    // The root op has the string "bit_test" and type 7 and consumes the expression's result edge,
    // so typing starts from it and covers the whole expression tree.
    ICdfgOp op = stmt.newOp(getAttribs());
    op.setString("bit_test");
    op.setLocation(expr.location);
    op.setType(7);
    ICdfgEdge edg= _buildExpression(stmt,expr);
    op.addInEdge(edg); edg.setConsumer(op);
    // applyTypeToTree reports whether every type could be resolved statically. If not,
    // ConstEvaluator evaluates constants in the statement and typing is tried once more; a second
    // failure is fatal.
    boolean typesStatic = _typer.applyTypeToTree(stmt, op);
    if (!typesStatic) {
      ConstEvaluator cEval = new ConstEvaluator();
      cEval.evaluateStmt(stmt, _symtab);
      typesStatic = _typer.applyTypeToTree(stmt, op);
    }
    if (!typesStatic) _log.die("I built a statement and applied the type rules but not all the types were staticly resolved!",expr.location);
    // Logical and/or conversion runs on the whole statement only after typing; a failure is
    // reported with upset rather than die, and the checker still runs afterwards.
    boolean convertLAndOr = _typer.convertLAndOr(stmt);
    if (!convertLAndOr) _log.upset("Tried to convert logical and/or operations to binary but failed - CDFG not synthesisable",expr.location);
    // The checker walks the typed tree again from the same root op, so any type left unresolved by
    // the typer is reported a second time here.
    boolean checkStatic = _checker.checkTreeTyped(stmt,op);    
    if (!checkStatic) _log.upset("I built a statement, applied the type rules and thought all the types had been staticly resolved - but I was wrong!",expr.location);
  }

  /**
   * With keepResult the result feeds a new "test" op of type 0, which becomes the typing root.
   * Without it, the producer of the result edge is the root and that edge is detached from it. For
   * example, `a = b` without keepResult types the "=" op after its output edge is removed. The
   * same typing, conversion and checking sequence as buildConditionOp follows.
   */
  public void buildExpressionOp(ICdfgStmt stmt, Expr expr, boolean keepResult) {
    ICdfgEdge edg= _buildExpression(stmt,expr);
    ICdfgOp opToTypeCheck = null;
    if (keepResult) {
      ICdfgOp op = stmt.newOp(getAttribs());
      op.setString("test");
      op.setLocation(expr.location);
      op.setType(0);
      op.addInEdge(edg); edg.setConsumer(op);
      opToTypeCheck = op;
    } else {
      // An edge can be null (visitEmptyExpr) or come from visitIdentifier or visitLiteral, which
      // never set a producer; in those cases there is no op to type.
      if (edg != null && edg.getProducer() != null) {
        opToTypeCheck = edg.getProducer();
        edg.getProducer().removeOutEdge(edg); // throw the edge away (it will get garbage collected)
      }
    }
    // Nothing was built or nothing produces the value, so typing, conversion and checking are all
    // skipped.
    if (opToTypeCheck == null) return;

    boolean typesStatic = _typer.applyTypeToTree(stmt, opToTypeCheck);
    if (!typesStatic) {
      ConstEvaluator cEval = new ConstEvaluator();
      cEval.evaluateStmt(stmt, _symtab);
      typesStatic = _typer.applyTypeToTree(stmt, opToTypeCheck);
    }
    if (!typesStatic) _log.die("I built a statement and applied the type rules but not all the types were staticly resolved!",expr.location);
    boolean convertLAndOr = _typer.convertLAndOr(stmt);
    if (!convertLAndOr) _log.upset("Tried to convert logical and/or operations to binary but failed - CDFG not synthesisable",expr.location);
    boolean checkStatic = _checker.checkTreeTyped(stmt,opToTypeCheck);    
    if (!checkStatic) _log.upset("I built a statement, applied the type rules and thought all the types had been staticly resolved - but I was wrong!",expr.location);
  }
  
  private ICdfgEdge _buildExpression(ICdfgStmt cStmt, Expr expr) {
    // cStmt must be set before visiting because every visit method that creates an op calls
    // cStmt.newOp.
    _exprVisitor.cStmt = cStmt;
    Object builtObject = expr.visit(_exprVisitor);
    // Every visit method here returns an ICdfgEdge or null, so the cast holds for the expression
    // kinds overridden below.
    ICdfgEdge edge = (ICdfgEdge)builtObject;
    return edge;
  }


  // ===================== Helper Classes ===================
  
  private class _ExprBuilder extends UnsupportedParseTreeVisitor implements IParseTreeVisitor {

    /**
     * Statement that receives every op created during the current build; assigned only by
     * _buildExpression.
     */
    public ICdfgStmt cStmt;
    
    /** all visitX functions return an ICdfgEdge that
     *  represents the parsed expression. The caller
     *  should put it into a ICdfgOp that adds and output.
     */
    private _ExprBuilder() {
    }
    
    /** adds the list of expressions as edges (generated by visiting the expressions)
     *  adds an output edge and assigns everything to the parameter 'op'.
     */
    private ICdfgEdge _addChildren(ICdfgOp op,Expr[] args) {
      // Arguments are visited in order, so in-edge i corresponds to args[i]. The memory read and
      // write paths rely on in-edge 0 being the array identifier. With null args the op gets only
      // its output edge.
      if (args != null) {
        // visit args
        for (int i = 0; i < args.length; i++) {
          ICdfgEdge childEdge = (ICdfgEdge)args[i].visit(this);
          childEdge.setConsumer(op);
          op.addInEdge(childEdge);
        }
      }
      // add an output edge
      ICdfgEdge outEdge = new CdfgEdge();
      outEdge.copyAttribs(getAttribs());
      outEdge.setLocation(op.getLocation());
      outEdge.setType(0);
      outEdge.setProducer(op);
      op.addOutEdge(outEdge);
      return outEdge;
    }
    
    /**
     * Visits the argument, then wraps its edge in a "cast" op of type 7 whose method comes from
     * the _BUILTIN function unit type. If no cast method is found, upset is reported and the null
     * method is still set on the op.
     */
    private ICdfgEdge _buildCastOp(Expr arg, SymbolTableTypeEntry toType, Location location) {
      // Replaces the parameter with the entry addType returns, so the cast lookup and the error
      // message use the table's entry.
      toType = _symtab.addType(toType);
      ICdfgEdge inEdge = (ICdfgEdge)arg.visit(this);
      // add an output edge
      ICdfgEdge castEdge = new CdfgEdge();
      castEdge.copyAttribs(getAttribs());
      castEdge.setLocation(location);
      castEdge.setType(0);

      // add cast Op
      ICdfgOp castOp = cStmt.newOp(getAttribs());
      castOp.setType(7);
      castOp.setLocation(location);
      castOp.setString("cast");

      SymbolTableFunctionEntry castMethod = _getBuiltInFu().getCastMethod(toType,toType);
      if (castMethod==null) {
        _log.upset("cast from " + toType.getString() + " to " + toType.getString() + " failed",location);
      }
      castOp.setMethod(castMethod);
      
      //add edges
      castOp.addOutEdge(castEdge);
      castEdge.setProducer(castOp);
      castOp.addInEdge(inEdge);       
      inEdge.setConsumer(castOp);
      return castEdge;     
    }

    
    /**
     * Returning null makes buildExpressionOp return without typing anything.
     */
    public Object visitEmptyExpr(EmptyExpr node) {
      return null;
    }
    
    /**
     * Finds the method named by the op's string (here "=") that takes one argument of the target's
     * type, on the _BUILTIN scope of the root scope. If no such method exists, die is called.
     */
    private SymbolTableFunctionEntry _getAssignFunction(ICdfgOp op, SymbolTableTypeEntry argType) {
      SymbolTableFUTypeEntry fuType = (SymbolTableFUTypeEntry)_symtab.getRootScope().lookupScope("_BUILTIN");
      if (fuType == null) {
        _log.upset("expected to find _BUILTIN Symbol table Entry but its not there");
      }
      SymbolTableFunctionEntry f_ent = fuType.getMethod(op.getString(), new SymbolTableTypeEntry[]{argType});
      if (f_ent == null) {
        _log.die("No function performing \"" + op.getString() + "\" was found/created ",op.getLocation());
      }
      return f_ent;
    }
    
    /**
     * Requires exactly two arguments. The left side must be either a plain identifier (scalar
     * assignment) or a chain of "[" operators ending in an identifier (memory write).
     */
    private Object _visitAssign(OperatorExpr oExpr) {
      Expr[] inArgs = oExpr.arguments;
      if (inArgs.length != 2) {
        _log.die("Expected 2 arguments to assignment not "+oExpr.arguments.length,oExpr.location);
      }
      boolean isScalar   = inArgs[0] instanceof Identifier;
      
      // walk down to the first bit behind any [ signs
      int indirection = 0; Expr e = inArgs[0];
      while (e instanceof OperatorExpr && (((OperatorExpr)e).operator.equals("["))) {
        indirection++;
        e = ((OperatorExpr)e).arguments[0];
      }
      
      boolean isMemWrite = (indirection > 0) && (e instanceof Identifier);
      
      if (!isScalar && !isMemWrite) {
        _log.die("Can only cope with assignment to variables or memories",oExpr.location);
      }

      if (isScalar) {
        // make a ICdfgOp
        ICdfgOp assignOp = cStmt.newOp(getAttribs());
        assignOp.setLocation(oExpr.location);
        assignOp.setType(0);
        // input arg
        ICdfgEdge inEdge = (ICdfgEdge)inArgs[1].visit(this);
        // output result
        Identifier pTarget = (Identifier)inArgs[0];
        // lookupAll resolves the name across all scopes; anything other than a variable entry is
        // fatal.
        SymbolTableEntry sTarget = _symtab.lookupAll(pTarget.name);
        if (! (sTarget instanceof SymbolTableVarEntry)) {
          _log.die("Target of assignment must be a variable ("+pTarget.name+")",pTarget.location);
        }
        SymbolTableTypeEntry targetType = ((SymbolTableVarEntry)sTarget).getVarType();

        // add edges, target and method
        assignOp.setString("=");
        assignOp.addInEdge(inEdge);       
        inEdge.setConsumer(assignOp);
        assignOp.setTarget((SymbolTableVarEntry)sTarget);
        // The assign op executes on the function unit bound to the target variable, and its method
        // is chosen by the target's type, not by the type of the value.
        assignOp.setBoundFU(((SymbolTableVarEntry)sTarget).getBoundFU());
        SymbolTableFunctionEntry method = _getAssignFunction(assignOp,targetType);
        assignOp.setMethod(method);
       
        
        // add an output edge
        ICdfgEdge outEdge = new CdfgEdge();
        outEdge.copyAttribs(getAttribs());
        outEdge.setLocation(oExpr.location);
        outEdge.setType(0);
        // The output edge carries the target variable as its value, so an enclosing expression,
        // for example the outer assignment in `a = (b = c)`, reads b.
        outEdge.setValue((SymbolTableVarEntry)sTarget);
        assignOp.addOutEdge(outEdge);
        outEdge.setProducer(assignOp);
        return outEdge;     } 
      else if (isMemWrite) {
        ICdfgOp memWriteOp = cStmt.newOp(getAttribs());
        memWriteOp.setLocation(oExpr.location);
        memWriteOp.setType(0);

        // make a ICdfgOp
        String opStr = "";
        int level = 0;
        
        // add edges
        OperatorExpr wrOperation = (OperatorExpr)inArgs[0];
        // opStr gets one "[" per level and then "="; two levels give "[[=", and with ATTR_PORT set
        // to "A" the result is "[[=A".
        e = wrOperation;
        while (e instanceof OperatorExpr && (((OperatorExpr)e).operator.equals("["))) {
          opStr += "[";
          e = ((OperatorExpr)e).arguments[0];
          level++;
        }
        opStr += "=";
        Identifier pTarget = (Identifier)e;
        SymbolTableEntry sTarget = _symtab.lookupAll(pTarget.name);
        if (! (sTarget instanceof SymbolTableVarEntry)) {
          _log.die("Target of assignment must be a variable ("+pTarget.name+")",pTarget.location);
        }
        SymbolTableTypeEntry targetType = ((SymbolTableVarEntry)sTarget).getVarType();      
        // A memory write is accepted only when the base variable has an array type.
        if (! (targetType instanceof SymbolTableArrayTypeEntry)) {
          _log.die("Target of assignment must be an array variable ("+pTarget.name+")",pTarget.location);
        }
        
        // Layout is {array, indices..., value}, with indices taken from the outermost "[" inward.
        // For `m[i][j] = x` the loop stores j and then i, giving {m, j, i, x}.
        Expr[] opArgs = new Expr[2 + level];
        opArgs[0] = pTarget;
        e = inArgs[0];
        for (int i = 0; i < level; i++) {
          opArgs[1+i] = ((OperatorExpr)e).arguments[1];
          e = ((OperatorExpr)e).arguments[0];
        }
        opArgs[1+level] = oExpr.arguments[1];
        
        // ATTR_PORT is set only while visitFunctionExpr visits the argument of ALT_PORTA or
        // ALT_PORTB.
        if (getAttrib("ATTR_PORT") != null) {
          opStr += getAttrib("ATTR_PORT");          
        }
        memWriteOp.setString(opStr);      
        ICdfgEdge outEdge = _addChildren(memWriteOp,opArgs);
        // In-edge 0 is the array identifier's edge. Its variable's bound function unit becomes the
        // op's unit, and the edge's type is changed from 0 to 7, as the memory read path also
        // does.
        memWriteOp.setBoundFU(memWriteOp.getInEdges()[0].getValue().getBoundFU());
        memWriteOp.getInEdges()[0].setType(7);
        return outEdge;     
      } else {
        _log.upset("unreachable",oExpr.location);
      }
      return null;
    }

    /**
     * "=" goes to _visitAssign. Any other operator becomes an op labelled with the operator text
     * and taking its arguments as in-edges in order; "[" chains are first flattened into a single
     * memory-read op.
     */
    public Object visitOperatorExpr(OperatorExpr oExpr) {
      if ("=".equals(oExpr.operator)) {
        return _visitAssign(oExpr);
      }
      
      Expr[] arguments = oExpr.arguments;
      ICdfgOp op = cStmt.newOp(getAttribs());
      op.setLocation(oExpr.location);
      op.setString(oExpr.operator);
      op.setType(0);

      // if its a memory reference, rewrite the arrays argument.
      boolean isMemRef = "[".equals(oExpr.operator);
      if (isMemRef) {
        // walk down looking for a variable name ...
        int level = 0;
        String opStr  = "";
        Expr ident = (Expr)oExpr; // will contain the array name
        List indices = new LinkedList();
        // Descends through arguments[0] of each nested OperatorExpr and collects each arguments[1]
        // from the outside inward. For m[i][j] this gives indices {j, i}, level 2 and opStr "[[",
        // so arguments become {m, j, i}: the write layout without the value.
        while (ident instanceof OperatorExpr) {
          indices.add(((OperatorExpr)ident).arguments[ 1 ]);
          ident = ((OperatorExpr)ident).arguments[0];
          level++;
          opStr +="[";
        }
        // The descent must end at an identifier naming the memory; anything else is fatal.
        if (! (ident instanceof Identifier)) {
          _log.die("The Memory Read Operator ([) can only be applied to operators or other Memory Reads",op.getLocation());
        }
        arguments = new Expr[level+1];
        arguments[0] = ident;
        for (int i = 0; i < level; i++) {
          arguments[1+i] = (Expr)indices.get(i);
        }
        if (getAttrib("ATTR_PORT") != null) {
          opStr += getAttrib("ATTR_PORT");          
        }
        
        op.setString(opStr);
      }
      ICdfgEdge outEdge = _addChildren(op,arguments);
      // After the children are built, in-edge 0 holds the memory variable, which supplies the op's
      // function unit.
      if (isMemRef) {
        op.getInEdges()[0].setType(7);        
        op.setBoundFU(op.getInEdges()[0].getValue().getBoundFU());
      }
      return outEdge;
    }

    
    /**
     * true/TRUE and false/FALSE become a fresh constant of the _bool type with value "1" or "0",
     * added to the root scope; each occurrence creates its own entry. Any other name must resolve
     * to a variable. Either way the returned edge carries only a value and no producer.
     */
    public Object visitIdentifier(Identifier node) {
      // this might be 'true' or 'false'
      Identifier identifier = (Identifier)node;
      boolean isFalse  = ("false".equals(identifier.name) || "FALSE".equals(identifier.name));
      boolean isTrue   = ("true".equals(identifier.name)  || "TRUE".equals(identifier.name));
        
      if (isTrue || isFalse) {
        SymbolTableVarEntry stve = new SymbolTableVarEntry();
        stve.setLocation(node.location);
        stve.setConstant(true);
        stve.setValue(new VariantNumber(isFalse ? "0" :"1"));
        stve.setVarType(_bool);
        // put the new var into the root scope, so anybody can use it
        _symtab.getRootScope().add(stve);
        // create a new output
        ICdfgEdge outEdge = new CdfgEdge();
        outEdge.copyAttribs(getAttribs());
        outEdge.setLocation(node.location);
        outEdge.setType(0);
        outEdge.setValue(stve);
        return outEdge;
      } else {
        SymbolTableEntry var = _symtab.lookupAll(identifier.name);
        if (var==null || !(var instanceof SymbolTableVarEntry)) {
          _log.die("ID named "+identifier.name+" not found or not a Variable", identifier.location);
        }
        // create a new output
        ICdfgEdge outEdge = new CdfgEdge();
        outEdge.copyAttribs(getAttribs());
        outEdge.setLocation(node.location);
        outEdge.setType(0);
        outEdge.setValue((SymbolTableVarEntry)var);
        return outEdge;
      }
    }

    /**
     * Each literal becomes a new constant variable entry in the root scope, referenced by the
     * returned edge's value.
     */
    public Object visitLiteral(Literal node) {
      SymbolTableVarEntry stve = new SymbolTableVarEntry();
      stve.setLocation(node.location);
      stve.setConstant(true);
      // NUMBER (2), STRING (1), CHAR (0)
      if(node.type == 2) {
        // A number's type is taken from the parsed VariantNumber and registered through addType.
        stve.setValue(new VariantNumber(node.value));
        stve.setVarType(_symtab.addType(new SymbolTableBasicTypeEntry(stve.getValue().getType())));
      }
      if (node.type == 1) {
        // The array has one element fewer than node.value has characters, and element i takes
        // character i+1, except the last element, which is zero. For example, a value of 4
        // characters gives 3 elements: characters 1 and 2, then zero.
        VariantNumber vn [] = new VariantNumber[node.value.length()-1];
        for ( int i =0; i< vn.length; i++) {
          // store string as respresentative of their ASCII decimal codes
          vn[i] = new VariantNumber(new BasicType(1));
          int val = 0;
          if (i < node.value.length()-2) {
            val = node.value.charAt(i+1);
          }
          vn[i].setLong(val);        
        }
        // The elements are held inside one VariantNumber through setArray, and the array type's
        // length equals the element count, vn.length.
        VariantNumber vnVn = new VariantNumber( new BasicType(-1));
        vnVn.setArray(vn);
        stve.setValue(vnVn);
        SymbolTableTypeEntry typeChar = _symtab.addType(new SymbolTableBasicTypeEntry(new BasicType(1)));
        SymbolTableTypeEntry typeStr  = _symtab.addType(new SymbolTableArrayTypeEntry(typeChar, node.value.length()-1));
        stve.setVarType(typeStr);
      }
      if (node.type == 0) {
        _log.die("'char' literals are not currently supported", node.location);
      }
      _symtab.getRootScope().add(stve);
      // create a new output
      ICdfgEdge outEdge = new CdfgEdge();
      outEdge.copyAttribs(getAttribs());
      outEdge.setLocation(node.location);
      outEdge.setType(0);
      outEdge.setValue(stve);
      return outEdge;
    }

    /**
     * The ALT_ pseudo-functions are checked first, then the names in CLANG.FUNCS_AS_BUILTIN_OPS,
     * then symbol-table entries that are functions, variables or types.
     */
    public Object visitFunctionExpr(FunctionExpr fExpr) {
      
      boolean isPortA    = fExpr.functionName.equals("ALT_PORTA");
      boolean isPortB    = fExpr.functionName.equals("ALT_PORTB");
      boolean isEval     = fExpr.functionName.equals("ALT_EVALUATE");
      boolean isNoSequence = fExpr.functionName.equals("ALT_NOSEQUENCE");
      boolean isStage    = fExpr.functionName.equals("ALT_STAGE");
      boolean isDelay    = fExpr.functionName.equals("ALT_DELAY");
            
      
      //=========================================================
      if( isStage || isDelay ) {
        // ALT_STAGE and ALT_DELAY create no op of their own. Both arguments are visited, the
        // second must be a constant with an integer basic type, and the first argument's edge is
        // returned unchanged with its tag applied.
        Object toBeTaggedObject  = fExpr.args[0].visit(this);
        Object numberOfStagesObject = fExpr.args[1].visit(this);
        
        if(! (toBeTaggedObject instanceof ICdfgEdge) ||
           ! (numberOfStagesObject instanceof ICdfgEdge)) {
          _log.die("toBeTaggedObject or numberOfStagesObject is not ICdfgEdge as expected");
        }
        ICdfgEdge toBeTagged  = (ICdfgEdge) toBeTaggedObject;
        ICdfgEdge numberOfStages = (ICdfgEdge) numberOfStagesObject;
        
        if (numberOfStages.getValue() ==null || numberOfStages.getValue().getValue() ==null ) {
          _log.die(fExpr.functionName + " second argument must be constant", numberOfStages.getLocation());
        } else {
          if ( numberOfStages.getValue().getVarType() instanceof SymbolTableBasicTypeEntry 
               && ((SymbolTableBasicTypeEntry) numberOfStages.getValue().getVarType()).getBasicType().isInteger() ) {
            // The constant's long value is cast to int. ALT_STAGE records it on the edge;
            // ALT_DELAY records it as a forced delay on the statement of the edge's producer.
            int value = (int) numberOfStages.getValue().getValue().longValue() ;
            if (isStage) {
              toBeTagged.setStageNumForValue(value);
            } else if(isDelay) {
              ICdfgOp prod = toBeTagged.getProducer();
              prod.getStmt().setForcedDelay(value); 
            }
          } else {
            _log.die(fExpr.functionName + " second argument must be constant", numberOfStages.getLocation());
          }
        }
        return toBeTagged;
      }
     
      //=========================================================
      else if (isPortA || isPortB) {
        // The previous ATTR_PORT value, possibly null, is saved and put back after the argument is
        // visited, so a nested wrapper restores the outer port. Memory ops built inside append "A"
        // or "B" to their string.
        Object oldPort = getAttribs().get("ATTR_PORT");
        getAttribs().put("ATTR_PORT", isPortA ? "A" : "B");
        Object result = fExpr.args[0].visit(this);
        getAttribs().put("ATTR_PORT", oldPort);
        return result;
      } 
      //=========================================================
      else if (isEval || isNoSequence) {
        // The attribute key is "ATTR_EVALUATE" for ALT_EVALUATE and "ALT_NOSEQUENCE" for
        // ALT_NOSEQUENCE. It is set to "YES" only while the argument is visited, so only ops and
        // edges created in that visit copy it.
        String key = "";
        if (isEval)       key ="ATTR_EVALUATE";
        if (isNoSequence) key ="ALT_NOSEQUENCE";
        
        Object oldPort = getAttribs().get(key);
        getAttribs().put(key, "YES");
        Object result = fExpr.args[0].visit(this);
        getAttribs().put(key, oldPort);
        return result;
      } 
      //=========================================================
      else {    
        // builtin Functions as Operatores
        boolean makeBuiltinOp = false;
        // A call whose name appears in FUNCS_AS_BUILTIN_OPS is rebuilt as an OperatorExpr with the
        // name as its operator and the same arguments, so it becomes an ordinary operator op.
        for (int i=0;i<CLANG.FUNCS_AS_BUILTIN_OPS.length;i++) {
          makeBuiltinOp |= CLANG.FUNCS_AS_BUILTIN_OPS[i].equals(fExpr.functionName);
        }
        if (makeBuiltinOp) {
          OperatorExpr oe     = new OperatorExpr();
          oe.arguments        = fExpr.args;
          oe.location         = fExpr.location;
          oe.operator         = fExpr.functionName;
          return visitOperatorExpr(oe);
        }
        
        // look up the called name in the symbol table
        SymbolTableEntry stEntry = _symtab.lookupAll(fExpr.functionName);
        if (stEntry==null) {
          _log.die("No function called "+fExpr.functionName+" found.", fExpr.location);
        }
        
        // A function entry produces a call op of type 11 with that method and the arguments as
        // in-edges.
        if (stEntry instanceof SymbolTableFunctionEntry) {
          SymbolTableFunctionEntry function = (SymbolTableFunctionEntry) stEntry;
          // its a function call
          ICdfgOp op = cStmt.newOp(getAttribs());
          op.setLocation(fExpr.location);
          op.setType(11);
          op.setMethod(function);
          op.setString(fExpr.functionName); // for debug messages
          ICdfgEdge outEdge = _addChildren(op, fExpr.args);
          return outEdge; // return the newly created edge
        } else if (stEntry instanceof SymbolTableVarEntry) {
          // constructor call
          if (fExpr.args.length!=1) {
            _log.die("I can only cope with calling constructor on variable "+fExpr.functionName+" with 1 argument (cast style) not "+fExpr.args.length,fExpr.location);
          }
          // rewrite the FunctionExpr as an assignment
          OperatorExpr assignExpr = new OperatorExpr();
          assignExpr.operator="=";
          assignExpr.location=fExpr.location;
          assignExpr.arguments= new Expr[fExpr.args.length+1];
          // make an identifier for the thing being contructed
          Identifier varNameIdent = new Identifier();
          varNameIdent.location    = fExpr.location;
          varNameIdent.name       = fExpr.functionName;
          assignExpr.arguments[0] = varNameIdent;
          System.arraycopy(fExpr.args,0,assignExpr.arguments,1,fExpr.args.length);
          return visitOperatorExpr(assignExpr);
        } else if (stEntry instanceof SymbolTableTypeEntry) {
          // constructor call
          if (fExpr.args.length!=1) {
            _log.die("I can only cope with calling constructor on type "+fExpr.functionName+" with 1 argument (cast style) not "+fExpr.args.length,fExpr.location);
          }
          SymbolTableTypeEntry castToType = (SymbolTableTypeEntry)stEntry;
          ICdfgEdge outEdge = _buildCastOp(fExpr.args[0], castToType, fExpr.location);
          return outEdge;
        } else {
          _log.die("Expected function call-like expression to apply to a variable/type/function not a "+stEntry.getClass().getName(),fExpr.location);
        }
      }
      // ok, in theory I shouldn't get here!!!
      return null;
    }

    
    public Object visitConstructorExpr(ConstructorExpr cExpr) {
      // The parse-tree type object is mapped to its symbol-table type, and exactly one argument is
      // required for the cast.
      SymbolTableTypeEntry castToType = (SymbolTableTypeEntry)_symtab.findParseObject(cExpr.type);
      if (cExpr.args.length!=1) {
        _log.die("I can only cope with calling constructor on type " + castToType.toString() + " with 1 argument (cast style) not " + cExpr.args.length,cExpr.location);
      }
      ICdfgEdge outEdge = _buildCastOp(cExpr.args[0], castToType, cExpr.location);      
      return outEdge;  
    }

    public Object visitCastExpr(CastExpr cExpr) {
      // Same cast building as visitConstructorExpr, without an argument count check.
      SymbolTableTypeEntry castToType = (SymbolTableTypeEntry)_symtab.findParseObject(cExpr.toType);
      ICdfgEdge outEdge = _buildCastOp(cExpr.expr, castToType, cExpr.location);
      return outEdge;  
    }

    public Object visitClassMethodExpr(ClassMethodExpr cExpr) {
      // Treated like an object method: the op is bound to the function unit found by the base
      // type's name, and its in-edges are the call arguments. No method entry is set on this op.
      ICdfgOp op = cStmt.newOp(getAttribs());
      op.setLocation(cExpr.location);
      op.setType(0);
      _log.warning("Calling class methods (::) is not fully supported - they are treated as object methods!",cExpr.location);
      // bind the FU
      SymbolTableEntry fu = _symtab.lookupAll(cExpr.baseType.name);
      if (fu==null) {
        _log.die("Class named " + cExpr.baseType.name + " could not be found", cExpr.location);
      }
      if (! (fu instanceof SymbolTableFUEntry)) {
        _log.die("Expected "+cExpr.baseType.name+" to be a Function Unit class but it wasn't .... ",cExpr.location);
      }
      op.setString(cExpr.functionName); // for debug messages
      op.setBoundFU((SymbolTableFUEntry)fu);
      ICdfgEdge outEdge = _addChildren(op, cExpr.args);
      return outEdge; // return the newly created edge
    }

    public Object visitInstanceMethodExpr(InstanceMethodExpr iExpr) {
      ICdfgOp op = cStmt.newOp(getAttribs());
      op.setLocation(iExpr.location);
      op.setType(0);
      op.setString(iExpr.functionName); // for debug messages
      // check for builtin methods
      boolean isBit     = "bit".equals(iExpr.functionName);
      boolean isRange   = "range".equals(iExpr.functionName);
      boolean isLRotate = "lrotate".equals(iExpr.functionName);
      boolean isRRotate = "rrotate".equals(iExpr.functionName);
      boolean isReverse = "reverse".equals(iExpr.functionName);
      boolean isBuiltinMethod = isBit || isRange || isLRotate || isRRotate || isReverse;
      if (isBuiltinMethod && !iExpr.isPointerDeref) {
        ICdfgEdge outEdge = _addChildren(op, iExpr.instance_and_args);
        op.setType(7);
        return outEdge;  // return the newly created edge        
      }
      // else assume its a codefined instance.method()
      // Find the variable - get the name of the codefined entity
      Identifier ident =null;
      boolean isFuArray = false;
      // The instance is either a bare identifier or an identifier indexed once with "[". For the
      // indexed form, the index edge gets type 8 and is added as the op's first in-edge, before
      // the call arguments.
      if (iExpr.instance_and_args[0] instanceof Identifier) {
        ident = (Identifier)iExpr.instance_and_args[0];
      } 
      if (iExpr.instance_and_args[0] instanceof OperatorExpr) {
        OperatorExpr oExpr = (OperatorExpr)iExpr.instance_and_args[0];
        if (oExpr.operator.equals("[") && oExpr.arguments[0] instanceof Identifier) {
          ident = (Identifier)oExpr.arguments[0];
          // rewrite the array (move to a port of the operation)
          ICdfgEdge numberEdge = (ICdfgEdge)oExpr.arguments[1].visit(this);
          numberEdge.setType(8);
          numberEdge.setConsumer(op);
          op.addInEdge(numberEdge);
          isFuArray    = true;          
        }
      }
      
      if (ident==null) {
        _log.die("Currently methods (.method or ->method) can only be applied to variables not complex expressions",iExpr.location);
      }

      // If the name is not found as written, the same name with the prefix "fu_" is tried.
      SymbolTableEntry stIdent = _symtab.lookupAll(ident.name);
      if (stIdent==null) {
        stIdent = _symtab.lookupAll("fu_"+ident.name);
      }
      if (stIdent==null) {
        _log.die("Failed to find "+ident.name+" in the symbol table - check code compiles!",ident.location);
      }
      
      if (! (stIdent instanceof SymbolTableVarEntry) &&  
          ! (stIdent instanceof SymbolTableFUEntry   )) {
        _log.die(ident.name+" must be a variable or function unit not a type/function/etc",iExpr.location);
      }

      // bind the receiving function unit
      if (iExpr.isPointerDeref) {
        // assume its an Io Port !
        SymbolTableFUEntry receiver;
        if (stIdent instanceof SymbolTableCoDefVarEntry) {
          // link to codefined FU
          receiver = ((SymbolTableCoDefVarEntry)stIdent).getCodefinedFu();
        } else if(stIdent instanceof SymbolTableFUEntry) {
          receiver = (SymbolTableFUEntry)stIdent;  
        } else {
          _log.die("-> operator should only be used to call methods on Function Units not objects of type " + ((SymbolTableVarEntry)stIdent).getVarType().getString(),iExpr.location);
          receiver=null;
        }
        if (!receiver.getFU().isIO()) {
          _log.die("-> operator should only be used to call methods on IO Function Units in named sc_port's", iExpr.location);
        }
        op.setBoundFU(receiver);
      } else if (stIdent instanceof SymbolTableFUEntry) {
        SymbolTableFUEntry receiver = (SymbolTableFUEntry) stIdent;
        op.setBoundFU(receiver);        
        // check the method exists!!
        if (receiver.getFU().findMethod(iExpr.functionName)==null){
          _log.die("method "+iExpr.functionName+" is not defined for "+receiver.getEntryName());
        }
      } else if (stIdent instanceof SymbolTableCoDefVarEntry) {
        // link to codefined FU
        SymbolTableFUEntry receiver = ((SymbolTableCoDefVarEntry) stIdent).getCodefinedFu();
        op.setBoundFU(receiver);
      } else {
        _log.die("Only a small subset of SystemC methods are synthesised "+iExpr.functionName+" was not recognised as one of them ",iExpr.location); 
      }
      // Whatever path bound the unit, the method name must exist on the bound unit's FU.
      if (op.getBoundFU().getFU().findMethod(iExpr.functionName)==null){
        _log.die("method \"" + iExpr.functionName + "\" is not defined for " +op.getBoundFU().getEntryName());
      }
      // An indexed instance is accepted only when the bound unit is an array.
      if (op.getBoundFU()!=null && isFuArray && op.getBoundFU().isArray()==false) {
        _log.die("Cannot use an array operator on a function unit that is not an array",op.getLocation());
      }
      // The instance itself is dropped from the arguments: only the call arguments become
      // in-edges, after any index edge added above.
      Expr[] args_excl_instance = new Expr[iExpr.instance_and_args.length-1];
      System.arraycopy(iExpr.instance_and_args, 1, args_excl_instance, 0, iExpr.instance_and_args.length-1);
      ICdfgEdge outEdge = _addChildren(op, args_excl_instance);
      return outEdge;  // return the newly created edge
    } 
  }
  /**
   * Looks up the _BUILTIN scope under the root scope; _buildCastOp uses it to find cast methods.
   * If the scope is missing, upset is reported and null is returned.
   */
  private SymbolTableFUTypeEntry _getBuiltInFu() {
    SymbolTableFUTypeEntry fu = (SymbolTableFUTypeEntry)_symtab.getRootScope().lookupScope("_BUILTIN");
    if (fu == null) {
      _log.upset("expected to find _BUILTIN Symbol table Entry but its not there");
    }
    return fu;
  }
}
