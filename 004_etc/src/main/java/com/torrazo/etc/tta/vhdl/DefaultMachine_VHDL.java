package com.torrazo.etc.tta.vhdl;

import antlr.collections.AST;

import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.synth.output.movs.TtaInstance;
import com.torrazo.etc.cusp.synth.output.movs.TtaModule;
import com.torrazo.etc.cusp.synth.output.movs.TtaSocket;
import com.torrazo.etc.cusp.synth.output.movs.TtaThread;
import com.torrazo.etc.cusp.synth.output.movs.TtaTransport;
import com.torrazo.etc.tta.AutoSocketMap;
import com.torrazo.etc.tta.DeviceFamily;
import com.torrazo.etc.tta.IEncoder_VHDL;
import com.torrazo.etc.tta.Vhdl;
import com.torrazo.etc.tta.WaveSignal;
import com.torrazo.etc.tta.core.DefaultMachine;
import com.torrazo.etc.tta.model.ESocketRole;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.IMachine;
import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.passes.SocketToThreadBuilder;
import com.torrazo.etc.util.NameDecorator;
import com.torrazo.etc.util.ReservedWords;
import com.torrazo.etc.vhdl.VHDLGrammar;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * This class is responsible for all translation of the low-level core to VHDL.
 */
public class DefaultMachine_VHDL implements IMachine_VHDL {
    	/**
    	 * Internal reset signal; the leading '@' keeps it apart from names built from instances
    	 * and threads, and it is declared by _addClockReset before any unit port is bound to it.
    	 */
    	private static final String RESET_INT = "@reset_int";

    	/** The machine we are generating for. */
	private IMachine _m;
	private TtaModule module;

	/** Our log. */
	private CuspLogger _log;

	/**
	 * Every entity placed into a VHDL architecture is given a unique number,
	 * which determines the order of instantiation.
	 */
	int order;

	/** Reset request signals that are ORed into the internal reset. */
	private List<String> resetReqList;

	/**
	 * For each thread (the key), the list of signals from func units that are
	 * used to allow a particular subprogram (list of subprograms for a
	 * particular thread) to continue.
	 */
	private Map<TtaThread, List<String>> subProgramToStallSourceList;

	/**
	 * For each thread (the key), the list of signals from func units that are
	 * used to allow a particular subprogram (list of subprograms for a
	 * particular thread) to continue. This table is similar to
	 * subProgramToStallSourceList, above.
	 */
	private Map<TtaThread, List<String>> stallNextForThread;

	/**
	 * Maps a signal name to the signal that connects the ports sharing
	 * that name.
	 */
	private LinkedHashMap<String, SignalInfo> uniqueSignals;

	/**
	 * Keep a list of all instances we process, which maps an instance to the
	 * table of its ports, generics and VHDL adapter.
	 */
	private LinkedHashMap<TtaInstance, EntityInfo> instanceMap;

	/**
	 * Every signal in the design that is reported for the waveform, keyed
	 * by signal name.
	 */
	private LinkedHashMap<String, WaveSignal> waveSignals;

	/**
	 * Maps internal names to unique names that are legal in VHDL.
	 */
	private NameDecorator decorator;

	/**
	 * Maps the nominal type name of a component to the specific VHDL type
	 * name used for it.
	 */
	private Map<String, String> typeNameMap;

	public static final String TB_CLOCK = "clock";
	public static final String TB_RESET = "reset";

	public DefaultMachine_VHDL(DefaultMachine m) {
		_m = m;
		module = _m.getModule();
		_log = CuspLogger.getLogger();
	}

    /** @inheritDoc */
    @Override
    public String getSignalNameForSocket(TtaSocket socket) {
	AutoSocketMap socketMap = (AutoSocketMap) module.getAttachment(TtaModule.Info.SOCKMAP);
	ISocketInstance s = socketMap.get(socket);

	EntityInfo info = instanceMap.get(socket.getInstance());
	if (info == null)
	    return null;

	IFUInstance_VHDL vfu = info.vfu;
	String portName = vfu.getPortNameForRole(s, ESocketRole.DATA);
	return s.getFU().getName() + "_" + portName;
    }

    /** @inheritDoc */
    @Override
    public String getSignalNameForClock() {
	return "clock";
    }

    /** @inheritDoc */
    @Override
    public String getSignalNameForExternalReset() {
	return "reset";
    }

    private String _getSignalNameForEnable(TtaThread thread) {
	return getSignalNameForSocket(thread.getEnableSock());
    }

    private String getControlSignalName(TtaThread thread, String controlName) {
	return "@" + thread.getThreadName() + "_" + controlName; 
    }

    private void _getDataSourcesAndSinks(IMachine m, 
	    Set<TtaSocket> sources, Set<TtaSocket> sinks) {

	for (TtaTransport transport : module.getTransports()) {
	    sources.add(transport.getSources().iterator().next());
	    sinks.add(transport.getDest());
	}

	// And, every pc is a data source
	for (TtaThread thread : m.getModule().getThreads()) {
	    TtaInstance pcInst = module.findInstance(thread.getPcName());
	    // The pc instance may not exist in the design.
	    if (pcInst != null)
		sources.add(pcInst.getSocket("pc"));
	}
    }

