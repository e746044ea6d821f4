/*
 * Turns a module system into one structural HDL file in two passes: prepare builds a netlist and
 * print writes it through an IWriterTool for the chosen language. Connections and the border map
 * join child and entity ports into Terminals, which are grouped into Nets. Each Net then finds its
 * single driver and picks the node that names it: a constant, an entity port or a new signal. Nets
 * must be resolved before children are inlined, because InlineHelper reads the resolved nodes. The
 * NameDecorator is seeded first, so every generated label and signal avoids reserved words, port
 * names and generic names.
 */
package com.torrazo.hdlwriter.internal;

import com.torrazo.entityinterface.moduleext.IModuleVhdlIncludes;
import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.IPort.VhdlType;
import com.torrazo.entityinterfaces.etcprivate.IModuleGenerateInline;
import com.torrazo.entityinterfaces.etcprivate.IModuleGetDirectConstants;
import com.torrazo.entityinterfaces.etcprivate.IModuleSystemComment;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;
import com.torrazo.entityinterfaces.moduleext.IGetFixedHdlName;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;
import com.torrazo.etc.genericentity.MessageImpl;
import com.torrazo.etc.util.NameDecorator;
import com.torrazo.hdlwriter.EntityWritingException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Writes the structural HDL of a module whose body is a module system: the entity of the module
 * (its ports and generics), one net per group of connected ports, the children whose
 * IModuleGenerateInline writes them inline, and one instance of every other child (named by the
 * generate callbacks or IGetFixedHdlName). Children with IModuleGetDirectConstants are replaced by
 * their constants. Ports of children mapped to the module's connection points by the border map
 * are wired to the entity's ports. A variation wrapper instantiates its one child.
 */
public final class SystemWriter {
    /**
     * Connection type whose ports are picked one per side by the role values under the two keys
     * below, instead of being matched port by port; the type is compared ignoring case.
     */
    private static final String PRIMITIVE = "primitive";
    private static final String START_ROLE = "startrole";
    private static final String END_ROLE = "endrole";

    /**
     * Entity name. It also names the architecture, is the base of the output file name and is
     * reserved in names, so no label or signal can take it.
     */
    private final String name;
    private final IWriterTool tool;
    private final IModule module;
    private final IModuleSystem2 system;
    private final IGenerateCallbacks link;
    private final IMessageLogger logger;
    /** A variation wrapper: every child is instantiated, none inlined or replaced by constants. */
    private final boolean wrapper;
    /**
     * Case-insensitive for either language, so "Q" and "q" count as one identifier. Labels, net
     * signals and inline local signals all draw from this one decorator, so none of them clash.
     */
    private final NameDecorator names = new NameDecorator(true);

    /**
     * Keyed by identity, so children are told apart as objects. Each inner map holds a child's
     * Terminals by port name, so a port reached by several connections has one Terminal and
     * therefore one net.
     */
    private final Map<IModule, Map<String, Terminal>> childTerminals = new IdentityHashMap<>();
    /**
     * Entity ports by name, created only for ports reached through the border map.
     */
    private final Map<String, Terminal> entityTerminals = new LinkedHashMap<>();
    /**
     * Insertion order fixes the order of signal declarations and assignments; join removes nets
     * that it merges away.
     */
    private final Set<Net> nets = new LinkedHashSet<>();
    /** Children replaced by constants: output port name to value. */
    private final Map<IModule, Map<String, BigInteger>> constants = new IdentityHashMap<>();
    /** The children that are not constants, in system order, with their instance labels. */
    private final List<IModule> children = new ArrayList<>();
    /**
     * Instance label per non-constant child; prepare replaces a label that equals its component
     * name.
     */
    private final Map<IModule, String> labels = new IdentityHashMap<>();
    /** Inlined children with the HDL they wrote. */
    private final Map<IModule, String> inlined = new LinkedHashMap<>();
    /** Instantiated children with their component names. */
    private final Map<IModule, String> instances = new LinkedHashMap<>();
    /**
     * Signals requested by inlined children, declared after the net signals.
     */
    private final List<HdlSignal> localSignals = new ArrayList<>();

    /**
     * Only stores its arguments; all work starts in write.
     */
    private SystemWriter(String name, IWriterTool tool, IModule module, IModuleSystem2 system,
                         IGenerateCallbacks link, IMessageLogger logger, boolean wrapper) {
        this.name = name;
        this.tool = tool;
        this.module = module;
        this.system = system;
        this.link = link;
        this.logger = logger;
        this.wrapper = wrapper;
    }

