/*
 * Supplies a default for every visitor method, and each default throws
 * UnsupportedOperationException with no message, so a subclass overrides only the node kinds it
 * handles. Control arrives by double dispatch: a node's visit(visitor) calls the matching
 * visitX(this) here and returns its Object result unchanged. The defaults never descend into
 * children, so an override that needs a subtree must call visit on each child itself, and every
 * node kind reached that way needs its own override. Reaching an unhandled kind fails at once
 * instead of quietly yielding a null result. The class is concrete, so an instance can be used
 * directly, but any visit through it throws.
 */
package com.torrazo.etc.cusp.parse_tree;

import com.torrazo.etc.cusp.parse_tree.declarations.ArrayDeclarator;
import com.torrazo.etc.cusp.parse_tree.declarations.Declaration;
import com.torrazo.etc.cusp.parse_tree.declarations.DeclaratorAttribute;
import com.torrazo.etc.cusp.parse_tree.declarations.FunctionDeclarator;
import com.torrazo.etc.cusp.parse_tree.declarations.FunctionPointerDeclarator;
import com.torrazo.etc.cusp.parse_tree.declarations.Initialiser;
import com.torrazo.etc.cusp.parse_tree.declarations.PointerDeclarator;
import com.torrazo.etc.cusp.parse_tree.declarations.ScalarDeclarator;
import com.torrazo.etc.cusp.parse_tree.declarations.TemplateSpecifier;
import com.torrazo.etc.cusp.parse_tree.declarations.Type;
import com.torrazo.etc.cusp.parse_tree.expressions.CastExpr;
import com.torrazo.etc.cusp.parse_tree.expressions.ClassMethodExpr;
import com.torrazo.etc.cusp.parse_tree.expressions.ConstructorExpr;
import com.torrazo.etc.cusp.parse_tree.expressions.EmptyExpr;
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
import com.torrazo.etc.cusp.parse_tree.statements.SwitchStatement;
import com.torrazo.etc.cusp.parse_tree.statements.ThreadStatement;
import com.torrazo.etc.cusp.parse_tree.statements.WhileStatement;

/**
 * This ParseTreeVisitor will only throw UnsupportedOperation exceptions -- it is up to
 * subclasses to override functionality for the {@link ParseObject}s they are focused on 
 * handling.
 */
public class UnsupportedParseTreeVisitor implements IParseTreeVisitor{

	/**
	 * Usually the entry point of a traversal; nothing below the root is visited unless an override
	 * calls visit on its children.
	 */
	@Override
	public Object visitTranslationUnit(TranslationUnit translationUnit) {
		throw new UnsupportedOperationException();
	} // visitTranslationUnit(TranslationUnit)
	
	@Override
	public Object visitModule(Module module) {
		throw new UnsupportedOperationException();
	} // visitModule(Module)
	
	// = Declarations =
	
	@Override
	public Object visitDeclaration(Declaration declaration) {
		// An override that walks a Declaration visits declaration.type and then each entry of
		// declarators; for a declaration with two declarators that is one visitType call and two
		// declarator calls, each throwing here unless also overridden.
		throw new UnsupportedOperationException();
	} // visitDeclaration(Declaration)
	
	@Override
	public Object visitFunctionDefinition(FunctionDefinition functionDefinition) {
		throw new UnsupportedOperationException();
	} // visitFunctionDefinition(FunctionDefinition)
	
	@Override
	public Object visitCtor(Ctor ctor) {
		throw new UnsupportedOperationException();
	} // visitCtor(Ctor)
	
	// = Statements =
	
	@Override
	public Object visitCompoundStatement(CompoundStatement compoundStatement) {
		throw new UnsupportedOperationException();
	} // visitCompoundStatement(CompoundStatement)
	
	@Override
	public Object visitThreadStatement(ThreadStatement threadStatement) {
		throw new UnsupportedOperationException();
	} // visitThreadStatement(ThreadStatement)
	
	public Object visitOverlayStatement(OverlayStatement overlayStatement) {
		throw new UnsupportedOperationException();
	} // visitOverlayStatement(OverlayStatement)
	
	@Override
	public Object visitExpressionStatement(ExpressionStatement expressionStatement) {
		throw new UnsupportedOperationException();
	} // visitExpressionStatement(ExpressionStatement)
	
	@Override
	public Object visitLabel(Label label) {
		throw new UnsupportedOperationException();
	} // visitLabel(Label)
	
	@Override
	public Object visitGoto(GotoStatement gotoStatement) {
		throw new UnsupportedOperationException();
	} // visitGoto(GotoStatement)
	
	@Override
	public Object visitReturn(ReturnStatement returnStatement) {
		throw new UnsupportedOperationException();
	} // visitReturn(ReturnStatement)
	
	// == Loops ==
	
	@Override
	public Object visitFor(ForStatement forStatement) {
		throw new UnsupportedOperationException();
	} // visitFor(ForStatement)
	
	// == Conditionals ==
	
	@Override
	public Object visitIf(IfStatement ifStatement) {
		throw new UnsupportedOperationException();
	} // visitIf(IfStatement)
	
	// == Misc ==
	
	@Override
	public Object visitWhile(WhileStatement whileStatement) {
		throw new UnsupportedOperationException();
	} // visitWhile(WhileStatement)
	
	@Override
	public Object visitDoWhile(DoWhileStatement doWhileStatement) {
		throw new UnsupportedOperationException();
	} // visitDoWhile(DoWhileStatement)
	
	@Override
	public Object visitSwitch(SwitchStatement switchStatement) {
		throw new UnsupportedOperationException();
	} // visitSwitch(SwitchStatement)
	
	@Override
	public Object visitCase(CaseStatement caseStatement) {
		throw new UnsupportedOperationException();
	} // visitCase(CaseStatement)
	
