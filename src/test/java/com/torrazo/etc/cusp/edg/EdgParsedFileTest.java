package com.torrazo.etc.cusp.edg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.Map;

import org.junit.Test;

import com.torrazo.etc.cusp.common.Location;

/**
 * The bookkeeping of a parsed file that the build job rests on: global line sequence numbers
 * mapped back to file and line (every message and module location), and #pragma cusp_config.
 */
public class EdgParsedFileTest
{
    @Test
    public void sequenceNumbersMapToFileAndLineAcrossAnInclude()
    {
        // main.cpp has 5 lines and includes inc.h (2 lines) on line 3. Each file's last seq is
        // the seq of its end, so inc.h takes seq 4..6 and main.cpp line 4 is seq 7.
        ParsedFile parsedFile = new ParsedFile(new File("main.cpp"));
        SourceTree root = new SourceTree(null, "main.cpp", 1, 9);
        // The child attaches itself to its parent, so the returned object is not kept.
        new SourceTree(root, "inc.h", 4, 6);
        parsedFile.setSourceTree(root);

        // Location(seq, column) names no file, so it resolves through the source tree set above.
        // setSourceTree must therefore come first.
        assertEquals(new Location("main.cpp", 3, 1), new Location(3, 1));
        assertEquals(new Location("inc.h", 2, 5), new IntConstantExpr(5, 5, 0, null).getLocation());
        assertEquals(new Location("main.cpp", 4, 2), new Location(7, 2));
        // Seq 8 is main.cpp's last line, and seq 9 is the end of the root.
        assertEquals(new Location("main.cpp", 5, 0), new Location(8, 0));
        // Seq 0 and seqs at or past the root's end give a location without a file.
        assertNull(new Location(0, 1).fileName);
        assertNull(new Location(9, 1).fileName);
    }

    @Test
    public void configPragmasGiveKeyAndValue()
    {
        ParsedFile parsedFile = new ParsedFile(new File("main.cpp"));
        // Spaces around "=" are trimmed.
        parsedFile.addConfigPragma("MAX_LOOP = 4");
        // Spaces inside the key are dropped, giving dumpPhaseData. The quotes around the value are
        // stripped, and the space inside the value is kept.
        parsedFile.addConfigPragma("dump Phase Data=\"no more\"");
        // A key without "=" gets the value "1".
        parsedFile.addConfigPragma("NO_VALUE");
        parsedFile.addConfigPragma("MAX_LOOP=8");

        Map<String, String> pragmas = parsedFile.getPragmas();
        assertEquals(3, pragmas.size());
        assertEquals("8", pragmas.get("MAX_LOOP"));
        assertEquals("no more", pragmas.get("dumpPhaseData"));
        assertEquals("1", pragmas.get("NO_VALUE"));
    }
}
