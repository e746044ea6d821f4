/*
 * Builds the VHDL syntax trees for a transport-triggered machine model: the machine's entity and
 * architecture, plus a test-bench entity that instantiates the machine. getEntityAndBody drives
 * the flow. It creates the test bench and declares shared generics, then asks each function unit's
 * VHDL adapter to instantiate its component, collecting a map from unit to instance along with
 * stall and reset-request signal names. It then gathers the data source and sink sockets, declares
 * clock, reset, enable and socket signals, and binds ports to them. Last, it emits the
 * per-subprogram enable and internal-reset assignments. Declarations and connections both take
 * their names from the same getSignalName methods, so they agree on each name.
 */
package com.torrazo.etc.tta.vhdl;

import antlr.collections.AST;

import com.torrazo.etc.tta.TtaProperties;
import com.torrazo.etc.tta.model.IBits;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.IMachine;
import com.torrazo.etc.tta.model.IPCW;
import com.torrazo.etc.tta.model.IProgramSupplier;
import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.model.ITransport;
import com.torrazo.etc.vhdl.VHDLGrammar;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Machine specific information relating to VHDL backend.
 */
public class DefaultMachine_VHDL implements IMachine_VHDL
{
    /**
     * The machine model being translated; every generation step reads function units, transports,
     * subprograms, program control words, PC and decoder from it.
     */
    private IMachine _m;

    /**
     * Logger "com.torrazo.etc.tta". It takes severe messages when a PC or decoder instance is
     * missing or an enable or stall port spans several subprograms, and warnings for sockets whose
     * unit has no instance.
     */
    private Logger _log;

    public DefaultMachine_VHDL(IMachine m)
    {
        _m = m;
        _log = Logger.getLogger("com.torrazo.etc.tta");
    }
    
    /**
     * The data signal name is the owning function unit's name, an underscore, then the socket
     * name; for example, unit "alu" with socket "a" gives "alu_a". The trigger and
     * conditioned-trigger names below append suffixes to this same base.
     */
    @Override
    public String getSignalNameForSocket(ISocketInstance s)
    {
        // TODO: Avoid name collisions with buses
        return s.getFU().getName() + "_" + s.getName();
    }

    @Override
    public String getSignalNameForSocketTrigger(ISocketInstance s)
    {
        // For example, "alu_a_en". addSignalsForSockets declares it for control-word sockets that
        // have no-trigger bits, and _connectMachineControlSignals binds it to the unit's control
        // port.
        return s.getFU().getName() + "_" + s.getName() + "_en";
    }

    @Override
    public String getSignalNameForConditionedSocketTrigger(ISocketInstance s)
    {
        // For example, unit "alu" with socket "a" gives "alu_a_en_cond".
        return s.getFU().getName() + "_" + s.getName() + "_en_cond";
    }

    @Override
    public String getSignalNameForClock()
    {
        // Used as the machine entity's clock port. Through the machine's adapter,
        // _instantiateComponents also binds each unit's clock port to this name.
        return "clock";
    }

    @Override
    public String getSignalNameForExternalReset()
    {
        return "reset";
    }

    @Override
    public String getSignalNameForInternalReset()
    {
        return "reset_int";
    }


    /**
     * Per-subprogram enable name; for example, subprogram "main" gives "ena_main".
     * _addClockResetEna declares it, _addStallGeneration drives it, and _instantiateComponents
     * binds unit enable ports to it.
     */
    private String _getSignalNameForEnable(final String subProgram)
    {
        return "ena_" + subProgram;
    }

    /**
     * Fills the two caller-owned sets: each transport source socket goes into sources and each
     * transport sink into sinks. Because they are sets, a socket used by several transports gets
     * one signal. It then adds each subprogram's PC "pc" socket as a source when it is not already
     * present and the PC has an instance in FUtoCI, so this must run after _instantiateComponents.
     */
    private void _getDataSourcesAndSinks(final IMachine m,
        final Set<ISocketInstance> sources, final Set<ISocketInstance> sinks,
        final Hashtable<IFUInstance, AST> FUtoCI)
    {
        final ITransport[] transports = m.getTransports();
        for (int i = 0; i < transports.length; i++)
        {

            final ISocketInstance[] srcs = transports[i].getSources();
            for (int j = 0; j < srcs.length; j++)
            {
                sources.add(srcs[j]);
            }
            final ISocketInstance[] dests = transports[i].getSinks();
            for (int k = 0; k < dests.length; k++)
            {
                ISocketInstance dest = dests[k];
                sinks.add(dest);
            }
        }

        // Now get any traffic that isn't involved in transports
        // (e.g. return address back in to the PC to get it destination, etc).
        // But only do this if this appears not to have already been processed
        final String[] subPrograms = m.getSubPrograms();
        for (int i = 0; i < subPrograms.length; i++)
        {
            String subProgramName = subPrograms[i];
            IFUInstance pc = m.getPC(subProgramName);
            ISocketInstance pcSocket = (pc != null) ? pc.getSocket("pc") : null;
            // A PC whose adapter produced no instance is skipped, since connectSockets would have
            // no instance to bind its port on.
            if ((pcSocket != null) && (!sources.contains(pcSocket))
                && (FUtoCI.get(pc) != null))
            {
                sources.add(pcSocket);
            }

        }

    }

