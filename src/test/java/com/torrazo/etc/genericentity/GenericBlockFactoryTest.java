/*
 * Parses an XML entity description into a DOM element, has FUEntity's generic block factory turn
 * it into an element class, and instantiates a module from it. The test reads the module's
 * connection points and port widths, changes its width and PORTS parameters, and reads them again.
 * The width generic sets the data port's width, whether the conditional enable port exists, and
 * the LOG2CEIL-sized d port. PORTS sets how many copies of the "in" interface exist, named in0,
 * in1. The test also checks that the data point object survives the change and that PORTS'
 * HDL-presence extension follows exists-on-hdl='false'.
 */
package com.torrazo.etc.genericentity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.parameterext.IParameterHDLPresence;
import com.torrazo.etc.cusp.functionunit.FUEntity;

import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Child entities from their XML description (FUEntity, CuspCardProvider): the module's connection
 * points and ports follow its parameter values.
 */
public class GenericBlockFactoryTest
{
    /**
     * With width 8, ena is absent because 8 > 8 fails, and d is LOG2CEIL(8) = 3 wide. With width
     * 16, ena exists and d is 4 wide. The generic is declared as width but the expressions use
     * WIDTH, so the assertions rely on names matching regardless of case. The in interface is
     * repeated PORTS times.
     */
    private static final String ENTITY = "<entity name='@fifo'>"
        + "<generic name='width' default='8'><range low='1' high='64'/></generic>"
        + "<generic name='PORTS' default='1' exists-on-hdl='false'/>"
        + "<interface name='clock' bustype='clock' direction='end'>"
        + "  <port name='clk' width='1' role='clk'/><port name='reset' width='1' role='reset'/></interface>"
        + "<interface name='data' bustype='socket' direction='end' clock='clk' reset='reset'>"
        + "  <port name='data' width='WIDTH' role='data'/>"
        + "  <port name='ena' width='1' role='enable' condition='WIDTH &gt; 8'/></interface>"
        + "<interface name='in' bustype='conduit' direction='end' count='PORTS'>"
        + "  <port name='d' width='LOG2CEIL(WIDTH)'/></interface>"
        + "</entity>";

    @Test
    public void portsAndPointsFollowTheParameters() throws Exception
    {
        Element entity = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(ENTITY))).getDocumentElement();
        // The element class is made with null as its second argument and is then instantiated
        // straight away.
        IModule module = FUEntity.getGenericBlockFactorySingleton().createElementClass(entity, null).newInstance();

        // points keeps the module's own order, so the key list below checks the order of the
        // points as well as their names.
        Map<String, IConnectionPoint> cps = points(module);
        assertEquals("[clock, data, in0]", cps.keySet().toString());
        IConnectionPoint data = cps.get("data");
        // data names clk and reset as its clock and reset, which are ports of the clock interface,
        // so its associated point is that interface's point.
        assertSame(cps.get("clock"), data.getAssociatedClockReset());
        assertEquals("{data=8}", widths(data).toString());
        assertEquals(IPort.VhdlType.STD_LOGIC_VECTOR, data.getPorts().iterator().next().getVhdlType());
        // Each copy of in gets its index appended to its port names as well: in0 holds d0, 3 wide
        // for width 8.
        assertEquals("{d0=3}", widths(cps.get("in0")).toString());

        // The names are given in a case other than the declared one, so this also checks that
        // parameters are looked up without regard to case.
        module.setValueString("Width", "16");
        module.setValueString("ports", "2");
        cps = points(module);
        assertEquals("[clock, data, in0, in1]", cps.keySet().toString());
        // the same point, so connections made to it stay valid
        assertSame(data, cps.get("data"));
        // ena now exists because 16 > 8, and data follows the new width.
        assertEquals("{data=16, ena=1}", widths(data).toString());
        // in1, the second copy, holds d1, which is LOG2CEIL(16) = 4 wide.
        assertEquals("{d1=4}", widths(cps.get("in1")).toString());
        // The clock point is the clock itself, so it has no associated clock/reset point.
        assertNull(cps.get("clock").getAssociatedClockReset());

        // the module's PORTS keeps exists-on-hdl='false' (and so affects-generation) of the entity
        IParameterHDLPresence presence = null;
        // presence stays null if no descriptor is named exactly PORTS, and then the assertions
        // below fail with a NullPointerException.
        for (IParameterDescriptor param : module.getParameterDescriptors()) {
            if (param.getName().equals("PORTS")) {
                presence = (IParameterHDLPresence) param.getExtension(IParameterHDLPresence.class);
            }
        }
        assertFalse(presence.isExistsOnChildHdl());
        assertFalse(presence.isAffectsGeneratedFiles());
    }

    /**
     * Points are keyed by name in iteration order, and a later point with the same name replaces
     * an earlier one.
     */
    private static Map<String, IConnectionPoint> points(IModule module)
    {
        Map<String, IConnectionPoint> cps = new LinkedHashMap<String, IConnectionPoint>();
        for (IConnectionPoint cp : module.getConnectionPoints()) {
            cps.put(cp.getName(), cp);
        }
        return cps;
    }

    /**
     * A TreeMap sorts the ports by name, so the map's toString is fixed, for example {data=16,
     * ena=1}.
     */
    private static Map<String, Integer> widths(IConnectionPoint cp)
    {
        Map<String, Integer> widths = new TreeMap<String, Integer>();
        for (IPort port : cp.getPorts()) {
            widths.put(port.getName(), port.getWidth());
        }
        return widths;
    }
}
