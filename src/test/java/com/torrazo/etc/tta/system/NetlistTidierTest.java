/*
 * Builds small netlists with MakerUtils: a constant drives a wire module whose output feeds one or
 * two gpo modules. Each netlist is wrapped in a CuspSystem with each gpo point exported as its own
 * border point and passed to NetlistTidier.tidyNetlist. The driver helper traces a load back
 * through any @wire modules, so its result is the same whether or not a wire was removed. The
 * tests check that every load is still driven by the constant's q, and that a connection object
 * handed to the tidier still ends at the wire's d afterwards.
 */
package com.torrazo.etc.tta.system;

import static org.junit.Assert.assertSame;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;
import com.torrazo.etc.cusp.flowstate.CuspFlowState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The tidier bypasses wire modules of the netlist that SystemMaker builds. */
public class NetlistTidierTest
{
    /**
     * Shared by both tests to build modules and connections and to look up connection points by
     * name.
     */
    private final MakerUtils utils = new MakerUtils(null);

    /** The point driving cp, looking through any wire modules on the way. */
    private IConnectionPoint driver(IModuleSystem2 system, IConnectionPoint cp)
    {
        // The first connection ending at cp decides the driver. The method returns null when no
        // connection ends at cp.
        for (IConnection conn : system.getConnections()) {
            if (conn.getEnd() == cp) {
                IModule start = conn.getStart().getModule();
                if (!start.getElementClass().getName().equals("@wire")) {
                    return conn.getStart();
                }
                // When the start is a wire, the trace continues from whatever drives that wire's d
                // point, so a chain of wires resolves to the first module that is not a wire.
                return driver(system, utils.findConnectionPoint(start, "d"));
            }
        }
        return null;
    }

    @Test
    public void wireFeedingTwoLoadsKeepsBothDriven()
    {
        CuspFlowState.prepareForRegtest();
        IModule constant = utils.instantiateModule("@constant");
        IModule wire = utils.instantiateModule("@wire");
        IModule out1 = utils.instantiateModule("alt_gpo");
        IModule out2 = utils.instantiateModule("alt_gpo");
        IConnectionPoint q = utils.findConnectionPoint(constant, "q");
        IConnectionPoint wireQ = utils.findConnectionPoint(wire, "q");
        IConnectionPoint d1 = utils.findConnectionPoint(out1, "d");
        IConnectionPoint d2 = utils.findConnectionPoint(out2, "d");

        List<IConnection> connections = new ArrayList<IConnection>();
        // The constant's q feeds the wire's d, and the wire's q fans out to both loads, all on
        // ports named data.
        connections.add(utils.instantiatePrimConn(q, "data", utils.findConnectionPoint(wire, "d"), "data"));
        connections.add(utils.instantiatePrimConn(wireQ, "data", d1, "data"));
        connections.add(utils.instantiatePrimConn(wireQ, "data", d2, "data"));
        // the outputs' gpo points are exported, as SystemMaker exports them
        Map<IConnectionPoint, IConnectionPoint> border = new LinkedHashMap<IConnectionPoint, IConnectionPoint>();
        // Each gpo point maps to itself as its exported border point.
        for (IModule out : new IModule[] { out1, out2 }) {
            IConnectionPoint gpo = utils.findConnectionPoint(out, "gpo");
            border.put(gpo, gpo);
        }

        // tidyNetlist receives null as its first argument and returns a system whose connections
        // are read instead of the list built here.
        IModuleSystem2 tidied = NetlistTidier.tidyNetlist(null,
            new CuspSystem(Arrays.asList(constant, wire, out1, out2), connections, border));
        // Both loads must trace back to q, so neither loses its driver when the wire is bypassed.
        assertSame(q, driver(tidied, d1));
        assertSame(q, driver(tidied, d2));
    }

    @Test
    public void bypassLeavesTheGivenSystemUntouched()
    {
        CuspFlowState.prepareForRegtest();
        IModule constant = utils.instantiateModule("@constant");
        IModule wire = utils.instantiateModule("@wire");
        IModule out = utils.instantiateModule("alt_gpo");
        IConnectionPoint q = utils.findConnectionPoint(constant, "q");
        IConnectionPoint wireD = utils.findConnectionPoint(wire, "d");
        IConnectionPoint d = utils.findConnectionPoint(out, "d");
        IConnection toWire = utils.instantiatePrimConn(q, "data", wireD, "data");
        IConnectionPoint gpo = utils.findConnectionPoint(out, "gpo");

        // Two connections, constant to wire and wire to the gpo's d, with the gpo point exported
        // as itself.
        IModuleSystem2 tidied = NetlistTidier.tidyNetlist(null, new CuspSystem(Arrays.asList(constant, wire, out),
            Arrays.asList(toWire, utils.instantiatePrimConn(utils.findConnectionPoint(wire, "q"), "data", d, "data")),
            Collections.singletonMap(gpo, gpo)));
        assertSame(q, driver(tidied, d));
        // The connection object passed in still ends at the wire's d, so the tidier does not
        // modify the connections it receives.
        assertSame(wireD, toWire.getEnd());
    }
}