	/**
	 * Create a TB template.
	 * The following names are reserved: clock, reset.
	 */
	private AST[] createTB(AST file) {
		VHDLGrammar g = VHDLGrammar.getGrammar();
		AST	 tb = g.newEntity(module.getMachineName() + "_tb",
				new String[] {"IEEE", "altera"},
				new String[] {"IEEE.std_logic_1164.all",
					"IEEE.NUMERIC_STD.all",
					"altera.alt_cusp90_package.all",
				},
				file);
		AST	 tb_arch = g.newArchitecture(module.getMachineName() + "_tb", "rtl", file);

		AST tb_comp = g.newComponent(module.getMachineName());
		g.addComponentSignal(tb_arch, tb_comp);
		AST tb_dut  = g.newComponentInst("dut",
				module.getMachineName());
		g.addArchitectureStmt(tb_arch, tb_dut);

		g.addComponentSignal(tb_arch, g.newSignal(TB_RESET, "std_logic", null, null));
		g.addComponentSignal(tb_arch, g.newSignal(TB_CLOCK, "std_logic", null, null));

        AST tb_clock_reset = g.newComponentInst("clock_and_reset", "alt_cusp90_clock_reset");
        g.addPortAssociation(tb_clock_reset, "clock", TB_CLOCK);
        g.addPortAssociation(tb_clock_reset, "reset", TB_RESET);
        g.addArchitectureStmt(tb_arch, tb_clock_reset);

		return new AST[] {tb, tb_arch, tb_comp, tb_dut};
	}

    /** @inheritDoc */
    @Override
    public AST[] getEntityAndBody(AST file,
	    Map<String, Object> resolvedGenericValues,
	    Collection<WaveSignal> signals) {
	VHDLGrammar g = VHDLGrammar.getGrammar();
	g.addRawText(file, 
"-- ======================================================================\n" +
"-- ==============================  ENTITY  ==============================\n" +
"-- ======================================================================\n",
	    false);
	AST	 entity = g.newEntity(module.getMachineName(),
		new String[] {"IEEE", "altera"},
		new String[] {
		    "IEEE.std_logic_1164.all", 
		    "IEEE.NUMERIC_STD.all",
		    "altera.alt_cusp90_package.all",
		},  file);
	AST	 arch = g.newArchitecture(module.getMachineName(), "rtl", file);

	// Create the test bench too.
	AST[] tb_stuff = createTB(file);
	AST     tb_body = tb_stuff[1];
	AST     tb_comp_decl = tb_stuff[2];
	AST     tb_comp_inst = tb_stuff[3];

	decorator = new NameDecorator(true);
	typeNameMap = new HashMap<String, String>();

	if (resolvedGenericValues != null) {
	    boolean hasGenerics = false;
	    for (String genericName : resolvedGenericValues.keySet()) {
		Object value = resolvedGenericValues.get(genericName);
		if (value == null)
		    continue;

		String valueString = value.toString();
		String type;
		if (value instanceof Number) {
		    type = "INTEGER";
		} else {
		    type = "STRING";
		    valueString = "\"" + valueString + "\"";
		}

		g.addGenericEntry(entity,
		    g.newGenericConstant(genericName, type, null, null,
			g.newSlice(valueString)));
		String label = decorator.decorate(genericName + "_check");
		AST generate = g.newGenerateCheck(g.newSlice(label), g.newSlice(genericName + " /= " + valueString));
		g.addArchitectureStmt(arch, generate);
		hasGenerics = true;
	    }

	    if (hasGenerics) {
		g.addCommentEntry(entity, g.newSlice("This VHDL has been generated for the generics indicated"));
		g.addCommentEntry(entity, g.newSlice("above.  You should regenerate for other values."));
		g.addCommentEntry(entity, g.newSlice(""));
	    }
	}

	g.addCommentEntry(entity, g.newSlice("  Device family: " +
		DeviceFamily.getFamily().getQuartusName()));

	Set<TtaSocket> dataSources = new LinkedHashSet<TtaSocket>();
	Set<TtaSocket> dataSinks = new LinkedHashSet<TtaSocket>();

	resetReqList = new LinkedList<String>();
	subProgramToStallSourceList = new HashMap<TtaThread, List<String>>();
	stallNextForThread = new HashMap<TtaThread, List<String>>();
	uniqueSignals = new LinkedHashMap<String, SignalInfo>();
	instanceMap = new LinkedHashMap<TtaInstance, EntityInfo>();
	waveSignals = new LinkedHashMap<String, WaveSignal>();
	order = 1;
	// These clears follow fresh allocations, so they empty nothing new; only decorator.clear()
	// acts on an object built earlier in this call, and it must come before the reserved words are
	// added.
	resetReqList.clear();
	subProgramToStallSourceList.clear();
	uniqueSignals.clear();
	instanceMap.clear();
	decorator.clear();
	// Record the keywords in our model because they cannot appear in VHDL models.
	for (String word : ReservedWords.vhdlReservedWords)
	    decorator.add(word);
	// Every thread gets empty stall lists up front, so later lookups by thread never return null.
	for (TtaThread thread : module.getThreads()) {
	    subProgramToStallSourceList.put(thread, new LinkedList<String>());
	    stallNextForThread.put(thread, new LinkedList<String>());
	}

	// Clock, reset and the internal reset must exist before _findComponents, which binds unit
	// clock and reset ports to these signal names.
	_addClockReset(entity, arch, tb_comp_decl, tb_comp_inst);

	// Called while only the clock, reset and internal reset signals exist; the full set is added
	// again near the end when a signal collection is supplied.
	addWaveSignals();

	_findComponents();

	// Now, squash the entities, provided any two are the same
	mergeGeneratedEntities();

	// Add the enable signals.
	_addEnables();

	// Add the data ports.
	_getDataSourcesAndSinks(_m, dataSources, dataSinks);
	// Sinks are connected before sources; findSignal lets a driven direction override a following
	// one, so a socket signal first seen as an input becomes driven once its source port is added.
	_connectSockets(dataSinks, false); // false --> port is an input
	_connectSockets(dataSources, true); // true --> port is an output

	// Must run after all ports are connected, since adapters building their own components read
	// the port mappings in the EntityInfo.
	Collection<EntityInfo> instantiated = createComponents();
	makeConnections(arch, module.getTransports());

	// Resolve duplicate names with unique endings.
	Set<SignalInfo> genNets = compressNames();
	// Declare all component signals as internal signals in the arch body.
	// Pull out components immediately after the entity we are building.
	// Instantiate components using ports mapped to the signals estalished
	// above.
	_instantiateComponents(instantiated, genNets, file, entity, arch,
	    tb_body, tb_comp_decl, tb_comp_inst);

	// Generate the reset signal for all instantiated entities.
	_addResetGeneration(entity, arch, resetReqList);

	// Optionally add a process that writes a comma separated value (CSV) trace.
	if (CuspProperties.getBool(Vhdl.class, "writeTraceFile", false)) {
	    // produce a map that matches which sockets are active
	    // at different threads.
	    Map<TtaThread, Set<TtaSocket>> socketsForThread = new 
		    LinkedHashMap<TtaThread, Set<TtaSocket>>();
	    SocketToThreadBuilder tf = new SocketToThreadBuilder(socketsForThread,
		    new ESocketRole[] {ESocketRole.DATA},
		    false);
	    tf.visitModule(module);
	    g.addArchitectureStmt(arch,
	    	g.newRawText(
	    	    writeTraceMonitor(instantiated, socketsForThread).toString()));
	}
	
	// Refreshed here so the waveform list reflects every signal created during generation.
	if (signals != null) {
	    addWaveSignals();
	    signals.addAll(waveSignals.values());
	}
	return new AST[] {entity, arch};
    }

