/*
 * Walks the tree of a parsed assembly program and checks the shape of every node, but changes the
 * machine only for data-trigger declarations. Each rule method takes a tree cursor, matches one
 * node with its children, and leaves the following sibling in _retTree for its caller. file()
 * drives the walk; line() dispatches each top-level entry, and overlays and sub-programs recurse
 * back into line(). setProgram must be called first, because untrigger looks up units on the
 * cached machine and logs failures. Failures are counted in errorCount, which is reset when a file
 * starts and checked when it ends.
 */
package com.torrazo.etc.tta.parse;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import com.torrazo.etc.tta.Program;
import com.torrazo.etc.tta.core.DefaultInputSocketInstance;
import com.torrazo.etc.tta.model.IBits;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.IMachine;
import com.torrazo.etc.tta.model.ISocketInstance;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Tree parser whose only side effect on the program is done by untrigger. All other rule methods
 * match nodes and move the cursor without doing anything else. It is not safe to share an instance
 * across threads, because the cursor result (_retTree) and errorCount are instance fields.
 */
public class TTAAsmGrammar_DataTrigger extends TreeParser       implements TTAAsmGrammar_DataTriggerTokenTypes
 {

  /**
   * Machine of the program being processed.
   */
  private IMachine _m;

  /**
   * Allow calling code to see if we are verbose.
   */
  public boolean verbose = false;

  /**
   * Program instance
   */

  private Program _p;

/* Logger */
  private Logger _log;

/* Error count */
  public int errorCount;

    /**
     * Binds the parser to a program and must run before file(). Otherwise the first data-trigger
     * declaration would dereference the null _m and throw a NullPointerException.
     */
    public void setProgram(Program p)
    {
        // Logger.getLogger returns the same logger for the same name, so calling setProgram again
        // does not create a second one.
        _log = Logger.getLogger("com.torrazo.etc.tta");

        _p = p;
        // The machine is fetched once and cached, so p must be non-null and must already hold its
        // machine.
        _m = p.getMachine();
    }

    /**
     * Turns an existing triggered socket into a plain socket plus a new data input socket named by
     * the declaration. Example: unit alu, socket a and new name a_en give fullSocketName alu.a and
     * the expected name a_en, so no error. With new name a_go the socket is still created and the
     * bits still cleared, but an error is counted. Each failure logs at SEVERE and increments
     * errorCount instead of throwing, so every bad declaration in a file is reported before
     * _endFile stops the run.
     */
    public void untrigger(TTAAST newSocketNameAst, TTAAST fuNameAst, TTAAST socketNameAst)
    {
        String fuName = fuNameAst.getText();
        String socketName = socketNameAst.getText();
        IFUInstance fu = _m.getFU(fuName);
        // An unknown unit gives a null socket here, so one check and one message cover both a
        // missing unit and a missing socket on a known unit.
        ISocketInstance socket = fu == null ? null : fu.getSocket(socketName);
        String fullSocketName = fuName + '.' + socketName;

        // Returning here leaves the machine untouched for this declaration.
        if (socket == null)
        {
            // The message names the unit and socket together as fullSocketName, such as alu.a.
            String errorMessage = "Cannot make a data controlled trigger for " +
                fullSocketName + " as it does not exist";
            // Source position details come from the unit-name node, so the message points at the
            // socket reference rather than at the new name.
            _log.log(Level.SEVERE, errorMessage,
                        fuNameAst.getLogDetails());
            errorCount++;
            return;
        }

        // The socket's no-trigger bits decide whether it can be converted; without them there is
        // nothing to size the new socket from.
        IBits bits = socket.getNoTriggerBits();

        // As with the missing-socket case, the method returns before any change is made.
        if (bits == null)
        {
            String errorMessage = "Cannot make a data controlled trigger for " +
                fullSocketName + " as it does have any trigger bits";
            _log.log(Level.SEVERE, errorMessage,
                        fuNameAst.getLogDetails());
            errorCount++;
            return;
        }

        String newSocketName = newSocketNameAst.getText();
        
        // The trigger is replaced by a separate data input socket of the trigger bits' width
        ISocketInstance newSocket =
                new DefaultInputSocketInstance();

        newSocket.setName(newSocketName);
        // The new socket is exactly as wide as the no-trigger bits it replaces, so a 2-bit
        // encoding gives a 2-bit data socket.
        newSocket.setWidth(bits.getWidth());

        // The socket goes onto the same unit that owns the original socket.
        fu.addSocket(newSocket);

        // Clearing both encodings is done only after the new socket is added, so the original
        // loses its own trigger field only once its replacement exists.
        socket.setNoTriggerBits(null);
        socket.setTriggerBits(null);

        String infoMessage = "Created a new socket " + newSocketName + " to represent " +
                            "the trigger for " + fullSocketName;

        // The INFO message points at the new-name node, which is where the new socket was
        // declared.
        _log.log(Level.INFO, infoMessage, newSocketNameAst.getLogDetails());

        // The required name is the original socket name with _en appended.
        String allowableNewName = socketName + "_en";

        // The name is checked after the machine has already been changed. A wrong name therefore
        // still leaves the new socket in place, but the counted error makes _endFile throw.
        if (!newSocketName.equals(allowableNewName))
        {
            String errorMessage = "Sorry, the data port for " + fullSocketName + " msut be called " +
                    allowableNewName;
            _log.log(Level.SEVERE, errorMessage, newSocketNameAst.getLogDetails());
            errorCount++;
        }

    }

    /**
     * Resets the count so that a parser reused for another file does not carry over earlier
     * failures.
     */
    private void _startFile()
    {
        errorCount = 0;
    }

    /**
     * Extends Error, which is unchecked, so it passes through callers that catch only
     * RecognitionException or Exception.
     */
    public static class DataTriggerError extends Error
    {
        public DataTriggerError(String message)
        {
            super(message);
        }
    }

    /**
     * Runs after the whole tree has been walked, so every failure is logged before the single
     * DataTriggerError stops processing.
     */
    private void _endFile()
    {
        if (errorCount != 0)
        {
            String errorMessage = "Cannot proceed as there are " + errorCount + " errors";
            _log.severe(errorMessage);
            throw new DataTriggerError(errorMessage);
        }
    }

/**
 * The library uses tokenNames to turn token types into names in its recognition messages.
 */
public TTAAsmGrammar_DataTrigger()
    {
        tokenNames = _tokenNames;
    }

	/**
	 * Entry point for a whole program tree. The root must be a FILE node whose children are line
	 * entries. _startFile runs before any child is visited, so the count covers only this walk.
	 */
	public final void file(AST _t) throws RecognitionException {
		
		TTAAST file_AST_in = (TTAAST)_t;
		_startFile();
		
		// The root is saved so the cursor can move back to it and step to its sibling once the
		// children are done.
		AST __t2 = _t;
		TTAAST tmp1_AST_in = (TTAAST)_t;
		match(_t,FILE);
		_t = _t.getFirstChild();
		{
		_loop4:
		do {
			// At the end of the child list _t is null, and ASTNULL replaces it so getType() can be
			// called without a null check.
			if (_t==null) _t=ASTNULL;
			// The loop keeps calling line only while the node type is in _tokenSet_0; any other
			// type ends the loop instead of reaching line's switch.
			if ((_tokenSet_0.member(_t.getType()))) {
				line(_t);
				_t = _retTree;
			}
			else {
				break _loop4;
			}
			
		} while (true);
		}
		// _endFile is reached only if no RecognitionException was thrown, so a malformed tree
		// skips the error-count check.
		_t = __t2;
		_t = _t.getNextSibling();
		_endFile();
		_retTree = _t;
	}
	
	/**
	 * Chooses the rule for one entry from its node type. Only DATA_TRIGGER_DECL leads to an
	 * action; every other case only advances the cursor.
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
		// An unknown node type throws, which stops the walk before _endFile runs.
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		_retTree = _t;
	}
	
	/**
	 * Expects the shape DATA_TRIGGER_DECL with children PORT and SOCKET, where SOCKET has children
	 * FU_NAME and PORT. The first PORT holds the new socket name and the nested PORT holds the
	 * existing socket name.
	 */
	public final void data_trigger_decl(AST _t) throws RecognitionException {
		
		TTAAST data_trigger_decl_AST_in = (TTAAST)_t;
		TTAAST newSocketName = null;
		TTAAST fuNameAst = null;
		TTAAST socketNameAst = null;
		
		AST __t16 = _t;
		TTAAST tmp2_AST_in = (TTAAST)_t;
		match(_t,DATA_TRIGGER_DECL);
		_t = _t.getFirstChild();
		newSocketName = (TTAAST)_t;
		match(_t,PORT);
		_t = _t.getNextSibling();
		AST __t18 = _t;
		TTAAST tmp3_AST_in = (TTAAST)_t;
		match(_t,SOCKET);
		_t = _t.getFirstChild();
		fuNameAst = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		socketNameAst = (TTAAST)_t;
		match(_t,PORT);
		_t = _t.getNextSibling();
		// The cursor first returns to the SOCKET node and steps past it, then returns to the
		// declaration node and steps to its sibling. This ensures _retTree points after the whole
		// declaration.
		_t = __t18;
		_t = _t.getNextSibling();
		_t = __t16;
		_t = _t.getNextSibling();
		// untrigger runs only after the whole declaration has matched, so a malformed declaration
		// throws before it can change the machine.
		untrigger(newSocketName, fuNameAst, socketNameAst);
		_retTree = _t;
	}
	
	/**
	 * Matches a name, a type, then zero or more constants chosen by _tokenSet_1, and records
	 * nothing.
	 */
	public final void machine_decl(AST _t) throws RecognitionException {
		
		TTAAST machine_decl_AST_in = (TTAAST)_t;
		
		AST __t77 = _t;
		TTAAST tmp5_AST_in = (TTAAST)_t;
		match(_t,MACHINE_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp6_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp7_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
		_loop79:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
			}
			else {
				break _loop79;
			}
			
		} while (true);
		}
		_t = __t77;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Expects exactly an entity node followed by a file-name node.
	 */
	public final void testbench_decl(AST _t) throws RecognitionException {
		
		TTAAST testbench_decl_AST_in = (TTAAST)_t;
		
		AST __t100 = _t;
		TTAAST tmp8_AST_in = (TTAAST)_t;
		match(_t,TESTBENCH_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp9_AST_in = (TTAAST)_t;
		match(_t,TB_ENTITY);
		_t = _t.getNextSibling();
		TTAAST tmp10_AST_in = (TTAAST)_t;
		match(_t,TB_FILENAME);
		_t = _t.getNextSibling();
		_t = __t100;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches a type followed by zero or more definition items.
	 */
	public final void define_decl(AST _t) throws RecognitionException {
		
		TTAAST define_decl_AST_in = (TTAAST)_t;
		
		AST __t6 = _t;
		TTAAST tmp11_AST_in = (TTAAST)_t;
		match(_t,DEFINE_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp12_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
		_loop9:
		do {
			if (_t==null) _t=ASTNULL;
			// This range test depends on DEFINE_SOCKET, DEFINE_GENERIC and DEFINE_EXPORT having
			// consecutive token numbers, as their order in _tokenNames shows.
			if (((_t.getType() >= DEFINE_SOCKET && _t.getType() <= DEFINE_EXPORT))) {
				define_item(_t);
				_t = _retTree;
			}
			else {
				break _loop9;
			}
			
		} while (true);
		}
		_t = __t6;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Has the same shape as machine_decl, field_decl and mux_decl: a name, a type, then any number
	 * of constants.
	 */
	public final void fu_decl(AST _t) throws RecognitionException {
		
		TTAAST fu_decl_AST_in = (TTAAST)_t;
		
		AST __t11 = _t;
		TTAAST tmp13_AST_in = (TTAAST)_t;
		match(_t,FU_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp14_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp15_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
		_loop14:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
			}
			else {
				break _loop14;
			}
			
		} while (true);
		}
		_t = __t11;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void field_decl(AST _t) throws RecognitionException {
		
		TTAAST field_decl_AST_in = (TTAAST)_t;
		
		AST __t73 = _t;
		TTAAST tmp16_AST_in = (TTAAST)_t;
		match(_t,FIELD_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp17_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp18_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
		_loop75:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
			}
			else {
				break _loop75;
			}
			
		} while (true);
		}
		_t = __t73;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void mux_decl(AST _t) throws RecognitionException {
		
		TTAAST mux_decl_AST_in = (TTAAST)_t;
		
		AST __t82 = _t;
		TTAAST tmp19_AST_in = (TTAAST)_t;
		match(_t,MUX_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp20_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp21_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
		_loop84:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
			}
			else {
				break _loop84;
			}
			
		} while (true);
		}
		_t = __t82;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Expects an optional ID followed by exactly two socket lists.
	 */
	public final void transport_decl(AST _t) throws RecognitionException {
		
		TTAAST transport_decl_AST_in = (TTAAST)_t;
		
		AST __t28 = _t;
		TTAAST tmp22_AST_in = (TTAAST)_t;
		match(_t,TRANSPORT_DECL);
		_t = _t.getFirstChild();
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		// When the first child is already a SOCKET_LIST there is no ID, so nothing is consumed
		// here.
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
			// Any first child other than an ID or a socket list throws.
			throw new NoViableAltException(_t);
		}
		}
		}
		socket_list(_t);
		_t = _retTree;
		socket_list(_t);
		_t = _retTree;
		_t = __t28;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Expects a single socket list.
	 */
	public final void control_decl(AST _t) throws RecognitionException {
		
		TTAAST control_decl_AST_in = (TTAAST)_t;
		
		AST __t31 = _t;
		TTAAST tmp25_AST_in = (TTAAST)_t;
		match(_t,CTRL_DECL);
		_t = _t.getFirstChild();
		socket_list(_t);
		_t = _retTree;
		_t = __t31;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches zero or more OP_PART children, so an empty operation declaration is accepted.
	 */
	public final void op_decl(AST _t) throws RecognitionException {
		
		TTAAST op_decl_AST_in = (TTAAST)_t;
		
		AST __t35 = _t;
		TTAAST tmp26_AST_in = (TTAAST)_t;
		match(_t,OP_DECL);
		_t = _t.getFirstChild();
		{
		_loop37:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==OP_PART)) {
				op_part(_t);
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
	 * Also used by basic_block, which requires its label as the first child.
	 */
	public final void label_decl(AST _t) throws RecognitionException {
		
		TTAAST label_decl_AST_in = (TTAAST)_t;
		
		AST __t39 = _t;
		TTAAST tmp27_AST_in = (TTAAST)_t;
		match(_t,BLOCK_LABEL);
		_t = _t.getFirstChild();
		TTAAST tmp28_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t39;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Expects exactly three ID children; end_sub_decl expects one.
	 */
	public final void start_sub_decl(AST _t) throws RecognitionException {
		
		TTAAST start_sub_decl_AST_in = (TTAAST)_t;
		
		AST __t97 = _t;
		TTAAST tmp29_AST_in = (TTAAST)_t;
		match(_t,START_SUB_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp30_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		TTAAST tmp31_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		TTAAST tmp32_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t97;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void end_sub_decl(AST _t) throws RecognitionException {
		
		TTAAST end_sub_decl_AST_in = (TTAAST)_t;
		
		AST __t99 = _t;
		TTAAST tmp33_AST_in = (TTAAST)_t;
		match(_t,END_SUB_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp34_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t99;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Expects a label, then zero or more operation declarations.
	 */
	public final void basic_block(AST _t) throws RecognitionException {
		
		TTAAST basic_block_AST_in = (TTAAST)_t;
		
		AST __t41 = _t;
		TTAAST tmp35_AST_in = (TTAAST)_t;
		match(_t,BASIC_BLOCK);
		_t = _t.getFirstChild();
		label_decl(_t);
		_t = _retTree;
		{
		_loop43:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==OP_DECL)) {
				op_decl(_t);
				_t = _retTree;
			}
			else {
				break _loop43;
			}
			
		} while (true);
		}
		_t = __t41;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches three IDs, then recurses into line for the body. Data-trigger declarations nested in
	 * a sub-program are therefore applied as well.
	 */
	public final void sub_program(AST _t) throws RecognitionException {
		
		TTAAST sub_program_AST_in = (TTAAST)_t;
		
		AST __t103 = _t;
		TTAAST tmp36_AST_in = (TTAAST)_t;
		match(_t,SUB_PROGRAM);
		_t = _t.getFirstChild();
		TTAAST tmp37_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		TTAAST tmp38_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		TTAAST tmp39_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		{
		_loop105:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_0.member(_t.getType()))) {
				line(_t);
				_t = _retTree;
			}
			else {
				break _loop105;
			}
			
		} while (true);
		}
		_t = __t103;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void overlay_decl(AST _t) throws RecognitionException {
		
		TTAAST overlay_decl_AST_in = (TTAAST)_t;
		
		AST __t107 = _t;
		TTAAST tmp40_AST_in = (TTAAST)_t;
		match(_t,OVERLAY_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp41_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t107;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches an ID, then recurses into line the same way, so nested data triggers are processed
	 * too.
	 */
	public final void overlay(AST _t) throws RecognitionException {
		
		TTAAST overlay_AST_in = (TTAAST)_t;
		
		AST __t109 = _t;
		TTAAST tmp42_AST_in = (TTAAST)_t;
		match(_t,OVERLAY);
		_t = _t.getFirstChild();
		TTAAST tmp43_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		{
		_loop111:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_0.member(_t.getType()))) {
				line(_t);
				_t = _retTree;
			}
			else {
				break _loop111;
			}
			
		} while (true);
		}
		_t = __t109;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Dispatches one definition item by type; the loop in define_decl only calls it for the three
	 * types handled here.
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
	
	public final void define_generic(AST _t) throws RecognitionException {
		
		TTAAST define_generic_AST_in = (TTAAST)_t;
		
		AST __t15 = _t;
		TTAAST tmp44_AST_in = (TTAAST)_t;
		match(_t,DEFINE_GENERIC);
		_t = _t.getFirstChild();
		TTAAST tmp45_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t15;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Expects an ID followed by exactly three constants; define_export has the same shape.
	 */
	public final void define_socket(AST _t) throws RecognitionException {
		
		TTAAST define_socket_AST_in = (TTAAST)_t;
		
		AST __t12 = _t;
		TTAAST tmp46_AST_in = (TTAAST)_t;
		match(_t,DEFINE_SOCKET);
		_t = _t.getFirstChild();
		TTAAST tmp47_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		_t = __t12;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void define_export(AST _t) throws RecognitionException {
		
		TTAAST define_export_AST_in = (TTAAST)_t;
		
		AST __t17 = _t;
		TTAAST tmp48_AST_in = (TTAAST)_t;
		match(_t,DEFINE_EXPORT);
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
		_t = __t17;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * A constant is a literal, an ID or a label reference. Literal types are passed to
	 * literalConstant, which checks the exact type again.
	 */
	public final void constant(AST _t) throws RecognitionException {
		
		TTAAST constant_AST_in = (TTAAST)_t;
		
		if ( _t==null ) _t=ASTNULL;
		switch ( _t.getType()) {
		case CharLiteral:
		case StringLiteral:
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
		{
			literalConstant(_t);
			_t = _retTree;
			break;
		}
		case ID:
		{
			TTAAST tmp50_AST_in = (TTAAST)_t;
			match(_t,ID);
			_t = _t.getNextSibling();
			break;
		}
		case LABEL_REF:
		{
			TTAAST tmp51_AST_in = (TTAAST)_t;
			match(_t,LABEL_REF);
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
	 * Requires at least one socket. _cnt51 counts the sockets matched, so a list whose first child
	 * is not a socket throws instead of ending quietly.
	 */
	public final void socket_list(AST _t) throws RecognitionException {
		
		TTAAST socket_list_AST_in = (TTAAST)_t;
		
		AST __t33 = _t;
		TTAAST tmp52_AST_in = (TTAAST)_t;
		match(_t,SOCKET_LIST);
		_t = _t.getFirstChild();
		{
		int _cnt51=0;
		_loop51:
		do {
			if (_t==null) _t=ASTNULL;
			// This range test depends on SOCKET, UNBOUND_SOCKET and IMMED_SOCKET having
			// consecutive token numbers, as _tokenNames shows.
			if (((_t.getType() >= SOCKET && _t.getType() <= IMMED_SOCKET))) {
				socket(_t);
				_t = _retTree;
			}
			else {
				if ( _cnt51>=1 ) { break _loop51; } else {throw new NoViableAltException(_t);}
			}
			
			_cnt51++;
		} while (true);
		}
		_t = __t33;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Handles three socket forms: unit plus port, port alone, or unit plus constant for an
	 * immediate.
	 */
	public final void socket(AST _t) throws RecognitionException {
		
		TTAAST socket_AST_in = (TTAAST)_t;
		
		if ( _t==null ) _t=ASTNULL;
		switch ( _t.getType()) {
		case SOCKET:
		{
			AST __t54 = _t;
			TTAAST tmp53_AST_in = (TTAAST)_t;
			match(_t,SOCKET);
			_t = _t.getFirstChild();
			TTAAST tmp54_AST_in = (TTAAST)_t;
			match(_t,FU_NAME);
			_t = _t.getNextSibling();
			TTAAST tmp55_AST_in = (TTAAST)_t;
			match(_t,PORT);
			_t = _t.getNextSibling();
			_t = __t54;
			_t = _t.getNextSibling();
			break;
		}
		case UNBOUND_SOCKET:
		{
			AST __t55 = _t;
			TTAAST tmp56_AST_in = (TTAAST)_t;
			match(_t,UNBOUND_SOCKET);
			_t = _t.getFirstChild();
			TTAAST tmp57_AST_in = (TTAAST)_t;
			match(_t,PORT);
			_t = _t.getNextSibling();
			_t = __t55;
			_t = _t.getNextSibling();
			break;
		}
		case IMMED_SOCKET:
		{
			AST __t56 = _t;
			TTAAST tmp58_AST_in = (TTAAST)_t;
			match(_t,IMMED_SOCKET);
			_t = _t.getFirstChild();
			TTAAST tmp59_AST_in = (TTAAST)_t;
			match(_t,FU_NAME);
			_t = _t.getNextSibling();
			constant(_t);
			_t = _retTree;
			_t = __t56;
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
	 * Matches zero or more operations whose types are members of _tokenSet_2.
	 */
	public final void op_part(AST _t) throws RecognitionException {
		
		TTAAST op_part_AST_in = (TTAAST)_t;
		
		AST __t45 = _t;
		TTAAST tmp60_AST_in = (TTAAST)_t;
		match(_t,OP_PART);
		_t = _t.getFirstChild();
		{
		_loop47:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_2.member(_t.getType()))) {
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
	 * Dispatches one operation; a type outside the four handled here throws.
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
	 * Expects exactly two sockets, in the order the tree stores them.
	 */
	public final void mov_op(AST _t) throws RecognitionException {
		
		TTAAST mov_op_AST_in = (TTAAST)_t;
		
		AST __t59 = _t;
		TTAAST tmp61_AST_in = (TTAAST)_t;
		match(_t,MOV);
		_t = _t.getFirstChild();
		socket(_t);
		_t = _retTree;
		socket(_t);
		_t = _retTree;
		_t = __t59;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Expects a socket followed by a constant; set_op has the same shape.
	 */
	public final void ctrl_op(AST _t) throws RecognitionException {
		
		TTAAST ctrl_op_AST_in = (TTAAST)_t;
		
		AST __t61 = _t;
		TTAAST tmp62_AST_in = (TTAAST)_t;
		match(_t,CTRL);
		_t = _t.getFirstChild();
		socket(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		_t = __t61;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void set_op(AST _t) throws RecognitionException {
		
		TTAAST set_op_AST_in = (TTAAST)_t;
		
		AST __t70 = _t;
		TTAAST tmp63_AST_in = (TTAAST)_t;
		match(_t,SET);
		_t = _t.getFirstChild();
		socket(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		_t = __t70;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Expects a single socket.
	 */
	public final void idle_op(AST _t) throws RecognitionException {
		
		TTAAST idle_op_AST_in = (TTAAST)_t;
		
		AST __t72 = _t;
		TTAAST tmp64_AST_in = (TTAAST)_t;
		match(_t,IDLE);
		_t = _t.getFirstChild();
		socket(_t);
		_t = _retTree;
		_t = __t72;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Each literal type gets its own case so that match checks the exact type; every case simply
	 * steps past the node.
	 */
	public final void literalConstant(AST _t) throws RecognitionException {
		
		TTAAST literalConstant_AST_in = (TTAAST)_t;
		
		if ( _t==null ) _t=ASTNULL;
		switch ( _t.getType()) {
		case DoubleDoubleConst:
		{
			TTAAST tmp65_AST_in = (TTAAST)_t;
			match(_t,DoubleDoubleConst);
			_t = _t.getNextSibling();
			break;
		}
		case FloatDoubleConst:
		{
			TTAAST tmp66_AST_in = (TTAAST)_t;
			match(_t,FloatDoubleConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongDoubleConst:
		{
			TTAAST tmp67_AST_in = (TTAAST)_t;
			match(_t,LongDoubleConst);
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
		case IntIntConst:
		{
			TTAAST tmp71_AST_in = (TTAAST)_t;
			match(_t,IntIntConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongIntConst:
		{
			TTAAST tmp72_AST_in = (TTAAST)_t;
			match(_t,LongIntConst);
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
		case IntHexConst:
		{
			TTAAST tmp74_AST_in = (TTAAST)_t;
			match(_t,IntHexConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongHexConst:
		{
			TTAAST tmp75_AST_in = (TTAAST)_t;
			match(_t,LongHexConst);
			_t = _t.getNextSibling();
			break;
		}
		case UnsignedHexConst:
		{
			TTAAST tmp76_AST_in = (TTAAST)_t;
			match(_t,UnsignedHexConst);
			_t = _t.getNextSibling();
			break;
		}
		case CharLiteral:
		{
			TTAAST tmp77_AST_in = (TTAAST)_t;
			match(_t,CharLiteral);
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
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		_retTree = _t;
	}
	
	/**
	 * Matches a trace tree made of pairs: each instruction line must be followed by a delta line.
	 */
	public final void shorttracefile(AST _t) throws RecognitionException {
		
		TTAAST shorttracefile_AST_in = (TTAAST)_t;
		
		AST __t93 = _t;
		TTAAST tmp79_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_FILE);
		_t = _t.getFirstChild();
		{
		_loop95:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==SHORT_TRACE_OP_LINE)) {
				instruction_line(_t);
				_t = _retTree;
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
	 * Expects a leading literal, then zero or more operations.
	 */
	public final void instruction_line(AST _t) throws RecognitionException {
		
		TTAAST instruction_line_AST_in = (TTAAST)_t;
		
		AST __t96 = _t;
		TTAAST tmp80_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_OP_LINE);
		_t = _t.getFirstChild();
		literalConstant(_t);
		_t = _retTree;
		{
		_loop98:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_2.member(_t.getType()))) {
				op(_t);
				_t = _retTree;
			}
			else {
				break _loop98;
			}
			
		} while (true);
		}
		_t = __t96;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches zero or more delta entries.
	 */
	public final void delta_line(AST _t) throws RecognitionException {
		
		TTAAST delta_line_AST_in = (TTAAST)_t;
		
		AST __t101 = _t;
		TTAAST tmp81_AST_in = (TTAAST)_t;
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
	 * Each delta is a unit-and-port socket followed by a literal.
	 */
	public final void delta(AST _t) throws RecognitionException {
		
		TTAAST delta_AST_in = (TTAAST)_t;
		
		AST __t105 = _t;
		TTAAST tmp82_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_DELTA);
		_t = _t.getFirstChild();
		AST __t106 = _t;
		TTAAST tmp83_AST_in = (TTAAST)_t;
		match(_t,SOCKET);
		_t = _t.getFirstChild();
		TTAAST tmp85_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp86_AST_in = (TTAAST)_t;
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
	 * Each token's name sits at the index equal to its type, which is what the range tests above
	 * depend on. The array must stay in step with the token-type constants.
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
	 * The packed words of this set are passed to the library BitSet and tested only through
	 * member().
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = { 143060618986787088L, 0L, 0L};
		return data;
	}
	/**
	 * Used as the loop test wherever a list of line entries is walked: in file, sub_program and
	 * overlay.
	 */
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	private static final long[] mk_tokenSet_1() {
		long[] data = { 4611686027016273920L, 824633720832L, 0L, 0L};
		return data;
	}
	/**
	 * Loop test for the optional constants in the machine, fu, field and mux declarations.
	 */
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	private static final long[] mk_tokenSet_2() {
		long[] data = { 422315544281088L, 0L, 0L};
		return data;
	}
	/**
	 * Loop test for the operations in op_part and instruction_line.
	 */
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	
	}
