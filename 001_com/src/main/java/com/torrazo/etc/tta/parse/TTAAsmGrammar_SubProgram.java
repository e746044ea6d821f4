/*
 * Walks an assembler syntax tree with an ANTLR tree parser and builds a copy in which flat
 * startSub/endSub markers become nested SUB_PROGRAM subtrees. file() is the entry point: it resets
 * the shared lists, then hands each child to line(), which dispatches to one rule per declaration
 * kind. Op, label and overlay declarations are not attached where line() meets them; they are
 * appended to currentOps. start_sub_decl and end_sub_decl save and restore that list and the scope
 * fields on stacks, so each closed block becomes a SUB_PROGRAM in its parent's currentSubs.
 * Finally file() wraps leftover top-level ops in a SUB_PROGRAM named main, and each built
 * SUB_PROGRAM is also registered on the Program when one is set.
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

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Stack;

/**
 * Each rule method takes the current input node and copies the nodes it matches through astFactory
 * into a new tree. It leaves that tree in returnAST and the input node to read next in _retTree,
 * so a caller reads both fields right after each call. Every rule starts by setting returnAST to
 * null, so a caller that needs a child's result must take it before calling the next rule. The
 * input tree is only read; output nodes are fresh copies.
 */
public abstract class TTAAsmGrammar_SubProgram extends TreeParser       implements TTAAsmGrammar_SubProgramTokenTypes
 {

  /**
   * When true, file() prints to standard error each op and subprogram it moves into the output; no
   * other method reads this flag.
   */
  public boolean verbose = false;

  // used for picking up subprograms
  public Stack currentOpsStack;
  /**
   * Holds the enclosing scope's currentSubs list while a startSub block is open, one entry per
   * open block. Its partner currentOpsStack holds four entries per open block: the outer ops list,
   * then the outer scope name, pc and decoder strings. end_sub_decl pops both stacks, so pushes
   * and pops must stay paired.
   */
  public Stack currentSubsStack;
  /**
   * SUB_PROGRAM subtrees closed inside the current scope, in the order their endSub markers were
   * met; at top level file() attaches them to the output, either under main or directly under
   * FILE.
   */
  public LinkedList currentSubs;
  /**
   * Copies of op, label and overlay declarations met in the current scope, in input order; they
   * become the children that follow the three ID children of that scope's SUB_PROGRAM.
   */
  public LinkedList currentOps;
  /**
   * The name, pc and decoder identifiers of the innermost open block, taken from the startSub
   * children. In a first walk they are null at top level, since only start_sub_decl and the pops
   * in end_sub_decl assign them.
   */
  public String scope_name;
  public String scope_pc;
  public String scope_decoder;

  /**
   * Replaces all four collections with empty ones, dropping state left by an earlier walk. The
   * rule methods use currentOps, currentSubs and both stacks without null checks, so this must run
   * before any rule that touches them; file() calls it first. The three scope strings are not
   * reset here.
   */
  public void initDataStruct() {
    currentOpsStack = new Stack();
    currentSubsStack = new Stack();
    currentSubs = new LinkedList();
    currentOps = new LinkedList();
  }

  /**
   * Optional receiver of subprogram registrations; when it is null the tree is still restructured,
   * only the addSubProgram calls are skipped.
   */
  private Program program;

  public void setProgram(Program p) {
    program = p;
  }
/**
 * Installs the token name table so that error messages from match and NoViableAltException can
 * show token names rather than bare type numbers.
 */
public TTAAsmGrammar_SubProgram() {
	tokenNames = _tokenNames;
}

	/**
	 * Entry rule for a FILE tree: copies the FILE node as output root, passes each child that the
	 * _tokenSet_0 lookahead accepts to line(), then attaches the collected subprograms. Example:
	 * FILE(op1, startSub a, op2, endSub a) ends with currentOps=[op1] and
	 * currentSubs=[SUB_PROGRAM(a ... op2)], giving FILE(SUB_PROGRAM(main pc decoder op1
	 * SUB_PROGRAM(a ...))). FILE(startSub a, op2, endSub a) leaves currentOps empty and gives
	 * FILE(SUB_PROGRAM(a ...)) instead.
	 */
	public final void file(AST _t) throws RecognitionException {
		
		TTAAST file_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST file_AST = null;
		
		// Reset comes before any child is read, so ops or subprograms from a previous call on this
		// parser cannot leak into this result.
		initDataStruct();
		
		
		// Keeps the FILE node so that, after descending into its children, the walk can step to
		// the FILE node's next sibling.
		AST __t2 = _t;
		TTAAST tmp1_AST = null;
		TTAAST tmp1_AST_in = null;
		// astFactory.create makes a new node with the input node's type and text; the input tree
		// is not modified.
		tmp1_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp1_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp1_AST);
		// Saves the builder state, then makes the FILE copy the root, so every later addASTChild
		// attaches under it; the saved pair is restored once the children are done.
		ASTPair __currentAST2 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		// Throws a RecognitionException when the node is missing or is not a FILE node, before any
		// child is read.
		match(_t,FILE);
		_t = _t.getFirstChild();
		{
		_loop5:
		do {
			// ASTNULL is the parser's sentinel for the end of a sibling list, letting getType()
			// run without a null check.
			if (_t==null) _t=ASTNULL;
			// A child whose type fails this test ends the loop without an error; any siblings
			// after it are left unread.
			if ((_tokenSet_0.member(_t.getType()))) {
				line(_t);
				_t = _retTree;
				// For op, label, overlay and sub markers line() returns null, and addASTChild
				// ignores a null child, so those nodes are not attached here.
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop5;
			}
			
		} while (true);
		}
		// Restoring the saved pair gives back a pair whose root is the FILE copy, now holding
		// every attached line.
		currentAST = __currentAST2;
		_t = __t2;
		// Step past the FILE node so that _retTree points at whatever follows it in the input.
		_t = _t.getNextSibling();
		file_AST = (TTAAST)currentAST.root;
		
		// Only ops left at top level, outside every startSub/endSub pair, create the main wrapper;
		// when it exists, top-level subprograms are nested inside main rather than placed beside
		// it.
		if(currentOps.size() != 0) {
		// Builds SUB_PROGRAM with three fixed ID children main, pc and decoder, the same shape
		// end_sub_decl builds, so name, pc and decoder are always the first three children of a
		// SUB_PROGRAM built here.
		TTAAST subProgDecl = (TTAAST)
		  astFactory.make((new ASTArray(4)).add((TTAAST) astFactory.create(SUB_PROGRAM, "SUB_PROGRAM")) .add((TTAAST)
                                                                                                  astFactory.create(ID, "main")).add((TTAAST)
                                                                                                                                     astFactory.create(ID, "pc")).add((TTAAST)
                                                                                                                                                                      astFactory.create(ID, "decoder")));
		// Each end_sub_decl registered its block when it closed, so main is registered last.
		// Example: startSub a, startSub b, endSub b, endSub a with a loose op registers b, then a,
		// then main.
		if(program != null)
		  program.addSubProgram("main", "pc", "decoder");
		// Ops keep their input order and are added before the subprograms.
		Iterator ops = currentOps.iterator();
		while(ops.hasNext()) {
		TTAAST op = (TTAAST) ops.next();
		if(verbose)
		  System.err.println("Add op " + op.getText() + " to top-level program ");
		subProgDecl.addChild(op);
      }
		
		Iterator subs = currentSubs.iterator();
		while(subs.hasNext()) {
		TTAAST child = (TTAAST) subs.next();
		// The second child of a built SUB_PROGRAM is its pc identifier, so the message shows the
		// pc name in parentheses.
		if(verbose)
		  System.err.println("Add subprogram " + child.getText() + " to top-level program (" +
                                 child.getFirstChild().getNextSibling().getText() + ")");
		subProgDecl.addChild(child);
      }
		// Appended after every child that line() attached, so main ends up as the last child of
		// FILE.
		file_AST.addChild(subProgDecl);
      } else {
  // all subprograms will be at the toplevel
  Iterator subs = currentSubs.iterator();
		// With no loose ops, each closed subprogram becomes a direct child of FILE, again after
		// every line that line() attached.
		while(subs.hasNext()) {
		TTAAST child = (TTAAST) subs.next();
		if(verbose)
		  System.err.println("Add subprogram " + child.getText() + " to file (" +
                                 child.getFirstChild().getNextSibling().getText() + ")");
		file_AST.addChild(child);
      }
      }
      // currentAST.root was not reassigned above; the subprograms were added to that same node, so
      // this is the FILE copy again.
      file_AST = (TTAAST)currentAST.root;
		returnAST = file_AST;
		_retTree = _t;
	}
	
	/**
	 * Dispatches one declaration by node type. Most kinds are copied and returned so the caller
	 * attaches them; the op, label, overlay, startSub and endSub cases add nothing to currentAST,
	 * so returnAST comes out null and the node reaches the output only through the shared lists,
	 * or acts purely as a scope marker. An unknown type, including the end-of-list sentinel,
	 * raises NoViableAltException.
	 */
	public final void line(AST _t) throws RecognitionException {
		
		TTAAST line_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST line_AST = null;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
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
		case MACHINE_DECL:
		{
			machine_decl(_t);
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
		case BASIC_BLOCK:
		{
			basic_block(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case OP_DECL:
		{
			// No addASTChild here: op_decl has already appended its copy to currentOps, and that
			// list is how the op reaches the output.
			op_decl(_t);
			_t = _retTree;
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
		// Like ops, the label copy is carried only by currentOps, which keeps it in order among
		// the ops of its scope.
		case BLOCK_LABEL:
		{
			label_decl(_t);
			_t = _retTree;
			break;
		}
		// The overlay marker also travels through currentOps, not through this method's result.
		case OVERLAY_DECL:
		{
			overlay_decl(_t);
			_t = _retTree;
			break;
		}
		// startSub and endSub produce no output node here; they only change the scope stacks and
		// fields.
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
		// A SUB_PROGRAM that is already nested in the input is copied whole through sub_program(),
		// unlike the flat markers.
		case SUB_PROGRAM:
		{
			sub_program(_t);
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
	 * Copies MACHINE_DECL(FU_NAME FU_TYPE constant*), the same shape fu_decl, field_decl and
	 * mux_decl copy. Name and type are required, in that order; a missing one makes match throw.
	 * Constants are taken while the _tokenSet_1 lookahead accepts the next child, and the first
	 * other child ends the list without error.
	 */
	public final void machine_decl(AST _t) throws RecognitionException {
		
		TTAAST machine_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST machine_decl_AST = null;
		
		// Keeps the MACHINE_DECL node so that, after its children, the walk resumes at its sibling
		// rather than inside it.
		AST __t51 = _t;
		TTAAST tmp2_AST = null;
		TTAAST tmp2_AST_in = null;
		tmp2_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp2_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp2_AST);
		// Saves the builder and makes the new copy the root so the children below attach to it;
		// restoring the saved pair afterwards leaves the whole subtree as one result for the
		// caller.
		ASTPair __currentAST51 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,MACHINE_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp3_AST = null;
		TTAAST tmp3_AST_in = null;
		tmp3_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp3_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp3_AST);
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp4_AST = null;
		TTAAST tmp4_AST_in = null;
		tmp4_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp4_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp4_AST);
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{ // ( ... )*
		_loop98:
		do {
			if (_t==null) _t=ASTNULL;
			// Zero constants are allowed; the loop stops at the first child outside the lookahead
			// set.
			if ((_tokenSet_1.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop98;
			}
			
		} while (true);
		}
		currentAST = __currentAST51;
		_t = __t51;
		_t = _t.getNextSibling();
		machine_decl_AST = (TTAAST)currentAST.root;
		returnAST = machine_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies DEFINE_DECL(FU_TYPE define_item*): one required type child, then any number of
	 * socket, generic or export items in any order.
	 */
	public final void define_decl(AST _t) throws RecognitionException {
		
		TTAAST define_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST define_decl_AST = null;
		
		AST __t32 = _t;
		TTAAST tmp5_AST = null;
		TTAAST tmp5_AST_in = null;
		tmp5_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp5_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp5_AST);
		ASTPair __currentAST32 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,DEFINE_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp6_AST = null;
		TTAAST tmp6_AST_in = null;
		tmp6_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp6_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp6_AST);
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{ // ( ... )*
		_loop35:
		do {
			if (_t==null) _t=ASTNULL;
			// A range test on token type; define_item has cases for generic, socket and export and
			// throws NoViableAltException for any other type in the range.
			if (((_t.getType() >= DEFINE_SOCKET && _t.getType() <= DEFINE_EXPORT))) {
				define_item(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop35;
			}
			
		} while (true);
		}
		currentAST = __currentAST32;
		_t = __t32;
		_t = _t.getNextSibling();
		define_decl_AST = (TTAAST)currentAST.root;
		returnAST = define_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies TESTBENCH_DECL with exactly two children in fixed order, entity then file name;
	 * another order or a missing child makes match throw.
	 */
	public final void testbench_decl(AST _t) throws RecognitionException {
		
		TTAAST testbench_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST testbench_decl_AST = null;
		
		AST __t55 = _t;
		TTAAST tmp7_AST = null;
		TTAAST tmp7_AST_in = null;
		tmp7_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp7_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp7_AST);
		ASTPair __currentAST55 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,TESTBENCH_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp8_AST = null;
		TTAAST tmp8_AST_in = null;
		tmp8_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp8_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp8_AST);
		match(_t,TB_ENTITY);
		_t = _t.getNextSibling();
		TTAAST tmp9_AST = null;
		TTAAST tmp9_AST_in = null;
		tmp9_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp9_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp9_AST);
		match(_t,TB_FILENAME);
		_t = _t.getNextSibling();
		currentAST = __currentAST55;
		_t = __t55;
		_t = _t.getNextSibling();
		testbench_decl_AST = (TTAAST)currentAST.root;
		returnAST = testbench_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies FU_DECL(FU_NAME FU_TYPE constant*), with the same required children and optional
	 * constant list as machine_decl.
	 */
	public final void fu_decl(AST _t) throws RecognitionException {
		
		TTAAST fu_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST fu_decl_AST = null;
		
		AST __t43 = _t;
		TTAAST tmp10_AST = null;
		TTAAST tmp10_AST_in = null;
		tmp10_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp10_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp10_AST);
		ASTPair __currentAST43 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,FU_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp11_AST = null;
		TTAAST tmp11_AST_in = null;
		tmp11_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp11_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp11_AST);
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp12_AST = null;
		TTAAST tmp12_AST_in = null;
		tmp12_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp12_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp12_AST);
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{ // ( ... )*
		_loop46:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop46;
			}
			
		} while (true);
		}
		currentAST = __currentAST43;
		_t = __t43;
		_t = _t.getNextSibling();
		fu_decl_AST = (TTAAST)currentAST.root;
		returnAST = fu_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies FIELD_DECL(FU_NAME FU_TYPE constant*), structured the same way as fu_decl.
	 */
	public final void field_decl(AST _t) throws RecognitionException {
		
		TTAAST field_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST field_decl_AST = null;
		
		AST __t47 = _t;
		TTAAST tmp13_AST = null;
		TTAAST tmp13_AST_in = null;
		tmp13_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp13_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp13_AST);
		ASTPair __currentAST47 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,FIELD_DECL);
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
		{ // ( ... )*
		_loop50:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop50;
			}
			
		} while (true);
		}
		currentAST = __currentAST47;
		_t = __t47;
		_t = _t.getNextSibling();
		field_decl_AST = (TTAAST)currentAST.root;
		returnAST = field_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies MUX_DECL(FU_NAME FU_TYPE constant*), structured the same way as fu_decl.
	 */
	public final void mux_decl(AST _t) throws RecognitionException {
		
		TTAAST mux_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST mux_decl_AST = null;
		
		AST __t57 = _t;
		TTAAST tmp16_AST = null;
		TTAAST tmp16_AST_in = null;
		tmp16_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp16_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp16_AST);
		ASTPair __currentAST57 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,MUX_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp17_AST = null;
		TTAAST tmp17_AST_in = null;
		tmp17_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp17_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp17_AST);
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp18_AST = null;
		TTAAST tmp18_AST_in = null;
		tmp18_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp18_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp18_AST);
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{ // ( ... )*
		_loop60:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop60;
			}
			
		} while (true);
		}
		currentAST = __currentAST57;
		_t = __t57;
		_t = _t.getNextSibling();
		mux_decl_AST = (TTAAST)currentAST.root;
		returnAST = mux_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies DATA_TRIGGER_DECL(PORT socket): one port, then exactly one socket of any of the three
	 * forms socket() accepts.
	 */
	public final void data_trigger_decl(AST _t) throws RecognitionException {
		
		TTAAST data_trigger_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST data_trigger_decl_AST = null;
		
		AST __t66 = _t;
		TTAAST tmp19_AST = null;
		TTAAST tmp19_AST_in = null;
		tmp19_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp19_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp19_AST);
		ASTPair __currentAST66 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,DATA_TRIGGER_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp20_AST = null;
		TTAAST tmp20_AST_in = null;
		tmp20_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp20_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp20_AST);
		match(_t,PORT);
		_t = _t.getNextSibling();
		socket(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		currentAST = __currentAST66;
		_t = __t66;
		_t = _t.getNextSibling();
		data_trigger_decl_AST = (TTAAST)currentAST.root;
		returnAST = data_trigger_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies TRANSPORT_DECL([ID] SOCKET_LIST SOCKET_LIST): an optional identifier, then two
	 * required socket lists.
	 */
	public final void transport_decl(AST _t) throws RecognitionException {
		
		TTAAST transport_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST transport_decl_AST = null;
		
		AST __t61 = _t;
		TTAAST tmp21_AST = null;
		TTAAST tmp21_AST_in = null;
		tmp21_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp21_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp21_AST);
		ASTPair __currentAST61 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,TRANSPORT_DECL);
		_t = _t.getFirstChild();
		// The first child decides whether the optional ID is there: an ID is copied and skipped,
		// SOCKET_LIST consumes nothing and falls through. Example: TRANSPORT_DECL(ID, SOCKET_LIST,
		// SOCKET_LIST) and TRANSPORT_DECL(SOCKET_LIST, SOCKET_LIST) both pass; one that starts
		// with a bare socket throws.
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case ID:
		{
			TTAAST tmp22_AST = null;
			TTAAST tmp22_AST_in = null;
			tmp22_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp22_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp22_AST);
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
		// Both lists are required, in order, and socket_list itself needs at least one socket in
		// each.
		socket_list(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		socket_list(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		currentAST = __currentAST61;
		_t = __t61;
		_t = _t.getNextSibling();
		transport_decl_AST = (TTAAST)currentAST.root;
		returnAST = transport_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies CTRL_DECL with a single required socket list.
	 */
	public final void control_decl(AST _t) throws RecognitionException {
		
		TTAAST control_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST control_decl_AST = null;
		
		AST __t64 = _t;
		TTAAST tmp23_AST = null;
		TTAAST tmp23_AST_in = null;
		tmp23_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp23_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp23_AST);
		ASTPair __currentAST64 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,CTRL_DECL);
		_t = _t.getFirstChild();
		socket_list(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		currentAST = __currentAST64;
		_t = __t64;
		_t = _t.getNextSibling();
		control_decl_AST = (TTAAST)currentAST.root;
		returnAST = control_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies OP_DECL(OP_PART*) and, besides returning it, appends the copy to currentOps of the
	 * innermost open scope. An OP_DECL with no parts is accepted and recorded as a childless node.
	 */
	public final void op_decl(AST _t) throws RecognitionException {
		
		TTAAST op_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST op_decl_AST = null;
		
		AST __t8 = _t;
		TTAAST tmp24_AST = null;
		TTAAST tmp24_AST_in = null;
		tmp24_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp24_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp24_AST);
		ASTPair __currentAST8 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,OP_DECL);
		_t = _t.getFirstChild();
		{ // ( ... )*
		_loop12:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==OP_PART)) {
				op_part(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop12;
			}
			
		} while (true);
		}
		currentAST = __currentAST8;
		_t = __t8;
		_t = _t.getNextSibling();
		op_decl_AST = (TTAAST)currentAST.root;
		// currentAST.root is the finished OP_DECL copy, so the list holds the same object this
		// method returns in returnAST.
		currentOps.add(op_decl_AST);
		op_decl_AST = (TTAAST)currentAST.root;
		returnAST = op_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies BLOCK_LABEL(ID) and, like op_decl, appends the copy to currentOps, so labels stay
	 * interleaved with ops in input order inside their scope.
	 */
	public final void label_decl(AST _t) throws RecognitionException {
		
		TTAAST label_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST label_decl_AST = null;
		
		AST __t12 = _t;
		TTAAST tmp25_AST = null;
		TTAAST tmp25_AST_in = null;
		tmp25_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp25_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp25_AST);
		ASTPair __currentAST12 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,BLOCK_LABEL);
		_t = _t.getFirstChild();
		TTAAST tmp26_AST = null;
		TTAAST tmp26_AST_in = null;
		tmp26_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp26_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp26_AST);
		match(_t,ID);
		_t = _t.getNextSibling();
		currentAST = __currentAST12;
		_t = __t12;
		_t = _t.getNextSibling();
		label_decl_AST = (TTAAST)currentAST.root;
		currentOps.add(label_decl_AST);
		label_decl_AST = (TTAAST)currentAST.root;
		returnAST = label_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * Opens a nested scope from START_SUB_DECL(ID name, ID pc, ID decoder); the three IDs must
	 * appear in that order. After matching, the outer lists and scope strings are saved on the
	 * stacks, and fresh empty lists start collecting the block's contents.
	 */
	public final void start_sub_decl(AST _t) throws RecognitionException {
		
		TTAAST start_sub_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST start_sub_decl_AST = null;
		TTAAST n = null;
		TTAAST n_AST = null;
		TTAAST pc = null;
		TTAAST pc_AST = null;
		TTAAST dec = null;
		TTAAST dec_AST = null;
		
		AST __t16 = _t;
		TTAAST tmp27_AST = null;
		TTAAST tmp27_AST_in = null;
		tmp27_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp27_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp27_AST);
		ASTPair __currentAST16 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,START_SUB_DECL);
		_t = _t.getFirstChild();
		n = (TTAAST)_t;
		TTAAST n_AST_in = null;
		n_AST = (TTAAST)astFactory.create(n);
		astFactory.addASTChild(currentAST, n_AST);
		match(_t,ID);
		_t = _t.getNextSibling();
		pc = (TTAAST)_t;
		TTAAST pc_AST_in = null;
		pc_AST = (TTAAST)astFactory.create(pc);
		astFactory.addASTChild(currentAST, pc_AST);
		match(_t,ID);
		_t = _t.getNextSibling();
		dec = (TTAAST)_t;
		TTAAST dec_AST_in = null;
		dec_AST = (TTAAST)astFactory.create(dec);
		astFactory.addASTChild(currentAST, dec_AST);
		match(_t,ID);
		_t = _t.getNextSibling();
		currentAST = __currentAST16;
		_t = __t16;
		_t = _t.getNextSibling();
		
		// Push order is subs list, then ops list, name, pc, decoder; end_sub_decl pops the op
		// stack as decoder, pc, name, ops, so these five pushes must mirror it. Example: in a
		// first walk at top level with currentOps=[op1], the op stack gains [op1], null, null,
		// null.
		currentSubsStack.push(currentSubs);
		currentOpsStack.push(currentOps);
		currentOpsStack.push(scope_name);
		currentOpsStack.push(scope_pc);
		currentOpsStack.push(scope_decoder);
		// New lists instead of clearing the old ones, because the stacks still hold the outer
		// lists and the outer scope needs them back intact.
		currentSubs = new LinkedList();
		currentOps = new LinkedList();
		// The copies carry the input ID text; these strings become the three ID children of the
		// SUB_PROGRAM built at the matching endSub.
		scope_name = n_AST.getText();
		scope_pc = pc_AST.getText();
		scope_decoder = dec_AST.getText();
		
		// The returned START_SUB_DECL copy is dropped by line(), which attaches nothing for this
		// case.
		start_sub_decl_AST = (TTAAST)currentAST.root;
		returnAST = start_sub_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * Closes the innermost scope: matches END_SUB_DECL(ID), builds SUB_PROGRAM(name pc decoder
	 * ops... subs...) from the scope state, registers it, restores the enclosing scope and appends
	 * the new subtree to that scope's currentSubs. With no open scope, the pops reach an empty
	 * java.util.Stack and throw EmptyStackException.
	 */
	public final void end_sub_decl(AST _t) throws RecognitionException {
		
		TTAAST end_sub_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST end_sub_decl_AST = null;
		TTAAST id = null;
		TTAAST id_AST = null;
		
		AST __t18 = _t;
		TTAAST tmp28_AST = null;
		TTAAST tmp28_AST_in = null;
		tmp28_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp28_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp28_AST);
		ASTPair __currentAST18 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,END_SUB_DECL);
		_t = _t.getFirstChild();
		id = (TTAAST)_t;
		TTAAST id_AST_in = null;
		id_AST = (TTAAST)astFactory.create(id);
		astFactory.addASTChild(currentAST, id_AST);
		match(_t,ID);
		_t = _t.getNextSibling();
		currentAST = __currentAST18;
		_t = __t18;
		_t = _t.getNextSibling();
		
		// Child order is the name, pc and decoder IDs first, then ops, then nested subprograms;
		// the verbose message in file() reads the second child as pc, so this order must be kept.
		TTAAST subProgDecl = (TTAAST) astFactory.make(new ASTArray(4) .add((TTAAST)
                                                                             astFactory.create(SUB_PROGRAM, "SUB_PROGRAM"))
                                                          .add((TTAAST) astFactory.create(ID, scope_name)).add((TTAAST)
                                                                                                               astFactory.create(ID, scope_pc)).add((TTAAST)
                                                                                                                                             astFactory.create(ID, scope_decoder)));
		// Registration happens as each block closes, so inner blocks register before the blocks
		// that contain them.
		if(program != null)
		  program.addSubProgram(scope_name, scope_pc, scope_decoder);
		// Ops come before nested subprograms whatever their order in the source. Example: startSub
		// a, op1, startSub b, endSub b, op2, endSub a gives SUB_PROGRAM(a pc dec op1 op2
		// SUB_PROGRAM(b ...)).
		Iterator ops = currentOps.iterator();
		while(ops.hasNext()) {
		TTAAST op = (TTAAST) ops.next();
		subProgDecl.addChild(op);
      }
		
		Iterator subs = currentSubs.iterator();
		while(subs.hasNext()) {
		TTAAST child = (TTAAST) subs.next();
		subProgDecl.addChild(child);
      }
		
		// Pops run in exact reverse of the pushes in start_sub_decl; afterwards the fields
		// describe the enclosing scope again.
		currentSubs = (LinkedList) currentSubsStack.pop();
		scope_decoder = (String) currentOpsStack.pop();
		scope_pc = (String) currentOpsStack.pop();
		scope_name = (String) currentOpsStack.pop();
		currentOps = (LinkedList) currentOpsStack.pop();
		
		// Added to the restored, enclosing list, so the block becomes a child of its parent
		// scope's SUB_PROGRAM or, at top level, is handed to file().
		currentSubs.add(subProgDecl);
		
		// The returned END_SUB_DECL copy is dropped by line(); the real result lives in
		// currentSubs.
		end_sub_decl_AST = (TTAAST)currentAST.root;
		returnAST = end_sub_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies BASIC_BLOCK(BLOCK_LABEL OP_DECL*): the label is required and comes first, followed by
	 * any number of op declarations, and the block itself is attached by line() like any other
	 * declaration.
	 */
	public final void basic_block(AST _t) throws RecognitionException {
		
		TTAAST basic_block_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST basic_block_AST = null;
		
		AST __t28 = _t;
		TTAAST tmp29_AST = null;
		TTAAST tmp29_AST_in = null;
		tmp29_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp29_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp29_AST);
		ASTPair __currentAST28 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,BASIC_BLOCK);
		_t = _t.getFirstChild();
		label_decl(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		{ // ( ... )*
		_loop32:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==OP_DECL)) {
				op_decl(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop32;
			}
			
		} while (true);
		}
		currentAST = __currentAST28;
		_t = __t28;
		_t = _t.getNextSibling();
		basic_block_AST = (TTAAST)currentAST.root;
		returnAST = basic_block_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies an input SUB_PROGRAM(ID ID ID line*): three required identifier children, then lines
	 * dispatched through line() with the same effects on currentOps and the scope stacks as at
	 * file level.
	 */
	public final void sub_program(AST _t) throws RecognitionException {
		
		TTAAST sub_program_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST sub_program_AST = null;
		
		AST __t20 = _t;
		TTAAST tmp30_AST = null;
		TTAAST tmp30_AST_in = null;
		tmp30_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp30_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp30_AST);
		ASTPair __currentAST20 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,SUB_PROGRAM);
		_t = _t.getFirstChild();
		TTAAST tmp31_AST = null;
		TTAAST tmp31_AST_in = null;
		tmp31_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp31_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp31_AST);
		match(_t,ID);
		_t = _t.getNextSibling();
		TTAAST tmp32_AST = null;
		TTAAST tmp32_AST_in = null;
		tmp32_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp32_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp32_AST);
		match(_t,ID);
		_t = _t.getNextSibling();
		TTAAST tmp33_AST = null;
		TTAAST tmp33_AST_in = null;
		tmp33_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp33_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp33_AST);
		match(_t,ID);
		_t = _t.getNextSibling();
		{ // ( ... )*
		_loop23:
		do {
			if (_t==null) _t=ASTNULL;
			// The same lookahead set as file() decides which children count as lines; the first
			// other child ends the list without error.
			if ((_tokenSet_0.member(_t.getType()))) {
				line(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop23;
			}
			
		} while (true);
		}
		currentAST = __currentAST20;
		_t = __t20;
		_t = _t.getNextSibling();
		sub_program_AST = (TTAAST)currentAST.root;
		returnAST = sub_program_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies OVERLAY_DECL(ID) and appends the copy to currentOps, so an overlay marker sits among
	 * the ops of its scope in input order.
	 */
	public final void overlay_decl(AST _t) throws RecognitionException {
		
		TTAAST overlay_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST overlay_decl_AST = null;
		
		AST __t14 = _t;
		TTAAST tmp34_AST = null;
		TTAAST tmp34_AST_in = null;
		tmp34_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp34_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp34_AST);
		ASTPair __currentAST14 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,OVERLAY_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp35_AST = null;
		TTAAST tmp35_AST_in = null;
		tmp35_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp35_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp35_AST);
		match(_t,ID);
		_t = _t.getNextSibling();
		currentAST = __currentAST14;
		_t = __t14;
		_t = _t.getNextSibling();
		
		overlay_decl_AST = (TTAAST)currentAST.root;
		currentOps.add(overlay_decl_AST);
		overlay_decl_AST = (TTAAST)currentAST.root;
		returnAST = overlay_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies OP_PART and the ops under it; the _tokenSet_2 lookahead decides which children go to
	 * op(), and the first other child ends the part. An empty part is accepted.
	 */
	public final void op_part(AST _t) throws RecognitionException {
		
		TTAAST op_part_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST op_part_AST = null;
		
		AST __t72 = _t;
		TTAAST tmp36_AST = null;
		TTAAST tmp36_AST_in = null;
		tmp36_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp36_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp36_AST);
		ASTPair __currentAST72 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,OP_PART);
		_t = _t.getFirstChild();
		{ // ( ... )*
		_loop74:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_2.member(_t.getType()))) {
				op(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop74;
			}
			
		} while (true);
		}
		currentAST = __currentAST72;
		_t = __t72;
		_t = _t.getNextSibling();
		op_part_AST = (TTAAST)currentAST.root;
		returnAST = op_part_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies OVERLAY(ID line*): one required identifier, then lines dispatched through line()
	 * exactly as in file() and sub_program().
	 */
	public final void overlay(AST _t) throws RecognitionException {
		
		TTAAST overlay_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST overlay_AST = null;
		
		AST __t24 = _t;
		TTAAST tmp37_AST = null;
		TTAAST tmp37_AST_in = null;
		tmp37_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp37_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp37_AST);
		ASTPair __currentAST24 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,OVERLAY);
		_t = _t.getFirstChild();
		TTAAST tmp38_AST = null;
		TTAAST tmp38_AST_in = null;
		tmp38_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp38_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp38_AST);
		match(_t,ID);
		_t = _t.getNextSibling();
		{ // ( ... )*
		_loop29:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_0.member(_t.getType()))) {
				line(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop29;
			}
			
		} while (true);
		}
		currentAST = __currentAST24;
		_t = __t24;
		_t = _t.getNextSibling();
		overlay_AST = (TTAAST)currentAST.root;
		returnAST = overlay_AST;
		_retTree = _t;
	}
	
	/**
	 * Picks the sub-rule by node type. In each case the sub-rule's tree is the only child added,
	 * so currentAST.root is that tree and becomes this rule's result.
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
	 * Copies DEFINE_GENERIC with a single required ID child.
	 */
	public final void define_generic(AST _t) throws RecognitionException {
		
		TTAAST define_generic_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST define_generic_AST = null;
		
		AST __t37 = _t;
		TTAAST tmp39_AST = null;
		TTAAST tmp39_AST_in = null;
		tmp39_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp39_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp39_AST);
		ASTPair __currentAST37 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,DEFINE_GENERIC);
		_t = _t.getFirstChild();
		TTAAST tmp40_AST = null;
		TTAAST tmp40_AST_in = null;
		tmp40_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp40_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp40_AST);
		match(_t,ID);
		_t = _t.getNextSibling();
		currentAST = __currentAST37;
		_t = __t37;
		_t = _t.getNextSibling();
		define_generic_AST = (TTAAST)currentAST.root;
		returnAST = define_generic_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies DEFINE_SOCKET(ID constant constant constant). With fewer than three constants,
	 * constant() meets the end-of-list sentinel and throws NoViableAltException; any child after
	 * the third is not examined.
	 */
	public final void define_socket(AST _t) throws RecognitionException {
		
		TTAAST define_socket_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST define_socket_AST = null;
		
		AST __t39 = _t;
		TTAAST tmp41_AST = null;
		TTAAST tmp41_AST_in = null;
		tmp41_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp41_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp41_AST);
		ASTPair __currentAST39 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,DEFINE_SOCKET);
		_t = _t.getFirstChild();
		TTAAST tmp42_AST = null;
		TTAAST tmp42_AST_in = null;
		tmp42_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp42_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp42_AST);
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
		define_socket_AST = (TTAAST)currentAST.root;
		returnAST = define_socket_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies DEFINE_EXPORT(ID constant constant constant), with the same fixed count of three
	 * constants as define_socket.
	 */
	public final void define_export(AST _t) throws RecognitionException {
		
		TTAAST define_export_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST define_export_AST = null;
		
		AST __t41 = _t;
		TTAAST tmp43_AST = null;
		TTAAST tmp43_AST_in = null;
		tmp43_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp43_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp43_AST);
		ASTPair __currentAST41 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,DEFINE_EXPORT);
		_t = _t.getFirstChild();
		TTAAST tmp44_AST = null;
		TTAAST tmp44_AST_in = null;
		tmp44_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp44_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp44_AST);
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
		currentAST = __currentAST41;
		_t = __t41;
		_t = _t.getNextSibling();
		define_export_AST = (TTAAST)currentAST.root;
		returnAST = define_export_AST;
		_retTree = _t;
	}
	
	/**
	 * Accepts a literal through literalConstant, a LABEL_REF node or a plain ID, each copied
	 * unchanged; any other type, including the end-of-list sentinel, raises NoViableAltException.
	 */
	public final void constant(AST _t) throws RecognitionException {
		
		TTAAST constant_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST constant_AST = null;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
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
			// The literal case labels here mirror the ones literalConstant handles, so a type
			// added to one switch must be added to the other.
			literalConstant(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case LABEL_REF:
		{
			TTAAST tmp45_AST = null;
			TTAAST tmp45_AST_in = null;
			tmp45_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp45_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp45_AST);
			match(_t,LABEL_REF);
			_t = _t.getNextSibling();
			break;
		}
		case ID:
		{
			TTAAST tmp46_AST = null;
			TTAAST tmp46_AST_in = null;
			tmp46_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp46_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp46_AST);
			match(_t,ID);
			_t = _t.getNextSibling();
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		constant_AST = (TTAAST)currentAST.root;
		returnAST = constant_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies SOCKET_LIST with one or more sockets. _cnt70 counts the sockets read: a non-socket
	 * child after at least one socket ends the list normally, while an empty list or one that
	 * starts with a non-socket throws NoViableAltException.
	 */
	public final void socket_list(AST _t) throws RecognitionException {
		
		TTAAST socket_list_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST socket_list_AST = null;
		
		AST __t68 = _t;
		TTAAST tmp47_AST = null;
		TTAAST tmp47_AST_in = null;
		tmp47_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp47_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp47_AST);
		ASTPair __currentAST68 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,SOCKET_LIST);
		_t = _t.getFirstChild();
		{ // ( ... )+
		int _cnt70=0;
		_loop70:
		do {
			if (_t==null) _t=ASTNULL;
			// Range test on token type; socket() rejects any type in the range that it has no case
			// for.
			if (((_t.getType() >= SOCKET && _t.getType() <= IMMED_SOCKET))) {
				socket(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				if ( _cnt70>=1 ) { break _loop70; } else {throw new NoViableAltException(_t);}
			}
			
			_cnt70++;
		} while (true);
		}
		currentAST = __currentAST68;
		_t = __t68;
		_t = _t.getNextSibling();
		socket_list_AST = (TTAAST)currentAST.root;
		returnAST = socket_list_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies one of three socket forms: SOCKET(FU_NAME PORT), UNBOUND_SOCKET(PORT) or
	 * IMMED_SOCKET(FU_NAME constant). Each case saves and restores the builder so the socket is
	 * returned as one subtree. Any other type raises NoViableAltException.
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
			AST __t85 = _t;
			TTAAST tmp48_AST = null;
			TTAAST tmp48_AST_in = null;
			tmp48_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp48_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp48_AST);
			ASTPair __currentAST85 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,SOCKET);
			_t = _t.getFirstChild();
			TTAAST tmp49_AST = null;
			TTAAST tmp49_AST_in = null;
			tmp49_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp49_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp49_AST);
			match(_t,FU_NAME);
			_t = _t.getNextSibling();
			TTAAST tmp50_AST = null;
			TTAAST tmp50_AST_in = null;
			tmp50_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp50_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp50_AST);
			match(_t,PORT);
			_t = _t.getNextSibling();
			currentAST = __currentAST85;
			_t = __t85;
			_t = _t.getNextSibling();
			socket_AST = (TTAAST)currentAST.root;
			break;
		}
		case UNBOUND_SOCKET:
		{
			AST __t86 = _t;
			TTAAST tmp51_AST = null;
			TTAAST tmp51_AST_in = null;
			tmp51_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp51_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp51_AST);
			ASTPair __currentAST86 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,UNBOUND_SOCKET);
			_t = _t.getFirstChild();
			TTAAST tmp52_AST = null;
			TTAAST tmp52_AST_in = null;
			tmp52_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp52_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp52_AST);
			match(_t,PORT);
			_t = _t.getNextSibling();
			currentAST = __currentAST86;
			_t = __t86;
			_t = _t.getNextSibling();
			socket_AST = (TTAAST)currentAST.root;
			break;
		}
		case IMMED_SOCKET:
		{
			AST __t87 = _t;
			TTAAST tmp53_AST = null;
			TTAAST tmp53_AST_in = null;
			tmp53_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp53_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp53_AST);
			ASTPair __currentAST87 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,IMMED_SOCKET);
			_t = _t.getFirstChild();
			TTAAST tmp54_AST = null;
			TTAAST tmp54_AST_in = null;
			tmp54_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp54_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp54_AST);
			match(_t,FU_NAME);
			_t = _t.getNextSibling();
			constant(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST87;
			_t = __t87;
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
	 * Dispatches one operation by type to mov_op, ctrl_op, set_op or idle_op and returns that
	 * rule's subtree; any other type raises NoViableAltException.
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
	 * Copies MOV with exactly two sockets in order; each may be any of the three socket forms.
	 */
	public final void mov_op(AST _t) throws RecognitionException {
		
		TTAAST mov_op_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST mov_op_AST = null;
		
		AST __t77 = _t;
		TTAAST tmp55_AST = null;
		TTAAST tmp55_AST_in = null;
		tmp55_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp55_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp55_AST);
		ASTPair __currentAST77 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,MOV);
		_t = _t.getFirstChild();
		socket(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		socket(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		currentAST = __currentAST77;
		_t = __t77;
		_t = _t.getNextSibling();
		mov_op_AST = (TTAAST)currentAST.root;
		returnAST = mov_op_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies CTRL(socket constant): one socket, then one constant of any kind constant() accepts.
	 */
	public final void ctrl_op(AST _t) throws RecognitionException {
		
		TTAAST ctrl_op_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST ctrl_op_AST = null;
		
		AST __t79 = _t;
		TTAAST tmp56_AST = null;
		TTAAST tmp56_AST_in = null;
		tmp56_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp56_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp56_AST);
		ASTPair __currentAST79 = currentAST.copy();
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
		currentAST = __currentAST79;
		_t = __t79;
		_t = _t.getNextSibling();
		ctrl_op_AST = (TTAAST)currentAST.root;
		returnAST = ctrl_op_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies SET(socket constant), the same shape as ctrl_op but under a SET root.
	 */
	public final void set_op(AST _t) throws RecognitionException {
		
		TTAAST set_op_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST set_op_AST = null;
		
		AST __t81 = _t;
		TTAAST tmp57_AST = null;
		TTAAST tmp57_AST_in = null;
		tmp57_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp57_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp57_AST);
		ASTPair __currentAST81 = currentAST.copy();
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
		currentAST = __currentAST81;
		_t = __t81;
		_t = _t.getNextSibling();
		set_op_AST = (TTAAST)currentAST.root;
		returnAST = set_op_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies IDLE with a single socket child.
	 */
	public final void idle_op(AST _t) throws RecognitionException {
		
		TTAAST idle_op_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST idle_op_AST = null;
		
		AST __t83 = _t;
		TTAAST tmp58_AST = null;
		TTAAST tmp58_AST_in = null;
		tmp58_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp58_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp58_AST);
		ASTPair __currentAST83 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,IDLE);
		_t = _t.getFirstChild();
		socket(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		currentAST = __currentAST83;
		_t = __t83;
		_t = _t.getNextSibling();
		idle_op_AST = (TTAAST)currentAST.root;
		returnAST = idle_op_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies one literal node of any numeric, character or string kind; the node text is kept as
	 * is and no value is parsed here.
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
			TTAAST tmp59_AST = null;
			TTAAST tmp59_AST_in = null;
			tmp59_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp59_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp59_AST);
			match(_t,IntIntConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongIntConst:
		{
			TTAAST tmp60_AST = null;
			TTAAST tmp60_AST_in = null;
			tmp60_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp60_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp60_AST);
			match(_t,LongIntConst);
			_t = _t.getNextSibling();
			break;
		}
		case UnsignedIntConst:
		{
			TTAAST tmp61_AST = null;
			TTAAST tmp61_AST_in = null;
			tmp61_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp61_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp61_AST);
			match(_t,UnsignedIntConst);
			_t = _t.getNextSibling();
			break;
		}
		case IntHexConst:
		{
			TTAAST tmp62_AST = null;
			TTAAST tmp62_AST_in = null;
			tmp62_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp62_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp62_AST);
			match(_t,IntHexConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongHexConst:
		{
			TTAAST tmp63_AST = null;
			TTAAST tmp63_AST_in = null;
			tmp63_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp63_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp63_AST);
			match(_t,LongHexConst);
			_t = _t.getNextSibling();
			break;
		}
		case UnsignedHexConst:
		{
			TTAAST tmp64_AST = null;
			TTAAST tmp64_AST_in = null;
			tmp64_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp64_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp64_AST);
			match(_t,UnsignedHexConst);
			_t = _t.getNextSibling();
			break;
		}
		case IntOctalConst:
		{
			TTAAST tmp65_AST = null;
			TTAAST tmp65_AST_in = null;
			tmp65_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp65_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp65_AST);
			match(_t,IntOctalConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongOctalConst:
		{
			TTAAST tmp66_AST = null;
			TTAAST tmp66_AST_in = null;
			tmp66_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp66_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp66_AST);
			match(_t,LongOctalConst);
			_t = _t.getNextSibling();
			break;
		}
		case UnsignedOctalConst:
		{
			TTAAST tmp67_AST = null;
			TTAAST tmp67_AST_in = null;
			tmp67_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp67_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp67_AST);
			match(_t,UnsignedOctalConst);
			_t = _t.getNextSibling();
			break;
		}
		case FloatDoubleConst:
		{
			TTAAST tmp68_AST = null;
			TTAAST tmp68_AST_in = null;
			tmp68_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp68_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp68_AST);
			match(_t,FloatDoubleConst);
			_t = _t.getNextSibling();
			break;
		}
		case DoubleDoubleConst:
		{
			TTAAST tmp69_AST = null;
			TTAAST tmp69_AST_in = null;
			tmp69_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp69_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp69_AST);
			match(_t,DoubleDoubleConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongDoubleConst:
		{
			TTAAST tmp70_AST = null;
			TTAAST tmp70_AST_in = null;
			tmp70_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp70_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp70_AST);
			match(_t,LongDoubleConst);
			_t = _t.getNextSibling();
			break;
		}
		case CharLiteral:
		{
			TTAAST tmp71_AST = null;
			TTAAST tmp71_AST_in = null;
			tmp71_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp71_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp71_AST);
			match(_t,CharLiteral);
			_t = _t.getNextSibling();
			break;
		}
		case StringLiteral:
		{
			TTAAST tmp72_AST = null;
			TTAAST tmp72_AST_in = null;
			tmp72_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp72_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp72_AST);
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
	 * Second entry point, for SHORT_TRACE_FILE trees; it does not use the subprogram lists, the
	 * stacks or the Program. Children are read in pairs: each SHORT_TRACE_OP_LINE must be followed
	 * directly by a SHORT_TRACE_DELTA_LINE.
	 */
	public final void shorttracefile(AST _t) throws RecognitionException {
		
		TTAAST shorttracefile_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST shorttracefile_AST = null;
		
		AST __t93 = _t;
		TTAAST tmp73_AST = null;
		TTAAST tmp73_AST_in = null;
		tmp73_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp73_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp73_AST);
		ASTPair __currentAST93 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,SHORT_TRACE_FILE);
		_t = _t.getFirstChild();
		{ // ( ... )*
		_loop95:
		do {
			if (_t==null) _t=ASTNULL;
			// Only the op line is tested here. Example: (op line, delta line, op line) fails on
			// the second pair, because delta_line's match meets the end-of-list sentinel and
			// throws.
			if ((_t.getType()==SHORT_TRACE_OP_LINE)) {
				instruction_line(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				delta_line(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop95;
			}
			
		} while (true);
		}
		currentAST = __currentAST93;
		_t = __t93;
		_t = _t.getNextSibling();
		shorttracefile_AST = (TTAAST)currentAST.root;
		returnAST = shorttracefile_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies SHORT_TRACE_OP_LINE: one required literal first, then any number of ops chosen by the
	 * _tokenSet_2 lookahead.
	 */
	public final void instruction_line(AST _t) throws RecognitionException {
		
		TTAAST instruction_line_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST instruction_line_AST = null;
		
		AST __t97 = _t;
		TTAAST tmp74_AST = null;
		TTAAST tmp74_AST_in = null;
		tmp74_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp74_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp74_AST);
		ASTPair __currentAST97 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,SHORT_TRACE_OP_LINE);
		_t = _t.getFirstChild();
		literalConstant(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		{ // ( ... )*
		_loop99:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_2.member(_t.getType()))) {
				op(_t);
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
		instruction_line_AST = (TTAAST)currentAST.root;
		returnAST = instruction_line_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies SHORT_TRACE_DELTA_LINE with zero or more SHORT_TRACE_DELTA children; the first other
	 * child ends the list.
	 */
	public final void delta_line(AST _t) throws RecognitionException {
		
		TTAAST delta_line_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST delta_line_AST = null;
		
		AST __t101 = _t;
		TTAAST tmp75_AST = null;
		TTAAST tmp75_AST_in = null;
		tmp75_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp75_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp75_AST);
		ASTPair __currentAST101 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,SHORT_TRACE_DELTA_LINE);
		_t = _t.getFirstChild();
		{ // ( ... )*
		_loop103:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==SHORT_TRACE_DELTA)) {
				delta(_t);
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
		delta_line_AST = (TTAAST)currentAST.root;
		returnAST = delta_line_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies SHORT_TRACE_DELTA(SOCKET(FU_NAME PORT) literal). The socket is matched inline rather
	 * than through socket(), so only the SOCKET form is accepted here.
	 */
	public final void delta(AST _t) throws RecognitionException {
		
		TTAAST delta_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST delta_AST = null;
		
		AST __t105 = _t;
		TTAAST tmp76_AST = null;
		TTAAST tmp76_AST_in = null;
		tmp76_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp76_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp76_AST);
		ASTPair __currentAST105 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,SHORT_TRACE_DELTA);
		_t = _t.getFirstChild();
		{
		// The inner save and restore builds the SOCKET copy as its own subtree, which then becomes
		// the first child of the delta copy, before the literal.
		AST __t106 = _t;
		TTAAST tmp77_AST = null;
		TTAAST tmp77_AST_in = null;
		tmp77_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp77_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp77_AST);
		ASTPair __currentAST106 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,SOCKET);
		_t = _t.getFirstChild();
		TTAAST tmp78_AST = null;
		TTAAST tmp78_AST_in = null;
		tmp78_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp78_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp78_AST);
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp79_AST = null;
		TTAAST tmp79_AST_in = null;
		tmp79_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp79_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp79_AST);
		match(_t,PORT);
		_t = _t.getNextSibling();
		currentAST = __currentAST106;
		_t = __t106;
		_t = _t.getNextSibling();
		}
		literalConstant(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		currentAST = __currentAST105;
		_t = __t105;
		_t = _t.getNextSibling();
		delta_AST = (TTAAST)currentAST.root;
		returnAST = delta_AST;
		_retTree = _t;
	}
	
	
	/**
	 * Display names indexed by token type; quoted entries are keyword spellings. They are used for
	 * messages, so their order has to follow the type numbers in
	 * TTAAsmGrammar_SubProgramTokenTypes.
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
	 * Token-type sets packed into long words, where bit n of the set stands for token type n.
	 * _tokenSet_0 is the lookahead test before line() in file(), sub_program() and overlay(); a
	 * type in the set that line() has no case for would reach its default branch and throw.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data={143060618986262800L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	/**
	 * _tokenSet_1 is the lookahead test before constant() in machine_decl, fu_decl, field_decl and
	 * mux_decl.
	 */
	private static final long[] mk_tokenSet_1() {
		long[] data={4611686027016273920L, 824633720832L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	/**
	 * _tokenSet_2 is the lookahead test before op() in op_part and instruction_line, so it must
	 * hold only types that op() dispatches.
	 */
	private static final long[] mk_tokenSet_2() {
		long[] data={422315544281088L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	
	}
