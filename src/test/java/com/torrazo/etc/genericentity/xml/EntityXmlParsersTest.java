/*
 * Builds an element class with GenericBlockFactory from an XML entity parsed in memory, then
 * checks what the class and a new module instance report: catalog text, version numbers, parameter
 * defaults, port widths taken from a generic, and constraint validation. A collecting logger
 * gathers the validation messages, so a test can count them and read their level and text. The
 * last test feeds descriptions the factory must refuse, and each of them has to end in a
 * SAXParseException.
 */
package com.torrazo.etc.genericentity.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.SAXParseException;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.genericentity.GenericBlockElementClass;
import com.torrazo.etc.genericentity.GenericBlockFactory;

/** Element classes built from a small XML entity description: catalog, parameters, ports, constraint. */
public class EntityXmlParsersTest
{
    /**
     * WIDTH defaults to 8 and DEPTH to 4, so the constraint WIDTH >= DEPTH holds until DEPTH is
     * raised above 8; the port width names WIDTH rather than a number.
     */
    private static final String ENTITY =
        "<entity name='adder'>"
        + " <catalog display_name='Adder' authorship='me' category='Arithmetic'>"
        + "  <description>Adds two numbers</description>"
        + "  <version short_string='9.0' long_string='9.0 build 1' day='12' month='2' year='2009'>"
        + "   <number>9</number><number>0</number></version>"
        + " </catalog>"
        + " <generic name='WIDTH' type='integer' default='8'><range low='1' high='64'/></generic>"
        + " <generic name='DEPTH' type='integer' default='4'/>"
        + " <interface name='a' bustype='conduit' direction='input'>"
        + "  <port name='a_data' direction='input' width='WIDTH' role='data'/>"
        + " </interface>"
        + " <constraint expression='WIDTH &gt;= DEPTH' error_message='WIDTH must not be less than DEPTH'/>"
        + "</entity>";

    private static Element parse(String xml) throws Exception
    {
        // The text is encoded as UTF-8 bytes and parsed with default DOM settings; only the root
        // element is handed to the factory.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
    }

    private static class Collector implements IMessageLogger
    {
        /**
         * Keeps every message in arrival order, so index 0 is the first one logged.
         */
        final List<IMessage> messages = new ArrayList<IMessage>();

        public void receiveMessage(IMessage message)
        {
            messages.add(message);
        }
    }

    private static IParameterDescriptor<?> param(IModule module, String name)
    {
        // Searches by exact name in order; a missing name fails the test with an AssertionError
        // rather than returning null.
        for (IParameterDescriptor<?> p : module.getParameterDescriptors())
            if (p.getName().equals(name))
                return p;
        throw new AssertionError("no parameter " + name);
    }

    @Test
    public void buildsTheClassAndItsModulesFromTheDescription() throws Exception
    {
        GenericBlockElementClass ec = new GenericBlockFactory().createElementClass(parse(ENTITY), null);
        assertEquals("adder", ec.getName());
        assertEquals("Adder", ec.getDisplayName());
        assertEquals("Adds two numbers", ec.getDescription());
        assertTrue(ec.getCategories().contains("Arithmetic"));
        // The two number elements inside version give 9 and 0, in document order.
        assertArrayEquals(new int[] { 9, 0 }, ec.getVersion().getNumbers());

        IModule module = ec.newInstance();
        assertEquals("8", module.getValueString("WIDTH"));
        IConnectionPoint a = module.getConnectionPoints().get(0);
        IPort data = a.getPorts().iterator().next();
        assertEquals("a_data", data.getName());
        // The port width is the WIDTH default of 8, taken through the generic named in the width
        // attribute.
        assertEquals(8, data.getWidth());

        Collector log = new Collector();
        // 8 >= 4 holds, so validation passes and logs nothing at all.
        assertTrue(module.validate(log));
        assertTrue(log.messages.isEmpty());
    }

    @Test
    public void aBrokenConstraintFailsValidationAndFlagsItsParameters() throws Exception
    {
        IModule module = new GenericBlockFactory().createElementClass(parse(ENTITY), null).newInstance();
        // With DEPTH at 16 and WIDTH still at 8, the constraint fails.
        module.setValueString("DEPTH", "16");
        Collector log = new Collector();
        assertFalse(module.validate(log));
        assertEquals(1, log.messages.size());
        assertEquals(EMessageLevel.Error, log.messages.get(0).getLevel());
        assertEquals("WIDTH must not be less than DEPTH", log.messages.get(0).getProblemDescription());
        // Both names used in the failing expression are marked as related to the error.
        assertTrue(param(module, "WIDTH").isRelatedToError());
        assertTrue(param(module, "DEPTH").isRelatedToError());

        // an expression that does not parse fails too, with the evaluator's reason appended
        String bad = ENTITY.replace("WIDTH &gt;= DEPTH", "WIDTH &gt;=");
        module = new GenericBlockFactory().createElementClass(parse(bad), null).newInstance();
        log = new Collector();
        assertFalse(module.validate(log));
        // The text is the constraint's error_message followed by a space; what comes after the
        // space depends on the evaluator.
        assertTrue(log.messages.get(0).getProblemDescription().startsWith("WIDTH must not be less than DEPTH "));
    }

    @Test
    public void malformedDescriptionsAreParseErrors() throws Exception
    {
        // One unknown document type, one unknown supported device, and a provider class that the
        // factory does not accept.
        String[] bad = {
            "<entity name='x'><element_class_documentation_info><document display_name='d' url='u' doc_type='nosuch'/>"
                + "</element_class_documentation_info></entity>",
            "<entity name='x'><element_class_core_info><supported_devices><dev>NOSUCH</dev></supported_devices>"
                + "</element_class_core_info></entity>",
            "<entity name='x'><module-extension provider-class='java.lang.String'/></entity>",
        };
        for (String xml : bad) {
            try {
                new GenericBlockFactory().createElementClass(parse(xml), null);
                // fail throws AssertionError, which the SAXParseException catch does not take, so
                // an accepted description ends the test.
                fail("accepted " + xml);
            } catch (SAXParseException e) {
                // expected
            }
        }
    }
}
