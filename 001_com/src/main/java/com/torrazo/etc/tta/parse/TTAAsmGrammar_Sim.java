/*
 * Walks a parsed assembly tree and replays its mov and set operations on a machine simulator.
 * file() is the entry point: it brackets the walk with startFile and endFile on the IMachine_Sim
 * visitor and hands each top-level child to line(), which dispatches on the node type to one rule
 * method. Each rule method checks its node with match(), walks its children and leaves the node
 * after its subtree in _retTree for the caller to read. Visitor calls come only from file,
 * op_decl, basic_block, op_part and, through _doTransport and _doSet, mov_op and set_op; the other
 * declaration rules only check shape. setMachineSim must be called before file(), because the walk
 * sends events to the visitor and resolves FU and socket names through the IMachine.
 */
package com.torrazo.etc.tta.parse;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import com.torrazo.etc.tta.core.DefaultTransport;
import com.torrazo.etc.tta.model.IMachine;
import com.torrazo.etc.tta.model.ITransport;
import com.torrazo.etc.tta.sim.IMachine_Sim;

/**
 * Extends the ANTLR TreeParser, so match(), ASTNULL and _retTree come from the base class, while
 * the token type constants used by the rules come from TTAAsmGrammar_SimTokenTypes.
 */
public class TTAAsmGrammar_Sim extends TreeParser
       implements TTAAsmGrammar_SimTokenTypes
 {
/**
 * Receives the simulation events; it is null until setMachineSim is called, so any rule that
 * reports to it fails before then.
 */
private IMachine_Sim _visitor;
/**
 * Resolves FU names and socket names to model objects and supplies the transport used by each mov.
 */
private IMachine _machine;
public boolean verbose = false;



/**
 * Both references are kept as given and used by every later walk; calling this again between walks
 * sends later events to the new simulator and machine.
 */
public void setMachineSim(IMachine_Sim sm, IMachine m) {
    _visitor = sm;
    _machine = m; 
}


/**
 * Returns the simulator set by setMachineSim, or null if it was never called.
 */
public IMachine_Sim getMachineSim() {
    return _visitor;
}

/**
 * Asks the machine for the transport matching a DefaultTransport built from the source and
 * destination sockets, then reports the move together with that transport's FU. The argument order
 * flips: this method takes the source first, but move() receives the destination socket first.
 * Example: for source x.out and destination y.in, move gets y.in, x.out and the FU of the
 * x.out-to-y.in transport. Each FU and socket is looked up twice, once for the key and once for
 * the call.
 */
private void _doTransport(String srcFu, String srcSocket, String destFu, String destSocket) throws IMachine_Sim.SimulationException {
	ITransport transport = _machine.getTransport(new DefaultTransport(_machine.getFU(srcFu).getSocket(srcSocket), _machine.getFU(destFu).getSocket(destSocket)));
	_visitor.move(_machine.getFU(destFu).getSocket(destSocket), _machine.getFU(srcFu).getSocket(srcSocket), transport.getAssociatedFU());	
}

/**
 * The value reaches setField as the constant's token text with no numeric conversion here, so any
 * parsing of the literal is left to the receiver.
 */
private void _doSet(String setFu, String setSocket, String setValue) throws IMachine_Sim.SimulationException {
	_visitor.setField(_machine.getFU(setFu), _machine.getFU(setFu).getSocket(setSocket), setValue);
}



/**
 * Installs the token name table so ANTLR recognition errors can name token types instead of
 * printing their numbers.
 */
public TTAAsmGrammar_Sim() {
	tokenNames = _tokenNames;
}

	/**
	 * Handles a whole program tree rooted at a FILE node. startFile is sent before the root is
	 * matched and endFile only after every child has been walked, so a RecognitionException or
	 * SimulationException part way through leaves the visitor without an endFile.
	 */
	public final void file(AST _t) throws RecognitionException, IMachine_Sim.SimulationException {
		
		TTAAST file_AST_in = (TTAAST)_t;
		_visitor.startFile();
		
		AST __t2 = _t;
		TTAAST tmp1_AST_in = (TTAAST)_t;
		// Throws a RecognitionException if the root is not a FILE node; startFile has already been
		// sent by then.
		match(_t,FILE);
		_t = _t.getFirstChild();
		{    // ( ... )*
		_loop4:
		do {
			// ASTNULL stands in for a missing child so that getType() can be read without a null
			// check, and the membership test then decides whether the loop ends.
			if (_t==null) _t=ASTNULL;
			// A child whose type is outside _tokenSet_0 stops the loop; any children after it are
			// skipped without an error, because the walk then returns to the root.
			if ((_tokenSet_0.member(_t.getType()))) {
				{
				line(_t);
				_t = _retTree;
				}
			}
			else {
				break _loop4;
			}
			
		} while (true);
		}
		// Restores the root and steps past it, so the caller continues with the FILE node's next
		// sibling.
		_t = __t2;
		_t = _t.getNextSibling();
		_visitor.endFile();
		_retTree = _t;
	}
	
	/**
	 * Dispatches one top-level or nested line on its node type, and the chosen rule leaves the
	 * following sibling in _retTree. An unexpected type, or a missing node turned into ASTNULL,
	 * raises NoViableAltException.
	 */
	public final void line(AST _t) throws RecognitionException, IMachine_Sim.SimulationException {
		
		TTAAST line_AST_in = (TTAAST)_t;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case OP_DECL:
		{
			op_decl(_t);
			_t = _retTree;
			break;
		}
		case DEFINE_DECL:
		{
			define_decl(_t);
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
		case BLOCK_LABEL:
		{
			label_decl(_t);
			_t = _retTree;
			break;
		}
		case MACHINE_DECL:
		{
			machine_decl(_t);
			_t = _retTree;
			break;
		}
		case FU_DECL:
		{
			fu_decl(_t);
			_t = _retTree;
			break;
		}
		case DATA_TRIGGER_DECL:
		{
			data_trigger_decl(_t);
			_t = _retTree;
			break;
		}
		case MUX_DECL:
		{
			mux_decl(_t);
			_t = _retTree;
			break;
		}
		case FIELD_DECL:
		{
			field_decl(_t);
			_t = _retTree;
			break;
		}
		case BASIC_BLOCK:
		{
			basic_block(_t);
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
	 * Brackets one instruction: startInstruction is sent with the node's address and op before the
	 * children are walked, then each OP_PART child is replayed in order and endInstruction
	 * follows.
	 */
	public final void op_decl(AST _t) throws RecognitionException, IMachine_Sim.SimulationException {
		
		TTAAST op_decl_AST_in = (TTAAST)_t;
		// The cast requires the OP_DECL node to be an AddressedASTNode; otherwise a
		// ClassCastException is thrown before any event is sent.
		AddressedASTNode odNode = (AddressedASTNode) op_decl_AST_in;
		// The primitive address is boxed into a Long for the visitor.
		_visitor.startInstruction(new Long( odNode.address), odNode.op);
		
		AST __t20 = _t;
		TTAAST tmp2_AST_in = (TTAAST)_t;
		match(_t,OP_DECL);
		_t = _t.getFirstChild();
		{    // ( ... )*
		_loop22:
		do {
			if (_t==null) _t=ASTNULL;
			// Only OP_PART children are replayed; the first child of another type ends the
			// instruction, and later children are ignored.
			if ((_t.getType()==OP_PART)) {
				op_part(_t);
				_t = _retTree;
			}
			else {
				break _loop22;
			}
			
		} while (true);
		}
		_t = __t20;
		_t = _t.getNextSibling();
		_visitor.endInstruction();
		_retTree = _t;
	}
	
	/**
	 * Checks the shape of a definition: an FU_TYPE child followed by any number of socket, generic
	 * or export items. Nothing is sent to the visitor.
	 */
	public final void define_decl(AST _t) throws RecognitionException {
		
		TTAAST define_decl_AST_in = (TTAAST)_t;
		
		AST __t37 = _t;
		TTAAST tmp3_AST_in = (TTAAST)_t;
		match(_t,DEFINE_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp4_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{    // ( ... )*
		_loop40:
		do {
			if (_t==null) _t=ASTNULL;
			// Only the three item types continue the loop; any other type, including ASTNULL after
			// the last child, leaves it.
			switch ( _t.getType()) {
			case DEFINE_SOCKET:
			case DEFINE_GENERIC:
			case DEFINE_EXPORT:
			{
				define_item(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				break _loop40;
			}
			}
		} while (true);
		}
		_t = __t37;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Requires TB_ENTITY then TB_FILENAME in that order; both are matched and skipped.
	 */
	public final void testbench_decl(AST _t) throws RecognitionException {
		
		TTAAST testbench_decl_AST_in = (TTAAST)_t;
		
		AST __t60 = _t;
		TTAAST tmp85_AST_in = (TTAAST)_t;
		match(_t,TESTBENCH_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp86_AST_in = (TTAAST)_t;
		match(_t,TB_ENTITY);
		_t = _t.getNextSibling();
		TTAAST tmp87_AST_in = (TTAAST)_t;
		match(_t,TB_FILENAME);
		_t = _t.getNextSibling();
		_t = __t60;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Shape check only: an optional leading node of token type 62, then two SOCKET_LIST children,
	 * each walked by socket_list.
	 */
	public final void transport_decl(AST _t) throws RecognitionException {
		
		TTAAST transport_decl_AST_in = (TTAAST)_t;
		
		AST __t66 = _t;
		TTAAST tmp5_AST_in = (TTAAST)_t;
		match(_t,TRANSPORT_DECL);
		_t = _t.getFirstChild();
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		// The leading node is consumed only when present; a SOCKET_LIST first child is left for
		// the first socket_list call, and any other type is rejected.
		case 62:
		{
			TTAAST tmp6_AST_in = (TTAAST)_t;
			match(_t,62);
			_t = _t.getNextSibling();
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
		socket_list(_t);
		_t = _retTree;
		socket_list(_t);
		_t = _retTree;
		_t = __t66;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Shape check for a control declaration holding a single socket list; nothing reaches the
	 * visitor.
	 */
	public final void control_decl(AST _t) throws RecognitionException {
		
		TTAAST control_decl_AST_in = (TTAAST)_t;
		
		AST __t69 = _t;
		TTAAST tmp7_AST_in = (TTAAST)_t;
		match(_t,CTRL_DECL);
		_t = _t.getFirstChild();
		socket_list(_t);
		_t = _retTree;
		_t = __t69;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches a BLOCK_LABEL node whose first child has token type 62; basic_block reads the label
	 * text from that same child.
	 */
	public final void label_decl(AST _t) throws RecognitionException {
		
		TTAAST label_decl_AST_in = (TTAAST)_t;
		
		AST __t77 = _t;
		TTAAST tmp8_AST_in = (TTAAST)_t;
		match(_t,BLOCK_LABEL);
		_t = _t.getFirstChild();
		TTAAST tmp9_AST_in = (TTAAST)_t;
		match(_t,62);
		_t = _t.getNextSibling();
		_t = __t77;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches FU_NAME then FU_TYPE, then constants while the child type is in _tokenSet_1;
	 * fu_decl, field_decl and mux_decl follow the same pattern, and none of them reports to the
	 * visitor.
	 */
	public final void machine_decl(AST _t) throws RecognitionException {
		
		TTAAST machine_decl_AST_in = (TTAAST)_t;
		
		AST __t56 = _t;
		TTAAST tmp10_AST_in = (TTAAST)_t;
		match(_t,MACHINE_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp11_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp12_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{    // ( ... )*
		_loop58:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
			}
			else {
				break _loop58;
			}
			
		} while (true);
		}
		_t = __t56;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Same shape as machine_decl under an FU_DECL root.
	 */
	public final void fu_decl(AST _t) throws RecognitionException {
		
		TTAAST fu_decl_AST_in = (TTAAST)_t;
		
		AST __t48 = _t;
		TTAAST tmp13_AST_in = (TTAAST)_t;
		match(_t,FU_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp14_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp15_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{    // ( ... )*
		_loop50:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
			}
			else {
				break _loop50;
			}
			
		} while (true);
		}
		_t = __t48;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Same shape as machine_decl under a FIELD_DECL root.
	 */
	public final void field_decl(AST _t) throws RecognitionException {
		
		TTAAST field_decl_AST_in = (TTAAST)_t;
		
		AST __t52 = _t;
		TTAAST tmp16_AST_in = (TTAAST)_t;
		match(_t,FIELD_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp17_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp18_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{    // ( ... )*
		_loop54:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
			}
			else {
				break _loop54;
			}
			
		} while (true);
		}
		_t = __t52;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Same shape as machine_decl under a MUX_DECL root.
	 */
	public final void mux_decl(AST _t) throws RecognitionException {
		
		TTAAST mux_decl_AST_in = (TTAAST)_t;
		
		AST __t62 = _t;
		TTAAST tmp19_AST_in = (TTAAST)_t;
		match(_t,MUX_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp20_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp21_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{    // ( ... )*
		_loop64:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
			}
			else {
				break _loop64;
			}
			
		} while (true);
		}
		_t = __t62;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Requires a PORT child followed by one socket in any of the three forms socket() accepts.
	 */
	public final void data_trigger_decl(AST _t) throws RecognitionException {
		
		TTAAST data_trigger_decl_AST_in = (TTAAST)_t;
		
		AST __t71 = _t;
		TTAAST tmp22_AST_in = (TTAAST)_t;
		match(_t,DATA_TRIGGER_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp23_AST_in = (TTAAST)_t;
		match(_t,PORT);
		_t = _t.getNextSibling();
		socket(_t);
		_t = _retTree;
		_t = __t71;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Requires three leading children of token type 62; any further children are not checked.
	 */
	public final void start_sub_decl(AST _t) throws RecognitionException {
		
		TTAAST start_sub_decl_AST_in = (TTAAST)_t;
		
		AST __t79 = _t;
		TTAAST tmp24_AST_in = (TTAAST)_t;
		match(_t,START_SUB_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp25_AST_in = (TTAAST)_t;
		match(_t,62);
		_t = _t.getNextSibling();
		TTAAST tmp26_AST_in = (TTAAST)_t;
		match(_t,62);
		_t = _t.getNextSibling();
		TTAAST tmp27_AST_in = (TTAAST)_t;
		match(_t,62);
		_t = _t.getNextSibling();
		_t = __t79;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Requires one child of token type 62.
	 */
	public final void end_sub_decl(AST _t) throws RecognitionException {
		
		TTAAST end_sub_decl_AST_in = (TTAAST)_t;
		
		AST __t81 = _t;
		TTAAST tmp28_AST_in = (TTAAST)_t;
		match(_t,END_SUB_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp29_AST_in = (TTAAST)_t;
		match(_t,62);
		_t = _t.getNextSibling();
		_t = __t81;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Reports a labelled block: the label node gives the block name and address, startBasicBlock
	 * is sent before the block's instructions and endBasicBlock after the last OP_DECL child.
	 */
	public final void basic_block(AST _t) throws RecognitionException, IMachine_Sim.SimulationException {
		
		TTAAST basic_block_AST_in = (TTAAST)_t;
		TTAAST l = null;
		
		AST __t16 = _t;
		TTAAST tmp30_AST_in = (TTAAST)_t;
		match(_t,BASIC_BLOCK);
		_t = _t.getFirstChild();
		// Keeps the label node before label_decl advances _t, since the name and address are read
		// from it afterwards; label_decl rejects any first child that is not a BLOCK_LABEL.
		l = (_t==ASTNULL) ? null : (TTAAST)_t;
		label_decl(_t);
		_t = _retTree;
		AddressedASTNode labelNode = (AddressedASTNode) l;
		// The block name is the text of the label's first child, the token type 62 node matched in
		// label_decl.
		String labelName = labelNode.getFirstChild().getText();
		long address = labelNode.address;
		_visitor.startBasicBlock(labelName, new Long(address));
		{    // ( ... )*
		_loop18:
		do {
			if (_t==null) _t=ASTNULL;
			// Only OP_DECL children follow the label; any other node ends the block and it and
			// later children are skipped.
			if ((_t.getType()==OP_DECL)) {
				op_decl(_t);
				_t = _retTree;
			}
			else {
				break _loop18;
			}
			
		} while (true);
		}
		// Sent after the loop but before _t is restored; a SimulationException from an instruction
		// skips it.
		_visitor.endBasicBlock();
		_t = __t16;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Walks a nested program: three leading children of token type 62 are matched, then each
	 * following child in _tokenSet_0 is handled by line(), so instructions and blocks inside reach
	 * the visitor as they do at top level.
	 */
	public final void sub_program(AST _t) throws RecognitionException, IMachine_Sim.SimulationException {
		
		TTAAST sub_program_AST_in = (TTAAST)_t;
		
		AST __t8 = _t;
		TTAAST tmp31_AST_in = (TTAAST)_t;
		match(_t,SUB_PROGRAM);
		_t = _t.getFirstChild();
		TTAAST tmp32_AST_in = (TTAAST)_t;
		match(_t,62);
		_t = _t.getNextSibling();
		TTAAST tmp33_AST_in = (TTAAST)_t;
		match(_t,62);
		_t = _t.getNextSibling();
		TTAAST tmp34_AST_in = (TTAAST)_t;
		match(_t,62);
		_t = _t.getNextSibling();
		{    // ( ... )*
		_loop10:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_0.member(_t.getType()))) {
				{
				line(_t);
				_t = _retTree;
				}
			}
			else {
				break _loop10;
			}
			
		} while (true);
		}
		_t = __t8;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Shape check only: one child of token type 62.
	 */
	public final void overlay_decl(AST _t) throws RecognitionException {
		
		TTAAST overlay_decl_AST_in = (TTAAST)_t;
		
		AST __t83 = _t;
		TTAAST tmp35_AST_in = (TTAAST)_t;
		match(_t,OVERLAY_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp36_AST_in = (TTAAST)_t;
		match(_t,62);
		_t = _t.getNextSibling();
		_t = __t83;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Same walk as sub_program under an OVERLAY root, with one leading child of token type 62
	 * before the lines.
	 */
	public final void overlay(AST _t) throws RecognitionException, IMachine_Sim.SimulationException {
		
		TTAAST overlay_AST_in = (TTAAST)_t;
		
		AST __t12 = _t;
		TTAAST tmp37_AST_in = (TTAAST)_t;
		match(_t,OVERLAY);
		_t = _t.getFirstChild();
		TTAAST tmp38_AST_in = (TTAAST)_t;
		match(_t,62);
		_t = _t.getNextSibling();
		{    // ( ... )*
		_loop14:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_0.member(_t.getType()))) {
				{
				line(_t);
				_t = _retTree;
				}
			}
			else {
				break _loop14;
			}
			
		} while (true);
		}
		_t = __t12;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Dispatches a definition item on its type; any type other than the three handled raises
	 * NoViableAltException.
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
	
	public final void define_generic(AST _t) throws RecognitionException {
		
		TTAAST define_generic_AST_in = (TTAAST)_t;
		
		AST __t42 = _t;
		TTAAST tmp39_AST_in = (TTAAST)_t;
		match(_t,DEFINE_GENERIC);
		_t = _t.getFirstChild();
		TTAAST tmp40_AST_in = (TTAAST)_t;
		match(_t,62);
		_t = _t.getNextSibling();
		_t = __t42;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Expects a token type 62 child and three constants; a missing constant reaches constant() as
	 * ASTNULL and raises NoViableAltException, while extra children are ignored.
	 */
	public final void define_socket(AST _t) throws RecognitionException {
		
		TTAAST define_socket_AST_in = (TTAAST)_t;
		
		AST __t44 = _t;
		TTAAST tmp41_AST_in = (TTAAST)_t;
		match(_t,DEFINE_SOCKET);
		_t = _t.getFirstChild();
		TTAAST tmp42_AST_in = (TTAAST)_t;
		match(_t,62);
		_t = _t.getNextSibling();
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		_t = __t44;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Same layout as define_socket under a DEFINE_EXPORT root.
	 */
	public final void define_export(AST _t) throws RecognitionException {
		
		TTAAST define_export_AST_in = (TTAAST)_t;
		
		AST __t46 = _t;
		TTAAST tmp43_AST_in = (TTAAST)_t;
		match(_t,DEFINE_EXPORT);
		_t = _t.getFirstChild();
		TTAAST tmp44_AST_in = (TTAAST)_t;
		match(_t,62);
		_t = _t.getNextSibling();
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		_t = __t46;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Brackets one part of an instruction with startInstructionPart and endInstructionPart; its
	 * MOV and SET children are replayed in order, so moves within a part reach the simulator in
	 * tree order.
	 */
	public final void op_part(AST _t) throws RecognitionException, IMachine_Sim.SimulationException {
		
		TTAAST op_part_AST_in = (TTAAST)_t;
		_visitor.startInstructionPart();
		
		AST __t24 = _t;
		TTAAST tmp45_AST_in = (TTAAST)_t;
		match(_t,OP_PART);
		_t = _t.getFirstChild();
		{    // ( ... )*
		_loop26:
		do {
			if (_t==null) _t=ASTNULL;
			// CTRL, IDLE or any other node ends the loop; that child and the ones after it are not
			// replayed.
			if ((_t.getType()==MOV||_t.getType()==SET)) {
				op(_t);
				_t = _retTree;
			}
			else {
				break _loop26;
			}
			
		} while (true);
		}
		_t = __t24;
		_t = _t.getNextSibling();
		_visitor.endInstructionPart();
		_retTree = _t;
	}
	
	/**
	 * Selects mov_op for MOV and set_op for SET; any other type raises NoViableAltException.
	 */
	public final void op(AST _t) throws RecognitionException, IMachine_Sim.SimulationException {
		
		TTAAST op_AST_in = (TTAAST)_t;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case MOV:
		{
			mov_op(_t);
			_t = _retTree;
			break;
		}
		case SET:
		{
			set_op(_t);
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
	 * Requires one or more socket children; an empty list raises NoViableAltException.
	 */
	public final void socket_list(AST _t) throws RecognitionException {
		
		TTAAST socket_list_AST_in = (TTAAST)_t;
		
		AST __t73 = _t;
		TTAAST tmp46_AST_in = (TTAAST)_t;
		match(_t,SOCKET_LIST);
		_t = _t.getFirstChild();
		{    // ( ... )+
		int _cnt75=0;
		_loop75:
		do {
			if (_t==null) _t=ASTNULL;
			// The range test admits types from SOCKET through IMMED_SOCKET; socket() then accepts
			// only its three cases.
			if (((_t.getType() >= SOCKET && _t.getType() <= IMMED_SOCKET))) {
				socket(_t);
				_t = _retTree;
			}
			else {
				// _cnt75 counts sockets already walked: with one socket the loop reaches here
				// holding 1 and ends, while on an empty list it holds 0 and the error is thrown.
				if ( _cnt75>=1 ) { break _loop75; } else {throw new NoViableAltException(_t);}
			}
			
			_cnt75++;
		} while (true);
		}
		_t = __t73;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Accepts three socket forms: SOCKET with FU_NAME and PORT, UNBOUND_SOCKET with PORT only, and
	 * IMMED_SOCKET with FU_NAME and a constant. Nothing is resolved against the machine here.
	 */
	public final void socket(AST _t) throws RecognitionException {
		
		TTAAST socket_AST_in = (TTAAST)_t;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case SOCKET:
		{
			AST __t89 = _t;
			TTAAST tmp47_AST_in = (TTAAST)_t;
			match(_t,SOCKET);
			_t = _t.getFirstChild();
			TTAAST tmp48_AST_in = (TTAAST)_t;
			match(_t,FU_NAME);
			_t = _t.getNextSibling();
			TTAAST tmp49_AST_in = (TTAAST)_t;
			match(_t,PORT);
			_t = _t.getNextSibling();
			_t = __t89;
			_t = _t.getNextSibling();
			break;
		}
		case UNBOUND_SOCKET:
		{
			AST __t90 = _t;
			TTAAST tmp50_AST_in = (TTAAST)_t;
			match(_t,UNBOUND_SOCKET);
			_t = _t.getFirstChild();
			TTAAST tmp51_AST_in = (TTAAST)_t;
			match(_t,PORT);
			_t = _t.getNextSibling();
			_t = __t90;
			_t = _t.getNextSibling();
			break;
		}
		case IMMED_SOCKET:
		{
			AST __t91 = _t;
			TTAAST tmp52_AST_in = (TTAAST)_t;
			match(_t,IMMED_SOCKET);
			_t = _t.getFirstChild();
			TTAAST tmp53_AST_in = (TTAAST)_t;
			match(_t,FU_NAME);
			_t = _t.getNextSibling();
			constant(_t);
			_t = _retTree;
			_t = __t91;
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
	 * Accepts a node of token type 20, any literal handled by literalConstant (which includes
	 * types 102 and 103), or a node of token type 62; each case consumes a single node.
	 */
	public final void constant(AST _t) throws RecognitionException {
		
		TTAAST constant_AST_in = (TTAAST)_t;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 20:
		{
			TTAAST tmp54_AST_in = (TTAAST)_t;
			match(_t,20);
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
		case 102:
		case 103:
		{
			literalConstant(_t);
			_t = _retTree;
			break;
		}
		case 62:
		{
			TTAAST tmp55_AST_in = (TTAAST)_t;
			match(_t,62);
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
	 * The first SOCKET child is the destination and the second the source; both must be plain
	 * SOCKET nodes, so an UNBOUND_SOCKET or IMMED_SOCKET here raises a RecognitionException.
	 */
	public final void mov_op(AST _t) throws RecognitionException, IMachine_Sim.SimulationException {
		
		TTAAST mov_op_AST_in = (TTAAST)_t;
		TTAAST dest_fu = null; TTAAST dest_socket = null;
		TTAAST src_fu = null; TTAAST src_socket = null;
		
		AST __t29 = _t;
		TTAAST tmp56_AST_in = (TTAAST)_t;
		match(_t,MOV);
		_t = _t.getFirstChild();
		AST __t30 = _t;
		TTAAST tmp57_AST_in = (TTAAST)_t;
		match(_t,SOCKET);
		_t = _t.getFirstChild();
		// Keeps the FU_NAME and PORT nodes so their text can be used once the subtree has been
		// walked.
		dest_fu = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		dest_socket = (TTAAST)_t;
		match(_t,PORT);
		_t = _t.getNextSibling();
		_t = __t30;
		_t = _t.getNextSibling();
		AST __t31 = _t;
		TTAAST tmp58_AST_in = (TTAAST)_t;
		match(_t,SOCKET);
		_t = _t.getFirstChild();
		src_fu = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		src_socket = (TTAAST)_t;
		match(_t,PORT);
		_t = _t.getNextSibling();
		_t = __t31;
		_t = _t.getNextSibling();
		_t = __t29;
		_t = _t.getNextSibling();
		// Runs only after the whole MOV subtree has matched, so a malformed tree fails before any
		// move reaches the simulator.
		_doTransport(src_fu.getText(), src_socket.getText(), dest_fu.getText(), dest_socket.getText());
		_retTree = _t;
	}
	
	/**
	 * Matches SET with a plain SOCKET target and one constant value, then reports the field set.
	 */
	public final void set_op(AST _t) throws RecognitionException, IMachine_Sim.SimulationException {
		
		TTAAST set_op_AST_in = (TTAAST)_t;
		TTAAST set_fu = null; TTAAST set_socket = null;
		TTAAST c = null;
		
		AST __t33 = _t;
		TTAAST tmp59_AST_in = (TTAAST)_t;
		match(_t,SET);
		_t = _t.getFirstChild();
		AST __t34 = _t;
		TTAAST tmp60_AST_in = (TTAAST)_t;
		match(_t,SOCKET);
		_t = _t.getFirstChild();
		set_fu = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		set_socket = (TTAAST)_t;
		match(_t,PORT);
		_t = _t.getNextSibling();
		_t = __t34;
		_t = _t.getNextSibling();
		// Captures the constant node before constant() advances _t, because its text is needed
		// after the walk.
		c = (_t==ASTNULL) ? null : (TTAAST)_t;
		constant(_t);
		_t = _retTree;
		_t = __t33;
		_t = _t.getNextSibling();
		// Runs only after the whole SET subtree has matched, so a malformed tree sends nothing to
		// the visitor.
		_doSet(set_fu.getText(), set_socket.getText(), c.getText());
		_retTree = _t;
	}
	
	/**
	 * Matches nothing and stores the node it was given in _retTree, so the caller's next rule sees
	 * the same node.
	 */
	public final void instruction_line(AST _t) throws RecognitionException {
		
		TTAAST instruction_line_AST_in = (TTAAST)_t;
		
		_retTree = _t;
	}
	
	/**
	 * Matches a SHORT_TRACE_DELTA_LINE node and walks its SHORT_TRACE_DELTA children; the first
	 * child of another type ends the loop.
	 */
	public final void delta_line(AST _t) throws RecognitionException {
		
		TTAAST delta_line_AST_in = (TTAAST)_t;
		
		AST __t101 = _t;
		TTAAST tmp61_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_DELTA_LINE);
		_t = _t.getFirstChild();
		{    // ( ... )*
		_loop103:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==SHORT_TRACE_DELTA)) {
				delta(_t);
				_t = _retTree;
			}
			else {
				break _loop103;
			}
			
		} while (true);
		}
		_t = __t101;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Shape check: a CTRL node holding one socket and one constant.
	 */
	public final void ctrl_op(AST _t) throws RecognitionException {
		
		TTAAST ctrl_op_AST_in = (TTAAST)_t;
		
		AST __t85 = _t;
		TTAAST tmp62_AST_in = (TTAAST)_t;
		match(_t,CTRL);
		_t = _t.getFirstChild();
		socket(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		_t = __t85;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Shape check: an IDLE node holding one socket.
	 */
	public final void idle_op(AST _t) throws RecognitionException {
		
		TTAAST idle_op_AST_in = (TTAAST)_t;
		
		AST __t87 = _t;
		TTAAST tmp63_AST_in = (TTAAST)_t;
		match(_t,IDLE);
		_t = _t.getFirstChild();
		socket(_t);
		_t = _retTree;
		_t = __t87;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches one literal node of the listed kinds, or of token type 102 or 103, without reading
	 * its value.
	 */
	public final void literalConstant(AST _t) throws RecognitionException {
		
		TTAAST literalConstant_AST_in = (TTAAST)_t;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 102:
		{
			TTAAST tmp64_AST_in = (TTAAST)_t;
			match(_t,102);
			_t = _t.getNextSibling();
			break;
		}
		case 103:
		{
			TTAAST tmp65_AST_in = (TTAAST)_t;
			match(_t,103);
			_t = _t.getNextSibling();
			break;
		}
		case IntIntConst:
		{
			TTAAST tmp66_AST_in = (TTAAST)_t;
			match(_t,IntIntConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongIntConst:
		{
			TTAAST tmp67_AST_in = (TTAAST)_t;
			match(_t,LongIntConst);
			_t = _t.getNextSibling();
			break;
		}
		case UnsignedIntConst:
		{
			TTAAST tmp68_AST_in = (TTAAST)_t;
			match(_t,UnsignedIntConst);
			_t = _t.getNextSibling();
			break;
		}
		case DoubleDoubleConst:
		{
			TTAAST tmp69_AST_in = (TTAAST)_t;
			match(_t,DoubleDoubleConst);
			_t = _t.getNextSibling();
			break;
		}
		case FloatDoubleConst:
		{
			TTAAST tmp70_AST_in = (TTAAST)_t;
			match(_t,FloatDoubleConst);
			_t = _t.getNextSibling();
			break;
		}
		case IntHexConst:
		{
			TTAAST tmp71_AST_in = (TTAAST)_t;
			match(_t,IntHexConst);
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
		case UnsignedHexConst:
		{
			TTAAST tmp73_AST_in = (TTAAST)_t;
			match(_t,UnsignedHexConst);
			_t = _t.getNextSibling();
			break;
		}
		case IntOctalConst:
		{
			TTAAST tmp74_AST_in = (TTAAST)_t;
			match(_t,IntOctalConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongOctalConst:
		{
			TTAAST tmp75_AST_in = (TTAAST)_t;
			match(_t,LongOctalConst);
			_t = _t.getNextSibling();
			break;
		}
		case UnsignedOctalConst:
		{
			TTAAST tmp76_AST_in = (TTAAST)_t;
			match(_t,UnsignedOctalConst);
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
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		_retTree = _t;
	}
	
	/**
	 * Walks a trace file root. Because instruction_line consumes nothing, each loop pass hands the
	 * same SHORT_TRACE_DELTA_LINE node to delta_line, which matches it and advances to the next
	 * sibling.
	 */
	public final void shorttracefile(AST _t) throws RecognitionException {
		
		TTAAST shorttracefile_AST_in = (TTAAST)_t;
		
		AST __t97 = _t;
		TTAAST tmp80_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_FILE);
		_t = _t.getFirstChild();
		{    // ( ... )*
		_loop99:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==SHORT_TRACE_DELTA_LINE)) {
				instruction_line(_t);
				_t = _retTree;
				delta_line(_t);
				_t = _retTree;
			}
			else {
				break _loop99;
			}
			
		} while (true);
		}
		_t = __t97;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * A delta is a SOCKET with FU_NAME and PORT followed by one literal constant; no visitor call
	 * is made.
	 */
	public final void delta(AST _t) throws RecognitionException {
		
		TTAAST delta_AST_in = (TTAAST)_t;
		
		AST __t105 = _t;
		TTAAST tmp81_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_DELTA);
		_t = _t.getFirstChild();
		AST __t106 = _t;
		TTAAST tmp82_AST_in = (TTAAST)_t;
		match(_t,SOCKET);
		_t = _t.getFirstChild();
		TTAAST tmp83_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp84_AST_in = (TTAAST)_t;
		match(_t,PORT);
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
	 * Indexed by token type; the constructor installs it for error messages, so its order must
	 * follow the token type numbers.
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
	 * Each long holds 64 membership bits, bit n set meaning token type n is in the set; file,
	 * sub_program and overlay use it to decide whether line() handles the next child.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = { 143060618986262800L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	/**
	 * Same encoding over four words; machine_decl, fu_decl, field_decl and mux_decl use it to
	 * decide whether another constant follows.
	 */
	private static final long[] mk_tokenSet_1() {
		long[] data = { 4611686027016273920L, 824633720832L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	
	}
