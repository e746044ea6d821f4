/*
 * Attaches a parsed documentation-info object to an element class under the
 * IElementClassDocumentationInfo key. Each element class initialised by one instance receives that
 * same docInfo object. Modules get a fresh instance extension that does nothing.
 */
package com.torrazo.etc.genericentity.xml;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.elementclassext.IElementClassDocumentationInfo;
import com.torrazo.etc.genericentity.ElementClassDocumentationInfoImpl;
import com.torrazo.etc.genericentity.Mutable.IMutableElementClass;

class EntityElementClassDocumentationInfoExtension implements IEntityExtension
{

	IElementClassDocumentationInfo docInfo;
	public EntityElementClassDocumentationInfoExtension(ElementClassDocumentationInfoImpl docInfo)
	{
		this.docInfo = docInfo;
	}

	public void initElementClass(IMutableElementClass<IModule> elementClass)
	{
		elementClass.addExtension(IElementClassDocumentationInfo.class, docInfo);
	}


	public IEntityModuleInstanceExtension createModuleInstanceExtension() {
		return new EntityElementClassDocumentationInfoModuleInstance();
	}

}
