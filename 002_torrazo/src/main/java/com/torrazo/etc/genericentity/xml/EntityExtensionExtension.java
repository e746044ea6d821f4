/*
 * Holds a provider class named in a module-extension element and creates provider instances from
 * it on demand. initElementClass creates one provider and registers each extension class it lists
 * on the element class. createModuleInstanceExtension creates a separate provider for each module.
 * Exceptions in either are swallowed, and the latter then returns null. newInstance requires an
 * accessible no-argument constructor.
 */
package com.torrazo.etc.genericentity.xml;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.etc.genericentity.Mutable.IMutableElementClass;
import com.torrazo.etc.genericentity.extensions.IEntityExtensionProvider;

/**
 * @see EntityExtensionParser
 * @see IEntityExtensionProvider
 */
class EntityExtensionExtension implements IEntityExtension
{
	private Class extensionProviderClass;

	public EntityExtensionExtension(Class extensionProviderClass)
	{
		this.extensionProviderClass = extensionProviderClass;
	}

	public void initElementClass(IMutableElementClass<IModule> elementClass)
    {
		try
		{
    		// The cast succeeds because EntityExtensionParser accepted only classes assignable to
    		// IEntityExtensionProvider.
    		IEntityExtensionProvider extensionProvider = (IEntityExtensionProvider)extensionProviderClass.newInstance();
    		for (Class ext : extensionProvider.getAvailableExtensions())
    		{
    			elementClass.addExtensionClass(ext);
    		}
		}
		catch (Exception e) { }
    }
	public IEntityModuleInstanceExtension createModuleInstanceExtension()
    {
		try
		{
    		// A new provider per call, so modules share no provider state.
    		IEntityExtensionProvider extensionProvider = (IEntityExtensionProvider)extensionProviderClass.newInstance();
    		return new EntityExtensionModuleInstance(extensionProvider);
		}
		catch (Exception e)
		{
		}
	    return null;
    }
}
