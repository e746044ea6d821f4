/*
 * Walks a tree of VHDL constructs and prints matching VHDL source text to a PrintWriter. The walk
 * starts at file and descends through design units, library units, declarations, statements and
 * expressions. Each rule method matches its node type, recurses into the node's children, and
 * leaves the next sibling to visit in _retTree, which the caller reads straight after the call.
 * All output goes through the shared writer _w, while _indent and needGap hold layout state that
 * the statement writers raise, lower and reset around nested blocks. A writer must be set with
 * setWriter or setOutputStream before file is called, and file flushes it at the end.
 */
package com.torrazo.etc.vhdl;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Date;

/**
 * Tree walker in which each rule method prints one piece of VHDL; the node type constants it
 * switches on come from the implemented token types interface.
 */
public class VHDLGrammar_Writer extends TreeParser       implements VHDLGrammar_WriterTokenTypes
 {
    /**
     * Destination for all output; it stays null until setWriter or setOutputStream runs, so any
     * rule that prints would throw a NullPointerException before then.
     */
    private PrintWriter _w;
    /**
     * Current indentation in spaces, applied only by the print helpers below, never by direct _w
     * calls; callers add 2 or 4 before a nested block and subtract the same amount after it, and
     * the value must stay between zero and the padding length.
     */
    private int _indent = 0;
    /**
     * When true, the next printGap writes a blank line first; block openers clear it so the first
     * statement inside a block follows its header directly.
     */
    private boolean needGap = false;
    /**
     * When set, file adds header and footer comment lines stamped with the current time.
     */
    private boolean verboseOut = false;

    /**
     * Reuses the writer when it already is a PrintWriter, so output and flushing act on the
     * caller's own object; any other Writer is wrapped.
     */
    public void setWriter(Writer w)
    {
        if (w instanceof PrintWriter)
            _w = (PrintWriter)w;
        else
            _w = new PrintWriter(w);
    }

    /**
     * Wraps the stream in a new PrintWriter; text reaches the stream only when it is flushed,
     * which file does at its end.
     */
    public void setOutputStream(OutputStream os)
    {
        _w = new PrintWriter(os);
    }

    /**
     * Separates consecutive statements by a blank line: the first call after needGap was cleared
     * writes nothing, and every later call writes one empty line. For example, three assignments
     * in a fresh if branch come out with no gap before the first and one gap before each of the
     * other two.
     */
    private void printGap()
    {
        if (needGap) _w.println();
        needGap = true;
    }

    // Padding used for indentation
    private static final String SPACES = "                            ";

    /**
     * Writes only the indentation, so the next direct _w call continues on an indented line;
     * substring throws StringIndexOutOfBoundsException once _indent exceeds the padding length.
     */
    private void print()
    {
        String iSpace = SPACES.substring(0, _indent);
        _w.print(iSpace);
    }

    /**
     * Indented text without a newline; callers finish the line with direct _w calls.
     */
    private void print(String string)
    {
        String iSpace = SPACES.substring(0, _indent);
        _w.print(iSpace + string);
    }

    /**
     * Indented full line, used for block keywords such as begin and end.
     */
    private void println(String string)
    {
        String iSpace = SPACES.substring(0, _indent);
        _w.println(iSpace + string);
    }

    /**
     * Returns the PrintWriter in use, or null if none was set.
     */
    public Writer getWriter()
    {
        return _w;
    }

    public void setVerboseOut(boolean b)
    {
        verboseOut = b;
    }

    public boolean getVerboseOut()
    {
        return verboseOut;
    }
/**
 * Gives the base parser the names it uses for node types, for example when it builds error
 * messages.
 */
public VHDLGrammar_Writer() {
	tokenNames = _tokenNames;
}

	/**
	 * Entry rule: the FILE node must have at least one child, each a DU or RAW_TEXT node, in any
	 * order. The counter _cnt4 lets an unmatched child end the loop only after one child was
	 * handled, so an empty FILE, or one whose first child is of another type, throws
	 * NoViableAltException. Children after the first unmatched one are skipped without output.
	 */
	public final void file(AST _t) throws RecognitionException {
		
		AST file_AST_in = _t;
		AST __t2 = _t;
		AST tmp1_AST_in = _t;
		// match throws a RecognitionException when the node is not FILE, so nothing is written for
		// a wrong root.
		match(_t,FILE);
		_t = _t.getFirstChild();
		if (verboseOut)
		{
				// Verbose output - report time of generation
				Date d = new Date(System.currentTimeMillis());
				_w.println("-- VHDL output ");
				_w.println("-- Generated on " + d);
		}
		
		{
		int _cnt4=0;
		_loop4:
		do {
			// data lookahead
			if (_t == null)
				_t = ASTNULL;
			// ASTNULL stands for an exhausted child list; its type matches no case, which ends the
			// loop through the default branch.
			switch ( _t.getType() ) {
			case DU:
			{
				design_unit(_t);
				_t = _retTree;
				break;
			}
			case RAW_TEXT:
			{
				raw_text(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				if ( _cnt4>=1 ) { break _loop4; } else {throw new NoViableAltException(_t);}
			}
			}
			_cnt4++;
		} while (true);
		}
		// Returns to the FILE node and steps past it, so _retTree ends up as FILE's sibling rather
		// than wherever the child loop stopped.
		_t = __t2;
		_t = _t.getNextSibling();
		
		if (verboseOut)
		{
			// Verbose output - report time of end of generation
			Date d = new Date(System.currentTimeMillis());
			_w.println("-- Finished: " + d);
			_w.println("-- End of VHDL output ");
		}
		// Flushing here is what pushes output to a stream given to setOutputStream; without it the
		// text could stay in the writer's buffer.
		_w.flush();
		
		_retTree = _t;
	}
	
	/**
	 * A DU holds any number of LIBRARY or USE clauses followed by exactly one library unit. The
	 * loop leaves right after the unit, so anything after it inside the DU is skipped. A DU with
	 * no unit, or with any other child type before one, throws NoViableAltException.
	 */
	public final void design_unit(AST _t) throws RecognitionException {
		
		AST design_unit_AST_in = _t;
		AST __t129 = _t;
		AST tmp2_AST_in = _t;
		match(_t,DU);
		_t = _t.getFirstChild();
		{
		_loop131:
		do {
			// data lookahead
			if (_t == null)
				_t = ASTNULL;
			switch ( _t.getType() ) {
			case LIBRARY:
			case USE:
			{
				context_clause(_t);
				_t = _retTree;
				break;
			}
			case ENTITY_DECL:
			case CONFIG_DECL:
			case PACKAGE_DECL:
			case ARCHITECTURE_BODY:
			case PACKAGE_BODY:
			{
				library_unit(_t);
				_t = _retTree;
				break _loop131;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
		} while (true);
		}
		_t = __t129;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Writes the single expression child of a RAW_TEXT node between two line breaks; any further
	 * children are skipped when the method returns to the node and steps past it.
	 */
	public final void raw_text(AST _t) throws RecognitionException {
		
		AST raw_text_AST_in = _t;
		AST __t6 = _t;
		AST tmp3_AST_in = _t;
		match(_t,RAW_TEXT);
		_t = _t.getFirstChild();
		
			_w.println("");		// Start the raw text on a fresh line
		
		expression(_t);
		_t = _retTree;
		
			_w.println("");		// Keep the following output on its own line
		
		_t = __t6;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Prints an operand or operator tree in infix form; operands recurse back into this method, so
	 * nested trees come out flattened with brackets added where the precedence check asks for
	 * them. B4 and AFT are the strings placed after and before the operator text between operands:
	 * single spaces normally, or " (" and ") " when brackets are needed.
	 */
	public final void expression(AST _t) throws RecognitionException {
		
		AST expression_AST_in = _t;
		boolean needsBrackets = false;
		String B4 = " ";
		String AFT = " ";
		
		if ((_t==null)) _t = ASTNULL;
		switch ( _t.getType() ) {
		// Plain operands go to primary; INT nodes are not accepted here and throw
		// NoViableAltException.
		case ID:
		case AGGREGATE:
		case SLICE:
		{
			primary(_t);
			_t = _retTree;
			break;
		}
		case AND:
		case OR:
		case XOR:
		case XNOR:
		case SRL:
		case SRA:
		case SLL:
		case SLA:
		case ROR:
		case ROL:
		case JOIN:
		case NAND:
		case NOR:
		case PLUS:
		case MINUS:
		case MULT:
		case DIV:
		case MOD:
		case REM:
		case NEGATE:
		case POW:
		case EQ:
		case NEQ:
		case LT:
		case LTE:
		case GT:
		case GTE:
		case ABS:
		case NOT:
		{
			// Bracket this operator when any operand has a lower precedence value, or an equal one
			// as a right operand or as a different operator
			int thisPrec = VHDLGrammar.getPrecedence(expression_AST_in.getType());
			// Starts above the values the check compares against, so it ends up holding the lowest
			// precedence value among the children; a child whose value is 100 or more never
			// triggers brackets through this test.
			int highestPrecChild = 100;
			AST kid = expression_AST_in.getFirstChild();
			while (kid != null)
			{
				int childPrec = VHDLGrammar.getPrecedence(kid.getType());
				// With equal values, only a first child of the same operator type escapes
				// brackets: a MINUS whose first child is another MINUS prints without them, but a
				// MINUS as the second child forces them, keeping the right-hand grouping visible.
				if (childPrec == thisPrec && (kid != expression_AST_in.getFirstChild()
					|| kid.getType() != expression_AST_in.getType())) needsBrackets = true;
				if (childPrec < highestPrecChild) highestPrecChild = childPrec;
				kid = kid.getNextSibling();
			}
			// Example with made-up values: a parent at 5 with children at 5 (same type, first
			// position) and 3 leaves highestPrecChild at 3, which is below 5, so needsBrackets
			// becomes true.
			if (highestPrecChild < thisPrec) needsBrackets = true;
			
			// With brackets, the opening "(" here, the ") op (" separator and the closing ")"
			// after the switch wrap each operand: a binary node with text X over a and b prints
			// (a) X (b) instead of a X b.
			if (needsBrackets) {
		          B4 = " (";
		          AFT = ") ";
		          _w.print("(");
		        }
			
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType() ) {
			// AND, OR, XOR and XNOR accept two or more operands, printing the separator before
			// each operand after the first while the next child is in _tokenSet_0; a node with a
			// single operand throws NoViableAltException.
			case AND:
			{
				AST __t65 = _t;
				AST tmp4_AST_in = _t;
				match(_t,AND);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				{ // ( ... )+
				int _cnt67=0;
				_loop67:
				do {
					if (_t == null) _t = ASTNULL;
					if ((_tokenSet_0.member(_t.getType()))) {
						 _w.print(AFT + expression_AST_in.getText() + B4); 
						expression(_t);
						_t = _retTree;
					}
					else {
						if ( _cnt67>=1 ) { break _loop67; } else {throw new NoViableAltException(_t);}
					}
					
					_cnt67++;
				} while (true);
				}
				_t = __t65;
				_t = _t.getNextSibling();
				break;
			}
			case OR:
			{
				AST __t68 = _t;
				AST tmp5_AST_in = _t;
				match(_t,OR);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				{ // ( ... )+
				int _cnt70=0;
				_loop70:
				do {
					if (_t == null) _t = ASTNULL;
					if ((_tokenSet_0.member(_t.getType()))) {
						 _w.print(AFT + expression_AST_in.getText() + B4); 
						expression(_t);
						_t = _retTree;
					}
					else {
						if ( _cnt70>=1 ) { break _loop70; } else {throw new NoViableAltException(_t);}
					}
					
					_cnt70++;
				} while (true);
				}
				_t = __t68;
				_t = _t.getNextSibling();
				break;
			}
			case XOR:
			{
				AST __t71 = _t;
				AST tmp6_AST_in = _t;
				match(_t,XOR);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				{ // ( ... )+
				int _cnt73=0;
				_loop73:
				do {
					if (_t == null) _t = ASTNULL;
					if ((_tokenSet_0.member(_t.getType()))) {
						 _w.print(AFT + expression_AST_in.getText() + B4); 
						expression(_t);
						_t = _retTree;
					}
					else {
						if ( _cnt73>=1 ) { break _loop73; } else {throw new NoViableAltException(_t);}
					}
					
					_cnt73++;
				} while (true);
				}
				_t = __t71;
				_t = _t.getNextSibling();
				break;
			}
			case XNOR:
			{
				AST __t74 = _t;
				AST tmp7_AST_in = _t;
				match(_t,XNOR);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				{ // ( ... )+
				int _cnt76=0;
				_loop76:
				do {
					if (_t == null) _t = ASTNULL;
					if ((_tokenSet_0.member(_t.getType()))) {
						 _w.print(AFT + expression_AST_in.getText() + B4); 
						expression(_t);
						_t = _retTree;
					}
					else {
						if ( _cnt76>=1 ) { break _loop76; } else {throw new NoViableAltException(_t);}
					}
					
					_cnt76++;
				} while (true);
				}
				_t = __t74;
				_t = _t.getNextSibling();
				break;
			}
			// The remaining binary operators read exactly two operands; any further children are
			// skipped when the case returns to the operator node and moves to its sibling.
			case SRL:
			{
				AST __t80 = _t;
				AST tmp11_AST_in = _t;
				match(_t,SRL);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				 _w.print(AFT + expression_AST_in.getText() + B4); 
				expression(_t);
				_t = _retTree;
				_t = __t80;
				_t = _t.getNextSibling();
				break;
			}
			case SRA:
			{
				AST __t82 = _t;
				AST tmp13_AST_in = _t;
				match(_t,SRA);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				 _w.print(AFT + expression_AST_in.getText() + B4); 
				expression(_t);
				_t = _retTree;
				_t = __t82;
				_t = _t.getNextSibling();
				break;
			}
			case SLL:
			{
				AST __t79 = _t;
				AST tmp10_AST_in = _t;
				match(_t,SLL);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				 _w.print(AFT + expression_AST_in.getText() + B4); 
				expression(_t);
				_t = _retTree;
				_t = __t79;
				_t = _t.getNextSibling();
				break;
			}
			case SLA:
			{
				AST __t81 = _t;
				AST tmp12_AST_in = _t;
				match(_t,SLA);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				 _w.print(AFT + expression_AST_in.getText() + B4); 
				expression(_t);
				_t = _retTree;
				_t = __t81;
				_t = _t.getNextSibling();
				break;
			}
			case ROR:
			{
				AST __t84 = _t;
				AST tmp15_AST_in = _t;
				match(_t,ROR);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				 _w.print(AFT + expression_AST_in.getText() + B4); 
				expression(_t);
				_t = _retTree;
				_t = __t84;
				_t = _t.getNextSibling();
				break;
			}
			case ROL:
			{
				AST __t83 = _t;
				AST tmp14_AST_in = _t;
				match(_t,ROL);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				 _w.print(AFT + expression_AST_in.getText() + B4); 
				expression(_t);
				_t = _retTree;
				_t = __t83;
				_t = _t.getNextSibling();
				break;
			}
			case JOIN:
			{
				AST __t87 = _t;
				AST tmp18_AST_in = _t;
				match(_t,JOIN);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				 _w.print(AFT + expression_AST_in.getText() + B4); 
				expression(_t);
				_t = _retTree;
				_t = __t87;
				_t = _t.getNextSibling();
				break;
			}
			case NAND:
			{
				AST __t77 = _t;
				AST tmp8_AST_in = _t;
				match(_t,NAND);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				 _w.print(AFT + expression_AST_in.getText() + B4); 
				expression(_t);
				_t = _retTree;
				_t = __t77;
				_t = _t.getNextSibling();
				break;
			}
			case NOR:
			{
				AST __t78 = _t;
				AST tmp9_AST_in = _t;
				match(_t,NOR);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				 _w.print(AFT + expression_AST_in.getText() + B4); 
				expression(_t);
				_t = _retTree;
				_t = __t78;
				_t = _t.getNextSibling();
				break;
			}
			case PLUS:
			{
				AST __t85 = _t;
				AST tmp16_AST_in = _t;
				match(_t,PLUS);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				 _w.print(AFT + expression_AST_in.getText() + B4); 
				expression(_t);
				_t = _retTree;
				_t = __t85;
				_t = _t.getNextSibling();
				break;
			}
			case MINUS:
			{
				AST __t86 = _t;
				AST tmp17_AST_in = _t;
				match(_t,MINUS);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				 _w.print(AFT + expression_AST_in.getText() + B4); 
				expression(_t);
				_t = _retTree;
				_t = __t86;
				_t = _t.getNextSibling();
				break;
			}
			case MULT:
			{
				AST __t88 = _t;
				AST tmp19_AST_in = _t;
				match(_t,MULT);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				 _w.print(AFT + expression_AST_in.getText() + B4); 
				expression(_t);
				_t = _retTree;
				_t = __t88;
				_t = _t.getNextSibling();
				break;
			}
			case DIV:
			{
				AST __t89 = _t;
				AST tmp20_AST_in = _t;
				match(_t,DIV);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				 _w.print(AFT + expression_AST_in.getText() + B4); 
				expression(_t);
				_t = _retTree;
				_t = __t89;
				_t = _t.getNextSibling();
				break;
			}
			case MOD:
			{
				AST __t90 = _t;
				AST tmp21_AST_in = _t;
				match(_t,MOD);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				 _w.print(AFT + expression_AST_in.getText() + B4); 
				expression(_t);
				_t = _retTree;
				_t = __t90;
				_t = _t.getNextSibling();
				break;
			}
			case REM:
			{
				AST __t91 = _t;
				AST tmp22_AST_in = _t;
				match(_t,REM);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				 _w.print(AFT + expression_AST_in.getText() + B4); 
				expression(_t);
				_t = _retTree;
				_t = __t91;
				_t = _t.getNextSibling();
				break;
			}
			// Unary minus prints its text directly against the operand; with brackets the output
			// is ( T(x)) for node text T, the outer pair coming from the shared opening bracket
			// and the one printed after the switch.
			case NEGATE:
			{
				AST __t101 = _t;
				AST tmp32_AST_in = _t;
				match(_t,NEGATE);
				_t = _t.getFirstChild();
				_w.print(" " + expression_AST_in.getText() + (needsBrackets ? "(" : ""));
				expression(_t);
				_t = _retTree;
				_w.print(needsBrackets ? ")" :  "");
				_t = __t101;
				_t = _t.getNextSibling();
				break;
			}
			case POW:
			{
				AST __t92 = _t;
				AST tmp23_AST_in = _t;
				match(_t,POW);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				 _w.print(AFT + expression_AST_in.getText() + B4); 
				expression(_t);
				_t = _retTree;
				_t = __t92;
				_t = _t.getNextSibling();
				break;
			}
			case EQ:
			{
				AST __t93 = _t;
				AST tmp24_AST_in = _t;
				match(_t,EQ);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				 _w.print(AFT + expression_AST_in.getText() + B4); 
				expression(_t);
				_t = _retTree;
				_t = __t93;
				_t = _t.getNextSibling();
				break;
			}
			case NEQ:
			{
				AST __t94 = _t;
				AST tmp25_AST_in = _t;
				match(_t,NEQ);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				 _w.print(AFT + expression_AST_in.getText() + B4); 
				expression(_t);
				_t = _retTree;
				_t = __t94;
				_t = _t.getNextSibling();
				break;
			}
			case LT:
			{
				AST __t95 = _t;
				AST tmp26_AST_in = _t;
				match(_t,LT);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				 _w.print(AFT + expression_AST_in.getText() + B4); 
				expression(_t);
				_t = _retTree;
				_t = __t95;
				_t = _t.getNextSibling();
				break;
			}
			case LTE:
			{
				AST __t96 = _t;
				AST tmp27_AST_in = _t;
				match(_t,LTE);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				 _w.print(AFT + expression_AST_in.getText() + B4); 
				expression(_t);
				_t = _retTree;
				_t = __t96;
				_t = _t.getNextSibling();
				break;
			}
			case GT:
			{
				AST __t97 = _t;
				AST tmp28_AST_in = _t;
				match(_t,GT);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				 _w.print(AFT + expression_AST_in.getText() + B4); 
				expression(_t);
				_t = _retTree;
				_t = __t97;
				_t = _t.getNextSibling();
				break;
			}
			case GTE:
			{
				AST __t98 = _t;
				AST tmp29_AST_in = _t;
				match(_t,GTE);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				 _w.print(AFT + expression_AST_in.getText() + B4); 
				expression(_t);
				_t = _retTree;
				_t = __t98;
				_t = _t.getNextSibling();
				break;
			}
			case ABS:
			{
				AST __t100 = _t;
				AST tmp31_AST_in = _t;
				match(_t,ABS);
				_t = _t.getFirstChild();
				 // ABS and NOT print a space, the node text and B4, so without brackets the result
				 // is " T x" and with brackets the operand gets its own pair inside the outer one,
				 // as in ( T (x)).
				 _w.print(" " + expression_AST_in.getText() + B4); 
				expression(_t);
				_t = _retTree;
				_w.print(needsBrackets ? ")" : "");
				_t = __t100;
				_t = _t.getNextSibling();
				break;
			}
			case NOT:
			{
				AST __t99 = _t;
				AST tmp30_AST_in = _t;
				match(_t,NOT);
				_t = _t.getFirstChild();
				 _w.print(" " + expression_AST_in.getText() + B4); 
				expression(_t);
				_t = _retTree;
				_w.print(needsBrackets ? ")" : "");
				_t = __t99;
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			
			 // Closes the bracket opened before the operator switch; the binary cases rely on it
			 // to close their last operand.
			 if (needsBrackets) _w.print(")"); 
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		
		_retTree = _t;
	}
	
	/**
	 * Prints all ID children on one line, for example children ieee and work give "library ieee,
	 * work;". A comma follows each name that has any next sibling, and at least one ID is
	 * required.
	 */
	public final void library_clause(AST _t) throws RecognitionException {
		
		AST library_clause_AST_in = _t;
		AST n = null;
		AST __t8 = _t;
		AST tmp33_AST_in = _t;
		match(_t,LIBRARY);
		_t = _t.getFirstChild();
		_w.print("library");
		{ // ( ... )+
		int _cnt10=0;
		_loop10:
		do {
			if (_t == null) _t = ASTNULL;
			if ((_t.getType()==ID)) {
				// n is null only for ASTNULL, and identifier then throws before n is used, so
				// n.getText is reached only for real ID nodes.
				n = (_t == ASTNULL) ? null : (AST)_t;
				identifier(_t);
				_t = _retTree;
				_w.print(" " + n.getText());
				if ( (n.getNextSibling() != null) )
					_w.print(",");
			}
			else {
				if ( _cnt10>=1 ) { break _loop10; } else {throw new NoViableAltException(_t);}
			}
			
			_cnt10++;
		} while (true);
		}
		_w.println(";");
		_t = __t8;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Only checks that the node is an ID and steps to its sibling; callers keep their own
	 * reference to the node and print its text themselves.
	 */
	public final void identifier(AST _t) throws RecognitionException {
		
		AST identifier_AST_in = _t;
		AST tmp34_AST_in = _t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Each ID child becomes its own use line, so two children give two lines; at least one child
	 * is required.
	 */
	public final void use_clause(AST _t) throws RecognitionException {
		
		AST use_clause_AST_in = _t;
		AST n = null;
		AST __t12 = _t;
		AST tmp35_AST_in = _t;
		match(_t,USE);
		_t = _t.getFirstChild();
		{ // ( ... )+
		int _cnt14=0;
		_loop14:
		do {
			if (_t == null) _t = ASTNULL;
			if ((_t.getType()==ID)) {
				n = (_t == ASTNULL) ? null : (AST)_t;
				identifier(_t);
				_t = _retTree;
				_w.println("use " + n.getText() + ";");
			}
			else {
				if ( _cnt14>=1 ) { break _loop14; } else {throw new NoViableAltException(_t);}
			}
			
			_cnt14++;
		} while (true);
		}
		_t = __t12;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Expects the entity name followed by header clauses; the entity line is printed before the
	 * header so generic and port lists appear between it and "end entity;".
	 */
	public final void entity_declaration(AST _t) throws RecognitionException {
		
		AST entity_declaration_AST_in = _t;
		AST n = null;
		AST __t16 = _t;
		AST tmp36_AST_in = _t;
		match(_t,ENTITY_DECL);
		_t = _t.getFirstChild();
		n = (_t == ASTNULL) ? null : (AST)_t;
		identifier(_t);
		_t = _retTree;
		_w.println();
		_w.println("entity " + n.getText() + " is");
		entity_header(_t);
		_t = _retTree;
		_t = __t16;
		_t = _t.getNextSibling();
		_w.println("end entity;");
		_retTree = _t;
	}
	
	/**
	 * Consumes generic, port and comment clauses in any order and number, including none, and
	 * stops at the first other node without consuming it; it has no node of its own, so _retTree
	 * is that first unconsumed sibling.
	 */
	public final void entity_header(AST _t) throws RecognitionException {
		
		AST entity_header_AST_in = _t;
		{ // ( ... )*
		_loop19:
		do {
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType() ) {
			case GENERIC_CLAUSE:
			{
				generic_clause(_t);
				_t = _retTree;
				break;
			}
			case PORT_CLAUSE:
			{
				port_clause(_t);
				_t = _retTree;
				break;
			}
			case COMMENT_CLAUSE:
			{
				comment_clause(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				break _loop19;
			}
			}
			}
		} while (true);
		}
		_retTree = _t;
	}
	
	/**
	 * A semicolon and newline follow each declaration that has a next sibling, so the last one
	 * gets only the newline printed after the loop, keeping VHDL's rule of no semicolon before the
	 * closing bracket. At least one declaration is required.
	 */
	public final void port_clause(AST _t) throws RecognitionException {
		
		AST port_clause_AST_in = _t;
		AST i = null;
		AST __t18 = _t;
		AST tmp37_AST_in = _t;
		match(_t,PORT_CLAUSE);
		_t = _t.getFirstChild();
		 _w.println(" port ("); 
		{ // ( ... )+
		int _cnt20=0;
		_loop20:
		do {
			// data lookahead
			if (_t == null)
				_t = ASTNULL;
			switch ( _t.getType() ) {
			case INTERFACE_SIGNAL:
			case INTERFACE_CONSTANT:
			{
				i = (_t == ASTNULL) ? null : (AST)_t;
				interface_declaration(_t);
				_t = _retTree;
				if ((i.getNextSibling() != null)) _w.println(";");
				break;
			}
			default:
			{
				if ( _cnt20>=1 ) { break _loop20; } else {throw new NoViableAltException(_t);}
			}
			}
			_cnt20++;
		} while (true);
		}
		_t = __t18;
		_t = _t.getNextSibling();
		_w.println();
		_w.println("       );");
		_retTree = _t;
	}
	
	/**
	 * Dispatches on node type to the signal or constant form; any other type throws
	 * NoViableAltException.
	 */
	public final void interface_declaration(AST _t) throws RecognitionException {
		
		AST interface_declaration_AST_in = _t;
		if ((_t==null)) _t = ASTNULL;
		switch ( _t.getType() ) {
		case INTERFACE_SIGNAL:
		{
			interface_signal_declaration(_t);
			_t = _retTree;
			break;
		}
		case INTERFACE_CONSTANT:
		{
			interface_constant_declaration(_t);
			_t = _retTree;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		_retTree = _t;
	}
	
	/**
	 * Same layout as port_clause but opened with " generic ("; at least one declaration is
	 * required.
	 */
	public final void generic_clause(AST _t) throws RecognitionException {
		
		AST generic_clause_AST_in = _t;
		AST i = null;
		AST __t22 = _t;
		AST tmp38_AST_in = _t;
		match(_t,GENERIC_CLAUSE);
		_t = _t.getFirstChild();
		 _w.println(" generic ("); 
		{ // ( ... )+
		int _cnt24=0;
		_loop24:
		do {
			// data lookahead
			if (_t == null)
				_t = ASTNULL;
			switch ( _t.getType() ) {
			case INTERFACE_SIGNAL:
			case INTERFACE_CONSTANT:
			{
				i = (_t == ASTNULL) ? null : (AST)_t;
				interface_declaration(_t);
				_t = _retTree;
				if ((i.getNextSibling() != null)) _w.println(";");
				break;
			}
			default:
			{
				if ( _cnt24>=1 ) { break _loop24; } else {throw new NoViableAltException(_t);}
			}
			}
			_cnt24++;
		} while (true);
		}
		_t = __t22;
		_t = _t.getNextSibling();
		_w.println();
		_w.println("       );");
		_retTree = _t;
	}
	
	/**
	 * Each expression child becomes one VHDL comment line, prefixed with the current indent and "
	 * -- " and ended by a newline; at least one child is required.
	 */
	public final void comment_clause(AST _t) throws RecognitionException {
		
		AST comment_clause_AST_in = _t;
		AST __t26 = _t;
		AST tmp39_AST_in = _t;
		match(_t,COMMENT_CLAUSE);
		_t = _t.getFirstChild();
		{ // ( ... )+
		int _cnt28=0;
		_loop28:
		do {
			if (_t == null) _t = ASTNULL;
			if ((_tokenSet_0.member(_t.getType()))) {
				 print("  -- "); 
				expression(_t);
				_t = _retTree;
				_w.println("");
			}
			else {
				if ( _cnt28>=1 ) { break _loop28; } else {throw new NoViableAltException(_t);}
			}
			
			_cnt28++;
		} while (true);
		}
		_t = __t26;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Prints "    name : mode type" and, when a further child exists, " := " and the default
	 * expression. Type 3 is NULL_TREE_LOOKAHEAD, the type of ASTNULL, so that case means no child
	 * remains.
	 */
	public final void interface_signal_declaration(AST _t) throws RecognitionException {
		
		AST interface_signal_declaration_AST_in = _t;
		AST i = null;
		AST __t30 = _t;
		AST tmp40_AST_in = _t;
		match(_t,INTERFACE_SIGNAL);
		_t = _t.getFirstChild();
		i = (_t == ASTNULL) ? null : (AST)_t;
		identifier(_t);
		_t = _retTree;
		_w.print("    " + i.getText() + " : ");
		mode(_t);
		_t = _retTree;
		_w.print(" ");
		subtype_indication(_t);
		_t = _retTree;
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType() ) {
		case 3:
		{
			break;
		}
		case ID:
		case AND:
		case OR:
		case XOR:
		case XNOR:
		case SRL:
		case SRA:
		case SLL:
		case SLA:
		case ROR:
		case ROL:
		case JOIN:
		case NAND:
		case NOR:
		case PLUS:
		case MINUS:
		case MULT:
		case DIV:
		case MOD:
		case REM:
		case NEGATE:
		case POW:
		case EQ:
		case NEQ:
		case LT:
		case LTE:
		case GT:
		case GTE:
		case ABS:
		case NOT:
		case AGGREGATE:
		case SLICE:
		{
			_w.print(" := ");
			expression(_t);
			_t = _retTree;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		_t = __t30;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Maps each mode node to its VHDL keyword; the keyword comes from the literals here, not from
	 * the node text.
	 */
	public final void mode(AST _t) throws RecognitionException {
		
		AST mode_AST_in = _t;
		if ((_t==null)) _t = ASTNULL;
		switch ( _t.getType() ) {
		case IN:
		{
			AST tmp41_AST_in = _t;
			match(_t,IN);
			_t = _t.getNextSibling();
			_w.print("in");
			break;
		}
		case OUT:
		{
			AST tmp42_AST_in = _t;
			match(_t,OUT);
			_t = _t.getNextSibling();
			_w.print("out");
			break;
		}
		case INOUT:
		{
			AST tmp43_AST_in = _t;
			match(_t,INOUT);
			_t = _t.getNextSibling();
			_w.print("inout");
			break;
		}
		case BUFFER:
		{
			AST tmp44_AST_in = _t;
			match(_t,BUFFER);
			_t = _t.getNextSibling();
			_w.print("buffer");
			break;
		}
		case LINKAGE:
		{
			AST tmp45_AST_in = _t;
			match(_t,LINKAGE);
			_t = _t.getNextSibling();
			_w.print("linkage");
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		_retTree = _t;
	}
	
	/**
	 * Prints the type name and, when two more ID children follow, a range. Numeric bounds choose
	 * the direction: 7 and 0 print (7 downto 0), 0 and 7 print (0 to 7), and equal bounds print
	 * downto. If either bound is not an integer, such as N and 0, both texts are kept and downto
	 * is used, giving (N downto 0).
	 */
	public final void subtype_indication(AST _t) throws RecognitionException {
		
		AST subtype_indication_AST_in = _t;
		AST i = null;
		AST from = null;
		AST to = null;
		AST __t36 = _t;
		AST tmp46_AST_in = _t;
		match(_t,SUBTYPE);
		_t = _t.getFirstChild();
		i = (_t == ASTNULL) ? null : (AST)_t;
		identifier(_t);
		_t = _retTree;
		_w.print(i.getText());
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType() ) {
		case 3:
		{
			break;
		}
		case ID:
		{
			from = (_t == ASTNULL) ? null : (AST)_t;
			identifier(_t);
			_t = _retTree;
			to = (_t == ASTNULL) ? null : (AST)_t;
			identifier(_t);
			_t = _retTree;
			
				try
				{
					int valfrom = Integer.parseInt(from.getText());
					int valto = Integer.parseInt(to.getText());
					if (valfrom >= valto)
						_w.print("(" + valfrom + " downto " + valto + ")");
					else
						_w.print("(" + valfrom + " to " + valto + ")");
				}
				catch (NumberFormatException e)
				{
					_w.print("(" + from.getText() + " downto " + to.getText() + ")");
				}
			
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		_t = __t36;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Like the signal form but without a mode: "    name : type" plus an optional " := " default.
	 */
	public final void interface_constant_declaration(AST _t) throws RecognitionException {
		
		AST interface_constant_declaration_AST_in = _t;
		AST i = null;
		AST __t33 = _t;
		AST tmp47_AST_in = _t;
		match(_t,INTERFACE_CONSTANT);
		_t = _t.getFirstChild();
		i = (_t == ASTNULL) ? null : (AST)_t;
		identifier(_t);
		_t = _retTree;
		_w.print("    " + i.getText() + " : ");
		subtype_indication(_t);
		_t = _retTree;
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType() ) {
		case 3:
		{
			break;
		}
		case ID:
		case AND:
		case OR:
		case XOR:
		case XNOR:
		case SRL:
		case SRA:
		case SLL:
		case SLA:
		case ROR:
		case ROL:
		case JOIN:
		case NAND:
		case NOR:
		case PLUS:
		case MINUS:
		case MULT:
		case DIV:
		case MOD:
		case REM:
		case NEGATE:
		case POW:
		case EQ:
		case NEQ:
		case LT:
		case LTE:
		case GT:
		case GTE:
		case ABS:
		case NOT:
		case AGGREGATE:
		case SLICE:
		{
			_w.print(" := ");
			expression(_t);
			_t = _retTree;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		_t = __t33;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Children are the entity name, then the architecture name, then the declaration and statement
	 * containers; the entity ID comes first in the tree but is printed after "of". Indent rises by
	 * 2 around each part, which shows only in output written through the print helpers.
	 */
	public final void architecture_body(AST _t) throws RecognitionException {
		
		AST architecture_body_AST_in = _t;
		AST entity = null;
		AST arch = null;
		AST __t40 = _t;
		AST tmp48_AST_in = _t;
		match(_t,ARCHITECTURE_BODY);
		_t = _t.getFirstChild();
		entity = (_t == ASTNULL) ? null : (AST)_t;
		identifier(_t);
		_t = _retTree;
		arch = (_t == ASTNULL) ? null : (AST)_t;
		identifier(_t);
		_t = _retTree;
		_w.println();
		_w.println("architecture " + arch.getText() + " of " + entity.getText() + " is");
		_indent+=2;
		architecture_declarative_part(_t);
		_t = _retTree;
		_indent-=2;
		_w.println();
		_w.println("begin");
		_indent+=2;
		architecture_statement_part(_t);
		_t = _retTree;
		_indent-=2;
		_w.println("end architecture;");
		_w.println();
		_w.println();
		_t = __t40;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Consumes component and signal declarations until another node type appears; an empty
	 * ARCHITECTURE_DECL is allowed and writes nothing.
	 */
	public final void architecture_declarative_part(AST _t) throws RecognitionException {
		
		AST architecture_declarative_part_AST_in = _t;
		AST __t144 = _t;
		AST tmp49_AST_in = _t;
		match(_t,ARCHITECTURE_DECL);
		_t = _t.getFirstChild();
		{
		_loop146:
		do {
			// data lookahead
			if (_t == null)
				_t = ASTNULL;
			switch ( _t.getType() ) {
			case COMPONENT_DECL:
			case SIGNAL_DECL:
			{
				block_declarative_item(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				break _loop146;
			}
			}
		} while (true);
		}
		_t = __t144;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Writes concurrent statements while the child type is in _tokenSet_1 and stops at the first
	 * that is not; an empty statement container writes nothing.
	 */
	public final void architecture_statement_part(AST _t) throws RecognitionException {
		
		AST architecture_statement_part_AST_in = _t;
		AST __t150 = _t;
		AST tmp50_AST_in = _t;
		match(_t,ARCHITECTURE_STMTS);
		_t = _t.getFirstChild();
		{
		_loop152:
		do {
			// data lookahead
			if (_t == null)
				_t = ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
				concurrent_statement(_t);
				_t = _retTree;
			}
			else {
				break _loop152;
			}
			
		} while (true);
		}
		_t = __t150;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Expects the name, an optional generic clause, then an optional port clause, in that order.
	 * The PORT_CLAUSE case of the first switch consumes nothing so that the second switch can
	 * print it; a generic clause placed after a port clause is skipped when the method returns.
	 */
	public final void component_declaration(AST _t) throws RecognitionException {
		
		AST component_declaration_AST_in = _t;
		AST i = null;
		AST __t42 = _t;
		AST tmp51_AST_in = _t;
		match(_t,COMPONENT_DECL);
		_t = _t.getFirstChild();
		i = (_t == ASTNULL) ? null : (AST)_t;
		identifier(_t);
		_t = _retTree;
		_w.println();
		_w.println("component " + i.getText() + " is");
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType() ) {
		case 3:
		{
			break;
		}
		case GENERIC_CLAUSE:
		{
			generic_clause(_t);
			_t = _retTree;
			break;
		}
		case PORT_CLAUSE:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType() ) {
		case 3:
		{
			break;
		}
		case PORT_CLAUSE:
		{
			port_clause(_t);
			_t = _retTree;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		_w.println("end component;");
		_w.println();
		_t = __t42;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Prints "signal name : type", an optional " := " default, then ";" on the same line; the text
	 * goes straight to _w, so _indent does not apply.
	 */
	public final void signal_declaration(AST _t) throws RecognitionException {
		
		AST signal_declaration_AST_in = _t;
		AST i = null;
		AST __t46 = _t;
		AST tmp52_AST_in = _t;
		match(_t,SIGNAL_DECL);
		_t = _t.getFirstChild();
		i = (_t == ASTNULL) ? null : (AST)_t;
		identifier(_t);
		_t = _retTree;
		_w.print("signal " + i.getText() + " : ");
		subtype_indication(_t);
		_t = _retTree;
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType() ) {
		case 3:
		{
			break;
		}
		case ID:
		case AND:
		case OR:
		case XOR:
		case XNOR:
		case SRL:
		case SRA:
		case SLL:
		case SLA:
		case ROR:
		case ROL:
		case JOIN:
		case NAND:
		case NOR:
		case PLUS:
		case MINUS:
		case MULT:
		case DIV:
		case MOD:
		case REM:
		case NEGATE:
		case POW:
		case EQ:
		case NEQ:
		case LT:
		case LTE:
		case GT:
		case GTE:
		case ABS:
		case NOT:
		case AGGREGATE:
		case SLICE:
		{
			_w.print(" := ");
			expression(_t);
			_t = _retTree;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		_w.println(";");
		_t = __t46;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Serves concurrent and sequential assignments alike: printGap and the indent, the target
	 * through primary, " <= ", the source expression and ";".
	 */
	public final void component_signal_assignment_statement(AST _t) throws RecognitionException {
		
		AST component_signal_assignment_statement_AST_in = _t;
		AST waveform = null;
		AST __t49 = _t;
		AST tmp53_AST_in = _t;
		match(_t,SIGNAL_ASSIGN);
		_t = _t.getFirstChild();
		printGap(); print();
		primary(_t);
		_t = _retTree;
		 _w.print(" <= "); 
		waveform = (_t == ASTNULL) ? null : (AST)_t;
		expression(_t);
		_t = _retTree;
		_w.println(";");
		_t = __t49;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Writes an ID as its text, a SLICE as a name with an index or range, and an AGGREGATE as a
	 * bracketed, comma-separated list.
	 */
	public final void primary(AST _t) throws RecognitionException {
		
		AST primary_AST_in = _t;
		AST i = null;
		AST id = null;
		AST from = null;
		AST to = null;
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType() ) {
		case ID:
		{
			i = (_t == ASTNULL) ? null : (AST)_t;
			identifier(_t);
			_t = _retTree;
			_w.print(i.getText());
			break;
		}
		case SLICE:
		{
			AST __t103 = _t;
			AST tmp54_AST_in = _t;
			match(_t,SLICE);
			_t = _t.getFirstChild();
			id = (_t == ASTNULL) ? null : (AST)_t;
			identifier(_t);
			_t = _retTree;
			from = (_t == ASTNULL) ? null : (AST)_t;
			identifier(_t);
			_t = _retTree;
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType() ) {
			case 3:
			{
				break;
			}
			case ID:
			{
				to = (_t == ASTNULL) ? null : (AST)_t;
				identifier(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			
				// With no third child the slice is a single index, so children s and 3 print s(3);
				// two bounds follow the same direction rule as subtype_indication, so s, 0 and 7
				// print s(0 to 7).
				_w.print(id.getText());
				if (to != null)
				try
				{
					int valfrom = Integer.parseInt(from.getText());
					int valto = Integer.parseInt(to.getText());
					if (valfrom >= valto)
						_w.print("(" + valfrom + " downto " + valto + ")");
					else
						_w.print("(" + valfrom + " to " + valto + ")");
				}
				catch (NumberFormatException e)
				{
					_w.print("(" + from.getText() + " downto " + to.getText() + ")");
				}
				else
				  _w.print("(" + from.getText() + ")");
			
			_t = __t103;
			_t = _t.getNextSibling();
			break;
		}
		case AGGREGATE:
		{
			AST __t105 = _t;
			AST tmp55_AST_in = _t;
			match(_t,AGGREGATE);
			_t = _t.getFirstChild();
			// The first element is required; further ones are printed while the next child is in
			// _tokenSet_2, each preceded by ", ".
			_w.print("(");
			element_association(_t);
			_t = _retTree;
			{
			_loop108:
			do {
				if (_t == null) _t = ASTNULL;
				if ((_tokenSet_2.member(_t.getType()))) {
					 _w.print(", "); 
					element_association(_t);
					_t = _retTree;
				}
				else {
					break _loop108;
				}
				
			} while (true);
			}
			_w.print(")");
			_t = __t105;
			_t = _t.getNextSibling();
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		_retTree = _t;
	}
	
	/**
	 * Children are the clock ID, the reset ID, then two SEQUENTIAL_LIST nodes: the first is
	 * written under the reset test, the second under the rising-edge test. For clock clk and reset
	 * rst the output opens with "process (clk, rst)", then "if rst = '1' then" and later "elsif
	 * clk'event and clk = '1' then".
	 */
	public final void process_block(AST _t) throws RecognitionException {
		
		AST process_block_AST_in = _t;
		AST c = null;
		AST r = null;
		AST __t51 = _t;
		AST tmp56_AST_in = _t;
		match(_t,PROCESS_BLOCK);
		_t = _t.getFirstChild();
		c = (_t == ASTNULL) ? null : (AST)_t;
		identifier(_t);
		_t = _retTree;
		r = (_t == ASTNULL) ? null : (AST)_t;
		identifier(_t);
		_t = _retTree;
		printGap();
		print("process (" + c.getText()); if (r != null) _w.print(", " + r.getText());
		_w.println(")");
		println("begin");
		// Reset branch
		println("  if " + r.getText() + " = '1' then");
		// Statements in each branch sit 4 spaces deeper than the process line; needGap is cleared
		// so the first statement of the branch gets no blank line before it.
		_indent+=4;
		needGap = false;
		sequential_list(_t);
		_t = _retTree;
		_indent-=4;
		
		// Clocked branch on the rising edge
		println ("  elsif " + c.getText() + "'event and " + c.getText() + " = '1' then");
		_indent+=4;
		needGap = false; 
		sequential_list(_t);
		_t = _retTree;
		_indent-=4;
		
		println("  end if;");
		println("end process;");
		_t = __t51;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Consumes if, case and assignment statements until another node type; an empty list writes
	 * nothing.
	 */
	public final void sequential_list(AST _t) throws RecognitionException {
		
		AST sequential_list_AST_in = _t;
		AST __t156 = _t;
		AST tmp57_AST_in = _t;
		match(_t,SEQUENTIAL_LIST);
		_t = _t.getFirstChild();
		{
		_loop158:
		do {
			// data lookahead
			if (_t == null)
				_t = ASTNULL;
			switch ( _t.getType() ) {
			case IF_STMT:
			case CASE_STMT:
			{
				sequential_statement(_t);
				_t = _retTree;
				break;
			}
			case SIGNAL_ASSIGN:
			{
				component_signal_assignment_statement(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				break _loop158;
			}
			}
		} while (true);
		}
		_t = __t156;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Children are a label expression and a condition expression, printed as "label: if cond
	 * generate", then an assertion of severity Failure that fires whenever the condition holds,
	 * then "end generate;". needGap is set so the next statement gets a blank line.
	 */
	public final void generate_check_stmt(AST _t) throws RecognitionException {
		
		AST generate_check_stmt_AST_in = _t;
		AST __t53 = _t;
		AST tmp58_AST_in = _t;
		match(_t,GENERATE_CHECK_STMT);
		_t = _t.getFirstChild();
		
			printGap();
			// An empty string is printed only to get the indent in front of the label.
			print("");
		
		expression(_t);
		_t = _retTree;
		_w.print(": if ");
		expression(_t);
		_t = _retTree;
		_w.println(" generate");
		println("  assert false report \"Supplied generics do not match expected generics\" severity Failure;");
		println("end generate;");
		needGap = true;
		_t = __t53;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Children are the condition, exactly one then-statement and at most one else-statement; each
	 * branch goes 2 spaces deeper and starts without a gap. Any child after the else-statement is
	 * skipped when the method returns.
	 */
	public final void if_statement(AST _t) throws RecognitionException {
		
		AST if_statement_AST_in = _t;
		AST __t55 = _t;
		AST tmp59_AST_in = _t;
		match(_t,IF_STMT);
		_t = _t.getFirstChild();
		printGap(); print("if (");
		expression(_t);
		_t = _retTree;
		_w.println(") then");
		_indent+=2;
		needGap = false;
		sequential_statement(_t);
		_t = _retTree;
		_indent-=2;
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType() ) {
		case 3:
		{
			break;
		}
		case IF_STMT:
		case SIGNAL_ASSIGN:
		case CASE_STMT:
		{
			println("else");
			_indent+=2;
			needGap = false;
			sequential_statement(_t);
			_t = _retTree;
			_indent-=2;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		println("end if;");
		_t = __t55;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Dispatches to the if, assignment or case writer by node type; any other type throws
	 * NoViableAltException.
	 */
	public final void sequential_statement(AST _t) throws RecognitionException {
		
		AST sequential_statement_AST_in = _t;
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType() ) {
		case IF_STMT:
		{
			if_statement(_t);
			_t = _retTree;
			break;
		}
		case SIGNAL_ASSIGN:
		{
			component_signal_assignment_statement(_t);
			_t = _retTree;
			break;
		}
		case CASE_STMT:
		{
			case_statement(_t);
			_t = _retTree;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		_retTree = _t;
	}
	
	/**
	 * Prints "case sel is", then for each CHOICE child a "when choice => " line followed by one or
	 * more statements at 2 extra spaces. The CHOICE loop ends at the first non-CHOICE child, and a
	 * CHOICE with no statement after it throws NoViableAltException.
	 */
	public final void case_statement(AST _t) throws RecognitionException {
		
		AST case_statement_AST_in = _t;
		AST __t58 = _t;
		AST tmp60_AST_in = _t;
		match(_t,CASE_STMT);
		_t = _t.getFirstChild();
		
			printGap();
			print("case ");
		
		expression(_t);
		_t = _retTree;
		_w.println(" is");
		{
		_loop60:
		do {
			if (_t == null) _t = ASTNULL;
			if ((_t.getType()==CHOICE)) {
				 print("when "); 
				choice(_t);
				_t = _retTree;
				_w.println(" => ");
				_indent+=2;
				needGap = false;
				{ // ( ... )+
				int _cnt62=0;
				_loop62:
				do {
					if (_t == null) _t = ASTNULL;
					if ((_t.getType()==SIGNAL_ASSIGN||_t.getType()==IF_STMT||_t.getType()==CASE_STMT)) {
						sequential_statement(_t);
						_t = _retTree;
					}
					else {
						if ( _cnt62>=1 ) { break _loop62; } else {throw new NoViableAltException(_t);}
					}
					
					_cnt62++;
				} while (true);
				}
				_indent-=2;
			}
			else {
				break _loop60;
			}
			
		} while (true);
		}
		println("end case;");
		_t = __t58;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * A CHOICE holds one expression or the OTHERS keyword; only its first child is read, so extra
	 * children are skipped.
	 */
	public final void choice(AST _t) throws RecognitionException {
		
		AST choice_AST_in = _t;
		AST __t111 = _t;
		AST tmp61_AST_in = _t;
		match(_t,CHOICE);
		_t = _t.getFirstChild();
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType() ) {
		case ID:
		case AND:
		case OR:
		case XOR:
		case XNOR:
		case SRL:
		case SRA:
		case SLL:
		case SLA:
		case ROR:
		case ROL:
		case JOIN:
		case NAND:
		case NOR:
		case PLUS:
		case MINUS:
		case MULT:
		case DIV:
		case MOD:
		case REM:
		case NEGATE:
		case POW:
		case EQ:
		case NEQ:
		case LT:
		case LTE:
		case GT:
		case GTE:
		case ABS:
		case NOT:
		case AGGREGATE:
		case SLICE:
		{
			expression(_t);
			_t = _retTree;
			break;
		}
		case OTHERS:
		{
			AST tmp62_AST_in = _t;
			match(_t,OTHERS);
			_t = _t.getNextSibling();
			_w.print("others");
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		_t = __t111;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * An element is either a plain expression or a CHOICE followed by the expression, printed with
	 * "=>" between them, as in others=>x. The switch only decides whether a choice comes first;
	 * the expression is read afterwards in both cases.
	 */
	public final void element_association(AST _t) throws RecognitionException {
		
		AST element_association_AST_in = _t;
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType() ) {
		case ID:
		case AND:
		case OR:
		case XOR:
		case XNOR:
		case SRL:
		case SRA:
		case SLL:
		case SLA:
		case ROR:
		case ROL:
		case JOIN:
		case NAND:
		case NOR:
		case PLUS:
		case MINUS:
		case MULT:
		case DIV:
		case MOD:
		case REM:
		case NEGATE:
		case POW:
		case EQ:
		case NEQ:
		case LT:
		case LTE:
		case GT:
		case GTE:
		case ABS:
		case NOT:
		case AGGREGATE:
		case SLICE:
		{
			break;
		}
		case CHOICE:
		{
			choice(_t);
			_t = _retTree;
			_w.print("=>");
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		expression(_t);
		_t = _retTree;
		_retTree = _t;
	}
	
	/**
	 * Children are the label, the unit name, an optional architecture ID, then optional generic
	 * and port maps. With an architecture the line uses the direct entity form, so u1, adder and
	 * rtl print "u1 : entity WORK.adder (rtl)"; without one it prints "u1 : adder". The first
	 * switch accepts the map nodes and end of list without consuming them, leaving arch null.
	 */
	public final void component_instantiation_statement(AST _t) throws RecognitionException {
		
		AST component_instantiation_statement_AST_in = _t;
		AST label = null;
		AST unit = null;
		AST arch = null;
		AST __t114 = _t;
		AST tmp63_AST_in = _t;
		match(_t,COMPONENT_INST);
		_t = _t.getFirstChild();
		label = (_t == ASTNULL) ? null : (AST)_t;
		identifier(_t);
		_t = _retTree;
		unit = (_t == ASTNULL) ? null : (AST)_t;
		identifier(_t);
		_t = _retTree;
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType() ) {
		case 3:
		case GENERIC_MAP:
		case PORT_MAP:
		{
			break;
		}
		case ID:
		{
			arch = (_t == ASTNULL) ? null : (AST)_t;
			identifier(_t);
			_t = _retTree;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		
		    _w.println();
		    print(label.getText() + " :" + (arch != null ? " entity WORK." : " ") + unit.getText()); 
		    if (arch != null) _w.print(" (" + arch.getText() + ")"); 
		
		if (_t == null) _t = ASTNULL;
		// The generic map must come before the port map; each of the two switches consumes at most
		// one node.
		switch ( _t.getType() ) {
		case 3:
		case PORT_MAP:
		{
			break;
		}
		case GENERIC_MAP:
		{
			generic_map_aspect(_t);
			_t = _retTree;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType() ) {
		case 3:
		{
			break;
		}
		case PORT_MAP:
		{
			port_map_aspect(_t);
			_t = _retTree;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		_w.println(";");
		_t = __t114;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Starts a new line indented 4 past the current indent, prints "generic map (", the
	 * associations and ")", and leaves the line open so the instantiation can append its ";".
	 */
	public final void generic_map_aspect(AST _t) throws RecognitionException {
		
		AST generic_map_aspect_AST_in = _t;
		AST __t121 = _t;
		AST tmp64_AST_in = _t;
		match(_t,GENERIC_MAP);
		_t = _t.getFirstChild();
		 _w.println(); print("    generic map ("); 
		association_list(_t);
		_t = _retTree;
		_w.print(")");
		_t = __t121;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Same layout as generic_map_aspect with "port map (".
	 */
	public final void port_map_aspect(AST _t) throws RecognitionException {
		
		AST port_map_aspect_AST_in = _t;
		AST __t119 = _t;
		AST tmp65_AST_in = _t;
		match(_t,PORT_MAP);
		_t = _t.getFirstChild();
		_w.println(); print("    port map (");
		association_list(_t);
		_t = _retTree;
		_w.print(")");
		_t = __t119;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Writes the first association, then each further ASSOCIATION sibling after a separator; the
	 * list stops at the first sibling of another type.
	 */
	public final void association_list(AST _t) throws RecognitionException {
		
		AST association_list_AST_in = _t;
		
		association_element(_t);
		_t = _retTree;
		
		// Count of associations written on the current line
		int n = 0; 
		
		{ // ( ... )*
		_loop125:
		do {
			if (_t == null) _t = ASTNULL;
			if ((_t.getType()==ASSOCIATION)) {
				
								n++;
								// Eight associations share a line: n reaches 8 on the ninth, which
								// then starts a new line indented 8 past the current indent, and n
								// restarts at 0, so the seventeenth starts the line after that.
								if (n >= 8)
								{
								   n = 0; _w.println(","); print("        ");								   
								}
								else 
									_w.print(", ");
				
				association_element(_t);
				_t = _retTree;
			}
			else {
				break _loop125;
			}
			
		} while (true);
		}
		_retTree = _t;
	}
	
	/**
	 * The child count is read from the node passed in, which is the node tested here unless the
	 * argument was null; with one child only the expression is printed, and a null argument or any
	 * other node type throws NoViableAltException.
	 */
	public final void association_element(AST _t) throws RecognitionException {
		
		AST association_element_AST_in = _t;
		AST id = null;
		if (_t == null) _t = ASTNULL;
		// Named form "formal => actual" when the association carries more than one child
		if (((_t.getType()==ASSOCIATION) && (_t.getType()==3||_t.getType()==ASSOCIATION))&&(association_element_AST_in.getNumberOfChildren() > 1)) {
			AST __t126 = _t;
			AST tmp66_AST_in = _t;
			match(_t,ASSOCIATION);
			_t = _t.getFirstChild();
			id = (_t == ASTNULL) ? null : (AST)_t;
			identifier(_t);
			_t = _retTree;
			 _w.print(id.getText() + "=>"); 
			expression(_t);
			_t = _retTree;
			_t = __t126;
			_t = _t.getNextSibling();
		}
		else if ((_t.getType()==ASSOCIATION) && (_t.getType()==3||_t.getType()==ASSOCIATION)) {
			AST __t127 = _t;
			AST tmp67_AST_in = _t;
			match(_t,ASSOCIATION);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			_t = __t127;
			_t = _t.getNextSibling();
		}
		else {
			throw new NoViableAltException(_t);
		}
		
		_retTree = _t;
	}
	
	/**
	 * Dispatches to library_clause or use_clause by node type.
	 */
	public final void context_clause(AST _t) throws RecognitionException {
		
		AST context_clause_AST_in = _t;
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType() ) {
		case LIBRARY:
		{
			library_clause(_t);
			_t = _retTree;
			break;
		}
		case USE:
		{
			use_clause(_t);
			_t = _retTree;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		_retTree = _t;
	}
	
	/**
	 * Selects the writer for each kind of library unit; configuration, package declaration and
	 * package body units go to rules that read their name and write nothing.
	 */
	public final void library_unit(AST _t) throws RecognitionException {
		
		AST library_unit_AST_in = _t;
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType() ) {
		case ENTITY_DECL:
		{
			entity_declaration(_t);
			_t = _retTree;
			break;
		}
		case ARCHITECTURE_BODY:
		{
			architecture_body(_t);
			_t = _retTree;
			break;
		}
		case CONFIG_DECL:
		{
			configuration_declaration(_t);
			_t = _retTree;
			break;
		}
		case PACKAGE_DECL:
		{
			package_declaration(_t);
			_t = _retTree;
			break;
		}
		case PACKAGE_BODY:
		{
			package_body(_t);
			_t = _retTree;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		_retTree = _t;
	}
	
	/**
	 * Reads only the name ID and writes no output; any further children are skipped.
	 */
	public final void configuration_declaration(AST _t) throws RecognitionException {
		
		AST configuration_declaration_AST_in = _t;
		AST __t140 = _t;
		AST tmp68_AST_in = _t;
		match(_t,CONFIG_DECL);
		_t = _t.getFirstChild();
		identifier(_t);
		_t = _retTree;
		_t = __t140;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Reads only the name ID and writes no output; any further children are skipped.
	 */
	public final void package_declaration(AST _t) throws RecognitionException {
		
		AST package_declaration_AST_in = _t;
		AST __t142 = _t;
		AST tmp69_AST_in = _t;
		match(_t,PACKAGE_DECL);
		_t = _t.getFirstChild();
		identifier(_t);
		_t = _retTree;
		_t = __t142;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Reads only the name ID and writes no output; any further children are skipped.
	 */
	public final void package_body(AST _t) throws RecognitionException {
		
		AST package_body_AST_in = _t;
		AST __t160 = _t;
		AST tmp70_AST_in = _t;
		match(_t,PACKAGE_BODY);
		_t = _t.getFirstChild();
		identifier(_t);
		_t = _retTree;
		_t = __t160;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Dispatches component and signal declarations; any other type throws NoViableAltException.
	 */
	public final void block_declarative_item(AST _t) throws RecognitionException {
		
		AST block_declarative_item_AST_in = _t;
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType() ) {
		case COMPONENT_DECL:
		{
			component_declaration(_t);
			_t = _retTree;
			break;
		}
		case SIGNAL_DECL:
		{
			signal_declaration(_t);
			_t = _retTree;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		_retTree = _t;
	}
	
	/**
	 * Five statement kinds are accepted; SIGNAL_ASSIGN shares its writer with sequential
	 * statements, so a top-level assignment also begins with printGap.
	 */
	public final void concurrent_statement(AST _t) throws RecognitionException {
		
		AST concurrent_statement_AST_in = _t;
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType() ) {
		case RAW_TEXT:
		{
			raw_text(_t);
			_t = _retTree;
			break;
		}
		case COMPONENT_INST:
		{
			component_instantiation_statement(_t);
			_t = _retTree;
			break;
		}
		case PROCESS_BLOCK:
		{
			process_block(_t);
			_t = _retTree;
			break;
		}
		case SIGNAL_ASSIGN:
		{
			component_signal_assignment_statement(_t);
			_t = _retTree;
			break;
		}
		case GENERATE_CHECK_STMT:
		{
			generate_check_stmt(_t);
			_t = _retTree;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		_retTree = _t;
	}
	
	/**
	 * Matches a single INT node and moves to its sibling without writing anything.
	 */
	public final void numeric_literal(AST _t) throws RecognitionException {
		
		AST numeric_literal_AST_in = _t;
		AST tmp71_AST_in = _t;
		match(_t,INT);
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	
	/**
	 * Names indexed by node type; index 3 is NULL_TREE_LOOKAHEAD, the type that the case 3
	 * branches test for.
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"FILE",
		"DU",
		"RAW_TEXT",
		"LIBRARY",
		"USE",
		"ENTITY_DECL",
		"GENERIC_CLAUSE",
		"PORT_CLAUSE",
		"COMMENT_CLAUSE",
		"INTERFACE_SIGNAL",
		"INTERFACE_CONSTANT",
		"SUBTYPE",
		"ARCHITECTURE_DECL",
		"COMPONENT_DECL",
		"SIGNAL_DECL",
		"ARCHITECTURE_STMTS",
		"COMPONENT_INST",
		"SIGNAL_ASSIGN",
		"PROCESS_BLOCK",
		"SEQUENTIAL_LIST",
		"GENERATE_CHECK_STMT",
		"IF_STMT",
		"CASE_STMT",
		"GENERIC_MAP",
		"PORT_MAP",
		"CONFIG_DECL",
		"PACKAGE_DECL",
		"ARCHITECTURE_BODY",
		"PACKAGE_BODY",
		"IN",
		"OUT",
		"INOUT",
		"BUFFER",
		"LINKAGE",
		"ID",
		"INT",
		"AND",
		"OR",
		"XOR",
		"XNOR",
		"SRL",
		"SRA",
		"SLL",
		"SLA",
		"ROR",
		"ROL",
		"JOIN",
		"NAND",
		"NOR",
		"PLUS",
		"MINUS",
		"MULT",
		"DIV",
		"MOD",
		"REM",
		"NEGATE",
		"POW",
		"EQ",
		"NEQ",
		"LT",
		"LTE",
		"GT",
		"GTE",
		"ABS",
		"NOT",
		"AGGREGATE",
		"OTHERS",
		"ASSOCIATION",
		"SLICE",
		"CHOICE"
	};
	
	/**
	 * Each long holds 64 membership bits; the resulting sets are tested with member in the loops
	 * of expression, comment_clause, architecture_statement_part and primary.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = { -824633720832L, 319L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	private static final long[] mk_tokenSet_1() {
		long[] data = { 24117312L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	private static final long[] mk_tokenSet_2() {
		long[] data = { -824633720832L, 831L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	
}
