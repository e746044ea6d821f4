package com.torrazo.etc.genericentity.xml;

import com.torrazo.etc.genericentity.Mutable.IMutableModule;

/**
 * Module-side counterpart for core info whose initModule is empty, so modules get nothing from it.
 */
class EntityElementClassCoreInfoModuleInstance implements IEntityModuleInstanceExtension
{

    public EntityElementClassCoreInfoModuleInstance()
    {
    }

    public void initModule(IMutableModule module)
    {
    }
}