    /**
     * Returns {entity, architecture} for the machine; the test-bench trees are built under the
     * same file node as a side effect. Order matters: components are instantiated before sources
     * and sinks are gathered, because the PC check reads FUtoCI. Stall and reset generation come
     * last because they consume the name lists that instantiation fills.
     */
    @Override
    public AST[] getEntityAndBody(AST file)
    {
        VHDLGrammar g = VHDLGrammar.getGrammar();
        AST entity = g.newEntity(_m.getName(), new String[] { "IEEE" },
            new String[] { "IEEE.std_logic_1164.all", "IEEE.NUMERIC_STD.all",
                "work.ALT_CUSP_PACKAGE.all" }, file);
        AST arch = g.newArchitecture(_m.getName(), "rtl", file);
        /* **************************************************** */
        // Test bench
        /* **************************************************** */
        AST[] tb_stuff = createTB(file);
        // Only the test-bench architecture, the machine's component declaration and the dut
        // instance are used here. Generics and ports are added to the declaration so it mirrors
        // the machine entity, and port associations are added to the dut.
        AST tb_body = tb_stuff[1];
        AST tb_comp_decl = tb_stuff[2];
        AST tb_comp_inst = tb_stuff[3];
        // Add the generic information for this component. For each generic in
        // the Cusp package, add the information for the comp decln and
        // instantiate this comp. The generics of the FU's should only need to
        // be added if they are being overridden. The value of the generics
        // passed are those passed to this Machine generator
        TtaProperties props = TtaProperties.getTtaProperties();
        // Property values go verbatim into newSlice as default values of INTEGER generics. The
        // same four generics are declared on both the test-bench component declaration and the
        // entity so the two match.
        String optimizedVal = props.getProperty("optimized");
        String simulationVal = props.getProperty("simulation");
        String familyVal = props.getFamilyNameTTA();
        String manufacturerVal = props.getProperty("manufacturer");

        g.addGenericEntry(tb_comp_decl, g.newGenericConstant("OPTIMIZED",
            "INTEGER", null, null, g.newSlice(optimizedVal)));
        g.addGenericEntry(tb_comp_decl, g.newGenericConstant("SIMULATION",
            "INTEGER", null, null, g.newSlice(simulationVal)));
        g.addGenericEntry(tb_comp_decl, g.newGenericConstant("FAMILY",
            "INTEGER", null, null, g.newSlice(familyVal)));
        g.addGenericEntry(tb_comp_decl, g.newGenericConstant("MANUFACTURER",
            "INTEGER", null, null, g.newSlice(manufacturerVal)));
        // Same generics on the machine entity itself; _instantiateComponents forwards each one by
        // name to units whose adapter declares it.
        g.addGenericEntry(entity, g.newGenericConstant("OPTIMIZED", "INTEGER",
            null, null, g.newSlice(optimizedVal)));
        g.addGenericEntry(entity, g.newGenericConstant("SIMULATION", "INTEGER",
            null, null, g.newSlice(simulationVal)));
        g.addGenericEntry(entity, g.newGenericConstant("FAMILY", "INTEGER",
            null, null, g.newSlice(familyVal)));
        g.addGenericEntry(entity, g.newGenericConstant("MANUFACTURER",
            "INTEGER", null, null, g.newSlice(manufacturerVal)));
        /* **************************************************** */
        // Figure out what sockets connect what FUs together, and add the
        // variable connections to the machine entity (and recursively to
        // subcomponents)
        /* **************************************************** */
        List<String> resetReqList = new LinkedList<String>();
        // Insertion-ordered sets make signal declarations and port bindings follow transport
        // order, so repeated runs on the same model emit the same VHDL order.
        final Set<ISocketInstance> dataSources = new LinkedHashSet<ISocketInstance>();
        final Set<ISocketInstance> dataSinks = new LinkedHashSet<ISocketInstance>();
        // One empty stall list is pre-created per subprogram, because _instantiateComponents
        // appends to a thread's list without a null check.
        final HashMap<String, LinkedList<String>> subProgramToStallSourceList = new HashMap<String, LinkedList<String>>();

        final String[] subPrograms = _m.getSubPrograms();
        for (int i = 0; i < subPrograms.length; i++)
        {
            subProgramToStallSourceList.put(subPrograms[i],
                new LinkedList<String>());
        }

        // Instantiates one component per unit whose adapter returns one. Along the way it appends
        // stall signal names to these per-subprogram lists and reset-request names to
        // resetReqList.
        Hashtable<IFUInstance, AST> FUtoCI = _instantiateComponents(file,
            entity, arch, tb_body, tb_comp_decl, tb_comp_inst,
            subProgramToStallSourceList, resetReqList);

        // Must follow instantiation, since the PC source check consults FUtoCI.
        _getDataSourcesAndSinks(_m, dataSources, dataSinks, FUtoCI);

        /* **************************************************** */
        // Add clock as signal inputs
        _addClockResetEna(entity, arch, tb_comp_decl, tb_comp_inst);

        /* **************************************************** */
        // Define all those signals
        /* **************************************************** */
        addSignalsForSockets(file, entity, arch,
            dataSources.toArray(new ISocketInstance[0]),
            dataSinks.toArray(new ISocketInstance[0]));

        /* **************************************************** */
        // Generate VHDL and add to the body
        /* **************************************************** */
        _connectMachineControlSignals(arch, FUtoCI);
        // Sinks are passed isSource false and sources true; the flag only changes how one-bit
        // thin-vector sockets are bridged in connectPort.
        connectSockets(arch, FUtoCI,
            dataSinks.toArray(new ISocketInstance[0]), false);
        connectSockets(arch, FUtoCI,
            dataSources.toArray(new ISocketInstance[0]), true);
        // Uses the stall lists filled during instantiation; each subprogram's enable signal is
        // assigned once here.
        _addStallGeneration(entity, arch, subProgramToStallSourceList);
        _addResetGeneration(entity, arch, resetReqList);
        /* **************************************************** */
        // Return the result
        /* **************************************************** */
        return new AST[] { entity, arch };
    }


