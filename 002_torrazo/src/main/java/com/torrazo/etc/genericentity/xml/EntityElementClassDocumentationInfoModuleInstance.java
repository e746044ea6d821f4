package com.torrazo.etc.genericentity.xml;

import com.torrazo.etc.genericentity.Mutable.IMutableModule;

/**
 * Module-side counterpart for documentation info; initModule is empty, so modules receive nothing
 * from it.
 */
class EntityElementClassDocumentationInfoModuleInstance implements IEntityModuleInstanceExtension
{

    public EntityElementClassDocumentationInfoModuleInstance()
    {
    }

    public void initModule(IMutableModule module)
    {
    }

}
