/*
 * End-to-end tests of the build flow on example sources and on small SystemC modules written to a
 * temporary folder. build runs CuspFlow.runFlow with stdout and stderr captured into out and err,
 * in a fresh work folder on each call, and the tests then check the messages and the files under
 * report/<module>/dump. One test drives ScriptWriter directly, and another runs
 * CuspFlowInternal.runTestFlow on a chosen list of passes with its own logger. Each build call
 * replaces work, out and err, so a check refers only to the build just before it.
 */
package com.torrazo.etc.cusp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.etc.cusp.entity.CuspFactory;
import com.torrazo.etc.cusp.entity.CuspModule;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The build job (cusp --file): CuspFlow analyses the source, elaborates the chosen module and runs
 * the flow, which writes its dump files and the Quartus and ModelSim scripts and stops at the
 * licence check before any HDL.
 */
public class CuspFlowBuildTest
{
    /**
     * JUnit makes a new folder for each test and deletes it afterwards; every work folder and
     * source file lives in it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by each build call: the flow's work folder and the text it printed.
     */
    private File work;
    private String out;
    private String err;

    private void build(File source, String entity, Map<String, String> generics) throws IOException
    {
        // A new work folder on every call, so files from an earlier build in the same test cannot
        // satisfy a later check.
        work = tmp.newFolder();
        PrintStream oldOut = System.out;
        PrintStream oldErr = System.err;
        ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();
        ByteArrayOutputStream errBuffer = new ByteArrayOutputStream();
        // Autoflush, so all the text the flow prints is in the buffers when they are read.
        System.setOut(new PrintStream(outBuffer, true));
        System.setErr(new PrintStream(errBuffer, true));
        try {
            // The device family passed here is the one the Quartus script check below looks for.
            new CuspFlow(null).runFlow(source, work, entity, generics, "stratix ii");
        } finally {
            System.setOut(oldOut);
            System.setErr(oldErr);
            out = outBuffer.toString();
            err = errBuffer.toString();
        }
    }

    private File source(String name, String text) throws IOException
    {
        // TemporaryFolder.newFile throws if the name already exists, so each source name may be
        // used once per test.
        File file = tmp.newFile(name);
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
        return file;
    }

    private static String read(File file) throws IOException
    {
        // Dump files are read as UTF-8 text.
        return new String(Files.readAllBytes(file.toPath()), Charset.forName("UTF-8"));
    }

    @Test
    public void buildStopsAtTheLicenceCheckAfterTheDumpsAndScripts() throws IOException
    {
        // The example path is relative to the directory the tests run in.
        build(new File("examples/add.cpp"), null, Collections.<String, String>emptyMap());
        assertTrue(out, out.contains("You don't have a valid license to generate HDL with CusP"));

        // The report folder is named after the module, add.
        File dump = new File(work, "report/add/dump");
        for (String name : new String[] { "add.log", "add.I", "add.params.xsd", "add.anal.cdfg.xml", "cdfg.xsl",
                                          "build_quartus.tcl", "build_msim.do" }) {
            assertTrue(name, new File(dump, name).isFile());
        }
        // The licence message is also written to the log.
        assertTrue(read(new File(dump, "add.log")).contains("You don't have a valid license"));
        // the module's ports, from the function units of its sc_in and sc_out fields
        String cdfg = read(new File(dump, "add.anal.cdfg.xml"));
        assertTrue(cdfg.contains("sc_in") && cdfg.contains("sc_out"));
        // The family given to build appears in the Quartus project command.
        assertTrue(read(new File(dump, "build_quartus.tcl")).contains("project_new -overwrite -family \"stratix ii\" add"));
        // nothing behind the licence check: no HDL
        assertEquals(0, new File(work, "report/add/hdl").list().length);

        // a counted loop in a thread, with loop directives
        build(new File("examples/loop.cpp"), null, Collections.<String, String>emptyMap());
        assertTrue(out, out.contains("You don't have a valid license to generate HDL with CusP"));
        // The module in loop.cpp is acc, so its report is under acc.
        String log = read(new File(work, "report/acc/dump/acc.log"));
        // The log records both attributes set to 1 from the loop directives.
        assertTrue(log.contains("Set attribute ATTR_MOD_SCHED to 1") && log.contains("Set attribute ATTR_MOD_TARGET to 1"));
    }

