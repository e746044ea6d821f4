/*
 * Holds the state of one socket instance: its name, owning module, attached ports, associated
 * connection points and parameter values. Parameter templates come from the SocketElementClass
 * that created it. findParameter matches names against those shared templates, while
 * getParameterDescriptors wraps each template in a per-instance SocketParamInstance whose
 * enablement depends on this socket's ports. validate(logger, start) checks the port set against
 * the socket rules and logs each problem as an ErrorMessage; the start and end subclasses choose
 * the start flag.
 */
package com.torrazo.etc.cusp.socket;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IMutableConnectionPoint;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.connectionpointext.IConnectionPointAssociations;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.cusp.entity.ErrorMessage;
import com.torrazo.etc.tta.model.ESocketRole;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class SocketConnectionPoint
	implements IMutableConnectionPoint, IConnectionPointAssociations
{
	/**
	 * Element class that created this point; it decides start versus end and which template list
	 * applies.
	 */
	private SocketElementClass ec;
	private String name;
	private IModule module;
	private List<IPort> ports = new ArrayList<IPort>();
	private Collection<IConnectionPoint> assocCps = new ArrayList<IConnectionPoint>();
	/**
	 * Built lazily on the first getParameterDescriptors call, which the constructor makes, so it
	 * is filled once construction ends.
	 */
	private Collection<IParameterDescriptor> descs = null; // instance parameter descriptors
	private Map<IParameterDescriptor, Object> params = new HashMap<IParameterDescriptor, Object>();
	
	/**
	 * Field initializers run before this body, so params already exists when it is seeded. It gets
	 * one entry per per-instance descriptor, each holding the template's default, e.g.
	 * Boolean.TRUE for idle.
	 */
	SocketConnectionPoint(SocketElementClass ec)
	{
		this.ec = ec;
		for (IParameterDescriptor param : getParameterDescriptors())
			params.put(param, param.getDefaultValue());
	}
// IConnectionPoint
	@Override
   public String getType()
	{
		return ec.getName();
	}

	@Override
   public IElementClass getElementClass()
	{
		return ec;
	}
	
	@Override
   public void setName(String name)
	{
		this.name = name;
	}
	
	@Override
   public String getName()
	{
		return name;
	}
	
	@Override
   public void setModule(IModule module)
	{
		this.module = module;
	}
	
	@Override
   public IModule getModule()
	{
		return module;
	}
	
	@Override
   public boolean isConnectable(IConnectionPoint farSide)
	{
		return true; // arbitrary connections are permitted
	}
	
	@Override
   public boolean isFannable()
	{
		return true;
	}
	
	@Override
   public boolean isStart()
	{
		return ec.isStart();
	}
	
	/**
	 * Property change notification is not supported; both listener methods ignore their argument.
	 */
	@Override
   public void addChangeListener(PropertyChangeListener listener) {}
	@Override
   public void removeChangeListener(PropertyChangeListener listener) {}
	
// IParameterizable
	@Override
   public Collection<IParameterDescriptor> getParameterDescriptors()
	{
		// Cached after the first call, so repeated calls return the same collection holding the
		// same SocketParamInstance objects, unwrapped.
		if (descs == null) {
			Collection<SocketParam> statics = ec.getParameterDescriptors(); 
			descs = new ArrayList<IParameterDescriptor>(statics.size());
			for (SocketParam staticDesc : statics) {
				descs.add(new SocketParamInstance(staticDesc, this));
			}
		}
		return descs;
	}
	
	@Override
   public <T> T getValue(String parameterName, Class<T> clazz)
	{
		IParameterDescriptor descriptor = findParameter(parameterName);
		// clazz.cast passes null through and throws ClassCastException when the stored value has
		// another type.
		return clazz.cast(params.get(descriptor));
	}

	@Override
   public String getValueString(String parameterName)
	{
		IParameterDescriptor descriptor = findParameter(parameterName);
		return params.get(descriptor).toString();
	}

	@Override
   @SuppressWarnings("unchecked")
	public void setValue(String parameterName, Object parameterValue)
	{
		IParameterDescriptor descriptor = findParameter(parameterName);
		Class<?> expectClass = descriptor.getType();
		// For an enum type, the value's text is upper-cased before lookup, so "onecycle" becomes
		// SocketHold.ONECYCLE; text naming no constant makes Enum.valueOf throw
		// IllegalArgumentException.
		if (expectClass.isEnum()) {
			Class<? extends Enum> enumClass = expectClass.asSubclass(Enum.class);
			Enum v = Enum.valueOf(enumClass, parameterValue.toString().toUpperCase());
			parameterValue = v;
		}
		// Rejects values of the wrong type, e.g. an Integer for the Boolean idle parameter. Boxed
		// primitives pass because the template types are wrapper classes.
		if (!expectClass.isAssignableFrom(parameterValue.getClass()))
			throw new ClassCastException();
		params.put(descriptor, parameterValue);
	}
	
	@SuppressWarnings("unchecked")
	@Override
   public void setValueString(String parameterName, String parameterValue)
	{
		IParameterDescriptor<?> descriptor = findParameter(parameterName);
		Object value = null;
		Class<?> expectClass = descriptor.getType();
		// Only String, Boolean, Integer and enum types can be parsed from text; any other declared
		// type throws ClassCastException.
		if (expectClass == String.class) {
			value = parameterValue;
		} else if (expectClass == Boolean.class) {
			// Boolean text must be exactly "true", "1", "false" or "0"; "TRUE" or "yes" throws.
			if (parameterValue.equals("false") || parameterValue.equals("0"))
				value = false;
			else if (parameterValue.equals("true") || parameterValue.equals("1"))
				value = true;
			else
				throw new IllegalArgumentException("Illegal boolean value: " + parameterValue);
		} else if (expectClass == Integer.class) {
			// Integer.parseInt throws NumberFormatException on text such as "2.5".
			value = Integer.parseInt(parameterValue);
		} else if (expectClass.isEnum()) {
			Class<? extends Enum> enumClass = expectClass.asSubclass(Enum.class);
			// Unlike setValue, the text is not upper-cased here, so it must match the constant
			// name exactly: "HOLD" works, "hold" throws.
			Enum v = Enum.valueOf(enumClass, parameterValue);
			value = v;
		} else {
			throw new ClassCastException();
		}
		params.put(descriptor, value);
	}
	
	/**
	 * Matching ignores case, so "STALLDELAY" and "stalldelay" both find stallDelay. The search
	 * runs over the element class's shared SocketParam templates, not the per-instance
	 * descriptors. An unknown name throws IllegalArgumentException quoting the lower-cased name.
	 */
	private IParameterDescriptor<?> findParameter(String name)
	{
		name = name.toLowerCase();
		Collection<SocketParam> params = ec.getParameterDescriptors();
		for (IParameterDescriptor<?> param : params) {
			if (param.getName().toLowerCase().equals(name))
				return param;
		}
		throw new IllegalArgumentException("Parameter " + name + " is not valid on this ConnectionPoint");
	}
	
// IConnectionPointAssociations
	@Override
   public void addPort(IPort newPort)
	{
		// Duplicates are not rejected here; validate reports two ports that share a role or a
		// name.
		ports.add(newPort);
	}
	
	@Override
   public void removePort(IPort oldPort)
	{
		ports.remove(oldPort);
	}
	
	@Override
   public Collection<IPort> getPorts()
	{
		// A read-only view over the live list, so it reflects later addPort and removePort calls.
		return Collections.unmodifiableCollection(ports);
	}
	
	@Override
   public void addAssociatedConnectionPoint(IConnectionPoint cp)
	{
		assocCps.add(cp);
	}
	
	@Override
   public void removeAssociatedConnectionPoint(IConnectionPoint cp)
	{
		assocCps.remove(cp);
	}
	
	@Override
   public Collection<IConnectionPoint> getAssociatedConnectionPoint(
			String type)
	{
		Collection<IConnectionPoint> acps = new ArrayList<IConnectionPoint>();
		for (IConnectionPoint cp : assocCps) {
			// Type matching is exact and case-sensitive against each point's getType, e.g.
			// "clock".
			if (cp.getType().equals(type))
				acps.add(cp);
		}
		if (acps.isEmpty())
			return Collections.emptyList();
		else
			return Collections.unmodifiableCollection(acps);
	}
	
	@Override
   public IConnectionPoint getAssociatedClockReset()
	{
		// Returns the first associated point of type "clock" in insertion order, or null when
		// there is none.
		Collection<IConnectionPoint> cps = getAssociatedConnectionPoint("clock");
		if (cps == null || cps.isEmpty())
			return null;
		else
			return cps.iterator().next();
	}

// IExtendable
	@Override
   public boolean hasExtension(Class clazz)
	{
		// Compares class objects by identity, so only the exact IConnectionPointAssociations
		// interface counts as an extension.
		if (clazz == IConnectionPointAssociations.class)
			return true;
		return false;
	}

	@Override
   public <T> T getExtension(Class<T> clazz)
	{
		if (clazz == IConnectionPointAssociations.class)
			return clazz.cast(this);
		else
			return null;
	}

// internal methods
	
	public boolean validate(IMessageLogger logger, boolean start)
	{
		// Every check runs even after an earlier failure, so one pass logs every problem; ok can
		// only turn false. Example: a start socket with data (output), trigger (input) and stall
		// (output, one std_logic bit) passes. Dropping the trigger logs "Only triggered sockets
		// can stall".
		boolean ok = true;
		Map<ESocketRole, IPort> portForRole = new EnumMap<ESocketRole, IPort>(ESocketRole.class);
		Set<String> portNames = new HashSet<String>();
		// Iterates over an array copy of the ports taken on entry.
		for (IPort port : ports.toArray(new IPort[ports.size()])) {
			try {
				// Roles are parsed upper-cased, so "Data" and "data" both map to DATA. An unknown
				// role throws IllegalArgumentException, which the catch below logs.
				ESocketRole role = ESocketRole.valueOf(port.getRole().toUpperCase());
				// Disallow ports in this socket with the same role
				if (portForRole.containsKey(role))
					ok = validateError(logger, "Two ports with same role: " + role.toString().toLowerCase());
				// A repeated role overwrites the earlier port, so the direction and width checks
				// below see only the last port of each role.
				portForRole.put(role, port);
				// Disallow ports in this socket with the same name
				String portName = port.getName().toLowerCase();
				// Names are compared lower-cased, so "Din" and "din" collide.
				if (portNames.contains(portName))
					ok = validateError(logger, "Two ports with same name: " + portName);
				portNames.add(portName);
			} catch (IllegalArgumentException e) {
				ok = validateError(logger, "Port " + port.getName() + " has unknown role " + port.getRole().toLowerCase());
			}
		}
		// We check that the socket has a data port
		if (!portForRole.containsKey(ESocketRole.DATA)) {
			ok = validateError(logger, "No port with role 'data'");
		}
		// Now we check some properties of the socket's combination of ports
		boolean triggered = portForRole.containsKey(ESocketRole.TRIGGER);
		boolean hasEnable = portForRole.containsKey(ESocketRole.ENABLE);
		boolean canStall = portForRole.containsKey(ESocketRole.STALL) || portForRole.containsKey(ESocketRole.STALLNEXT);
		// We cannot have both "stall" and "stallnext"
		if (portForRole.containsKey(ESocketRole.STALL) && portForRole.containsKey(ESocketRole.STALLNEXT)) {
			ok = validateError(logger, "Socket contains port with role 'stall' and port with role 'stallnext'");
		}
		// enable and stall or stallnext are allowed only alongside a trigger port.
		if (hasEnable && !triggered) {
			ok = validateError(logger, "Sockets without a trigger must not have an enable");
		}
		if (canStall && !triggered) {
			ok = validateError(logger, "Only triggered sockets can stall");
		}
		// The check we have left here is the direction and width of each port.
		for (ESocketRole role : portForRole.keySet()) {
			boolean expectIsOutput;
			boolean mustBeWire = true;
			// Data is an output on a start socket and an input on an end socket. Trigger and
			// enable are inputs; stall and stallnext are outputs. Every role except data must also
			// be a one-bit STD_LOGIC port.
			switch (role) {
			case DATA:
				expectIsOutput = start;
				mustBeWire = false; // could be multiple bits
				break;
			case TRIGGER:
				expectIsOutput = false;
				break;
			case STALL:
				expectIsOutput = true;
				break;
			case STALLNEXT:
				expectIsOutput = true;
				break;
			case ENABLE:
				expectIsOutput = false;
				break;
			default:
				// Any role outside these five is logged and skips the direction and width checks.
				ok = validateError(logger, "Port has undefined role " + role.toString().toLowerCase());
				continue;
			}
			IPort port = portForRole.get(role);
			IPort.Direction expectDirection = expectIsOutput ? IPort.Direction.Output : IPort.Direction.Input;
			if (port.getDirection() != expectDirection) {
				ok = validateError(logger, "Port with role " + port.getRole() + " should be an " + expectDirection.toString().toLowerCase());
			}
			// A width-1 port of another VHDL type still fails this check.
			if (mustBeWire && (port.getWidth() != 1 || port.getVhdlType() != IPort.VhdlType.STD_LOGIC)) {
				ok = validateError(logger, "Port with role " + port.getRole() + " should be a single bit wire");
			}
		}
		return ok;
	}

	private boolean validateError(IMessageLogger logger, String message)
	{
		// Always returns false, so callers write ok = validateError(...) to record a failure and
		// keep checking.
		logger.receiveMessage(new ErrorMessage(message));
		return false;
	}
}
