package com.torrazo.etc.cusp.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.etc.cusp.edg.EdgModuleFixture;
import com.torrazo.etc.cusp.flowstate.CuspFlowState;
import com.torrazo.etc.cusp.functionunit.FunctionUnitList;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;

/**
 * Parameters of a CusP module, as the build job sets them from -g NAME=value and reads them back
 * (InstanceToDo): a template parameter and a constructor argument, each by any case; and how a host
 * shows them beside an automatic parameter, which the system sets.
 */
public class CuspModuleParameterTest
{
    private IModule module;

    @Before
    public void makeModule()
    {
        CuspFlowState.prepareForRegtest();
        File source = new File(System.getProperty("java.io.tmpdir"), "fifo.cpp");
        CuspElementClass ec = new CuspElementClass(null, source, false, new HashMap<String, String>(),
                EdgModuleFixture.templatedModule(source, "fifo", "width", 8, "depth", 4),
                Collections.singletonList(source), new FunctionUnitList());
        IElementClass<?> analysed = ec.getObject(IElementClass.class);
        assertSame(ec, analysed);
        module = ec.newInstance();
    }

    @Test
    public void templateAndConstructorParametersAreSetAndReadByAnyCase()
    {
        assertEquals("8", module.getValueString("width"));
        assertEquals("4", module.getValueString("depth"));

        module.setValueString("WIDTH", "16");
        module.setValueString("Depth", "32");
        assertEquals("16", module.getValueString("width"));
        assertEquals("16", module.getValueString("Width"));
        assertEquals("32", module.getValueString("DEPTH"));
        assertEquals(Long.valueOf(32), module.getValue("depth", Long.class));

        try {
            module.setValueString("height", "1");
            fail("unknown parameter accepted");
        } catch (IllegalArgumentException e) {
            // expected
        }
    }

    @Test
    public void theUsersParametersAreShownAndAutomaticOnesHidden()
    {
        assertEquals(2, module.getParameterDescriptors().size());
        for (IParameterDescriptor param : module.getParameterDescriptors()) {
            assertTrue(param.getName(), param.isVisible());
        }

        // the system the master is placed in sets the width of its address bus
        IModule master = new HostFixture().module("examples/master.cpp");
        IParameterDescriptor width = master.getParameterDescriptors().iterator().next();
        assertEquals("AUTO_MEM_ADDR_WIDTH", width.getName().toUpperCase());
        assertFalse(width.isVisible());
    }
}
