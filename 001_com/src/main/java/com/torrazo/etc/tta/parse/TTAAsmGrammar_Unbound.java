/*
 * Walks an already-built syntax tree of an assembly source and checks its shape node by node,
 * descending into each node's children and returning to its next sibling, with no output tree
 * built. file() is the entry point: it resets the error count and fetches the logger, hands each
 * top-level child to line(), which dispatches to one method per construct, and finally calls
 * _endFile. The only semantic check is in socket(): an UNBOUND_SOCKET is logged as a severe error
 * and counted, and the walk goes on. After the whole tree has been visited, _endFile throws
 * LegalityError if any error was counted. Each method returns its position in the inherited
 * _retTree field, which the caller reads right after the call.
 */
package com.torrazo.etc.tta.parse;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import java.util.logging.Level;
import java.util.logging.Logger;

public class TTAAsmGrammar_Unbound extends TreeParser implements TTAAsmGrammar_UnboundTokenTypes
 {
    /**
     * Number of errors reported since the last _startFile. _endFile compares it with zero, so it
     * must be reset before each file.
     */
    private int errorsEncountered = 0;
    /**
     * Stays null until _startFile runs, and _reportError uses it without a check, so any error
     * report needs file() to have started first.
     */
    private Logger _log;
    
    /**
     * Logs at SEVERE and counts the error. When a source node is given, its filename, line number
     * and column go into the log record as parameters for a formatter to place; a null node logs
     * the text alone. The count goes up in both cases.
     */
    private void _reportError(String text, TTAAST src) 
    {
        if(src != null) {
        	// The line and column are boxed because log parameters must be objects.
        	_log.log(Level.SEVERE, text, new Object[] {src.filename, new Long(src.lineNumber), new Long(src.column)});
        } else {
        	_log.log(Level.SEVERE, text);
        }
        errorsEncountered++;
    }

    /**
     * Resets the count so a parser used for a second file does not carry over the first file's
     * errors. Logger.getLogger returns the same named logger on every call, so fetching it again
     * is harmless.
     */
    private void _startFile() 
    {
        errorsEncountered = 0;
        _log = Logger.getLogger("com.torrazo.etc.tta");
    }
    /**
     * Runs only after the whole tree has been walked, so every unbound socket is logged before one
     * summary is thrown. For example, two unbound sockets produce a log line and a LegalityError
     * that both begin with "2 Errors found in file".
     */
    private void _endFile() 
    {
        if(errorsEncountered > 0) {
        	
            _log.severe(
            		errorsEncountered + " Errors found in file - abandoning compilation");
            throw new LegalityError(
            		errorsEncountered + " Errors found in file");
        }
    }
    /**
     * Installs the token name table so that the inherited error reporting can print token types by
     * name instead of by number.
     */
    public TTAAsmGrammar_Unbound() {
        tokenNames = _tokenNames;
    }

	/**
	 * Entry point for a whole file. It matches the FILE root and passes each child to line() while
	 * the child's type is in _tokenSet_0, then runs the end-of-file check.
	 */
	public final void file(AST _t) throws RecognitionException {
		
		TTAAST file_AST_in = (TTAAST)_t;
		
		// Runs before any matching so that the counter and logger are ready before socket() can
		// report anything.
		_startFile();
		
		
		// Keeps the root so that, after the walk descends into its children, the parser can step
		// to the root's next sibling.
		AST	__t2 = _t;
		TTAAST tmp1_AST_in = (TTAAST)_t;
		match(_t,FILE);
		_t = _t.getFirstChild();
		{
		_loop4:
		do {
			// Past the last child getFirstChild or getNextSibling gives null. ASTNULL stands in
			// for it, so getType still works and fails the set test, which ends the loop without
			// an exception.
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_0.member(_t.getType()))) {
				line(_t);
				_t = _retTree;
			}
			else {
				// The loop stops at the first child whose type is not in the set.
				break _loop4;
			}
			
		} while (true);
		}
		_t = __t2;
		_t = _t.getNextSibling();
		
		// If errors were counted this throws, and _retTree is then not updated.
		_endFile();
		
		_retTree = _t;
	}
	
	/**
	 * Handles one top-level construct by switching on the node type and calling the matching
	 * method. sub_program and overlay call back into this method for their nested lines, so
	 * nesting can go to any depth. A type with no case throws NoViableAltException.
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
		case MACHINE_DECL:
		{
			machine_decl(_t);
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
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		_retTree = _t;
	}
	
	/**
	 * Accepts the three socket forms: SOCKET with FU_NAME then PORT, UNBOUND_SOCKET with only a
	 * PORT, and IMMED_SOCKET with FU_NAME then a constant. Only the unbound form reports an error.
	 * The others are checked for shape alone.
	 */
	public final void socket(AST _t) throws RecognitionException {
		
		TTAAST socket_AST_in = (TTAAST)_t;
		TTAAST port = null;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case SOCKET:
		{
			AST __t6 = _t;
			TTAAST tmp2_AST_in = (TTAAST)_t;
			match(_t,SOCKET);
			_t = _t.getFirstChild();
			TTAAST tmp3_AST_in = (TTAAST)_t;
			match(_t,FU_NAME);
			_t = _t.getNextSibling();
			TTAAST tmp4_AST_in = (TTAAST)_t;
			match(_t,PORT);
			_t = _t.getNextSibling();
			_t = __t6;
			_t = _t.getNextSibling();
			break;
		}
		case UNBOUND_SOCKET:
		{
			AST __t7 = _t;
			TTAAST tmp5_AST_in = (TTAAST)_t;
			match(_t,UNBOUND_SOCKET);
			_t = _t.getFirstChild();
			// Keeps the PORT node so that its text goes into the message and its filename, line
			// and column go into the log record.
			port = (TTAAST)_t;
			match(_t,PORT);
			_t = _t.getNextSibling();
			_t = __t7;
			_t = _t.getNextSibling();
			
			// The error is recorded and the walk carries on, so later unbound sockets in the same
			// file are also found before _endFile throws.
			_reportError("Unbound socket on fu "+ port.getText() +
			" (no port specified)."
			, port);
			
			break;
		}
		case IMMED_SOCKET:
		{
			AST __t8 = _t;
			TTAAST tmp6_AST_in = (TTAAST)_t;
			match(_t,IMMED_SOCKET);
			_t = _t.getFirstChild();
			TTAAST tmp7_AST_in = (TTAAST)_t;
			match(_t,FU_NAME);
			_t = _t.getNextSibling();
			constant(_t);
			_t = _retTree;
			_t = __t8;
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
	 * Accepts a label reference, an identifier or any literal. Literals go to literalConstant,
	 * which handles exactly the same fourteen literal types listed here.
	 */
	public final void constant(AST _t) throws RecognitionException {
		
		TTAAST constant_AST_in = (TTAAST)_t;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case LABEL_REF:
		{
			TTAAST tmp8_AST_in = (TTAAST)_t;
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
			TTAAST tmp9_AST_in = (TTAAST)_t;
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
	 * Expects FU_NAME then FU_TYPE, followed by zero or more constants for as long as the next
	 * child's type is in _tokenSet_1. fu_decl, field_decl and mux_decl check the same shape under
	 * a different root type.
	 */
	public final void machine_decl(AST _t) throws RecognitionException {
		
		TTAAST machine_decl_AST_in = (TTAAST)_t;
		
		AST __t43 = _t;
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
		_loop45:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
			}
			else {
				break _loop45;
			}
			
		} while (true);
		}
		_t = __t43;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * The entity must come before the file name. Swapping them makes match throw.
	 */
	public final void testbench_decl(AST _t) throws RecognitionException {
		
		TTAAST testbench_decl_AST_in = (TTAAST)_t;
		
		AST __t47 = _t;
		TTAAST tmp13_AST_in = (TTAAST)_t;
		match(_t,TESTBENCH_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp14_AST_in = (TTAAST)_t;
		match(_t,TB_ENTITY);
		_t = _t.getNextSibling();
		TTAAST tmp15_AST_in = (TTAAST)_t;
		match(_t,TB_FILENAME);
		_t = _t.getNextSibling();
		_t = __t47;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches a FU_TYPE and then any number of items. The loop tests a numeric range, which works
	 * because DEFINE_SOCKET, DEFINE_GENERIC and DEFINE_EXPORT sit at positions 5 to 7 of
	 * _tokenNames. Renumbering those tokens would change which items the loop accepts.
	 */
	public final void define_decl(AST _t) throws RecognitionException {
		
		TTAAST define_decl_AST_in = (TTAAST)_t;
		
		AST __t24 = _t;
		TTAAST tmp16_AST_in = (TTAAST)_t;
		match(_t,DEFINE_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp17_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
		_loop27:
		do {
			if (_t==null) _t=ASTNULL;
			if (((_t.getType() >= DEFINE_SOCKET && _t.getType() <= DEFINE_EXPORT))) {
				define_item(_t);
				_t = _retTree;
			}
			else {
				break _loop27;
			}
			
		} while (true);
		}
		_t = __t24;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Same shape as machine_decl, but under a FU_DECL root.
	 */
	public final void fu_decl(AST _t) throws RecognitionException {
		
		TTAAST fu_decl_AST_in = (TTAAST)_t;
		
		AST __t35 = _t;
		TTAAST tmp18_AST_in = (TTAAST)_t;
		match(_t,FU_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp19_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp20_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
		_loop37:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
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
	
	public final void field_decl(AST _t) throws RecognitionException {
		
		TTAAST field_decl_AST_in = (TTAAST)_t;
		
		AST __t39 = _t;
		TTAAST tmp21_AST_in = (TTAAST)_t;
		match(_t,FIELD_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp22_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp23_AST_in = (TTAAST)_t;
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
	
	public final void mux_decl(AST _t) throws RecognitionException {
		
		TTAAST mux_decl_AST_in = (TTAAST)_t;
		
		AST __t49 = _t;
		TTAAST tmp24_AST_in = (TTAAST)_t;
		match(_t,MUX_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp25_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp26_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
		_loop51:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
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
	 * Expects a PORT and then exactly one socket. An unbound socket here is reported like one
	 * found in an operation.
	 */
	public final void data_trigger_decl(AST _t) throws RecognitionException {
		
		TTAAST data_trigger_decl_AST_in = (TTAAST)_t;
		
		AST __t58 = _t;
		TTAAST tmp27_AST_in = (TTAAST)_t;
		match(_t,DATA_TRIGGER_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp28_AST_in = (TTAAST)_t;
		match(_t,PORT);
		_t = _t.getNextSibling();
		socket(_t);
		_t = _retTree;
		_t = __t58;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * The name is optional. A SOCKET_LIST first child takes the empty branch and consumes nothing,
	 * while an ID is consumed first. Either way exactly two socket lists must follow, for example
	 * ID, SOCKET_LIST, SOCKET_LIST or just SOCKET_LIST, SOCKET_LIST. Any other first child throws.
	 */
	public final void transport_decl(AST _t) throws RecognitionException {
		
		TTAAST transport_decl_AST_in = (TTAAST)_t;
		
		AST __t53 = _t;
		TTAAST tmp29_AST_in = (TTAAST)_t;
		match(_t,TRANSPORT_DECL);
		_t = _t.getFirstChild();
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case SOCKET_LIST:
		{
			break;
		}
		case ID:
		{
			TTAAST tmp30_AST_in = (TTAAST)_t;
			match(_t,ID);
			_t = _t.getNextSibling();
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		socket_list(_t);
		_t = _retTree;
		socket_list(_t);
		_t = _retTree;
		_t = __t53;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Expects exactly one socket list under the CTRL_DECL root.
	 */
	public final void control_decl(AST _t) throws RecognitionException {
		
		TTAAST control_decl_AST_in = (TTAAST)_t;
		
		AST __t56 = _t;
		TTAAST tmp31_AST_in = (TTAAST)_t;
		match(_t,CTRL_DECL);
		_t = _t.getFirstChild();
		socket_list(_t);
		_t = _retTree;
		_t = __t56;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches zero or more OP_PART children. An OP_DECL with no children is accepted.
	 */
	public final void op_decl(AST _t) throws RecognitionException {
		
		TTAAST op_decl_AST_in = (TTAAST)_t;
		
		AST __t64 = _t;
		TTAAST tmp32_AST_in = (TTAAST)_t;
		match(_t,OP_DECL);
		_t = _t.getFirstChild();
		{
		_loop66:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==OP_PART)) {
				op_part(_t);
				_t = _retTree;
			}
			else {
				break _loop66;
			}
			
		} while (true);
		}
		_t = __t64;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches a BLOCK_LABEL holding one ID. basic_block calls it directly as well as through
	 * line().
	 */
	public final void label_decl(AST _t) throws RecognitionException {
		
		TTAAST label_decl_AST_in = (TTAAST)_t;
		
		AST __t72 = _t;
		TTAAST tmp33_AST_in = (TTAAST)_t;
		match(_t,BLOCK_LABEL);
		_t = _t.getFirstChild();
		TTAAST tmp34_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t72;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Expects exactly three ID children in a row. end_sub_decl expects one.
	 */
	public final void start_sub_decl(AST _t) throws RecognitionException {
		
		TTAAST start_sub_decl_AST_in = (TTAAST)_t;
		
		AST __t74 = _t;
		TTAAST tmp35_AST_in = (TTAAST)_t;
		match(_t,START_SUB_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp36_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		TTAAST tmp37_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		TTAAST tmp38_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t74;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void end_sub_decl(AST _t) throws RecognitionException {
		
		TTAAST end_sub_decl_AST_in = (TTAAST)_t;
		
		AST __t76 = _t;
		TTAAST tmp39_AST_in = (TTAAST)_t;
		match(_t,END_SUB_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp40_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t76;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * The first child must be a BLOCK_LABEL, since label_decl matches it with no alternative, and
	 * any number of OP_DECL children follow.
	 */
	public final void basic_block(AST _t) throws RecognitionException {
		
		TTAAST basic_block_AST_in = (TTAAST)_t;
		
		AST __t20 = _t;
		TTAAST tmp41_AST_in = (TTAAST)_t;
		match(_t,BASIC_BLOCK);
		_t = _t.getFirstChild();
		label_decl(_t);
		_t = _retTree;
		{
		_loop22:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==OP_DECL)) {
				op_decl(_t);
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
	 * Matches three IDs and then nested lines through line(). This recursion is what lets whole
	 * programs sit inside a sub-program.
	 */
	public final void sub_program(AST _t) throws RecognitionException {
		
		TTAAST sub_program_AST_in = (TTAAST)_t;
		
		AST __t12 = _t;
		TTAAST tmp42_AST_in = (TTAAST)_t;
		match(_t,SUB_PROGRAM);
		_t = _t.getFirstChild();
		TTAAST tmp43_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		TTAAST tmp44_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		TTAAST tmp45_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		{
		_loop14:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_0.member(_t.getType()))) {
				line(_t);
				_t = _retTree;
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
	 * Matches an OVERLAY_DECL with a single ID. overlay, below, also takes an ID but then nested
	 * lines.
	 */
	public final void overlay_decl(AST _t) throws RecognitionException {
		
		TTAAST overlay_decl_AST_in = (TTAAST)_t;
		
		AST __t78 = _t;
		TTAAST tmp46_AST_in = (TTAAST)_t;
		match(_t,OVERLAY_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp47_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t78;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches an ID and then any number of nested lines, which line() handles recursively.
	 */
	public final void overlay(AST _t) throws RecognitionException {
		
		TTAAST overlay_AST_in = (TTAAST)_t;
		
		AST __t16 = _t;
		TTAAST tmp48_AST_in = (TTAAST)_t;
		match(_t,OVERLAY);
		_t = _t.getFirstChild();
		TTAAST tmp49_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		{
		_loop18:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_0.member(_t.getType()))) {
				line(_t);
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
	 * Dispatches on the item type. define_decl calls it only for types in the DEFINE_SOCKET to
	 * DEFINE_EXPORT range, so the default case is reached only when it is called from elsewhere.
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
		
		AST __t29 = _t;
		TTAAST tmp50_AST_in = (TTAAST)_t;
		match(_t,DEFINE_GENERIC);
		_t = _t.getFirstChild();
		TTAAST tmp51_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t29;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Expects an ID followed by exactly three constants. A missing or extra constant fails the
	 * match at the parent level. define_export has the same shape.
	 */
	public final void define_socket(AST _t) throws RecognitionException {
		
		TTAAST define_socket_AST_in = (TTAAST)_t;
		
		AST __t31 = _t;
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
		_t = __t31;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void define_export(AST _t) throws RecognitionException {
		
		TTAAST define_export_AST_in = (TTAAST)_t;
		
		AST __t33 = _t;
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
		_t = __t33;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Requires at least one socket. _cnt62 counts the sockets matched, and a non-socket child ends
	 * the loop only if the count is already one or more. An empty SOCKET_LIST throws at once. With
	 * two sockets the loop runs twice and then stops with the count at 2. The range test relies on
	 * SOCKET, UNBOUND_SOCKET and IMMED_SOCKET being consecutive, at positions 13 to 15.
	 */
	public final void socket_list(AST _t) throws RecognitionException {
		
		TTAAST socket_list_AST_in = (TTAAST)_t;
		
		AST __t60 = _t;
		TTAAST tmp56_AST_in = (TTAAST)_t;
		match(_t,SOCKET_LIST);
		_t = _t.getFirstChild();
		{
		int _cnt62=0;
		_loop62:
		do {
			if (_t==null) _t=ASTNULL;
			if (((_t.getType() >= SOCKET && _t.getType() <= IMMED_SOCKET))) {
				socket(_t);
				_t = _retTree;
			}
			else {
				if ( _cnt62>=1 ) { break _loop62; } else {throw new NoViableAltException(_t);}
			}
			
			_cnt62++;
		} while (true);
		}
		_t = __t60;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches zero or more operations, while the child type is in _tokenSet_2.
	 */
	public final void op_part(AST _t) throws RecognitionException {
		
		TTAAST op_part_AST_in = (TTAAST)_t;
		
		AST __t68 = _t;
		TTAAST tmp57_AST_in = (TTAAST)_t;
		match(_t,OP_PART);
		_t = _t.getFirstChild();
		{
		_loop70:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_2.member(_t.getType()))) {
				op(_t);
				_t = _retTree;
			}
			else {
				break _loop70;
			}
			
		} while (true);
		}
		_t = __t68;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Picks one of four operation forms by node type. Anything else throws NoViableAltException.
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
	 * Expects exactly two sockets, each of which may report an unbound port.
	 */
	public final void mov_op(AST _t) throws RecognitionException {
		
		TTAAST mov_op_AST_in = (TTAAST)_t;
		
		AST __t81 = _t;
		TTAAST tmp58_AST_in = (TTAAST)_t;
		match(_t,MOV);
		_t = _t.getFirstChild();
		socket(_t);
		_t = _retTree;
		socket(_t);
		_t = _retTree;
		_t = __t81;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Expects a socket followed by a constant. set_op has the same shape under SET.
	 */
	public final void ctrl_op(AST _t) throws RecognitionException {
		
		TTAAST ctrl_op_AST_in = (TTAAST)_t;
		
		AST __t83 = _t;
		TTAAST tmp59_AST_in = (TTAAST)_t;
		match(_t,CTRL);
		_t = _t.getFirstChild();
		socket(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		_t = __t83;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void set_op(AST _t) throws RecognitionException {
		
		TTAAST set_op_AST_in = (TTAAST)_t;
		
		AST __t85 = _t;
		TTAAST tmp60_AST_in = (TTAAST)_t;
		match(_t,SET);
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
	 * Expects a single socket.
	 */
	public final void idle_op(AST _t) throws RecognitionException {
		
		TTAAST idle_op_AST_in = (TTAAST)_t;
		
		AST __t87 = _t;
		TTAAST tmp61_AST_in = (TTAAST)_t;
		match(_t,IDLE);
		_t = _t.getFirstChild();
		socket(_t);
		_t = _retTree;
		_t = __t87;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches exactly one literal node of any of fourteen types. Because constant() forwards only
	 * these same types, the default case is reached only through direct calls such as those from
	 * instruction_line and delta.
	 */
	public final void literalConstant(AST _t) throws RecognitionException {
		
		TTAAST literalConstant_AST_in = (TTAAST)_t;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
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
		case IntOctalConst:
		{
			TTAAST tmp64_AST_in = (TTAAST)_t;
			match(_t,IntOctalConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongOctalConst:
		{
			TTAAST tmp65_AST_in = (TTAAST)_t;
			match(_t,LongOctalConst);
			_t = _t.getNextSibling();
			break;
		}
		case UnsignedOctalConst:
		{
			TTAAST tmp66_AST_in = (TTAAST)_t;
			match(_t,UnsignedOctalConst);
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
		case LongIntConst:
		{
			TTAAST tmp68_AST_in = (TTAAST)_t;
			match(_t,LongIntConst);
			_t = _t.getNextSibling();
			break;
		}
		case UnsignedIntConst:
		{
			TTAAST tmp69_AST_in = (TTAAST)_t;
			match(_t,UnsignedIntConst);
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
		case LongHexConst:
		{
			TTAAST tmp71_AST_in = (TTAAST)_t;
			match(_t,LongHexConst);
			_t = _t.getNextSibling();
			break;
		}
		case UnsignedHexConst:
		{
			TTAAST tmp72_AST_in = (TTAAST)_t;
			match(_t,UnsignedHexConst);
			_t = _t.getNextSibling();
			break;
		}
		case FloatDoubleConst:
		{
			TTAAST tmp73_AST_in = (TTAAST)_t;
			match(_t,FloatDoubleConst);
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
		case LongDoubleConst:
		{
			TTAAST tmp75_AST_in = (TTAAST)_t;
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
	 * A separate entry point for trace trees, reached neither from file() nor from line(). It does
	 * not call _startFile or _endFile, so counted errors never become a LegalityError here, and
	 * any report needs _log already set by an earlier file() call.
	 */
	public final void shorttracefile(AST _t) throws RecognitionException {
		
		TTAAST shorttracefile_AST_in = (TTAAST)_t;
		
		AST __t93 = _t;
		TTAAST tmp76_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_FILE);
		_t = _t.getFirstChild();
		{
		_loop95:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==SHORT_TRACE_OP_LINE)) {
				instruction_line(_t);
				_t = _retTree;
				// Each instruction line must be followed at once by a delta line. Otherwise match
				// throws on the next node.
				delta_line(_t);
				_t = _retTree;
			}
			else {
				break _loop95;
			}
			
		} while (true);
		}
		_t = __t93;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * The first child must be a literal, and zero or more operations follow it.
	 */
	public final void instruction_line(AST _t) throws RecognitionException {
		
		TTAAST instruction_line_AST_in = (TTAAST)_t;
		
		AST __t97 = _t;
		TTAAST tmp77_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_OP_LINE);
		_t = _t.getFirstChild();
		literalConstant(_t);
		_t = _retTree;
		{
		_loop99:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_2.member(_t.getType()))) {
				op(_t);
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
	 * Matches zero or more SHORT_TRACE_DELTA children.
	 */
	public final void delta_line(AST _t) throws RecognitionException {
		
		TTAAST delta_line_AST_in = (TTAAST)_t;
		
		AST __t101 = _t;
		TTAAST tmp78_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_DELTA_LINE);
		_t = _t.getFirstChild();
		{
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
	 * Matches the socket inline rather than through socket(), so only the bound FU_NAME and PORT
	 * form is accepted and nothing is reported. A literal value follows it.
	 */
	public final void delta(AST _t) throws RecognitionException {
		
		TTAAST delta_AST_in = (TTAAST)_t;
		
		AST __t105 = _t;
		TTAAST tmp79_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_DELTA);
		_t = _t.getFirstChild();
		AST __t106 = _t;
		TTAAST tmp80_AST_in = (TTAAST)_t;
		match(_t,SOCKET);
		_t = _t.getFirstChild();
		TTAAST tmp81_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp82_AST_in = (TTAAST)_t;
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
	 * The index of each entry is its token type number, so the order must match the numbering used
	 * by the switch cases. Entries in quotes are keyword tokens.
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
	
	// Lookahead sets: tokens that may start a line, a constant, and an op.
	private static final long[] mk_tokenSet_0() {
		long[] data = { 143060618986787088L, 0L, 0L};
		return data;
	}
	/**
	 * Built once when the class loads. file, sub_program and overlay test it before each call to
	 * line().
	 */
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	private static final long[] mk_tokenSet_1() {
		long[] data = { 4611686027016273920L, 824633720832L, 0L, 0L};
		return data;
	}
	/**
	 * Tested by the constant loops in machine_decl, fu_decl, field_decl and mux_decl.
	 */
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	private static final long[] mk_tokenSet_2() {
		long[] data = { 422315544281088L, 0L, 0L};
		return data;
	}
	/**
	 * Tested by op_part and instruction_line before each call to op().
	 */
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	
	}
