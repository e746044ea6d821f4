/*
 * Walks an assembly syntax tree and registers each function unit it declares on the program's
 * machine. The walk starts at a FILE root and reaches every line, including lines nested in
 * sub-programs and overlays. Each rule method takes a node, checks its subtree shape with match,
 * and leaves the next sibling in _retTree for its caller to continue from. field_decl, mux_decl
 * and fu_decl hand their FU_NAME and FU_TYPE nodes to addUnit. Every other construct is only
 * checked and stepped past. setProgram must run before the walk, because addUnit reads the logger
 * and machine that it stores.
 */
package com.torrazo.etc.tta.parse;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import com.torrazo.etc.tta.FUFactory;
import com.torrazo.etc.tta.Program;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.IMachine;

import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * Tree parser that walks the program and adds the function units declared
 * with fu, mux and field declarations to the program's machine.
 */
public class TTAAsmGrammar_FU extends TreeParser implements TTAAsmGrammar_FUTokenTypes
{

    /**
     * Machine that addUnit adds units to; it stays null until setProgram runs, so reaching addUnit
     * earlier throws a NullPointerException.
     */
    private IMachine _m;

    /**
     * Only fu_decl reads this, printing one line to standard output for each FU declaration it
     * enters.
     */
    public boolean verbose = false;	// for debugging only
    private Program _p;
    private Logger _log;

    /**
     * The machine is fetched once here, so units go to whatever getMachine returned at this call.
     * Call this again to direct later walks at another program.
     */
    public void setProgram(Program p)
    {
        _log = Logger.getLogger("com.torrazo.etc.tta");
        _p = p;
        _m = _p.getMachine();
    }

    /**
     * Builds one unit from a declaration's name and type nodes, adds it to the machine, then
     * copies any trailing sibling texts into its parameters. The unit is added even when its type
     * is unknown; only the log level tells the two cases apart.
     */
    public void addUnit(TTAAST funame, TTAAST futype)
    {
        String fu_name = funame.getText();
        String fu_type = futype.getText();
        String msg;

        FUFactory factory = FUFactory.getFactory();
        // A null result means the factory has no unit for this type name, which leads to the
        // placeholder branch below.
        IFUInstance fu = factory.newFu(fu_type);
        if (fu == null) {
            // Unknown type: create a placeholder unit that keeps the type name.
            fu = FUFactory.newFU("unbound");
            fu.setTypeName(fu_type);
            msg = "Creating placeholder unit " + fu_name + " of type " + fu_type;
            // SEVERE marks the unknown type. The node's file name, line and column go along as log
            // parameters so a handler can place the error in the source.
            _log.log(Level.SEVERE, msg, new Object[] { funame.filename, new Long(funame.lineNumber), new Long(funame.column)});
        } else {
            msg = "Adding unit " + fu_name + " of type " + fu_type;
            _log.log(Level.FINE, msg, new Object[] { funame.filename, new Long(funame.lineNumber), new Long(funame.column)});
        }
        // The name is set after either branch, so a placeholder still carries the declared name as
        // well as the declared type.
        fu.setName(fu_name);
        _m.addFU(fu);

        // Any siblings after the type are the unit's parameters.
        if (futype.getNextSibling() != null) {
            // Example: if the type node is followed by siblings with texts "32" and "8", the unit
            // gets parameters {"32", "8"}. With no siblings setParameters is never called.
            LinkedList l = new LinkedList();
            AST sib = futype.getNextSibling();
            while (sib != null) {
                l.add(sib.getText());
                sib = sib.getNextSibling();
            }
            // Passing a zero-length String array makes toArray return a String[] sized to the
            // list, so the cast holds.
            fu.setParameters((String[])l.toArray(new String[0]));
        }
    }

/**
 * Filling tokenNames lets the base class print readable token names in its error messages instead
 * of bare numbers.
 */
public TTAAsmGrammar_FU() {
    tokenNames = _tokenNames;
}

