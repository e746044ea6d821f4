package com.torrazo.etc.cusp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** The usage job: arguments the command line does not take give the usage text and exit code 16. */
public class CommandMainUsageTest
{
    private String err;

    private int run(String... args)
    {
        PrintStream old = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setErr(new PrintStream(buffer, true));
        try {
            return new CommandMain()._run(args);
        } finally {
            System.setErr(old);
            err = buffer.toString();
        }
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
}
