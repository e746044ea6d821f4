/*
 * Gathers the external ports, interfaces and clock domains that a collection of function units
 * exposes, so an entity can declare them. The constructor seeds an Analyser with the global clock,
 * reset and main domain. The Analyser then visits every function unit and each of its array
 * elements, and the results are frozen into arrays sorted by port creation index. Ports are shared
 * by name across all interfaces, while each interface keeps its own port set. In superset mode
 * those sets are merged into the global port list instead of being attached to the interfaces.
 */
package com.torrazo.etc.cusp.language.entity;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.etc.cusp.cdfg.model.ICdfgConnection;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.entity.CuspPort;
import com.torrazo.etc.cusp.functionunit.FUDecl;
import com.torrazo.etc.cusp.functionunit.FUEntity;
import com.torrazo.etc.cusp.functionunit.FUExtPort;
import com.torrazo.etc.cusp.functionunit.FUInterface;
import com.torrazo.etc.cusp.functionunit.FUParameter;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.symboltable.CuspMiniEval;
import com.torrazo.etc.cusp.synth.output.movs.TtaInstance;
import com.torrazo.etc.util.Pair;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

public class ScEntityInstance {
    private ICdfgModule cdfgModule;
    private boolean _superset;
    private ScEntityIface[] _ifaces;
    private ScEntityPort[] _ports;
    private int _clockCount;
    private ScEntityDomain[] _domains;
    private ScEntityPort[] _globalPorts;

    /**
     * cdfgModule is consulted only for export function units; when it is null they contribute no
     * interfaces.
     */
    public ScEntityInstance(Collection<FunctionUnit> fus, ICdfgModule cdfgModule, boolean superset) {
        this.cdfgModule = cdfgModule;
        _superset = superset;
        Analyser analyser = createAnalyser();
        analyser.visitAllFus(fus);
        makePortLists(analyser);
    }

    private Analyser createAnalyser() {
        Analyser analyser = new Analyser();
        // The null key holds the global port set; ports added without an interface, such as the
        // main clock and reset, land there.
        analyser.portSets.put(null, new TreeSet<ScEntityPort>());
        // Requested first, the main clock and reset get indices 0 and 1, and index order drives
        // every port sort below.
        ScEntityPort mainClock = analyser.addPort("clock", "clk", null);
        ScEntityPort mainReset = analyser.addPort("reset", "reset", null);
        analyser.clocks.add(mainClock);
        ScEntityDomain mainDomain = new ScEntityDomain(mainClock, mainReset, true);
        // Interfaces whose clock and reset compare equal to these are given this same domain
        // object by setupIfaceDomain.
        analyser.domains.put(mainDomain, mainDomain);
        return analyser;
    }

    private void makePortLists(Analyser analyser) {
        _ifaces = analyser.ifaces.toArray(new ScEntityIface[analyser.ifaces.size()]);
        // The TreeMap yields ports in name order; the sort below puts them back into creation
        // order.
        _ports = analyser.ports.values().toArray(new ScEntityPort[analyser.ports.size()]);
        _clockCount = analyser.clocks.size();
        _domains = analyser.domains.keySet().toArray(new ScEntityDomain[analyser.domains.size()]);

        Arrays.sort(_ports, new PortComparator());
        for (ScEntityPort port : _ports) {
            // The clocks set collects every clock added by setupIfaceDomain plus the main clock.
            port.setIsClock(analyser.clocks.contains(port));
        }

        // This is the analyser's own global set, so the main clock and reset are always in
        // _globalPorts.
        Set<ScEntityPort> globalPorts = analyser.portSets.get(null);
        for (ScEntityIface iface : _ifaces) {
            Set<ScEntityPort> portSet = analyser.portSets.get(iface);
            // Outside superset mode each interface gets its own sorted port array. In superset
            // mode setPorts is not called, and all interface ports join the global list.
            if (!_superset) {
                ScEntityPort[] portArray = portSet.toArray(new ScEntityPort[portSet.size()]);
                Arrays.sort(portArray, new PortComparator());
                iface.setPorts(portArray);
            } else {
                globalPorts.addAll(portSet);
            }
        }

        _globalPorts = globalPorts.toArray(new ScEntityPort[globalPorts.size()]);
        Arrays.sort(_globalPorts, new PortComparator());
    }

    public ScEntityIface[] getIfaces() {
        return _ifaces;
    }

    public ScEntityPort[] getPorts() {
        return _ports;
    }

    public ScEntityPort[] getGlobalPorts() {
        return _globalPorts;
    }

    public int getClockCount() {
        return _clockCount;
    }

    public ScEntityDomain[] getDomains() {
        return _domains;
    }


    /**
     * Make a connection point name for the specified
     * FUDecl and array index of a function unit.
     *
     * @param fu     the function unit
     * @param fuDecl the declaration of the function unit, or null
     * @param index  the array index of the instance, negative if not an array
     * @return the connection point name
     */
    public static String makeConnPointName(FunctionUnit fu, FUDecl fuDecl, int index) {
        // For external name "fir", declaration "coef" and index 2 this gives "fir_coef_2".
        // Declaration "main" or none gives "fir_2", and with the number suffix disabled it gives
        // "fir".
        String cpName = fu.getExtName();
        if (fuDecl != null) {
            String declName = fuDecl.getName();
            if (!declName.equals("main"))
                cpName = cpName + "_" + declName;
        }
        if ((index >= 0) && !fu.getDisableNumberSuffix())
            cpName = cpName + "_" + index;
        return cpName;
    }

