/*
 * Walks a parsed short-trace tree and writes a readable trace to a PrintWriter, and also accepts
 * the tree shapes of the assembly file grammar. shorttracefile is the entry point: it resets two
 * value tables, then walks each instruction line twice. The first walk records SET values and
 * prints the label and SET lines; the second prints each MOV with the best known value for its
 * source, then a CLOCK line. The delta line that follows each instruction stores socket values
 * that feed the MOV lines of later instructions. Every rule method takes the current node and
 * leaves the node after what it consumed in _retTree, which the caller reads next. The declaration
 * rules only match their children and record nothing.
 */
package com.torrazo.etc.tta.parse;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import java.io.PrintWriter;
import java.util.Hashtable;

public class TTAAsmGrammar_TraceRewrite extends TreeParser       implements TTAAsmGrammar_TraceRewriteTokenTypes
 {

	public boolean verbose=false;	
	/**
	 * Receives every trace line. It must be set before shorttracefile runs, and it is flushed once
	 * at the end of that call.
	 */
	private PrintWriter _trace_pw;	
	/**
	 * Maps a socket name of the form "<fu>.<port>" to the text of its last known value. Delta
	 * lines and control-pass SET ops write to it, and it is reset only at the start of
	 * shorttracefile, so values carry from one instruction line to the next.
	 */
	private Hashtable _valueMap;
	/**
	 * Holds the same kind of keys, but only for the SETs of the current instruction line, because
	 * instruction_line clears it before each control pass. mov_op reads it under the key
	 * "<fu>.value" as a fallback.
	 */
	private Hashtable _controlsApplied;	
	/**
	 * Decides which half of an instruction line's output mov_op, set_op and instruction_line_inner
	 * produce on the current walk.
	 */
	private boolean _isControlPass;

	
    /**
     * Must be called before shorttracefile, since every println and the final flush go through
     * this writer.
     */
    public void setTracePrintWriter(PrintWriter pw)
    {
	    _trace_pw = pw;
     }

/**
 * tokenNames lets the ANTLR base class name tokens by their type number in error messages.
 */
public TTAAsmGrammar_TraceRewrite() {
	tokenNames = _tokenNames;
}

	/**
	 * Expects a SHORT_TRACE_FILE root whose children come in pairs: an op line, then a delta line.
	 * The loop ends at the first child that is not an op line. A missing delta line after an op
	 * line makes delta_line's match throw a RecognitionException.
	 */
	public final void shorttracefile(AST _t) throws RecognitionException {
		
		TTAAST shorttracefile_AST_in = (TTAAST)_t;
		
		// Fresh tables on every call, so a second trace run on the same parser does not see values
		// left over from the first.
		_valueMap = new Hashtable();
		_controlsApplied = new Hashtable();
		
		
		AST __t2 = _t;
		TTAAST tmp1_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_FILE);
		_t = _t.getFirstChild();
		{
		_loop4:
		do {
			// Past the last child, getFirstChild or _retTree yields null. ASTNULL gives getType a
			// node to answer with a type that matches nothing, so the loop exits.
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==SHORT_TRACE_OP_LINE)) {
				instruction_line(_t);
				_t = _retTree;
				// The delta is read after the instruction is printed, so its values affect only
				// the MOV lines of later instructions, never the one just printed.
				delta_line(_t);
				_t = _retTree;
			}
			else {
				break _loop4;
			}
			
		} while (true);
		}
		// Returns to the subtree root and resumes at its next sibling. Every rule that enters a
		// subtree uses this pattern, so the caller's position never depends on how deep the rule
		// went.
		_t = __t2;
		_t = _t.getNextSibling();
		
		
		_trace_pw.flush();			
		
		_retTree = _t;
	}
	
	/**
	 * Both walks start at the same SHORT_TRACE_OP_LINE node. The first walk's _retTree is simply
	 * overwritten by the second, which leaves the node after the op line for shorttracefile.
	 */
	public final void instruction_line(AST _t) throws RecognitionException {
		
		TTAAST instruction_line_AST_in = (TTAAST)_t;
		
		// The line is walked twice: first to apply SET controls, then to emit the moves.
		{
		// The control pass must run first: the emit pass's MOV lookups depend on SET values that
		// this pass has just stored.
		_isControlPass = true;
		// Clearing here keeps SETs of earlier lines out of the "<fu>.value" fallback. Those values
		// still reach later lines through _valueMap.
		_controlsApplied.clear();
		instruction_line_inner(instruction_line_AST_in);
		}
		_isControlPass = false;
		instruction_line_inner(_t);
		_t = _retTree;
		_retTree = _t;
	}
	
	/**
	 * Takes zero or more SHORT_TRACE_DELTA children. Each one overwrites its socket's entry in
	 * _valueMap.
	 */
	public final void delta_line(AST _t) throws RecognitionException {
		
		TTAAST delta_line_AST_in = (TTAAST)_t;
		
		AST __t18 = _t;
		TTAAST tmp2_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_DELTA_LINE);
		_t = _t.getFirstChild();
		{
		_loop20:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==SHORT_TRACE_DELTA)) {
				delta(_t);
				_t = _retTree;
			}
			else {
				break _loop20;
			}
			
		} while (true);
		}
		_t = __t18;
		_t = _t.getNextSibling();
		
		_retTree = _t;
	}
	
	/**
	 * Matches the line's label literal, then every following child that belongs to _tokenSet_0,
	 * each handled by op. With the passes combined, a line labelled 12 holding one SET and one MOV
	 * prints "_l12", then the SET line, then the MOV line, then "CLOCK".
	 */
	public final void instruction_line_inner(AST _t) throws RecognitionException {
		
		TTAAST instruction_line_inner_AST_in = (TTAAST)_t;
		TTAAST l = null;
		
		{
		AST __t7 = _t;
		TTAAST tmp3_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_OP_LINE);
		_t = _t.getFirstChild();
		// The label node is kept before literalConstant moves _t on. If the node is missing,
		// literalConstant throws on ASTNULL before l is used.
		l = (_t==ASTNULL) ? null : (TTAAST)_t;
		literalConstant(_t);
		_t = _retTree;
		
		if(_isControlPass)
					{
						// The label is printed only on the control pass, so it appears once per
						// line and ahead of that line's SET output.
						_trace_pw.println("_l" + l.getText());
					}		
					
		{
		_loop10:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_0.member(_t.getType()))) {
				op(_t);
				_t = _retTree;
			}
			else {
				break _loop10;
			}
			
		} while (true);
		}
		_t = __t7;
		_t = _t.getNextSibling();
		
		if(!_isControlPass)
		{
			// Printed only on the emit pass, so each instruction line ends with exactly one CLOCK
			// after its MOV lines.
			_trace_pw.println("CLOCK"); 
		}
		
		}
		_retTree = _t;
	}
	
	/**
	 * Consumes exactly one node of any of the fourteen literal kinds listed and stores nothing.
	 * Any other type, including ASTNULL for a missing node, throws NoViableAltException.
	 */
	public final void literalConstant(AST _t) throws RecognitionException {
		
		TTAAST literalConstant_AST_in = (TTAAST)_t;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case CharLiteral:
		{
			TTAAST tmp4_AST_in = (TTAAST)_t;
			match(_t,CharLiteral);
			_t = _t.getNextSibling();
			break;
		}
		case StringLiteral:
		{
			TTAAST tmp5_AST_in = (TTAAST)_t;
			match(_t,StringLiteral);
			_t = _t.getNextSibling();
			break;
		}
		case DoubleDoubleConst:
		{
			TTAAST tmp6_AST_in = (TTAAST)_t;
			match(_t,DoubleDoubleConst);
			_t = _t.getNextSibling();
			break;
		}
		case FloatDoubleConst:
		{
			TTAAST tmp7_AST_in = (TTAAST)_t;
			match(_t,FloatDoubleConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongDoubleConst:
		{
			TTAAST tmp8_AST_in = (TTAAST)_t;
			match(_t,LongDoubleConst);
			_t = _t.getNextSibling();
			break;
		}
		case IntOctalConst:
		{
			TTAAST tmp9_AST_in = (TTAAST)_t;
			match(_t,IntOctalConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongOctalConst:
		{
			TTAAST tmp10_AST_in = (TTAAST)_t;
			match(_t,LongOctalConst);
			_t = _t.getNextSibling();
			break;
		}
		case UnsignedOctalConst:
		{
			TTAAST tmp11_AST_in = (TTAAST)_t;
			match(_t,UnsignedOctalConst);
			_t = _t.getNextSibling();
			break;
		}
		case IntIntConst:
		{
			TTAAST tmp12_AST_in = (TTAAST)_t;
			match(_t,IntIntConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongIntConst:
		{
			TTAAST tmp13_AST_in = (TTAAST)_t;
			match(_t,LongIntConst);
			_t = _t.getNextSibling();
			break;
		}
		case UnsignedIntConst:
		{
			TTAAST tmp14_AST_in = (TTAAST)_t;
			match(_t,UnsignedIntConst);
			_t = _t.getNextSibling();
			break;
		}
		case IntHexConst:
		{
			TTAAST tmp15_AST_in = (TTAAST)_t;
			match(_t,IntHexConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongHexConst:
		{
			TTAAST tmp16_AST_in = (TTAAST)_t;
			match(_t,LongHexConst);
			_t = _t.getNextSibling();
			break;
		}
		case UnsignedHexConst:
		{
			TTAAST tmp17_AST_in = (TTAAST)_t;
			match(_t,UnsignedHexConst);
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
	 * Dispatches one op by its node type. CTRL and IDLE ops go through rules that print and store
	 * nothing, so on either pass only MOV and SET ops show up in the trace.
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
		case CTRL:
		{
			ctrl_op(_t);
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
	 * Expects MOV(SOCKET(FU_NAME, PORT), SOCKET(FU_NAME, PORT)), with the destination socket first
	 * and the source second. Each socket subtree is entered and left through its saved root.
	 */
	public final void mov_op(AST _t) throws RecognitionException {
		
		TTAAST mov_op_AST_in = (TTAAST)_t;
		TTAAST dfu = null;
		TTAAST dport = null;
		TTAAST sfu = null;
		TTAAST sport = null;
		
		AST __t11 = _t;
		TTAAST tmp18_AST_in = (TTAAST)_t;
		match(_t,MOV);
		_t = _t.getFirstChild();
		AST __t12 = _t;
		TTAAST tmp19_AST_in = (TTAAST)_t;
		match(_t,SOCKET);
		_t = _t.getFirstChild();
		dfu = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		dport = (TTAAST)_t;
		match(_t,PORT);
		_t = _t.getNextSibling();
		_t = __t12;
		_t = _t.getNextSibling();
		AST __t13 = _t;
		TTAAST tmp20_AST_in = (TTAAST)_t;
		match(_t,SOCKET);
		_t = _t.getFirstChild();
		sfu = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		sport = (TTAAST)_t;
		match(_t,PORT);
		_t = _t.getNextSibling();
		_t = __t13;
		_t = _t.getNextSibling();
		_t = __t11;
		_t = _t.getNextSibling();
		
		if(!_isControlPass)
		{
			String destSocket = dfu.getText() + "." + dport.getText();
			String sourceSocket = sfu.getText() + "." + sport.getText();
			// Looks up values in a fixed order. For example, if "alu.out" is absent from _valueMap
			// but this line held SET alu.value<-5, then MOV r.in<-alu.out finds "alu.value" in
			// _controlsApplied and prints "MOV r.in<-alu.out:5". A value in _valueMap for the
			// exact source socket always wins.
			Object value = _valueMap.get(sourceSocket);			
			if(value==null)
			{
				value = _controlsApplied.get(sfu.getText()+".value");
			}
			if(value==null)
			{
				// When neither table has an entry, the literal text ???? is printed as the value.
				value = "????";
			}
			_trace_pw.println("MOV "+destSocket + "<-" + sourceSocket + ":" + value);	 
		}
		
		_retTree = _t;
	}
	
	/**
	 * Expects SET(SOCKET(FU_NAME, PORT), constant). The stored value is the constant node's raw
	 * text, whether it is a literal, an ID or a label reference.
	 */
	public final void set_op(AST _t) throws RecognitionException {
		
		TTAAST set_op_AST_in = (TTAAST)_t;
		TTAAST fu = null;
		TTAAST port = null;
		TTAAST c = null;
		
		AST __t15 = _t;
		TTAAST tmp21_AST_in = (TTAAST)_t;
		match(_t,SET);
		_t = _t.getFirstChild();
		AST __t16 = _t;
		TTAAST tmp22_AST_in = (TTAAST)_t;
		match(_t,SOCKET);
		_t = _t.getFirstChild();
		fu = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		port = (TTAAST)_t;
		match(_t,PORT);
		_t = _t.getNextSibling();
		_t = __t16;
		_t = _t.getNextSibling();
		c = (_t==ASTNULL) ? null : (TTAAST)_t;
		constant(_t);
		_t = _retTree;
		_t = __t15;
		_t = _t.getNextSibling();
		
		// Runs only on the control pass, so the value is already recorded when the emit pass
		// reaches the MOVs of the same line. Writing to _valueMap as well keeps the value visible
		// to later lines after _controlsApplied is cleared.
		if(_isControlPass)
		{			
			String controlSocket = fu.getText() + "." + port.getText();
			String value = c.getText();
			_valueMap.put(controlSocket, value);
			_controlsApplied.put(controlSocket, value);

			_trace_pw.println("SET "+controlSocket + "<-" + value);	
		}
		
		_retTree = _t;
	}
	
	/**
	 * Consumes one node: a label reference, an ID, or any literal accepted by literalConstant.
	 * Everything else throws NoViableAltException.
	 */
	public final void constant(AST _t) throws RecognitionException {
		
		TTAAST constant_AST_in = (TTAAST)_t;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case LABEL_REF:
		{
			TTAAST tmp23_AST_in = (TTAAST)_t;
			match(_t,LABEL_REF);
			_t = _t.getNextSibling();
			break;
		}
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
			TTAAST tmp24_AST_in = (TTAAST)_t;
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
	 * Expects SHORT_TRACE_DELTA(SOCKET(FU_NAME, PORT), literal). For example, a delta for alu.out
	 * of 7 stores "alu.out"->"7", and a later MOV from alu.out then prints ":7" until another
	 * delta or SET replaces it.
	 */
	public final void delta(AST _t) throws RecognitionException {
		
		TTAAST delta_AST_in = (TTAAST)_t;
		TTAAST fu = null;
		TTAAST port = null;
		TTAAST c = null;
		
		AST __t22 = _t;
		TTAAST tmp25_AST_in = (TTAAST)_t;
		match(_t,SHORT_TRACE_DELTA);
		_t = _t.getFirstChild();
		AST __t23 = _t;
		TTAAST tmp26_AST_in = (TTAAST)_t;
		match(_t,SOCKET);
		_t = _t.getFirstChild();
		fu = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		port = (TTAAST)_t;
		match(_t,PORT);
		_t = _t.getNextSibling();
		_t = __t23;
		_t = _t.getNextSibling();
		c = (_t==ASTNULL) ? null : (TTAAST)_t;
		literalConstant(_t);
		_t = _retTree;
		_t = __t22;
		_t = _t.getNextSibling();
		
				String socketName = fu.getText() + "." + port.getText();
				String value = c.getText();
				
				_valueMap.put(socketName, value);				 
		
		_retTree = _t;
	}
	
	/**
	 * Root rule for the assembly file tree. It takes FILE children for as long as they belong to
	 * _tokenSet_1 and stops at the first child that does not.
	 */
	public final void file(AST _t) throws RecognitionException {
		
		TTAAST file_AST_in = (TTAAST)_t;
		
		AST __t25 = _t;
		TTAAST tmp27_AST_in = (TTAAST)_t;
		match(_t,FILE);
		_t = _t.getFirstChild();
		{
		_loop27:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
				line(_t);
				_t = _retTree;
			}
			else {
				break _loop27;
			}
			
		} while (true);
		}
		_t = __t25;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Dispatches one top-level item by node type. The same dispatch also serves the nested bodies
	 * of sub_program and overlay, and any type not listed throws NoViableAltException.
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
		case OVERLAY_DECL:
		{
			overlay_decl(_t);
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
		case TESTBENCH_DECL:
		{
			testbench_decl(_t);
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
		case SUB_PROGRAM:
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
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		_retTree = _t;
	}
	
	/**
	 * Matches a name, then a type, then any number of constants gated by _tokenSet_2. fu_decl,
	 * field_decl and mux_decl follow the same shape under their own root types.
	 */
	public final void machine_decl(AST _t) throws RecognitionException {
		
		TTAAST machine_decl_AST_in = (TTAAST)_t;
		
		AST __t62 = _t;
		TTAAST tmp28_AST_in = (TTAAST)_t;
		match(_t,MACHINE_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp29_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp30_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
		_loop64:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_2.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
			}
			else {
				break _loop64;
			}
			
		} while (true);
		}
		_t = __t62;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * The entity must come before the file name, because match checks each child's type in order.
	 */
	public final void testbench_decl(AST _t) throws RecognitionException {
		
		TTAAST testbench_decl_AST_in = (TTAAST)_t;
		
		AST __t66 = _t;
		TTAAST tmp31_AST_in = (TTAAST)_t;
		match(_t,TESTBENCH_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp32_AST_in = (TTAAST)_t;
		match(_t,TB_ENTITY);
		_t = _t.getNextSibling();
		TTAAST tmp33_AST_in = (TTAAST)_t;
		match(_t,TB_FILENAME);
		_t = _t.getNextSibling();
		_t = __t66;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches the type, then define items for as long as the child type falls in the range checked
	 * below.
	 */
	public final void define_decl(AST _t) throws RecognitionException {
		
		TTAAST define_decl_AST_in = (TTAAST)_t;
		
		AST __t43 = _t;
		TTAAST tmp34_AST_in = (TTAAST)_t;
		match(_t,DEFINE_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp35_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
		_loop45:
		do {
			if (_t==null) _t=ASTNULL;
			// In _tokenNames, DEFINE_SOCKET, DEFINE_GENERIC and DEFINE_EXPORT are adjacent, so
			// this range admits exactly the three kinds that define_item handles.
			if (((_t.getType() >= DEFINE_SOCKET && _t.getType() <= DEFINE_EXPORT))) {
				define_item(_t);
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
	
	public final void fu_decl(AST _t) throws RecognitionException {
		
		TTAAST fu_decl_AST_in = (TTAAST)_t;
		
		AST __t54 = _t;
		TTAAST tmp36_AST_in = (TTAAST)_t;
		match(_t,FU_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp37_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp38_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
		_loop56:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_2.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
			}
			else {
				break _loop56;
			}
			
		} while (true);
		}
		_t = __t54;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void field_decl(AST _t) throws RecognitionException {
		
		TTAAST field_decl_AST_in = (TTAAST)_t;
		
		AST __t58 = _t;
		TTAAST tmp39_AST_in = (TTAAST)_t;
		match(_t,FIELD_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp40_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp41_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
		_loop60:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_2.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
			}
			else {
				break _loop60;
			}
			
		} while (true);
		}
		_t = __t58;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void mux_decl(AST _t) throws RecognitionException {
		
		TTAAST mux_decl_AST_in = (TTAAST)_t;
		
		AST __t68 = _t;
		TTAAST tmp42_AST_in = (TTAAST)_t;
		match(_t,MUX_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp43_AST_in = (TTAAST)_t;
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp44_AST_in = (TTAAST)_t;
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
		_loop70:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_2.member(_t.getType()))) {
				constant(_t);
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
	
	public final void data_trigger_decl(AST _t) throws RecognitionException {
		
		TTAAST data_trigger_decl_AST_in = (TTAAST)_t;
		
		AST __t77 = _t;
		TTAAST tmp45_AST_in = (TTAAST)_t;
		match(_t,DATA_TRIGGER_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp46_AST_in = (TTAAST)_t;
		match(_t,PORT);
		_t = _t.getNextSibling();
		socket(_t);
		_t = _retTree;
		_t = __t77;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches an optional leading ID, then exactly two socket lists in sequence.
	 */
	public final void transport_decl(AST _t) throws RecognitionException {
		
		TTAAST transport_decl_AST_in = (TTAAST)_t;
		
		AST __t72 = _t;
		TTAAST tmp47_AST_in = (TTAAST)_t;
		match(_t,TRANSPORT_DECL);
		_t = _t.getFirstChild();
		if (_t==null) _t=ASTNULL;
		// The switch only looks ahead. In the SOCKET_LIST case nothing is consumed, and that node
		// is left for the first socket_list call.
		switch ( _t.getType()) {
		case ID:
		{
			TTAAST tmp48_AST_in = (TTAAST)_t;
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
		socket_list(_t);
		_t = _retTree;
		_t = __t72;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Holds a single socket list.
	 */
	public final void control_decl(AST _t) throws RecognitionException {
		
		TTAAST control_decl_AST_in = (TTAAST)_t;
		
		AST __t75 = _t;
		TTAAST tmp49_AST_in = (TTAAST)_t;
		match(_t,CTRL_DECL);
		_t = _t.getFirstChild();
		socket_list(_t);
		_t = _retTree;
		_t = __t75;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Takes zero or more OP_PART children. Each part reuses op, so any MOV or SET inside follows
	 * whatever _isControlPass currently holds.
	 */
	public final void op_decl(AST _t) throws RecognitionException {
		
		TTAAST op_decl_AST_in = (TTAAST)_t;
		
		AST __t83 = _t;
		TTAAST tmp50_AST_in = (TTAAST)_t;
		match(_t,OP_DECL);
		_t = _t.getFirstChild();
		{
		_loop85:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==OP_PART)) {
				op_part(_t);
				_t = _retTree;
			}
			else {
				break _loop85;
			}
			
		} while (true);
		}
		_t = __t83;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void label_decl(AST _t) throws RecognitionException {
		
		TTAAST label_decl_AST_in = (TTAAST)_t;
		
		AST __t91 = _t;
		TTAAST tmp51_AST_in = (TTAAST)_t;
		match(_t,BLOCK_LABEL);
		_t = _t.getFirstChild();
		TTAAST tmp52_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t91;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void start_sub_decl(AST _t) throws RecognitionException {
		
		TTAAST start_sub_decl_AST_in = (TTAAST)_t;
		
		AST __t93 = _t;
		TTAAST tmp53_AST_in = (TTAAST)_t;
		match(_t,START_SUB_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp54_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		TTAAST tmp55_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		TTAAST tmp56_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t93;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void end_sub_decl(AST _t) throws RecognitionException {
		
		TTAAST end_sub_decl_AST_in = (TTAAST)_t;
		
		AST __t95 = _t;
		TTAAST tmp57_AST_in = (TTAAST)_t;
		match(_t,END_SUB_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp58_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t95;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * The block label is required as the first child, followed by zero or more op declarations.
	 */
	public final void basic_block(AST _t) throws RecognitionException {
		
		TTAAST basic_block_AST_in = (TTAAST)_t;
		
		AST __t39 = _t;
		TTAAST tmp59_AST_in = (TTAAST)_t;
		match(_t,BASIC_BLOCK);
		_t = _t.getFirstChild();
		label_decl(_t);
		_t = _retTree;
		{
		_loop41:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==OP_DECL)) {
				op_decl(_t);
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
	
	/**
	 * Matches three IDs, then nested lines. Because line can lead back into sub_program or
	 * overlay, the recursion depth follows the nesting of the tree.
	 */
	public final void sub_program(AST _t) throws RecognitionException {
		
		TTAAST sub_program_AST_in = (TTAAST)_t;
		
		AST __t31 = _t;
		TTAAST tmp60_AST_in = (TTAAST)_t;
		match(_t,SUB_PROGRAM);
		_t = _t.getFirstChild();
		TTAAST tmp61_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		TTAAST tmp62_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		TTAAST tmp63_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		{
		_loop33:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
				line(_t);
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
	
	public final void overlay_decl(AST _t) throws RecognitionException {
		
		TTAAST overlay_decl_AST_in = (TTAAST)_t;
		
		AST __t97 = _t;
		TTAAST tmp64_AST_in = (TTAAST)_t;
		match(_t,OVERLAY_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp65_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t97;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches one ID, then nested lines, in the same way as sub_program.
	 */
	public final void overlay(AST _t) throws RecognitionException {
		
		TTAAST overlay_AST_in = (TTAAST)_t;
		
		AST __t35 = _t;
		TTAAST tmp66_AST_in = (TTAAST)_t;
		match(_t,OVERLAY);
		_t = _t.getFirstChild();
		TTAAST tmp67_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		{
		_loop37:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
				line(_t);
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
	 * Picks one of the three define-item kinds by node type.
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
		
		AST __t48 = _t;
		TTAAST tmp68_AST_in = (TTAAST)_t;
		match(_t,DEFINE_GENERIC);
		_t = _t.getFirstChild();
		TTAAST tmp69_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		_t = __t48;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Requires an ID followed by exactly three constants. define_export below has the same shape.
	 */
	public final void define_socket(AST _t) throws RecognitionException {
		
		TTAAST define_socket_AST_in = (TTAAST)_t;
		
		AST __t50 = _t;
		TTAAST tmp70_AST_in = (TTAAST)_t;
		match(_t,DEFINE_SOCKET);
		_t = _t.getFirstChild();
		TTAAST tmp71_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		_t = __t50;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void define_export(AST _t) throws RecognitionException {
		
		TTAAST define_export_AST_in = (TTAAST)_t;
		
		AST __t52 = _t;
		TTAAST tmp72_AST_in = (TTAAST)_t;
		match(_t,DEFINE_EXPORT);
		_t = _t.getFirstChild();
		TTAAST tmp73_AST_in = (TTAAST)_t;
		match(_t,ID);
		_t = _t.getNextSibling();
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		_t = __t52;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Requires at least one socket: _cnt81 counts the matched sockets, and a non-socket child is
	 * accepted as the end of the list only after one has been taken.
	 */
	public final void socket_list(AST _t) throws RecognitionException {
		
		TTAAST socket_list_AST_in = (TTAAST)_t;
		
		AST __t79 = _t;
		TTAAST tmp74_AST_in = (TTAAST)_t;
		match(_t,SOCKET_LIST);
		_t = _t.getFirstChild();
		{
		int _cnt81=0;
		_loop81:
		do {
			if (_t==null) _t=ASTNULL;
			// SOCKET, UNBOUND_SOCKET and IMMED_SOCKET are adjacent in the token numbering, so this
			// range covers exactly the three forms that socket handles.
			if (((_t.getType() >= SOCKET && _t.getType() <= IMMED_SOCKET))) {
				socket(_t);
				_t = _retTree;
			}
			else {
				if ( _cnt81>=1 ) { break _loop81; } else {throw new NoViableAltException(_t);}
			}
			
			_cnt81++;
		} while (true);
		}
		_t = __t79;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Accepts three forms: a bound socket (FU name and port), an unbound one (port only), or an
	 * immediate one (FU name and a constant).
	 */
	public final void socket(AST _t) throws RecognitionException {
		
		TTAAST socket_AST_in = (TTAAST)_t;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case SOCKET:
		{
			AST __t104 = _t;
			TTAAST tmp75_AST_in = (TTAAST)_t;
			match(_t,SOCKET);
			_t = _t.getFirstChild();
			TTAAST tmp76_AST_in = (TTAAST)_t;
			match(_t,FU_NAME);
			_t = _t.getNextSibling();
			TTAAST tmp77_AST_in = (TTAAST)_t;
			match(_t,PORT);
			_t = _t.getNextSibling();
			_t = __t104;
			_t = _t.getNextSibling();
			break;
		}
		case UNBOUND_SOCKET:
		{
			AST __t105 = _t;
			TTAAST tmp78_AST_in = (TTAAST)_t;
			match(_t,UNBOUND_SOCKET);
			_t = _t.getFirstChild();
			TTAAST tmp79_AST_in = (TTAAST)_t;
			match(_t,PORT);
			_t = _t.getNextSibling();
			_t = __t105;
			_t = _t.getNextSibling();
			break;
		}
		case IMMED_SOCKET:
		{
			AST __t106 = _t;
			TTAAST tmp80_AST_in = (TTAAST)_t;
			match(_t,IMMED_SOCKET);
			_t = _t.getFirstChild();
			TTAAST tmp81_AST_in = (TTAAST)_t;
			match(_t,FU_NAME);
			_t = _t.getNextSibling();
			constant(_t);
			_t = _retTree;
			_t = __t106;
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
	
	public final void op_part(AST _t) throws RecognitionException {
		
		TTAAST op_part_AST_in = (TTAAST)_t;
		
		AST __t87 = _t;
		TTAAST tmp82_AST_in = (TTAAST)_t;
		match(_t,OP_PART);
		_t = _t.getFirstChild();
		{
		_loop89:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_0.member(_t.getType()))) {
				op(_t);
				_t = _retTree;
			}
			else {
				break _loop89;
			}
			
		} while (true);
		}
		_t = __t87;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	/**
	 * Matches a socket and a constant but stores and prints nothing on either pass.
	 */
	public final void ctrl_op(AST _t) throws RecognitionException {
		
		TTAAST ctrl_op_AST_in = (TTAAST)_t;
		
		AST __t100 = _t;
		TTAAST tmp83_AST_in = (TTAAST)_t;
		match(_t,CTRL);
		_t = _t.getFirstChild();
		socket(_t);
		_t = _retTree;
		constant(_t);
		_t = _retTree;
		_t = __t100;
		_t = _t.getNextSibling();
		
		_retTree = _t;
	}
	
	/**
	 * Matches one socket and has no other effect on either pass.
	 */
	public final void idle_op(AST _t) throws RecognitionException {
		
		TTAAST idle_op_AST_in = (TTAAST)_t;
		
		AST __t102 = _t;
		TTAAST tmp84_AST_in = (TTAAST)_t;
		match(_t,IDLE);
		_t = _t.getFirstChild();
		socket(_t);
		_t = _retTree;
		_t = __t102;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	

	/**
	 * Each index is a token type number, and the entry is its name as used in error messages.
	 * Quoted entries are keywords.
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
	 * Each long holds membership bits for 64 token types, and the BitSet is built once when the
	 * class loads.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = { 422315544281088L, 0L, 0L};
		return data;
	}
	/**
	 * Tested before each call to op in instruction_line_inner and op_part, so it marks which child
	 * types start an op.
	 */
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	private static final long[] mk_tokenSet_1() {
		long[] data = { 143060618986787088L, 0L, 0L};
		return data;
	}
	/**
	 * Tested before each call to line in file, sub_program and overlay.
	 */
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	private static final long[] mk_tokenSet_2() {
		long[] data = { 4611686027016273920L, 824633720832L, 0L, 0L};
		return data;
	}
	/**
	 * Tested before each optional constant in the declaration rules.
	 */
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	
}
