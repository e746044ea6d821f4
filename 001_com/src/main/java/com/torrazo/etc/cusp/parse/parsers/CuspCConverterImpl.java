/*
 * Turns a pre-parsed C-like syntax tree into parse-tree objects, using a stack of levels that the
 * inherited tree walker drives through these callbacks. pushLevel saves the current level and
 * opens an empty one, the walker then pushes raw nodes, strings and finished nodes onto it, and
 * each make method reads that level by position and usually replaces its whole contents with the
 * single object it builds. popLevel restores the parent level and carries that single result up to
 * the parent's end, so the parent sees it as its next entry. convert runs the walk and returns the
 * TranslationUnit that makeTranslationUnit leaves on the base level. Problems are passed to the
 * inherited reportError and reportWarning methods, and one unexpected template shape is logged
 * through _log.
 */
package com.torrazo.etc.cusp.parse.parsers;

import antlr.RecognitionException;

import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.parse_tree.Module;
import com.torrazo.etc.cusp.parse_tree.ParseObject;
import com.torrazo.etc.cusp.parse_tree.TranslationUnit;
import com.torrazo.etc.cusp.parse_tree.declarations.ArrayDeclarator;
import com.torrazo.etc.cusp.parse_tree.declarations.Declaration;
import com.torrazo.etc.cusp.parse_tree.declarations.DeclaratorAttribute;
import com.torrazo.etc.cusp.parse_tree.declarations.FunctionDeclarator;
import com.torrazo.etc.cusp.parse_tree.declarations.InitialisedDeclarator;
import com.torrazo.etc.cusp.parse_tree.declarations.Initialiser;
import com.torrazo.etc.cusp.parse_tree.declarations.ScalarDeclarator;
import com.torrazo.etc.cusp.parse_tree.declarations.TemplateSpecifier;
import com.torrazo.etc.cusp.parse_tree.declarations.Type;
import com.torrazo.etc.cusp.parse_tree.expressions.CastExpr;
import com.torrazo.etc.cusp.parse_tree.expressions.ClassMethodExpr;
import com.torrazo.etc.cusp.parse_tree.expressions.ConstructorExpr;
import com.torrazo.etc.cusp.parse_tree.expressions.EmptyExpr;
import com.torrazo.etc.cusp.parse_tree.expressions.Expr;
import com.torrazo.etc.cusp.parse_tree.expressions.FieldReferenceExpr;
import com.torrazo.etc.cusp.parse_tree.expressions.FunctionExpr;
import com.torrazo.etc.cusp.parse_tree.expressions.Identifier;
import com.torrazo.etc.cusp.parse_tree.expressions.InstanceMethodExpr;
import com.torrazo.etc.cusp.parse_tree.expressions.Literal;
import com.torrazo.etc.cusp.parse_tree.expressions.OperatorExpr;
import com.torrazo.etc.cusp.parse_tree.statements.BreakStatement;
import com.torrazo.etc.cusp.parse_tree.statements.CaseStatement;
import com.torrazo.etc.cusp.parse_tree.statements.CompoundStatement;
import com.torrazo.etc.cusp.parse_tree.statements.ContinueStatement;
import com.torrazo.etc.cusp.parse_tree.statements.Ctor;
import com.torrazo.etc.cusp.parse_tree.statements.DefaultStatement;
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
import java.util.LinkedList;
import java.util.Stack;

/**
 *
 * This class is used to construct ParseObjects from a pre-parsed c file.
 *
 * Declarations and functions found at the top level outside of any
 * SC_MODULE are bundled into a dummy module and a warning is issued.
 *
 */
public class CuspCConverterImpl extends CuspCConverterAntlrImpl {

    /**
     * Saved parent levels, most recent on top; pushLevel and popLevel must stay balanced or pop
     * throws EmptyStackException.
     */
    private Stack<LinkedList> _stack;
    /**
     * Entries of the current level in push order; most make methods index into it by position, so
     * the walker's push order is part of the contract.
     */
    private LinkedList _stackTop;
    private CuspLogger _log = CuspLogger.getLogger("com.torrazo.etc.cusp.parse");
    /**
     * Modes for _makeType: with MAKE_INT_ON_EMPTY an empty level yields an int type, with
     * ERROR_ON_EMPTY an empty level is reported.
     */
    private static final int MAKE_INT_ON_EMPTY = 1;
    private static final int ERROR_ON_EMPTY = 0;
    
    /**
     * Location is copied field by field into the object's existing location, so the node's source,
     * line and column all come from one TNode.
     */
    private void _setFileLineCol(ParseObject pObject,TNode tNode){
	pObject.location.fileName=tNode.getSource();
	pObject.location.line=tNode.getLineNum();
	pObject.location.column=tNode.getColNum();
    }
    
    /**
     * Starts with an empty base level and no saved levels; the final TranslationUnit is expected
     * to end up on this base level.
     */
    public CuspCConverterImpl() {
        _stack = new Stack<LinkedList>();
        _stackTop = new LinkedList();
    }

    /**
     * The inherited translationUnit walk fires the callbacks; getFirst throws
     * NoSuchElementException if the base level is empty, and the cast fails if its first entry is
     * not a TranslationUnit.
     */
    public TranslationUnit convert(TNode antlrAst) throws RecognitionException {
        translationUnit(antlrAst);
        TranslationUnit tUnit = (TranslationUnit) _stackTop.getFirst();
        return tUnit;
    }

