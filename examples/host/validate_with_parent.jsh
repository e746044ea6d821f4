// A system integrator's part (SOPC Builder) for a CusP module with an Avalon-MM master
// (examples/master.cpp): it places the module in a system of its own, joining the master mem to
// one slave of 256 32-bit words at 0x1000, and validates the module there (IElementValidateWithParent).
// The master's address width, an automatic parameter, follows the system. Run from the repository root.
import com.torrazo.entityinterfaces.*;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.*;
import com.torrazo.etc.cusp.app.FlowLogger;
import com.torrazo.etc.cusp.entity.CuspFactory;
import java.lang.reflect.Proxy;

IMessageLogger log = new FlowLogger(System.out);
var card = new CuspFactory().analyseFile(new File("examples/master.cpp").getAbsoluteFile(), log).iterator().next();
IModule module = (IModule) card.getObject(IElementClass.class).newInstance();
IConnectionPoint mem = module.getConnectionPoints().stream().filter(cp -> cp.getName().equals("mem")).findFirst().get();

// the system's objects answer by method name (getValue by "getValue:" and the parameter name)
<T> T host(Class<T> type, Map<String, Object> answers) {
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (self, method, args) ->
        method.getName().equals("equals") ? self == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(self)
        : answers.get(method.getName().equals("getValue") ? "getValue:" + args[0] : method.getName())));
}
IPort readdata = host(IPort.class, Map.of("getRole", "readdata", "getWidth", 32));
IConnectionPoint slave = host(IConnectionPoint.class, Map.of("getPorts", List.of(readdata), "getValue:addressSpan", 256L));
IConnection connection = host(IConnection.class, Map.of("getStart", mem, "getEnd", slave, "getValue:baseAddress", 0x1000L));
IModule system = host(IModule.class, Map.of("getExtension", host(IModuleSystem.class, Map.of("getConnections", List.of(connection)))));

System.out.println("before: AUTO_MEM_ADDR_WIDTH = " + module.getValueString("AUTO_MEM_ADDR_WIDTH"));
IElementValidateWithParent validator = module.getExtension(IElementValidateWithParent.class);
var dependencies = validator.getDependencies(system);
System.out.println("depends on " + dependencies.size() + " elements; valid: " + validator.validateWithParent(dependencies, log));
System.out.println("after: AUTO_MEM_ADDR_WIDTH = " + module.getValueString("AUTO_MEM_ADDR_WIDTH"));
for (IConnectionPoint cp : module.getConnectionPoints()) if (cp.getName().equals("mem")) cp.getPorts().forEach(port -> System.out.println("  " + port.getName() + " " + port.getWidth()));
/exit