	/**
	 * Expects FIELD_DECL(FU_NAME FU_TYPE constant*). A wrong root or a missing name or type makes
	 * match throw before any unit is created.
	 */
	public final void field_decl(AST _t) throws RecognitionException {
		
		TTAAST field_decl_AST_in = (TTAAST)_t;
		TTAAST fn = null;
		TTAAST fh = null;
		
		// The root is kept so that, however far the child walk got, the method can return to it
		// and step past the whole subtree.
		AST __t47 = _t;
		TTAAST tmp1_AST_in = (TTAAST)_t;
		match(_t,FIELD_DECL);
		_t = _t.getFirstChild();
		fn = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		fh = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{ // ( ... )*
			for (;;) {
				// ASTNULL stands in when the children run out, so getType can be called and the
				// loop ends without a null check in the test.
				if (_t==null) _t=ASTNULL;
				// Only children whose type is in _tokenSet_0 are read as constants, and constant
				// must accept each type in that set or it throws NoViableAltException.
				if ( (_tokenSet_0.member(_t.getType()))) {
					constant(_t);
					_t = _retTree;
				}
				else {
					break;
				}
				
			}
		}
		// Going back to the saved root and then to its sibling makes the caller resume after this
		// declaration, not inside it.
		_t = __t47;
		_t = _t.getNextSibling();
		
		// The unit is only added after the shape has been matched, so a malformed declaration
		// throws and adds nothing.
		addUnit(fn, fh);
		
		_retTree = _t;
	}
	