    @Override
    public void makeCompoundStatement(TNode node) {
        // Expects the level to hold only the statements and declarations of one block.
        CompoundStatement cStatement = new CompoundStatement();
        _setFileLineCol(cStatement,node);
        LinkedList decls = new LinkedList();
        LinkedList stmts = new LinkedList();
	// check that stuff on the stack top is either a statement or a declaration
        Iterator contents = _stackTop.iterator();
        // Partitions entries by kind, keeping order within each kind but not the interleaving:
        // [decl a, stmt s1, decl b] gives declarations [a, b] and statements [s1].
        while (contents.hasNext()) {
            Object line = contents.next();
            if (line instanceof Statement) {
                stmts.add(line);
            } else if (line instanceof Declaration) {
                decls.add(line);
            } else {
                String errorMessage = "Expected compound statement to contain statement or declaration but found object of type " + line.getClass().getName();
		reportError(errorMessage);
            }
        }
	// create compound statement
        cStatement.declarations = (Declaration[])decls.toArray(new Declaration[decls.size()]);
        cStatement.statements = (Statement[])stmts.toArray(new Statement[stmts.size()]);
	// replace stack top with the compound statement
        _stackTop.clear();
        _stackTop.add(cStatement);
    }

    @Override
    public void makeCtor(TNode name) {
        // The constructor body must already be the first entry, built by makeCompoundStatement;
        // makeModule later checks the name taken here against the module's name.
        CompoundStatement cStatement = (CompoundStatement) _stackTop.getFirst();
        Ctor ctor = new Ctor();
	_setFileLineCol(ctor,name);
        ctor.name = name.getText();
        ctor.body = cStatement;
        _stackTop.clear();
        _stackTop.add(ctor);
    }

    @Override
    public void makeLabel(TNode label) {
        // Appended without clearing, so the label sits beside the other entries of the level.
        Label lStat = new Label();
	_setFileLineCol(lStat,label);
        lStat.label = label.getText();
        _stackTop.add(lStat);
    }

    @Override
    public void makeGoto(TNode st) {
        GotoStatement gStat = new GotoStatement();
	_setFileLineCol(gStat,st);
        // The first entry is the goto target; clear discards anything after it.
        gStat.target = (Expr) _stackTop.getFirst();
        _stackTop.clear();
        _stackTop.add(gStat);
    }

    @Override
    public void makeReturn(TNode stmt) {
        ReturnStatement rStat = new ReturnStatement();
	_setFileLineCol(rStat,stmt);
        // An empty level means a bare return, so target stays unset.
        if (_stackTop.size() != 0) {
            rStat.target = (Expr) _stackTop.getFirst();
        }
        _stackTop.clear();
        _stackTop.add(rStat);
    }

    @Override
    public void makeThread(TNode name) {
        // Appended next to existing entries rather than replacing them.
        ThreadStatement tStat = new ThreadStatement();
	_setFileLineCol(tStat,name);
        tStat.name = name.getText();
        _stackTop.add(tStat);
    }

    @Override
    public void makeOverlay(TNode arg) {
        // The first node's text is stored as the thread and also becomes the first overlayList
        // entry: nodes "t", then siblings "a" and "b", give thread "t" and overlayList [t, a, b].
        OverlayStatement oStat = new OverlayStatement();
	_setFileLineCol(oStat,arg);
        oStat.thread = arg.getText();
        // collect the following sibling nodes of token type 27
        do{
            oStat.overlayList.add(arg.getText());
        }while((arg=arg.firstSiblingOfType(27))!=null);
        _stackTop.add(oStat);
    }

    @Override
    public void makeFunction(TNode node) {
	// capture top of stack
        FunctionDefinition fDef = new FunctionDefinition();
	_setFileLineCol(fDef,node);
        // expects a declaration for function and a statement list
        Object decl = _stackTop.get(0);
        if (!(decl instanceof Declaration)) {
            String errorMessage = "Expected declaration of function but found object of type " + decl.getClass().getName();
	    reportError(errorMessage);
        }
        Object body = _stackTop.get(1);
        if (!(body instanceof CompoundStatement)) {
            String errorMessage = "Expected compound statment but found object of type " + body.getClass().getName();
            reportError(errorMessage);
        }
        fDef.declaration = (Declaration) decl;
        fDef.body = (CompoundStatement) body;
	// replace stack top with the function definition
        _stackTop.clear();
        _stackTop.add(fDef);
    }

    @Override
    public void makeModule(TNode name) {
        LinkedList decls = new LinkedList();
        LinkedList funcs = new LinkedList();
        Module module = new Module();
	_setFileLineCol(module,name);
        module.name = name.getText();
        // ctor stays null unless a Ctor entry is found, so a module without a constructor is
        // allowed.
        module.ctor = null;
	// check that stuff on the stack top is a function, declaration or ctor
        Iterator entries = _stackTop.iterator();
        // Sorts entries by kind; functions and declarations keep their relative order.
        while (entries.hasNext()) {
            Object entry = entries.next();
            if (entry instanceof FunctionDefinition) {
                funcs.add(entry);
            } else if (entry instanceof Declaration) {
                decls.add(entry);
            } else if (entry instanceof Ctor) {
                if (module.ctor != null) {
                    String errorMessage = "multiple constructors for " + module.name;
                    reportError(errorMessage);
                }
                module.ctor = (Ctor) entry;
                if (!module.ctor.name.equals(module.name)) {
                    String errorMessage = "Constructor is for " + module.ctor.name + " but expecting " + module.name;
                    reportError(errorMessage);
                }
            } else {
                String errorMessage = "Expected SC_MODULE " + name.getText() + " to contain functions, declarations and ctor but got " + entry.getClass().getName();
                reportError(errorMessage);
            }
        }
	// create the module and replace the stack top
        module.functions = (FunctionDefinition[])funcs.toArray(new FunctionDefinition[funcs.size()]);
        module.declarations = (Declaration[])decls.toArray(new Declaration[decls.size()]);
        _stackTop.clear();
        _stackTop.add(module);
    }

