/*
 * Walks an assembler syntax tree and, for the one sub program chosen in setProgramAndEncoder,
 * sends every move, immediate set and idle of each instruction to a program encoder, then stores
 * the encoded bits and a readable text of the instruction on the instruction node. Control runs
 * from file or line down through sub_program, basic_block and op_decl to op_part, op and the mov,
 * set and idle rules, which pass names and values to the _process helpers. Declarations, labels,
 * overlays and trace lines are matched and stepped over without encoding anything. The shared
 * state is the _inCode flag set by sub_program, the _opList text buffer filled between
 * _processStartInstruction and _processEndInstruction, and the _retTree cursor through which each
 * rule returns the node after the subtree it consumed.
 */
package com.torrazo.etc.tta.parse;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import com.torrazo.etc.tta.Program;
import com.torrazo.etc.tta.core.DefaultTransport;
import com.torrazo.etc.tta.model.IBits;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.IMachine;
import com.torrazo.etc.tta.model.IProgramEncoder;
import com.torrazo.etc.tta.model.ISocketInstance;

import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Each rule method takes the current node, checks it with match, and leaves the node after the
 * consumed subtree in _retTree. Callers then continue from there, so a rule that moves _retTree
 * wrongly shifts every rule after it.
 */
public class TTAAsmGrammar_Encode extends TreeParser implements TTAAsmGrammar_EncodeTokenTypes
 {
  /**
   * Only _processSet reads this flag, and only to print each value it tries to resolve as a label.
   */
  public boolean verbose = false; 
	
	
	/* --------------- Structure definitions */

	private StringBuffer	_opList;

	/**
	 * Set from the program in setProgramAndEncoder and used to turn FU names from the tree into FU
	 * instances and their sockets.
	 */
	private IMachine 		_m;
	/**
	 * Gets startInstruction, then the moves, sets and idles of one instruction, then
	 * endInstruction.
	 */
	private IProgramEncoder     _pe;
	private Program		_p;
	/**
	 * Maps a label name to its basic block node. The first child of that node is read as an
	 * AddressedASTNode to get the label's address.
	 */
	private LinkedHashMap           _labeltoBB;
	/**
	 * True only while inside the sub program whose name matches _subProgramName. Every _process
	 * helper returns at once when it is false, so instructions elsewhere get neither bits nor op
	 * text.
	 */
	private boolean                 _inCode;
        /**
         * The only sub program that gets encoded; _startProgram compares each SUB_PROGRAM name
         * against it.
         */
        private String                  _subProgramName;
        /**
         * Name of the sub program being walked, or null between sub programs; used to reject
         * nesting.
         */
        private String                  _currentProgram;
        
        


	/**	@param p the program to encode
	 * 	@param pe the encoder that receives the instructions
	 * 	@param subProgramName the name of the sub program to encode
	 */

	public void setProgramAndEncoder(Program p, IProgramEncoder pe, String subProgramName) {
          
	  // Must be called before any rule method is run, because _startProgram calls equals on
	  // _subProgramName and the helpers use _m and _pe.
	  _p = p;
	  _pe = pe;
	  _m = _p.getMachine();
	  _labeltoBB = _p.getSymbolToBBMap();
	  _opList = new StringBuffer();
	  _subProgramName = subProgramName;
          // Resetting these lets one walker be reused: a new walk starts outside every sub
          // program.
          _inCode = false;
          _currentProgram = null;
          

	}
	

	/**	Process a move instruction
	 *
	 * 	@param destFuName the name of the destination FU
	 * 	@param destSName the name of the destination socket
	 * 	@param srcFuName the name of the source FU
	 * 	@param srcSName the name of the source socket
	 */
	private void _processMove(
			String destFuName, String destSName,
			String srcFuName, String srcSName
			)
	{
 	  
 	  // Outside the selected sub program the move is dropped before any name is looked up.
 	  if ( !_inCode )
 	    return;
 	  
	  // Both FU names are resolved on the machine, and each FU then resolves its own socket name.
	  IFUInstance srcfu	= _m.getFU(srcFuName);
	  IFUInstance destfu	= _m.getFU(destFuName);

	  ISocketInstance srcSocket = srcfu.getSocket(srcSName);
	  ISocketInstance destSocket = destfu.getSocket(destSName);
	  
	  // The transport is built source first and destination second, the reverse of the mov text,
	  // which names the destination first.
	  _pe.addMove(new DefaultTransport(srcSocket, destSocket));

	  // Keeps the assembler order, destination then source. For example, a move into alu.a from
	  // reg.o appends " || mov alu.a, reg.o".
	  _opList.append(" || mov " + 
			   destfu.getName() + "." + destSocket.getName() + ", " +
	  		   srcfu.getName() + "." + srcSocket.getName());

  }

	/**	Process a set instruction
	 * 
	 * 	@param p the TTA Abstract Syntax Tree node that represents the set value
	 *  @param fuName the name of the destination FU
	 * 	@param sName the name of the destination socket
	 * 	@param valueObject the immediate value to write to the socket
	 *      @param mightBeLabel True if we don't really know that the value is 
	 *                              code or data.
	 */
	private void _processSet(TTAAST p,
			String fuName, String sName, String valueObject, 
                        boolean mightBeLabel)
	{
 	  
 	  if ( !_inCode )
 	    return;
 	  
 	  // Becomes true only when a label lookup succeeds. It is used only to label the error
 	  // message.
 	  boolean isLabel = false;
 	  
 	  // set_op passes true for LABEL_REF, ID and StringLiteral values, the kinds that may name a
 	  // label.
 	  if ( mightBeLabel ) {
 	    // If it is a label, then replace the label name by its address.
 	    if ( verbose ) System.out.println("Encode a label ?: "+valueObject);
 	    // The lookup uses the raw text. If no label has that name, valueObject is left unchanged
 	    // and goes to the socket coder as a literal.
 	    AST bb = (AST)_labeltoBB.get(valueObject);
 	    if ( bb != null ) {
 	    AST block_label = bb.getFirstChild();
 	    	// The label name is replaced by the decimal text of the address of the block's label
 	    	// node. For example, a label at address 12 turns valueObject into "12" before it is
 	    	// coded.
 	    	valueObject =  String.valueOf(((AddressedASTNode)block_label).address);
                 isLabel = true;
 	    }
 	  }
 	  
	  IFUInstance setFU = _m.getFU(fuName);
	  ISocketInstance setSocket = setFU.getSocket(sName);

	  IBits setBits = null;
            // Create bits from the object value
	  try {
		// The socket turns the value text into bits for its field. Coding failures come out as
		// Error, not as an exception.
		setBits = setSocket.getCodedFieldBits(valueObject);
	  }  catch (Error e) {
            // The suffix shows how the value was read: " (label)" when a lookup replaced it, "
            // (candidate label)" when the lookup failed, and nothing for a plain literal.
            String message = e.getMessage()+
                    (isLabel?" (label)":
                        (mightBeLabel?" (candidate label)":""));
            // The message is logged at SEVERE with the node's log details. It is then thrown again
            // as a new Error that carries the message text only.
            Logger.getLogger("com.torrazo.etc.tta").log(Level.SEVERE,
                    message, p.getLogDetails());
            throw new Error(message);
        } 
            // Add the bits to a socket
	  _pe.addSet(setSocket, setBits);

	  // The text shows the value after label resolution, so a label appears as its address, not
	  // its name.
	  _opList.append(" || set " + 
			   setFU.getName() + "." + setSocket.getName() + ", " + valueObject );
	}


	/**	Process idle
	 *
	 *  @param fuName the name of the destination FU
	 * 	@param sName the name of the destination socket
	 */
	private void _processIdle(
			String fuName, String sName
			)
	{
 	  
 	  // Idles outside the selected sub program are dropped as well.
 	  if ( !_inCode )
 	    return;
 	  
	  IFUInstance idleFU = _m.getFU(fuName);
	  ISocketInstance idleSocket = idleFU.getSocket(sName);
	  
	  // The encoder is told that this socket gets no transport in the current instruction.
	  _pe.addIdle(idleSocket);


	  // Appends, for example, " || idle alu.t" to the instruction text.
	  _opList.append(" || idle " + idleFU.getName() + "." + idleSocket.getName());
	}


	/**	Prepare to encode an instruction
	 *
	 * 	@param aNode the TTA AST node that represents the instruction
	 */
	private void _processStartInstruction(AddressedASTNode aNode)
	{
        // Pairs with _processEndInstruction. _inCode changes only in sub_program, never inside an
        // op_decl, so either both calls of a pair run or neither does.
        if ( !_inCode )
 	    return;
 	  
	  _pe.startInstruction();
	  // Clears the previous instruction's text. Every text starts with " nop", so an instruction
	  // with no parts reads just " nop".
	  _opList.setLength(0);
	  _opList.append(" nop");
	}



	/**	Finish encoding of an instruction and store the bits in the node
	 */
	private void _processEndInstruction(AddressedASTNode aNode)
	{
    if ( !_inCode )
 	    return;
    
	  // The bits come from the encoder, which collected the moves, sets and idles sent since
	  // startInstruction.
	  aNode.bits = _pe.endInstruction();
	  aNode.op = _opList.toString();

	}
        
        // Only the sub program selected in setProgramAndEncoder is encoded.
        private void _startProgram(String subProgramName)  {
          // sub_program walks lines, and a line may itself be a SUB_PROGRAM, so a second sub
          // program inside the first arrives here while _currentProgram is still set.
          if ( _currentProgram != null )
            throw new Error("Nested sub programs not supported "+subProgramName+
                " within "+_currentProgram);
          // An exact, case-sensitive name match turns encoding on; any other name turns it off for
          // the whole sub program.
          _inCode = _subProgramName.equals(subProgramName);
          _currentProgram = subProgramName;
        }
        
        /**
         * The name argument is not checked; leaving any sub program clears both fields.
         */
        private void _endProgram(String subProgramName) {
          _currentProgram = null;
          _inCode = false;
        }

/**
 * Gives the TreeParser the token names it uses in its messages.
 */
public TTAAsmGrammar_Encode() {
	tokenNames = _tokenNames;
}

	/**
	 * A SUB_PROGRAM node holds three ID children. Only the first, the program name, is kept. The
	 * whole sub program's lines are walked between _startProgram and _endProgram, so every
	 * instruction inside it sees the same _inCode value.
	 */
	public final void sub_program(AST _t) throws RecognitionException {
		
		TTAAST sub_program_AST_in = (TTAAST)_t;
		TTAAST programName = null; 
		
		AST __t2 = _t;
		TTAAST tmp1_AST_in = (TTAAST)_t;
		match(_t,SUB_PROGRAM);
		_t = _t.getFirstChild();
		programName = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		
		TTAAST tmp2_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		
		TTAAST tmp3_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		
  _startProgram(programName.getText());
		
		{
		_loop4:
		do {
			// At the end of a child list getNextSibling gives null. Putting in ASTNULL lets
			// getType be called, and because that type is not a line type the loop stops.
			if (_t==null) _t=ASTNULL;
			// The same set test is used by file and overlay, so all three accept the same kinds of
			// line.
			if ((_tokenSet_0.member(_t.getType()))) {
				line(_t);
				_t = _retTree;
			}
			else {
				break _loop4;
			}
			
		} while (true);
		}
		
  _endProgram(programName.getText());
		// Going back to the saved SUB_PROGRAM node and taking its sibling skips the whole subtree,
		// whatever child the loop stopped on.
		_t = __t2;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Dispatches on the node type to the rule for that kind of line. Every case consumes exactly
	 * one subtree, and an unknown type throws NoViableAltException.
	 */
	public final void line(AST _t) throws RecognitionException {
		
		TTAAST line_AST_in = (TTAAST)_t;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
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
		case DEFINE_DECL:
		{
			define_decl(_t);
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
	 * Starts the instruction before the node is matched, so that the moves, sets and idles from
	 * all op parts go into this one instruction. The node must be an AddressedASTNode, because the
	 * cast here has no check before it.
	 */
	public final void op_decl(AST _t) throws RecognitionException {
		
		TTAAST op_decl_AST_in = (TTAAST)_t;
		AddressedASTNode aNode = (AddressedASTNode)op_decl_AST_in;
		_processStartInstruction(aNode);
		
		AST __t6 = _t;
		TTAAST tmp5_AST_in = (TTAAST)_t;
		match(_t,OP_DECL);
		_t = _t.getFirstChild();
		{
		_loop8:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==OP_PART)) {
				op_part(_t);
				_t = _retTree;
			}
			else {
				break _loop8;
			}
			
		} while (true);
		}
		_t = __t6;
		_t = _t.getNextSibling();
		
		     		// Runs after the cursor has moved past the instruction. aNode still refers to
		     		// the instruction node, and it receives the bits and the text.
		     		_processEndInstruction(aNode);
			
		
		_retTree = _t;
	}
	
	/**
	 * One OP_PART holds any number of ops, including none. All of them add to the instruction
	 * begun by the enclosing op_decl.
	 */
	public final void op_part(AST _t) throws RecognitionException {
		
		TTAAST op_part_AST_in = (TTAAST)_t;
		
		AST __t74 = _t;
		TTAAST tmp6_AST_in = (TTAAST)_t;
		match(_t,OP_PART);
		_t = _t.getFirstChild();
		{
		_loop76:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
				op(_t);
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
	 * Entry rule for a whole FILE tree; its children are walked as lines in order.
	 */
	public final void file(AST _t) throws RecognitionException {
		
		TTAAST file_AST_in = (TTAAST)_t;
		
		AST __t20 = _t;
		TTAAST tmp15_AST_in = (TTAAST)_t;
		match(_t,FILE);
		_t = _t.getFirstChild();
		{
		_loop22:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_0.member(_t.getType()))) {
				line(_t);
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
	 * The machine line is only checked for shape: a name, a type, then constants. Nothing from it
	 * reaches the encoder.
	 */
	public final void machine_decl(AST _t) throws RecognitionException {
		
		TTAAST machine_decl_AST_in = (TTAAST)_t;
		
		AST __t53 = _t;
		TTAAST tmp7_AST_in = (TTAAST)_t;
		match(_t,MACHINE_DECL);
		_t = _t.getFirstChild();
		
		TTAAST tmp8_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		
		TTAAST tmp9_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		
		{
		_loop55:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_2.member(_t.getType()))) {
				constant(_t);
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
	 * Needs a TB_ENTITY child followed by a TB_FILENAME child; both are matched and ignored.
	 */
	public final void testbench_decl(AST _t) throws RecognitionException {
		
		TTAAST testbench_decl_AST_in = (TTAAST)_t;
		
		AST __t57 = _t;
		TTAAST tmp19_AST_in = (TTAAST)_t;
		match(_t,TESTBENCH_DECL);
		_t = _t.getFirstChild();
		
		TTAAST tmp20_AST_in = (TTAAST)_t;
		match(_t,TB_ENTITY);
		_t = _t.getNextSibling();
		
		TTAAST tmp21_AST_in = (TTAAST)_t;
		match(_t,TB_FILENAME);
		_t = _t.getNextSibling();
		
		_t = __t57;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Same shape as machine_decl and, like it, only checked.
	 */
	public final void fu_decl(AST _t) throws RecognitionException {
		
		TTAAST fu_decl_AST_in = (TTAAST)_t;
		
		AST __t45 = _t;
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
		_loop47:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_2.member(_t.getType()))) {
				constant(_t);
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
	 * Accepts a label reference, any literal or an ID, and throws on anything else. set_op reads
	 * the node's type and text itself, so this rule only advances the cursor.
	 */
	public final void constant(AST _t) throws RecognitionException {
		
		TTAAST constant_AST_in = (TTAAST)_t;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case LABEL_REF:
		{
			TTAAST tmp13_AST_in = (TTAAST)_t;
			match(_t,LABEL_REF);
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
		_retTree = _t;
	}
	
	/**
	 * Same name, type and constants shape as fu_decl, and only checked.
	 */
	public final void field_decl(AST _t) throws RecognitionException {
		
		TTAAST field_decl_AST_in = (TTAAST)_t;
		
		AST __t49 = _t;
		TTAAST tmp15_AST_in = (TTAAST)_t;
		match(_t,FIELD_DECL);
		_t = _t.getFirstChild();
		
		TTAAST tmp16_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		
		TTAAST tmp17_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		
		{
		_loop51:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_2.member(_t.getType()))) {
				constant(_t);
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
	 * Same name, type and constants shape as fu_decl, and only checked.
	 */
	public final void mux_decl(AST _t) throws RecognitionException {
		
		TTAAST mux_decl_AST_in = (TTAAST)_t;
		
		AST __t59 = _t;
		TTAAST tmp18_AST_in = (TTAAST)_t;
		match(_t,MUX_DECL);
		_t = _t.getFirstChild();
		
		TTAAST tmp19_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		
		TTAAST tmp20_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		
		{
		_loop61:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_2.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
			}
			else {
				break _loop61;
			}
			
		} while (true);
		}
		_t = __t59;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * A PORT followed by exactly one socket.
	 */
	public final void data_trigger_decl(AST _t) throws RecognitionException {
		
		TTAAST data_trigger_decl_AST_in = (TTAAST)_t;
		
		AST __t68 = _t;
		TTAAST tmp21_AST_in = (TTAAST)_t;
		match(_t,DATA_TRIGGER_DECL);
		_t = _t.getFirstChild();
		
		TTAAST tmp22_AST_in = (TTAAST)_t;
		match(_t,PORT);
		_t = _t.getNextSibling();
		
		socket(_t);
		_t = _retTree;
		_t = __t68;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * The leading ID is optional. When the first child is already a SOCKET_LIST, that case
	 * consumes nothing, and both socket lists are read from the same starting node.
	 */
	public final void transport_decl(AST _t) throws RecognitionException {
		
		TTAAST transport_decl_AST_in = (TTAAST)_t;
		
		AST __t63 = _t;
		TTAAST tmp23_AST_in = (TTAAST)_t;
		match(_t,TRANSPORT_DECL);
		_t = _t.getFirstChild();
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case SOCKET_LIST:
		{
			break;
		}
		case ID:
		{
			TTAAST tmp24_AST_in = (TTAAST)_t;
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
		socket_list(_t);
		_t = _retTree;
		socket_list(_t);
		_t = _retTree;
		_t = __t63;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * A single socket list; it is checked but, like the other declarations, not encoded.
	 */
	public final void control_decl(AST _t) throws RecognitionException {
		
		TTAAST control_decl_AST_in = (TTAAST)_t;
		
		AST __t66 = _t;
		TTAAST tmp25_AST_in = (TTAAST)_t;
		match(_t,CTRL_DECL);
		_t = _t.getFirstChild();
		socket_list(_t);
		_t = _retTree;
		_t = __t66;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Used both as a line and as the first child of basic_block. The label's ID is matched only;
	 * label addresses are read elsewhere through _labeltoBB.
	 */
	public final void label_decl(AST _t) throws RecognitionException {
		
		TTAAST label_decl_AST_in = (TTAAST)_t;
		
		AST __t78 = _t;
		TTAAST tmp26_AST_in = (TTAAST)_t;
		match(_t,BLOCK_LABEL);
		_t = _t.getFirstChild();
		
		TTAAST tmp27_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		
		_t = __t78;
		_t = _t.getNextSibling();
		_retTree = _t;
	}

	
	/**
	 * Matches three IDs. This does not change _inCode; only a SUB_PROGRAM node switches encoding
	 * on or off.
	 */
	public final void start_sub_decl(AST _t) throws RecognitionException {
		
		TTAAST start_sub_decl_AST_in = (TTAAST)_t;
		
		AST __t80 = _t;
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
		
		_t = __t80;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	
	/**
	 * Matches the name of the sub program being closed; it does not affect _inCode or
	 * _currentProgram.
	 */
	public final void end_sub_decl(AST _t) throws RecognitionException {
		
		TTAAST end_sub_decl_AST_in = (TTAAST)_t;
		
		AST __t82 = _t;
		TTAAST tmp32_AST_in = (TTAAST)_t;
		match(_t,END_SUB_DECL);
		_t = _t.getFirstChild();
		
		TTAAST tmp33_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		
		_t = __t82;
		_t = _t.getNextSibling();
		_retTree = _t;
	}

	
	/**
	 * A block must start with its label and then holds only op_decl children. The loop stops at
	 * the first child of any other type.
	 */
	public final void basic_block(AST _t) throws RecognitionException {
		
		TTAAST basic_block_AST_in = (TTAAST)_t;
		
		AST __t30 = _t;
		TTAAST tmp34_AST_in = (TTAAST)_t;
		match(_t,BASIC_BLOCK);
		_t = _t.getFirstChild();
		label_decl(_t);
		_t = _retTree;
		{
		_loop38:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==OP_DECL)) {
				op_decl(_t);
				_t = _retTree;
			}
			else {
				break _loop38;
			}
			
		} while (true);
		}
		_t = __t30;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void overlay_decl(AST _t) throws RecognitionException {
		
		TTAAST overlay_decl_AST_in = (TTAAST)_t;
		
		AST __t84 = _t;
		TTAAST tmp35_AST_in = (TTAAST)_t;
		match(_t,OVERLAY_DECL);
		_t = _t.getFirstChild();
		
		TTAAST tmp36_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		
		_t = __t84;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * An overlay is walked like a file. A sub program inside an overlay is therefore still found
	 * and encoded when its name is the selected one.
	 */
	public final void overlay(AST _t) throws RecognitionException {
		
		TTAAST overlay_AST_in = (TTAAST)_t;
		
		AST __t26 = _t;
		TTAAST tmp37_AST_in = (TTAAST)_t;
		match(_t,OVERLAY);
		_t = _t.getFirstChild();
		
		TTAAST tmp38_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		
		{
		_loop28:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_0.member(_t.getType()))) {
				line(_t);
				_t = _retTree;
			}
			else {
				break _loop28;
			}
			
		} while (true);
		}
		_t = __t26;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	
	/**
	 * The loop test is a numeric range, so it holds only while DEFINE_SOCKET, DEFINE_GENERIC and
	 * DEFINE_EXPORT have consecutive token numbers, as they do in _tokenNames.
	 */
	public final void define_decl(AST _t) throws RecognitionException {
		
		TTAAST define_decl_AST_in = (TTAAST)_t;
		
		AST __t34 = _t;
		TTAAST tmp39_AST_in = (TTAAST)_t;
		match(_t,DEFINE_DECL);
		_t = _t.getFirstChild();
		
		TTAAST tmp40_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		
		{
		_loop36:
		do {
			if (_t==null) _t=ASTNULL;
			if (((_t.getType() >= DEFINE_SOCKET && _t.getType() <= DEFINE_EXPORT))) {
				define_item(_t);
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
	
	/**
	 * Picks the define rule by node type. Only the three types allowed by define_decl's range
	 * reach this rule.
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
	 * A generic is just a name.
	 */
	public final void define_generic(AST _t) throws RecognitionException {
		
		TTAAST define_generic_AST_in = (TTAAST)_t;
		
		AST __t39 = _t;
		TTAAST tmp41_AST_in = (TTAAST)_t;
		match(_t,DEFINE_GENERIC);
		_t = _t.getFirstChild();
		
		TTAAST tmp42_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		
		_t = __t39;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * A name followed by exactly three constants; a missing one reaches constant as ASTNULL and
	 * throws.
	 */
	public final void define_socket(AST _t) throws RecognitionException {
		
		TTAAST define_socket_AST_in = (TTAAST)_t;
		
		AST __t41 = _t;
		TTAAST tmp43_AST_in = (TTAAST)_t;
		match(_t,DEFINE_SOCKET);
		_t = _t.getFirstChild();
		
		TTAAST tmp44_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		_t = __t41;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Same shape as define_socket: a name and three constants.
	 */
	public final void define_export(AST _t) throws RecognitionException {
		
		TTAAST define_export_AST_in = (TTAAST)_t;
		
		AST __t43 = _t;
		TTAAST tmp45_AST_in = (TTAAST)_t;
		match(_t,DEFINE_EXPORT);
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
		_t = __t43;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Needs at least one socket. With zero, _cnt72 is still 0 when the first non-socket is seen,
	 * so NoViableAltException is thrown instead of returning an empty list.
	 */
	public final void socket_list(AST _t) throws RecognitionException {
		
		TTAAST socket_list_AST_in = (TTAAST)_t;
		
		AST __t70 = _t;
		TTAAST tmp47_AST_in = (TTAAST)_t;
		match(_t,SOCKET_LIST);
		_t = _t.getFirstChild();
		{
		int _cnt72=0;
		_loop72:
		do {
			if (_t==null) _t=ASTNULL;
			// The range covers SOCKET, UNBOUND_SOCKET and IMMED_SOCKET, which are numbered one
			// after another.
			if (((_t.getType() >= SOCKET && _t.getType() <= IMMED_SOCKET))) {
				socket(_t);
				_t = _retTree;
			}
			else {
				if ( _cnt72>=1 ) { break _loop72; } else {throw new NoViableAltException(_t);}
			}
			
			_cnt72++;
		} while (true);
		}
		_t = __t70;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Three socket forms: FU and port, port alone, or FU with an immediate constant. Each is a
	 * subtree, and only its shape is checked.
	 */
	public final void socket(AST _t) throws RecognitionException {
		
		TTAAST socket_AST_in = (TTAAST)_t;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case SOCKET:
		{
			AST __t89 = _t;
			TTAAST tmp48_AST_in = (TTAAST)_t;
			match(_t,SOCKET);
			_t = _t.getFirstChild();
			
			TTAAST tmp49_AST_in = (TTAAST)_t;
			match(_t,FU_NAME);
			_t = _t.getNextSibling();
			
			TTAAST tmp50_AST_in = (TTAAST)_t;
			match(_t,PORT);
			_t = _t.getNextSibling();
			
			_t = __t89;
			_t = _t.getNextSibling();
			break;
		}
		case UNBOUND_SOCKET:
		{
			AST __t90 = _t;
			TTAAST tmp51_AST_in = (TTAAST)_t;
			match(_t,UNBOUND_SOCKET);
			_t = _t.getFirstChild();
			
			TTAAST tmp52_AST_in = (TTAAST)_t;
			match(_t,PORT);
			_t = _t.getNextSibling();
			
			_t = __t90;
			_t = _t.getNextSibling();
			break;
		}
		case IMMED_SOCKET:
		{
			AST __t91 = _t;
			TTAAST tmp53_AST_in = (TTAAST)_t;
			match(_t,IMMED_SOCKET);
			_t = _t.getFirstChild();
			
			TTAAST tmp54_AST_in = (TTAAST)_t;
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
	 * Sends each op to its rule. ctrl_op matches its subtree but does not call any _process
	 * helper, so control ops add nothing to the bits or the text.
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
		case SET:
		{
			set_op(_t);
			_t = _retTree;
			break;
		}
		case CTRL:
		{
			ctrl_op(_t);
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
	 * The first SOCKET child is the destination and the second is the source. Only the text of the
	 * FU_NAME and PORT nodes is passed on.
	 */
	public final void mov_op(AST _t) throws RecognitionException {
		
		TTAAST mov_op_AST_in = (TTAAST)_t;
		TTAAST dest_fu = null;
		TTAAST dest_socket = null;
		TTAAST src_fu = null;
		TTAAST src_socket = null;
		
		AST __t16 = _t;
		TTAAST tmp55_AST_in = (TTAAST)_t;
		match(_t,MOV);
		_t = _t.getFirstChild();
		
		AST __t17 = _t;
		TTAAST tmp56_AST_in = (TTAAST)_t;
		match(_t,SOCKET);
		_t = _t.getFirstChild();
		dest_fu = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		dest_socket = (TTAAST)_t;
		match(_t,PORT);
		_t = _t.getNextSibling();
		_t = __t17;
		_t = _t.getNextSibling();
		
		AST __t18 = _t;
		TTAAST tmp57_AST_in = (TTAAST)_t;
		match(_t,SOCKET);
		_t = _t.getFirstChild();
		src_fu = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		src_socket = (TTAAST)_t;
		match(_t,PORT);
		_t = _t.getNextSibling();
		_t = __t18;
		_t = _t.getNextSibling();
		_t = __t16;
		_t = _t.getNextSibling();
		
		     		String destFuName 		= dest_fu.getText();
				String destSName 		= dest_socket.getText();
				String srcFuName 		= src_fu.getText();
				String srcSName 		= src_socket.getText();
			
				_processMove(destFuName, destSName,
					srcFuName, srcSName
					);
			
		
		_retTree = _t;
	}
	
	/**
	 * f and p come from the SOCKET child, and c is the value node after it.
	 */
	public final void set_op(AST _t) throws RecognitionException {
		
		TTAAST set_op_AST_in = (TTAAST)_t;
		TTAAST f = null;
		TTAAST p = null;
		TTAAST c = null;
		
		AST __t10 = _t;
		TTAAST tmp58_AST_in = (TTAAST)_t;
		match(_t,SET);
		_t = _t.getFirstChild();
		
		AST __t11 = _t;
		TTAAST tmp59_AST_in = (TTAAST)_t;
		match(_t,SOCKET);
		_t = _t.getFirstChild();
		f = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		p = (TTAAST)_t;
		match(_t,PORT);
		_t = _t.getNextSibling();
		_t = __t11;
		_t = _t.getNextSibling();
		// c is taken before constant consumes the node, because after that call the cursor has
		// already moved past it.
		c = _t==ASTNULL ? null : (TTAAST)_t;
		constant(_t);
		_t = _retTree;
		_t = __t10;
		_t = _t.getNextSibling();
		
     		
		 	 // Numeric and char literals are never tried as labels. An ID or string goes through a
		 	 // label lookup first and is used as written if none matches.
		 	 boolean mightBeLabel = c.getType() == LABEL_REF || 
				  	        c.getType() == ID ||
					        c.getType() == StringLiteral;
		 	 String controlString = c.getText();
				
			 String fu 		= f.getText();
			 String port 		= p.getText();
			 
			 _processSet(c, fu, port, controlString,mightBeLabel);
			 
		
		_retTree = _t;
	}
	
	/**
	 * Reads the FU and port of the idled socket and passes them to _processIdle.
	 */
	public final void idle_op(AST _t) throws RecognitionException {
		
		TTAAST idle_op_AST_in = (TTAAST)_t;
		TTAAST f = null;
		TTAAST p = null;
		
		AST __t13 = _t;
		TTAAST tmp62_AST_in = (TTAAST)_t;
		match(_t,IDLE);
		_t = _t.getFirstChild();
		
		AST __t14 = _t;
		TTAAST tmp63_AST_in = (TTAAST)_t;
		match(_t,SOCKET);
		_t = _t.getFirstChild();
		f = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		p = (TTAAST)_t;
		match(_t,PORT);
		_t = _t.getNextSibling();
		_t = __t14;
		_t = _t.getNextSibling();
		_t = __t13;
		_t = _t.getNextSibling();
		
		String fu 		= f.getText();
		String port 		= p.getText();
		_processIdle(fu, port);
		
		
		_retTree = _t;
	}
	
	/**
	 * A socket followed by one constant; checked only, with nothing sent to the encoder.
	 */
	public final void ctrl_op(AST _t) throws RecognitionException {
		
		TTAAST ctrl_op_AST_in = (TTAAST)_t;
		
		AST __t87 = _t;
		TTAAST tmp64_AST_in = (TTAAST)_t;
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
	 * Every literal kind matches the same way; the kinds differ only in token type.
	 */
	public final void literalConstant(AST _t) throws RecognitionException {
		
		TTAAST literalConstant_AST_in = (TTAAST)_t;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case IntIntConst:
		{
			TTAAST tmp65_AST_in = (TTAAST)_t;
			match(_t,IntIntConst);
			_t = _t.getNextSibling();
			break;
		}
		case IntOctalConst:
		{
			TTAAST tmp66_AST_in = (TTAAST)_t;
			match(_t,IntOctalConst);
			_t = _t.getNextSibling();
			break;
		}
		case IntHexConst:
		{
			TTAAST tmp67_AST_in = (TTAAST)_t;
			match(_t,IntHexConst);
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
		case UnsignedOctalConst:
		{
			TTAAST tmp69_AST_in = (TTAAST)_t;
			match(_t,UnsignedOctalConst);
			_t = _t.getNextSibling();
			break;
		}
		case UnsignedHexConst:
		{
			TTAAST tmp70_AST_in = (TTAAST)_t;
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
		case LongOctalConst:
		{
			TTAAST tmp72_AST_in = (TTAAST)_t;
			match(_t,LongOctalConst);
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
		case DoubleDoubleConst:
		{
			TTAAST tmp74_AST_in = (TTAAST)_t;
			match(_t,DoubleDoubleConst);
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
		case LongDoubleConst:
		{
			TTAAST tmp76_AST_in = (TTAAST)_t;
			match(_t,LongDoubleConst);
			_t = _t.getNextSibling();
			break;
		}
		case StringLiteral:
		{
			TTAAST tmp77_AST_in = (TTAAST)_t;
			match(_t,StringLiteral);
			_t = _t.getNextSibling();
			break;
		}
		case CharLiteral:
		{
			TTAAST tmp78_AST_in = (TTAAST)_t;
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
	 * Each SHORT_TRACE_OP_LINE must be followed directly by a delta line, because delta_line
	 * matches SHORT_TRACE_DELTA_LINE unconditionally and throws otherwise.
	 */
	public final void shorttracefile(AST _t) throws RecognitionException {
		
		TTAAST shorttracefile_AST_in = (TTAAST)_t;
		
		AST __t97 = _t;
		TTAAST tmp79_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_FILE);
		_t = _t.getFirstChild();
		{
		_loop99:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==SHORT_TRACE_OP_LINE)) {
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
	 * A literal followed by ops. The ops go through the same op rule as in op_decl, so whether
	 * they reach the encoder depends on _inCode.
	 */
	public final void instruction_line(AST _t) throws RecognitionException {
		
		TTAAST instruction_line_AST_in = (TTAAST)_t;
		
		AST __t101 = _t;
		TTAAST tmp80_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_OP_LINE);
		_t = _t.getFirstChild();
		literalConstant(_t);
		_t = _retTree;
		{
		_loop103:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
				op(_t);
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
	 * Holds zero or more delta entries.
	 */
	public final void delta_line(AST _t) throws RecognitionException {
		
		TTAAST delta_line_AST_in = (TTAAST)_t;
		
		AST __t105 = _t;
		TTAAST tmp81_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_DELTA_LINE);
		_t = _t.getFirstChild();
		{
		_loop107:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==SHORT_TRACE_DELTA)) {
				delta(_t);
				_t = _retTree;
			}
			else {
				break _loop107;
			}
			
		} while (true);
		}
		_t = __t105;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Each delta is a FU.port socket followed by one literal.
	 */
	public final void delta(AST _t) throws RecognitionException {
		
		TTAAST delta_AST_in = (TTAAST)_t;
		
		AST __t109 = _t;
		TTAAST tmp82_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_DELTA);
		_t = _t.getFirstChild();
		
		AST __t110 = _t;
		TTAAST tmp83_AST_in = (TTAAST)_t;
		match(_t,SOCKET);
		_t = _t.getFirstChild();
		TTAAST tmp84_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp85_AST_in = (TTAAST)_t;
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
	 * Indexed by token type number. For example, OP_DECL is type 12 and appears at index 12, and
	 * the TreeParser uses this array for token names in error messages.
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
	 * Raw words for a bitset of token types; membership is tested with the type of the current
	 * node.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = { 143060618986787088L, 0L, 0L};
		return data;
	}
	/**
	 * Tested by sub_program, file and overlay to decide whether a child is a line.
	 */
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	private static final long[] mk_tokenSet_1() {
		long[] data = { 422315544281088L, 0L, 0L};
		return data;
	}
	/**
	 * Tested by op_part and instruction_line to decide whether a child is an op.
	 */
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	private static final long[] mk_tokenSet_2() {
		long[] data = { 4611686027016273920L, 824633720832L, 0L, 0L};
		return data;
	}
	/**
	 * Tested by the declaration rules to decide whether a child is a constant.
	 */
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	
}
