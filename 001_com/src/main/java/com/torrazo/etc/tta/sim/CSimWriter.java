/*
 * Translates a scheduled transport-triggered program into one C source file per overlay that
 * simulates it cycle by cycle. As the schedule visitor it receives startSubProgram, startOverlay,
 * basic blocks, instructions, instruction parts with their moves and field sets, and endOverlay,
 * printing C straight to the overlay's writer while collecting per-instruction trace functions to
 * append at the end. Each FU's C text comes from an IFUInstance_CSim model fixed in the
 * constructor, falling back to DefaultFU_CSim. Jumps use setjmp/longjmp: main first skips to the
 * end, walks backward through the block labels recording jump targets, then restarts at
 * _main_start.
 */
package com.torrazo.etc.tta.sim;

import com.torrazo.etc.tta.HexUtils;
import com.torrazo.etc.tta.Program;
import com.torrazo.etc.tta.model.IBits;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.IMachine;
import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.parse.IScheduleVisitor;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;

public class CSimWriter implements IScheduleVisitor {
	private Program _p;
	private IMachine _m;
	private PrintWriter _C_pw = null;
	/**
	 * FU to C model; being a LinkedHashMap, structs, clock functions and clock invocations are
	 * emitted in getFUs order.
	 */
	private Map _fuToModel;	
	private String CR;
	/**
	 * Overlay name to output writer, filled by setWriterForOverlay and read in startOverlay.
	 */
	private Hashtable _overlayNameToPrintWriter;
	/**
	 * Text of the current instruction's trace function, reset in startInstruction and closed in
	 * endInstruction.
	 */
	private StringBuffer _traceForLine;
	/**
	 * Finished trace functions, printed after doClock in endOverlay and reset in startOverlay.
	 */
	private LinkedList _traceFunctions;
	private String _subProgramName;
	/**
	 * C label of the most recently emitted block, starting as _main_start; each new block's setup
	 * code jumps back to it, forming the backward setup chain.
	 */
	private String lastJumpTarget;

	final static String CLOCK = "_clock";
	final static String VERBOSE = "_verbose";
	final static String DONE_INIT = "_done_init";
	
	private Long currentLineAddress;
	private int opPartCount;
	
	/**
	 * Emits the label _l<address> and opens its trace function; for address 12 this gives "_l12:"
	 * and "int _l12_trace()", which prints only while _verbose & _done_init is non-zero.
	 */
	public void startInstruction(Long address, String summary) {
		_traceForLine.setLength(0);
		currentLineAddress = address;
		opPartCount = 0;
		_C_pw.println("_l" + address + ":     //" + summary);
		_C_pw.println("  _line = " + address + ";");
		_traceForLine.append("int _l" + address + "_trace() {" + CR);
		_traceForLine.append("  if (" + VERBOSE + " & " + DONE_INIT + ") {" + CR);
		_traceForLine.append("    printf(\"_l" + address+  "\\n\");" + CR);
	}
	/**
	 * Closes the trace function and emits its call before doClock, so trace output shows socket
	 * values after this instruction's moves but before the FUs are clocked.
	 */
	public void endInstruction() {
		_traceForLine.append("    printf(\"CLOCK\\n\");" + CR);
		_traceForLine.append("  }" + CR );
		_traceForLine.append("  return 0;" + CR);
		_traceForLine.append("}" + CR );
		_traceFunctions.add(_traceForLine.toString());

		_C_pw.println("  _l" + currentLineAddress+ "_trace();");
		_C_pw.println("  doClock();");
		_C_pw.println();
	}