    @Override
    public void makeFunctionReturnType() {
	// A function with no return type words becomes int, as implicit int in C.
	_makeType(MAKE_INT_ON_EMPTY);
    }

    @Override
    public void makeType() {
	_makeType(ERROR_ON_EMPTY);
    }
    
    /**
     * Builds one Type from all entries of the level: word tokens become the name, Declarations
     * become struct or union members, TemplateSpecifiers become template arguments.
     */
    private void _makeType(int nullBehaviour) {
        Type type = new Type();
        LinkedList structDecls = new LinkedList();
        LinkedList templateSpecs = new LinkedList();
        StringBuffer fullName = new StringBuffer();
        // check that stuff on the stack top is a string or a struct definition
        Iterator i = _stackTop.iterator();
        while (i.hasNext()) {
            Object typePart = i.next();
            // Words arrive either as plain strings from pushString or as raw nodes from push; only
            // nodes carry a location, so the last node word sets the type's location.
            if (typePart instanceof String || typePart instanceof TNode) {
                // pick up the string
                String name = typePart instanceof String?(String)typePart:null;
                if (typePart instanceof TNode){
                    TNode nodeForName = (TNode)typePart;
		    name = nodeForName.getText();
                    _setFileLineCol(type,nodeForName);
                }
                // check for the struct + union names and concat everything else
                if ("union".equals(name)) {
                    type.isUnionRef = true;
                    type.isBasicC = false;
                    continue;
                }
                if ("struct".equals(name)) {
                    type.isStructRef = true;
                    type.isBasicC = false;
                    continue;
                }
                if ("inline".equals(name)) {
                    type.isInline = true;
                    continue;
                }
                // Each word gets a trailing space, which trim removes: "unsigned", "long" gives
                // "unsigned long".
                fullName.append(name).append(' ');
            } else if (typePart instanceof Declaration) {
                structDecls.add(typePart);
            } else if (typePart instanceof TemplateSpecifier) {
                templateSpecs.add(typePart);
            } else {
                String errorMessage = "Expected type string, template specialiser or struct member but got " + typePart.getClass().getName();
                reportError(errorMessage);
            }
        }
        // set type.name
        String name=fullName.toString().trim();
        type.name = name;
        if (type.isUnionRef && type.isStructRef) {
            String errorMessage = "Confused as to whether type declares a struct or a union";
            reportError(errorMessage);
        }
        // a struct declaration cannot have template specialisers
        if (templateSpecs.size() > 0 && structDecls.size() > 0) {
            String errorMessage = "Processing a struct declaration but found template specialisers!";
            reportError(errorMessage);
        }
        // Member declarations turn a struct or union reference into a declaration, as in struct
        // foo { int a; }.
        if (structDecls.size() > 0) {
            // make struct/union decl out of union/struct ref
            if (type.isStructRef) {
                type.isStructDecl = true;
                type.isStructRef = false;
            } else if (type.isUnionRef) {
                type.isUnionDecl = true;
                type.isUnionRef = false;
            }
            type.isBasicC = false;
            type.structDeclarations = (Declaration[])structDecls.toArray(new Declaration[structDecls.size()]);
        }
        if (templateSpecs.size() > 0) {
            type.isBasicC = false;
            type.isTemplate = true;
            // first one should reference the type - rest should reference
            // template arguments
            TemplateSpecifier nullSpecifer = (TemplateSpecifier)templateSpecs.removeFirst();
            if(nullSpecifer.expr!=null || nullSpecifer.location.fileName!=null || nullSpecifer.type!=null){
                _log.upset("null template specifier not found - help!");
            }
            type.templateSpecifiers = (TemplateSpecifier[])templateSpecs.toArray(new TemplateSpecifier[structDecls.size()]);
        }
        // work out whether we have a basic c type
        if (type.isBasicC) {
            type.cType = type.name;
        }
        // handle the no type case
	if(_stackTop.size() == 0){
	    if(MAKE_INT_ON_EMPTY == nullBehaviour){
		type.cType = "int";
		type.name = "int";
	    }else{
		String errorMessage = "Expected to get a type but nothing was defined";
		reportError(errorMessage);
	    }
	}
        // rewrite the stack
        _stackTop.clear();
        _stackTop.add(type);
    }

