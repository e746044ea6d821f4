package com.torrazo.etc.genericentity.xml;

import com.torrazo.entityinterfaces.IConnectionKit;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IMutableConnectionPoint;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.etc.cusp.functionunit.FUExtPort;
import com.torrazo.etc.cusp.functionunit.FUIfProperty;
import com.torrazo.etc.cusp.functionunit.FUInterface;
import com.torrazo.etc.genericentity.Mutable.IConnectionPointManager;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.genericentity.PortImpl;
import com.torrazo.etc.genericentity.localconnpoint.LocalConnectionKit;
import com.torrazo.etc.minieval2.MiniEval2Factory;
import com.torrazo.etc.minieval2.MiniEvalEntity;
import com.torrazo.etc.minieval2.MiniEvalExpression;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ILibrarian;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Connection point manager of a module built from an XML entity description: makes the module's
 * connection points from its &lt;interface&gt; elements for the current parameter values.
 * <p>
 * An interface whose condition evaluates to 0 is left out; one with a count is repeated, the
 * copies named (like their ports) with the suffix 0, 1, ... or A, B, ... A port whose condition
 * is 0, or whose width is 0 or no number, is left out; its VHDL type is STD_LOGIC when its width
 * is written as 1. The clock and reset of an interface name a connection point (or a port of a
 * "clock" connection point) that becomes associated with it, as does associate-with; a clock naming
 * neither is the entity's own clock port, put with its reset on a "clock" point of its name. Connection
 * points are made with the connection kit of their bus type from the element class's librarian,
 * or a local kit; a point of the same name, type and direction is kept from the previous call, so
 * connections to it stay valid.
 */
class EntityInterfaceManager implements IConnectionPointManager
{
	/**
	 * The module whose parameters the expressions are evaluated against, and which owns every
	 * point made here.
	 */
	private final IMutableModule module;
	private final List<FUInterface> interfaces = new ArrayList<FUInterface>();
	private MiniEvalEntity eval;
	/**
	 * Points returned by the last call, by name; makePoint and makeClockPoint reuse them so
	 * connections to them survive a parameter change.
	 */
	private Map<String, IMutableConnectionPoint> points = new HashMap<String, IMutableConnectionPoint>();
	/**
	 * Associations this manager added in the last call, so the next call can remove exactly those
	 * and no others.
	 */
	private Map<IMutableConnectionPoint, List<IConnectionPoint>> associations =
		new HashMap<IMutableConnectionPoint, List<IConnectionPoint>>();

	EntityInterfaceManager(IMutableModule module)
	{
		this.module = module;
	}

	void addInterface(FUInterface iface)
	{
		interfaces.add(iface);
	}