    /** {@inheritDoc} */
    @Override
    public Map<String, String> getNameMap() {
	return decorator.getNameMap();
    }

    private void addWaveSignals() {
	Map<String, SignalInfo> newSignals = new TreeMap<String, SignalInfo>();
	for (String signalName : uniqueSignals.keySet()) {
	    SignalInfo signal = uniqueSignals.get(signalName);
	    // A TreeMap keyed by the lowercase decorated name orders the waveform list
	    // case-insensitively; two signals whose decorated names differ only in case keep just the
	    // last one.
	    newSignals.put(decorate(signal.getName()).toLowerCase(), signal);
	}
	for (String decSignalName : newSignals.keySet()) {
	    addWaveSignal(newSignals.get(decSignalName));
	}
    }

    private void addWaveSignal(SignalInfo signal) {
	String signalName = signal.getName();
	waveSignals.put(signalName,
	    new WaveSignal(decorate(signalName), signal.getWidth(), WaveSignal.Radix.HEXADECIMAL));
    }

	/*
	 * Create the external clock and reset ports, connect them in the test
	 * bench, and declare the internal reset signal.
	 */
	private void _addClockReset(AST entity, AST arch, AST tb_comp, AST tb_dut) {
		VHDLGrammar g = VHDLGrammar.getGrammar();

		// Create an overall clock signal.
		String clockName = getSignalNameForClock();
		if (clockName != null) {
	    		addExternSignal(clockName,
	    				1, true, false, false);
	    		g.addPortAssociation(tb_dut, clockName, TB_CLOCK);
		}

		// Create an overall reset signal.
		String resetName = getSignalNameForExternalReset();
		if (resetName != null) {
	    		addExternSignal(resetName,
	    				1, true, false, false);
	    		g.addPortAssociation(tb_dut, resetName, TB_RESET);
		}

		addSignal(RESET_INT, 1, SignalInfo.Type.LOGIC);
	}