    @Override
    public void makeTranslationUnit() {
	// check that stuff on the stack top is a module or something that has
        // to be put in a dummy module
        LinkedList modules = new LinkedList();
	LinkedList globalDecls = new LinkedList();
	LinkedList globalFunctions = new LinkedList();
        // Modules keep their order; global declarations and functions are gathered separately for
        // a module named "_c".
        Iterator topLevelIt = _stackTop.iterator();
        while (topLevelIt.hasNext()) {
            Object topLevelEntity = topLevelIt.next();
            if (topLevelEntity instanceof Module) {
                modules.add(topLevelEntity);
            } else if (topLevelEntity instanceof Declaration) {
		globalDecls.add(topLevelEntity);
            } else if (topLevelEntity instanceof FunctionDefinition) {
		globalFunctions.add(topLevelEntity);
            } else {
                String errorMessage = "Expected SC_MODULE at top level but got " + topLevelEntity.getClass().getName();
                reportError(errorMessage);
            }
        }
	// The "_c" module is added after all real modules and is given no location or constructor
	// here.
	if(globalDecls.size()!=0 || globalFunctions.size()!=0){
	    Module module = new Module();
	    module.name = "_c";
	    module.declarations = (Declaration[])globalDecls.toArray(new Declaration[globalDecls.size()]);
	    module.functions = (FunctionDefinition[])globalFunctions.toArray(new FunctionDefinition[globalFunctions.size()]);
	    modules.add(module);
	    reportWarning("Create a dummy module to hold C functions (name \"" + module.name+"\")");
	}
	
	// create a translation unit and replace the stack top
        TranslationUnit tUnit = new TranslationUnit();
        tUnit.modules = (Module[])modules.toArray(new Module[modules.size()]);
        _stackTop.clear();
        _stackTop.add(tUnit);
    }

    @Override
    public void popLevel() {
        // A level must reduce to exactly one entry; only then is that entry carried up, and with
        // zero or several entries nothing is added to the parent.
        int entries = _stackTop.size();
        if (entries > 1) {
            // The message lists simple class names in level order, for example "(Type,
            // Identifier)".
            String errorMessage = "Reducing a level that contains multiple unprocessed nodes (";
            for(int i=0;i<entries;i++){
                String cname = _stackTop.get(i).getClass().getName();
                if(cname.lastIndexOf(".")>=0){
                    cname = cname.substring(cname.lastIndexOf(".")+1,cname.length());
                }
                errorMessage += cname;
                if(i<entries-1){
                    errorMessage+=", ";
                }
            }
            errorMessage += ")";
            // Add code location
            StackTraceElement[] stck = new Exception("boo").getStackTrace();
            if(stck.length>1){
                errorMessage += " at " + stck[1].toString();
            }
	    reportError(errorMessage);
        }
        if (entries == 0) {
            String errorMessage = "Reducing a level that contains no node";
	    reportError(errorMessage);
        }
	Object o = entries==1? _stackTop.getFirst():null;
        // pop throws EmptyStackException if there is no matching pushLevel.
        _stackTop = (LinkedList) _stack.pop();
	if(o!=null) _stackTop.add(o);
    }

    @Override
    public void pushLevel() {
        // The current level object is saved as is, so entries added before the push reappear after
        // the matching popLevel.
        _stack.push(_stackTop);
        _stackTop = new LinkedList();
    }

    @Override
    public void makeExpressionStatement() {
	ExpressionStatement eStat = new ExpressionStatement();
	// The expression must be the first entry; the statement shares the same location object as the
	// expression.
	eStat.expr = (Expr)_stackTop.getFirst();
	eStat.location = eStat.expr.location;
	_stackTop.clear();
	_stackTop.add(eStat);
    }
    
    @Override
    public void makeEmptyExpr(TNode node) {
	// Appended, so it can fill an empty slot alongside other entries, as in makeElse.
	EmptyExpr eExpr = new EmptyExpr();
	_setFileLineCol(eExpr,node);
	_stackTop.add(eExpr);
    }
    
    @Override
    public void makeOperatorExpression(TNode operator) {
	// Uses the node's text as the operator name.
	this.makeOperatorExpression(operator,operator.getText());
    }

    @Override
    public void makeOperatorExpression(TNode operator,String opName) {
	OperatorExpr oExpr = new OperatorExpr();
	_setFileLineCol(oExpr,operator);
	oExpr.operator = opName;
	// Every entry on the level becomes an operand, in push order.
	oExpr.arguments = new Expr[_stackTop.size()];
	// A single-operand minus is renamed "(-)" to tell negation from subtraction: "-" with one
	// operand becomes "(-)", with two it stays "-".
	if("-".equals(oExpr.operator) && oExpr.arguments.length==1){
	    oExpr.operator = "(-)";
	}
	for(int i=0;i<oExpr.arguments.length;i++){
	    Object arg = _stackTop.get(i);
	    // A non-Expr entry is reported and its operand slot is left null.
	    if(!(arg instanceof Expr)){
		reportError("Expected expression term in "+oExpr.operator+" expression but got "+arg.getClass().getName());
	    }else{
		oExpr.arguments[i] = (Expr)arg;
	    }
	}
	_stackTop.clear();
	_stackTop.add(oExpr);
    }

    @Override
    public void makeCastExpr(TNode node){
	CastExpr cExpr = new CastExpr();
	_setFileLineCol(cExpr,node);
	// The target Type must be at index 0 and the cast operand at index 1.
	cExpr.toType = (Type)_stackTop.get(0);
	cExpr.expr = (Expr)_stackTop.get(1);
	// replace the stack top with new node
	_stackTop.clear();
	_stackTop.add(cExpr);
    }

    @Override
    public void pushString(TNode n){
 	// Stores only the text, so a type word pushed this way gives _makeType no location.
 	String s = n.getText();
	_stackTop.add(s);
    }

    @Override
    public void push(TNode n){
	_stackTop.add(n);
    }

    @Override
    public Type collectType() {
	// popLevel moves the single Type to the end of the parent level, and removeLast takes it
	// straight back, so the parent level is left as it was before the matching pushLevel.
	this.popLevel();
	Type type = (Type)_stackTop.removeLast();
	return type;
    }

