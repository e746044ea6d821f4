/*
 * Models a program counter that sizes itself to a program. The constructor builds the sockets and
 * five parameterisations. setProgram records the program and sub-program, then derives PC_WIDTH
 * and PC_NUM_WORDS from the instruction count and DECODE_LATENCY from LATENCY. newAdapter hands
 * out three views of the unit: a Java simulation model, a VHDL generator and a C simulator
 * generator. Both simulators delay a nextpc jump through a LATENCY-long queue that hold freezes.
 * The VHDL view reads _program, so setProgram must run before VHDL generation.
 */
package com.torrazo.etc.tta.fulib;

import antlr.collections.AST;

import com.torrazo.etc.tta.Program;
import com.torrazo.etc.tta.core.DefaultInputSocketInstance;
import com.torrazo.etc.tta.core.DefaultOutputSocketInstance;
import com.torrazo.etc.tta.core.DefaultParameterisation;
import com.torrazo.etc.tta.core.IParameterisation;
import com.torrazo.etc.tta.core.ParameterisedFUInstance;
import com.torrazo.etc.tta.core.TriggeredInputSocketInstance;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.IProgramSupplier;
import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.sim.DefaultFU_CSim;
import com.torrazo.etc.tta.sim.IMachine_Sim;
import com.torrazo.etc.tta.sim.NullFUInstance_Sim;
import com.torrazo.etc.tta.vhdl.IMachine_VHDL;
import com.torrazo.etc.vhdl.VHDLGrammar;

import java.util.logging.Logger;

/**
 *  Program Counter Instance for <i>alt</i> architecture.
 *
 *  <p>This function unit will adapt the <b>width</b> and <b>depth</b>
 *  to the program supplied it.</p>
 *
 *  <p>This function unit has the following sockets:
 *     <table>
 *
 *        <tr><td align="center"><b>Name</b></td>
 *        <td align="center"><b>Width</b></td>
 *        <td align="center"><b>Direction</b></td>
 *        <td align="center"><b>Use</b></td>
 *        <td align="center"><b>Comments</b></td></tr>
 *
 *        <tr><td>pc</td>
 *        <td align="center">PC_WIDTH</td>
 *        <td align="center">output</td>
 *        <td align="center">vector</td>
 *        <td>The program counter.</td></tr>
 *
 *        <tr><td>pcw</td>
 *        <td align="center">PCW_WIDTH</td>
 *        <td align="center">output</td>
 *        <td align="center">normal</td>
 *        <td>Member of the sub-program passed to <em>setProgram</em>.</td></tr>
 *
 *         <tr><td>pcf</td>
 *        <td align="center">PC_WIDTH</td>
 *        <td align="center">output</td>
 *        <td align="center">vector</td>
 *        <td></td></tr>
 *
 *        <tr><td>nextpc</td>
 *        <td align="center">PC_WIDTH</td>
 *        <td align="center">input</td>
 *        <td align="center">vector</td>
 *        <td>The next program counter value</td></tr>
 *
 *        <tr><td>usenextpc</td>
 *        <td align="center">1</td>
 *        <td align="center">input</td>
 *        <td align="center">trigger</td>
 *        <td>Load the program counter with nextpc</td></tr>
 *
 *        <tr><td>hold</td>
 *        <td align="center">1</td>
 *        <td align="center">input</td>
 *        <td align="center">trigger</td>
 *        <td>Hold the program counter</td></tr>
 *
 *     </table>
 *     </p>
 *
 * @see com.torrazo.etc.tta.sim.DefaultFU_CSim
 */