	/**
	 * A value naming a known label is replaced by that label's address before encoding, so the
	 * socket receives the address bits and the trace shows the address next to the original text.
	 */
	public void setField(IFUInstance fu, ISocketInstance valueSocket, String value,
	        String fileName, int lineNumber, int colNumber) {
		Object ctrlObject = value;
		Long address = _p.getAddressOfLabel(value);
		if (address!=null) ctrlObject = address;
		IBits encodedVal = valueSocket.getCodedFieldBits(ctrlObject);
		byte[] encodedValByte = HexUtils.binStringToByteArray(encodedVal.getBinaryString());
		String encodedValHex = HexUtils.byteArrayToHexString("0x",encodedValByte);
        _traceForLine.append("    printf(\"SET " + fu.getName()+"."+valueSocket.getName()+"<-");
        _traceForLine.append(ctrlObject.toString()); 
		_traceForLine.append(" =" + value); 
        _traceForLine.append("\\n\");" + CR);
		_C_pw.println("  "+fu.getName()+"."+valueSocket.getName()+".sval = " + encodedValHex +"; //" + ctrlObject + ";");
		// Marks the FU so endInstructionPart emits its fire invocation.
		_fusFiredInPart.add(fu);
	}

	public void idle(IFUInstance fu, ISocketInstance valueSocket, String fileName,
	        int lineNumber, int colNumber) {
	}

	/**
	 * An unconditional move is a cmove with no condition socket.
	 */
	public void move(ISocketInstance destSocket, ISocketInstance srcSocket,
            IFUInstance transportFu, // not used
            String fileName, int lineNumber, int colNumber) {
        cmove(null,destSocket,srcSocket,transportFu, fileName, lineNumber, colNumber);
	}

	/**
	 * Emits the enable bits for destination and source sockets that have trigger bits, then the
	 * copy; with a condition all of this is wrapped in an if on the condition socket's uval being
	 * non-zero.
	 */
	private void cmove(ISocketInstance condition, ISocketInstance destSocket, ISocketInstance srcSocket,
	        IFUInstance transportFu, // not used
	        String fileName, int lineNumber, int colNumber) {
		IFUInstance srcfu = srcSocket.getFU();
		IFUInstance destfu = destSocket.getFU();

		boolean isConditional = condition != null;
		IFUInstance condfu = null;
		if (isConditional) {
			condfu = condition.getFU();
		}

		IBits destBits = destSocket.getTriggerBits();
		if (isConditional) {
			_C_pw.println("  if ("+condfu.getName()+"."+condition.getName()+".uval) {");
		}
		String indent = isConditional ? "    " : "  "; 
		if (destBits != null) {
			byte[] destValBytes = HexUtils.binStringToByteArray(destBits.getBinaryString());
			String destValHex = HexUtils.byteArrayToHexString("0x",destValBytes);
			_C_pw.println(indent+destfu.getName()+"."+destSocket.getName()+"_en.uval = " + destValHex +";");
		}
		IBits srcBits = srcSocket.getTriggerBits();
		if (srcBits != null) {
			byte[] srcValBytes = HexUtils.binStringToByteArray(srcBits.getBinaryString());
			String srcValHex = HexUtils.byteArrayToHexString("0x",srcValBytes);
			_C_pw.println(indent+srcfu.getName()+"."+srcSocket.getName()+"_en.uval = " + srcValHex + ";");
		}

		if (isConditional) {
			// The trace prints the condition's value and the source value as they stand when the
			// trace function runs.
			_traceForLine.append("    printf(\"CMOV [" + condfu.getName()+"."+condition.getName()+":%d] ");
			_traceForLine.append(destfu.getName()+"."+destSocket.getName()+"<-"+
					  srcfu.getName()+"."+srcSocket.getName()+":%d\\n\", "+
					  condfu.getName()+"."+condition.getName()+".uval, " +
					  srcfu.getName()+"."+srcSocket.getName()+".sval);" + CR);
		} else {
			_traceForLine.append("    printf(\"MOV ");
			_traceForLine.append(destfu.getName()+"."+destSocket.getName()+"<-"+
					  srcfu.getName()+"."+srcSocket.getName()+":%d\\n\", "+
					  srcfu.getName()+"."+srcSocket.getName()+".sval);" + CR);
		}
		
		// sockets of different widths are copied through their unsigned view
		String cast = (destSocket.getWidth()!=srcSocket.getWidth()) ? ".uval" : "";
		_C_pw.println("  "+destfu.getName()+"."+destSocket.getName()+cast+" = "+srcfu.getName()+"."+srcSocket.getName()+cast+";");
		
		if (isConditional) {
			_C_pw.println("  }");
		}

		// Only the destination FU is marked as fired; the source FU is not.
		_fusFiredInPart.add(destfu);
	}

