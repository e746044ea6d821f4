/*
 * Walks an assembler syntax tree with ANTLR's TreeParser machinery and, when verbose is set,
 * prints an XML-like trace of each node to standard output. file() expects a FILE root and hands
 * each child to line(), which picks one rule method per declaration kind; sub_program() and
 * overlay() call line() again, so those kinds nest. Every rule method takes the current node,
 * checks its type with match(), walks its children, and leaves the next sibling of the node it
 * consumed in the inherited _retTree field, which each caller reads right after the call before
 * calling another rule. shorttracefile() walks trace trees of instruction and delta lines, reusing
 * op() for the instructions.
 */
package com.torrazo.etc.tta.parse;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

/**
 * Implements the token-type interface so the node-type constants used in every switch and match()
 * call are in scope without qualification.
 */
public class TTAAsmGrammar_XML
       extends TreeParser       implements TTAAsmGrammar_XMLTokenTypes
 {
  
	/**
	 * Gates every print in the class; it starts true, so a new walker prints unless the caller
	 * clears it. Matching and the exceptions it throws are the same whether or not it is set.
	 */
	public boolean verbose = true; 

/**
 * Installs the name table so ANTLR's exceptions and messages can show token names instead of raw
 * token numbers.
 */
public TTAAsmGrammar_XML() {
	tokenNames = _tokenNames;
}

	/**
	 * Consumes one FILE node and its children. A child whose type is not in _tokenSet_0 ends the
	 * loop without throwing, and any children after it are skipped, because the walk then jumps
	 * back to the saved FILE node.
	 */
	public final void file(AST _t) throws RecognitionException {
		
		TTAAST file_AST_in = (TTAAST)_t;
		
	if(verbose) System.out.println("<FILE> ");
		
		// __t2 keeps the FILE node so the walk can return to this level after descending into the
		// children.
		AST __t2 = _t;
		TTAAST tmp1_AST_in = (TTAAST)_t;
		match(_t,FILE);
		_t = _t.getFirstChild();
		{ // ( ... )*
		for (;;) {
			// When the children run out, getNextSibling gives null. Substituting ASTNULL lets
			// getType() be called, and its type fails the set test, which ends the loop.
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_0.member(_t.getType()))) {
				line(_t);
				_t = _retTree;
			}
			else {
				break;
			}
			
		} // ( ... )*
		}
		// Return to the FILE node and step past it, so _retTree points at whatever follows the
		// whole subtree rather than at one of its children.
		_t = __t2;
		_t = _t.getNextSibling();
			
	if(verbose) System.out.println("</FILE> ");
			
		_retTree = _t;
	}
	
	/**
	 * Chooses the rule from the node type alone, one case per declaration kind. Any other type,
	 * including ASTNULL, throws NoViableAltException. Each branch copies _retTree back into _t, so
	 * line() reports the sibling after the consumed subtree to its own caller.
	 */
	public final void line(AST _t) throws RecognitionException {
		
		TTAAST line_AST_in = (TTAAST)_t;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case BASIC_BLOCK:
		{
			basic_block(_t);
			_t = _retTree;
			break;
		}
		case BLOCK_LABEL:
		{
			label_decl(_t);
			_t = _retTree;
			break;
		}
		case OVERLAY:
		{
			overlay(_t);
			_t = _retTree;
			break;
		}
		case OP_DECL:
		{
			op_decl(_t);
			_t = _retTree;
			break;
		}
		case TRANSPORT_DECL:
		{
			transport_decl(_t);
			_t = _retTree;
			break;
		}
		case CTRL_DECL:
		{
			control_decl(_t);
			_t = _retTree;
			break;
		}
		case MACHINE_DECL:
		{
			machine_decl(_t);
			_t = _retTree;
			break;
		}
		case FIELD_DECL:
		{
			field_decl(_t);
			_t = _retTree;
			break;
		}
		case MUX_DECL:
		{
			mux_decl(_t);
			_t = _retTree;
			break;
		}
		case DATA_TRIGGER_DECL:
		{
			data_trigger_decl(_t);
			_t = _retTree;
			break;
		}
		case START_SUB_DECL:
		{
			start_sub_decl(_t);
			_t = _retTree;
			break;
		}
		case END_SUB_DECL:
		{
			end_sub_decl(_t);
			_t = _retTree;
			break;
		}
		case FU_DECL:
		{
			fu_decl(_t);
			_t = _retTree;
			break;
		}
		case DEFINE_DECL:
		{
			define_decl(_t);
			_t = _retTree;
			break;
		}
		case SUB_PROGRAM:
		{
			sub_program(_t);
			_t = _retTree;
			break;
		}
		case OVERLAY_DECL:
		{
			overlay_decl(_t);
			_t = _retTree;
			break;
		}
		case TESTBENCH_DECL:
		{
			testbench_decl(_t);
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
	 * Expects SUB_PROGRAM with three ID children in a fixed order, then any number of nested
	 * lines. For children (ID a, ID b, ID c, BASIC_BLOCK) it prints name="a" program="b"
	 * decoder="c", then the block's trace, then the closing tag. A missing or misplaced ID makes
	 * match() throw.
	 */
	public final void sub_program(AST _t) throws RecognitionException {
		
		TTAAST sub_program_AST_in = (TTAAST)_t;
		TTAAST id = null;
		TTAAST pc = null;
		TTAAST decoder = null;
		
		AST __t6 = _t;
		TTAAST tmp2_AST_in = (TTAAST)_t;
		match(_t,SUB_PROGRAM);
		_t = _t.getFirstChild();
		id = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		pc = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		decoder = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
			
	if(verbose)	System.out.println("<SUB_PROGRAM name=\"" + id.getText() + "\""
	                          						+ " program=\"" + pc.getText() + "\""
	                          						+ " decoder=\"" + decoder.getText() + "\""
	                          						+ ">");
	    							 	
		{ // ( ... )*
		for (;;) {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_0.member(_t.getType()))) {
				line(_t);
				_t = _retTree;
			}
			else {
				break;
			}
			
		} // ( ... )*
		}
		
	if(verbose)	System.out.println("</SUB_PROGRAM>");
	
		_t = __t6;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Reads the single ID under a BLOCK_LABEL and prints it as a self-closed tag. The walk has
	 * already stepped past the node by the time it prints.
	 */
	public final void label_decl(AST _t) throws RecognitionException {
		
		TTAAST label_decl_AST_in = (TTAAST)_t;
		TTAAST id = null;
		
		AST __t10 = _t;
		TTAAST tmp3_AST_in = (TTAAST)_t;
		match(_t,BLOCK_LABEL);
		_t = _t.getFirstChild();
		id = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t10;
		_t = _t.getNextSibling();
		
	if(verbose) System.out.println("<LABEL_DECL name=\"" + id.getText() + "\"/>");
		
		_retTree = _t;
	}
	
	/**
	 * Same three-ID shape as sub_program(), but a flat node with no nested lines; it prints only
	 * an opening tag.
	 */
	public final void start_sub_decl(AST _t) throws RecognitionException {
		
		TTAAST start_sub_decl_AST_in = (TTAAST)_t;
		TTAAST id = null;
		TTAAST pc = null;
		TTAAST decoder = null;
		
		AST __t12 = _t;
		TTAAST tmp4_AST_in = (TTAAST)_t;
		match(_t,START_SUB_DECL);
		_t = _t.getFirstChild();
		id = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		pc = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		decoder = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t12;
		_t = _t.getNextSibling();
		
	if(verbose)	System.out.println("<SUB_PROGRAM name=\"" + id.getText() + "\""
	                          						+ " program=\"" + pc.getText() + "\""
	                          						+ " decoder=\"" + decoder.getText() + "\""
	                          						+ ">");
		
		_retTree = _t;
	}
	
	/**
	 * Matches END_SUB_DECL with one ID child and prints only that ID's text.
	 */
	public final void end_sub_decl(AST _t) throws RecognitionException {
		
		TTAAST end_sub_decl_AST_in = (TTAAST)_t;
		TTAAST id = null;
		
		AST __t14 = _t;
		TTAAST tmp5_AST_in = (TTAAST)_t;
		match(_t,END_SUB_DECL);
		_t = _t.getFirstChild();
		id = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t14;
		_t = _t.getNextSibling();
	if(verbose) System.out.println("</SUB_PRORGAM name=\"" + id.getText() + "\" >");
		_retTree = _t;
	}
	
	/**
	 * Matches OVERLAY_DECL with one ID child and prints that ID's text; any later children are not
	 * checked.
	 */
	public final void overlay_decl(AST _t) throws RecognitionException {
		
		TTAAST overlay_decl_AST_in = (TTAAST)_t;
		TTAAST id = null;
		
		AST __t16 = _t;
		TTAAST tmp6_AST_in = (TTAAST)_t;
		match(_t,OVERLAY_DECL);
		_t = _t.getFirstChild();
		id = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t16;
		_t = _t.getNextSibling();
	if(verbose) System.out.println("</OVERLAY_DECL name=\"" + id.getText() + "\" >");
		_retTree = _t;
	}
	
	/**
	 * The first child must be a BLOCK_LABEL, handled by label_decl(), so a block without one
	 * throws from match(). After the label only OP_DECL children are consumed. The loop stops at
	 * the first other type, and anything after it is skipped when the walk returns to the saved
	 * BASIC_BLOCK node.
	 */
	public final void basic_block(AST _t) throws RecognitionException {
		
		TTAAST basic_block_AST_in = (TTAAST)_t;
		
	 // Printed before match(), so the opening tag appears even when the node then turns out not to
	 // be a BASIC_BLOCK.
	 if(verbose) System.out.println("<BASIC_BLOCK> ");		
		AST __t18 = _t;
		TTAAST tmp7_AST_in = (TTAAST)_t;
		match(_t,BASIC_BLOCK);
		_t = _t.getFirstChild();
		label_decl(_t);
		_t = _retTree;
		{ // ( ... )*
		for (;;) {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==OP_DECL)) {
				op_decl(_t);
				_t = _retTree;
			}
			else {
				break;
			}
			
		} // ( ... )*
		}
		_t = __t18;
		_t = _t.getNextSibling();
				
	 if(verbose) System.out.println("</BASIC_BLOCK> ");
	
		_retTree = _t;
	}
	
	/**
	 * Walks zero or more OP_PART children of an OP_DECL. An OP_DECL with no children still prints
	 * an empty pair of tags.
	 */
	public final void op_decl(AST _t) throws RecognitionException {
		
		TTAAST op_decl_AST_in = (TTAAST)_t;
		
	
	if(verbose) System.out.println("<OP_DECL>");
	
	
		AST __t51 = _t;
		TTAAST tmp8_AST_in = (TTAAST)_t;
		match(_t,OP_DECL);
		_t = _t.getFirstChild();
		{ // ( ... )*
		for (;;) {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==OP_PART)) {
				op_part(_t);
				_t = _retTree;
			}
			else {
				break;
			}
			
		} // ( ... )*
		}
		_t = __t51;
		_t = _t.getNextSibling();
		
	if(verbose) System.out.println("</OP_DECL>");
			
		_retTree = _t;
	}
	
	/**
	 * Matches DEFINE_DECL with a FU_TYPE first child and prints that child's text. Later children
	 * are not checked.
	 */
	public final void define_decl(AST _t) throws RecognitionException {
		
		TTAAST define_decl_AST_in = (TTAAST)_t;
		TTAAST fut = null;
		
		AST __t22 = _t;
		TTAAST tmp9_AST_in = (TTAAST)_t;
		match(_t,DEFINE_DECL);
		_t = _t.getFirstChild();
		fut = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
	if(verbose) System.out.print("<DEFINE_DECL type=\"" + fut.getText() + "\" ");
	if(verbose) System.out.println("\" />");
		_t = __t22;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Expects FU_NAME then FU_TYPE, then gathers any trailing constants into the params attribute.
	 * constant() prints each value followed by a space, so params 8 and 16 come out as params="8
	 * 16 " between the print before the loop and the closing quote after it.
	 */
	public final void fu_decl(AST _t) throws RecognitionException {
		
		TTAAST fu_decl_AST_in = (TTAAST)_t;
		TTAAST fun = null;
		TTAAST fut = null;
		
		AST __t24 = _t;
		TTAAST tmp10_AST_in = (TTAAST)_t;
		match(_t,FU_DECL);
		_t = _t.getFirstChild();
		fun = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		fut = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
	if(verbose) System.out.print("<FU_DECL name=\"" + fun.getText() + "\" type=\"" + fut.getText() + "\" params=\"");
		{ // ( ... )*
		for (;;) {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
			}
			else {
				break;
			}
			
		} // ( ... )*
		}
	if(verbose) System.out.println("\" />");
		_t = __t24;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Requires an ID and then three constants under DEFINE_SOCKET. With fewer children, constant()
	 * receives ASTNULL and throws NoViableAltException; extra children are skipped. This rule
	 * prints nothing itself, but constant() still prints each value when verbose is set.
	 */
	public final void define_socket(AST _t) throws RecognitionException {
		
		TTAAST define_socket_AST_in = (TTAAST)_t;
		
		AST __t84 = _t;
		TTAAST tmp11_AST_in = (TTAAST)_t;
		match(_t,DEFINE_SOCKET);
		_t = _t.getFirstChild();
		TTAAST tmp12_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		_t = __t84;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Accepts a literal (handed to literalConstant()), a LABEL_REF or an ID, each a single leaf
	 * node. The node is held in constant_AST_in before the walk advances, so the text printed at
	 * the end is the consumed constant, not the next sibling.
	 */
	public final void constant(AST _t) throws RecognitionException {
		
		TTAAST constant_AST_in = (TTAAST)_t;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case IntIntConst:
		case LongIntConst:
		case UnsignedIntConst:
		case IntHexConst:
		case LongHexConst:
		case UnsignedHexConst:
		case IntOctalConst:
		case LongOctalConst:
		case UnsignedOctalConst:
		case FloatDoubleConst:
		case DoubleDoubleConst:
		case LongDoubleConst:
		case CharLiteral:
		case StringLiteral:
		{
			literalConstant(_t);
			_t = _retTree;
			break;
		}
		// Label references and identifiers are accepted by node type alone; their text is not
		// looked up anywhere.
		case LABEL_REF:
		{
			TTAAST tmp13_AST_in = (TTAAST)_t;
			match(_t,LABEL_REF);
			_t = _t.getNextSibling();
			break;
		}
		case ID:
		{
			TTAAST tmp14_AST_in = (TTAAST)_t;
			match(_t,ID);
			_t = _t.getNextSibling();
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
	if(verbose) System.out.print(constant_AST_in.getText() + " ");
		_retTree = _t;
	}
	
	/**
	 * Accepts DEFINE_GENERIC with an ID first child. Nothing is printed and later children are not
	 * checked.
	 */
	public final void define_generic(AST _t) throws RecognitionException {
		
		TTAAST define_generic_AST_in = (TTAAST)_t;
		
		AST __t82 = _t;
		TTAAST tmp15_AST_in = (TTAAST)_t;
		match(_t,DEFINE_GENERIC);
		_t = _t.getFirstChild();
		TTAAST tmp16_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t82;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Same shape as define_socket(): an ID and then three constants, with no output except what
	 * constant() prints.
	 */
	public final void define_export(AST _t) throws RecognitionException {
		
		TTAAST define_export_AST_in = (TTAAST)_t;
		
		AST __t86 = _t;
		TTAAST tmp17_AST_in = (TTAAST)_t;
		match(_t,DEFINE_EXPORT);
		_t = _t.getFirstChild();
		TTAAST tmp18_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		_t = __t86;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Same layout as fu_decl(): FU_NAME, FU_TYPE, then optional constants, printed as a FIELD_DECL
	 * tag with a params attribute.
	 */
	public final void field_decl(AST _t) throws RecognitionException {
		
		TTAAST field_decl_AST_in = (TTAAST)_t;
		TTAAST fun = null;
		TTAAST fut = null;
		
		AST __t28 = _t;
		TTAAST tmp19_AST_in = (TTAAST)_t;
		match(_t,FIELD_DECL);
		_t = _t.getFirstChild();
		fun = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		fut = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
	if(verbose) System.out.print("<FIELD_DECL name=\"" + fun.getText() + "\" type=\"" + fut.getText() + "\" params=\"");
		{ // ( ... )*
		for (;;) {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
			}
			else {
				break;
			}
			
		} // ( ... )*
		}
	if(verbose) System.out.println("\" />");
		_t = __t28;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Same layout as fu_decl(), but printed as a MACHINE tag whose constants go into an args
	 * attribute.
	 */
	public final void machine_decl(AST _t) throws RecognitionException {
		
		TTAAST machine_decl_AST_in = (TTAAST)_t;
		TTAAST fun = null;
		TTAAST fut = null;
		
		AST __t32 = _t;
		TTAAST tmp20_AST_in = (TTAAST)_t;
		match(_t,MACHINE_DECL);
		_t = _t.getFirstChild();
		fun = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		fut = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		if(verbose) System.out.print("<MACHINE name=\"" + fun.getText() + "\" type=\"" + fut.getText() + "\" args=\"");
		{ // ( ... )*
		for (;;) {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
			}
			else {
				break;
			}
			
		} // ( ... )*
		}
	if(verbose) System.out.println("\" />");
		_t = __t32;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Same layout as machine_decl(), printed as a MUX tag with an args attribute.
	 */
	public final void mux_decl(AST _t) throws RecognitionException {
		
		TTAAST mux_decl_AST_in = (TTAAST)_t;
		TTAAST fun = null;
		TTAAST fut = null;
		
		AST __t36 = _t;
		TTAAST tmp21_AST_in = (TTAAST)_t;
		match(_t,MUX_DECL);
		_t = _t.getFirstChild();
		fun = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		fut = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
	if(verbose) System.out.print("<MUX name=\"" + fun.getText() + "\" type=\"" + fut.getText() + "\" args=\"");
		{ // ( ... )*
		for (;;) {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
			}
			else {
				break;
			}
			
		} // ( ... )*
		}
	if(verbose) System.out.println("\" />");
		_t = __t36;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Expects a PORT child followed by exactly one socket. The port text goes into the opening
	 * tag, and the socket's own line is printed between the opening and closing lines.
	 */
	public final void data_trigger_decl(AST _t) throws RecognitionException {
		
		TTAAST data_trigger_decl_AST_in = (TTAAST)_t;
		TTAAST p = null;
		
		AST __t40 = _t;
		TTAAST tmp22_AST_in = (TTAAST)_t;
		match(_t,DATA_TRIGGER_DECL);
		_t = _t.getFirstChild();
		p = (TTAAST)_t;
		match(_t,PORT);
		_t = _t.getNextSibling();
		if(verbose) System.out.println("<DATA_TRIGGER_DECL newportname=\"" + p.getText() + "\">");
		socket(_t);
		_t = _retTree;
		if(verbose) System.out.println("</DATA_TRIGGER_DECL>");
		_t = __t40;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Handles three socket shapes: IMMED_SOCKET (FU_NAME plus a constant), UNBOUND_SOCKET (PORT
	 * only) and SOCKET (FU_NAME then PORT). The "<SOCKET " prefix is printed before the type is
	 * checked, and each branch finishes the line only after its children have matched, so a branch
	 * that throws leaves a partial line.
	 */
	public final void socket(AST _t) throws RecognitionException {
		
		TTAAST socket_AST_in = (TTAAST)_t;
		TTAAST fun = null;
		TTAAST fup = null;
		TTAAST p = null;
		TTAAST immed_fun = null;
		TTAAST c = null;
		
		if(verbose) System.out.print("<SOCKET ");
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case IMMED_SOCKET:
		{
			AST __t71 = _t;
			TTAAST tmp23_AST_in = (TTAAST)_t;
			match(_t,IMMED_SOCKET);
			_t = _t.getFirstChild();
			immed_fun = (TTAAST)_t;
			match(_t,FU_NAME);
			_t = _t.getNextSibling();
			// c is taken before constant() runs, so it refers to the value node. If the value is
			// missing, _t is ASTNULL, c becomes null, and constant() throws NoViableAltException
			// before c is read.
			c = (_t == ASTNULL) ? null : (TTAAST)_t;
			constant(_t);
			_t = _retTree;
			_t = __t71;
			_t = _t.getNextSibling();
			// constant() has already printed the value and a space by this point. For value 5 on
			// unit alu, the line reads <SOCKET 5 fu_name="alu" value="5" />.
			if(verbose) System.out.println("fu_name=\"" + immed_fun.getText() + "\" value=\"" + c.getText() + "\" />");
			break;
		}
		case UNBOUND_SOCKET:
		{
			AST __t70 = _t;
			TTAAST tmp24_AST_in = (TTAAST)_t;
			match(_t,UNBOUND_SOCKET);
			_t = _t.getFirstChild();
			p = (TTAAST)_t;
			match(_t,PORT);
			_t = _t.getNextSibling();
			_t = __t70;
			_t = _t.getNextSibling();
			if(verbose) System.out.println("fu_port=\"" + p.getText() + "\" />");
			break;
		}
		case SOCKET:
		{
			AST __t69 = _t;
			TTAAST tmp25_AST_in = (TTAAST)_t;
			match(_t,SOCKET);
			_t = _t.getFirstChild();
			fun = (TTAAST)_t;
			match(_t,FU_NAME);
			_t = _t.getNextSibling();
			fup = (TTAAST)_t;
			match(_t,PORT);
			_t = _t.getNextSibling();
			_t = __t69;
			_t = _t.getNextSibling();
			if(verbose) System.out.println("fu_name=\"" + fun.getText() + "\" fu_port=\"" + fup.getText() + "\" />" );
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
	 * An optional leading ID gives the unit name. The switch peeks at the first child: if it is a
	 * SOCKET_LIST, _t is left on it so the two socket_list() calls start there. Two SOCKET_LIST
	 * children must follow; if the second is missing, socket_list() gets ASTNULL and match()
	 * throws.
	 */
	public final void transport_decl(AST _t) throws RecognitionException {
		
		TTAAST transport_decl_AST_in = (TTAAST)_t;
		TTAAST fuName = null;
		
	if(verbose) System.out.print("<TRANSPORT_DECL");
	
		AST __t42 = _t;
		TTAAST tmp26_AST_in = (TTAAST)_t;
		match(_t,TRANSPORT_DECL);
		_t = _t.getFirstChild();
		{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case ID:
			{
				fuName = (TTAAST)_t;
				match(_t,ID);
				_t = _t.getNextSibling();
				if(verbose) System.out.println(" fu=\"" + fuName.getText() + "\" ");
				break;
			}
			case SOCKET_LIST:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
		}
		if(verbose) System.out.println(">");
		socket_list(_t);
		_t = _retTree;
		socket_list(_t);
		_t = _retTree;
		_t = __t42;
		_t = _t.getNextSibling();
		if(verbose) System.out.println("</TRANSPORT_DECL>");
		_retTree = _t;
	}
	
	/**
	 * Wraps a single socket list; any children after the first SOCKET_LIST are skipped.
	 */
	public final void control_decl(AST _t) throws RecognitionException {
		
		TTAAST control_decl_AST_in = (TTAAST)_t;
		
		if(verbose) System.out.println("<CTRL_DECL>");
		AST __t45 = _t;
		TTAAST tmp27_AST_in = (TTAAST)_t;
		match(_t,CTRL_DECL);
		_t = _t.getFirstChild();
		socket_list(_t);
		_t = _retTree;
		_t = __t45;
		_t = _t.getNextSibling();
		if(verbose) System.out.println("</CTRL_DECL>");
		_retTree = _t;
	}
	
	/**
	 * Requires one or more socket children. _cnt49 counts the sockets consumed: a non-socket in
	 * the first position, including ASTNULL for an empty list, throws, while one in a later
	 * position just ends the loop. The range test accepts node types numerically from SOCKET
	 * through IMMED_SOCKET, which in the token table are the three kinds socket() handles.
	 */
	public final void socket_list(AST _t) throws RecognitionException {
		
		TTAAST socket_list_AST_in = (TTAAST)_t;
		if(verbose) System.out.println("<SOCKET_LIST>");
		AST __t47 = _t;
		TTAAST tmp28_AST_in = (TTAAST)_t;
		match(_t,SOCKET_LIST);
		_t = _t.getFirstChild();
			int _cnt49=0;
			_loop49:
			do {
				if (_t==null) _t=ASTNULL;
				if (((_t.getType() >= SOCKET && _t.getType() <= IMMED_SOCKET))) {
					socket(_t);
					_t = _retTree;
				}
				else {
					if ( _cnt49>=1 ) { break _loop49; } else {throw new NoViableAltException(_t);}
				}
				
				_cnt49++;
			} while (true);
			_t = __t47;
			_t = _t.getNextSibling();
			if(verbose) System.out.println("</SOCKET_LIST>");
		_retTree = _t;
	}
	
	/**
	 * Walks the ops under an OP_PART and stops at the first child outside _tokenSet_2, the same
	 * set that gates op() in instruction_line().
	 */
	public final void op_part(AST _t) throws RecognitionException {
		
		TTAAST op_part_AST_in = (TTAAST)_t;
		
		if(verbose) System.out.println("<OP_PART>");
		AST __t55 = _t;
		TTAAST tmp29_AST_in = (TTAAST)_t;
		match(_t,OP_PART);
		_t = _t.getFirstChild();
		{ // ( ... )*
		for (;;) {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_2.member(_t.getType()))) {
				op(_t);
				_t = _retTree;
			}
			else {
				break;
			}
			
		} // ( ... )*
		}
		_t = __t55;
		_t = _t.getNextSibling();
		if(verbose) System.out.println("</OP_PART>");
		_retTree = _t;
	}
	
	/**
	 * Dispatches on MOV, CTRL, SET or IDLE. The <OP> tag is printed before the type is checked, so
	 * an unknown type still leaves an opening tag ahead of the NoViableAltException.
	 */
	public final void op(AST _t) throws RecognitionException {
		
		TTAAST op_AST_in = (TTAAST)_t;
		
		if(verbose) System.out.println("<OP>");
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case MOV:
		{
			mov_op(_t);
			_t = _retTree;
			break;
		}
		case CTRL:
		{
			ctrl_op(_t);
			_t = _retTree;
			break;
		}
		case SET:
		{
			set_op(_t);
			_t = _retTree;
			break;
		}
		case IDLE:
		{
			idle_op(_t);
			_t = _retTree;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		if(verbose) System.out.println("</OP>");
		_retTree = _t;
	}
	
	/**
	 * Two socket children, matched in order. The OPTYPE line is printed after both, so the two
	 * socket lines come first inside the OP tags.
	 */
	public final void mov_op(AST _t) throws RecognitionException {
		
		TTAAST mov_op_AST_in = (TTAAST)_t;
		
		AST __t61 = _t;
		TTAAST tmp30_AST_in = (TTAAST)_t;
		match(_t,MOV);
		_t = _t.getFirstChild();
		socket(_t);
		_t = _retTree;
		socket(_t);
		_t = _retTree;
		_t = __t61;
		_t = _t.getNextSibling();
		if(verbose) System.out.println("<OPTYPE name=\"MOV\" />");
		_retTree = _t;
	}
	
	/**
	 * Expects a socket followed by one constant, both required. The constant's text is printed by
	 * constant() before the OPTYPE line.
	 */
	public final void ctrl_op(AST _t) throws RecognitionException {
		
		TTAAST ctrl_op_AST_in = (TTAAST)_t;
		
		AST __t63 = _t;
		TTAAST tmp31_AST_in = (TTAAST)_t;
		match(_t,CTRL);
		_t = _t.getFirstChild();
		socket(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		_t = __t63;
		_t = _t.getNextSibling();
		if(verbose) System.out.println("<OPTYPE name=\"CTRL\" />");
		_retTree = _t;
	}
	
	/**
	 * A socket then a constant, with the constant's printed text wrapped in VALUE tags. This rule
	 * prints no OPTYPE line.
	 */
	public final void set_op(AST _t) throws RecognitionException {
		
		TTAAST set_op_AST_in = (TTAAST)_t;
		
		AST __t65 = _t;
		TTAAST tmp32_AST_in = (TTAAST)_t;
		match(_t,SET);
		_t = _t.getFirstChild();
		socket(_t);
		_t = _retTree;
		if(verbose) System.out.println("<VALUE>");
		constant(_t);
		_t = _retTree;
		if(verbose) System.out.println("</VALUE>");
		_t = __t65;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches IDLE with a single socket child and prints the OPTYPE line after it.
	 */
	public final void idle_op(AST _t) throws RecognitionException {
		
		TTAAST idle_op_AST_in = (TTAAST)_t;
		
		AST __t67 = _t;
		TTAAST tmp33_AST_in = (TTAAST)_t;
		match(_t,IDLE);
		_t = _t.getFirstChild();
		socket(_t);
		_t = _retTree;
		_t = __t67;
		_t = _t.getNextSibling();
		if(verbose) System.out.println("<OPTYPE name=\"IDLE\" />");
		_retTree = _t;
	}
	
	/**
	 * Accepts one literal leaf of any listed character, string, octal, hex, decimal or floating
	 * kind and steps past it. Unlike constant(), it prints nothing, so the line numbers and delta
	 * values it matches in traces produce no output.
	 */
	public final void literalConstant(AST _t) throws RecognitionException {
		
		TTAAST literalConstant_AST_in = (TTAAST)_t;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case CharLiteral:
		{
			TTAAST tmp35_AST_in = (TTAAST)_t;
			match(_t,CharLiteral);
			_t = _t.getNextSibling();
			break;
		}
		case StringLiteral:
		{
			TTAAST tmp36_AST_in = (TTAAST)_t;
			match(_t,StringLiteral);
			_t = _t.getNextSibling();
			break;
		}
		case IntOctalConst:
		{
			TTAAST tmp37_AST_in = (TTAAST)_t;
			match(_t,IntOctalConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongOctalConst:
		{
			TTAAST tmp38_AST_in = (TTAAST)_t;
			match(_t,LongOctalConst);
			_t = _t.getNextSibling();
			break;
		}
		case UnsignedOctalConst:
		{
			TTAAST tmp39_AST_in = (TTAAST)_t;
			match(_t,UnsignedOctalConst);
			_t = _t.getNextSibling();
			break;
		}
		case IntHexConst:
		{
			TTAAST tmp40_AST_in = (TTAAST)_t;
			match(_t,IntHexConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongHexConst:
		{
			TTAAST tmp41_AST_in = (TTAAST)_t;
			match(_t,LongHexConst);
			_t = _t.getNextSibling();
			break;
		}
		case UnsignedHexConst:
		{
			TTAAST tmp42_AST_in = (TTAAST)_t;
			match(_t,UnsignedHexConst);
			_t = _t.getNextSibling();
			break;
		}
		case IntIntConst:
		{
			TTAAST tmp43_AST_in = (TTAAST)_t;
			match(_t,IntIntConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongIntConst:
		{
			TTAAST tmp44_AST_in = (TTAAST)_t;
			match(_t,LongIntConst);
			_t = _t.getNextSibling();
			break;
		}
		case UnsignedIntConst:
		{
			TTAAST tmp45_AST_in = (TTAAST)_t;
			match(_t,UnsignedIntConst);
			_t = _t.getNextSibling();
			break;
		}
		case FloatDoubleConst:
		{
			TTAAST tmp46_AST_in = (TTAAST)_t;
			match(_t,FloatDoubleConst);
			_t = _t.getNextSibling();
			break;
		}
		case DoubleDoubleConst:
		{
			TTAAST tmp47_AST_in = (TTAAST)_t;
			match(_t,DoubleDoubleConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongDoubleConst:
		{
			TTAAST tmp48_AST_in = (TTAAST)_t;
			match(_t,LongDoubleConst);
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
	 * Checks that TESTBENCH_DECL has TB_ENTITY then TB_FILENAME as its first two children. Nothing
	 * is printed and their text is not used.
	 */
	public final void testbench_decl(AST _t) throws RecognitionException {
		
		TTAAST testbench_decl_AST_in = (TTAAST)_t;
		
		AST __t88 = _t;
		TTAAST tmp56_AST_in = (TTAAST)_t;
		match(_t,TESTBENCH_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp57_AST_in = (TTAAST)_t;
		match(_t,TB_ENTITY);
		_t = _t.getNextSibling();
		TTAAST tmp58_AST_in = (TTAAST)_t;
		match(_t,TB_FILENAME);
		_t = _t.getNextSibling();
		_t = __t88;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches OVERLAY, steps over its ID child, and walks nested lines through line() with the
	 * same loop as file(). The overlay prints no tags of its own, so its contents' trace appears
	 * without a wrapper.
	 */
	public final void overlay(AST _t) throws RecognitionException {
		
		TTAAST overlay_AST_in = (TTAAST)_t;
		
		AST __t77 = _t;
		TTAAST tmp59_AST_in = (TTAAST)_t;
		match(_t,OVERLAY);
		_t = _t.getFirstChild();
		TTAAST tmp60_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		{ // ( ... )*
		for (;;) {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_0.member(_t.getType()))) {
				line(_t);
				_t = _retTree;
			}
			else {
				break;
			}
			
		} // ( ... )*
		}
		_t = __t77;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Chooses among the three define kinds by node type and throws NoViableAltException for any
	 * other type.
	 */
	public final void define_item(AST _t) throws RecognitionException {
		
		TTAAST define_item_AST_in = (TTAAST)_t;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case DEFINE_SOCKET:
		{
			define_socket(_t);
			_t = _retTree;
			break;
		}
		case DEFINE_GENERIC:
		{
			define_generic(_t);
			_t = _retTree;
			break;
		}
		case DEFINE_EXPORT:
		{
			define_export(_t);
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
	 * Consumes instruction/delta pairs. The loop tests only for SHORT_TRACE_OP_LINE and then calls
	 * delta_line() unconditionally, so each op line must be followed directly by a
	 * SHORT_TRACE_DELTA_LINE. An op line that comes last hands ASTNULL to delta_line(), and
	 * match() throws.
	 */
	public final void shorttracefile(AST _t) throws RecognitionException {
		
		TTAAST shorttracefile_AST_in = (TTAAST)_t;
		
		AST __t92 = _t;
		TTAAST tmp49_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_FILE);
		_t = _t.getFirstChild();
		{ // ( ... )*
		for (;;) {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==SHORT_TRACE_OP_LINE)) {
				instruction_line(_t);
				_t = _retTree;
				delta_line(_t);
				_t = _retTree;
			}
			else {
				break;
			}
			
		} // ( ... )*
		}
		_t = __t92;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * The first child is a literal, checked by literalConstant() but not printed, followed by zero
	 * or more ops printed through op().
	 */
	public final void instruction_line(AST _t) throws RecognitionException {
		
		TTAAST instruction_line_AST_in = (TTAAST)_t;
		
		AST __t96 = _t;
		TTAAST tmp50_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_OP_LINE);
		_t = _t.getFirstChild();
		literalConstant(_t);
		_t = _retTree;
		{ // ( ... )*
		for (;;) {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_2.member(_t.getType()))) {
				op(_t);
				_t = _retTree;
			}
			else {
				break;
			}
			
		} // ( ... )*
		}
		_t = __t96;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Walks zero or more SHORT_TRACE_DELTA children and stops at the first other type.
	 */
	public final void delta_line(AST _t) throws RecognitionException {
		
		TTAAST delta_line_AST_in = (TTAAST)_t;
		
		AST __t100 = _t;
		TTAAST tmp51_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_DELTA_LINE);
		_t = _t.getFirstChild();
		{ // ( ... )*
		for (;;) {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==SHORT_TRACE_DELTA)) {
				delta(_t);
				_t = _retTree;
			}
			else {
				break;
			}
			
		} // ( ... )*
		}
		_t = __t100;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Descends into a nested SOCKET subtree with FU_NAME and PORT children. It uses the inner
	 * saved node __t105 to climb back out, then reads the literal that follows the socket. No text
	 * is printed.
	 */
	public final void delta(AST _t) throws RecognitionException {
		
		TTAAST delta_AST_in = (TTAAST)_t;
		
		AST __t104 = _t;
		TTAAST tmp52_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_DELTA);
		_t = _t.getFirstChild();
		AST __t105 = _t;
		TTAAST tmp53_AST_in = (TTAAST)_t;
		match(_t,SOCKET);
		_t = _t.getFirstChild();
		TTAAST tmp54_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp55_AST_in = (TTAAST)_t;
		match(_t,PORT);
		_t = _t.getNextSibling();
		_t = __t105;
		_t = _t.getNextSibling();
		literalConstant(_t);
		_t = _retTree;
		_t = __t104;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	
	/**
	 * Position n holds the display name of token type n, as ANTLR's tokenNames expects; quoted
	 * entries are keyword literals.
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"DEFINE_DECL",
		"DEFINE_SOCKET",
		"DEFINE_GENERIC",
		"DEFINE_EXPORT",
		"FU_DECL",
		"FU_NAME",
		"FU_TYPE",
		"PORT",
		"OP_DECL",
		"SOCKET",
		"UNBOUND_SOCKET",
		"IMMED_SOCKET",
		"FILE",
		"BASIC_BLOCK",
		"BLOCK_LABEL",
		"OVERLAY",
		"LABEL_REF",
		"DoubleDoubleConst",
		"FloatDoubleConst",
		"LongDoubleConst",
		"IntOctalConst",
		"LongOctalConst",
		"UnsignedOctalConst",
		"IntIntConst",
		"LongIntConst",
		"UnsignedIntConst",
		"IntHexConst",
		"LongHexConst",
		"UnsignedHexConst",
		"DOT",
		"VARARGS",
		"MOV",
		"CTRL",
		"TRANSPORT_DECL",
		"CTRL_DECL",
		"MACHINE_DECL",
		"SOCKET_LIST",
		"SHORT_TRACE_FILE",
		"SHORT_TRACE_OP_LINE",
		"SHORT_TRACE_DELTA_LINE",
		"SHORT_TRACE_DELTA",
		"OP_PART",
		"FIELD_DECL",
		"SET",
		"IDLE",
		"COND_DECL",
		"MUX_DECL",
		"DATA_TRIGGER_DECL",
		"START_SUB_DECL",
		"END_SUB_DECL",
		"SUB_PROGRAM",
		"OVERLAY_DECL",
		"TESTBENCH_DECL",
		"TB_FILENAME",
		"TB_ENTITY",
		"LOR",
		"EOL",
		"ASSIGN",
		"ID",
		"ASSIGN_VHDL",
		"LPAREN",
		"COMMA",
		"RPAREN",
		"BXOR",
		"LAND",
		"LNOT",
		"MINUS",
		"\"machine\"",
		"\"fu\"",
		"\"mux\"",
		"\"field\"",
		"\"datatrigger\"",
		"\"startSub\"",
		"\"endSub\"",
		"\"overlay\"",
		"\"true\"",
		"\"false\"",
		"\"sockets\"",
		"LCURLY",
		"RCURLY",
		"\"generics\"",
		"\"exports\"",
		"\"entity\"",
		"\"testbench\"",
		"MACRO_DEF",
		"COLON",
		"\"mov\"",
		"\"ctrl\"",
		"\"set\"",
		"\"idle\"",
		"\"nop\"",
		"\"transport\"",
		"LTE",
		"\"control\"",
		"PERIOD",
		"PLUS",
		"DIV",
		"STAR",
		"CharLiteral",
		"StringLiteral",
		"QUESTION",
		"PTR",
		"LBRACKET",
		"RBRACKET",
		"EQUAL",
		"NOT_EQUAL",
		"LT",
		"GTE",
		"GT",
		"DIV_ASSIGN",
		"PLUS_ASSIGN",
		"INC",
		"MINUS_ASSIGN",
		"DEC",
		"STAR_ASSIGN",
		"MOD",
		"MOD_ASSIGN",
		"RSHIFT",
		"RSHIFT_ASSIGN",
		"LSHIFT",
		"LSHIFT_ASSIGN",
		"BAND",
		"BAND_ASSIGN",
		"BNOT",
		"BOR",
		"BOR_ASSIGN",
		"BXOR_ASSIGN",
		"Whitespace",
		"Comment",
		"SL_COMMENT",
		"ASM_SL_COMMENT",
		"CPP_SL",
		"Escape",
		"Digit",
		"LongSuffix",
		"UnsignedSuffix",
		"FloatSuffix",
		"Exponent",
		"Number"
	};
	
	/**
	 * Builds the words of _tokenSet_0, the set file(), sub_program() and overlay() use to decide
	 * whether a child starts another line. A type is in the set when BitSet.member finds its bit
	 * set.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = { 143060618986787088L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	/**
	 * Builds the words of _tokenSet_1, the set fu_decl(), field_decl(), machine_decl() and
	 * mux_decl() use to decide whether another trailing constant follows.
	 */
	private static final long[] mk_tokenSet_1() {
		long[] data = { 4611686027016273920L, 824633720832L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	/**
	 * Builds the words of _tokenSet_2, the set op_part() and instruction_line() use to decide
	 * whether the next child is passed to op().
	 */
	private static final long[] mk_tokenSet_2() {
		long[] data = { 422315544281088L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	
	}
