/*
 * Writes small text files into a temporary folder, has the librarian analyse them, and checks the
 * catalog cards it returns. A file with the wizard header, a GENERATION: DEFERRED line and an
 * instance element naming the child entity gives one card; that card's element class creates a
 * module whose SYNTH_VHDL fileset writes a wrapper entity into a folder through
 * FileBasedGenerateCallbacks. Files lacking any of these markers still give cards, but each of
 * them is an INullCatalogEntry. Every logger message is collected, so the tests can reject errors
 * after generation.
 */
package com.torrazo.variationfactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets.EFilesetPurpose;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets.IFileSet;
import com.torrazo.etc.entitywiring.FileBasedGenerateCallbacks;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.librarianinterfaces.INullCatalogEntry;
import com.torrazo.librarianinterfaces.LibrarianFactory;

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
 * The variation job: the librarian hands a MegaWizard variation file to VariationFactory, whose card
 * wraps the child entity (alt_cusp_clock_bypass, supplied by CuspCardProvider) and generates the
 * wrapper HDL.
 */
public class VariationFactoryTest
{
    /**
     * JUnit creates this folder before each test and deletes it afterwards, so the written and
     * generated files do not outlive the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<IMessage> messages = new ArrayList<IMessage>();
    private final IMessageLogger logger = new IMessageLogger() {
        public void receiveMessage(IMessage message)
        {
            messages.add(message);
        }
    };

    /**
     * Writes the lines as UTF-8 with a line separator after each line and returns the file, which
     * lies directly in the temporary folder.
     */
    private File write(String name, String... lines) throws Exception
    {
        File file = new File(tmp.getRoot(), name);
        Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
        return file;
    }

    /**
     * Passes when every collected message is below Error severity, so warnings are allowed; an
     * empty list passes.
     */
    private void assertNoError()
    {
        for (IMessage m : messages) {
            assertTrue(m.getProblemDescription(), m.getLevel().getSeverity() < EMessageLevel.Error.getSeverity());
        }
    }

    @Test
    public void variationFileGivesCardWhoseModuleWritesTheWrapper() throws Exception
    {
        // The wizard header, then GENERATION: DEFERRED on the very next line, then an instance
        // element naming the child entity: all the markers a variation file needs.
        File file = write("bypass_var.v",
            "// megafunction wizard: %alt_cusp_clock_bypass v9.0%",
            "// GENERATION: DEFERRED",
            "// Retrieval info: <instance entity-name=\"alt_cusp_clock_bypass\" version=\"9.0\">",
            "// Retrieval info: </instance>");
        ILibrarian librarian = LibrarianFactory.getLibrarian(null, null, logger);
        Collection<ICatalogCard> cards = librarian.analyse(file, false, logger);
        assertEquals(1, cards.size());
        ICatalogCard card = cards.iterator().next();
        // The card is named after the file without its extension.
        assertEquals("bypass_var", card.getName());

        @SuppressWarnings("unchecked")
        IElementClass<IModule> ec = card.getObject(IElementClass.class);
        IModule module = ec.newInstance();
        // Fails when the module cannot resolve its child entity.
        assertTrue("child entity not found", module.validate(logger));

        IFileSet vhdl = null;
        // If several filesets list SYNTH_VHDL, the last one found is used.
        for (IFileSet set : module.getExtension(IModuleGenerateFileSets.class).getAvailableFilesets()) {
            if (set.getPurpose().contains(EFilesetPurpose.SYNTH_VHDL)) {
                vhdl = set;
            }
        }
        assertNotNull(vhdl);
        File out = tmp.newFolder("hdl");
        FileBasedGenerateCallbacks link = new FileBasedGenerateCallbacks(null, out, out, "bypass_var");
        vhdl.generate("bypass_var", logger, link);
        link.flush();
        assertNoError();
        String hdl = new String(Files.readAllBytes(new File(out, "bypass_var.vhd").toPath()), StandardCharsets.UTF_8);
        // (?is) makes the match case-insensitive and lets the dot cross line breaks; \b makes the
        // names match only as whole words.
        assertTrue(hdl, hdl.matches("(?is).*\\bentity\\s+bypass_var\\s+is\\b.*"));
        assertTrue(hdl, hdl.matches("(?is).*\\balt_cusp_clock_bypass\\b.*\\bport\\s+map\\b.*"));
    }

    @Test
    public void filesThatAreNoVariationGiveOnlyNullCards() throws Exception
    {
        // Each of these files misses exactly one condition of a variation file.
        File[] files = {
            // Verilog without the wizard header.
            write("plain.v", "module plain; endmodule",
                "// Retrieval info: <instance entity-name=\"alt_cusp_clock_bypass\"/>"),
            // Header, but no GENERATION: DEFERRED line within the next four lines.
            write("late.vhd", "-- megafunction wizard: %alt_cusp_clock_bypass v9.0%", "--", "--", "--", "--",
                "-- GENERATION: DEFERRED",
                "-- Retrieval info: <instance entity-name=\"alt_cusp_clock_bypass\"/>"),
            // A variation whose root is not instance, and one without the child's name.
            write("wrong.var", "<variation entity-name=\"alt_cusp_clock_bypass\"/>"),
            write("noname.var", "<instance version=\"9.0\"/>"),
        };
        ILibrarian librarian = LibrarianFactory.getLibrarian(null, null, logger);
        for (File file : files) {
            Collection<ICatalogCard> cards = librarian.analyse(file, false, logger);
            // A file that is not a variation still yields cards, never an empty collection; the
            // check below requires each card to be an INullCatalogEntry.
            assertFalse(file.getName(), cards.isEmpty());
            for (ICatalogCard card : cards) {
                assertEquals(file.getName(), INullCatalogEntry.class, card.getType());
            }
        }
    }
}
