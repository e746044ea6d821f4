/*
 * Attaches a parsed core-info object to an element class under the IElementClassCoreInfo key. Each
 * element class initialised by one instance receives that same coreInfo object. Each module gets a
 * fresh instance extension that does nothing.
 */
package com.torrazo.etc.genericentity.xml;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.elementclassext.IElementClassCoreInfo;
import com.torrazo.etc.genericentity.ElementClassCoreInfoImpl;
import com.torrazo.etc.genericentity.Mutable.IMutableElementClass;

class EntityElementClassCoreInfoExtension implements IEntityExtension
{
    IElementClassCoreInfo coreInfo;

    
    public EntityElementClassCoreInfoExtension(ElementClassCoreInfoImpl coreInfo)
    {
        this.coreInfo = coreInfo;
    }

    public void initElementClass(IMutableElementClass<IModule> elementClass)
    {
        elementClass.addExtension(IElementClassCoreInfo.class, coreInfo);
    }


	public IEntityModuleInstanceExtension createModuleInstanceExtension() {
		return new EntityElementClassCoreInfoModuleInstance();
	}

}