	/**
	 * Accepts one literal, ID or LABEL_REF node and advances one sibling. Literals are routed
	 * through literalConstant, and any other type throws NoViableAltException.
	 */
	public final void constant(AST _t) throws RecognitionException {
		
		TTAAST constant_AST_in = (TTAAST)_t;
		
		// Turning null into ASTNULL lets the switch reach the default branch and report a missing
		// constant instead of throwing a NullPointerException.
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case IntIntConst:
		case LongIntConst:
		case UnsignedIntConst:
		case IntHexConst:
		case LongHexConst:
		case UnsignedHexConst:
		case IntOctalConst:
		case LongOctalConst:
		case UnsignedOctalConst:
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
			TTAAST tmp3_AST_in = (TTAAST)_t;
			match(_t,ID);
			_t = _t.getNextSibling();
			break;
		}
		case LABEL_REF:
		{
			TTAAST tmp4_AST_in = (TTAAST)_t;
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
	 * Same shape and effect as field_decl, but under a MUX_DECL root, so mux declarations also add
	 * a unit to the machine.
	 */
	public final void mux_decl(AST _t) throws RecognitionException {
		
		TTAAST mux_decl_AST_in = (TTAAST)_t;
		TTAAST fu_name = null;
		TTAAST fu_type = null;
		
		AST __t83 = _t;
		TTAAST tmp5_AST_in = (TTAAST)_t;
		match(_t,MUX_DECL);
		_t = _t.getFirstChild();
		fu_name = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		fu_type = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{ // ( ... )*
			for (;;) {
				if (_t==null) _t=ASTNULL;
				if ( (_tokenSet_0.member(_t.getType()))) {
					constant(_t);
					_t = _retTree;
				}
				else {
					break;
				}
				
			}
		}
		_t = __t83;
		_t = _t.getNextSibling();
		
		addUnit(fu_name, fu_type);
		
		_retTree = _t;
	}
	
	/**
	 * Same shape as field_decl under an FU_DECL root. The constants after the type become the
	 * unit's parameters through addUnit.
	 */
	public final void fu_decl(AST _t) throws RecognitionException {
		
		TTAAST fu_decl_AST_in = (TTAAST)_t;
		TTAAST conts = null;
		TTAAST fn = null;
		TTAAST fh = null;
		
		if (verbose) System.out.println("found FU_DECL in FU builder");
		
		AST __t30 = _t;
		// If _t is ASTNULL, conts stays null and the match on the next line throws, since ASTNULL
		// never has type FU_DECL.
		conts = _t==ASTNULL ? null :(TTAAST)_t;
		match(_t,FU_DECL);
		_t = _t.getFirstChild();
		fn = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		fh = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{ // ( ... )*
			for (;;) {
				if (_t==null) _t=ASTNULL;
				if ( (_tokenSet_0.member(_t.getType()))) {
					constant(_t);
					_t = _retTree;
				}
				else {
					break;
				}
				
			}
		}
		_t = __t30;
		_t = _t.getNextSibling();
		
		addUnit(fn, fh);
		
		_retTree = _t;
	}
	
	/**
	 * Matches the FILE root and walks its children as lines. A FILE with no children passes and
	 * adds no units.
	 */
	public final void file(AST _t) throws RecognitionException {
		
		TTAAST file_AST_in = (TTAAST)_t;
		
		AST __t14 = _t;
		TTAAST tmp6_AST_in = (TTAAST)_t;
		match(_t,FILE);
		_t = _t.getFirstChild();
		{ // ( ... )*
			for (;;) {
				if (_t==null) _t=ASTNULL;
				// A child whose type is not in _tokenSet_1 ends the loop, and the step back to the
				// FILE root skips whatever children remain.
				if ( (_tokenSet_1.member(_t.getType()))) {
					line(_t);
					_t = _retTree;
				}
				else {
					break;
				}
				
			}
		}
		_t = __t14;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Sends each line node to the rule for its type. Types with no case throw
	 * NoViableAltException.
	 */
	public final void line(AST _t) throws RecognitionException {
		
		TTAAST line_AST_in = (TTAAST)_t;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case FIELD_DECL:
		{
			field_decl(_t);
			_t = _retTree;
			break;
		}
		// Each numeric label here must equal the type that its callee then matches, or that
		// callee's match throws on every such line.
		case 50:
		{
			mux_decl(_t);
			_t = _retTree;
			break;
		}
		case FU_DECL:
		{
			fu_decl(_t);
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
		case BASIC_BLOCK:
		{
			basic_block(_t);
			_t = _retTree;
			break;
		}
		case MACHINE_DECL:
		{
			machine_decl(_t);
			_t = _retTree;
			break;
		}
		case 51:
		{
			data_trigger_decl(_t);
			_t = _retTree;
			break;
		}
		case 52:
		{
			start_sub_decl(_t);
			_t = _retTree;
			break;
		}
		case 53:
		{
			end_sub_decl(_t);
			_t = _retTree;
			break;
		}
		case 54:
		{
			sub_program(_t);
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
		case OVERLAY:
		{
			overlay(_t);
			_t = _retTree;
			break;
		}
		case 55:
		{
			overlay_decl(_t);
			_t = _retTree;
			break;
		}
		case 56:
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
	 * Has the same name, type and constants shape as fu_decl, but adds nothing to the machine.
	 */
	public final void machine_decl(AST _t) throws RecognitionException {
		
		TTAAST machine_decl_AST_in = (TTAAST)_t;
		
		AST __t101 = _t;
		TTAAST t = (TTAAST)_t;
		match(_t,MACHINE_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp7_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp8_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{ // ( ... )*
			for (;;) {
				if (_t==null) _t=ASTNULL;
				if ( (_tokenSet_0.member(_t.getType()))) {
					constant(_t);
					_t = _retTree;
				}
				else {
					break;
				}
				
			}
		}
		_t = __t101;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Requires exactly TB_ENTITY followed by TB_FILENAME. Swapping their order makes the first
	 * match throw.
	 */
	public final void testbench_decl(AST _t) throws RecognitionException {
		
		TTAAST testbench_decl_AST_in = (TTAAST)_t;
		
		AST __t115 = _t;
		TTAAST tmp9_AST_in = (TTAAST)_t;
		match(_t,TESTBENCH_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp10_AST_in = (TTAAST)_t;
		match(_t,TB_ENTITY);
		_t = _t.getNextSibling();
		TTAAST tmp11_AST_in = (TTAAST)_t;
		match(_t,TB_FILENAME);
		_t = _t.getNextSibling();
		_t = __t115;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Expects a FU_TYPE followed by zero or more define items. No unit is created here.
	 */
	public final void define_decl(AST _t) throws RecognitionException {
		
		TTAAST define_decl_AST_in = (TTAAST)_t;
		
		AST __t63 = _t;
		TTAAST tmp12_AST_in = (TTAAST)_t;
		match(_t,DEFINE_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp13_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{ // ( ... )*
			for (;;) {
				if (_t==null) _t=ASTNULL;
				// The range test assumes DEFINE_SOCKET, DEFINE_GENERIC and DEFINE_EXPORT have
				// consecutive type numbers, as their order in _tokenNames shows. define_item then
				// picks among exactly those three.
				if (((_t.getType() >= DEFINE_SOCKET && _t.getType() <= DEFINE_EXPORT))) {
					define_item(_t);
					_t = _retTree;
				}
				else {
					break;
				}
				
			}
		}
		_t = __t63;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Expects a PORT followed by one socket in any of the three socket forms.
	 */
	public final void data_trigger_decl(AST _t) throws RecognitionException {
		
		TTAAST data_trigger_decl_AST_in = (TTAAST)_t;
		
		AST __t108 = _t;
		TTAAST tmp14_AST_in = (TTAAST)_t;
		match(_t,51);
		_t = _t.getFirstChild();
		TTAAST tmp15_AST_in = (TTAAST)_t;
		match(_t,PORT);
		_t = _t.getNextSibling();
		socket(_t);
		_t = _retTree;
		_t = __t108;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * An optional ID comes first, then exactly two socket lists. Example: if the first child is a
	 * SOCKET_LIST, the name is absent and the lists start at once.
	 */
	public final void transport_decl(AST _t) throws RecognitionException {
		
		TTAAST transport_decl_AST_in = (TTAAST)_t;
		
		AST __t103 = _t;
		TTAAST tmp16_AST_in = (TTAAST)_t;
		match(_t,TRANSPORT_DECL);
		_t = _t.getFirstChild();
		{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case SOCKET_LIST:
			{
				// Nothing is consumed on SOCKET_LIST, so the same node is left for the first
				// socket_list call below.
				break;
			}
			case ID:
			{
				TTAAST tmp17_AST_in = (TTAAST)_t;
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
		_t = __t103;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Holds exactly one socket list, which must contain at least one socket.
	 */
	public final void control_decl(AST _t) throws RecognitionException {
		
		TTAAST control_decl_AST_in = (TTAAST)_t;
		
		AST __t106 = _t;
		TTAAST tmp18_AST_in = (TTAAST)_t;
		match(_t,CTRL_DECL);
		_t = _t.getFirstChild();
		socket_list(_t);
		_t = _retTree;
		_t = __t106;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches zero or more OP_PART children. An OP_DECL with no parts passes.
	 */
	public final void op_decl(AST _t) throws RecognitionException {
		
		TTAAST op_decl_AST_in = (TTAAST)_t;
		
		AST __t43 = _t;
		TTAAST tmp19_AST_in = (TTAAST)_t;
		match(_t,OP_DECL);
		_t = _t.getFirstChild();
		{ // ( ... )*
			for (;;) {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType() == OP_PART)) {
					op_part(_t);
					_t = _retTree;
				}
				else {
					break;
				}
				
			}
		}
		_t = __t43;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * A block label is a single ID. basic_block also calls this as its required first child.
	 */
	public final void label_decl(AST _t) throws RecognitionException {
		
		TTAAST label_decl_AST_in = (TTAAST)_t;
		
		AST __t48 = _t;
		TTAAST tmp20_AST_in = (TTAAST)_t;
		match(_t,BLOCK_LABEL);
		_t = _t.getFirstChild();
		TTAAST tmp21_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t48;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Needs exactly three ID children in a row. Fewer make match throw on ASTNULL.
	 */
	public final void start_sub_decl(AST _t) throws RecognitionException {
		
		TTAAST start_sub_decl_AST_in = (TTAAST)_t;
		
		AST __t78 = _t;
		TTAAST tmp22_AST_in = (TTAAST)_t;
		match(_t,START_SUB_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp23_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		TTAAST tmp24_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		TTAAST tmp25_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t78;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Needs exactly one ID child.
	 */
	public final void end_sub_decl(AST _t) throws RecognitionException {
		
		TTAAST end_sub_decl_AST_in = (TTAAST)_t;
		
		AST __t81 = _t;
		TTAAST tmp26_AST_in = (TTAAST)_t;
		match(_t,END_SUB_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp27_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t81;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * A label must come first; the loop then takes OP_DECL children only, stopping at the first
	 * other type.
	 */
	public final void basic_block(AST _t) throws RecognitionException {
		
		TTAAST basic_block_AST_in = (TTAAST)_t;
		
		AST __t33 = _t;
		TTAAST tmp28_AST_in = (TTAAST)_t;
		match(_t,BASIC_BLOCK);
		_t = _t.getFirstChild();
		label_decl(_t);
		_t = _retTree;
		{ // ( ... )*
			for (;;) {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType() == OP_DECL)) {
					op_decl(_t);
					_t = _retTree;
				}
				else {
					break;
				}
				
			}
		}
		_t = __t33;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * After three IDs it walks nested lines through line. Unit declarations inside a sub-program
	 * therefore reach addUnit just as top-level ones do.
	 */
	public final void sub_program(AST _t) throws RecognitionException {
		
		TTAAST sub_program_AST_in = (TTAAST)_t;
		
		AST __t75 = _t;
		TTAAST tmp29_AST_in = (TTAAST)_t;
		match(_t,SUB_PROGRAM);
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
		{ // ( ... )*
			for (;;) {
				if (_t==null) _t=ASTNULL;
				if ( (_tokenSet_1.member(_t.getType()))) {
					line(_t);
					_t = _retTree;
				}
				else {
					break;
				}
				
			}
		}
		_t = __t75;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Needs exactly one ID child.
	 */
	public final void overlay_decl(AST _t) throws RecognitionException {
		
		TTAAST overlay_decl_AST_in = (TTAAST)_t;
		
		AST __t86 = _t;
		TTAAST tmp33_AST_in = (TTAAST)_t;
		match(_t,OVERLAY_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp34_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t86;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * After one ID it walks nested lines through line, so units declared inside an overlay are
	 * also added.
	 */
	public final void overlay(AST _t) throws RecognitionException {
		
		TTAAST overlay_AST_in = (TTAAST)_t;
		
		AST __t38 = _t;
		TTAAST tmp35_AST_in = (TTAAST)_t;
		match(_t,OVERLAY);
		_t = _t.getFirstChild();
		TTAAST tmp36_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		{ // ( ... )*
			for (;;) {
				if (_t==null) _t=ASTNULL;
				if ( (_tokenSet_1.member(_t.getType()))) {
					line(_t);
					_t = _retTree;
				}
				else {
					break;
				}
				
			}
		}
		_t = __t38;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Dispatches to one of the three define forms, and throws on any other type.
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
	 * Needs exactly one ID child.
	 */
	public final void define_generic(AST _t) throws RecognitionException {
		
		TTAAST define_generic_AST_in = (TTAAST)_t;
		
		AST __t65 = _t;
		TTAAST tmp37_AST_in = (TTAAST)_t;
		match(_t,DEFINE_GENERIC);
		_t = _t.getFirstChild();
		TTAAST tmp38_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t65;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * An ID followed by exactly three constants. A missing constant reaches constant as ASTNULL
	 * and throws there.
	 */
	public final void define_socket(AST _t) throws RecognitionException {
		
		TTAAST define_socket_AST_in = (TTAAST)_t;
		
		AST __t67 = _t;
		TTAAST tmp39_AST_in = (TTAAST)_t;
		match(_t,DEFINE_SOCKET);
		_t = _t.getFirstChild();
		TTAAST tmp40_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		_t = __t67;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Same shape as define_socket: one ID and exactly three constants.
	 */
	public final void define_export(AST _t) throws RecognitionException {
		
		TTAAST define_export_AST_in = (TTAAST)_t;
		
		AST __t69 = _t;
		TTAAST tmp41_AST_in = (TTAAST)_t;
		match(_t,DEFINE_EXPORT);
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
		_t = __t69;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * One or more sockets. _cnt86 counts those matched, and a list with none throws
	 * NoViableAltException after the loop.
	 */
	public final void socket_list(AST _t) throws RecognitionException {
		
		TTAAST socket_list_AST_in = (TTAAST)_t;
		
		AST __t84 = _t;
		TTAAST tmp43_AST_in = (TTAAST)_t;
		match(_t,SOCKET_LIST);
		_t = _t.getFirstChild();
		{ // ( ... )+
			int _cnt86=0;
			for (;;) {
				if (_t==null) _t=ASTNULL;
				// The range test relies on SOCKET, UNBOUND_SOCKET and IMMED_SOCKET having
				// consecutive type numbers, which socket's switch then tells apart.
				if (((_t.getType() >= SOCKET && _t.getType() <= IMMED_SOCKET))) {
					socket(_t);
					_t = _retTree;
				}
				else {
					break;
				}
				
				_cnt86++;
			}
			if ( _cnt86<1 ) throw new NoViableAltException(_t);
		}
		_t = __t84;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Handles three forms. SOCKET has FU_NAME then PORT, UNBOUND_SOCKET has only PORT, and
	 * IMMED_SOCKET has FU_NAME then a constant. Each form saves and restores its own root so the
	 * caller resumes after the socket.
	 */
	public final void socket(AST _t) throws RecognitionException {
		
		TTAAST socket_AST_in = (TTAAST)_t;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case SOCKET:
		{
			AST __t91 = _t;
			TTAAST tmp44_AST_in = (TTAAST)_t;
			match(_t,SOCKET);
			_t = _t.getFirstChild();
			TTAAST tmp45_AST_in = (TTAAST)_t;
			match(_t,FU_NAME);
			_t = _t.getNextSibling();
			TTAAST tmp46_AST_in = (TTAAST)_t;
			match(_t,PORT);
			_t = _t.getNextSibling();
			_t = __t91;
			_t = _t.getNextSibling();
			break;
		}
		case UNBOUND_SOCKET:
		{
			AST __t92 = _t;
			TTAAST tmp47_AST_in = (TTAAST)_t;
			match(_t,UNBOUND_SOCKET);
			_t = _t.getFirstChild();
			TTAAST tmp48_AST_in = (TTAAST)_t;
			match(_t,PORT);
			_t = _t.getNextSibling();
			_t = __t92;
			_t = _t.getNextSibling();
			break;
		}
		case IMMED_SOCKET:
		{
			AST __t93 = _t;
			TTAAST tmp49_AST_in = (TTAAST)_t;
			match(_t,IMMED_SOCKET);
			_t = _t.getFirstChild();
			TTAAST tmp50_AST_in = (TTAAST)_t;
			match(_t,FU_NAME);
			_t = _t.getNextSibling();
			constant(_t);
			_t = _retTree;
			_t = __t93;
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
	 * Zero or more operations, each gated by _tokenSet_2. op must handle every type in that set.
	 */
	public final void op_part(AST _t) throws RecognitionException {
		
		TTAAST op_part_AST_in = (TTAAST)_t;
		
		AST __t50 = _t;
		TTAAST tmp51_AST_in = (TTAAST)_t;
		match(_t,OP_PART);
		_t = _t.getFirstChild();
		{ // ( ... )*
			for (;;) {
				if (_t==null) _t=ASTNULL;
				if ( (_tokenSet_2.member(_t.getType()))) {
					op(_t);
					_t = _retTree;
				}
				else {
					break;
				}
				
			}
		}
		_t = __t50;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * The numeric cases must match the types that set_op and idle_op check for, or those callees
	 * throw.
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
		case 47:
		{
			set_op(_t);
			_t = _retTree;
			break;
		}
		case 48:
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
	 * Exactly two sockets, each in any of the three socket forms.
	 */
	public final void mov_op(AST _t) throws RecognitionException {
		
		TTAAST mov_op_AST_in = (TTAAST)_t;
		
		AST __t53 = _t;
		TTAAST tmp52_AST_in = (TTAAST)_t;
		match(_t,MOV);
		_t = _t.getFirstChild();
		socket(_t);
		_t = _retTree;
		socket(_t);
		_t = _retTree;
		_t = __t53;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * One socket followed by one constant.
	 */
	public final void ctrl_op(AST _t) throws RecognitionException {
		
		TTAAST ctrl_op_AST_in = (TTAAST)_t;
		
		AST __t55 = _t;
		TTAAST tmp53_AST_in = (TTAAST)_t;
		match(_t,CTRL);
		_t = _t.getFirstChild();
		socket(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		_t = __t55;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Same shape as ctrl_op, one socket then one constant, under a root of type 47.
	 */
	public final void set_op(AST _t) throws RecognitionException {
		
		TTAAST set_op_AST_in = (TTAAST)_t;
		
		AST __t57 = _t;
		TTAAST tmp54_AST_in = (TTAAST)_t;
		match(_t,47);
		_t = _t.getFirstChild();
		socket(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		_t = __t57;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Exactly one socket.
	 */
	public final void idle_op(AST _t) throws RecognitionException {
		
		TTAAST idle_op_AST_in = (TTAAST)_t;
		
		AST __t59 = _t;
		TTAAST tmp55_AST_in = (TTAAST)_t;
		match(_t,48);
		_t = _t.getFirstChild();
		socket(_t);
		_t = _retTree;
		_t = __t59;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Each case matches the same type it switched on, so match cannot fail there. The method only
	 * advances one sibling, and types that are not literals throw.
	 */
	public final void literalConstant(AST _t) throws RecognitionException {
		
		TTAAST literalConstant_AST_in = (TTAAST)_t;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case IntIntConst:
		{
			TTAAST tmp56_AST_in = (TTAAST)_t;
			match(_t,IntIntConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongIntConst:
		{
			TTAAST tmp57_AST_in = (TTAAST)_t;
			match(_t,LongIntConst);
			_t = _t.getNextSibling();
			break;
		}
		case UnsignedIntConst:
		{
			TTAAST tmp58_AST_in = (TTAAST)_t;
			match(_t,UnsignedIntConst);
			_t = _t.getNextSibling();
			break;
		}
		case IntHexConst:
		{
			TTAAST tmp59_AST_in = (TTAAST)_t;
			match(_t,IntHexConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongHexConst:
		{
			TTAAST tmp60_AST_in = (TTAAST)_t;
			match(_t,LongHexConst);
			_t = _t.getNextSibling();
			break;
		}
		case UnsignedHexConst:
		{
			TTAAST tmp61_AST_in = (TTAAST)_t;
			match(_t,UnsignedHexConst);
			_t = _t.getNextSibling();
			break;
		}
		case IntOctalConst:
		{
			TTAAST tmp62_AST_in = (TTAAST)_t;
			match(_t,IntOctalConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongOctalConst:
		{
			TTAAST tmp63_AST_in = (TTAAST)_t;
			match(_t,LongOctalConst);
			_t = _t.getNextSibling();
			break;
		}
		case UnsignedOctalConst:
		{
			TTAAST tmp64_AST_in = (TTAAST)_t;
			match(_t,UnsignedOctalConst);
			_t = _t.getNextSibling();
			break;
		}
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
		case CharLiteral:
		{
			TTAAST tmp68_AST_in = (TTAAST)_t;
			match(_t,CharLiteral);
			_t = _t.getNextSibling();
			break;
		}
		case StringLiteral:
		{
			TTAAST tmp69_AST_in = (TTAAST)_t;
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
	 * Children must come in pairs: each SHORT_TRACE_OP_LINE must be followed by a delta line, or
	 * delta_line's match throws.
	 */
	public final void shorttracefile(AST _t) throws RecognitionException {
		
		TTAAST shorttracefile_AST_in = (TTAAST)_t;
		
		AST __t112 = _t;
		TTAAST tmp70_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_FILE);
		_t = _t.getFirstChild();
		{ // ( ... )*
			for (;;) {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType() == SHORT_TRACE_OP_LINE)) {
					instruction_line(_t);
					_t = _retTree;
					delta_line(_t);
					_t = _retTree;
				}
				else {
					break;
				}
				
			}
		}
		_t = __t112;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * A literal comes first, then zero or more operations gated by _tokenSet_2.
	 */
	public final void instruction_line(AST _t) throws RecognitionException {
		
		TTAAST instruction_line_AST_in = (TTAAST)_t;
		
		AST __t116 = _t;
		TTAAST tmp71_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_OP_LINE);
		_t = _t.getFirstChild();
		literalConstant(_t);
		_t = _retTree;
		{ // ( ... )*
			for (;;) {
				if (_t==null) _t=ASTNULL;
				if ( (_tokenSet_2.member(_t.getType()))) {
					op(_t);
					_t = _retTree;
				}
				else {
					break;
				}
				
			}
		}
		_t = __t116;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Zero or more SHORT_TRACE_DELTA children. A child of any other type ends the loop.
	 */
	public final void delta_line(AST _t) throws RecognitionException {
		
		TTAAST delta_line_AST_in = (TTAAST)_t;
		
		AST __t120 = _t;
		TTAAST tmp72_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_DELTA_LINE);
		_t = _t.getFirstChild();
		{ // ( ... )*
			for (;;) {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType() == SHORT_TRACE_DELTA)) {
					delta(_t);
					_t = _retTree;
				}
				else {
					break;
				}
				
			}
		}
		_t = __t120;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * The SOCKET subtree is matched inline rather than through socket, so only the
	 * FU_NAME-and-PORT form is accepted here, followed by one literal.
	 */
	public final void delta(AST _t) throws RecognitionException {
		
		TTAAST delta_AST_in = (TTAAST)_t;
		
		AST __t124 = _t;
		TTAAST tmp73_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_DELTA);
		_t = _t.getFirstChild();
		// A second saved root lets the walk leave the nested socket and reach the literal that is
		// its sibling.
		AST __t125 = _t;
		TTAAST tmp74_AST_in = (TTAAST)_t;
		match(_t,SOCKET);
		_t = _t.getFirstChild();
		TTAAST tmp75_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp76_AST_in = (TTAAST)_t;
		match(_t,PORT);
		_t = _t.getNextSibling();
		_t = __t125;
		_t = _t.getNextSibling();
		literalConstant(_t);
		_t = _retTree;
		_t = __t124;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	
	/**
	 * Indexed by token type number; the constructor hands it to the base class for error messages.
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
	 * Each long covers 64 token types in turn, and BitSet.member tests the bit at a node's type
	 * number. This set gates the constant loops.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = { 4611686027016273920L, 824633720832L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	/**
	 * This set decides which children the line loops in file, sub_program and overlay pass to
	 * line.
	 */
	private static final long[] mk_tokenSet_1() {
		long[] data = { 143060618986787088L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	/**
	 * This set decides which children op_part and instruction_line pass to op.
	 */
	private static final long[] mk_tokenSet_2() {
		long[] data = { 422315544281088L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	
	}