    /**
     * Phase 1.  Find instances, remembering the decoder of each thread.
     *
     * The code below fills instanceMap, which maps an instance
     * to the entity info and VFU that handles it.  For each VFU, we are
     * allowed to declare ports.
     */
	private void _findComponents() {
		String machineClock = getSignalNameForClock();

		// Remember the instance holding the decoder of each thread.
		Map<TtaInstance, TtaThread> decoders = new HashMap<TtaInstance, TtaThread>();
		for (TtaThread thread : module.getThreads())
			decoders.put(module.findInstance(thread.getDecoderName()), thread);

		AutoSocketMap socketMap = (AutoSocketMap) module.getAttachment(TtaModule.Info.SOCKMAP);

		for (TtaInstance instance : module.getInstances()) {
			IFUInstance fu = socketMap.getFu(instance);
			IFUInstance_VHDL vfu = fu.getAdapter(IFUInstance_VHDL.class);

			// order is incremented for every instance, including ones skipped below, so numbers
			// are unique but may have gaps; CompareOrder later uses them to sort instantiation.
			EntityInfo info = new EntityInfo(order++, instance, fu, vfu);

			if (vfu instanceof IEncoder_VHDL) {
			    IEncoder_VHDL eVfu = (IEncoder_VHDL) vfu;
			    // Encoders get the thread whose decoder they are; for other instances the map
			    // yields null.
			    eVfu.setThread(decoders.get(instance));
			}

			// Skip instances whose adapter does not prepare a component.
			if (!vfu.prepareComponent(this, info))
				continue;

			String vhdlEntityName = vfu.getVHDLComponentName(typeNameMap);
			if (vhdlEntityName != null)
			    vhdlEntityName = decorate(vhdlEntityName);
			info.childTypeName = vhdlEntityName;

			// instance remembers the VFU describing ports/generics
			// for the instance and its declaration/instantiation.

			instanceMap.put(instance, info);

			// Connect every clock, reset and reset request which is actually used.  Clocks
			// and resets share a single consolidated name.

			if (vfu.getSignalNameForClock() != null)
			    addPort(info, vfu.getSignalNameForClock(),
				machineClock, 1, false, false);
			if (vfu.getSignalNameForReset() != null)
			    addPort(info, vfu.getSignalNameForReset(),
				RESET_INT, 1, false, false);
			String resetReqName = vfu.getSignalNameForResetReq();
			if (resetReqName != null) {
			    // The bracketed suffix is a name qualifier; the signal is kept as an output port
			    // of the unit and later ORed into the internal reset.
			    String resetReqSignalName = fu.getName() + "_" + resetReqName + "[reset_req]";
			    addPort(info, resetReqName, resetReqSignalName,
				1, false, true);
			    resetReqList.add(resetReqSignalName);
			}
		}
	}

	/*
	 * Merging of identical generated entities; currently does nothing.
	 */
	private void mergeGeneratedEntities() {
	}

	private void _addEnables() {
		for (TtaThread thread : module.getThreads()) {
		    String enableName = _getSignalNameForEnable(thread);
		    if (enableName != null)
			addSignal(enableName, 1, SignalInfo.Type.LOGIC);
		    
		    // Create the enable signal from which subprograms may
		    // enable themselves.  We, however, do not connect
		    // the entry to anything yet.
		    List<String> stallnextSources = stallNextForThread.get(thread);
		    // The stall lists are still empty at this point in getEntityAndBody, so these control
		    // signals appear only if an adapter filled the list earlier.
		    if (stallnextSources.size() > 0) {
			findSignal(getControlSignalName(thread, "enablenext"),
			    1, SignalInfo.Type.LOGIC, SignalInfo.Dir.LOCAL_DRIVEN);
			findSignal(getControlSignalName(thread, "enablepart"),
			    1, SignalInfo.Type.LOGIC, SignalInfo.Dir.LOCAL_DRIVEN);
		    } 
		}
	}

	/**
	 * Drive the internal reset from the external reset combined with
	 * every reset request signal.
	 */
	private void _addResetGeneration(AST entity, AST arch, List<String> resetReqList) {
	    	VHDLGrammar g = VHDLGrammar.getGrammar();

		// Rig an "or" of reset and every reset request signal used.
		AST x;
		String extResetName = getSignalNameForExternalReset();
		if (extResetName != null)
		    x = g.newSlice(getSignalNameForExternalReset());
		else
		    x = g.newSlice("'0'");
		Iterator<String> source = resetReqList.iterator();
		while (source.hasNext()) {
			// Each reset request is folded into the expression one at a time, so with external
			// reset and two requests the result nests as ((reset or r1) or r2); with no requests
			// the internal reset simply follows the external reset, or '0' when there is none.
			AST y = g.newX(41, x, decorate(source.next()));
			x = y;
		}

		// Route the signal.
		g.addArchitectureStmt(arch,
		    g.newSignalAssign(
		    	decorate(RESET_INT), x));
	}

	/**
	 * Create a new extern signal, specifying whether it can be input,
	 * output, or both.
	 */
	private SignalInfo addExternSignal(
		String signalName, int width,
		boolean isInput, boolean isOutput, boolean defaultZero) {
		SignalInfo.Type type = (width == 1)
		    ? SignalInfo.Type.LOGIC
		    : SignalInfo.Type.LOGIC_VECTOR;
		// Neither input nor output falls into OUT; only both gives INOUT.
		SignalInfo.Dir dir = 
		    (!isInput)
			? SignalInfo.Dir.OUT
			: (!isOutput)
			    ? SignalInfo.Dir.IN
			    : SignalInfo.Dir.INOUT;
		SignalInfo port = findSignal(signalName, width, type, dir);
		if (port != null) {
		    // When defaultZero is false the default is cleared to NONE, overriding any default set
		    // earlier on the same shared signal.
		    port.setDefault(defaultZero ? SignalInfo.Default.LOW
						    : SignalInfo.Default.NONE);
		    port.makeVisible();
		}
		return port;
	}

	/**
	 * Create an local internal signal.
	 */
	private SignalInfo addSignal(String signalName, int width,
			SignalInfo.Type type) {
	    	return findSignal(signalName, width, type, SignalInfo.Dir.LOCAL_FOLLOW);
	}

