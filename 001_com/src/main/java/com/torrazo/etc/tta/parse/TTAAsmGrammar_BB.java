/*
 * Walks an assembly syntax tree for a transport-triggered machine and regroups its instructions
 * into basic blocks and overlays, which it hands to a Program. file walks the top level and keeps
 * only SUB_PROGRAM subtrees. sub_program calls initBB, then line dispatches each item, and op_decl
 * appends every instruction to currentBlock, opening blocks through newBB and overlays through
 * newOverlay as labels, overlay declarations and program-counter moves require. mov_op sets split
 * flags while an instruction's parts are walked, and op_decl reads them only after the whole
 * instruction is matched. Counters, the label map and the current overlay and block are fields
 * shared by all rules, so setProgram must run before file.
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

import java.util.LinkedHashMap;

/**
 * Tree parser over TTAAST nodes whose token type constants come from TTAAsmGrammar_BBTokenTypes;
 * it is abstract, so it is used through a subclass. Each rule takes the node to match, copies what
 * it matches through astFactory into a new tree, leaves that tree in returnAST and the next
 * unvisited node in _retTree, and the caller continues from _retTree.
 */
public abstract class TTAAsmGrammar_BB
       extends antlr.TreeParser       implements TTAAsmGrammar_BBTokenTypes
 {
/**
 * When true, new blocks, new overlays and subprogram child counts are printed to System.err while
 * the tree is walked.
 */
public boolean          verbose;
/**
 * Read by newBB to name unlabelled blocks "_bb_N". It is reset only in setProgram, not in initBB,
 * so generated names keep counting across subprograms and stay distinct in the one label map
 * shared by the whole program.
 */
private int             bb_number;      // BB number counter
private int		overlay_number;
/**
 * Address the next instruction will receive within the current overlay; op_decl post-increments
 * it, newBB stamps labels with it without incrementing, and initBB and overlay_decl set it back to
 * zero.
 */
private int             address_number; // Address number counter
/**
 * Largest address_number reached by any overlay of the current subprogram; updated when an overlay
 * closes in overlay_decl and once more at the end of sub_program, then reported to the program as
 * that subprogram's instruction count.
 */
private int		maxOverlayLength; // keeps track of the maximum overlay lengthin a given program
private Program         program;
/**
 * Filled by newBB with every block, named or generated. Being a LinkedHashMap it iterates in
 * creation order; a label used twice maps to the later block, while the earlier block stays in the
 * tree.
 */
private LinkedHashMap   labeltoBB;      // symbol table (String -> TTAAST (BASIC_BLOCK node))
/**
 * The block op_decl appends to. Null means the next instruction must first open a block, which
 * happens at the start of a subprogram and right after each new overlay.
 */
private TTAAST		currentBlock;
/**
 * Last overlay of the current subprogram's chain; newOverlay links the next overlay after it as a
 * sibling and newBB adds blocks under it.
 */
private TTAAST          currentOverlay;
/**
 * Head of the sibling chain of overlays for the current subprogram; sub_program attaches it to its
 * output node once the subprogram's lines are walked.
 */
private TTAAST		firstOverlay;
/**
 * When false, mov_op never sets the split flags, so blocks begin only at labels, at the start of a
 * subprogram and at each overlay.
 */
private boolean       	_autoSplitBBs;
/**
 * Name of the subprogram being walked, used when newOverlay registers overlays with the program.
 */
private String          _subProgramName;
/**
 * Function-unit name that mov_op compares each move destination against to detect writes to the
 * program counter.
 */
private String          _currentPcName;
/**
 * Set by mov_op when the current instruction moves into the program counter's "hold" port; op_decl
 * reads it after the instruction's parts are walked and clears it once the instruction is placed.
 */
public boolean		makeThisInstructionANewBB;
/**
 * Set by mov_op for any move into the program counter; after placing the instruction, op_decl
 * opens a new block so the following instruction starts it.
 */
public boolean		makeNextInstructionNewBB;
/**
 * True while the current block holds no instruction yet, that is after initBB, after a label, or
 * after op_decl opened a block; it keeps a hold move from opening a second block at the same
 * point.
 */
public boolean		isThisInstructionNewBB;

/**
 * Binds the walker to prog and resets program-wide state: the label map taken from prog is cleared
 * and kept, any earlier block tree on prog is dropped, and generated block numbers restart at
 * zero. newBB, newOverlay, sub_program and initBB all dereference program without a check, so this
 * must be called before file.
 */
public void setProgram(Program prog, boolean autoSplitBBs)
{
  _autoSplitBBs = autoSplitBBs;
  program     = prog;
  labeltoBB   = program.getSymbolToBBMap();
  // Cleared before the walk so labels from a previous walk cannot resolve to nodes of the old
  // tree.
  labeltoBB.clear();
  program.setBBAST(null);
  bb_number   = 0;
  overlay_number = 0;
}

/**
 * Resets per-subprogram state; sub_program calls it after matching its header IDs and before
 * walking its lines. With currentOverlay and currentBlock null, the first label or instruction
 * creates a "default" overlay unless an overlay declaration comes first, in which case the
 * declared overlay heads the chain.
 */
public void initBB(String subProgramName)
{
  if(verbose) System.err.println("Start blocks for program: "+subProgramName);
  _subProgramName = subProgramName;
  // Looked up per subprogram, so the program-counter test in mov_op uses whatever name the program
  // reports for this subprogram.
  _currentPcName = program.getPcName(subProgramName);
  address_number = 0;
  maxOverlayLength = 0;
  // Starting true means a hold move in the very first instruction does not trigger newBB; the
  // first instruction still gets a block because currentBlock is null.
  isThisInstructionNewBB = true;
  makeNextInstructionNewBB = false;
  makeThisInstructionANewBB = false;
  currentBlock = null;
  firstOverlay = null;
  currentOverlay = null;
}

/**
 * Creates a BASIC_BLOCK node with a BLOCK_LABEL child holding label, appends it to the current
 * overlay, records it in labeltoBB and makes it the block later instructions go into. The label
 * node's address is the address of the next instruction, so after instructions at 0 and 1 a new
 * label gets 2, and so does the instruction that follows it.
 */
public void newBB(String label)
{
  // A null label asks for a generated one: with bb_number at 3 the block is named "_bb_3" and the
  // counter moves to 4.
  if (label == null) { 
    label = "_bb_"+bb_number; 
    bb_number++;
  }
  
  // Creates the overlay lazily, so a subprogram whose code starts without an overlay declaration
  // still has an overlay for its blocks.
  if (currentOverlay == null) //create the default overlay
    newOverlay("default");  
  
  if (verbose)
  {
    System.err.println("new Block "+label);
  }
  
  // astFactory.make treats the first array element as root and the rest as its children; here the
  // BASIC_BLOCK root starts with no children.
  TTAAST nextBlock = (TTAAST) astFactory.make( (new ASTArray(1)).add((TTAAST) astFactory.create(BASIC_BLOCK,"BASIC_BLOCK")));
  // BLOCK_LABEL root with a single ID child whose text is the label.
  TTAAST labelDecl = (TTAAST) astFactory.make( (new ASTArray(2)).add((TTAAST) astFactory.create(BLOCK_LABEL,"BLOCK_LABEL")).add((TTAAST) astFactory.create(ID,label)));
  
  nextBlock.addChild(labelDecl);
  // Blocks become children of the overlay, in the order they are created.
  currentOverlay.addChild(nextBlock);
  labeltoBB.put(label, nextBlock);

  ((AddressedASTNode)labelDecl).address = address_number;
  // From here on op_decl appends to this block until another newBB or newOverlay replaces or
  // clears it.
  currentBlock = nextBlock;
}

/**
 * Builds an OVERLAY node with an ID child carrying label and registers the name with the program
 * under the current subprogram. Overlays are linked as next siblings of one another rather than as
 * children of a common node, so firstOverlay heads a chain that sub_program attaches in one call.
 */
public void newOverlay(String label)
{
  if (verbose)
    System.err.println("new Overlay "+label);

  TTAAST nextOverlay = (TTAAST) astFactory.make((new ASTArray(2)).add((TTAAST) astFactory.create(OVERLAY,"OVERLAY"))
							      .add((TTAAST) astFactory.create(ID,label)));

  // Linking after the previous overlay keeps the chain in declaration order.
  if (currentOverlay != null)
    currentOverlay.setNextSibling(nextOverlay);

  // Only the first overlay of a subprogram is remembered; initBB and sub_program reset it so each
  // subprogram builds its own chain.
  if (firstOverlay == null)
    firstOverlay = nextOverlay;

  currentOverlay = nextOverlay;
  // Clearing the block forces the next instruction to open a fresh block inside the new overlay
  // instead of continuing one left in the previous overlay.
  currentBlock = null;
  program.addOverlay(_subProgramName, label);
}
/**
 * Token names let error messages show readable names instead of type numbers.
 */
public TTAAsmGrammar_BB() {
	tokenNames = _tokenNames;
}

	/**
	 * Matches the FILE root and walks its children with line while their type is in _tokenSet_0,
	 * then stores the result in the program. The output has a copy of FILE as root, and only
	 * sub_program results become its children, because line leaves returnAST null for every other
	 * item.
	 */
	public final void file(AST _t) throws RecognitionException {
		
		TTAAST file_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST file_AST = null;
		
		// The FILE node is remembered so that, after its children are consumed, the walk resumes
		// at its next sibling.
		AST __t2 = _t;
		TTAAST tmp1_AST = null;
		TTAAST tmp1_AST_in = null;
		tmp1_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp1_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp1_AST);
		// Saving currentAST and making the FILE copy its root means later addASTChild calls hang
		// nodes under that copy; restoring the saved pair afterwards returns to the enclosing
		// level.
		ASTPair __currentAST2 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,FILE);
		_t = _t.getFirstChild();
		{
		_loop4:
		do {
			// A missing child is replaced by ASTNULL so getType can be called; its type is not in
			// the set, so the loop ends there.
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_0.member(_t.getType()))) {
				line(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop4;
			}
			
		} while (true);
		}
		currentAST = __currentAST2;
		_t = __t2;
		_t = _t.getNextSibling();
		
				// The result is stored only when a program has been bound through setProgram.
				file_AST = (TTAAST)currentAST.root;
			
				if (program != null)
				  	program.setBBAST(file_AST);
				file_AST = (TTAAST)currentAST.root;
			
		returnAST = file_AST;
		_retTree = _t;
	}
	
	/**
	 * Dispatches one item by node type. Only the SUB_PROGRAM case adds its result to currentAST,
	 * so every other case leaves returnAST null; those rules still run for their side effects,
	 * such as op_decl, label_decl, basic_block and overlay_decl filling the block structure, or
	 * just check the shape of declarations.
	 */
	public final void line(AST _t) throws RecognitionException {
		
		TTAAST line_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST line_AST = null;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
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
		case SUB_PROGRAM:
		{
			sub_program(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case OVERLAY_DECL:
		{
			overlay_decl(_t);
			_t = _retTree;
			break;
		}
		default:
		{
			// Any other type, including ASTNULL at the end of a child list, raises
			// NoViableAltException.
			throw new NoViableAltException(_t);
		}
		}
		line_AST = (TTAAST)currentAST.root;
		returnAST = line_AST;
		_retTree = _t;
	}
	
	/**
	 * Matches DEFINE_DECL with a FU_TYPE child followed by zero or more define items, copying all
	 * of them.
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
		{
		_loop34:
		do {
			if (_t==null) _t=ASTNULL;
			// The range test requires DEFINE_SOCKET, DEFINE_GENERIC and DEFINE_EXPORT to have
			// consecutive type numbers in that order, as _tokenNames shows; renumbering them would
			// change which children this loop accepts.
			if (((_t.getType() >= DEFINE_SOCKET && _t.getType() <= DEFINE_EXPORT))) {
				define_item(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop34;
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
	 * Matches TESTBENCH_DECL with a TB_ENTITY child and then a TB_FILENAME child, in that order;
	 * children after these two are not examined before moving to the next sibling.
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
	 * Matches MACHINE_DECL with FU_NAME, FU_TYPE and then constants for as long as the next
	 * child's type is in _tokenSet_1; the constant list may be empty.
	 */
	public final void machine_decl(AST _t) throws RecognitionException {
		
		TTAAST machine_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST machine_decl_AST = null;
		
		AST __t51 = _t;
		TTAAST tmp10_AST = null;
		TTAAST tmp10_AST_in = null;
		tmp10_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp10_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp10_AST);
		ASTPair __currentAST51 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,MACHINE_DECL);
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
		{
		_loop53:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop53;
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
	 * Same FU_NAME, FU_TYPE and constant-list shape as machine_decl, under a FU_DECL root.
	 */
	public final void fu_decl(AST _t) throws RecognitionException {
		
		TTAAST fu_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST fu_decl_AST = null;
		
		AST __t43 = _t;
		TTAAST tmp13_AST = null;
		TTAAST tmp13_AST_in = null;
		tmp13_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp13_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp13_AST);
		ASTPair __currentAST43 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,FU_DECL);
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
		_loop45:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop45;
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
	 * Same FU_NAME, FU_TYPE and constant-list shape as machine_decl, under a FIELD_DECL root.
	 */
	public final void field_decl(AST _t) throws RecognitionException {
		
		TTAAST field_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST field_decl_AST = null;
		
		AST __t47 = _t;
		TTAAST tmp16_AST = null;
		TTAAST tmp16_AST_in = null;
		tmp16_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp16_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp16_AST);
		ASTPair __currentAST47 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,FIELD_DECL);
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
		{
		_loop49:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop49;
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
	 * Same FU_NAME, FU_TYPE and constant-list shape as machine_decl, under a MUX_DECL root.
	 */
	public final void mux_decl(AST _t) throws RecognitionException {
		
		TTAAST mux_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST mux_decl_AST = null;
		
		AST __t57 = _t;
		TTAAST tmp19_AST = null;
		TTAAST tmp19_AST_in = null;
		tmp19_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp19_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp19_AST);
		ASTPair __currentAST57 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,MUX_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp20_AST = null;
		TTAAST tmp20_AST_in = null;
		tmp20_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp20_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp20_AST);
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp21_AST = null;
		TTAAST tmp21_AST_in = null;
		tmp21_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp21_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp21_AST);
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
		_loop59:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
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
		mux_decl_AST = (TTAAST)currentAST.root;
		returnAST = mux_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * Matches DATA_TRIGGER_DECL with a PORT child followed by exactly one socket in any of the
	 * three socket forms.
	 */
	public final void data_trigger_decl(AST _t) throws RecognitionException {
		
		TTAAST data_trigger_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST data_trigger_decl_AST = null;
		
		AST __t66 = _t;
		TTAAST tmp22_AST = null;
		TTAAST tmp22_AST_in = null;
		tmp22_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp22_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp22_AST);
		ASTPair __currentAST66 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,DATA_TRIGGER_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp23_AST = null;
		TTAAST tmp23_AST_in = null;
		tmp23_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp23_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp23_AST);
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
	 * Matches TRANSPORT_DECL with an optional ID child followed by exactly two socket lists,
	 * copied in order.
	 */
	public final void transport_decl(AST _t) throws RecognitionException {
		
		TTAAST transport_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST transport_decl_AST = null;
		
		AST __t61 = _t;
		TTAAST tmp24_AST = null;
		TTAAST tmp24_AST_in = null;
		tmp24_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp24_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp24_AST);
		ASTPair __currentAST61 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,TRANSPORT_DECL);
		_t = _t.getFirstChild();
		// A SOCKET_LIST first child means no ID is present; it is left unconsumed for the first
		// socket_list call. An ID is copied and skipped.
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case SOCKET_LIST:
		{
			break;
		}
		case ID:
		{
			TTAAST tmp26_AST = null;
			TTAAST tmp26_AST_in = null;
			tmp26_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp26_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp26_AST);
			match(_t,ID);
			_t = _t.getNextSibling();
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		// Each socket_list call consumes one SOCKET_LIST node and requires at least one socket in
		// it.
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
	 * Matches CTRL_DECL with exactly one socket list as its child.
	 */
	public final void control_decl(AST _t) throws RecognitionException {
		
		TTAAST control_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST control_decl_AST = null;
		
		AST __t64 = _t;
		TTAAST tmp27_AST = null;
		TTAAST tmp27_AST_in = null;
		tmp27_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp27_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp27_AST);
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
	 * Matches OP_DECL and its OP_PART children, then places the rebuilt instruction into the block
	 * structure, since line drops it. With auto-splitting, if instruction A at address 4 moves
	 * into the program counter, A is appended at 4 and then newBB(null) opens a block. Instruction
	 * B goes there at address 5 without another block even if it moves into the hold port, because
	 * isThisInstructionNewBB is still true.
	 */
	public final void op_decl(AST _t) throws RecognitionException {
		
		TTAAST op_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST op_decl_AST = null;
		
		AST __t16 = _t;
		TTAAST tmp28_AST = null;
		TTAAST tmp28_AST_in = null;
		tmp28_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp28_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp28_AST);
		ASTPair __currentAST16 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,OP_DECL);
		_t = _t.getFirstChild();
		{
		_loop18:
		do {
			if (_t==null) _t=ASTNULL;
			// The OP_PART walk runs mov_op for each move, which is where the split flags for this
			// instruction get set.
			if ((_t.getType()==OP_PART)) {
				op_part(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop18;
			}
			
		} while (true);
		}
		currentAST = __currentAST16;
		_t = __t16;
		_t = _t.getNextSibling();
		
				op_decl_AST = (TTAAST)currentAST.root;
			
				// A new block is opened when the instruction writes the hold port and is not
				// already first in its block, or when there is no block yet, as at the start of a
				// subprogram or right after an overlay.
				if ((makeThisInstructionANewBB && !isThisInstructionNewBB) || currentBlock==null)
				  newBB(null);
				((AddressedASTNode)op_decl_AST).address = address_number++;
				// The instruction first takes address_number and advances it, then becomes the
				// next child of the current block; the cast requires astFactory to produce
				// AddressedASTNode instances.
				currentBlock.addChild(op_decl_AST);
				// Opening the block now, after this instruction is placed, makes the instruction
				// following a program-counter write the first of the new block; a label that
				// follows then opens yet another block, leaving this one with only its label.
				if (makeNextInstructionNewBB) { 
				  newBB(null); 
				  isThisInstructionNewBB = true;
				  makeNextInstructionNewBB = false; 
				} else
				  isThisInstructionNewBB = false;
				// Cleared for every instruction, so a hold move only affects the instruction that
				// contains it.
				makeThisInstructionANewBB = false;
				op_decl_AST = (TTAAST)currentAST.root;
			
		returnAST = op_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * Matches BLOCK_LABEL with an ID child and opens a block named by the ID's text. This rule
	 * builds no output and returnAST stays null, so the label survives only as the BLOCK_LABEL
	 * node newBB creates.
	 */
	public final void label_decl(AST _t) throws RecognitionException {
		
		TTAAST label_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST label_decl_AST = null;
		TTAAST id = null;
		TTAAST id_AST = null;
		
		AST __t14 = _t;
		TTAAST tmp29_AST = null;
		TTAAST tmp29_AST_in = null;
		tmp29_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp29_AST_in = (TTAAST)_t;
		ASTPair __currentAST14 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,BLOCK_LABEL);
		_t = _t.getFirstChild();
		id = (TTAAST)_t;
		TTAAST id_AST_in = null;
		id_AST = (TTAAST)astFactory.create(id);
		match(_t,ID);
		_t = _t.getNextSibling();
		currentAST = __currentAST14;
		_t = __t14;
		_t = _t.getNextSibling();
		
		newBB(id_AST.getText());
		// Set after newBB so that a hold move in the next instruction does not open a second block
		// right after this label.
		isThisInstructionNewBB = true;
		
		returnAST = label_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * Matches a BASIC_BLOCK with one label declaration and then zero or more OP_DECLs. Because
	 * label_decl runs first, newBB makes the labelled block current and the following instructions
	 * land in it, unless a program-counter move splits them off. The copy assembled here is
	 * dropped by line.
	 */
	public final void basic_block(AST _t) throws RecognitionException {
		
		TTAAST basic_block_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST basic_block_AST = null;
		
		AST __t28 = _t;
		TTAAST tmp30_AST = null;
		TTAAST tmp30_AST_in = null;
		tmp30_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp30_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp30_AST);
		ASTPair __currentAST28 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,BASIC_BLOCK);
		_t = _t.getFirstChild();
		label_decl(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		{
		_loop30:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==OP_DECL)) {
				op_decl(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop30;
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
	 * Matches SUB_PROGRAM with three ID children, the first being the subprogram name, then walks
	 * its lines and attaches the overlay chain they built. The instruction count reported is the
	 * longest overlay: if the default overlay reaches 6 and a later overlay 3, overlay_decl
	 * records 6, the end check leaves it, and 6 is reported.
	 */
	public final void sub_program(AST _t) throws RecognitionException {
		
		TTAAST sub_program_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST sub_program_AST = null;
		TTAAST id = null;
		TTAAST id_AST = null;
		
		AST __t8 = _t;
		TTAAST tmp31_AST = null;
		TTAAST tmp31_AST_in = null;
		tmp31_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp31_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp31_AST);
		ASTPair __currentAST8 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,SUB_PROGRAM);
		_t = _t.getFirstChild();
		id = (TTAAST)_t;
		TTAAST id_AST_in = null;
		id_AST = (TTAAST)astFactory.create(id);
		astFactory.addASTChild(currentAST, id_AST);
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
		
			// Must follow the header IDs, since it needs the name, and precede every line, since
			// lines rely on the state it resets.
			initBB(id_AST.getText());
			
		{
		_loop10:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_0.member(_t.getType()))) {
				line(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop10;
			}
			
		} while (true);
		}
		
			sub_program_AST = (TTAAST)currentAST.root;
			if(verbose)System.err.println("Subprogram child count = "+sub_program_AST.getNumberOfChildren());
			// addChild appends firstOverlay after the copied IDs; the overlays linked after it as
			// siblings come along, so every overlay of the subprogram ends up under this node.
			sub_program_AST.addChild(firstOverlay);
			if(verbose)System.err.println("Subprogram child count = "+sub_program_AST.getNumberOfChildren());
			// Cleared so that overlays of a later subprogram start a new chain rather than
			// extending this one.
			firstOverlay = null; 

			// The last overlay is not closed by any overlay declaration, so its length is compared
			// here.
			if (address_number > maxOverlayLength)
			  maxOverlayLength = address_number;
	
			// Recorded under the subprogram's name, taken from the first ID.
			program.setNumberOfInstructions(id_AST.getText(), maxOverlayLength);
			
		currentAST = __currentAST8;
		_t = __t8;
		_t = _t.getNextSibling();
		sub_program_AST = (TTAAST)currentAST.root;
		returnAST = sub_program_AST;
		_retTree = _t;
	}
	
	/**
	 * Matches OVERLAY_DECL with an ID child naming the overlay, closes the current overlay's
	 * count, restarts addresses at zero and opens the named overlay. If the current overlay
	 * reached address 6 and the maximum was 4, the maximum becomes 6 and the next instruction gets
	 * address 0 in the new overlay.
	 */
	public final void overlay_decl(AST _t) throws RecognitionException {
		
		TTAAST overlay_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST overlay_decl_AST = null;
		TTAAST id = null;
		TTAAST id_AST = null;
		
		AST __t12 = _t;
		TTAAST tmp34_AST = null;
		TTAAST tmp34_AST_in = null;
		tmp34_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp34_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp34_AST);
		ASTPair __currentAST12 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,OVERLAY_DECL);
		_t = _t.getFirstChild();
		id = (TTAAST)_t;
		TTAAST id_AST_in = null;
		id_AST = (TTAAST)astFactory.create(id);
		astFactory.addASTChild(currentAST, id_AST);
		match(_t,ID);
		_t = _t.getNextSibling();
		currentAST = __currentAST12;
		_t = __t12;
		_t = _t.getNextSibling();
		
		// Only the maximum update depends on the comparison; the address reset and newOverlay run
		// for every overlay declaration.
		if (address_number > maxOverlayLength)
		  maxOverlayLength = address_number;
		  address_number = 0;
		  newOverlay(id_AST.getText());

		overlay_decl_AST = (TTAAST)currentAST.root;
		returnAST = overlay_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * Matches OP_PART with zero or more operations whose types are in _tokenSet_2, each dispatched
	 * through op.
	 */
	public final void op_part(AST _t) throws RecognitionException {
		
		TTAAST op_part_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST op_part_AST = null;
		
		AST __t72 = _t;
		TTAAST tmp35_AST = null;
		TTAAST tmp35_AST_in = null;
		tmp35_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp35_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp35_AST);
		ASTPair __currentAST72 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,OP_PART);
		_t = _t.getFirstChild();
		{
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
	 * Matches MOV with two SOCKET children, each holding a FU_NAME and a PORT; the first socket is
	 * taken as destination and the second as source. After copying them, it compares the
	 * destination's FU name and port text with the program counter name to set the split flags
	 * that op_decl reads.
	 */
	public final void mov_op(AST _t) throws RecognitionException {
		
		TTAAST mov_op_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST mov_op_AST = null;
		TTAAST dest_fu = null;
		TTAAST dest_fu_AST = null;
		TTAAST dest_socket = null;
		TTAAST dest_socket_AST = null;
		TTAAST src_fu = null;
		TTAAST src_fu_AST = null;
		TTAAST src_socket = null;
		TTAAST src_socket_AST = null;
		
		AST __t20 = _t;
		TTAAST tmp94_AST = null;
		TTAAST tmp94_AST_in = null;
		tmp94_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp94_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp94_AST);
		ASTPair __currentAST20 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,MOV);
		_t = _t.getFirstChild();
		AST __t21 = _t;
		TTAAST tmp95_AST = null;
		TTAAST tmp95_AST_in = null;
		tmp95_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp95_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp95_AST);
		ASTPair __currentAST21 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,SOCKET);
		_t = _t.getFirstChild();
		dest_fu = (TTAAST)_t;
		TTAAST dest_fu_AST_in = null;
		dest_fu_AST = (TTAAST)astFactory.create(dest_fu);
		astFactory.addASTChild(currentAST, dest_fu_AST);
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		dest_socket = (TTAAST)_t;
		TTAAST dest_socket_AST_in = null;
		dest_socket_AST = (TTAAST)astFactory.create(dest_socket);
		astFactory.addASTChild(currentAST, dest_socket_AST);
		match(_t,PORT);
		_t = _t.getNextSibling();
		currentAST = __currentAST21;
		_t = __t21;
		_t = _t.getNextSibling();
		AST __t22 = _t;
		TTAAST tmp96_AST = null;
		TTAAST tmp96_AST_in = null;
		tmp96_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp96_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp96_AST);
		ASTPair __currentAST22 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,SOCKET);
		_t = _t.getFirstChild();
		src_fu = (TTAAST)_t;
		TTAAST src_fu_AST_in = null;
		src_fu_AST = (TTAAST)astFactory.create(src_fu);
		astFactory.addASTChild(currentAST, src_fu_AST);
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		src_socket = (TTAAST)_t;
		TTAAST src_socket_AST_in = null;
		src_socket_AST = (TTAAST)astFactory.create(src_socket);
		astFactory.addASTChild(currentAST, src_socket_AST);
		match(_t,PORT);
		_t = _t.getNextSibling();
		currentAST = __currentAST22;
		_t = __t22;
		_t = _t.getNextSibling();
		currentAST = __currentAST20;
		_t = __t20;
		_t = _t.getNextSibling();
		
		// a move into the program counter ends the block; into its "hold" port it also starts one
		if (_autoSplitBBs && dest_fu_AST.getText().equals(_currentPcName)) {
		  // Set for every move into the program counter, whichever port it targets.
		  makeNextInstructionNewBB = true;
		  if (dest_socket_AST.getText().equals("hold"))
		    makeThisInstructionANewBB = true;
		}
		
		mov_op_AST = (TTAAST)currentAST.root;
		returnAST = mov_op_AST;
		_retTree = _t;
	}
	
	/**
	 * Matches OVERLAY with an ID child followed by items that line accepts, copying what line
	 * returns.
	 */
	public final void overlay(AST _t) throws RecognitionException {
		
		TTAAST overlay_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST overlay_AST = null;
		
		AST __t24 = _t;
		TTAAST tmp97_AST = null;
		TTAAST tmp97_AST_in = null;
		tmp97_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp97_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp97_AST);
		ASTPair __currentAST24 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,OVERLAY);
		_t = _t.getFirstChild();
		TTAAST tmp98_AST = null;
		TTAAST tmp98_AST_in = null;
		tmp98_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp98_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp98_AST);
		match(_t,ID);
		_t = _t.getNextSibling();
		{
		_loop26:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_0.member(_t.getType()))) {
				line(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop26;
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
	 * Dispatches one operation by type to the MOV, CTRL, SET or IDLE rule and returns that rule's
	 * tree; any other type raises NoViableAltException.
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
	 * Matches START_SUB_DECL with exactly three ID children and copies them.
	 */
	public final void start_sub_decl(AST _t) throws RecognitionException {
		
		TTAAST start_sub_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST start_sub_decl_AST = null;
		
		AST __t76 = _t;
		TTAAST tmp36_AST = null;
		TTAAST tmp36_AST_in = null;
		tmp36_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp36_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp36_AST);
		ASTPair __currentAST76 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,START_SUB_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp37_AST = null;
		TTAAST tmp37_AST_in = null;
		tmp37_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp37_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp37_AST);
		match(_t,ID);
		_t = _t.getNextSibling();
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
		currentAST = __currentAST76;
		_t = __t76;
		_t = _t.getNextSibling();
		start_sub_decl_AST = (TTAAST)currentAST.root;
		returnAST = start_sub_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * Matches END_SUB_DECL with one ID child and copies it.
	 */
	public final void end_sub_decl(AST _t) throws RecognitionException {
		
		TTAAST end_sub_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST end_sub_decl_AST = null;
		
		AST __t78 = _t;
		TTAAST tmp40_AST = null;
		TTAAST tmp40_AST_in = null;
		tmp40_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp40_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp40_AST);
		ASTPair __currentAST78 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,END_SUB_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp41_AST = null;
		TTAAST tmp41_AST_in = null;
		tmp41_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp41_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp41_AST);
		match(_t,ID);
		_t = _t.getNextSibling();
		currentAST = __currentAST78;
		_t = __t78;
		_t = _t.getNextSibling();
		end_sub_decl_AST = (TTAAST)currentAST.root;
		returnAST = end_sub_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * Matches CTRL with one socket followed by one constant.
	 */
	public final void ctrl_op(AST _t) throws RecognitionException {
		
		TTAAST ctrl_op_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST ctrl_op_AST = null;
		
		AST __t81 = _t;
		TTAAST tmp42_AST = null;
		TTAAST tmp42_AST_in = null;
		tmp42_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp42_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp42_AST);
		ASTPair __currentAST81 = currentAST.copy();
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
		currentAST = __currentAST81;
		_t = __t81;
		_t = _t.getNextSibling();
		ctrl_op_AST = (TTAAST)currentAST.root;
		returnAST = ctrl_op_AST;
		_retTree = _t;
	}
	
	/**
	 * Matches SET with one socket followed by one constant, the same shape as CTRL.
	 */
	public final void set_op(AST _t) throws RecognitionException {
		
		TTAAST set_op_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST set_op_AST = null;
		
		AST __t83 = _t;
		TTAAST tmp43_AST = null;
		TTAAST tmp43_AST_in = null;
		tmp43_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp43_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp43_AST);
		ASTPair __currentAST83 = currentAST.copy();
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
		currentAST = __currentAST83;
		_t = __t83;
		_t = _t.getNextSibling();
		set_op_AST = (TTAAST)currentAST.root;
		returnAST = set_op_AST;
		_retTree = _t;
	}
	
	/**
	 * Matches IDLE with a single socket child.
	 */
	public final void idle_op(AST _t) throws RecognitionException {
		
		TTAAST idle_op_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST idle_op_AST = null;
		
		AST __t85 = _t;
		TTAAST tmp44_AST = null;
		TTAAST tmp44_AST_in = null;
		tmp44_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp44_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp44_AST);
		ASTPair __currentAST85 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,IDLE);
		_t = _t.getFirstChild();
		socket(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		currentAST = __currentAST85;
		_t = __t85;
		_t = _t.getNextSibling();
		idle_op_AST = (TTAAST)currentAST.root;
		returnAST = idle_op_AST;
		_retTree = _t;
	}
	
	/**
	 * Matches SHORT_TRACE_FILE whose children come in pairs of an instruction line and a delta
	 * line. Each loop pass requires both, so an instruction line not followed by a delta line
	 * fails in delta_line's match.
	 */
	public final void shorttracefile(AST _t) throws RecognitionException {
		
		TTAAST shorttracefile_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST shorttracefile_AST = null;
		
		AST __t95 = _t;
		TTAAST tmp45_AST = null;
		TTAAST tmp45_AST_in = null;
		tmp45_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp45_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp45_AST);
		ASTPair __currentAST95 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,SHORT_TRACE_FILE);
		_t = _t.getFirstChild();
		{
		_loop97:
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
				break _loop97;
			}
			
		} while (true);
		}
		currentAST = __currentAST95;
		_t = __t95;
		_t = _t.getNextSibling();
		shorttracefile_AST = (TTAAST)currentAST.root;
		returnAST = shorttracefile_AST;
		_retTree = _t;
	}
	
	/**
	 * Matches SHORT_TRACE_OP_LINE with one literal constant followed by zero or more operations
	 * from _tokenSet_2.
	 */
	public final void instruction_line(AST _t) throws RecognitionException {
		
		TTAAST instruction_line_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST instruction_line_AST = null;
		
		AST __t99 = _t;
		TTAAST tmp46_AST = null;
		TTAAST tmp46_AST_in = null;
		tmp46_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp46_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp46_AST);
		ASTPair __currentAST99 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,SHORT_TRACE_OP_LINE);
		_t = _t.getFirstChild();
		literalConstant(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		{
		_loop101:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_2.member(_t.getType()))) {
				op(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop101;
			}
			
		} while (true);
		}
		currentAST = __currentAST99;
		_t = __t99;
		_t = _t.getNextSibling();
		instruction_line_AST = (TTAAST)currentAST.root;
		returnAST = instruction_line_AST;
		_retTree = _t;
	}
	
	/**
	 * Matches SHORT_TRACE_DELTA_LINE with zero or more SHORT_TRACE_DELTA children.
	 */
	public final void delta_line(AST _t) throws RecognitionException {
		
		TTAAST delta_line_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST delta_line_AST = null;
		
		AST __t103 = _t;
		TTAAST tmp47_AST = null;
		TTAAST tmp47_AST_in = null;
		tmp47_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp47_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp47_AST);
		ASTPair __currentAST103 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,SHORT_TRACE_DELTA_LINE);
		_t = _t.getFirstChild();
		{
		_loop105:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==SHORT_TRACE_DELTA)) {
				delta(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop105;
			}
			
		} while (true);
		}
		currentAST = __currentAST103;
		_t = __t103;
		_t = _t.getNextSibling();
		delta_line_AST = (TTAAST)currentAST.root;
		returnAST = delta_line_AST;
		_retTree = _t;
	}
	
	/**
	 * Matches SHORT_TRACE_DELTA with a SOCKET of FU_NAME and PORT followed by one literal
	 * constant.
	 */
	public final void delta(AST _t) throws RecognitionException {
		
		TTAAST delta_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST delta_AST = null;
		
		AST __t107 = _t;
		TTAAST tmp48_AST = null;
		TTAAST tmp48_AST_in = null;
		tmp48_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp48_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp48_AST);
		ASTPair __currentAST107 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,SHORT_TRACE_DELTA);
		_t = _t.getFirstChild();
		AST __t108 = _t;
		TTAAST tmp49_AST = null;
		TTAAST tmp49_AST_in = null;
		tmp49_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp49_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp49_AST);
		ASTPair __currentAST108 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,SOCKET);
		_t = _t.getFirstChild();
		TTAAST tmp50_AST = null;
		TTAAST tmp50_AST_in = null;
		tmp50_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp50_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp50_AST);
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp51_AST = null;
		TTAAST tmp51_AST_in = null;
		tmp51_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp51_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp51_AST);
		match(_t,PORT);
		_t = _t.getNextSibling();
		currentAST = __currentAST108;
		_t = __t108;
		_t = _t.getNextSibling();
		literalConstant(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		currentAST = __currentAST107;
		_t = __t107;
		_t = _t.getNextSibling();
		delta_AST = (TTAAST)currentAST.root;
		returnAST = delta_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies a single literal node of any numeric, string or character kind listed below; the
	 * node's text is kept as matched and no value is computed.
	 */
	public final void literalConstant(AST _t) throws RecognitionException {
		
		TTAAST literalConstant_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST literalConstant_AST = null;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case DoubleDoubleConst:
		{
			TTAAST tmp52_AST = null;
			TTAAST tmp52_AST_in = null;
			tmp52_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp52_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp52_AST);
			match(_t,DoubleDoubleConst);
			_t = _t.getNextSibling();
			break;
		}
		case FloatDoubleConst:
		{
			TTAAST tmp53_AST = null;
			TTAAST tmp53_AST_in = null;
			tmp53_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp53_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp53_AST);
			match(_t,FloatDoubleConst);
			_t = _t.getNextSibling();
			break;
		}
		case IntOctalConst:
		{
			TTAAST tmp54_AST = null;
			TTAAST tmp54_AST_in = null;
			tmp54_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp54_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp54_AST);
			match(_t,IntOctalConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongOctalConst:
		{
			TTAAST tmp55_AST = null;
			TTAAST tmp55_AST_in = null;
			tmp55_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp55_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp55_AST);
			match(_t,LongOctalConst);
			_t = _t.getNextSibling();
			break;
		}
		case UnsignedOctalConst:
		{
			TTAAST tmp56_AST = null;
			TTAAST tmp56_AST_in = null;
			tmp56_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp56_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp56_AST);
			match(_t,UnsignedOctalConst);
			_t = _t.getNextSibling();
			break;
		}
		case IntIntConst:
		{
			TTAAST tmp57_AST = null;
			TTAAST tmp57_AST_in = null;
			tmp57_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp57_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp57_AST);
			match(_t,IntIntConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongIntConst:
		{
			TTAAST tmp58_AST = null;
			TTAAST tmp58_AST_in = null;
			tmp58_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp58_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp58_AST);
			match(_t,LongIntConst);
			_t = _t.getNextSibling();
			break;
		}
		case UnsignedIntConst:
		{
			TTAAST tmp59_AST = null;
			TTAAST tmp59_AST_in = null;
			tmp59_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp59_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp59_AST);
			match(_t,UnsignedIntConst);
			_t = _t.getNextSibling();
			break;
		}
		case IntHexConst:
		{
			TTAAST tmp60_AST = null;
			TTAAST tmp60_AST_in = null;
			tmp60_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp60_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp60_AST);
			match(_t,IntHexConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongHexConst:
		{
			TTAAST tmp61_AST = null;
			TTAAST tmp61_AST_in = null;
			tmp61_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp61_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp61_AST);
			match(_t,LongHexConst);
			_t = _t.getNextSibling();
			break;
		}
		case UnsignedHexConst:
		{
			TTAAST tmp62_AST = null;
			TTAAST tmp62_AST_in = null;
			tmp62_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp62_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp62_AST);
			match(_t,UnsignedHexConst);
			_t = _t.getNextSibling();
			break;
		}
		case StringLiteral:
		{
			TTAAST tmp63_AST = null;
			TTAAST tmp63_AST_in = null;
			tmp63_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp63_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp63_AST);
			match(_t,StringLiteral);
			_t = _t.getNextSibling();
			break;
		}
		case CharLiteral:
		{
			TTAAST tmp64_AST = null;
			TTAAST tmp64_AST_in = null;
			tmp64_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp64_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp64_AST);
			match(_t,CharLiteral);
			_t = _t.getNextSibling();
			break;
		}
		case LongDoubleConst:
		{
			TTAAST tmp74_AST = null;
			TTAAST tmp74_AST_in = null;
			tmp74_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp74_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp74_AST);
			match(_t,LongDoubleConst);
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
	 * Dispatches a define item to the socket, generic or export rule by node type.
	 */
	public final void define_item(AST _t) throws RecognitionException {
		
		TTAAST define_item_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST define_item_AST = null;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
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
	 * Matches DEFINE_GENERIC with one ID child.
	 */
	public final void define_generic(AST _t) throws RecognitionException {
		
		TTAAST define_generic_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST define_generic_AST = null;
		
		AST __t37 = _t;
		TTAAST tmp79_AST = null;
		TTAAST tmp79_AST_in = null;
		tmp79_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp79_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp79_AST);
		ASTPair __currentAST37 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,DEFINE_GENERIC);
		_t = _t.getFirstChild();
		TTAAST tmp80_AST = null;
		TTAAST tmp80_AST_in = null;
		tmp80_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp80_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp80_AST);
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
	 * Matches DEFINE_SOCKET with an ID followed by exactly three constants; fewer or another node
	 * kind fail in constant.
	 */
	public final void define_socket(AST _t) throws RecognitionException {
		
		TTAAST define_socket_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST define_socket_AST = null;
		
		AST __t39 = _t;
		TTAAST tmp81_AST = null;
		TTAAST tmp81_AST_in = null;
		tmp81_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp81_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp81_AST);
		ASTPair __currentAST39 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,DEFINE_SOCKET);
		_t = _t.getFirstChild();
		TTAAST tmp82_AST = null;
		TTAAST tmp82_AST_in = null;
		tmp82_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp82_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp82_AST);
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
	 * Matches DEFINE_EXPORT with the same ID and three-constant shape as DEFINE_SOCKET.
	 */
	public final void define_export(AST _t) throws RecognitionException {
		
		TTAAST define_export_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST define_export_AST = null;
		
		AST __t41 = _t;
		TTAAST tmp83_AST = null;
		TTAAST tmp83_AST_in = null;
		tmp83_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp83_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp83_AST);
		ASTPair __currentAST41 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,DEFINE_EXPORT);
		_t = _t.getFirstChild();
		TTAAST tmp84_AST = null;
		TTAAST tmp84_AST_in = null;
		tmp84_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp84_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp84_AST);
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
	 * Accepts a label reference, an identifier, or a literal, copying the first two directly and
	 * passing literals to literalConstant.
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
			TTAAST tmp99_AST = null;
			TTAAST tmp99_AST_in = null;
			tmp99_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp99_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp99_AST);
			match(_t,LABEL_REF);
			_t = _t.getNextSibling();
			break;
		}
		case ID:
		{
			TTAAST tmp85_AST = null;
			TTAAST tmp85_AST_in = null;
			tmp85_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp85_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp85_AST);
			match(_t,ID);
			_t = _t.getNextSibling();
			break;
		}
		case FloatDoubleConst:
		case LongOctalConst:
		case LongIntConst:
		case LongHexConst:
		case UnsignedOctalConst:
		case UnsignedIntConst:
		case UnsignedHexConst:
		case StringLiteral:
		case CharLiteral:
		case DoubleDoubleConst:
		case LongDoubleConst:
		case IntOctalConst:
		case IntIntConst:
		case IntHexConst:
		{
			literalConstant(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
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
	 * Matches SOCKET_LIST with one or more sockets; _cnt70 counts those matched, and an empty list
	 * raises NoViableAltException instead of returning.
	 */
	public final void socket_list(AST _t) throws RecognitionException {
		
		TTAAST socket_list_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST socket_list_AST = null;
		
		AST __t68 = _t;
		TTAAST tmp86_AST = null;
		TTAAST tmp86_AST_in = null;
		tmp86_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp86_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp86_AST);
		ASTPair __currentAST68 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,SOCKET_LIST);
		_t = _t.getFirstChild();
		int _cnt70=0;
		_loop70:
		do {
			if (_t==null) _t=ASTNULL;
			// The range test requires SOCKET, UNBOUND_SOCKET and IMMED_SOCKET to have consecutive
			// type numbers, as _tokenNames shows.
			if ((((_t.getType() >= SOCKET && _t.getType() <= IMMED_SOCKET)))) {
				socket(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				if ( _cnt70>=1 ) { break _loop70; } else {throw new NoViableAltException(_t);}
			}
			
			_cnt70++;
		} while (true);
		currentAST = __currentAST68;
		_t = __t68;
		_t = _t.getNextSibling();
		socket_list_AST = (TTAAST)currentAST.root;
		returnAST = socket_list_AST;
		_retTree = _t;
	}
	
	/**
	 * Matches one of three socket forms: SOCKET with FU_NAME and PORT, UNBOUND_SOCKET with only a
	 * PORT, or IMMED_SOCKET with a FU_NAME and a constant.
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
			AST __t87 = _t;
			TTAAST tmp87_AST = null;
			TTAAST tmp87_AST_in = null;
			tmp87_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp87_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp87_AST);
			ASTPair __currentAST87 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,SOCKET);
			_t = _t.getFirstChild();
			TTAAST tmp88_AST = null;
			TTAAST tmp88_AST_in = null;
			tmp88_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp88_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp88_AST);
			match(_t,FU_NAME);
			_t = _t.getNextSibling();
			TTAAST tmp89_AST = null;
			TTAAST tmp89_AST_in = null;
			tmp89_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp89_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp89_AST);
			match(_t,PORT);
			_t = _t.getNextSibling();
			currentAST = __currentAST87;
			_t = __t87;
			_t = _t.getNextSibling();
			socket_AST = (TTAAST)currentAST.root;
			break;
		}
		case UNBOUND_SOCKET:
		{
			AST __t88 = _t;
			TTAAST tmp90_AST = null;
			TTAAST tmp90_AST_in = null;
			tmp90_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp90_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp90_AST);
			ASTPair __currentAST88 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,UNBOUND_SOCKET);
			_t = _t.getFirstChild();
			TTAAST tmp91_AST = null;
			TTAAST tmp91_AST_in = null;
			tmp91_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp91_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp91_AST);
			match(_t,PORT);
			_t = _t.getNextSibling();
			currentAST = __currentAST88;
			_t = __t88;
			_t = _t.getNextSibling();
			socket_AST = (TTAAST)currentAST.root;
			break;
		}
		case IMMED_SOCKET:
		{
			AST __t89 = _t;
			TTAAST tmp92_AST = null;
			TTAAST tmp92_AST_in = null;
			tmp92_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp92_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp92_AST);
			ASTPair __currentAST89 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,IMMED_SOCKET);
			_t = _t.getFirstChild();
			TTAAST tmp93_AST = null;
			TTAAST tmp93_AST_in = null;
			tmp93_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp93_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp93_AST);
			match(_t,FU_NAME);
			_t = _t.getNextSibling();
			constant(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST89;
			_t = __t89;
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
	 * Indexed by token type, so an entry's position must match its constant in
	 * TTAAsmGrammar_BBTokenTypes; entries in quotes are keyword literals.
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
	 * Each token set packs membership as bits in 64-bit words, bit n standing for token type n.
	 * This one decides in file, sub_program and overlay whether the next child goes to line, so it
	 * must agree with line's cases.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = { 129549820104151312L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	/**
	 * Decides which children the constant lists of machine, fu, field and mux declarations accept
	 * before calling constant.
	 */
	private static final long[] mk_tokenSet_1() {
		long[] data = { 4611686027016273920L, 824633720832L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	/**
	 * Decides which children op_part and instruction_line pass to op.
	 */
	private static final long[] mk_tokenSet_2() {
		long[] data = { 422315544281088L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	
	}
