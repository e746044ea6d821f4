/*
 * Builds an FU entity from an in-memory XML description whose socket interface is counted by the
 * PORTS generic and carries a trigger-role port. It then changes PORTS on a
 * ParameterisedFUInstance and checks which sockets exist.
 */
package com.torrazo.etc.tta.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.torrazo.etc.cusp.flowstate.CuspFlowState;
import com.torrazo.etc.cusp.functionunit.FUEntity;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

/** Counted sockets follow their count generic, role sockets included. */
public class ParameterisedFUInstanceTest
{
    @Test
    public void countedSocketWithATriggerIsRecounted() throws Exception
    {
        String xml = "<entity name=\"counted\"><generic name=\"PORTS\" type=\"integer\" default=\"2\"/>"
            + "<interface name=\"in\" bustype=\"socket\" direction=\"end\" count=\"PORTS\">"
            + "<port name=\"in\" direction=\"input\" width=\"8\" role=\"data\"/>"
            + "<port name=\"ena\" direction=\"input\" width=\"1\" role=\"trigger\"/></interface></entity>";
        // The flow state is pushed only around entity creation and popped in finally, so a failed
        // parse still leaves the state stack balanced.
        CuspFlowState.pushState();
        FUEntity entity;
        try {
            entity = FUEntity.create("counted.xml", DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement());
        } finally {
            CuspFlowState.popState();
        }
        ParameterisedFUInstance fu = new ParameterisedFUInstance(entity);
        fu.setParameter("PORTS", 3);
        // With PORTS at 3 the indices run 0 to 2, so the trigger socket of index 2 exists.
        assertNotNull(fu.getSocket("in2`trigger"));
        fu.setParameter("PORTS", 1);
        // Lowering PORTS to 1 leaves two sockets and drops the trigger of index 1.
        assertEquals(2, fu.getSockets().length);
        assertNull(fu.getSocket("in1`trigger"));
    }
}
