/*
 * Walks an assembly syntax tree with ANTLR's TreeParser, matching each node's shape and, for move
 * operations only, asking the machine model whether a transport joins the source and destination
 * sockets. file opens an error batch, and line dispatches each top-level node by its type to a
 * rule method; mov_op is reached from line through op_decl, op_part and op. Each rule takes the
 * current node, matches it and its children, and leaves the next sibling in _retTree, which the
 * caller copies back into its own cursor. Errors found by mov_op are counted and raised as one
 * Error when file closes the batch, so every move in a well-formed tree is checked before
 * processing stops.
 */
package com.torrazo.etc.tta.parse;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import com.torrazo.etc.tta.Program;
import com.torrazo.etc.tta.core.DefaultTransport;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.IMachine;
import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.model.ITransport;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements the token-type constants interface so rule methods can compare node types by name;
 * the rules only read the tree and build no output tree.
 */
public class TTAAsmGrammar_MOV extends antlr.TreeParser implements com.torrazo.etc.tta.parse.TTAAsmGrammar_MOVTokenTypes
 {

    /**
     * Machine model that mov_op queries for FUs, sockets and transports; set it with setProgram or
     * setMachine before walking any tree that contains moves.
     */
    private IMachine _m;
 		/**
 		 * When true, mov_op prints a line to standard output for each move, after the socket
 		 * lookups succeed and before the transport query.
 		 */
 		public boolean verbose = false;
 		/**
 		 * Program whose machine setProgram copies into _m; no other method in this class reads it.
 		 */
 		private Program _p;
 		/**
 		 * Logger under the com.torrazo.etc.tta name, used by both _reportError and _endErrorBatch.
 		 */
 		Logger _log;
 		
 		/**
 		 * setProgram and setMachine both assign _log, so one of them must be called before a walk
 		 * that can reach _reportError.
 		 */
 		public void setProgram(Program p) {
 			// Takes the machine from the program, so _m and _p describe the same machine after
 			// this call; a later setMachine replaces _m but leaves _p unchanged.
 			_p = p;
 			_m = _p.getMachine();
 			_log = Logger.getLogger("com.torrazo.etc.tta");
 		}
 		/**
 		 * Sets only the machine and leaves _p as it was, which is enough for the model checks in
 		 * mov_op.
 		 */
 		public void setMachine(IMachine m) {
 			_m = m;
 			_log = Logger.getLogger("com.torrazo.etc.tta");
 		}
 		public IMachine getMachine() {
 			return _m;
 		}
 		/**
 		 * Logs at SEVERE with the node's log details as the parameter and counts the error instead
 		 * of throwing, so the walk goes on to later moves.
 		 */
 		private void _reportError(String message, TTAAST ast) {
 			_log.log(Level.SEVERE, message, ast.getLogDetails());
 			_errorCount ++;
 		}

 		/**
 		 * Errors reported since the last _startErrorBatch; only that method resets the count, and
 		 * only file calls it.
 		 */
 		private int _errorCount;
 		private void _startErrorBatch() {
 			_errorCount = 0;
 		}
 		/**
 		 * Throws java.lang.Error rather than a RecognitionException, so callers that catch only
 		 * recognition failures will not catch it. For example, two failed moves give "Abandoning
 		 * processing as 2 errors found".
 		 */
 		private void _endErrorBatch() {
 			if (_errorCount > 0) {
 				String errorMessage = "Abandoning processing as " + _errorCount + " errors found";
 				_log.severe(errorMessage);
 				throw new Error(errorMessage);
 			}
 		}
/**
 * Installs the token name table so the parser can refer to node types by name.
 */
public TTAAsmGrammar_MOV() {
	tokenNames = _tokenNames;
}

	/**
	 * Root rule: resets the error count, walks every child of the FILE node that can start a line,
	 * then ends the batch, which throws if mov_op reported anything.
	 */
	public final void file(AST _t) throws RecognitionException {
		
		TTAAST file_AST_in = (TTAAST)_t;
		
							// Resetting here keeps errors counted in an earlier walk out of this
							// file's total.
							_startErrorBatch();
						
		AST __t3 = _t;
		TTAAST tmp1_AST_in = (TTAAST)_t;
		match(_t,FILE);
		_t = _t.getFirstChild();
		{
		_loop5:
		do {
			// After the last child the cursor is null; replacing it with ASTNULL lets getType() be
			// read, and the set test then fails and ends the loop. The same step appears in every
			// loop and switch below.
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_0.member(_t.getType()))) {
				line(_t);
				_t = _retTree;
			}
			else {
				break _loop5;
			}
			
		} while (true);
		}
		// Returning to the saved FILE node and stepping to its sibling leaves _retTree on whatever
		// follows the whole file, the same pattern every rule uses to leave a subtree.
		_t = __t3;
		_t = _t.getNextSibling();
		
								// Runs only if the walk returns normally; a RecognitionException
								// from any rule leaves the method before the counted errors are
								// checked.
								_endErrorBatch();
							
		_retTree = _t;
	}
	
	/**
	 * Chooses one rule from the current node's type alone; any type outside the cases throws
	 * NoViableAltException, so callers test _tokenSet_0 before calling.
	 */
	public final void line(AST _t) throws RecognitionException {
		
		TTAAST line_AST_in = (TTAAST)_t;
		
		
		
		if ( _t==null ) _t=ASTNULL;
		switch ( _t.getType()) {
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
		case OVERLAY_DECL:
		{
			overlay_decl(_t);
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
		// The OVERLAY and SUB_PROGRAM rules call line again for their bodies, so these cases
		// recurse to any depth of nesting.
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
		case TESTBENCH_DECL:
		{
			testbench_decl(_t);
			_t = _retTree;
			break;
		}
		// A label may stand alone at this level as well as open a BASIC_BLOCK.
		case BLOCK_LABEL:
		{
			label_decl(_t);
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
	 * Matches MOV holding a destination SOCKET and then a source SOCKET, each with FU_NAME and
	 * PORT children, and keeps those four nodes. It then resolves the names in the machine model
	 * and asks for a transport between the two socket instances, reporting the move if there is
	 * none.
	 */
	public final void mov_op(AST _t) throws RecognitionException {
		
		TTAAST mov_op_AST_in = (TTAAST)_t;
		// These four nodes are kept past the match so that the model lookups below can read their
		// text.
		TTAAST dest_fu = null;TTAAST dest_socket = null;TTAAST src_fu = null;TTAAST src_socket = null;
		
		AST __t10 = _t;
		TTAAST tmp3_AST_in = (TTAAST)_t;
		match(_t,MOV);
		_t = _t.getFirstChild();
		
		// The first SOCKET child is the destination and the second is the source; swapping them
		// would reverse the direction of the transport query.
		AST __t11 = _t;
		TTAAST tmp4_AST_in = (TTAAST)_t;
		match(_t,SOCKET);
		_t = _t.getFirstChild();
		
		dest_fu = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		
		dest_socket = (TTAAST)_t;
		match(_t,PORT);
		_t = _t.getNextSibling();
		// Going back to the saved SOCKET node and taking its sibling moves the cursor from the
		// destination subtree to the source subtree.
		_t = __t11;
		_t = _t.getNextSibling();
		
		AST __t13 = _t;
		TTAAST tmp5_AST_in = (TTAAST)_t;
		match(_t,SOCKET);
		_t = _t.getFirstChild();
		
		src_fu = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		
		src_socket = (TTAAST)_t;
		match(_t,PORT);
		_t = _t.getNextSibling();
		_t = __t13;
		_t = _t.getNextSibling();
		// Going back to MOV and stepping past it leaves _retTree on the next op in the same
		// OP_PART.
		_t = __t10;
		_t = _t.getNextSibling();
		
					// Lookups use the text of the FU_NAME nodes; for example, a source FU_NAME
					// with text "alu" and PORT "a" resolves getFU("alu") and then getSocket("a")
					// on that FU.
					IFUInstance srcfu = _m.getFU(src_fu.getText());
					IFUInstance destfu = _m.getFU(dest_fu.getText());
				
		
					ISocketInstance srcSocket = srcfu.getSocket(src_socket.getText());
					ISocketInstance destSocket = destfu.getSocket(dest_socket.getText());
					if (verbose) System.out.println("ADD mov");
					// A DefaultTransport is built from the two resolved sockets and passed to
					// getTransport; a null result is reported as an error rather than thrown, so
					// later moves are still checked.
					ITransport t = _m.getTransport(new DefaultTransport(srcSocket, destSocket));
					if (t == null) {
						// The message concatenates the destination node's toString form, and the
						// same node supplies the log details.
						String message = "No transport for move (" + dest_fu + ")";
						_reportError(message, dest_fu);
					}
				
		_retTree = _t;
	}
	
	/**
	 * Checks shape only: FU_NAME, then FU_TYPE, then zero or more constants, and nothing is
	 * recorded. The loop stops at the first child that cannot start a constant; any children after
	 * it are skipped when the cursor returns to the parent.
	 */
	public final void machine_decl(AST _t) throws RecognitionException {
		
		TTAAST machine_decl_AST_in = (TTAAST)_t;
		
		AST __t43 = _t;
		TTAAST tmp6_AST_in = (TTAAST)_t;
		match(_t,MACHINE_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp7_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp8_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
		_loop47:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
			}
			else {
				break _loop47;
			}
			
		} while (true);
		}
		_t = __t43;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Requires TB_ENTITY and then TB_FILENAME as the first two children; their text is not used.
	 */
	public final void testbench_decl(AST _t) throws RecognitionException {
		
		TTAAST testbench_decl_AST_in = (TTAAST)_t;
		
		AST __t216 = _t;
		TTAAST tmp9_AST_in = (TTAAST)_t;
		match(_t,TESTBENCH_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp10_AST_in = (TTAAST)_t;
		match(_t,TB_ENTITY);
		_t = _t.getNextSibling();
		TTAAST tmp11_AST_in = (TTAAST)_t;
		match(_t,TB_FILENAME);
		_t = _t.getNextSibling();
		_t = __t216;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Expects FU_TYPE followed by zero or more socket, generic or export entries, each handed to
	 * define_item.
	 */
	public final void define_decl(AST _t) throws RecognitionException {
		
		TTAAST define_decl_AST_in = (TTAAST)_t;
		
		AST __t20 = _t;
		TTAAST tmp12_AST_in = (TTAAST)_t;
		match(_t,DEFINE_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp13_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
		_loop22:
		do {
			if (_t==null) _t=ASTNULL;
			// The range test assumes the three DEFINE_ entry types lie consecutively between
			// DEFINE_SOCKET and DEFINE_EXPORT in the token numbering, as the name table lists
			// them.
			if (((_t.getType() >= DEFINE_SOCKET && _t.getType() <= DEFINE_EXPORT))) {
				define_item(_t);
				_t = _retTree;
			}
			else {
				break _loop22;
			}
			
		} while (true);
		}
		_t = __t20;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Has the same shape as machine_decl (FU_NAME, FU_TYPE, optional constants) and records
	 * nothing.
	 */
	public final void fu_decl(AST _t) throws RecognitionException {
		
		TTAAST fu_decl_AST_in = (TTAAST)_t;
		
		AST __t7 = _t;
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
		_loop9:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
			}
			else {
				break _loop9;
			}
			
		} while (true);
		}
		_t = __t7;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Has the same FU_NAME, FU_TYPE and optional constants shape as fu_decl.
	 */
	public final void field_decl(AST _t) throws RecognitionException {
		
		TTAAST field_decl_AST_in = (TTAAST)_t;
		
		AST __t39 = _t;
		TTAAST tmp20_AST_in = (TTAAST)_t;
		match(_t,FIELD_DECL);
		_t = _t.getFirstChild();
		
		TTAAST tmp21_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		
		TTAAST tmp22_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		
		{
		_loop41:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
			}
			else {
				break _loop41;
			}
			
		} while (true);
		}
		_t = __t39;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Expects a SOCKET_LIST as the first child; socket_list itself requires at least one socket.
	 */
	public final void control_decl(AST _t) throws RecognitionException {
		
		TTAAST control_decl_AST_in = (TTAAST)_t;
		
		AST __t33 = _t;
		TTAAST tmp17_AST_in = (TTAAST)_t;
		match(_t,CTRL_DECL);
		_t = _t.getFirstChild();
		
		socket_list(_t);
		_t = _retTree;
		_t = __t33;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Takes an optional ID name followed by two socket lists. The switch looks only at the first
	 * child, so any first child other than ID or SOCKET_LIST fails at once.
	 */
	public final void transport_decl(AST _t) throws RecognitionException {
		
		TTAAST transport_decl_AST_in = (TTAAST)_t;
		
		AST __t29 = _t;
		TTAAST tmp18_AST_in = (TTAAST)_t;
		match(_t,TRANSPORT_DECL);
		_t = _t.getFirstChild();
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case ID:
		{
			TTAAST tmp19_AST_in = (TTAAST)_t;
			match(_t,ID);
			_t = _t.getNextSibling();
			break;
		}
		case SOCKET_LIST:
		{
			// With no name, the cursor stays on the first list for socket_list to match.
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		
		// Both lists use the same rule; nothing here distinguishes them beyond their order.
		socket_list(_t);
		_t = _retTree;
		socket_list(_t);
		_t = _retTree;
		_t = __t29;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Has the same FU_NAME, FU_TYPE and optional constants shape as fu_decl.
	 */
	public final void mux_decl(AST _t) throws RecognitionException {
		
		TTAAST mux_decl_AST_in = (TTAAST)_t;
		
		AST __t74 = _t;
		TTAAST tmp23_AST_in = (TTAAST)_t;
		match(_t,MUX_DECL);
		_t = _t.getFirstChild();
		
		TTAAST tmp24_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		
		TTAAST tmp25_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		
		{
		_loop76:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
			}
			else {
				break _loop76;
			}
			
		} while (true);
		}
		_t = __t74;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Expects PORT and then exactly one socket, which may be any of the three forms socket
	 * accepts.
	 */
	public final void data_trigger_decl(AST _t) throws RecognitionException {
		
		TTAAST data_trigger_decl_AST_in = (TTAAST)_t;
		
		AST __t78 = _t;
		TTAAST tmp26_AST_in = (TTAAST)_t;
		match(_t,DATA_TRIGGER_DECL);
		_t = _t.getFirstChild();
		
		TTAAST tmp27_AST_in = (TTAAST)_t;
		match(_t,PORT);
		_t = _t.getNextSibling();
		
		socket(_t);
		_t = _retTree;
		_t = __t78;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Requires three ID children in order; if one is missing, match throws, and extra children are
	 * skipped when the cursor returns to the parent.
	 */
	public final void start_sub_decl(AST _t) throws RecognitionException {
		
		TTAAST start_sub_decl_AST_in = (TTAAST)_t;
		
		AST __t84 = _t;
		TTAAST tmp28_AST_in = (TTAAST)_t;
		match(_t,START_SUB_DECL);
		_t = _t.getFirstChild();
		
		TTAAST tmp29_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		
		TTAAST tmp30_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		
		TTAAST tmp31_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		
		_t = __t84;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Requires a single ID child.
	 */
	public final void end_sub_decl(AST _t) throws RecognitionException {
		
		TTAAST end_sub_decl_AST_in = (TTAAST)_t;
		
		AST __t87 = _t;
		TTAAST tmp32_AST_in = (TTAAST)_t;
		match(_t,END_SUB_DECL);
		_t = _t.getFirstChild();
		
		TTAAST tmp33_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		
		_t = __t87;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Holds zero or more OP_PART groups, and the loop stops at the first child of another type.
	 * Through op_part and op, this is the path by which mov_op runs.
	 */
	public final void op_decl(AST _t) throws RecognitionException {
		
		TTAAST op_decl_AST_in = (TTAAST)_t;
		
		AST __t16 = _t;
		TTAAST tmp34_AST_in = (TTAAST)_t;
		match(_t,OP_DECL);
		_t = _t.getFirstChild();
		{
		_loop18:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==OP_PART)) {
				op_part(_t);
				_t = _retTree;
			}
			else {
				break _loop18;
			}
			
		} while (true);
		}
		_t = __t16;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Requires a single ID child naming the block.
	 */
	public final void label_decl(AST _t) throws RecognitionException {
		
		TTAAST label_decl_AST_in = (TTAAST)_t;
		
		AST __t112 = _t;
		TTAAST tmp35_AST_in = (TTAAST)_t;
		match(_t,BLOCK_LABEL);
		_t = _t.getFirstChild();
		
		TTAAST tmp36_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		
		_t = __t112;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * The label is mandatory and must be the first child, followed by zero or more OP_DECLs; a
	 * BASIC_BLOCK that starts with anything else fails inside label_decl.
	 */
	public final void basic_block(AST _t) throws RecognitionException {
		
		TTAAST basic_block_AST_in = (TTAAST)_t;
		
		AST __t104 = _t;
		TTAAST tmp37_AST_in = (TTAAST)_t;
		match(_t,BASIC_BLOCK);
		_t = _t.getFirstChild();
		
		label_decl(_t);
		_t = _retTree;
		{
		_loop106:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==OP_DECL)) {
				op_decl(_t);
				_t = _retTree;
			}
			else {
				break _loop106;
			}
			
		} while (true);
		}
		_t = __t104;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Expects three ID children and then nested lines, so declarations, blocks and moves inside a
	 * subprogram are checked as they are at top level.
	 */
	public final void sub_program(AST _t) throws RecognitionException {
		
		TTAAST sub_program_AST_in = (TTAAST)_t;
		
		AST __t114 = _t;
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
		_loop116:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_0.member(_t.getType()))) {
				line(_t);
				_t = _retTree;
			}
			else {
				break _loop116;
			}
			
		} while (true);
		}
		_t = __t114;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Requires a single ID child.
	 */
	public final void overlay_decl(AST _t) throws RecognitionException {
		
		TTAAST overlay_decl_AST_in = (TTAAST)_t;
		
		AST __t127 = _t;
		TTAAST tmp42_AST_in = (TTAAST)_t;
		match(_t,OVERLAY_DECL);
		_t = _t.getFirstChild();
		
		TTAAST tmp43_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		
		_t = __t127;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Takes an ID and then nested lines, which go back through line, so moves inside an overlay
	 * are checked too.
	 */
	public final void overlay(AST _t) throws RecognitionException {
		
		TTAAST overlay_AST_in = (TTAAST)_t;
		
		AST __t120 = _t;
		TTAAST tmp44_AST_in = (TTAAST)_t;
		match(_t,OVERLAY);
		_t = _t.getFirstChild();
		
		TTAAST tmp45_AST_in = (TTAAST)_t;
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
	 * Dispatches one define entry by type; any other type throws NoViableAltException.
	 */
	public final void define_item(AST _t) throws RecognitionException {
		
		TTAAST define_item_AST_in = (TTAAST)_t;
		
		if ( _t==null ) _t=ASTNULL;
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
	 * Requires a single ID child.
	 */
	public final void define_generic(AST _t) throws RecognitionException {
		
		TTAAST define_generic_AST_in = (TTAAST)_t;
		
		AST __t24 = _t;
		TTAAST tmp46_AST_in = (TTAAST)_t;
		match(_t,DEFINE_GENERIC);
		_t = _t.getFirstChild();
		
		TTAAST tmp47_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		
		_t = __t24;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Takes an ID and then exactly three constants. Each constant call consumes one node and hands
	 * back its sibling, so the three calls read three consecutive children, and a missing one
	 * throws.
	 */
	public final void define_socket(AST _t) throws RecognitionException {
		
		TTAAST define_socket_AST_in = (TTAAST)_t;
		
		AST __t26 = _t;
		TTAAST tmp48_AST_in = (TTAAST)_t;
		match(_t,DEFINE_SOCKET);
		_t = _t.getFirstChild();
		
		TTAAST tmp49_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		_t = __t26;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Has the same ID and three-constant shape as define_socket.
	 */
	public final void define_export(AST _t) throws RecognitionException {
		
		TTAAST define_export_AST_in = (TTAAST)_t;
		
		AST __t30 = _t;
		TTAAST tmp50_AST_in = (TTAAST)_t;
		match(_t,DEFINE_EXPORT);
		_t = _t.getFirstChild();
		
		TTAAST tmp51_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		_t = __t30;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Accepts ID and LABEL_REF directly and forwards every numeric, character and string literal
	 * type to literalConstant, which dispatches on the same types again.
	 */
	public final void constant(AST _t) throws RecognitionException {
		
		TTAAST constant_AST_in = (TTAAST)_t;
		
		if ( _t==null ) _t=ASTNULL;
		switch ( _t.getType()) {
		case LABEL_REF:
		{
			TTAAST tmp52_AST_in = (TTAAST)_t;
			match(_t,LABEL_REF);
			_t = _t.getNextSibling();
			break;
		}
		case ID:
		{
			TTAAST tmp53_AST_in = (TTAAST)_t;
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
	 * A one-or-more loop: _cnt37 counts the sockets matched, so an empty SOCKET_LIST, or one whose
	 * first child is not a socket, throws instead of ending quietly.
	 */
	public final void socket_list(AST _t) throws RecognitionException {
		
		TTAAST socket_list_AST_in = (TTAAST)_t;
		
		AST __t35 = _t;
		TTAAST tmp54_AST_in = (TTAAST)_t;
		match(_t,SOCKET_LIST);
		_t = _t.getFirstChild();
		{
		int _cnt37=0;
		_loop37:
		do {
			if (_t==null) _t=ASTNULL;
			// The range test assumes SOCKET, UNBOUND_SOCKET and IMMED_SOCKET are adjacent in the
			// token numbering, as the name table lists them.
			if (((_t.getType() >= SOCKET && _t.getType() <= IMMED_SOCKET))) {
				socket(_t);
				_t = _retTree;
			}
			else {
				if ( _cnt37>=1 ) { break _loop37; } else {throw new NoViableAltException(_t);}
			}
			
			_cnt37++;
		} while (true);
		}
		_t = __t35;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Accepts one of three forms: SOCKET with FU_NAME and PORT, UNBOUND_SOCKET with only a PORT,
	 * or IMMED_SOCKET with an FU_NAME and a constant. Only the form is checked; the machine model
	 * is not consulted.
	 */
	public final void socket(AST _t) throws RecognitionException {
		
		TTAAST socket_AST_in = (TTAAST)_t;
		
		if ( _t==null ) _t=ASTNULL;
		switch ( _t.getType()) {
		case SOCKET:
		{
			AST __t39 = _t;
			TTAAST tmp55_AST_in = (TTAAST)_t;
			match(_t,SOCKET);
			_t = _t.getFirstChild();
			
			TTAAST tmp56_AST_in = (TTAAST)_t;
			match(_t,FU_NAME);
			_t = _t.getNextSibling();
			
			TTAAST tmp57_AST_in = (TTAAST)_t;
			match(_t,PORT);
			_t = _t.getNextSibling();
			
			_t = __t39;
			_t = _t.getNextSibling();
			break;
		}
		case UNBOUND_SOCKET:
		{
			AST __t40 = _t;
			TTAAST tmp58_AST_in = (TTAAST)_t;
			match(_t,UNBOUND_SOCKET);
			_t = _t.getFirstChild();
			
			TTAAST tmp59_AST_in = (TTAAST)_t;
			match(_t,PORT);
			_t = _t.getNextSibling();
			
			_t = __t40;
			_t = _t.getNextSibling();
			break;
		}
		// An immediate socket carries a constant value in place of a PORT.
		case IMMED_SOCKET:
		{
			AST __t41 = _t;
			TTAAST tmp60_AST_in = (TTAAST)_t;
			match(_t,IMMED_SOCKET);
			_t = _t.getFirstChild();
			
			TTAAST tmp61_AST_in = (TTAAST)_t;
			match(_t,FU_NAME);
			_t = _t.getNextSibling();
			
			constant(_t);
			_t = _retTree;
			_t = __t41;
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
	 * Walks zero or more ops under one OP_PART, stopping at the first child that cannot start an
	 * op.
	 */
	public final void op_part(AST _t) throws RecognitionException {
		
		TTAAST op_part_AST_in = (TTAAST)_t;
		
		AST __t20 = _t;
		TTAAST tmp62_AST_in = (TTAAST)_t;
		match(_t,OP_PART);
		_t = _t.getFirstChild();
		{
		_loop22:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_2.member(_t.getType()))) {
				op(_t);
				_t = _retTree;
			}
			else {
				break _loop22;
			}
			
		} while (true);
		}
		_t = __t20;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Dispatches on the op type; only the MOV case goes on to check against the machine model, and
	 * the others match shape only.
	 */
	public final void op(AST _t) throws RecognitionException {
		
		TTAAST op_AST_in = (TTAAST)_t;
		
		if ( _t==null ) _t=ASTNULL;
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
	 * Takes a socket and then a constant; neither is looked up in the machine.
	 */
	public final void ctrl_op(AST _t) throws RecognitionException {
		
		TTAAST ctrl_op_AST_in = (TTAAST)_t;
		
		AST __t28 = _t;
		TTAAST tmp63_AST_in = (TTAAST)_t;
		match(_t,CTRL);
		_t = _t.getFirstChild();
		
		socket(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		_t = __t28;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Has the same socket and constant shape as ctrl_op.
	 */
	public final void set_op(AST _t) throws RecognitionException {
		
		TTAAST set_op_AST_in = (TTAAST)_t;
		
		AST __t46 = _t;
		TTAAST tmp64_AST_in = (TTAAST)_t;
		match(_t,SET);
		_t = _t.getFirstChild();
		
		socket(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		_t = __t46;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Takes a single socket and no value.
	 */
	public final void idle_op(AST _t) throws RecognitionException {
		
		TTAAST idle_op_AST_in = (TTAAST)_t;
		
		AST __t48 = _t;
		TTAAST tmp65_AST_in = (TTAAST)_t;
		match(_t,IDLE);
		_t = _t.getFirstChild();
		
		socket(_t);
		_t = _retTree;
		_t = __t48;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Accepts one node of any literal type and only steps past it; the node's text is not
	 * converted to a value here.
	 */
	public final void literalConstant(AST _t) throws RecognitionException {
		
		TTAAST literalConstant_AST_in = (TTAAST)_t;
		
		if ( _t==null ) _t=ASTNULL;
		switch ( _t.getType()) {
		case IntOctalConst:
		{
			TTAAST tmp66_AST_in = (TTAAST)_t;
			match(_t,IntOctalConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongOctalConst:
		{
			TTAAST tmp67_AST_in = (TTAAST)_t;
			match(_t,LongOctalConst);
			_t = _t.getNextSibling();
			break;
		}
		case UnsignedOctalConst:
		{
			TTAAST tmp68_AST_in = (TTAAST)_t;
			match(_t,UnsignedOctalConst);
			_t = _t.getNextSibling();
			break;
		}
		case IntIntConst:
		{
			TTAAST tmp69_AST_in = (TTAAST)_t;
			match(_t,IntIntConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongIntConst:
		{
			TTAAST tmp70_AST_in = (TTAAST)_t;
			match(_t,LongIntConst);
			_t = _t.getNextSibling();
			break;
		}
		case UnsignedIntConst:
		{
			TTAAST tmp71_AST_in = (TTAAST)_t;
			match(_t,UnsignedIntConst);
			_t = _t.getNextSibling();
			break;
		}
		case IntHexConst:
		{
			TTAAST tmp72_AST_in = (TTAAST)_t;
			match(_t,IntHexConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongHexConst:
		{
			TTAAST tmp73_AST_in = (TTAAST)_t;
			match(_t,LongHexConst);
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
		case CharLiteral:
		{
			TTAAST tmp75_AST_in = (TTAAST)_t;
			match(_t,CharLiteral);
			_t = _t.getNextSibling();
			break;
		}
		case StringLiteral:
		{
			TTAAST tmp76_AST_in = (TTAAST)_t;
			match(_t,StringLiteral);
			_t = _t.getNextSibling();
			break;
		}
		case DoubleDoubleConst:
		{
			TTAAST tmp77_AST_in = (TTAAST)_t;
			match(_t,DoubleDoubleConst);
			_t = _t.getNextSibling();
			break;
		}
		case FloatDoubleConst:
		{
			TTAAST tmp78_AST_in = (TTAAST)_t;
			match(_t,FloatDoubleConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongDoubleConst:
		{
			TTAAST tmp79_AST_in = (TTAAST)_t;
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
	 * Each SHORT_TRACE_OP_LINE must be followed by a SHORT_TRACE_DELTA_LINE, because the loop
	 * tests only the op line type and a missing delta line makes delta_line's match throw. This
	 * rule neither resets nor checks the error count, so errors reported by mov_op through this
	 * path are only logged and counted.
	 */
	public final void shorttracefile(AST _t) throws RecognitionException {
		
		TTAAST shorttracefile_AST_in = (TTAAST)_t;
		
		AST __t49 = _t;
		TTAAST tmp80_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_FILE);
		_t = _t.getFirstChild();
		{
		_loop51:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==SHORT_TRACE_OP_LINE)) {
				instruction_line(_t);
				_t = _retTree;
				delta_line(_t);
				_t = _retTree;
			}
			else {
				break _loop51;
			}
			
		} while (true);
		}
		_t = __t49;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Takes a leading literal and then zero or more ops, which run through op exactly as ops under
	 * an OP_PART do.
	 */
	public final void instruction_line(AST _t) throws RecognitionException {
		
		TTAAST instruction_line_AST_in = (TTAAST)_t;
		
		AST __t53 = _t;
		TTAAST tmp81_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_OP_LINE);
		_t = _t.getFirstChild();
		
		literalConstant(_t);
		_t = _retTree;
		{
		_loop55:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_2.member(_t.getType()))) {
				op(_t);
				_t = _retTree;
			}
			else {
				break _loop55;
			}
			
		} while (true);
		}
		_t = __t53;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Takes zero or more SHORT_TRACE_DELTA children and stops at the first child of another type.
	 */
	public final void delta_line(AST _t) throws RecognitionException {
		
		TTAAST delta_line_AST_in = (TTAAST)_t;
		
		AST __t57 = _t;
		TTAAST tmp82_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_DELTA_LINE);
		_t = _t.getFirstChild();
		{
		_loop59:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==SHORT_TRACE_DELTA)) {
				delta(_t);
				_t = _retTree;
			}
			else {
				break _loop59;
			}
			
		} while (true);
		}
		_t = __t57;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Takes a SOCKET with FU_NAME and PORT, then a literal value; unlike socket, only the bound
	 * SOCKET form is accepted here.
	 */
	public final void delta(AST _t) throws RecognitionException {
		
		TTAAST delta_AST_in = (TTAAST)_t;
		
		AST __t61 = _t;
		TTAAST tmp83_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_DELTA);
		_t = _t.getFirstChild();
		
		AST __t63 = _t;
		TTAAST tmp84_AST_in = (TTAAST)_t;
		match(_t,SOCKET);
		_t = _t.getFirstChild();
		
		TTAAST tmp85_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		
		TTAAST tmp86_AST_in = (TTAAST)_t;
		match(_t,PORT);
		_t = _t.getNextSibling();
		_t = __t63;
		_t = _t.getNextSibling();
		literalConstant(_t);
		_t = _retTree;
		_t = __t61;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	
	/**
	 * Indexed by token type, so its order must match the numeric constants in
	 * TTAAsmGrammar_MOVTokenTypes; quoted entries are keyword text.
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
	
	// token types that can start a line
	private static final long[] mk_tokenSet_0() {
		// Each long holds 64 membership bits, with bit n standing for token type n; member() tests
		// the bit for a node's type.
		long[] data = { 143060618986787088L, 0L, 0L};
		return data;
	}
	/**
	 * Static and final, so the set is built once and shared by every parser instance.
	 */
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	// token types that can start a constant
	private static final long[] mk_tokenSet_1() {
		long[] data = { 4611686027016273920L, 824633720832L, 0L, 0L};
		return data;
	}
	/**
	 * file, sub_program and overlay test _tokenSet_0, while the declaration rules use this set to
	 * decide whether another constant follows.
	 */
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	// token types that can start an op
	private static final long[] mk_tokenSet_2() {
		long[] data = { 422315544281088L, 0L, 0L};
		return data;
	}
	/**
	 * op_part and instruction_line test this set before calling op.
	 */
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	
	}