    /**
     * Adds clock and external reset as ports on both the machine entity and the test-bench
     * component declaration. It binds the dut's ports to the test-bench signals "clock" and
     * "reset", the same text as TB_CLOCK and TB_RESET. Internal reset and the per-subprogram
     * enables are architecture signals only, driven later by _addResetGeneration and
     * _addStallGeneration.
     */
    private void _addClockResetEna(final AST entity, final AST arch,
        final AST tb_comp, final AST tb_dut)
    {
        VHDLGrammar g = VHDLGrammar.getGrammar();

        // Add Clock
        String clockName = getSignalNameForClock();
        if (clockName != null)
        {
            g.addPortEntry(entity, g.newPortEntry(clockName, true, false,
                "std_logic", null, null));

            g.addPortEntry(tb_comp, g.newPortEntry(clockName, true, false,
                "std_logic", null, null));

            g.addPortAssociation(tb_dut, clockName, "clock");
        }
        // Mark External Reset
        String resetName = getSignalNameForExternalReset();
        if (resetName != null)
        {
            g.addPortEntry(entity, g.newPortEntry(resetName, true, false,
                "std_logic", null, null));

            g.addPortEntry(tb_comp, g.newPortEntry(resetName, true, false,
                "std_logic", null, null));

            g.addPortAssociation(tb_dut, resetName, "reset");
        }
        // Add Internal Reset
        resetName = getSignalNameForInternalReset();
        // Width 1 without thin vector, so it is declared as a single std_logic.
        addSignal(arch, resetName, 1, false);

        // Add ENable signals (one per subprogram - i.e. thread)
        String[] subPrograms = _m.getSubPrograms();
        for (int i = 0; i < subPrograms.length; i++)
        {
            String subProgram = subPrograms[i];
            String enableName = _getSignalNameForEnable(subProgram);
            if (enableName != null)
            {
                addSignal(arch, enableName, 1, false);
            }
        }
    }

    /**
     * For each subprogram, assigns its enable signal from that subprogram's collected stall
     * signals. With no stall sources, the enable is tied to the literal '1'. Otherwise the sources
     * are folded left in list order with operator token 38, and the result is wrapped with
     * operator token 65. Example: stalls [S_mul_busy, S_ld_wait] give ena_main <= newX(65,
     * newX(38, S_mul_busy, S_ld_wait)).
     */
    private void _addStallGeneration(final AST entity, final AST arch,
        final HashMap<String, LinkedList<String>> subProgramToStallSignalList)
    {
        VHDLGrammar g = VHDLGrammar.getGrammar();
        final String[] subPrograms = _m.getSubPrograms();
        for (int i = 0; i < subPrograms.length; i++)
        {
            String subProgram = subPrograms[i];
            String enableName = _getSignalNameForEnable(subProgram);
            if (enableName == null)
            {
                return;
            }

            // Never null for subprograms from getSubPrograms, because getEntityAndBody created a
            // list for each one.
            List<String> stallSources = subProgramToStallSignalList
                .get(subProgram);
            AST stallExpression;
            if (stallSources.size() == 0)
            {
                stallExpression = g.newSlice("'1'");
            }
            else
            {
                // 38 and 65 are operator token types of the VHDL grammar
                Iterator<String> source = stallSources.iterator();
                AST x = g.newSlice(source.next());
                while (source.hasNext())
                {
                    x = g.newX(38, x, source.next());
                }
                stallExpression = g.newX(65, x);
            }
            g.addArchitectureStmt(arch,
                g.newSignalAssign(enableName, stallExpression));
        }
    }

