/*
 * Walks a parse tree depth-first by double dispatch: each node's visit(this) calls back the
 * matching visitX method here, which then visits that node's children in a fixed order. Every
 * method returns null and changes nothing, so a subclass overrides only the node kinds it cares
 * about and can call super to keep descending. Optional fields and child arrays are skipped when
 * null, but elements inside arrays are not checked, and several statement and expression methods
 * dereference fields unconditionally, so the parser must set those. Leaf kinds, and thread and
 * overlay statements, return at once without descending.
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

public class DefaultParseTreeVisitor implements IParseTreeVisitor
{
	@Override
	public Object visitArrayDeclarator(ArrayDeclarator node)
	{
		// Dimensions come before the initialiser and the attribute here, while scalar and pointer
		// declarators visit the attribute first, so a subclass that relies on visit order must
		// allow for both orders.
		if (node.dimensions != null) for (int i = 0; i < node.dimensions.length; i++)
			node.dimensions[i].visit(this);
			
		if (node.initialiser != null) node.initialiser.visit(this);

		if (node.attribute != null) node.attribute.visit(this);

		return null;
	}

	@Override
	public Object visitCompoundStatement(CompoundStatement node)
	{
		// Declarations are visited before statements, so a subclass that records declared names
		// has seen all of this block's declarations before it reaches any statement in the block.
		if (node.declarations != null) for (int i = 0; i < node.declarations.length; i++)
			node.declarations[i].visit(this);
			
		if (node.statements != null) for (int i = 0; i < node.statements.length; i++)
			node.statements[i].visit(this);
			
		return null;
	}

	@Override
	public Object visitCtor(Ctor node)
	{
		if (node.body != null) node.body.visit(this);
		
		return null;
	}

	@Override
	public Object visitDeclaration(Declaration node)
	{
		// The type is visited before its declarators, so struct declarations and template
		// specifiers inside the type are reached before any declarator initialiser.
		if (node.type != null) node.type.visit(this);
		
		if (node.declarators != null) for (int i = 0; i < node.declarators.length; i++)
			node.declarators[i].visit(this);
			
		return null;
	}

	@Override
	public Object visitEmptyExpr(EmptyExpr node)
	{
		// There are no children to descend into, so the walk ends here; the same holds for
		// literals, identifiers, labels, break, continue and declarator attributes.
		return null;
	}

	@Override
	public Object visitExpressionStatement(ExpressionStatement node)
	{
		if (node.expr != null) node.expr.visit(this);
		
		return null;
	}

	@Override
	public Object visitFunctionDeclarator(FunctionDeclarator node)
	{
		// Parameters precede the attribute; this declarator has no initialiser, unlike the
		// function pointer declarator, which visits one last.
		if (node.parameters != null) for (int i = 0; i < node.parameters.length; i++)
			node.parameters[i].visit(this);

		if (node.attribute != null) node.attribute.visit(this);

		return null;
	}

	@Override
	public Object visitFunctionDefinition(FunctionDefinition node)
	{
		// The declaration is visited before the body, so the declared parameters are seen before
		// any statement in the function.
		if (node.declaration != null) node.declaration.visit(this);

		if (node.body != null) node.body.visit(this);

		return null;
	}

	@Override
	public Object visitFunctionExpr(FunctionExpr node)
	{
		if (node.args != null) for (int i = 0; i < node.args.length; i++)
			node.args[i].visit(this);
		
		return null;
	}

	@Override
	public Object visitInstanceMethodExpr(InstanceMethodExpr node)
	{
		// Every element of this one array is visited in index order; the code draws no line
		// between the instance and the arguments.
		if (node.instance_and_args != null) for (int i = 0; i < node.instance_and_args.length; i++)
			node.instance_and_args[i].visit(this);
			
		return null;
	}

	@Override
	public Object visitModule(Module node)
	{
		// Module order is declarations, then function definitions, then the optional ctor.
		if (node.declarations != null) for (int i = 0; i < node.declarations.length; i++)
			node.declarations[i].visit(this);
			
		if (node.functions != null) for (int i = 0; i < node.functions.length; i++)
			node.functions[i].visit(this);
			
		if (node.ctor != null) node.ctor.visit(this);
		
		return null;
	}

	@Override
	public Object visitOperatorExpr(OperatorExpr node)
	{
		if (node.arguments != null) for (int i = 0; i < node.arguments.length; i++)
			node.arguments[i].visit(this);

		return null;
	}

	@Override
	public Object visitPointerDeclarator(PointerDeclarator node)
	{
		// The attribute is visited first and the initialiser second; either may be null.
		if (node.attribute != null) node.attribute.visit(this);

		if (node.initialiser != null) node.initialiser.visit(this);

		return null;
	}

	@Override
	public Object visitLiteral(Literal node)
	{
		return null;
	}

	@Override
	public Object visitScalarDeclarator(ScalarDeclarator node)
	{
		if (node.attribute != null) node.attribute.visit(this);

		if (node.initialiser != null) node.initialiser.visit(this);

		return null;
	}

	@Override
	public Object visitTemplateSpecifier(TemplateSpecifier node)
	{
		if (node.expr != null) node.expr.visit(this);

		if (node.type != null) node.type.visit(this);

		return null;
	}

	/**
	 * Returns without visiting anything, so nothing inside a thread statement is reached by this
	 * walk; a subclass must override this to descend into it.
	 */
	@Override
	public Object visitThreadStatement(ThreadStatement node)
	{
		return null;
	}

	/**
	 * As with thread statements, an overlay statement's contents are never walked unless a
	 * subclass overrides this.
	 */
	@Override
	public Object visitOverlayStatement(OverlayStatement node)
	{
		return null;
	}

	@Override
	public Object visitTranslationUnit(TranslationUnit node)
	{
		// Modules are visited in array order; a null array is treated like an empty unit.
		if (node.modules != null) for (int i = 0; i < node.modules.length; i++)
			node.modules[i].visit(this);
			
		return null;
	}

	@Override
	public Object visitType(Type node)
	{
		// Struct member declarations are visited before template specifiers.
		if (node.structDeclarations != null) for (int i = 0; i < node.structDeclarations.length; i++)
			node.structDeclarations[i].visit(this);
		
		if (node.templateSpecifiers != null) for (int i = 0; i < node.templateSpecifiers.length; i++)
			node.templateSpecifiers[i].visit(this);
		
		return null;
	}

	@Override
	public Object visitGoto(GotoStatement node)
	{
		if (node.target != null) node.target.visit(this);

		return null;
	}

	@Override
	public Object visitFor(ForStatement node)
	{
		// Precondition: init_cond_action has at least three elements and they and body are all
		// non-null, since none is checked; indexes 0, 1 and 2 are visited in order, then the body
		// last.
		node.init_cond_action[0].visit(this);
		node.init_cond_action[1].visit(this);
		node.init_cond_action[2].visit(this);
		node.body.visit(this);
		
		return null;
	}

	@Override
	public Object visitIf(IfStatement node)
	{
		// cond and body_and_else[0] must be non-null; the condition is visited before the first
		// branch.
		node.cond.visit(this);
		node.body_and_else[0].visit(this);
		
		// The second slot is visited only when it exists and holds a node: a length-1 array, or a
		// length-2 array with null at index 1, both mean no else branch.
		if (node.body_and_else.length == 1 || node.body_and_else[1] == null) {}
		else 
		{
			node.body_and_else[1].visit(this);
		}
		
		return null;
	}

	@Override
	public Object visitLabel(Label node)
	{
		return null;
	}

	@Override
	public Object visitCastExpr(CastExpr node)
	{
		// Both toType and expr must be non-null; the target type is visited before the operand.
		node.toType.visit(this);
		node.expr.visit(this);

		return null;
	}

	@Override
	public Object visitIdentifier(Identifier node)
	{
		return null;
	}

	@Override
	public Object visitReturn(ReturnStatement node)
	{
		if (node.target != null) node.target.visit(this);
		
		return null;
	}

	@Override
	public Object visitFieldReferenceExpr(FieldReferenceExpr node)
	{
		// The object must be non-null; it is the only child this method walks.
		node.object.visit(this);
		
		return null;
	}

	@Override
	public Object visitClassMethodExpr(ClassMethodExpr node)
	{
		// baseType and args are both optional; the base type is visited before the arguments.
		if (node.baseType != null) node.baseType.visit(this);
			
		if (node.args != null) for (int i = 0; i < node.args.length; i++)
			node.args[i].visit(this);
			
		return null;
	}

	@Override
	public Object visitDoWhile(DoWhileStatement node)
	{
		// The body is visited before the condition, matching the order a do-while runs in; neither
		// is null-checked.
		node.body.visit(this);
		node.cond.visit(this);
		
		return null;
	}

	@Override
	public Object visitWhile(WhileStatement node)
	{
		// The condition is required while the body may be null.
		node.cond.visit(this);
		
		if (node.body != null) node.body.visit(this);
		
		return null;
	}

	@Override
	public Object visitFunctionPointerDeclarator(FunctionPointerDeclarator node)
	{
		// Order is parameters, then attribute, then initialiser, each optional.
		if (node.parameters != null) for (int i = 0; i < node.parameters.length; i++)
			node.parameters[i].visit(this);

		if (node.attribute != null) node.attribute.visit(this);

		if (node.initialiser != null) node.initialiser.visit(this);

		return null;
	}

	@Override
	public Object visitBreak(BreakStatement node)
	{
		return null;
	}

	@Override
	public Object visitCase(CaseStatement node)
	{
		// Both condition and body are optional; the default statement has only a body.
		if (node.cond != null) node.cond.visit(this);
	
		if (node.body != null) node.body.visit(this);

		return null;
	}

	@Override
	public Object visitContinue(ContinueStatement node)
	{
		return null;
	}

	@Override
	public Object visitDefault(DefaultStatement node)
	{
		if (node.body != null) node.body.visit(this);

		return null;
	}

	@Override
	public Object visitSwitch(SwitchStatement node)
	{
		if (node.cond != null) node.cond.visit(this);
	
		if (node.body != null) node.body.visit(this);

		return null;
	}

	@Override
	public Object visitDeclaratorAttribute(DeclaratorAttribute node)
	{
		return null;
	}

	@Override
	public Object visitConstructorExpr(ConstructorExpr node)
	{
		// The constructed type is visited before the arguments; both are optional.
		if (node.type != null) node.type.visit(this);
		if (node.args != null) for (int i = 0; i < node.args.length; i++)
			node.args[i].visit(this);
			
		return null;
	}

	@Override
	public Object visitInitialiser(Initialiser node)
	{
		// The initialiser only walks its expression; a null expression ends the walk here.
		if (node.expr != null) node.expr.visit(this);
		return null;
	}

}
