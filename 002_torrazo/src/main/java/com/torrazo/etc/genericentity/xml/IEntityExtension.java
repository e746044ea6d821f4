package com.torrazo.etc.genericentity.xml;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.etc.genericentity.Mutable.IMutableElementClass;

/**
 * What one element of an XML entity description contributes to the element class and, through a
 * per-module instance extension, to each module created from it.
 */
public interface IEntityExtension
{
    /** Sets up the element class (catalog data, parameters, extension classes...). */
    public void initElementClass(IMutableElementClass<IModule> elementClass);

    /** The extension that sets up one new module of the class. */
    public IEntityModuleInstanceExtension createModuleInstanceExtension();
}
