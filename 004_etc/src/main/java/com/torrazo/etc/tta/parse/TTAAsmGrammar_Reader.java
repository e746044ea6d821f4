/*
 * Walks an ANTLR 2 tree of a TTA assembly file and fills one TtaModule with the machine name,
 * pipeline stages, testbench entity and source file, plus one TtaInstance per fu, field or mux
 * declaration. file() is the entry point: it calls setup(), passes each top-level child to line(),
 * then calls finish(). sub_program and overlay send their nested children back through line(), so
 * declarations inside them are collected too. Every rule method matches the node it is given,
 * descends into its children, and leaves the node's next sibling in the inherited _retTree field
 * for the caller to continue from. Most rules only check tree shape and throw a
 * RecognitionException on a mismatch. The shared fields module, instances and valid carry the
 * result, which getModule() reads back.
 */
package com.torrazo.etc.tta.parse;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.functionunit.FUEntity;
import com.torrazo.etc.cusp.functionunit.FUGeneric;
import com.torrazo.etc.cusp.synth.output.movs.TtaInstance;
import com.torrazo.etc.cusp.synth.output.movs.TtaModule;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Walks the tree of a TTA assembly file and builds
 * a TtaModule (machine name, stages, function unit
 * instances and testbench settings) from it.
 */
public class TTAAsmGrammar_Reader extends TreeParser implements TTAAsmGrammar_ReaderTokenTypes
{
	public boolean verbose = true;

	/**
	 * Assigned only in setup(). addFunctionUnit logs through it, so setup() has to run before any
	 * declaration is processed; file() calls it before walking children.
	 */
	private CuspLogger _log;
	/**
	 * Starts true and is only ever cleared, by an instance argument that has no "=>" after its
	 * first character. Once cleared it stays false for this reader, finish() stores no instances
	 * and getModule() returns null.
	 */
	private boolean valid = true;
	private TtaModule module = new TtaModule();
	/**
	 * Instances are appended in tree order as declarations are visited, and finish() hands them to
	 * the module in one step.
	 */
	private Collection<TtaInstance> instances = new Vector<TtaInstance>();

	private void setup()
	{
		_log = CuspLogger.getLogger();
	}
	
	/**
	 * Runs once the top-level lines have been walked, so the module gets its instances only when
	 * no argument cleared valid during the walk.
	 */
	private void finish()
	{
		if (valid) module.setInstances(instances);
	}
	
	/**
	 * Returns null whenever valid was cleared. Before file() runs it returns the fresh module,
	 * with no instances set by this reader.
	 */
	public TtaModule getModule()
	{
		return valid ? module : null;
	}

	/**
	 * Add a pipeline stage to the machine model
	 * @param stage
	 */
	private void addStage(String stage)
	{
		try
		{
			// The stage text is upper-cased before the enum lookup, so "abc" and "ABC" give the
			// same constant. A name with no matching Stage makes valueOf throw
			// IllegalArgumentException, which is swallowed: the stage is skipped and valid is left
			// unchanged.
			module.setStage(TtaModule.Stage.valueOf(stage.toUpperCase()));
		}
		catch (IllegalArgumentException e) {}
	}
	
