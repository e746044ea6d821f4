/*
 * Makes a module from a catalog element class and has VariationGenerator write it into a temporary
 * folder under the name bypass. The librarian then analyses the written file, and the test checks
 * the one card it yields: its name, that its module validates, and that its first child module is
 * of the same class with equal value strings for every parameter of the original module. One
 * logger collects the messages from every step, and its list is the assertion text, so a failure
 * shows what was logged.
 */
package com.torrazo.etc.instancegenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.librarianinterfaces.LibrarianFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Writing a variation file: the .var that VariationGenerator writes for a module is read back by the
 * librarian (VariationFactory) as a card wrapping the same entity with the same parameter values.
 */
public class VariationGeneratorTest
{
    /**
     * JUnit creates a fresh folder before the test and deletes it afterwards, so no written file
     * outlives the run.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writtenVariationIsReadBackAsCardOfTheSameEntity() throws Exception
    {
        final List<IMessage> messages = new ArrayList<IMessage>();
        IMessageLogger logger = new IMessageLogger() {
            public void receiveMessage(IMessage message)
            {
                messages.add(message);
            }
        };
        ILibrarian librarian = LibrarianFactory.getLibrarian(null, null, logger);
        ICatalogCard childCard = librarian.findCatalogCard(IElementClass.class, IModule.class, "alt_cusp_clock_bypass", null, logger);
        assertNotNull("alt_cusp_clock_bypass is not in the catalog", childCard);
        IElementClass<?> childClass = childCard.getObject(IElementClass.class);
        IModule module = (IModule) childClass.newInstance();

        new VariationGenerator(module).generateHDL(tmp.getRoot(), "bypass", logger);
        // Writing must log nothing; the collected messages become the failure text.
        assertTrue(messages.toString(), messages.isEmpty());

        // The generator names its output after its second argument, so bypass becomes bypass.var.
        Collection<ICatalogCard> cards = librarian.analyse(new File(tmp.getRoot(), "bypass.var"), false, logger);
        assertEquals(1, cards.size());
        ICatalogCard card = cards.iterator().next();
        assertEquals("bypass", card.getName());
        IModule variation = (IModule) card.getObject(IElementClass.class).newInstance();
        assertTrue(messages.toString(), variation.validate(logger));
        IModule child = variation.getExtension(IModuleSystem2.class).getModules().iterator().next();
        // assertSame checks identity: the child must hold the very class object the librarian gave
        // out earlier.
        assertSame(childClass, child.getElementClass());
        for (IParameterDescriptor<?> param : module.getParameterDescriptors()) {
            assertEquals(param.getName(), module.getValueString(param.getName()), child.getValueString(param.getName()));
        }
    }
}