	/**
	 * Rebuilds every point from the current parameter values. The new points and associations
	 * replace the old ones only at the end, and the method is synchronized, so a concurrent call
	 * never sees half of each.
	 */
	public synchronized List<IConnectionPoint> getConnectionPoints()
	{
		Map<String, IMutableConnectionPoint> current = new LinkedHashMap<String, IMutableConnectionPoint>();
		Map<IMutableConnectionPoint, FUInterface> ifaceOf =
			new HashMap<IMutableConnectionPoint, FUInterface>();
		for (FUInterface iface : interfaces)
		{
			// A false interface condition drops the interface together with all its copies.
			if (!isTrue(iface.getCondition()))
				continue;
			for (String label : getLabels(iface))
			{
				// The name is the interface name plus the copy label, e.g. "data" with a count of
				// 2 gives "data0" and "data1".
				IMutableConnectionPoint cp = makePoint(iface, iface.getName() + label);
				setPorts(cp, iface, label);
				for (FUIfProperty prop : iface.getProperties())
				{
					if (!isTrue(prop.getCondition()))
						continue;
					// A property the point does not take is ignored, so a property of one bus type
					// can stay in a shared description.
					try
					{
						cp.setValueString(prop.getName(), prop.getValue());
					}
					catch (IllegalArgumentException e)
					{
						// the connection point has no such parameter
					}
					catch (ClassCastException e)
					{
						// the connection point has no such parameter
					}
				}
				// A later point with the same name replaces the earlier one in the result.
				current.put(cp.getName(), cp);
				ifaceOf.put(cp, iface);
			}
		}

		// A clock and reset that name no connection point nor port are the entity's own clock and
		// reset ports (as in the function unit descriptions): they go on a "clock" point of that name.
		for (FUInterface iface : new ArrayList<FUInterface>(ifaceOf.values()))
		{
			// This runs after all interface points exist, so a clock naming a later interface is
			// still found. Once a clock point is put, other interfaces with the same clock find it
			// and make no second one. The reset joins the clock point only when it names no point
			// or port of its own.
			if (iface.getClock().length() > 0 && findAssociate(current, iface.getClock()) == null)
				current.put(iface.getClock(), makeClockPoint(iface.getClock(), findAssociate(current, iface.getReset()) == null ? iface.getReset() : ""));
		}

		Map<IMutableConnectionPoint, List<IConnectionPoint>> assoc =
			new HashMap<IMutableConnectionPoint, List<IConnectionPoint>>();
		for (IMutableConnectionPoint cp : current.values())
		{
			// Clock points made above have no interface and get no associations.
			if (!ifaceOf.containsKey(cp))
				continue;
			// Associations added by the previous call are removed first; a reused point would
			// otherwise keep an association whose target has changed or gone.
			List<IConnectionPoint> old = associations.get(cp);
			if (old != null)
			{
				for (IConnectionPoint other : old)
					cp.removeAssociatedConnectionPoint(other);
			}
			FUInterface iface = ifaceOf.get(cp);
			List<IConnectionPoint> added = new ArrayList<IConnectionPoint>();
			// Order is clock, reset, associate-with. Empty targets find nothing, and self or
			// duplicates are skipped: a clock and reset on the same clock point give one
			// association.
			for (String target : new String[] { iface.getClock(), iface.getReset(), iface.getAssociateWith() })
			{
				IConnectionPoint other = findAssociate(current, target);
				if (other != null && other != cp && !added.contains(other))
				{
					cp.addAssociatedConnectionPoint(other);
					added.add(other);
				}
			}
			assoc.put(cp, added);
		}
		// Only after this do makePoint and makeClockPoint see this call's points.
		points = current;
		associations = assoc;
		// A copy, so callers cannot change the manager's map.
		return new ArrayList<IConnectionPoint>(current.values());
	}

	/** The labels of the copies of iface: just "" when it has no count. */
	private List<String> getLabels(FUInterface iface)
	{
		List<String> labels = new ArrayList<String>();
		if (iface.getCount() == null)
		{
			labels.add("");
			return labels;
		}
		// A count that is no number, or is 0 or less, gives no labels, so the interface is left
		// out.
		int count = toInt(evaluate(iface.getCount()));
		for (int i = 0; i < count; i++)
			labels.add(iface.isAlphaCountLabel() ? String.valueOf((char) ('A' + i)) : Integer.toString(i));
		return labels;
	}

	private IMutableConnectionPoint makePoint(FUInterface iface, String name)
	{
		IMutableConnectionPoint cp = points.get(name);
		// The previous point is reused only when its bus type and direction still match. Otherwise
		// a fresh point is made, and connections to the old one are not carried over.
		if (cp == null || !iface.getBusType().equals(cp.getType()) || cp.isStart() != iface.isStart())
		{
			cp = newConnectionPoint(iface.getBusType(), iface.isStart());
			cp.setModule(module);
			cp.setName(name);
		}
		return cp;
	}

	/** The "clock" end point called clock, holding the one-bit clock port clock and reset port reset. */
	private IMutableConnectionPoint makeClockPoint(String clock, String reset)
	{
		IMutableConnectionPoint cp = points.get(clock);
		// Reused only when it is still an end point of type "clock".
		if (cp == null || !"clock".equals(cp.getType()) || cp.isStart())
		{
			cp = newConnectionPoint("clock", false);
			cp.setModule(module);
			cp.setName(clock);
		}
		// Ports are rebuilt on every call because the reset may have changed.
		for (IPort old : new ArrayList<IPort>(cp.getPorts()))
			cp.removePort(old);
		for (String[] nameRole : new String[][] { { clock, "clk" }, { reset, "reset" } })
		{
			// An empty reset leaves a clock point with only its "clk" port.
			if (nameRole[0].length() == 0)
				continue;
			PortImpl port = new PortImpl();
			port.setName(nameRole[0]);
			port.setRole(nameRole[1]);
			port.setDirection(IPort.Direction.Input);
			port.setWidth(1);
			port.setLowerBound(0);
			port.setVhdlWidthExpression("1");
			port.setVhdlType(IPort.VhdlType.STD_LOGIC);
			port.setConnectionPoint(cp);
			cp.addPort(port);
		}
		return cp;
	}