	/**
	 * Add a functional unit declared by an FU_DECL, FIELD_DECL or MUX_DECL element to the module
	 * @param fun
	 */
	public void addFunctionUnit(TTAAST fun, TTAAST fut)
	{
		// find the entity type
		String entityName = fut.getText();
		// A missing entity is only logged. The instance is still created with a null entity,
		// receives no default generics, and valid is not touched.
		FUEntity entity = FUEntity.find(entityName);
		if (entity == null)
		{
			_log.log(Level.SEVERE, "Unable to find definition of entity type " + entityName);
		}

		// create instance
		TtaInstance instance = new TtaInstance(fun.getText().replace('$', '='), entity);
		instances.add(instance);

		// add base parameters from definition
		instance.generics = new HashMap<String, String>();
		// Defaults are copied first so that arguments given on the declaration, put later into the
		// same map, replace them key by key.
		if (entity != null)
		{
			for (FUGeneric generic : entity.getGenerics())
			{
				if (!generic.isSpecial())
				{
					String defValue = generic.getDefault();
					// Only non-special generics whose default text is non-empty become starting
					// entries. Any other generic appears only if an argument names it.
					if (defValue.length() > 0)
					{
						instance.generics.put(generic.getName(), defValue);
					}
				}
			}
		}

		// override parameters from instance definition
		if (fut.getNextSibling() != null)
		{
			// The arguments are the siblings after the type node, the same nodes the declaration
			// rule checked with constant(). Here only their text is used, never their token type.
			for (AST arg = fut.getNextSibling(); arg != null; arg = arg.getNextSibling())
			{
				String text = arg.getText();
				int arrowIndex = text.indexOf("=>");
				// "=>" must sit at index 1 or later, so a key is never empty. Example: "WIDTH=>32"
				// gives arrowIndex 5, key "WIDTH" and value "32". "=>32" (index 0) and "WIDTH"
				// (index -1) clear valid instead. A text with several arrows is split at the first
				// one.
				if (arrowIndex > 0)
				{
					instance.generics.put(text.substring(0, arrowIndex),
							text.substring(arrowIndex+2));
				}
				else
				{
					valid = false;
				}
			}
		}
	}
	
	public TTAAsmGrammar_Reader() {
		// Gives ANTLR's error reporting a readable name for each token type.
		tokenNames = _tokenNames;
	}