    @Test
    public void scriptsMakeTheirDumpFolder() throws IOException
    {
        // The dump folder does not exist yet; writeQuartusAndMsim must create it before writing.
        File report = tmp.newFolder();
        File dump = new File(report, "dump");
        new ScriptWriter(tmp.newFolder(), null).writeQuartusAndMsim(dump, "../hdl",
            new GenerateCallbacks("add", new File(report, "hdl"), report, false), "add", "System", null, "stratix ii");
        assertTrue(new File(dump, "build_msim.do").isFile());
        assertTrue(new File(dump, "build_quartus.tcl").isFile());
    }

    @Test
    public void entityAndGenericsChooseAndSetTheModule() throws IOException
    {
        build(new File("examples/two.cpp"), null, Collections.<String, String>emptyMap());
        // With two modules and no entity given, the flow lists the choices on stderr and stops
        // before any report is made.
        assertTrue(err, err.contains("More than one SC_MODULE is available"));
        assertTrue(err, err.contains("  counter") && err.contains("  accumulate"));
        assertFalse(new File(work, "report").exists());

        // A name that matches no module is reported.
        build(new File("examples/two.cpp"), "nosuch", Collections.<String, String>emptyMap());
        assertTrue(err, err.contains("SC_MODULE(nosuch) is not available"));

        // the name matches without case; the report follows the module's own name
        build(new File("examples/two.cpp"), "ACCUMULATE", Collections.<String, String>emptyMap());
        // ACCUMULATE matches the module accumulate, and the report path uses the module's own
        // spelling.
        assertTrue(new File(work, "report/accumulate/dump/build_quartus.tcl").isFile());

        // a generic reaches the constructor the flow elaborates
        build(new File("examples/param.cpp"), null, Collections.singletonMap("factor", "5"));
        // The generic factor = 5 is written into the generated source as the value of FACTOR.
        assertTrue(read(new File(work, "report/scale/dump/scale.lang.cpp")).contains("ALT_ASSIGN(FACTOR, (ALT_CDFG_SINT<32>)LL(5))"));

        // A source without any SC_MODULE.
        File plain = tmp.newFile("plain.cpp");
        FileWriter writer = new FileWriter(plain);
        writer.write("int main() { return 0; }\n");
        writer.close();
        build(plain, null, Collections.<String, String>emptyMap());
        assertTrue(err, err.contains("No suitable SC_MODULES found to synthesise"));
    }

    @Test
    public void threadFillingALocalArrayIsAnalysed() throws IOException
    {
        // the thread's start, filling the array, is run at compile time, before the analysis
        File table = source("table.cpp", "#include <alt_cusp.h>\n"
            + "SC_MODULE(table)\n{\n    sc_in<int> a;\n    sc_out<int> b;\n"
            + "    void run()\n    {\n        int t[2];\n        t[0] = 1;\n        t[1] = 2;\n"
            + "        while (true) {\n            b.write(a.read() + t[0] + t[1]);\n        }\n    }\n"
            + "    SC_CTOR(table)\n    {\n        SC_THREAD(run);\n    }\n};\n");
        // Only reaching the licence check is checked: the analysis got through the thread.
        build(table, null, Collections.<String, String>emptyMap());
        assertTrue(out, out.contains("You don't have a valid license to generate HDL with CusP"));
    }

