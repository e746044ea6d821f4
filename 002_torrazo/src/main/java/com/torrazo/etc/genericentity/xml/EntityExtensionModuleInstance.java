/*
 * Fills a module with the extensions a provider offers. For each class listed by
 * getAvailableExtensions, the provider builds an instance for this module, registered under that
 * class as its key.
 */
package com.torrazo.etc.genericentity.xml;

import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.genericentity.extensions.IEntityExtensionProvider;

class EntityExtensionModuleInstance implements IEntityModuleInstanceExtension
{
	private IEntityExtensionProvider extensionProvider;

	public EntityExtensionModuleInstance(IEntityExtensionProvider extensionProvider)
	{
		this.extensionProvider = extensionProvider;
	}

	public void initModule(IMutableModule module)
	{
		for (Class extClass : extensionProvider.getAvailableExtensions()) 
		{
			Object ext = extensionProvider.createModuleExtension(extClass, module);
			module.addExtension(extClass, ext);
		}
	}
}