    /**
     * Drives the internal reset from the external reset, combined with operator token 38 with each
     * reset-request signal in collection order. With no requests, reset_int is a plain copy of the
     * external reset. Example: requests [RR_pc_rr] give reset_int <= newX(38, reset, RR_pc_rr).
     */
    private void _addResetGeneration(final AST entity, final AST arch,
        final List<String> resetReqList)
    {
        VHDLGrammar g = VHDLGrammar.getGrammar();
        String resetName = getSignalNameForInternalReset();
        if (resetName == null)
        {
            return;
        }
        AST x = g.newSlice(getSignalNameForExternalReset());
        Iterator<String> source = resetReqList.iterator();
        while (source.hasNext())
        {
            x = g.newX(38, x, source.next());
        }
        g.addArchitectureStmt(arch, g.newSignalAssign(resetName, x));
    }

    /**
     * Runs the per-subprogram wiring below once for each subprogram, in the order getSubPrograms
     * returns them.
     */
    private void _connectMachineControlSignals(AST arch,
        Hashtable<IFUInstance, AST> FUtoCI)
    {
        /*
         * Add any PC control signals to the control unit and connect them up All
         * these IFUInstances will have a PC socket
         */
        String[] subProgramNames = _m.getSubPrograms();
        for (int i = 0; i < subProgramNames.length; i++)
        {
            String subProgramName = subProgramNames[i];
            _connectMachineControlSignals(arch, FUtoCI, subProgramName);
        }
    }

    /**
     * For one subprogram, binds each control-word socket of an instantiated unit. The value signal
     * goes to the socket's port when the socket has idle field bits, and the trigger signal goes
     * to its control port when it has no-trigger bits. Then, if the decoder input width is
     * non-zero, it links PC and decoder. When the PC holds the program, this uses "<sub>_pcw" of
     * decoder input width; otherwise it uses "<sub>_pcf", sized by the PC's "pcf" socket, plus a
     * one-bit "<sub>_step". Each is bound to same-named ports on both instances.
     */
    private void _connectMachineControlSignals(AST arch,
        Hashtable<IFUInstance, AST> FUtoCI, String subProgramName)
    {
        VHDLGrammar g = VHDLGrammar.getGrammar();
        IPCW pcw = _m.getPCW(subProgramName);
        // A subprogram without a program control word gets no control wiring and no PC-decoder
        // link either.
        if (pcw == null)
            return;

        ISocketInstance[] PCW_sockets = pcw.getSockets();

        // Add hookup for pc control signals
        for (int i = 0; i < PCW_sockets.length; i++)
        {
            ISocketInstance s = PCW_sockets[i];

            // Get instantiation to connect to
            AST ci = FUtoCI.get(s.getFU());
            // Sockets of a unit without an instance are skipped here; addSignalsForSockets still
            // declares their signals.
            if (ci == null)
                continue;
            IFUInstance_VHDL vfu = (IFUInstance_VHDL) s.getFU().getAdapter(
                IFUInstance_VHDL.class);

            // Connect value
            if (s.getIdleFieldBits() != null)
            {
                String valueSignalName = getSignalNameForSocket(s);
                String portName = vfu.getPortNameForSocket(s);

                // Thin-vector bridging applies only to one-bit sockets; wider sockets are always
                // bound directly.
                boolean thinVector = (PCW_sockets[i].getWidth() == 1)
                    && PCW_sockets[i].getUseThinVector();

                connectPort(g, arch, ci, false, valueSignalName, portName,
                    PCW_sockets[i].getWidth(), thinVector);
            }

            // Connect enable
            if (s.getNoTriggerBits() != null)
            {
                String enableSignalName = getSignalNameForSocketTrigger(s);
                String portName = vfu.getControlPortNameForSocket(s);
                // The enable port is always bound directly, without thin-vector bridging, whatever
                // the socket's thin-vector setting.
                connectPort(g, arch, ci, false, enableSignalName, portName,
                    PCW_sockets[i].getWidth(), false);
            }
        }

        // Add hookup for decoder in/pc out signals
        if (_m.getDecoderInWidth(subProgramName) == 0)
        {
            return;
        }

        // Get characteristics and ci's for pc and decoder
        IFUInstance pc = _m.getPC(subProgramName);
        IFUInstance decoder = _m.getDecoder(subProgramName);
        // The PC's model object is cast to IProgramSupplier unchecked, so it must implement that
        // interface whenever the decoder input width is non-zero.
        boolean programInPC = ((IProgramSupplier) pc).containsProgram();

        String pcToDecoderName = programInPC ? "pcw" : "pcf";
        String pcToDecoderSignal = subProgramName + '_' + pcToDecoderName;
        String pcToDecoderStep = subProgramName + '_' + "step";
        // Example: subprogram "main" with decoder input width 32 and the program in the PC
        // declares "main_pcw" as std_logic_vector(31 downto 0).
        int width = programInPC ? _m.getDecoderInWidth(subProgramName) : pc
            .getSocket("pcf").getWidth();

        g.addComponentSignal(arch, g.newSignal(pcToDecoderSignal,
            "std_logic_vector", String.valueOf(width - 1), "0"));
        if (!programInPC)
        {
            g.addComponentSignal(arch, g.newSignal(pcToDecoderStep,
                "std_logic", null, null));
        }

        // A missing PC or decoder instance is only logged; the link signals stay declared, and the
        // instance that exists is still bound.
        AST pc_ci = FUtoCI.get(pc);
        if (pc_ci != null)
        {
            g.addPortAssociation(pc_ci, g.newPortAssociation(pcToDecoderName,
                g.newSlice(pcToDecoderSignal)));
            if (!programInPC)
            {
                g.addPortAssociation(pc_ci, g.newPortAssociation("step", g
                    .newSlice(pcToDecoderStep)));
            }
        }
        else
        {
            _log.severe("Can't find instantiation of PC FU");
        }

        AST decoder_ci = FUtoCI.get(decoder);
        if (decoder_ci != null)
        {
            g.addPortAssociation(decoder_ci, g.newPortAssociation(
                pcToDecoderName, g.newSlice(pcToDecoderSignal)));
            if (!programInPC)
            {
                g.addPortAssociation(decoder_ci, g.newPortAssociation("step", g
                    .newSlice(pcToDecoderStep)));
            }
        }
        else
        {
            _log.severe("Can't find instantiation of decoder FU");
        }

    }

