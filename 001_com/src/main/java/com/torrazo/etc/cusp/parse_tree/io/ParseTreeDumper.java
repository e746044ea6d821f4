/*
 * Writes a parse tree back out as C-like source text with SystemC constructs such as SC_MODULE,
 * SC_CTOR and SC_THREAD. dump wraps the caller's Writer in a PrintWriter, hands it to a private
 * visitor and flushes once the walk ends; each visit method prints its node and recurses by
 * calling visit on its children, so output follows tree order. All visit methods share one mutable
 * indent depth, _tabs: blocks, modules and struct or union bodies raise it before their children
 * and lower it after, while statement visitors print their own indent. Nodes without an override
 * fall back to DefaultParseTreeVisitor, and several overrides print a prefix and then delegate to
 * it.
 */
package com.torrazo.etc.cusp.parse_tree.io;

import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.parse_tree.DefaultParseTreeVisitor;
import com.torrazo.etc.cusp.parse_tree.IParseTreeVisitor;
import com.torrazo.etc.cusp.parse_tree.Module;
import com.torrazo.etc.cusp.parse_tree.ParseObject;
import com.torrazo.etc.cusp.parse_tree.declarations.ArrayDeclarator;
import com.torrazo.etc.cusp.parse_tree.declarations.Declaration;
import com.torrazo.etc.cusp.parse_tree.declarations.DeclaratorAttribute;
import com.torrazo.etc.cusp.parse_tree.declarations.FunctionDeclarator;
import com.torrazo.etc.cusp.parse_tree.declarations.FunctionPointerDeclarator;
import com.torrazo.etc.cusp.parse_tree.declarations.PointerDeclarator;
import com.torrazo.etc.cusp.parse_tree.declarations.ScalarDeclarator;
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

import java.io.PrintWriter;
import java.io.Writer;

/**
 * Holds no state of its own; each dump call builds a fresh visitor, so indentation starts at zero
 * per call.
 */