	public final void file(AST _t) throws RecognitionException {

		TTAAST file_AST_in = (TTAAST)_t;
		AST __t2 = _t;
		TTAAST tmp1_AST_in = (TTAAST)_t;
		// match throws a RecognitionException unless the root is FILE. The root is saved in __t2
		// so the walk can resume at its sibling after the children.
		match(_t,FILE);
		_t = _t.getFirstChild();
		// Has to come before the child loop, because addFunctionUnit logs through _log while lines
		// are walked.
		setup();
		{
		_loop4:
		do {
			if (_t==null) _t=ASTNULL;
			// Any child whose type is not in _tokenSet_0 ends the loop and is left unmatched.
			if ((_tokenSet_0.member(_t.getType()))) {
				line(_t);
				_t = _retTree;
			}
			else {
				break _loop4;
			}
			
		} while (true);
		}
		// Reached only when the loop ends normally. A RecognitionException thrown from a line
		// skips this call, so no instances are stored.
		finish();
		// Restoring the saved root and stepping to its sibling returns the walk to the parent
		// level, whatever the loop consumed. The same two steps close every rule that descends
		// into children.
		_t = __t2;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void line(AST _t) throws RecognitionException {

		TTAAST line_AST_in = (TTAAST)_t;
		
		if (_t==null) _t=ASTNULL;
		// Dispatches one statement on its root token type. Each branch leaves the next sibling in
		// _retTree, and a type without a case throws NoViableAltException.
		switch ( _t.getType() ) {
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
		case FU_DECL:
		{
			fu_decl(_t);
			_t = _retTree;
			break;
		}
		case BASIC_BLOCK:
		{
			basic_block(_t);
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
		case OP_DECL:
		{
			op_decl(_t);
			_t = _retTree;
			break;
		}
		case TRANSPORT_DECL:
		{
			transport_decl(_t);
			_t = _retTree;
			break;
		}
		case BLOCK_LABEL:
		{
			label_decl(_t);
			_t = _retTree;
			break;
		}
		case SUB_PROGRAM:
		{
			sub_program(_t);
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
		case OVERLAY_DECL:
		{
			overlay_decl(_t);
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
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		_retTree = _t;
	}
	
	public final void machine_decl(AST _t) throws RecognitionException {

		TTAAST machine_decl_AST_in = (TTAAST)_t;
		TTAAST fun = null, fus = null;
		AST __t6 = _t;
		TTAAST tmp2_AST_in = (TTAAST)_t;
		match(_t,MACHINE_DECL);
		_t = _t.getFirstChild();
		fun = (TTAAST)_t;
		// The first child must be FU_NAME. Its text becomes the machine name, which is set only
		// after every stage has been read.
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		{
		_loop8:
		do {
			if (_t==null) _t=ASTNULL;
			// Each following MD_STAGE child goes to addStage in order; the first child of any
			// other type stops the loop.
			if ((_t.getType()==MD_STAGE)) {
				fus = (TTAAST)_t;
				match(_t,MD_STAGE);
				_t = _t.getNextSibling();
				addStage(fus.getText());
			}
			else {
				break _loop8;
			}
			
		} while (true);
		}
		_t = __t6;
		_t = _t.getNextSibling();
		module.setMachineName(fun.getText());
		_retTree = _t;
	}
	
	public final void testbench_decl(AST _t) throws RecognitionException {

		TTAAST testbench_decl_AST_in = (TTAAST)_t;
		TTAAST f = null, ent = null, file = null;
		AST __t10 = _t;
		f = _t==ASTNULL ? null :(TTAAST)_t;
		match(_t,TESTBENCH_DECL);
		_t = _t.getFirstChild();
		ent = (TTAAST)_t;
		// The children must be TB_ENTITY and then TB_FILENAME, in that order. Any further children
		// are passed over by the restore below without being checked.
		match(_t,TB_ENTITY);
		_t = _t.getNextSibling();
		file = (TTAAST)_t;
		match(_t,TB_FILENAME);
		_t = _t.getNextSibling();
		_t = __t10;
		_t = _t.getNextSibling();
		
				module.setTestEntity(ent.getText());
				// The filename text is wrapped in a File exactly as written; the File constructor
				// does not check that the path exists.
				module.setSourceFile(new File(file.getText()));
			
		_retTree = _t;
	}
	
	/**
	 * Matches FU_NAME and FU_TYPE, checks the remaining children with constant(), and then
	 * registers the unit. field_decl and mux_decl repeat these steps for their own root token.
	 */
	public final void fu_decl(AST _t) throws RecognitionException {

		TTAAST fu_decl_AST_in = (TTAAST)_t;
		TTAAST fun = null, fut = null;
		AST __t12 = _t;
		TTAAST tmp3_AST_in = (TTAAST)_t;
		match(_t,FU_DECL);
		_t = _t.getFirstChild();
		fun = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		fut = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
		_loop14:
		do {
			if (_t==null) _t=ASTNULL;
			// Walking stops at the first child not in _tokenSet_1, and later children are not
			// checked here.
			if ((_tokenSet_1.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
			}
			else {
				break _loop14;
			}
			
		} while (true);
		}
		_t = __t12;
		_t = _t.getNextSibling();
		
				// Called after the restore, with the name and type nodes kept from the walk.
				// addFunctionUnit rereads the arguments from the siblings of fut.
				addFunctionUnit(fun, fut);

			
		_retTree = _t;
	}
	
	public final void constant(AST _t) throws RecognitionException {

		TTAAST constant_AST_in = (TTAAST)_t;
		
		// Accepts a label reference, any literal, or an identifier and keeps no value; only the
		// advance of the cursor matters.
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType() ) {
		case LABEL_REF:
		{
			TTAAST tmp4_AST_in = (TTAAST)_t;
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
			TTAAST tmp5_AST_in = (TTAAST)_t;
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
	 * Same shape as fu_decl with FIELD_DECL as the root. The instance is built by the same
	 * addFunctionUnit call, so fields and units share one instance list.
	 */
	public final void field_decl(AST _t) throws RecognitionException {

		TTAAST field_decl_AST_in = (TTAAST)_t;
		TTAAST fun = null, fut = null;
		AST __t16 = _t;
		TTAAST tmp6_AST_in = (TTAAST)_t;
		match(_t,FIELD_DECL);
		_t = _t.getFirstChild();
		fun = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		fut = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
		_loop18:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
			}
			else {
				break _loop18;
			}
			
		} while (true);
		}
		_t = __t16;
		_t = _t.getNextSibling();
		
				addFunctionUnit(fun, fut);

			
		_retTree = _t;
	}
	
	/**
	 * Same shape as fu_decl with MUX_DECL as the root. It also adds to the shared instance list.
	 */
	public final void mux_decl(AST _t) throws RecognitionException {

		TTAAST mux_decl_AST_in = (TTAAST)_t;
		TTAAST fun = null, fut = null;
		AST __t20 = _t;
		TTAAST tmp7_AST_in = (TTAAST)_t;
		match(_t,MUX_DECL);
		_t = _t.getFirstChild();
		fun = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		fut = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
		_loop22:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
			}
			else {
				break _loop22;
			}
			
		} while (true);
		}
		_t = __t20;
		_t = _t.getNextSibling();
		
				addFunctionUnit(fun, fut);

			
		_retTree = _t;
	}
	
	public final void define_decl(AST _t) throws RecognitionException {

		TTAAST define_decl_AST_in = (TTAAST)_t;
		AST __t38 = _t;
		TTAAST tmp8_AST_in = (TTAAST)_t;
		match(_t,DEFINE_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp9_AST_in = (TTAAST)_t;
		// The FU_TYPE child is matched but its text is not used; definitions only pass shape
		// checks in this class.
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
		_loop40:
		do {
			if (_t==null) _t=ASTNULL;
			// The range test relies on DEFINE_BASE through DEFINE_FILE being consecutive token
			// numbers, 5 to 10 in _tokenNames. Inserting or reordering tokens between them changes
			// which nodes reach define_item.
			if (((_t.getType() >= DEFINE_BASE && _t.getType() <= DEFINE_FILE))) {
				define_item(_t);
				_t = _retTree;
			}
			else {
				break _loop40;
			}
			
		} while (true);
		}
		_t = __t38;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void data_trigger_decl(AST _t) throws RecognitionException {

		TTAAST data_trigger_decl_AST_in = (TTAAST)_t;
		AST __t59 = _t;
		TTAAST tmp10_AST_in = (TTAAST)_t;
		match(_t,DATA_TRIGGER_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp11_AST_in = (TTAAST)_t;
		// A PORT child followed by exactly one socket. Nothing is recorded.
		match(_t,PORT);
		_t = _t.getNextSibling();
		socket(_t);
		_t = _retTree;
		_t = __t59;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void transport_decl(AST _t) throws RecognitionException {

		TTAAST transport_decl_AST_in = (TTAAST)_t;
		AST __t55 = _t;
		TTAAST tmp12_AST_in = (TTAAST)_t;
		match(_t,TRANSPORT_DECL);
		_t = _t.getFirstChild();
		{
		if (_t==null) _t=ASTNULL;
		// The leading ID is optional. If the first child is already a socket, the cursor is left
		// in place for socket() below.
		switch ( _t.getType() ) {
		case SOCKET:
		case IMMED_SOCKET:
		{
			break;
		}
		case ID:
		{
			TTAAST tmp13_AST_in = (TTAAST)_t;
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
		socket(_t);
		_t = _retTree;
		// A SOCKET_LIST node has to sit between the required first socket and the optional last
		// one.
		socket_list(_t);
		_t = _retTree;
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType() ) {
		case SOCKET:
		case IMMED_SOCKET:
		{
			socket(_t);
			_t = _retTree;
			break;
		}
		// 3 is the position of NULL_TREE_LOOKAHEAD in _tokenNames, which is the type ASTNULL
		// carries. This branch therefore accepts the end of the children when there is no trailing
		// socket.
		case 3:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		_t = __t55;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void op_decl(AST _t) throws RecognitionException {

		TTAAST op_decl_AST_in = (TTAAST)_t;
		AST __t65 = _t;
		TTAAST tmp14_AST_in = (TTAAST)_t;
		match(_t,OP_DECL);
		_t = _t.getFirstChild();
		{
		_loop67:
		do {
			if (_t==null) _t=ASTNULL;
			// Zero or more OP_PART children, each walked by op_part.
			if ((_t.getType()==OP_PART)) {
				op_part(_t);
				_t = _retTree;
			}
			else {
				break _loop67;
			}
			
		} while (true);
		}
		_t = __t65;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void label_decl(AST _t) throws RecognitionException {

		TTAAST label_decl_AST_in = (TTAAST)_t;
		AST __t73 = _t;
		TTAAST tmp15_AST_in = (TTAAST)_t;
		match(_t,BLOCK_LABEL);
		// Exactly one ID is matched; any later children are passed over by the restore.
		_t = _t.getFirstChild();
		TTAAST tmp16_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t73;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void start_sub_decl(AST _t) throws RecognitionException {

		TTAAST start_sub_decl_AST_in = (TTAAST)_t;
		AST __t75 = _t;
		TTAAST tmp17_AST_in = (TTAAST)_t;
		match(_t,START_SUB_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp18_AST_in = (TTAAST)_t;
		// Three ID children in a row are required; their texts are not kept.
		match(_t,ID);
		_t = _t.getNextSibling();
		TTAAST tmp19_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		TTAAST tmp20_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t75;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void end_sub_decl(AST _t) throws RecognitionException {

		TTAAST end_sub_decl_AST_in = (TTAAST)_t;
		AST __t77 = _t;
		TTAAST tmp21_AST_in = (TTAAST)_t;
		match(_t,END_SUB_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp22_AST_in = (TTAAST)_t;
		// A single ID child is required.
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t77;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void basic_block(AST _t) throws RecognitionException {

		TTAAST basic_block_AST_in = (TTAAST)_t;
		AST __t34 = _t;
		TTAAST tmp23_AST_in = (TTAAST)_t;
		match(_t,BASIC_BLOCK);
		_t = _t.getFirstChild();
		// A BLOCK_LABEL subtree must come first, walked in full by label_decl, followed by any
		// number of OP_DECL children.
		label_decl(_t);
		_t = _retTree;
		{
		_loop36:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==OP_DECL)) {
				op_decl(_t);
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
	
	public final void sub_program(AST _t) throws RecognitionException {

		TTAAST sub_program_AST_in = (TTAAST)_t;
		AST __t26 = _t;
		TTAAST tmp24_AST_in = (TTAAST)_t;
		match(_t,SUB_PROGRAM);
		_t = _t.getFirstChild();
		TTAAST tmp25_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		TTAAST tmp26_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		TTAAST tmp27_AST_in = (TTAAST)_t;
		match(_t,ID);
		// After the three ID children, the rest are walked as lines. Fu, field and mux
		// declarations nested here still reach addFunctionUnit and the module.
		_t = _t.getNextSibling();
		{
		_loop30:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_0.member(_t.getType()))) {
				line(_t);
				_t = _retTree;
			}
			else {
				break _loop30;
			}
			
		} while (true);
		}
		_t = __t26;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void overlay_decl(AST _t) throws RecognitionException {

		TTAAST overlay_decl_AST_in = (TTAAST)_t;
		AST __t79 = _t;
		TTAAST tmp28_AST_in = (TTAAST)_t;
		match(_t,OVERLAY_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp29_AST_in = (TTAAST)_t;
		// A single ID child; unlike overlay, no nested lines follow.
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t79;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void overlay(AST _t) throws RecognitionException {

		TTAAST overlay_AST_in = (TTAAST)_t;
		AST __t30 = _t;
		TTAAST tmp30_AST_in = (TTAAST)_t;
		match(_t,OVERLAY);
		_t = _t.getFirstChild();
		TTAAST tmp31_AST_in = (TTAAST)_t;
		// One ID and then nested lines, recursing through line() just as sub_program does.
		match(_t,ID);
		_t = _t.getNextSibling();
		{
		_loop32:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_0.member(_t.getType()))) {
				line(_t);
				_t = _retTree;
			}
			else {
				break _loop32;
			}
			
		} while (true);
		}
		_t = __t30;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void define_item(AST _t) throws RecognitionException {

		TTAAST define_item_AST_in = (TTAAST)_t;
		
		if (_t==null) _t=ASTNULL;
		// Chooses the definition item by its root type; only the six types admitted by
		// define_decl's range are handled.
		switch ( _t.getType() ) {
		case DEFINE_BASE:
		{
			define_base(_t);
			_t = _retTree;
			break;
		}
		case DEFINE_GENERIC:
		{
			define_generic(_t);
			_t = _retTree;
			break;
		}
		case DEFINE_SOCKET:
		{
			define_socket(_t);
			_t = _retTree;
			break;
		}
		case DEFINE_EXPORT:
		{
			define_export(_t);
			_t = _retTree;
			break;
		}
		case DEFINE_CONTEXT:
		{
			define_context(_t);
			_t = _retTree;
			break;
		}
		case DEFINE_FILE:
		{
			define_file(_t);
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
	
	public final void define_base(AST _t) throws RecognitionException {

		TTAAST define_base_AST_in = (TTAAST)_t;
		AST __t43 = _t;
		TTAAST tmp32_AST_in = (TTAAST)_t;
		match(_t,DEFINE_BASE);
		_t = _t.getFirstChild();
		TTAAST tmp33_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		// An ID followed by exactly three constants. If fewer children are present, constant()
		// meets ASTNULL, which has no case there, and throws NoViableAltException.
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
	
	public final void define_generic(AST _t) throws RecognitionException {

		TTAAST define_generic_AST_in = (TTAAST)_t;
		AST __t45 = _t;
		TTAAST tmp34_AST_in = (TTAAST)_t;
		match(_t,DEFINE_GENERIC);
		_t = _t.getFirstChild();
		TTAAST tmp35_AST_in = (TTAAST)_t;
		// A single ID child.
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t45;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void define_socket(AST _t) throws RecognitionException {

		TTAAST define_socket_AST_in = (TTAAST)_t;
		AST __t47 = _t;
		TTAAST tmp36_AST_in = (TTAAST)_t;
		match(_t,DEFINE_SOCKET);
		_t = _t.getFirstChild();
		TTAAST tmp37_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		// An ID followed by exactly five constants.
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		_t = __t47;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void define_export(AST _t) throws RecognitionException {

		TTAAST define_export_AST_in = (TTAAST)_t;
		AST __t49 = _t;
		TTAAST tmp38_AST_in = (TTAAST)_t;
		match(_t,DEFINE_EXPORT);
		_t = _t.getFirstChild();
		TTAAST tmp39_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		// An ID followed by exactly three constants.
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		_t = __t49;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void define_file(AST _t) throws RecognitionException {

		TTAAST define_file_AST_in = (TTAAST)_t;
		AST __t51 = _t;
		TTAAST tmp40_AST_in = (TTAAST)_t;
		match(_t,DEFINE_FILE);
		_t = _t.getFirstChild();
		TTAAST tmp41_AST_in = (TTAAST)_t;
		// A single ID child.
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t51;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void define_context(AST _t) throws RecognitionException {

		TTAAST define_context_AST_in = (TTAAST)_t;
		AST __t53 = _t;
		TTAAST tmp42_AST_in = (TTAAST)_t;
		match(_t,DEFINE_CONTEXT);
		_t = _t.getFirstChild();
		TTAAST tmp43_AST_in = (TTAAST)_t;
		// A single ID child.
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t53;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void socket(AST _t) throws RecognitionException {

		TTAAST socket_AST_in = (TTAAST)_t;
		
		if (_t==null) _t=ASTNULL;
		// A SOCKET holds FU_NAME then PORT, and an IMMED_SOCKET holds FU_NAME then one constant.
		// Both return the socket's own sibling, not a position inside its children.
		switch ( _t.getType() ) {
		case SOCKET:
		{
			AST __t90 = _t;
			TTAAST tmp44_AST_in = (TTAAST)_t;
			match(_t,SOCKET);
			_t = _t.getFirstChild();
			TTAAST tmp45_AST_in = (TTAAST)_t;
			match(_t,FU_NAME);
			_t = _t.getNextSibling();
			TTAAST tmp46_AST_in = (TTAAST)_t;
			match(_t,PORT);
			_t = _t.getNextSibling();
			_t = __t90;
			_t = _t.getNextSibling();
			break;
		}
		case IMMED_SOCKET:
		{
			AST __t91 = _t;
			TTAAST tmp47_AST_in = (TTAAST)_t;
			match(_t,IMMED_SOCKET);
			_t = _t.getFirstChild();
			TTAAST tmp48_AST_in = (TTAAST)_t;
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
	
	public final void socket_list(AST _t) throws RecognitionException {

		TTAAST socket_list_AST_in = (TTAAST)_t;
		AST __t61 = _t;
		TTAAST tmp49_AST_in = (TTAAST)_t;
		match(_t,SOCKET_LIST);
		_t = _t.getFirstChild();
		{
		_loop63:
		do {
			if (_t==null) _t=ASTNULL;
			// Zero or more sockets of either kind, so an empty SOCKET_LIST is accepted.
			if ((_t.getType()==SOCKET||_t.getType()==IMMED_SOCKET)) {
				socket(_t);
				_t = _retTree;
			}
			else {
				break _loop63;
			}
			
		} while (true);
		}
		_t = __t61;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void op_part(AST _t) throws RecognitionException {

		TTAAST op_part_AST_in = (TTAAST)_t;
		AST __t69 = _t;
		TTAAST tmp50_AST_in = (TTAAST)_t;
		match(_t,OP_PART);
		_t = _t.getFirstChild();
		{
		_loop71:
		do {
			if (_t==null) _t=ASTNULL;
			// Children in _tokenSet_2 go to op(); the first child outside it ends the part.
			if ((_tokenSet_2.member(_t.getType()))) {
				op(_t);
				_t = _retTree;
			}
			else {
				break _loop71;
			}
			
		} while (true);
		}
		_t = __t69;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void op(AST _t) throws RecognitionException {

		TTAAST op_AST_in = (TTAAST)_t;
		
		if (_t==null) _t=ASTNULL;
		// MOV takes two sockets, CMOV three, SET a socket and then a constant, and IDLE one
		// socket.
		switch ( _t.getType() ) {
		case MOV:
		{
			mov_op(_t);
			_t = _retTree;
			break;
		}
		case CMOV:
		{
			cmov_op(_t);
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
	
	public final void mov_op(AST _t) throws RecognitionException {

		TTAAST mov_op_AST_in = (TTAAST)_t;
		AST __t82 = _t;
		TTAAST tmp51_AST_in = (TTAAST)_t;
		match(_t,MOV);
		_t = _t.getFirstChild();
		// Exactly two sockets in order; either may be a plain or an immediate socket.
		socket(_t);
		_t = _retTree;
		socket(_t);
		_t = _retTree;
		_t = __t82;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void cmov_op(AST _t) throws RecognitionException {

		TTAAST cmov_op_AST_in = (TTAAST)_t;
		AST __t84 = _t;
		TTAAST tmp52_AST_in = (TTAAST)_t;
		match(_t,CMOV);
		_t = _t.getFirstChild();
		// Exactly three sockets in order.
		socket(_t);
		_t = _retTree;
		socket(_t);
		_t = _retTree;
		socket(_t);
		_t = _retTree;
		_t = __t84;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void set_op(AST _t) throws RecognitionException {

		TTAAST set_op_AST_in = (TTAAST)_t;
		AST __t86 = _t;
		TTAAST tmp53_AST_in = (TTAAST)_t;
		match(_t,SET);
		_t = _t.getFirstChild();
		// A socket followed by one constant.
		socket(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		_t = __t86;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void idle_op(AST _t) throws RecognitionException {

		TTAAST idle_op_AST_in = (TTAAST)_t;
		AST __t88 = _t;
		TTAAST tmp54_AST_in = (TTAAST)_t;
		match(_t,IDLE);
		_t = _t.getFirstChild();
		// A single socket.
		socket(_t);
		_t = _retTree;
		_t = __t88;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void literalConstant(AST _t) throws RecognitionException {

		TTAAST literalConstant_AST_in = (TTAAST)_t;
		
		if (_t==null) _t=ASTNULL;
		// Each literal kind is matched only to advance the cursor; its text is neither converted
		// nor kept.
		switch ( _t.getType() ) {
		case LongIntConst:
		{
			TTAAST tmp55_AST_in = (TTAAST)_t;
			match(_t,LongIntConst);
			_t = _t.getNextSibling();
			break;
		}
		case CharLiteral:
		{
			TTAAST tmp56_AST_in = (TTAAST)_t;
			match(_t,CharLiteral);
			_t = _t.getNextSibling();
			break;
		}
		case StringLiteral:
		{
			TTAAST tmp57_AST_in = (TTAAST)_t;
			match(_t,StringLiteral);
			_t = _t.getNextSibling();
			break;
		}
		case IntIntConst:
		{
			TTAAST tmp58_AST_in = (TTAAST)_t;
			match(_t,IntIntConst);
			_t = _t.getNextSibling();
			break;
		}
		case UnsignedIntConst:
		{
			TTAAST tmp59_AST_in = (TTAAST)_t;
			match(_t,UnsignedIntConst);
			_t = _t.getNextSibling();
			break;
		}
		case IntHexConst:
		{
			TTAAST tmp60_AST_in = (TTAAST)_t;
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
		case DoubleDoubleConst:
		{
			TTAAST tmp63_AST_in = (TTAAST)_t;
			match(_t,DoubleDoubleConst);
			_t = _t.getNextSibling();
			break;
		}
		case FloatDoubleConst:
		{
			TTAAST tmp64_AST_in = (TTAAST)_t;
			match(_t,FloatDoubleConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongDoubleConst:
		{
			TTAAST tmp65_AST_in = (TTAAST)_t;
			match(_t,LongDoubleConst);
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
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		_retTree = _t;
	}
	
	public final void shorttracefile(AST _t) throws RecognitionException {

		TTAAST shorttracefile_AST_in = (TTAAST)_t;
		AST __t97 = _t;
		TTAAST tmp69_AST_in = (TTAAST)_t;
		// An entry point separate from file(). Each SHORT_TRACE_OP_LINE must be followed directly
		// by a SHORT_TRACE_DELTA_LINE, or delta_line's match throws.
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
	
	public final void instruction_line(AST _t) throws RecognitionException {

		TTAAST instruction_line_AST_in = (TTAAST)_t;
		AST __t101 = _t;
		TTAAST tmp70_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_OP_LINE);
		_t = _t.getFirstChild();
		// A leading literal is required, followed by zero or more ops picked out by _tokenSet_2.
		literalConstant(_t);
		_t = _retTree;
		{
		_loop103:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_2.member(_t.getType()))) {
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
	
	public final void delta_line(AST _t) throws RecognitionException {

		TTAAST delta_line_AST_in = (TTAAST)_t;
		AST __t105 = _t;
		TTAAST tmp71_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_DELTA_LINE);
		_t = _t.getFirstChild();
		{
		_loop107:
		do {
			if (_t==null) _t=ASTNULL;
			// Zero or more SHORT_TRACE_DELTA children.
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
	
	public final void delta(AST _t) throws RecognitionException {

		TTAAST delta_AST_in = (TTAAST)_t;
		AST __t109 = _t;
		TTAAST tmp72_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_DELTA);
		_t = _t.getFirstChild();
		AST __t110 = _t;
		TTAAST tmp73_AST_in = (TTAAST)_t;
		// The SOCKET subtree, with FU_NAME and PORT, is matched inline rather than through
		// socket(), so an IMMED_SOCKET is rejected here. One literal follows it.
		match(_t,SOCKET);
		_t = _t.getFirstChild();
		TTAAST tmp74_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp75_AST_in = (TTAAST)_t;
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
	 * Each name's array index is its token type number; quoted entries are keyword texts.
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"DEFINE_DECL",
		"DEFINE_BASE",
		"DEFINE_GENERIC",
		"DEFINE_SOCKET",
		"DEFINE_EXPORT",
		"DEFINE_CONTEXT",
		"DEFINE_FILE",
		"FU_DECL",
		"FU_NAME",
		"FU_TYPE",
		"PORT",
		"OP_DECL",
		"SOCKET",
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
		"CMOV",
		"TRANSPORT_DECL",
		"MACHINE_DECL",
		"MD_STAGE",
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
		"LCURLY",
		"RCURLY",
		"\"base\"",
		"\"generics\"",
		"\"sockets\"",
		"\"exports\"",
		"\"files\"",
		"\"contexts\"",
		"\"entity\"",
		"\"testbench\"",
		"MACRO_DEF",
		"COLON",
		"\"mov\"",
		"\"cmov\"",
		"\"set\"",
		"\"idle\"",
		"\"nop\"",
		"\"transport\"",
		"LTE",
		"DEFAULT_VALUE",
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
	 * Each long holds 64 bits, and bit n set means token type n is in the set. _tokenSet_0 decides
	 * which children file, sub_program and overlay pass to line().
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = { 572240276923910160L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	/**
	 * Used by the fu, field and mux loops to decide whether constant() is called; four words cover
	 * types 0 to 255.
	 */
	private static final long[] mk_tokenSet_1() {
		long[] data = { 34355544064L, 26388279066625L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	/**
	 * Decides whether op_part and instruction_line call op() for the next child.
	 */
	private static final long[] mk_tokenSet_2() {
		long[] data = { 1689262177124352L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	
	}
