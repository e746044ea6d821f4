package com.torrazo.dspbuilder.app.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.etc.entitywiring.FileBasedGenerateCallbacks;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.librarianinterfaces.LibrarianFactory;

/**
 * The DSP Builder model examples/dspbuilder/passthru (.mdl with its .mdlxml) read through the
 * librarian into the element class of its system, whose modules write the system's VHDL.
 */
public class DSPBuilderFactoryTest
{
    /**
     * Resolved against the working directory, so the tests must run from the directory that holds
     * examples/.
     */
    private static final File EXAMPLE = new File("examples/dspbuilder");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<IMessage> messages = new ArrayList<IMessage>();
    /**
     * Keeps every message so that assertError can read the last one.
     */
    private final IMessageLogger log = new IMessageLogger() {
        public void receiveMessage(IMessage message)
        {
            messages.add(message);
        }
    };

    @Test
    public void theExampleModelWritesTheVhdlOfItsSystem() throws Exception
    {
        ILibrarian librarian = LibrarianFactory.getLibrarian(null, null, log);
        Collection<ICatalogCard> cards = librarian.analyse(new File(EXAMPLE, "passthru.mdl"), true, log);
        // Only the first card is read; the example model holds one system.
        IElementClass<?> ec = cards.iterator().next().getObject(IElementClass.class);
        assertEquals("passthru", ec.getName());
        IModule module = (IModule) ec.newInstance();
        File out = tmp.newFolder("out");
        FileBasedGenerateCallbacks callbacks = new FileBasedGenerateCallbacks(out, ec.getName());
        // Every file set the module offers writes through the same callbacks, and the files are
        // read only after flush.
        for (IModuleGenerateFileSets.IFileSet fileSet : module.getExtension(IModuleGenerateFileSets.class).getAvailableFilesets()) {
            fileSet.generate(ec.getName(), log, callbacks);
        }
        callbacks.flush();

        String vhdl = read(new File(out, "hdl/passthru.vhd"));
        assertTrue(vhdl, vhdl.contains("entity passthru is"));
        assertTrue(vhdl, vhdl.contains("din : in STD_LOGIC_VECTOR(7 downto 0)"));
        assertTrue(vhdl, vhdl.contains("dout : out STD_LOGIC_VECTOR(7 downto 0)"));
        // the two port blocks (renamed apart from the ports named after them), joined by the signal
        assertEquals(set("input => din", "output => din_0_output_wire"), portMap(vhdl, "din_0"));
        assertEquals(set("input => din_0_output_wire", "output => dout"), portMap(vhdl, "dout_0"));
        assertTrue(read(new File(out, "passthru_example.vhd")).contains("component passthru"));
    }

    @Test
    public void aBlockTheFlowCannotMakeGivesTheFlowsErrorAndNoElementClass() throws Exception
    {
        // The dout block as it stands in the example's .mdlxml; each assertError call replaces it
        // with a broken form.
        String dout = "name=\"dout\" full-name=\"passthru/dout\" type=\"library\"";
        // a block type the model format does not know, and a block without a type
        assertError("can not be read", dout, "name=\"dout\" full-name=\"passthru/dout\" type=\"scope\"");
        assertError("can not be read", dout, "name=\"dout\" full-name=\"passthru/dout\"");
        // a library block whose entity the librarian does not hold
        assertError("Entity 'alt_dspbuilder_scope' (Version latest) not found in librarian",
                "entity-name=\"alt_dspbuilder_port\"", "entity-name=\"alt_dspbuilder_scope\"");
    }

    /**
     * Reads a copy of the example whose .mdlxml has from replaced by to, and checks that its
     * element class is null and the last message tells the error.
     */
    private void assertError(String error, String from, String to) throws Exception
    {
        File dir = tmp.newFolder();
        File mdl = new File(dir, "passthru.mdl");
        Files.copy(new File(EXAMPLE, "passthru.mdl").toPath(), mdl.toPath());
        String xml = read(new File(EXAMPLE, "passthru.mdlxml"));
        // If the example no longer holds from, the copy would be unchanged and the test would
        // check the good model, so this fails first.
        assertTrue(from, xml.contains(from));
        OutputStream out = new FileOutputStream(new File(dir, "passthru.mdlxml"));
        out.write(xml.replace(from, to).getBytes("UTF-8"));
        out.close();
        DSPBuilderFactory factory = new DSPBuilderFactory();
        // Messages are collected through log, which is passed to analyseFile; the librarian gets
        // no logger.
        factory.setLibrarian(LibrarianFactory.getLibrarian(null, null, null));
        // Cleared on each call, so the last message comes from this analysis alone.
        messages.clear();
        Collection<ICatalogCard> cards = factory.analyseFile(mdl, log);
        // A card is still returned for a model that cannot be made; only its element class is
        // null.
        assertNull(cards.iterator().next().getObject(IElementClass.class));
        String problem = messages.get(messages.size() - 1).getProblemDescription();
        assertTrue(problem, problem.contains(error));
    }

    /** The associations of the port map of the alt_dspbuilder_port instance called instance. */
    private static Set<String> portMap(String vhdl, String instance)
    {
        // [^)]* stops at the first ')', so the port map must hold no parentheses; its associations
        // are split on commas and any white space after them.
        Matcher m = Pattern.compile(instance + " :\\s+component alt_dspbuilder_port\\s+port map\\(([^)]*)\\)").matcher(vhdl);
        assertTrue(vhdl, m.find());
        return set(m.group(1).trim().split(",\\s*"));
    }

    private static Set<String> set(String... items)
    {
        return new HashSet<String>(Arrays.asList(items));
    }

    private static String read(File file) throws Exception
    {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
