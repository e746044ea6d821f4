/*
 * Declares one callback per parse-tree node kind, grouped as top-level structure, statements,
 * expressions and declarations. A node's visit method calls the callback matching its own class,
 * so an implementation handles each kind in its own method without instanceof checks. Each
 * callback returns an Object whose meaning is left to the implementation; DefaultParseTreeVisitor
 * returns null from all of them and only walks children. Adding a node kind means adding a method
 * here and implementing it in every visitor, since no default methods are given.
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

public interface IParseTreeVisitor
{
	/**
	 * Entry point for a whole parse: ParseTree holds the unit, and TranslationUnit.visit calls
	 * this method.
	 */
	public Object visitTranslationUnit(TranslationUnit node);
	/**
	 * In the default walk this is called once for each element of the unit's modules array, in
	 * order.
	 */
	public Object visitModule(Module node);
	public Object visitDeclaration(Declaration node);
	public Object visitFunctionDefinition(FunctionDefinition node);
	/**
	 * Receives a module's optional ctor, which the default walk reaches after the module's
	 * declarations and functions.
	 */
	public Object visitCtor(Ctor node);

	//Statements
	public Object visitCompoundStatement(CompoundStatement node);
	/**
	 * The default visitor stops at thread and overlay statements, so an implementation that needs
	 * their contents must descend into them itself.
	 */
	public Object visitThreadStatement(ThreadStatement node);
	public Object visitOverlayStatement(OverlayStatement node);
	public Object visitExpressionStatement(ExpressionStatement node);
	public Object visitLabel(Label node);
	public Object visitGoto(GotoStatement node);
	public Object visitReturn(ReturnStatement node);
	public Object visitFor(ForStatement node);
	public Object visitIf(IfStatement node);
	public Object visitWhile(WhileStatement node);
	public Object visitDoWhile(DoWhileStatement node);
	public Object visitSwitch(SwitchStatement node);
	public Object visitCase(CaseStatement node);
	public Object visitDefault(DefaultStatement node);
	public Object visitContinue(ContinueStatement node);
	public Object visitBreak(BreakStatement node);

	//Expressions
	public Object visitOperatorExpr(OperatorExpr node);
	/**
	 * Empty, literal and identifier expressions are leaves with no children in the default walk.
	 */
	public Object visitEmptyExpr(EmptyExpr node);
	public Object visitLiteral(Literal node);
	public Object visitIdentifier(Identifier node);
	public Object visitFieldReferenceExpr(FieldReferenceExpr node);
	public Object visitFunctionExpr(FunctionExpr node);
	public Object visitClassMethodExpr(ClassMethodExpr node);
	public Object visitInstanceMethodExpr(InstanceMethodExpr node);
	/**
	 * The default walk visits the cast's target type before its operand.
	 */
	public Object visitCastExpr(CastExpr node);
	public Object visitConstructorExpr(ConstructorExpr node);

	//Declarations
	public Object visitType(Type node);
	public Object visitTemplateSpecifier(TemplateSpecifier node);
	public Object visitScalarDeclarator(ScalarDeclarator node);
	public Object visitArrayDeclarator(ArrayDeclarator node);
	public Object visitPointerDeclarator(PointerDeclarator node);
	public Object visitFunctionDeclarator(FunctionDeclarator node);
	public Object visitFunctionPointerDeclarator(FunctionPointerDeclarator node);
	public Object visitDeclaratorAttribute(DeclaratorAttribute node);
	/**
	 * Initialisers are reached from scalar, array, pointer and function pointer declarators.
	 */
	public Object visitInitialiser(Initialiser node);
}