    @Override
    public void makeDeclarator(TNode name, boolean isFDecl, int cntArrayDecl) {
        // Expr entries are taken as array dimensions and Declaration entries as function
        // parameters, each in push order.
        LinkedList arrayDimExpr = new LinkedList();
        LinkedList functionArgs = new LinkedList();
        // check that stuff on the stack top is an either an array reference/size
        // or a declaration of a function argument
        // add the array references / function args to a list
        Iterator i = _stackTop.iterator();
        while (i.hasNext()) {
            Object o = i.next();
            if (o instanceof Expr) {
                arrayDimExpr.add(o);
            } else if (o instanceof Declaration) {
                functionArgs.add(o);
            } else {
                String errorMessage = "Expected array dimension or function argument but got " + o.getClass().getName();
                reportError(errorMessage);
            }
        }
        Object decl = null;
        if (isFDecl && cntArrayDecl != 0) {
            reportError("Array of function unit declarations ???");
        }
	// check for function declaration
	if(isFDecl){
	    FunctionDeclarator fDecl = new FunctionDeclarator();
	    _setFileLineCol(fDecl,name);
	    fDecl.initialiser = null;
	    fDecl.name = name.getText();
	    fDecl.parameters = (Declaration[])functionArgs.toArray(new Declaration[functionArgs.size()]);
	    decl = fDecl;
	}
	// check for array declaration
        if (cntArrayDecl != 0) {
            if (arrayDimExpr.size() != cntArrayDecl) {
                String errorMessage = "Array has " + cntArrayDecl + " dimensions but only " + arrayDimExpr.size() + " are specified";
                reportError(errorMessage);
            }
            ArrayDeclarator aDecl = new ArrayDeclarator();
	    _setFileLineCol(aDecl,name);
	    aDecl.name = name.getText();
	    aDecl.initialiser = null;
	    aDecl.dimensionality = cntArrayDecl;
	    // With fewer dimensions than cntArrayDecl the array keeps its given length, for example 3
	    // dimensions declared and 2 found gives [d0, d1, null].
	    aDecl.dimensions = (Expr[])arrayDimExpr.toArray(new Expr[cntArrayDecl]);
	    decl = aDecl;
        }
	// check default declaration
	if(!isFDecl && cntArrayDecl==0){
	    ScalarDeclarator sDecl = new ScalarDeclarator();
	    _setFileLineCol(sDecl,name);
	    sDecl.name = name.getText();
	    sDecl.initialiser = null;
	    decl = sDecl;
	}
        // new stack is now the declarator
        // this is added to previous stack level
        _stackTop.clear();
        _stackTop.add(decl);
    }
    
    @Override
    public void makeNullTemplateSpecialiser(){
	// Empty marker that opens a template argument list; _makeType expects it as the first
	// TemplateSpecifier.
	TemplateSpecifier tSpec = new TemplateSpecifier();
	_stackTop.add(tSpec);
    }

    @Override
    public void makeTemplateSpecialiser() {
        TemplateSpecifier tSpec=new TemplateSpecifier();
        // there should only be one object on the stack top - either an expr or
        // a type
        if(_stackTop.size() != 1){
            reportError("Expected exactly 1 expr/type for template specialiser!");
        }
        // The specifier's location is the same object as the wrapped expr's or type's.
        Object o = _stackTop.getFirst();
        if (o instanceof Expr) {
            tSpec.expr = (Expr)o;
            tSpec.location = tSpec.expr.location;
        } else if(o instanceof Type){
            tSpec.type = (Type)o;
            tSpec.location = tSpec.type.location;
        }else {
            String errorMessage = "Expected exactly 1 expr/type for template specialiser but got " + o.getClass().getName();
            reportError(errorMessage);
        }
        // new stack is now the specialiser
        // this is added to previous stack level
        _stackTop.clear();
        _stackTop.add(tSpec);
    }