	/**
	 * Add an external port to an entity table.  Add a port to the table and
	 * create a new external signal if such a signal is not already in the table.
	 *
	 * @param portName is the local port name.
	 * @param signalName is the name of the signal that will be connected
	 *   to the port.  It has not yet been installed as a VHDL signal name.
	 * @param width is the width of the vector assumed to be represented by
	 *   the port/signal.
	 * @param thinVector is true if a width 1 port is a vector of width 1
	 *   rather than a single logic signal.
	 * @param isOutput is true if the port is an output of the machine.
	 * @param defaultHigh is true if an input defaults to high rather than low.
	 * @return the external signal connected to the port.
	 */
	@Override
	public SignalInfo addExternPort(EntityInfo info,
	    String portName, String signalName,
	    int width, boolean thinVector, boolean isOutput, boolean defaultHigh) {

		SignalInfo.Type globalType = (width == 1)
		    ? SignalInfo.Type.LOGIC : SignalInfo.Type.LOGIC_VECTOR;
		// A width-1 thin vector means the unit port is std_logic_vector(0 downto 0) while the
		// shared signal stays a single std_logic; a separate "[vector]" signal bridges the two.
		boolean needConvert = (width == 1) && thinVector;
		SignalInfo.Dir dir = isOutput ? SignalInfo.Dir.OUT : SignalInfo.Dir.IN;

		SignalInfo global = findSignal(signalName, width, globalType, dir);
		// Only inputs receive a default; a later call for the same name replaces any default set
		// before.
		if (!isOutput)
		    global.setDefault(defaultHigh ? SignalInfo.Default.HIGH : SignalInfo.Default.LOW);

		// If we are thinly vectoring, create a derivative
		// signal with the appropriate VHDL name

		SignalInfo localPort = global;
		if (needConvert) {
			SignalInfo.Dir localDir = isOutput
			    ? SignalInfo.Dir.LOCAL_DRIVEN
			    : SignalInfo.Dir.LOCAL_FOLLOW;
			localPort = findSignal(
			    signalName + "[vector]", width, 
			    SignalInfo.Type.LOGIC_VECTOR,
			    localDir);
			localPort.connectTo(global);
		}

		// Regardless of whether the port is an input or 
		// output, the signal is driven, so must have a 
		// VHDL name.
		localPort.makeVisible();
		info.addPortMapping(portName, localPort);

		return global;
	}

	/** @inheritDoc */
	@Override
	public SignalInfo addPort(EntityInfo info,
		String portName, String signalName,
		int width, boolean thinVector, boolean isOutput) {

	    	SignalInfo.Type globalType = (width == 1) ? SignalInfo.Type.LOGIC : SignalInfo.Type.LOGIC_VECTOR;
		boolean needConvert = (width == 1) && thinVector;
		// A thin-vector output leaves the shared signal following, because the driving side is the
		// "[vector]" signal created below.
		SignalInfo.Dir dir = (isOutput && !needConvert)
		    ? SignalInfo.Dir.LOCAL_DRIVEN : SignalInfo.Dir.LOCAL_FOLLOW;
		SignalInfo global = findSignal(signalName, width, globalType, dir);
		SignalInfo localPort = global;

		// If we are thinly vectoring, create a derivative
		// signal with the appropriate VHDL name

		if (needConvert) {
			SignalInfo.Dir localDir = isOutput
			    ? SignalInfo.Dir.LOCAL_DRIVEN
			    : SignalInfo.Dir.LOCAL_FOLLOW;
			localPort = findSignal(
			    signalName + "[vector]", width, 
			    SignalInfo.Type.LOGIC_VECTOR,
			    localDir);
			localPort.connectTo(global);
		}

		// Regardless of whether the port is an input or 
		// output, the signal is driven, so must have a 
		// VHDL name.
		localPort.makeVisible();
		info.addPortMapping(portName, localPort);

		return global;
	}

	/** Either create or locate a new signal.  The signal will have multiple
	 * drivers if more than one connection is made to the signal.
	 *
	 * @param signalName is the name of the connection
	 * @param width is the width of the vector (could be 1)
	 * @param type is the buswidth indication (either bit or bit_vector)
	 * @param dir is the initial direction of the local signal.
	 * @return the SignalInfo for the connection.
	 */
	@Override
	public SignalInfo findSignal(String signalName,
			int width, SignalInfo.Type type, SignalInfo.Dir dir) {

		SignalInfo port;

		// The first call fixes width and type; later calls with the same name reuse the signal and
		// ignore those arguments.
		if (uniqueSignals.containsKey(signalName)) {
			port = uniqueSignals.get(signalName);
			// A driven connection overrides a following one.
			if (dir == SignalInfo.Dir.LOCAL_DRIVEN) {
			    // Direction only moves from following to driven; IN, OUT and INOUT are never
			    // changed here.
			    if (port.getDir() == SignalInfo.Dir.LOCAL_FOLLOW)
				port.setDir(dir);
			}
		} else {
			port = new SignalInfo(signalName, width, type, dir);
		    	uniqueSignals.put(signalName, port);
		}

		return port;
	    }

	/**
	 * Let each adapter create its component.  Components that were not
	 * created by their adapter are returned, in order, for instantiation.
	 */
	private Collection<EntityInfo> createComponents() {
		// Sorted by the unit's order number, so instantiation order matches the order instances
		// were found, independent of hash order.
		Collection<EntityInfo> instantiated = new TreeSet<EntityInfo>(new EntityInfo.CompareOrder());

		for (EntityInfo info : instanceMap.values()) {
			if (!info.vfu.createComponent(this, info))
				instantiated.add(info);
		}

		return instantiated;
	}

