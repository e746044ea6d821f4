package com.torrazo.etc.genericentity.xml;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.etc.genericentity.Mutable.IConnectionPointManager;
import com.torrazo.etc.genericentity.Mutable.IMutableElementClass;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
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
 * as FUInterface and FUExtPort read it: an unnamed interface is "main"; it is a start point
 * unless its direction is "slave" or "end"; a port is an output when its direction is "output"
 * and bidirectional when it is "inout" or "bidir". condition, count and width are expressions of
 * the module's parameters, evaluated whenever the parameters change (see EntityInterfaceManager).
 */
public class EntityInterfaceParser implements IEntityParser
{
	public static final String ELEMENT = "interface";

	public IEntityExtension parse(Element el) throws SAXParseException
	{
		return new InterfaceExtension(new Interface(el));
	}

	/** One interface as described in the XML. */
	static class Interface
	{
		final String name;
		final String busType;
		final boolean isStart;
		final String clock;
		final String reset;
		final String associateWith;
		final String condition;
		final String count;
		final boolean alphaLabel;
		final List<Port> ports = new ArrayList<Port>();
		final List<Property> properties = new ArrayList<Property>();

		Interface(Element el)
		{
			String n = el.getAttribute("name");
			name = (n.length() == 0) ? "main" : n;
			busType = el.getAttribute("bustype");
			String dir = el.getAttribute("direction").toLowerCase();
			isStart = !dir.equals("slave") && !dir.equals("end");
			clock = el.getAttribute("clock");
			reset = el.getAttribute("reset");
			associateWith = el.getAttribute("associate-with");
			condition = el.getAttribute("condition");
			count = el.getAttribute("count");
			alphaLabel = el.getAttribute("count-label").equals("ALPHA");
			for (Node node = el.getFirstChild(); node != null; node = node.getNextSibling())
			{
				if (node.getNodeType() != Node.ELEMENT_NODE)
					continue;
				Element child = (Element) node;
				if (child.getTagName().equals("port"))
					ports.add(new Port(child));
				else if (child.getTagName().equals("property"))
					properties.add(new Property(child));
			}
		}
	}

	/** One port of an interface as described in the XML. */
	static class Port
	{
		final String name;
		final IPort.Direction direction;
		final String width;
		final String role;
		final String condition;

		Port(Element el)
		{
			name = el.getAttribute("name");
			String dir = el.getAttribute("direction").trim().toLowerCase();
			if (dir.equals("output"))
				direction = IPort.Direction.Output;
			else if (dir.equals("inout") || dir.equals("bidir"))
				direction = IPort.Direction.Bidir;
			else
				direction = IPort.Direction.Input;
			width = el.getAttribute("width").trim();
			role = el.getAttribute("role");
			condition = el.getAttribute("condition");
		}
	}

	/** One connection point parameter of an interface as described in the XML. */
	static class Property
	{
		final String name;
		final String value;
		final String condition;

		Property(Element el)
		{
			name = el.getAttribute("name");
			value = el.getAttribute("value");
			condition = el.getAttribute("condition");
		}
	}

	/**
	 * Hands the interface to the connection point manager of each new module, creating the
	 * manager for the module's first interface.
	 */
	private static class InterfaceExtension implements IEntityExtension, IEntityModuleInstanceExtension
	{
		private final Interface iface;

		InterfaceExtension(Interface iface)
		{
			this.iface = iface;
		}

		public void initElementClass(IMutableElementClass<IModule> elementClass)
		{
		}

		public IEntityModuleInstanceExtension createModuleInstanceExtension()
		{
			// holds no per-module state, so one instance serves every module
			return this;
		}

		public void initModule(IMutableModule module)
		{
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