	private void setPorts(IMutableConnectionPoint cp, FUInterface iface, String label)
	{
		// A reused point keeps no ports from the previous parameter values.
		for (IPort old : new ArrayList<IPort>(cp.getPorts()))
			cp.removePort(old);
		for (FUExtPort p : iface.getPorts())
		{
			if (!isTrue(p.getCondition()))
				continue;
			// An empty width means one bit.
			String widthExpr = (p.getWidth().trim().length() == 0) ? "1" : p.getWidth().trim();
			// A width that cannot be evaluated counts as 0, so the port is dropped.
			int width = toInt(evaluate(widthExpr));
			if (width <= 0)
				continue;
			PortImpl port = new PortImpl();
			// E.g. port "d" on copy "B" is named "dB".
			port.setName(p.getName() + label);
			port.setRole(p.getRole());
			port.setDirection(p.isOutput() ? IPort.Direction.Output : IPort.Direction.Input);
			port.setWidth(width);
			port.setLowerBound(0);
			port.setVhdlWidthExpression(Integer.toString(width));
			// The type is decided by how the width is written: "1" or empty gives STD_LOGIC, but
			// an expression evaluating to 1 gives a one-bit STD_LOGIC_VECTOR.
			port.setVhdlType(widthExpr.equals("1") ? IPort.VhdlType.STD_LOGIC : IPort.VhdlType.STD_LOGIC_VECTOR);
			port.setConnectionPoint(cp);
			cp.addPort(port);
		}
	}

	/**
	 * The connection point called name, else the "clock" connection point holding a port called
	 * name; null when there is none.
	 */
	private static IConnectionPoint findAssociate(Map<String, IMutableConnectionPoint> points, String name)
	{
		if (name == null || name.length() == 0)
			return null;
		// An exact point name wins over a port of a clock point.
		IConnectionPoint cp = points.get(name);
		if (cp != null)
			return cp;
		for (IConnectionPoint candidate : points.values())
		{
			// Only "clock" points are searched by port name.
			if (!"clock".equals(candidate.getType()))
				continue;
			for (IPort port : candidate.getPorts())
			{
				if (name.equals(port.getName()))
					return candidate;
			}
		}
		return null;
	}

	private IMutableConnectionPoint newConnectionPoint(String type, boolean isStart)
	{
		// With no element class or no librarian, the local kit is used.
		ILibrarian librarian = module.getMutableElementClass() == null ? null
				: module.getMutableElementClass().getLibrarian();
		if (librarian != null)
		{
			try
			{
				// The kit is looked up by bus type. A missing card, a null instance or any runtime
				// failure falls through to the local kit.
				ICatalogCard card = librarian.findCatalogCard(IConnectionKit.class, null, type, null, null);
				if (card != null)
				{
					IConnectionKit kit = card.getObject(IConnectionKit.class);
					IMutableConnectionPoint cp = kit.getConnectionPoint(isStart).newInstance();
					if (cp != null)
						return cp;
				}
			}
			catch (RuntimeException e)
			{
				// fall back to the local connection kit
			}
		}
		return LocalConnectionKit.create(type).getConnectionPoint(isStart).newInstance();
	}

	/** Missing, empty or non-zero conditions hold; so does one that cannot be evaluated. */
	private boolean isTrue(String condition)
	{
		if (condition == null || condition.length() == 0)
			return true;
		String value = evaluate(condition);
		// Only the exact text "0" is false; a condition that cannot be evaluated holds.
		return value == null || !value.equals("0");
	}

	/** The value of expr as text, or null when it cannot be evaluated. */
	private String evaluate(String expr)
	{
		// decimal literals need no evaluator
		if (expr.matches("-?[0-9]+"))
			return expr;
		try
		{
			// The evaluator is made on the first non-literal expression and kept for later ones.
			if (eval == null)
				eval = MiniEval2Factory.createEntityEval(module);
			return eval.eval(MiniEvalExpression.create(expr)).getStringValue();
		}
		catch (Exception e)
		{
			// Any failure, including a syntax error in expr, gives null rather than an exception.
			return null;
		}
	}

	/** value as an int, 0 when it is null or no number. */
	private static int toInt(String value)
	{
		try
		{
			// An int overflow is also a NumberFormatException, so it gives 0.
			return (value == null) ? 0 : Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}
}
