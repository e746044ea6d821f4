/*
 * Walks an already-built syntax tree of assembly source, checks each node's type and child layout,
 * and records machine and sub-program declarations into a Program. The file rule is the entry
 * point: it loops over lines, and line dispatches on node type to one rule per declaration kind,
 * with overlay and sub_program recursing back into line. Each rule consumes its subtree and leaves
 * the following sibling in _retTree, which the caller reads right after the call. Only
 * machine_decl and sub_program change state, writing into the Program given to setProgram, which
 * must be set before a machine declaration is walked. A second entry, shorttracefile, walks trace
 * trees in which instruction lines alternate with delta lines.
 */
package com.torrazo.etc.tta.parse;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import com.torrazo.etc.tta.MachineFactory;
import com.torrazo.etc.tta.Program;
import com.torrazo.etc.tta.model.IMachine;

import java.util.logging.Level;
import java.util.logging.Logger;

public class TTAAsmGrammar_Machine extends TreeParser implements TTAAsmGrammar_MachineTokenTypes
 {

/**
 * When true, machine_decl prints a line to standard output each time it is entered; no other
 * method reads this flag.
 */
public boolean verbose = false;
	
  // Program receiving the machine and sub-program declarations
  private Program _p;
  
  /**
   * Set the target program object where the machine and
   * sub-program declarations are stored.
   */
  public void setProgram(Program d) {
    _p = d;
  }
  
  // Private, util methods..
  private void _reportError(String s1, TTAAST node) {
  	// Logs at SEVERE with the node's log details as the parameter, then throws an Error. Error is
  	// unchecked and is not a RecognitionException, so handlers written for recognition failures do
  	// not catch it, and the caller never continues after a report.
  	Logger _log = Logger.getLogger("com.torrazo.etc.tta");
  	_log.log(Level.SEVERE, s1, node.getLogDetails());
  	throw new Error(s1);
  }
    
public TTAAsmGrammar_Machine() {
	// Installs the token-name table so that failure reports from match and NoViableAltException
	// can show token names instead of bare type numbers.
	tokenNames = _tokenNames;
}

	/**
	 * Checks a MACHINE_DECL subtree laid out as FU_NAME, FU_TYPE, then zero or more constants, and
	 * only then creates a machine from the FU_TYPE text and installs it in the Program. An unknown
	 * type goes to _reportError, which throws, so a null machine is never installed. _p must have
	 * been set through setProgram, because it is used here without a null check.
	 */
	public final void machine_decl(AST _t) throws RecognitionException {
		TTAAST machine_decl_AST_in = (TTAAST)_t;
		TTAAST f = null;
		TTAAST fun = null;
		TTAAST fut = null;
		if (verbose)
		System.out.println("found MACHINE_DECL in Machine builder");
		
		// Saves the MACHINE_DECL node so the walk can come back to it and step to its sibling once
		// the children are consumed.
		AST __t331 = _t;
		// f is kept because the parameter count is later taken from its number of children.
		f = _t==ASTNULL ? null : (TTAAST)_t;
		match(_t,MACHINE_DECL);
		_t = _t.getFirstChild();
		fun = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		fut = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
		_loop334:
		do {
			// A null child position is replaced by ANTLR's ASTNULL sentinel so getType() can be
			// called on it. Its type fails the set test, which ends the loop cleanly at the end of
			// the child list.
			if (_t==null) _t=ASTNULL;
			// Consumes constants while the lookahead type is in _tokenSet_0. The first type
			// outside the set ends the loop without an error.
			if ((_tokenSet_0.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
			}
			else {
				break _loop334;
			}
			
		} while (true);
		}
		// Returns to the saved MACHINE_DECL node and moves to its sibling, which becomes _retTree
		// at the end of the method.
		_t = __t331;
		_t = _t.getNextSibling();
		
		   // The machine is built only after the whole subtree has matched, so a malformed tree
		   // fails before the Program is changed.
		   IMachine m = MachineFactory.newMachine( fut.getText() );
		   if( m == null ) {
		      _reportError("Machine type " + fut.getText() + " is unknown !! ("+fut+")",fut);
		   }
		   Logger _log = Logger.getLogger("com.torrazo.etc.tta");
		   _log.log(Level.FINE,"Create machine of type " + fut.getText(), fut.getLogDetails());
		   // The machine is installed before its parameters are set, so the Program holds the same
		   // object that setParameters then fills in.
		   _p.setMachine(m);
		   // Parameters are passed only when FU_TYPE has a following sibling. With no constants,
		   // setParameters is never called.
		   if( fut.getNextSibling() != null ) {
		      AST arg = fut.getNextSibling();
		      // -2 because of fun and fut
		      int numArgs = f.getNumberOfChildren() - 2;
		      String args[] = new String[numArgs];
		      for( int i = 0; i < numArgs; i ++ ) {
		         args[i] = arg.getText();
		         arg = arg.getNextSibling();
		      }
		      m.setParameters(args);
		   }
		
		_retTree = _t;
	}
	
	/**
	 * Accepts one node of type LABEL_REF, ID or a literal type, and leaves its next sibling in
	 * _retTree. The literal cases are the same set that literalConstant handles, and they are
	 * delegated to it. Any other type throws NoViableAltException.
	 */
	public final void constant(AST _t) throws RecognitionException {
		TTAAST constant_AST_in = (TTAAST)_t;
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case LABEL_REF:
		{
			TTAAST tmp76_AST_in = (TTAAST)_t;
			match(_t,LABEL_REF);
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
		case ID:
		{
			TTAAST tmp77_AST_in = (TTAAST)_t;
			match(_t,ID);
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
	 * Matches SUB_PROGRAM with three ID children in order (name, pcName, decoderName), registers
	 * them with the Program, then walks the remaining children as nested lines through line.
	 */
	public final void sub_program(AST _t) throws RecognitionException {
		TTAAST sub_program_AST_in = (TTAAST)_t;
		TTAAST name = null;
		TTAAST pcName = null;
		TTAAST decoderName = null;
		
		AST __t308 = _t;
		TTAAST tmp78_AST_in = (TTAAST)_t;
		match(_t,SUB_PROGRAM);
		_t = _t.getFirstChild();
		name = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		pcName = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		decoderName = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		// Registration happens before the body is walked, so the sub-program is already added if a
		// later body line fails to match. With no Program set, the structure is still checked but
		// nothing is recorded.
		if (_p != null ) _p.addSubProgram(name.getText(), pcName.getText(), decoderName.getText());
		{
		_loop310:
		do {
			if (_t==null) _t=ASTNULL;
			// Uses the same _tokenSet_1 lookahead test as file and overlay to decide whether
			// another line follows.
			if ((_tokenSet_1.member(_t.getType()))) {
				line(_t);
				_t = _retTree;
			}
			else {
				break _loop310;
			}
			
		} while (true);
		}
		_t = __t308;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Dispatches one line node to the rule for its token type. Each branch copies that rule's
	 * _retTree back into _t, so the sibling position reaches the caller. An unlisted type throws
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
		case FU_DECL:
		{
			fu_decl(_t);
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
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		_retTree = _t;
	}
	
	/**
	 * Entry point for a whole source tree: matches the FILE root and walks its children as lines.
	 * A FILE with no children is accepted.
	 */
	public final void file(AST _t) throws RecognitionException {
		TTAAST file_AST_in = (TTAAST)_t;
		
		AST __t302 = _t;
		TTAAST tmp79_AST_in = (TTAAST)_t;
		match(_t,FILE);
		_t = _t.getFirstChild();
		{
		_loop304:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
				line(_t);
				_t = _retTree;
			}
			else {
				break _loop304;
			}
			
		} while (true);
		}
		// Returns to the FILE node and steps past it, so _retTree ends up as the FILE node's
		// sibling, usually null.
		_t = __t302;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Checks that a TESTBENCH_DECL starts with TB_ENTITY followed by TB_FILENAME. Nothing is
	 * stored, and any children after these two are not inspected, because the walk jumps back to
	 * the saved node.
	 */
	public final void testbench_decl(AST _t) throws RecognitionException {
		TTAAST testbench_decl_AST_in = (TTAAST)_t;
		
		AST __t320 = _t;
		TTAAST tmp80_AST_in = (TTAAST)_t;
		match(_t,TESTBENCH_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp81_AST_in = (TTAAST)_t;
		match(_t,TB_ENTITY);
		_t = _t.getNextSibling();
		TTAAST tmp82_AST_in = (TTAAST)_t;
		match(_t,TB_FILENAME);
		_t = _t.getNextSibling();
		_t = __t320;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches DEFINE_DECL as FU_TYPE followed by any number of define items. The structure is only
	 * checked and nothing is recorded.
	 */
	public final void define_decl(AST _t) throws RecognitionException {
		TTAAST define_decl_AST_in = (TTAAST)_t;
		
		AST __t316 = _t;
		TTAAST tmp83_AST_in = (TTAAST)_t;
		match(_t,DEFINE_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp84_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
		_loop318:
		do {
			if (_t==null) _t=ASTNULL;
			// The range test works because DEFINE_SOCKET, DEFINE_GENERIC and DEFINE_EXPORT have
			// consecutive type numbers, 5 to 7 in _tokenNames.
			if (((_t.getType() >= DEFINE_SOCKET && _t.getType() <= DEFINE_EXPORT))) {
				define_item(_t);
				_t = _retTree;
			}
			else {
				break _loop318;
			}
			
		} while (true);
		}
		_t = __t316;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Has the same child layout as a machine declaration (FU_NAME, FU_TYPE, constants), but only
	 * checks it and creates nothing.
	 */
	public final void fu_decl(AST _t) throws RecognitionException {
		TTAAST fu_decl_AST_in = (TTAAST)_t;
		
		AST __t335 = _t;
		TTAAST tmp85_AST_in = (TTAAST)_t;
		match(_t,FU_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp86_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp87_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
		_loop338:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_0.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
			}
			else {
				break _loop338;
			}
			
		} while (true);
		}
		_t = __t335;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Checks FIELD_DECL with the FU_NAME, FU_TYPE, constants layout. Nothing is recorded.
	 */
	public final void field_decl(AST _t) throws RecognitionException {
		TTAAST field_decl_AST_in = (TTAAST)_t;
		
		AST __t359 = _t;
		TTAAST tmp88_AST_in = (TTAAST)_t;
		match(_t,FIELD_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp89_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp90_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
		_loop361:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_0.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
			}
			else {
				break _loop361;
			}
			
		} while (true);
		}
		_t = __t359;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Checks MUX_DECL with the FU_NAME, FU_TYPE, constants layout. Nothing is recorded.
	 */
	public final void mux_decl(AST _t) throws RecognitionException {
		TTAAST mux_decl_AST_in = (TTAAST)_t;
		
		AST __t374 = _t;
		TTAAST tmp91_AST_in = (TTAAST)_t;
		match(_t,MUX_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp92_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp93_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
		_loop376:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_0.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
			}
			else {
				break _loop376;
			}
			
		} while (true);
		}
		_t = __t374;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches DATA_TRIGGER_DECL as a PORT followed by exactly one socket of any of the three
	 * socket forms.
	 */
	public final void data_trigger_decl(AST _t) throws RecognitionException {
		TTAAST data_trigger_decl_AST_in = (TTAAST)_t;
		
		AST __t366 = _t;
		TTAAST tmp94_AST_in = (TTAAST)_t;
		match(_t,DATA_TRIGGER_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp95_AST_in = (TTAAST)_t;
		match(_t,PORT);
		_t = _t.getNextSibling();
		socket(_t);
		_t = _retTree;
		_t = __t366;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches TRANSPORT_DECL as an optional leading ID followed by exactly two socket lists.
	 */
	public final void transport_decl(AST _t) throws RecognitionException {
		TTAAST transport_decl_AST_in = (TTAAST)_t;
		
		AST __t339 = _t;
		TTAAST tmp96_AST_in = (TTAAST)_t;
		match(_t,TRANSPORT_DECL);
		_t = _t.getFirstChild();
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case ID:
		{
			TTAAST tmp97_AST_in = (TTAAST)_t;
			match(_t,ID);
			_t = _t.getNextSibling();
			break;
		}
		// A SOCKET_LIST here consumes nothing and falls through to the list parsing below, which
		// is how the leading ID becomes optional.
		case SOCKET_LIST:
		{
			break;
		}
		default:
		{
			// The first child has to be an ID or a SOCKET_LIST. An empty TRANSPORT_DECL arrives
			// here as ASTNULL and is rejected.
			throw new NoViableAltException(_t);
		}
		}
		socket_list(_t);
		_t = _retTree;
		socket_list(_t);
		_t = _retTree;
		_t = __t339;
		_t = _t.getNextSibling();
		_retTree = _t;
	}

	/**
	 * Matches CTRL_DECL as a single socket list.
	 */
	public final void control_decl(AST _t) throws RecognitionException {
		TTAAST control_decl_AST_in = (TTAAST)_t;
		
		AST __t346 = _t;
		TTAAST tmp98_AST_in = (TTAAST)_t;
		match(_t,CTRL_DECL);
		_t = _t.getFirstChild();
		socket_list(_t);
		_t = _retTree;
		_t = __t346;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches OP_DECL as zero or more OP_PART children. An OP_DECL with no children is accepted.
	 */
	public final void op_decl(AST _t) throws RecognitionException {
		TTAAST op_decl_AST_in = (TTAAST)_t;
		
		AST __t349 = _t;
		TTAAST tmp99_AST_in = (TTAAST)_t;
		match(_t,OP_DECL);
		_t = _t.getFirstChild();
		{
		_loop351:
		do {
			if (_t==null) _t=ASTNULL;
			if (((_t.getType()==OP_PART))) {
				op_part(_t);
				_t = _retTree;
			}
			else {
				break _loop351;
			}
			
		} while (true);
		}
		_t = __t349;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches BLOCK_LABEL with a single ID child.
	 */
	public final void label_decl(AST _t) throws RecognitionException {
		TTAAST label_decl_AST_in = (TTAAST)_t;
		
		AST __t328 = _t;
		TTAAST tmp100_AST_in = (TTAAST)_t;
		match(_t,BLOCK_LABEL);
		_t = _t.getFirstChild();
		TTAAST tmp101_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t328;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Checks START_SUB_DECL for three ID children. Unlike SUB_PROGRAM, it registers nothing with
	 * the Program.
	 */
	public final void start_sub_decl(AST _t) throws RecognitionException {
		TTAAST start_sub_decl_AST_in = (TTAAST)_t;
		
		AST __t319 = _t;
		TTAAST tmp102_AST_in = (TTAAST)_t;
		match(_t,START_SUB_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp103_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		TTAAST tmp104_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		TTAAST tmp105_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t319;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches END_SUB_DECL with a single ID child.
	 */
	public final void end_sub_decl(AST _t) throws RecognitionException {
		TTAAST end_sub_decl_AST_in = (TTAAST)_t;
		
		AST __t321 = _t;
		TTAAST tmp106_AST_in = (TTAAST)_t;
		match(_t,END_SUB_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp107_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t321;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches BASIC_BLOCK as a mandatory label followed by zero or more OP_DECLs. label_decl is
	 * called unconditionally, so a block whose first child is not BLOCK_LABEL fails in match.
	 */
	public final void basic_block(AST _t) throws RecognitionException {
		TTAAST basic_block_AST_in = (TTAAST)_t;
		
		AST __t344 = _t;
		TTAAST tmp108_AST_in = (TTAAST)_t;
		match(_t,BASIC_BLOCK);
		_t = _t.getFirstChild();
		label_decl(_t);
		_t = _retTree;
		{
		_loop347:
		do {
			if (_t==null) _t=ASTNULL;
			if (((_t.getType()==OP_DECL))) {
				op_decl(_t);
				_t = _retTree;
			}
			else {
				break _loop347;
			}
			
		} while (true);
		}
		_t = __t344;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches OVERLAY_DECL with a single ID child.
	 */
	public final void overlay_decl(AST _t) throws RecognitionException {
		TTAAST overlay_decl_AST_in = (TTAAST)_t;
		
		AST __t312 = _t;
		TTAAST tmp109_AST_in = (TTAAST)_t;
		match(_t,OVERLAY_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp110_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t312;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches OVERLAY as an ID followed by nested lines. Since line can dispatch back to overlay,
	 * overlays may nest to any depth.
	 */
	public final void overlay(AST _t) throws RecognitionException {
		TTAAST overlay_AST_in = (TTAAST)_t;
		
		AST __t314 = _t;
		TTAAST tmp111_AST_in = (TTAAST)_t;
		match(_t,OVERLAY);
		_t = _t.getFirstChild();
		TTAAST tmp112_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		{
		_loop316:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
				line(_t);
				_t = _retTree;
			}
			else {
				break _loop316;
			}
			
		} while (true);
		}
		_t = __t314;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Dispatches one define item by type. define_decl only calls this inside the
	 * DEFINE_SOCKET..DEFINE_EXPORT range, so the default branch is reached only by other callers.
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
	 * Matches DEFINE_GENERIC with a single ID child.
	 */
	public final void define_generic(AST _t) throws RecognitionException {
		TTAAST define_generic_AST_in = (TTAAST)_t;
		
		AST __t325 = _t;
		TTAAST tmp113_AST_in = (TTAAST)_t;
		match(_t,DEFINE_GENERIC);
		_t = _t.getFirstChild();
		TTAAST tmp114_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t325;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches DEFINE_SOCKET as an ID followed by exactly three constants. A missing constant fails
	 * inside constant.
	 */
	public final void define_socket(AST _t) throws RecognitionException {
		TTAAST define_socket_AST_in = (TTAAST)_t;
		
		AST __t323 = _t;
		TTAAST tmp115_AST_in = (TTAAST)_t;
		match(_t,DEFINE_SOCKET);
		_t = _t.getFirstChild();
		TTAAST tmp116_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		_t = __t323;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches DEFINE_EXPORT as an ID followed by exactly three constants, the same layout as
	 * DEFINE_SOCKET.
	 */
	public final void define_export(AST _t) throws RecognitionException {
		TTAAST define_export_AST_in = (TTAAST)_t;
		
		AST __t327 = _t;
		TTAAST tmp117_AST_in = (TTAAST)_t;
		match(_t,DEFINE_EXPORT);
		_t = _t.getFirstChild();
		TTAAST tmp118_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		_t = __t327;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches SOCKET_LIST with one or more sockets. _cnt343 counts how many were consumed.
	 */
	public final void socket_list(AST _t) throws RecognitionException {
		TTAAST socket_list_AST_in = (TTAAST)_t;
		
		AST __t341 = _t;
		TTAAST tmp119_AST_in = (TTAAST)_t;
		match(_t,SOCKET_LIST);
		_t = _t.getFirstChild();
		int _cnt343=0;
		_loop343:
		do {
			if (_t==null) _t=ASTNULL;
			// The range test works because SOCKET, UNBOUND_SOCKET and IMMED_SOCKET have
			// consecutive type numbers, 13 to 15 in _tokenNames.
			if (((_t.getType() >= SOCKET && _t.getType() <= IMMED_SOCKET))) {
				socket(_t);
				_t = _retTree;
			}
			else {
				break _loop343;
			}
			
			_cnt343++;
		} while (true);
		// An empty SOCKET_LIST, or one whose first child is not a socket, leaves the count at 0
		// and throws.
		if ( _cnt343>=1 ) { } else {throw new NoViableAltException(_t);}
		
		_t = __t341;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Accepts three socket forms: SOCKET (FU_NAME, PORT), UNBOUND_SOCKET (PORT only) and
	 * IMMED_SOCKET (FU_NAME, constant). Each branch descends into the socket and then steps to its
	 * sibling.
	 */
	public final void socket(AST _t) throws RecognitionException {
		TTAAST socket_AST_in = (TTAAST)_t;
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case SOCKET:
		{
			AST __t375 = _t;
			TTAAST tmp120_AST_in = (TTAAST)_t;
			match(_t,SOCKET);
			_t = _t.getFirstChild();
			TTAAST tmp121_AST_in = (TTAAST)_t;
			match(_t,FU_NAME);
			_t = _t.getNextSibling();
			TTAAST tmp122_AST_in = (TTAAST)_t;
			match(_t,PORT);
			_t = _t.getNextSibling();
			_t = __t375;
			_t = _t.getNextSibling();
			break;
		}
		case UNBOUND_SOCKET:
		{
			AST __t376 = _t;
			TTAAST tmp123_AST_in = (TTAAST)_t;
			match(_t,UNBOUND_SOCKET);
			_t = _t.getFirstChild();
			TTAAST tmp124_AST_in = (TTAAST)_t;
			match(_t,PORT);
			_t = _t.getNextSibling();
			_t = __t376;
			_t = _t.getNextSibling();
			break;
		}
		case IMMED_SOCKET:
		{
			AST __t377 = _t;
			TTAAST tmp125_AST_in = (TTAAST)_t;
			match(_t,IMMED_SOCKET);
			_t = _t.getFirstChild();
			TTAAST tmp126_AST_in = (TTAAST)_t;
			match(_t,FU_NAME);
			_t = _t.getNextSibling();
			constant(_t);
			_t = _retTree;
			_t = __t377;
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
	 * Matches OP_PART with zero or more operations as children.
	 */
	public final void op_part(AST _t) throws RecognitionException {
		TTAAST op_part_AST_in = (TTAAST)_t;
		
		AST __t352 = _t;
		TTAAST tmp127_AST_in = (TTAAST)_t;
		match(_t,OP_PART);
		_t = _t.getFirstChild();
		{
		_loop355:
		do {
			if (_t==null) _t=ASTNULL;
			// The loop continues while the child's type is in _tokenSet_2, the same test that
			// instruction_line uses before calling op.
			if ((_tokenSet_2.member(_t.getType()))) {
				op(_t);
				_t = _retTree;
			}
			else {
				break _loop355;
			}
			
		} while (true);
		}
		_t = __t352;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Dispatches one operation node to mov_op, ctrl_op, set_op or idle_op. Any other type throws.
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
	 * Matches MOV with exactly two socket children, taken in order: the first socket, then the
	 * second.
	 */
	public final void mov_op(AST _t) throws RecognitionException {
		TTAAST mov_op_AST_in = (TTAAST)_t;
		
		AST __t356 = _t;
		TTAAST tmp128_AST_in2 = (TTAAST)_t;
		match(_t,MOV);
		_t = _t.getFirstChild();
		socket(_t);
		_t = _retTree;
		socket(_t);
		_t = _retTree;
		_t = __t356;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches CTRL as one socket followed by one constant.
	 */
	public final void ctrl_op(AST _t) throws RecognitionException {
		TTAAST ctrl_op_AST_in = (TTAAST)_t;
		
		AST __t357 = _t;
		TTAAST tmp129_AST_in = (TTAAST)_t;
		match(_t,CTRL);
		_t = _t.getFirstChild();
		socket(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		_t = __t357;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches SET as one socket followed by one constant, the same layout as CTRL.
	 */
	public final void set_op(AST _t) throws RecognitionException {
		TTAAST set_op_AST_in = (TTAAST)_t;
		
		AST __t363 = _t;
		TTAAST tmp130_AST_in = (TTAAST)_t;
		match(_t,SET);
		_t = _t.getFirstChild();
		socket(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		_t = __t363;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches IDLE with a single socket child.
	 */
	public final void idle_op(AST _t) throws RecognitionException {
		TTAAST idle_op_AST_in = (TTAAST)_t;
		
		AST __t365 = _t;
		TTAAST tmp131_AST_in = (TTAAST)_t;
		match(_t,IDLE);
		_t = _t.getFirstChild();
		socket(_t);
		_t = _retTree;
		_t = __t365;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Consumes exactly one literal node of any numeric, character or string literal type and
	 * leaves its sibling in _retTree. LABEL_REF and ID are rejected here, unlike in constant.
	 */
	public final void literalConstant(AST _t) throws RecognitionException {
		TTAAST literalConstant_AST_in = (TTAAST)_t;
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case DoubleDoubleConst:
		{
			TTAAST tmp132_AST_in = (TTAAST)_t;
			match(_t,DoubleDoubleConst);
			_t = _t.getNextSibling();
			break;
		}
		case FloatDoubleConst:
		{
			TTAAST tmp133_AST_in = (TTAAST)_t;
			match(_t,FloatDoubleConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongDoubleConst:
		{
			TTAAST tmp134_AST_in = (TTAAST)_t;
			match(_t,LongDoubleConst);
			_t = _t.getNextSibling();
			break;
		}
		case IntOctalConst:
		{
			TTAAST tmp135_AST_in = (TTAAST)_t;
			match(_t,IntOctalConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongOctalConst:
		{
			TTAAST tmp136_AST_in = (TTAAST)_t;
			match(_t,LongOctalConst);
			_t = _t.getNextSibling();
			break;
		}
		case UnsignedOctalConst:
		{
			TTAAST tmp137_AST_in = (TTAAST)_t;
			match(_t,UnsignedOctalConst);
			_t = _t.getNextSibling();
			break;
		}
		case IntIntConst:
		{
			TTAAST tmp138_AST_in = (TTAAST)_t;
			match(_t,IntIntConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongIntConst:
		{
			TTAAST tmp139_AST_in = (TTAAST)_t;
			match(_t,LongIntConst);
			_t = _t.getNextSibling();
			break;
		}
		case UnsignedIntConst:
		{
			TTAAST tmp140_AST_in = (TTAAST)_t;
			match(_t,UnsignedIntConst);
			_t = _t.getNextSibling();
			break;
		}
		case IntHexConst:
		{
			TTAAST tmp141_AST_in = (TTAAST)_t;
			match(_t,IntHexConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongHexConst:
		{
			TTAAST tmp142_AST_in = (TTAAST)_t;
			match(_t,LongHexConst);
			_t = _t.getNextSibling();
			break;
		}
		case UnsignedHexConst:
		{
			TTAAST tmp143_AST_in = (TTAAST)_t;
			match(_t,UnsignedHexConst);
			_t = _t.getNextSibling();
			break;
		}
		case CharLiteral:
		{
			TTAAST tmp144_AST_in = (TTAAST)_t;
			match(_t,CharLiteral);
			_t = _t.getNextSibling();
			break;
		}
		case StringLiteral:
		{
			TTAAST tmp145_AST_in = (TTAAST)_t;
			match(_t,StringLiteral);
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
	 * Second entry point: matches SHORT_TRACE_FILE and walks its children as instruction/delta
	 * pairs.
	 */
	public final void shorttracefile(AST _t) throws RecognitionException {
		TTAAST shorttracefile_AST_in = (TTAAST)_t;
		
		AST __t380 = _t;
		TTAAST tmp146_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_FILE);
		_t = _t.getFirstChild();
		{
		_loop382:
		do {
			if (_t==null) _t=ASTNULL;
			// Only an instruction line is tested here. delta_line is called unconditionally
			// afterwards, so every instruction line must be followed directly by a delta line, or
			// match throws.
			if (((_t.getType()==SHORT_TRACE_OP_LINE))) {
				instruction_line(_t);
				_t = _retTree;
				delta_line(_t);
				_t = _retTree;
			}
			else {
				break _loop382;
			}
			
		} while (true);
		}
		_t = __t380;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches SHORT_TRACE_OP_LINE as one literal constant followed by zero or more operations.
	 */
	public final void instruction_line(AST _t) throws RecognitionException {
		TTAAST instruction_line_AST_in = (TTAAST)_t;
		
		AST __t383 = _t;
		TTAAST tmp147_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_OP_LINE);
		_t = _t.getFirstChild();
		literalConstant(_t);
		_t = _retTree;
		{
		_loop385:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_2.member(_t.getType()))) {
				op(_t);
				_t = _retTree;
			}
			else {
				break _loop385;
			}
			
		} while (true);
		}
		_t = __t383;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches SHORT_TRACE_DELTA_LINE with zero or more deltas. An empty delta line is accepted.
	 */
	public final void delta_line(AST _t) throws RecognitionException {
		TTAAST delta_line_AST_in = (TTAAST)_t;
		
		AST __t386 = _t;
		TTAAST tmp148_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_DELTA_LINE);
		_t = _t.getFirstChild();
		{
		_loop388:
		do {
			if (_t==null) _t=ASTNULL;
			if (((_t.getType()==SHORT_TRACE_DELTA))) {
				delta(_t);
				_t = _retTree;
			}
			else {
				break _loop388;
			}
			
		} while (true);
		}
		_t = __t386;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches SHORT_TRACE_DELTA as a SOCKET subtree (FU_NAME, PORT) followed by a literal
	 * constant. Only the plain SOCKET form is allowed here.
	 */
	public final void delta(AST _t) throws RecognitionException {
		TTAAST delta_AST_in = (TTAAST)_t;
		
		AST __t389 = _t;
		TTAAST tmp149_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_DELTA);
		_t = _t.getFirstChild();
		AST __t390 = _t;
		TTAAST tmp150_AST_in2 = (TTAAST)_t;
		match(_t,SOCKET);
		_t = _t.getFirstChild();
		TTAAST tmp151_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp152_AST_in = (TTAAST)_t;
		match(_t,PORT);
		_t = _t.getNextSibling();
		// Returns to the SOCKET node and steps to its sibling, which must be the literal constant.
		_t = __t390;
		_t = _t.getNextSibling();
		literalConstant(_t);
		_t = _retTree;
		_t = __t389;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	
	/**
	 * Indexed by token type number, so for example index 5 holds DEFINE_SOCKET. The constructor
	 * assigns it to tokenNames for error reports.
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
	 * Each long holds 64 membership bits of the ANTLR BitSet, one bit per token type. The sets are
	 * built once at class load and shared by all instances.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = { 4611686027016273920L, 824633720832L, 0L, 0L};
		return data;
	}
	/**
	 * Used by machine_decl, fu_decl, field_decl and mux_decl as the lookahead test for another
	 * constant.
	 */
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	private static final long[] mk_tokenSet_1() {
		long[] data = { 143060618986787088L, 0L, 0L};
		return data;
	}
	/**
	 * Used by file, sub_program and overlay as the lookahead test for another line.
	 */
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	private static final long[] mk_tokenSet_2() {
		long[] data = { 422315544281088L, 0L, 0L};
		return data;
	}
	/**
	 * Used by op_part and instruction_line as the lookahead test for another operation.
	 */
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	
	}
