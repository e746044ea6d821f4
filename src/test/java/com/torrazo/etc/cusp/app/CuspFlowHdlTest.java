package com.torrazo.etc.cusp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.etc.cusp.entity.CuspFactory;
import com.torrazo.etc.cusp.entity.CuspModule;
import com.torrazo.etc.cusp.flowstate.CuspFlowState;
import com.torrazo.etc.cusp.synth.SynthFlow;
import com.torrazo.etc.cusp.synth.output.c.CycleAccurateC;
import com.torrazo.etc.cusp.synth.output.c.FileCopier;
import com.torrazo.etc.cusp.synth.output.c.SystemCHelper;
import com.torrazo.etc.cusp.synth.output.c.SystemCWrapper;
import com.torrazo.etc.cusp.synth.output.movs.TtaModule;
import com.torrazo.etc.tta.Flow;
import com.torrazo.librarianinterfaces.ICatalogCard;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The HDL generation behind the licence check, which no run gets past: the stages CuspFlowInternal
 * runs after the check (the SystemC wrappers, synthesis to a transport-triggered machine, the
 * machine's VHDL written by the HDL writer and its cycle-accurate SystemC model) driven for the
 * adder example from its analysed CDFG, and the modulo scheduling of the loop example's counted loop.
 */
public class CuspFlowHdlTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final ByteArrayOutputStream messages = new ByteArrayOutputStream();

    private static String read(File file) throws IOException
    {
        return new String(Files.readAllBytes(file.toPath()), Charset.forName("UTF-8"));
    }

    private static void assertMatches(String regex, String text)
    {
        assertTrue(regex, Pattern.compile(regex).matcher(text).find());
    }

    /**
     * Runs the stages before and after the licence check for the example's one module and returns
     * the report folder.
     */
    private File generate(String example, String name, Map<String, String> extraProperties) throws Exception
    {
        File source = new File(example).getAbsoluteFile();
        FlowLogger logger = new FlowLogger(new PrintStream(messages, true));
        Collection<ICatalogCard> cards = new CuspFactory().analyseFile(source, logger);
        assertEquals(1, cards.size());
        CuspModule module = (CuspModule) cards.iterator().next().getObject(IElementClass.class).newInstance();
        DeviceFamily family = DeviceFamily.getFamilyByName("stratix ii");
        module.setDeviceFamily(family);

        File report = tmp.newFolder();
        GenerateCallbacks link = new GenerateCallbacks(name, new File(report, "hdl"), report, false);
        Map<String, String> properties = new HashMap<String, String>(extraProperties);
        properties.put("com.torrazo.etc.tta.family", family.getName());

        // the stages before the check, as CuspFlowInternal.runFlow runs them (no entities: the
        // flow returns before the check)
        CuspFlowInternal flow = new CuspFlowInternal();
        flow.runTestFlow(source, module, name, logger, link, properties,
                         CuspFlowInternal.ANAL & ~CuspFlowInternal.DO_ENTITIES, null);

        // the stages after the check, in the flow state runFlow keeps
        CuspFlowState.pushState();
        try {
            CuspFlowState.setLogger(logger, null, EMessageLevel.Info);
            CuspProperties.resetToDefault();
            CuspProperties.applyProperties(properties);
            CuspFlowState.setModule(module);
            CuspFlowState.setFuList(flow.cdfg.getSymbolTable().getFUList());
            OutputStreamFactory osf = new OutputStreamFactory(link);

            Writer writer = osf.getReportWriter(name + ".sysc_wrapper.cpp");
            SystemCWrapper.output(writer, module);
            writer.close();
            writer = osf.getReportWriter(name + ".wrapper.cpp");
            FileCopier.copyWithReplace(new PrintWriter(writer), CycleAccurateC.class, "systemc_wrapper.cpp",
                                       Collections.singletonMap("#MODNAME", name));
            writer.close();

            TtaModule machine = new SynthFlow().runFlow(flow.cdfg, name, source, osf, false);
            assertTrue(new Flow().buildForCusp(osf, machine, name, SystemCHelper.makeGenericMap(module, null),
                                               Collections.<File>emptyList(), module));
        } finally {
            CuspFlowState.popState();
        }
        return report;
    }

    @Test
    public void adderMachineVhdl() throws Exception
    {
        File report = generate("examples/add.cpp", "add", Collections.<String, String>emptyMap());
        String vhdl = read(new File(report, "hdl/add.vhd"));
        // the module's entity: its clock and reset, and a port per sc_in and sc_out
        assertMatches("entity add is\\s+port \\(\\s+clock\\s+: in\\s+std_logic", vhdl);
        assertMatches("\\ba\\s+: in\\s+std_logic_vector\\(31 downto 0\\)", vhdl);
        assertMatches("\\bsum\\s+: out\\s+std_logic_vector\\(31 downto 0\\)", vhdl);
        // the machine: a program counter with its decoder, the ports' units and the adder of a + b
        assertMatches("pc : component alt_cusp90_pc", vhdl);
        assertMatches("pc_decoder : process \\(clock, reset\\)", vhdl);
        assertMatches("a_1 : component alt_cusp90_gpi", vhdl);
        assertMatches("sum_1 : component alt_cusp90_gpo", vhdl);
        assertMatches(": component alt_cusp90_au\\s+generic map \\(\\s+WIDTH\\s+=> 32", vhdl);
        assertMatches("gpo\\s+=> sum", vhdl);

        assertMatches("entity add_tb is", read(new File(report, "hdl/add_tb.vhd")));
        assertTrue(read(new File(report, "add.wrapper.cpp")).contains("#include \"add.sysc_wrapper.cpp\""));
        assertTrue(read(new File(report, "add.sysc_wrapper.cpp")).contains("SC_MODULE(add_wrapper)"));
        // the cycle-accurate model that the module's simulation extension hands out
        String model = read(new File(report, "add.csim_cycle.cpp"));
        assertTrue(model, model.startsWith("// add.csim_cycle.cpp\n"));
        assertTrue(model, model.contains("SC_MODULE(add_ccycle)\n{\npublic:\n    sc_in<sc_uint<32> > a;\n"));
        assertTrue(model, model.contains("    sc_out<sc_uint<32> > sum;\n"));
        // the report closes every table it opens, the heading table of each section too
        String html = read(new File(report, "add.report.html"));
        assertEquals(html.split("<table", -1).length, html.split("</table>", -1).length);
    }

    @Test
    public void adderWrapperWithTheResetOnAPointOfItsOwn() throws Exception
    {
        // with the clock and the reset on points of their own, the wrapper's thread takes the reset
        // from the point associated with the clock and holds it until the first edge
        File source = new File("examples/add.cpp").getAbsoluteFile();
        FlowLogger logger = new FlowLogger(new PrintStream(messages, true));
        CuspModule module = (CuspModule) new CuspFactory().analyseFile(source, logger).iterator().next()
            .getObject(IElementClass.class).newInstance();
        new CuspFlowInternal().runTestFlow(source, module, "add", logger,
                                           new GenerateCallbacks("add", tmp.newFolder(), tmp.newFolder(), false),
                                           Collections.singletonMap("com.torrazo.etc.cusp.app.Main.splitClockReset", "yes"),
                                           CuspFlowInternal.ANAL & ~CuspFlowInternal.DO_ENTITIES, null);
        CuspFlowState.prepareForRegtest();
        StringWriter wrapper = new StringWriter();
        SystemCWrapper.output(wrapper, module);
        assertMatches("void behaviour_clock_reset\\(\\)\\s+\\{\\s+reset = true;\\s+a = 0;\\s+b = 0;\\s+//", wrapper.toString());
    }

    @Test
    public void loopModuloScheduledByTheIlpScheduler() throws Exception
    {
        // the file's pragmas, given again: the flow state of the stages after the check starts
        // from the defaults
        Map<String, String> pragmas = new HashMap<String, String>();
        pragmas.put("com.torrazo.etc.cusp.synth.SynthFlow.doModuloScheduling", "yes");
        pragmas.put("com.torrazo.etc.cusp.synth.SynthFlow.defaultModuloSchedulerIsILP", "yes");
        File report = generate("examples/loop.cpp", "acc", pragmas);
        assertTrue(messages.toString().contains("Schedule found, now optimising the schedule."));
        assertTrue(read(new File(report, "acc.report.html")).contains("Linear schedule of modulo scheduled loop"));
        assertMatches("entity acc is", read(new File(report, "hdl/acc.vhd")));
    }

    @Test
    public void loopTwoCyclesApartGetsNoExtraIncrement() throws Exception
    {
        // the loop example asking for an iteration every two cycles: its exit branch issues within
        // the first two cycles, so no copy of the increment goes between the loop's
        // initialisation (block_1) and its prolog
        File source = tmp.newFile("loop2.cpp");
        Files.write(source.toPath(), read(new File("examples/loop.cpp"))
                    .replace("loop_mod_target(\"1\")", "loop_mod_target(\"2\")").getBytes("UTF-8"));
        Map<String, String> pragmas = new HashMap<String, String>();
        pragmas.put("com.torrazo.etc.cusp.synth.SynthFlow.doModuloScheduling", "yes");
        pragmas.put("com.torrazo.etc.cusp.synth.SynthFlow.defaultModuloSchedulerIsILP", "yes");
        File report = generate(source.getPath(), "acc", pragmas);
        assertMatches("(?m)^block_1:\\n(?: .*\\n)*block_2_pre:", read(new File(report, "dump/acc.asm")));
    }

    @Test
    public void muxOfAPortAlsoReadByAnotherThread() throws Exception
    {
        // x takes a and b in one thread and a is read in a second thread too; with one input per
        // mux each of x's inputs gets a register of its own
        File source = tmp.newFile("two.cpp");
        Files.write(source.toPath(), ("#include <alt_cusp.h>\nSC_MODULE(two)\n{\n"
                    + "    sc_in<int> a;\n    sc_in<int> b;\n    sc_out<int> x;\n    sc_out<int> y;\n"
                    + "    void run() { while (true) { x.write(a.read()); x.write(b.read()); } }\n"
                    + "    void run2() { while (true) { y.write(a.read()); } }\n"
                    + "    SC_CTOR(two) { SC_THREAD(run); SC_THREAD(run2); }\n};\n").getBytes("UTF-8"));
        File report = generate(source.getPath(), "two",
                               Collections.singletonMap("com.torrazo.etc.cusp.synth.reduction.MuxReducer.maxMuxSize", "1"));
        String asm = read(new File(report, "dump/two.asm"));
        assertTrue(asm, asm.contains("x_@regmux_0_0_") && asm.contains("x_@regmux_1_0_"));
    }

    @Test
    public void productReadLaterGetsARegister() throws Exception
    {
        // p is ready a cycle after its multiply starts but is added only after c * d * e, which
        // takes the other multiplier twice: p's product is held in a register of its own
        File source = tmp.newFile("mul.cpp");
        Files.write(source.toPath(), ("#include <alt_cusp.h>\nSC_MODULE(mul)\n{\n"
                    + "    sc_in<int> a;\n    sc_in<int> b;\n    sc_in<int> c;\n    sc_in<int> d;\n    sc_in<int> e;\n"
                    + "    sc_out<int> x;\n"
                    + "    void run() { while (true) { int p = a.read() * b.read(); x.write(p + c.read() * d.read() * e.read()); } }\n"
                    + "    SC_CTOR(mul) { SC_THREAD(run); }\n};\n").getBytes("UTF-8"));
        File report = generate(source.getPath(), "mul", Collections.<String, String>emptyMap());
        String asm = read(new File(report, "dump/mul.asm"));
        assertMatches("-fu \\S+ = alt_reg\\(WIDTH=>64\\)", asm);
        assertMatches("-transport \\S+\\.d <= \\(p_0@\\S+\\.q\\)", asm);
    }
}
