/*
 * Walks an assembly syntax tree and builds a node-by-node copy of it through the AST factory,
 * while reporting each move, set and idle operation to an OpPartOrdered instance. Each rule method
 * takes the current input node and copies it and its children into a fresh output subtree. It
 * leaves that subtree in returnAST and the next unvisited input sibling in _retTree, where the
 * caller resumes. file, line, sub_program and overlay recurse through declarations; op_decl opens
 * an ordering session, op_part and op dispatch each operation, and the operation rules report the
 * sockets they read and write. When an OP_DECL's children are done, op_decl replaces the copied
 * children with the parts the orderer returns, so setProgram must run before any OP_DECL is
 * walked.
 */
package com.torrazo.etc.tta.parse;

import antlr.ASTPair;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import com.torrazo.etc.tta.Program;

import java.util.logging.Logger;

/**
 * The class is abstract, so instances come from a subclass; implementing the token-type interface
 * is what lets OP_DECL, MOV, SOCKET and the other constants appear unqualified in the match calls,
 * switches and range tests below.
 */
public abstract class TTAAsmGrammar_OrderOps extends TreeParser       implements TTAAsmGrammar_OrderOpsTokenTypes
 {
public boolean verbose = false;
private Logger _log;

/**
 * Collects the operations of the OP_DECL currently being walked and hands back their parts. It is
 * null until setProgram runs, and op_decl, mov_op, set_op and idle_op all dereference it, so
 * walking any tree that contains those nodes first requires a setProgram call.
 */
private OpPartOrdered _orderer;

/** Set program that has to be sorted. */
public void setProgram(Program p) {
    // The factory returned by getASTFactory is cast to TTAASTFactory, so a TTAASTFactory must
    // already be installed on this parser or the cast throws ClassCastException. Each call
    // replaces the previous orderer, dropping whatever it had collected.
    _orderer = new OpPartOrdered(p,(TTAASTFactory)getASTFactory());
}
public TTAAsmGrammar_OrderOps() {
	// Installs the name table indexed by token type, which the tree parser's error reporting uses
	// to print token names for failed matches.
	tokenNames = _tokenNames;
}

	/**
	 * Walks one OP_DECL node and its OP_PART children. The orderer session opens before any child
	 * is visited, and every operation reached below reports into it; the returned copy ends up
	 * with the orderer's parts as its children rather than the copies made during the walk.
	 */
	public final void op_decl(AST _t) throws RecognitionException {
		TTAAST op_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST op_decl_AST = null;
		
		// Must come before the child loop: the mov, set and idle rules reached through op_part
		// call startOp, addRead1, addWrite and endOp, and those calls belong to the declaration
		// opened here. Moving this after the loop would leave the operations reported outside any
		// declaration.
		_orderer.startOpDecl();
		
		
		AST __t2 = _t;
		TTAAST tmp1_AST = null;
		TTAAST tmp1_AST_in = null;
		tmp1_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp1_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp1_AST);
		// The OP_DECL copy has just been added at the caller's level; the pair is saved and the
		// copy becomes the root, so each OP_PART copy added in the loop attaches beneath it. The
		// same save, re-root and restore sequence appears in every rule that descends into
		// children.
		ASTPair __currentAST2 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		// Throws a RecognitionException when the node is not OP_DECL, before any child is walked
		// or reported to the orderer.
		match(_t,OP_DECL);
		_t = _t.getFirstChild();
		{
		_loop4:
		do {
			// After the last child getNextSibling gives null, and swapping in ASTNULL gives the
			// type test a node whose type is never OP_PART, so the loop stops instead of
			// dereferencing null. An OP_DECL with no children leaves the loop on the first pass.
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==OP_PART)) {
				op_part(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop4;
			}
			
		} while (true);
		}
		// Restoring the saved pair returns to the caller's level. _t is then moved from the
		// OP_DECL node to its next sibling, because inside the loop it pointed at children and the
		// caller must resume after this whole subtree.
		currentAST = __currentAST2;
		_t = __t2;
		_t = _t.getNextSibling();
		op_decl_AST = (TTAAST)currentAST.root;
		
		// The OP_PART copies built in the loop are discarded here: the output node's child list
		// becomes whatever getOpParts returns, so the orderer's result, not the input order,
		// reaches the output tree. This must follow the loop because only then has every operation
		// of the declaration been reported.
		op_decl_AST.setFirstChild(_orderer.getOpParts());
		op_decl_AST = (TTAAST)currentAST.root;
		returnAST = op_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies one OP_PART node and the operations beneath it. It makes no orderer calls itself; the
	 * calls come from the mov, set and idle rules reached through op.
	 */
	public final void op_part(AST _t) throws RecognitionException {
		TTAAST op_part_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST op_part_AST = null;
		
		AST __t6 = _t;
		TTAAST tmp2_AST = null;
		TTAAST tmp2_AST_in = null;
		tmp2_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp2_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp2_AST);
		ASTPair __currentAST6 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,OP_PART);
		_t = _t.getFirstChild();
		{
		_loop8:
		do {
			if (_t==null) _t=ASTNULL;
			// _tokenSet_0 is the membership set that decides whether a child is handed to op. The
			// first child outside it, including the ASTNULL node at the end of the list, ends the
			// OP_PART, and any children after that point are neither walked nor copied.
			if ((_tokenSet_0.member(_t.getType()))) {
				op(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop8;
			}
			
		} while (true);
		}
		currentAST = __currentAST6;
		_t = __t6;
		_t = _t.getNextSibling();
		op_part_AST = (TTAAST)currentAST.root;
		returnAST = op_part_AST;
		_retTree = _t;
	}
	
	/**
	 * Dispatches on the node type to the rule for MOV, CTRL, SET or IDLE; any other type throws
	 * NoViableAltException. The chosen rule's output is added to a fresh pair whose root, being
	 * the first child added, is the returned tree.
	 */
	public final void op(AST _t) throws RecognitionException {
		TTAAST op_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST op_AST = null;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case MOV:
		{
			mov_op(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			op_AST = (TTAAST)currentAST.root;
			break;
		}
		case CTRL:
		{
			ctrl_op(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			op_AST = (TTAAST)currentAST.root;
			break;
		}
		case SET:
		{
			set_op(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			op_AST = (TTAAST)currentAST.root;
			break;
		}
		case IDLE:
		{
			idle_op(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			op_AST = (TTAAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		returnAST = op_AST;
		_retTree = _t;
	}
	
	/**
	 * Matches MOV(SOCKET(FU_NAME PORT) SOCKET(FU_NAME PORT)) and copies all seven nodes. The first
	 * SOCKET is treated as the destination and the second as the source when the move is reported
	 * to the orderer after the walk.
	 */
	public final void mov_op(AST _t) throws RecognitionException {
		TTAAST mov_op_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST mov_op_AST = null;
		TTAAST dFu = null;
		TTAAST dFu_AST = null;
		TTAAST dSocket = null;
		TTAAST dSocket_AST = null;
		TTAAST sFu = null;
		TTAAST sFu_AST = null;
		TTAAST sSocket = null;
		TTAAST sSocket_AST = null;
		
		AST __t10 = _t;
		TTAAST tmp3_AST = null;
		TTAAST tmp3_AST_in = null;
		tmp3_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp3_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp3_AST);
		ASTPair __currentAST10 = currentAST.copy();
		// Two levels of nesting follow: the MOV copy is root while the first SOCKET copy is added,
		// then that SOCKET copy becomes root for its FU_NAME and PORT copies.
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,MOV);
		_t = _t.getFirstChild();
		
		AST __t11 = _t;
		TTAAST tmp4_AST = null;
		TTAAST tmp4_AST_in = null;
		tmp4_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp4_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp4_AST);
		ASTPair __currentAST11 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,SOCKET);
		_t = _t.getFirstChild();
		// The input node is kept in dFu, while its copy dFu_AST is what gets attached to the
		// output and whose text is read after the walk.
		dFu = (TTAAST)_t;
		TTAAST dFu_AST_in = null;
		dFu_AST = (TTAAST)astFactory.create(dFu);
		astFactory.addASTChild(currentAST, dFu_AST);
		// match throws if this child is not FU_NAME, so a socket whose children are out of order
		// or missing fails here before any orderer call is made for this move.
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		dSocket = (TTAAST)_t;
		TTAAST dSocket_AST_in = null;
		dSocket_AST = (TTAAST)astFactory.create(dSocket);
		astFactory.addASTChild(currentAST, dSocket_AST);
		match(_t,PORT);
		_t = _t.getNextSibling();
		// Restoring __currentAST11 returns to the MOV level, so the second SOCKET copy becomes the
		// MOV copy's second child rather than a child of the first socket.
		currentAST = __currentAST11;
		_t = __t11;
		// _t moves from the first SOCKET node to its sibling, the source SOCKET; without this step
		// the next match would test the destination socket again and throw.
		_t = _t.getNextSibling();
		
		AST __t12 = _t;
		TTAAST tmp5_AST = null;
		TTAAST tmp5_AST_in = null;
		tmp5_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp5_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp5_AST);
		ASTPair __currentAST12 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,SOCKET);
		_t = _t.getFirstChild();
		sFu = (TTAAST)_t;
		TTAAST sFu_AST_in = null;
		sFu_AST = (TTAAST)astFactory.create(sFu);
		astFactory.addASTChild(currentAST, sFu_AST);
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		sSocket = (TTAAST)_t;
		TTAAST sSocket_AST_in = null;
		sSocket_AST = (TTAAST)astFactory.create(sSocket);
		astFactory.addASTChild(currentAST, sSocket_AST);
		match(_t,PORT);
		_t = _t.getNextSibling();
		currentAST = __currentAST12;
		_t = __t12;
		_t = _t.getNextSibling();
		currentAST = __currentAST10;
		_t = __t10;
		_t = _t.getNextSibling();
		// mov_op_AST is the MOV copy with both socket subtrees under it, and it is passed as the
		// same object to startOp and endOp.
		mov_op_AST = (TTAAST)currentAST.root;
		
		// The orderer sees a bracketed sequence: startOp with the operation's copy, the source via
		// addRead1, the destination via addWrite, then endOp with the same copy. For a first
		// SOCKET holding FU_NAME r and PORT w and a second holding FU_NAME a and PORT o, the calls
		// are addRead1("a","o") then addWrite("r","w").
		_orderer.startOp(mov_op_AST);
		_orderer.addRead1(sFu_AST.getText(), sSocket_AST.getText());
		_orderer.addWrite(dFu_AST.getText(), dSocket_AST.getText());
		_orderer.endOp(mov_op_AST);
		mov_op_AST = (TTAAST)currentAST.root;
		returnAST = mov_op_AST;
		_retTree = _t;
	}
	
	/**
	 * Matches SET(SOCKET(FU_NAME PORT) constant) and reports only a write of the destination
	 * socket. The constant is copied into the output but never passed to the orderer, so a set
	 * operation carries no read.
	 */
	public final void set_op(AST _t) throws RecognitionException {
		TTAAST set_op_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST set_op_AST = null;
		TTAAST dFu = null;
		TTAAST dFu_AST = null;
		TTAAST dSocket = null;
		TTAAST dSocket_AST = null;
		
		AST __t14 = _t;
		TTAAST tmp6_AST = null;
		TTAAST tmp6_AST_in = null;
		tmp6_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp6_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp6_AST);
		ASTPair __currentAST14 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,SET);
		_t = _t.getFirstChild();
		
		AST __t15 = _t;
		TTAAST tmp7_AST = null;
		TTAAST tmp7_AST_in = null;
		tmp7_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp7_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp7_AST);
		ASTPair __currentAST15 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,SOCKET);
		_t = _t.getFirstChild();
		dFu = (TTAAST)_t;
		TTAAST dFu_AST_in = null;
		dFu_AST = (TTAAST)astFactory.create(dFu);
		astFactory.addASTChild(currentAST, dFu_AST);
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		dSocket = (TTAAST)_t;
		TTAAST dSocket_AST_in = null;
		dSocket_AST = (TTAAST)astFactory.create(dSocket);
		astFactory.addASTChild(currentAST, dSocket_AST);
		match(_t,PORT);
		_t = _t.getNextSibling();
		currentAST = __currentAST15;
		_t = __t15;
		_t = _t.getNextSibling();
		// Runs after __currentAST15 has been restored, so the constant's copy becomes the SET
		// copy's second child instead of a child of the socket.
		constant(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		currentAST = __currentAST14;
		_t = __t14;
		_t = _t.getNextSibling();
		set_op_AST = (TTAAST)currentAST.root;
		
		// Same bracket as mov_op but without addRead1: startOp, one addWrite with the
		// destination's FU_NAME and PORT texts, then endOp on the same SET copy.
		_orderer.startOp(set_op_AST);
		_orderer.addWrite(dFu_AST.getText(), dSocket_AST.getText());
		_orderer.endOp(set_op_AST);
		set_op_AST = (TTAAST)currentAST.root;
		returnAST = set_op_AST;
		_retTree = _t;
	}
	
	/**
	 * Accepts a label reference, any literal kind through literalConstant, or a bare ID, and
	 * copies that single node. It makes no orderer calls and does not descend into the chosen
	 * node, so any children it might have are neither walked nor copied.
	 */
	public final void constant(AST _t) throws RecognitionException {
		TTAAST constant_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST constant_AST = null;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case LABEL_REF:
		{
			TTAAST tmp8_AST = null;
			TTAAST tmp8_AST_in = null;
			tmp8_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp8_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp8_AST);
			match(_t,LABEL_REF);
			_t = _t.getNextSibling();
			break;
		}
		// These are the same fourteen types that literalConstant's switch lists, so adding a
		// literal type means updating both switches or the new type throws NoViableAltException in
		// one of them.
		case UnsignedOctalConst:
		case LongOctalConst:
		case IntOctalConst:
		case DoubleDoubleConst:
		case FloatDoubleConst:
		case LongDoubleConst:
		case UnsignedIntConst:
		case LongIntConst:
		case IntIntConst:
		case UnsignedHexConst:
		case LongHexConst:
		case IntHexConst:
		case CharLiteral:
		case StringLiteral:
		{
			literalConstant(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case ID:
		{
			TTAAST tmp9_AST = null;
			TTAAST tmp9_AST_in = null;
			tmp9_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp9_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp9_AST);
			match(_t,ID);
			_t = _t.getNextSibling();
			break;
		}
		default:
		{
			// Any other node type, including the ASTNULL node when a constant is required but
			// absent, fails here.
			throw new NoViableAltException(_t);
		}
		}
		constant_AST = (TTAAST)currentAST.root;
		returnAST = constant_AST;
		_retTree = _t;
	}
	
	/**
	 * Matches IDLE(SOCKET(FU_NAME PORT)) and, like set_op, reports only a write of that socket,
	 * bracketed by startOp and endOp on the IDLE copy.
	 */
	public final void idle_op(AST _t) throws RecognitionException {
		TTAAST idle_op_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST idle_op_AST = null;
		TTAAST dFu = null;
		TTAAST dFu_AST = null;
		TTAAST dSocket = null;
		TTAAST dSocket_AST = null;
		
		AST __t17 = _t;
		TTAAST tmp10_AST = null;
		TTAAST tmp10_AST_in = null;
		tmp10_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp10_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp10_AST);
		ASTPair __currentAST17 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,IDLE);
		_t = _t.getFirstChild();
		
		AST __t18 = _t;
		TTAAST tmp11_AST = null;
		TTAAST tmp11_AST_in = null;
		tmp11_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp11_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp11_AST);
		ASTPair __currentAST18 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,SOCKET);
		_t = _t.getFirstChild();
		dFu = (TTAAST)_t;
		TTAAST dFu_AST_in = null;
		dFu_AST = (TTAAST)astFactory.create(dFu);
		astFactory.addASTChild(currentAST, dFu_AST);
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		dSocket = (TTAAST)_t;
		TTAAST dSocket_AST_in = null;
		dSocket_AST = (TTAAST)astFactory.create(dSocket);
		astFactory.addASTChild(currentAST, dSocket_AST);
		match(_t,PORT);
		_t = _t.getNextSibling();
		currentAST = __currentAST18;
		_t = __t18;
		_t = _t.getNextSibling();
		currentAST = __currentAST17;
		_t = __t17;
		_t = _t.getNextSibling();
		idle_op_AST = (TTAAST)currentAST.root;
		
		// The idle operation is registered as a write of its socket with no read, the same shape
		// of report as a set operation.
		_orderer.startOp(idle_op_AST);
		_orderer.addWrite(dFu_AST.getText(), dSocket_AST.getText());
		_orderer.endOp(idle_op_AST);
		idle_op_AST = (TTAAST)currentAST.root;
		returnAST = idle_op_AST;
		_retTree = _t;
	}
	
	/**
	 * Entry rule for a whole FILE tree: copies the FILE node and walks its children through line
	 * while their type is in _tokenSet_1, stopping at the first one that is not. The finished copy
	 * is left in returnAST, where the caller fetches it with getAST after this returns.
	 */
	public final void file(AST _t) throws RecognitionException {
		TTAAST file_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST file_AST = null;
		
		AST __t20 = _t;
		TTAAST tmp12_AST = null;
		TTAAST tmp12_AST_in = null;
		tmp12_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp12_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp12_AST);
		ASTPair __currentAST20 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,FILE);
		_t = _t.getFirstChild();
		{
		_loop22:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
				line(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop22;
			}
			
		} while (true);
		}
		currentAST = __currentAST20;
		_t = __t20;
		_t = _t.getNextSibling();
		file_AST = (TTAAST)currentAST.root;
		returnAST = file_AST;
		_retTree = _t;
	}
	
	/**
	 * Routes one declaration to its rule by node type. OP_DECL reaches op_decl directly here, so
	 * operation declarations outside any BASIC_BLOCK are ordered too. A type not listed throws
	 * NoViableAltException.
	 */
	public final void line(AST _t) throws RecognitionException {
		TTAAST line_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST line_AST = null;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case MACHINE_DECL:
		{
			machine_decl(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case DEFINE_DECL:
		{
			define_decl(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case FU_DECL:
		{
			fu_decl(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case TRANSPORT_DECL:
		{
			transport_decl(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case CTRL_DECL:
		{
			control_decl(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case BLOCK_LABEL:
		{
			label_decl(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case BASIC_BLOCK:
		{
			basic_block(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case OP_DECL:
		{
			op_decl(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case SUB_PROGRAM:
		{
			// SUB_PROGRAM and OVERLAY both recurse back into line, so op_decl ordering applies at
			// any nesting depth within the file.
			sub_program(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case OVERLAY:
		{
			overlay(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case OVERLAY_DECL:
		{
			overlay_decl(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case FIELD_DECL:
		{
			field_decl(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case MUX_DECL:
		{
			mux_decl(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case DATA_TRIGGER_DECL:
		{
			data_trigger_decl(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case START_SUB_DECL:
		{
			start_sub_decl(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case END_SUB_DECL:
		{
			end_sub_decl(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case TESTBENCH_DECL:
		{
			testbench_decl(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		line_AST = (TTAAST)currentAST.root;
		returnAST = line_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies MACHINE_DECL(FU_NAME FU_TYPE constant*) without reordering anything. The two named
	 * children are required in that order, and zero or more constants follow, each accepted while
	 * its type is in _tokenSet_2.
	 */
	public final void machine_decl(AST _t) throws RecognitionException {
		TTAAST machine_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST machine_decl_AST = null;
		
		AST __t57 = _t;
		TTAAST tmp13_AST = null;
		TTAAST tmp13_AST_in = null;
		tmp13_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp13_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp13_AST);
		ASTPair __currentAST57 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,MACHINE_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp14_AST = null;
		TTAAST tmp14_AST_in = null;
		tmp14_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp14_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp14_AST);
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp15_AST = null;
		TTAAST tmp15_AST_in = null;
		tmp15_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp15_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp15_AST);
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
		_loop59:
		do {
			if (_t==null) _t=ASTNULL;
			// _tokenSet_2 decides which children count as constants; the first child outside it
			// ends the list, and any later children are skipped uncopied.
			if ((_tokenSet_2.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop59;
			}
			
		} while (true);
		}
		currentAST = __currentAST57;
		_t = __t57;
		_t = _t.getNextSibling();
		machine_decl_AST = (TTAAST)currentAST.root;
		returnAST = machine_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies TESTBENCH_DECL with exactly two children, TB_ENTITY then TB_FILENAME; another order
	 * or a missing child makes match throw.
	 */
	public final void testbench_decl(AST _t) throws RecognitionException {
		TTAAST testbench_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST testbench_decl_AST = null;
		
		AST __t61 = _t;
		TTAAST tmp16_AST = null;
		TTAAST tmp16_AST_in = null;
		tmp16_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp16_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp16_AST);
		ASTPair __currentAST61 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,TESTBENCH_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp17_AST = null;
		TTAAST tmp17_AST_in = null;
		tmp17_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp17_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp17_AST);
		match(_t,TB_ENTITY);
		_t = _t.getNextSibling();
		TTAAST tmp18_AST = null;
		TTAAST tmp18_AST_in = null;
		tmp18_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp18_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp18_AST);
		match(_t,TB_FILENAME);
		_t = _t.getNextSibling();
		currentAST = __currentAST61;
		_t = __t61;
		_t = _t.getNextSibling();
		testbench_decl_AST = (TTAAST)currentAST.root;
		returnAST = testbench_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies DEFINE_DECL(FU_TYPE item*), where each item is a socket, generic or export definition
	 * handled by define_item.
	 */
	public final void define_decl(AST _t) throws RecognitionException {
		TTAAST define_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST define_decl_AST = null;
		
		AST __t38 = _t;
		TTAAST tmp19_AST = null;
		TTAAST tmp19_AST_in = null;
		tmp19_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp19_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp19_AST);
		ASTPair __currentAST38 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,DEFINE_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp20_AST = null;
		TTAAST tmp20_AST_in = null;
		tmp20_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp20_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp20_AST);
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
		_loop40:
		do {
			if (_t==null) _t=ASTNULL;
			// The test is a range on token numbers from DEFINE_SOCKET to DEFINE_EXPORT, so it
			// depends on DEFINE_SOCKET, DEFINE_GENERIC and DEFINE_EXPORT having adjacent values,
			// as their adjacent positions in the token-name table show. Renumbering the token
			// types without keeping them together would let other types in or shut one of these
			// out.
			if (((_t.getType() >= DEFINE_SOCKET && _t.getType() <= DEFINE_EXPORT))) {
				define_item(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop40;
			}
			
		} while (true);
		}
		currentAST = __currentAST38;
		_t = __t38;
		_t = _t.getNextSibling();
		define_decl_AST = (TTAAST)currentAST.root;
		returnAST = define_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies FU_DECL(FU_NAME FU_TYPE constant*); it has the same shape and the same _tokenSet_2
	 * stopping rule as machine_decl.
	 */
	public final void fu_decl(AST _t) throws RecognitionException {
		TTAAST fu_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST fu_decl_AST = null;
		
		AST __t49 = _t;
		TTAAST tmp21_AST = null;
		TTAAST tmp21_AST_in = null;
		tmp21_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp21_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp21_AST);
		ASTPair __currentAST49 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,FU_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp22_AST = null;
		TTAAST tmp22_AST_in = null;
		tmp22_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp22_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp22_AST);
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp23_AST = null;
		TTAAST tmp23_AST_in = null;
		tmp23_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp23_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp23_AST);
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
		_loop51:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_2.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop51;
			}
			
		} while (true);
		}
		currentAST = __currentAST49;
		_t = __t49;
		_t = _t.getNextSibling();
		fu_decl_AST = (TTAAST)currentAST.root;
		returnAST = fu_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies FIELD_DECL(FU_NAME FU_TYPE constant*), built the same way as fu_decl and
	 * machine_decl.
	 */
	public final void field_decl(AST _t) throws RecognitionException {
		TTAAST field_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST field_decl_AST = null;
		
		AST __t53 = _t;
		TTAAST tmp24_AST = null;
		TTAAST tmp24_AST_in = null;
		tmp24_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp24_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp24_AST);
		ASTPair __currentAST53 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,FIELD_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp25_AST = null;
		TTAAST tmp25_AST_in = null;
		tmp25_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp25_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp25_AST);
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp26_AST = null;
		TTAAST tmp26_AST_in = null;
		tmp26_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp26_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp26_AST);
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
		_loop55:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_2.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop55;
			}
			
		} while (true);
		}
		currentAST = __currentAST53;
		_t = __t53;
		_t = _t.getNextSibling();
		field_decl_AST = (TTAAST)currentAST.root;
		returnAST = field_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies MUX_DECL(FU_NAME FU_TYPE constant*), again with zero or more constants accepted
	 * through _tokenSet_2.
	 */
	public final void mux_decl(AST _t) throws RecognitionException {
		TTAAST mux_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST mux_decl_AST = null;
		
		AST __t63 = _t;
		TTAAST tmp27_AST = null;
		TTAAST tmp27_AST_in = null;
		tmp27_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp27_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp27_AST);
		ASTPair __currentAST63 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,MUX_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp28_AST = null;
		TTAAST tmp28_AST_in = null;
		tmp28_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp28_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp28_AST);
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp29_AST = null;
		TTAAST tmp29_AST_in = null;
		tmp29_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp29_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp29_AST);
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
		_loop65:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_2.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop65;
			}
			
		} while (true);
		}
		currentAST = __currentAST63;
		_t = __t63;
		_t = _t.getNextSibling();
		mux_decl_AST = (TTAAST)currentAST.root;
		returnAST = mux_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies DATA_TRIGGER_DECL(PORT socket); exactly one socket of any of the three kinds must
	 * follow the PORT, and nothing is reported to the orderer.
	 */
	public final void data_trigger_decl(AST _t) throws RecognitionException {
		TTAAST data_trigger_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST data_trigger_decl_AST = null;
		
		AST __t72 = _t;
		TTAAST tmp30_AST = null;
		TTAAST tmp30_AST_in = null;
		tmp30_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp30_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp30_AST);
		ASTPair __currentAST72 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,DATA_TRIGGER_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp31_AST = null;
		TTAAST tmp31_AST_in = null;
		tmp31_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp31_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp31_AST);
		match(_t,PORT);
		_t = _t.getNextSibling();
		socket(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		currentAST = __currentAST72;
		_t = __t72;
		_t = _t.getNextSibling();
		data_trigger_decl_AST = (TTAAST)currentAST.root;
		returnAST = data_trigger_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies TRANSPORT_DECL with an optional leading ID followed by exactly two SOCKET_LISTs. The
	 * optional ID is decided by looking at the first child only: an ID is copied and consumed, a
	 * SOCKET_LIST means no ID is present, and anything else throws.
	 */
	public final void transport_decl(AST _t) throws RecognitionException {
		TTAAST transport_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST transport_decl_AST = null;
		
		AST __t67 = _t;
		TTAAST tmp32_AST = null;
		TTAAST tmp32_AST_in = null;
		tmp32_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp32_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp32_AST);
		ASTPair __currentAST67 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,TRANSPORT_DECL);
		_t = _t.getFirstChild();
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case ID:
		{
			TTAAST tmp33_AST = null;
			TTAAST tmp33_AST_in = null;
			tmp33_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp33_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp33_AST);
			match(_t,ID);
			_t = _t.getNextSibling();
			break;
		}
		case SOCKET_LIST:
		{
			// No ID is present, so _t stays on the SOCKET_LIST and the first socket_list call
			// starts from it.
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		// The two calls run in order, each continuing from the _retTree of the previous step.
		// Their sockets are copied but never reach the orderer, since only the operation rules
		// report to it.
		socket_list(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		socket_list(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		currentAST = __currentAST67;
		_t = __t67;
		_t = _t.getNextSibling();
		transport_decl_AST = (TTAAST)currentAST.root;
		returnAST = transport_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies CTRL_DECL(SOCKET_LIST); the list must hold at least one socket, which socket_list
	 * enforces.
	 */
	public final void control_decl(AST _t) throws RecognitionException {
		TTAAST control_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST control_decl_AST = null;
		
		AST __t70 = _t;
		TTAAST tmp34_AST = null;
		TTAAST tmp34_AST_in = null;
		tmp34_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp34_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp34_AST);
		ASTPair __currentAST70 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,CTRL_DECL);
		_t = _t.getFirstChild();
		socket_list(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		currentAST = __currentAST70;
		_t = __t70;
		_t = _t.getNextSibling();
		control_decl_AST = (TTAAST)currentAST.root;
		returnAST = control_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies BLOCK_LABEL(ID). basic_block calls it unconditionally for its first child, so every
	 * basic block needs a label.
	 */
	public final void label_decl(AST _t) throws RecognitionException {
		TTAAST label_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST label_decl_AST = null;
		
		AST __t78 = _t;
		TTAAST tmp35_AST = null;
		TTAAST tmp35_AST_in = null;
		tmp35_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp35_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp35_AST);
		ASTPair __currentAST78 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,BLOCK_LABEL);
		_t = _t.getFirstChild();
		TTAAST tmp36_AST = null;
		TTAAST tmp36_AST_in = null;
		tmp36_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp36_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp36_AST);
		match(_t,ID);
		_t = _t.getNextSibling();
		currentAST = __currentAST78;
		_t = __t78;
		_t = _t.getNextSibling();
		label_decl_AST = (TTAAST)currentAST.root;
		returnAST = label_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies START_SUB_DECL with exactly three ID children; fewer or other children make match
	 * throw.
	 */
	public final void start_sub_decl(AST _t) throws RecognitionException {
		TTAAST start_sub_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST start_sub_decl_AST = null;
		
		AST __t80 = _t;
		TTAAST tmp37_AST = null;
		TTAAST tmp37_AST_in = null;
		tmp37_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp37_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp37_AST);
		ASTPair __currentAST80 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,START_SUB_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp38_AST = null;
		TTAAST tmp38_AST_in = null;
		tmp38_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp38_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp38_AST);
		match(_t,ID);
		_t = _t.getNextSibling();
		TTAAST tmp39_AST = null;
		TTAAST tmp39_AST_in = null;
		tmp39_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp39_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp39_AST);
		match(_t,ID);
		_t = _t.getNextSibling();
		TTAAST tmp40_AST = null;
		TTAAST tmp40_AST_in = null;
		tmp40_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp40_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp40_AST);
		match(_t,ID);
		_t = _t.getNextSibling();
		currentAST = __currentAST80;
		_t = __t80;
		_t = _t.getNextSibling();
		start_sub_decl_AST = (TTAAST)currentAST.root;
		returnAST = start_sub_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies END_SUB_DECL with exactly one ID child.
	 */
	public final void end_sub_decl(AST _t) throws RecognitionException {
		TTAAST end_sub_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST end_sub_decl_AST = null;
		
		AST __t82 = _t;
		TTAAST tmp41_AST = null;
		TTAAST tmp41_AST_in = null;
		tmp41_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp41_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp41_AST);
		ASTPair __currentAST82 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,END_SUB_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp42_AST = null;
		TTAAST tmp42_AST_in = null;
		tmp42_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp42_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp42_AST);
		match(_t,ID);
		_t = _t.getNextSibling();
		currentAST = __currentAST82;
		_t = __t82;
		_t = _t.getNextSibling();
		end_sub_decl_AST = (TTAAST)currentAST.root;
		returnAST = end_sub_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies a BASIC_BLOCK whose first child must be a BLOCK_LABEL, followed by zero or more
	 * OP_DECLs. Each op_decl call opens its own orderer session, so operations are ordered per
	 * declaration and never across two declarations of the same block.
	 */
	public final void basic_block(AST _t) throws RecognitionException {
		TTAAST basic_block_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST basic_block_AST = null;
		
		AST __t34 = _t;
		TTAAST tmp43_AST = null;
		TTAAST tmp43_AST_in = null;
		tmp43_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp43_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp43_AST);
		ASTPair __currentAST34 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,BASIC_BLOCK);
		_t = _t.getFirstChild();
		label_decl(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		{
		_loop36:
		do {
			if (_t==null) _t=ASTNULL;
			// Only OP_DECL continues the loop; the first child of another type ends the block, and
			// it and any later children are skipped uncopied.
			if ((_t.getType()==OP_DECL)) {
				op_decl(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop36;
			}
			
		} while (true);
		}
		currentAST = __currentAST34;
		_t = __t34;
		_t = _t.getNextSibling();
		basic_block_AST = (TTAAST)currentAST.root;
		returnAST = basic_block_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies SUB_PROGRAM(ID ID ID line*); the three IDs are required, and nested lines recurse
	 * through line, so operation declarations inside a sub-program are ordered as well.
	 */
	public final void sub_program(AST _t) throws RecognitionException {
		TTAAST sub_program_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST sub_program_AST = null;
		
		AST __t26 = _t;
		TTAAST tmp44_AST = null;
		TTAAST tmp44_AST_in = null;
		tmp44_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp44_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp44_AST);
		ASTPair __currentAST26 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,SUB_PROGRAM);
		_t = _t.getFirstChild();
		TTAAST tmp45_AST = null;
		TTAAST tmp45_AST_in = null;
		tmp45_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp45_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp45_AST);
		match(_t,ID);
		_t = _t.getNextSibling();
		TTAAST tmp46_AST = null;
		TTAAST tmp46_AST_in = null;
		tmp46_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp46_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp46_AST);
		match(_t,ID);
		_t = _t.getNextSibling();
		TTAAST tmp47_AST = null;
		TTAAST tmp47_AST_in = null;
		tmp47_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp47_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp47_AST);
		match(_t,ID);
		_t = _t.getNextSibling();
		{
		_loop28:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
				line(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop28;
			}
			
		} while (true);
		}
		currentAST = __currentAST26;
		_t = __t26;
		_t = _t.getNextSibling();
		sub_program_AST = (TTAAST)currentAST.root;
		returnAST = sub_program_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies OVERLAY_DECL(ID) with its single required ID child.
	 */
	public final void overlay_decl(AST _t) throws RecognitionException {
		TTAAST overlay_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST overlay_decl_AST = null;
		
		AST __t84 = _t;
		TTAAST tmp48_AST = null;
		TTAAST tmp48_AST_in = null;
		tmp48_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp48_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp48_AST);
		ASTPair __currentAST84 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,OVERLAY_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp49_AST = null;
		TTAAST tmp49_AST_in = null;
		tmp49_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp49_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp49_AST);
		match(_t,ID);
		_t = _t.getNextSibling();
		currentAST = __currentAST84;
		_t = __t84;
		_t = _t.getNextSibling();
		overlay_decl_AST = (TTAAST)currentAST.root;
		returnAST = overlay_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies OVERLAY(ID line*) and recurses through line for its body, using the same _tokenSet_1
	 * stopping rule as file.
	 */
	public final void overlay(AST _t) throws RecognitionException {
		TTAAST overlay_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST overlay_AST = null;
		
		AST __t30 = _t;
		TTAAST tmp50_AST = null;
		TTAAST tmp50_AST_in = null;
		tmp50_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp50_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp50_AST);
		ASTPair __currentAST30 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,OVERLAY);
		_t = _t.getFirstChild();
		TTAAST tmp51_AST = null;
		TTAAST tmp51_AST_in = null;
		tmp51_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp51_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp51_AST);
		match(_t,ID);
		_t = _t.getNextSibling();
		{
		_loop32:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
				line(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop32;
			}
			
		} while (true);
		}
		currentAST = __currentAST30;
		_t = __t30;
		_t = _t.getNextSibling();
		overlay_AST = (TTAAST)currentAST.root;
		returnAST = overlay_AST;
		_retTree = _t;
	}
	
	/**
	 * Dispatches one definition item by type to define_generic, define_socket or define_export;
	 * any other type throws NoViableAltException. The chosen rule's copy is returned as the first
	 * and only child added to a fresh pair.
	 */
	public final void define_item(AST _t) throws RecognitionException {
		TTAAST define_item_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST define_item_AST = null;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case DEFINE_GENERIC:
		{
			define_generic(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			define_item_AST = (TTAAST)currentAST.root;
			break;
		}
		case DEFINE_SOCKET:
		{
			define_socket(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			define_item_AST = (TTAAST)currentAST.root;
			break;
		}
		case DEFINE_EXPORT:
		{
			define_export(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			define_item_AST = (TTAAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		returnAST = define_item_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies DEFINE_GENERIC(ID) with its single required ID child.
	 */
	public final void define_generic(AST _t) throws RecognitionException {
		TTAAST define_generic_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST define_generic_AST = null;
		
		AST __t43 = _t;
		TTAAST tmp52_AST = null;
		TTAAST tmp52_AST_in = null;
		tmp52_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp52_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp52_AST);
		ASTPair __currentAST43 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,DEFINE_GENERIC);
		_t = _t.getFirstChild();
		TTAAST tmp53_AST = null;
		TTAAST tmp53_AST_in = null;
		tmp53_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp53_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp53_AST);
		match(_t,ID);
		_t = _t.getNextSibling();
		currentAST = __currentAST43;
		_t = __t43;
		_t = _t.getNextSibling();
		define_generic_AST = (TTAAST)currentAST.root;
		returnAST = define_generic_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies DEFINE_SOCKET(ID constant constant constant); all three constants are required, and
	 * each call continues from the previous one's _retTree.
	 */
	public final void define_socket(AST _t) throws RecognitionException {
		TTAAST define_socket_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST define_socket_AST = null;
		
		AST __t45 = _t;
		TTAAST tmp54_AST = null;
		TTAAST tmp54_AST_in = null;
		tmp54_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp54_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp54_AST);
		ASTPair __currentAST45 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,DEFINE_SOCKET);
		_t = _t.getFirstChild();
		TTAAST tmp55_AST = null;
		TTAAST tmp55_AST_in = null;
		tmp55_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp55_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp55_AST);
		match(_t,ID);
		_t = _t.getNextSibling();
		constant(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		constant(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		constant(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		currentAST = __currentAST45;
		_t = __t45;
		_t = _t.getNextSibling();
		define_socket_AST = (TTAAST)currentAST.root;
		returnAST = define_socket_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies DEFINE_EXPORT(ID constant constant constant), the same shape as define_socket.
	 */
	public final void define_export(AST _t) throws RecognitionException {
		TTAAST define_export_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST define_export_AST = null;
		
		AST __t47 = _t;
		TTAAST tmp56_AST = null;
		TTAAST tmp56_AST_in = null;
		tmp56_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp56_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp56_AST);
		ASTPair __currentAST47 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,DEFINE_EXPORT);
		_t = _t.getFirstChild();
		TTAAST tmp57_AST = null;
		TTAAST tmp57_AST_in = null;
		tmp57_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp57_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp57_AST);
		match(_t,ID);
		_t = _t.getNextSibling();
		constant(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		constant(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		constant(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		currentAST = __currentAST47;
		_t = __t47;
		_t = _t.getNextSibling();
		define_export_AST = (TTAAST)currentAST.root;
		returnAST = define_export_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies a SOCKET_LIST holding one or more sockets. _cnt76 counts the sockets accepted so far:
	 * an empty list or a non-socket first child throws NoViableAltException, while after at least
	 * one socket a non-socket child simply ends the list.
	 */
	public final void socket_list(AST _t) throws RecognitionException {
		TTAAST socket_list_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST socket_list_AST = null;
		
		AST __t74 = _t;
		TTAAST tmp58_AST = null;
		TTAAST tmp58_AST_in = null;
		tmp58_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp58_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp58_AST);
		ASTPair __currentAST74 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,SOCKET_LIST);
		_t = _t.getFirstChild();
		int _cnt76=0;
		_loop76:
		do {
			if (_t==null) _t=ASTNULL;
			// Another range on token numbers, from SOCKET to IMMED_SOCKET, which depends on
			// SOCKET, UNBOUND_SOCKET and IMMED_SOCKET having adjacent values, as their adjacent
			// positions in the token-name table show.
			if (((_t.getType() >= SOCKET && _t.getType() <= IMMED_SOCKET))) {
				socket(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				// For a list with two SOCKET children, _cnt76 goes 0, 1, 2, and then the ASTNULL
				// node ends the loop because the count is at least one; for a list with no
				// children the count is still 0 on the first pass, so it throws.
				if ( _cnt76>=1 ) { break _loop76; } else {throw new NoViableAltException(_t);}
			}
			
			_cnt76++;
		} while (true);
		currentAST = __currentAST74;
		_t = __t74;
		_t = _t.getNextSibling();
		socket_list_AST = (TTAAST)currentAST.root;
		returnAST = socket_list_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies one socket in any of three shapes: SOCKET(FU_NAME PORT), UNBOUND_SOCKET(PORT) with no
	 * unit name, or IMMED_SOCKET(FU_NAME constant). Any other type throws NoViableAltException.
	 */
	public final void socket(AST _t) throws RecognitionException {
		TTAAST socket_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST socket_AST = null;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case SOCKET:
		{
			AST __t89 = _t;
			TTAAST tmp59_AST = null;
			TTAAST tmp59_AST_in = null;
			tmp59_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp59_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp59_AST);
			ASTPair __currentAST89 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,SOCKET);
			_t = _t.getFirstChild();
			TTAAST tmp60_AST = null;
			TTAAST tmp60_AST_in = null;
			tmp60_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp60_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp60_AST);
			match(_t,FU_NAME);
			_t = _t.getNextSibling();
			TTAAST tmp61_AST = null;
			TTAAST tmp61_AST_in = null;
			tmp61_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp61_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp61_AST);
			match(_t,PORT);
			_t = _t.getNextSibling();
			currentAST = __currentAST89;
			_t = __t89;
			_t = _t.getNextSibling();
			socket_AST = (TTAAST)currentAST.root;
			break;
		}
		case UNBOUND_SOCKET:
		{
			AST __t90 = _t;
			TTAAST tmp62_AST = null;
			TTAAST tmp62_AST_in = null;
			tmp62_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp62_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp62_AST);
			ASTPair __currentAST90 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,UNBOUND_SOCKET);
			_t = _t.getFirstChild();
			TTAAST tmp63_AST = null;
			TTAAST tmp63_AST_in = null;
			tmp63_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp63_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp63_AST);
			match(_t,PORT);
			_t = _t.getNextSibling();
			currentAST = __currentAST90;
			_t = __t90;
			_t = _t.getNextSibling();
			socket_AST = (TTAAST)currentAST.root;
			break;
		}
		// The immediate form carries a constant in place of a port, so its second child is handed
		// to constant rather than matched as PORT.
		case IMMED_SOCKET:
		{
			AST __t91 = _t;
			TTAAST tmp64_AST = null;
			TTAAST tmp64_AST_in = null;
			tmp64_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp64_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp64_AST);
			ASTPair __currentAST91 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,IMMED_SOCKET);
			_t = _t.getFirstChild();
			TTAAST tmp65_AST = null;
			TTAAST tmp65_AST_in = null;
			tmp65_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp65_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp65_AST);
			match(_t,FU_NAME);
			_t = _t.getNextSibling();
			constant(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST91;
			_t = __t91;
			_t = _t.getNextSibling();
			socket_AST = (TTAAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		returnAST = socket_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies CTRL(socket constant) but, unlike the mov, set and idle rules, makes no orderer
	 * calls. Its copy lands in the OP_PART subtree that op_decl later replaces with the orderer's
	 * parts.
	 */
	public final void ctrl_op(AST _t) throws RecognitionException {
		TTAAST ctrl_op_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST ctrl_op_AST = null;
		
		AST __t87 = _t;
		TTAAST tmp66_AST = null;
		TTAAST tmp66_AST_in = null;
		tmp66_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp66_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp66_AST);
		ASTPair __currentAST87 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,CTRL);
		_t = _t.getFirstChild();
		socket(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		constant(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		currentAST = __currentAST87;
		_t = __t87;
		_t = _t.getNextSibling();
		ctrl_op_AST = (TTAAST)currentAST.root;
		returnAST = ctrl_op_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies one literal node of any of the fourteen literal types and does not descend into it.
	 * constant, instruction_line and delta all use it; any other type throws NoViableAltException.
	 */
	public final void literalConstant(AST _t) throws RecognitionException {
		TTAAST literalConstant_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST literalConstant_AST = null;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case IntIntConst:
		{
			TTAAST tmp67_AST = null;
			TTAAST tmp67_AST_in = null;
			tmp67_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp67_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp67_AST);
			match(_t,IntIntConst);
			_t = _t.getNextSibling();
			break;
		}
		case IntOctalConst:
		{
			TTAAST tmp68_AST = null;
			TTAAST tmp68_AST_in = null;
			tmp68_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp68_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp68_AST);
			match(_t,IntOctalConst);
			_t = _t.getNextSibling();
			break;
		}
		case IntHexConst:
		{
			TTAAST tmp69_AST = null;
			TTAAST tmp69_AST_in = null;
			tmp69_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp69_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp69_AST);
			match(_t,IntHexConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongIntConst:
		{
			TTAAST tmp70_AST = null;
			TTAAST tmp70_AST_in = null;
			tmp70_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp70_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp70_AST);
			match(_t,LongIntConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongOctalConst:
		{
			TTAAST tmp71_AST = null;
			TTAAST tmp71_AST_in = null;
			tmp71_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp71_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp71_AST);
			match(_t,LongOctalConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongHexConst:
		{
			TTAAST tmp72_AST = null;
			TTAAST tmp72_AST_in = null;
			tmp72_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp72_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp72_AST);
			match(_t,LongHexConst);
			_t = _t.getNextSibling();
			break;
		}
		case UnsignedIntConst:
		{
			TTAAST tmp73_AST = null;
			TTAAST tmp73_AST_in = null;
			tmp73_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp73_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp73_AST);
			match(_t,UnsignedIntConst);
			_t = _t.getNextSibling();
			break;
		}
		case UnsignedOctalConst:
		{
			TTAAST tmp74_AST = null;
			TTAAST tmp74_AST_in = null;
			tmp74_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp74_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp74_AST);
			match(_t,UnsignedOctalConst);
			_t = _t.getNextSibling();
			break;
		}
		case UnsignedHexConst:
		{
			TTAAST tmp75_AST = null;
			TTAAST tmp75_AST_in = null;
			tmp75_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp75_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp75_AST);
			match(_t,UnsignedHexConst);
			_t = _t.getNextSibling();
			break;
		}
		case DoubleDoubleConst:
		{
			TTAAST tmp76_AST = null;
			TTAAST tmp76_AST_in = null;
			tmp76_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp76_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp76_AST);
			match(_t,DoubleDoubleConst);
			_t = _t.getNextSibling();
			break;
		}
		case FloatDoubleConst:
		{
			TTAAST tmp77_AST = null;
			TTAAST tmp77_AST_in = null;
			tmp77_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp77_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp77_AST);
			match(_t,FloatDoubleConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongDoubleConst:
		{
			TTAAST tmp78_AST = null;
			TTAAST tmp78_AST_in = null;
			tmp78_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp78_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp78_AST);
			match(_t,LongDoubleConst);
			_t = _t.getNextSibling();
			break;
		}
		case CharLiteral:
		{
			TTAAST tmp79_AST = null;
			TTAAST tmp79_AST_in = null;
			tmp79_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp79_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp79_AST);
			match(_t,CharLiteral);
			_t = _t.getNextSibling();
			break;
		}
		case StringLiteral:
		{
			TTAAST tmp80_AST = null;
			TTAAST tmp80_AST_in = null;
			tmp80_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp80_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp80_AST);
			match(_t,StringLiteral);
			_t = _t.getNextSibling();
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		literalConstant_AST = (TTAAST)currentAST.root;
		returnAST = literalConstant_AST;
		_retTree = _t;
	}
	
	/**
	 * Walks a SHORT_TRACE_FILE as pairs of lines. Each SHORT_TRACE_OP_LINE must be followed
	 * directly by a SHORT_TRACE_DELTA_LINE, because delta_line is called unconditionally after
	 * instruction_line and its match throws otherwise.
	 */
	public final void shorttracefile(AST _t) throws RecognitionException {
		TTAAST shorttracefile_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST shorttracefile_AST = null;
		
		AST __t97 = _t;
		TTAAST tmp81_AST = null;
		TTAAST tmp81_AST_in = null;
		tmp81_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp81_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp81_AST);
		ASTPair __currentAST97 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,SHORT_TRACE_FILE);
		_t = _t.getFirstChild();
		{
		_loop99:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==SHORT_TRACE_OP_LINE)) {
				// The operations inside an instruction line go through op, so mov, set and idle
				// operations here call the orderer's startOp, addWrite and endOp even though this
				// walk makes no startOpDecl call for them.
				instruction_line(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				delta_line(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop99;
			}
			
		} while (true);
		}
		currentAST = __currentAST97;
		_t = __t97;
		_t = _t.getNextSibling();
		shorttracefile_AST = (TTAAST)currentAST.root;
		returnAST = shorttracefile_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies SHORT_TRACE_OP_LINE(literal op*): one required literal first, then zero or more
	 * operations accepted while their type is in _tokenSet_0, the same stopping rule as op_part.
	 */
	public final void instruction_line(AST _t) throws RecognitionException {
		TTAAST instruction_line_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST instruction_line_AST = null;
		
		AST __t101 = _t;
		TTAAST tmp82_AST = null;
		TTAAST tmp82_AST_in = null;
		tmp82_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp82_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp82_AST);
		ASTPair __currentAST101 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,SHORT_TRACE_OP_LINE);
		_t = _t.getFirstChild();
		literalConstant(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		{
		_loop103:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_0.member(_t.getType()))) {
				op(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop103;
			}
			
		} while (true);
		}
		currentAST = __currentAST101;
		_t = __t101;
		_t = _t.getNextSibling();
		instruction_line_AST = (TTAAST)currentAST.root;
		returnAST = instruction_line_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies SHORT_TRACE_DELTA_LINE with zero or more SHORT_TRACE_DELTA children; the first child
	 * of another type ends the line, and it and any later children are skipped.
	 */
	public final void delta_line(AST _t) throws RecognitionException {
		TTAAST delta_line_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST delta_line_AST = null;
		
		AST __t105 = _t;
		TTAAST tmp83_AST = null;
		TTAAST tmp83_AST_in = null;
		tmp83_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp83_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp83_AST);
		ASTPair __currentAST105 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,SHORT_TRACE_DELTA_LINE);
		_t = _t.getFirstChild();
		{
		_loop107:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==SHORT_TRACE_DELTA)) {
				delta(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop107;
			}
			
		} while (true);
		}
		currentAST = __currentAST105;
		_t = __t105;
		_t = _t.getNextSibling();
		delta_line_AST = (TTAAST)currentAST.root;
		returnAST = delta_line_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies SHORT_TRACE_DELTA(SOCKET(FU_NAME PORT) literal). Only the full bound socket form is
	 * accepted here, not the unbound or immediate forms that socket allows.
	 */
	public final void delta(AST _t) throws RecognitionException {
		TTAAST delta_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST delta_AST = null;
		
		AST __t109 = _t;
		TTAAST tmp84_AST = null;
		TTAAST tmp84_AST_in = null;
		tmp84_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp84_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp84_AST);
		ASTPair __currentAST109 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,SHORT_TRACE_DELTA);
		_t = _t.getFirstChild();
		
		AST __t110 = _t;
		TTAAST tmp85_AST = null;
		TTAAST tmp85_AST_in = null;
		tmp85_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp85_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp85_AST);
		ASTPair __currentAST110 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,SOCKET);
		_t = _t.getFirstChild();
		TTAAST tmp86_AST = null;
		TTAAST tmp86_AST_in = null;
		tmp86_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp86_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp86_AST);
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp87_AST = null;
		TTAAST tmp87_AST_in = null;
		tmp87_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp87_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp87_AST);
		match(_t,PORT);
		_t = _t.getNextSibling();
		currentAST = __currentAST110;
		_t = __t110;
		_t = _t.getNextSibling();
		literalConstant(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		currentAST = __currentAST109;
		_t = __t109;
		_t = _t.getNextSibling();
		delta_AST = (TTAAST)currentAST.root;
		returnAST = delta_AST;
		_retTree = _t;
	}
	
	
	/**
	 * Indexed by token type number, so each name's position must equal its constant's value in the
	 * token-type interface. Error messages look names up by type, and the two range tests above
	 * rely on the same numbering.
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
	 * Builds the bit words for _tokenSet_0. BitSet.member(n) tests bit n mod 64 of word n/64, so a
	 * type of 70, for example, would be checked at bit 6 of word 1; this set decides which
	 * children op_part and instruction_line pass to op.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = new long[3];
		data[0]=422315544281088L;
		return data;
	}
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	/**
	 * Builds the bit words for _tokenSet_1, the set that decides which children file, sub_program
	 * and overlay pass to line.
	 */
	private static final long[] mk_tokenSet_1() {
		long[] data = new long[3];
		data[0]=143060618986787088L;
		return data;
	}
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	/**
	 * Builds the bit words for _tokenSet_2; its second word sets bits for types from 64 upward.
	 * machine_decl, fu_decl, field_decl and mux_decl use this set to decide which trailing
	 * children are passed to constant.
	 */
	private static final long[] mk_tokenSet_2() {
		long[] data = new long[4];
		data[0]=4611686027016273920L;
		data[1]=824633720832L;
		return data;
	}
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	
	}
