/*
 * Builds a multi-tap delay line function unit in two ways: the FU_VHDL adapter writes the VHDL
 * entity directly, and generate() assembles a module system of socket bypasses, RAMs, counters and
 * wiring modules and hands it to EntityHDLWriter. The VHDL path and the static generate path both
 * call layoutMemories, which greedily splits the delay depth into memory blocks chosen from
 * per-family prototypes read from DeviceCost.xml at class initialisation, and leaves its result in
 * _memories, _outWiring and deviceName for the caller to read afterwards. Each RAM stage is
 * addressed by a write counter and a read counter whose start values are offset so a word is read
 * back a fixed number of shifts after it is written, and requests for equal counters are merged
 * into one. The dynamic variant instead uses one RAM with modulo counters that are reloaded from a
 * tapLength input. init clears the family, so setDeviceFamily must follow init before a static
 * generate.
 */
package com.torrazo.etc.tta.fulib;

import antlr.collections.AST;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.flowstate.CuspFlowState;
import com.torrazo.etc.cusp.functionunit.FUEntity;
import com.torrazo.etc.cusp.functionunit.FunctionUnitList;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.genericentity.Mutable.IMutableModuleGenerateHDL;
import com.torrazo.etc.tta.DeviceFamily;
import com.torrazo.etc.tta.Vhdl;
import com.torrazo.etc.tta.core.ParameterisedFUInstance;
import com.torrazo.etc.tta.fulib.vhd.AllFunctionUnits;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.vhdl.IFUInstance_VHDL;
import com.torrazo.etc.tta.vhdl.IMachine_VHDL;
import com.torrazo.etc.vhdl.VHDLGrammar;
import com.torrazo.hdlwriter.EntityHDLWriter;
import com.torrazo.hdlwriter.EntityWritingException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Function unit sized by the WIDTH, MAX_TAP_LENGTH and TAP_COUNT parameters; its output holds
 * TAP_COUNT words of WIDTH bits side by side, so it is WIDTH * TAP_COUNT bits wide.
 */
