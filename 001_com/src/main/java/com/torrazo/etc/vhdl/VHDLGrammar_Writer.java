/*
 * Walks an already-built VHDL syntax tree and writes it back out as VHDL text through a
 * PrintWriter. Each rule method matches one node type, descends into its children, and prints VHDL
 * text around what its sub-rules print. It leaves the next sibling to visit in _retTree, which the
 * caller copies back into its own cursor; file is the entry point for a whole tree. The writer,
 * the indent level and the blank-line flag are instance state shared by every rule, so setWriter
 * or setOutputStream must come before walking, and one instance should walk one tree at a time. A
 * tree shape no rule accepts raises a RecognitionException such as NoViableAltException, possibly
 * after part of the text has been written.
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
 * Implements the token-type constants interface so the rules can name node types such as FILE, ID
 * or PLUS directly in their type tests and switches.
 */
public class VHDLGrammar_Writer extends TreeParser implements VHDLGrammar_WriterTokenTypes
 {

  // Output
  private PrintWriter _w;         // writer of output
  /**
   * Number of leading spaces added by the print helpers; only print(), print(String) and
   * println(String) apply it, while direct _w calls ignore it. It must stay between 0 and the
   * length of SPACES, or substring throws.
   */
  private int _indent=0;          // indent level
  /**
   * False until the first printGap call; rules that open a block reset it, so the first statement
   * inside the block is not preceded by a blank line.
   */
  private boolean needGap=false;
  /**
   * When true, file writes comment lines with a timestamp before the first design unit and after
   * the last.
   */
  private boolean verboseOut = false;
  /**
   * Source of the indent text; its length is the largest _indent the helpers can handle.
   */
  private static final String SPACES = "                            ";

  /**
   * A PrintWriter is used directly; any other Writer is wrapped so the rules can call print and
   * println on it.
   */
  public void setWriter(Writer w) {
    if (w instanceof PrintWriter) {
      _w = (PrintWriter) w;
    } else {
      _w = new PrintWriter(w);
    }
  }

  /**
   * Replaces any writer set earlier; the new PrintWriter does not flush on its own, so file's
   * final flush is what pushes the text out.
   */
  public void setOutputStream(OutputStream os) {
    _w = new PrintWriter(os);
  }

  /**
   * The first call writes nothing, and each later call writes an empty line first. Three
   * assignments in a row therefore print a, blank, b, blank, c.
   */
  private void printGap() {
    if (needGap) _w.println();
    needGap=true;
  }
  /**
   * Writes only the indent and leaves the cursor on the same line, so the following _w.print calls
   * continue at that column.
   */
  private void print() {
    String iSpace = SPACES.substring(0, _indent);
    _w.print(iSpace);
  }
  /**
   * Indents, then writes the text without ending the line.
   */
  private void print(String string) {
    String iSpace = SPACES.substring(0, _indent);
    _w.print(iSpace + string);
  }
  /**
   * Indented text with a line ending; used for the begin, end, else and when lines inside
   * processes, ifs and cases.
   */
  private void println(String string) {
    String iSpace = SPACES.substring(0, _indent);
    _w.println(iSpace + string);
  }

  /**
   * Returns null until setWriter or setOutputStream has been called.
   */
  public Writer getWriter() {
    return _w;
  }

  public void setVerboseOut(boolean b) {
    verboseOut = b;
  }

  public boolean getVerboseOut() {
    return verboseOut;
  }

/**
 * Hands _tokenNames to the inherited tokenNames field, which the parser base class uses to name
 * token types.
 */
public VHDLGrammar_Writer() {
	tokenNames = _tokenNames;
}

	/**
	 * Expects a FILE root whose children are one or more DU nodes. Each DU is printed in turn, and
	 * the writer is flushed once at the end.
	 */
	public final void file(AST _t) throws RecognitionException {
		
		AST file_AST_in = (AST)_t;
		
		AST __t2 = _t;
		AST tmp1_AST_in = (AST)_t;
		// Throws before anything is printed if the root is not a FILE node.
		match(_t,FILE);
		_t = _t.getFirstChild();
		
					if (verboseOut) {
					 // The timestamp comes from the system clock at walk time, so two verbose runs
					 // over the same tree give different text.
					 Date d = new Date(System.currentTimeMillis());
					 _w.println("-- VHDL output ");
					 _w.println("-- Generated on "+d);
					}
				
		{
		// _cnt4 counts design units, so a FILE with no DU child throws here instead of producing
		// empty output.
		int _cnt4=0;
		_loop4:
		do {
			// A missing child is replaced by ASTNULL, whose type is the null-tree lookahead, so
			// the type test below needs no null check.
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==DU)) {
				design_unit(_t);
				_t = _retTree;
			}
			else {
				if ( _cnt4>=1 ) { break _loop4; } else {throw new NoViableAltException(_t);}
			}
			
			_cnt4++;
		} while (true);
		}
		// Returns the cursor to the FILE node and moves past it. This save, descend and restore
		// pattern is used by every rule that owns a subtree.
		_t = __t2;
		_t = _t.getNextSibling();
		
					if (verboseOut) {
					 Date d = new Date(System.currentTimeMillis()); 
					 _w.println("-- Finished: "+d);
					 _w.println("-- End of VHDL output ");
					}
				// Without this flush, text written through a stream-backed PrintWriter could stay
				// in its buffer.
				_w.flush();
		_retTree = _t;
	}
	
	/**
	 * Prints any LIBRARY and USE clauses in tree order, then exactly one library unit. A DU with
	 * nothing after its clauses throws from library_unit.
	 */
	public final void design_unit(AST _t) throws RecognitionException {
		
		AST design_unit_AST_in = (AST)_t;
		
		AST __t121 = _t;
		AST tmp2_AST_in = (AST)_t;
		match(_t,DU);
		_t = _t.getFirstChild();
		{
		// Stops at the first child that is neither LIBRARY nor USE; zero clauses is allowed.
		_loop123:
		do {
			if (_t==null) _t=ASTNULL;
			if (((_t.getType()==LIBRARY) || (_t.getType()==USE))) {
				context_clause(_t);
				_t = _retTree;
			}
			else {
				break _loop123;
			}
			
		} while (true);
		}
		library_unit(_t);
		_t = _retTree;
		_t = __t121;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Writes every identifier on one line: children ieee and work give "library ieee, work;".
	 */
	public final void library_clause(AST _t) throws RecognitionException {
		
		AST library_clause_AST_in = (AST)_t;
		AST n = null;
		
		AST __t6 = _t;
		AST tmp3_AST_in = (AST)_t;
		match(_t,LIBRARY);
		_t = _t.getFirstChild();
		_w.print("library");
		{
		int _cnt8=0;
		_loop8:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==ID)) {
				// The node is saved before identifier runs, because identifier only advances the
				// cursor and its text is needed afterwards.
				n = (_t==ASTNULL) ? null : (AST)_t;
				identifier(_t);
				_t = _retTree;
				_w.print(" "+n.getText());
				// The comma depends on the identifier node having a next sibling, so it assumes
				// the identifiers are the only children of LIBRARY.
				if (n.getNextSibling() != null) _w.print(",");
			}
			else {
				// At least one identifier is required; an empty LIBRARY node throws.
				if ( _cnt8>=1 ) { break _loop8; } else {throw new NoViableAltException(_t);}
			}
			
			_cnt8++;
		} while (true);
		}
		_w.println(";");
		_t = __t6;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Only checks the ID type and steps to the next sibling. Callers keep the node themselves when
	 * they need its text.
	 */
	public final void identifier(AST _t) throws RecognitionException {
		
		AST identifier_AST_in = (AST)_t;
		
		AST tmp4_AST_in = (AST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Each identifier child becomes its own line, so a USE node with children a and b writes "use
	 * a;" and then "use b;".
	 */
	public final void use_clause(AST _t) throws RecognitionException {
		
		AST use_clause_AST_in = (AST)_t;
		AST n = null;
		
		AST __t10 = _t;
		AST tmp5_AST_in = (AST)_t;
		match(_t,USE);
		_t = _t.getFirstChild();
		{
		int _cnt12=0;
		_loop12:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==ID)) {
				n = (_t==ASTNULL) ? null : (AST)_t;
				identifier(_t);
				_t = _retTree;
				_w.println("use "+n.getText()+";");
			}
			else {
				if ( _cnt12>=1 ) { break _loop12; } else {throw new NoViableAltException(_t);}
			}
			
			_cnt12++;
		} while (true);
		}
		_t = __t10;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Writes a blank line, "entity NAME is", the optional generic and port clauses, then "end
	 * entity;".
	 */
	public final void entity_declaration(AST _t) throws RecognitionException {
		
		AST entity_declaration_AST_in = (AST)_t;
		AST n = null;
		
		AST __t14 = _t;
		AST tmp6_AST_in = (AST)_t;
		match(_t,ENTITY_DECL);
		_t = _t.getFirstChild();
		n = (_t==ASTNULL) ? null : (AST)_t;
		identifier(_t);
		_t = _retTree;
		_w.println();
		_w.println("entity "+n.getText()+" is");
		entity_header(_t);
		_t = _retTree;
		_t = __t14;
		_t = _t.getNextSibling();
		// Written after the cursor has left the subtree, so it follows everything entity_header
		// printed.
		_w.println("end entity;");
		_retTree = _t;
	}
	
	/**
	 * Works on the children of ENTITY_DECL without matching a node of its own: an optional generic
	 * clause, then an optional port clause.
	 */
	public final void entity_header(AST _t) throws RecognitionException {
		
		AST entity_header_AST_in = (AST)_t;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case GENERIC_CLAUSE:
		{
			generic_clause(_t);
			_t = _retTree;
			break;
		}
		// Type 3 is NULL_TREE_LOOKAHEAD in _tokenNames, the type of ASTNULL, so it means no
		// further child; with PORT_CLAUSE it lets the generic clause be skipped.
		case 3:
		case PORT_CLAUSE:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		{
		// A second generic clause or any other child type reaches the default branch and throws.
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case PORT_CLAUSE:
		{
			port_clause(_t);
			_t = _retTree;
			break;
		}
		case 3:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		_retTree = _t;
	}
	
	/**
	 * Writes " port (", one line per interface declaration, and a closing "       );" line; at
	 * least one declaration is required.
	 */
	public final void port_clause(AST _t) throws RecognitionException {
		
		AST port_clause_AST_in = (AST)_t;
		AST i = null;
		
		AST __t16 = _t;
		AST tmp7_AST_in = (AST)_t;
		match(_t,PORT_CLAUSE);
		_t = _t.getFirstChild();
		_w.println(" port (");
		{
		int _cnt18=0;
		_loop18:
		do {
			if (_t==null) _t=ASTNULL;
			if (((_t.getType()==INTERFACE_SIGNAL) || (_t.getType()==INTERFACE_CONSTANT))) {
				i = (_t==ASTNULL) ? null : (AST)_t;
				interface_declaration(_t);
				_t = _retTree;
				// The separator is decided from the declaration node's next sibling. For
				// declarations a, b and c, lines a and b end with ";" and c has no separator.
				if (i.getNextSibling() != null) _w.println(";");
			}
			else {
				if ( _cnt18>=1 ) { break _loop18; } else {throw new NoViableAltException(_t);}
			}
			
			_cnt18++;
		} while (true);
		}
		_t = __t16;
		_t = _t.getNextSibling();
		// Ends the last declaration's line, which received no newline of its own.
		_w.println();
		_w.println("       );");
		_retTree = _t;
	}
	
	/**
	 * Dispatches on the node type without consuming a node; the chosen rule leaves the cursor in
	 * _retTree.
	 */
	public final void interface_declaration(AST _t) throws RecognitionException {
		
		AST interface_declaration_AST_in = (AST)_t;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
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
		}
		_retTree = _t;
	}
	
	/**
	 * Same layout and separator rule as port_clause, with " generic (" as the opening line; both
	 * accept signal and constant declarations.
	 */
	public final void generic_clause(AST _t) throws RecognitionException {
		
		AST generic_clause_AST_in = (AST)_t;
		AST i = null;
		
		AST __t20 = _t;
		AST tmp8_AST_in = (AST)_t;
		match(_t,GENERIC_CLAUSE);
		_t = _t.getFirstChild();
		_w.println(" generic (");
		{
		int _cnt22=0;
		_loop22:
		do {
			if (_t==null) _t=ASTNULL;
			if (((_t.getType()==INTERFACE_SIGNAL) || (_t.getType()==INTERFACE_CONSTANT))) {
				i = (_t==ASTNULL) ? null : (AST)_t;
				interface_declaration(_t);
				_t = _retTree;
				if (i.getNextSibling() != null) _w.println(";");
			}
			else {
				if ( _cnt22>=1 ) { break _loop22; } else {throw new NoViableAltException(_t);}
			}
			
			_cnt22++;
		} while (true);
		}
		_t = __t20;
		_t = _t.getNextSibling();
		_w.println();
		_w.println("       );");
		_retTree = _t;
	}
	
	/**
	 * Writes "    NAME : MODE TYPE" with an optional " := EXPR" and no line ending; the enclosing
	 * clause adds ";" and the newlines. Children clk, IN and a SUBTYPE of std_logic give "    clk
	 * : in std_logic".
	 */
	public final void interface_signal_declaration(AST _t) throws RecognitionException {
		
		AST interface_signal_declaration_AST_in = (AST)_t;
		AST i = null;
		
		AST __t24 = _t;
		AST tmp9_AST_in = (AST)_t;
		match(_t,INTERFACE_SIGNAL);
		_t = _t.getFirstChild();
		i = (_t==ASTNULL) ? null : (AST)_t;
		identifier(_t);
		_t = _retTree;
		_w.print("    "+i.getText()+" : ");
		mode(_t);
		_t = _retTree;
		_w.print(" ");
		subtype_indication(_t);
		_t = _retTree;
		{
		if (_t==null) _t=ASTNULL;
		// An expression-start type means a default value follows; type 3 means the declaration
		// ends after its subtype.
		switch ( _t.getType()) {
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
		}
		_t = __t24;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Consumes one mode node and writes its VHDL keyword in lower case; any other type throws.
	 */
	public final void mode(AST _t) throws RecognitionException {
		
		AST mode_AST_in = (AST)_t;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case IN:
		{
			AST tmp10_AST_in = (AST)_t;
			match(_t,IN);
			_t = _t.getNextSibling();
			_w.print("in");
			break;
		}
		case OUT:
		{
			AST tmp11_AST_in = (AST)_t;
			match(_t,OUT);
			_t = _t.getNextSibling();
			_w.print("out");
			break;
		}
		case INOUT:
		{
			AST tmp12_AST_in = (AST)_t;
			match(_t,INOUT);
			_t = _t.getNextSibling();
			_w.print("inout");
			break;
		}
		case BUFFER:
		{
			AST tmp13_AST_in = (AST)_t;
			match(_t,BUFFER);
			_t = _t.getNextSibling();
			_w.print("buffer");
			break;
		}
		case LINKAGE:
		{
			AST tmp14_AST_in = (AST)_t;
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
		}
		_retTree = _t;
	}
	
	/**
	 * Writes the type name, then a bracketed range when two more ID children follow it. The bounds
	 * come as a pair, so a lone bound makes the second identifier call fail.
	 */
	public final void subtype_indication(AST _t) throws RecognitionException {
		
		AST subtype_indication_AST_in = (AST)_t;
		AST i = null;
		AST from = null;
		AST to = null;
		
		AST __t30 = _t;
		AST tmp15_AST_in = (AST)_t;
		match(_t,SUBTYPE);
		_t = _t.getFirstChild();
		i = (_t==ASTNULL) ? null : (AST)_t;
		identifier(_t);
		_t = _retTree;
		_w.print(i.getText());
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 3:
		{
			break;
		}
		case ID:
		{
			from = (_t==ASTNULL) ? null : (AST)_t;
			identifier(_t);
			_t = _retTree;
			to = (_t==ASTNULL) ? null : (AST)_t;
			identifier(_t);
			_t = _retTree;
			{
			try {
			// Both bounds must parse as decimal ints for a direction to be chosen. 7 and 0 give
			// "(7 downto 0)", 0 and 7 give "(0 to 7)", and equal bounds such as 3 and 3 give "(3
			// to 3)".
			int valfrom = Integer.parseInt(from.getText());
			int valto = Integer.parseInt(to.getText());
			if (valfrom > valto) {
			 _w.print("("+valfrom+" downto "+valto+")");
			}
			else {
			 _w.print("("+valfrom+" to "+valto+")");
			}
			} catch (NumberFormatException e1) {
				// If either bound is not an int, both texts are copied unchanged with downto: N
				// and 0 give "(N downto 0)".
				_w.print("("+from.getText()+" downto "+to.getText()+")");
			};
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		_t = __t30;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Prints an operator expression in infix form. Brackets are added when a child operator ranks
	 * below this one by VHDLGrammar.getPrecedence, where a lower number counts as lower, or ranks
	 * equal to it as a right operand or as a different operator. ID,
	 * AGGREGATE and SLICE are passed to primary.
	 */
	public final void expression(AST _t) throws RecognitionException {
		
		AST expression_AST_in = (AST)_t;
		boolean needsBrackets = false; String B4=" "; String AFT=" ";
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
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
    // The bracket decision is made once per operator node, from its own type and its direct
    // children's types, before any operand is printed.
    int thisPrec = VHDLGrammar.getPrecedence(expression_AST_in.getType());
    // Ends up holding the smallest child precedence. It starts at 100, so only a child value below
    // 100 can replace it.
    int highestPrecChild = 100;
    {
    for (AST kid = expression_AST_in.getFirstChild(); kid != null; kid = kid.getNextSibling() ) {
    int childPrec = VHDLGrammar.getPrecedence(kid.getType());
    // Equal precedence forces brackets unless the child is the first operand and the same
    // operator. Under a PLUS node, a PLUS first child is exempt; a PLUS second child, or a first
    // child of another type with the same value, sets needsBrackets.
    if (childPrec == thisPrec && (kid != expression_AST_in.getFirstChild() || kid.getType() != expression_AST_in.getType())) {
    	needsBrackets = true;
    }
    if (childPrec<highestPrecChild) {
    	highestPrecChild = childPrec;
    }
    }
    }
    // A child whose precedence is lower than this node's forces brackets.
    if (highestPrecChild < thisPrec) {
    	needsBrackets = true;
    }
    // Brackets wrap each operand, not the whole expression. B4 and AFT turn the separator into ")
    // op (", so a binary node prints "(left) op (right)"; without brackets it prints "left op
    // right".
    if (needsBrackets) {
	 B4=" ("; AFT=") ";
	 _w.print("(");
       }
      {
      if (_t==null) _t=ASTNULL;
      switch ( _t.getType()) {
      // A second dispatch on the same type picks the operand layout. AND, OR, XOR and XNOR take
      // two or more operands; the shift, arithmetic, concatenation and comparison types take
      // exactly two; NEGATE, ABS and NOT take one.
      case AND:
      {
      	AST __t57 = _t;
      	AST tmp16_AST_in = (AST)_t;
      	match(_t,AND);
      	_t = _t.getFirstChild();
      	expression(_t);
      	_t = _retTree;
      	{
      	int _cnt59=0;
      	_loop59:
      	do {
      		if (_t==null) _t=ASTNULL;
      		// Further operands are printed while the next child's type is in _tokenSet_0, each
      		// after the separator. One AND node with three such children prints as x and y and z.
      		if ((_tokenSet_0.member(_t.getType()))) {
      			_w.print(AFT+expression_AST_in.getText()+B4);
      			expression(_t);
      			_t = _retTree;
      		}
      		else {
      			// At least one operand after the first is required, so an AND node with a single
      			// child throws.
      			if ( _cnt59>=1 ) { break _loop59; } else {throw new NoViableAltException(_t);}
      		}
      		
      		_cnt59++;
      	} while (true);
      	}
      	_t = __t57;
      	_t = _t.getNextSibling();
      	break;
      }
      case OR:
      {
      	AST __t60 = _t;
      	AST tmp17_AST_in = (AST)_t;
      	match(_t,OR);
      	_t = _t.getFirstChild();
      	expression(_t);
      	_t = _retTree;
      	{
      	int _cnt62=0;
      	_loop62:
      	do {
      		if (_t==null) _t=ASTNULL;
      		if ((_tokenSet_0.member(_t.getType()))) {
      			_w.print(AFT+expression_AST_in.getText()+B4);
      			expression(_t);
      			_t = _retTree;
      		}
      		else {
      			if ( _cnt62>=1 ) { break _loop62; } else {throw new NoViableAltException(_t);}
      		}
      		
      		_cnt62++;
      	} while (true);
      	}
      	_t = __t60;
      	_t = _t.getNextSibling();
      	break;
      }
      case XOR:
      {
      	AST __t63 = _t;
      	AST tmp18_AST_in = (AST)_t;
      	match(_t,XOR);
      	_t = _t.getFirstChild();
      	expression(_t);
      	_t = _retTree;
      	{
      	int _cnt65=0;
      	_loop65:
      	do {
      		if (_t==null) _t=ASTNULL;
      		if ((_tokenSet_0.member(_t.getType()))) {
      			_w.print(AFT+expression_AST_in.getText()+B4);
      			expression(_t);
      			_t = _retTree;
      		}
      		else {
      			if ( _cnt65>=1 ) { break _loop65; } else {throw new NoViableAltException(_t);}
      		}
      		
      		_cnt65++;
      	} while (true);
      	}
      	_t = __t63;
      	_t = _t.getNextSibling();
      	break;
      }
      case XNOR:
      {
      	AST __t66 = _t;
      	AST tmp19_AST_in = (AST)_t;
      	match(_t,XNOR);
      	_t = _t.getFirstChild();
      	expression(_t);
      	_t = _retTree;
      	{
      	int _cnt68=0;
      	_loop68:
      	do {
      		if (_t==null) _t=ASTNULL;
      		if ((_tokenSet_0.member(_t.getType()))) {
      			_w.print(AFT+expression_AST_in.getText()+B4);
      			expression(_t);
      			_t = _retTree;
      		}
      		else {
      			if ( _cnt68>=1 ) { break _loop68; } else {throw new NoViableAltException(_t);}
      		}
      		
      		_cnt68++;
      	} while (true);
      	}
      	_t = __t66;
      	_t = _t.getNextSibling();
      	break;
      }
      case SRL:
      {
      	AST __t72 = _t;
      	AST tmp23_AST_in = (AST)_t;
      	match(_t,SRL);
      	_t = _t.getFirstChild();
      	expression(_t);
      	_t = _retTree;
      	// Exactly two operands are visited, with the separator printed between them.
      	_w.print(AFT+expression_AST_in.getText()+B4);
      	expression(_t);
      	_t = _retTree;
      	_t = __t72;
      	_t = _t.getNextSibling();
      	break;
      }
      case SRA:
      {
      	AST __t74 = _t;
      	AST tmp25_AST_in = (AST)_t;
      	match(_t,SRA);
      	_t = _t.getFirstChild();
      	expression(_t);
      	_t = _retTree;
      	_w.print(AFT+expression_AST_in.getText()+B4);
      	expression(_t);
      	_t = _retTree;
      	_t = __t74;
      	_t = _t.getNextSibling();
      	break;
      }
      case SLL:
      {
      	AST __t71 = _t;
      	AST tmp22_AST_in = (AST)_t;
      	match(_t,SLL);
      	_t = _t.getFirstChild();
      	expression(_t);
      	_t = _retTree;
      	_w.print(AFT+expression_AST_in.getText()+B4);
      	expression(_t);
      	_t = _retTree;
      	_t = __t71;
      	_t = _t.getNextSibling();
      	break;
      }
      case SLA:
      {
      	AST __t73 = _t;
      	AST tmp24_AST_in = (AST)_t;
      	match(_t,SLA);
      	_t = _t.getFirstChild();
      	expression(_t);
      	_t = _retTree;
      	_w.print(AFT+expression_AST_in.getText()+B4);
      	expression(_t);
      	_t = _retTree;
      	_t = __t73;
      	_t = _t.getNextSibling();
      	break;
      }
      case ROR:
      {
      	AST __t76 = _t;
      	AST tmp27_AST_in = (AST)_t;
      	match(_t,ROR);
      	_t = _t.getFirstChild();
      	expression(_t);
      	_t = _retTree;
      	_w.print(AFT+expression_AST_in.getText()+B4);
      	expression(_t);
      	_t = _retTree;
      	_t = __t76;
      	_t = _t.getNextSibling();
      	break;
      }
      case ROL:
      {
      	AST __t75 = _t;
      	AST tmp26_AST_in = (AST)_t;
      	match(_t,ROL);
      	_t = _t.getFirstChild();
      	expression(_t);
      	_t = _retTree;
      	_w.print(AFT+expression_AST_in.getText()+B4);
      	expression(_t);
      	_t = _retTree;
      	_t = __t75;
      	_t = _t.getNextSibling();
      	break;
      }
      case JOIN:
      {
      	AST __t79 = _t;
      	AST tmp30_AST_in = (AST)_t;
      	match(_t,JOIN);
      	_t = _t.getFirstChild();
      	expression(_t);
      	_t = _retTree;
      	_w.print(AFT+expression_AST_in.getText()+B4);
      	expression(_t);
      	_t = _retTree;
      	_t = __t79;
      	_t = _t.getNextSibling();
      	break;
      }
      case NAND:
      {
      	AST __t69 = _t;
      	AST tmp20_AST_in = (AST)_t;
      	match(_t,NAND);
      	_t = _t.getFirstChild();
      	expression(_t);
      	_t = _retTree;
      	_w.print(AFT+expression_AST_in.getText()+B4);
      	expression(_t);
      	_t = _retTree;
      	_t = __t69;
      	_t = _t.getNextSibling();
      	break;
      }
      case NOR:
      {
      	AST __t70 = _t;
      	AST tmp21_AST_in = (AST)_t;
      	match(_t,NOR);
      	_t = _t.getFirstChild();
      	expression(_t);
      	_t = _retTree;
      	_w.print(AFT+expression_AST_in.getText()+B4);
      	expression(_t);
      	_t = _retTree;
      	_t = __t70;
      	_t = _t.getNextSibling();
      	break;
      }
      case PLUS:
      {
      	AST __t77 = _t;
      	AST tmp28_AST_in = (AST)_t;
      	match(_t,PLUS);
      	_t = _t.getFirstChild();
      	expression(_t);
      	_t = _retTree;
      	_w.print(AFT+expression_AST_in.getText()+B4);
      	expression(_t);
      	_t = _retTree;
      	_t = __t77;
      	_t = _t.getNextSibling();
      	break;
      }
      case MINUS:
      {
      	AST __t78 = _t;
      	AST tmp29_AST_in = (AST)_t;
      	match(_t,MINUS);
      	_t = _t.getFirstChild();
      	expression(_t);
      	_t = _retTree;
      	_w.print(AFT+expression_AST_in.getText()+B4);
      	expression(_t);
      	_t = _retTree;
      	_t = __t78;
      	_t = _t.getNextSibling();
      	break;
      }
      case MULT:
      {
      	AST __t80 = _t;
      	AST tmp31_AST_in = (AST)_t;
      	match(_t,MULT);
      	_t = _t.getFirstChild();
      	expression(_t);
      	_t = _retTree;
      	_w.print(AFT+expression_AST_in.getText()+B4);
      	expression(_t);
      	_t = _retTree;
      	_t = __t80;
      	_t = _t.getNextSibling();
      	break;
      }
      case DIV:
      {
      	AST __t81 = _t;
      	AST tmp32_AST_in = (AST)_t;
      	match(_t,DIV);
      	_t = _t.getFirstChild();
      	expression(_t);
      	_t = _retTree;
      	_w.print(AFT+expression_AST_in.getText()+B4);
      	expression(_t);
      	_t = _retTree;
      	_t = __t81;
      	_t = _t.getNextSibling();
      	break;
      }
      case NEGATE:
      {
      	AST __t93 = _t;
      	AST tmp44_AST_in = (AST)_t;
      	match(_t,NEGATE);
      	_t = _t.getFirstChild();
      	// Prefix form. With brackets the output is "( OP(x))": the "(" written above, a space, the
      	// operator text and its own "(", then the two closing brackets. Without brackets it is "
      	// OPx".
      	_w.print(" "+expression_AST_in.getText()+(needsBrackets?"(":""));
      	expression(_t);
      	_t = _retTree;
      	_w.print(needsBrackets?")":"");
      	_t = __t93;
      	_t = _t.getNextSibling();
      	break;
      }
      case MOD:
      {
      	AST __t82 = _t;
      	AST tmp33_AST_in = (AST)_t;
      	match(_t,MOD);
      	_t = _t.getFirstChild();
      	expression(_t);
      	_t = _retTree;
      	_w.print(AFT+expression_AST_in.getText()+B4);
      	expression(_t);
      	_t = _retTree;
      	_t = __t82;
      	_t = _t.getNextSibling();
      	break;
      }
      case REM:
      {
      	AST __t83 = _t;
      	AST tmp34_AST_in = (AST)_t;
      	match(_t,REM);
      	_t = _t.getFirstChild();
      	expression(_t);
      	_t = _retTree;
      	_w.print(AFT+expression_AST_in.getText()+B4);
      	expression(_t);
      	_t = _retTree;
      	_t = __t83;
      	_t = _t.getNextSibling();
      	break;
      }
      case POW:
      {
      	AST __t84 = _t;
      	AST tmp35_AST_in = (AST)_t;
      	match(_t,POW);
      	_t = _t.getFirstChild();
      	expression(_t);
      	_t = _retTree;
      	_w.print(AFT+expression_AST_in.getText()+B4);
      	expression(_t);
      	_t = _retTree;
      	_t = __t84;
      	_t = _t.getNextSibling();
      	break;
      }
      case EQ:
      {
      	AST __t85 = _t;
      	AST tmp36_AST_in = (AST)_t;
      	match(_t,EQ);
      	_t = _t.getFirstChild();
      	expression(_t);
      	_t = _retTree;
      	_w.print(AFT+expression_AST_in.getText()+B4);
      	expression(_t);
      	_t = _retTree;
      	_t = __t85;
      	_t = _t.getNextSibling();
      	break;
      }
      case NEQ:
      {
      	AST __t86 = _t;
      	AST tmp37_AST_in = (AST)_t;
      	match(_t,NEQ);
      	_t = _t.getFirstChild();
      	expression(_t);
      	_t = _retTree;
      	_w.print(AFT+expression_AST_in.getText()+B4);
      	expression(_t);
      	_t = _retTree;
      	_t = __t86;
      	_t = _t.getNextSibling();
      	break;
      }
      case LT:
      {
      	AST __t87 = _t;
      	AST tmp38_AST_in = (AST)_t;
      	match(_t,LT);
      	_t = _t.getFirstChild();
      	expression(_t);
      	_t = _retTree;
      	_w.print(AFT+expression_AST_in.getText()+B4);
      	expression(_t);
      	_t = _retTree;
      	_t = __t87;
      	_t = _t.getNextSibling();
      	break;
      }
      case LTE:
      {
      	AST __t88 = _t;
      	AST tmp39_AST_in = (AST)_t;
      	match(_t,LTE);
      	_t = _t.getFirstChild();
      	expression(_t);
      	_t = _retTree;
      	_w.print(AFT+expression_AST_in.getText()+B4);
      	expression(_t);
      	_t = _retTree;
      	_t = __t88;
      	_t = _t.getNextSibling();
      	break;
      }
      case GT:
      {
      	AST __t89 = _t;
      	AST tmp40_AST_in = (AST)_t;
      	match(_t,GT);
      	_t = _t.getFirstChild();
      	expression(_t);
      	_t = _retTree;
      	_w.print(AFT+expression_AST_in.getText()+B4);
      	expression(_t);
      	_t = _retTree;
      	_t = __t89;
      	_t = _t.getNextSibling();
      	break;
      }
      case GTE:
      {
      	AST __t90 = _t;
      	AST tmp41_AST_in = (AST)_t;
      	match(_t,GTE);
      	_t = _t.getFirstChild();
      	expression(_t);
      	_t = _retTree;
      	_w.print(AFT+expression_AST_in.getText()+B4);
      	expression(_t);
      	_t = _retTree;
      	_t = __t90;
      	_t = _t.getNextSibling();
      	break;
      }
      case ABS:
      {
      	AST __t92 = _t;
      	AST tmp43_AST_in = (AST)_t;
      	match(_t,ABS);
      	_t = _t.getFirstChild();
      	// B4 is " (" when brackets are needed, so NOT and ABS print "( OP (x))" with brackets and
      	// " OP x" without.
      	_w.print(" "+expression_AST_in.getText()+B4);
      	expression(_t);
      	_t = _retTree;
      	_w.print(needsBrackets?")":"");
      	_t = __t92;
      	_t = _t.getNextSibling();
      	break;
      }
      case NOT:
      {
      	AST __t91 = _t;
      	AST tmp42_AST_in = (AST)_t;
      	match(_t,NOT);
      	_t = _t.getFirstChild();
      	_w.print(" "+expression_AST_in.getText()+B4);
      	expression(_t);
      	_t = _retTree;
      	_w.print(needsBrackets?")":"");
      	_t = __t91;
      	_t = _t.getNextSibling();
      	break;
      }
      default:
      {
      	throw new NoViableAltException(_t);
      }
      }
      }
      // Closes the "(" written before the inner switch; for binary nodes this is the bracket after
      // the last operand.
      if (needsBrackets) {
      _w.print(")");
      }
      break;
    }
    case ID:
    case AGGREGATE:
    case SLICE:
    {
      // Names, aggregates and slices carry no operator, so primary prints them with no bracket
      // decision.
      primary(_t);
      _t = _retTree;
      break;
    }
    default:
    {
    	throw new NoViableAltException(_t);
    }
    }
    }
    _retTree = _t;
	}
	
	/**
	 * Like interface_signal_declaration but without a mode: "    NAME : TYPE" plus an optional "
	 * := EXPR", with no line ending.
	 */
	public final void interface_constant_declaration(AST _t) throws RecognitionException {
		
		AST interface_constant_declaration_AST_in = (AST)_t;
		AST i = null;
		
		AST __t27 = _t;
		AST tmp45_AST_in = (AST)_t;
		match(_t,INTERFACE_CONSTANT);
		_t = _t.getFirstChild();
		i = (_t==ASTNULL) ? null : (AST)_t;
		identifier(_t);
		_t = _retTree;
		_w.print("    "+i.getText()+" : ");
		subtype_indication(_t);
		_t = _retTree;
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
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
		}
		_t = __t27;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Children are the entity name, the architecture name, the declarative part and the statement
	 * part. The header swaps the two names: entity counter and arch rtl give "architecture rtl of
	 * counter is".
	 */
	public final void architecture_body(AST _t) throws RecognitionException {
		
		AST architecture_body_AST_in = (AST)_t;
		AST entity = null;
		AST arch = null;
		
		AST __t34 = _t;
		AST tmp46_AST_in = (AST)_t;
		match(_t,ARCHITECTURE_BODY);
		_t = _t.getFirstChild();
		entity = (_t==ASTNULL) ? null : (AST)_t;
		identifier(_t);
		_t = _retTree;
		arch = (_t==ASTNULL) ? null : (AST)_t;
		identifier(_t);
		_t = _retTree;
		_w.println();
		_w.println("architecture "+arch.getText()+" of "+entity.getText()+" is");
		// Raising _indent only affects text written through the print helpers. Component and
		// signal declarations write through _w directly and stay at column zero.
		_indent +=2;
		architecture_declarative_part(_t);
		_t = _retTree;
		// Each increase is undone after its part so "begin" and the closing line are written at
		// the outer level; if a part throws, _indent is left raised.
		_indent -=2;
		_w.println();
		_w.println("begin");
		// Concurrent statements use the helpers, so they appear two spaces in.
		_indent +=2;
		architecture_statement_part(_t);
		_t = _retTree;
		_indent -=2;
		_w.println("end architecture;");
		_w.println();_w.println();
		_t = __t34;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Zero or more component and signal declarations in tree order; the loop stops at the first
	 * child of another type.
	 */
	public final void architecture_declarative_part(AST _t) throws RecognitionException {
		
		AST architecture_declarative_part_AST_in = (AST)_t;
		
		AST __t136 = _t;
		AST tmp47_AST_in = (AST)_t;
		match(_t,ARCHITECTURE_DECL);
		_t = _t.getFirstChild();
		{
		_loop138:
		do {
			if (_t==null) _t=ASTNULL;
			if (((_t.getType()==COMPONENT_DECL) || (_t.getType()==SIGNAL_DECL))) {
				block_declarative_item(_t);
				_t = _retTree;
			}
			else {
				break _loop138;
			}
			
		} while (true);
		}
		_t = __t136;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void architecture_statement_part(AST _t) throws RecognitionException {
		
		AST architecture_statement_part_AST_in = (AST)_t;
		
		AST __t142 = _t;
		AST tmp48_AST_in = (AST)_t;
		match(_t,ARCHITECTURE_STMTS);
		_t = _t.getFirstChild();
		{
		_loop144:
		do {
			if (_t==null) _t=ASTNULL;
			// The range test relies on COMPONENT_INST, SIGNAL_ASSIGN and PROCESS_BLOCK being
			// consecutive types, as _tokenNames lists them. Reordering the types would change
			// which nodes the loop accepts.
			if ((((_t.getType() >= COMPONENT_INST) && (_t.getType() <= PROCESS_BLOCK)))) {
				concurrent_statement(_t);
				_t = _retTree;
			}
			else {
				break _loop144;
			}
			
		} while (true);
		}
		_t = __t142;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Uses the same optional generic and port sequence as entity_header, framed by "component NAME
	 * is" and "end component;" plus a blank line.
	 */
	public final void component_declaration(AST _t) throws RecognitionException {
		
		AST component_declaration_AST_in = (AST)_t;
		AST i = null;
		
		AST __t36 = _t;
		AST tmp49_AST_in = (AST)_t;
		match(_t,COMPONENT_DECL);
		_t = _t.getFirstChild();
		i = (_t==ASTNULL) ? null : (AST)_t;
		identifier(_t);
		_t = _retTree;
		_w.println();
		_w.println("component "+i.getText()+" is");
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case GENERIC_CLAUSE:
		{
			generic_clause(_t);
			_t = _retTree;
			break;
		}
		case 3:
		case PORT_CLAUSE:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case PORT_CLAUSE:
		{
			port_clause(_t);
			_t = _retTree;
			break;
		}
		case 3:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		_w.println("end component;");
		_w.println();
		_t = __t36;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Writes one line "signal NAME : TYPE", an optional " := EXPR" and the ";".
	 */
	public final void signal_declaration(AST _t) throws RecognitionException {
		
		AST signal_declaration_AST_in = (AST)_t;
		AST i = null;
		
		AST __t40 = _t;
		AST tmp50_AST_in = (AST)_t;
		match(_t,SIGNAL_DECL);
		_t = _t.getFirstChild();
		i = (_t==ASTNULL) ? null : (AST)_t;
		identifier(_t);
		_t = _retTree;
		_w.print("signal "+i.getText()+" : ");
		subtype_indication(_t);
		_t = _retTree;
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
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
		}
		_w.println(";");
		_t = __t40;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Serves both as a concurrent and as a sequential statement, writing "TARGET <= EXPR;" on its
	 * own indented line.
	 */
	public final void component_signal_assignment_statement(AST _t) throws RecognitionException {
		
		AST component_signal_assignment_statement_AST_in = (AST)_t;
		AST waveform = null;
		
		AST __t43 = _t;
		AST tmp51_AST_in = (AST)_t;
		match(_t,SIGNAL_ASSIGN);
		_t = _t.getFirstChild();
		// The gap comes before the indent, so the blank line carries no spaces.
		printGap(); print();
		// The target goes through primary, so it can be a plain name, a slice or an aggregate.
		primary(_t);
		_t = _retTree;
		_w.print(" <= ");
		waveform = (_t==ASTNULL) ? null : (AST)_t;
		expression(_t);
		_t = _retTree;
		_w.println(";");
		_t = __t43;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Writes a plain name, an aggregate in brackets, or a name with a slice or index.
	 */
	public final void primary(AST _t) throws RecognitionException {
		
		AST primary_AST_in = (AST)_t;
		AST i = null;
		AST id = null;
		AST from = null;
		AST to = null;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case ID:
		{
			i = (_t==ASTNULL) ? null : (AST)_t;
			identifier(_t);
			_t = _retTree;
			_w.print(i.getText());
			break;
		}
		case AGGREGATE:
		{
			AST __t97 = _t;
			AST tmp53_AST_in = (AST)_t;
			match(_t,AGGREGATE);
			_t = _t.getFirstChild();
			_w.print("(");
			element_association(_t);
			_t = _retTree;
			{
			_loop99:
			do {
				if (_t==null) _t=ASTNULL;
				// Further associations are printed while the next child's type is in _tokenSet_1,
				// each after ", ".
				if ((_tokenSet_1.member(_t.getType()))) {
					_w.print(", ");
					element_association(_t);
					_t = _retTree;
				}
				else {
					break _loop99;
				}
				
			} while (true);
			}
			_w.print(")");
			_t = __t97;
			_t = _t.getNextSibling();
			break;
		}
		case SLICE:
		{
			AST __t95 = _t;
			AST tmp52_AST_in = (AST)_t;
			match(_t,SLICE);
			_t = _t.getFirstChild();
			id = (_t==ASTNULL) ? null : (AST)_t;
			identifier(_t);
			_t = _retTree;
			from = (_t==ASTNULL) ? null : (AST)_t;
			identifier(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// Without a third ID the slice is a single index: name x and 3 print "x(3)".
			case 3:
			{
				break;
			}
			case ID:
			{
				to = (_t==ASTNULL) ? null : (AST)_t;
				identifier(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_w.print(id.getText());
			// With two bounds the direction rule from subtype_indication applies: data, 7 and 0
			// give "data(7 downto 0)".
			if (to != null) {
			try {
			 int valfrom = Integer.parseInt(from.getText());
			 int valto = Integer.parseInt(to.getText());
			 if (valfrom > valto) {
			  _w.print("("+valfrom+" downto "+valto+")");
			 } else {
			 _w.print("("+valfrom+" to "+valto+")");
			 }
			 } catch (NumberFormatException e1) {
			 _w.print("("+from.getText()+" downto "+to.getText()+")");
			 };
			 } else {
			 _w.print("("+from.getText()+")");
			 }
			_t = __t95;
			_t = _t.getNextSibling();
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		_retTree = _t;
	}
	
	/**
	 * Takes two names, c and r, then two SEQUENTIAL_LIST children: the first is printed under the
	 * r branch and the second under the c branch. Names a and b give "process (a, b)", "  if b =
	 * '1' then" and "  elsif a'event and a = '1' then".
	 */
	public final void process_block(AST _t) throws RecognitionException {
		
		AST process_block_AST_in = (AST)_t;
		AST c = null;
		AST r = null;
		
		AST __t45 = _t;
		AST tmp54_AST_in = (AST)_t;
		match(_t,PROCESS_BLOCK);
		_t = _t.getFirstChild();
		c = (_t==ASTNULL) ? null : (AST)_t;
		identifier(_t);
		_t = _retTree;
		r = (_t==ASTNULL) ? null : (AST)_t;
		identifier(_t);
		_t = _retTree;
		// The gap separates this process from the statement printed before it at the same level.
		printGap(); print("process ("+c.getText());
		if (r != null) _w.print(", "+r.getText());
		_w.println(")");
		println("begin");
		println("  if "+r.getText()+" = '1' then");
		// Branch bodies go four spaces deeper than the process line, two for the literal spaces
		// before if and elsif and two more for their statements. Resetting needGap keeps a blank
		// line from opening each branch.
		_indent +=4; needGap=false;
		sequential_list(_t);
		_t = _retTree;
		_indent -=4;
		// The second list starts where the first left the cursor, so the two lists must be
		// adjacent siblings.
		println("  elsif "+c.getText()+"'event and "+c.getText()+" = '1' then");
		_indent +=4; needGap=false;
		sequential_list(_t);
		_t = _retTree;
		_indent -=4;
		println("  end if;");
		println("end process;");
		_t = __t45;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Zero or more statements; the list node itself writes nothing.
	 */
	public final void sequential_list(AST _t) throws RecognitionException {
		
		AST sequential_list_AST_in = (AST)_t;
		
		AST __t148 = _t;
		AST tmp55_AST_in = (AST)_t;
		match(_t,SEQUENTIAL_LIST);
		_t = _t.getFirstChild();
		{
		_loop150:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==SIGNAL_ASSIGN) || (_t.getType()==IF_STMT) || (_t.getType()==CASE_STMT)) {
				sequential_statement(_t);
				_t = _retTree;
			}
			else {
				break _loop150;
			}
			
		} while (true);
		}
		_t = __t148;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Writes "if (COND) then", one statement, an optional "else" with one statement, and "end
	 * if;". Each branch holds exactly one statement node, and there is no elsif form here.
	 */
	public final void if_statement(AST _t) throws RecognitionException {
		
		AST if_statement_AST_in = (AST)_t;
		
		AST __t47 = _t;
		AST tmp56_AST_in = (AST)_t;
		match(_t,IF_STMT);
		_t = _t.getFirstChild();
		printGap(); print("if (");
		expression(_t);
		_t = _retTree;
		_w.println(") then");
		_indent +=2; needGap=false;
		sequential_statement(_t);
		_t = _retTree;
		_indent -=2;
		{
		// After the then-statement, type 3 (no further child) means there is no else branch.
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 3:
		{
			break;
		}
		case SIGNAL_ASSIGN:
		case IF_STMT:
		case CASE_STMT:
		{
			// A statement node after the first one is taken as the else branch.
			println("else");
			_indent +=2; needGap=false;
			sequential_statement(_t);
			_t = _retTree;
			_indent -=2;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		println("end if;");
		_t = __t47;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Dispatch only. Nested ifs and cases recurse through here, and the indent grows by two per
	 * level.
	 */
	public final void sequential_statement(AST _t) throws RecognitionException {
		
		AST sequential_statement_AST_in = (AST)_t;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case SIGNAL_ASSIGN:
		{
			component_signal_assignment_statement(_t);
			_t = _retTree;
			break;
		}
		case IF_STMT:
		{
			if_statement(_t);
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
		}
		_retTree = _t;
	}
	
	/**
	 * Writes "case EXPR is", then for each CHOICE child a "when CHOICE => " line followed by its
	 * statements two spaces deeper, then "end case;". A case with no choices is allowed.
	 */
	public final void case_statement(AST _t) throws RecognitionException {
		
		AST case_statement_AST_in = (AST)_t;
		
		AST __t50 = _t;
		AST tmp57_AST_in = (AST)_t;
		match(_t,CASE_STMT);
		_t = _t.getFirstChild();
		printGap(); print("case ");
		expression(_t);
		_t = _retTree;
		_w.println(" is");
		{
		_loop52:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==CHOICE)) {
				print("when ");
				choice(_t);
				_t = _retTree;
				_w.println(" => ");
				_indent +=2; needGap=false;
				{
				int _cnt54=0;
				_loop54:
				do {
					if (_t==null) _t=ASTNULL;
					// Each choice needs at least one statement before the next CHOICE; a choice
					// with none throws.
					if (((_t.getType()==SIGNAL_ASSIGN) || (_t.getType()==IF_STMT) || (_t.getType()==CASE_STMT))) {
						sequential_statement(_t);
						_t = _retTree;
					}
					else {
						if ( _cnt54>=1 ) { break _loop54; } else {throw new NoViableAltException(_t);}
					}
					
					_cnt54++;
				} while (true);
				}
				_indent -=2;
			}
			else {
				break _loop52;
			}
			
		} while (true);
		}
		println("end case;");
		_t = __t50;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Writes the choice value, either an expression or the keyword "others".
	 */
	public final void choice(AST _t) throws RecognitionException {
		
		AST choice_AST_in = (AST)_t;
		
		AST __t103 = _t;
		AST tmp58_AST_in = (AST)_t;
		match(_t,CHOICE);
		_t = _t.getFirstChild();
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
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
		case SLICE:
		case AGGREGATE:
		{
			expression(_t);
			_t = _retTree;
			break;
		}
		case OTHERS:
		{
			AST tmp59_AST_in = (AST)_t;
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
		}
		_t = __t103;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Works on a sibling sequence, not a node of its own: an optional CHOICE written with "=>",
	 * then the value expression. CHOICE others and value x give "others=>x".
	 */
	public final void element_association(AST _t) throws RecognitionException {
		
		AST element_association_AST_in = (AST)_t;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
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
			// Without a CHOICE the association is positional, and only the expression is written.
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
		}
		expression(_t);
		_t = _retTree;
		_retTree = _t;
	}
	
	/**
	 * Children are the label, the unit name, an optional third name, then an optional GENERIC_MAP
	 * and an optional PORT_MAP, in that order.
	 */
	public final void component_instantiation_statement(AST _t) throws RecognitionException {
		
		AST component_instantiation_statement_AST_in = (AST)_t;
		AST label = null;
		AST unit = null;
		AST arch = null;
		
		AST __t106 = _t;
		AST tmp60_AST_in = (AST)_t;
		match(_t,COMPONENT_INST);
		_t = _t.getFirstChild();
		label = (_t==ASTNULL) ? null : (AST)_t;
		identifier(_t);
		_t = _retTree;
		unit = (_t==ASTNULL) ? null : (AST)_t;
		identifier(_t);
		_t = _retTree;
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 3:
		case GENERIC_MAP:
		case PORT_MAP:
		{
			break;
		}
		case ID:
		{
			arch = (_t==ASTNULL) ? null : (AST)_t;
			identifier(_t);
			_t = _retTree;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		// With a third name the output uses the direct entity form: label u1, unit adder and name
		// rtl give "u1 : entity WORK.adder (rtl)". Without it the output is "u1 : adder".
		_w.println(); print(label.getText()+" :"+(arch != null ? " entity WORK." : " ")+unit.getText());
		if (arch != null) _w.print(" ("+arch.getText()+")");
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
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
		}
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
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
		}
		// The ";" ends the whole statement after any map aspects, which start their own lines.
		_w.println(";");
		_t = __t106;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Starts a new indented line "    GENERIC MAP (" and closes with ")" without a newline, so the
	 * statement's ";" follows directly.
	 */
	public final void generic_map_aspect(AST _t) throws RecognitionException {
		
		AST generic_map_aspect_AST_in = (AST)_t;
		
		AST __t113 = _t;
		AST tmp61_AST_in = (AST)_t;
		match(_t,GENERIC_MAP);
		_t = _t.getFirstChild();
		_w.println(); print("    GENERIC MAP (");
		association_list(_t);
		_t = _retTree;
		_w.print(")");
		_t = __t113;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Same layout as generic_map_aspect, opened by "    PORT MAP (".
	 */
	public final void port_map_aspect(AST _t) throws RecognitionException {
		
		AST port_map_aspect_AST_in = (AST)_t;
		
		AST __t111 = _t;
		AST tmp62_AST_in = (AST)_t;
		match(_t,PORT_MAP);
		_t = _t.getFirstChild();
		_w.println(); print("    PORT MAP (");
		association_list(_t);
		_t = _retTree;
		_w.print(")");
		_t = __t111;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Not a node rule: prints the first association, then each following sibling ASSOCIATION,
	 * separated by commas.
	 */
	public final void association_list(AST _t) throws RecognitionException {
		
		AST association_list_AST_in = (AST)_t;
		
		association_element(_t);
		_t = _retTree;
		int n=0;
		{
		_loop116:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==ASSOCIATION)) {
				// n counts separators since the last break, and every eighth one becomes ",", a
				// newline and a deeper indent. Each line therefore holds eight associations: 20
				// associations print as 8, 8 and 4.
				if (++n >= 8)  { n=0; _w.println(","); print("        "); }
				else  _w.print(", ");
				association_element(_t);
				_t = _retTree;
			}
			else {
				break _loop116;
			}
			
		} while (true);
		}
		_retTree = _t;
	}
	
	/**
	 * An ASSOCIATION with more than one child is named and written "FORMAL=>ACTUAL": children a
	 * and x give "a=>x". Otherwise it is positional, and only its expression is written.
	 */
	public final void association_element(AST _t) throws RecognitionException {
		
		AST association_element_AST_in = (AST)_t;
		AST id = null;
		
		if (_t==null) _t=ASTNULL;
		// The child count is read from the node passed in, before the cursor descends.
		if ((_t.getType()==ASSOCIATION) && (_t.getType()==3 || _t.getType()==ASSOCIATION) && (association_element_AST_in.getNumberOfChildren() > 1)) {
			AST __t118 = _t;
			AST tmp63_AST_in = (AST)_t;
			match(_t,ASSOCIATION);
			_t = _t.getFirstChild();
			id = (_t==ASTNULL) ? null : (AST)_t;
			identifier(_t);
			_t = _retTree;
			_w.print(id.getText()+"=>");
			expression(_t);
			_t = _retTree;
			_t = __t118;
			_t = _t.getNextSibling();
		}
		else if ((_t.getType()==ASSOCIATION) && (_t.getType()==3 || _t.getType()==ASSOCIATION)) {
			AST __t119 = _t;
			AST tmp64_AST_in = (AST)_t;
			match(_t,ASSOCIATION);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			_t = __t119;
			_t = _t.getNextSibling();
		}
		else {
			throw new NoViableAltException(_t);
		}
		
		_retTree = _t;
	}
	
	/**
	 * Dispatches to the LIBRARY or USE rule; design_unit's loop already limits it to these two
	 * types.
	 */
	public final void context_clause(AST _t) throws RecognitionException {
		
		AST context_clause_AST_in = (AST)_t;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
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
		}
		_retTree = _t;
	}
	
	/**
	 * Only entity declarations and architecture bodies produce text; configuration and package
	 * units are consumed without output.
	 */
	public final void library_unit(AST _t) throws RecognitionException {
		
		AST library_unit_AST_in = (AST)_t;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case ENTITY_DECL:
		{
			entity_declaration(_t);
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
		case ARCHITECTURE_BODY:
		{
			architecture_body(_t);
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
		}
		_retTree = _t;
	}
	
	/**
	 * Consumes the unit name and writes nothing; any further children are skipped when the cursor
	 * moves past the node.
	 */
	public final void configuration_declaration(AST _t) throws RecognitionException {
		
		AST configuration_declaration_AST_in = (AST)_t;
		
		AST __t132 = _t;
		AST tmp65_AST_in = (AST)_t;
		match(_t,CONFIG_DECL);
		_t = _t.getFirstChild();
		identifier(_t);
		_t = _retTree;
		_t = __t132;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Like configuration_declaration: checks the name, writes nothing and skips the rest of the
	 * subtree.
	 */
	public final void package_declaration(AST _t) throws RecognitionException {
		
		AST package_declaration_AST_in = (AST)_t;
		
		AST __t134 = _t;
		AST tmp66_AST_in = (AST)_t;
		match(_t,PACKAGE_DECL);
		_t = _t.getFirstChild();
		identifier(_t);
		_t = _retTree;
		_t = __t134;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Same handling as package_declaration for PACKAGE_BODY nodes.
	 */
	public final void package_body(AST _t) throws RecognitionException {
		
		AST package_body_AST_in = (AST)_t;
		
		AST __t152 = _t;
		AST tmp67_AST_in = (AST)_t;
		match(_t,PACKAGE_BODY);
		_t = _t.getFirstChild();
		identifier(_t);
		_t = _retTree;
		_t = __t152;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Dispatches to the component or signal declaration rule; both write through _w without
	 * indent.
	 */
	public final void block_declarative_item(AST _t) throws RecognitionException {
		
		AST block_declarative_item_AST_in = (AST)_t;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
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
		}
		_retTree = _t;
	}
	
	/**
	 * Dispatches instantiations, assignments and processes; the assignment rule is the same one
	 * used inside sequential lists.
	 */
	public final void concurrent_statement(AST _t) throws RecognitionException {
		
		AST concurrent_statement_AST_in = (AST)_t;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case COMPONENT_INST:
		{
			component_instantiation_statement(_t);
			_t = _retTree;
			break;
		}
		case SIGNAL_ASSIGN:
		{
			component_signal_assignment_statement(_t);
			_t = _retTree;
			break;
		}
		case PROCESS_BLOCK:
		{
			process_block(_t);
			_t = _retTree;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		_retTree = _t;
	}
	
	/**
	 * Consumes one INT node without writing anything.
	 */
	public final void numeric_literal(AST _t) throws RecognitionException {
		
		AST numeric_literal_AST_in = (AST)_t;
		
		AST tmp68_AST_in = (AST)_t;
		match(_t,INT);
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	
	/**
	 * Indexed by token type. Entry 3 names the type of ASTNULL, which the switches test as case 3.
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"FILE",
		"DU",
		"LIBRARY",
		"USE",
		"ENTITY_DECL",
		"GENERIC_CLAUSE",
		"PORT_CLAUSE",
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
	 * Builds the lookahead set that lets expression continue an operand list; its contents are
	 * fixed by these constants.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = { -103079215104L, 39L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	/**
	 * Builds the lookahead set that lets primary continue printing the associations of an
	 * aggregate.
	 */
	private static final long[] mk_tokenSet_1() {
		long[] data = { -103079215104L, 103L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	
	}
