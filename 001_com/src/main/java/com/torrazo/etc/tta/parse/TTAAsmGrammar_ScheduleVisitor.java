/*
 * Walks an already-parsed assembly tree rooted at a FILE node and turns it into a stream of
 * callbacks on an IScheduleVisitor, while resolving functional-unit and socket names against the
 * machine model of a Program. setVisitor must run before file() or shorttracefile(), because every
 * rule that reports an event reads _visitor, and the move, set and idle rules also read _m. Each
 * rule method takes the current node, checks its shape with match, walks into its children and
 * leaves the next sibling to visit in the inherited _retTree, which the caller reads straight
 * after the call. Declaration lines (units, defines, transports, muxes and similar) are only
 * checked for shape; the events come from sub-programs, overlays, basic blocks, instructions and
 * their mov, set and idle operations.
 */
package com.torrazo.etc.tta.parse;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import com.torrazo.etc.tta.Program;
import com.torrazo.etc.tta.core.DefaultTransport;
import com.torrazo.etc.tta.model.IMachine;
import com.torrazo.etc.tta.model.ITransport;

public class TTAAsmGrammar_ScheduleVisitor extends TreeParser       implements TTAAsmGrammar_ScheduleVisitorTokenTypes
 {

    /**
     * Receiver of every schedule event. It stays null until setVisitor runs.
     */
    private IScheduleVisitor _visitor;
    /**
     * Machine model that turns unit and socket names from the tree into model objects for the
     * move, set and idle callbacks.
     */
    private IMachine     _m;

    /**
     * Must be called before walking. The machine is fetched once here, so later changes to which
     * machine the Program holds are not seen by this walker.
     */
    public void setVisitor(IScheduleVisitor visitor, Program p) {
        _visitor = visitor;
        _m = p.getMachine();
    }

    /**
     * Argument order here is source then destination, but move receives the destination socket
     * first, then the source, then the unit tied to the matching machine transport. The
     * DefaultTransport built from the two sockets serves as the lookup key for that machine
     * transport. The file, line and column come from whichever node the caller passes in.
     */
    private void _doTransport(String sfu, String srcsock, String dfu, String dstsock, TTAAST ast) {
        ITransport t = _m.getTransport(new DefaultTransport(
            _m.getFU(sfu).getSocket(srcsock),
            _m.getFU(dfu).getSocket(dstsock)));
        _visitor.move(_m.getFU(dfu).getSocket(dstsock),
                _m.getFU(sfu).getSocket(srcsock),
                t.getAssociatedFU(), ast.filename, ast.lineNumber, ast.column);
    }

    /**
     * The value text goes to setField as it appears in the tree. It is not converted to a number
     * here, so a literal such as a hex constant arrives with its prefix intact.
     */
    private void _doSet(String cfu, String csock, String value, TTAAST ast) {
        _visitor.setField(_m.getFU(cfu), 
                _m.getFU(cfu).getSocket(csock), value, ast.filename, ast.lineNumber, ast.column);
    }

    private void _doIdle(String cfu, String csock, TTAAST ast) {
        _visitor.idle(_m.getFU(cfu), 
                _m.getFU(cfu).getSocket(csock), ast.filename, ast.lineNumber, ast.column);
    }

/**
 * Installs the token-name table so that match failures can name the token types involved.
 */
public TTAAsmGrammar_ScheduleVisitor() {
	tokenNames = _tokenNames;
}

	/**
	 * startFile fires before the root is checked, so a root that is not FILE still gets startFile,
	 * then the match error, and never endFile. endFile fires only after every child line has been
	 * walked without an exception.
	 */
	public final void file(AST _t) throws RecognitionException {
		
		TTAAST file_AST_in = (TTAAST)_t;
		_visitor.startFile();
		
		
		AST __t2 = _t;
		TTAAST tmp1_AST_in = (TTAAST)_t;
		match(_t,FILE);
		_t = _t.getFirstChild();
		{ // ( ... )*
		for (;;) {
			// A missing child becomes ASTNULL, whose type fails the membership test, so the loop
			// ends cleanly at the end of the child list.
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_0.member(_t.getType()))) {
				line(_t);
				_t = _retTree;
			}
			else {
				break;
			}
			
		}
		} // ( ... )*
		// Jumping back to the saved FILE node and then to its sibling makes _retTree point past
		// the whole subtree, whatever the last child rule left in _t.
		_t = __t2;
		_t = _t.getNextSibling();
		
		_visitor.endFile();
		
		_retTree = _t;
	}
	
	/**
	 * Dispatches one line to its rule by node type. Any type without a case throws
	 * NoViableAltException.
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
		case BASIC_BLOCK:
		{
			basic_block(_t);
			_t = _retTree;
			break;
		}
		case OVERLAY:
		{
			overlay(_t);
			_t = _retTree;
			break;
		}
		case BLOCK_LABEL:
		{
			label_decl(_t);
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
	 * The node carries three IDs. Only the first becomes the sub-program name, and the other two
	 * are only checked for type. The child lines can be sub-programs or overlays again, so
	 * start/end callbacks nest in the same order as the tree.
	 */
	public final void sub_program(AST _t) throws RecognitionException {
		
		TTAAST sub_program_AST_in = (TTAAST)_t;
		TTAAST name = null;
		
		
		AST __t6 = _t;
		TTAAST tmp2_AST_in = (TTAAST)_t;
		match(_t,SUB_PROGRAM);
		_t = _t.getFirstChild();
		name = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		TTAAST tmp3_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		TTAAST tmp4_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		
		// The start event follows the three ID matches, so a malformed header fails before the
		// visitor hears of the sub-program.
		_visitor.startSubProgram(name.getText());
		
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
			
		}
		} // ( ... )*
		
		// The end event uses the same first ID text as the start event, so a visitor can pair them
		// by name.
		_visitor.endSubProgram(name.getText());
		
		_t = __t6;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Same pattern as sub_program with a single name ID: startOverlay, every nested line, then
	 * endOverlay with the same name.
	 */
	public final void overlay(AST _t) throws RecognitionException {
		
		TTAAST overlay_AST_in = (TTAAST)_t;
		TTAAST name = null;
		
		
		AST __t10 = _t;
		TTAAST tmp5_AST_in = (TTAAST)_t;
		match(_t,OVERLAY);
		_t = _t.getFirstChild();
		name = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		
		_visitor.startOverlay(name.getText());
		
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
			
		}
		} // ( ... )*
		
		_visitor.endOverlay(name.getText());
		
		_t = __t10;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * The first child must be a BLOCK_LABEL, which is followed by zero or more OP_DECL children.
	 * Any other child type ends the loop, leaving that node and the ones after it unvisited for
	 * this block.
	 */
	public final void basic_block(AST _t) throws RecognitionException {
		
		TTAAST basic_block_AST_in = (TTAAST)_t;
		TTAAST l = null;
		
		
		AST __t14 = _t;
		TTAAST tmp6_AST_in = (TTAAST)_t;
		match(_t,BASIC_BLOCK);
		_t = _t.getFirstChild();
		// The label node is kept before label_decl moves _t past it, because label_decl reports
		// nothing and the name and address must be read here.
		l = _t==ASTNULL ? null : (TTAAST)_t;
		label_decl(_t);
		_t = _retTree;
		
		  // The cast requires the label node to be an AddressedASTNode, or a ClassCastException is
		  // thrown. The name comes from the label's ID child and the address from the node's own
		  // field.
		  AddressedASTNode labelNode = (AddressedASTNode) l;
		  String labelName = labelNode.getFirstChild().getText();
		  long address = labelNode.address;
		  _visitor.startBasicBlock(labelName, new Long(address));
		
		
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
			
		}
		} // ( ... )*
		
				_visitor.endBasicBlock();
		
		_t = __t14;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Only checks that a BLOCK_LABEL wraps an ID. A label line outside a basic block therefore
	 * produces no callback.
	 */
	public final void label_decl(AST _t) throws RecognitionException {
		
		TTAAST label_decl_AST_in = (TTAAST)_t;
		
		
		AST __t78 = _t;
		TTAAST tmp7_AST_in = (TTAAST)_t;
		match(_t,BLOCK_LABEL);
		_t = _t.getFirstChild();
		TTAAST tmp8_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t78;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * startInstruction fires before OP_DECL is matched, using the address and op fields of the
	 * node, which must be an AddressedASTNode. The visitor then sees, for each OP_PART child,
	 * startInstructionPart, the operations, and endInstructionPart, and finally endInstruction.
	 */
	public final void op_decl(AST _t) throws RecognitionException {
		
		TTAAST op_decl_AST_in = (TTAAST)_t;
		
		  AddressedASTNode odNode = (AddressedASTNode) op_decl_AST_in;
		  _visitor.startInstruction(new Long(odNode.address), odNode.op);
		
		
		AST __t18 = _t;
		TTAAST tmp9_AST_in = (TTAAST)_t;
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
			
		}
		} // ( ... )*
		_t = __t18;
		_t = _t.getNextSibling();
		
		  _visitor.endInstruction();
		
		_retTree = _t;
	}
	
	/**
	 * Accepts an optional leading ID followed by exactly two socket lists. When the first child is
	 * already a SOCKET_LIST, the switch consumes nothing and falls through to the lists.
	 */
	public final void transport_decl(AST _t) throws RecognitionException {
		
		TTAAST transport_decl_AST_in = (TTAAST)_t;
		
		
		AST __t67 = _t;
		TTAAST tmp39_AST_in = (TTAAST)_t;
		match(_t,TRANSPORT_DECL);
		_t = _t.getFirstChild();
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case ID:
		{
			TTAAST tmp40_AST_in = (TTAAST)_t;
			match(_t,ID);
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
		_t = __t67;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Holds a single socket list and reports nothing.
	 */
	public final void control_decl(AST _t) throws RecognitionException {
		
		TTAAST control_decl_AST_in = (TTAAST)_t;
		
		
		AST __t70 = _t;
		TTAAST tmp41_AST_in = (TTAAST)_t;
		match(_t,CTRL_DECL);
		_t = _t.getFirstChild();
		socket_list(_t);
		_t = _retTree;
		_t = __t70;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Machine, unit, field and mux declarations share one shape: a FU_NAME, a FU_TYPE, then zero
	 * or more children whose types are in _tokenSet_2, each walked as a constant.
	 */
	public final void machine_decl(AST _t) throws RecognitionException {
		
		TTAAST machine_decl_AST_in = (TTAAST)_t;
		
		
		AST __t57 = _t;
		TTAAST tmp42_AST_in = (TTAAST)_t;
		match(_t,MACHINE_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp43_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp44_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{ // ( ... )*
		for (;;) {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_2.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
			}
			else {
				break;
			}
			
		}
		} // ( ... )*
		_t = __t57;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void fu_decl(AST _t) throws RecognitionException {
		
		TTAAST fu_decl_AST_in = (TTAAST)_t;
		
		
		AST __t49 = _t;
		TTAAST tmp45_AST_in = (TTAAST)_t;
		match(_t,FU_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp46_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp47_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{ // ( ... )*
		for (;;) {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_2.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
			}
			else {
				break;
			}
			
		}
		} // ( ... )*
		_t = __t49;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void field_decl(AST _t) throws RecognitionException {
		
		TTAAST field_decl_AST_in = (TTAAST)_t;
		
		
		AST __t53 = _t;
		TTAAST tmp48_AST_in = (TTAAST)_t;
		match(_t,FIELD_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp49_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp50_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{ // ( ... )*
		for (;;) {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_2.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
			}
			else {
				break;
			}
			
		}
		} // ( ... )*
		_t = __t53;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void mux_decl(AST _t) throws RecognitionException {
		
		TTAAST mux_decl_AST_in = (TTAAST)_t;
		
		
		AST __t63 = _t;
		TTAAST tmp51_AST_in = (TTAAST)_t;
		match(_t,MUX_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp52_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp53_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{ // ( ... )*
		for (;;) {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_2.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
			}
			else {
				break;
			}
			
		}
		} // ( ... )*
		_t = __t63;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Expects a PORT followed by one socket of any of the three socket kinds.
	 */
	public final void data_trigger_decl(AST _t) throws RecognitionException {
		
		TTAAST data_trigger_decl_AST_in = (TTAAST)_t;
		
		
		AST __t72 = _t;
		TTAAST tmp54_AST_in = (TTAAST)_t;
		match(_t,DATA_TRIGGER_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp55_AST_in = (TTAAST)_t;
		match(_t,PORT);
		_t = _t.getNextSibling();
		socket(_t);
		_t = _retTree;
		_t = __t72;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Three IDs are required, in line with the sub_program header, but unlike sub_program no
	 * callback fires.
	 */
	public final void start_sub_decl(AST _t) throws RecognitionException {
		
		TTAAST start_sub_decl_AST_in = (TTAAST)_t;
		
		
		AST __t80 = _t;
		TTAAST tmp56_AST_in = (TTAAST)_t;
		match(_t,START_SUB_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp57_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		TTAAST tmp58_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		TTAAST tmp59_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t80;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void end_sub_decl(AST _t) throws RecognitionException {
		
		TTAAST end_sub_decl_AST_in = (TTAAST)_t;
		
		
		AST __t82 = _t;
		TTAAST tmp60_AST_in = (TTAAST)_t;
		match(_t,END_SUB_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp61_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t82;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void overlay_decl(AST _t) throws RecognitionException {
		
		TTAAST overlay_decl_AST_in = (TTAAST)_t;
		
		
		AST __t84 = _t;
		TTAAST tmp62_AST_in = (TTAAST)_t;
		match(_t,OVERLAY_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp63_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t84;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void testbench_decl(AST _t) throws RecognitionException {
		
		TTAAST testbench_decl_AST_in = (TTAAST)_t;
		
		
		AST __t61 = _t;
		TTAAST tmp64_AST_in = (TTAAST)_t;
		match(_t,TESTBENCH_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp65_AST_in = (TTAAST)_t;
		match(_t,TB_ENTITY);
		_t = _t.getNextSibling();
		TTAAST tmp66_AST_in = (TTAAST)_t;
		match(_t,TB_FILENAME);
		_t = _t.getNextSibling();
		_t = __t61;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Zero or more define items follow the type. The range test depends on DEFINE_SOCKET,
	 * DEFINE_GENERIC and DEFINE_EXPORT having adjacent type numbers, and define_item still rejects
	 * anything else.
	 */
	public final void define_decl(AST _t) throws RecognitionException {
		
		TTAAST define_decl_AST_in = (TTAAST)_t;
		
		
		AST __t38 = _t;
		TTAAST tmp67_AST_in = (TTAAST)_t;
		match(_t,DEFINE_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp68_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{ // ( ... )*
		for (;;) {
			if (_t==null) _t=ASTNULL;
			if (((_t.getType() >= DEFINE_SOCKET && _t.getType() <= DEFINE_EXPORT))) {
				define_item(_t);
				_t = _retTree;
			}
			else {
				break;
			}
			
		}
		} // ( ... )*
		_t = __t38;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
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
		
		
		AST __t43 = _t;
		TTAAST tmp69_AST_in = (TTAAST)_t;
		match(_t,DEFINE_GENERIC);
		_t = _t.getFirstChild();
		TTAAST tmp70_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t43;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * A socket definition is an ID followed by exactly three constants. A fourth constant would be
	 * left unmatched among the children and ignored, because the walk jumps back to the saved
	 * node.
	 */
	public final void define_socket(AST _t) throws RecognitionException {
		
		TTAAST define_socket_AST_in = (TTAAST)_t;
		
		
		AST __t45 = _t;
		TTAAST tmp71_AST_in = (TTAAST)_t;
		match(_t,DEFINE_SOCKET);
		_t = _t.getFirstChild();
		TTAAST tmp72_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		_t = __t45;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void define_export(AST _t) throws RecognitionException {
		
		TTAAST define_export_AST_in = (TTAAST)_t;
		
		
		AST __t47 = _t;
		TTAAST tmp73_AST_in = (TTAAST)_t;
		match(_t,DEFINE_EXPORT);
		_t = _t.getFirstChild();
		TTAAST tmp74_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		_t = __t47;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * At least one socket is required. _cnt76 counts the sockets matched, and a list whose first
	 * child is not a socket throws instead of ending the loop, while a later non-socket child just
	 * ends it.
	 */
	public final void socket_list(AST _t) throws RecognitionException {
		
		TTAAST socket_list_AST_in = (TTAAST)_t;
		
		
		AST __t74 = _t;
		TTAAST tmp75_AST_in = (TTAAST)_t;
		match(_t,SOCKET_LIST);
		_t = _t.getFirstChild();
		{ // ( ... )+
		int _cnt76=0;
		for (;;) {
			if (_t==null) _t=ASTNULL;
			if (((_t.getType() >= SOCKET && _t.getType() <= IMMED_SOCKET))) {
				socket(_t);
				_t = _retTree;
			}
			else {
				if ( _cnt76>=1 ) { break; } else {throw new NoViableAltException(_t);}
			}
			
			_cnt76++;
		}
		} // ( ... )+
		_t = __t74;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Three socket forms: unit plus port, port alone, or unit plus constant. Each form is left by
	 * returning to its own node and stepping to its sibling, so callers continue after the whole
	 * socket subtree.
	 */
	public final void socket(AST _t) throws RecognitionException {
		
		TTAAST socket_AST_in = (TTAAST)_t;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case SOCKET:
		{
			AST __t89 = _t;
			TTAAST tmp76_AST_in = (TTAAST)_t;
			match(_t,SOCKET);
			_t = _t.getFirstChild();
			TTAAST tmp77_AST_in = (TTAAST)_t;
			match(_t,FU_NAME);
			_t = _t.getNextSibling();
			TTAAST tmp78_AST_in = (TTAAST)_t;
			match(_t,PORT);
			_t = _t.getNextSibling();
			_t = __t89;
			_t = _t.getNextSibling();
			break;
		}
		case UNBOUND_SOCKET:
		{
			AST __t90 = _t;
			TTAAST tmp79_AST_in = (TTAAST)_t;
			match(_t,UNBOUND_SOCKET);
			_t = _t.getFirstChild();
			TTAAST tmp80_AST_in = (TTAAST)_t;
			match(_t,PORT);
			_t = _t.getNextSibling();
			_t = __t90;
			_t = _t.getNextSibling();
			break;
		}
		case IMMED_SOCKET:
		{
			AST __t91 = _t;
			TTAAST tmp81_AST_in = (TTAAST)_t;
			match(_t,IMMED_SOCKET);
			_t = _t.getFirstChild();
			TTAAST tmp82_AST_in = (TTAAST)_t;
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
	 * A ctrl operation is a socket and a constant. Unlike mov, set and idle, it triggers no
	 * visitor call, so control operations inside an instruction part are invisible to the visitor.
	 */
	public final void ctrl_op(AST _t) throws RecognitionException {
		
		TTAAST ctrl_op_AST_in = (TTAAST)_t;
		
		
		AST __t87 = _t;
		TTAAST tmp83_AST_in = (TTAAST)_t;
		match(_t,CTRL);
		_t = _t.getFirstChild();
		socket(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		_t = __t87;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * startInstructionPart fires before OP_PART is matched. endInstructionPart fires only after
	 * the part's operations, in tree order, have all been walked.
	 */
	public final void op_part(AST _t) throws RecognitionException {
		
		TTAAST op_part_AST_in = (TTAAST)_t;
		_visitor.startInstructionPart();
		
		
		AST __t22 = _t;
		TTAAST tmp84_AST_in = (TTAAST)_t;
		match(_t,OP_PART);
		_t = _t.getFirstChild();
		{ // ( ... )*
		for (;;) {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
				op(_t);
				_t = _retTree;
			}
			else {
				break;
			}
			
		}
		} // ( ... )*
		_t = __t22;
		_t = _t.getNextSibling();
		
		_visitor.endInstructionPart();
		
		_retTree = _t;
	}
	
	/**
	 * Routes one operation by node type. Only MOV, SET and IDLE lead to visitor calls, and CTRL is
	 * walked silently.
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
		_retTree = _t;
	}
	
	/**
	 * The first SOCKET child is the destination and the second is the source. For example, if the
	 * first holds FU_NAME "alu" with PORT "in" and the second holds "rf" with "out", the call is
	 * _doTransport("rf", "out", "alu", "in", ...), and move receives the alu.in socket before the
	 * rf.out socket.
	 */
	public final void mov_op(AST _t) throws RecognitionException {
		
		TTAAST mov_op_AST_in = (TTAAST)_t;
		TTAAST dest_fu = null;
		TTAAST dest_socket = null;
		TTAAST src_fu = null;
		TTAAST src_socket = null;
		
		
		AST __t26 = _t;
		TTAAST tmp85_AST_in = (TTAAST)_t;
		match(_t,MOV);
		_t = _t.getFirstChild();
		AST __t27 = _t;
		TTAAST tmp86_AST_in = (TTAAST)_t;
		match(_t,SOCKET);
		_t = _t.getFirstChild();
		dest_fu = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		dest_socket = (TTAAST)_t;
		match(_t,PORT);
		_t = _t.getNextSibling();
		_t = __t27;
		_t = _t.getNextSibling();
		AST __t28 = _t;
		TTAAST tmp87_AST_in = (TTAAST)_t;
		match(_t,SOCKET);
		_t = _t.getFirstChild();
		src_fu = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		src_socket = (TTAAST)_t;
		match(_t,PORT);
		_t = _t.getNextSibling();
		_t = __t28;
		_t = _t.getNextSibling();
		_t = __t26;
		_t = _t.getNextSibling();
		
		// The source position reported for the move is that of the destination unit name node.
		_doTransport(src_fu.getText(), src_socket.getText(),
					 dest_fu.getText(), dest_socket.getText(), dest_fu);
		
		_retTree = _t;
	}
	
	public final void set_op(AST _t) throws RecognitionException {
		
		TTAAST set_op_AST_in = (TTAAST)_t;
		TTAAST ctrl_fu = null;
		TTAAST ctrl_socket = null;
		TTAAST c = null;
		
		
		AST __t30 = _t;
		TTAAST tmp88_AST_in = (TTAAST)_t;
		match(_t,SET);
		_t = _t.getFirstChild();
		AST __t31 = _t;
		TTAAST tmp89_AST_in = (TTAAST)_t;
		match(_t,SOCKET);
		_t = _t.getFirstChild();
		ctrl_fu = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		ctrl_socket = (TTAAST)_t;
		match(_t,PORT);
		_t = _t.getNextSibling();
		_t = __t31;
		_t = _t.getNextSibling();
		// The constant node is kept before constant() moves past it, so its raw text can be handed
		// to setField. Its position is not used, because the position comes from ctrl_fu.
		c = _t==ASTNULL ? null : (TTAAST)_t;
		constant(_t);
		_t = _retTree;
		_t = __t30;
		_t = _t.getNextSibling();
		
		_doSet(ctrl_fu.getText(), ctrl_socket.getText(),
				c.getText(), ctrl_fu);
		
		_retTree = _t;
	}
	
	/**
	 * Takes a single unit and port socket and reports it through _doIdle, with the unit name node
	 * supplying the position.
	 */
	public final void idle_op(AST _t) throws RecognitionException {
		
		TTAAST idle_op_AST_in = (TTAAST)_t;
		TTAAST ctrl_fu = null;
		TTAAST ctrl_socket = null;
		
		
		AST __t33 = _t;
		TTAAST tmp90_AST_in = (TTAAST)_t;
		match(_t,IDLE);
		_t = _t.getFirstChild();
		AST __t34 = _t;
		TTAAST tmp91_AST_in = (TTAAST)_t;
		match(_t,SOCKET);
		_t = _t.getFirstChild();
		ctrl_fu = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		ctrl_socket = (TTAAST)_t;
		match(_t,PORT);
		_t = _t.getNextSibling();
		_t = __t34;
		_t = _t.getNextSibling();
		_t = __t33;
		_t = _t.getNextSibling();
		
		_doIdle(ctrl_fu.getText(), ctrl_socket.getText(), ctrl_fu);
		
		_retTree = _t;
	}
	
	/**
	 * Accepts a label reference, an identifier or any literal. Nothing is reported, and callers
	 * that need the text, such as set_op, read the node themselves.
	 */
	public final void constant(AST _t) throws RecognitionException {
		
		TTAAST constant_AST_in = (TTAAST)_t;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case LABEL_REF:
		{
			TTAAST tmp92_AST_in = (TTAAST)_t;
			match(_t,LABEL_REF);
			_t = _t.getNextSibling();
			break;
		}
		case ID:
		{
			TTAAST tmp93_AST_in = (TTAAST)_t;
			match(_t,ID);
			_t = _t.getNextSibling();
			break;
		}
		case IntOctalConst:
		case LongOctalConst:
		case UnsignedOctalConst:
		case IntIntConst:
		case LongIntConst:
		case UnsignedIntConst:
		case IntHexConst:
		case LongHexConst:
		case UnsignedHexConst:
		case DoubleDoubleConst:
		case FloatDoubleConst:
		case LongDoubleConst:
		case CharLiteral:
		case StringLiteral:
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
	 * Each literal kind is matched on its own so that the match reports the exact expected type.
	 * All kinds are then skipped the same way.
	 */
	public final void literalConstant(AST _t) throws RecognitionException {
		
		TTAAST literalConstant_AST_in = (TTAAST)_t;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case CharLiteral:
		{
			TTAAST tmp94_AST_in = (TTAAST)_t;
			match(_t,CharLiteral);
			_t = _t.getNextSibling();
			break;
		}
		case StringLiteral:
		{
			TTAAST tmp95_AST_in = (TTAAST)_t;
			match(_t,StringLiteral);
			_t = _t.getNextSibling();
			break;
		}
		case IntOctalConst:
		{
			TTAAST tmp96_AST_in = (TTAAST)_t;
			match(_t,IntOctalConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongOctalConst:
		{
			TTAAST tmp97_AST_in = (TTAAST)_t;
			match(_t,LongOctalConst);
			_t = _t.getNextSibling();
			break;
		}
		case UnsignedOctalConst:
		{
			TTAAST tmp98_AST_in = (TTAAST)_t;
			match(_t,UnsignedOctalConst);
			_t = _t.getNextSibling();
			break;
		}
		case IntHexConst:
		{
			TTAAST tmp99_AST_in = (TTAAST)_t;
			match(_t,IntHexConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongHexConst:
		{
			TTAAST tmp100_AST_in = (TTAAST)_t;
			match(_t,LongHexConst);
			_t = _t.getNextSibling();
			break;
		}
		case UnsignedHexConst:
		{
			TTAAST tmp101_AST_in = (TTAAST)_t;
			match(_t,UnsignedHexConst);
			_t = _t.getNextSibling();
			break;
		}
		case IntIntConst:
		{
			TTAAST tmp102_AST_in = (TTAAST)_t;
			match(_t,IntIntConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongIntConst:
		{
			TTAAST tmp103_AST_in = (TTAAST)_t;
			match(_t,LongIntConst);
			_t = _t.getNextSibling();
			break;
		}
		case UnsignedIntConst:
		{
			TTAAST tmp104_AST_in = (TTAAST)_t;
			match(_t,UnsignedIntConst);
			_t = _t.getNextSibling();
			break;
		}
		case DoubleDoubleConst:
		{
			TTAAST tmp105_AST_in = (TTAAST)_t;
			match(_t,DoubleDoubleConst);
			_t = _t.getNextSibling();
			break;
		}
		case FloatDoubleConst:
		{
			TTAAST tmp106_AST_in = (TTAAST)_t;
			match(_t,FloatDoubleConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongDoubleConst:
		{
			TTAAST tmp107_AST_in = (TTAAST)_t;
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
	 * A second entry point, not reached from file(). Each SHORT_TRACE_OP_LINE must be followed
	 * directly by a SHORT_TRACE_DELTA_LINE, or the match in delta_line throws.
	 */
	public final void shorttracefile(AST _t) throws RecognitionException {
		
		TTAAST shorttracefile_AST_in = (TTAAST)_t;
		
		
		AST __t97 = _t;
		TTAAST tmp108_AST_in = (TTAAST)_t;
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
			
		}
		} // ( ... )*
		_t = __t97;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * A leading literal is followed by operations. These go through op(), so mov, set and idle
	 * entries here do fire move, setField and idle, with no startInstruction or
	 * startInstructionPart around them.
	 */
	public final void instruction_line(AST _t) throws RecognitionException {
		
		TTAAST instruction_line_AST_in = (TTAAST)_t;
		
		
		AST __t101 = _t;
		TTAAST tmp109_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_OP_LINE);
		_t = _t.getFirstChild();
		literalConstant(_t);
		_t = _retTree;
		{ // ( ... )*
		for (;;) {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
				op(_t);
				_t = _retTree;
			}
			else {
				break;
			}
			
		}
		} // ( ... )*
		_t = __t101;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Zero or more deltas, each a unit and port socket followed by a literal. None of them is
	 * reported to the visitor.
	 */
	public final void delta_line(AST _t) throws RecognitionException {
		
		TTAAST delta_line_AST_in = (TTAAST)_t;
		
		
		AST __t105 = _t;
		TTAAST tmp110_AST_in = (TTAAST)_t;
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
			
		}
		} // ( ... )*
		_t = __t105;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void delta(AST _t) throws RecognitionException {
		
		TTAAST delta_AST_in = (TTAAST)_t;
		
		
		AST __t109 = _t;
		TTAAST tmp111_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_DELTA);
		_t = _t.getFirstChild();
		AST __t110 = _t;
		TTAAST tmp112_AST_in = (TTAAST)_t;
		match(_t,SOCKET);
		_t = _t.getFirstChild();
		TTAAST tmp113_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp114_AST_in = (TTAAST)_t;
		match(_t,PORT);
		_t = _t.getNextSibling();
		_t = __t110;
		_t = _t.getNextSibling();
		literalConstant(_t);
		_t = _retTree;
		_t = __t109;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	
	/**
	 * Indexed by token type so that error messages can print a readable name for a node type.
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
	 * Each long supplies 64 bits of token-type membership for the BitSet. Lines and sub-program or
	 * overlay bodies test against this set to decide whether another line follows.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = { 143060618986787088L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	/**
	 * Membership set that op_part and instruction_line test before walking another operation.
	 */
	private static final long[] mk_tokenSet_1() {
		long[] data = { 422315544281088L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	/**
	 * Membership set that the declaration rules test before walking another trailing constant.
	 */
	private static final long[] mk_tokenSet_2() {
		long[] data = { 4611686027016273920L, 824633720832L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	
	}
