/*
 * Builds a small module system named top in memory, runs EntityHDLWriter on it and checks the
 * generated text with regular expressions. child() makes modules with an input d and an output q,
 * connect() wires one module's q to another's d, and export() maps a child's point onto a point of
 * top itself. Callbacks records each file the writer opens and each child it asks to instantiate,
 * so the tests can check what was and was not produced. JUnit 4 creates a new test object for each
 * test method, so each test starts with an empty top and an empty link.
 */
package com.torrazo.hdlwriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.etcprivate.IModuleGenerateInline;
import com.torrazo.entityinterfaces.etcprivate.IModuleGetDirectConstants;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets.EFilesetPurpose;
import com.torrazo.etc.genericentity.ConnectionImpl;
import com.torrazo.etc.genericentity.ConnectionPointImpl;
import com.torrazo.etc.genericentity.ElementClassImpl;
import com.torrazo.etc.genericentity.ModuleImpl;
import com.torrazo.etc.genericentity.ModuleSystemImpl;
import com.torrazo.etc.genericentity.Mutable.IMutableParameterStatics;
import com.torrazo.etc.genericentity.PortImpl;
import com.torrazo.etc.genericentity.parameters.ParameterStaticsFactorySingleton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * EntityHDLWriter on a small system "top" of child modules: children written inline and constants,
 * the variation wrapper of a child, and two outputs driving one input.
 */
public class EntityHDLWriterTest {

    /** Generate callbacks that keep the files in memory and name child entities top_NAME. */
    private static final class Callbacks implements IGenerateCallbacks {
        /**
         * Keyed by leaf name in insertion order; a second write under the same name replaces the
         * earlier stream, while my_var.vhd and my_var.v are kept as separate entries.
         */
        final Map<String, ByteArrayOutputStream> files = new LinkedHashMap<>();
        final Map<String, FileType> types = new LinkedHashMap<>();
        final List<String> children = new ArrayList<>();

        @Override
        public OutputStream getOutputStream(String leafName, FileType type, FileCategory category) {
            // The writer is expected to ask only for FILESET files; any other category fails the
            // test at once.
            assertEquals(FileCategory.FILESET, category);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            files.put(leafName, out);
            types.put(leafName, type);
            return out;
        }

        @Override
        public void registerFiles(Collection<File> files) {
        }

        @Override
        public void registerName(String hdlName, String instName, File file, int line) {
        }

        /**
         * Records each child the writer instantiates and names it top_NAME, which is the name the
         * assertions look for, such as "component top_b" and "top_a #(".
         */
        @Override
        public IInstantiationInfo triggerChildInstantiation(IModule module, FileType language) {
            children.add(module.getName());
            final String name = "top_" + module.getName();
            return new IInstantiationInfo() {
                @Override
                public String getChildModuleName() {
                    return name;
                }
            };
        }

