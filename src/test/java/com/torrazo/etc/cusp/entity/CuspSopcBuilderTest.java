package com.torrazo.etc.cusp.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;
import com.torrazo.sopcmodel.extensions.IModuleProvideQipFiles;
import com.torrazo.sopcmodel.ptf.IElementGeneratePTF;
import com.torrazo.sopcmodel.util.IModuleGenerateFromIPTB;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * What SOPC Builder and IP Toolbench get from a CusP module: the stub HDL from its generator
 * (CuspGeneratorV1), the files for the .qip file and the PTF MODULE section (CuspGeneratePTF).
 */
public class CuspSopcBuilderTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The fixture both supplies modules and collects their messages, so host is also passed as the
     * logger.
     */
    private final HostFixture host = new HostFixture();

    /**
     * The charset is named explicitly so the result does not depend on the platform default.
     */
    private static String read(File file) throws IOException
    {
        return new String(Files.readAllBytes(file.toPath()), Charset.forName("UTF-8"));
    }

    @Test
    public void generatorWritesTheStubThatInstantiatesTheModule() throws IOException
    {
        IModule module = host.module("examples/add.cpp");
        IModuleGenerateHDL generator = module.getExtension(IModuleGenerateHDL.class);
        File hdl = tmp.newFolder();
        // The stub goes to the second folder, which must then hold add_0.vhd and nothing else.
        generator.setDestinationPaths(tmp.getRoot(), hdl);
        // The stub's entity takes the name passed here, add_0. Inside it, the component add is
        // instantiated as my_add.
        generator.generateHDL("add_0", host, null);

        assertEquals(Arrays.asList("add_0.vhd"), Arrays.asList(hdl.list()));
        String stub = read(new File(hdl, "add_0.vhd"));
        assertTrue(stub, stub.contains("entity add_0 is"));
        assertTrue(stub, stub.contains("component add is"));
        // sum is an int output, so it is 32 bits wide.
        assertTrue(stub, stub.contains("sum   : out std_logic_vector(31 downto 0)"));
        assertTrue(stub, stub.contains("my_add : component add"));

        // the source is listed for the .qip file only when it lies below the .qip file's folder
        IModuleProvideQipFiles qip = module.getExtension(IModuleProvideQipFiles.class);
        // A .qip file in the working directory has examples/add.cpp below it, so the source is
        // listed by that relative path.
        assertEquals(Arrays.asList("examples/add.cpp", "my_add.vhd"),
                     qip.getFilenamesForQip(new File("system.qip").getAbsolutePath()));
        // The hdl folder does not contain the source, so for a .qip file there only the stub is
        // listed.
        assertEquals(Arrays.asList("my_add.vhd"), qip.getFilenamesForQip(new File(hdl, "system.qip").getPath()));

        // IP Toolbench asks for a simulation model too: the stub also goes below the project's db
        // folder, and the model, made by Quartus' simgen (not here), is missing, so the PTF names none
        IModuleGenerateFromIPTB iptb = module.getExtension(IModuleGenerateFromIPTB.class);
        // Only this path is needed; the stub's copy goes to db/sopc_sim below its folder.
        iptb.setQuartusProject(new File(tmp.getRoot(), "system.qpf"));
        iptb.setSimulationOutput(true, IModuleGenerateHDL.HDLLanguage.VHDL);
        // This is a second generation run, now with simulation output asked for.
        generator.generateHDL("add_0", host, null);
        assertTrue(new File(tmp.getRoot(), "db/sopc_sim/add_0.vhd").isFile());
        // The missing model is reported as an error through the logger. The generation call still
        // returns normally.
        assertTrue(host.text(), host.text().contains("Error: Unable to generate simulation model for add_0"));
        // With no model there is no HDL_INFO section.
        assertFalse(module.getExtension(IElementGeneratePTF.class).generatePTF(host).toString().contains("HDL_INFO"));
    }

    @Test
    public void generatorWritesTheVariationStubOfAModuleWithParameters() throws IOException
    {
        IModule module = host.module("examples/master.cpp");
        IModuleGenerateHDL generator = module.getExtension(IModuleGenerateHDL.class);
        // Both paths are the same folder, so the stub and the .var file sit side by side.
        generator.setDestinationPaths(tmp.getRoot(), tmp.getRoot());
        // Passing the module's own name makes the stub my_master.vhd.
        generator.generateHDL(module.getName(), host, null);

        // the stub that the .qip file names, beside the variation file
        assertEquals(Arrays.asList("examples/master.cpp", "my_master.vhd"),
                     module.getExtension(IModuleProvideQipFiles.class).getFilenamesForQip(new File("system.qip").getAbsolutePath()));
        String stub = read(new File(tmp.getRoot(), "my_master.vhd"));
        assertTrue(stub, stub.contains("entity my_master is"));
        assertTrue(stub, stub.contains("component master is"));
        // The automatic parameter's default of 32 appears as a generic value in the stub.
        assertTrue(stub, stub.contains("AUTO_MEM_ADDR_WIDTH => \"32\""));
        // The variation file names the SystemC class, master, as its entity.
        assertTrue(read(new File(tmp.getRoot(), "my_master.var")).contains("<instance entity-name=\"master\" version=\"9.0\">"));
    }

    @Test
    public void ptfDescribesTheModule()
    {
        IModule module = host.module("examples/add.cpp");
        String ptf = module.getExtension(IElementGeneratePTF.class).generatePTF(host).toString();
        // The section is headed by the module's name, and the class name goes to gtf_class_name.
        assertTrue(ptf, ptf.startsWith("MODULE my_add\n{\n"));
        assertTrue(ptf, ptf.contains("   class = \"no_legacy_module\";\n"));
        assertTrue(ptf, ptf.contains("   gtf_class_name = \"add\";\n"));
        assertTrue(ptf, ptf.contains("   SYSTEM_BUILDER_INFO\n   {\n      Do_Not_Generate = \"1\";\n"));
        assertTrue(ptf, ptf.contains("      Instantiate_In_System_Module = \"0\";\n"));
        // No simulation model was made, so no HDL_INFO section appears.
        assertFalse(ptf, ptf.contains("HDL_INFO"));
    }
}