	/**
	 * Asks each FU for an IFUInstance_CSim adapter and uses a DefaultFU_CSim when it has none.
	 */
	public CSimWriter(Program p) {
		_p = p;
		_m = _p.getMachine();
		CR = System.getProperty("line.separator");
		_overlayNameToPrintWriter = new Hashtable();
		IFUInstance[] fus = _m.getFUs();
		_fuToModel = new LinkedHashMap();
		for (int i=0;i<fus.length;i++) {
			IFUInstance fu = fus[i];
			IFUInstance_CSim model = (IFUInstance_CSim)fu.getAdapter(IFUInstance_CSim.class);
			if (model==null) {
				model = new DefaultFU_CSim(fus[i]);
			}
			_fuToModel.put(fu,model);
		}
		_traceForLine = new StringBuffer();
		_traceFunctions = new LinkedList();
	}

	public void setWriterForOverlay(String overlay, PrintWriter pw) {
		_overlayNameToPrintWriter.put(overlay,pw);
	}
	public void startFile() {
	}
	
	public void startSubProgram(String subProgramName) {
		_subProgramName=subProgramName;
	}
	/**
	 * The writer must already be registered for this overlay, otherwise _C_pw is null and the
	 * first println throws NullPointerException.
	 */
	public void startOverlay(String overlay) {
		_C_pw = (PrintWriter)_overlayNameToPrintWriter.get(overlay);
		_C_pw.println("/* start of file */");
		_C_pw.println("#include <setjmp.h>");
		_C_pw.println("#include <stdio.h>");
		_C_pw.println();
		_C_pw.println("#ifdef __GNUC__");
		_C_pw.println("typedef   signed long long _s64;");
		_C_pw.println("typedef unsigned long long _u64;");
		_C_pw.println("#else");
		_C_pw.println("typedef   signed _int64 _s64;");
		_C_pw.println("typedef unsigned _int64 _u64;");
		_C_pw.println("#endif");
		_C_pw.println("typedef   signed      long _s32;");
		_C_pw.println("typedef unsigned      long _u32;");
		_C_pw.println("typedef   signed     short _s16;");
		_C_pw.println("typedef unsigned     short _u16;");
		_C_pw.println("typedef   signed      char _s8;");
		_C_pw.println("typedef unsigned      char _u8;");
		_C_pw.println("typedef union _ut128 {");
		_C_pw.println(" _s64 s64[2]; _s32 s32[4]; _s16 s16[8]; _s8 s8[16];");
		_C_pw.println(" _u64 u64[2]; _u32 u32[4]; _u16 u16[8]; _u8 u8[16];");
		_C_pw.println("} _ut128;");
		_C_pw.println();		
		_C_pw.println("typedef union _ut64 {");
		_C_pw.println(" _s64 sval; _u64 uval;");
		_C_pw.println(" _s64 s64; _s32 s32[2]; _s16 s16[4]; _s8 s8[8];");
		_C_pw.println(" _u64 u64; _u32 u32[2]; _u16 u16[4]; _u8 u8[8];");
		_C_pw.println("} _ut64;");
		_C_pw.println();		
		
		_C_pw.println("typedef union _ut32 {");
		_C_pw.println(" _s32 sval; _u32 uval;");
		_C_pw.println(" _s32 s32; _s16 s16[2]; _s8 s8[4];");
		_C_pw.println(" _u32 u32; _u16 u16[2]; _u8 u8[4];");
		_C_pw.println("} _ut32;");
		_C_pw.println();		
		_C_pw.println("typedef union _ut16 {");
		_C_pw.println(" _s16 sval; _u16 uval;");
		_C_pw.println(" _s16 s16; _s8 s8[2];");
		_C_pw.println(" _u16 u16; _u8 u8[2];");
		_C_pw.println("} _ut16;");
		_C_pw.println();		
		_C_pw.println("typedef union _ut8 {");
		_C_pw.println(" _s8 sval; _u8 uval;");
		_C_pw.println(" _s8 s8; _u8 u8;");
		_C_pw.println("} _ut8;");
		_C_pw.println();		

		// Instruction addresses index j_trgts, so it has one more slot than the instruction count;
		// 10 instructions give j_trgts[11]. The count uses the name set by startSubProgram, which
		// must run first.
		_C_pw.println("jmp_buf j_trgts[" + (_p.getNumberOfInstructions(_subProgramName ) + 1L) +"];");
		_C_pw.println("int  _nextLine;");
		_C_pw.println("int " + CLOCK +" = 0;");
		_C_pw.println("int _line = 0;");
		_C_pw.println("int " + DONE_INIT +" = 0;");
		_C_pw.println("int " + VERBOSE +" = 1;");
		_C_pw.println();
		_C_pw.println("void doClock(); ");
		_C_pw.println("void _clearFUstructs();");
		
		// FU structs and firing prototypes come before main so the generated statements can refer
		// to the FU globals and functions.
		Iterator fuModelIterator = _fuToModel.entrySet().iterator();
		while (fuModelIterator.hasNext()) {
			Map.Entry entry = (Map.Entry) fuModelIterator.next();
			IFUInstance fu = (IFUInstance) entry.getKey();
			IFUInstance_CSim model  = (IFUInstance_CSim)entry.getValue();
			String structure = model.getFUStructure(fu);
			if (structure!=null) { 
				_C_pw.print(structure);
				_C_pw.println();
			}
			String prototype = model.getFUFiringFunctionPrototype(fu);
			if (prototype!=null) {
				_C_pw.print(prototype);
			}
		}
		_traceFunctions = new LinkedList();
		
		_C_pw.println();
		_C_pw.println("int main()");
		_C_pw.println("{");
		// Setup must run before any instruction, so main jumps to the end first and reaches
		// _main_start only through the block chain.
		_C_pw.println(" goto _setup_jump_targets;");
		_C_pw.println();
		_C_pw.println("_main_start:");
		lastJumpTarget = "_main_start";
		_C_pw.println("    " + DONE_INIT + " = 1;");
		_C_pw.println("//    _clearFUstructs();");
		_C_pw.println();
		_C_pw.println();
	}