	/**
	 * Collect the origin signals, compress their names and reserve the
	 * resulting names in the decorator.
	 */
	private Set<SignalInfo> compressNames() {
		Set<SignalInfo> genNets = new TreeSet<SignalInfo>();
		for (SignalInfo port : uniqueSignals.values()) {
			SignalInfo origin = port.getOrigin();
			// Only origin signals become VHDL nets; derived ones like "[vector]" bridges are
			// reached through their origin.
			if (port == origin)
				genNets.add(origin);
		}

		for (SignalInfo port : genNets) {
			port.compressNames();
			String signalName = port.getName();
			// Reserving the compressed names makes later decorate calls for other names avoid
			// them.
			if (!NameDecorator.isSpecial(signalName))
			    decorator.add(signalName);
		}

		return genNets;
	}

	/**
	 * Add a port for every socket to the entity owning it.
	 */
	private void _connectSockets(Collection<TtaSocket> sockets, boolean isSource) {
		AutoSocketMap socketMap = (AutoSocketMap) module.getAttachment(TtaModule.Info.SOCKMAP);
		for (TtaSocket sock : sockets) {
			ISocketInstance s = socketMap.get(sock);
			EntityInfo info = instanceMap.get(sock.getInstance());
			if (info != null) {
			    String signal = getSignalNameForSocket(sock);
			    IFUInstance_VHDL vfu = info.vfu;
			    String portName = vfu.getPortNameForRole(s, ESocketRole.DATA);
			    boolean thinVector = s.getWidth() == 1 && s.getUseThinVector();
			    addPort(info, portName, signal, s.getWidth(), thinVector, isSource);
			    continue;
			}
			_log.warning("Signal for socket " + sock.getName() + " does not appear to have a source");
		}
	}

	/**
	 * Make connections from the table of transports.
	 */
	private void makeConnections(AST body, Collection<TtaTransport> transports) {
		for (TtaTransport conn : transports) {
			// Only the first source of each transport is used, matching _getDataSourcesAndSinks.
			TtaSocket source = conn.getSources().iterator().next();
			TtaSocket dest = conn.getDest();

			String sourceSignal = getSignalNameForSocket(source);
			// The socket's instance may not have a component.
			if (sourceSignal == null)
			    continue;
			int sourceWidth = source.getWidth();

			String destSignal = getSignalNameForSocket(dest);
			// The socket's instance may not have a component.
			if (destSignal == null)
			    continue;
			int destWidth = dest.getWidth();

			SignalInfo.Type inType = (sourceWidth == 1) ? SignalInfo.Type.LOGIC : SignalInfo.Type.LOGIC_VECTOR;
			SignalInfo sourceSig = findSignal(sourceSignal, sourceWidth, inType, SignalInfo.Dir.LOCAL_FOLLOW);
			sourceSig.makeVisible();

			SignalInfo.Type destType = (destWidth == 1) ? SignalInfo.Type.LOGIC : SignalInfo.Type.LOGIC_VECTOR;
			SignalInfo destSig = findSignal(destSignal, destWidth, destType, SignalInfo.Dir.LOCAL_FOLLOW);
			destSig.makeVisible();

			// The connection is recorded between SignalInfo objects; the VHDL assignment comes
			// later from the origin relationships.
			destSig.driveFrom(sourceSig);
		}
	}

    private StringBuffer writeTraceMonitor(Collection<EntityInfo> instantiated, Map<TtaThread, Set<TtaSocket>> socketsForThread)
    {
	StringBuffer traceMonitor = new StringBuffer();
	StringBuffer descriptionWrite = new StringBuffer();	
	StringBuffer signalWrite = new StringBuffer();
	AutoSocketMap socketMap = (AutoSocketMap) module.getAttachment(TtaModule.Info.SOCKMAP);

	for (TtaThread thread : module.getThreads()) {
	    String enableName = _getSignalNameForEnable(thread);
	    if (enableName == null)
		continue;
		    
	    Set<TtaSocket> threadSockets = socketsForThread.get(thread);
	    writeTraceMonitorSignal("thread:" + thread.getThreadName(), enableName, false,
		descriptionWrite, signalWrite);

	    // Remember to write the PC too.
	    TtaInstance pcInst = module.findInstance(thread.getPcName());
	    // Assumes every thread with an enable has a pc instance with a component and a "pc" port;
	    // otherwise this dereference fails.
	    EntityInfo pcInfo = instanceMap.get(pcInst);
	    SignalInfo pcSignalInfo = pcInfo.getPort("pc");
	    writeTraceMonitorSignal("pc:pc",
		pcSignalInfo.getOrigin().getName(),
		pcSignalInfo.getType() == SignalInfo.Type.LOGIC_VECTOR,
	    	descriptionWrite, signalWrite);

	    for (TtaInstance fu : instanceMap.keySet()) {
		EntityInfo info = instanceMap.get(fu);
		if (!instantiated.contains(info))
		    continue;

		// Only clocked units are traced.
		if (info.vfu.getSignalNameForClock() != null) {
		    // Units with a latency of zero are skipped.
		    if (info.getGeneric("LATENCY") == null || !info.getGeneric("LATENCY").equals("0")) {
			for (TtaSocket sock : threadSockets) {
				if (sock.getInstance() != fu)
				    continue;
				if (!sock.isOutput())
				    continue;
				ISocketInstance s = socketMap.get(sock);
				writeTraceMonitorSignal(info, info.getPort(info.vfu.getPortNameForRole(s, ESocketRole.DATA)),
				    info.vfu.getPortNameForRole(s, ESocketRole.DATA),
				    descriptionWrite, signalWrite);
			    }
		    }
		}
	    }
	}

	traceMonitor
	    .append("  -- synopsys synthesis_off\n")
	    .append("  monitor: process\n")
	    .append("    use STD.TEXTIO.ALL;\n")
	    .append("    file F: TEXT open WRITE_MODE is \"output_trace.csv\";\n")
	    .append("    variable L: LINE;\n")
	    .append("    variable N: INTEGER;\n")
	    .append("  begin\n")
	    .append("    WRITE (L, string'(\"" + descriptionWrite + "\"));\n")
	    .append("    WRITELINE(F, L);\n")
	    .append("    wait until Falling_edge(" + TB_RESET + ");\n")
	    .append("    N := 0;\n")
	    .append("    while N < 100000 loop\n")
	    .append("      wait until Rising_edge(" + TB_CLOCK + ");\n")
	    .append(signalWrite)
	    .append("      WRITELINE(F, L);\n")
	    .append("      N := N + 1;\n")
	    .append("    end loop;\n")
	    .append("    WRITE (L, string'(\"OUTPUT CAPPED!\"));\n")
	    .append("    WRITELINE(F, L);\n")
	    .append("  end process;\n")
	    .append("  -- synopsys synthesis_on\n");

	return traceMonitor;
    }

