package com.torrazo.etc.cusp.edg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.cusp.entity.CuspFactory;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.INullCatalogEntry;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The first step of the build job: CuspFactory.analyseFile parses a SystemC source through the
 * front end (the native parser link) and reports the source's errors at their lines.
 */
public class EdgAnalyseFileTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void syntaxErrorIsReportedAtItsLine() throws Exception
    {
        File file = new File(folder.getRoot(), "bad.cpp");
        Files.write(file.toPath(), Arrays.asList(
            "#include <alt_cusp.h>",
            "SC_MODULE(bad)",
            "{",
            "    sc_in<int> din;",
            "    void run()",
            "    {",
            "        int x = din.read() + ;",
            "    }",
            "    SC_CTOR(bad) { SC_THREAD(run); }",
            "};"), StandardCharsets.UTF_8);

        final List<String> messages = new ArrayList<String>();
        Collection<ICatalogCard> cards = new CuspFactory().analyseFile(file, new IMessageLogger() {
            @Override
            public void receiveMessage(IMessage message)
            {
                messages.add(message.getProblemDescription());
            }
        });

        // A source that fails to parse still yields exactly one card, whose type is the null
        // entry.
        assertEquals(1, cards.size());
        assertEquals(INullCatalogEntry.class, cards.iterator().next().getType());
        // The path is quoted and uses '/' separators whatever the platform, matching how messages
        // name the file.
        String expected = "\"" + file.getAbsolutePath().replace(File.separatorChar, '/') + "\", line 7: error: ";
        boolean found = false;
        for (String message : messages) {
            found |= message.startsWith(expected);
        }
        // The collected messages become the failure text, so a mismatch shows what was reported.
        assertTrue(messages.toString(), found);
    }
}