	public void endOverlay(String overlay) {
		_C_pw.println();
		_C_pw.println("  return 0;");
		_C_pw.println();
		_C_pw.println("_setup_jump_targets:");
		// Jumps to the last emitted block, whose setup code records its jmp_buf and jumps to the
		// previous block, down to _main_start, which sets _done_init and falls into the program.
		_C_pw.println("  goto "+ lastJumpTarget +";");
		_C_pw.println("}"); 
		_C_pw.println();

		
		Iterator fuModelIterator = _fuToModel.entrySet().iterator();
		while (fuModelIterator.hasNext()) {
			Map.Entry entry = (Map.Entry) fuModelIterator.next();
			IFUInstance fu = (IFUInstance) entry.getKey();
			IFUInstance_CSim model  = (IFUInstance_CSim)entry.getValue();
			String clockFunction = model.getFUClockFunction(fu);
			if (clockFunction!=null && !clockFunction.equals("")) {
				_C_pw.print(clockFunction);
				_C_pw.println();
			}
		}
		_C_pw.println();
		_C_pw.println();
		fuModelIterator = _fuToModel.entrySet().iterator();
		while (fuModelIterator.hasNext()) {
			Map.Entry entry = (Map.Entry) fuModelIterator.next();
			IFUInstance fu = (IFUInstance) entry.getKey();
			IFUInstance_CSim model  = (IFUInstance_CSim)entry.getValue();
			String firingFunction = model.getFUFiringFunction(fu);
			if (firingFunction!=null && !firingFunction.equals("")) {
				_C_pw.print(firingFunction);
				_C_pw.println();
			}
		}
		_C_pw.println();
		_C_pw.println();
		_C_pw.println();
		// doClock does nothing during setup; afterwards it resets _nextLine, runs every FU clock
		// invocation and advances _clock. If _nextLine is then other than -1, it longjmps to the
		// jmp_buf recorded for that line.
		_C_pw.println("void doClock() { ");
		_C_pw.println("  if (!" + DONE_INIT +") return;");
		_C_pw.println("_nextLine = -1;");
		fuModelIterator = _fuToModel.entrySet().iterator();
		while (fuModelIterator.hasNext()) {
			Map.Entry entry = (Map.Entry) fuModelIterator.next();
			IFUInstance fu = (IFUInstance) entry.getKey();
			IFUInstance_CSim model  = (IFUInstance_CSim)entry.getValue();
			String clockInvocation = model.getFUClockInvocation(fu);
			if (clockInvocation!=null && !clockInvocation.equals("")) {
				_C_pw.print(clockInvocation);
				_C_pw.println();
			}
		}
		_C_pw.println();
		_C_pw.println(" "+CLOCK+"++;");

		_C_pw.println(" if (_nextLine != -1) {");
		_C_pw.println("   printf(\"(cyc %d):%d: Jump to line %d\\n\",_clock,_line,_nextLine);");
		// A j_trgts entry never filled by setjmp is zero here, which the generated C reports as a
		// possible illegal forward jump.
		_C_pw.println("   if (!j_trgts[_nextLine]) {");
		_C_pw.println("     printf(\"jump target is null - maybe an illegal forward jump !\\n\"); ");
		_C_pw.println("     exit(0); ");
		_C_pw.println("   }");
		_C_pw.println("   longjmp(j_trgts[_nextLine],1);");
		_C_pw.println(" }");
		_C_pw.println("}");
		_C_pw.println();
		
		Iterator tfuncs = _traceFunctions.iterator();
		while (tfuncs.hasNext()) {
			String traceFun = (String)tfuncs.next();
			_C_pw.println(traceFun);
		}
		
		_C_pw.println("/* end of file */");
		_C_pw.flush();
	}
	public void endSubProgram(String subProgramName) {
	}
	public void endFile() {
	}
	/**
	 * For label loop at address 4 after _main_start this emits "_loop:", setjmp(j_trgts[4]) and,
	 * while not initialised, goto _main_start. A later longjmp resumes after setjmp with
	 * _done_init set, so it enters the block body.
	 */
	public void startBasicBlock(String label, Long address) {
		_C_pw.println("_"+label+":");
		_C_pw.println("  if (!" +DONE_INIT+") {");		
		_C_pw.println("    if (" + VERBOSE + ")  printf(\" setjmp for line: "+ label + " "+ address + "\\n\");");
		_C_pw.println("    setjmp(j_trgts["+address+"]);");
		_C_pw.println("    if (!" +DONE_INIT+") goto " + lastJumpTarget +";");
		_C_pw.println("  }");
		lastJumpTarget = "_"+label;
	}
	public void endBasicBlock() {
	}
	/**
	 * Emits one fire invocation per FU fired in this part, in first-fired order, skipping empty
	 * invocations; a set so an FU hit by several moves still fires once.
	 */
	public void endInstructionPart() {
		Iterator fusIterator = _fusFiredInPart.iterator();
		while (fusIterator.hasNext()) {
			IFUInstance fu = (IFUInstance)fusIterator.next();
			IFUInstance_CSim model = (IFUInstance_CSim)_fuToModel.get(fu);
			String firingFunctionInvocation = model.getFUFireInvocation(fu);
			if (firingFunctionInvocation!=null && !firingFunctionInvocation.equals("")) {
				_C_pw.print(firingFunctionInvocation);
			}
		}
		opPartCount++;
	}
	/**
	 * Must run before any move or setField of the part, because they add to this set and would hit
	 * a null set otherwise.
	 */
	public void startInstructionPart() {
		if (_fusFiredInPart==null) {
			_fusFiredInPart = new LinkedHashSet();
		}
		_fusFiredInPart.clear();
	}
	
	static final String NOCAST="";
	static final String CAST=".uval";
	/**
	 * Created lazily as a LinkedHashSet in startInstructionPart.
	 */
	private HashSet _fusFiredInPart;
}
