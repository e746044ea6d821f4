/*
 * Walks an already-built assembler tree and checks each socket reference against the machine model
 * held by the Program, counting errors instead of stopping at the first one. file is the entry
 * point: it resets state and hands each top-level node to line, which dispatches to one method per
 * declaration kind, and those descend until every socket reference reaches socket. Callers steer
 * socket through shared boolean check flags that they set just before the call and clear just
 * after, plus per-instruction and per-file sets of sockets already seen. setProgram must run
 * before file, because socket and _reportError use the program and logger it stores.
 */
package com.torrazo.etc.tta.parse;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import com.torrazo.etc.tta.Program;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.IMachine;
import com.torrazo.etc.tta.model.ISocketInstance;

import java.util.HashSet;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Each rule method takes the current node, matches its shape, and leaves the next sibling to visit
 * in the inherited _retTree field. Callers read _retTree right after every call, so each rule must
 * set it on every path out.
 */
public class TTAAsmGrammar_Legality extends TreeParser implements TTAAsmGrammar_LegalityTokenTypes
 {
  public boolean verbose = true;

  /**
   * Source of the machine model that socket looks FUs up in; null until setProgram is called.
   */
  private Program _p;
  /**
   * Logger used for every report: errors go out at SEVERE, and the socket summaries at INFO and
   * FINE.
   */
  private Logger _log;
  /**
   * Count of errors reported in the current walk; file resets it to zero on entry and throws at
   * the end if it is above zero.
   */
  public int errorsEncountered;

  /**
   * When false, socket only resolves the FU of a plain socket and skips every per-socket rule, so
   * callers switch it on around the sockets they want checked.
   */
  private boolean checkSocket;
  /**
   * Lets UNBOUND_SOCKET nodes through without an error; file resets it to false.
   */
  private boolean allowUnbound;
  /**
   * Lets IMMED_SOCKET nodes through without an error; file resets it to false.
   */
  private boolean allowImmediate;
  /**
   * Requires an input socket and also records it in _writtenSockets, so a second write to the same
   * socket in one instruction is an error.
   */
  private boolean checkInput;
  /**
   * Requires an input socket like checkInput but records nothing, so repeats are not flagged;
   * transport_decl uses it for its first list.
   */
  private boolean checkInputDirectionOnly;
  /**
   * Requires a socket with idle field bits and records it in _controlledSockets. When false, any
   * socket that has idle field bits is reported instead, so such sockets can only be named while
   * this flag is set.
   */
  private boolean checkControl;
  /**
   * Requires an output socket.
   */
  private boolean checkOutput;
  /**
   * Requires a socket exactly one bit wide; the message includes the actual width.
   */
  private boolean checkSingleBit;
  /**
   * Marks the socket as a conditional-move destination: it must have trigger bits and must not
   * already be in _unconditionallyAssignedSockets.
   */
  private boolean checkIsConditional;
  /**
   * Mirror of checkIsConditional: the socket must have no trigger bits and must not already be in
   * _conditionallyAssignedSockets.
   */
  private boolean checkIsNotConditional;
  /**
   * Requires width 1 and words its message in terms of conditions; it is the same test as
   * checkSingleBit.
   */
  private boolean checkIsWidth1;
  /**
   * Sockets set or controlled within the current OP_DECL; op_decl clears it, so duplicates are
   * only detected within one instruction.
   */
  private HashSet _controlledSockets;
  /**
   * Input sockets written within the current OP_DECL, filled under checkInput and cleared by
   * op_decl.
   */
  private HashSet _writtenSockets;
  /**
   * Condition names seen so far in the file, used to flag redefinitions.
   */
  private HashSet _conditions;
  /**
   * Destinations of conditional moves across the whole file. Only file resets this set, so the
   * mixed-use check in socket spans all instructions, and file lists the set at the end.
   */
  private HashSet _conditionallyAssignedSockets;
  /**
   * Sources of unconditional moves across the whole file, reset only by file and checked against
   * the conditional set in socket.
   */
  private HashSet _unconditionallyAssignedSockets;
  
  /**
   * Stores the program whose machine socket checks against and fetches the shared logger. It must
   * precede file or any rule that can report an error, since both fields start null.
   */
  public void setProgram(Program p) {
    _p = p;
    _log = Logger.getLogger("com.torrazo.etc.tta"); 
  }
  
  /**
   * Logs a SEVERE message and bumps errorsEncountered, so the walk goes on and every problem is
   * counted. With a token, the file name, line and column are attached as log parameters, boxed as
   * Long; without one only the text is logged.
   */
  private void _reportError(String msg, TTAAST tok) {
    if (tok != null) {
      _log.log(Level.SEVERE, msg, new Object[] {
          tok.filename,
          new Long(tok.lineNumber),
          new Long(tok.column)});
    } else {
      _log.log(Level.SEVERE, msg);
    }
    // Counting here, rather than throwing, is what lets file report the total before giving up.
    errorsEncountered++;
  }
  
	/**
	 * Installs the token name table so the library's error messages can show token names instead
	 * of numbers.
	 */
	public TTAAsmGrammar_Legality() {
		tokenNames = _tokenNames;
	}

	/**
	 * Entry point for a whole FILE tree. It resets the counter, flags and per-file sets, visits
	 * each child line, then either throws LegalityError when any error was counted or logs the
	 * sockets that were assigned conditionally and unconditionally.
	 */
	public final void file(AST _t) throws RecognitionException {
	      
	      TTAAST file_AST_in = (TTAAST)_t;
		
		    // Reset here so state from an earlier walk does not carry over; _controlledSockets and
		    // _writtenSockets are left alone because op_decl clears them per instruction.
		    errorsEncountered = 0;
		    checkSocket = false;
		    allowUnbound = false;
		    allowImmediate = false;
		    checkIsConditional = false;
		    checkIsNotConditional = false;
	              checkIsWidth1 = false;
		    checkInputDirectionOnly = false;
	            _conditionallyAssignedSockets = new HashSet();
	            _unconditionallyAssignedSockets = new HashSet();
		    _conditions = new HashSet();
		
		
		// Remember the FILE node so the walk can return to it after its children and step on to
		// its sibling.
		AST __t2 = _t;
		TTAAST tmp1_AST_in = (TTAAST)_t;
		match(_t,FILE);
		_t = _t.getFirstChild();
		{
		_loop4:
		do {
			// At the end of a sibling list the library's ASTNULL sentinel replaces null, so
			// getType works and the membership test fails, ending the loop.
			if (_t==null) _t=ASTNULL;
			// The loop continues only while the node's type is in _tokenSet_0; any other type ends
			// the children walk without an error.
			if ((_tokenSet_0.member(_t.getType()))) {
				line(_t);
				_t = _retTree;
			}
			else {
				break _loop4;
			}
			
		} while (true);
		}
		// Back to the FILE node, then past it.
		_t = __t2;
		_t = _t.getNextSibling();
		
		    // Checked only after all lines are walked, so a file with three bad sockets logs all
		    // three, then logs "3 Errors found in file - abandoning compilation" and throws.
		    if ( errorsEncountered > 0 ) {
		        _log.severe( errorsEncountered + " Errors found in file - abandoning compilation" );
		        throw new LegalityError(errorsEncountered + " Errors found in file");
		    }
		    // The summaries run only for files without errors, and each header is logged only when
		    // its set is non-empty.
		    Iterator i = _conditionallyAssignedSockets.iterator();
		    if (i.hasNext())
		        _log.info("Conditionaly Assigned Sockets");
		    while (i.hasNext()) {
		        ISocketInstance socket = (ISocketInstance) i.next();
		        _log.info("  " + socket.getFU().getName() + "." +
		            socket.getName());
		    }
		
		    // Same listing for unconditional sources at FINE, so it appears only when that level
		    // is enabled for the logger.
		    i = _unconditionallyAssignedSockets.iterator();
		    if (i.hasNext())
		       _log.fine("UnConditionaly Assigned Sockets");
		
		    while (i.hasNext()) {
		        ISocketInstance socket = (ISocketInstance) i.next();
		        _log.fine("  " + socket.getFU().getName() + "." +
		            socket.getName());
		    }
		
		
		// Hand the node after FILE back to the caller.
		_retTree = _t;
	}
	
	/**
	 * Dispatches one top-level or nested line to the rule for its node type; an unknown type
	 * raises NoViableAltException.
	 */
	public final void line(AST _t) throws RecognitionException {
	      
	      TTAAST line_AST_in = (TTAAST)_t;
		
		try {      // for error handling
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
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
			case CTRL_DECL:
			{
				control_decl(_t);
				_t = _retTree;
				break;
			}
			case TRANSPORT_DECL:
			{
				transport_decl(_t);
				_t = _retTree;
				break;
			}
			// A basic block reaches op_decl through basic_block, and a bare OP_DECL reaches it
			// directly below; both paths clear the per-instruction sets the same way.
			case BASIC_BLOCK:
			{
				basic_block(_t);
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
			case OVERLAY:
			{
				overlay(_t);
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
			// An unexpected node type aborts the whole walk with a RecognitionException instead of
			// being counted as a legality error.
			default:
			{
				throw new NoViableAltException(_t);
			}
			 }
			}
			_retTree = _t;
		}
		catch (RecognitionException ex) {
		  throw ex;
		}
	}
	
	/**
	 * Checks one condition definition: the name must be new in this file, and the socket
	 * expression may only use output sockets one bit wide. The flags are set before socket_expr
	 * and all cleared afterwards, so later rules start from a clean state.
	 */
	public final void cond_decl(AST _t) throws RecognitionException {
	      
	      TTAAST cond_decl_AST_in = (TTAAST)_t;
		TTAAST condition=null;
		
		AST __t6 = _t;
		TTAAST tmp2_AST_in = (TTAAST)_t;
		match(_t,COND_DECL);
		_t = _t.getFirstChild();
		// Kept so the redefinition error can point at the condition's own token.
		condition = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		
		checkSocket = true;
		String conditionName = condition.getText();
		// A repeated name is reported but still added; the set already holds it, so the add
		// changes nothing.
		if ( _conditions.contains( conditionName )) {
		    _reportError( "Condition " + conditionName + " redefined", condition );
		}
		_conditions.add( conditionName );
		
		// checkInput stays false, so these sockets are not recorded in _writtenSockets.
		checkOutput = true;
		checkInput = false;
		checkSingleBit = true;
		
		socket_expr(_t);
		_t = _retTree;
		
		checkOutput = false;
		checkInput = false;
		checkSingleBit = false;
		checkSocket = false;
		
		_t = __t6;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Walks a boolean expression over sockets: LOR, LAND and BXOR take two operands, LNOT takes
	 * one, and each leaf is handed to socket under whatever flags the caller set. For LAND(a,
	 * LNOT(b)) it visits a and then b, checking both by the same rules.
	 */
	public final void socket_expr(AST _t) throws RecognitionException {
	      
	      TTAAST socket_expr_AST_in = (TTAAST)_t;
		
		try {      // for error handling
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case LOR:
			{
				AST __t8 = _t;
				TTAAST tmp3_AST_in = (TTAAST)_t;
				match(_t,LOR);
				_t = _t.getFirstChild();
				socket_expr(_t);
				_t = _retTree;
				socket_expr(_t);
				_t = _retTree;
				_t = __t8;
				_t = _t.getNextSibling();
				break;
			}
			case LAND:
			{
				AST __t9 = _t;
				TTAAST tmp4_AST_in = (TTAAST)_t;
				match(_t,LAND);
				_t = _t.getFirstChild();
				socket_expr(_t);
				_t = _retTree;
				socket_expr(_t);
				_t = _retTree;
				_t = __t9;
				_t = _t.getNextSibling();
				break;
			}
			case BXOR:
			{
				AST __t10 = _t;
				TTAAST tmp5_AST_in = (TTAAST)_t;
				match(_t,BXOR);
				_t = _t.getFirstChild();
				socket_expr(_t);
				_t = _retTree;
				socket_expr(_t);
				_t = _retTree;
				_t = __t10;
				_t = _t.getNextSibling();
				break;
			}
			case LNOT:
			{
				AST __t11 = _t;
				TTAAST tmp6_AST_in = (TTAAST)_t;
				match(_t,LNOT);
				_t = _t.getFirstChild();
				socket_expr(_t);
				_t = _retTree;
				_t = __t11;
				_t = _t.getNextSibling();
				break;
			}
			case SOCKET:
			case UNBOUND_SOCKET:
			case IMMED_SOCKET:
			{
				socket(_t);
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
		catch (RecognitionException ex) {
		  throw ex;
		}
	}
	
	/**
	 * Checks one socket reference. A plain socket names an FU and a port; the FU must exist in the
	 * machine, and when checkSocket is on the port must exist too and must pass every rule whose
	 * flag the caller set. Unbound and immediate sockets are only accepted when allowUnbound or
	 * allowImmediate is set.
	 */
	public final void socket(AST _t) throws RecognitionException {
	      
	      TTAAST socket_AST_in = (TTAAST)_t;
		TTAAST fun = null;
		TTAAST fut = null;
		TTAAST unb = null;
		TTAAST immFU = null;
		TTAAST c = null;
		
		try {      // for error handling
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case SOCKET:
			{
				AST __t28 = _t;
				TTAAST tmp7_AST_in = (TTAAST)_t;
				match(_t,SOCKET);
				_t = _t.getFirstChild();
				fun = (TTAAST)_t;
				match(_t,FU_NAME);
				_t = _t.getNextSibling();
				fut = (TTAAST)_t;
				match(_t,PORT);
				_t = _t.getNextSibling();
				// Step past the SOCKET node now, before the checks, so the early break below still
				// returns the right next node.
				_t = __t28;
				_t = _t.getNextSibling();
				
				    // Dotted name such as alu.a, used in every message about this socket.
				    String fuSocketName = fun.getText() + "." + fut.getText();
				
				    IMachine m = _p.getMachine();
				    String fuName=fun.getText();
				    IFUInstance fu = m.getFU(fuName);
				    // A missing FU is reported even with checkSocket off, and the socket rules are
				    // skipped, since there is no FU to look the port up in.
				    if ( fu == null ) {
				        _reportError(  
				            "no FU called " + fuName + " found", fun);
				        break;
				    }
				    if ( checkSocket ) {
				      ISocketInstance sock = fu.getSocket( fut.getText() );
				      if ( sock == null ) {
				         _reportError( " no socket called " + 
				           fuSocketName + " found",fut );
				      } else {
				         // Width rule for conditions; a socket of width 8 reports "must be width 1
				         // to be a condition".
				         if ( checkIsWidth1 && (sock.getWidth() != 1))
				           _reportError( fuSocketName + " must be width 1 "
				            + "to be a condition", fut );
				         // Direction-only and recording input checks share this test; only
				         // checkInput goes on to record the socket.
				         if ((checkInputDirectionOnly || checkInput) && !sock.isInput())
				           _reportError( fuSocketName + " expected an input socket", fut );
				         // HashSet.add returns false when the socket is already present, so a
				         // second mov into alu.a within one OP_DECL is reported here.
				         if ( checkInput && !_writtenSockets.add(sock) )
				           _reportError( fuSocketName + " already used in this group", fut );
					 // The destination is recorded before its checks, so it stays recorded even
					 // when a check fails.
					 if ( checkIsConditional ) {
					  _conditionallyAssignedSockets.add( sock );
					  // A null or zero-width trigger-bit field counts as untriggered.
					  if ( sock.getNoTriggerBits() == null || sock.getNoTriggerBits().getWidth() == 0)
					           _reportError( fuSocketName + " (destination of " +
					                         "conditional move) _must_ be " +
					                         "a triggered socket", fut );
					  // Order-dependent: if a socket is first used unconditionally and later
					  // conditionally, the error lands on the later conditional use; the reverse
					  // order is caught by the matching test in the branch below.
					  if ( _unconditionallyAssignedSockets.contains(sock) )
					           _reportError( fuSocketName + " (destination of " +
					                         "conditional move) has been used " +
					                         "unconditionally ", fut );
					 }
					 if ( checkIsNotConditional ) {
					  _unconditionallyAssignedSockets.add( sock );
					  // Any trigger-bit field of non-zero width counts as triggered, which is not
					  // allowed here.
					  if ( sock.getNoTriggerBits() != null && sock.getNoTriggerBits().getWidth() != 0)
					           _reportError( fuSocketName + " (source of " +
					                         "conditional move) must _not_ " +
					                         "be a triggered socket", fut );
					  if ( _conditionallyAssignedSockets.contains(sock) )
					           _reportError( fuSocketName + " (destination of " +
					                         "conditional move) has been used " +
					                         "both conditionally and " +
					                         "unconditionally ", fut );
					 }
				         // Output rule, used for mov sources, condition expressions and the second
				         // transport list.
				         if ( checkOutput && !sock.isOutput())
				           _reportError( fuSocketName + " expected an output socket", fut );
				         // A controlled socket must have idle field bits and may be controlled
				         // only once per OP_DECL. Outside a control context, a socket that has
				         // idle field bits is an error that steers the writer to set.
				         if ( checkControl ) {
				           if (null == sock.getIdleFieldBits() )
				             _reportError( fuSocketName + " expected a settable field socket", fut );
				           if (!_controlledSockets.add(sock))
				             _reportError( fuSocketName + " already used in this group", fut );
				         } else if ( null != sock.getIdleFieldBits() )
				              _reportError( fuSocketName + 
				                " you should use set to specify this sockets value", fut );
				         // Single-bit rule; a socket of width 8 gives "must be a single bit wide
				         // not 8".
				         if (checkSingleBit) {
				           int width = sock.getWidth();
				           if (width != 1)
				             _reportError( fuSocketName + 
				               " must be a single bit wide not " + width, fut);
				         }
				      }
				    }
				
				break;
			}
			case UNBOUND_SOCKET:
			{
				AST __t29 = _t;
				TTAAST tmp8_AST_in = (TTAAST)_t;
				match(_t,UNBOUND_SOCKET);
				_t = _t.getFirstChild();
				unb = (TTAAST)_t;
				match(_t,PORT);
				_t = _t.getNextSibling();
				_t = __t29;
				_t = _t.getNextSibling();
				
				// Unbound sockets are accepted only when allowUnbound is set; otherwise the error
				// points at the port token.
				if ( !allowUnbound ) {
				  _reportError (unb + " unbound socket not allowed",unb);
				}  
				
				break;
			}
			case IMMED_SOCKET:
			{
				AST __t30 = _t;
				TTAAST tmp9_AST_in = (TTAAST)_t;
				match(_t,IMMED_SOCKET);
				_t = _t.getFirstChild();
				immFU = (TTAAST)_t;
				match(_t,FU_NAME);
				_t = _t.getNextSibling();
				// Captured before constant advances the pointer; ASTNULL becomes null.
				c = _t==ASTNULL ? null :(TTAAST)_t;
				constant(_t);
				_t = _retTree;
				_t = __t30;
				_t = _t.getNextSibling();
				
				// Only the supply FU is looked up; the constant is matched but its value is not
				// checked.
				IMachine m = _p.getMachine();
				String fuName=immFU.getText();
				IFUInstance fu = m.getFU(fuName);
				// Writes every immediate socket seen to standard error, whether or not it is
				// legal.
				System.err.println ("Immediate socket " + fuName + 
				                    "." + c.getText() );
				// Both checks run, so a missing FU where immediates are not allowed yields two
				// errors.
				if ( fu == null )
				  _reportError( immFU + " no immediate supply FU called " + fuName + " found", immFU);
				
				if (!allowImmediate)
				 _reportError( immFU + " immediate not allowed here", immFU);
				         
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
		catch (RecognitionException ex) {
		  throw ex;
		}
	}
	
	/**
	 * Matches a machine declaration: name, type, then any constants. Only the tree shape is
	 * verified.
	 */
	public final void machine_decl(AST _t) throws RecognitionException {
	      
	      TTAAST machine_decl_AST_in = (TTAAST)_t;
		
		AST __t65 = _t;
		TTAAST tmp10_AST_in = (TTAAST)_t;
		match(_t,MACHINE_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp11_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp12_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
		_loop67:
		do {
			if (_t==null) _t=ASTNULL;
			// Constants continue while the type is in _tokenSet_2, the same set used by fu_decl,
			// field_decl and mux_decl.
			if ((_tokenSet_2.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
			}
			else {
				break _loop67;
			}
			
		} while (true);
		}
		_t = __t65;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches a type definition: its FU_TYPE and then any socket, generic or export items.
	 */
	public final void define_decl(AST _t) throws RecognitionException {
	      
	      TTAAST define_decl_AST_in = (TTAAST)_t;
		
		AST __t46 = _t;
		TTAAST tmp13_AST_in = (TTAAST)_t;
		match(_t,DEFINE_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp14_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
		_loop48:
		do {
			if (_t==null) _t=ASTNULL;
			// A range test instead of a set. It relies on DEFINE_SOCKET through DEFINE_EXPORT
			// being numbered contiguously, as their order in _tokenNames shows, and define_item
			// handles exactly those three.
			if (((_t.getType() >= DEFINE_SOCKET && _t.getType() <= DEFINE_EXPORT))) {
				define_item(_t);
				_t = _retTree;
			}
			else {
				break _loop48;
			}
			
		} while (true);
		}
		_t = __t46;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Shape-only match of an FU declaration; none of its constants reach socket, so nothing here
	 * can raise a legality error.
	 */
	public final void fu_decl(AST _t) throws RecognitionException {
	      
	      TTAAST fu_decl_AST_in = (TTAAST)_t;
		
		AST __t57 = _t;
		TTAAST tmp15_AST_in = (TTAAST)_t;
		match(_t,FU_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp16_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp17_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
		_loop59:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_2.member(_t.getType()))) {
				constant(_t);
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
	 * Shape-only match of a field declaration, with the same layout as fu_decl.
	 */
	public final void field_decl(AST _t) throws RecognitionException {
	      
	      TTAAST field_decl_AST_in = (TTAAST)_t;
		
		AST __t61 = _t;
		TTAAST tmp18_AST_in = (TTAAST)_t;
		match(_t,FIELD_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp19_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp20_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
		_loop63:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_2.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
			}
			else {
				break _loop63;
			}
			
		} while (true);
		}
		_t = __t61;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Shape-only match of a mux declaration, with the same layout as fu_decl.
	 */
	public final void mux_decl(AST _t) throws RecognitionException {
	      
	      TTAAST mux_decl_AST_in = (TTAAST)_t;
		
		AST __t71 = _t;
		TTAAST tmp21_AST_in = (TTAAST)_t;
		match(_t,MUX_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp22_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp23_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
		_loop73:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_2.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
			}
			else {
				break _loop73;
			}
			
		} while (true);
		}
		_t = __t71;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches a port followed by one socket; this rule sets no check flags of its own before
	 * calling socket.
	 */
	public final void data_trigger_decl(AST _t) throws RecognitionException {
	      
	      TTAAST data_trigger_decl_AST_in = (TTAAST)_t;
		
		AST __t77 = _t;
		TTAAST tmp24_AST_in = (TTAAST)_t;
		match(_t,DATA_TRIGGER_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp25_AST_in = (TTAAST)_t;
		match(_t,PORT);
		_t = _t.getNextSibling();
		socket(_t);
		_t = _retTree;
		_t = __t77;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches a non-empty socket list and, like data_trigger_decl, sets no check flags before it.
	 */
	public final void control_decl(AST _t) throws RecognitionException {
	      
	      TTAAST control_decl_AST_in = (TTAAST)_t;
		
		AST __t75 = _t;
		TTAAST tmp26_AST_in = (TTAAST)_t;
		match(_t,CTRL_DECL);
		_t = _t.getFirstChild();
		socket_list(_t);
		_t = _retTree;
		_t = __t75;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Checks a transport: an optional ID, then a first socket list whose sockets must all be
	 * inputs and a second list whose sockets must all be outputs. Direction-only checking means
	 * repeats in the first list are not flagged.
	 */
	public final void transport_decl(AST _t) throws RecognitionException {
	      
	      TTAAST transport_decl_AST_in = (TTAAST)_t;
		
		AST __t25 = _t;
		TTAAST tmp27_AST_in = (TTAAST)_t;
		match(_t,TRANSPORT_DECL);
		_t = _t.getFirstChild();
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType() ) {
		// A leading SOCKET_LIST means there is no name: nothing is consumed, and this same node is
		// the first list.
		case SOCKET_LIST:
		{
			break;
		}
		case ID:
		{
			TTAAST tmp28_AST_in = (TTAAST)_t;
			match(_t,ID);
			_t = _t.getNextSibling();
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		 }
		}
		
		// The flags are switched between the two lists and all cleared at the end, since socket
		// reads them as shared state.
		checkSocket = true;
		
		checkInputDirectionOnly = true;
		checkOutput = false;
		socket_list(_t);
		_t = _retTree;
		
		
		checkInputDirectionOnly = false;
		checkOutput = true;
		socket_list(_t);
		_t = _retTree;
		
		checkSocket = false;
		checkInputDirectionOnly = false;
		checkOutput = false;
		
		_t = __t25;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Requires at least one socket: the counter lets the loop stop only after one match, so an
	 * empty list raises NoViableAltException.
	 */
	public final void socket_list(AST _t) throws RecognitionException {
	      
	      TTAAST socket_list_AST_in = (TTAAST)_t;
		
		AST __t79 = _t;
		TTAAST tmp80_AST_in = (TTAAST)_t;
		match(_t,SOCKET_LIST);
		_t = _t.getFirstChild();
		{
		int _cnt81=0;
		_loop81:
		do {
			if (_t==null) _t=ASTNULL;
			// The range covers the plain, unbound and immediate socket kinds, matching the three
			// cases socket handles, as their order in _tokenNames shows.
			if (((_t.getType() >= SOCKET && _t.getType() <= IMMED_SOCKET))) {
				socket(_t);
				_t = _retTree;
			}
			else {
				if ( _cnt81>=1 ) { break _loop81; } else {throw new NoViableAltException(_t);}
			}
			
			_cnt81++;
		} while (true);
		}
		_t = __t79;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * A basic block is a label followed by zero or more instructions.
	 */
	public final void basic_block(AST _t) throws RecognitionException {
	      
	      TTAAST basic_block_AST_in = (TTAAST)_t;
		
		AST __t42 = _t;
		TTAAST tmp29_AST_in = (TTAAST)_t;
		match(_t,BASIC_BLOCK);
		_t = _t.getFirstChild();
		label_decl(_t);
		_t = _retTree;
		{
		_loop44:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==OP_DECL)) {
				op_decl(_t);
				_t = _retTree;
			}
			else {
				break _loop44;
			}
			
		} while (true);
		}
		_t = __t42;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * One instruction. Both per-group sets are created on first use and cleared on every entry, so
	 * duplicate-write and duplicate-control errors only compare operations inside the same
	 * OP_DECL.
	 */
	public final void op_decl(AST _t) throws RecognitionException {
	      
	      TTAAST op_decl_AST_in = (TTAAST)_t;
		
		if ( _controlledSockets == null )
		    _controlledSockets = new HashSet();
		if ( _writtenSockets == null )
		    _writtenSockets = new HashSet();
		
		_controlledSockets.clear();
		_writtenSockets.clear();
		
		AST __t13 = _t;
		TTAAST tmp30_AST_in = (TTAAST)_t;
		match(_t,OP_DECL);
		_t = _t.getFirstChild();
		{
		_loop15:
		do {
			if (_t==null) _t=ASTNULL;
			// An instruction is a sequence of OP_PART children, each holding individual
			// operations.
			if ((_t.getType()==OP_PART)) {
				op_part(_t);
				_t = _retTree;
			}
			else {
				break _loop15;
			}
			
		} while (true);
		}
		_t = __t13;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Visits the operations of one part while their type is in _tokenSet_1; all parts of an
	 * instruction share the per-instruction sets.
	 */
	public final void op_part(AST _t) throws RecognitionException {
	      
	      TTAAST op_part_AST_in = (TTAAST)_t;
		
		AST __t83 = _t;
		TTAAST tmp81_AST_in = (TTAAST)_t;
		match(_t,OP_PART);
		_t = _t.getFirstChild();
		{
		_loop85:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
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
	 * Matches a block label and its ID.
	 */
	public final void label_decl(AST _t) throws RecognitionException {
	      
	      TTAAST label_decl_AST_in = (TTAAST)_t;
		
		AST __t87 = _t;
		TTAAST tmp31_AST_in = (TTAAST)_t;
		match(_t,BLOCK_LABEL);
		_t = _t.getFirstChild();
		TTAAST tmp32_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t87;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches three IDs and nothing else; their values are not checked.
	 */
	public final void start_sub_decl(AST _t) throws RecognitionException {
	      
	      TTAAST start_sub_decl_AST_in = (TTAAST)_t;
		
		AST __t89 = _t;
		TTAAST tmp33_AST_in = (TTAAST)_t;
		match(_t,START_SUB_DECL);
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
		_t = __t89;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void end_sub_decl(AST _t) throws RecognitionException {
	      
	      TTAAST end_sub_decl_AST_in = (TTAAST)_t;
		
		AST __t91 = _t;
		TTAAST tmp37_AST_in = (TTAAST)_t;
		match(_t,END_SUB_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp38_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t91;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * A sub program carries three IDs and then nested lines that go back through line, so its
	 * operations get the same checks as top-level ones and share the per-file state.
	 */
	public final void sub_program(AST _t) throws RecognitionException {
	      
	      TTAAST sub_program_AST_in = (TTAAST)_t;
		
		AST __t34 = _t;
		TTAAST tmp39_AST_in = (TTAAST)_t;
		match(_t,SUB_PROGRAM);
		_t = _t.getFirstChild();
		TTAAST tmp40_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		TTAAST tmp41_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		TTAAST tmp42_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		{
		_loop36:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_0.member(_t.getType()))) {
				line(_t);
				_t = _retTree;
			}
			else {
				break _loop36;
			}
			
		} while (true);
		}
		_t = __t34;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void overlay_decl(AST _t) throws RecognitionException {
	      
	      TTAAST overlay_decl_AST_in = (TTAAST)_t;
		
		AST __t93 = _t;
		TTAAST tmp43_AST_in = (TTAAST)_t;
		match(_t,OVERLAY_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp44_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t93;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * An overlay is an ID followed by nested lines, checked recursively through line.
	 */
	public final void overlay(AST _t) throws RecognitionException {
	      
	      TTAAST overlay_AST_in = (TTAAST)_t;
		
		AST __t38 = _t;
		TTAAST tmp45_AST_in = (TTAAST)_t;
		match(_t,OVERLAY);
		_t = _t.getFirstChild();
		TTAAST tmp46_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		{
		_loop40:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_0.member(_t.getType()))) {
				line(_t);
				_t = _retTree;
			}
			else {
				break _loop40;
			}
			
		} while (true);
		}
		_t = __t38;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches the entity and file name of a testbench declaration, in that order.
	 */
	public final void testbench_decl(AST _t) throws RecognitionException {
	      
	      TTAAST testbench_decl_AST_in = (TTAAST)_t;
		
		AST __t69 = _t;
		TTAAST tmp47_AST_in = (TTAAST)_t;
		match(_t,TESTBENCH_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp48_AST_in = (TTAAST)_t;
		match(_t,TB_ENTITY);
		_t = _t.getNextSibling();
		TTAAST tmp49_AST_in = (TTAAST)_t;
		match(_t,TB_FILENAME);
		_t = _t.getNextSibling();
		_t = __t69;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Dispatches a definition item by kind; any other kind throws.
	 */
	public final void define_item(AST _t) throws RecognitionException {
	      
	      TTAAST define_item_AST_in = (TTAAST)_t;
		
		try {      // for error handling
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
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
			}
			_retTree = _t;
		}
		catch (RecognitionException ex) {
		  throw ex;
		}
	}
	
	public final void define_generic(AST _t) throws RecognitionException {
	      
	      TTAAST define_generic_AST_in = (TTAAST)_t;
		
		AST __t51 = _t;
		TTAAST tmp50_AST_in = (TTAAST)_t;
		match(_t,DEFINE_GENERIC);
		_t = _t.getFirstChild();
		TTAAST tmp51_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t51;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * A socket definition: an ID and exactly three constants, matched in order; their contents are
	 * not checked.
	 */
	public final void define_socket(AST _t) throws RecognitionException {
	      
	      TTAAST define_socket_AST_in = (TTAAST)_t;
		
		AST __t53 = _t;
		TTAAST tmp52_AST_in = (TTAAST)_t;
		match(_t,DEFINE_SOCKET);
		_t = _t.getFirstChild();
		TTAAST tmp53_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		_t = __t53;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Same layout as define_socket.
	 */
	public final void define_export(AST _t) throws RecognitionException {
	      
	      TTAAST define_export_AST_in = (TTAAST)_t;
		
		AST __t55 = _t;
		TTAAST tmp54_AST_in = (TTAAST)_t;
		match(_t,DEFINE_EXPORT);
		_t = _t.getFirstChild();
		TTAAST tmp55_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		_t = __t55;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Dispatches one operation to mov, ctrl, set or idle handling.
	 */
	public final void op(AST _t) throws RecognitionException {
	      
	      TTAAST op_AST_in = (TTAAST)_t;
		
		try {      // for error handling
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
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
			}
			_retTree = _t;
		}
		catch (RecognitionException ex) {
		  throw ex;
		}
	}
	
	/**
	 * A move: the first child is the destination, checked as an input and recorded per
	 * instruction; the second is the source, checked as an output. The order of the two flag
	 * settings must follow the child order, or each rule would be applied to the wrong side.
	 */
	public final void mov_op(AST _t) throws RecognitionException {
	      
	      TTAAST mov_op_AST_in = (TTAAST)_t;
		
		AST __t17 = _t;
		TTAAST tmp56_AST_in = (TTAAST)_t;
		match(_t,MOV);
		_t = _t.getFirstChild();
		
		checkSocket = true;
		
		checkInput = true;
		checkOutput = false;
		socket(_t);
		_t = _retTree;
		
		
		checkInput = false;
		checkOutput = true;
		socket(_t);
		_t = _retTree;
		
		// Clear all flags so the next operation starts from a clean state.
		checkInput = false;
		checkOutput = false;
		checkSocket = false;
		
		_t = __t17;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches a CTRL node and runs the control checks on its socket, then always reports an error,
	 * since CTRL operations are not accepted in a program.
	 */
	public final void ctrl_op(AST _t) throws RecognitionException {
	      
	      TTAAST ctrl_op_AST_in = (TTAAST)_t;
		TTAAST ctrl=null;
		
		AST __t23 = _t;
		// Kept as the error location; ASTNULL becomes null, and the error is then logged without a
		// position.
		ctrl = _t==ASTNULL ? null : (TTAAST)_t;
		match(_t,CTRL);
		_t = _t.getFirstChild();
		
		checkSocket = true;
		
		checkControl = true;
		socket(_t);
		_t = _retTree;
		checkControl = false;
		constant(_t);
		_t = _retTree;
		
		checkSocket = true;
		
		/* We should never see this in user-code, internal check only */
		_reportError( "CTRL operations should not be found in program - internal error", ctrl);
		
		_t = __t23;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * A set: the socket must be a settable field socket, controlled once per instruction. The
	 * constant value is matched after the flags are cleared and is not checked.
	 */
	public final void set_op(AST _t) throws RecognitionException {
	      
	      TTAAST set_op_AST_in = (TTAAST)_t;
		
		AST __t19 = _t;
		TTAAST tmp57_AST_in = (TTAAST)_t;
		match(_t,SET);
		_t = _t.getFirstChild();
		
		checkSocket = true;
		
		checkControl = true;
		socket(_t);
		_t = _retTree;
		checkControl = false;
		checkSocket = false;
		constant(_t);
		_t = _retTree;
		
		
		_t = __t19;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * An idle operation names one socket, checked only for existence and for the rule that field
	 * sockets need set.
	 */
	public final void idle_op(AST _t) throws RecognitionException {
	      
	      TTAAST idle_op_AST_in = (TTAAST)_t;
		
		AST __t21 = _t;
		TTAAST tmp58_AST_in = (TTAAST)_t;
		match(_t,IDLE);
		_t = _t.getFirstChild();
		
		checkSocket = true;
		
		socket(_t);
		_t = _retTree;
		checkSocket = false;
		
		_t = __t21;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * A constant is a label reference, a literal or an ID; each is matched and skipped without
	 * checking its value.
	 */
	public final void constant(AST _t) throws RecognitionException {
	      
	      TTAAST constant_AST_in = (TTAAST)_t;
		
		try {      // for error handling
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case LABEL_REF:
			{
				TTAAST tmp59_AST_in = (TTAAST)_t;
				match(_t,LABEL_REF);
				_t = _t.getNextSibling();
				break;
			}
			case CharLiteral:
			case StringLiteral:
			case LongDoubleConst:
			case FloatDoubleConst:
			case DoubleDoubleConst:
			case LongOctalConst:
			case IntOctalConst:
			case UnsignedOctalConst:
			case LongHexConst:
			case IntHexConst:
			case UnsignedHexConst:
			case LongIntConst:
			case IntIntConst:
			case UnsignedIntConst:
			{
				literalConstant(_t);
				_t = _retTree;
				break;
			}
			case ID:
			{
				TTAAST tmp60_AST_in = (TTAAST)_t;
				match(_t,ID);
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
		catch (RecognitionException ex) {
		  throw ex;
		}
	}
	
	/**
	 * Matches exactly one literal token of any listed kind and moves to its sibling.
	 */
	public final void literalConstant(AST _t) throws RecognitionException {
	      
	      TTAAST literalConstant_AST_in = (TTAAST)_t;
		
		try {      // for error handling
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case CharLiteral:
			{
				TTAAST tmp62_AST_in = (TTAAST)_t;
				match(_t,CharLiteral);
				_t = _t.getNextSibling();
				break;
			}
			case StringLiteral:
			{
				TTAAST tmp63_AST_in = (TTAAST)_t;
				match(_t,StringLiteral);
				_t = _t.getNextSibling();
				break;
			}
			case LongDoubleConst:
			{
				TTAAST tmp64_AST_in = (TTAAST)_t;
				match(_t,LongDoubleConst);
				_t = _t.getNextSibling();
				break;
			}
			case FloatDoubleConst:
			{
				TTAAST tmp65_AST_in = (TTAAST)_t;
				match(_t,FloatDoubleConst);
				_t = _t.getNextSibling();
				break;
			}
			case DoubleDoubleConst:
			{
				TTAAST tmp66_AST_in = (TTAAST)_t;
				match(_t,DoubleDoubleConst);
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
			case IntOctalConst:
			{
				TTAAST tmp68_AST_in = (TTAAST)_t;
				match(_t,IntOctalConst);
				_t = _t.getNextSibling();
				break;
			}
			case UnsignedOctalConst:
			{
				TTAAST tmp61_AST_in = (TTAAST)_t;
				match(_t,UnsignedOctalConst);
				_t = _t.getNextSibling();
				break;
			}
			case LongHexConst:
			{
				TTAAST tmp69_AST_in = (TTAAST)_t;
				match(_t,LongHexConst);
				_t = _t.getNextSibling();
				break;
			}
			case IntHexConst:
			{
				TTAAST tmp70_AST_in = (TTAAST)_t;
				match(_t,IntHexConst);
				_t = _t.getNextSibling();
				break;
			}
			case UnsignedHexConst:
			{
				TTAAST tmp80_AST_in = (TTAAST)_t;
				match(_t,UnsignedHexConst);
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
			case IntIntConst:
			{
				TTAAST tmp72_AST_in = (TTAAST)_t;
				match(_t,IntIntConst);
				_t = _t.getNextSibling();
				break;
			}
			case UnsignedIntConst:
			{
				TTAAST tmp81_AST_in = (TTAAST)_t;
				match(_t,UnsignedIntConst);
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
		catch (RecognitionException ex) {
		  throw ex;
		}
	}
	
	/**
	 * Walks a short trace file as instruction lines each followed by a delta line; a missing delta
	 * line makes the match fail.
	 */
	public final void shorttracefile(AST _t) throws RecognitionException {
	      
	      TTAAST shorttracefile_AST_in = (TTAAST)_t;
		
		AST __t100 = _t;
		TTAAST tmp73_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_FILE);
		_t = _t.getFirstChild();
		{
		_loop102:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==SHORT_TRACE_OP_LINE)) {
				instruction_line(_t);
				_t = _retTree;
				delta_line(_t);
				_t = _retTree;
			}
			else {
				break _loop102;
			}
			
		} while (true);
		}
		_t = __t100;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * An instruction line is a literal followed by operations, which go through op and so through
	 * the same socket checks as program operations.
	 */
	public final void instruction_line(AST _t) throws RecognitionException {
	      
	      TTAAST instruction_line_AST_in = (TTAAST)_t;
		
		AST __t104 = _t;
		TTAAST tmp74_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_OP_LINE);
		_t = _t.getFirstChild();
		literalConstant(_t);
		_t = _retTree;
		{
		_loop106:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
				op(_t);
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
	 * Visits each delta of a delta line.
	 */
	public final void delta_line(AST _t) throws RecognitionException {
	      
	      TTAAST delta_line_AST_in = (TTAAST)_t;
		
		AST __t108 = _t;
		TTAAST tmp75_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_DELTA_LINE);
		_t = _t.getFirstChild();
		{
		_loop110:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==SHORT_TRACE_DELTA)) {
				delta(_t);
				_t = _retTree;
			}
			else {
				break _loop110;
			}
			
		} while (true);
		}
		_t = __t108;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * A delta is a socket, given as FU name and port, plus a literal value; the socket is matched
	 * by shape only and never looked up in the machine.
	 */
	public final void delta(AST _t) throws RecognitionException {
	      
	      TTAAST delta_AST_in = (TTAAST)_t;
		
		AST __t112 = _t;
		TTAAST tmp76_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_DELTA);
		_t = _t.getFirstChild();
		AST __t113 = _t;
		TTAAST tmp77_AST_in = (TTAAST)_t;
		match(_t,SOCKET);
		_t = _t.getFirstChild();
		TTAAST tmp78_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp79_AST_in = (TTAAST)_t;
		match(_t,PORT);
		_t = _t.getNextSibling();
		_t = __t113;
		_t = _t.getNextSibling();
		literalConstant(_t);
		_t = _retTree;
		_t = __t112;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	
	/**
	 * Display names indexed by token type, installed by the constructor for error messages.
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
	 * Bit set of the token types for which file, sub_program and overlay keep calling line.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = { 143060618986787088L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	/**
	 * Bit set of the token types for which op_part and instruction_line keep calling op.
	 */
	private static final long[] mk_tokenSet_1() {
		long[] data = { 422315544281088L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	/**
	 * Bit set of the token types for which the declaration loops keep calling constant.
	 */
	private static final long[] mk_tokenSet_2() {
		long[] data = { 4611686027016273920L, 824633720832L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	
	}
