/*
 * Runs CommandMain as a child process and checks its exit code and merged output. cusp builds the
 * command from the test JVM's own java binary, class path and library path, and starts it in the
 * temporary folder. It then closes the child's standard input, stores everything the child printed
 * in out and returns its exit status. Each test reads out and the files the child left in the
 * folder. The flag withoutQuartusRootdir must be set before cusp is called, because it only takes
 * effect while the child's environment is being built.
 */
package com.torrazo.etc.cusp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The --examples job: it writes the donated host execution files (a Makefile for the module)
 * into the working directory, and asks before overwriting a changed file. The program runs in a
 * JVM of its own, so that its working directory is a temporary folder holding the source (and so
 * that QUARTUS_ROOTDIR can be left unset).
 */
public class CommandMainExamplesTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Output of the latest cusp call, with standard output and error merged; the assertions pass
     * it as their failure message.
     */
    private String out;
    private boolean withoutQuartusRootdir;

    private int cusp(String... args) throws IOException, InterruptedException
    {
        List<String> command = new ArrayList<String>();
        // Using the same java binary, class path and library path as this test lets the child find
        // CommandMain and any native libraries that the test JVM finds.
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        command.add("-Djava.library.path=" + System.getProperty("java.library.path"));
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(CommandMain.class.getName());
        command.addAll(Arrays.asList(args));
        ProcessBuilder builder = new ProcessBuilder(command).directory(folder.getRoot()).redirectErrorStream(true);
        if (withoutQuartusRootdir) {
            // The builder's environment starts as a copy of this process's, so removing the
            // variable here affects only the child.
            builder.environment().remove("QUARTUS_ROOTDIR");
        }
        Process process = builder.start();
        // No answer to the overwrite question: standard input ends at once.
        process.getOutputStream().close();
        // The output is drained before waitFor, so a child that prints a lot cannot stall on a
        // full pipe while the test waits for it to exit.
        out = read(process.getInputStream());
        return process.waitFor();
    }

    private static String read(InputStream in)
    {
        // The start-of-input delimiter makes the whole stream one token; an empty stream has no
        // token, hence the hasNext check that gives "".
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        String text = scanner.hasNext() ? scanner.next() : "";
        scanner.close();
        return text;
    }

    private String makefile() throws IOException
    {
        return read(new FileInputStream(new File(folder.getRoot(), "Makefile")));
    }

    @Test
    public void examplesWriteTheMakefileOnceAndAskBeforeOverwriting() throws Exception
    {
        Writer writer = new OutputStreamWriter(new FileOutputStream(new File(folder.getRoot(), "adder.cpp")), "UTF-8");
        writer.write("#include <alt_cusp.h>\n"
            + "SC_MODULE(adder)\n{\n    sc_in<int> a;\n    sc_in<int> b;\n    sc_out<int> c;\n"
            + "    void run() { while (true) c.write(a.read() + b.read()); }\n"
            + "    SC_CTOR(adder) { SC_THREAD(run); }\n};\n");
        writer.close();

        assertEquals(out, 0, cusp("--examples", "--file", "adder.cpp"));
        assertTrue(out, out.contains("Generating Host execution files"));
        assertTrue(out, out.contains("  Makefile created"));
        String made = makefile();
        assertTrue(made, made.contains("\nadder: adder.cpp\n\t$(CXX) "));
        assertTrue(made, made.contains("-I$(CUSP_HOME)/include -I$(SYSTEMC)/include"));
        assertTrue(made, !made.contains("$["));

        // A second run on the same source finds the Makefile identical and leaves it alone.
        assertEquals(out, 0, cusp("--examples", "--file", "adder.cpp"));
        assertTrue(out, out.contains("  Makefile unchanged"));

        // A changed file is kept unless the user agrees or gives --force.
        Writer changed = new OutputStreamWriter(new FileOutputStream(new File(folder.getRoot(), "Makefile")), "UTF-8");
        changed.write("edited\n");
        changed.close();
        assertEquals(out, 0, cusp("--examples", "--file", "adder.cpp"));
        assertTrue(out, out.contains("The following files will be overwritten by this operation:\n  Makefile\n"));
        assertTrue(out, out.contains("Cancelled"));
        // Standard input is already closed, so the overwrite question gets no answer: the run
        // cancels, still exits 0, and the edited text stays.
        assertEquals("edited\n", makefile());

        assertEquals(out, 0, cusp("--examples", "--force", "--file", "adder.cpp"));
        assertTrue(out, out.contains("  Makefile overwritten"));
        // --force writes back the very text that the first run produced.
        assertEquals(made, makefile());
    }

    @Test
    public void listWithoutQuartusRootdirSaysSoInsteadOfFailingOnANullPointer() throws Exception
    {
        // JUnit builds a new instance for each test, so the flag starts false in the other test.
        withoutQuartusRootdir = true;
        assertEquals(out, 1, cusp("--list-entities"));
        assertTrue(out, out.contains("QUARTUS_ROOTDIR environment variable not set"));
        assertFalse(out, out.contains("NullPointerException"));
    }
}