    /**
     * Declares architecture signals in two passes. First, for each subprogram's control-word
     * sockets, a value signal sized by the idle field bits and a trigger signal sized by the
     * no-trigger bits. Then one signal per data source and per data sink, sized by the socket
     * width, with the socket's thin-vector flag.
     */
    private void addSignalsForSockets(AST file, AST entity, AST arch,
        ISocketInstance[] dataSourceSockets, ISocketInstance[] dataSinkSockets)
    {
        int width;
        String signal;
        boolean thinVector;
        IBits fieldBits;
        IBits triggerBits;
        /*
         * If you have a field width of zero, then we don't need this signal
         */
        String[] subProgramNames = _m.getSubPrograms();
        for (int subProgNum = 0; subProgNum < subProgramNames.length; subProgNum++)
        {
            String subProgramName = subProgramNames[subProgNum];
            IPCW pcw = _m.getPCW(subProgramName);

            // Subprograms without a control word declare no control signals.
            if (pcw == null)
                continue;

            ISocketInstance[] PCW_sockets = pcw.getSockets();
            // Get all sockets to control function units
            for (int i = 0; i < PCW_sockets.length; i++)
            {
                ISocketInstance s = PCW_sockets[i];

                thinVector = s.getUseThinVector();

                fieldBits = s.getIdleFieldBits();
                if (fieldBits != null)
                {
                    signal = getSignalNameForSocket(PCW_sockets[i]);

                    width = fieldBits.getWidth();
                    addSignal(arch, signal, width, thinVector);
                }
                triggerBits = s.getNoTriggerBits();
                if (triggerBits != null)
                {
                    String signalName = getSignalNameForSocketTrigger(s);
                    width = triggerBits.getWidth();
                    addSignal(arch, signalName, width, false);
                }
            }
        }
        // Add signals for data swapping to or from FUs
        for (int i = 0; i < dataSourceSockets.length; i++)
        {
            width = dataSourceSockets[i].getWidth();
            thinVector = dataSourceSockets[i].getUseThinVector();
            addSignal(arch, getSignalNameForSocket(dataSourceSockets[i]), width,
                thinVector);
        }
        for (int i = 0; i < dataSinkSockets.length; i++)
        {
            width = dataSinkSockets[i].getWidth();
            thinVector = dataSinkSockets[i].getUseThinVector();
            addSignal(arch, getSignalNameForSocket(dataSinkSockets[i]), width,
                thinVector);
        }
    }

    /**
     * Width 1 gives a std_logic; any other width gives std_logic_vector(width-1 downto 0), so 8
     * gives (7 downto 0). A one-bit thin-vector signal also gets a companion "<name>_vector" of
     * std_logic_vector(0 downto 0). This lets it bind to a vector-typed port, and connectPort
     * copies between the two.
     */
    private void addSignal(AST arch, String name, int width, boolean thinVector)
    {
        VHDLGrammar g = VHDLGrammar.getGrammar();
        if (width != 1)
        {
            g.addComponentSignal(arch, g.newSignal(name, "std_logic_vector",
                "" + (width - 1), "0"));
        }
        else
        {
            g.addComponentSignal(arch, g.newSignal(name, "std_logic", null,
                null));
            if (thinVector)
            {
                g.addComponentSignal(arch, g.newSignal(name + "_vector",
                    "std_logic_vector", "0", "0"));
            }
        }
    }

