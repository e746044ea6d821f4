// A SystemC simulator's part for a CusP module (examples/add.cpp): the functional model (the
// module's own source) and the cycle-accurate model, which the flow makes behind the licence
// check. Run from the repository root.
import com.torrazo.entityinterfaces.*;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.etcprivate.moduleext.simulation.*;
import com.torrazo.etc.cusp.app.FlowLogger;
import com.torrazo.etc.cusp.entity.CuspFactory;

IMessageLogger log = new FlowLogger(System.out);
var card = new CuspFactory().analyseFile(new File("examples/add.cpp").getAbsoluteFile(), log).iterator().next();
IModule module = (IModule) card.getObject(IElementClass.class).newInstance();

IModuleGetFunctionalSystemCModel functional = module.getExtension(IModuleGetFunctionalSystemCModel.class);
System.out.println("class " + functional.getSystemCClassName() + ", headers " + functional.getHeaders());
functional.generateSystemC(System.out, log);
functional.getSystemcPortInfo().forEach((point, port) -> System.out.println(point + " -> " + port.getSystemcName()));

IModuleGetCycleAccurateSystemCModel cycle = module.getExtension(IModuleGetCycleAccurateSystemCModel.class);
System.out.println("class " + cycle.getSystemCClassName() + ", headers " + cycle.getHeaders());
cycle.generateSystemC(System.out, log);
/exit