        /**
         * Fails with the list of known file names when the file was never opened, otherwise
         * decodes the bytes as UTF-8.
         */
        String file(String name) {
            assertTrue(files.keySet().toString(), files.containsKey(name));
            return new String(files.get(name).toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private final Callbacks link = new Callbacks();
    private final ModuleSystemImpl top = new ModuleSystemImpl();

    public EntityHDLWriterTest() {
        top.setName("top");
        top.setElementClass(elementClass("top"));
    }

    private static ElementClassImpl<IModule> elementClass(String name) {
        // The tests never create modules through an element class, so a writer that called
        // newInstance would fail with UnsupportedOperationException.
        ElementClassImpl<IModule> ec = new ElementClassImpl<IModule>() {
            @Override
            public IModule newInstance() {
                throw new UnsupportedOperationException();
            }
        };
        ec.setName(name);
        return ec;
    }

    /** A child with input d (port NAME_d) and output q (port q), WIDTH bits; generic WIDTH. */
    private ModuleImpl child(String name, int width) throws Exception {
        // Each child gets its own element class with a WIDTH parameter whose default is "1"; the
        // value string then sets the real width, so child("a", 8) ends up with WIDTH 8, which the
        // variation test expects as "WIDTH : integer := 8".
        ElementClassImpl<IModule> ec = elementClass("block");
        IMutableParameterStatics<Integer> widthParam =
            ParameterStaticsFactorySingleton.createParameter(Integer.class, "WIDTH", "Width", "1");
        ec.addParameterStatic(widthParam);
        ModuleImpl module = new ModuleImpl();
        module.setName(name);
        module.setElementClass(ec);
        module.addParameter(widthParam.createParameterDescriptor());
        module.setValueString("WIDTH", Integer.toString(width));
        // The input port is named NAME_d, so the inputs of different children have different names
        // (a_d, b_d); the output port is q for all of them, and only q is marked as a start point.
        point(module, "d", false, name + "_d", IPort.Direction.Input, width);
        point(module, "q", true, "q", IPort.Direction.Output, width);
        top.addModule(module);
        return module;
    }

    private static ConnectionPointImpl point(ModuleImpl module, String name, boolean start, String portName,
                                             IPort.Direction direction, int width) {
        ConnectionPointImpl cp = new ConnectionPointImpl();
        cp.setName(name);
        // Uses the same type as the connections built in connect(), so both ends of a connection
        // carry the type "conduit".
        cp.setType("conduit");
        cp.setIsStart(start);
        cp.setModule(module);
        PortImpl port = new PortImpl();
        port.setName(portName);
        port.setRole("data");
        port.setDirection(direction);
        port.setWidth(width);
        port.setVhdlType(IPort.VhdlType.STD_LOGIC_VECTOR);
        port.setConnectionPoint(cp);
        cp.addPort(port);
        module.addConnectionPoint(cp);
        return cp;
    }

    private static IConnectionPoint find(IModule module, String name) {
        for (IConnectionPoint cp : module.getConnectionPoints()) {
            if (cp.getName().equals(name)) {
                return cp;
            }
        }
        // A name that is not found fails the test with that name rather than returning null.
        throw new AssertionError(name);
    }

    /**
     * Always joins from's q to to's d; calling it twice with the same target is how the refusal
     * test gets two drivers onto one input.
     */
    private void connect(IModule from, IModule to) {
        ConnectionImpl conn = new ConnectionImpl();
        conn.setType("conduit");
        conn.setStart(find(from, "q"));
        conn.setEnd(find(to, "d"));
        top.addConnection(conn);
    }

    private void export(IModule child, String cpName, String portName, IPort.Direction direction, int width) {
        // Adds a point of the same name to top and maps the child's point onto it; the start flag
        // follows the direction, so an exported output is a start point and an exported input is
        // not.
        top.addExternalConnectionPointMap(find(child, cpName),
                                          point(top, cpName, direction == IPort.Direction.Output,
                                                portName, direction, width));
    }

    private static void assertMatches(String regex, String text) {
        // (?s) lets the dot match line breaks, and the surrounding .* turn the full match into a
        // search anywhere in the text; the failure message shows the whole text.
        assertTrue(regex + " in\n" + text, text.matches("(?s).*" + regex + ".*"));
    }

    @Test
    public void inlineChildrenAndConstantsAreWrittenWithoutInstances() throws Exception {
        // k (a constant 5) drives g, written inline, and b; g drives the entity's output.
        ModuleImpl k = new ModuleImpl();
        k.setName("k");
        // Width 4 and the constant 5 below give the literal "0101" (the bits 0, 1, 0, 1 of 5) that
        // the assertions expect.
        k.setElementClass(elementClass("@constant"));
        point(k, "q", true, "q", IPort.Direction.Output, 4);
        k.addExtension(IModuleGetDirectConstants.class, new IModuleGetDirectConstants() {
            @Override
            public Map<String, BigInteger> getDirectConstants() {
                return Collections.singletonMap("q", BigInteger.valueOf(5));
            }
        });
        top.addModule(k);
        final ModuleImpl g = child("g", 4);
        // The inline writer looks up the signals for g's d and q, declares a local 4-bit signal
        // g_t with the comment "inverted", and writes the inversion through it; the assertions
        // below find this text in the entity body.
        g.addExtension(IModuleGenerateInline.class, new IModuleGenerateInline() {
            @Override
            public boolean writeInlineHDL(PrintWriter ps, FileType language, WriterHelper helper) {
                ISignal d = helper.getSignalForPort(find(g, "d").getPorts().iterator().next());
                ISignal q = helper.getSignalForPort(find(g, "q").getPorts().iterator().next());
                ISignal t = helper.createLocalSignal("g_t", IPort.VhdlType.STD_LOGIC_VECTOR, 4, "inverted");
                ps.println(t.getName() + " <= not " + d.getName() + ";");
                ps.println(q.getName() + " <= " + t.getName() + ";");
                return true;
            }
        });
        ModuleImpl b = child("b", 4);
        connect(k, g);
        connect(k, b);
        export(g, "q", "dout", IPort.Direction.Output, 4);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // This overload takes an output stream and writes the entity into out, which is why no
        // file is expected in the callbacks afterwards.
        EntityHDLWriter.writeHDL("top", EFilesetPurpose.SYNTH_VHDL, top, top, link, null, out);

        assertTrue(link.files.isEmpty());
        // Only b gets an instance: g is written inline and k as a constant, so neither reaches
        // triggerChildInstantiation.
        assertEquals(Collections.singletonList("b"), link.children);
        String vhdl = new String(out.toByteArray(), StandardCharsets.UTF_8);
        // The inlined module reads the constant through a signal; the instance gets the literal.
        assertMatches("signal k_q\\s*: std_logic_vector\\(3 downto 0\\);", vhdl);
        assertMatches("signal g_t\\s*: std_logic_vector\\(3 downto 0\\); -- inverted", vhdl);
        assertMatches("k_q <= \"0101\";", vhdl);
        assertMatches("g_t <= not k_q;\\s+dout <= g_t;", vhdl);
        assertMatches("b : component top_b", vhdl);
        // b's input is mapped straight to the constant's literal, while the inlined g reads it
        // through the signal k_q.
        assertMatches("b_d\\s+=> \"0101\"", vhdl);
        assertFalse(vhdl, vhdl.contains("component top_g"));
        assertFalse(vhdl, vhdl.contains("component top_k"));
    }

    @Test
    public void writeVariationWrapsTheChildInVhdlOrVerilog() throws Exception {
        ModuleImpl a = child("a", 8);

        // With SYNTH_VHDL the wrapper goes through getOutputStream under the leaf name my_var.vhd.
        EntityHDLWriter.writeVariation("my_var", a, new EntityHdlOptions(EFilesetPurpose.SYNTH_VHDL), link, null, null);
        String vhdl = link.file("my_var.vhd");
        assertMatches("entity my_var is\\s+generic \\(\\s+WIDTH : integer := 8\\s+\\);", vhdl);
        assertMatches("a_d\\s+: in\\s+std_logic_vector\\(7 downto 0\\)", vhdl);
        assertMatches("q\\s+: out\\s+std_logic_vector\\(7 downto 0\\)", vhdl);
        assertMatches("a : component top_a\\s+generic map \\(\\s+WIDTH => 8", vhdl);
        assertMatches("a_d\\s+=> a_d", vhdl);

        // The same link is reused, so the Verilog wrapper is stored next to the VHDL one under
        // my_var.v with the file type VERILOG.
        EntityHDLWriter.writeVariation("my_var", a, new EntityHdlOptions(EFilesetPurpose.SYNTH_VERILOG), link, null, null);
        assertEquals(FileType.VERILOG, link.types.get("my_var.v"));
        String verilog = link.file("my_var.v");
        assertMatches("module my_var\\s+#\\(\\s+parameter WIDTH = 8\\s+\\)", verilog);
        assertMatches("input wire \\[7:0\\] a_d,", verilog);
        assertMatches("output wire \\[7:0\\] q\\s+\\);", verilog);
        assertMatches("top_a #\\(\\s+\\.WIDTH\\(8\\)\\s+\\) a \\(", verilog);
        assertMatches("\\.a_d\\(a_d\\)", verilog);
        assertMatches("\\.q\\(q\\)", verilog);
        assertMatches("endmodule", verilog);
    }

    @Test
    public void twoOutputsDrivingOneInputAreRefused() throws Exception {
        ModuleImpl a = child("a", 8);
        ModuleImpl b = child("b", 8);
        connect(a, b);
        // b's input d now has two drivers, a.q and c.q.
        connect(child("c", 8), b);
        try {
            EntityHDLWriter.writeHDL("top", EFilesetPurpose.SYNTH_VHDL, top, top, link, null);
            fail("written");
        } catch (EntityWritingException e) {
            // The message must name both driving points, a.q and c.q.
            assertMatches("a\\.q", e.getMessage());
            assertMatches("c\\.q", e.getMessage());
        }
        // No file was opened before the error was raised.
        assertTrue(link.files.isEmpty());
    }
}