public class ParseTreeDumper {
	/**
	 * Performs the printing; its only state is the writer and the current indent depth.
	 */
	private class _DumpVisitor extends DefaultParseTreeVisitor implements
			IParseTreeVisitor {

		/**
		 * Destination for all output, set once by the constructor.
		 */
		private PrintWriter _pw;

		/**
		 * Current nesting depth, two spaces per level, so depth 3 prints six spaces; every visitor
		 * that raises it must lower it again before returning.
		 */
		private int _tabs;

		/**
		 * Prints the indent for the current depth with no newline; callers emit it before the
		 * first token of a line.
		 */
		private void _printTabs() {
			for (int i = 0; i < _tabs; i++) {
				_pw.print("  ");
			}
		}
		
		/**
		 * Prints the name, then one bracketed expression per dimension, so name a with dimensions
		 * 4 and 8 gives a[4][8], then the initialiser and attribute when they are non-null.
		 */
		public Object visitArrayDeclarator(ArrayDeclarator node) {
			_pw.print(node.name);
			for (int i = 0; i < node.dimensions.length; i++) {
				_pw.print("[");
				node.dimensions[i].visit(this);
				_pw.print("]");
			}
			if (node.initialiser!=null) {
				node.initialiser.visit(this);
			}
			if (node.attribute != null) {
				node.attribute.visit(this);
			}
			return null;
		}
		
		/**
		 * Braces stay at the outer depth while the contents sit one level deeper. Each declaration
		 * is indented here, but statements indent themselves, and every child gets a trailing ';'
		 * and newline.
		 */
		public Object visitCompoundStatement(CompoundStatement node) {
			_printTabs();
			_pw.println("{");
			
			// Must be matched by the decrement before the closing brace, or every later line
			// drifts right.
			_tabs++;
			
			// A null array and an empty array both print nothing between the braces.
			if (node.declarations != null) {
				for (int i = 0; i < node.declarations.length; i++) {
					_printTabs();
					node.declarations[i].visit(this);
					_pw.println(";");
				}
			}	
			
			if (node.statements != null) {
				// No _printTabs here, because each statement visitor prints its own indent.
				for (int i = 0; i < node.statements.length; i++) {
					node.statements[i].visit(this);
					_pw.println(";");
				}
			}
			_tabs--;
			
			_printTabs();
			_pw.println("}");

			return null;
		}
		
		/**
		 * Prints the SC_CTOR header on its own indented line, then lets the default visitor walk
		 * the constructor's contents.
		 */
		public Object visitCtor(Ctor node) {
			_printTabs();
			_pw.println("SC_CTOR("+node.name+")");
			return super.visitCtor(node);
		}


		/**
		 * Prints an optional typedef prefix, the type, a space, then the declarators joined by
		 * bare commas; a signed int with declarators a and b gives "signed int a,b". The caller
		 * supplies the indent and the ';'.
		 */
		public Object visitDeclaration(Declaration node) {
			if (node.isTypeDef) {
				_pw.print("typedef ");
			}
			node.type.visit(this);
			_pw.print(" ");
			for (int i = 0; i < node.declarators.length; i++) {
				node.declarators[i].visit(this);
				// Comma only between declarators, never after the last.
				if (node.declarators.length-1 == i) {
					// no comma on end
				} else {
					_pw.print(",");
				}
			}
			
			return null;
		}
		
		/**
		 * Prints nothing itself and defers wholly to the default visitor.
		 */
		public Object visitEmptyExpr(EmptyExpr node) {
			return super.visitEmptyExpr(node);
		}
		
		/**
		 * Adds only the indent; the default visitor walks into the expression, whose own visit
		 * method prints it.
		 */
		public Object visitExpressionStatement(ExpressionStatement node) {
			_printTabs();
			return super.visitExpressionStatement(node);
		}
		
		/**
		 * Prints the name and a comma-separated parameter list with a space before each
		 * parenthesis, e.g. "f (signed int x, signed int y )", then delegates to the default
		 * visitor.
		 */
		public Object visitFunctionDeclarator(FunctionDeclarator node) {
			_pw.print(node.name);
			_pw.print(" (");
			// With an empty parameter array the output is "f ( )".
			for (int i = 0; i < node.parameters.length; i++) {
				node.parameters[i].visit(this);
				if (i!=(node.parameters.length-1)) {
					_pw.print(", ");
				}
			}
			_pw.print(" )");
			
			return super.visitFunctionDeclarator(node);
		}
		
		/**
		 * Same layout as the plain function declarator, but wraps the name as (*name), e.g. "(*cb)
		 * (signed int x )".
		 */
		public Object visitFunctionPointerDeclarator(FunctionPointerDeclarator node) {
			_pw.print("(*");
			_pw.print(node.name);
			_pw.print(") (");
			for (int i = 0; i < node.parameters.length; i++) {
				node.parameters[i].visit(this);
				if (i!=(node.parameters.length-1)) {
					_pw.print(", ");
				}
			}
			_pw.print(" )");
			
			return super.visitFunctionPointerDeclarator(node);
		}

		/**
		 * Prints the declaration on one indented line, then starts the body on the next.
		 */
		public Object visitFunctionDefinition(FunctionDefinition node) {
			_printTabs();
			node.declaration.visit(this);
			_pw.println();
			node.body.visit(this);
			
			return null;
		}

		/**
		 * Prints "name (a, b )"; args must be non-null, because unlike the class-method case there
		 * is no null check.
		 */
		public Object visitFunctionExpr(FunctionExpr node) {
			_pw.print(node.functionName);
			_pw.print(" (");
			for (int i = 0; i < node.args.length; i++) {
				node.args[i].visit(this);
				if (i!=(node.args.length-1)) {
					_pw.print(", ");
				}
			}
			_pw.print(" )");
			
			return null;
		}
		
		/**
		 * Slot 0 is the receiver and prints before the separator; arguments start at index 1, so a
		 * one-element array gives "obj.run()". The array must hold at least one element.
		 */
		public Object visitInstanceMethodExpr(InstanceMethodExpr node) {
			Expr instance = node.instance_and_args[0];
			instance.visit(this);
			if (node.isPointerDeref) {
				_pw.print("->");
			} else {
				_pw.print('.');
			}
			_pw.print(node.functionName);
			_pw.print('(');
			
			// The comma test uses the last index of the whole array, so separators fall only
			// between arguments.
			for (int i = 1; i < node.instance_and_args.length; i++) {
				node.instance_and_args[i].visit(this);
				if (i!=(node.instance_and_args.length-1)) {
					_pw.print(", ");
				}
			}
			_pw.print(')');
			
			return null;
		}
		

		/**
		 * Lays out a module as the SC_MODULE header and opening brace, then, one level deeper, its
		 * declarations each ended with ';', its functions, and an optional constructor. The groups
		 * are separated by blank lines, and the module closes with "};".
		 */
		public Object visitModule(Module node) {
			_printTabs();
			_pw.println("SC_MODULE ("+node.name+")");
			_printTabs();
			_pw.println("{");
			// These blank lines still print the indent first, so at depth above zero they carry
			// trailing spaces.
			_printTabs(); _pw.println("");
			
			_tabs++;
			
			if (node.declarations != null) {
				for (int i = 0; i < node.declarations.length; i++) {
					_printTabs();
					node.declarations[i].visit(this);
					_pw.println(";");
				}
			}
			_printTabs(); _pw.println("");
			
			if (node.functions != null) {
				for (int i = 0; i < node.functions.length; i++) {
					// Functions indent themselves; a blank line follows each one.
					node.functions[i].visit(this);
					_printTabs(); _pw.println("");
				}		
			}
			_printTabs(); _pw.println("");
			
			// A module without a constructor simply omits SC_CTOR.
			if (node.ctor != null) {
				node.ctor.visit(this);
			}
			_tabs--;
			
			_printTabs();
			_pw.println("};");

			return null;
		}
		
		/**
		 * Operators are printed in call form with the operator name embedded, so operator + with
		 * arguments a and b gives "f(+)_(a, b)".
		 */
		public Object visitOperatorExpr(OperatorExpr node) {
			//TODO figure out operator symbols
			_pw.print("f("+node.operator+")_(");
			
			for (int i = 0; i < node.arguments.length; i++) {
				node.arguments[i].visit(this);
				if (i!=(node.arguments.length-1)) {
					_pw.print(", ");
				}
			}
			_pw.print(")");
			return null;
		}
		
		/**
		 * Prints '*' directly before the name, e.g. "*p", then delegates.
		 */
		public Object visitPointerDeclarator(PointerDeclarator node) {
			_pw.print('*');
			_pw.print(node.name);
			
			return super.visitPointerDeclarator(node);
		}
		
		/**
		 * Quotes by kind: CHAR in single quotes, STRING in double quotes, NUMBER bare. The value
		 * is printed exactly as stored, with no escaping added here.
		 */
		public Object visitLiteral(Literal node) {
			switch (node.type) {
			case Literal.CHAR: 
				_pw.print('\'');
				_pw.print(node.value);
				_pw.print('\'');
				break;
			case Literal.STRING:
				_pw.print('"');
				_pw.print(node.value);
				_pw.print('"');
				break;
			case Literal.NUMBER:
				_pw.print(node.value);
				break;
			// Unlike Literal.toString, which skips an unknown kind, this aborts the dump with an
			// internal error.
			default:
				String errorMessage = "Literal of type outside known set (number,char, string)";
				throw new CuspInternalError(errorMessage);
			}
			
			return null;
		}
		
		/**
		 * Prints just the name, then delegates to the default visitor.
		 */
		public Object visitScalarDeclarator(ScalarDeclarator node) {
			_pw.print(node.name);
			
			return super.visitScalarDeclarator(node);
		}

		/**
		 * Prints no newline or ';'; inside a block the compound visitor appends ";", giving
		 * "SC_THREAD ( t ) ;".
		 */
		public Object visitThreadStatement(ThreadStatement node) {
			_printTabs();
			_pw.print("SC_THREAD ( "+node.name+" ) ");
			return null;
		}
		
		/**
		 * Same shape as the thread statement, printing the thread field inside ALT_OVERLAY ( ...
		 * ).
		 */
		public Object visitOverlayStatement(OverlayStatement node) {
			_printTabs();
			_pw.print("ALT_OVERLAY ( "+node.thread+" ) ");
			return null;
		}

		/**
		 * Output comes from the first flag set, in this order: basic C, template, typedef, struct
		 * declaration, struct reference, union declaration, union reference. If none is set, an
		 * internal error is thrown. Basic C types always carry an explicit signedness, e.g.
		 * "unsigned char".
		 */
		public Object visitType(Type node) {
			if (node.isBasicC) {
				_pw.print(node.isSigned ? "signed " : "unsigned ");
				_pw.print(node.cType);
			} else if (node.isTemplate) {
				_pw.print(node.name);
				_pw.print('<');
				// Template arguments are visited in turn, so nested templates print recursively;
				// name vec with one signed int argument gives "vec<signed int>".
				for (int i = 0; i < node.templateSpecifiers.length; i++) {
					node.templateSpecifiers[i].visit(this);
					if (i!=(node.templateSpecifiers.length-1)) {
						_pw.print(", ");
					}
				}		
				_pw.print('>');
				
			} else if (node.isTypeDef) {
				_pw.print(node.name);
			} else if (node.isStructDecl) {
				// The name is optional and sits straight against the brace, e.g. "struct s{" or
				// "struct {". Members print one level deeper, one per line, and the closing brace
				// is left without a newline so declarators can follow.
				_pw.print("struct ");
				if (node.name != null) {
					_pw.print(node.name);
				}
				_pw.println("{");
				_tabs++;
				for (int i = 0; i < node.structDeclarations.length; i++) {
					_printTabs();
					node.structDeclarations[i].visit(this);
					_pw.println();
				}
				// Depth is restored before the closing brace, so the brace lines up with the
				// enclosing indent.
				_tabs--;
				_printTabs();
				_pw.print("}");
			} else if (node.isStructRef) {
				_pw.print("struct ");
				_pw.print(node.name);
			} else if (node.isUnionDecl) {
				// Same layout as the struct declaration, with the keyword union.
				_pw.print("union ");
				if (node.name != null) {
					_pw.print(node.name);
				}
				_pw.println("{");
				_tabs++;
				for (int i = 0; i < node.structDeclarations.length; i++) {
					_printTabs();
					node.structDeclarations[i].visit(this);
					_pw.println();
				}
				_tabs--;
				_printTabs();
				_pw.print("}");	
			} else if (node.isUnionRef) {
				_pw.print("union ");
				_pw.print(node.name);
			} else {
				String errorMessage = "Can only interpret simple C types, typedef's and templates";
				throw new CuspInternalError(errorMessage);
			}
			
			return null;
		}

		/**
		 * Binds the writer; _tabs starts at zero.
		 */
		public _DumpVisitor(PrintWriter w) {
			_pw = w;
		}

		/**
		 * Prints "(type )" and then the operand, e.g. "(signed int )x".
		 */
		public Object visitCastExpr(CastExpr node) {
			_pw.print('(');
			node.toType.visit(this);
			_pw.print(" )");
			node.expr.visit(this);
			
			return null;
		}
		

		/**
		 * Prints only the keyword, with no indent; the rest comes from the default visitor's walk.
		 */
		public Object visitGoto(GotoStatement node) {
			_pw.print("goto ");
			return super.visitGoto(node);
		}

		/**
		 * Prints the raw name with nothing around it.
		 */
		public Object visitIdentifier(Identifier node) {
			_pw.print(node.name);
			return null;
		}

		/**
		 * Prints "name:" with no indent and no newline.
		 */
		public Object visitLabel(Label node) {
			_pw.print(node.label);
			_pw.print(':');
			
			return null;
		}

		/**
		 * Prints the indented keyword, then delegates to the default visitor for the rest.
		 */
		public Object visitReturn(ReturnStatement node) {
			_printTabs();
			_pw.print("return ");
			return super.visitReturn(node);
		}
		

		/**
		 * The default visitor runs first, so whatever its walk prints, such as the object
		 * expression, comes before the separator and field name.
		 */
		public Object visitFieldReferenceExpr(FieldReferenceExpr node) {
			super.visitFieldReferenceExpr(node);
			if (node.isPointerDeref) {
				_pw.print("->");
			} else {
				_pw.print('.');
			}
			_pw.print(node.field);
			
			return null;
		}

		/**
		 * init_cond_action must hold three entries, and each is visited. With a body, the header
		 * ends with ')' and a newline for a block or ") " otherwise; without a body it ends with
		 * ");".
		 */
		public Object visitFor(ForStatement node) {
			_printTabs();
			_pw.print("for (");
			node.init_cond_action[0].visit(this);
			_pw.print("; ");
			node.init_cond_action[1].visit(this);
			_pw.print("; ");
			node.init_cond_action[2].visit(this);
			if (node.body != null) {
				if (node.body instanceof CompoundStatement) {
					_pw.println(')');
				} else {
					_pw.print(") ");
				}
				node.body.visit(this);
			} else {
				_pw.println(");");
			}
			
			
			return null;
		}

		/**
		 * A null or empty body_and_else prints "if (c);". Index 0 is the then-branch and the
		 * optional index 1 the else-branch.
		 */
		public Object visitIf(IfStatement node) {
			_printTabs();
			_pw.print("if (");
			node.cond.visit(this);
			if (node.body_and_else == null) {
				_pw.println(");");	
			} else {
				switch (node.body_and_else.length) {
				case 0:
					_pw.println(");");
					break;
				case 1: // fallthrough
				case 2: 
					Statement body = node.body_and_else[0];
					if (body instanceof CompoundStatement) {
						_pw.println(')');
					} else {
						_pw.print(") ");
					}
					body.visit(this);
					// A block ends itself with its closing brace; other then-branches need the
					// terminator printed here.
					if (!(body instanceof CompoundStatement)) {
						// need to terminate the 'body' statement
						_pw.println("; ");
					}
					// The indent for the following line is printed whether or not an else follows.
					_printTabs();
					if (node.body_and_else.length==1) {
						break;
					}
					
					Statement else_body = node.body_and_else[1];
					// A null else slot in a two-element array prints no else.
					if (else_body != null) {
						// After a block the else keyword ends its line; otherwise the else body
						// follows on the same line.
						if (body instanceof CompoundStatement) {
							_pw.println("else ");
						} else {
							_pw.print("else ");
						}
						else_body.visit(this);
					}
					break;				
				}
			}
			return null;
		}

		/**
		 * Prints "Type::name(args)"; null args give empty parentheses, e.g. "Base::init()".
		 */
		public Object visitClassMethodExpr(ClassMethodExpr node) {
			node.baseType.visit(this);;
			_pw.print("::");
			_pw.print(node.functionName);
			_pw.print('(');
			if (node.args != null) {
				for (int i = 0; i < node.args.length; i++) {
					node.args[i].visit(this);
					if (i != (node.args.length - 1)) {
						_pw.print(", ");
					}
				}
			}
			_pw.print(')');
			
			return null;
		}

		/**
		 * A null body prints "do", then the while on the next line. A block body starts on a new
		 * line, and other bodies get a newline after them. No ';' is printed here; inside a block
		 * the compound visitor appends it.
		 */
		public Object visitDoWhile(DoWhileStatement node) {
			boolean compoundBody = node.body != null && (node.body instanceof CompoundStatement);
			
			_printTabs();
			_pw.print("do ");
			if (compoundBody) {
				_pw.println();
			}
			if (node.body != null) {
				node.body.visit(this);
			}
			if (!compoundBody) {
				_pw.println();
			}
			_printTabs();
			_pw.print("while (");
			node.cond.visit(this);
			_pw.print(')');
			return null;
		}

		/**
		 * A block body starts on the next line, other bodies are printed straight after ')', and a
		 * null body leaves just the header.
		 */
		public Object visitWhile(WhileStatement node) {
			boolean compoundBody = (node.body instanceof CompoundStatement);			
			
			_printTabs();
			_pw.print("while (");
			node.cond.visit(this);
			_pw.print(')');
			if (compoundBody) {
				_pw.println();
			}
			if (node.body != null) {
				node.body.visit(this);
			}
			
			return null;
		}
		
		/**
		 * Prints the indented keyword without ';', which is left to the enclosing block.
		 */
		public Object visitBreak(BreakStatement node) {
			_printTabs();
			_pw.print("break");
			return super.visitBreak(node);
		}
		
		public Object visitCase(CaseStatement node) {
			// case labels sit one level left of the statements they guard
			_tabs--;
			_printTabs();
			_tabs++;
			// Depth is already restored, so the guarded body indents at statement level. At depth
			// 0 the decrement gives -1, which prints no indent.
			_pw.print("case ");
			node.cond.visit(this);
			_pw.println(":");
			if (node.body!=null) {
				node.body.visit(this);
			}
			return null;
		}
		
		public Object visitContinue(ContinueStatement node) {
			_printTabs();
			_pw.print("continue");
			return super.visitContinue(node);
		}
		
		public Object visitDefault(DefaultStatement node) {
			// outdent the label like a case label
			_tabs--;
			_printTabs();
			_tabs++;
			// Unlike case, the guarded statement is left to the default visitor.
			_pw.println("default:");
			return super.visitDefault(node);
		}
		
		/**
		 * node.body must be non-null here, since it is visited without a check; a block body
		 * starts on the next line.
		 */
		public Object visitSwitch(SwitchStatement node) {
			_printTabs();
			_pw.print("switch (");
			node.cond.visit(this);
			if (node.body instanceof CompoundStatement) {
				_pw.println(')');
			} else {
				_pw.print(") ");
			}
			node.body.visit(this);
			return null;
		}
		
		/**
		 * Prints the GCC section attribute with the quoted section name and a trailing space, so
		 * section .fast gives __attribute__(( section(".fast") )).
		 */
		public Object visitDeclaratorAttribute(DeclaratorAttribute node) {
			_pw.print(
					"__attribute__(( section(\""+node.sectionName+"\") )) ");
			return super.visitDeclaratorAttribute(node);
		}

		/**
		 * Prints "Type(a, b)"; args must be non-null.
		 */
		public Object visitConstructorExpr(ConstructorExpr node) {
			node.type.visit(this);
			_pw.print("(");
			for (int i = 0 ; i < node.args.length ; i++) {
				node.args[i].visit(this);
				if (i != (node.args.length - 1)) {
					// not the last arg, so comma terminate
					_pw.print(", ");
				}
			}
			_pw.print(")");
			return null;
		}
	}

	/**
	 * node may be any subtree, not only a module. The final flush pushes buffered text to w
	 * without closing it, so the caller still owns w.
	 */
	public void dump(ParseObject node, Writer w) {
		// Print writer won't throw IO Exceptions
		PrintWriter pw = new PrintWriter(w);
		ParseTreeDumper._DumpVisitor dumpVisitor = new ParseTreeDumper._DumpVisitor(pw);
		node.visit(dumpVisitor);
		pw.flush();
	}
}