public class AltTappedDelayInstance extends ParameterisedFUInstance implements
		IMutableModuleGenerateHDL {

	// Parameter definitions

	private static final String BASE_COMPONENT_NAME = "_ALT_TAPPED_DELAY_";

	/**
	 * Parameter keys, read through getParameterIntValue on the VHDL path and through
	 * module.getValue on the generate path; WIDTH also names the width setting of several
	 * generated modules.
	 */
	private static final String WIDTH = "WIDTH";
	private static final String TAP_LENGTH = "MAX_TAP_LENGTH";
	private static final String TAP_COUNT = "TAP_COUNT";
	private static final String DYNAMICALLY_SIZED = "DYNAMICALLY_SIZED";
	private static final String ALLOW_SHIFT = "ALLOW_SHIFT";

	/**
	 * Port and signal names used by the VHDL writer; INDATA is also what Wiring.getSource returns
	 * for a negative source index, meaning the first stage's input bus.
	 */
	private static final String WDATA = "wdata";
	private static final String RDATA = "rdata";
	private static final String SHIFT = "shift";
	private static final String SHIFT_EN = "shift_en";
	private static final String INDATA = "data";
	private static final String OUTQ = "q";
	private static final String DOSHIFT = "doshift";

	/**
	 * Creates an instance with no function unit entity, passing null to the parent.
	 */
	public AltTappedDelayInstance() {
		super(null);
	}

	public AltTappedDelayInstance(FUEntity fuEntity) {
		super(fuEntity);
	}

	/**
	 * Returns this class's own VHDL writer when the VHDL adapter is requested, so its createEntity
	 * is used; any other adapter type falls through to the parent.
	 */
	@Override
	public <T> T newAdapter(Class<T> x, Object hint) {
		if (x == IFUInstance_VHDL.class) {
			return x.cast(new FU_VHDL(this));
		}
		return super.newAdapter(x, hint);
	}

	private int _getWidth() {
		return getParameterIntValue(WIDTH);

	}

	private int _getLength() {
		return getParameterIntValue(TAP_LENGTH);
	}

	private int _getTaps() {
		return getParameterIntValue(TAP_COUNT);
	}

	/**
	 * VHDL writer for the unit: createEntity declares the entity and architecture, then emits one
	 * delay block per laid-out memory, the wiring between stages and the counters the RAM stages
	 * need.
	 */
	protected class FU_VHDL extends ParameterisedFUInstance.FU_VHDL {

		CuspLogger _log = CuspLogger.getLogger();

		public FU_VHDL(IFUInstance fu) {
			super(fu);
		}

		/**
		 * Create the VHDL Entity for the FU
		 * 
		 * @param machine
		 *            - The TTA machine that the FU instance is located within
		 * @param root
		 *            - The root of the parsed VHDL file
		 * @param entityName
		 *            - The unique name for the entity
		 */

		public void createEntity(IMachine_VHDL machine, AST root,
				String entityName) {

			VHDLGrammar g = VHDLGrammar.getGrammar();

			// Whether child nodes are written first comes from the Vhdl properties, defaulting to
			// false, and is passed to newEntity.
			boolean parseOrder = CuspProperties.getBool(Vhdl.class,
					"writeChildrenFirst", false);

			// The library and use clauses make the altsyncram and LPM_COUNTER components
			// instantiated below visible to the entity.
			AST compEntity = g.newEntity(entityName, new String[] { "IEEE",
					"altera_mf", "lpm", "altera" }, new String[] {
					"IEEE.std_logic_1164.all", "IEEE.NUMERIC_STD.all",
					"altera_mf.altera_mf_components.all",
					"lpm.lpm_components.all", "altera.alt_cusp90_package.all" },
					root, parseOrder);

			// Create Generics
			g.addGenericEntry(compEntity, g.newGenericConstant("NAME",
					"STRING", null, null, g.newSlice("\"\"")));
			// These integer generics have no defaults; the sizes used below come from this
			// instance's parameters rather than from them.
			g
					.addGenericEntry(compEntity, g.newGenericConstant(
							TAP_LENGTH, "INTEGER", null, null, null));
			g.addGenericEntry(compEntity, g.newGenericConstant(TAP_COUNT,
					"INTEGER", null, null, null));
			g.addGenericEntry(compEntity, g.newGenericConstant(WIDTH, "INTEGER",
					null, null, null));

			int width = _getWidth();
			int length = _getLength();
			int taps = _getTaps();
			// rdata carries all taps at once: width 8 with 3 taps gives 24 bits, declared 23
			// downto 0.
			int outWidth = width * taps;

			// create ports
			g.addPortEntry(compEntity, g.newPortEntry("clock", true, false,
					"std_logic", null, null));
			g.addPortEntry(compEntity, g.newPortEntry("reset", true, false,
					"std_logic", null, null));

			// ena and shift default to '1' and shift_en to '0', so a port left unconnected takes
			// these values into doshift.
			g.addPortEntry(compEntity, g.newPortEntry("ena", true, false,
					"std_logic", null, null, g.newSlice("'1'")));
			g.addPortEntry(compEntity, g.newPortEntry(SHIFT, true, false,
					"std_logic", null, null, g.newSlice("'1'")));
			g.addPortEntry(compEntity, g.newPortEntry(SHIFT_EN, true, false,
					"std_logic", null, null, g.newSlice("'0'")));
			g.addPortEntry(compEntity, g.newPortEntry(WDATA, true, false,
					"std_logic_vector", String.valueOf(width - 1), "0", g
							.newSlice("(others=>'0')")));
			g.addPortEntry(compEntity, g.newPortEntry(RDATA, false, true,
					"std_logic_vector", String.valueOf(outWidth - 1), "0"));

			// layoutMemories runs next and must precede the stage loop, since it fills _memories
			// and _outWiring and sets deviceName, all read by the loop and by createDelayBlock.
			AST compBody = g.newArchitecture(entityName, "rtl", root);

			// Layout of the memory pieces to reduce the effect of demuxing
			layoutMemories(outWidth, length, DeviceFamily.getFamily());

			// Build an is shifting signal from ena, shift and shift_en

			g.addComponentSignal(compBody, g.newSignal(DOSHIFT, "std_logic",
					null, null));
			// doshift drives the register condition, the RAM clock and write enables and every
			// counter enable, so all stages and counters advance on the same cycles and hold
			// otherwise.
			g.addSignalAssign(compBody, DOSHIFT, g.newX(40, g.newSlice("ena"),
					g.newX(40, g.newSlice(SHIFT), g.newSlice(SHIFT_EN))));

			// Read in is a combinatorial loop of q back into the mem inputs
			// But need the data from the block before that in out of it

			g.addComponentSignal(compBody, g.newSignal(INDATA,
					"std_logic_vector", String.valueOf(outWidth - 1), "0"));
			// data is the word written into the first stage and q the word read from the last;
			// both span all taps.
			g.addComponentSignal(compBody, g.newSignal(OUTQ,
					"std_logic_vector", String.valueOf(outWidth - 1), "0"));
			// With one tap the stage input is wdata alone; otherwise it is built from the low
			// width * (taps - 1) bits of q and wdata, e.g. q(15 downto 0) and wdata for width 8
			// and 3 taps, whose 16 + 8 bits fill the 24-bit data signal.
			if (taps == 1) {
				g.addSignalAssign(compBody, INDATA, g.newSlice("wdata"));
			} else {
				g.addSignalAssign(compBody, INDATA, g.newX(50, g.newSlice(OUTQ,
						String.valueOf((width * (taps - 1)) - 1), "0"), g
						.newSlice("wdata")));
			}


			// The TreeSet orders and deduplicates by Counter.compareTo, so two memories asking for
			// the same modulus and start value share one counter; after the loop q is assigned
			// from the last memory through _outWiring.
			Set<Counter> counters = new TreeSet<Counter>();
			for (int i = 0; i < _memories.length; i++) {
				Memory mem = _memories[i];
				// Names start at mem_0, matching the mem_<index>_q names Wiring.getSource builds
				// from layout indices.
				final String memName = "mem_" + i;

				// Create some signals to get the read and write lines into the
				// memories
				g.addComponentSignal(compBody, g.newSignal(memName + "_data",
						"std_logic_vector", String.valueOf(mem.getWidth() - 1),
						"0"));
				// Each stage's data and q signals are as wide as its block, which is the tap width
				// times its repeat count.
				g
						.addComponentSignal(compBody, g.newSignal(memName
								+ "_q", "std_logic_vector", String.valueOf(mem
								.getWidth() - 1), "0"));

				// Assign the input to the memory
				connectWiring(g, compBody, memName + "_data", mem._wiring);

				// Only depth 1 becomes a register; every other depth goes to createDelayBlock,
				// which logs a severe message for depth 2 but still builds the RAM.
				if (mem.getDepth() == 1) {
					// A single element delay is built from a register
					createRegDelayBlock(g, compBody, mem, memName);
				} else {
					createDelayBlock(g, compBody, mem, memName, counters);
				}

			}

			// Connect up the wiring to the output
			connectWiring(g, compBody, OUTQ, _outWiring);

			// Assign the output to rdata
			g.addSignalAssign(compBody, RDATA, g.newSlice("q"));
			// Build and connect counters for the memories

			buildCounters(g, compBody, counters);
		}

		/**
		 * Leaves the family, optimised and simulation generic names unset.
		 */
		public GenericNames getGenericNames() {
			GenericNames genericNames = new GenericNames();

			genericNames.family = null;
			genericNames.optimised = null;
			genericNames.simulation = null;

			return genericNames;
		}

		/**
		 * One-shift delay: a process on clock and reset whose clocked branch copies the stage's
		 * _data signal to its _q signal under a condition built from doshift and '1'.
		 */
		private void createRegDelayBlock(VHDLGrammar g, AST compBody,
				Memory mem, final String memName) {
			AST process = g.newProcess(g.newSlice("clock"), g.newSlice("reset"));
			g.addArchitectureStmt(compBody, process);
			AST cond = g.newX(61, g.newSlice(DOSHIFT), g.newSlice("'1'"));
			AST assign = g.newSignalAssign(memName + "_q", g
					.newSlice(memName + "_data"));

			g.addProcessClockStmt(process, g.newIf(cond, assign, null));
		}

		private void createDelayBlock(VHDLGrammar g, AST compBody, Memory mem,
				final String memName, Collection<Counter> counters) {
			int depth = mem.getDepth();

			// Depths of 2 or less are only logged; the RAM is still generated with the address
			// width computed below.
			if (depth <= 2)
				_log
						.severe("Can't build memory based delay with depth < 3 (depth requested was "
								+ depth + ")");

			// For blocks that read and write the same location the address range is one word
			// smaller, and the mixed-port mode below becomes OLD_DATA so a read at the address
			// being written returns the earlier word.
			boolean stretch = mem._template.readWriteSame();

			// Depth 10 without stretch: log2ceil(9) = 4, modulus 16, read counter starts at 16 - 8
			// = 8. With stretch: log2ceil(8) = 3, modulus 8, read counter starts at 8 - 8 = 0, the
			// write counter's address.
			int addrWidth = log2ceil(depth - (stretch ? 2 : 1));
			int modulus = 1 << addrWidth;
			Counter inCount = new Counter(modulus, 0);
			// The read counter starts depth - 2 addresses behind the write counter modulo the
			// modulus, and both step together on doshift, so the gap never changes.
			Counter outCount = new Counter(modulus, modulus - (depth - 2));

			// Counters are only recorded here; buildCounters declares their _q signals and
			// instances after all memories are emitted.
			counters.add(inCount);
			counters.add(outCount);

			AST memInst = g.newComponentInst(memName, "altsyncram");

			g.addComponentInst(compBody, memInst);
			g.addGenericAssociation(memInst, "OPERATION_MODE",
					"\"DUAL_PORT\"");
			// RAM_BLOCK_TYPE is the prototype name read from DeviceCost.xml.
			g.addGenericAssociation(memInst, "RAM_BLOCK_TYPE", "\""
					+ mem._template._type + "\"");
			g.addGenericAssociation(memInst,
					"READ_DURING_WRITE_MODE_MIXED_PORTS",
					stretch ? "\"OLD_DATA\"" : "\"DONT_CARE\"");
			// deviceName is the value stored by the most recent layoutMemories call, so that call
			// must have run for this instance.
			if (!mem._template._type.equals("M-RAM")
					|| deviceName.equals("stratix iii")) { // no asynchronous
				// clears on M-RAM, except for stratix iii
				g.addGenericAssociation(memInst, "ADDRESS_ACLR_A", "\"CLEAR0\"");
				g.addGenericAssociation(memInst, "INDATA_ACLR_A", "\"CLEAR0\"");
				g
						.addGenericAssociation(memInst, "WRCONTROL_ACLR_A",
								"\"CLEAR0\"");
				g
						.addGenericAssociation(memInst, "ADDRESS_ACLR_B",
								"\"CLEAR0\"");
				g
						.addGenericAssociation(memInst, "OUTDATA_ACLR_B",
								"\"CLEAR0\"");
				// aclr0 is connected only together with the clear generics above, so a memory
				// without them gets no reset.
				g.addPortAssociation(memInst, g.newPortAssociation("aclr0", g
						.newSlice("reset")));
			}
			// Both ports use the full block width and a word count equal to the counter modulus,
			// so every counter value addresses a word.
			g.addGenericAssociation(memInst, "WIDTH_A", Integer.toString(mem
					.getWidth()));
			g.addGenericAssociation(memInst, "WIDTHAD_A", Integer
					.toString(addrWidth));
			g.addGenericAssociation(memInst, "NUMWORDS_A", Integer
					.toString(modulus));
			g.addGenericAssociation(memInst, "WIDTH_B", Integer.toString(mem
					.getWidth()));
			g.addGenericAssociation(memInst, "WIDTHAD_B", Integer
					.toString(addrWidth));
			g.addGenericAssociation(memInst, "NUMWORDS_B", Integer
					.toString(modulus));
			// Port B's address and output are registered on clock0, which adds register stages to
			// the read path.
			g.addGenericAssociation(memInst, "ADDRESS_REG_B", "\"CLOCK0\"");
			g.addGenericAssociation(memInst, "OUTDATA_REG_B", "\"CLOCK0\"");

			g.addPortAssociation(memInst, g.newPortAssociation("clock0", g
					.newSlice("clock")));
			// Clock enable and write enable both come from doshift, so the RAM stores one word per
			// shift and holds its registers otherwise.
			g.addPortAssociation(memInst, g.newPortAssociation("clocken0", g
					.newSlice(DOSHIFT)));
			g.addPortAssociation(memInst, g.newPortAssociation("wren_a", g
					.newSlice(DOSHIFT)));

			// Wire-up the memory
			g.addPortAssociation(memInst, g.newPortAssociation("address_a", g
					.newSlice(inCount.getName() + "_q")));
			// Write data comes from the stage's _data signal, assigned from its Wiring earlier;
			// read data lands in its _q signal, which later stages and the output slice.
			g.addPortAssociation(memInst, g.newPortAssociation("data_a", g
					.newSlice(memName + "_data")));
			// Counter names depend only on modulus and start value, so memories sharing a counter
			// read the same _q signal.
			g.addPortAssociation(memInst, g.newPortAssociation("address_b", g
					.newSlice(outCount.getName() + "_q")));
			g.addPortAssociation(memInst, g.newPortAssociation("q_b", g
					.newSlice(memName + "_q")));
		}

		/**
		 * Declares a _q signal per counter, then emits an LPM_COUNTER instance, or, when an
		 * earlier counter in set order yields the same sequence in its low bits, an assignment
		 * from those bits.
		 */
		private void buildCounters(VHDLGrammar g, AST compBody,
				final Collection<Counter> counters) {
			for (Iterator<Counter> i = counters.iterator(); i.hasNext();) {
				Counter c = i.next();
				String countName = c.getName();

				// e.g. modulus 16 gives a 4-bit output, declared 3 downto 0.
				int qWidth = log2ceil(c._modulus);
				String dupOf = null;

				// Scans in set order, larger moduli first, for the first counter whose start value
				// reduced by c's modulus equals c's start value. Example: for count_8_0 with
				// count_16_8 present, 8 % 8 = 0, so count_8_0_q is driven from count_16_8_q(2
				// downto 0).
				for (Iterator<Counter> j = counters.iterator(); j.hasNext();) {
					Counter d = j.next();
					if (d._initial % c._modulus == c._initial) {
						if (!d.equals(c)) {
							dupOf = d.getName();
						}
						break; // Always find oneself, so this break is valid
					}
				}
				// Every counter gets its own _q signal, instance or copy, so the names used by
				// createDelayBlock always exist.
				g.addComponentSignal(compBody, g.newSignal(countName + "_q",
						"std_logic_vector", String.valueOf(qWidth - 1), "0"));

				if (dupOf == null) {
					// Build the counter
					AST countInst = g.newComponentInst(countName, "LPM_COUNTER");

					g.addComponentInst(compBody, countInst);
					g.addGenericAssociation(countInst, "LPM_WIDTH", Integer
							.toString(qWidth));
					// LPM_AVALUE holds the start value and reset drives aset, so a reset puts the
					// counter at its start value; clk_en from doshift keeps it in step with the
					// memories.
					g.addGenericAssociation(countInst, "LPM_AVALUE", "\""
							+ Integer.toString(c._initial) + "\"");
					g.addPortAssociation(countInst, g.newPortAssociation(
							"clock", g.newSlice("clock")));
					g.addPortAssociation(countInst, g.newPortAssociation("aset",
							g.newSlice("reset")));
					g.addPortAssociation(countInst, g.newPortAssociation(
							"clk_en", g.newSlice(DOSHIFT)));
					g.addPortAssociation(countInst, g.newPortAssociation("q", g
							.newSlice(countName + "_q")));
				} else {
					// A shared counter copies only the low qWidth bits of the counter it matched.
					g.addSignalAssign(compBody, countName + "_q", g
							.newSlice(dupOf + "_q",
									String.valueOf(qWidth - 1), "0"));
				}
			}
		}

		/**
		 * Builds one signal assignment from a list of wiring entries, each a bit range of a named
		 * source; entries with zero bits are skipped.
		 */
		private void connectWiring(VHDLGrammar g, AST compBody,
				String wireName, Wiring[] outWiring) {

			AST value = null;

			for (int i = 0; i < outWiring.length; i++) {
				Wiring wire = outWiring[i];

				if (wire._count != 0) {
					// The slice spans lsb + count - 1 downto lsb, e.g. Wiring(2, 8, 16) gives
					// mem_2_q(23 downto 8) and Wiring(-1, 0, 8) gives data(7 downto 0).
					AST slice = g.newSlice(wire.getSource(), Integer
							.toString(wire._lsb + wire._count - 1), Integer
							.toString(wire._lsb));
					// The first non-empty slice stands alone; each later slice is combined with
					// the value so far through newX, the later slice being the first operand.
					if (value == null) {
						value = slice;
					} else {
						value = g.newX(50, slice, value);
					}
				}
			}
			g.addSignalAssign(compBody, wireName, value);
		}

		/**
		 * Smallest exponent whose power of two reaches v: 9 gives 4, 8 gives 3, and any v of 1 or
		 * less gives 0.
		 */
		private int log2ceil(int v) {
			int log = 0;
			for (; (1 << log) < v; ++log)
				;
			return log;
		}

		/**
		 * The component name changes with the instance parameters, so it is not fixed.
		 */
		public boolean isVHDLComponentNameFixed() {
			return false;
		}

		/**
		 * Machine name plus width, length and tap count, e.g. width 8, length 100 and 3 taps end
		 * in _ALT_TAPPED_DELAY_8_100_3, so instances differing in any parameter get separate
		 * components.
		 */
		@Override
		public String getVHDLComponentName(Map<String, String> fusUsed) {
			return getMachine().getName() + BASE_COMPONENT_NAME
					+ Integer.toString(_getWidth()) + "_"
					+ Integer.toString(_getLength()) + "_"
					+ Integer.toString(_getTaps());

		}

		/**
		 * The enable of the socket named shift maps onto the ena port; other sockets have no
		 * enable signal.
		 */
		public String getSignalNameForEnable(ISocketInstance socket) {
			if (socket.getName().equals("shift")) {
				return "ena";
			} else {
				return null;
			}
		}
	}

	/**
	 * Memory prototypes per device family, loaded from DeviceCost.xml
	 */
	static final Map<String, MemoryBlockPrototype[]> deviceBlocks = loadAvail();

	/**
	 * Reads DeviceCost.xml, located next to this class, into a map from device family name to its
	 * memory prototypes; it runs once, while the class initialises deviceBlocks.
	 */
	private static Map<String, MemoryBlockPrototype[]> loadAvail() {
		CuspLogger log = CuspLogger.getLogger();
		InputStream in = AltTappedDelayInstance.class
				.getResourceAsStream("DeviceCost.xml");

		// A missing resource is reported through upset.
		if (in == null) {
			log.upset("Unable to open DeviceCost.xml");
		}

		Reader r = new InputStreamReader(in);

		// Get a DOM of the file
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder d = null;
		try {
			// External general and parameter entities are switched off before the builder is
			// created, so the parser does not fetch entities from outside the file.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			d = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e1) {
			log.upset("Failed to load device costs due to error: ", e1);
		}
		Document doc = null;
		try {
			doc = d.parse(new InputSource(r));
		} catch (SAXException e) {
			log.upset("Failed to load device costs due to error: ", e);
		} catch (IOException e) {
			log.upset("Failed to load device costs due to error: ", e);
		}

		// The root tag is compared ignoring case and must be cost.
		Element cost = doc.getDocumentElement();
		if (!cost.getTagName().equalsIgnoreCase("cost"))
			log.upset("Top level tag of DeviceCost.xml must be <cost>");

		Map<String, MemoryBlockPrototype[]> availMap = new HashMap<String, MemoryBlockPrototype[]>();

		// Extract each of the family names

		NodeList children = cost.getChildNodes();

		// Only element children count; whitespace text and other node types between elements are
		// skipped.
		for (int i = 0; i < children.getLength(); i++) {
			Node childNode = children.item(i);

			// Check if its an element -- if not ignore!
			if (childNode.getNodeType() != Element.ELEMENT_NODE) {
				continue;
			}
			Element child = (Element) childNode;
			// Tags are lowercased, so device matches in any case.
			String childTag = child.getTagName().toLowerCase();

			if (childTag.equals("device")) {
				String deviceName = child.getAttribute("name");
				MemoryBlockPrototype[] blocks = loadDevice(child);
				// The first device listed is also stored under the null key, the fallback
				// layoutMemories uses for an unknown family; a repeated device name replaces the
				// earlier entry under that name.
				if (availMap.isEmpty()) {
					availMap.put(null, blocks); // Default to the first-listed
					// device family members
				}
				availMap.put(deviceName, blocks);
			}
		}
		return availMap;
	}

	/**
	 * Load of the memory prototypes for a particular device family
	 * 
	 * @param device
	 *            element describing the device family
	 * @return the memory prototypes, ending with a single LE
	 */
	static MemoryBlockPrototype[] loadDevice(Element device) {
		// Collects each memdelay child, in file order, as a prototype; layoutMemories tries them
		// in this order from index 0, so they are meant to run from largest to smallest.
		List<MemoryBlockPrototype> blocks = new Vector<MemoryBlockPrototype>();

		// Enumerate the memory definitions

		NodeList children = device.getChildNodes();

		for (int i = 0; i < children.getLength(); i++) {
			Node childNode = children.item(i);

			// Check if its an element -- if not ignore!
			if (childNode.getNodeType() != Element.ELEMENT_NODE) {
				continue;
			}
			Element child = (Element) childNode;
			String childTag = child.getTagName().toLowerCase();

			if (childTag.equals("memdelay")) {
				String memType = child.getAttribute("name");
				// Integer.parseInt throws NumberFormatException if any of these attributes is
				// missing or not a decimal integer.
				int maxDepth = Integer.parseInt(child.getAttribute("maxdepth"));
				int minDepth = Integer.parseInt(child.getAttribute("mindepth"));
				int width = Integer.parseInt(child.getAttribute("width"));
				int cost = Integer.parseInt(child.getAttribute("cost"));
				// rwsame is true only for the exact text true.
				boolean rwsame = child.getAttribute("rwsame").equals("true");

				blocks.add(new MemoryBlockPrototype(width, maxDepth, minDepth,
						cost, memType, rwsame));
			}
		}
		// A one-bit, one-word LE prototype with minimum depth 1 always closes the list, so
		// layoutMemories can always place the remaining depth and its loop ends.
		blocks.add(new MemoryBlockPrototype(1, 1, 1, 1, "LE", false));

		return blocks.toArray(new MemoryBlockPrototype[blocks.size()]);
	}

	/**
	 * Uses a greedy bin-packing style algorithm to layout the memories from the
	 * large to small. The greedy behaviour may not always be optimum --
	 * quantisation effects could step up logic overhead -- but better packing
	 * ensures that the pipelines will probably better pack.
	 * 
	 * @param width
	 *            of memory
	 * @param depth
	 *            to be shifted
	 * @param family
	 *            of the device
	 */
	public void layoutMemories(int width, int depth, DeviceFamily family) {
		// Each loop pass takes the first usable prototype, folds as many whole prototype depths as
		// fit into one wider word, records it and subtracts the depth placed; the recorded blocks
		// are then wired stage to stage.
		MemoryBlockPrototype[] availBlocks = null;

		// deviceName is kept in a field because createDelayBlock checks it after this returns;
		// family must not be null here.
		deviceName = family.getQuartusName();

		availBlocks = deviceBlocks.get(deviceName);
		// An unknown family falls back to the first device in DeviceCost.xml.
		if (availBlocks == null)
			availBlocks = deviceBlocks.get(null);

		// remain's depth is reduced in place as blocks are allocated; its width stays the
		// requested width.
		Block remain = new Block(width, depth);

		// Save the state of the memory required (to be turned into actual
		// memory once the counters are laid out
		Collection<MemoryBlockPlaceholder> anonMems = new Vector<MemoryBlockPlaceholder>();

		// i goes back to 0 after each allocation, so every remaining piece is again tried against
		// the first prototype.
		int i = 0;
		while (remain._depth > 0) {
			MemoryBlockPrototype avail = availBlocks[i];

			// depthRepeats counts whole prototype depths in the remaining depth; remaining 100
			// against a 32-deep prototype gives 3 repeats of 32.
			int depthRepeats = remain.getDepth() / avail.getDepth(); // quantised
			// depth
			int usedDepth = avail.getDepth();

			// When less than one prototype depth remains, one repeat of exactly that depth is
			// used, e.g. 4 words in a 32-deep block.
			if (depthRepeats == 0) {
				depthRepeats++;
				usedDepth = remain.getDepth();
			}

			if (usedDepth < avail.getMinDepth()) {
				// skip blocks whose minimum depth exceeds the depth needed
				i++;
				continue;
			}
			// Repeats are folded into width, so 3 repeats of an 8-bit word make a 24-bit word 32
			// deep; instances is how many prototype blocks sit side by side, rounded up.
			int usedWidth = depthRepeats * remain.getWidth();
			int instances = (usedWidth + avail.getWidth() - 1)
					/ avail.getWidth();
			// usedBits is the total storage, used to price the same data in the next prototype.
			int usedBits = (usedWidth * usedDepth);

			// OK... do we want to use the next size down block instead?, ie
			// {16k,16k,16k} and 1 may be more expensive than 64
			if ((i + 1 < availBlocks.length)) {
				MemoryBlockPrototype nextAvail = availBlocks[i + 1];
				int nextBlock = nextAvail.getWidth() * nextAvail.getDepth();
				int nextInstances = (usedBits + nextBlock - 1) / nextBlock;

				// If the current choice costs more than enough of the next prototype to hold
				// usedBits, the next one is tried instead, e.g. 1 block at cost 50 loses to 4 at
				// cost 10.
				if (avail._cost * instances > nextAvail._cost * nextInstances) {
					i++;
					continue;
				}
			}

			// Passed, so allocate
			anonMems.add(new MemoryBlockPlaceholder(usedWidth, usedDepth,
					depthRepeats, avail));
			i = 0;
			// Subtracts the depth actually placed, e.g. 3 * 32 = 96 of 100, leaving 4 for the next
			// pass.
			remain._depth -= (depthRepeats * usedDepth);
		}

		Collection<Memory> memories = new Vector<Memory>();

		for (Iterator<MemoryBlockPlaceholder> iIter = anonMems.iterator(); iIter
				.hasNext();) {

			MemoryBlockPlaceholder block = iIter.next();
			// pos is the index this memory will get, so pos - 1 is the previous stage, and for the
			// first memory -1 selects the data signal through Wiring.getSource.
			int pos = memories.size();

			Wiring[] memWiring;
			if (block._count == 1) { // only 1 repeat -- no demux wiring required
				// A single repeat takes the low width bits of the previous stage's output.
				memWiring = new Wiring[] { new Wiring(pos - 1, 0, width), };
			} else { // demux wiring required
				// With repeats the input takes width * (count - 1) bits of this memory's own
				// output from bit width upward, plus the previous stage's low width bits; for
				// width 8 and 3 repeats, own q(23 downto 8) and previous q(7 downto 0).
				memWiring = new Wiring[] { new Wiring(pos, width, width
						* (block._count - 1)), new Wiring(pos - 1, 0, width), };
			}

			// Records block size, per-stage width, repeat count, input wiring and prototype.
			Memory mem = new Memory(block.getWidth(), block.getDepth(), width,
					block._count, memWiring, block._template);
			memories.add(mem);
		}

		// Both fields are replaced on each call; the output takes the low width bits of the last
		// memory.
		_memories = memories.toArray(new Memory[memories.size()]);
		_outWiring = new Wiring[] { new Wiring(memories.size() - 1, 0, width), };
	}

	/**
	 * Stages in chain order, written by layoutMemories and read by createEntity and
	 * generateStaticTapLengthInstance.
	 */
	private Memory[] _memories;

	private Wiring[] _outWiring;

	/**
	 * Quartus family name from the latest layout, read by createDelayBlock.
	 */
	private String deviceName;

	/**
	 * Width and depth pair under prototypes, placeholders and stages; layoutMemories also uses one
	 * as its remaining-depth record.
	 */
	public static class Block {
		private int _width;
		private int _depth;

		public Block(int width, int depth) {
			_width = width;
			_depth = depth;
		}

		public int getDepth() {
			return _depth;
		}

		public int getWidth() {
			return _width;
		}

	}

	/**
	 * Memory type from DeviceCost.xml: the Block depth holds maxdepth, and minimum depth, cost and
	 * the rwsame flag guide layoutMemories and the RAM settings.
	 */
	public static class MemoryBlockPrototype extends Block {
		private int _minDepth;
		private int _cost;
		private String _type;
		private boolean rwsame;

		public MemoryBlockPrototype(int width, int maxDepth, int minDepth,
				int cost, String type, boolean rwsame) {
			super(width, maxDepth);
			_minDepth = minDepth;
			_cost = cost;
			_type = type;
			this.rwsame = rwsame;
		}

		public int getMinDepth() {
			return _minDepth;
		}

		public boolean readWriteSame() {
			return rwsame;
		}

		/**
		 * e.g. the LE prototype prints as LE(1*1..1@1).
		 */
		public String toString() {
			return _type+"("+getWidth()+"*"+getDepth()+".."+_minDepth+"@"+_cost+")";
		}
	}

	/**
	 * An allocation from layoutMemories before wiring: folded width and depth, repeat count and
	 * the prototype used.
	 */
	public static class MemoryBlockPlaceholder extends Block {
		private int _count;
		private MemoryBlockPrototype _template;

		public MemoryBlockPlaceholder(int width, int depth, int count,
				MemoryBlockPrototype template) {
			super(width, depth);
			_count = count;
			_template = template;
		}
	}

	/**
	 * A bit range, count bits from lsb upward, of a source chosen by index.
	 */
	public static class Wiring {
		private int _source;
		private int _lsb;
		private int _count;

		public Wiring(int source, int lsb, int count) {
			_source = source;
			_lsb = lsb;
			_count = count;
		}

		/**
		 * A negative index names the data signal; otherwise mem_<index>_q, e.g. 0 gives mem_0_q.
		 */
		public String getSource() {
			return (_source < 0 ? INDATA : "mem_" + _source + "_q");
		}

	}

	/**
	 * One stage of the chain. On the generate path, create builds its module and records the
	 * module, port and role at its entry and exit, so neighbouring stages, the enable gate and the
	 * counters can be wired afterwards.
	 */
	protected class Memory extends Block {
		/**
		 * Per-tap width; the block width is this times _repeats.
		 */
		private int _dataWidth;
		private int _repeats;
		private Wiring[] _wiring;
		private MemoryBlockPrototype _template;

		private IModule _memory;

		private Counter _inCount;
		private Counter _outCount;

		/**
		 * Port and role names set by create; with repeats the entry and exit names are replaced by
		 * those of the wiring modules.
		 */
		private String _enaPoint;
		private String _enaRole;

		private IModule _inModule;
		private String _inPoint;
		private String _inRole;

		private IModule _outModule;
		private String _outPoint;
		private String _outRole;

		public Memory(int width, int depth, int dataWidth, int repeats,
				Wiring[] wiring, MemoryBlockPrototype template) {
			super(width, depth);
			_dataWidth = dataWidth;
			_repeats = repeats;
			_wiring = wiring;
			_template = template;
			_inCount = null;
			_outCount = null;
		}

		private void create(MutableSystemImpl system, String memName,
				Collection<Counter> counters, IConnectionPoint clockPoint) {
			final int depth = getDepth();
			// Depth 2 is reported through upset but still built as a @delay of that depth.
			if (depth <= 2) {
				if (depth == 2)
					CuspLogger.getLogger().upset(
							"Can't build delay with depth 2");
				_memory = system.newModule("@delay", memName);
				_enaPoint = "data";
				_enaRole = "enable";
				_inPoint = "data";
				_inRole = "data";
				_outPoint = "q";
				_outRole = "data";
				// WIDTH here is the full block width, repeats included.
				_memory.setValueString("WIDTH", Integer.toString(getWidth()));
				_memory.setValueString("DELAY", Integer.toString(depth));
				system.connectClockPoints(clockPoint,
						getConnectionPoint(_memory, "clock_reset"));
			} else {
				// Build a memory with enough registers that allow 1 value for
				// a counter overrun and 1 for a counter underrun
				// the address range is one smaller again for memories that
				// read and write the same location
				_memory = system.newModule("alt_cusp_altsyncram", memName);
				_enaPoint = "clocken0";
				_enaRole = "wire";
				// Address width and counter start values follow createDelayBlock: depth 10 without
				// stretch gives modulus 16, write counter at 0 and read counter at 8.
				boolean stretch = _template.readWriteSame();
				int addrWidth = log2ceil(depth - (stretch ? 2 : 1));
				int modulus = 1 << addrWidth;
				_inCount = new Counter(modulus, 0);
				_outCount = new Counter(modulus, modulus - (depth - 2));
				// Requests only go into the shared sorted set here;
				// generateStaticTapLengthInstance creates the counter modules later and
				// connectCounters wires them.
				counters.add(_inCount);
				counters.add(_outCount);

				_memory.setValueString("OPERATION_MODE", "DUAL_PORT");
				_memory.setValueString("RAM_BLOCK_TYPE", _template._type);
				_memory.setValueString(
						"READ_DURING_WRITE_MODE_MIXED_PORTS", stretch ? "OLD_DATA" : "DONT_CARE"); 
				// Unlike createDelayBlock, no device family exception is made for M-RAM here.
				if (!_template._type.equals("M-RAM")) { // no asynchronous
														// clears on M-RAM
					_memory.setValueString("ADDRESS_ACLR_A", "CLEAR0");
					_memory.setValueString("INDATA_ACLR_A", "CLEAR0");
					_memory.setValueString("WRCONTROL_ACLR_A", "CLEAR0");
					_memory.setValueString("ADDRESS_ACLR_B", "CLEAR0");
					_memory.setValueString("OUTDATA_ACLR_B", "CLEAR0");
				}
				_memory.setValueString("WIDTH_A", Integer.toString(getWidth()));
				_memory.setValueString("WIDTHAD_A", Integer.toString(addrWidth));
				_memory
						.setValueString("NUMWORDS_A", Integer.toString(modulus));
				_memory.setValueString("WIDTH_B", Integer.toString(getWidth()));
				_memory.setValueString("WIDTHAD_B", Integer.toString(addrWidth));
				_memory
						.setValueString("NUMWORDS_B", Integer.toString(modulus));
				_memory.setValueString("ADDRESS_REG_B", "CLOCK0");
				_memory.setValueString("OUTDATA_REG_B", "CLOCK0");
				system.connectClockPoints(clockPoint,
						getConnectionPoint(_memory, "clock0"));
				// Write enable is tied to 1, so clocken0 alone decides when a word is stored.
				tieWriteEnableHigh(system, _memory);
				_inPoint = "port_a";
				_inRole = "writedata";
				_outPoint = "port_b";
				_outRole = "readdata";
			}
			// The builder puts the stage input in the low dataWidth bits with the RAM output's low
			// bits above, so each pass moves every segment up by dataWidth, and the splitter
			// outputs the top dataWidth bits; for 8 bits and 3 repeats, b(15..0) over a(7..0) in,
			// a(23..16) out.
			if (_repeats > 1) {
				_inModule = createShiftBusBuilder(system, _dataWidth,
						_dataWidth * _repeats, memName + "_in_wire");
				system.connectPorts(_inModule, "q", "data", _memory, _inPoint,
						_inRole);
				system.connectPorts(_memory, _outPoint, _outRole, _inModule,
						"b", "data");
				_outModule = createShiftBusSplitter(system, _dataWidth
						* _repeats, _dataWidth, memName + "_out_wire");
				system.connectPorts(_memory, _outPoint, _outRole, _outModule,
						"a", "data");
				// From here the stage is entered at the builder's a input and left at the
				// splitter's q output.
				_inPoint = "a";
				_inRole = "data";
				_outPoint = "q";
				_outRole = "data";
			} else {
				// Without repeats the RAM or @delay module is both entry and exit, using the names
				// set above.
				_inModule = _memory;
				_outModule = _memory;
			}
		}

		public void connectEnable(MutableSystemImpl system, IModule and) {
			system.connectPorts(and, "q", "data", _memory, _enaPoint, _enaRole);
		}

		/**
		 * Wires the RAM's two addresses to counter modules, so it must run after those modules
		 * exist; findBestCounter picks the counter whose module is used.
		 */
		private void connectCounters(MutableSystemImpl system,
				SortedSet<Counter> counters) {
			if (_inCount != null) {
				IModule inCount = findBestCounter(counters, _inCount)._module;
				IModule outCount = findBestCounter(counters, _outCount)._module;
				// Wire-up the memory
				system.connectPorts(inCount, "q", "wire", _memory, "port_a",
						"address");
				system.connectPorts(outCount, "q", "wire", _memory, "port_b",
						"address");
			}
		}
	}

	/**
	 * A counter request of a modulus and a start value; _module is filled by create, and equal
	 * requests merge in the sorted sets that hold them.
	 */
	protected class Counter implements Comparable<Counter> {
		private int _modulus;
		private int _initial;
		private IModule _module;

		public Counter(int modulus, int initial) {
			_modulus = modulus;
			_initial = initial;
			_module = null;
		}

		/**
		 * e.g. modulus 16 and start 8 give count_16_8.
		 */
		String getName() {
			return "count_" + _modulus + "_" + _initial;
		}

		/**
		 * The width log2ceil(modulus) alone sets the wrap point, which matches because every
		 * Counter here is built with a power-of-two modulus.
		 */
		private void create(MutableSystemImpl system,
				IConnectionPoint clockPoint, final String countName) {
			_module = system.newModule("alt_simple_upcounter", countName);
			_module.setValueString("LPM_WIDTH", Integer.toString(log2ceil(_modulus)));
			_module.setValueString("LPM_AVALUE", Integer.toString(_initial));
			system.connectClockPoints(clockPoint, getConnectionPoint(_module,
					"clock"));
		}

		/**
		 * Larger moduli sort first, then lower start values, e.g. (16, 8) before (8, 0) before (8,
		 * 3); this decides which counter the searches meet first.
		 */
		public int compareTo(Counter other) {
			if (_modulus != other._modulus)
				return other._modulus - _modulus;

			return _initial - other._initial;
		}

		/**
		 * Equal when modulus and start value both match, in line with compareTo.
		 */
		public boolean equals(Object o) {
			return o instanceof Counter && compareTo((Counter) o) == 0;
		}

		/**
		 * Counts only while the shared enable gate output is high, so it steps with the stages.
		 */
		public void connectEnable(MutableSystemImpl system, IModule and) {
			system.connectPorts(and, "q", "data", _module, "cnt_en", "wire");
		}
	}

	/**
	 * Module being generated, set by init and used for parameter values and border connections.
	 */
	private IMutableModule module;

	/**
	 * Device family for layout; init clears it, so setDeviceFamily must follow init before a
	 * static generate.
	 */
	protected DeviceFamily family;

	public void init(IMutableModule mutableModule) {
		module = mutableModule;
		family = null;
	}

	/**
	 * Looks the family up by the enum constant's name; a null argument keeps the current family.
	 */
	public void setDeviceFamily(IDeviceFamily deviceFamily) {
		if (deviceFamily != null) {
			family = DeviceFamily.getFamilyByName(deviceFamily.getDeviceFamily()
							.name());
		}

	}

	public String getDisplayName() {
		return null;
	}

	/**
	 * Only the synthesis VHDL file set is produced.
	 */
	public Collection<IModuleGenerateFileSets.EFilesetPurpose> getPurpose() {
		return Collections.singleton(IModuleGenerateFileSets.EFilesetPurpose.SYNTH_VHDL);
	}

	public void generate(String outputName, IMessageLogger messageLogger,
			IGenerateCallbacks callbacks) {
		// The flow state pushed next is popped in finally, so the logger and function unit list
		// set below are restored even if generation throws.
		try {
			// api-server level logging
			CuspFlowState.pushState();
			CuspFlowState.setLogger(messageLogger, null, EMessageLevel.Info);

			// Register the function unit library
			FunctionUnitList fuList = new FunctionUnitList();
			fuList.registerAutoLoadResource(AllFunctionUnits.class);
			CuspFlowState.setFuList(fuList);

			// DYNAMICALLY_SIZED, like ALLOW_SHIFT later, is a flag: any nonzero value means true.
			boolean dynamicallySized = module.getValue(
					DYNAMICALLY_SIZED, Integer.class) != 0;
			int width = module.getValue(WIDTH, Integer.class);
			int length = module.getValue(TAP_LENGTH, Integer.class);
			int taps = module.getValue(TAP_COUNT, Integer.class);

			MutableSystemImpl system = new MutableSystemImpl(module
					.getMutableElementClass().getLibrarian());

			// A dynamic instance takes its tap length from the tapLength input at run time; a
			// static one lays out memories for the fixed length.
			if (dynamicallySized)
				generateDynamicTapLengthInstance(system, width, length, taps);
			else
				generateStaticTapLengthInstance(system, width, length, taps);

			// Both kinds of write failure are reported through upset with the output name and the
			// exception message.
			try {
				try {
					EntityHDLWriter.writeHDL(outputName,
							IModuleGenerateFileSets.EFilesetPurpose.SYNTH_VHDL, module, system
									.moduleSystem(), callbacks,
							CuspLogger.getLogger());
				} catch (EntityWritingException e) {
					CuspLogger.getLogger().upset(
							"Could not write HDL for \"" + outputName + "\"\n"
									+ e.getMessage(), e);
				}
			} catch (IOException e) {
				CuspLogger.getLogger().upset(
						"Could not write HDL for \"" + outputName + "\"\n"
								+ e.getMessage(), e);
			}
		} finally {
			CuspFlowState.popState();
		}
	}

	/**
	 * Builds one dual-port RAM of length words, each width * taps bits, addressed by two modulo
	 * counters; a write to tapLength reloads both counters.
	 */
	private void generateDynamicTapLengthInstance(MutableSystemImpl system,
			int width, int length, int taps) {
		boolean allowShift = module.getValue(ALLOW_SHIFT,
				Integer.class) != 0;
		// e.g. length 100 gives 7 address bits.
		int addrWidth = log2ceil(length);

		IConnectionPoint clockPoint = createClockBypass(system);
		IModule inputBypass = createDataInputBypass(system, width);
		IModule writenshiftBypass = createWriteNShiftBypass(system, width);
		IModule tapLengthBypass = createTapLengthInputBypass(system);
		IModule outputBypass = createDataOutputBypass(system, width, taps);

		// Each feed is high when its socket's enable and trigger wires are both high; wdataEna
		// advances the RAM and counters, tapLengthEna reloads the counters.
		IModule wdataEna = createEnableFeed(system, writenshiftBypass,
				"enable_and");
		IModule tapLengthEna = createEnableFeed(system, tapLengthBypass,
				"tl_enable_and");

		IModule memory = system.newModule("alt_cusp_altsyncram", "memory");
		memory.setValueString("OPERATION_MODE", "DUAL_PORT");
		memory.setValueString("WIDTH_A", Integer.toString(width * taps));
		memory.setValueString("WIDTHAD_A", Integer.toString(addrWidth));
		// The RAM holds exactly length words, matching the counters' modulus.
		memory.setValueString("NUMWORDS_A", Integer.toString(length));
		memory.setValueString("WIDTH_B", Integer.toString(width * taps));
		memory.setValueString("WIDTHAD_B", Integer.toString(addrWidth));
		memory.setValueString("NUMWORDS_B", Integer.toString(length));
		memory.setValueString("ADDRESS_REG_B", "CLOCK0");
		memory.setValueString("OUTDATA_REG_B", "CLOCK0");
		memory.setValueString("ADDRESS_ACLR_A", "CLEAR0");
		memory.setValueString("INDATA_ACLR_A", "CLEAR0");
		memory.setValueString("WRCONTROL_ACLR_A", "CLEAR0");
		memory.setValueString("ADDRESS_ACLR_B", "CLEAR0");
		memory.setValueString("OUTDATA_ACLR_B", "CLEAR0");
		system.connectClockPoints(clockPoint, getConnectionPoint(memory,
				"clock0"));
		// The RAM advances only while wdataEna is high.
		system.connectPorts(wdataEna, "q", "data", memory, "clocken0", "wire");

		tieWriteEnableHigh(system, memory);

		// startTap puts wdata in the low width bits with the low width * (taps - 1) bits of the
		// read word above them, forming the shifted word to store.
		IModule startTap = createShiftBusBuilder(system, width, width * taps,
				"loop_start");
		system.connectPorts(inputBypass, "data_wire", "wire", startTap, "a",
				"data");

		// With shifting allowed, the writenshift data bit selects between the shifted word on
		// data1 and the unchanged read word on data0 for the write port.
		if (allowShift) {
			IModule shiftMux = system.newModule("@muxbinary", "shiftMux",
					WIDTH, Integer.toString(width * taps));
			system.connectPorts(startTap, "q", "data", shiftMux, "data1",
					"data");
			system.connectPorts(writenshiftBypass, "data_wire", "wire",
					shiftMux, "sel", "data");
			system.connectPorts(shiftMux, "q", "data", memory, "port_a",
					"writedata");
			system.connectPorts(memory, "port_b", "readdata", shiftMux,
					"data0", "data");
		} else {
			system.connectPorts(startTap, "q", "data", memory, "port_a",
					"writedata");
		}

		// The read word both feeds the shift builder and leaves on rdata.
		system.connectPorts(memory, "port_b", "readdata", startTap, "b", "data");
		system.connectPorts(memory, "port_b", "readdata", outputBypass,
				"data_wire", "wire");

		// Counts 0 to length - 1 and is cleared synchronously when a new tap length is written.
		IModule readCounter = system
				.newModule("alt_mod_upcounter", "read_counter");
		readCounter.setValueString("LPM_WIDTH", Integer.toString(addrWidth));
		readCounter.setValueString("LPM_AVALUE", Integer.toString(0));
		readCounter.setValueString("LPM_MODULUS", Integer.toString(length));
		readCounter.setValueString("use_sclr", "true");
		system
				.connectClockPoints(clockPoint, getConnectionPoint(readCounter,
						"clock"));
		system.connectPorts(tapLengthEna, "q", "data", readCounter, "sclr",
				"wire");
		system.connectPorts(wdataEna, "q", "data", readCounter, "cnt_en",
				"wire");
		system.connectPorts(readCounter, "q", "wire", memory, "port_b",
				"address");

		// Starting at length - 2 puts the write address two words behind the read address, so each
		// word is read back length - 2 enabled cycles after being written; length 100 gives write
		// 98 against read 0.
		IModule writeCounter = system.newModule("alt_mod_upcounter",
				"write_counter");
		writeCounter.setValueString("LPM_WIDTH", Integer.toString(addrWidth));
		writeCounter.setValueString("LPM_AVALUE", Integer.toString(length - 2));
		writeCounter.setValueString("LPM_MODULUS", Integer.toString(length));
		writeCounter.setValueString("use_sload", "true");
		system.connectClockPoints(clockPoint, getConnectionPoint(writeCounter,
				"clock"));
		// A tapLength write loads this counter while the read counter is cleared.
		system.connectPorts(tapLengthEna, "q", "data", writeCounter, "sload",
				"trigger");
		system.connectPorts(wdataEna, "q", "data", writeCounter, "cnt_en",
				"wire");
		system.connectPorts(writeCounter, "q", "wire", memory, "port_a",
				"address");

		// Keeps the low addrWidth bits of the 32-bit tapLength, e.g. a(6) down to a(0) for 7
		// address bits.
		IModule trunc = createTruncator(system, 32, addrWidth, "trunc");
		system.connectPorts(tapLengthBypass, "data_wire", "wire", trunc, "a",
				"data");

		// The load value passes through this adder set with SUBTRACT 1 and CONSTANT 2, in line
		// with the reset value length - 2.
		IModule au = system.newModule("@addsub_constant", "adder");
		au.setValueString("WIDTH", Integer.toString(addrWidth));
		au.setValueString("SUBTRACT", "1");
		au.setValueString("CONSTANT", "2");
		system.connectPorts(trunc, "q", "data", au, "d", "data");
		system.connectPorts(au, "q", "data", writeCounter, "sload", "data");

		// Inputs of both counters left unconnected are tied to zero.
		for (IModule child : new IModule[] { readCounter, writeCounter }) {
			system.tieUnusedInputsToZero(child);
		}
	}

	/**
	 * Lays out memories for width * taps bits and length depth, creates and chains the stages,
	 * closes the loop through the shift builder, then creates the shared counters and wires them
	 * to the RAM stages.
	 */
	private void generateStaticTapLengthInstance(MutableSystemImpl system,
			int width, int length, int taps) {
		boolean allowShift = module.getValue(ALLOW_SHIFT,
				Integer.class) != 0;

		// Static tap length instance
		IConnectionPoint clockPoint = createClockBypass(system);
		IModule inputBypass = createDataInputBypass(system, width);
		IModule writenshiftBypass = createWriteNShiftBypass(system, width);
		IModule outputBypass = createDataOutputBypass(system, width, taps);

		IModule enableAnd = createEnableFeed(system, writenshiftBypass,
				"enable_and");

		IModule startTap = createShiftBusBuilder(system, width, width * taps,
				"loop_start");

		// Uses family, so setDeviceFamily must have set it; this also replaces any earlier layout.
		layoutMemories(width * taps, length, family);
		SortedSet<Counter> counters = new TreeSet<Counter>();

		int i;
		for (i = 0; i < _memories.length; i++) {
			Memory memoryFactory = _memories[i];
			// Stages are named from 1 here, mem_1 for index 0.
			memoryFactory.create(system, "mem_" + (i + 1), counters, clockPoint);
			memoryFactory.connectEnable(system, enableAnd);
		}

		system.connectPorts(inputBypass, "data_wire", "wire", startTap, "a",
				"data");

		// Each stage's exit feeds the next stage's entry, in layout order.
		for (i = 1; i < _memories.length; i++) {
			Memory startMem = _memories[i - 1];
			Memory endMem = _memories[i];
			system.connectPorts(startMem._outModule, startMem._outPoint,
					startMem._outRole, endMem._inModule, endMem._inPoint,
					endMem._inRole);
		}

		Memory lastMem = _memories[_memories.length - 1];
		system.connectPorts(lastMem._outModule, lastMem._outPoint,
				lastMem._outRole, outputBypass, "data_wire", "wire");

		// The last stage's output also returns to startTap's b input, so its low bits are shifted
		// up above the new wdata.
		system.connectPorts(lastMem._outModule, lastMem._outPoint,
				lastMem._outRole, startTap, "b", "data");

		// As in the dynamic path, the mux chooses between the shifted word and the last stage's
		// unchanged output as the first stage's input.
		if (allowShift) {
			IModule shiftMux = system.newModule("@muxbinary", "shiftMux",
					WIDTH, Integer.toString(width * taps));
			system.connectPorts(startTap, "q", "data", shiftMux, "data1",
					"data");
			system.connectPorts(writenshiftBypass, "data_wire", "wire",
					shiftMux, "sel", "data");
			Memory firstMem = _memories[0];
			system.connectPorts(shiftMux, "q", "data", firstMem._inModule,
					firstMem._inPoint, firstMem._inRole);
			system.connectPorts(lastMem._outModule, lastMem._outPoint,
					lastMem._outRole, shiftMux, "data0", "data");
		} else {
			Memory firstMem = _memories[0];
			system.connectPorts(startTap, "q", "data", firstMem._inModule,
					firstMem._inPoint, firstMem._inRole);
		}

		// i is reused to number counter modules ctr_1, ctr_2 and so on.
		i = 0;
		for (Iterator<Counter> it = counters.iterator(); it.hasNext();) {
			Counter counterFactory = it.next();
			// A module is created only for the counter findBestCounter picks, and only once;
			// requests resolving to an existing module reuse it.
			Counter bestFactory = findBestCounter(counters, counterFactory);

			if (bestFactory._module == null) {
				bestFactory.create(system, clockPoint, "ctr_" + (++i));
				bestFactory.connectEnable(system, enableAnd);
			}
		}

		// Counter modules exist now, so each RAM stage can be wired to them.
		for (Iterator<Memory> it = Arrays.asList(_memories).iterator(); it
				.hasNext();) {
			it.next().connectCounters(system, counters);
		}
		for (Iterator<Counter> it = counters.iterator(); it.hasNext();) {
			IModule child = it.next()._module;
			system.tieUnusedInputsToZero(child);
		}
	}

	/**
	 * rdata bypass of width * taps bits, with IS_START set to 1, bound to the module's rdata
	 * border port.
	 */
	private IModule createDataOutputBypass(MutableSystemImpl system,
			int width, int taps) {
		IModule outputBypass = system.newModule("alt_cusp_socket_bypass",
				"rdata_bypass");
		outputBypass.setValueString(WIDTH, Integer.toString(width * taps));
		outputBypass.setValueString("IS_START", "1");
		system.addBorderConnection(outputBypass, "socket", module, RDATA);
		return outputBypass;
	}

	private IModule createEnableFeed(MutableSystemImpl system,
			IModule inputBypass, String moduleName) {
		IModule enableAnd = system.newModule("@and", moduleName);
		enableAnd.setValueString("INPUTS", "2");
		system.connectPorts(inputBypass, "enable_wire", "wire", enableAnd,
				"data0", "data");
		system.connectPorts(inputBypass, "trigger_wire", "wire", enableAnd,
				"data1", "data");
		return enableAnd;
	}

	/**
	 * The wdata bypass has neither enable nor trigger; its data_wire carries the incoming word.
	 */
	private IModule createDataInputBypass(MutableSystemImpl system, int width) {
		IModule inputBypass = system.newModule("alt_cusp_socket_bypass",
				"wdata_bypass");
		inputBypass.setValueString(WIDTH, Integer.toString(width));
		inputBypass.setValueString("IS_START", "0");
		inputBypass.setValueString("HAS_ENABLE", "0");
		inputBypass.setValueString("HAS_TRIGGER", "0");
		system.addBorderConnection(inputBypass, "socket", module, WDATA);
		return inputBypass;
	}

	/**
	 * One bit wide with enable and trigger: its data bit drives the shift mux select, and its
	 * enable and trigger feed the enable gate.
	 */
	private IModule createWriteNShiftBypass(MutableSystemImpl system, int width) {
		IModule inputBypass = system.newModule("alt_cusp_socket_bypass",
				"writenshift_bypass");
		inputBypass.setValueString(WIDTH, Integer.toString(1));
		inputBypass.setValueString("IS_START", "0");
		inputBypass.setValueString("HAS_ENABLE", "1");
		inputBypass.setValueString("HAS_TRIGGER", "1");
		system.addBorderConnection(inputBypass, "socket", module, "writenshift");
		return inputBypass;
	}

	/**
	 * 32 bits wide with enable and trigger; only its low address bits reach the counters, through
	 * the truncator.
	 */
	private IModule createTapLengthInputBypass(MutableSystemImpl system) {
		IModule inputBypass = system.newModule("alt_cusp_socket_bypass",
				"tapLength_bypass");
		inputBypass.setValueString(WIDTH, "32");
		inputBypass.setValueString("IS_START", "0");
		inputBypass.setValueString("HAS_ENABLE", "1");
		inputBypass.setValueString("HAS_TRIGGER", "1");
		system.addBorderConnection(inputBypass, "socket", module, "tapLength");
		return inputBypass;
	}

	/**
	 * Bound to the module's clock_reset border point; the returned clock_output point is what
	 * every clocked module connects to.
	 */
	private IConnectionPoint createClockBypass(MutableSystemImpl system) {
		IModule clockBypass = system.newModule("alt_cusp_clock_bypass",
				"clock_port");
		IConnectionPoint clockPoint = getConnectionPoint(clockBypass,
				"clock_output");
		system.addBorderConnection(clockBypass, "clock", module, "clock_reset");
		return clockPoint;
	}

	/**
	 * Adds a constant-1 module named one on the RAM's port_a write role.
	 */
	private static void tieWriteEnableHigh(MutableSystemImpl system,
			IModule memory) {
		IModule one = system.newModule("@constant", "one");
		one.setValueString(WIDTH, "1");
		one.setValueString("VALUE", "1");
		system.connectPorts(one, "q", "data", memory, "port_a", "write");
	}

	/**
	 * Linear search by name; null when no point has that name.
	 */
	private static IConnectionPoint getConnectionPoint(IModule module,
			String pointName) {
		for (Iterator<IConnectionPoint> i = module.getConnectionPoints()
				.iterator(); i.hasNext();) {
			IConnectionPoint point = i.next();
			if (pointName.equals(point.getName()))
				return point;
		}
		return null;
	}

	/**
	 * Returns the first counter in set order that equals counterFactory, or, for a power-of-two
	 * modulus, one passing the modulus and start-value checks below; both callers pass a counter
	 * held in the set, so the scan finds an exact match at the latest when it reaches it.
	 */
	private Counter findBestCounter(SortedSet<Counter> counters,
			Counter counterFactory) {
		// True only for an exact power of two, e.g. 16 but not 12.
		final boolean isPO2 = counterFactory._modulus == (1 << log2ceil(counterFactory._modulus));
		for (Iterator<Counter> it = counters.iterator(); it.hasNext();) {
			final Counter otherFactory = it.next();

			// Use exactly the same counter, or one with a compatible modulus
			// and initial value
			if (counterFactory.equals(otherFactory))
				return otherFactory;
			else if (isPO2
					&& otherFactory._modulus % counterFactory._modulus == 1) {
				if (otherFactory._initial % counterFactory._modulus == counterFactory._initial) {
					return otherFactory;
				}
			}
		}
		return null;
	}

	/**
	 * Same rounding-up log as in FU_VHDL, used by the generate path and Counter.create.
	 */
	private static int log2ceil(int v) {
		int log = 0;
		for (; (1 << log) < v; ++log)
			;
		return log;
	}

	/**
	 * Wiring module whose q lists b's low qWidth - aWidth bits above all of a, most significant
	 * first; aWidth 8 and qWidth 24 give b(15),...,b(0),a(7),...,a(0).
	 */
	private IModule createShiftBusBuilder(MutableSystemImpl system, int aWidth,
			int qWidth, String moduleName) {
		IModule module = system.newModule("@wiring", moduleName);
		module.setValueString("WIDTH_A", Integer.toString(aWidth));
		module.setValueString("WIDTH_B", Integer.toString(qWidth));
		module.setValueString("WIDTH_Q", Integer.toString(qWidth));
		List<String> wiresStrings = new LinkedList<String>();
		for (int i = 0; i < aWidth; i++) {
			// Prepending leaves the most significant bit first in the final list.
			wiresStrings.add(0, "a(" + i + ")");
		}
		for (int i = 0; i < (qWidth - aWidth); i++) {
			wiresStrings.add(0, "b(" + i + ")");
		}

		// The first entry seeds the string, so at least one wire is needed; get(0) on an empty
		// list throws.
		StringBuilder wiresString = new StringBuilder(wiresStrings.get(0));
		wiresStrings.remove(0);
		for (Iterator<String> iIterator = wiresStrings.iterator(); iIterator
				.hasNext();) {
			String str = iIterator.next();
			wiresString.append("," + str);
		}

		module.setValueString("WIRES", wiresString.toString());
		return module;
	}

	/**
	 * Wiring module that outputs the top qWidth bits of a, most significant first; aWidth 24 and
	 * qWidth 8 give a(23) down to a(16).
	 */
	private IModule createShiftBusSplitter(MutableSystemImpl system,
			int aWidth, int qWidth, String moduleName) {
		IModule module = system.newModule("@wiring", moduleName);
		module.setValueString("WIDTH_A", Integer.toString(aWidth));
		module.setValueString("WIDTH_Q", Integer.toString(qWidth));
		StringBuilder wiresString = new StringBuilder("a(" + (aWidth - 1) + ")");
		for (int i = aWidth - 2; i >= aWidth - qWidth; i--) {
			wiresString.append(",a(" + i + ")");
		}

		module.setValueString("WIRES", wiresString.toString());
		return module;
	}

	/**
	 * Wiring module that keeps the low min(aWidth, qWidth) bits of a, most significant first; with
	 * either width 0 the list is empty and get(0) throws.
	 */
	private IModule createTruncator(MutableSystemImpl system, int aWidth,
			int qWidth, String moduleName) {
		IModule module = system.newModule("@wiring", moduleName);
		module.setValueString("WIDTH_A", Integer.toString(aWidth));
		module.setValueString("WIDTH_Q", Integer.toString(qWidth));
		List<String> wiresStrings = new LinkedList<String>();
		for (int i = 0; (i < aWidth) && (i < qWidth); i++) {
			wiresStrings.add(0, "a(" + i + ")");
		}

		StringBuilder wiresString = new StringBuilder(wiresStrings.get(0));
		wiresStrings.remove(0);
		for (Iterator<String> iIterator = wiresStrings.iterator(); iIterator
				.hasNext();) {
			String str = iIterator.next();
			wiresString.append("," + str);
		}

		module.setValueString("WIRES", wiresString.toString());
		return module;
	}

}