    /**
     * Writes entity name for module with the body system in language (VHDL or VERILOG) to out, or
     * when out is null to the file name + extension that link gives. The stream is closed.
     */
    public static void write(String name, FileType language, IModule module, IModuleSystem2 system,
                             IGenerateCallbacks link, IMessageLogger logger, OutputStream out)
        throws IOException, EntityWritingException {
        // A normal system: its children may be inlined or folded into constants.
        new SystemWriter(name, getTool(language), module, system, link, logger, false).write(out);
    }

    /**
     * Writes entity name as a wrapper with child's ports and generics that instantiates child.
     */
    public static void writeVariation(String name, FileType language, IModule child,
                                      IGenerateCallbacks link, IMessageLogger logger, OutputStream out)
        throws IOException, EntityWritingException {
        // The child is both the module whose entity is written and the content of the system, and
        // wrapper=true forces it to be instantiated.
        new SystemWriter(name, getTool(language), child, new VarSystem(child, child), link, logger, true)
            .write(out);
    }

    /**
     * Every language other than VERILOG gets the VHDL tool.
     */
    private static IWriterTool getTool(FileType language) {
        return language == FileType.VERILOG ? new VerilogWriterTool() : new VHDLWriterTool();
    }

    private void write(OutputStream out) throws IOException, EntityWritingException {
        // The whole file is built in memory first, so a netlist error is thrown before link is
        // asked for a stream and no half-written file appears.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            prepare();
            PrintStream ps = new PrintStream(buffer, false, "UTF-8");
            print(ps);
            ps.flush();
        } catch (IllegalArgumentException e) {
            // A parameter that the module does not have, or a generic value that is no number.
            throw new EntityWritingException("Bad parameter value in " + name + ": " + e.getMessage(), e);
        }
        if (out == null) {
            // The file name is name plus the tool's extension, e.g. "top" + ".vhd"; only a
            // caller-supplied stream skips the callbacks.
            String fileName = name + tool.getDefaultExtension();
            out = link.getOutputStream(fileName, tool.getLanguage(), IGenerateCallbacks.FileCategory.FILESET);
            if (out == null) {
                throw new IOException("No output stream for " + fileName);
            }
        }
        try {
            buffer.writeTo(out);
        } finally {
            // Closed even when copying fails, whether the stream came from the caller or from
            // link.
            out.close();
        }
    }

    // ----------------------------------------------------------------------
    // Building the netlist
    // ----------------------------------------------------------------------

    private void prepare() throws EntityWritingException {
        // Every name below must be in place before the first getSafeName, so generated names avoid
        // keywords, ports and generics: a child called "clk" beside an entity port "clk" gets the
        // label "clk_1".
        for (String word : tool.getReservedWords()) {
            names.add(word);
        }
        names.add(name);
        for (PortInfo port : PortInfo.makeList(module)) {
            names.add(port.getName());
        }
        for (ParamInfo param : ParamInfo.makeList(module)) {
            names.add(param.getName());
        }
        // Each child becomes either a constant source or a labelled child. A child with
        // IModuleGetDirectConstants that leaves some output without a value stays an ordinary
        // child.
        for (IModule child : WriterUtils.nonNull(system.getModules())) {
            IModuleGetDirectConstants direct = child.getExtension(IModuleGetDirectConstants.class);
            Map<String, BigInteger> values = direct != null && !wrapper ? direct.getDirectConstants() : null;
            if (values != null && drivesOnlyConstants(child, values)) {
                constants.put(child, values);
            } else {
                children.add(child);
                labels.put(child, names.getSafeName(child.getName(), child));
            }
        }
        // Nets are resolved only after every connection is joined, since merging can change a
        // net's drivers; resolve also reads the constants map filled above.
        buildNets();
        for (Net net : nets) {
            net.resolve();
        }
        // Inlining comes after resolution because the inliner asks for the signals on its ports. A
        // child whose inliner declines becomes an instance instead, and in a wrapper every child
        // is an instance.
        for (IModule child : children) {
            if (wrapper || !writeInline(child)) {
                instances.put(child, getComponentName(child));
            }
        }
        for (Map.Entry<IModule, String> entry : instances.entrySet()) {
            // An instance label may not repeat the name of its component.
            if (entry.getValue().equalsIgnoreCase(labels.get(entry.getKey()))) {
                // Compared ignoring case, as VHDL identifiers are: component "fifo" with label
                // "FIFO" becomes "fifo_inst", or "fifo_inst_1" if that is taken, since a null
                // owner always gets a fresh name.
                labels.put(entry.getKey(), names.getSafeName(entry.getValue() + "_inst", null));
            }
        }
    }

    /** True when values gives a constant for every output port of child. */
    private static boolean drivesOnlyConstants(IModule child, Map<String, BigInteger> values) {
        // A child with no output ports passes trivially, so it is put among the constants and not
        // instantiated.
        for (PortInfo port : PortInfo.makeList(child)) {
            if (port.getDirection() == IPort.Direction.Output && values.get(port.getName()) == null) {
                return false;
            }
        }
        return true;
    }

    private void buildNets() throws EntityWritingException {
        for (IConnection conn : WriterUtils.nonNull(system.getConnections())) {
            IConnectionPoint start = conn.getStart();
            IConnectionPoint end = conn.getEnd();
            // A missing role on either side is an error here, unlike the port-by-port matching
            // below, which only warns.
            if (PRIMITIVE.equalsIgnoreCase(conn.getType())) {
                // One port of each side, chosen by role.
                String startRole = conn.getValueString(START_ROLE);
                String endRole = conn.getValueString(END_ROLE);
                IPort startPort = findPortByRole(start, startRole);
                IPort endPort = findPortByRole(end, endRole);
                if (startPort == null || endPort == null) {
                    throw new EntityWritingException(String.format(
                        "Cannot connect %s (role %s) to %s (role %s): no port has that role",
                        describe(start), startRole, describe(end), endRole));
                }
                join(childTerminal(start.getModule(), startPort), childTerminal(end.getModule(), endPort));
                continue;
            }
            // Every port of the start joins the port of the end with the same role.
            for (IPort startPort : WriterUtils.nonNull(start.getPorts())) {
                // Each start port is looked up on the end separately, so one connection can join
                // many port pairs.
                IPort endPort = findMatchingPort(startPort, end);
                if (endPort != null) {
                    join(childTerminal(start.getModule(), startPort), childTerminal(end.getModule(), endPort));
                } else if (!"clock".equals(end.getType())) {
                    // A clock end may take only some of the start's signals (a clock without reset).
                    warn(String.format("Unable to connect %s -> %s: no port with role %s",
                                       describe(start), describe(end), startPort.getRole()));
                }
            }
        }
        for (Map.Entry<IConnectionPoint, IConnectionPoint> entry :
                 system.getBorderConnectionPointMap().entrySet()) {
            IConnectionPoint inner = entry.getKey();
            IConnectionPoint outer = entry.getValue();
            if (outer == null) {
                // Not exported.
                continue;
            }
            for (IPort innerPort : WriterUtils.nonNull(inner.getPorts())) {
                // When inner and outer are the same object, each port stands for itself and no
                // matching is done.
                IPort outerPort = inner == outer ? innerPort : findMatchingPort(innerPort, outer);
                if (outerPort == null) {
                    throw new EntityWritingException(String.format(
                        "Port %s of %s has no counterpart in %s of %s", innerPort.getName(),
                        describe(inner), outer.getName(), name));
                }
                // A missing counterpart above is an error, whereas an unmatched port in an
                // ordinary connection only gives a warning.
                join(childTerminal(inner.getModule(), innerPort), entityTerminal(outerPort));
            }
        }
    }

    /**
     * Returns the first port with the role; a null role matches nothing, which makes the caller
     * throw.
     */
    private static IPort findPortByRole(IConnectionPoint cp, String role) {
        for (IPort port : WriterUtils.nonNull(cp.getPorts())) {
            if (role != null && role.equals(port.getRole())) {
                return port;
            }
        }
        return null;
    }

    /**
     * The port of far that corresponds to port: the only one with its role, else the one with its
     * name; null when there is none.
     */
    private static IPort findMatchingPort(IPort port, IConnectionPoint far) {
        // Roles are tried first, so ports with different names can connect, e.g. "dout" with role
        // "data" to "din" with role "data". If no candidate or several share the role, an exact
        // name match decides.
        List<IPort> sameRole = new ArrayList<>();
        for (IPort candidate : WriterUtils.nonNull(far.getPorts())) {
            if (port.getRole() != null && port.getRole().equals(candidate.getRole())) {
                sameRole.add(candidate);
            }
        }
        if (sameRole.size() == 1) {
            return sameRole.get(0);
        }
        for (IPort candidate : WriterUtils.nonNull(far.getPorts())) {
            if (candidate.getName().equals(port.getName())) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Gives one Terminal per child and port name, creating it on first use, so a port reached
     * twice lands on one net.
     */
    private Terminal childTerminal(IModule child, IPort port) {
        Map<String, Terminal> terminals = childTerminals.get(child);
        if (terminals == null) {
            terminals = new LinkedHashMap<>();
            childTerminals.put(child, terminals);
        }
        Terminal terminal = terminals.get(port.getName());
        if (terminal == null) {
            terminal = new Terminal(child, port);
            terminals.put(port.getName(), terminal);
        }
        return terminal;
    }

    /**
     * Entity terminals have a null child, which is how Net.resolve tells them from the ports of
     * children.
     */
    private Terminal entityTerminal(IPort port) {
        Terminal terminal = entityTerminals.get(port.getName());
        if (terminal == null) {
            terminal = new Terminal(null, port);
            entityTerminals.put(port.getName(), terminal);
        }
        return terminal;
    }

    /** Puts a and b on one net, merging their nets. */
    private void join(Terminal a, Terminal b) {
        // When neither terminal is on a net, a new net takes a, and the branch below then adds b
        // to it.
        if (a.net == null && b.net == null) {
            Net net = new Net();
            nets.add(net);
            net.add(a);
        }
        if (a.net == null) {
            b.net.add(a);
        } else if (b.net == null) {
            a.net.add(b);
        } else if (a.net != b.net) {
            // Different nets are merged: b's whole net moves into a's, add points each moved
            // terminal at a's net, and the emptied net leaves the set. Terminals already sharing a
            // net need nothing.
            Net gone = b.net;
            for (Terminal t : gone.terminals) {
                a.net.add(t);
            }
            nets.remove(gone);
        }
    }

    // ----------------------------------------------------------------------
    // Children
    // ----------------------------------------------------------------------

    /** Lets child write itself inline; false when it has no inliner or the inliner declines. */
    private boolean writeInline(IModule child) throws EntityWritingException {
        IModuleGenerateInline inliner = child.getExtension(IModuleGenerateInline.class);
        if (inliner == null) {
            return false;
        }
        // The inliner writes to a private buffer, so the text of an inliner that declines is
        // thrown away.
        StringWriter text = new StringWriter();
        PrintWriter pw = new PrintWriter(text);
        boolean done;
        try {
            done = inliner.writeInlineHDL(pw, tool.getLanguage(), new InlineHelper(child));
        } catch (RuntimeException e) {
            // Runtime failures become EntityWritingException, carrying the child's name.
            throw new EntityWritingException("Cannot write " + child.getName() + " inline: " + e, e);
        }
        pw.flush();
        if (done) {
            inlined.put(child, text.toString());
        }
        return done;
    }

    /** Name of the entity to instantiate for child, from the callbacks or IGetFixedHdlName. */
    private String getComponentName(IModule child) throws EntityWritingException {
        String componentName = null;
        if (link != null) {
            // The callbacks are asked first. IGetFixedHdlName is the fallback when link is null or
            // gives no name, and a child with neither cannot be written.
            IGenerateCallbacks.IInstantiationInfo info = link.triggerChildInstantiation(child, tool.getLanguage());
            componentName = info != null ? info.getChildModuleName() : null;
        }
        if (componentName == null) {
            IGetFixedHdlName fixed = child.getExtension(IGetFixedHdlName.class);
            componentName = fixed != null ? fixed.getFixedHdlName() : null;
        }
        if (componentName == null) {
            throw new EntityWritingException("No HDL entity to instantiate for " + child.getName());
        }
        return componentName;
    }

    /** The services an inlined child gets: the signals on its ports, and new local signals. */
    private final class InlineHelper implements IModuleGenerateInline.WriterHelper {
        private final IModule child;

        InlineHelper(IModule child) {
            this.child = child;
        }

        @Override
        public IModuleGenerateInline.ISignal getSignalForPort(IPort port) {
            Map<String, Terminal> terminals = childTerminals.get(child);
            // Null when the port is null, the child has no connected port, or this port is not
            // connected. A connected port always has a net, because join set it.
            Terminal terminal = port != null && terminals != null ? terminals.get(port.getName()) : null;
            return terminal != null ? terminal.net.getInlineSignal() : null;
        }

        @Override
        public IModuleGenerateInline.ISignal createLocalSignal(String name, VhdlType type, int width,
                                                               String comment) {
            // A null owner gives a fresh identifier on every call, so two requests for "tmp" yield
            // "tmp" and "tmp_1"; vector indices start at 0.
            HdlSignal signal = new HdlSignal(names.getSafeName(name, null), new HDLType(type, width, 0),
                                             EPortPriority.SIGNAL, comment);
            // Kept so that print declares it together with the net signals.
            localSignals.add(signal);
            return signal;
        }
    }

    // ----------------------------------------------------------------------
    // Printing
    // ----------------------------------------------------------------------

    private void print(PrintStream out) {
        // The IEEE library and packages always come first. Includes of the module and of every
        // non-constant child, inlined or not, follow; the sets drop repeats and keep their order.
        Set<String> libraries = new LinkedHashSet<>(Arrays.asList("ieee"));
        Set<String> packages = new LinkedHashSet<>(Arrays.asList("ieee.std_logic_1164.all", "ieee.numeric_std.all"));
        List<IModule> users = new ArrayList<>();
        users.add(module);
        users.addAll(children);
        for (IModule user : users) {
            IModuleVhdlIncludes includes = user.getExtension(IModuleVhdlIncludes.class);
            if (includes != null) {
                libraries.addAll(WriterUtils.nonNull(includes.getRequiredLibraries()));
                packages.addAll(WriterUtils.nonNull(includes.getRequiredPackages()));
            }
        }
        tool.writeHeader(libraries, packages, out);
        tool.writeEntityDeclaration(new ComponentKey(name), module, out);
        tool.startArchitecture(name, out);
        if (tool.needComponentDeclaration()) {
            // Components are declared once per name: two instances of "fifo" give one declaration,
            // built from the first instance's module.
            Set<ComponentKey> declared = new HashSet<>();
            for (Map.Entry<IModule, String> entry : instances.entrySet()) {
                ComponentKey key = new ComponentKey(entry.getValue());
                if (declared.add(key)) {
                    tool.writeComponentDeclaration(key, entry.getKey(), out);
                }
            }
        }
        // A net has a signal only when no port or constant names it, or when it is a constant net
        // read by inline HDL; local signals are declared after these.
        List<HdlSignal> signals = new ArrayList<>();
        for (Net net : nets) {
            if (net.signal != null) {
                signals.add(net.signal);
            }
        }
        signals.addAll(localSignals);
        for (HdlSignal signal : signals) {
            tool.writeSignalDeclaration(signal.getHdlName(), signal.getHdlType(), signal.getComment(), out);
        }
        if (!signals.isEmpty()) {
            out.println();
        }
        // Statements follow in this order: net assignments, inlined text, then instances.
        tool.startBeginBody(module, names, out);
        for (Net net : nets) {
            net.printAssignments(out);
        }
        for (Map.Entry<IModule, String> entry : inlined.entrySet()) {
            tool.writeComment(entry.getKey().getName() + " (inline)", out);
            out.print(entry.getValue());
            out.println();
        }
        // The module's own comment extension takes precedence over a system that supplies
        // comments.
        IModuleSystemComment comments = module.getExtension(IModuleSystemComment.class);
        if (comments == null && system instanceof IModuleSystemComment) {
            comments = (IModuleSystemComment) system;
        }
        for (Map.Entry<IModule, String> entry : instances.entrySet()) {
            final IModule child = entry.getKey();
            if (comments != null) {
                tool.writeComment(comments.getComment(child), out);
            }
            // The port map looks up each child port when it is written; an unconnected port yields
            // null, and the tool decides what to write for it.
            tool.writeInstantiation(child, labels.get(child), entry.getValue(), new ISignalAssignmentMap() {
                @Override
                public HdlSignal getSignalAsssignment(IPort port) {
                    Terminal terminal = childTerminals.get(child) != null
                                        ? childTerminals.get(child).get(port.getName()) : null;
                    return terminal != null ? terminal.net.getPortMapSignal() : null;
                }
            }, out);
        }
        tool.endArchitecture(name, out);
    }

    /**
     * Assigns rhs (of type rhsType) to lhs (of type lhsType); in VHDL a std_logic side and a
     * one-bit vector side are joined through the vector's bit.
     */
    private void printAssignment(String lhs, HDLType lhsType, String rhs, HDLType rhsType, PrintStream out) {
        if (tool.getLanguage() == FileType.VHDL) {
            // Only VHDL needs the bit select: a std_logic lhs fed from a one-bit vector with lower
            // bound 3 reads "rhs(3)". Every other type pair is assigned unchanged.
            if (lhsType.getVHDLType() == VhdlType.STD_LOGIC && rhsType.isThinVector()) {
                rhs += "(" + rhsType.getLowerBound() + ")";
            } else if (rhsType.getVHDLType() == VhdlType.STD_LOGIC && lhsType.isThinVector()) {
                lhs += "(" + lhsType.getLowerBound() + ")";
            }
        }
        tool.writeSignalConstantAssignment(lhs, rhs, out);
    }

    private void warn(String text) {
        // Without a logger, warnings are dropped.
        if (logger != null) {
            MessageImpl message = new MessageImpl();
            message.setLevel(EMessageLevel.Warning);
            message.setProblemDescription(text);
            message.setObject(module);
            message.setObjectName(name);
            logger.receiveMessage(message);
        }
    }

    private static String describe(IConnectionPoint cp) {
        // Text such as "u1.din", used in messages.
        return cp.getModule().getName() + "." + cp.getName();
    }

    private static String describe(Terminal terminal) {
        // Also the base of generated signal names: "u1.dout" legalises to "u1_dout". An entity
        // port gives just its port name.
        return (terminal.child != null ? terminal.child.getName() + "." : "") + terminal.port.getName();
    }

    // ----------------------------------------------------------------------
    // Nets
    // ----------------------------------------------------------------------

    /** One port of a child, or (child null) of the entity being written. */
    private static final class Terminal {
        /**
         * Null for a port of the entity being written.
         */
        final IModule child;
        final IPort port;
        /**
         * Set only by Net.add, so it always points at the net that lists the terminal.
         */
        Net net;

        Terminal(IModule child, IPort port) {
            this.child = child;
            this.port = port;
        }
    }

    /** Ports that are connected together, and the node that names them. */
    private final class Net {
        final List<Terminal> terminals = new ArrayList<>();
        /** The node that names the net. */
        IHdlNode node;
        /** Declared internal signal, or null. */
        HdlSignal signal;
        /** Value of a constant net. */
        BigInteger constant;
        /** The signal a constant net needs when inline HDL reads it. */
        HdlSignal constantSignal;
        /**
         * Outputs of the entity on this net. Inside the architecture they are sinks, so they never
         * count as drivers.
         */
        final List<Terminal> entityOutputs = new ArrayList<>();

        void add(Terminal terminal) {
            terminals.add(terminal);
            terminal.net = this;
        }

        /** Finds the driver and picks the node that names the net. */
        void resolve() throws EntityWritingException {
            List<Terminal> drivers = new ArrayList<>();
            Terminal entityPort = null;
            Terminal other = null;
            boolean read = false;
            // Entity inputs and child outputs drive the net. Entity outputs are sinks. Other
            // entity ports, such as inout, can name the net without driving it, and child inputs
            // and other child ports read it.
            for (Terminal t : terminals) {
                IPort.Direction direction = t.port.getDirection();
                if (t.child == null) {
                    if (direction == IPort.Direction.Output) {
                        entityOutputs.add(t);
                    } else {
                        if (direction == IPort.Direction.Input) {
                            drivers.add(t);
                        }
                        if (entityPort == null) {
                            entityPort = t;
                        }
                    }
                } else if (direction == IPort.Direction.Output) {
                    drivers.add(t);
                } else {
                    read = true;
                    if (other == null) {
                        other = t;
                    }
                }
            }
            // One net may have only one driver: two child outputs joined together raise an error
            // that lists both, e.g. "u1.q, u2.q".
            if (drivers.size() > 1) {
                StringBuilder sb = new StringBuilder();
                for (Terminal driver : drivers) {
                    sb.append(sb.length() > 0 ? ", " : "").append(describe(driver));
                }
                throw new EntityWritingException("Several outputs drive one signal: " + sb);
            }
            // Without a driver, the fallback order is an entity port that is not an output, then
            // the first reader, then the first terminal (a net of entity outputs only). The chosen
            // port's evaluated width gives the type of the net.
            Terminal driver = !drivers.isEmpty() ? drivers.get(0)
                            : entityPort != null ? entityPort : other != null ? other : terminals.get(0);
            HDLType type = HDLType.extractTypeFromPort(driver.port, false);

            List<IHdlNode> candidates = new ArrayList<>();
            // A driver that is a constant child adds a constant candidate. constantSignal is
            // prepared here but only declared if inline HDL reads the net.
            Map<String, BigInteger> values = driver.child != null ? constants.get(driver.child) : null;
            if (values != null) {
                constant = values.get(driver.port.getName());
                constantSignal = new HdlSignal(names.getSafeName(describe(driver), this), type,
                                               EPortPriority.SIGNAL, null);
                candidates.add(ConstantHDLPort.create(
                    tool.getConstantValue(constant, type.getVHDLType(), type.getWidth()), type, constantSignal));
            }
            if (entityPort != null) {
                candidates.add(new HdlSignal(entityPort.port.getName(),
                                             HDLType.extractTypeFromPort(entityPort.port, false),
                                             EPortPriority.PORT, null));
            }
            // An output of the entity can name the net when nothing reads it or the language lets
            // outputs be read.
            if (!entityOutputs.isEmpty() && (tool.canReadFromOutputs() || (!read && entityOutputs.size() == 1))) {
                // Example: when the tool cannot read outputs and a child reads output "q", no
                // output candidate is added, so an internal signal names the net and q is assigned
                // from it.
                Terminal output = entityOutputs.get(0);
                candidates.add(new HdlSignal(output.port.getName(), HDLType.extractTypeFromPort(output.port, false),
                                             EPortPriority.PORT, null));
            }
            for (IHdlNode candidate : candidates) {
                // The comparison is strict, so the highest priority wins and the first of equal
                // candidates is kept: a constant beats both port kinds, and the entity's own port
                // beats an output.
                if (node == null || candidate.getPriority().compareTo(node.getPriority()) > 0) {
                    node = candidate;
                }
            }
            if (node == null) {
                // No constant or port can name the net, so a new internal signal named after the
                // driver does.
                signal = new HdlSignal(names.getSafeName(describe(driver), this), type, EPortPriority.SIGNAL, null);
                node = signal;
            }
        }

        /** The node as it appears in a port map: a signal, a port, or a literal. */
        HdlSignal getPortMapSignal() {
            if (node instanceof HdlSignal) {
                return (HdlSignal) node;
            }
            // A constant node is copied into an HdlSignal whose name is its literal, so the port
            // map writes the value directly.
            return new HdlSignal(node.getHdlName(), node.getHdlType(), node.getPriority(), node.getComment());
        }

        /** The signal inline HDL uses; a constant net gets its signal declared for it. */
        HdlSignal getInlineSignal() {
            if (node instanceof HdlSignal) {
                return (HdlSignal) node;
            }
            // Setting signal makes print declare constantSignal and printAssignments drive it with
            // the literal. This works because writeInline calls it during prepare, before print.
            signal = constantSignal;
            return new HdlSignal(node.getHdlNameForInline(), node.getHdlType(), EPortPriority.SIGNAL, null);
        }

        /** Drives the entity outputs that do not name the net, and the signal of a constant. */
        void printAssignments(PrintStream out) {
            // On a constant net, signal is non-null only after getInlineSignal.
            if (constant != null && signal != null) {
                HDLType type = signal.getHdlType();
                tool.writeSignalConstantAssignment(signal.getHdlName(),
                    tool.getConstantValue(constant, type.getVHDLType(), type.getWidth()), out);
            }
            for (Terminal output : entityOutputs) {
                String outName = output.port.getName();
                // The output that names the net is driven through the port map and needs no
                // assignment.
                if (outName.equals(node.getHdlName())) {
                    continue;
                }
                HDLType outType = HDLType.extractTypeFromPort(output.port, false);
                // A constant is written as a literal sized to each output's own type, rather than
                // copied from the node.
                if (constant != null) {
                    tool.writeSignalConstantAssignment(outName,
                        tool.getConstantValue(constant, outType.getVHDLType(), outType.getWidth()), out);
                } else {
                    printAssignment(outName, outType, node.getHdlName(), node.getHdlType(), out);
                }
            }
        }
    }
}
