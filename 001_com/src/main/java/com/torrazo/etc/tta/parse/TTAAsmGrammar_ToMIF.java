/*
 * Walks the assembler tree with ANTLR 2's TreeParser and tells the registered IProgramWalker
 * objects about sub-programs, overlays and operation declarations as it meets them. Each rule
 * method takes the node to match and checks its type with match. It then descends into the node's
 * children and leaves the next sibling in _retTree, which the caller reads back to continue. line
 * dispatches on the node type to one rule per declaration kind, and sub_program and overlay
 * recurse through line, so their start and end events nest. Walkers must be added with addWalker
 * before the walk starts, and each event goes to every walker in the order they were added. Most
 * rules only check the shape of the tree; only sub_program, overlay and op_decl call walkers.
 */
package com.torrazo.etc.tta.parse;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import java.util.Iterator;
import java.util.LinkedList;

/** <p align = "left" style = "font-size:7pt">
  * FILE       : TTAAsmGrammar_ToMIF<br></p>
  * <h1><p align = "center">TTA parser collaboration master</p></h1>
  *
  * <p align = "left">
  * 
  * <li> Tree parser over the assembler AST: it walks the tree and makes the
  * calls to the registered walkers, providing their details</li>
  * 
  * </p>
  *
  */

public class TTAAsmGrammar_ToMIF extends TreeParser       implements TTAAsmGrammar_ToMIFTokenTypes
 {

    /**
     * Verbosity flag; not consulted by the walk itself.
     */
    public boolean verbose = false;
    
    /**
     * The walkers collaborating on this exercise.
     */
    private LinkedList _walkers;
    
    /**
     * Adds a walker to the community parsing this tree.
     * 
     * @param walker - the walker we'll be adding.
     */
    public void addWalker( IProgramWalker walker ) {
        
        // If not already initialized, do it now.
        //
        if ( _walkers == null )
            _walkers = new LinkedList();
        
        // Proceed with the adding.
        //
        _walkers.add( walker );
    }

    /**
     * Lets the notification loops run even when no walker was ever added: with a null iterator
     * hasNext answers false, so the loop body never runs and no call site needs its own null
     * check.
     */
    private static class WIterator {
        
        /**
         * Null when the walker list was never created; otherwise an iterator over the list in
         * insertion order.
         */
        public Iterator iterator;
        
        /**
         * @return true if there is a list of walkers with at least one
         * walker left to visit.
         */
        public boolean hasNext()
        {
            return iterator != null && iterator.hasNext();
        }
        
        /**
         * @return the next walker in the list of walkers.
         */
        public IProgramWalker next()
        {
            // The cast holds for every entry, since addWalker only accepts IProgramWalker; hasNext
            // must be checked first, as the loops here do.
            return (IProgramWalker) iterator.next();
        }
    }
    
    /**
     * Returns a fresh, independent cursor on each call, so a rule that notifies walkers both
     * before and after its children must call it twice; by then the first cursor is exhausted.
     */
    private WIterator _iterator() {
        
        WIterator wIterator = new WIterator();
        
        // _walkers stays null until the first addWalker, so this guard leaves the iterator null
        // and the returned cursor reports no walkers.
        if ( _walkers != null )
            wIterator.iterator = _walkers.iterator();
        
        return wIterator;
    }

/**
 * Installs the token-name table below as the inherited tokenNames, which ANTLR uses to name token
 * types in its error messages.
 */
public TTAAsmGrammar_ToMIF() {
	tokenNames = _tokenNames;
}

	/**
	 * Matches SUB_PROGRAM with three ID children followed by any run of lines. It brackets those
	 * lines with startProgram and endProgram on every walker, passing the three ID texts in the
	 * same order both times. For example, SUB_PROGRAM(main pc0 dec0 OP_DECL) gives
	 * startProgram("main","pc0","dec0"), then processOp for the op, then endProgram with the same
	 * three arguments. A nested SUB_PROGRAM line produces its own start and end inside the outer
	 * pair.
	 */
	public final void sub_program(AST _t) throws RecognitionException {
		
		TTAAST sub_program_AST_in = (TTAAST)_t;
		
				TTAAST	id = null;
				TTAAST	pc = null;
				TTAAST	decoder = null;
			
		
		// Keeps the subtree root so the walk can climb back to it after consuming its children.
		AST __t2 = _t;
		TTAAST tmp1_AST_in = (TTAAST)_t;
		// match throws a RecognitionException when the node is null or of another type.
		match(_t,SUB_PROGRAM);
		_t = _t.getFirstChild();
		id = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		pc = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		decoder = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		
					// All three IDs are matched before this point, so a missing or mistyped one
					// aborts the walk before any walker hears startProgram.
					WIterator iter = _iterator();
		
		while( iter.hasNext() ) {
			
			iter.next().startProgram(
				id.getText(),
				pc.getText(),
				decoder.getText()
			);
		}
		
		{
		_loop3:
		do {
			// Past the last child, getNextSibling yields null; swapping in ASTNULL lets getType be
			// called so the loop can stop instead of throwing NullPointerException.
			if (_t==null) _t=ASTNULL;
			// _tokenSet_0 gates the call to line, so the first child whose type is outside the set
			// ends the list of lines.
			if ((_tokenSet_0.member(_t.getType()))) {
				line(_t);
				_t = _retTree;
			}
			else {
				break _loop3;
			}
			
		} while (true);
		}
		
					// A fresh cursor is taken because the first one is used up. If any line threw,
					// this loop is never reached, and walkers that got startProgram receive no
					// endProgram.
					iter = _iterator();
					while( iter.hasNext() ) {
						iter.next().endProgram(
							id.getText(),
							pc.getText(),
							decoder.getText()
						);
					}
					
		// Returns to the SUB_PROGRAM node and steps to its sibling, which becomes the caller's
		// next node; any children left after the lines are not checked.
		_t = __t2;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Dispatches one child of FILE, SUB_PROGRAM or OVERLAY to the rule for its node type. Any
	 * other type, including a null node replaced by ASTNULL, throws NoViableAltException.
	 * Recursion through sub_program and overlay lets those two constructs contain each other to
	 * any depth.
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
		case TESTBENCH_DECL:
		{
			testbench_decl(_t);
			_t = _retTree;
			break;
		}
		case FU_DECL:
		{
			fu_decl(_t);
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
		case MUX_DECL:
		{
			mux_decl(_t);
			_t = _retTree;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		// Every branch left the following sibling in _t; passing it on is how callers keep their
		// place in the sibling chain.
		_retTree = _t;
	}
	
	/**
	 * Matches OVERLAY with an ID name followed by lines, and wraps those lines in startOverlay and
	 * endOverlay on every walker, both called with the same ID text. As in sub_program, walkers
	 * hear the start before any nested op and the end after the last one; a failing line skips the
	 * end.
	 */
	public final void overlay(AST _t) throws RecognitionException {
		
		TTAAST overlay_AST_in = (TTAAST)_t;
		TTAAST	id = null;
		
		AST __t6 = _t;
		TTAAST tmp2_AST_in = (TTAAST)_t;
		match(_t,OVERLAY);
		_t = _t.getFirstChild();
		id = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		
				WIterator iter = _iterator();
				while( iter.hasNext() ) {
					iter.next().startOverlay( id.getText());
				}
			
		{
		_loop8:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_0.member(_t.getType()))) {
				line(_t);
				_t = _retTree;
			}
			else {
				break _loop8;
			}
			
		} while (true);
		}
		
				iter = _iterator();
				while( iter.hasNext() ) {
					iter.next().endOverlay( id.getText());
				}
			
		_t = __t6;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches OP_DECL whose children are zero or more OP_PART subtrees. Only after the whole
	 * subtree has been checked does it pass the OP_DECL node itself to processOp on every walker,
	 * so a malformed part throws before any walker sees the op. An OP_DECL with no parts is still
	 * reported.
	 */
	public final void op_decl(AST _t) throws RecognitionException {
		
		TTAAST op_decl_AST_in = (TTAAST)_t;
		
		AST __t10 = _t;
		TTAAST tmp3_AST_in = (TTAAST)_t;
		match(_t,OP_DECL);
		_t = _t.getFirstChild();
		{
		_loop12:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==OP_PART)) {
				op_part(_t);
				_t = _retTree;
			}
			else {
				break _loop12;
			}
			
		} while (true);
		}
		_t = __t10;
		_t = _t.getNextSibling();
		
				// The OP_DECL node must be an AddressedASTNode; any other node class makes this
				// cast throw ClassCastException after the children were checked and before any
				// walker is called.
				AddressedASTNode aNode = (AddressedASTNode)op_decl_AST_in;
				WIterator iter = _iterator();
				while( iter.hasNext() ) {
					iter.next().processOp( aNode);
				}
			
		_retTree = _t;
	}
	
	/**
	 * Matches OP_PART and then any run of ops, each one dispatched by op; an OP_PART with no
	 * children is accepted.
	 */
	public final void op_part(AST _t) throws RecognitionException {
		
		TTAAST op_part_AST_in = (TTAAST)_t;
		
		AST __t64 = _t;
		TTAAST tmp4_AST_in = (TTAAST)_t;
		match(_t,OP_PART);
		_t = _t.getFirstChild();
		{
		_loop66:
		do {
			if (_t==null) _t=ASTNULL;
			// _tokenSet_1 decides which children are handed to op; the first child outside it ends
			// the part.
			if ((_tokenSet_1.member(_t.getType()))) {
				op(_t);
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
	 * Entry rule for a FILE tree: walks its children as lines and reports nothing itself, so every
	 * walker event comes from the sub_program, overlay and op_decl rules reached from here.
	 */
	public final void file(AST _t) throws RecognitionException {
		
		TTAAST file_AST_in = (TTAAST)_t;
		
		AST __t14 = _t;
		TTAAST tmp5_AST_in = (TTAAST)_t;
		match(_t,FILE);
		_t = _t.getFirstChild();
		{
		_loop16:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_0.member(_t.getType()))) {
				line(_t);
				_t = _retTree;
			}
			else {
				break _loop16;
			}
			
		} while (true);
		}
		_t = __t14;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Checks that MACHINE_DECL starts with FU_NAME and then FU_TYPE, then skips over any run of
	 * constants; nothing reaches the walkers. fu_decl, field_decl and mux_decl repeat this exact
	 * shape under their own root types.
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
		_loop45:
		do {
			if (_t==null) _t=ASTNULL;
			// _tokenSet_2 gates constant, so the loop takes as many constants as follow in a row
			// and stops at the first other child.
			if ((_tokenSet_2.member(_t.getType()))) {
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
	 * Requires TB_ENTITY and then TB_FILENAME under TESTBENCH_DECL in that order, since each match
	 * checks only the current child; the node texts are not read.
	 */
	public final void testbench_decl(AST _t) throws RecognitionException {
		
		TTAAST testbench_decl_AST_in = (TTAAST)_t;
		
		AST __t47 = _t;
		TTAAST tmp9_AST_in = (TTAAST)_t;
		match(_t,TESTBENCH_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp10_AST_in = (TTAAST)_t;
		match(_t,TB_ENTITY);
		_t = _t.getNextSibling();
		TTAAST tmp11_AST_in = (TTAAST)_t;
		match(_t,TB_FILENAME);
		_t = _t.getNextSibling();
		_t = __t47;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches DEFINE_DECL with a FU_TYPE followed by any number of define items, each dispatched
	 * by define_item.
	 */
	public final void define_decl(AST _t) throws RecognitionException {
		
		TTAAST define_decl_AST_in = (TTAAST)_t;
		
		AST __t24 = _t;
		TTAAST tmp12_AST_in = (TTAAST)_t;
		match(_t,DEFINE_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp13_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
		_loop26:
		do {
			if (_t==null) _t=ASTNULL;
			// The range test relies on DEFINE_SOCKET, DEFINE_GENERIC and DEFINE_EXPORT being
			// numbered consecutively, as the token-name table lists them side by side; socket_list
			// relies on the same for the three socket kinds.
			if (((_t.getType() >= DEFINE_SOCKET && _t.getType() <= DEFINE_EXPORT))) {
				define_item(_t);
				_t = _retTree;
			}
			else {
				break _loop26;
			}
			
		} while (true);
		}
		_t = __t24;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void fu_decl(AST _t) throws RecognitionException {
		
		TTAAST fu_decl_AST_in = (TTAAST)_t;
		
		AST __t35 = _t;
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
		_loop37:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_2.member(_t.getType()))) {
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
		TTAAST tmp17_AST_in = (TTAAST)_t;
		match(_t,FIELD_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp18_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp19_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
		_loop41:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_2.member(_t.getType()))) {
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
		TTAAST tmp20_AST_in = (TTAAST)_t;
		match(_t,MUX_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp21_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp22_AST_in = (TTAAST)_t;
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
	 * Expects a PORT child and then exactly one socket of any of the three kinds.
	 */
	public final void data_trigger_decl(AST _t) throws RecognitionException {
		
		TTAAST data_trigger_decl_AST_in = (TTAAST)_t;
		
		AST __t58 = _t;
		TTAAST tmp23_AST_in = (TTAAST)_t;
		match(_t,DATA_TRIGGER_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp24_AST_in = (TTAAST)_t;
		match(_t,PORT);
		_t = _t.getNextSibling();
		socket(_t);
		_t = _retTree;
		_t = __t58;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches TRANSPORT_DECL with an optional leading ID and then two socket lists, each of which
	 * must hold at least one socket.
	 */
	public final void transport_decl(AST _t) throws RecognitionException {
		
		TTAAST transport_decl_AST_in = (TTAAST)_t;
		
		AST __t53 = _t;
		TTAAST tmp25_AST_in = (TTAAST)_t;
		match(_t,TRANSPORT_DECL);
		_t = _t.getFirstChild();
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		// A SOCKET_LIST here means the optional ID is absent: nothing is consumed, and the node is
		// left for the first socket_list call.
		case SOCKET_LIST:
		{
			break;
		}
		case ID:
		{
			TTAAST tmp26_AST_in = (TTAAST)_t;
			match(_t,ID);
			_t = _t.getNextSibling();
			break;
		}
		// Any other first child, including no child at all, is rejected.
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
		_t = __t53;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Expects exactly one socket list under CTRL_DECL.
	 */
	public final void control_decl(AST _t) throws RecognitionException {
		
		TTAAST control_decl_AST_in = (TTAAST)_t;
		
		AST __t56 = _t;
		TTAAST tmp27_AST_in = (TTAAST)_t;
		match(_t,CTRL_DECL);
		_t = _t.getFirstChild();
		socket_list(_t);
		_t = _retTree;
		_t = __t56;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches a BLOCK_LABEL with one ID. basic_block also uses this rule, and there the label must
	 * be the block's first child.
	 */
	public final void label_decl(AST _t) throws RecognitionException {
		
		TTAAST label_decl_AST_in = (TTAAST)_t;
		
		AST __t68 = _t;
		TTAAST tmp28_AST_in = (TTAAST)_t;
		match(_t,BLOCK_LABEL);
		_t = _t.getFirstChild();
		TTAAST tmp29_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t68;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Checks for three ID children. It only validates the shape and, unlike sub_program, notifies
	 * no walker.
	 */
	public final void start_sub_decl(AST _t) throws RecognitionException {
		
		TTAAST start_sub_decl_AST_in = (TTAAST)_t;
		
		AST __t70 = _t;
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
		_t = __t70;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void end_sub_decl(AST _t) throws RecognitionException {
		
		TTAAST end_sub_decl_AST_in = (TTAAST)_t;
		
		AST __t72 = _t;
		TTAAST tmp34_AST_in = (TTAAST)_t;
		match(_t,END_SUB_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp35_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t72;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * A BASIC_BLOCK must open with its BLOCK_LABEL, which label_decl requires, followed by zero or
	 * more OP_DECL children. Each of those reaches the walkers through op_decl, so ops inside
	 * blocks are reported the same way as standalone op lines.
	 */
	public final void basic_block(AST _t) throws RecognitionException {
		
		TTAAST basic_block_AST_in = (TTAAST)_t;
		
		AST __t20 = _t;
		TTAAST tmp36_AST_in = (TTAAST)_t;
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
	
	public final void overlay_decl(AST _t) throws RecognitionException {
		
		TTAAST overlay_decl_AST_in = (TTAAST)_t;
		
		AST __t74 = _t;
		TTAAST tmp37_AST_in = (TTAAST)_t;
		match(_t,OVERLAY_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp38_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t74;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Picks the define rule by node type; define_decl only calls this for the three types it
	 * accepts, so the default branch is reached only when it is called directly.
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
		TTAAST tmp39_AST_in = (TTAAST)_t;
		match(_t,DEFINE_GENERIC);
		_t = _t.getFirstChild();
		TTAAST tmp40_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t29;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Takes an ID followed by exactly three constants. With fewer, a later constant call sees
	 * ASTNULL and throws NoViableAltException; define_export has the same shape.
	 */
	public final void define_socket(AST _t) throws RecognitionException {
		
		TTAAST define_socket_AST_in = (TTAAST)_t;
		
		AST __t31 = _t;
		TTAAST tmp41_AST_in = (TTAAST)_t;
		match(_t,DEFINE_SOCKET);
		_t = _t.getFirstChild();
		TTAAST tmp42_AST_in = (TTAAST)_t;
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
		TTAAST tmp43_AST_in = (TTAAST)_t;
		match(_t,DEFINE_EXPORT);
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
		_t = __t33;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Accepts a label reference, a literal or a bare ID as a single leaf and advances past it. The
	 * literal branch lists the same fourteen types that literalConstant handles, so it can
	 * delegate to that rule.
	 */
	public final void constant(AST _t) throws RecognitionException {
		
		TTAAST constant_AST_in = (TTAAST)_t;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case LABEL_REF:
		{
			TTAAST tmp45_AST_in = (TTAAST)_t;
			match(_t,LABEL_REF);
			_t = _t.getNextSibling();
			break;
		}
		case CharLiteral:
		case StringLiteral:
		case IntHexConst:
		case LongHexConst:
		case UnsignedHexConst:
		case IntIntConst:
		case LongIntConst:
		case UnsignedIntConst:
		case IntOctalConst:
		case LongOctalConst:
		case UnsignedOctalConst:
		case DoubleDoubleConst:
		case FloatDoubleConst:
		case LongDoubleConst:
		{
			literalConstant(_t);
			_t = _retTree;
			break;
		}
		case ID:
		{
			TTAAST tmp46_AST_in = (TTAAST)_t;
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
	 * Requires at least one socket under SOCKET_LIST: _cnt62 counts the sockets matched, and a
	 * non-socket child while the count is still zero throws NoViableAltException. For example,
	 * children SOCKET and IMMED_SOCKET run the loop twice and break with a count of 2, while an
	 * empty list throws on the first pass.
	 */
	public final void socket_list(AST _t) throws RecognitionException {
		
		TTAAST socket_list_AST_in = (TTAAST)_t;
		
		AST __t60 = _t;
		TTAAST tmp47_AST_in = (TTAAST)_t;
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
	 * Handles three shapes: SOCKET(FU_NAME PORT), UNBOUND_SOCKET(PORT) and IMMED_SOCKET(FU_NAME
	 * constant). Each one is a subtree, so its branch descends, checks the children, then returns
	 * to the socket node and steps to its sibling.
	 */
	public final void socket(AST _t) throws RecognitionException {
		
		TTAAST socket_AST_in = (TTAAST)_t;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case SOCKET:
		{
			AST __t85 = _t;
			TTAAST tmp48_AST_in = (TTAAST)_t;
			match(_t,SOCKET);
			_t = _t.getFirstChild();
			TTAAST tmp49_AST_in = (TTAAST)_t;
			match(_t,FU_NAME);
			_t = _t.getNextSibling();
			TTAAST tmp50_AST_in = (TTAAST)_t;
			match(_t,PORT);
			_t = _t.getNextSibling();
			_t = __t85;
			_t = _t.getNextSibling();
			break;
		}
		case UNBOUND_SOCKET:
		{
			AST __t86 = _t;
			TTAAST tmp51_AST_in = (TTAAST)_t;
			match(_t,UNBOUND_SOCKET);
			_t = _t.getFirstChild();
			TTAAST tmp52_AST_in = (TTAAST)_t;
			match(_t,PORT);
			_t = _t.getNextSibling();
			_t = __t86;
			_t = _t.getNextSibling();
			break;
		}
		case IMMED_SOCKET:
		{
			AST __t87 = _t;
			TTAAST tmp53_AST_in = (TTAAST)_t;
			match(_t,IMMED_SOCKET);
			_t = _t.getFirstChild();
			TTAAST tmp54_AST_in = (TTAAST)_t;
			match(_t,FU_NAME);
			_t = _t.getNextSibling();
			constant(_t);
			_t = _retTree;
			_t = __t87;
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
	 * Matches one of the possible ops.
	 */
	public final void op(AST _t) throws RecognitionException {
		
		TTAAST op_AST_in = (TTAAST)_t;
		
		if (_t==null) _t=ASTNULL;
		// Anything other than MOV, CTRL, SET or IDLE throws NoViableAltException.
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
	 * Requires two socket children in a row; any further child is not checked.
	 */
	public final void mov_op(AST _t) throws RecognitionException {
		
		TTAAST mov_op_AST_in = (TTAAST)_t;
		
		AST __t77 = _t;
		TTAAST tmp55_AST_in = (TTAAST)_t;
		match(_t,MOV);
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
	 * A socket followed by one constant; set_op below has the same shape under SET.
	 */
	public final void ctrl_op(AST _t) throws RecognitionException {
		
		TTAAST ctrl_op_AST_in = (TTAAST)_t;
		
		AST __t79 = _t;
		TTAAST tmp56_AST_in = (TTAAST)_t;
		match(_t,CTRL);
		_t = _t.getFirstChild();
		socket(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		_t = __t79;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void set_op(AST _t) throws RecognitionException {
		
		TTAAST set_op_AST_in = (TTAAST)_t;
		
		AST __t81 = _t;
		TTAAST tmp57_AST_in = (TTAAST)_t;
		match(_t,SET);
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
	 * Exactly one socket under IDLE.
	 */
	public final void idle_op(AST _t) throws RecognitionException {
		
		TTAAST idle_op_AST_in = (TTAAST)_t;
		
		AST __t83 = _t;
		TTAAST tmp58_AST_in = (TTAAST)_t;
		match(_t,IDLE);
		_t = _t.getFirstChild();
		socket(_t);
		_t = _retTree;
		_t = __t83;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Utility rule for constants: matches a single integer, float, character
	 * or string literal token.
	 */
	public final void literalConstant(AST _t) throws RecognitionException {
		
		TTAAST literalConstant_AST_in = (TTAAST)_t;
		
		if (_t==null) _t=ASTNULL;
		// Each branch matches one leaf and moves to its sibling; the node text is not converted or
		// range-checked here, so overflowing values pass.
		switch ( _t.getType()) {
		case CharLiteral:
		{
			TTAAST tmp59_AST_in = (TTAAST)_t;
			match(_t,CharLiteral);
			_t = _t.getNextSibling();
			break;
		}
		case StringLiteral:
		{
			TTAAST tmp60_AST_in = (TTAAST)_t;
			match(_t,StringLiteral);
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
			TTAAST tmp61_AST_in = (TTAAST)_t;
			match(_t,LongHexConst);
			_t = _t.getNextSibling();
			break;
		}
		case UnsignedHexConst:
		{
			TTAAST tmp62_AST_in = (TTAAST)_t;
			match(_t,UnsignedHexConst);
			_t = _t.getNextSibling();
			break;
		}
		case IntIntConst:
		{
			TTAAST tmp63_AST_in = (TTAAST)_t;
			match(_t,IntIntConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongIntConst:
		{
			TTAAST tmp64_AST_in = (TTAAST)_t;
			match(_t,LongIntConst);
			_t = _t.getNextSibling();
			break;
		}
		case UnsignedIntConst:
		{
			TTAAST tmp65_AST_in = (TTAAST)_t;
			match(_t,UnsignedIntConst);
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
		case LongDoubleConst:
		{
			TTAAST tmp71_AST_in = (TTAAST)_t;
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
	 * Walks a SHORT_TRACE_FILE as pairs of lines. delta_line is called unconditionally after
	 * instruction_line, so each SHORT_TRACE_OP_LINE must be directly followed by a
	 * SHORT_TRACE_DELTA_LINE, and a trace ending on an op line makes match throw. No walker is
	 * notified.
	 */
	public final void shorttracefile(AST _t) throws RecognitionException {
		
		TTAAST shorttracefile_AST_in = (TTAAST)_t;
		
		AST __t93 = _t;
		TTAAST tmp73_AST_in = (TTAAST)_t;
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
	 * Expects a leading literal and then any run of ops, using the same op rule as op_part.
	 */
	public final void instruction_line(AST _t) throws RecognitionException {
		
		TTAAST instruction_line_AST_in = (TTAAST)_t;
		
		AST __t97 = _t;
		TTAAST tmp74_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_OP_LINE);
		_t = _t.getFirstChild();
		literalConstant(_t);
		_t = _retTree;
		{
		_loop99:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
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
	 * Zero or more deltas; the first child that is not SHORT_TRACE_DELTA ends the loop without
	 * error.
	 */
	public final void delta_line(AST _t) throws RecognitionException {
		
		TTAAST delta_line_AST_in = (TTAAST)_t;
		
		AST __t101 = _t;
		TTAAST tmp75_AST_in = (TTAAST)_t;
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
	 * Matches SHORT_TRACE_DELTA whose first child is a nested SOCKET(FU_NAME PORT) subtree,
	 * followed by a literal. __t106 remembers the inner SOCKET node so the walk can climb out of
	 * it before reading the literal, and __t105 does the same for the outer node.
	 */
	public final void delta(AST _t) throws RecognitionException {
		
		TTAAST delta_AST_in = (TTAAST)_t;
		
		AST __t105 = _t;
		TTAAST tmp76_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_DELTA);
		_t = _t.getFirstChild();
		AST __t106 = _t;
		TTAAST tmp77_AST_in = (TTAAST)_t;
		match(_t,SOCKET);
		_t = _t.getFirstChild();
		TTAAST tmp78_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp79_AST_in = (TTAAST)_t;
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
	 * Indexed by token type: the entry at position n names the type whose value is n.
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
	 * Each array word holds 64 bits of a membership set over token types. _tokenSet_0 is tested by
	 * the line loops in sub_program, overlay and file.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = { 143060618986787088L, 0L, 0L};
		return data;
	}
	/**
	 * Built once when the class loads and shared by every instance; the rules only read it.
	 */
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	/**
	 * _tokenSet_1 gates calls to op in op_part and instruction_line.
	 */
	private static final long[] mk_tokenSet_1() {
		long[] data = { 422315544281088L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	/**
	 * _tokenSet_2 gates the constant loops in machine_decl, fu_decl, field_decl and mux_decl.
	 */
	private static final long[] mk_tokenSet_2() {
		long[] data = { 4611686027016273920L, 824633720832L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	
}