public class AltPcInstance extends ParameterisedFUInstance
	implements IProgramSupplier
{
	/** The name of this instance. */
	public static final String ALT_PC = "alt_pc";

	/** The Names of the IO sockets on this instance. */
	public static final String NEXTPC = "nextpc", USENEXTPC = "usenextpc", HOLD = "hold",
		STALL = "stall";

	/** Name of width parameter. */
	public static final String PCW_WIDTH = "PCW_WIDTH";

	/** Name of width parameter. */
	public static final String PC_WIDTH = "PC_WIDTH";

	/** Name of Number of Words parameter. */
	public static final String PC_NUM_WORDS = "PC_NUM_WORDS";

	/** Name of Latency parameter. */
	public static final String LATENCY = "LATENCY";

	/** Name of Decode-Latency parameter. */
	public static final String DECODE_LATENCY = "DECODE_LATENCY";

	/** Name of Infer parameter. */
	private static final String INFER_MEMORY = "INFER_MEMORY";

	/** Name of PROGRAM_FILE parameter. */
	public static final String PROGRAM_FILE = "PROGRAM_FILE";

	/** Name of PROGRAM_TRACE parameter. */
	public static final String PROGRAM_TRACE = "PROGRAM_TRACE";

	/** Minimum address width. */
	static final int MIN_ADDR_WIDTH = 1;

	/**
	 * Stays null until setProgram; _updateDepthWidth then skips its derivation, but
	 * FU_VHDL.instantiateComponent dereferences it.
	 */
	private Program _program;
	/**
	 * Selects which sub-program's instruction count, overlays and decoder input width are used.
	 */
	private String _subProgramName;

	private Logger _log = Logger.getLogger("com.torrazo.etc.tta");

	/** Create a new program counter instance. */
    public AltPcInstance()
	{ 
		setTypeName(ALT_PC);
		
		// pcf, pc and nextpc are thin vectors whose width is tied to PC_WIDTH by the first
		// parameterisation below.
		ISocketInstance pcf = new DefaultOutputSocketInstance();
		pcf.setName("pcf");
		pcf.setUseThinVector(true);
		addSocket(pcf);
		
		// pcw is in no parameterisation and is left out of the generated C structure; its
		// sub-program membership is added by setProgram or setSubProgram.
		ISocketInstance pcw = new DefaultOutputSocketInstance();
		pcw.setName("pcw");
		addSocket(pcw);

		ISocketInstance pc = new DefaultOutputSocketInstance();
		pc.setName("pc");
		pc.setUseThinVector(true);
		addSocket(pc);
		
		ISocketInstance nextpc = new DefaultInputSocketInstance();
		nextpc.setName("nextpc");
		nextpc.setUseThinVector(true);
		addSocket(nextpc);
		
		// A one-bit trigger; in both simulators only a clock where it was written queues nextpc.
		ISocketInstance usenextpc = new TriggeredInputSocketInstance();
		usenextpc.setName("usenextpc");
		usenextpc.setWidth(1);
		addSocket(usenextpc);		
		
		ISocketInstance hold = new TriggeredInputSocketInstance();
		hold.setName("hold");
		hold.setWidth(1);
		addSocket(hold);

		// A default of -1 leaves PC_WIDTH unfixed, so _updateDepthWidth replaces it with the width
		// the program requires.
		IParameterisation param = new DefaultParameterisation(0,
		    new String[] {PC_WIDTH},
		    new String[] {PC_WIDTH},
		    new Long(-1),
		    new ISocketInstance[] {pcf, pc, nextpc}
		    );

		// Same -1 convention for the depth, which is filled from the instruction count.
		IParameterisation paramNumWords = new DefaultParameterisation(0,
		    new String[] {PC_NUM_WORDS},
		    new String[] {PC_NUM_WORDS},
		    new Long(-1),
		    new ISocketInstance[] {}
		    );

		// LATENCY sizes the jump queues in SimModel and CSim and is mapped to DECODE_LATENCY by
		// _updateLatency.
		IParameterisation paramLatency = new DefaultParameterisation(1,
		    new String[] {LATENCY},
		    new String[] {LATENCY},
		    new Long(1),
		    new ISocketInstance[] {}
		    );

		// This default is overwritten whenever setProgram runs _updateLatency.
		IParameterisation decodeLatency = new DefaultParameterisation(1,
		    new String[] {DECODE_LATENCY},
		    new String[] {DECODE_LATENCY},
		    new Long(1),
		    new ISocketInstance[] {}
		    );

		// With the default of 1, containsProgram is false, and the VHDL view omits PCW_WIDTH and
		// PROGRAM_FILE.
		IParameterisation paramInferProgram = new DefaultParameterisation(1,
		    new String[] {INFER_MEMORY},
		    new String[] {INFER_MEMORY},
		    new Long(1),
		    new ISocketInstance[] {}
		    );

		

		setParameterisation(
			new IParameterisation[] {param, paramNumWords, paramLatency, decodeLatency, paramInferProgram} );
	}

	/**
	 * Membership is added before sizing, and sizing reads the program just stored, so the two
	 * assignments must come first.
	 */
	public void setProgram(Program program, String subProgramName, boolean provideProgram) {
		_program = program;
		_subProgramName = subProgramName;
		getSocket("pcw").addSubProgramMembership(subProgramName);
		_updateDepthWidth();
		_updateLatency();		
	}
	
	/**
	 * Changes the sub-program and its membership but does not re-derive width or depth; the
	 * FU_VHDL constructor reruns that derivation.
	 */
	public void setSubProgram(String subProgramName) {
		_subProgramName = subProgramName;
		getSocket("pcw").addSubProgramMembership(subProgramName);
	}

	public boolean containsProgram() {
		return getParameterIntValue(INFER_MEMORY) == 0;
	}

	/**
	 * The required depth is the instruction count. The required width is the smallest w of at
	 * least 1 with 2^w ≥ depth; for example, 5 instructions gives w=3, since 4<5 and 8≥5.
	 */
	private void _updateDepthWidth() {
		int width = getParameterIntValue(PC_WIDTH), depth = getParameterIntValue(PC_NUM_WORDS),
			actualDepth = -1, actualWidth = -1;
		if (_program != null) {
			actualDepth = (int) _program.getNumberOfInstructions(_subProgramName);
			for (actualWidth = 1; ((1 << actualWidth) < actualDepth); actualWidth++);
		}

		// A fixed width narrower than required throws an Error; a wider one only logs a warning.
		// For example, width 2 with 5 instructions fails.
		if (actualWidth != -1) {
			if (width == -1)
				width = actualWidth;
	
			if (width == -1) {
				String errorMessage = "Program " + getName() + " does not have " +
                PC_WIDTH + " defined !";
				_log.severe(errorMessage);
				throw new Error(errorMessage);
			} else if (width < actualWidth) {
				String errorMessage = "Program " + getName() + " has width (" + PC_WIDTH +
					") fixed to " + width + " but program requires " + actualWidth + "!";
				_log.severe(errorMessage);
				throw new Error(errorMessage);
			} else if (width > actualWidth) {
				String warnMessage = "Program " + getName() + " has width (" + PC_WIDTH +
					") fixed to " + width + " but program only requires " + actualWidth + "!";
				_log.warning(warnMessage);
			}
		}
		
		// Depth follows the same rule: fixed depth 4 with 5 instructions throws, and depth 8 only
		// warns.
		if (actualDepth != -1) {
			if (depth == -1)
				depth = actualDepth;
	
			if (depth == -1) 
				depth = (int) Math.pow(2, width);
	
			if (depth == -1) {
				String errorMessage = "Program " + getName() + " does not have " +
					PC_NUM_WORDS + " defined !";
				_log.severe(errorMessage);
				throw new Error(errorMessage);
			} else if (depth < actualDepth) {
				String errorMessage = "Program " + getName() + " has depth (" + PC_NUM_WORDS +
					") fixed to " + depth + " but program requires " + actualDepth + "!";
				_log.severe(errorMessage);
				throw new Error(errorMessage);
			} else if (depth > actualDepth) {
				String warnMessage = "Program " + getName() + " has depth (" + PC_NUM_WORDS +
					") fixed to " + depth + " but program only requires " + actualDepth + "!";
				_log.warning(warnMessage);
			}
		}
	
		// Written back even without a program, which stores the unchanged parameter values.
		setParameter(PC_NUM_WORDS, String.valueOf(depth));
		setParameter(PC_WIDTH, String.valueOf(width));
	}

	/**
	 * Maps LATENCY 1→1, 2→2, 3→2 and 4→3. Any other latency stores -1 as DECODE_LATENCY.
	 */
	private void _updateLatency() {
		int latency = getParameterIntValue(LATENCY), decode_latency;
		switch (latency) {
		case 1:	decode_latency = 1; break;
		case 2:	decode_latency = 2; break;
		case 3:	decode_latency = 2; break;
		case 4:	decode_latency = 3; break;
		default:	decode_latency = -1;
		}
		setParameter(DECODE_LATENCY, String.valueOf(decode_latency));
	}

	/** Provide synthesis support for this Instance. */
	private class FU_VHDL extends ParameterisedFUInstance.FU_VHDL
	{	
		public FU_VHDL(IFUInstance fu) {
			super(fu);
			// Re-derives width and depth when the VHDL view is created, so the generics match the
			// current sub-program.
			_updateDepthWidth();
		}

		protected String getVHDLComponentName() { return ALT_PC; }

		/**
		 * Every socket's enable maps to the same signal name.
		 */
		public String getSignalNameForEnable(ISocketInstance socket) { return "ena"; }

	    /** 
	     * Create a instance of this Function Unit. 
	     */
	    public AST instantiateComponent(IMachine_VHDL machine,
	    		AST file, AST entity, AST body, AST tb_body,
	    		AST tb_comp_decl, AST tb_comp_inst) {
	    	// A decoder input width of zero or less means no component is emitted, and the method
	    	// returns null.
	    	int pcwWidth = getMachine().getDecoderInWidth(_subProgramName);
	    	if (pcwWidth <= 0)
	    		return null;

	    	AST componentInstance = super.instantiateComponent (machine,
	    			file, entity, body, tb_body, tb_comp_decl, tb_comp_inst);

	    	VHDLGrammar grammar = VHDLGrammar.getGrammar();

	    	// Only the first overlay names the files. For example, machine m, sub-program main and
	    	// overlay o give m_main_o.hex and m_main_o.trace.
	    	String  overlay = _program.getOverlays(_subProgramName)[0];
	    	String programName = getMachine().getName() + '_'  + _subProgramName + '_' + overlay + ".hex";
	    	String traceName = getMachine().getName() + '_'  + _subProgramName + '_' + overlay + ".trace";

	    	// The trace generic is always added and quoted as a VHDL string literal.
	    	grammar.addGenericAssociation(componentInstance,
	    			PROGRAM_TRACE, "\"" + traceName + "\"");
	    	if (containsProgram()) {
	    		// Memory is not inferred: connect address width and program file
		    	grammar.addGenericAssociation( componentInstance,
		    			PCW_WIDTH, "" + pcwWidth);
		    	grammar.addGenericAssociation(componentInstance,
		    			PROGRAM_FILE, "\"" + programName + "\"");
	    	} 
			return componentInstance;
	    }

		public String[] getResources() {
			return new String[] { "com.torrazo.etc.tta.fulib.vhd/ALT_CUSP_PACKAGE.vhd",
				"com.torrazo.etc.tta.fulib.vhd/ALT_PC.vhd" };
		}

		/**
		 * Override the default function.
		 */
		public String[] getSignalNamesForStall (ISocketInstance socket) {
			return new String[] { "stall" };
		}
		
	}

	/**
	 * Candidates are tested in order SimModel, FU_VHDL, CSim. A request for a shared supertype
	 * such as Object matches SimModel first.
	 */
	public Object newAdapter(Class<?> adapterClass, Object adaptable) {

		if (adapterClass.isAssignableFrom(SimModel.class))
			return new SimModel();

		if (adapterClass.isAssignableFrom(FU_VHDL.class))
			return new FU_VHDL(this);

		if (adapterClass.isAssignableFrom(CSim.class))
			return new CSim(this);
	
		return super.newAdapter(adapterClass, adaptable);
	}


	private class CSim extends DefaultFU_CSim {

		public CSim(IFUInstance fu) {
			super(fu);
		}

		/**
		 * The generated C sets _delay_slots to LATENCY-1. When hold is enabled and non-zero, it
		 * repeats the current line. Otherwise it shifts both queues down, puts nextpc at the tail
		 * if usenextpc was written (else clears the tail flag), and jumps if the head flag is set.
		 * With LATENCY 1 the jump applies in the same clock; with 2, one clock later.
		 */
		public String getFUClockFunction(IFUInstance fu) {
			int _latency = getParameterIntValue(LATENCY);
			StringBuffer sb = new StringBuffer();
			String fuName = fu.getName();
			sb.append("void " + getClockFunName(fu) + "() {   //"+fu.getTypeName()+CR);
			sb.append("  int _delay_slots = " + (_latency-1) + ";" + CR);
			sb.append("  int i;"+CR);
			sb.append("  if ("+fuName+"."+HOLD+"_en.uval && "+fuName+"."+HOLD+".uval != 0) { "+CR);
			sb.append("    _nextLine = _line;"+CR);
			sb.append("  } else {"+CR);
			sb.append("    for (i=0;i<_delay_slots;i++) { "+CR);
			sb.append("      " + fuName + ".nextPCQ[i]=" + fuName + ".nextPCQ[i+1];"+CR);
			sb.append("      " + fuName + ".usenextPCQ[i]=" + fuName + ".usenextPCQ[i+1];"+CR);
			sb.append("    }"+CR);
			sb.append("    if ("+fuName+"."+USENEXTPC+"_en.uval) {"+CR);
			sb.append("      " + fuName + ".nextPCQ[_delay_slots] = " + fuName + "."+NEXTPC+".uval;"+CR);
			sb.append("      " + fuName + ".usenextPCQ[_delay_slots] = " + fuName + "."+USENEXTPC+".uval;"+CR);
			sb.append("    } else " + fuName + ".usenextPCQ[_delay_slots] = 0;"+CR);
			sb.append("    if (" + fuName + ".usenextPCQ[0]) " + "_nextLine" + " = " + fuName + ".nextPCQ[0];"+CR);
			sb.append("  }"+CR);
			// Both enables are cleared on every clock, held or not, so each trigger lasts one
			// clock.
			sb.append("  "+fuName+"."+USENEXTPC+"_en.uval = 0;"+CR);
			sb.append("  "+fuName+"."+HOLD+"_en.uval = 0;"+CR);
			sb.append("};" + CR);
			String clockFunction = sb.toString();
			return clockFunction;
		}

		/**
		 * Array lengths equal LATENCY, matching indices 0 to _delay_slots used by the clock
		 * function.
		 */
		protected String getAdditionalFUStructure() {
			StringBuffer sb = new StringBuffer();
			int _latency = getParameterIntValue(LATENCY);
			sb.append("  _u64 nextPCQ["+_latency+"];"+CR);
			sb.append("  int usenextPCQ["+_latency+"];"+CR);
			String additionalMembers = sb.toString();
			return additionalMembers;
		}

		protected boolean isSocketInStructure(String socketName) {
            // Leaves pcw out of the C structure; every other socket is included.
            return !(socketName.equals("pcw"));
        }
	}

	/**
	 *  The Simulation Model for this Function Unit.
	 */
	private class SimModel extends NullFUInstance_Sim
	{
		/**
		 * Holds the jump target due this clock, null when none is due, or a marker string while
		 * held.
		 */
		public Object pc;
		public int _latency;
		public Object nextPCSlots[]; 
		public Object nextPC;
		public Long useNextPC;
		public boolean hold;

		/**
		 * LATENCY is read at reset, so a parameter change takes effect at the next simStart or
		 * reset.
		 */
		public void doReset() throws IMachine_Sim.SimulationException {
			_latency = getParameterIntValue(LATENCY);
			nextPCSlots = new Object[_latency];
			pc = null;
			nextPC = null;
			useNextPC = null;
			hold = false;
		}

		public void simStart() throws IMachine_Sim.SimulationException {
			doReset();
		}

		/**
		 * Written values are latched until the next doClock, which discards them; other sockets go
		 * to the superclass.
		 */
		public void doSocketWrite(String socket, Object value)
			throws IMachine_Sim.SimulationException {
			if (socket.equals(NEXTPC)) {
				nextPC = value;
			} else if (socket.equals(HOLD)) {
				hold = (convertToLong(value)!=0);
			} else if (socket.equals(USENEXTPC)) {
				useNextPC = new Long(convertToLong(value));
			} else super.doSocketWrite(socket, value);
		}
		
		/**
		 * Unlike the C model, this writes the tail before reading the head. With LATENCY 1, pc
		 * shows nextPC in the same clock. With 2, a jump written at clock t appears at t+1. Hold
		 * leaves the queue untouched.
		 */
		public void doClock() throws IMachine_Sim.SimulationException
		{
			if ( !hold ) {
				if (useNextPC != null && useNextPC.intValue()!=0) {
					nextPCSlots[_latency-1] = nextPC;			
				}
				else nextPCSlots[_latency-1] = null;
				pc = nextPCSlots[0];
				for (int i = 1; i < nextPCSlots.length; i++)
					nextPCSlots[i - 1] = nextPCSlots[i];
			}
			else {
				pc = "____HOLD____";
			}
			// Reset in every branch, so a nextpc or usenextpc written in a held clock is dropped.
			hold = false;
			nextPC = null;
			useNextPC = null;
		}

		public Object doSocketRead (String socket)
		throws IMachine_Sim.SimulationException {
			// Only pc is served here; pcf and pcw reads fall through to the superclass.
			if (socket.equals("pc")) { return pc; }
			else return super.doSocketRead(socket);
		}

	}
}
