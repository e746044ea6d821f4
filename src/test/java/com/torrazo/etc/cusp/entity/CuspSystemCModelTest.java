/*
 * Tests the functional and cycle-accurate SystemC model extensions of a module built from
 * examples/add.cpp through HostFixture. Each test asks the module for an extension and has it
 * write its model into a byte buffer, with the fixture as the logger. It then checks the text and,
 * for the cycle-accurate model, the messages the fixture collected. JUnit makes a new instance for
 * each test, so each one starts with an empty message list.
 */
package com.torrazo.etc.cusp.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.etcprivate.moduleext.simulation.IModuleGetCycleAccurateSystemCModel;
import com.torrazo.entityinterfaces.etcprivate.moduleext.simulation.IModuleGetFunctionalSystemCModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The SystemC simulation models a simulator gets from a CusP module: the functional model (the
 * module's own source, preprocessed) and the cycle-accurate model, which the flow makes behind the
 * licence check (CuspFlowHdlTest).
 */
public class CuspSystemCModelTest
{
    /**
     * Gives each test a fresh directory that JUnit deletes afterwards, so the missing-source test
     * can move its own copy of the example.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Passed as the logger to generateSystemC, it keeps every message, which host.text() then
     * searches.
     */
    private final HostFixture host = new HostFixture();

    @Test
    public void functionalModelIsTheModulesSource()
    {
        IModule module = host.module("examples/add.cpp");
        IModuleGetFunctionalSystemCModel model = module.getExtension(IModuleGetFunctionalSystemCModel.class);
        assertTrue(model.hasFunctionalSystemCModel());
        assertEquals("add", model.getSystemCClassName());
        assertTrue(model.getHeaders().toString(), model.getHeaders().contains("alt_cusp.h"));

        ByteArrayOutputStream source = new ByteArrayOutputStream();
        model.generateSystemC(source, host);
        String text = source.toString();
        // The model's text keeps the source's leading comment.
        assertTrue(text, text.startsWith("// A module that adds its two inputs"));
        assertTrue(text, text.contains("SC_MODULE(add)\n{\n    sc_in<int> a;\n"));
        assertTrue(text, text.contains("            sum.write(a.read() + b.read());\n"));
        // The header is reported by getHeaders above, and no #include line reaches the text.
        assertFalse(text, text.contains("#include"));

        // the connection points, by the names of their SystemC ports
        assertEquals("a", model.getSystemcPortInfo().get("a_gpi").getSystemcName());
        // getSystemCPortNames maps the connection point sum_gpo to its port name sum.
        assertEquals("sum", model.getSystemCPortNames().get("sum_gpo"));
    }

    @Test
    public void functionalModelOfAMissingSourceIsAnErrorUntilTheSourceIsBack() throws IOException
    {
        File source = new File(tmp.getRoot(), "add.cpp");
        // The test works on a copy so that renaming never touches the example the other tests
        // read.
        Files.copy(new File("examples/add.cpp").toPath(), source.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The model is taken while the file exists; only the later generateSystemC calls see it
        // missing or back.
        IModuleGetFunctionalSystemCModel model = host.module(source.getPath()).getExtension(IModuleGetFunctionalSystemCModel.class);
        File moved = new File(tmp.getRoot(), "add.cpp.moved");
        // renameTo reports failure by returning false, so the assert makes sure the file really is
        // gone.
        assertTrue(source.renameTo(moved));

        ByteArrayOutputStream text = new ByteArrayOutputStream();
        model.generateSystemC(text, host);
        // A missing source gives an #error line in the output rather than an exception.
        assertTrue(text.toString(), text.toString().startsWith("#error"));

        // the source back, the next request makes the model again
        assertTrue(moved.renameTo(source));
        // Empties the buffer so the check below sees only the second output.
        text.reset();
        model.generateSystemC(text, host);
        assertTrue(text.toString(), text.toString().contains("SC_MODULE(add)"));
    }

    @Test
    public void cycleAccurateModelStopsAtTheLicenceCheck()
    {
        IModuleGetCycleAccurateSystemCModel model = host.module("examples/add.cpp").getExtension(IModuleGetCycleAccurateSystemCModel.class);
        assertTrue(model.hasCycleAccurateSystemCModel());
        // The cycle-accurate class name, add_ccycle, differs from the functional model's add.
        assertEquals("add_ccycle", model.getSystemCClassName());

        // the licence check holds: no model, and the reason comes with it (CuspFlowHdlTest makes
        // the model behind the check)
        ByteArrayOutputStream source = new ByteArrayOutputStream();
        model.generateSystemC(source, host);
        // Nothing is written to the stream; the licence error reaches only the logger.
        assertEquals("", source.toString());
        assertTrue(host.text(), host.text().contains("Error: You don't have a valid license to generate HDL with CusP"));
    }
}