    /**
     * For each function unit, asks its VHDL adapter to build its component instance, records it in
     * the returned map and binds the unit's clock and reset ports to the machine's signals.
     * Reset-request outputs get a one-bit signal appended to resetReqList, and generics the unit
     * names are forwarded. Enable and stall ports are grouped by the subprograms of the sockets
     * using them, and each must belong to exactly one subprogram. Stall ports also get a signal
     * appended to that subprogram's stall list.
     */
    private Hashtable<IFUInstance, AST> _instantiateComponents(AST file,
        AST entity, AST arch, AST tb_body, AST tb_comp_decl, AST tb_comp_inst,
        HashMap<String, LinkedList<String>> subProgramToStallSourceList,
        List<String> resetReqList)
    {
        VHDLGrammar g = VHDLGrammar.getGrammar();
        // Clock and internal-reset names come from the machine's adapter, so units are wired to
        // whatever names that adapter defines.
        IMachine_VHDL vm = (IMachine_VHDL) _m
            .getAdapter(IMachine_VHDL.class);
        String machineClock = vm.getSignalNameForClock();
        String machineReset = vm.getSignalNameForInternalReset();

        /* **************************************************** */
        // Generate components
        /* **************************************************** */
        // hashtable mult of <IFUInstance,ComponentInstance>
        Hashtable<IFUInstance, AST> FUtoCI = new Hashtable<IFUInstance, AST>();
        AST ci;
        IFUInstance[] FUs = _m.getFUs();
        for (int i = 0; i < FUs.length; i++)
        {
            IFUInstance fu = FUs[i];
            IFUInstance_VHDL vfu = (IFUInstance_VHDL) fu
                .getAdapter(IFUInstance_VHDL.class);
            ci = vfu.instantiateComponent(this, file, entity, arch, tb_body,
                tb_comp_decl, tb_comp_inst);
            // Units whose adapter returns no instance stay out of the map; later steps skip or
            // warn about their sockets.
            if (ci != null)
            {
                FUtoCI.put(fu, ci);

                if (vfu.getSignalNameForClock() != null)
                {
                    g.addPortAssociation(ci, vfu.getSignalNameForClock(),
                        machineClock);
                }
                if (vfu.getSignalNameForReset() != null)
                {
                    g.addPortAssociation(ci, vfu.getSignalNameForReset(),
                        machineReset);
                }

                /*
                 * Handle reset requests. These are referenced to control signal. But 
                 * to get a thin signal 'ANDed' together, we need to explicitly name the signals here
                 */
                String resetReqName = vfu.getSignalNameForResetReq();
                if (resetReqName != null)
                {
                    // Example: unit "pc" with request port "rr" gives "RR_pc_rr", declared as a
                    // single std_logic.
                    String resetReqSignalName = "RR_" + fu.getName() + "_"
                        + resetReqName;
                    addSignal(arch, resetReqSignalName, 1, false);
                    g.addPortAssociation(ci, resetReqName, resetReqSignalName);

                    resetReqList.add(resetReqSignalName);
                }

                /*
                 * Annotate generics where they are explicitly specified for this
                 * FU.
                 */
                IFUInstance_VHDL.GenericNames fuGenericNames = vfu
                    .getGenericNames();
                // Each generic is forwarded only when the unit's adapter names it, and it takes
                // the machine entity's generic of the same name as its value.
                if (fuGenericNames.family != null)
                {
                    g.addGenericAssociation(ci, "FAMILY", "FAMILY");
                }
                if (fuGenericNames.simulation != null)
                {
                    g.addGenericAssociation(ci, "SIMULATION", "SIMULATION");
                }
                if (fuGenericNames.manufacturer != null)
                {
                    g.addGenericAssociation(ci, "MANUFACTURER", "MANUFACTURER");
                }
                if (fuGenericNames.optimised != null)
                {
                    g.addGenericAssociation(ci, "OPTIMIZED", "OPTIMIZED");
                }

                /*
                 * If a function unit has any sockets associated with a thread (subprogram)
                 * then the underlying core connected to that function unit may have 
                 * enable and 
                 * stall inputs. We need to hook up components and nets here to deal
                 * with these - and any associated muxes and data transfer signals between
                 * components
                 */
                HashMap<String, HashSet<String>> enableToSubProgramSet = new HashMap<String, HashSet<String>>();
                // For each enable or stall port name, these maps gather the union of the
                // subprograms of every socket of this unit that uses the port. A port shared by
                // sockets of two threads is then caught below.
                HashMap<String, HashSet<String>> stallToSubProgramSet = new HashMap<String, HashSet<String>>();

                ISocketInstance[] sockets = fu.getSockets();
                for (int j = 0; j < sockets.length; j++)
                {
                    ISocketInstance socket = sockets[j];
                    String[] subPrograms = socket.getSubProgamMembership();
                    // Sockets in no subprogram add nothing to either map.
                    if ((subPrograms == null) || (subPrograms.length == 0))
                        continue;

                    /*
                     * Add sockets to list of sockets associated with
                     * enables
                     */
                    String enableName = vfu.getSignalNameForEnable(socket);
                    if (enableName != null)
                    {
                        HashSet<String> threadsForEnable = enableToSubProgramSet
                            .get(enableName);
                        if (threadsForEnable == null)
                        {
                            threadsForEnable = new HashSet<String>();
                            enableToSubProgramSet
                                .put(enableName, threadsForEnable);
                        }
                        if (subPrograms != null)
                        {
                            threadsForEnable.addAll(Arrays.asList(subPrograms));
                        }
                    }

                    /*
                     * Add sockets to list of sockets associated with
                     * stalls
                     */
                    String[] stallNames = vfu.getSignalNamesForStall(socket);
                    for (int k = 0; (stallNames != null)
                        && (k < stallNames.length); k++)
                    {
                        String stallName = stallNames[k];
                        HashSet<String> threadsForStall = stallToSubProgramSet
                            .get(stallName);
                        if (threadsForStall == null)
                        {
                            threadsForStall = new HashSet<String>();
                            stallToSubProgramSet
                                .put(stallName, threadsForStall);
                        }
                        if (subPrograms != null)
                        {
                            threadsForStall
                                .addAll(Arrays.asList(subPrograms));
                        }
                    }

                }
                /*
                 * Process the cross products collected
                 */
                Iterator<String> enables = enableToSubProgramSet.keySet()
                    .iterator();
                while (enables.hasNext())
                {
                    String enableName = enables.next();
                    HashSet<String> threadsForEnable = enableToSubProgramSet
                        .get(enableName);
                    // An enable port can follow only one subprogram's enable. For example, a port
                    // used by sockets of "t0" and "t1" has a set of size 2, so generation stops
                    // with an Error.
                    if (threadsForEnable.size() != 1)
                    {
                        String errorMessage = "Enable " + enableName
                            + " on function unit " + fu.getName()
                            + " is associated with " + threadsForEnable.size()
                            + " subprograms (threads) and therefore cannot be connected.";
                        _log.severe(errorMessage);
                        throw new Error(errorMessage);
                    }
                    String subProgamName = threadsForEnable.iterator().next();
                    // Binds the unit's enable port to ena_<subprogram> of its single thread.
                    g.addPortAssociation(ci, enableName, _getSignalNameForEnable(subProgamName));
                }

                Iterator<String> stalls = stallToSubProgramSet.keySet()
                    .iterator();
                while (stalls.hasNext())
                {
                    String stallName = stalls.next();
                    HashSet<String> threadsForStall = stallToSubProgramSet
                        .get(stallName);
                    if (threadsForStall.size() != 1)
                    {
                        String errorMessage = "Stall signal " + stallName
                            + " on function unit " + fu.getName()
                            + " is associated with " + threadsForStall.size()
                            + " subprograms (threads) and therefore cannot be connected.";
                        _log.severe(errorMessage);
                        throw new Error(errorMessage);
                    }

                    // Example: unit "mul" with stall port "busy" gives "S_mul_busy". That one-bit
                    // signal is bound to the port and joins the thread's stall list.
                    String stallSignalName = "S_" + fu.getName() + "_"
                        + stallName;
                    addSignal(arch, stallSignalName, 1, false);
                    g.addPortAssociation(ci, stallName, stallSignalName);

                    Iterator<String> threadsIterator = threadsForStall
                        .iterator();
                    while (threadsIterator.hasNext())
                    {
                        String threadName = threadsIterator.next();
                        // The thread name from socket membership must be one of the machine's
                        // subprograms, because only those have a pre-created list to append to.
                        List<String> stallsForSubProgram = subProgramToStallSourceList
                            .get(threadName);
                        stallsForSubProgram.add(stallSignalName);
                    }

                }
            }

        }
        return FUtoCI;
    }

