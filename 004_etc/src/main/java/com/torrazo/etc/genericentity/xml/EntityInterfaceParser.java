package com.torrazo.etc.genericentity.xml;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.etc.cusp.functionunit.FUInterface;
import com.torrazo.etc.genericentity.Mutable.IConnectionPointManager;
import com.torrazo.etc.genericentity.Mutable.IMutableElementClass;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;

import org.w3c.dom.Element;
import org.xml.sax.SAXParseException;

/**
 * Parses an interface (connection point) of an entity:
 * <pre>
 * &lt;interface name="" bustype="" direction="" clock="" reset="" associate-with=""
 *            condition="" count="" count-label="ALPHA"&gt;
 *   &lt;port name="" direction="" width="" role="" condition=""/&gt;
 *   &lt;property name="" value="" condition=""/&gt;
 * &lt;/interface&gt;
 * </pre>
 * read by FUInterface: an unnamed interface is "main"; it is a start point unless its direction
 * is "slave" or "end"; a port is an output when its direction is "output". condition, count and
 * width are expressions of the module's parameters, evaluated whenever the parameters change (see
 * EntityInterfaceManager).
 */
public class EntityInterfaceParser implements IEntityParser
{
	public static final String ELEMENT = "interface";

	public IEntityExtension parse(Element el) throws SAXParseException
	{
		// One FUInterface per <interface> element, shared by every module made from the entity.
		return new InterfaceExtension(new FUInterface(el));
	}

	/**
	 * Hands the interface to the connection point manager of each new module, creating the
	 * manager for the module's first interface.
	 */
	private static class InterfaceExtension implements IEntityExtension, IEntityModuleInstanceExtension
	{
		private final FUInterface iface;

		InterfaceExtension(FUInterface iface)
		{
			this.iface = iface;
		}

		public void initElementClass(IMutableElementClass<IModule> elementClass)
		{
		}

		/**
		 * Returning this means every module's manager holds the same FUInterface object.
		 */
		public IEntityModuleInstanceExtension createModuleInstanceExtension()
		{
			// holds no per-module state, so one instance serves every module
			return this;
		}

		public void initModule(IMutableModule module)
		{
			// The first interface of a module installs the manager. A manager of another kind is
			// replaced, and interfaces are kept in the order initModule is called.
			IConnectionPointManager manager = module.getExtension(IConnectionPointManager.class);
			if (!(manager instanceof EntityInterfaceManager))
			{
				manager = new EntityInterfaceManager(module);
				module.addExtension(IConnectionPointManager.class, manager);
			}
			((EntityInterfaceManager) manager).addInterface(iface);
		}
	}
}