    @Override
    public void makeDeclaration() {
        // Expected level layout: an optional attribute, then the Type, then declarators, each
        // optionally followed by its own attribute.
        Declaration decl=new Declaration();
	decl.isTypeDef = false;
        LinkedList declarators = new LinkedList();
	// check that stuff on the stack top is a type followed by a series of declarations
        Iterator i = _stackTop.iterator();
	DeclaratorAttribute globalAttrib = null;
	// next throws NoSuchElementException on an empty level.
	Object firstEntry = i.next();
	if(firstEntry instanceof DeclaratorAttribute){
	    globalAttrib = (DeclaratorAttribute)firstEntry;
	    firstEntry = i.next();
	}
        if (!(firstEntry instanceof Type)) {
            String errorMessage = "Expected first part of a declaratiuon to be a type but got " + firstEntry.getClass().getName();
            reportError(errorMessage);
        }
	decl.type = (Type)firstEntry;
        // loop through object on stack top to help recognise declarators and
	// attributes
	int declaratorCount=0;
        while (i.hasNext()) {
            Object declarator = i.next();
	    if(declarator instanceof DeclaratorAttribute){
		// An attribute before the first declarator applies to the whole declaration; one after a
		// declarator applies only to that last declarator.
		if(declaratorCount == 0){
		    // attribute has been previously declared
		    if(globalAttrib!=null){
			String errorMessage = "An attribute was specified before and after the type - unsupported syntax";
			reportError(errorMessage);
		    }
		    // this is an attribute for a type
		    globalAttrib = (DeclaratorAttribute)declarator;
		}else{
		    // attribute has been previously declared
		    if(globalAttrib!=null){
			String errorMessage = "An attribute was associate with the type and with a variable - unsupported syntax";
			reportError(errorMessage);
		    }
		    // this is an attribute for a variable
		    InitialisedDeclarator lastDeclarator = (InitialisedDeclarator)declarators.getLast();
		    if(lastDeclarator.attribute!=null){
			String errorMessage = "Declaration of " + lastDeclarator.name +  " has multiple attributes - unsupported syntax";
			reportError(errorMessage);
		    }
		    lastDeclarator.attribute = (DeclaratorAttribute)declarator;
		}
		continue;
	    }
	    // otherwise check that we actually get a declarator
            if (!(declarator instanceof InitialisedDeclarator)) {
                String errorMessage = "Expected declarator but got " + declarator.getClass().getName();
                reportError(errorMessage);
            }
	    ((InitialisedDeclarator)declarator).attribute = globalAttrib;
	    declarators.add(declarator);
	    declaratorCount++;
        }
        decl.declarators = (InitialisedDeclarator[])declarators.toArray(new InitialisedDeclarator[declarators.size()]);
        // A type line of -1 is treated as having no location, so the first declarator's location
        // is used instead, which needs at least one declarator.
        if(decl.type.location.line != -1){
            decl.location = decl.type.location;
        }else{
            decl.location = decl.declarators[0].location;
        }
        // new stack is now the declaration
        // this is added to previous stack level
        _stackTop.clear();
        _stackTop.add(decl);
	// sort out typedefs
	if (decl.type.name.startsWith("typedef")) {
	    decl.isTypeDef = true;
	    int startChar = ("typedef").length()+1;
	    if ("typedef".equals(decl.type.name)) {
		decl.type.name = null;
	    }else{
		decl.type.name = decl.type.name.substring(startChar);
	    }
	    // cType is stripped the same way, and a null cType is left null.
	    if ("typedef".equals(decl.type.cType)) {
		decl.type.cType = null;
	    }else if(decl.type.cType!=null && decl.type.cType.startsWith("typedef")){
		decl.type.cType = decl.type.cType.substring(startChar);
	    }
	}
    }
    
    @Override
    public void makeCharLiteral(TNode node,String value){
	// Literals are appended, not replacing, so the operator or call being built can collect them
	// as operands.
	Literal literal = new Literal();
	_setFileLineCol(literal,node);
	literal.value = value;
	// char literal
	literal.type = 0;
	_stackTop.add(literal);
    }

    @Override
    public void makeNumberLiteral(TNode node,String value){
	Literal literal = new Literal();
	_setFileLineCol(literal,node);
	literal.value = value;
	// number literal
	literal.type = 2;
	_stackTop.add(literal);
    }

    @Override
    public void makeStringLiteral(TNode node,String value){
	Literal literal = new Literal();
	_setFileLineCol(literal,node);
	literal.value = value;
	// string literal
	literal.type = 1;
	_stackTop.add(literal);
    }

    @Override
    public void makeIdentfier(TNode node,String value){
	// Appended as an operand; makeFunctionExpr and makeClassFunctionExpr treat a leading
	// Identifier as the called name.
	Identifier variable = new Identifier();
	_setFileLineCol(variable,node);
	variable.name = value;
	_stackTop.add(variable);
    }

    @Override
    public void makeFor(TNode stmt) {
        // should be expecting three expressions and a statement
        if (_stackTop.size() < 3 || _stackTop.size() > 4) {
            String errorMessage = "there are not 3 or 4 elements on the stack for a FOR loop (" + _stackTop.size() + ")";
            reportError(errorMessage);
        }
        ForStatement fStat = new ForStatement();
        _setFileLineCol(fStat,stmt);
        fStat.init_cond_action = new Expr[3];
	// expect the first three elts to be expressions
        for (int i = 0; i < 3; i++) {
            // get throws IndexOutOfBoundsException when fewer than three entries exist.
            fStat.init_cond_action[i] = (Expr) _stackTop.get(i);
        }
	// optional body statement
        if (_stackTop.size() == 4) {
            fStat.body = (Statement) _stackTop.get(3);
        }
	// replace stack top with for statement
        _stackTop.clear();
        _stackTop.add(fStat);
    }

    @Override
    public void makeWhile(TNode stmt){
        // should be expecting a condition and an optional body
        if (_stackTop.size() == 0 ) {
            String errorMessage = "there is no condition element on the stack for a WHILE loop (" + _stackTop.size() + ")";
            reportError(errorMessage);
        }
        if (_stackTop.size() > 2 ) {
            String errorMessage = "there are more elements on the stack for a WHILE loop than expected (" + _stackTop.size() + ">2)";
            reportError(errorMessage);
        }
	WhileStatement wStat = new WhileStatement();
	_setFileLineCol(wStat,stmt);
	// The condition is at index 0 and the optional body at index 1.
	wStat.cond = (Expr)_stackTop.get(0);
	if(_stackTop.size()>1){
	    wStat.body = (Statement)_stackTop.get(1);
	}
	_stackTop.clear();
	_stackTop.add(wStat);
    }

    @Override
    public void makeDoWhile(TNode stmt){
        // should be expecting two elements
        if (_stackTop.size() != 2) {
            String errorMessage = "there are not 2 elements on the stack for a DO-WHILE loop (" + _stackTop.size() + ")";
            reportError(errorMessage);
        }
	DoWhileStatement dwStat = new DoWhileStatement();
	_setFileLineCol(dwStat,stmt);
	// Body comes before condition here, in source order.
	dwStat.body = (Statement)_stackTop.get(0);
	dwStat.cond = (Expr)_stackTop.get(1);
	_stackTop.clear();
	_stackTop.add(dwStat);
    }