    /**
     * Binds each socket's data signal to its unit's port through connectPort. A socket whose unit
     * has no instance gets a warning and no binding.
     */
    private void connectSockets(AST arch,
        Hashtable<IFUInstance, AST> FUtoCI, ISocketInstance[] sockets,
        boolean isSource)
    {
        VHDLGrammar g = VHDLGrammar.getGrammar();
        for (int i = 0; i < sockets.length; i++)
        {
            // Get signal we need to connect to
            ISocketInstance s = sockets[i];
            String signal = getSignalNameForSocket(s);
            
            // Find instantiation of function unit this signal connects to
            AST ci = FUtoCI.get(s.getFU());
            if (ci != null)
            {
                IFUInstance_VHDL v = (IFUInstance_VHDL) (IFUInstance_VHDL) s
                    .getFU().getAdapter(IFUInstance_VHDL.class);
                String portName = v.getPortNameForSocket(s);

                boolean thinVector = (s.getWidth() == 1)
                    && (s.getUseThinVector());

                connectPort(g, arch, ci, isSource, signal, portName, s
                    .getWidth(), thinVector);
            }
            else
            {
                _log.warning("Signal " + signal + " does not appear to have a source");
            }
        }
    }

    /**
     * A non-thin socket's port is bound directly to the signal. A thin socket's port is bound to
     * "<signal>_vector" instead. For a source, the one-bit signal is assigned from element 0 of
     * that vector; for a sink, the vector is assigned an aggregate built from the signal. Example:
     * source "alu_out" gives alu_out <= alu_out_vector(0).
     */
    private void connectPort(VHDLGrammar g, AST arch, AST ci,
        boolean isSource, String signal, String portName, int width,
        boolean isThinVector)
    {
        if (!isThinVector)
        {
            g.addPortAssociation(ci, portName, signal);
        }
        else
        {
            String vectorName = signal + "_vector";
            g.addPortAssociation(ci, portName, vectorName);
            if (isSource)
            {
                // If thin vector, connect source to a slice of a vector of the same name
                g.addSignalAssign(arch, signal, g.newSlice(vectorName, "0"));
            }
            else
            {
                // If thin vector, connect destination from a slice of a vector of the same name
                g.addSignalAssign(arch, vectorName, g.newAggregate(null, g.newSlice(signal)));
            }
        }
    }

