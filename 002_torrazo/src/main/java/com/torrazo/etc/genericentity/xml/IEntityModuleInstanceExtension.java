package com.torrazo.etc.genericentity.xml;

import com.torrazo.etc.genericentity.Mutable.IMutableModule;

/**
 * Sets up one module created from an XML-described element class.
 */
public interface IEntityModuleInstanceExtension
{
    /**
     * Called on each new module of the element class to set it up.
     */
    public void initModule(IMutableModule module);
}