    private void writeTraceMonitorSignal(EntityInfo info, SignalInfo sinfo,
		String portName,
		StringBuffer descriptionWrite, StringBuffer signalWrite) {
	// Decorating the same "[inst]" key used in _instantiateComponents yields the same instance
	// name, so the CSV column label matches the VHDL instance.
	String signalKey = decorate(info.fu.getName() + "[inst]") + "." + portName;
	writeTraceMonitorSignal(signalKey,
	    sinfo.getOrigin().getName(),
	    sinfo.getType() == SignalInfo.Type.LOGIC_VECTOR,
	    descriptionWrite, signalWrite);
    }

    private void writeTraceMonitorSignal(
	    String signalKey,
	    String signalName,
	    boolean isVector,
	    StringBuffer descriptionWrite, StringBuffer signalWrite)
    {
	signalWrite.append("      WRITE (L, ");
	if (!isVector)
	    signalWrite.append("To_Bit(");
	else
	    signalWrite.append("To_Bitvector(");
	signalWrite.append(decorate(signalName) + "));\n");
	// Each value is followed by a comma, matching the trailing comma after each header label, so
	// columns line up.
	signalWrite.append("      WRITE (L, ',');\n");
	descriptionWrite.append(signalKey + ",");
    }

	private void _addVhdlSignal(VHDLGrammar g, SignalInfo signal, AST entity,
			AST arch, AST tb_comp_decl) {
		String name = decorate(signal.getName());

		String type;
		String from;
		String to;
		if (signal.getType() == SignalInfo.Type.LOGIC) {
		    type = "std_logic";
		    from = null;
		    to = null;
		} else {
		    type = "std_logic_vector";
		    // A vector of width w is declared (w-1 downto 0); width 8 gives 7 downto 0.
		    from = Integer.toString(signal.getWidth() - 1);
		    to = "0";
		}

		if (signal.isExternal()) {
			boolean isInput = (
			    signal.getDir() == SignalInfo.Dir.IN
			    || signal.getDir() == SignalInfo.Dir.INOUT);
			boolean isOutput = (
			    signal.getDir() == SignalInfo.Dir.OUT
			    || signal.getDir() == SignalInfo.Dir.INOUT);

			AST resetValue = null;
			SignalInfo.Default defaultValue = signal.getDefault();
			// Only external inputs get a default value in the port declaration; for vectors it
			// becomes an aggregate of the bit filling every element.
			if (isInput && defaultValue != SignalInfo.Default.NONE) {
			    String defaultString = (defaultValue == SignalInfo.Default.HIGH) ? "'1'" : "'0'";
			    if (signal.getType() == SignalInfo.Type.LOGIC)
				resetValue = g.newSlice(defaultString);
			    else
				resetValue = g.newAggregate(null,
				    g.newSlice(defaultString));
			}

			g.addPortEntry(entity,
				g.newPortEntry(name, isInput, isOutput,
					type, from, to,
					resetValue));
			// The test bench component declaration mirrors every external port of the entity.
			g.addPortEntry(tb_comp_decl,
					g.newPortEntry(name, isInput, isOutput,
						type, from, to,
						resetValue));
		} else {
			g.addComponentSignal(arch,
					g.newSignal(name, type, from, to));
		}
	}

    /** @inheritDoc */
    @Override
    public String decorate(String name) {
	return decorator.decorate(name);
    }