    /**
     * Lists the VHDL resource paths needed to compile the machine. The two fixed files come first,
     * then each unit adapter's resources; the set keeps one copy of a path shared by several
     * units. A unit without a VHDL adapter contributes nothing.
     */
    @Override
    public String[] getResources()
    {
        // LinkedHashSet keeps the resources in insertion order.
        LinkedHashSet<String> l = new LinkedHashSet<String>();
        l.add("com.torrazo.etc.tta.fulib.vhd/ALT_CUSP_PACKAGE.vhd");
        l.add("com.torrazo.etc.tta.fulib.vhd/TTA_X_clock_reset.vhd");

        /*
         * Add resources for this core contained in the Altera VHDL Library
         */
        IFUInstance[] FUs = _m.getFUs();
        for (int i = 0; i < FUs.length; i++)
        {
            IFUInstance_VHDL vfu = (IFUInstance_VHDL) FUs[i]
                .getAdapter(IFUInstance_VHDL.class);
            if (vfu != null)
            {
                String[] resources = vfu.getResources();
                for (int r = 0; r < resources.length; r++)
                {
                    l.add(resources[r]);
                }
            }
        }
        return (String[]) l.toArray(new String[0]);
    }

    /**
     * Test-bench signal names; _addClockResetEna binds the dut's ports to the same literal names.
     */
    public static final String TB_CLOCK = "clock";

    public static final String TB_RESET = "reset";

    /**
     * Builds the test bench: entity and "rtl" architecture named "<machine>_tb", a component
     * declaration of the machine, its instance "dut", and reset and clock signals. It also adds a
     * "clock_and_reset" instance of TTA_X_clock_reset bound to those signals. Returns {entity,
     * architecture, component, dut}; getEntityAndBody then adds generics, ports and port bindings
     * to the last two.
     */
    private AST[] createTB(AST file)
    {
        VHDLGrammar g = VHDLGrammar.getGrammar();

        final AST tb = g.newEntity(_m.getName() + "_tb", 
            new String[] { "IEEE" },
            new String[] { "IEEE.std_logic_1164.all", "IEEE.NUMERIC_STD.all",
                "work.ALT_CUSP_PACKAGE.all" }, file);

        final AST tb_arch = g.newArchitecture(_m.getName() + "_tb", "rtl", file);

        final AST tb_comp = g.newComponent(_m.getName());
        g.addComponentSignal(tb_arch, tb_comp);

        final AST tb_dut = g.newComponentInst("dut", _m.getName());
        g.addArchitectureStmt(tb_arch, tb_dut);

        g.addComponentSignal(tb_arch, g.newSignal(TB_RESET, "std_logic", null,
            null));
        g.addComponentSignal(tb_arch, g.newSignal(TB_CLOCK, "std_logic", null,
            null));

        final AST tb_clock_reset = g.newComponentInst("clock_and_reset",
            "TTA_X_clock_reset");
        g.addPortAssociation(tb_clock_reset, TB_CLOCK, TB_CLOCK);
        g.addPortAssociation(tb_clock_reset, TB_RESET, TB_RESET);
        g.addArchitectureStmt(tb_arch, tb_clock_reset);

        return new AST[] { tb, tb_arch, tb_comp, tb_dut };
    }

}
