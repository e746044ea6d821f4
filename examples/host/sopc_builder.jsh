// SOPC Builder's part for a CusP module (examples/add.cpp, or the source given by
// -R-Dsource=...): the stub HDL from the module's generator (IModuleGenerateHDL), the files for the
// .qip file (IModuleProvideQipFiles) and the PTF MODULE section (IElementGeneratePTF). Run from the
// repository root.
import com.torrazo.entityinterfaces.*;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;
import com.torrazo.sopcmodel.extensions.IModuleProvideQipFiles;
import com.torrazo.sopcmodel.ptf.IElementGeneratePTF;
import com.torrazo.etc.cusp.app.FlowLogger;
import com.torrazo.etc.cusp.entity.CuspFactory;

IMessageLogger log = new FlowLogger(System.out);
var card = new CuspFactory().analyseFile(new File(System.getProperty("source", "examples/add.cpp")).getAbsoluteFile(), log).iterator().next();
IModule module = (IModule) card.getObject(IElementClass.class).newInstance();

File out = Files.createTempDirectory("sopc").toFile();
IModuleGenerateHDL generator = module.getExtension(IModuleGenerateHDL.class);
generator.setDestinationPaths(out, out);
generator.generateHDL(module.getName(), log, null);
System.out.println(Files.readString(new File(out, module.getName() + ".vhd").toPath()));
System.out.println(module.getExtension(IModuleProvideQipFiles.class).getFilenamesForQip(new File("system.qip").getAbsolutePath()));
System.out.println(module.getExtension(IElementGeneratePTF.class).generatePTF(log));
/exit