    @Override
    public void makeIf(TNode node){
        // should be expecting a condition, an optional body and an optional else
        if (_stackTop.size() < 1 || _stackTop.size() > 3) {
            String errorMessage = "there are not enough elements on the stack for an IF statement (" + _stackTop.size() + ")";
            reportError(errorMessage);
        }
        IfStatement fStat = new IfStatement();
        _setFileLineCol(fStat,node);
        Object condition = _stackTop.get(0);
	if(condition instanceof Expr){
	    fStat.cond = (Expr)condition;
	}else{
	    String errorMessage = "Expecting an Expr but got "+condition.getClass().getName();
	    reportError(errorMessage);
	}
	// Sized from the level: 1 entry gives an empty array, 2 give [body], 3 give [body, else].
	fStat.body_and_else = new Statement[_stackTop.size()-1];
	if(_stackTop.size()>1){
	    fStat.body_and_else[0] = (Statement)_stackTop.get(1);
	}
        if (_stackTop.size() == 3) {
            fStat.body_and_else[1] = (Statement) _stackTop.get(2);
        }
        _stackTop.clear();
        _stackTop.add(fStat);
    }
    
    @Override
    public void makeElse(TNode node){
	// Acts only when the level holds just the condition, that is, the then part is missing.
	if(_stackTop.size()!=1) return;
	// Builds an empty expression statement on a fresh level and lets popLevel carry it up as the
	// then part, so [cond] becomes [cond, ExpressionStatement] and the else branch then lands at
	// index 2.
	this.pushLevel();
	this.makeEmptyExpr(node);
	this.makeExpressionStatement();
	this.popLevel();
    }

    @Override
    public void makeBreak(TNode stmt){
        BreakStatement bStatement=new BreakStatement();
    _setFileLineCol(bStatement,stmt);
        // Appended without clearing, so it stays among the block's other statements.
        _stackTop.add(bStatement);
    }

    @Override
    public void makeCase(TNode stmt){
        CaseStatement cStatement=new CaseStatement();
        _setFileLineCol(cStatement,stmt);
        // 0 entries gives a bare case, 1 gives only the case expression, 2 give the expression
        // then the body; in these cases the removals empty the level, so the case ends up as its
        // sole entry.
        switch(_stackTop.size()){
            case 0: break;
            case 1: {
                Expr cond=(Expr)_stackTop.removeFirst();
                cStatement.cond=cond;
                break;
            }
            case 2: {
                Statement body=(Statement)_stackTop.removeLast();
                cStatement.body=body;
                Expr expr=(Expr)_stackTop.removeFirst();
                cStatement.cond=expr;
                break;
            }
            default:{
                String errorMessage = "case label is followed by more objects than I expect ("+_stackTop.size()+")";
                reportError(errorMessage);
                break;
            }
        }
        _stackTop.add(cStatement);
    }

    @Override
    public void makeContinue(TNode stmt){
        // Appended without clearing, like makeBreak.
        ContinueStatement cStatement=new ContinueStatement();
    _setFileLineCol(cStatement,stmt);
        _stackTop.add(cStatement);
    }

    @Override
    public void makeDefault(TNode stmt){
        DefaultStatement dStatement=new DefaultStatement();
    _setFileLineCol(dStatement,stmt);
        // A single entry is taken as the default's body statement.
        switch(_stackTop.size()){
            case 0: break;
            case 1: {
                Statement defaultBody=(Statement)_stackTop.removeFirst();
                dStatement.body=defaultBody;
                break;
            }
            default:{
                String errorMessage = "default label is followed by more objects than I expect ("+_stackTop.size()+")";
                reportError(errorMessage);
                break;
            }
        }
        _stackTop.add(dStatement);
    }

    @Override
    public void makeSwitch(TNode stmt){
        SwitchStatement sStatement=new SwitchStatement();
    _setFileLineCol(sStatement,stmt);
        // Same layout as makeCase: an optional condition followed by an optional body.
        switch(_stackTop.size()){
            case 0: break;
            case 1: {
                Expr cond=(Expr)_stackTop.removeFirst();
                sStatement.cond=cond;
                break;
            }
            case 2: {
                Statement body=(Statement)_stackTop.removeLast();
                sStatement.body=body;
                Expr expr=(Expr)_stackTop.removeFirst();
                sStatement.cond=expr;
                break;
            }
            default:{
                String errorMessage = "switch statment is followed by more objects than I expect ("+_stackTop.size()+")";
                reportError(errorMessage);
                break;
            }
        }
        _stackTop.add(sStatement);
    }

    @Override
        public void makeFieldReferenceExpr(TNode node, String value, boolean throughPtr){
	// The object being accessed is the first entry; if it is not an Expr the level is left
	// unchanged.
	Object fieldedObject = _stackTop.get(0);
	if(fieldedObject instanceof Expr){
	    FieldReferenceExpr refExpr = new FieldReferenceExpr();
	    _setFileLineCol(refExpr,node);
	    refExpr.object = (Expr)fieldedObject;
	    refExpr.field = value;
	    // throughPtr records -> access as opposed to . access.
	    refExpr.isPointerDeref = throughPtr;
	    _stackTop.clear();
	    _stackTop.add(refExpr);
	}else{
	    String errorMessage = "Can only apply member field access to an expr but got "+fieldedObject.getClass().getName();
	    reportError(errorMessage);
	}
    }

