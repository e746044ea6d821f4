/*
 * Adds a Java-class generator to each module built from an entity description. The object serves
 * as both the class-level and the per-module extension, because createModuleInstanceExtension
 * returns itself. For every module, initModule creates a fresh generator from the stored class,
 * initialises it with the module and registers it.
 */
package com.torrazo.etc.genericentity.generators;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.etc.genericentity.Mutable.IMutableElementClass;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.genericentity.Mutable.IMutableModuleGenerateHDL;
import com.torrazo.etc.genericentity.xml.IEntityExtension;
import com.torrazo.etc.genericentity.xml.IEntityModuleInstanceExtension;

/**
 * Allows documents to add java based hdl generators.
 *
 */
class EntityJavaGeneratorExtension implements IEntityExtension, IEntityModuleInstanceExtension
{
    private Class<? extends IMutableModuleGenerateHDL> clazz;

    EntityJavaGeneratorExtension(Class<? extends IMutableModuleGenerateHDL> clazz)
    {
        this.clazz = clazz;
    }

    public void initModule(IMutableModule module)
    {
        try
        {
            // Needs an accessible no-argument constructor; if creation or init throws, the
            // exception is discarded and the module gets no generator from this extension.
            IMutableModuleGenerateHDL generator = clazz.newInstance();
            generator.init(module);
            module.addGenerator(generator);
        }
        catch (Exception e)
        {
            // ignored
        }
    }


    public IEntityModuleInstanceExtension createModuleInstanceExtension()
    {
        return this;
    }

    public void initElementClass(IMutableElementClass<IModule> elementClass)
    {
        // do nothing
    }
}