    /**
     * Scan state for one constructor call. portIndex grows for every port creation attempt,
     * including ones that return null or turn out to be duplicates, so an index is unique and
     * reflects creation order.
     */
    private class Analyser {
        Vector<ScEntityIface> ifaces = new Vector<ScEntityIface>();
        Set<ScEntityPort> clocks = new TreeSet<ScEntityPort>();
        Map<ScEntityDomain, ScEntityDomain> domains = new TreeMap<ScEntityDomain, ScEntityDomain>();
        int portIndex = 0;
        Map<String, ScEntityPort> ports = new TreeMap<String, ScEntityPort>();
        Map<ScEntityIface, Set<ScEntityPort>> portSets = new HashMap<ScEntityIface, Set<ScEntityPort>>();

        private void visitAllFus(Collection<FunctionUnit> fus) {
            for (FunctionUnit fu : fus) {
                int arraySize = fu.getArraySize();
                // A negative size means a scalar unit visited with index -1; size 0 visits
                // nothing.
                if (arraySize < 0) {
                    visitFu(fu, -1);
                } else if (arraySize > 0) {
                    for (int i = 0; i < arraySize; i++) {
                        visitFu(fu, i);
                    }
                }
            }
        }

        private void visitFu(FunctionUnit fu, int index) {
            // Only templates of XML origin contribute interfaces; all others are skipped.
            switch (fu.getTemplate().getOrigin()) {
                case XML:
                    if (fu.getTemplate().isExport())
                        visitExportFu(fu, index);
                    else
                        visitXmlFu(fu, index);
                    break;
                default:
                    break;
            }
        }

        private void visitExportFu(FunctionUnit fu, int index) {

            // For an array element the component unit is used from here on, but names below still
            // carry the index.
            if (index >= 0) {
                fu = fu.getArrayComponent(index);
            }

            if (cdfgModule == null)
                return;
            
            // find the internal interface connected to this export fu
            IConnectionPoint internal = null;
            for (ICdfgConnection conn : cdfgModule.getConnections()) {
                // The first connection ending on this unit with no end port identifies the
                // internal interface, looked up on the start unit by the start port.
                if ((conn.getEndFu() == fu) && (conn.getEndPort() == null)) {
                    internal = conn.getStartFu().findInterface(conn.getStartPort());
                    break;
                }
            }
            if (internal == null)
                return;

            String cpName = makeConnPointName(fu, null, index);
            String prefix = cpName + "_";
            String fuName = fu.getExtName();
			String extName = fuName;
			if(index >= 0) {
				extName = extName + "[" + index + "]";
			}
			
            // For element 2 of a four-element unit "fir", extName is "fir[2]" and arrayName is
            // "fir[4]".
            String arrayName = (index < 0) ? null : fuName + "[" + fu.getArraySize() + "]";

            String args = "";
            // Parameters whose required value is not -1 are joined with ", ". A parameter with a
            // type value uses its type string, otherwise its plain string. The trailing ", " is
            // then trimmed, so "8" and "16" give scType " 8, 16".
            for (FUParameter param : fu.getParameters()) {
                if (param.getRequired() != -1)
                    if (param.getTypeValue() != null)
                        args += param.getTypeString() + ", ";
                    else
                        args += param.getString() + ", ";
            }
            if (args.length() > 0)
                args = args.substring(0, args.length() - 2);
            String scType = String.format(" %s", args);

            ScEntityIface iface = ScEntityIface.create(internal, cpName, extName, arrayName, scType);
            ifaces.add(iface);
            portSets.put(iface, new TreeSet<ScEntityPort>());
            // The domain is set up before the ports so that the reset port can be handed to each
            // port.
            ScEntityPort reset = setupIfaceDomain(iface);

            Collection<IPort> ports = internal.getPorts();
            // Each internal port is named prefix plus its role, e.g. "dma_0_" plus "data".
            for (IPort port : ports)
                addPort(iface, port, prefix, reset);
        }


        private void visitXmlFu(FunctionUnit fu, int index) {
            Map<String, String> fuNameMap = fu.getNameMap();
            for (FUDecl fuDecl : fu.getDecls()) {
                // Declarations not required under the unit's name map contribute nothing.
                if (!fuDecl.isRequired(fuNameMap))
                    continue;
                String fuName = fu.getExtName();
                String arrayName = (index < 0) ? null : fuName + "[" + fu.getArraySize() + "]";
				String extName = fuName;
				if(index >= 0) {
					extName = extName + "[" + index + "]";
				}
                String cpName = makeConnPointName(fu, fuDecl, index);

                // #NAME carries the external name with index and NAME the connection point name,
                // for conditions and property values to refer to.
                Map<String, String> nameMap = fuDecl.getGenericMap(fu, fuNameMap, true);
                nameMap.put("#NAME",extName);
                nameMap.put("NAME", cpName);

                FUEntity entity = fuDecl.getEntity();

                Set<String> shareClocks = new HashSet<String>();
                // Each pair names an interface and a condition; a condition evaluating to "1"
                // makes that interface use the global clock and reset. In superset mode no
                // interface shares.
                if (!_superset) {
                    for (Pair<String, String> share : fuDecl.getShareClock()) {
                        if (CuspMiniEval.eval(share.getSecond(), fuNameMap).equals("1"))
                            shareClocks.add(share.getFirst());
                    }
                }

                addEntityInterfaces(cpName, extName, entity, nameMap, shareClocks, arrayName);
            }
        }