    @Test
    public void callsLeftAfterInliningAreLinkedFromTheLiveCodeOnly() throws Exception
    {
        // twice is called from run and from step; step, called once, is inlined into run and
        // removed, and the calls of twice stay calls
        File calls = source("calls.cpp", "#pragma cusp_config allowFunctionCall = yes\n#include <alt_cusp.h>\n"
            + "SC_MODULE(calls)\n{\n    sc_in<int> a;\n    sc_out<int> b;\n"
            + "    int twice(int x)\n    {\n        return x + x;\n    }\n"
            + "    int step(int x)\n    {\n        return twice(x) + 1;\n    }\n"
            + "    void run()\n    {\n        while (true) {\n            b.write(twice(a.read()));\n"
            + "            b.write(step(a.read()));\n        }\n    }\n"
            + "    SC_CTOR(calls)\n    {\n        SC_THREAD(run);\n    }\n};\n");
        ByteArrayOutputStream messages = new ByteArrayOutputStream();
        FlowLogger logger = new FlowLogger(new PrintStream(messages, true));
        // calls.cpp has one module; its element class is instantiated as the CuspModule that the
        // test flow runs on.
        CuspModule module = (CuspModule) new CuspFactory().analyseFile(calls, logger).iterator().next()
            .getObject(IElementClass.class).newInstance();
        File report = tmp.newFolder();
        // the passes up to the forming of the loops (the graph of run, calling twice twice, is
        // irreducible: it has no loop nest forest)
        new CuspFlowInternal().runTestFlow(calls, module, "calls", logger,
            new GenerateCallbacks("calls", new File(report, "hdl"), report, false), Collections.<String, String>emptyMap(),
            CuspFlowInternal.ANAL & ~CuspFlowInternal.DO_ENTITIES, new String[] { "BoundFunctionHandler",
                "ApplyTypesToCdfg", "ThreadFinder", "ThreadRunner", "UserFunctionHandler", "LoopGenerator" });
        // The logger's messages must hold no Error; on failure they become the assertion message.
        assertFalse(messages.toString(), messages.toString().contains("Error"));
    }

    @Test
    public void aVariableReadButNeverSetIsReportedWhenUninitialisedIsOnlyAWarning() throws IOException
    {
        build(source("uninit.cpp", "#pragma cusp_config uninitialised_error = no\n#include <alt_cusp.h>\n"
                + "SC_MODULE(uninit) {\n  sc_in<int> a;\n  sc_out<int> sum;\n"
                + "  void run() {\n    int x;\n    while (true) {\n      sum.write(a.read() + x);\n    }\n  }\n"
                + "  SC_CTOR(uninit) {\n    SC_THREAD(run);\n  }\n};\n"), null, Collections.<String, String>emptyMap());
        String log = read(new File(work, "report/uninit/dump/uninit.log"));
        assertTrue(log, log.contains("Variable x is not properly initialised"));
        // SSA building reports the missing definition instead of failing on it
        assertTrue(log, log.contains("There is nothing on the stack"));
        // The missing definition must come out as a message, not as an exception's trace in the
        // log.
        assertFalse(log, log.contains("NullPointerException"));
    }

    @Test
    public void aVariableSharedByTwoThreadsIsReadOnceWhereItIsUsed() throws IOException
    {
        build(source("vol.cpp", "#include <alt_cusp.h>\n"
                + "SC_MODULE(vol) {\n  sc_in<int> a;\n  sc_out<int> sum;\n  int s;\n  int t;\n"
                + "  void producer() {\n    while (true) {\n      t = (s = a.read());\n    }\n  }\n"
                + "  void consumer() {\n    while (true) {\n      sum.write(s + t);\n    }\n  }\n"
                + "  SC_CTOR(vol) {\n    SC_THREAD(producer);\n    SC_THREAD(consumer);\n  }\n};\n"),
              null, Collections.<String, String>emptyMap());
        // The flow with two threads sharing s and t reaches the licence check.
        assertTrue(out, out.contains("You don't have a valid license to generate HDL with CusP"));
        // one volatile read of s in the producer, one each of s and t in the consumer
        String dot = read(new File(work, "report/vol/dump/vol.anal.cdfg.dot"));
        // Occurrences are counted as the pieces of the split minus one: three labels cut the text
        // into four pieces.
        assertEquals(dot, 3, dot.split("label=\"@volatile_read").length - 1);
    }
}
