package com.torrazo.etc.cusp.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.etcprivate.moduleext.simulation.IModuleGetCycleAccurateSystemCModel;
import com.torrazo.entityinterfaces.etcprivate.moduleext.simulation.IModuleGetFunctionalSystemCModel;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;
import com.torrazo.etc.cusp.analysis.AnalFlow;
import com.torrazo.etc.cusp.analysis.ctor.ConnectionPointBuilder;
import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.app.Main;
import com.torrazo.etc.cusp.app.OutputStreamFactory;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.edg.ParsedFile;
import com.torrazo.etc.cusp.flowstate.CuspFlowState;
import com.torrazo.etc.cusp.functionunit.FunctionUnitFlow;
import com.torrazo.etc.cusp.functionunit.FunctionUnitList;
import com.torrazo.etc.cusp.language.LanguageFlow;
import com.torrazo.etc.cusp.language.entity.ScEntityInstance;
import com.torrazo.etc.cusp.parse.ParseFlow;
import com.torrazo.etc.cusp.synth.SynthFlow;
import com.torrazo.etc.cusp.synth.output.c.SystemCHelper;
import com.torrazo.etc.cusp.synth.output.movs.MovBuilder;
import com.torrazo.etc.cusp.synth.output.movs.TtaModule;
import com.torrazo.etc.tta.Flow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The SystemC simulation models a simulator gets from a CusP module: the functional model (the
 * module's own source, preprocessed) and the cycle-accurate model, which the flow makes behind the
 * licence check.
 */
public class CuspSystemCModelTest
{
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
        assertTrue(text, text.startsWith("// A module that adds its two inputs"));
        assertTrue(text, text.contains("SC_MODULE(add)\n{\n    sc_in<int> a;\n"));
        assertTrue(text, text.contains("            sum.write(a.read() + b.read());\n"));
        assertFalse(text, text.contains("#include"));

        // the connection points, by the names of their SystemC ports
        assertEquals("a", model.getSystemcPortInfo().get("a_gpi").getSystemcName());
        assertEquals("sum", model.getSystemCPortNames().get("sum_gpo"));
    }

    @Test
    public void cycleAccurateModelIsMadeBehindTheLicenceCheck()
    {
        CuspModule module = (CuspModule) host.module("examples/add.cpp");
        IModuleGetCycleAccurateSystemCModel model = module.getExtension(IModuleGetCycleAccurateSystemCModel.class);
        assertTrue(model.hasCycleAccurateSystemCModel());
        assertEquals("add_ccycle", model.getSystemCClassName());

        // the licence check holds: no model, and the reason comes with it
        ByteArrayOutputStream source = new ByteArrayOutputStream();
        model.generateSystemC(source, host);
        assertEquals("", source.toString());
        assertTrue(host.text(), host.text().contains("Error: You don't have a valid license to generate HDL with CusP"));

        // behind the check, the flow writes the model the extension reads (<name>.csim_cycle.cpp)
        String name = module.getName();
        ByteArrayOutputStream written = behindTheLicenceCheck(module).get(name + ".csim_cycle.cpp");
        assertNotNull(host.text(), written);
        String text = written.toString();
        assertTrue(text, text.startsWith("// add.csim_cycle.cpp\n"));
        assertTrue(text, text.contains("SC_MODULE(add_ccycle)\n{\npublic:\n    sc_in<sc_uint<32> > a;\n"));
        assertTrue(text, text.contains("    sc_out<sc_uint<32> > sum;\n"));
    }

    /**
     * Runs the stages of the flow that make the model as CuspFlowInternal does for the module (no
     * extra properties), synthesis and the TTA flow behind its licence check included, and gives
     * the files written, by leaf name. A failure, as in CuspFlowInternal.runFlow, ends the flow
     * and goes to the logger.
     */
    private Map<String, ByteArrayOutputStream> behindTheLicenceCheck(CuspModule module)
    {
        final Map<String, ByteArrayOutputStream> files = new HashMap<String, ByteArrayOutputStream>();
        IGenerateCallbacks link = new IGenerateCallbacks() {
            public OutputStream getOutputStream(String leafName, FileType type, FileCategory category) throws IOException
            {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                files.put(leafName, os);
                return os;
            }

            public void registerFiles(Collection<File> registered)
            {
            }

            public void registerName(String hdlName, String instName, File file, int line)
            {
            }

            public IInstantiationInfo triggerChildInstantiation(IModule child, FileType language)
            {
                return null;
            }
        };
        String name = module.getName();
        File source = module.getCuspElementClass().getSourceFile();
        CuspFlowState.pushState();
        try {
            CuspFlowState.setLogger(host, null, EMessageLevel.Info);
            CuspProperties.resetToDefault();
            OutputStreamFactory osf = new OutputStreamFactory(link);
            CuspFlowState.setModule(module);
            Map<String, Object> generics = SystemCHelper.makeGenericMap(module, null);
            FunctionUnitList fuList = new FunctionUnitFlow().runFlow();
            fuList.setLibrarian(module.getLibrarian());
            ParsedFile parsedFile = new ParseFlow().runFlow(source, name, generics, null, osf);
            ICdfg cdfg = new LanguageFlow().runFlow(source, parsedFile, module, generics, fuList, osf);
            ICdfgModule cdfgModule = cdfg.getModules()[0];
            cdfgModule.setIModule(module);
            new AnalFlow().runFlow(cdfg, false, null, osf, source, name);
            ScEntityInstance entityInstance = new ScEntityInstance(Arrays.asList(MovBuilder.getFUList(cdfgModule)), cdfgModule, false);
            boolean splitClockReset = CuspProperties.getBool(Main.class, "splitClockReset", true);
            new ConnectionPointBuilder().createPoints(module, entityInstance, splitClockReset, CuspLogger.getLogger());
            // the licence check stands here
            TtaModule ttaModule = new SynthFlow().runFlow(cdfg, name, source, osf, false);
            new Flow().buildForCusp(osf, ttaModule, name, generics, Collections.<File>emptySet(), module);
        }
        catch (RuntimeException e) {
            // as CuspFlowInternal.runFlow, a failure ends the flow and is reported to the logger
            host.receiveMessage(new ErrorMessage(e.toString()));
        }
        finally {
            CuspFlowState.popState();
        }
        return files;
    }
}
