/*
 * Builds a module system step by step, then hands out a copy of it. Modules are created from
 * librarian entities, and a specialised entity can be chosen by evaluating expressions over the
 * generics. They are wired with clock and primitive connections, and internal points are mapped
 * onto outer border points. Each primitive connection records its end port in connectedPorts.
 * tieUnusedInputsToZero reads that record to decide which input ports to feed from shared zero
 * constants, so a module's real connections must be added before it is tied off. moduleSystem
 * snapshots the collections gathered so far.
 */
package com.torrazo.etc.tta.fulib;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.functionunit.FUEntity;
import com.torrazo.etc.cusp.functionunit.FUGeneric;
import com.torrazo.etc.cusp.language.symboltable.CuspMiniEval;
import com.torrazo.etc.tta.fulib.vhd.AllEntities;
import com.torrazo.etc.tta.system.MakerUtils;
import com.torrazo.etc.util.Pair;
import com.torrazo.librarianinterfaces.ILibrarian;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class MutableSystemImpl extends MakerUtils
{
    private Collection<IModule> modules = new HashSet<IModule>();
    private Collection<IConnection> connections = new HashSet<IConnection>();
    /**
     * Maps an internal connection point to the outer point it stands for; only addBorderConnection
     * fills it.
     */
    private Map<IConnectionPoint, IConnectionPoint> borderMap = new HashMap<IConnectionPoint, IConnectionPoint>();
    private CuspLogger log = CuspLogger.getLogger();
    private IElementClass<IConnection> clockConn = getConnElementClass("clock");
    private IElementClass<IConnection> primitiveConn = getConnElementClass("primitive");
    /**
     * The q point of one zero constant per port width, reused by every later tie-off of that width
     * made through this builder.
     */
    private Map<Integer, IConnectionPoint> constantQs = new HashMap<Integer, IConnectionPoint>();
    /**
     * Holds a (module, port name) pair for each port that has been the end of a primitive
     * connection; tieUnusedInputsToZero skips these ports.
     */
    private Set<Pair<IModule, String>> connectedPorts = new HashSet<Pair<IModule, String>>();

    /**
     * Returns the collections it is given as they are, without copying them.
     */
    private static class SystemImpl implements IModuleSystem2
    {
        private final Collection<IModule> modules;
        private final Collection<IConnection> connections;
        private final Map<IConnectionPoint, IConnectionPoint> borderMap;

        public SystemImpl(Collection<IModule> modules, Collection<IConnection> connections, Map<IConnectionPoint, IConnectionPoint> borderMap) {
            this.modules = modules;
            this.connections = connections;
            this.borderMap = borderMap;
        }

        @Override
        public Collection<IModule> getModules() { return modules; }

        @Override
        public Collection<IConnection> getConnections() { return connections; }

        @Override
        public Map<IConnectionPoint, IConnectionPoint> getBorderConnectionPointMap() { return borderMap; }
    }

    MutableSystemImpl(ILibrarian librarian) {
        super(librarian);
    }

    /**
     * Passes fresh copies of the three collections, so modules or connections added later do not
     * appear in a system already returned.
     */
    public IModuleSystem2 moduleSystem() {
        return new SystemImpl(new HashSet<IModule>(modules), new HashSet<IConnection>(connections), new HashMap<IConnectionPoint, IConnectionPoint>(borderMap));
    }

    /**
     * Looks the entity up with FUEntity.find and instantiates its generic block element class;
     * lookup failures are reported through log.upset. The module joins modules before it is named.
     */
    public IModule newModule(String entityName, String moduleName) {
        FUEntity entity = FUEntity.find(entityName);
        if (entity == null)
            log.upset("Could not find entity " + entityName + " in librarian");
        IElementClass<IModule> ec = entity.getGenericBlockElementClass();
        if (ec == null)
            log.upset("Could not instantiate entity " + entityName);
        IModule module = ec.newInstance();
        modules.add(module);
        module.setName(moduleName);
        return module;
    }

    @SuppressWarnings("unchecked")
    public IModule newModule(String entityName, String moduleName, String... genericsArray) {
        assert genericsArray.length % 2 == 0;
        Map<String, String> generics = new HashMap<String, String>();
        for (int i = 0; i < genericsArray.length; i += 2)
            generics.put(genericsArray[i], genericsArray[i+1]);

        // Each specialisation maps a replacement entity name to an expression over the generics.
        // Defaults are filled in first, so every expression sees each generic the entity declares,
        // not only those passed in.
        Map<String, String> specials = AllEntities.getSpecialisations().get(entityName);
        String actualEntityName = entityName;
        if (specials != null)
        {
            FUEntity entity = FUEntity.find(entityName);
            if (entity == null)
                log.upset("Could not find entity " + entityName + " in librarian");
            for (FUGeneric generic : entity.getGenerics())
                if (!generics.containsKey(generic.getName()))
                    generics.put(generic.getName(), generic.getDefault());

            for (Map.Entry<String, String> special : specials.entrySet())
            {
                try {
                    String match = CuspMiniEval.eval(special.getValue(), generics);
                    // A result of "1" selects that entity. If several match, the last one in the
                    // map's iteration order wins, and an expression that throws is skipped.
                    if (match.equals("1"))
                        actualEntityName = special.getKey();
                } catch (Exception e) {
                    // A specialisation that fails to evaluate simply does not apply
                }
            }
        }

        // Every generic, including defaults added above, is set on the module, whichever entity
        // was picked.
        IModule module = newModule(actualEntityName, moduleName);
        for (Map.Entry<String, String> generic : generics.entrySet())
            module.setValueString(generic.getKey(), generic.getValue());
        return module;
    }

    /**
     * Clock wires carry no roles and are not recorded in connectedPorts, so tieUnusedInputsToZero
     * still treats their ports as unconnected.
     */
    public void connectClockPoints(IConnectionPoint start, IConnectionPoint end) {
        IConnection clockWire = clockConn.newInstance();
        clockWire.setStart (start);
        clockWire.setEnd   (end);
        connections.add(clockWire);
    }

    public void connectPorts(IModule startModule, String startPoint, String startRole, IModule endModule, String endPoint, String endRole) {
        addPrimitiveConnection(getConnectionPoint(startModule, startPoint), startRole, getConnectionPoint(endModule, endPoint), endRole);
    }

    /**
     * Only the end side is recorded, by the name of the port that findPort resolves from end and
     * endRole. The start port is never marked as connected.
     */
    public void addPrimitiveConnection(IConnectionPoint start, String startRole, IConnectionPoint end, String endRole) {
        IConnection wire = primitiveConn.newInstance();
        wire.setStart     (start);
        wire.setValueString("startrole", startRole);
        wire.setEnd       (end);
        wire.setValueString("endrole", endRole);
        connections.add(wire);

        // Remember these ports were connected up
        IPort endPort = findPort(end, endRole);
        connectedPorts.add(new Pair<IModule, String>(end.getModule(), endPort.getName()));
    }

    /**
     * A later call with the same internal point replaces the earlier mapping.
     */
    public void addBorderConnection(IModule internalModule, String internalPoint, IModule externalModule, String externalPoint) {
        borderMap.put(getConnectionPoint(internalModule, internalPoint), getConnectionPoint(externalModule, externalPoint));
    }

    public CuspLogger getLogger() {
        return log;
    }

    /**
     * Linear search returning the first point whose name matches, or null when none does.
     */
    static IConnectionPoint getConnectionPoint(IModule module, String pointName) {
        List<IConnectionPoint> points = module.getConnectionPoints();
        for (IConnectionPoint point : points)
            if (pointName.equals(point.getName()))
                return point;
        return null;
    }

    /**
     * Looks only at socket and wire points. For each input port that is not yet connected and is
     * wider than zero, it wires a zero constant of the same width into that port's role. Since
     * addPrimitiveConnection records each tied port, calling this again for the same child adds
     * nothing.
     */
    void tieUnusedInputsToZero(IModule child) {
        List<IConnectionPoint> cps = child.getConnectionPoints();
        for (IConnectionPoint cp : cps) {
            String cpType = cp.getType();
            if (!cpType.equals("socket") && !cpType.equals("wire"))
                continue;

            Collection<IPort> ports = cp.getPorts();
            for (IPort port : ports) {
                if (port.getDirection() != IPort.Direction.Input)
                    continue;   // Only inputs need tying off

                // Don't re-connect something that was already connected
                if (connectedPorts.contains(new Pair<IModule, String>(child, port.getName())))
                    continue;

                int width = port.getWidth();
                if (width <= 0)
                    continue;   // Ignore zero-width ports

                // Two unconnected 8-bit inputs, even on different children, share one module named
                // atd_tielow_w8 and get two connections from its q.
                IConnectionPoint constantQ = constantQs.get(width);
                if (constantQ == null) {
                    // Create a shared constant block with the required width.  This is shared between all unused inputs which use the same width.
                    IModule constantModule = instantiateModule("@constant");
                    String tielowName = String.format("atd_tielow_w%d", width);
                    constantModule.setName(tielowName);
                    constantModule.setValueString("WIDTH", Integer.toString(width));
                    constantModule.setValueString("VALUE", "0");
                    modules.add(constantModule);

                    constantQ = findConnectionPoint(constantModule, "q");
                    constantQs.put(width, constantQ);
                }

                addPrimitiveConnection(constantQ, "data", cp, port.getRole());
            }
        }
    }
}
