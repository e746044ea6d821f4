/*
 * Checks that an ANTLR 2 abstract syntax tree has the node shape the assembler grammar expects,
 * without building or changing anything. It has two entry rules: file for program trees and
 * shorttracefile for trace trees. Each rule matches its root with match(), steps into the first
 * child, consumes the children in order, then returns to the saved root and moves to its next
 * sibling. The rule leaves that position in the inherited _retTree field, and every caller reads
 * _retTree right after the call returns. A node of the wrong type, or a missing node, ends the
 * walk with a RecognitionException.
 */
package com.torrazo.etc.tta.parse;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

/**
 * Walks the tree using the token type constants from TTAAsmGrammarTokenTypes, and each rule casts
 * the current node to TTAAST, so every node in the tree must be a TTAAST or the cast throws
 * ClassCastException.
 */
public class TTAAsmGrammar extends antlr.TreeParser       implements TTAAsmGrammarTokenTypes
 {
/**
 * Installs the name table so that error messages from the inherited TreeParser can show token
 * names instead of bare type numbers.
 */
public TTAAsmGrammar() {
	tokenNames = _tokenNames;
}

	/**
	 * Top-level rule for a program tree: a FILE root whose children are zero or more lines, so a
	 * FILE with no children is accepted.
	 */
	public final void file(AST _t) throws RecognitionException {
		
		TTAAST file_AST_in = (TTAAST)_t;
		
		// Saves the root so the walk can come back to it after the child loop and move on to its
		// sibling.
		AST __t100 = _t;
		TTAAST tmp1_AST_in = (TTAAST)_t;
		match(_t,FILE);
		_t = _t.getFirstChild();
		{
		_loop102:
		do {
			// Replacing null with ASTNULL lets getType() be called at the end of the child list
			// without a NullPointerException, and the loop then ends because that type is outside
			// the set.
			if (_t==null) _t=ASTNULL;
			// _tokenSet_0 is the set of child types that can start a line, and the same set guards
			// the line loops in sub_program and overlay.
			if ((_tokenSet_0.member(_t.getType()))) {
				line(_t);
				_t = _retTree;
			}
			else {
				break _loop102;
			}
			
		} while (true);
		}
		// Restores the saved root; without this step _t would point somewhere inside the children
		// and the next sibling taken would be wrong.
		_t = __t100;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Dispatches one top-level or nested item to its rule by the node's type, then passes that
	 * rule's _retTree on as its own. sub_program and overlay call back into this method, so items
	 * can nest to any depth.
	 */
	public final void line(AST _t) throws RecognitionException {
		
		TTAAST line_AST_in = (TTAAST)_t;
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case DEFINE_DECL:
		{
			define_decl(_t);
			_t = _retTree;
			break;
		}
		case FU_DECL:
		{
			fu_decl(_t);
			_t = _retTree;
			break;
		}
		case OP_DECL:
		{
			op_decl(_t);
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
		case BASIC_BLOCK:
		{
			basic_block(_t);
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
		case TRANSPORT_DECL:
		{
			transport_decl(_t);
			_t = _retTree;
			break;
		}
		default:
		{
			// Any type without a case, including the ASTNULL end marker, is rejected here.
			throw new NoViableAltException(_t);
		}
		}
		_retTree = _t;
	}
	
	/**
	 * A machine declaration needs an FU_NAME child followed by zero or more MD_STAGE children.
	 */
	public final void machine_decl(AST _t) throws RecognitionException {
		
		TTAAST machine_decl_AST_in = (TTAAST)_t;
		
		AST __t106 = _t;
		TTAAST tmp2_AST_in = (TTAAST)_t;
		match(_t,MACHINE_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp3_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		{
		_loop108:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==MD_STAGE)) {
				TTAAST tmp4_AST_in = (TTAAST)_t;
				match(_t,MD_STAGE);
				_t = _t.getNextSibling();
			}
			else {
				break _loop108;
			}
			
		} while (true);
		}
		_t = __t106;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * A testbench must have TB_ENTITY and then TB_FILENAME, in that order. Either one missing
	 * makes match() throw, and any children after those two are not examined.
	 */
	public final void testbench_decl(AST _t) throws RecognitionException {
		
		TTAAST testbench_decl_AST_in = (TTAAST)_t;
		
		AST __t97 = _t;
		TTAAST tmp5_AST_in = (TTAAST)_t;
		match(_t,TESTBENCH_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp6_AST_in = (TTAAST)_t;
		match(_t,TB_ENTITY);
		_t = _t.getNextSibling();
		TTAAST tmp7_AST_in = (TTAAST)_t;
		match(_t,TB_FILENAME);
		_t = _t.getNextSibling();
		_t = __t97;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Needs an FU_TYPE child, then zero or more definition items.
	 */
	public final void define_decl(AST _t) throws RecognitionException {
		
		TTAAST define_decl_AST_in = (TTAAST)_t;
		
		AST __t111 = _t;
		TTAAST tmp8_AST_in = (TTAAST)_t;
		match(_t,DEFINE_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp9_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
		_loop113:
		do {
			if (_t==null) _t=ASTNULL;
			// The _tokenNames table lists DEFINE_BASE through DEFINE_FILE one after another, the
			// same six types that define_item dispatches on, so this range test depends on those
			// constants staying contiguous.
			if (((_t.getType() >= DEFINE_BASE && _t.getType() <= DEFINE_FILE))) {
				define_item(_t);
				_t = _retTree;
			}
			else {
				break _loop113;
			}
			
		} while (true);
		}
		_t = __t111;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * An FU_NAME, then an FU_TYPE, then zero or more constants chosen through _tokenSet_1.
	 * field_decl and mux_decl check exactly the same shape under their own root types.
	 */
	public final void fu_decl(AST _t) throws RecognitionException {
		
		TTAAST fu_decl_AST_in = (TTAAST)_t;
		
		AST __t117 = _t;
		TTAAST tmp10_AST_in = (TTAAST)_t;
		match(_t,FU_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp11_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp12_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
		_loop119:
		do {
			if (_t==null) _t=ASTNULL;
			// _tokenSet_1 holds the types that constant() accepts. A child outside the set ends
			// the list quietly instead of raising an error.
			if ((_tokenSet_1.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
			}
			else {
				break _loop119;
			}
			
		} while (true);
		}
		_t = __t117;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void field_decl(AST _t) throws RecognitionException {
		
		TTAAST field_decl_AST_in = (TTAAST)_t;
		
		AST __t135 = _t;
		TTAAST tmp13_AST_in = (TTAAST)_t;
		match(_t,FIELD_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp14_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp15_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
		_loop137:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
			}
			else {
				break _loop137;
			}
			
		} while (true);
		}
		_t = __t135;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void mux_decl(AST _t) throws RecognitionException {
		
		TTAAST mux_decl_AST_in = (TTAAST)_t;
		
		AST __t140 = _t;
		TTAAST tmp16_AST_in = (TTAAST)_t;
		match(_t,MUX_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp17_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp18_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
		_loop142:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
			}
			else {
				break _loop142;
			}
			
		} while (true);
		}
		_t = __t140;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * A PORT child followed by exactly one socket, in either plain or immediate form.
	 */
	public final void data_trigger_decl(AST _t) throws RecognitionException {
		
		TTAAST data_trigger_decl_AST_in = (TTAAST)_t;
		
		AST __t145 = _t;
		TTAAST tmp19_AST_in = (TTAAST)_t;
		match(_t,DATA_TRIGGER_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp20_AST_in = (TTAAST)_t;
		match(_t,PORT);
		_t = _t.getNextSibling();
		socket(_t);
		_t = _retTree;
		_t = __t145;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Checks four parts in order: an optional leading ID, a required socket, a required
	 * SOCKET_LIST subtree, and an optional trailing socket.
	 */
	public final void transport_decl(AST _t) throws RecognitionException {
		
		TTAAST transport_decl_AST_in = (TTAAST)_t;
		
		AST __t148 = _t;
		TTAAST tmp21_AST_in = (TTAAST)_t;
		match(_t,TRANSPORT_DECL);
		_t = _t.getFirstChild();
		{
		// The ID is optional, so a socket type here skips it without consuming anything. Any other
		// type, or no child at all, throws.
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case ID:
		{
			TTAAST tmp22_AST_in = (TTAAST)_t;
			match(_t,ID);
			_t = _t.getNextSibling();
			break;
		}
		case SOCKET:
		case IMMED_SOCKET:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		socket(_t);
		_t = _retTree;
		socket_list(_t);
		_t = _retTree;
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case SOCKET:
		case IMMED_SOCKET:
		{
			socket(_t);
			_t = _retTree;
			break;
		}
		// Case 3, which the _tokenNames table names NULL_TREE_LOOKAHEAD, accepts the end of the
		// child list; this works because a null node was swapped for ASTNULL just above.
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
		_t = __t148;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * An operation is zero or more OP_PART children. op_part checks each one, and any other child
	 * ends the loop.
	 */
	public final void op_decl(AST _t) throws RecognitionException {
		
		TTAAST op_decl_AST_in = (TTAAST)_t;
		
		AST __t155 = _t;
		TTAAST tmp23_AST_in = (TTAAST)_t;
		match(_t,OP_DECL);
		_t = _t.getFirstChild();
		{
		_loop157:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==OP_PART)) {
				op_part(_t);
				_t = _retTree;
			}
			else {
				break _loop157;
			}
			
		} while (true);
		}
		_t = __t155;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * A BLOCK_LABEL whose first child is an ID. basic_block also calls this rule for its own first
	 * child.
	 */
	public final void label_decl(AST _t) throws RecognitionException {
		
		TTAAST label_decl_AST_in = (TTAAST)_t;
		
		AST __t160 = _t;
		TTAAST tmp24_AST_in = (TTAAST)_t;
		match(_t,BLOCK_LABEL);
		_t = _t.getFirstChild();
		TTAAST tmp25_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t160;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Needs exactly three ID children in a row. sub_program starts with the same three-ID prefix.
	 */
	public final void start_sub_decl(AST _t) throws RecognitionException {
		
		TTAAST start_sub_decl_AST_in = (TTAAST)_t;
		
		AST __t125 = _t;
		TTAAST tmp26_AST_in = (TTAAST)_t;
		match(_t,START_SUB_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp27_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		TTAAST tmp28_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		TTAAST tmp29_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t125;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void end_sub_decl(AST _t) throws RecognitionException {
		
		TTAAST end_sub_decl_AST_in = (TTAAST)_t;
		
		AST __t128 = _t;
		TTAAST tmp30_AST_in = (TTAAST)_t;
		match(_t,END_SUB_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp31_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t128;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * The first child must be a BLOCK_LABEL subtree, checked through label_decl, and after it come
	 * zero or more OP_DECL children. Any other child ends the block's loop.
	 */
	public final void basic_block(AST _t) throws RecognitionException {
		
		TTAAST basic_block_AST_in = (TTAAST)_t;
		
		AST __t131 = _t;
		TTAAST tmp32_AST_in = (TTAAST)_t;
		match(_t,BASIC_BLOCK);
		_t = _t.getFirstChild();
		// label_decl leaves _t on the label's sibling, so the op loop starts right after the
		// label.
		label_decl(_t);
		_t = _retTree;
		{
		_loop133:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==OP_DECL)) {
				op_decl(_t);
				_t = _retTree;
			}
			else {
				break _loop133;
			}
			
		} while (true);
		}
		_t = __t131;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * After three IDs it accepts any number of nested lines through line(). This recursion is what
	 * lets subprograms contain blocks, overlays and further subprograms.
	 */
	public final void sub_program(AST _t) throws RecognitionException {
		
		TTAAST sub_program_AST_in = (TTAAST)_t;
		
		AST __t120 = _t;
		TTAAST tmp33_AST_in = (TTAAST)_t;
		match(_t,SUB_PROGRAM);
		_t = _t.getFirstChild();
		TTAAST tmp34_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		TTAAST tmp35_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		TTAAST tmp36_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		{
		_loop122:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_0.member(_t.getType()))) {
				line(_t);
				_t = _retTree;
			}
			else {
				break _loop122;
			}
			
		} while (true);
		}
		_t = __t120;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Needs only a single ID child.
	 */
	public final void overlay_decl(AST _t) throws RecognitionException {
		
		TTAAST overlay_decl_AST_in = (TTAAST)_t;
		
		AST __t131_ = _t;
		TTAAST tmp37_AST_in = (TTAAST)_t;
		match(_t,OVERLAY_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp38_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t131_;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * A named group: an ID, then nested lines that are checked with the same line() recursion that
	 * file uses.
	 */
	public final void overlay(AST _t) throws RecognitionException {
		
		TTAAST overlay_AST_in = (TTAAST)_t;
		
		AST __t164 = _t;
		TTAAST tmp39_AST_in = (TTAAST)_t;
		match(_t,OVERLAY);
		_t = _t.getFirstChild();
		TTAAST tmp40_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		{
		_loop166:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_0.member(_t.getType()))) {
				line(_t);
				_t = _retTree;
			}
			else {
				break _loop166;
			}
			
		} while (true);
		}
		_t = __t164;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Sends a definition item to its rule by root type. The six cases match the range test in
	 * define_decl, so the default branch is reached only when this method is called directly with
	 * another type.
	 */
	public final void define_item(AST _t) throws RecognitionException {
		
		TTAAST define_item_AST_in = (TTAAST)_t;
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case DEFINE_BASE:
		{
			define_base(_t);
			_t = _retTree;
			break;
		}
		case DEFINE_GENERIC:
		{
			define_generic(_t);
			_t = _retTree;
			break;
		}
		case DEFINE_SOCKET:
		{
			define_socket(_t);
			_t = _retTree;
			break;
		}
		case DEFINE_EXPORT:
		{
			define_export(_t);
			_t = _retTree;
			break;
		}
		case DEFINE_CONTEXT:
		{
			define_context(_t);
			_t = _retTree;
			break;
		}
		case DEFINE_FILE:
		{
			define_file(_t);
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
	 * An ID followed by exactly three constants. Fewer children make constant() throw on ASTNULL,
	 * and extra children are not examined.
	 */
	public final void define_base(AST _t) throws RecognitionException {
		
		TTAAST define_base_AST_in = (TTAAST)_t;
		
		AST __t168 = _t;
		TTAAST tmp41_AST_in = (TTAAST)_t;
		match(_t,DEFINE_BASE);
		_t = _t.getFirstChild();
		TTAAST tmp42_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		_t = __t168;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void define_generic(AST _t) throws RecognitionException {
		
		TTAAST define_generic_AST_in = (TTAAST)_t;
		
		AST __t171 = _t;
		TTAAST tmp43_AST_in = (TTAAST)_t;
		match(_t,DEFINE_GENERIC);
		_t = _t.getFirstChild();
		TTAAST tmp44_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t171;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * An ID followed by exactly five constants, each of which may be a label reference, an ID or a
	 * literal.
	 */
	public final void define_socket(AST _t) throws RecognitionException {
		
		TTAAST define_socket_AST_in = (TTAAST)_t;
		
		AST __t174 = _t;
		TTAAST tmp45_AST_in = (TTAAST)_t;
		match(_t,DEFINE_SOCKET);
		_t = _t.getFirstChild();
		TTAAST tmp46_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		_t = __t174;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * The same shape as define_base, an ID plus three constants, under a DEFINE_EXPORT root.
	 */
	public final void define_export(AST _t) throws RecognitionException {
		
		TTAAST define_export_AST_in = (TTAAST)_t;
		
		AST __t179 = _t;
		TTAAST tmp47_AST_in = (TTAAST)_t;
		match(_t,DEFINE_EXPORT);
		_t = _t.getFirstChild();
		TTAAST tmp48_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		_t = __t179;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * A DEFINE_FILE root with a single ID child. define_context and define_generic check the same
	 * shape under their own roots.
	 */
	public final void define_file(AST _t) throws RecognitionException {
		
		TTAAST define_file_AST_in = (TTAAST)_t;
		
		AST __t186 = _t;
		TTAAST tmp49_AST_in = (TTAAST)_t;
		match(_t,DEFINE_FILE);
		_t = _t.getFirstChild();
		TTAAST tmp50_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t186;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void define_context(AST _t) throws RecognitionException {
		
		TTAAST define_context_AST_in = (TTAAST)_t;
		
		AST __t190 = _t;
		TTAAST tmp51_AST_in = (TTAAST)_t;
		match(_t,DEFINE_CONTEXT);
		_t = _t.getFirstChild();
		TTAAST tmp52_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t190;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Accepts one leaf node and moves to its sibling. Label references and IDs are matched here,
	 * while every literal type is passed to literalConstant, which repeats the same type list one
	 * by one.
	 */
	public final void constant(AST _t) throws RecognitionException {
		
		TTAAST constant_AST_in = (TTAAST)_t;
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case LABEL_REF:
		{
			TTAAST tmp53_AST_in = (TTAAST)_t;
			match(_t,LABEL_REF);
			_t = _t.getNextSibling();
			break;
		}
		case ID:
		{
			TTAAST tmp54_AST_in = (TTAAST)_t;
			match(_t,ID);
			_t = _t.getNextSibling();
			break;
		}
		case DoubleDoubleConst:
		case FloatDoubleConst:
		case LongDoubleConst:
		case IntOctalConst:
		case LongOctalConst:
		case UnsignedOctalConst:
		case IntIntConst:
		case LongIntConst:
		case UnsignedIntConst:
		case IntHexConst:
		case LongHexConst:
		case UnsignedHexConst:
		case StringLiteral:
		case CharLiteral:
		{
			literalConstant(_t);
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
	 * A socket takes one of two forms. SOCKET holds an FU_NAME and a PORT; IMMED_SOCKET holds an
	 * FU_NAME and a constant. Either way _t ends on the subtree's next sibling, not inside it.
	 */
	public final void socket(AST _t) throws RecognitionException {
		
		TTAAST socket_AST_in = (TTAAST)_t;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case SOCKET:
		{
			AST __t199 = _t;
			TTAAST tmp55_AST_in = (TTAAST)_t;
			match(_t,SOCKET);
			_t = _t.getFirstChild();
			TTAAST tmp56_AST_in = (TTAAST)_t;
			match(_t,FU_NAME);
			_t = _t.getNextSibling();
			TTAAST tmp57_AST_in = (TTAAST)_t;
			match(_t,PORT);
			_t = _t.getNextSibling();
			// Returns to the SOCKET node so the position given back is its sibling, which lets
			// callers such as mov_op check the next operand.
			_t = __t199;
			_t = _t.getNextSibling();
			break;
		}
		case IMMED_SOCKET:
		{
			AST __t200 = _t;
			TTAAST tmp58_AST_in = (TTAAST)_t;
			match(_t,IMMED_SOCKET);
			_t = _t.getFirstChild();
			TTAAST tmp59_AST_in = (TTAAST)_t;
			match(_t,FU_NAME);
			_t = _t.getNextSibling();
			constant(_t);
			_t = _retTree;
			_t = __t200;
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
	 * A SOCKET_LIST subtree holding zero or more sockets, so an empty list is accepted.
	 */
	public final void socket_list(AST _t) throws RecognitionException {
		
		TTAAST socket_list_AST_in = (TTAAST)_t;
		
		AST __t202 = _t;
		TTAAST tmp60_AST_in = (TTAAST)_t;
		match(_t,SOCKET_LIST);
		_t = _t.getFirstChild();
		{
		_loop204:
		do {
			if (_t==null) _t=ASTNULL;
			if (((_t.getType()==SOCKET) || (_t.getType()==IMMED_SOCKET))) {
				socket(_t);
				_t = _retTree;
			}
			else {
				break _loop204;
			}
			
		} while (true);
		}
		_t = __t202;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Each OP_PART contains zero or more moves. _tokenSet_2 is the set of types that op()
	 * dispatches on.
	 */
	public final void op_part(AST _t) throws RecognitionException {
		
		TTAAST op_part_AST_in = (TTAAST)_t;
		
		AST __t226 = _t;
		TTAAST tmp61_AST_in = (TTAAST)_t;
		match(_t,OP_PART);
		_t = _t.getFirstChild();
		{
		_loop228:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_2.member(_t.getType()))) {
				op(_t);
				_t = _retTree;
			}
			else {
				break _loop228;
			}
			
		} while (true);
		}
		_t = __t226;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Chooses the move rule by the root type: MOV, CMOV, SET or IDLE.
	 */
	public final void op(AST _t) throws RecognitionException {
		
		TTAAST op_AST_in = (TTAAST)_t;
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case MOV:
		{
			mov_op(_t);
			_t = _retTree;
			break;
		}
		case CMOV:
		{
			cmov_op(_t);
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
		_retTree = _t;
	}
	
	/**
	 * Needs exactly two sockets in order, and each one may be plain or immediate.
	 */
	public final void mov_op(AST _t) throws RecognitionException {
		
		TTAAST mov_op_AST_in = (TTAAST)_t;
		
		AST __t231 = _t;
		TTAAST tmp62_AST_in = (TTAAST)_t;
		match(_t,MOV);
		_t = _t.getFirstChild();
		socket(_t);
		_t = _retTree;
		socket(_t);
		_t = _retTree;
		_t = __t231;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Needs exactly three sockets in order, with the same check applied to each.
	 */
	public final void cmov_op(AST _t) throws RecognitionException {
		
		TTAAST cmov_op_AST_in = (TTAAST)_t;
		
		AST __t233 = _t;
		TTAAST tmp63_AST_in = (TTAAST)_t;
		match(_t,CMOV);
		_t = _t.getFirstChild();
		socket(_t);
		_t = _retTree;
		socket(_t);
		_t = _retTree;
		socket(_t);
		_t = _retTree;
		_t = __t233;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * One socket, then one constant.
	 */
	public final void set_op(AST _t) throws RecognitionException {
		
		TTAAST set_op_AST_in = (TTAAST)_t;
		
		AST __t237 = _t;
		TTAAST tmp64_AST_in = (TTAAST)_t;
		match(_t,SET);
		_t = _t.getFirstChild();
		socket(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		_t = __t237;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * A single socket operand.
	 */
	public final void idle_op(AST _t) throws RecognitionException {
		
		TTAAST idle_op_AST_in = (TTAAST)_t;
		
		AST __t239 = _t;
		TTAAST tmp65_AST_in = (TTAAST)_t;
		match(_t,IDLE);
		_t = _t.getFirstChild();
		socket(_t);
		_t = _retTree;
		_t = __t239;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Accepts exactly one literal leaf of any numeric, string or character literal type, with a
	 * separate case for each type. A non-literal node throws.
	 */
	public final void literalConstant(AST _t) throws RecognitionException {
		
		TTAAST literalConstant_AST_in = (TTAAST)_t;
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case IntOctalConst:
		{
			TTAAST tmp66_AST_in = (TTAAST)_t;
			match(_t,IntOctalConst);
			_t = _t.getNextSibling();
			break;
		}
		case IntIntConst:
		{
			TTAAST tmp67_AST_in = (TTAAST)_t;
			match(_t,IntIntConst);
			_t = _t.getNextSibling();
			break;
		}
		case IntHexConst:
		{
			TTAAST tmp68_AST_in = (TTAAST)_t;
			match(_t,IntHexConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongOctalConst:
		{
			TTAAST tmp69_AST_in = (TTAAST)_t;
			match(_t,LongOctalConst);
			_t = _t.getNextSibling();
			break;
		}
		case UnsignedOctalConst:
		{
			TTAAST tmp70_AST_in = (TTAAST)_t;
			match(_t,UnsignedOctalConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongIntConst:
		{
			TTAAST tmp71_AST_in = (TTAAST)_t;
			match(_t,LongIntConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongHexConst:
		{
			TTAAST tmp72_AST_in = (TTAAST)_t;
			match(_t,LongHexConst);
			_t = _t.getNextSibling();
			break;
		}
		case UnsignedIntConst:
		{
			TTAAST tmp73_AST_in = (TTAAST)_t;
			match(_t,UnsignedIntConst);
			_t = _t.getNextSibling();
			break;
		}
		case UnsignedHexConst:
		{
			TTAAST tmp74_AST_in = (TTAAST)_t;
			match(_t,UnsignedHexConst);
			_t = _t.getNextSibling();
			break;
		}
		case FloatDoubleConst:
		{
			TTAAST tmp75_AST_in = (TTAAST)_t;
			match(_t,FloatDoubleConst);
			_t = _t.getNextSibling();
			break;
		}
		case DoubleDoubleConst:
		{
			TTAAST tmp76_AST_in = (TTAAST)_t;
			match(_t,DoubleDoubleConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongDoubleConst:
		{
			TTAAST tmp77_AST_in = (TTAAST)_t;
			match(_t,LongDoubleConst);
			_t = _t.getNextSibling();
			break;
		}
		case StringLiteral:
		{
			TTAAST tmp78_AST_in = (TTAAST)_t;
			match(_t,StringLiteral);
			_t = _t.getNextSibling();
			break;
		}
		case CharLiteral:
		{
			TTAAST tmp79_AST_in = (TTAAST)_t;
			match(_t,CharLiteral);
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
	 * Top-level rule for a trace tree. Its children must come in pairs: every SHORT_TRACE_OP_LINE
	 * must be followed directly by a SHORT_TRACE_DELTA_LINE, or delta_line's match() throws.
	 */
	public final void shorttracefile(AST _t) throws RecognitionException {
		
		TTAAST shorttracefile_AST_in = (TTAAST)_t;
		
		AST __t247 = _t;
		TTAAST tmp80_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_FILE);
		_t = _t.getFirstChild();
		{
		_loop249:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==SHORT_TRACE_OP_LINE)) {
				instruction_line(_t);
				_t = _retTree;
				delta_line(_t);
				_t = _retTree;
			}
			else {
				break _loop249;
			}
			
		} while (true);
		}
		_t = __t247;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Starts with one literal, then zero or more moves chosen through the same _tokenSet_2 as
	 * op_part.
	 */
	public final void instruction_line(AST _t) throws RecognitionException {
		
		TTAAST instruction_line_AST_in = (TTAAST)_t;
		
		AST __t252 = _t;
		TTAAST tmp81_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_OP_LINE);
		_t = _t.getFirstChild();
		literalConstant(_t);
		_t = _retTree;
		{
		_loop254:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_2.member(_t.getType()))) {
				op(_t);
				_t = _retTree;
			}
			else {
				break _loop254;
			}
			
		} while (true);
		}
		_t = __t252;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Zero or more SHORT_TRACE_DELTA children, so a delta line with no deltas is accepted.
	 */
	public final void delta_line(AST _t) throws RecognitionException {
		
		TTAAST delta_line_AST_in = (TTAAST)_t;
		
		AST __t256 = _t;
		TTAAST tmp82_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_DELTA_LINE);
		_t = _t.getFirstChild();
		{
		_loop258:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==SHORT_TRACE_DELTA)) {
				delta(_t);
				_t = _retTree;
			}
			else {
				break _loop258;
			}
			
		} while (true);
		}
		_t = __t256;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Checks the socket inline instead of calling socket(), so only the plain SOCKET form with
	 * FU_NAME and PORT is allowed here; an IMMED_SOCKET throws. After the socket's sibling a
	 * literal must follow.
	 */
	public final void delta(AST _t) throws RecognitionException {
		
		TTAAST delta_AST_in = (TTAAST)_t;
		
		AST __t261 = _t;
		TTAAST tmp83_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_DELTA);
		_t = _t.getFirstChild();
		// Saves the nested SOCKET node so the walk can return to it and take its sibling, which is
		// where the literal is.
		AST __t262 = _t;
		TTAAST tmp84_AST_in = (TTAAST)_t;
		match(_t,SOCKET);
		_t = _t.getFirstChild();
		TTAAST tmp85_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp86_AST_in = (TTAAST)_t;
		match(_t,PORT);
		_t = _t.getNextSibling();
		_t = __t262;
		_t = _t.getNextSibling();
		literalConstant(_t);
		_t = _retTree;
		_t = __t261;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	
	/**
	 * Names indexed by token type. The constructor installs this table for use in error messages,
	 * and an entry's position must equal the value of its constant.
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"DEFINE_DECL",
		"DEFINE_BASE",
		"DEFINE_GENERIC",
		"DEFINE_SOCKET",
		"DEFINE_EXPORT",
		"DEFINE_CONTEXT",
		"DEFINE_FILE",
		"FU_DECL",
		"FU_NAME",
		"FU_TYPE",
		"PORT",
		"OP_DECL",
		"SOCKET",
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
		"CMOV",
		"TRANSPORT_DECL",
		"MACHINE_DECL",
		"MD_STAGE",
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
		"LCURLY",
		"RCURLY",
		"\"base\"",
		"\"generics\"",
		"\"sockets\"",
		"\"exports\"",
		"\"files\"",
		"\"contexts\"",
		"\"entity\"",
		"\"testbench\"",
		"MACRO_DEF",
		"COLON",
		"\"mov\"",
		"\"cmov\"",
		"\"set\"",
		"\"idle\"",
		"\"nop\"",
		"\"transport\"",
		"LTE",
		"DEFAULT_VALUE",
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
	 * Builds the word array behind _tokenSet_0. Each set bit marks a token type that can start a
	 * line.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = { 572240276923910160L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	/**
	 * Builds the words behind _tokenSet_1, the types that constant() accepts.
	 */
	private static final long[] mk_tokenSet_1() {
		long[] data = { 34355544064L, 26388279066625L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	/**
	 * Builds the words behind _tokenSet_2, the types op() dispatches on.
	 */
	private static final long[] mk_tokenSet_2() {
		long[] data = { 1689262177124352L, 0L, 0L};
		return data;
	}
	/**
	 * Shared as a static constant; the loops in op_part and instruction_line only read it.
	 */
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	
	}
