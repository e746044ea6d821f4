/*
 * Walks an already built tree of TTAAST nodes, with one method per node shape, checking each
 * subtree against its expected layout and throwing RecognitionException where it does not fit.
 * Each method takes the node to match, steps into its children, then moves back to that node and
 * leaves its next sibling in _retTree; every call site reads _retTree before the next match. Only
 * the define path has an effect: define_decl creates a UserDefinedInstanceFactory named by a
 * FU_TYPE node, define_socket, define_generic and define_export add to it, and register runs once
 * all items are read. Every other method only checks the tree's shape.
 */
package com.torrazo.etc.tta.parse;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import com.torrazo.etc.tta.fulib.UserDefinedInstanceFactory;

/**
 * Token type constants come in through the implemented interface, so the case labels and match
 * calls below use bare names.
 */
public class TTAAsmGrammar_DefineFU extends TreeParser       implements TTAAsmGrammar_DefineFUTokenTypes
 {

    public boolean verbose = false;
    /**
     * Factory for the define block being walked. It is set only from the start of define_decl
     * until its register call. The define item methods call it with no null check, so they work
     * only when reached through define_decl.
     */
    private UserDefinedInstanceFactory factory = null;

/**
 * Installs the name table so that match errors can show token names instead of bare numbers.
 */
public TTAAsmGrammar_DefineFU() {
	tokenNames = _tokenNames;
}

	public final void define_decl(AST _t) throws RecognitionException {
		
		TTAAST define_decl_AST_in = (TTAAST)_t;
		TTAAST n = null;
		
		// Saves the DEFINE_DECL node so the walk can return to it after the children and then move
		// on to its sibling.
		AST __t4 = _t;
		TTAAST tmp1_AST_in = (TTAAST)_t;
		match(_t,DEFINE_DECL);
		_t = _t.getFirstChild();
		n = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		
		// The FU_TYPE text names the new factory. It must exist before the loop, because each item
		// adds to it.
		factory = new UserDefinedInstanceFactory(n.getText());
		
		
		{
		_loop6:
		do {
			if (_t==null) _t=ASTNULL;
			// One range test accepts any of the three define kinds, which sit side by side in
			// _tokenNames. The first node outside the range ends the loop, and a block with zero
			// items is allowed.
			if (((_t.getType() >= DEFINE_SOCKET && _t.getType() <= DEFINE_EXPORT))) {
				define_item(_t);
				_t = _retTree;
			}
			else {
				break _loop6;
			}
			
		} while (true);
		}
		
		// Runs only after all items have been added. If an item throws, this call and the reset
		// below are skipped, and factory keeps the partial instance until the next define_decl
		// replaces it.
		factory.register();
		
		// Clearing it closes the window in which define items may be walked.
		factory = null;
		// Returns to the saved DEFINE_DECL node and hands its next sibling back through _retTree.
		_t = __t4;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Picks the define method by the current node type, and any other type throws
	 * NoViableAltException. The null check swaps in ASTNULL so that getType works at the end of a
	 * child list.
	 */
	public final void define_item(AST _t) throws RecognitionException {
		
		TTAAST define_item_AST_in = (TTAAST)_t;
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case DEFINE_SOCKET:
		{
			{
			define_socket(_t);
			_t = _retTree;
			}
			break;
		}
		case DEFINE_GENERIC:
		{
			{
			define_generic(_t);
			_t = _retTree;
			}
			break;
		}
		case DEFINE_EXPORT:
		{
			{
			define_export(_t);
			_t = _retTree;
			}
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
	 * Reads one ID child and adds its text as a generic of the current factory. Any children after
	 * the ID are never checked, because the walk jumps back to the saved DEFINE_GENERIC node.
	 */
	public final void define_generic(AST _t) throws RecognitionException {
		
		TTAAST define_generic_AST_in = (TTAAST)_t;
		TTAAST n = null;
		
		AST __t10 = _t;
		TTAAST tmp2_AST_in = (TTAAST)_t;
		match(_t,DEFINE_GENERIC);
		_t = _t.getFirstChild();
		n = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t10;
		_t = _t.getNextSibling();
		
		// Runs after the tree position has been restored, so it does not affect the walk. factory
		// must be set by the enclosing define_decl.
		factory.addGeneric(n.getText());
		
		_retTree = _t;
	}
	
	/**
	 * Expects an ID followed by three constants, and adds a socket built from the name, two flags
	 * taken from the first and third constants, and the middle constant's text.
	 */
	public final void define_socket(AST _t) throws RecognitionException {
		
		TTAAST define_socket_AST_in = (TTAAST)_t;
		TTAAST n = null;
		TTAAST d = null;
		TTAAST w = null;
		TTAAST t = null;
		
		AST __t8 = _t;
		TTAAST tmp3_AST_in = (TTAAST)_t;
		match(_t,DEFINE_SOCKET);
		_t = _t.getFirstChild();
		n = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		// Each constant node is captured before constant moves past it. At the end of the child
		// list _t is ASTNULL, so the capture becomes null and constant then throws, because
		// ASTNULL's type matches none of its cases.
		d = (_t == ASTNULL) ? null : (TTAAST)_t;
		constant(_t);
		_t = _retTree;
		w = (_t == ASTNULL) ? null : (TTAAST)_t;
		constant(_t);
		_t = _retTree;
		t = (_t == ASTNULL) ? null : (TTAAST)_t;
		constant(_t);
		_t = _retTree;
		_t = __t8;
		_t = _t.getNextSibling();
		
		// Integer.parseInt turns the first and third texts into flags: "0" gives false, while "1"
		// or "4" gives true. Text that is not a plain decimal int, such as a hex literal, a label
		// or an ID, makes parseInt throw NumberFormatException. The middle value is passed on as
		// raw text.
		factory.addSocket(n.getText(),
		  Integer.parseInt(d.getText()) != 0, w.getText(), 
		  Integer.parseInt(t.getText()) != 0);
		
		_retTree = _t;
	}
	
	/**
	 * Accepts a label reference, any literal kind or an ID, and consumes exactly one node without
	 * reading its text. Callers that need the value capture the node before calling.
	 */
	public final void constant(AST _t) throws RecognitionException {
		
		TTAAST constant_AST_in = (TTAAST)_t;
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case LABEL_REF:
		{
			{
			TTAAST tmp4_AST_in = (TTAAST)_t;
			match(_t,LABEL_REF);
			_t = _t.getNextSibling();
			}
			break;
		}
		// Every literal kind goes on to literalConstant, which checks the same kinds again one by
		// one.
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
		case CharLiteral:
		case StringLiteral:
		{
			{
			literalConstant(_t);
			_t = _retTree;
			}
			break;
		}
		case ID:
		{
			{
			TTAAST tmp5_AST_in = (TTAAST)_t;
			match(_t,ID);
			_t = _t.getNextSibling();
			}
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
	 * Same layout as define_socket, an ID and then three constants. Only the first constant
	 * becomes a flag; the second and third reach addExport as text.
	 */
	public final void define_export(AST _t) throws RecognitionException {
		
		TTAAST define_export_AST_in = (TTAAST)_t;
		TTAAST n = null;
		TTAAST d = null;
		TTAAST w = null;
		TTAAST c = null;
		
		AST __t12 = _t;
		TTAAST tmp6_AST_in = (TTAAST)_t;
		match(_t,DEFINE_EXPORT);
		_t = _t.getFirstChild();
		n = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		d = (_t == ASTNULL) ? null : (TTAAST)_t;
		constant(_t);
		_t = _retTree;
		w = (_t == ASTNULL) ? null : (TTAAST)_t;
		constant(_t);
		_t = _retTree;
		c = (_t == ASTNULL) ? null : (TTAAST)_t;
		constant(_t);
		_t = _retTree;
		_t = __t12;
		_t = _t.getNextSibling();
		
		// d follows the same parseInt rule as in define_socket, so nonzero decimal text means
		// true.
		factory.addExport(n.getText(),
			      Integer.parseInt(d.getText()) != 0,
			      w.getText(), c.getText());
		
		_retTree = _t;
	}
	
	/**
	 * Matches the FILE root and walks its children with line until one has a type outside
	 * _tokenSet_0. Any children after that one are skipped, because the walk returns to the FILE
	 * node.
	 */
	public final void file(AST _t) throws RecognitionException {
		
		TTAAST file_AST_in = (TTAAST)_t;
		AST __t15 = _t;
		TTAAST tmp7_AST_in = (TTAAST)_t;
		match(_t,FILE);
		_t = _t.getFirstChild();
		{
		_loop17:
		do {
			if (_t==null) _t=ASTNULL;
			if (_tokenSet_0.member(_t.getType())) {
				line(_t);
				_t = _retTree;
			}
			else {
				break _loop17;
			}
			
		} while (true);
		}
		_t = __t15;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Sends one statement to its method by node type. sub_program and overlay call line again for
	 * their own children, so those blocks can nest to any depth.
	 */
	public final void line(AST _t) throws RecognitionException {
		
		TTAAST line_AST_in = (TTAAST)_t;
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case DEFINE_DECL:
		{
			{
			define_decl(_t);
			_t = _retTree;
			}
			break;
		}
		case FU_DECL:
		{
			{
			fu_decl(_t);
			_t = _retTree;
			}
			break;
		}
		case FIELD_DECL:
		{
			{
			field_decl(_t);
			_t = _retTree;
			}
			break;
		}
		case MUX_DECL:
		{
			{
			mux_decl(_t);
			_t = _retTree;
			}
			break;
		}
		case DATA_TRIGGER_DECL:
		{
			{
			data_trigger_decl(_t);
			_t = _retTree;
			}
			break;
		}
		case CTRL_DECL:
		{
			{
			control_decl(_t);
			_t = _retTree;
			}
			break;
		}
		case TRANSPORT_DECL:
		{
			{
			transport_decl(_t);
			_t = _retTree;
			}
			break;
		}
		case MACHINE_DECL:
		{
			{
			machine_decl(_t);
			_t = _retTree;
			}
			break;
		}
		case TESTBENCH_DECL:
		{
			{
			testbench_decl(_t);
			_t = _retTree;
			}
			break;
		}
		case OP_DECL:
		{
			{
			op_decl(_t);
			_t = _retTree;
			}
			break;
		}
		case OVERLAY:
		{
			{
			overlay(_t);
			_t = _retTree;
			}
			break;
		}
		case OVERLAY_DECL:
		{
			{
			overlay_decl(_t);
			_t = _retTree;
			}
			break;
		}
		case BLOCK_LABEL:
		{
			{
			label_decl(_t);
			_t = _retTree;
			}
			break;
		}
		case BASIC_BLOCK:
		{
			{
			basic_block(_t);
			_t = _retTree;
			}
			break;
		}
		case SUB_PROGRAM:
		{
			{
			sub_program(_t);
			_t = _retTree;
			}
			break;
		}
		case START_SUB_DECL:
		{
			{
			start_sub_decl(_t);
			_t = _retTree;
			}
			break;
		}
		case END_SUB_DECL:
		{
			{
			end_sub_decl(_t);
			_t = _retTree;
			}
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
	 * Checks a FU_NAME, then a FU_TYPE, then a run of constants that stops at the first node whose
	 * type is not in _tokenSet_1. An empty run is allowed, and no value is recorded.
	 */
	public final void machine_decl(AST _t) throws RecognitionException {
		
		TTAAST machine_decl_AST_in = (TTAAST)_t;
		AST __t44 = _t;
		TTAAST tmp8_AST_in = (TTAAST)_t;
		match(_t,MACHINE_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp9_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp10_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
		_loop46:
		do {
			if (_t==null) _t=ASTNULL;
			if (_tokenSet_1.member(_t.getType())) {
				constant(_t);
				_t = _retTree;
			}
			else {
				break _loop46;
			}
			
		} while (true);
		}
		_t = __t44;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Requires TB_ENTITY and then TB_FILENAME, in that order, and reads the text of neither.
	 */
	public final void testbench_decl(AST _t) throws RecognitionException {
		
		TTAAST testbench_decl_AST_in = (TTAAST)_t;
		AST __t60 = _t;
		TTAAST tmp11_AST_in = (TTAAST)_t;
		match(_t,TESTBENCH_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp12_AST_in = (TTAAST)_t;
		match(_t,TB_ENTITY);
		_t = _t.getNextSibling();
		TTAAST tmp13_AST_in = (TTAAST)_t;
		match(_t,TB_FILENAME);
		_t = _t.getNextSibling();
		_t = __t60;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Same shape as machine_decl under a FU_DECL root: the values are checked but nothing is kept.
	 */
	public final void fu_decl(AST _t) throws RecognitionException {
		
		TTAAST fu_decl_AST_in = (TTAAST)_t;
		AST __t35 = _t;
		TTAAST tmp14_AST_in = (TTAAST)_t;
		match(_t,FU_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp15_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp16_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
		_loop37:
		do {
			if (_t==null) _t=ASTNULL;
			if (_tokenSet_1.member(_t.getType())) {
				constant(_t);
				_t = _retTree;
			}
			else {
				break _loop37;
			}
			
		} while (true);
		}
		_t = __t35;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Same shape as fu_decl, under a FIELD_DECL root.
	 */
	public final void field_decl(AST _t) throws RecognitionException {
		
		TTAAST field_decl_AST_in = (TTAAST)_t;
		AST __t51 = _t;
		TTAAST tmp17_AST_in = (TTAAST)_t;
		match(_t,FIELD_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp18_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp19_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
		_loop53:
		do {
			if (_t==null) _t=ASTNULL;
			if (_tokenSet_1.member(_t.getType())) {
				constant(_t);
				_t = _retTree;
			}
			else {
				break _loop53;
			}
			
		} while (true);
		}
		_t = __t51;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Same shape as fu_decl, under a MUX_DECL root.
	 */
	public final void mux_decl(AST _t) throws RecognitionException {
		
		TTAAST mux_decl_AST_in = (TTAAST)_t;
		AST __t55 = _t;
		TTAAST tmp20_AST_in = (TTAAST)_t;
		match(_t,MUX_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp21_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp22_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
		_loop57:
		do {
			if (_t==null) _t=ASTNULL;
			if (_tokenSet_1.member(_t.getType())) {
				constant(_t);
				_t = _retTree;
			}
			else {
				break _loop57;
			}
			
		} while (true);
		}
		_t = __t55;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * A PORT node followed by exactly one socket, which may have any of the three socket shapes.
	 */
	public final void data_trigger_decl(AST _t) throws RecognitionException {
		
		TTAAST data_trigger_decl_AST_in = (TTAAST)_t;
		AST __t59 = _t;
		TTAAST tmp23_AST_in = (TTAAST)_t;
		match(_t,DATA_TRIGGER_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp24_AST_in = (TTAAST)_t;
		match(_t,PORT);
		_t = _t.getNextSibling();
		socket(_t);
		_t = _retTree;
		_t = __t59;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * An optional ID followed by exactly two socket lists.
	 */
	public final void transport_decl(AST _t) throws RecognitionException {
		
		TTAAST transport_decl_AST_in = (TTAAST)_t;
		AST __t42 = _t;
		TTAAST tmp25_AST_in = (TTAAST)_t;
		match(_t,TRANSPORT_DECL);
		_t = _t.getFirstChild();
		{
		if (_t==null) _t=ASTNULL;
		// SOCKET_LIST means no ID was given, so nothing is consumed and the first socket_list call
		// starts on that node. Any type other than SOCKET_LIST or ID throws.
		switch ( _t.getType()) {
		case SOCKET_LIST:
		{
			break;
		}
		case ID:
		{
			{
			TTAAST tmp26_AST_in = (TTAAST)_t;
			match(_t,ID);
			_t = _t.getNextSibling();
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		socket_list(_t);
		_t = _retTree;
		socket_list(_t);
		_t = _retTree;
		_t = __t42;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * A single socket list under CTRL_DECL.
	 */
	public final void control_decl(AST _t) throws RecognitionException {
		
		TTAAST control_decl_AST_in = (TTAAST)_t;
		AST __t40 = _t;
		TTAAST tmp27_AST_in = (TTAAST)_t;
		match(_t,CTRL_DECL);
		_t = _t.getFirstChild();
		socket_list(_t);
		_t = _retTree;
		_t = __t40;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Zero or more OP_PART children, so an OP_DECL with none is accepted.
	 */
	public final void op_decl(AST _t) throws RecognitionException {
		
		TTAAST op_decl_AST_in = (TTAAST)_t;
		AST __t33 = _t;
		TTAAST tmp28_AST_in = (TTAAST)_t;
		match(_t,OP_DECL);
		_t = _t.getFirstChild();
		{
		_loop35:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==OP_PART)) {
				op_part(_t);
				_t = _retTree;
			}
			else {
				break _loop35;
			}
			
		} while (true);
		}
		_t = __t33;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * One ID under BLOCK_LABEL. basic_block also calls this for its leading label.
	 */
	public final void label_decl(AST _t) throws RecognitionException {
		
		TTAAST label_decl_AST_in = (TTAAST)_t;
		AST __t28 = _t;
		TTAAST tmp29_AST_in = (TTAAST)_t;
		match(_t,BLOCK_LABEL);
		_t = _t.getFirstChild();
		TTAAST tmp30_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t28;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Three IDs in a row. The text of none of them is read.
	 */
	public final void start_sub_decl(AST _t) throws RecognitionException {
		
		TTAAST start_sub_decl_AST_in = (TTAAST)_t;
		AST __t66 = _t;
		TTAAST tmp31_AST_in = (TTAAST)_t;
		match(_t,START_SUB_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp32_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		TTAAST tmp33_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		TTAAST tmp34_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t66;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * A single ID under END_SUB_DECL.
	 */
	public final void end_sub_decl(AST _t) throws RecognitionException {
		
		TTAAST end_sub_decl_AST_in = (TTAAST)_t;
		AST __t68 = _t;
		TTAAST tmp35_AST_in = (TTAAST)_t;
		match(_t,END_SUB_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp36_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t68;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * The first child must be a BLOCK_LABEL, so a block without a label throws from match. Any
	 * number of OP_DECL nodes may follow it.
	 */
	public final void basic_block(AST _t) throws RecognitionException {
		
		TTAAST basic_block_AST_in = (TTAAST)_t;
		AST __t31 = _t;
		TTAAST tmp37_AST_in = (TTAAST)_t;
		match(_t,BASIC_BLOCK);
		_t = _t.getFirstChild();
		label_decl(_t);
		_t = _retTree;
		{
		_loop33:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==OP_DECL)) {
				op_decl(_t);
				_t = _retTree;
			}
			else {
				break _loop33;
			}
			
		} while (true);
		}
		_t = __t31;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Three IDs, then statements walked through line, which lets a sub program hold blocks,
	 * overlays or further sub programs.
	 */
	public final void sub_program(AST _t) throws RecognitionException {
		
		TTAAST sub_program_AST_in = (TTAAST)_t;
		AST __t63 = _t;
		TTAAST tmp38_AST_in = (TTAAST)_t;
		match(_t,SUB_PROGRAM);
		_t = _t.getFirstChild();
		TTAAST tmp39_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		TTAAST tmp40_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		TTAAST tmp41_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		{
		_loop65:
		do {
			if (_t==null) _t=ASTNULL;
			if (_tokenSet_0.member(_t.getType())) {
				line(_t);
				_t = _retTree;
			}
			else {
				break _loop65;
			}
			
		} while (true);
		}
		_t = __t63;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * A single ID under OVERLAY_DECL.
	 */
	public final void overlay_decl(AST _t) throws RecognitionException {
		
		TTAAST overlay_decl_AST_in = (TTAAST)_t;
		AST __t70 = _t;
		TTAAST tmp42_AST_in = (TTAAST)_t;
		match(_t,OVERLAY_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp43_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t70;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * An ID, then statements walked in the same way as the body of a sub program.
	 */
	public final void overlay(AST _t) throws RecognitionException {
		
		TTAAST overlay_AST_in = (TTAAST)_t;
		AST __t72 = _t;
		TTAAST tmp44_AST_in = (TTAAST)_t;
		match(_t,OVERLAY);
		_t = _t.getFirstChild();
		TTAAST tmp45_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		{
		_loop74:
		do {
			if (_t==null) _t=ASTNULL;
			if (_tokenSet_0.member(_t.getType())) {
				line(_t);
				_t = _retTree;
			}
			else {
				break _loop74;
			}
			
		} while (true);
		}
		_t = __t72;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Walks a run of sockets and requires at least one of them.
	 */
	public final void socket_list(AST _t) throws RecognitionException {
		
		TTAAST socket_list_AST_in = (TTAAST)_t;
		AST __t38 = _t;
		TTAAST tmp46_AST_in = (TTAAST)_t;
		match(_t,SOCKET_LIST);
		_t = _t.getFirstChild();
		int _cnt39=0;
		{
		_loop39:
		do {
			if (_t==null) _t=ASTNULL;
			// SOCKET, UNBOUND_SOCKET and IMMED_SOCKET sit side by side in _tokenNames, so one
			// range test covers all three.
			if (((_t.getType() >= SOCKET && _t.getType() <= IMMED_SOCKET))) {
				socket(_t);
				_t = _retTree;
			}
			else {
				break _loop39;
			}
			
			_cnt39++;
		} while (true);
		}
		// _cnt39 counts the sockets read. An empty SOCKET_LIST fails here with
		// NoViableAltException on the node that stopped the loop.
		if ( _cnt39>=1 ) { }
		else {throw new NoViableAltException(_t);}
		
		_t = __t38;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Handles three shapes: a bound socket with FU_NAME and PORT, an unbound one with only PORT,
	 * and an immediate one with FU_NAME and a constant. Each case restores its own saved node
	 * before leaving, so the shared _retTree line gets the sibling after the socket.
	 */
	public final void socket(AST _t) throws RecognitionException {
		
		TTAAST socket_AST_in = (TTAAST)_t;
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case SOCKET:
		{
			AST __t48 = _t;
			TTAAST tmp47_AST_in = (TTAAST)_t;
			match(_t,SOCKET);
			_t = _t.getFirstChild();
			TTAAST tmp48_AST_in = (TTAAST)_t;
			match(_t,FU_NAME);
			_t = _t.getNextSibling();
			TTAAST tmp49_AST_in = (TTAAST)_t;
			match(_t,PORT);
			_t = _t.getNextSibling();
			_t = __t48;
			_t = _t.getNextSibling();
			break;
		}
		case UNBOUND_SOCKET:
		{
			AST __t49 = _t;
			TTAAST tmp50_AST_in = (TTAAST)_t;
			match(_t,UNBOUND_SOCKET);
			_t = _t.getFirstChild();
			TTAAST tmp51_AST_in = (TTAAST)_t;
			match(_t,PORT);
			_t = _t.getNextSibling();
			_t = __t49;
			_t = _t.getNextSibling();
			break;
		}
		case IMMED_SOCKET:
		{
			AST __t50 = _t;
			TTAAST tmp52_AST_in = (TTAAST)_t;
			match(_t,IMMED_SOCKET);
			_t = _t.getFirstChild();
			TTAAST tmp53_AST_in = (TTAAST)_t;
			match(_t,FU_NAME);
			_t = _t.getNextSibling();
			constant(_t);
			_t = _retTree;
			_t = __t50;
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
	 * Walks ops while the current type is in _tokenSet_2. Zero ops is allowed.
	 */
	public final void op_part(AST _t) throws RecognitionException {
		
		TTAAST op_part_AST_in = (TTAAST)_t;
		AST __t45 = _t;
		TTAAST tmp54_AST_in = (TTAAST)_t;
		match(_t,OP_PART);
		_t = _t.getFirstChild();
		{
		_loop47:
		do {
			if (_t==null) _t=ASTNULL;
			if (_tokenSet_2.member(_t.getType())) {
				op(_t);
				_t = _retTree;
			}
			else {
				break _loop47;
			}
			
		} while (true);
		}
		_t = __t45;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Sends the node to one of the four op methods by its type, and any other type throws.
	 */
	public final void op(AST _t) throws RecognitionException {
		
		TTAAST op_AST_in = (TTAAST)_t;
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case MOV:
		{
			{
			mov_op(_t);
			_t = _retTree;
			}
			break;
		}
		case CTRL:
		{
			{
			ctrl_op(_t);
			_t = _retTree;
			}
			break;
		}
		case SET:
		{
			{
			set_op(_t);
			_t = _retTree;
			}
			break;
		}
		case IDLE:
		{
			{
			idle_op(_t);
			_t = _retTree;
			}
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
	 * Two sockets in order, and either one may have any of the three socket shapes.
	 */
	public final void mov_op(AST _t) throws RecognitionException {
		
		TTAAST mov_op_AST_in = (TTAAST)_t;
		AST __t52 = _t;
		TTAAST tmp55_AST_in = (TTAAST)_t;
		match(_t,MOV);
		_t = _t.getFirstChild();
		socket(_t);
		_t = _retTree;
		socket(_t);
		_t = _retTree;
		_t = __t52;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * A socket followed by a constant.
	 */
	public final void ctrl_op(AST _t) throws RecognitionException {
		
		TTAAST ctrl_op_AST_in = (TTAAST)_t;
		AST __t54 = _t;
		TTAAST tmp56_AST_in = (TTAAST)_t;
		match(_t,CTRL);
		_t = _t.getFirstChild();
		socket(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		_t = __t54;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Same shape as ctrl_op, under a SET root.
	 */
	public final void set_op(AST _t) throws RecognitionException {
		
		TTAAST set_op_AST_in = (TTAAST)_t;
		AST __t57 = _t;
		TTAAST tmp57_AST_in = (TTAAST)_t;
		match(_t,SET);
		_t = _t.getFirstChild();
		socket(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		_t = __t57;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * A single socket under IDLE.
	 */
	public final void idle_op(AST _t) throws RecognitionException {
		
		TTAAST idle_op_AST_in = (TTAAST)_t;
		AST __t61 = _t;
		TTAAST tmp58_AST_in = (TTAAST)_t;
		match(_t,IDLE);
		_t = _t.getFirstChild();
		socket(_t);
		_t = _retTree;
		_t = __t61;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches one literal node of any of the fourteen kinds listed below and skips it. The text is
	 * not turned into a value here.
	 */
	public final void literalConstant(AST _t) throws RecognitionException {
		
		TTAAST literalConstant_AST_in = (TTAAST)_t;
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case IntIntConst:
		{
			{
			TTAAST tmp59_AST_in = (TTAAST)_t;
			match(_t,IntIntConst);
			_t = _t.getNextSibling();
			}
			break;
		}
		case LongIntConst:
		{
			{
			TTAAST tmp60_AST_in = (TTAAST)_t;
			match(_t,LongIntConst);
			_t = _t.getNextSibling();
			}
			break;
		}
		case UnsignedIntConst:
		{
			{
			TTAAST tmp61_AST_in = (TTAAST)_t;
			match(_t,UnsignedIntConst);
			_t = _t.getNextSibling();
			}
			break;
		}
		case IntOctalConst:
		{
			{
			TTAAST tmp62_AST_in = (TTAAST)_t;
			match(_t,IntOctalConst);
			_t = _t.getNextSibling();
			}
			break;
		}
		case LongOctalConst:
		{
			{
			TTAAST tmp63_AST_in = (TTAAST)_t;
			match(_t,LongOctalConst);
			_t = _t.getNextSibling();
			}
			break;
		}
		case UnsignedOctalConst:
		{
			{
			TTAAST tmp64_AST_in = (TTAAST)_t;
			match(_t,UnsignedOctalConst);
			_t = _t.getNextSibling();
			}
			break;
		}
		case IntHexConst:
		{
			{
			TTAAST tmp65_AST_in = (TTAAST)_t;
			match(_t,IntHexConst);
			_t = _t.getNextSibling();
			}
			break;
		}
		case LongHexConst:
		{
			{
			TTAAST tmp66_AST_in = (TTAAST)_t;
			match(_t,LongHexConst);
			_t = _t.getNextSibling();
			}
			break;
		}
		case UnsignedHexConst:
		{
			{
			TTAAST tmp67_AST_in = (TTAAST)_t;
			match(_t,UnsignedHexConst);
			_t = _t.getNextSibling();
			}
			break;
		}
		case DoubleDoubleConst:
		{
			{
			TTAAST tmp68_AST_in = (TTAAST)_t;
			match(_t,DoubleDoubleConst);
			_t = _t.getNextSibling();
			}
			break;
		}
		case FloatDoubleConst:
		{
			{
			TTAAST tmp69_AST_in = (TTAAST)_t;
			match(_t,FloatDoubleConst);
			_t = _t.getNextSibling();
			}
			break;
		}
		case LongDoubleConst:
		{
			{
			TTAAST tmp70_AST_in = (TTAAST)_t;
			match(_t,LongDoubleConst);
			_t = _t.getNextSibling();
			}
			break;
		}
		case CharLiteral:
		{
			{
			TTAAST tmp71_AST_in = (TTAAST)_t;
			match(_t,CharLiteral);
			_t = _t.getNextSibling();
			}
			break;
		}
		case StringLiteral:
		{
			{
			TTAAST tmp72_AST_in = (TTAAST)_t;
			match(_t,StringLiteral);
			_t = _t.getNextSibling();
			}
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
	 * Walks pairs of lines: each SHORT_TRACE_OP_LINE must be followed by a delta line, and if it
	 * is missing, delta_line throws from match. The loop tests only for the op line, so a delta
	 * line in first place ends the walk at once.
	 */
	public final void shorttracefile(AST _t) throws RecognitionException {
		
		TTAAST shorttracefile_AST_in = (TTAAST)_t;
		AST __t80 = _t;
		TTAAST tmp73_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_FILE);
		_t = _t.getFirstChild();
		{
		_loop82:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==SHORT_TRACE_OP_LINE)) {
				instruction_line(_t);
				_t = _retTree;
				delta_line(_t);
				_t = _retTree;
			}
			else {
				break _loop82;
			}
			
		} while (true);
		}
		_t = __t80;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * A literal first, then any number of ops taken from _tokenSet_2.
	 */
	public final void instruction_line(AST _t) throws RecognitionException {
		
		TTAAST instruction_line_AST_in = (TTAAST)_t;
		AST __t83 = _t;
		TTAAST tmp74_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_OP_LINE);
		_t = _t.getFirstChild();
		literalConstant(_t);
		_t = _retTree;
		{
		_loop85:
		do {
			if (_t==null) _t=ASTNULL;
			if (_tokenSet_2.member(_t.getType())) {
				op(_t);
				_t = _retTree;
			}
			else {
				break _loop85;
			}
			
		} while (true);
		}
		_t = __t83;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Zero or more SHORT_TRACE_DELTA children.
	 */
	public final void delta_line(AST _t) throws RecognitionException {
		
		TTAAST delta_line_AST_in = (TTAAST)_t;
		AST __t87 = _t;
		TTAAST tmp75_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_DELTA_LINE);
		_t = _t.getFirstChild();
		{
		_loop89:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==SHORT_TRACE_DELTA)) {
				delta(_t);
				_t = _retTree;
			}
			else {
				break _loop89;
			}
			
		} while (true);
		}
		_t = __t87;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches the SOCKET subtree inline here rather than through socket, so only the bound FU_NAME
	 * and PORT shape is accepted. One literal then follows, and a label or ID is not allowed
	 * there.
	 */
	public final void delta(AST _t) throws RecognitionException {
		
		TTAAST delta_AST_in = (TTAAST)_t;
		AST __t91 = _t;
		TTAAST tmp76_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_DELTA);
		_t = _t.getFirstChild();
		{
		// Saves the inner SOCKET node so the walk can step past it to the literal.
		AST __t93 = _t;
		TTAAST tmp77_AST_in = (TTAAST)_t;
		match(_t,SOCKET);
		_t = _t.getFirstChild();
		TTAAST tmp78_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp79_AST_in = (TTAAST)_t;
		match(_t,PORT);
		_t = _t.getNextSibling();
		_t = __t93;
		_t = _t.getNextSibling();
		}
		literalConstant(_t);
		_t = _retTree;
		_t = __t91;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	
	/**
	 * Names indexed by token type, handed to the parser in the constructor so errors can show
	 * them.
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
	 * Each mk_tokenSet method packs a set of token types into 64-bit words for BitSet, and
	 * member(type) tests the bit for that type.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = { 143060618986787088L, 0L, 0L};
		return data;
	}
	/**
	 * Decides in file, sub_program and overlay whether the next child is walked with line.
	 */
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	private static final long[] mk_tokenSet_1() {
		long[] data = { 4611686027016273920L, 824633720832L, 0L, 0L};
		return data;
	}
	/**
	 * Decides in machine_decl, fu_decl, field_decl and mux_decl whether one more constant is
	 * walked.
	 */
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	private static final long[] mk_tokenSet_2() {
		long[] data = { 422315544281088L, 0L, 0L};
		return data;
	}
	/**
	 * Decides in op_part and instruction_line whether the next child is walked with op.
	 */
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	
	}
