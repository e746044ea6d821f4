/*
 * Walks an assembler syntax tree of TTAAST nodes and builds a rewritten copy of it. The main
 * change is to moves whose source is an immediate or a label: each becomes a plain move plus a SET
 * that follows it. Each rule method matches one node kind at the input cursor _t and copies nodes
 * through astFactory into a local ASTPair. It hands back the subtree it built in returnAST and the
 * next unread input node in _retTree. file() is the entry point for program trees and
 * shorttracefile() for trace trees; both descend through the line, declaration and op rules down
 * to socket, constant and literalConstant. setProgram should run first, because mov_op queries the
 * machine model it supplies, and the label set it loads decides which names are retyped as
 * LABEL_REF.
 */
package com.torrazo.etc.tta.parse;

import antlr.ASTPair;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.ASTArray;
import antlr.collections.impl.BitSet;

import com.torrazo.etc.tta.Program;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.IMachine;
import com.torrazo.etc.tta.model.ISocketInstance;

import java.util.Set;

/**
 * Declared abstract, so only a subclass can be instantiated. Every switch and match in it compares
 * against type constants from the implemented TTAAsmGrammar_ImmedTokenTypes interface.
 */
public abstract class TTAAsmGrammar_Immed extends TreeParser
        implements TTAAsmGrammar_ImmedTokenTypes
        {

    /**
     * When true, mov_op prints a line to standard output as each move starts and another when it
     * rewrites an immediate or a label source. No other method reads this flag.
     */
    public boolean verbose=false;
    /**
     * Names treated as labels, compared with contains against node text in _labelRef, constant,
     * literalConstant and mov_op. It stays null until setProgram runs or a caller assigns it.
     * While it is null every label check is skipped, so no node is retyped to LABEL_REF and no
     * SOCKET source is rewritten.
     */
    public Set labelSet;

    /**
     * Gives _isSocket access to the machine model. _isSocket reads it without a null check, so a
     * walk that reaches a move with a SOCKET source needs it set first.
     */
    private Program _p;//set by setProgram


    /**
     * Stores the program and replaces labelSet with the program's parse label set, discarding any
     * set assigned directly before. Call it before walking: mov_op's SOCKET branch calls
     * _isSocket, which dereferences _p straight away.
     */
    public void setProgram(Program p) {
        _p = p;
        labelSet = _p.getParseLabelSet();
    }


    /**
     * Asks the machine model whether the named unit has a socket of that name. A missing machine,
     * an unknown unit or an unknown socket each gives false rather than an exception, because
     * every later lookup is skipped once an earlier one is null. In mov_op a false result is the
     * first condition for reading a SOCKET source's port as a label.
     */
    boolean _isSocket(String fuName, String socketName) {
        IMachine machine = _p.getMachine();
        IFUInstance fu = (machine==null) ? null : machine.getFU(fuName);
        ISocketInstance socket = (fu==null) ? null : fu.getSocket(socketName);
        return socket!=null;
    }

    /**
     * Retypes a node to LABEL_REF in place when labelSet exists and contains the node's text, and
     * otherwise leaves its type alone. mov_op applies it to the constant or port node it moves
     * into a new SET, just before building that SET.
     */
    private void _labelRef(AST constant) {
        constant.getType();
        boolean isLabel = labelSet!=null && labelSet.contains(constant.getText());
        if (!isLabel) return;
        constant.setType(LABEL_REF);
    }


/**
 * Installs the name table so that recognition errors built from token types can print readable
 * names instead of bare numbers.
 */
public TTAAsmGrammar_Immed() {
	tokenNames = _tokenNames;
}

	/**
	 * Copies a MOV subtree: first its destination socket, then its source. For an IMMED_SOCKET
	 * source, or a SOCKET source whose port text is a label and not a real socket, it replaces the
	 * copied source with a socket on port "q" of the same unit. It then links a new SET writing
	 * the value to port "value" of that unit right after the MOV copy. Example: MOV(dest,
	 * IMMED_SOCKET(FU_NAME imm, 5)) becomes MOV(dest, SOCKET(imm, q)) followed by SET(SOCKET(imm,
	 * value), 5).
	 */
	public final void mov_op(AST _t) throws RecognitionException {
		
		TTAAST mov_op_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST mov_op_AST = null;
		TTAAST dest_AST = null;
		
		TTAAST dest      = null,
		fun1=null, c1=null, fun1_AST=null, c1_AST=null,
		fun2=null, s2=null, l            =null,
		l_AST           =null, s2_AST           =null, fun2_AST=null;
		
		if (verbose) System.out.println("Starting on a MOV_OP");
		
		// Remembers the MOV input node. Once its children are consumed, the cursor can then jump
		// to the MOV's next sibling, however far the child rules advanced.
		AST __t2 = _t;
		TTAAST tmp1_AST = null;
		TTAAST tmp1_AST_in = null;
		tmp1_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp1_AST_in = (TTAAST)_t;
		// The MOV copy becomes the first node of this rule's output. The saved pair is the way
		// back to this level, and making the copy the root with no current child makes every later
		// addASTChild attach beneath it.
		astFactory.addASTChild(currentAST, tmp1_AST);
		ASTPair __currentAST2 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,MOV);
		_t = _t.getFirstChild();
		dest = (_t == ASTNULL) ? null : (TTAAST)_t;
		// The destination must be one of the three socket forms, or socket() throws. dest_AST has
		// to be taken from returnAST at once, because the next rule call resets returnAST to null.
		socket(_t);
		_t = _retTree;
		dest_AST = (TTAAST)returnAST;
		astFactory.addASTChild(currentAST, returnAST);
		
		// A MOV with only a destination leaves _t null. ASTNULL matches no case, so the walk ends
		// in the default NoViableAltException rather than a NullPointerException.
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType() ) {
		// Immediate source: a unit name followed by a constant. The IMMED_SOCKET copy added here
		// is cut out of the MOV copy again further down.
		case IMMED_SOCKET:
		{
			AST __t5 = _t;
			TTAAST tmp2_AST = null;
			TTAAST tmp2_AST_in = null;
			tmp2_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp2_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp2_AST);
			ASTPair __currentAST5 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,IMMED_SOCKET);
			_t = _t.getFirstChild();
			fun1 = (TTAAST)_t;
			TTAAST fun1_AST_in = null;
			fun1_AST = (TTAAST)astFactory.create(fun1);
			astFactory.addASTChild(currentAST, fun1_AST);
			match(_t,FU_NAME);
			_t = _t.getNextSibling();
			c1 = (_t == ASTNULL) ? null : (TTAAST)_t;
			// constant() already retypes an ID found in labelSet, so c1_AST may arrive as
			// LABEL_REF before _labelRef looks at it.
			constant(_t);
			_t = _retTree;
			c1_AST = (TTAAST)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			// Back at the MOV level, the pair's root is again the MOV copy. mov_op_AST therefore
			// names the MOV copy, and its last child is the IMMED_SOCKET copy.
			currentAST = __currentAST5;
			_t = __t5;
			_t = _t.getNextSibling();
			mov_op_AST = (TTAAST)currentAST.root;
			if (verbose) System.out.println("found IMMED_SOCKET ..");
			// Overwriting dest's sibling link detaches the IMMED_SOCKET copy from the MOV copy and
			// puts a plain socket on port "q" of the same unit in its place. From here on the
			// constant copy is reachable only through c1_AST.
			dest_AST.setNextSibling(
					(TTAAST)astFactory.make( (new ASTArray(3)).add((TTAAST)astFactory.create(SOCKET,"SOCKET")).add((TTAAST)astFactory.create(FU_NAME,fun1.getText())).add((TTAAST)astFactory.create(PORT,"q"))));
			// Runs before the SET is built, so the SET's value child already carries LABEL_REF
			// when its text is a label name.
			_labelRef(c1_AST);
			// The new SET has two children in the order set_op expects: a socket on port "value"
			// of the immediate's unit, then the constant copy that was detached from the
			// IMMED_SOCKET.
			TTAAST set_op= (TTAAST)
					astFactory.make( (new ASTArray(3)).add((TTAAST)astFactory.create(SET,"SET")).add((TTAAST)astFactory.make( (new ASTArray(3)).add((TTAAST)astFactory.create(SOCKET,"SOCKET")).add((TTAAST)astFactory.create(FU_NAME,fun1.getText())).add((TTAAST)astFactory.create(PORT,"value")))).add(c1_AST));
			TTAAST.assignDetails(set_op,fun1_AST);
			// Splicing keeps anything already after the MOV copy behind the SET, so the sibling
			// order becomes MOV, SET, then whatever followed before.
			set_op.setNextSibling(mov_op_AST.getNextSibling());
			mov_op_AST.setNextSibling(set_op);
			
			break;
		}
		// Unbound sources are copied as they stand. Only the PORT child is read, and no SET is
		// ever added for them.
		case UNBOUND_SOCKET:
		{
			AST __t6 = _t;
			TTAAST tmp3_AST = null;
			TTAAST tmp3_AST_in = null;
			tmp3_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp3_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp3_AST);
			ASTPair __currentAST6 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,UNBOUND_SOCKET);
			_t = _t.getFirstChild();
			TTAAST tmp4_AST = null;
			TTAAST tmp4_AST_in = null;
			tmp4_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp4_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp4_AST);
			match(_t,PORT);
			_t = _t.getNextSibling();
			currentAST = __currentAST6;
			_t = __t6;
			_t = _t.getNextSibling();
			break;
		}
		// A plain socket source is first copied unchanged; only afterwards is its port text
		// checked against the machine and the label set.
		case SOCKET:
		{
			AST __t4 = _t;
			s2 = (_t == ASTNULL) ? null :(TTAAST)_t;
			TTAAST s2_AST_in = null;
			s2_AST = (TTAAST)astFactory.create(s2);
			astFactory.addASTChild(currentAST, s2_AST);
			ASTPair __currentAST4 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,SOCKET);
			_t = _t.getFirstChild();
			fun2 = (TTAAST)_t;
			TTAAST fun2_AST_in = null;
			fun2_AST = (TTAAST)astFactory.create(fun2);
			astFactory.addASTChild(currentAST, fun2_AST);
			match(_t,FU_NAME);
			_t = _t.getNextSibling();
			l = (TTAAST)_t;
			TTAAST l_AST_in = null;
			l_AST = (TTAAST)astFactory.create(l);
			astFactory.addASTChild(currentAST, l_AST);
			match(_t,PORT);
			_t = _t.getNextSibling();
			currentAST = __currentAST4;
			_t = __t4;
			_t = _t.getNextSibling();
			mov_op_AST = (TTAAST)currentAST.root;
			
			// Example: SOCKET(FU_NAME u, PORT L), where the machine has no socket L on u and
			// labelSet contains "L", becomes SOCKET(u, q) plus SET(SOCKET(u, value), L). A real
			// socket wins over a label of the same name. _isSocket runs even when labelSet is
			// null, so _p must already be set.
			boolean isSocket = _isSocket(fun2_AST.getText(),l_AST.getText());
			if (labelSet!=null && !isSocket && labelSet.contains(l_AST.getText())) {
				if (verbose) System.out.println("found LABEL_REF usage ..");
				// Same splice as in the immediate case: the copied SOCKET is unlinked from dest
				// and a socket on port "q" of the same unit takes its place.
				dest_AST.setNextSibling(
						(TTAAST)astFactory.make( (new ASTArray(3)).add((TTAAST)astFactory.create(SOCKET,"SOCKET")).add((TTAAST)astFactory.create(FU_NAME,fun2.getText())).add((TTAAST)astFactory.create(PORT,"q"))));
				// l_AST started as a PORT node. The test above has already proven that labelSet
				// contains its text, so this call always turns it into LABEL_REF before it becomes
				// the SET's value.
				_labelRef(l_AST);
				TTAAST set_op= (TTAAST)
						astFactory.make( (new ASTArray(3)).add((TTAAST)astFactory.create(SET,"SET")).add((TTAAST)astFactory.make( (new ASTArray(3)).add((TTAAST)astFactory.create(SOCKET,"SOCKET")).add((TTAAST)astFactory.create(FU_NAME,fun2.getText())).add((TTAAST)astFactory.create(PORT,"value")))).add(l_AST));
				TTAAST.assignDetails(set_op,fun2_AST);
				// The SET is linked after the MOV copy while keeping the MOV's old next sibling
				// behind it, exactly as in the immediate branch.
				set_op.setNextSibling(mov_op_AST.getNextSibling());
				
				mov_op_AST.setNextSibling(set_op);
			}
			
			break;
		}
		default:
		{
			// Any other source kind stops the walk here.
			throw new NoViableAltException(_t);
		}
		}
		// Returns to the caller's level. returnAST is the MOV copy, whose sibling chain may now
		// include the new SET, and _retTree is the input node after the MOV.
		currentAST = __currentAST2;
		_t = __t2;
		_t = _t.getNextSibling();
		mov_op_AST = (TTAAST)currentAST.root;
		returnAST = mov_op_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies one of three socket forms without changing them. SOCKET has a unit name and port,
	 * UNBOUND_SOCKET has only a port, and IMMED_SOCKET has a unit name and a constant. Unlike
	 * mov_op it never rewrites, so immediates under ctrl, set, idle, data-trigger and socket-list
	 * nodes stay IMMED_SOCKET. Children after the expected ones are skipped silently, because the
	 * cursor jumps to the saved node's next sibling.
	 */
	public final void socket(AST _t) throws RecognitionException {
		
		TTAAST socket_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST socket_AST = null;
		
		// A missing node becomes ASTNULL so the switch reaches the default and throws
		// NoViableAltException.
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType() ) {
		case SOCKET:
		{
			AST __t93 = _t;
			TTAAST tmp5_AST = null;
			TTAAST tmp5_AST_in = null;
			tmp5_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp5_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp5_AST);
			ASTPair __currentAST93 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,SOCKET);
			_t = _t.getFirstChild();
			TTAAST tmp6_AST = null;
			TTAAST tmp6_AST_in = null;
			tmp6_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp6_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp6_AST);
			match(_t,FU_NAME);
			_t = _t.getNextSibling();
			TTAAST tmp7_AST = null;
			TTAAST tmp7_AST_in = null;
			tmp7_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp7_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp7_AST);
			match(_t,PORT);
			_t = _t.getNextSibling();
			currentAST = __currentAST93;
			_t = __t93;
			_t = _t.getNextSibling();
			socket_AST = (TTAAST)currentAST.root;
			break;
		}
		case UNBOUND_SOCKET:
		{
			AST __t94 = _t;
			TTAAST tmp8_AST = null;
			TTAAST tmp8_AST_in = null;
			tmp8_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp8_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp8_AST);
			ASTPair __currentAST94 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,UNBOUND_SOCKET);
			_t = _t.getFirstChild();
			TTAAST tmp9_AST = null;
			TTAAST tmp9_AST_in = null;
			tmp9_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp9_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp9_AST);
			match(_t,PORT);
			_t = _t.getNextSibling();
			currentAST = __currentAST94;
			_t = __t94;
			_t = _t.getNextSibling();
			socket_AST = (TTAAST)currentAST.root;
			break;
		}
		case IMMED_SOCKET:
		{
			AST __t95 = _t;
			TTAAST tmp10_AST = null;
			TTAAST tmp10_AST_in = null;
			tmp10_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp10_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp10_AST);
			ASTPair __currentAST95 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,IMMED_SOCKET);
			_t = _t.getFirstChild();
			TTAAST tmp11_AST = null;
			TTAAST tmp11_AST_in = null;
			tmp11_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp11_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp11_AST);
			match(_t,FU_NAME);
			_t = _t.getNextSibling();
			// The immediate's value still passes through constant(), so an ID naming a label is
			// retyped to LABEL_REF even though no SET is created.
			constant(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST95;
			_t = __t95;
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
	 * Accepts a literal, an existing LABEL_REF, or an ID. An ID whose text is in labelSet comes
	 * out as LABEL_REF; other IDs stay ID. Example: with labelSet holding "loop", ID "loop" is
	 * copied as LABEL_REF "loop" and ID "x" as ID "x". Only the copy is retyped, and the input
	 * node keeps its type.
	 */
	public final void constant(AST _t) throws RecognitionException {
		
		TTAAST constant_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST constant_AST = null;
		TTAAST i1=null, i1_AST=null;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType() ) {
		// Every literal kind is handed to literalConstant. This list and literalConstant's own
		// cases must stay in step, or a listed kind would fail one level down.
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
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case LABEL_REF:
		{
			TTAAST tmp12_AST = null;
			TTAAST tmp12_AST_in = null;
			tmp12_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp12_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp12_AST);
			match(_t,LABEL_REF);
			_t = _t.getNextSibling();
			break;
		}
		case ID:
		{
			i1 = (TTAAST)_t;
			TTAAST i1_AST_in = null;
			i1_AST = (TTAAST)astFactory.create(i1);
			astFactory.addASTChild(currentAST, i1_AST);
			match(_t,ID);
			_t = _t.getNextSibling();
			// The label test runs after match and changes only the copied node.
			if (labelSet!=null && labelSet.contains(i1_AST.getText())) {
				i1_AST.setType(LABEL_REF);
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		// No descent happens here, so the one copied node is both the root and the result.
		constant_AST = (TTAAST)currentAST.root;
		returnAST = constant_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies one numeric, character or string literal node. Character and string literals whose
	 * stored text is in labelSet become LABEL_REF; the numeric kinds never consult labelSet and
	 * are copied with their type unchanged.
	 */
	public final void literalConstant(AST _t) throws RecognitionException {
		
		TTAAST literalConstant_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST literalConstant_AST = null;
		TTAAST cl=null, cl_AST=null;
		TTAAST sl=null, sl_AST=null;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType() ) {
		case IntOctalConst:
		{
			TTAAST tmp13_AST = null;
			TTAAST tmp13_AST_in = null;
			tmp13_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp13_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp13_AST);
			match(_t,IntOctalConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongOctalConst:
		{
			TTAAST tmp14_AST = null;
			TTAAST tmp14_AST_in = null;
			tmp14_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp14_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp14_AST);
			match(_t,LongOctalConst);
			_t = _t.getNextSibling();
			break;
		}
		case UnsignedOctalConst:
		{
			TTAAST tmp15_AST = null;
			TTAAST tmp15_AST_in = null;
			tmp15_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp15_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp15_AST);
			match(_t,UnsignedOctalConst);
			_t = _t.getNextSibling();
			break;
		}
		case IntIntConst:
		{
			TTAAST tmp16_AST = null;
			TTAAST tmp16_AST_in = null;
			tmp16_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp16_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp16_AST);
			match(_t,IntIntConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongIntConst:
		{
			TTAAST tmp17_AST = null;
			TTAAST tmp17_AST_in = null;
			tmp17_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp17_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp17_AST);
			match(_t,LongIntConst);
			_t = _t.getNextSibling();
			break;
		}
		case UnsignedIntConst:
		{
			TTAAST tmp18_AST = null;
			TTAAST tmp18_AST_in = null;
			tmp18_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp18_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp18_AST);
			match(_t,UnsignedIntConst);
			_t = _t.getNextSibling();
			break;
		}
		case IntHexConst:
		{
			TTAAST tmp19_AST = null;
			TTAAST tmp19_AST_in = null;
			tmp19_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp19_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp19_AST);
			match(_t,IntHexConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongHexConst:
		{
			TTAAST tmp20_AST = null;
			TTAAST tmp20_AST_in = null;
			tmp20_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp20_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp20_AST);
			match(_t,LongHexConst);
			_t = _t.getNextSibling();
			break;
		}
		case UnsignedHexConst:
		{
			TTAAST tmp21_AST = null;
			TTAAST tmp21_AST_in = null;
			tmp21_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp21_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp21_AST);
			match(_t,UnsignedHexConst);
			_t = _t.getNextSibling();
			break;
		}
		case FloatDoubleConst:
		{
			TTAAST tmp22_AST = null;
			TTAAST tmp22_AST_in = null;
			tmp22_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp22_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp22_AST);
			match(_t,FloatDoubleConst);
			_t = _t.getNextSibling();
			break;
		}
		case DoubleDoubleConst:
		{
			TTAAST tmp23_AST = null;
			TTAAST tmp23_AST_in = null;
			tmp23_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp23_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp23_AST);
			match(_t,DoubleDoubleConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongDoubleConst:
		{
			TTAAST tmp24_AST = null;
			TTAAST tmp24_AST_in = null;
			tmp24_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp24_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp24_AST);
			match(_t,LongDoubleConst);
			_t = _t.getNextSibling();
			break;
		}
		case CharLiteral:
		{
			cl = (TTAAST)_t;
			TTAAST cl_AST_in = null;
			cl_AST = (TTAAST)astFactory.create(cl);
			astFactory.addASTChild(currentAST, cl_AST);
			match(_t,CharLiteral);
			_t = _t.getNextSibling();
			// The text is compared exactly as stored in the copied node, with no trimming or case
			// folding.
			if (labelSet!=null && labelSet.contains(cl_AST.getText())) {
				cl_AST.setType(LABEL_REF);
			}
			break;
		}
		case StringLiteral:
		{
			sl = (TTAAST)_t;
			TTAAST sl_AST_in = null;
			sl_AST = (TTAAST)astFactory.create(sl);
			astFactory.addASTChild(currentAST, sl_AST);
			match(_t,StringLiteral);
			_t = _t.getNextSibling();
			if (labelSet!=null && labelSet.contains(sl_AST.getText())) {
				sl_AST.setType(LABEL_REF);
			}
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
	 * Entry rule for a program tree. It copies the FILE root, then copies children one line at a
	 * time while the next child's type is in _tokenSet_0. At the first child outside that set the
	 * loop stops without an error, and that child and any after it are neither visited nor copied.
	 */
	public final void file(AST _t) throws RecognitionException {
		
		TTAAST file_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST file_AST = null;
		
		AST __t12 = _t;
		TTAAST tmp25_AST = null;
		TTAAST tmp25_AST_in = null;
		tmp25_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp25_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp25_AST);
		// This is the descent pattern used throughout. The copied parent pair is the way back; the
		// FILE copy becomes the root with no current child, so later additions land underneath it;
		// restoring the pair after the loop returns to the level above.
		ASTPair __currentAST12 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,FILE);
		_t = _t.getFirstChild();
		{
			_loop14:
				do {
					if (_t==null) _t=ASTNULL;
					// Membership in _tokenSet_0 alone decides whether another line follows; an
					// empty FILE ends here at once with ASTNULL.
					if ((_tokenSet_0.member(_t.getType()))) {
						line(_t);
						_t = _retTree;
						astFactory.addASTChild(currentAST, returnAST);
					}
					else {
						break _loop14;
					}
					
				} while (true);
			}
			// The cursor jumps to FILE's own next sibling. returnAST is the FILE copy with all
			// copied lines as its children.
			currentAST = __currentAST12;
			_t = __t12;
			_t = _t.getNextSibling();
			file_AST = (TTAAST)currentAST.root;
			returnAST = file_AST;
			_retTree = _t;
		}
		
	/**
	 * Dispatches on the node type to one declaration, block, overlay or sub-program rule. It adds
	 * no node of its own, so its result is exactly the subtree the chosen rule built. A type
	 * without a case throws NoViableAltException.
	 */
	public final void line(AST _t) throws RecognitionException {
		
		TTAAST line_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST line_AST = null;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType() ) {
		case BASIC_BLOCK:
		{
			basic_block(_t);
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
		case OP_DECL:
		{
			op_decl(_t);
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
		case SUB_PROGRAM:
		{
			// sub_program and overlay call back into line for their bodies, so the nesting of the
			// output follows the nesting of the input.
			sub_program(_t);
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
		case OVERLAY:
		{
			overlay(_t);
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
		case MACHINE_DECL:
		{
			machine_decl(_t);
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
	 * Copies MACHINE_DECL with a unit name, a type name, then constants for as long as the next
	 * type is in _tokenSet_1. The constants pass through constant(), so a parameter naming a label
	 * comes out as LABEL_REF.
	 */
	public final void machine_decl(AST _t) throws RecognitionException {
		
		TTAAST machine_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST machine_decl_AST = null;
		
		AST __t49 = _t;
		TTAAST tmp26_AST = null;
		TTAAST tmp26_AST_in = null;
		tmp26_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp26_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp26_AST);
		ASTPair __currentAST49 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,MACHINE_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp27_AST = null;
		TTAAST tmp27_AST_in = null;
		tmp27_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp27_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp27_AST);
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp28_AST = null;
		TTAAST tmp28_AST_in = null;
		tmp28_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp28_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp28_AST);
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
			_loop51:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_tokenSet_1.member(_t.getType()))) {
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
			machine_decl_AST = (TTAAST)currentAST.root;
			returnAST = machine_decl_AST;
			_retTree = _t;
		}
		
	/**
	 * Expects exactly TB_ENTITY followed by TB_FILENAME. If either is missing or they are swapped,
	 * match throws a RecognitionException.
	 */
	public final void testbench_decl(AST _t) throws RecognitionException {
		
		TTAAST testbench_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST testbench_decl_AST = null;
		
		AST __t53 = _t;
		TTAAST tmp76_AST = null;
		TTAAST tmp76_AST_in = null;
		tmp76_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp76_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp76_AST);
		ASTPair __currentAST53 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,TESTBENCH_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp77_AST = null;
		TTAAST tmp77_AST_in = null;
		tmp77_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp77_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp77_AST);
		match(_t,TB_ENTITY);
		_t = _t.getNextSibling();
		TTAAST tmp78_AST = null;
		TTAAST tmp78_AST_in = null;
		tmp78_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp78_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp78_AST);
		match(_t,TB_FILENAME);
		_t = _t.getNextSibling();
		currentAST = __currentAST53;
		_t = __t53;
		_t = _t.getNextSibling();
		testbench_decl_AST = (TTAAST)currentAST.root;
		returnAST = testbench_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies DEFINE_DECL with a type name, then define items for as long as the child's type lies
	 * between DEFINE_SOCKET and DEFINE_EXPORT inclusive.
	 */
	public final void define_decl(AST _t) throws RecognitionException {
		
		TTAAST define_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST define_decl_AST = null;
		
		AST __t30 = _t;
		TTAAST tmp79_AST = null;
		TTAAST tmp79_AST_in = null;
		tmp79_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp79_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp79_AST);
		ASTPair __currentAST30 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,DEFINE_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp80_AST = null;
		TTAAST tmp80_AST_in = null;
		tmp80_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp80_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp80_AST);
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
			_loop32:
				do {
					if (_t==null) _t=ASTNULL;
					// The range test depends on the define kinds having contiguous type numbers,
					// the same kinds that define_item dispatches on. A define kind numbered
					// outside this range would end the loop instead of being copied.
					if (((_t.getType() >= DEFINE_SOCKET && _t.getType() <= DEFINE_EXPORT))) {
						define_item(_t);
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
			define_decl_AST = (TTAAST)currentAST.root;
			returnAST = define_decl_AST;
			_retTree = _t;
		}
		
	/**
	 * Same shape as machine_decl: unit name, type name, then zero or more constants selected by
	 * _tokenSet_1, each copied in order under the FU_DECL copy.
	 */
	public final void fu_decl(AST _t) throws RecognitionException {
		
		TTAAST fu_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST fu_decl_AST = null;
		
		AST __t41 = _t;
		TTAAST tmp81_AST = null;
		TTAAST tmp81_AST_in = null;
		tmp81_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp81_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp81_AST);
		ASTPair __currentAST41 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,FU_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp82_AST = null;
		TTAAST tmp82_AST_in = null;
		tmp82_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp82_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp82_AST);
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp83_AST = null;
		TTAAST tmp83_AST_in = null;
		tmp83_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp83_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp83_AST);
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
			_loop43:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_tokenSet_1.member(_t.getType()))) {
						constant(_t);
						_t = _retTree;
						astFactory.addASTChild(currentAST, returnAST);
					}
					else {
						break _loop43;
					}
					
				} while (true);
			}
			currentAST = __currentAST41;
			_t = __t41;
			_t = _t.getNextSibling();
			fu_decl_AST = (TTAAST)currentAST.root;
			returnAST = fu_decl_AST;
			_retTree = _t;
		}
		
	/**
	 * Same layout again for fields: name, type, then constants while _tokenSet_1 matches. A
	 * constant that is a known label name is retyped in the copy.
	 */
	public final void field_decl(AST _t) throws RecognitionException {
		
		TTAAST field_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST field_decl_AST = null;
		
		AST __t45 = _t;
		TTAAST tmp29_AST = null;
		TTAAST tmp29_AST_in = null;
		tmp29_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp29_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp29_AST);
		ASTPair __currentAST45 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,FIELD_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp30_AST = null;
		TTAAST tmp30_AST_in = null;
		tmp30_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp30_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp30_AST);
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp31_AST = null;
		TTAAST tmp31_AST_in = null;
		tmp31_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp31_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp31_AST);
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
			_loop47:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_tokenSet_1.member(_t.getType()))) {
						constant(_t);
						_t = _retTree;
						astFactory.addASTChild(currentAST, returnAST);
					}
					else {
						break _loop47;
					}
					
				} while (true);
			}
			currentAST = __currentAST45;
			_t = __t45;
			_t = _t.getNextSibling();
			field_decl_AST = (TTAAST)currentAST.root;
			returnAST = field_decl_AST;
			_retTree = _t;
		}
		
	/**
	 * Mux declarations follow the same name, type and constants pattern; the constant loop may run
	 * zero times, leaving only the two name nodes.
	 */
	public final void mux_decl(AST _t) throws RecognitionException {
		
		TTAAST mux_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST mux_decl_AST = null;
		
		AST __t55 = _t;
		TTAAST tmp32_AST = null;
		TTAAST tmp32_AST_in = null;
		tmp32_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp32_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp32_AST);
		ASTPair __currentAST55 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,MUX_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp33_AST = null;
		TTAAST tmp33_AST_in = null;
		tmp33_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp33_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp33_AST);
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp34_AST = null;
		TTAAST tmp34_AST_in = null;
		tmp34_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp34_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp34_AST);
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
			_loop57:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_tokenSet_1.member(_t.getType()))) {
						constant(_t);
						_t = _retTree;
						astFactory.addASTChild(currentAST, returnAST);
					}
					else {
						break _loop57;
					}
					
				} while (true);
			}
			currentAST = __currentAST55;
			_t = __t55;
			_t = _t.getNextSibling();
			mux_decl_AST = (TTAAST)currentAST.root;
			returnAST = mux_decl_AST;
			_retTree = _t;
		}
		
	/**
	 * Expects a PORT and then exactly one socket of any form. Because socket() does the copying,
	 * an immediate here is kept as IMMED_SOCKET and gets no SET.
	 */
	public final void data_trigger_decl(AST _t) throws RecognitionException {
		
		TTAAST data_trigger_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST data_trigger_decl_AST = null;
		
		AST __t64 = _t;
		TTAAST tmp35_AST = null;
		TTAAST tmp35_AST_in = null;
		tmp35_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp35_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp35_AST);
		ASTPair __currentAST64 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,DATA_TRIGGER_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp36_AST = null;
		TTAAST tmp36_AST_in = null;
		tmp36_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp36_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp36_AST);
		match(_t,PORT);
		_t = _t.getNextSibling();
		socket(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		currentAST = __currentAST64;
		_t = __t64;
		_t = _t.getNextSibling();
		data_trigger_decl_AST = (TTAAST)currentAST.root;
		returnAST = data_trigger_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies a transport declaration: an optional ID, then exactly two socket lists. Missing lists
	 * make socket_list's match throw.
	 */
	public final void transport_decl(AST _t) throws RecognitionException {
		
		TTAAST transport_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST transport_decl_AST = null;
		
		AST __t59 = _t;
		TTAAST tmp37_AST = null;
		TTAAST tmp37_AST_in = null;
		tmp37_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp37_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp37_AST);
		ASTPair __currentAST59 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,TRANSPORT_DECL);
		_t = _t.getFirstChild();
		
		if (_t==null) _t=ASTNULL;
		// When the first child is already SOCKET_LIST, no name is consumed and the cursor stays
		// put, so both forms reach the same two socket_list calls. Any other first child throws.
		switch ( _t.getType() ) {
		case ID:
		{
			TTAAST tmp38_AST = null;
			TTAAST tmp38_AST_in = null;
			tmp38_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp38_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp38_AST);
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
		socket_list(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		socket_list(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		currentAST = __currentAST59;
		_t = __t59;
		_t = _t.getNextSibling();
		transport_decl_AST = (TTAAST)currentAST.root;
		returnAST = transport_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * A control declaration holds exactly one socket list, and that list needs at least one
	 * socket.
	 */
	public final void control_decl(AST _t) throws RecognitionException {
		
		TTAAST control_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST control_decl_AST = null;
		
		AST __t62 = _t;
		TTAAST tmp39_AST = null;
		TTAAST tmp39_AST_in = null;
		tmp39_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp39_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp39_AST);
		ASTPair __currentAST62 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,CTRL_DECL);
		_t = _t.getFirstChild();
		socket_list(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		currentAST = __currentAST62;
		_t = __t62;
		_t = _t.getNextSibling();
		control_decl_AST = (TTAAST)currentAST.root;
		returnAST = control_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies OP_DECL and its OP_PART children. With none, the result is a bare OP_DECL copy, and
	 * any non-OP_PART child ends the loop and is skipped.
	 */
	public final void op_decl(AST _t) throws RecognitionException {
		
		TTAAST op_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST op_decl_AST = null;
		
		AST __t70 = _t;
		TTAAST tmp40_AST = null;
		TTAAST tmp40_AST_in = null;
		tmp40_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp40_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp40_AST);
		ASTPair __currentAST70 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,OP_DECL);
		_t = _t.getFirstChild();
		{
			_loop72:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==OP_PART)) {
						op_part(_t);
						_t = _retTree;
						astFactory.addASTChild(currentAST, returnAST);
					}
					else {
						break _loop72;
					}
					
				} while (true);
			}
			currentAST = __currentAST70;
			_t = __t70;
			_t = _t.getNextSibling();
			op_decl_AST = (TTAAST)currentAST.root;
			returnAST = op_decl_AST;
			_retTree = _t;
		}
		
	/**
	 * Copies BLOCK_LABEL with its one ID. The ID is taken as is and never checked against
	 * labelSet.
	 */
	public final void label_decl(AST _t) throws RecognitionException {
		
		TTAAST label_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST label_decl_AST = null;
		
		AST __t78 = _t;
		TTAAST tmp41_AST = null;
		TTAAST tmp41_AST_in = null;
		tmp41_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp41_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp41_AST);
		ASTPair __currentAST78 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,BLOCK_LABEL);
		_t = _t.getFirstChild();
		TTAAST tmp42_AST = null;
		TTAAST tmp42_AST_in = null;
		tmp42_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp42_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp42_AST);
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
	 * Expects exactly three IDs under START_SUB_DECL, matched in order. Fewer make match throw;
	 * extra ones are skipped.
	 */
	public final void start_sub_decl(AST _t) throws RecognitionException {
		
		TTAAST start_sub_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST start_sub_decl_AST = null;
		
		AST __t80 = _t;
		TTAAST tmp43_AST = null;
		TTAAST tmp43_AST_in = null;
		tmp43_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp43_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp43_AST);
		ASTPair __currentAST80 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,START_SUB_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp44_AST = null;
		TTAAST tmp44_AST_in = null;
		tmp44_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp44_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp44_AST);
		match(_t,ID);
		_t = _t.getNextSibling();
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
		currentAST = __currentAST80;
		_t = __t80;
		_t = _t.getNextSibling();
		start_sub_decl_AST = (TTAAST)currentAST.root;
		returnAST = start_sub_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies END_SUB_DECL with its single ID.
	 */
	public final void end_sub_decl(AST _t) throws RecognitionException {
		
		TTAAST end_sub_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST end_sub_decl_AST = null;
		
		AST __t82 = _t;
		TTAAST tmp47_AST = null;
		TTAAST tmp47_AST_in = null;
		tmp47_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp47_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp47_AST);
		ASTPair __currentAST82 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,END_SUB_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp48_AST = null;
		TTAAST tmp48_AST_in = null;
		tmp48_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp48_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp48_AST);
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
	 * A basic block must start with its label: label_decl's match throws if the first child is not
	 * BLOCK_LABEL. After the label come zero or more OP_DECL children.
	 */
	public final void basic_block(AST _t) throws RecognitionException {
		
		TTAAST basic_block_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST basic_block_AST = null;
		
		AST __t26 = _t;
		TTAAST tmp49_AST = null;
		TTAAST tmp49_AST_in = null;
		tmp49_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp49_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp49_AST);
		ASTPair __currentAST26 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,BASIC_BLOCK);
		_t = _t.getFirstChild();
		label_decl(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		{
			_loop28:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==OP_DECL)) {
						op_decl(_t);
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
			basic_block_AST = (TTAAST)currentAST.root;
			returnAST = basic_block_AST;
			_retTree = _t;
		}
		
	/**
	 * Copies SUB_PROGRAM: three IDs, then nested lines selected by the same _tokenSet_0 test that
	 * file() uses.
	 */
	public final void sub_program(AST _t) throws RecognitionException {
		
		TTAAST sub_program_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST sub_program_AST = null;
		
		AST __t18 = _t;
		TTAAST tmp50_AST = null;
		TTAAST tmp50_AST_in = null;
		tmp50_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp50_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp50_AST);
		ASTPair __currentAST18 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,SUB_PROGRAM);
		_t = _t.getFirstChild();
		TTAAST tmp51_AST = null;
		TTAAST tmp51_AST_in = null;
		tmp51_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp51_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp51_AST);
		match(_t,ID);
		_t = _t.getNextSibling();
		TTAAST tmp52_AST = null;
		TTAAST tmp52_AST_in = null;
		tmp52_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp52_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp52_AST);
		match(_t,ID);
		_t = _t.getNextSibling();
		TTAAST tmp53_AST = null;
		TTAAST tmp53_AST_in = null;
		tmp53_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp53_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp53_AST);
		match(_t,ID);
		_t = _t.getNextSibling();
		{
			_loop20:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_tokenSet_0.member(_t.getType()))) {
						line(_t);
						_t = _retTree;
						astFactory.addASTChild(currentAST, returnAST);
					}
					else {
						break _loop20;
					}
					
				} while (true);
			}
			currentAST = __currentAST18;
			_t = __t18;
			_t = _t.getNextSibling();
			sub_program_AST = (TTAAST)currentAST.root;
			returnAST = sub_program_AST;
			_retTree = _t;
		}
		
	/**
	 * Copies OVERLAY_DECL with its one ID.
	 */
	public final void overlay_decl(AST _t) throws RecognitionException {
		
		TTAAST overlay_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST overlay_decl_AST = null;
		
		AST __t84 = _t;
		TTAAST tmp54_AST = null;
		TTAAST tmp54_AST_in = null;
		tmp54_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp54_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp54_AST);
		ASTPair __currentAST84 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,OVERLAY_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp55_AST = null;
		TTAAST tmp55_AST_in = null;
		tmp55_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp55_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp55_AST);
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
	 * Copies OVERLAY: one ID naming it, then nested lines until a child outside _tokenSet_0
	 * appears.
	 */
	public final void overlay(AST _t) throws RecognitionException {
		
		TTAAST overlay_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST overlay_AST = null;
		
		AST __t22 = _t;
		TTAAST tmp56_AST = null;
		TTAAST tmp56_AST_in = null;
		tmp56_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp56_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp56_AST);
		ASTPair __currentAST22 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,OVERLAY);
		_t = _t.getFirstChild();
		TTAAST tmp57_AST = null;
		TTAAST tmp57_AST_in = null;
		tmp57_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp57_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp57_AST);
		match(_t,ID);
		_t = _t.getNextSibling();
		{
			_loop24:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_tokenSet_0.member(_t.getType()))) {
						line(_t);
						_t = _retTree;
						astFactory.addASTChild(currentAST, returnAST);
					}
					else {
						break _loop24;
					}
					
				} while (true);
			}
			currentAST = __currentAST22;
			_t = __t22;
			_t = _t.getNextSibling();
			overlay_AST = (TTAAST)currentAST.root;
			returnAST = overlay_AST;
			_retTree = _t;
		}
		
	/**
	 * Dispatches to one of the three define rules and passes on that rule's result unchanged. Any
	 * other type throws, though define_decl only calls it for types inside the define range.
	 */
	public final void define_item(AST _t) throws RecognitionException {
		
		TTAAST define_item_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST define_item_AST = null;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType() ) {
		case DEFINE_SOCKET:
		{
			define_socket(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			define_item_AST = (TTAAST)currentAST.root;
			break;
		}
		case DEFINE_GENERIC:
		{
			define_generic(_t);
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
	 * Copies DEFINE_GENERIC with its single ID.
	 */
	public final void define_generic(AST _t) throws RecognitionException {
		
		TTAAST define_generic_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST define_generic_AST = null;
		
		AST __t35 = _t;
		TTAAST tmp58_AST = null;
		TTAAST tmp58_AST_in = null;
		tmp58_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp58_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp58_AST);
		ASTPair __currentAST35 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,DEFINE_GENERIC);
		_t = _t.getFirstChild();
		TTAAST tmp59_AST = null;
		TTAAST tmp59_AST_in = null;
		tmp59_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp59_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp59_AST);
		match(_t,ID);
		_t = _t.getNextSibling();
		currentAST = __currentAST35;
		_t = __t35;
		_t = _t.getNextSibling();
		define_generic_AST = (TTAAST)currentAST.root;
		returnAST = define_generic_AST;
		_retTree = _t;
	}
	
	/**
	 * Expects an ID and then exactly three constants. If fewer are present, constant() meets
	 * ASTNULL and throws; extras are skipped when the cursor jumps to the next sibling.
	 */
	public final void define_socket(AST _t) throws RecognitionException {
		
		TTAAST define_socket_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST define_socket_AST = null;
		
		AST __t37 = _t;
		TTAAST tmp60_AST = null;
		TTAAST tmp60_AST_in = null;
		tmp60_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp60_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp60_AST);
		ASTPair __currentAST37 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,DEFINE_SOCKET);
		_t = _t.getFirstChild();
		TTAAST tmp61_AST = null;
		TTAAST tmp61_AST_in = null;
		tmp61_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp61_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp61_AST);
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
		currentAST = __currentAST37;
		_t = __t37;
		_t = _t.getNextSibling();
		define_socket_AST = (TTAAST)currentAST.root;
		returnAST = define_socket_AST;
		_retTree = _t;
	}
	
	/**
	 * Same shape as define_socket: ID then three constants, each of which may be retyped to
	 * LABEL_REF by constant().
	 */
	public final void define_export(AST _t) throws RecognitionException {
		
		TTAAST define_export_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST define_export_AST = null;
		
		AST __t39 = _t;
		TTAAST tmp62_AST = null;
		TTAAST tmp62_AST_in = null;
		tmp62_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp62_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp62_AST);
		ASTPair __currentAST39 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,DEFINE_EXPORT);
		_t = _t.getFirstChild();
		TTAAST tmp63_AST = null;
		TTAAST tmp63_AST_in = null;
		tmp63_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp63_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp63_AST);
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
		currentAST = __currentAST39;
		_t = __t39;
		_t = _t.getNextSibling();
		define_export_AST = (TTAAST)currentAST.root;
		returnAST = define_export_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies a SOCKET_LIST that must hold at least one socket. _cnt68 counts the sockets read, and
	 * a non-socket child before the first one throws NoViableAltException, while after that it
	 * just ends the list.
	 */
	public final void socket_list(AST _t) throws RecognitionException {
		
		TTAAST socket_list_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST socket_list_AST = null;
		
		AST __t66 = _t;
		TTAAST tmp64_AST = null;
		TTAAST tmp64_AST_in = null;
		tmp64_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp64_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp64_AST);
		ASTPair __currentAST66 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,SOCKET_LIST);
		_t = _t.getFirstChild();
		{
			int _cnt68=0;
			_loop68:
				do {
					if (_t==null) _t=ASTNULL;
					// This range test assumes SOCKET, UNBOUND_SOCKET and IMMED_SOCKET are numbered
					// contiguously, matching the three cases socket() accepts.
					if (((_t.getType() >= SOCKET && _t.getType() <= IMMED_SOCKET))) {
						socket(_t);
						_t = _retTree;
						astFactory.addASTChild(currentAST, returnAST);
					}
					else {
						if ( _cnt68>=1 ) { break _loop68; } else {throw new NoViableAltException(_t);}
					}
					
					_cnt68++;
				} while (true);
			}
			currentAST = __currentAST66;
			_t = __t66;
			_t = _t.getNextSibling();
			socket_list_AST = (TTAAST)currentAST.root;
			returnAST = socket_list_AST;
			_retTree = _t;
		}
		
	/**
	 * Copies OP_PART and the ops under it while _tokenSet_2 matches. This is where a rewritten
	 * MOV's extra SET lands: addASTChild advances the current child to the end of the sibling
	 * chain. The SET therefore becomes the next child of the OP_PART copy, and the following op
	 * attaches after it.
	 */
	public final void op_part(AST _t) throws RecognitionException {
		
		TTAAST op_part_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST op_part_AST = null;
		
		AST __t74 = _t;
		TTAAST tmp65_AST = null;
		TTAAST tmp65_AST_in = null;
		tmp65_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp65_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp65_AST);
		ASTPair __currentAST74 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,OP_PART);
		_t = _t.getFirstChild();
		{
			_loop76:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_tokenSet_2.member(_t.getType()))) {
						op(_t);
						_t = _retTree;
						astFactory.addASTChild(currentAST, returnAST);
					}
					else {
						break _loop76;
					}
					
				} while (true);
			}
			currentAST = __currentAST74;
			_t = __t74;
			_t = _t.getNextSibling();
			op_part_AST = (TTAAST)currentAST.root;
			returnAST = op_part_AST;
			_retTree = _t;
		}
		
	/**
	 * Dispatches MOV, CTRL, SET and IDLE to their rules. Only the MOV branch can add a node. Its
	 * returnAST is the MOV copy with the SET as its sibling, so the addASTChild here already steps
	 * over both, while op_AST stays the MOV copy.
	 */
	public final void op(AST _t) throws RecognitionException {
		
		TTAAST op_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST op_AST = null;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType() ) {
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
	 * Copies CTRL with one socket and one constant. Neither is rewritten, so an immediate socket
	 * stays IMMED_SOCKET, but a label ID in the constant still becomes LABEL_REF.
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
	 * Copies SET with one socket and one constant. The SET that mov_op builds has exactly this
	 * shape: a SOCKET with FU_NAME and PORT, then a constant.
	 */
	public final void set_op(AST _t) throws RecognitionException {
		
		TTAAST set_op_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST set_op_AST = null;
		
		AST __t89 = _t;
		TTAAST tmp67_AST = null;
		TTAAST tmp67_AST_in = null;
		tmp67_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp67_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp67_AST);
		ASTPair __currentAST89 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,SET);
		_t = _t.getFirstChild();
		socket(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		constant(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		currentAST = __currentAST89;
		_t = __t89;
		_t = _t.getNextSibling();
		set_op_AST = (TTAAST)currentAST.root;
		returnAST = set_op_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies IDLE with exactly one socket of any form.
	 */
	public final void idle_op(AST _t) throws RecognitionException {
		
		TTAAST idle_op_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST idle_op_AST = null;
		
		AST __t91 = _t;
		TTAAST tmp68_AST = null;
		TTAAST tmp68_AST_in = null;
		tmp68_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp68_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp68_AST);
		ASTPair __currentAST91 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,IDLE);
		_t = _t.getFirstChild();
		socket(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		currentAST = __currentAST91;
		_t = __t91;
		_t = _t.getNextSibling();
		idle_op_AST = (TTAAST)currentAST.root;
		returnAST = idle_op_AST;
		_retTree = _t;
	}
	
	/**
	 * Entry rule for trace trees. It copies SHORT_TRACE_FILE, then instruction and delta lines in
	 * pairs while the next child is SHORT_TRACE_OP_LINE. A delta line must follow each instruction
	 * line, or delta_line's match throws.
	 */
	public final void shorttracefile(AST _t) throws RecognitionException {
		
		TTAAST shorttracefile_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST shorttracefile_AST = null;
		
		AST __t97 = _t;
		TTAAST tmp69_AST = null;
		TTAAST tmp69_AST_in = null;
		tmp69_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp69_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp69_AST);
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
	 * An instruction line starts with a literal read by literalConstant, so an ID there throws.
	 * The ops after it go through op(), so a move with an immediate source is rewritten into MOV
	 * plus SET here as well.
	 */
	public final void instruction_line(AST _t) throws RecognitionException {
		
		TTAAST instruction_line_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST instruction_line_AST = null;
		
		AST __t101 = _t;
		TTAAST tmp70_AST = null;
		TTAAST tmp70_AST_in = null;
		tmp70_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp70_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp70_AST);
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
					if ((_tokenSet_2.member(_t.getType()))) {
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
	 * Copies SHORT_TRACE_DELTA_LINE and its deltas; zero deltas are accepted.
	 */
	public final void delta_line(AST _t) throws RecognitionException {
		
		TTAAST delta_line_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST delta_line_AST = null;
		
		AST __t105 = _t;
		TTAAST tmp71_AST = null;
		TTAAST tmp71_AST_in = null;
		tmp71_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp71_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp71_AST);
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
	 * A delta is a plain socket, given as unit name and port, followed by a literal value read by
	 * literalConstant.
	 */
	public final void delta(AST _t) throws RecognitionException {
		
		TTAAST delta_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST delta_AST = null;
		
		AST __t109 = _t;
		TTAAST tmp72_AST = null;
		TTAAST tmp72_AST_in = null;
		tmp72_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp72_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp72_AST);
		ASTPair __currentAST109 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,SHORT_TRACE_DELTA);
		_t = _t.getFirstChild();
		
		// The socket is matched inline rather than through socket(), so only SOCKET is allowed
		// here; UNBOUND_SOCKET or IMMED_SOCKET make match throw.
		AST __t110 = _t;
		TTAAST tmp73_AST = null;
		TTAAST tmp73_AST_in = null;
		tmp73_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp73_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp73_AST);
		ASTPair __currentAST110 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,SOCKET);
		_t = _t.getFirstChild();
		TTAAST tmp74_AST = null;
		TTAAST tmp74_AST_in = null;
		tmp74_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp74_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp74_AST);
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp75_AST = null;
		TTAAST tmp75_AST_in = null;
		tmp75_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp75_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp75_AST);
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
	 * Display names indexed by token type number, installed by the constructor for error messages.
	 * Their order must follow the numbering in the token types interface, or messages would name
	 * the wrong token.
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
	 * Words for _tokenSet_0. ANTLR's BitSet keeps token type n as bit n mod 64 of word n / 64, so
	 * each membership test is one shift and mask.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = { 143060618986787088L, 0L, 0L};
		return data;
	}
	/**
	 * The lookahead test file, sub_program and overlay use to decide whether another line follows.
	 */
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	/**
	 * Words for _tokenSet_1, laid out the same way as for the other sets.
	 */
	private static final long[] mk_tokenSet_1() {
		long[] data = { 4611686027016273920L, 824633720832L, 0L, 0L};
		return data;
	}
	/**
	 * The lookahead test machine_decl, fu_decl, field_decl and mux_decl use to keep reading
	 * constants after the name and type.
	 */
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	/**
	 * Words for _tokenSet_2, laid out the same way as for the other sets.
	 */
	private static final long[] mk_tokenSet_2() {
		long[] data = { 422315544281088L, 0L, 0L};
		return data;
	}
	/**
	 * The lookahead test op_part and instruction_line use to decide whether another op follows.
	 */
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	
	}