	@Override
	public Object visitDefault(DefaultStatement defaultStatement) {
		throw new UnsupportedOperationException();
	} // visitDefault(DefaultStatement)
	
	@Override
	public Object visitContinue(ContinueStatement continueStatement) {
		throw new UnsupportedOperationException();
	} // visitContinue(ContinueStatement)
	
	@Override
	public Object visitBreak(BreakStatement breakStatement) {
		throw new UnsupportedOperationException();
	} // visitBreak(BreakStatement)
	
	// = Expressions =
	
	@Override
	public Object visitOperatorExpr(OperatorExpr operatorExpr) {
		// Expression methods are also reached from declarations, because Initialiser.expr, each
		// ArrayDeclarator dimension and TemplateSpecifier.expr are Expr nodes, so a declaration
		// walker needs expression overrides too.
		throw new UnsupportedOperationException();		
	} // visitOperatorExpr(OperatorExpr)
	
	@Override
	public Object visitEmptyExpr(EmptyExpr emptyExpr) {
		throw new UnsupportedOperationException();		
	} // visitEmptyExpr(EmptyExpr)
	
	// == Values ==
	
	@Override
	public Object visitLiteral(Literal literal) {
		throw new UnsupportedOperationException();		
	} // visitLiteral(Literal)
	
	@Override
	public Object visitIdentifier(Identifier identifier) {
		throw new UnsupportedOperationException();
	} // visitIdentifier(Identifier)
	
	// == Referencing ==
	
	@Override
	public Object visitFieldReferenceExpr(FieldReferenceExpr fieldReferenceExpr) {
		throw new UnsupportedOperationException();
	} // visitFieldReferenceExpr(FieldReferenceExpr)
	
	// == Functions & Methods ==
	
	@Override
	public Object visitFunctionExpr(FunctionExpr functionExpr) {
		throw new UnsupportedOperationException();
	} // visitFunctionExpr(FunctionExpr)
	
	@Override
	public Object visitClassMethodExpr(ClassMethodExpr classMethodExpr) {
		throw new UnsupportedOperationException(); 
	} // visitClassMethodExpr(ClassMethodExpr)
	
	@Override
	public Object visitInstanceMethodExpr(InstanceMethodExpr instanceMethodExpr) {
		throw new UnsupportedOperationException();
	} // visitInstanceMethodExpr(InstanceMethodExpr)
	
	// == Constructors ==
	
	@Override
	public Object visitCastExpr(CastExpr castExpr) {
		throw new UnsupportedOperationException();
	} // visitCastExpr(CastExpr)

	@Override
	public Object visitConstructorExpr(ConstructorExpr constructorExpr) {
		throw new UnsupportedOperationException();
	} // visitConstructorExpr(ConstructorExpr)
	
	// = Declarations =
	
	@Override
	public Object visitType(Type type) {
		// Type keeps its child nodes in templateSpecifiers and structDeclarations, both starting
		// as empty arrays rather than null; each struct declaration found there leads back into
		// visitDeclaration.
		throw new UnsupportedOperationException();
	} // visitType(Type)
	
	@Override
	public Object visitTemplateSpecifier(TemplateSpecifier templateSpecifier) {
		// Carries a Type and an Expr; reaching them means visiting both fields, which leads to
		// visitType and the expression methods.
		throw new UnsupportedOperationException();
	} // visitTemplateSpecifier(TemplateSpecifier)
	
	// == Declarators ==
	
	@Override
	public Object visitScalarDeclarator(ScalarDeclarator scalarDeclarator) {
		// Scalar and pointer declarators add no fields of their own, so an override works only
		// with the inherited name, attribute and initialiser.
		throw new UnsupportedOperationException();
	} // visitScalarDeclarator(ScalarDeclarator)
	
	@Override
	public Object visitArrayDeclarator(ArrayDeclarator arrayDeclarator) {
		// dimensions is an Expr array, visited element by element through the expression methods,
		// and is stored alongside the int dimensionality.
		throw new UnsupportedOperationException();
	} // visitArrayDeclarator(ArrayDeclarator)
	
	@Override
	public Object visitPointerDeclarator(PointerDeclarator pointerDeclarator) {
		throw new UnsupportedOperationException();
	} // visitPointerDeclarator(PointerDeclarator)
	
	@Override
	public Object visitFunctionDeclarator(FunctionDeclarator functionDeclarator) {
		// Each parameter is a full Declaration node, so visiting the parameters recurses into
		// visitDeclaration; a function with three parameters produces three such calls.
		throw new UnsupportedOperationException();		
	} // visitFunctionDeclarator(FunctionDeclarator)
	
	@Override
	public Object visitFunctionPointerDeclarator(FunctionPointerDeclarator functionPointerDeclarator) {
		// The parameter shape matches visitFunctionDeclarator, but this is a separate method, so a
		// subclass that handles both kinds of declarator needs two overrides.
		throw new UnsupportedOperationException();		
	} // visitFunctionPointerDeclarator(FunctionPointerDeclarator)
	
	@Override
	public Object visitDeclaratorAttribute(DeclaratorAttribute declaratorAttribute) {
		// A DeclaratorAttribute carries only the sectionName string and no child nodes, so an
		// override has nothing further to visit below it.
		throw new UnsupportedOperationException();
	} // visitDeclaratorAttribute(DeclaratorAttribute)
	
	@Override
	public Object visitInitialiser(Initialiser initialiser) {
		// An Initialiser wraps one Expr; an override must visit initialiser.expr itself, which
		// lands in one of the expression methods.
		throw new UnsupportedOperationException();
	} // visitInitialiser(Initialiser)
	
} // class UnsupportedParseTreeVisitor
