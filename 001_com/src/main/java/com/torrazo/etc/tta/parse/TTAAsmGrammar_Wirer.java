/*
 * Walks an ANTLR tree of a parsed assembly file and wires transports into the machine held by a
 * Program. Each rule method takes the current node, matches its type and children, and leaves the
 * node's next sibling in _retTree for the caller to continue from. Most rules only check the
 * tree's shape and record nothing. transport_decl resolves every named FU and socket through the
 * Program's machine and registers one DefaultTransport per declaration. setProgram must be called
 * before file() walks a tree that holds transport declarations, because _p and _log stay null
 * until then.
 */
package com.torrazo.etc.tta.parse;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import com.torrazo.etc.tta.Program;
import com.torrazo.etc.tta.core.DefaultTransport;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.IMachine;
import com.torrazo.etc.tta.model.ISocketInstance;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Tree walker whose only change to the model is adding transports to the machine. Every other rule
 * confirms the node layout and then moves past it.
 */
public class TTAAsmGrammar_Wirer extends TreeParser       implements TTAAsmGrammar_WirerTokenTypes
 {
    // --------------------------------
    // Public data
    public boolean verbose= false;

    // --------------------------------
    // Register Program to wire up
    private Program _p;
    // --------------------------------
    // Logger
    Logger _log;

    /**
     * Stores the program and fetches the shared named logger. This is the required first call
     * before any rule method that reaches _addSocket, _getFU or _addTransport.
     */
    public void setProgram(Program p) {
        _p= p;
        _log= Logger.getLogger("com.torrazo.etc.tta");
    }
    // --------------------------------
    // Util to build up socket collection
    private void _addSocket(LinkedList sockets, 
                            String fuName, String socketName, TTAAST ast) {
        // Find FU
        IMachine m= _p.getMachine();
        // A null result means the machine has no FU by this name. The FU is checked before the
        // socket, so a bad FU name is reported even if the socket name is also bad.
        IFUInstance fu= m.getFU(fuName);
        if (fu == null) {
            String message= "FU " + fuName + " is not present in this machine "+
                            "(" + fuName + "." + socketName + ")";
            // The node's file name, line and column are attached as the log record's parameters,
            // so the failing place in the source can be traced from the log.
            _log.log(Level.SEVERE, message, 
                                     new Object[] {ast.filename,
                                                   new Long(ast.lineNumber), 
                                                   new Long(ast.column)} );
            // Throws an Error rather than a RecognitionException, so nothing in this class catches
            // it and the whole walk stops. For "alu.in1" with no FU named alu, the message reads
            // "FU alu is not present in this machine (alu.in1)".
            throw new Error(message);
        }

        // Find socket
        ISocketInstance s= fu.getSocket(socketName);
        if (s == null) {
            String message= "Socket " + socketName + 
                            " is not present in this machine "+
                            "(" + fuName + "." + socketName + ")";
            _log.log(Level.SEVERE, message, 
                                      new Object[] {ast.filename,
                                                    new Long(ast.lineNumber), 
                                                    new Long(ast.column)} );
            throw new Error(message);
        }

        // Sockets are appended in the order they appear in the tree. Repeats are not filtered, so
        // a socket listed twice is added twice.
        sockets.add(s);
    }

    // --------------------------------
    // Utils to build up transports
    private void _addTransport(IFUInstance associatedFU,
                               LinkedList sinks,
                               LinkedList sources)  {
        // A fresh transport is created for each transport declaration. None is shared between
        // declarations.
        DefaultTransport t= new DefaultTransport();

        // associatedFU is null when the declaration names no FU. The transport is then built
        // without an associated FU, and the log shows "#unnamed#".
        t.setAssociatedFU(associatedFU);
        // Every sink socket becomes an output of the transport, in list order.
        for(Iterator i=sinks.iterator(); i.hasNext(); ) {
            ISocketInstance sinkSocket= (ISocketInstance)i.next();
            t.addOutput(sinkSocket);
        }
        // Every source socket becomes an input of the transport, in list order.
        for(Iterator j=sources.iterator(); j.hasNext(); ) {
            ISocketInstance sourceSocket= (ISocketInstance)j.next();
            t.addInput(sourceSocket);
        }
        IMachine m= _p.getMachine();
        // This is the one place where walking the tree changes the machine. It is reached only
        // after all sockets of the declaration have resolved.
        m.addTransport(t);

        // A null FU is printed as "#unnamed#", so building the message needs no null check
        // elsewhere.
        String message= "add new transport (" + 
                        (associatedFU==null?"#unnamed#":associatedFU.getName()) + 
                        ") " + t;
        _log.fine(message);
        // Console output is in addition to the fine-level log call above. It does not replace it.
        if (verbose)
            System.out.println("Add Transport: " + t);
    }

    // --------------------------------
    // Util to look up the FU that transports are associated with
    private IFUInstance _getFU(String fuName, TTAAST ast) {
        // Resolves the FU named at the head of a transport declaration. Unlike _addSocket, it
        // checks only the FU, not a socket.
        IMachine m= _p.getMachine();
        IFUInstance fu= m.getFU(fuName);
        // An unknown FU stops the walk before any socket of that declaration is looked up.
        if (fu == null) {         
            String message= "Cannot associate transports with FU " + fuName + 
                            " as it does not exist";
            // The source position of the ID node is attached as parameters, the same way as in
            // _addSocket.
            _log.log(Level.SEVERE, message, 
                                     new Object[] {ast.filename,
                                                  new Long(ast.lineNumber), 
                                                  new Long(ast.column)} );
            // Like the other lookup failures, this is an Error. No transport is added for the
            // declaration.
            throw new Error(message);
        }
        return fu;
    }

/**
 * Sets tokenNames so that ANTLR's error messages can show token names instead of bare numbers.
 */
public TTAAsmGrammar_Wirer() {
	tokenNames = _tokenNames;
}

	/**
	 * Expects TRANSPORT_DECL(optional ID, SOCKET_LIST, SOCKET_LIST). The first list fills the
	 * sinks (transport outputs) and the second fills the sources (transport inputs). Both lists
	 * accept only plain SOCKET nodes of FU_NAME and PORT.
	 */
	public final void transport_decl(AST _t) throws RecognitionException {
		
		TTAAST transport_decl_AST_in = (TTAAST)_t;
		TTAAST fu = null;
		TTAAST dfun = null; TTAAST dport = null;
		TTAAST sfun = null; TTAAST sport = null;
		// Stays null unless an ID child names the FU. Both lists start empty and are filled only
		// by _addSocket.
		IFUInstance associatedFU = null; 
		LinkedList sinks= new LinkedList(); 
		LinkedList sources= new LinkedList(); 
		
		
		// Keeps the declaration node so the walk can later step to its sibling, however deep it
		// went among the children.
		AST __t2 = _t;
		TTAAST tmp1_AST_in = (TTAAST)_t;
		match(_t,TRANSPORT_DECL);
		_t = _t.getFirstChild();
		{
		// ASTNULL stands in when there are no children, so getType() can be called without a null
		// check and reaches the error branch.
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType() ) {
		// With no leading ID, the first child is already the sink list, and associatedFU stays
		// null.
		case SOCKET_LIST:
		{
			break;
		}
		case ID:
		{
			fu = (TTAAST)_t;
			match(_t,ID);
			_t = _t.getNextSibling();
			
			// The FU is resolved as soon as its ID is seen, so an unknown FU fails before any
			// socket lookup.
			associatedFU= _getFU(fu.getText(), fu); 
			
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		// The first socket list holds the sinks.
		AST __t4 = _t;
		TTAAST tmp2_AST_in = (TTAAST)_t;
		match(_t,SOCKET_LIST);
		_t = _t.getFirstChild();
		{
		// _cnt7 counts the sockets matched. If the first child is not a SOCKET, the count is zero
		// and NoViableAltException is thrown, so each list needs at least one SOCKET.
		int _cnt7=0;
		_loop7:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==SOCKET)) {
				AST __t6 = _t;
				TTAAST tmp3_AST_in = (TTAAST)_t;
				match(_t,SOCKET);
				_t = _t.getFirstChild();
				dfun = (TTAAST)_t;
				match(_t,FU_NAME);
				_t = _t.getNextSibling();
				dport = (TTAAST)_t;
				match(_t,PORT);
				_t = _t.getNextSibling();
				
				// The FU_NAME node is passed as the position node, so lookup errors point at the
				// FU name in the source.
				_addSocket(sinks, dfun.getText(), dport.getText(), dfun); 
				
				// Returns from inside the SOCKET node to the node itself, then steps to the next
				// socket in the list.
				_t = __t6;
				_t = _t.getNextSibling();
			}
			else {
				// A non-SOCKET child after at least one match ends the list. Because _t is then
				// reset to the list node, any children after it are not visited.
				if ( _cnt7>=1 ) { break _loop7; } else {throw new NoViableAltException(_t);}
			}
			
			_cnt7++;
		} while (true);
		}
		// Leaves the sink list and moves to its sibling, which must be the second SOCKET_LIST.
		_t = __t4;
		_t = _t.getNextSibling();
		AST __t8 = _t;
		TTAAST tmp4_AST_in = (TTAAST)_t;
		// The second socket list holds the sources. It uses the same one-or-more rule as the sink
		// list.
		match(_t,SOCKET_LIST);
		_t = _t.getFirstChild();
		{
		int _cnt11=0;
		_loop11:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==SOCKET)) {
				AST __t10 = _t;
				TTAAST tmp5_AST_in = (TTAAST)_t;
				match(_t,SOCKET);
				_t = _t.getFirstChild();
				sfun = (TTAAST)_t;
				match(_t,FU_NAME);
				_t = _t.getNextSibling();
				sport = (TTAAST)_t;
				match(_t,PORT);
				_t = _t.getNextSibling();
				
				// Source sockets are resolved the same way as sinks, with the FU_NAME node used
				// for error positions.
				_addSocket(sources, sfun.getText(), sport.getText(), sfun); 
				
				_t = __t10;
				_t = _t.getNextSibling();
			}
			else {
				if ( _cnt11>=1 ) { break _loop11; } else {throw new NoViableAltException(_t);}
			}
			
			_cnt11++;
		} while (true);
		}
		_t = __t8;
		_t = _t.getNextSibling();
		// Returns to the TRANSPORT_DECL node and steps to its sibling, ready for the next line.
		_t = __t2;
		_t = _t.getNextSibling();
		
		// Runs only after both lists matched and every socket resolved. Any earlier failure
		// throws, so a partly built transport is never added.
		_addTransport(associatedFU, sinks, sources);
		
		// Hands the caller the node after this declaration, following the _retTree convention all
		// rule methods share.
		_retTree = _t;
	}
	
	/**
	 * Entry point for a FILE tree. Each child whose type is in _tokenSet_0 is walked as a line,
	 * and the first child outside the set ends the loop without an error.
	 */
	public final void file(AST _t) throws RecognitionException {
		
		TTAAST file_AST_in = (TTAAST)_t;
		
		AST __t13 = _t;
		TTAAST tmp6_AST_in = (TTAAST)_t;
		match(_t,FILE);
		_t = _t.getFirstChild();
		{
		_loop15:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_0.member(_t.getType()))) {
				// line reports where it stopped through _retTree, and the loop continues from
				// there.
				line(_t);
				_t = _retTree;
			}
			else {
				break _loop15;
			}
			
		} while (true);
		}
		// Reset to the FILE node so that the caller continues after the whole file, not after its
		// last child.
		_t = __t13;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Dispatches one line on its node type to the matching rule. Any type without a case throws
	 * NoViableAltException.
	 */
	public final void line(AST _t) throws RecognitionException {
		
		TTAAST line_AST_in = (TTAAST)_t;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType() ) {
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
		case OP_DECL:
		{
			op_decl(_t);
			_t = _retTree;
			break;
		}
		case SUB_PROGRAM:
		{
			sub_program(_t);
			_t = _retTree;
			break;
		}
		case MACHINE_DECL:
		{
			machine_decl(_t);
			_t = _retTree;
			break;
		}
		case DEFINE_DECL:
		{
			define_decl(_t);
			_t = _retTree;
			break;
		}
		// Of all the branches here, this is the only one that adds anything to the machine.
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
		}
		_retTree = _t;
	}
	
	/**
	 * Matches FU_NAME, FU_TYPE and any number of constants that follow. Nothing from the
	 * declaration is recorded.
	 */
	public final void machine_decl(AST _t) throws RecognitionException {
		
		TTAAST machine_decl_AST_in = (TTAAST)_t;
		
		AST __t50 = _t;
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
		_loop52:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
			}
			else {
				break _loop52;
			}
			
		} while (true);
		}
		_t = __t50;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches TB_ENTITY and then TB_FILENAME. Any further children are not examined, because _t is
	 * reset to the declaration node.
	 */
	public final void testbench_decl(AST _t) throws RecognitionException {
		
		TTAAST testbench_decl_AST_in = (TTAAST)_t;
		
		AST __t54 = _t;
		TTAAST tmp10_AST_in = (TTAAST)_t;
		match(_t,TESTBENCH_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp11_AST_in = (TTAAST)_t;
		match(_t,TB_ENTITY);
		_t = _t.getNextSibling();
		TTAAST tmp12_AST_in = (TTAAST)_t;
		match(_t,TB_FILENAME);
		_t = _t.getNextSibling();
		_t = __t54;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * After FU_TYPE, walks define items while the child's type lies in the DEFINE_SOCKET to
	 * DEFINE_EXPORT range. This relies on those three token types being consecutive, as their
	 * order in _tokenNames shows.
	 */
	public final void define_decl(AST _t) throws RecognitionException {
		
		TTAAST define_decl_AST_in = (TTAAST)_t;
		
		AST __t31 = _t;
		TTAAST tmp13_AST_in = (TTAAST)_t;
		match(_t,DEFINE_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp14_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
		_loop33:
		do {
			if (_t==null) _t=ASTNULL;
			if (((_t.getType() >= DEFINE_SOCKET && _t.getType() <= DEFINE_EXPORT))) {
				define_item(_t);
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
	 * Same layout as machine_decl (name, type, constants), and likewise nothing is recorded.
	 */
	public final void fu_decl(AST _t) throws RecognitionException {
		
		TTAAST fu_decl_AST_in = (TTAAST)_t;
		
		AST __t42 = _t;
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
		_loop44:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
				constant(_t);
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
	 * Same name, type and constants layout as fu_decl, with nothing recorded.
	 */
	public final void field_decl(AST _t) throws RecognitionException {
		
		TTAAST field_decl_AST_in = (TTAAST)_t;
		
		AST __t46 = _t;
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
		_loop48:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
				constant(_t);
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
	 * Same name, type and constants layout as fu_decl, with nothing recorded.
	 */
	public final void mux_decl(AST _t) throws RecognitionException {
		
		TTAAST mux_decl_AST_in = (TTAAST)_t;
		
		AST __t56 = _t;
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
	 * Expects a PORT followed by one socket of any of the three socket kinds.
	 */
	public final void data_trigger_decl(AST _t) throws RecognitionException {
		
		TTAAST data_trigger_decl_AST_in = (TTAAST)_t;
		
		AST __t62 = _t;
		TTAAST tmp24_AST_in = (TTAAST)_t;
		match(_t,DATA_TRIGGER_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp25_AST_in = (TTAAST)_t;
		match(_t,PORT);
		_t = _t.getNextSibling();
		socket(_t);
		_t = _retTree;
		_t = __t62;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * A control declaration holds one socket list, which accepts any socket kind, unlike the
	 * SOCKET-only lists in transport_decl.
	 */
	public final void control_decl(AST _t) throws RecognitionException {
		
		TTAAST control_decl_AST_in = (TTAAST)_t;
		
		AST __t60 = _t;
		TTAAST tmp26_AST_in = (TTAAST)_t;
		match(_t,CTRL_DECL);
		_t = _t.getFirstChild();
		socket_list(_t);
		_t = _retTree;
		_t = __t60;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Zero or more OP_PART children. An empty OP_DECL is accepted.
	 */
	public final void op_decl(AST _t) throws RecognitionException {
		
		TTAAST op_decl_AST_in = (TTAAST)_t;
		
		AST __t68 = _t;
		TTAAST tmp27_AST_in = (TTAAST)_t;
		match(_t,OP_DECL);
		_t = _t.getFirstChild();
		{
		_loop70:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==OP_PART)) {
				op_part(_t);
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
	 * Used both as a line of its own and as the required first child of a BASIC_BLOCK.
	 */
	public final void label_decl(AST _t) throws RecognitionException {
		
		TTAAST label_decl_AST_in = (TTAAST)_t;
		
		AST __t76 = _t;
		TTAAST tmp28_AST_in = (TTAAST)_t;
		match(_t,BLOCK_LABEL);
		_t = _t.getFirstChild();
		TTAAST tmp29_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t76;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Expects exactly three ID children, the same count that sub_program requires before its
	 * lines.
	 */
	public final void start_sub_decl(AST _t) throws RecognitionException {
		
		TTAAST start_sub_decl_AST_in = (TTAAST)_t;
		
		AST __t78 = _t;
		TTAAST tmp30_AST_in = (TTAAST)_t;
		match(_t,START_SUB_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp31_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		TTAAST tmp32_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		TTAAST tmp33_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t78;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Expects a single ID child.
	 */
	public final void end_sub_decl(AST _t) throws RecognitionException {
		
		TTAAST end_sub_decl_AST_in = (TTAAST)_t;
		
		AST __t80 = _t;
		TTAAST tmp34_AST_in = (TTAAST)_t;
		match(_t,END_SUB_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp35_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t80;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * The label is required and must come first. Only OP_DECL children may follow it, and the
	 * first other type ends the block.
	 */
	public final void basic_block(AST _t) throws RecognitionException {
		
		TTAAST basic_block_AST_in = (TTAAST)_t;
		
		AST __t27 = _t;
		TTAAST tmp36_AST_in = (TTAAST)_t;
		match(_t,BASIC_BLOCK);
		_t = _t.getFirstChild();
		label_decl(_t);
		_t = _retTree;
		{
		_loop29:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==OP_DECL)) {
				op_decl(_t);
				_t = _retTree;
			}
			else {
				break _loop29;
			}
			
		} while (true);
		}
		_t = __t27;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * After three IDs, the children are walked as lines through line(), so transport declarations
	 * nested in a sub-program are wired too.
	 */
	public final void sub_program(AST _t) throws RecognitionException {
		
		TTAAST sub_program_AST_in = (TTAAST)_t;
		
		AST __t19 = _t;
		TTAAST tmp37_AST_in = (TTAAST)_t;
		match(_t,SUB_PROGRAM);
		_t = _t.getFirstChild();
		TTAAST tmp38_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		TTAAST tmp39_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		TTAAST tmp40_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		{
		_loop21:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_0.member(_t.getType()))) {
				line(_t);
				_t = _retTree;
			}
			else {
				break _loop21;
			}
			
		} while (true);
		}
		_t = __t19;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Expects a single ID child and records nothing.
	 */
	public final void overlay_decl(AST _t) throws RecognitionException {
		
		TTAAST overlay_decl_AST_in = (TTAAST)_t;
		
		AST __t82 = _t;
		TTAAST tmp41_AST_in = (TTAAST)_t;
		match(_t,OVERLAY_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp42_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t82;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * After the ID, the children are walked as lines, so transports inside an overlay reach the
	 * machine as well.
	 */
	public final void overlay(AST _t) throws RecognitionException {
		
		TTAAST overlay_AST_in = (TTAAST)_t;
		
		AST __t23 = _t;
		TTAAST tmp43_AST_in = (TTAAST)_t;
		match(_t,OVERLAY);
		_t = _t.getFirstChild();
		TTAAST tmp44_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		{
		_loop25:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_0.member(_t.getType()))) {
				line(_t);
				_t = _retTree;
			}
			else {
				break _loop25;
			}
			
		} while (true);
		}
		_t = __t23;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Dispatches on the three define item kinds. define_decl calls this only for types in that
	 * range, so the default branch is reached only if the range holds other types.
	 */
	public final void define_item(AST _t) throws RecognitionException {
		
		TTAAST define_item_AST_in = (TTAAST)_t;
		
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
	
	public final void define_generic(AST _t) throws RecognitionException {
		
		TTAAST define_generic_AST_in = (TTAAST)_t;
		
		AST __t36 = _t;
		TTAAST tmp45_AST_in = (TTAAST)_t;
		match(_t,DEFINE_GENERIC);
		_t = _t.getFirstChild();
		TTAAST tmp46_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t36;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Expects an ID and then exactly three constants. A missing constant makes constant() throw
	 * NoViableAltException on ASTNULL.
	 */
	public final void define_socket(AST _t) throws RecognitionException {
		
		TTAAST define_socket_AST_in = (TTAAST)_t;
		
		AST __t38 = _t;
		TTAAST tmp47_AST_in = (TTAAST)_t;
		match(_t,DEFINE_SOCKET);
		_t = _t.getFirstChild();
		TTAAST tmp48_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		_t = __t38;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Same layout as define_socket: an ID and then exactly three constants.
	 */
	public final void define_export(AST _t) throws RecognitionException {
		
		TTAAST define_export_AST_in = (TTAAST)_t;
		
		AST __t40 = _t;
		TTAAST tmp49_AST_in = (TTAAST)_t;
		match(_t,DEFINE_EXPORT);
		_t = _t.getFirstChild();
		TTAAST tmp50_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		_t = __t40;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * A constant is a label reference, an ID, or one of the literal kinds. Literals are handed to
	 * literalConstant, which matches the same list case by case.
	 */
	public final void constant(AST _t) throws RecognitionException {
		
		TTAAST constant_AST_in = (TTAAST)_t;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType() ) {
		case LABEL_REF:
		{
			TTAAST tmp51_AST_in = (TTAAST)_t;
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
			TTAAST tmp52_AST_in = (TTAAST)_t;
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
	
	/**
	 * One or more sockets of any kind, selected by the SOCKET to IMMED_SOCKET type range, which
	 * covers SOCKET, UNBOUND_SOCKET and IMMED_SOCKET in _tokenNames order.
	 */
	public final void socket_list(AST _t) throws RecognitionException {
		
		TTAAST socket_list_AST_in = (TTAAST)_t;
		
		AST __t64 = _t;
		TTAAST tmp53_AST_in = (TTAAST)_t;
		match(_t,SOCKET_LIST);
		_t = _t.getFirstChild();
		{
		int _cnt66=0;
		_loop66:
		do {
			if (_t==null) _t=ASTNULL;
			if (((_t.getType() >= SOCKET && _t.getType() <= IMMED_SOCKET))) {
				socket(_t);
				_t = _retTree;
			}
			else {
				if ( _cnt66>=1 ) { break _loop66; } else {throw new NoViableAltException(_t);}
			}
			
			_cnt66++;
		} while (true);
		}
		_t = __t64;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches one socket in one of three layouts: FU_NAME with PORT, PORT alone, or FU_NAME with a
	 * constant. Nothing is looked up here.
	 */
	public final void socket(AST _t) throws RecognitionException {
		
		TTAAST socket_AST_in = (TTAAST)_t;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType() ) {
		case SOCKET:
		{
			AST __t93 = _t;
			TTAAST tmp54_AST_in = (TTAAST)_t;
			match(_t,SOCKET);
			_t = _t.getFirstChild();
			TTAAST tmp55_AST_in = (TTAAST)_t;
			match(_t,FU_NAME);
			_t = _t.getNextSibling();
			TTAAST tmp56_AST_in = (TTAAST)_t;
			match(_t,PORT);
			_t = _t.getNextSibling();
			_t = __t93;
			_t = _t.getNextSibling();
			break;
		}
		// An unbound socket carries only a PORT and no FU name.
		case UNBOUND_SOCKET:
		{
			AST __t94 = _t;
			TTAAST tmp57_AST_in = (TTAAST)_t;
			match(_t,UNBOUND_SOCKET);
			_t = _t.getFirstChild();
			TTAAST tmp58_AST_in = (TTAAST)_t;
			match(_t,PORT);
			_t = _t.getNextSibling();
			_t = __t94;
			_t = _t.getNextSibling();
			break;
		}
		// An immediate socket pairs an FU name with a constant in place of a port.
		case IMMED_SOCKET:
		{
			AST __t95 = _t;
			TTAAST tmp59_AST_in = (TTAAST)_t;
			match(_t,IMMED_SOCKET);
			_t = _t.getFirstChild();
			TTAAST tmp60_AST_in = (TTAAST)_t;
			match(_t,FU_NAME);
			_t = _t.getNextSibling();
			constant(_t);
			_t = _retTree;
			_t = __t95;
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
	
	/**
	 * Walks the operations of one part while each child's type is in _tokenSet_2. An empty part is
	 * accepted.
	 */
	public final void op_part(AST _t) throws RecognitionException {
		
		TTAAST op_part_AST_in = (TTAAST)_t;
		
		AST __t72 = _t;
		TTAAST tmp61_AST_in = (TTAAST)_t;
		match(_t,OP_PART);
		_t = _t.getFirstChild();
		{
		_loop74:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_2.member(_t.getType()))) {
				op(_t);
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
	 * Dispatches on the operation keyword node. A type that passes _tokenSet_2 but has no case
	 * here throws NoViableAltException.
	 */
	public final void op(AST _t) throws RecognitionException {
		
		TTAAST op_AST_in = (TTAAST)_t;
		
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
	
	/**
	 * A move has two sockets of any kind. It is only checked, never turned into a transport, so
	 * transports come only from transport declarations.
	 */
	public final void mov_op(AST _t) throws RecognitionException {
		
		TTAAST mov_op_AST_in = (TTAAST)_t;
		
		AST __t85 = _t;
		TTAAST tmp62_AST_in = (TTAAST)_t;
		match(_t,MOV);
		_t = _t.getFirstChild();
		socket(_t);
		_t = _retTree;
		socket(_t);
		_t = _retTree;
		_t = __t85;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * A socket followed by a constant.
	 */
	public final void ctrl_op(AST _t) throws RecognitionException {
		
		TTAAST ctrl_op_AST_in = (TTAAST)_t;
		
		AST __t87 = _t;
		TTAAST tmp63_AST_in = (TTAAST)_t;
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
	 * Same socket-then-constant layout as ctrl_op.
	 */
	public final void set_op(AST _t) throws RecognitionException {
		
		TTAAST set_op_AST_in = (TTAAST)_t;
		
		AST __t89 = _t;
		TTAAST tmp64_AST_in = (TTAAST)_t;
		match(_t,SET);
		_t = _t.getFirstChild();
		socket(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		_t = __t89;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * A single socket of any kind.
	 */
	public final void idle_op(AST _t) throws RecognitionException {
		
		TTAAST idle_op_AST_in = (TTAAST)_t;
		
		AST __t91 = _t;
		TTAAST tmp65_AST_in = (TTAAST)_t;
		match(_t,IDLE);
		_t = _t.getFirstChild();
		socket(_t);
		_t = _retTree;
		_t = __t91;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches exactly one literal node of the listed kinds and steps to its sibling.
	 */
	public final void literalConstant(AST _t) throws RecognitionException {
		
		TTAAST literalConstant_AST_in = (TTAAST)_t;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType() ) {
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
		case IntOctalConst:
		{
			TTAAST tmp69_AST_in = (TTAAST)_t;
			match(_t,IntOctalConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongOctalConst:
		{
			TTAAST tmp70_AST_in = (TTAAST)_t;
			match(_t,LongOctalConst);
			_t = _t.getNextSibling();
			break;
		}
		case UnsignedOctalConst:
		{
			TTAAST tmp71_AST_in = (TTAAST)_t;
			match(_t,UnsignedOctalConst);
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
		case FloatDoubleConst:
		{
			TTAAST tmp75_AST_in = (TTAAST)_t;
			match(_t,FloatDoubleConst);
			_t = _t.getNextSibling();
			break;
		}
		case DoubleDoubleConst:
		{
			TTAAST tmp76_AST_in = (TTAAST)_t;
			match(_t,DoubleDoubleConst);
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
		case CharLiteral:
		{
			TTAAST tmp78_AST_in = (TTAAST)_t;
			match(_t,CharLiteral);
			_t = _t.getNextSibling();
			break;
		}
		case StringLiteral:
		{
			TTAAST tmp79_AST_in = (TTAAST)_t;
			match(_t,StringLiteral);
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
	
	/**
	 * A short trace file is a run of line pairs. Each SHORT_TRACE_OP_LINE must be followed
	 * directly by a delta line, or match() throws a RecognitionException.
	 */
	public final void shorttracefile(AST _t) throws RecognitionException {
		
		TTAAST shorttracefile_AST_in = (TTAAST)_t;
		
		AST __t101 = _t;
		TTAAST tmp80_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_FILE);
		_t = _t.getFirstChild();
		{
		_loop103:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==SHORT_TRACE_OP_LINE)) {
				instruction_line(_t);
				_t = _retTree;
				delta_line(_t);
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
	 * The leading literal is required. The operations after it are filtered by _tokenSet_2, as in
	 * op_part.
	 */
	public final void instruction_line(AST _t) throws RecognitionException {
		
		TTAAST instruction_line_AST_in = (TTAAST)_t;
		
		AST __t105 = _t;
		TTAAST tmp81_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_OP_LINE);
		_t = _t.getFirstChild();
		literalConstant(_t);
		_t = _retTree;
		{
		_loop107:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_2.member(_t.getType()))) {
				op(_t);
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
	 * Zero or more SHORT_TRACE_DELTA children. An empty delta line is accepted.
	 */
	public final void delta_line(AST _t) throws RecognitionException {
		
		TTAAST delta_line_AST_in = (TTAAST)_t;
		
		AST __t109 = _t;
		TTAAST tmp82_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_DELTA_LINE);
		_t = _t.getFirstChild();
		{
		_loop111:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==SHORT_TRACE_DELTA)) {
				delta(_t);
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
	 * Each delta must be a full SOCKET with FU_NAME and PORT, followed by a literal. Unbound and
	 * immediate sockets are not accepted here.
	 */
	public final void delta(AST _t) throws RecognitionException {
		
		TTAAST delta_AST_in = (TTAAST)_t;
		
		AST __t113 = _t;
		TTAAST tmp83_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_DELTA);
		_t = _t.getFirstChild();
		AST __t114 = _t;
		TTAAST tmp84_AST_in = (TTAAST)_t;
		match(_t,SOCKET);
		_t = _t.getFirstChild();
		TTAAST tmp85_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp86_AST_in = (TTAAST)_t;
		match(_t,PORT);
		_t = _t.getNextSibling();
		_t = __t114;
		_t = _t.getNextSibling();
		literalConstant(_t);
		_t = _retTree;
		_t = __t113;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	
	/**
	 * Token names indexed by token type. They must stay in the same order as the types in
	 * TTAAsmGrammar_WirerTokenTypes, or error messages will name the wrong tokens.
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
	 * Each long packs the membership bits for 64 consecutive token types, starting at type 0.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = { 143060618986787088L, 0L, 0L};
		return data;
	}
	/**
	 * Decides which children file, sub_program and overlay treat as lines.
	 */
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	private static final long[] mk_tokenSet_1() {
		long[] data = { 4611686027016273920L, 824633720832L, 0L, 0L};
		return data;
	}
	/**
	 * Decides which children the machine, fu, field and mux declarations treat as constants.
	 */
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	private static final long[] mk_tokenSet_2() {
		long[] data = { 422315544281088L, 0L, 0L};
		return data;
	}
	/**
	 * Decides which children op_part and instruction_line treat as operations.
	 */
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	
	}