        /**
         * Each instance name serves as both connection point and SC name. Generics are copied
         * before #NAME and NAME are added, so the instance's own map is left unchanged. Instances
         * without an entity are skipped.
         */
        public void visitAllEntities(Collection<TtaInstance> entityInstances) {
            Set<String> shareClocks = Collections.<String>emptySet();
            for (TtaInstance instance : entityInstances) {
                String name = instance.getName();
                Map<String, String> generics = instance.getGenerics();
                if (generics == null) generics = Collections.<String, String>emptyMap();
                generics = new HashMap<String, String>(generics);
                generics.put("#NAME", name);
                generics.put("NAME", name);
                FUEntity entity = instance.getEntity();
                if (entity == null) continue;
                addEntityInterfaces(name, name, entity, generics, shareClocks, null);
            }
        }

        private void addEntityInterfaces(String cpName, String scName, FUEntity entity, Map<String, String> nameMap,
                                         Set<String> shareClocks, String arrayName) {
            // Only entities with a single port pass cpName as forceName to ScEntityPort.create;
            // others pass null.
            String forceName = entity.hasSinglePort() ? cpName : null;
            String prefix = cpName + "_";
            for (FUInterface fuIface : entity.getIfaces()) {
                boolean shareClock = shareClocks.contains(fuIface.getName());
                ScEntityIface iface = ScEntityIface.create(fuIface, cpName, scName, arrayName, nameMap,
                        _superset, shareClock);
                if (iface == null)
                    continue;
                ifaces.add(iface);
                portSets.put(iface, new TreeSet<ScEntityPort>());
                ScEntityPort reset = setupIfaceDomain(iface);

                FUExtPort[] fuPorts = fuIface.getPorts();
                for (FUExtPort port : fuPorts) {
                    addPort(port, nameMap, forceName, prefix, iface, reset);
                }
            }
        }

        /**
         * Adds the clock and reset to the interface's port set and records the clock. When both
         * exist, a domain comparing equal to an earlier one is replaced by that earlier object, so
         * interfaces with the same clock and reset share one domain. Without both, no domain is
         * set.
         */
        private ScEntityPort setupIfaceDomain(ScEntityIface iface) {
            ScEntityPort clock = addPort(iface.getClock(), "clk", iface);
            ScEntityPort reset = addPort(iface.getReset(), "reset", iface);
            if (clock != null)
                clocks.add(clock);
            if ((clock != null) && (reset != null)) {
                ScEntityDomain domain = new ScEntityDomain(clock, reset, false);
                if (domains.containsKey(domain))
                    domain = domains.get(domain);
                else
                    domains.put(domain, domain);
                iface.setDomain(domain);
            }
            return reset;
        }

        /**
         * May return null when ScEntityPort.create yields none; the index is consumed anyway.
         */
        public ScEntityPort addPort(String name, String role, ScEntityIface iface) {
            ScEntityPort port = ScEntityPort.create(name, role, portIndex++);
            if (port == null)
                return null;
            port = addPort(iface, port);
            return port;
        }

        public void addPort(FUExtPort extPort, Map<String, String> nameMap, String forceName, String prefix,
                            ScEntityIface iface, ScEntityPort reset) {
            ScEntityPort port = ScEntityPort.create(extPort, portIndex++, nameMap, forceName, prefix, reset, _superset);
            if (port == null)
                return;
            addPort(iface, port);
        }

        private void addPort(ScEntityIface iface, IPort iport, String prefix, ScEntityPort reset) {
            CuspPort extPort = new CuspPort(iport, prefix + iport.getRole());
            ScEntityPort port = ScEntityPort.create(extPort, portIndex++, reset);
            addPort(iface, port);
        }

        private ScEntityPort addPort(ScEntityIface iface, ScEntityPort port) {
            // Ports are unique by name: the first port created under a name is kept and reused. If
            // two interfaces both use "clock", they hold the same object in their sets.
            if (ports.containsKey(port.getName()))
                port = ports.get(port.getName());
            else
                ports.put(port.getName(), port);
            Set<ScEntityPort> portSet = portSets.get(iface);
            portSet.add(port);
            return port;
        }
    }

    private static class PortComparator implements Comparator<ScEntityPort> {
        @Override
        public int compare(ScEntityPort first, ScEntityPort second) {
            // Orders ports by ascending creation index, which is the order the analyser created
            // them.
            return first.getIndex() - second.getIndex();
        }
    }
}
