/*
 * Runs CommandMain._run inside the test JVM and checks its exit code and what it printed. run
 * swaps System.out and System.err for byte buffers and restores them afterwards, leaving the
 * captured text in out and err for the assertions. write puts a source file into the temporary
 * folder and returns its path for --file. The exit codes checked are 0 on success, 16 for bad
 * arguments, 8 for an entity that cannot be declared from HDL, and 1 for an entity that is not
 * installed or a source without entities.
 */
package com.torrazo.etc.cusp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs of the command line that end in this process: the usage on wrong arguments, and those
 * that ask the installation's librarian for an entity: --list-entities, --component and --header,
 * on an installed entity or on a SystemC source the librarian analyses.
 */
public class CommandMainTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String out;
    private String err;

    private int run(String... args)
    {
        PrintStream oldOut = System.out;
        PrintStream oldErr = System.err;
        ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();
        ByteArrayOutputStream errBuffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(outBuffer, true));
        System.setErr(new PrintStream(errBuffer, true));
        try {
            return new CommandMain()._run(args);
        } finally {
            // Restoring in finally puts the console streams back even if _run throws, and out and
            // err are still filled so a failing assertion can show them.
            System.setOut(oldOut);
            System.setErr(oldErr);
            out = outBuffer.toString();
            err = errBuffer.toString();
        }
    }

    private String write(String name, String... lines) throws IOException
    {
        File file = new File(folder.getRoot(), name);
        // Each given line is written followed by the line separator, so the file ends with a
        // newline.
        Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
        return file.getPath();
    }

    @Test
    public void wrongArgumentsGiveUsageAndExit16()
    {
        assertEquals(16, run("--bogus"));
        assertTrue(err, err.contains("Usage:"));
        assertTrue(err, err.contains("cusp --file <sourcefile> [options]"));
        // A generic without '=' is illegal too, as is a mode with neither file nor entity.
        assertEquals(16, run("-g", "WIDTH", "x.cpp"));
        assertEquals(16, run("--help"));
    }

    @Test
    public void listGivesTheInstalledEntitiesSorted()
    {
        assertEquals(err, 0, run("--list-entities"));
        List<String> names = new ArrayList<String>();
        // String.split drops the trailing empty string, so the final newline adds no line; every
        // line must be an indented name, which means the output has no heading.
        for (String line : out.split("\n")) {
            assertTrue(line, line.startsWith("  "));
            names.add(line.trim());
        }
        assertTrue(out, names.contains("alt_gpi"));
        // Comparing against a sorted copy checks the order without naming every installed entity.
        List<String> sorted = new ArrayList<String>(names);
        Collections.sort(sorted);
        assertEquals(sorted, names);
    }

    @Test
    public void componentOfASourceGivesGenericsAndPorts() throws IOException
    {
        String src = write("gain.cpp",
            "#include <alt_cusp.h>",
            "SC_MODULE(gain)",
            "{",
            "    sc_in<sc_uint<8> > din;",
            "    sc_out<sc_uint<12> > dout;",
            "    int g;",
            "    void run() { while (true) dout.write(din.read() * g); }",
            "    SC_HAS_PROCESS(gain);",
            "    gain(sc_module_name name, int GAIN = 5) : sc_module(name)",
            "    {",
            "        g = GAIN;",
            "        SC_THREAD(run);",
            "    }",
            "};");
        // Passing err as the message shows the diagnostics if the exit code is not 0.
        assertEquals(err, 0, run("--component", "--file", src));
        // Ports come in name order, the clock and reset of the module's clock interface included.
        assertEquals("component GAIN is\n"
            + "    generic (\n"
            + "        GAIN : INTEGER := 5\n"
            + "    );\n"
            + "    port (\n"
            + "        clock : IN STD_LOGIC;\n"
            + "        din : IN STD_LOGIC_VECTOR(7 downto 0);\n"
            + "        dout : OUT STD_LOGIC_VECTOR(11 downto 0);\n"
            + "        reset : IN STD_LOGIC\n"
            + "    );\n"
            + "end component GAIN;\n", out);
    }

    @Test
    public void componentErrorPaths() throws IOException
    {
        // An installed entity with a parameter and no superset ports cannot be declared.
        assertEquals(8, run("-c", "-e", "alt_gpi"));
        assertTrue(err, err.contains("Entity alt_gpi is not instantiatable from HDL"));
        // Nothing reaches standard output on this failure, so no partial declaration is printed.
        assertEquals("", out);

        assertEquals(1, run("-c", "-e", "no_such_entity"));
        assertTrue(err, err.contains("Entity no_such_entity is not installed on this system"));
        // The missing entity is reported as a plain message, with no exception text reaching
        // standard error.
        assertTrue(err, !err.contains("Exception"));

        String src = write("plain.cpp", "int twice(int x) { return 2 * x; }");
        // A file holding only a plain function and no module gives no entities.
        assertEquals(1, run("-c", "--file", src));
        assertTrue(err, err.contains("File does not contain any entities"));
        assertEquals("", out);
    }

    @Test
    public void headerOfAnInstalledEntity()
    {
        assertEquals(err, 0, run("--header", "-e", "alt_gpi"));
        assertTrue(out, out.startsWith("SC_MODULE(alt_gpi)\n{\n    // TODO: Insert connection points...\n"));
        assertTrue(out, out.contains("    SC_HAS_PROCESS(alt_gpi);\n"));
        // (?s) lets . run across lines, and \d+ accepts whatever default width the installed
        // entity declares.
        assertTrue(out, out.matches("(?s).*\n    alt_gpi\\(sc_module_name , int width = \\d+\\)\n    \\{\n    \\}\n\\};\n"));
    }
}