    @Override
    public void makeFunctionExpr(TNode node) {
	// The first entry is the callee and the rest are arguments; toArray throws ArrayStoreException
	// if an argument is not an Expr.
	Object appliedObject = _stackTop.removeFirst();
	Expr[] args = (Expr[]) _stackTop.toArray(new Expr[_stackTop.size()]);
	// A call on a field reference becomes a method call with the receiver prepended: a.f(x) gives
	// instance_and_args [a, x] and functionName "f".
	if(appliedObject instanceof FieldReferenceExpr){
	    FieldReferenceExpr fieldRef = (FieldReferenceExpr)appliedObject;
	    InstanceMethodExpr methodExpr = new InstanceMethodExpr();
	    _setFileLineCol(methodExpr,node);
	    methodExpr.instance_and_args = new Expr[args.length+1];
	    methodExpr.instance_and_args[0] = fieldRef.object;
	    System.arraycopy(args,0,methodExpr.instance_and_args,1,args.length);
	    methodExpr.functionName = fieldRef.field;
	    methodExpr.isPointerDeref = fieldRef.isPointerDeref;
	    _stackTop.clear();
	    _stackTop.add(methodExpr);
	} else if(appliedObject instanceof Identifier){
	    Identifier funcId = (Identifier)appliedObject;
	    FunctionExpr funcExpr = new FunctionExpr();
	    _setFileLineCol(funcExpr,node);
	    // The call's location is replaced by the identifier's, so it points at the function name.
	    funcExpr.location = funcId.location;
	    funcExpr.args = args;
	    funcExpr.functionName = funcId.name;
	    _stackTop.clear();
	    _stackTop.add(funcExpr);
	} else if(appliedObject instanceof Type){
	    Type type = (Type)appliedObject;
	    ConstructorExpr ctorExpr = new ConstructorExpr();
	    _setFileLineCol(ctorExpr,node);
	    ctorExpr.type = type;
	    ctorExpr.args = args;
	    _stackTop.clear();
	    _stackTop.add(ctorExpr);
	} else{
	    String errorMessage = "Can only call functions by name or as instance/class methods cannot call from this ("+appliedObject.getClass().getName()+")";
	    reportError(errorMessage);
	}
    }

    @Override
    public void makeClassFunctionExpr(TNode node) {	
	Object appliedObject = _stackTop.removeFirst();
	Expr[] args = (Expr[]) _stackTop.toArray(new Expr[_stackTop.size()]);
	// The method name comes from the node itself; the level holds the qualifying type or name,
	// then the arguments.
	String functionName = node.getText();
	ClassMethodExpr classMethodExpr = new ClassMethodExpr();
	_setFileLineCol(classMethodExpr,node);
	classMethodExpr.args = args;
	classMethodExpr.functionName = functionName;
	if( appliedObject instanceof Type){
	    classMethodExpr.baseType = (Type)appliedObject;
	}else if(appliedObject instanceof Identifier){
	    // A bare identifier is taken as a typedef'd type name, so a Type is built for it, with
	    // typedef set and not a basic C type.
	    Identifier identifier = (Identifier)appliedObject;
	    Type baseType = new Type();
	    baseType.isBasicC = false;
	    baseType.isTypeDef = true;
	    baseType.name = identifier.name;
	    baseType.location = identifier.location;
	    classMethodExpr.baseType = baseType;
	}else{
	    String errorMessage = "A :: method (class method) can only be applied to a type or an identifier(assumed to be typedef'd name), not "+appliedObject.getClass().getName();
	    reportError(errorMessage);
	}
	// replace stack top
	_stackTop.clear();
	_stackTop.add(classMethodExpr);
    }

    @Override
    public void readAttribute(TNode node){
	// Delegates to the inherited sectionAttribute rule, turning a RecognitionException into a
	// reported error.
	try{
            sectionAttribute(node);
	}catch(RecognitionException re){
	    String message ="Only binding attributes are recognised - had problem recognising attributes";
	    reportError(message);
	}
    }

    @Override
    public void makeAttribute(TNode id,TNode value){
	// Only the "section" attribute is accepted; its value names the section.
	if(!"section".equals(id.getText())){
	    String errorMessage = "The only supported attribute is 'section' (used for bindings) not "+id.getText();
	    reportError(errorMessage);
	}
	DeclaratorAttribute dAttrib = new DeclaratorAttribute();
	_setFileLineCol(dAttrib,id);
	dAttrib.sectionName = value.getText();
	// One surrounding pair of quotes is stripped, so a quoted name bind becomes bind.
	if(dAttrib.sectionName.startsWith("\"") && dAttrib.sectionName.endsWith("\"")){
	    dAttrib.sectionName = dAttrib.sectionName.substring(1,dAttrib.sectionName.length()-1);
	}
	// Appended so makeDeclaration can attach it to the type or to the declarator before it.
	_stackTop.add(dAttrib);
    }

    @Override
    public void makeInitialisedDeclarator(){
        // remove the initialiser from statck
        Expr expr = (Expr)_stackTop.removeLast();
        Initialiser ini = new Initialiser();
        ini.location = expr.location;
        ini.expr = expr;
        // the declarator should be the last object on the stack top, ignoring any attributes after it
        int declIndex = _stackTop.size()-1;
        while(_stackTop.get(declIndex) instanceof DeclaratorAttribute){
            declIndex--;
        }
        InitialisedDeclarator iniDecl = (InitialisedDeclarator)_stackTop.get(declIndex);
        // Updates the declarator in place; nothing new is pushed onto the level.
        iniDecl.initialiser = ini;
    }
}
