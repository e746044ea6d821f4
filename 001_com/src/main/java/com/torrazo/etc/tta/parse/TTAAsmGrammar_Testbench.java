/*
 * Walks a finished assembly syntax tree depth first, checks that each node has the expected type
 * and child shape, and keeps only the testbench entity and file name. Each rule method takes the
 * root of its subtree, matches it, steps to its first child and consumes the children in order. It
 * then jumps back to the saved root and leaves that root's next sibling in the inherited _retTree
 * field, where the caller reads where to continue. file() walks a FILE root through line(), which
 * hands each child to a rule by node type and recurses for sub-programs and overlays. A shape
 * mismatch raises a RecognitionException and ends the walk.
 */
package com.torrazo.etc.tta.parse;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import com.torrazo.etc.tta.Program;

import java.util.logging.Level;
import java.util.logging.Logger;

// ///////////////////////////////////////////////////////////////////////////
// //////////////////////////// Walker for testbench //////////////////////////
// ///////////////////////////////////////////////////////////////////////////

/*
 * Tree walker that records the testbench entity and file name found in a
 * TESTBENCH_DECL; all other nodes are only matched and skipped.
 */
public class TTAAsmGrammar_Testbench extends TreeParser implements
		TTAAsmGrammar_TestbenchTokenTypes {

	// Debugging stuff
	public boolean verbose = false;
	private Program _p;

	// Testbench stuff
	private String tbEntity = null;
	/**
	 * Set together with tbEntity by testbench_decl. Both stay null until a TESTBENCH_DECL has been
	 * walked, and a later TESTBENCH_DECL overwrites both, so the last one in walk order wins.
	 */
	private String tbFile = null;
	
	// Setup and Retrieval Methods

	// Setup Methods
	public void setProgram(Program p) {
		_p = p;
	}

	// Retrieval Methods
	public String getEntity() {
		return tbEntity;
	}

	public String getFilename() {
		return tbFile;
	}

	public TTAAsmGrammar_Testbench() {
		// TreeParser builds its error messages from tokenNames, indexed by token type, so a
		// mismatch reports names instead of bare numbers.
		tokenNames = _tokenNames;
	}

	public final void testbench_decl(AST _t) throws RecognitionException {

		TTAAST testbench_decl_AST_in = (TTAAST) _t;
		TTAAST f = null;
		TTAAST ent = null;
		TTAAST file = null;

		if (verbose)
			System.out.println("found TESTBENCH_DECL in Testbench builder");

		// The root is saved so that after its children are consumed the walk can resume at the
		// root's next sibling, not somewhere inside the subtree.
		AST __t2 = _t;
		f = _t == ASTNULL ? null : (TTAAST) _t;
		// The children must be exactly TB_ENTITY then TB_FILENAME in that order. Any further
		// children are never looked at, because the walk returns to the saved root instead of
		// checking that the child list has ended.
		match(_t, TESTBENCH_DECL);
		_t = _t.getFirstChild();
		ent = (TTAAST) _t;
		match(_t, TB_ENTITY);
		_t = _t.getNextSibling();
		file = (TTAAST) _t;
		match(_t, TB_FILENAME);
		_t = _t.getNextSibling();
		_t = __t2;
		_t = _t.getNextSibling();

		Logger _log = Logger.getLogger("com.torrazo.etc.tta");
		// Logs at FINE with ent.getLogDetails() as the record's single parameter, giving text of
		// the form "Testbench entity is X in file Y".
		_log.log(Level.FINE, "Testbench entity is " + ent.getText()
				+ " in file " + file.getText(), ent.getLogDetails());

		// Both fields are assigned only after every match above has succeeded. A malformed
		// declaration throws first and leaves any earlier values unchanged.
		tbEntity = ent.getText();
		tbFile = file.getText();
		// Hands the caller the sibling after the TESTBENCH_DECL subtree.
		_retTree = _t;
	}

	/**
	 * Consumes a FILE root and then its children through line(), one after another, until one has
	 * a type outside _tokenSet_0. That child and every child after it are skipped unchecked once
	 * the walk jumps back to the root.
	 */
	public final void file(AST _t) throws RecognitionException {

		TTAAST file_AST_in = (TTAAST) _t;

		AST __t4 = _t;
		TTAAST tmp1_AST_in = (TTAAST) _t;
		match(_t, FILE);
		_t = _t.getFirstChild();
		{ // ( ... )*
			for (;;) {
				// The end of the sibling list arrives as null. Swapping in ASTNULL lets getType()
				// be called on it, so the loop ends cleanly.
				if (_t == null)
					_t = ASTNULL;
				if ((_tokenSet_0.member(_t.getType()))) {
					line(_t);
					_t = _retTree;
				} else {
					break;
				}

			}
		} // ( ... )*
		_t = __t4;
		_t = _t.getNextSibling();
		_retTree = _t;
	}

	/**
	 * Dispatches a single node by its type to the rule for that kind of line. A type with no case
	 * raises NoViableAltException. Nested sub_program and overlay calls come back here, so a
	 * TESTBENCH_DECL at any depth still sets the testbench fields.
	 */
	public final void line(AST _t) throws RecognitionException {

		TTAAST line_AST_in = (TTAAST) _t;

		// A missing node becomes ASTNULL, so it reaches the default case and raises
		// NoViableAltException instead of a NullPointerException.
		if (_t == null)
			_t = ASTNULL;
		switch (_t.getType()) {
		case TESTBENCH_DECL: {
			testbench_decl(_t);
			_t = _retTree;
			break;
		}
		case MACHINE_DECL: {
			machine_decl(_t);
			_t = _retTree;
			break;
		}
		case DEFINE_DECL: {
			define_decl(_t);
			_t = _retTree;
			break;
		}
		case BASIC_BLOCK: {
			basic_block(_t);
			_t = _retTree;
			break;
		}
		case SUB_PROGRAM: {
			sub_program(_t);
			_t = _retTree;
			break;
		}
		case OVERLAY: {
			overlay(_t);
			_t = _retTree;
			break;
		}
		case FU_DECL: {
			fu_decl(_t);
			_t = _retTree;
			break;
		}
		case FIELD_DECL: {
			field_decl(_t);
			_t = _retTree;
			break;
		}
		case MUX_DECL: {
			mux_decl(_t);
			_t = _retTree;
			break;
		}
		case DATA_TRIGGER_DECL: {
			data_trigger_decl(_t);
			_t = _retTree;
			break;
		}
		case TRANSPORT_DECL: {
			transport_decl(_t);
			_t = _retTree;
			break;
		}
		case CTRL_DECL: {
			control_decl(_t);
			_t = _retTree;
			break;
		}
		case OP_DECL: {
			op_decl(_t);
			_t = _retTree;
			break;
		}
		case BLOCK_LABEL: {
			label_decl(_t);
			_t = _retTree;
			break;
		}
		case START_SUB_DECL: {
			start_sub_decl(_t);
			_t = _retTree;
			break;
		}
		case END_SUB_DECL: {
			end_sub_decl(_t);
			_t = _retTree;
			break;
		}
		case OVERLAY_DECL: {
			overlay_decl(_t);
			_t = _retTree;
			break;
		}
		default: {
			throw new NoViableAltException(_t);
		}
		}
		// Passes the sibling after the handled subtree back up to the caller.
		_retTree = _t;
	}

	/**
	 * A MACHINE_DECL needs FU_NAME and FU_TYPE as its first two children, followed by zero or more
	 * constants. fu_decl, field_decl and mux_decl check the same shape under their own root types.
	 */
	public final void machine_decl(AST _t) throws RecognitionException {

		TTAAST machine_decl_AST_in = (TTAAST) _t;

		AST __t41 = _t;
		TTAAST tmp2_AST_in = (TTAAST) _t;
		match(_t, MACHINE_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp3_AST_in = (TTAAST) _t;
		match(_t, FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp4_AST_in = (TTAAST) _t;
		match(_t, FU_TYPE);
		_t = _t.getNextSibling();
		{ // ( ... )*
			for (;;) {
				if (_t == null)
					_t = ASTNULL;
				if ((_tokenSet_1.member(_t.getType()))) {
					constant(_t);
					_t = _retTree;
				} else {
					break;
				}

			}
		} // ( ... )*
		_t = __t41;
		_t = _t.getNextSibling();
		_retTree = _t;
	}

	/**
	 * A DEFINE_DECL holds FU_TYPE and then zero or more define items, each handed to define_item.
	 */
	public final void define_decl(AST _t) throws RecognitionException {

		TTAAST define_decl_AST_in = (TTAAST) _t;

		AST __t22 = _t;
		TTAAST tmp5_AST_in = (TTAAST) _t;
		match(_t, DEFINE_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp6_AST_in = (TTAAST) _t;
		match(_t, FU_TYPE);
		_t = _t.getNextSibling();
		{ // ( ... )*
			for (;;) {
				if (_t == null)
					_t = ASTNULL;
				// This range test depends on DEFINE_SOCKET, DEFINE_GENERIC and DEFINE_EXPORT being
				// adjacent in the numbering, as _tokenNames lists them at positions 5 to 7.
				// Inserting a type between them would break it.
				if (((_t.getType() >= DEFINE_SOCKET && _t.getType() <= DEFINE_EXPORT))) {
					define_item(_t);
					_t = _retTree;
				} else {
					break;
				}

			}
		} // ( ... )*
		_t = __t22;
		_t = _t.getNextSibling();
		_retTree = _t;
	}

	/**
	 * Same shape as machine_decl: FU_NAME, FU_TYPE, then any number of constants tested against
	 * _tokenSet_1.
	 */
	public final void fu_decl(AST _t) throws RecognitionException {

		TTAAST fu_decl_AST_in = (TTAAST) _t;

		AST __t33 = _t;
		TTAAST tmp7_AST_in = (TTAAST) _t;
		match(_t, FU_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp8_AST_in = (TTAAST) _t;
		match(_t, FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp9_AST_in = (TTAAST) _t;
		match(_t, FU_TYPE);
		_t = _t.getNextSibling();
		{
			for (;;) {
				if (_t == null)
					_t = ASTNULL;
				if ((_tokenSet_1.member(_t.getType()))) {
					constant(_t);
					_t = _retTree;
				} else {
					break;
				}

			}
		} // ( ... )*
		_t = __t33;
		_t = _t.getNextSibling();
		_retTree = _t;
	}

	/**
	 * Same shape as machine_decl, rooted at FIELD_DECL.
	 */
	public final void field_decl(AST _t) throws RecognitionException {

		TTAAST field_decl_AST_in = (TTAAST) _t;

		AST __t37 = _t;
		TTAAST tmp10_AST_in = (TTAAST) _t;
		match(_t, FIELD_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp11_AST_in = (TTAAST) _t;
		match(_t, FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp12_AST_in = (TTAAST) _t;
		match(_t, FU_TYPE);
		_t = _t.getNextSibling();
		{ // ( ... )*
			for (;;) {
				if (_t == null)
					_t = ASTNULL;
				if ((_tokenSet_1.member(_t.getType()))) {
					constant(_t);
					_t = _retTree;
				} else {
					break;
				}

			}
		} // ( ... )*
		_t = __t37;
		_t = _t.getNextSibling();
		_retTree = _t;
	}

	/**
	 * Same shape as machine_decl, rooted at MUX_DECL.
	 */
	public final void mux_decl(AST _t) throws RecognitionException {

		TTAAST mux_decl_AST_in = (TTAAST) _t;

		AST __t45 = _t;
		TTAAST tmp13_AST_in = (TTAAST) _t;
		match(_t, MUX_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp14_AST_in = (TTAAST) _t;
		match(_t, FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp15_AST_in = (TTAAST) _t;
		match(_t, FU_TYPE);
		_t = _t.getNextSibling();
		{ // ( ... )*
			for (;;) {
				if (_t == null)
					_t = ASTNULL;
				if ((_tokenSet_1.member(_t.getType()))) {
					constant(_t);
					_t = _retTree;
				} else {
					break;
				}

			}
		} // ( ... )*
		_t = __t45;
		_t = _t.getNextSibling();
		_retTree = _t;
	}

	/**
	 * A DATA_TRIGGER_DECL holds a PORT and then exactly one socket of any of the three socket
	 * shapes.
	 */
	public final void data_trigger_decl(AST _t) throws RecognitionException {

		TTAAST data_trigger_decl_AST_in = (TTAAST) _t;

		AST __t54 = _t;
		TTAAST tmp16_AST_in = (TTAAST) _t;
		match(_t, DATA_TRIGGER_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp17_AST_in = (TTAAST) _t;
		match(_t, PORT);
		_t = _t.getNextSibling();
		socket(_t);
		_t = _retTree;
		_t = __t54;
		_t = _t.getNextSibling();
		_retTree = _t;
	}

	/**
	 * A TRANSPORT_DECL may begin with an ID child. Exactly two SOCKET_LIST subtrees must follow,
	 * in that order.
	 */
	public final void transport_decl(AST _t) throws RecognitionException {

		TTAAST transport_decl_AST_in = (TTAAST) _t;

		AST __t49 = _t;
		TTAAST tmp18_AST_in = (TTAAST) _t;
		match(_t, TRANSPORT_DECL);
		_t = _t.getFirstChild();
		{
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
			case ID: {
				TTAAST tmp19_AST_in = (TTAAST) _t;
				match(_t, ID);
				_t = _t.getNextSibling();
				break;
			}
			// Nothing is consumed here, so the first socket_list call below sees the SOCKET_LIST
			// node itself. A first child that is neither ID nor SOCKET_LIST, or no child at all,
			// ends in NoViableAltException.
			case SOCKET_LIST: {
				break;
			}
			default: {
				throw new NoViableAltException(_t);
			}
			}
		}
		socket_list(_t);
		_t = _retTree;
		socket_list(_t);
		_t = _retTree;
		_t = __t49;
		_t = _t.getNextSibling();
		_retTree = _t;
	}

	/**
	 * A CTRL_DECL holds exactly one SOCKET_LIST.
	 */
	public final void control_decl(AST _t) throws RecognitionException {

		TTAAST control_decl_AST_in = (TTAAST) _t;

		AST __t52 = _t;
		TTAAST tmp20_AST_in = (TTAAST) _t;
		match(_t, CTRL_DECL);
		_t = _t.getFirstChild();
		socket_list(_t);
		_t = _retTree;
		_t = __t52;
		_t = _t.getNextSibling();
		_retTree = _t;
	}

	/**
	 * An OP_DECL holds zero or more OP_PART children, so an empty OP_DECL is accepted.
	 */
	public final void op_decl(AST _t) throws RecognitionException {

		TTAAST op_decl_AST_in = (TTAAST) _t;

		AST __t60 = _t;
		TTAAST tmp21_AST_in = (TTAAST) _t;
		match(_t, OP_DECL);
		_t = _t.getFirstChild();
		{ // ( ... )*
			for (;;) {
				if (_t == null)
					_t = ASTNULL;
				if ((_t.getType() == OP_PART)) {
					op_part(_t);
					_t = _retTree;
				} else {
					break;
				}

			}
		} // ( ... )*
		_t = __t60;
		_t = _t.getNextSibling();
		_retTree = _t;
	}

	/**
	 * A BLOCK_LABEL has a single ID child. The node can be matched either as a line of its own or
	 * as the first child of a BASIC_BLOCK.
	 */
	public final void label_decl(AST _t) throws RecognitionException {

		TTAAST label_decl_AST_in = (TTAAST) _t;

		AST __t68 = _t;
		TTAAST tmp22_AST_in = (TTAAST) _t;
		match(_t, BLOCK_LABEL);
		_t = _t.getFirstChild();
		TTAAST tmp23_AST_in = (TTAAST) _t;
		match(_t, ID);
		_t = _t.getNextSibling();
		_t = __t68;
		_t = _t.getNextSibling();
		_retTree = _t;
	}

	/**
	 * A START_SUB_DECL has exactly three ID children.
	 */
	public final void start_sub_decl(AST _t) throws RecognitionException {

		TTAAST start_sub_decl_AST_in = (TTAAST) _t;

		AST __t70 = _t;
		TTAAST tmp24_AST_in = (TTAAST) _t;
		match(_t, START_SUB_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp25_AST_in = (TTAAST) _t;
		match(_t, ID);
		_t = _t.getNextSibling();
		TTAAST tmp26_AST_in = (TTAAST) _t;
		match(_t, ID);
		_t = _t.getNextSibling();
		TTAAST tmp27_AST_in = (TTAAST) _t;
		match(_t, ID);
		_t = _t.getNextSibling();
		_t = __t70;
		_t = _t.getNextSibling();
		_retTree = _t;
	}

	/**
	 * An END_SUB_DECL has a single ID child.
	 */
	public final void end_sub_decl(AST _t) throws RecognitionException {

		TTAAST end_sub_decl_AST_in = (TTAAST) _t;

		AST __t72 = _t;
		TTAAST tmp28_AST_in = (TTAAST) _t;
		match(_t, END_SUB_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp29_AST_in = (TTAAST) _t;
		match(_t, ID);
		_t = _t.getNextSibling();
		_t = __t72;
		_t = _t.getNextSibling();
		_retTree = _t;
	}

	/**
	 * A BASIC_BLOCK must begin with a BLOCK_LABEL, and zero or more OP_DECL children follow it.
	 */
	public final void basic_block(AST _t) throws RecognitionException {

		TTAAST basic_block_AST_in = (TTAAST) _t;

		AST __t18 = _t;
		TTAAST tmp30_AST_in = (TTAAST) _t;
		match(_t, BASIC_BLOCK);
		_t = _t.getFirstChild();
		// Throws if the first child is not BLOCK_LABEL, so a block without a label is rejected.
		label_decl(_t);
		_t = _retTree;
		{ // ( ... )*
			for (;;) {
				if (_t == null)
					_t = ASTNULL;
				if ((_t.getType() == OP_DECL)) {
					op_decl(_t);
					_t = _retTree;
				} else {
					break;
				}

			}
		} // ( ... )*
		_t = __t18;
		_t = _t.getNextSibling();
		_retTree = _t;
	}

	/**
	 * A SUB_PROGRAM has three ID children, followed by nested lines that go back through line().
	 * Sub-programs can therefore nest inside one another and inside overlays.
	 */
	public final void sub_program(AST _t) throws RecognitionException {

		TTAAST sub_program_AST_in = (TTAAST) _t;

		AST __t10 = _t;
		TTAAST tmp31_AST_in = (TTAAST) _t;
		match(_t, SUB_PROGRAM);
		_t = _t.getFirstChild();
		TTAAST tmp32_AST_in = (TTAAST) _t;
		match(_t, ID);
		_t = _t.getNextSibling();
		TTAAST tmp33_AST_in = (TTAAST) _t;
		match(_t, ID);
		_t = _t.getNextSibling();
		TTAAST tmp34_AST_in = (TTAAST) _t;
		match(_t, ID);
		_t = _t.getNextSibling();
		{ // ( ... )*
			for (;;) {
				if (_t == null)
					_t = ASTNULL;
				if ((_tokenSet_0.member(_t.getType()))) {
					line(_t);
					_t = _retTree;
				} else {
					break;
				}

			}
		} // ( ... )*
		_t = __t10;
		_t = _t.getNextSibling();
		_retTree = _t;
	}

	/**
	 * An OVERLAY_DECL has a single ID child. It is a different node from the OVERLAY subtree
	 * matched by overlay().
	 */
	public final void overlay_decl(AST _t) throws RecognitionException {

		TTAAST overlay_decl_AST_in = (TTAAST) _t;

		AST __t74 = _t;
		TTAAST tmp35_AST_in = (TTAAST) _t;
		match(_t, OVERLAY_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp36_AST_in = (TTAAST) _t;
		match(_t, ID);
		_t = _t.getNextSibling();
		_t = __t74;
		_t = _t.getNextSibling();
		_retTree = _t;
	}

	/**
	 * An OVERLAY has one ID and then nested lines through line(), consumed the same way as in
	 * file().
	 */
	public final void overlay(AST _t) throws RecognitionException {

		TTAAST overlay_AST_in = (TTAAST) _t;

		AST __t14 = _t;
		TTAAST tmp37_AST_in = (TTAAST) _t;
		match(_t, OVERLAY);
		_t = _t.getFirstChild();
		TTAAST tmp38_AST_in = (TTAAST) _t;
		match(_t, ID);
		_t = _t.getNextSibling();
		{
			for (;;) {
				if (_t == null)
					_t = ASTNULL;
				if ((_tokenSet_0.member(_t.getType()))) {
					line(_t);
					_t = _retTree;
				} else {
					break;
				}

			}
		} // ( ... )*
		_t = __t14;
		_t = _t.getNextSibling();
		_retTree = _t;
	}

	/**
	 * Chooses among the three define forms by node type. define_decl calls it only for types
	 * already inside that range, so the default case is reached only on calls from elsewhere.
	 */
	public final void define_item(AST _t) throws RecognitionException {

		TTAAST define_item_AST_in = (TTAAST) _t;

		if (_t == null)
			_t = ASTNULL;
		switch (_t.getType()) {
		case DEFINE_SOCKET: {
			define_socket(_t);
			_t = _retTree;
			break;
		}
		case DEFINE_GENERIC: {
			define_generic(_t);
			_t = _retTree;
			break;
		}
		case DEFINE_EXPORT: {
			define_export(_t);
			_t = _retTree;
			break;
		}
		default: {
			throw new NoViableAltException(_t);
		}
		}
		_retTree = _t;
	}

	/**
	 * A DEFINE_GENERIC has a single ID child.
	 */
	public final void define_generic(AST _t) throws RecognitionException {

		TTAAST define_generic_AST_in = (TTAAST) _t;

		AST __t27 = _t;
		TTAAST tmp39_AST_in = (TTAAST) _t;
		match(_t, DEFINE_GENERIC);
		_t = _t.getFirstChild();
		TTAAST tmp40_AST_in = (TTAAST) _t;
		match(_t, ID);
		_t = _t.getNextSibling();
		_t = __t27;
		_t = _t.getNextSibling();
		_retTree = _t;
	}

	/**
	 * A DEFINE_SOCKET has one ID and exactly three constants. If a constant is missing, constant()
	 * receives ASTNULL and throws NoViableAltException.
	 */
	public final void define_socket(AST _t) throws RecognitionException {

		TTAAST define_socket_AST_in = (TTAAST) _t;

		AST __t29 = _t;
		TTAAST tmp41_AST_in = (TTAAST) _t;
		match(_t, DEFINE_SOCKET);
		_t = _t.getFirstChild();
		TTAAST tmp42_AST_in = (TTAAST) _t;
		match(_t, ID);
		_t = _t.getNextSibling();
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		_t = __t29;
		_t = _t.getNextSibling();
		_retTree = _t;
	}

	/**
	 * Same shape as define_socket: an ID followed by exactly three constants.
	 */
	public final void define_export(AST _t) throws RecognitionException {

		TTAAST define_export_AST_in = (TTAAST) _t;

		AST __t31 = _t;
		TTAAST tmp43_AST_in = (TTAAST) _t;
		match(_t, DEFINE_EXPORT);
		_t = _t.getFirstChild();
		TTAAST tmp44_AST_in = (TTAAST) _t;
		match(_t, ID);
		_t = _t.getNextSibling();
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		_t = __t31;
		_t = _t.getNextSibling();
		_retTree = _t;
	}

	/**
	 * A constant is an ID, a LABEL_REF, or any literal. Literals are passed on to literalConstant,
	 * which switches on the type again. A new literal type therefore has to be added to both
	 * switches.
	 */
	public final void constant(AST _t) throws RecognitionException {

		TTAAST constant_AST_in = (TTAAST) _t;

		if (_t == null)
			_t = ASTNULL;
		switch (_t.getType()) {
		case ID: {
			TTAAST tmp46_AST_in = (TTAAST) _t;
			match(_t, ID);
			_t = _t.getNextSibling();
			break;
		}
		case LABEL_REF: {
			TTAAST tmp45_AST_in = (TTAAST) _t;
			match(_t, LABEL_REF);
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
		case CharLiteral:
		case StringLiteral: {
			literalConstant(_t);
			_t = _retTree;
			break;
		}
		default: {
			throw new NoViableAltException(_t);
		}
		}
		_retTree = _t;
	}

	/**
	 * Requires at least one socket under SOCKET_LIST. An empty list throws NoViableAltException
	 * once the loop exits.
	 */
	public final void socket_list(AST _t) throws RecognitionException {

		TTAAST socket_list_AST_in = (TTAAST) _t;

		AST __t56 = _t;
		TTAAST tmp47_AST_in = (TTAAST) _t;
		match(_t, SOCKET_LIST);
		_t = _t.getFirstChild();
		{ // ( ... )+
			// Counts the sockets matched. With a count of 0 after the loop the rule fails, so a
			// list holding one socket passes and an empty one does not.
			int _cnt58 = 0;
			for (;;) {
				if (_t == null)
					_t = ASTNULL;
				// Depends on SOCKET, UNBOUND_SOCKET and IMMED_SOCKET being consecutive types,
				// which _tokenNames places at positions 13 to 15.
				if (((_t.getType() >= SOCKET && _t.getType() <= IMMED_SOCKET))) {
					socket(_t);
					_t = _retTree;
				} else {
					break;
				}

				_cnt58++;
			}
			if (_cnt58 >= 1) {
			} else {
				throw new NoViableAltException(_t);
			}

		} // ( ... )+
		_t = __t56;
		_t = _t.getNextSibling();
		_retTree = _t;
	}

	/**
	 * Matches one socket in one of three shapes. SOCKET has FU_NAME then PORT. UNBOUND_SOCKET has
	 * only PORT. IMMED_SOCKET has FU_NAME then a constant.
	 */
	public final void socket(AST _t) throws RecognitionException {

		TTAAST socket_AST_in = (TTAAST) _t;

		if (_t == null)
			_t = ASTNULL;
		switch (_t.getType()) {
		case SOCKET: {
			AST __t85 = _t;
			TTAAST tmp48_AST_in = (TTAAST) _t;
			match(_t, SOCKET);
			_t = _t.getFirstChild();
			TTAAST tmp49_AST_in = (TTAAST) _t;
			match(_t, FU_NAME);
			_t = _t.getNextSibling();
			TTAAST tmp50_AST_in = (TTAAST) _t;
			match(_t, PORT);
			_t = _t.getNextSibling();
			_t = __t85;
			_t = _t.getNextSibling();
			break;
		}
		case UNBOUND_SOCKET: {
			AST __t86 = _t;
			TTAAST tmp51_AST_in = (TTAAST) _t;
			match(_t, UNBOUND_SOCKET);
			_t = _t.getFirstChild();
			TTAAST tmp52_AST_in = (TTAAST) _t;
			match(_t, PORT);
			_t = _t.getNextSibling();
			_t = __t86;
			_t = _t.getNextSibling();
			break;
		}
		case IMMED_SOCKET: {
			AST __t87 = _t;
			TTAAST tmp53_AST_in = (TTAAST) _t;
			match(_t, IMMED_SOCKET);
			_t = _t.getFirstChild();
			TTAAST tmp54_AST_in = (TTAAST) _t;
			match(_t, FU_NAME);
			_t = _t.getNextSibling();
			constant(_t);
			_t = _retTree;
			_t = __t87;
			_t = _t.getNextSibling();
			break;
		}
		default: {
			throw new NoViableAltException(_t);
		}
		}
		_retTree = _t;
	}

	/**
	 * An OP_PART holds zero or more ops, tested against _tokenSet_2 before each op is dispatched.
	 */
	public final void op_part(AST _t) throws RecognitionException {

		TTAAST op_part_AST_in = (TTAAST) _t;

		AST __t64 = _t;
		TTAAST tmp55_AST_in = (TTAAST) _t;
		match(_t, OP_PART);
		_t = _t.getFirstChild();
		{ // ( ... )*
			for (;;) {
				if (_t == null)
					_t = ASTNULL;
				if ((_tokenSet_2.member(_t.getType()))) {
					op(_t);
					_t = _retTree;
				} else {
					break;
				}

			}
		} // ( ... )*
		_t = __t64;
		_t = _t.getNextSibling();
		_retTree = _t;
	}

	/**
	 * Dispatches on MOV, CTRL, SET or IDLE. Any other type raises NoViableAltException.
	 */
	public final void op(AST _t) throws RecognitionException {

		TTAAST op_AST_in = (TTAAST) _t;

		if (_t == null)
			_t = ASTNULL;
		switch (_t.getType()) {
		case MOV: {
			mov_op(_t);
			_t = _retTree;
			break;
		}
		case CTRL: {
			ctrl_op(_t);
			_t = _retTree;
			break;
		}
		case SET: {
			set_op(_t);
			_t = _retTree;
			break;
		}
		case IDLE: {
			idle_op(_t);
			_t = _retTree;
			break;
		}
		default: {
			throw new NoViableAltException(_t);
		}
		}
		_retTree = _t;
	}

	/**
	 * A MOV holds exactly two sockets, matched in order, and each may take any of the three socket
	 * shapes.
	 */
	public final void mov_op(AST _t) throws RecognitionException {

		TTAAST mov_op_AST_in = (TTAAST) _t;

		AST __t77 = _t;
		TTAAST tmp56_AST_in = (TTAAST) _t;
		match(_t, MOV);
		_t = _t.getFirstChild();
		socket(_t);
		_t = _retTree;
		socket(_t);
		_t = _retTree;
		_t = __t77;
		_t = _t.getNextSibling();
		_retTree = _t;
	}

	/**
	 * A CTRL holds one socket followed by one constant.
	 */
	public final void ctrl_op(AST _t) throws RecognitionException {

		TTAAST ctrl_op_AST_in = (TTAAST) _t;

		AST __t79 = _t;
		TTAAST tmp57_AST_in = (TTAAST) _t;
		match(_t, CTRL);
		_t = _t.getFirstChild();
		socket(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		_t = __t79;
		_t = _t.getNextSibling();
		_retTree = _t;
	}

	/**
	 * A SET holds one socket followed by one constant, the same shape as CTRL under a different
	 * root.
	 */
	public final void set_op(AST _t) throws RecognitionException {

		TTAAST set_op_AST_in = (TTAAST) _t;

		AST __t81 = _t;
		TTAAST tmp58_AST_in = (TTAAST) _t;
		match(_t, SET);
		_t = _t.getFirstChild();
		socket(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		_t = __t81;
		_t = _t.getNextSibling();
		_retTree = _t;
	}

	/**
	 * An IDLE holds exactly one socket.
	 */
	public final void idle_op(AST _t) throws RecognitionException {

		TTAAST idle_op_AST_in = (TTAAST) _t;

		AST __t83 = _t;
		TTAAST tmp59_AST_in = (TTAAST) _t;
		match(_t, IDLE);
		_t = _t.getFirstChild();
		socket(_t);
		_t = _retTree;
		_t = __t83;
		_t = _t.getNextSibling();
		_retTree = _t;
	}

	/**
	 * Consumes one literal leaf of any of the char, string, integer or floating types. The node's
	 * text is not read, so the literal's value is never checked here.
	 */
	public final void literalConstant(AST _t) throws RecognitionException {

		TTAAST literalConstant_AST_in = (TTAAST) _t;

		if (_t == null)
			_t = ASTNULL;
		switch (_t.getType()) {
		case CharLiteral: {
			TTAAST tmp60_AST_in = (TTAAST) _t;
			match(_t, CharLiteral);
			_t = _t.getNextSibling();
			break;
		}
		case StringLiteral: {
			TTAAST tmp61_AST_in = (TTAAST) _t;
			match(_t, StringLiteral);
			_t = _t.getNextSibling();
			break;
		}
		case IntOctalConst: {
			TTAAST tmp62_AST_in = (TTAAST) _t;
			match(_t, IntOctalConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongOctalConst: {
			TTAAST tmp63_AST_in = (TTAAST) _t;
			match(_t, LongOctalConst);
			_t = _t.getNextSibling();
			break;
		}
		case UnsignedOctalConst: {
			TTAAST tmp64_AST_in = (TTAAST) _t;
			match(_t, UnsignedOctalConst);
			_t = _t.getNextSibling();
			break;
		}
		case IntIntConst: {
			TTAAST tmp65_AST_in = (TTAAST) _t;
			match(_t, IntIntConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongIntConst: {
			TTAAST tmp66_AST_in = (TTAAST) _t;
			match(_t, LongIntConst);
			_t = _t.getNextSibling();
			break;
		}
		case UnsignedIntConst: {
			TTAAST tmp67_AST_in = (TTAAST) _t;
			match(_t, UnsignedIntConst);
			_t = _t.getNextSibling();
			break;
		}
		case IntHexConst: {
			TTAAST tmp68_AST_in = (TTAAST) _t;
			match(_t, IntHexConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongHexConst: {
			TTAAST tmp69_AST_in = (TTAAST) _t;
			match(_t, LongHexConst);
			_t = _t.getNextSibling();
			break;
		}
		case UnsignedHexConst: {
			TTAAST tmp70_AST_in = (TTAAST) _t;
			match(_t, UnsignedHexConst);
			_t = _t.getNextSibling();
			break;
		}
		case FloatDoubleConst: {
			TTAAST tmp71_AST_in = (TTAAST) _t;
			match(_t, FloatDoubleConst);
			_t = _t.getNextSibling();
			break;
		}
		case DoubleDoubleConst: {
			TTAAST tmp72_AST_in = (TTAAST) _t;
			match(_t, DoubleDoubleConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongDoubleConst: {
			TTAAST tmp73_AST_in = (TTAAST) _t;
			match(_t, LongDoubleConst);
			_t = _t.getNextSibling();
			break;
		}
		default: {
			throw new NoViableAltException(_t);
		}
		}
		_retTree = _t;
	}

	/**
	 * line() has no case for SHORT_TRACE_FILE, so this rule runs only when called directly on such
	 * a root. Its children come in pairs, an op line then a delta line. An op line that is not
	 * followed by a delta line makes delta_line's match throw.
	 */
	public final void shorttracefile(AST _t) throws RecognitionException {

		TTAAST shorttracefile_AST_in = (TTAAST) _t;

		AST __t93 = _t;
		TTAAST tmp74_AST_in = (TTAAST) _t;
		match(_t, SHORT_TRACE_FILE);
		_t = _t.getFirstChild();
		{
			for (;;) {
				if (_t == null)
					_t = ASTNULL;
				if ((_t.getType() == SHORT_TRACE_OP_LINE)) {
					instruction_line(_t);
					_t = _retTree;
					delta_line(_t);
					_t = _retTree;
				} else {
					break;
				}

			}
		} // ( ... )*
		_t = __t93;
		_t = _t.getNextSibling();
		_retTree = _t;
	}

	/**
	 * A SHORT_TRACE_OP_LINE holds one literal and then zero or more ops.
	 */
	public final void instruction_line(AST _t) throws RecognitionException {

		TTAAST instruction_line_AST_in = (TTAAST) _t;

		AST __t97 = _t;
		TTAAST tmp75_AST_in = (TTAAST) _t;
		match(_t, SHORT_TRACE_OP_LINE);
		_t = _t.getFirstChild();
		literalConstant(_t);
		_t = _retTree;
		{ // ( ... )*
			for (;;) {
				if (_t == null)
					_t = ASTNULL;
				if ((_tokenSet_2.member(_t.getType()))) {
					op(_t);
					_t = _retTree;
				} else {
					break;
				}

			}
		} // ( ... )*
		_t = __t97;
		_t = _t.getNextSibling();
		_retTree = _t;
	}

	/**
	 * A SHORT_TRACE_DELTA_LINE holds zero or more SHORT_TRACE_DELTA children.
	 */
	public final void delta_line(AST _t) throws RecognitionException {

		TTAAST delta_line_AST_in = (TTAAST) _t;

		AST __t101 = _t;
		TTAAST tmp76_AST_in = (TTAAST) _t;
		match(_t, SHORT_TRACE_DELTA_LINE);
		_t = _t.getFirstChild();
		{ // ( ... )*
			for (;;) {
				if (_t == null)
					_t = ASTNULL;
				if ((_t.getType() == SHORT_TRACE_DELTA)) {
					delta(_t);
					_t = _retTree;
				} else {
					break;
				}

			}
		} // ( ... )*
		_t = __t101;
		_t = _t.getNextSibling();
		_retTree = _t;
	}

	/**
	 * Each delta holds a SOCKET subtree, with FU_NAME and PORT matched inline, followed by one
	 * literal. Only the full SOCKET shape is allowed here, unlike the three shapes socket()
	 * accepts.
	 */
	public final void delta(AST _t) throws RecognitionException {

		TTAAST delta_AST_in = (TTAAST) _t;

		AST __t105 = _t;
		TTAAST tmp77_AST_in = (TTAAST) _t;
		match(_t, SHORT_TRACE_DELTA);
		_t = _t.getFirstChild();
		// Marks the SOCKET child so the walk can step past it to the literal once FU_NAME and PORT
		// are consumed.
		AST __t106 = _t;
		TTAAST tmp78_AST_in = (TTAAST) _t;
		match(_t, SOCKET);
		_t = _t.getFirstChild();
		TTAAST tmp79_AST_in = (TTAAST) _t;
		match(_t, FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp80_AST_in = (TTAAST) _t;
		match(_t, PORT);
		_t = _t.getNextSibling();
		_t = __t106;
		_t = _t.getNextSibling();
		literalConstant(_t);
		_t = _retTree;
		_t = __t105;
		_t = _t.getNextSibling();
		_retTree = _t;
	}

	/**
	 * Indexed by token type, so position n names type n. The range tests above rely on this
	 * ordering.
	 */
	public static final String[] _tokenNames = { "<0>", "EOF", "<2>",
			"NULL_TREE_LOOKAHEAD", "DEFINE_DECL", "DEFINE_SOCKET",
			"DEFINE_GENERIC", "DEFINE_EXPORT", "FU_DECL", "FU_NAME", "FU_TYPE",
			"PORT", "OP_DECL", "SOCKET", "UNBOUND_SOCKET", "IMMED_SOCKET",
			"FILE", "BASIC_BLOCK", "BLOCK_LABEL", "OVERLAY", "LABEL_REF",
			"DoubleDoubleConst", "FloatDoubleConst", "LongDoubleConst",
			"IntOctalConst", "LongOctalConst", "UnsignedOctalConst",
			"IntIntConst", "LongIntConst", "UnsignedIntConst", "IntHexConst",
			"LongHexConst", "UnsignedHexConst", "DOT", "VARARGS", "MOV",
			"CTRL", "TRANSPORT_DECL", "CTRL_DECL", "MACHINE_DECL",
			"SOCKET_LIST", "SHORT_TRACE_FILE", "SHORT_TRACE_OP_LINE",
			"SHORT_TRACE_DELTA_LINE", "SHORT_TRACE_DELTA", "OP_PART",
			"FIELD_DECL", "SET", "IDLE", "COND_DECL", "MUX_DECL",
			"DATA_TRIGGER_DECL", "START_SUB_DECL", "END_SUB_DECL",
			"SUB_PROGRAM", "OVERLAY_DECL", "TESTBENCH_DECL", "TB_FILENAME",
			"TB_ENTITY", "LOR", "EOL", "ASSIGN", "ID", "ASSIGN_VHDL",
			"LPAREN", "COMMA", "RPAREN", "BXOR", "LAND", "LNOT", "MINUS",
			"\"machine\"", "\"fu\"", "\"mux\"", "\"field\"",
			"\"datatrigger\"", "\"startSub\"", "\"endSub\"", "\"overlay\"",
			"\"true\"", "\"false\"", "\"sockets\"", "LCURLY", "RCURLY",
			"\"generics\"", "\"exports\"", "\"entity\"", "\"testbench\"",
			"MACRO_DEF", "COLON", "\"mov\"", "\"ctrl\"", "\"set\"",
			"\"idle\"", "\"nop\"", "\"transport\"", "LTE", "\"control\"",
			"PERIOD", "PLUS", "DIV", "STAR", "CharLiteral", "StringLiteral",
			"QUESTION", "PTR", "LBRACKET", "RBRACKET", "EQUAL", "NOT_EQUAL",
			"LT", "GTE", "GT", "DIV_ASSIGN", "PLUS_ASSIGN", "INC",
			"MINUS_ASSIGN", "DEC", "STAR_ASSIGN", "MOD", "MOD_ASSIGN",
			"RSHIFT", "RSHIFT_ASSIGN", "LSHIFT", "LSHIFT_ASSIGN", "BAND",
			"BAND_ASSIGN", "BNOT", "BOR", "BOR_ASSIGN", "BXOR_ASSIGN",
			"Whitespace", "Comment", "SL_COMMENT", "ASM_SL_COMMENT",
			"CPP_SL", "Escape", "Digit", "LongSuffix", "UnsignedSuffix",
			"FloatSuffix", "Exponent", "Number" };

	/**
	 * ANTLR's BitSet treats bit n%64 of word n/64 as membership of type n. For example, type 70
	 * would be bit 6 of the second word.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = { 143060618986787088L, 0L, 0L };
		return data;
	}

	/**
	 * Tested by file, sub_program and overlay to decide whether the next child is handed to
	 * line().
	 */
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());

	private static final long[] mk_tokenSet_1() {
		long[] data = { 4611686027016273920L, 824633720832L, 0L, 0L };
		return data;
	}

	/**
	 * Tested by machine_decl, fu_decl, field_decl and mux_decl to decide whether another constant
	 * follows.
	 */
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());

	private static final long[] mk_tokenSet_2() {
		long[] data = { 422315544281088L, 0L, 0L };
		return data;
	}

	/**
	 * Tested by op_part and instruction_line to decide whether another op follows.
	 */
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());

}
