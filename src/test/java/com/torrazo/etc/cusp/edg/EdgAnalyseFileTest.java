package com.torrazo.etc.cusp.edg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IParameterStatics;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.cusp.entity.CuspFactory;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.INullCatalogEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The first step of the build job: CuspFactory.analyseFile parses a SystemC source through the
 * front end (the native parser link) and returns a card per module, or reports the source's
 * errors at their lines.
 */
public class EdgAnalyseFileTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> messages = new ArrayList<String>();

    private File write(String name, String... lines) throws IOException
    {
        File file = new File(folder.getRoot(), name);
        Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        for (String line : lines) {
            out.write(line + "\n");
        }
        out.close();
        return file;
    }

    private Collection<ICatalogCard> analyse(File file)
    {
        return new CuspFactory().analyseFile(file, new IMessageLogger() {
            @Override
            public void receiveMessage(IMessage message)
            {
                messages.add(message.getProblemDescription());
            }
        });
    }

    @Test
    public void analyseFileGivesTheCardOfTheModuleWithItsParameter() throws IOException
    {
        File file = write("scale.cpp",
            "#include <alt_cusp.h>",
            "SC_MODULE(scale)",
            "{",
            "    sc_in<int> din;",
            "    sc_out<int> dout;",
            "    int factor;",
            "    static const char *get_display_name() { return \"Scaler\"; }",
            "    void run() { while (true) dout.write(din.read() * factor); }",
            "    SC_HAS_PROCESS(scale);",
            "    scale(sc_module_name name, int FACTOR = 3) : sc_module(name)",
            "    {",
            "        factor = FACTOR;",
            "        SC_THREAD(run);",
            "    }",
            "};");

        Collection<ICatalogCard> cards = analyse(file);

        assertEquals(messages.toString(), 1, cards.size());
        ICatalogCard card = cards.iterator().next();
        assertEquals("scale", card.getName());
        assertEquals("Scaler", card.getDisplayName());
        IElementClass<?> ec = card.getObject(IElementClass.class);
        Collection<IParameterStatics> params = ec.getParameterStatics();
        assertEquals(1, params.size());
        IParameterStatics<?> param = params.iterator().next();
        assertEquals("FACTOR", param.getName());
        assertEquals("3", param.getDefaultValueString());
    }

    @Test
    public void syntaxErrorIsReportedAtItsLine() throws IOException
    {
        File file = write("bad.cpp",
            "#include <alt_cusp.h>",
            "SC_MODULE(bad)",
            "{",
            "    sc_in<int> din;",
            "    void run()",
            "    {",
            "        int x = din.read() + ;",
            "    }",
            "    SC_CTOR(bad) { SC_THREAD(run); }",
            "};");

        Collection<ICatalogCard> cards = analyse(file);

        assertEquals(1, cards.size());
        assertEquals(INullCatalogEntry.class, cards.iterator().next().getType());
        String expected = "\"" + file.getAbsolutePath().replace(File.separatorChar, '/') + "\", line 7: error: ";
        boolean found = false;
        for (String message : messages) {
            found |= message.startsWith(expected);
        }
        assertTrue(messages.toString(), found);
    }
}