	/**
	 * Instantiate the components included in the table.
	 */
	private Collection<EntityInfo> _instantiateComponents(
	    Collection<EntityInfo> instantiated,
	    Set<SignalInfo> genNets,
	    AST file, AST entity, AST arch, AST tb_body, AST tb_comp_decl,
	    AST tb_comp_inst) {
		VHDLGrammar g = VHDLGrammar.getGrammar();

		// Reserve a unique instance name for every instantiated component.
		for (EntityInfo info : instantiated) {
			// Decorating up front claims each instance name before signal names are declared, so
			// signals cannot take them.
			decorate(info.fu.getName() + "[inst]");
		}

		// ----------------------------------------------------
		// Declare all component signals and their names.
		// ----------------------------------------------------

		for (SignalInfo port : genNets) {
			_addVhdlSignal(g, port, entity, arch, tb_comp_decl);
			String constantValue = port.getConstantValue();
			if (constantValue != null) {
			    g.addSignalAssign(arch, decorate(port.getName()),
				g.newSlice(constantValue));
			}
		}

		// ----------------------------------------------------
		// Declare and instantiate each component.
		// ----------------------------------------------------

		Set<String> alternatesWritten = new HashSet<String>();
		Set<String> components = new HashSet<String>();

		for (EntityInfo info : instantiated) {
			String componentName = info.childTypeName;

			String vhdlEntityName = info.vfu.getVHDLComponentName(typeNameMap);
			if (vhdlEntityName != null)
			    vhdlEntityName = decorate(vhdlEntityName);

			// If we don't yet have entity text for the component,
			// create it.
			if (componentName != null
			    && !components.contains(componentName)
			    && componentName.equals(vhdlEntityName)) {
				components.add(componentName);
				info.vfu.addComponentDeclaration(arch, componentName);
				info.vfu.createEntity(this, file, componentName);
				String entityVhdl =  info.vfu.writeEntity(componentName);
				if (entityVhdl != null)
				    g.addRawText(file, entityVhdl, false);
			}

			// Some ports may not have the same type as the signal we
			// created.  In such a case, we connect to an alternate
			// signal that is bridged to the actual signal.

			for (SignalInfo portSignal : info.getPorts()) {
				// A port whose type differs from its origin is bridged by an extra signal; the set
				// writes each bridge once even when several units share it.
				if (portSignal.getType() != portSignal.getOrigin().getType()) {
					if (!alternatesWritten.contains(portSignal.getName())) {
						alternatesWritten.add(portSignal.getName());
						addAlternate(g, entity, arch, portSignal.getOrigin(), portSignal);
					}
				}
			}

			String inlineVhdl = info.vfu.writeInlineVhdl(this, info);
			if (inlineVhdl != null) {
			    g.addArchitectureStmt(arch, g.newRawText(inlineVhdl));
			} else {
			    // Create an instantiation, and include accumulated connections.
			    AST ci = info.vfu.createInstantiation(this, entity, arch, componentName);
			    // A null instantiation skips port association and test bench additions for that
			    // unit.
			    if (ci == null)
				continue;

			    for (String portName : info.getPortNames()) {
				SignalInfo signal = info.getPort(portName);
				String signalName = decorate(signal.getName());
				g.addPortAssociation(ci, portName, signalName);
			    }

			    // Add supporting test bench bits.
			    info.vfu.addToTestbench(tb_body, tb_comp_decl, tb_comp_inst);
			}
		}

		return instantiated;
	}

	/**
	 * Write alternate port hooks that are of a different type than the 
	 * signals they bridge.
	 */
	private void addAlternate(VHDLGrammar g,
	    AST entity, AST arch, SignalInfo port, SignalInfo altPort) {

		// Declare the alternate signal, then determine which side
		// is the driver.

	    	_addVhdlSignal(g, altPort, entity, arch, null);

	    	SignalInfo driver, driven;
		// The declared alternate is whichever side is not the driver; the bridge assigns from
		// driver to driven.
		if (altPort.isDriver()) {
			driver = altPort;
			driven = port;
		} else {
			driver = port;
			driven = altPort;
		}
		String driverName = decorate(driver.getName());
		String drivenName = decorate(driven.getName());

		if (driven.getType() == SignalInfo.Type.LOGIC
		  	&& driver.getType() == SignalInfo.Type.LOGIC_VECTOR) {
			// Full signal is driving an individual signal
			g.addSignalAssign(arch, drivenName, g.newSlice(driverName, "0"));
		} else if (altPort.getType() == SignalInfo.Type.LOGIC_VECTOR
		    && driver.getType() == SignalInfo.Type.LOGIC) {
			// Individual signal is driving a signal vector.
			g.addSignalAssign(arch, drivenName, g.newAggregate(null, g.newSlice(driverName)));
		}
	}

    /** @inheritDoc */
    @Override
    public String[] getResources() {
	LinkedHashSet<String> l = new LinkedHashSet<String>();
	// Resource paths are lowercased and kept in a LinkedHashSet, so repeats across units collapse
	// while first-seen order is kept.
	l.add("com.torrazo.etc.tta.fulib.vhd/alt_cusp90_package.vhd".toLowerCase());
	l.add("com.torrazo.etc.tta.fulib.vhd/alt_cusp90_clock_reset.vhd".toLowerCase());
	AutoSocketMap socketMap = (AutoSocketMap) module.getAttachment(TtaModule.Info.SOCKMAP);
	for (TtaInstance instance : module.getInstances()) {
	    IFUInstance fu = socketMap.getFu(instance);
	    IFUInstance_VHDL vfu = fu.getAdapter(IFUInstance_VHDL.class);
	    // Instances without a VHDL adapter add no resources.
	    if (vfu != null) {
		String[] resources = vfu.getResources();
		for (String resource : resources)
		    l.add(resource.toLowerCase());
	    }
	}
	return l.toArray(new String[0]);
    }
}
