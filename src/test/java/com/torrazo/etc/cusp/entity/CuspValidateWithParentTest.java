package com.torrazo.etc.cusp.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.moduleext.IElementValidateWithParent;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Validation of a CusP module in the system it is placed in: the Avalon-MM master of
 * examples/master.cpp has an automatic parameter, the width of its address bus, which the
 * environment check named by the function unit's description (AvalonMmMasterNeedAddressWidth)
 * works out from the slaves the parent system connects the master to.
 */
public class CuspValidateWithParentTest
{
    private final HostFixture host = new HostFixture();
    private IModule module;

    /**
     * This matches the exact name and fails the test when no point has it.
     */
    private IConnectionPoint point(String name)
    {
        for (IConnectionPoint cp : module.getConnectionPoints()) {
            if (cp.getName().equals(name)) {
                return cp;
            }
        }
        throw new AssertionError(name);
    }

    /**
     * Arguments alternate name and answer, so their count must be even.
     */
    private static Map<String, Object> answers(Object... pairs)
    {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** A parent system joining the master mem to one slave at base with span words. */
    private IModule system(long base, long span, String dataRole)
    {
        // The data port's role decides whether the slave counts as an Avalon slave.
        IPort data = HostFixture.host(IPort.class, answers("getRole", dataRole, "getWidth", 32));
        IConnectionPoint slave = HostFixture.host(IConnectionPoint.class,
                answers("getPorts", Collections.singletonList(data), "getValue:addressSpan", span));
        IConnection conn = HostFixture.host(IConnection.class,
                answers("getStart", point("mem"), "getEnd", slave, "getValue:baseAddress", base));
        Collection<IConnection> conns = new ArrayList<IConnection>(Collections.singletonList(conn));
        IModuleSystem system = HostFixture.host(IModuleSystem.class, answers("getConnections", conns));
        // The proxy answers by method name only, so getExtension gives the system whatever type is
        // asked for.
        return HostFixture.host(IModule.class, answers("getExtension", system));
    }

    /** Validates the module in parent and gives the number of elements it depended on. */
    private int validate(IModule parent)
    {
        IElementValidateWithParent vwp = module.getExtension(IElementValidateWithParent.class);
        // The dependencies are taken from the parent first and then handed back to validation.
        Collection<IElement> deps = vwp.getDependencies(parent);
        // Validation succeeds even when the check falls back to its widest bus.
        assertTrue(vwp.validateWithParent(deps, host));
        return deps.size();
    }

    private int addressWidth()
    {
        for (IPort port : point("mem").getPorts()) {
            if (port.getRole().equals("address")) {
                return port.getWidth();
            }
        }
        throw new AssertionError("no address port");
    }

    @Test
    public void theSystemSetsTheWidthOfTheMastersAddressBus()
    {
        module = host.module("examples/master.cpp");
        // With no parent yet, the automatic parameter holds its default.
        assertEquals("32", module.getValueString("AUTO_MEM_ADDR_WIDTH"));
        assertEquals(32, addressWidth());

        // 256 words of 32 bits at 0x1000 end at 0x1400: 13 bits; the connection and its slave are
        // the dependencies, and the master's address port follows the new width
        assertEquals(2, validate(system(0x1000, 256, "readdata")));
        assertEquals("13", module.getValueString("AUTO_MEM_ADDR_WIDTH"));
        assertEquals(13, addressWidth());

        // a slave without data ports is no Avalon slave, and a parent that is no system names no
        // slaves: the check falls back to its widest bus
        assertEquals(2, validate(system(0, 16, "export")));
        assertEquals("62", module.getValueString("AUTO_MEM_ADDR_WIDTH"));
        // A parent with no answers gives null for getExtension, so there is no system and no
        // dependency. The width stays at 62.
        assertEquals(0, validate(HostFixture.host(IModule.class, answers())));
        assertEquals("62", module.getValueString("AUTO_MEM_ADDR_WIDTH"));
        assertEquals(62, addressWidth());
    }

    @Test
    public void anInstanceNamedLikeItsEntityDoesNotValidate()
    {
        module = host.module("examples/add.cpp");
        module.getConnectionPoints();
        assertTrue(host.text(), module.validate(host));
        // The instance is renamed to add, which is also its entity name.
        module.setName("add");
        assertFalse(module.validate(host));
        assertTrue(host.text(), host.text().contains("must not have the same instance name and type name"));
    }
}
