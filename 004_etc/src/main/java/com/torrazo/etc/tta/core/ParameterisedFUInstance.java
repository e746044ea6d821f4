package com.torrazo.etc.tta.core;

import antlr.collections.AST;

import com.torrazo.entityinterfaces.IPort;
import com.torrazo.etc.cusp.entity.CuspPort;
import com.torrazo.etc.cusp.entity.EntitySupersetBuilder;
import com.torrazo.etc.cusp.functionunit.FUEntity;
import com.torrazo.etc.cusp.functionunit.FUExtPort;
import com.torrazo.etc.cusp.functionunit.FUGeneric;
import com.torrazo.etc.cusp.functionunit.FUInterface;
import com.torrazo.etc.cusp.functionunit.FUSocket;
import com.torrazo.etc.cusp.language.symboltable.CuspMiniEval;
import com.torrazo.etc.tta.model.ESocketRole;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.vhdl.DefaultFU_VHDL;
import com.torrazo.etc.tta.vhdl.EntityInfo;
import com.torrazo.etc.tta.vhdl.IFUInstance_VHDL;
import com.torrazo.etc.tta.vhdl.IMachine_VHDL;
import com.torrazo.etc.tta.vhdl.SignalInfo;
import com.torrazo.etc.vhdl.VHDLGrammar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Support for FUInstances implemented from FUEntity's
 * with parameters and multiple Sockets.
 */
public class ParameterisedFUInstance extends DefaultFUInstance
{

	/** Map of generic name(uppercase) to String value */
	private Map<String, String> currentValues;

	/** Names of the interfaces whose clocks are marked as shared. */
	private Set<String> sharedClocks = new HashSet<String>();

	/** Pre-known entity */
	private FUEntity entity;

	/** Map ISocket to FUSocket for the original FuSocket */
	private Map<ISocketInstance, FUSocket> sockInfo =
			new HashMap<ISocketInstance, FUSocket>();

	/**
	 * Construct based on an entity.
	 * @param entity the entity; if null, nothing else is initialised.
	 */
	public ParameterisedFUInstance(
			final FUEntity entity) {
		this.entity = entity;
		// A null entity leaves currentValues and the sockets unset, so later calls that use them
		// must not be made on such an instance.
		if (entity == null) {
			return;
		}

		currentValues = new HashMap<String, String>();

		// Set the type before adding sockets.
		setTypeName(entity.getName().toUpperCase());

		// create automatic sockets for all non-aggregate ports.
		for (FUSocket socket : entity.getSockets()) {
			String countExpr = socket.getCountExpr();
			// Sockets with a count expression are created by setSocketWidths once the generic
			// defaults are known.
			if (countExpr == null) {
				addAutoSocket(socket, null);
			}
		}

		// Record the default values of all non-special generics.
		for (FUGeneric generic : entity.getGenerics()) {
			if (!generic.isSpecial()) {
				String name = generic.getName();
				String defaultValue = generic.getDefault();
				currentValues.put(name.toUpperCase(), defaultValue);
			}
		}
		// This must follow the default loop because count and width expressions are evaluated
		// against currentValues.
		setSocketWidths();
	}

	/**
	 * The current value of a generic
	 *
	 * @param name the name of the generic,
	 * the case of the name is irrelevant, since the
	 * value will always be returned for the
	 * name re-cased as uppercase.
	 */
	public final String getParameterValue(
			final String name) {
		// Keys are stored in uppercase, so the lookup is case-insensitive; an unknown name gives
		// null.
		return currentValues.get(name.toUpperCase());
	}

	/**
	 * The current value of an generic, as an integer
	 * @param name the name of the integer generic,
	 * the case of the name is irrelevant, since the
	 * integer value will always be returned for the
	 * name re-cased as uppercase.
	 */
	public final int getParameterIntValue(
			final String name) {
		// Read the value as a value.
		String value = getParameterValue(name);

		// Parse the value - if it is not an
		// integer, this will throw an exception
		return Integer.parseInt(value);
	}

	/**
	 * Read-only view of the current generic values
	 */
	public Map<String, String> getParameterValues() {
		return Collections.unmodifiableMap(currentValues);
	}

	/**
	 * Set an generic value (as a number)
	 * @param name The name of the generic
	 * @param value The INTEGER value of the generic
	 */
	public void setParameter(
			final String name,
			final int value) {
		setParameter(name, Integer.toString(value));
	}

	/**
	 * Set a generic to a string value.
	 * This may be a regular string or
	 * a number in a string.
	 * @param name The name of the generic
	 * @param value The STRING value of the generic
	 */
	public void setParameter(
			final String name,
			final String value) {
		// A name such as "SHARE_CLOCK$bus" marks the interface "bus" as sharing its clock; the
		// prefix is twelve characters and the rest is kept without changing its case.
		if (name.startsWith("SHARE_CLOCK$")) {
			sharedClocks.add(name.substring(12));
			return;
		}
		// Every other change recounts and resizes the sockets, because counts and widths may
		// depend on this generic.
		currentValues.put(name.toUpperCase(), value);
		setSocketWidths();
	}

	/**
	 * Recompute the counted sockets and the socket widths
	 * from the current generic values.
	 */
	protected void setSocketWidths() {
		for (FUSocket socket : entity.getSockets()) {
			String countExpr = socket.getCountExpr();
			if (countExpr != null) {
				int newCount = Integer.parseInt(CuspMiniEval.eval(countExpr, currentValues));
				int oldCount = 0;
				List<ISocketInstance> remove = new ArrayList<ISocketInstance>();
				// Counted sockets are named as the base name followed by a decimal index, such as
				// "in0" and "in1", so the index is the text after the base name.
				int suffixAt = socket.getSocketName().length();
				for (ISocketInstance sock : getSockets()) {
					if (sockInfo.get(sock) == socket) {
						// Role sockets share the same entry in sockInfo but have names like
						// "in0`trigger", so the index stops at the backquote and they are not counted.
						String index = sock.getName().substring(suffixAt);
						int tick = index.indexOf('`');
						if (tick >= 0) {
							index = index.substring(0, tick);
						} else {
							++oldCount;
						}
						int j =
								Integer.parseInt(
										index);
						if (j >= newCount) {
							remove.add(sock);
						}
					}
				}
				// add any missing sockets
				for (int i = oldCount; i < newCount; ++i) {
					addAutoSocket(socket, Integer.toString(i));
				}
				// remove surplus sockets
				for (ISocketInstance sock : remove) {
					removeSocket(sock);
					// The mapping is dropped too, so sockInfo holds only the sockets that are
					// present.
					sockInfo.remove(sock);
				}
			}
		}

		// Evaluate the width of each non-triggered socket.
		for (ISocketInstance sock : getSockets()) {
			// Triggered sockets, such as one-bit role sockets, keep their fixed width.
			if (!sock.isTriggered()) {
				FUSocket info = sockInfo.get(sock);
				String width = info.getWidth();
				if (width != null) {
					sock.setWidth(Integer.parseInt(CuspMiniEval.eval(width, currentValues)));
				}
			}
		}
	}

	/**
	 * Add a new socket, based on info
	 */
	private void addAutoSocket(
			final FUSocket socket,
			final String suffix) {
		String sockName = socket.getSocketName();
		if (suffix != null)
			sockName += suffix;
		String sockWidth = socket.getWidth();

		boolean isOutput = socket.isOutput();

		DefaultSocketInstance sockInst;
		if (isOutput) {
			sockInst = new DefaultOutputSocketInstance();
		} else {
			if (socket.isField()) {
				sockInst = new NumericControlSocket();
			} else {
				sockInst = new DefaultInputSocketInstance();
			}
		}
		sockInst.setName(sockName);
		sockInst.setSuffix(suffix);

		addSocket(sockInst);

		if (sockWidth == null) {
			// No width given.
			sockInst.setWidth(0);
		} else if (isFixedWidth(sockWidth)) {
			// Literal width.
			sockInst.setWidth(Integer.parseInt(sockWidth));
		} else {
			// A width that is an expression rather than a literal is set later by setSocketWidths;
			// here the socket is only marked to use a vector.
			sockInst.setUseThinVector(true);
		}

		// Remember which entity socket this instance came from.
		sockInfo.put(sockInst, socket);

		// Add a one-bit socket for each extra role the socket defines.
		for (ESocketRole role : ESocketRole.values()) {
			// The DATA role is the socket itself; only the other roles get a separate one-bit
			// socket.
			if (role == ESocketRole.DATA) {
				continue;
			}
			if (socket.getPortName(role) == null) {
				continue;
			}

			ISocketInstance roleSock = new RoleSocketInstance(role);
			// The role socket is named with a backquote and the lowercase role, so "in" with
			// TRIGGER becomes "in`trigger".
			roleSock.setName(sockName + '`' + role.toString().toLowerCase());
			addSocket(roleSock);
			sockInfo.put(roleSock, socket);
		}
	}

	/**
	 * Replace the existing socket of the same name,
	 * keeping its entity socket information.
	 */
	protected void changeSocket(ISocketInstance socket) {
		ISocketInstance exist = getSocket(socket.getName());
		// The new socket takes over the entity socket of the one with the same name, so the width
		// lookup in setSocketWidths still finds it.
		sockInfo.put(socket, sockInfo.get(exist));
		sockInfo.remove(exist);

		addSocket(socket);

		// Re-evaluate the socket widths.
		setSocketWidths();
	}

	/**
	 * The name of the underlying VHDL entity
	 * @return the entity name
	 */
	public String getEntityName() {
		return entity.getName();
	}

	/**
	 * Call DefaultFUInstance to do the normal work
	 * then append the values of the non-special generics.
	 */
	public String getTypeInstantiation() {
		StringBuffer sb = new StringBuffer();

		sb.append(super.getTypeInstantiation());
		sb.append(" (");

		for (FUGeneric generic : entity.getGenerics()) {
			if (!generic.isSpecial()) {
				String name = generic.getName().toUpperCase();
				String value = getParameterValue(name);
				sb.append(name);
				sb.append("=>");
				boolean quoted = generic.getType().isQuoted();
				if (quoted) {
					sb.append("\"");
				}
				sb.append(value);
				if (quoted) {
					sb.append("\"");
				}
				sb.append(", ");
			}
		}
		// This removes the trailing ", "; with no non-special generics it removes the " (" instead
		// and leaves a lone ")".
		sb.setLength(sb.length() - 2);
		sb.append(")");
		String instantiation = sb.toString();

		return instantiation;
	}

	/**
	 * VHDL adapter for parameterised function units.
	 * Exported ports whose width evaluates to zero, or whose
	 * condition evaluates to 0, are omitted.
	 */
	public class FU_VHDL extends DefaultFU_VHDL {


		public FU_VHDL(final IFUInstance fu) {
			super(fu);
		}


		/**
		 * Adds the exported ports of the entity's interfaces.
		 * Shared clocks and resets are connected to the global signals.
		 */
		public boolean createComponent(
				final IMachine_VHDL machine,
				final EntityInfo info) {
			// Maps each exported port name to its FUExtPort, or for
			// clocks and resets to the global signal to share
			// (null if not shared).
			Map<String, Object> exports = new TreeMap<String, Object>();
			for (FUInterface iface : entity.getIfaces()) {
				// The canonical name of the interface is the associateWith
				// value - which if absent is the interface name.
				String ifaceName = iface.getName();
				if (iface.getAssociateWith() != null) {
					ifaceName = iface.getAssociateWith();
				}

				// Sharing is looked up by the canonical name, so a SHARE_CLOCK$ setting must use
				// the associateWith name when there is one.
				boolean shareClock = sharedClocks.contains(ifaceName);
				String clockName = iface.getClock();
				String resetName = iface.getReset();

				// Interfaces whose clock and reset are named "clock" and "reset" always share the
				// global signals.
				if ("clock".equals(clockName) && "reset".equals(resetName)) {
					shareClock = true;
				}
				if (clockName != null && clockName.length() > 0) {
					// A TreeMap keeps the ports sorted by name, and a later interface with the
					// same port name replaces the earlier entry.
					exports.put(clockName, shareClock ? "clock" : null);
				}

				if (resetName != null && resetName.length() > 0) {
					exports.put(resetName, shareClock ? "reset" : null);
				}

				for (FUExtPort port : iface.getPorts()) {
					String portName = port.getName();
					exports.put(portName, port);
				}
			}

			// With only one port besides clock and reset, drop clock and reset.
			if ((exports.size() == 3)
					&& exports.containsKey("clock")
					&& exports.containsKey("reset")) {
				exports.remove("clock");
				exports.remove("reset");
			}

			// A single export keeps the plain external name.
			boolean hasSingleExport =
					(exports.size() == 1);

			for (String portName : exports.keySet()) {
				Object value = exports.get(portName);

				boolean fixedWidth = true;
				int width;
				boolean isOutput = false;
				boolean defaultHigh = false;

				// Normal port
				if (value instanceof FUExtPort) {
					FUExtPort port = (FUExtPort)value;

					String cond = port.getCondition();
					if (cond != null && cond.length() > 0) {
						// Port disabled by its condition
						if (CuspMiniEval.eval(cond, currentValues).equals("0")) {
							continue;
						}
					}

					String w = port.getWidth();
					fixedWidth = isFixedWidth(w);
					// Even a literal width goes through the evaluator, but only an expression
					// width makes the port use a vector.
					width = Integer.parseInt(CuspMiniEval.eval(w, currentValues));

					isOutput = port.isOutput();

					// Default value
					defaultHigh = !isOutput && port.isDefaultHigh();
				} else {
					// Clock or reset signal.
					width = 1;
				}

				// Omit zero width ports
				if (width == 0) {
					continue;
				}

				String extName = getExtName();
				if (!hasSingleExport)
					extName += '_' + portName;

				if (value instanceof String) {
					// Shared clock or reset: connect to the global signal.
					SignalInfo localSignal =
							machine.addPort(info, portName, extName, 1, false, false);
					SignalInfo globalSignal =
							machine.findSignal((String)value, 1, SignalInfo.Type.LOGIC, SignalInfo.Dir.IN);
					localSignal.connectTo(globalSignal);
				} else {
					machine.addExternPort(
							           info,                // entity
							           portName,            // local name
							           extName,            // extern name
							           width,               // width
							           !fixedWidth,         // use vector
							           isOutput,            // dir.
							           defaultHigh          // init.
					);
				}
			}
			// Always returns false.
			return false;
		}


		protected String getExtName() {
			return ParameterisedFUInstance.this.getName();
		}

		public AST createInstantiation(
				final IMachine_VHDL machine,
				final AST vhdlEntity,
				final AST body,
				final String componentName) {
			return createInstantiation(machine, vhdlEntity, body, componentName, false);
		}

		protected AST createInstantiation(
				final IMachine_VHDL machine,
				final AST vhdlEntity,
				final AST body,
				final String componentName,
				final boolean notIfDefault) {
			VHDLGrammar g = VHDLGrammar.getGrammar();
			AST ci = super.createInstantiation(machine, vhdlEntity, body, componentName);

			for (final FUGeneric generic : entity.getGenerics()) {
				// MUST have emit AND non-special
				if (!generic.isSpecial() && generic.getEmit()) {
					String name = generic.getName().toUpperCase();
					String value = ParameterisedFUInstance.this.getParameterValue(name);

					// With notIfDefault, generics still at their default value are left out of the
					// instantiation.
					if (notIfDefault && value.equals(generic.getDefault())) {
						continue;
					}

					// Quoted types need quotes around the value.
					if (generic.getType().isQuoted()){
						// A value that already starts with a quote is not quoted again.
						if (!value.startsWith("\"")) {
							value = '\"' + value + '\"';
						}
					}

					if (generic.getType() == FUGeneric.Type.BOOLEAN) {
						// Only "1" or "true" in any case becomes true; any other value, including
						// a number greater than one, becomes false.
						if (value.equals("1") || value.equalsIgnoreCase("true")) {
							value = "true";
						} else {
							value = "false";
						}
					}

					g.addGenericAssociation(ci, name, value);
				}
			}

			String[] uses = entity.getVhdlContexts();
			if (uses != null) {
				for (String use : uses) {
					// Add a use clause for each VHDL context of the entity.
					AST useAst = g.newUse(new String[]{use});
					g.addContextClauseToDU(vhdlEntity, useAst);
				}
			}
			return ci;
		}

		public void addComponentDeclaration(
				final AST body, final String typeName) {
			VHDLGrammar g = VHDLGrammar.getGrammar();

			AST compDecl = g.newComponent(typeName);
			g.addComponentSignal(body, compDecl);
			addPortsAndGenerics(compDecl);
		}

		/**
		 * Declares the emitted generics and the ports of the entity
		 * on the component.
		 */
		protected void addPortsAndGenerics(
				final AST compDecl) {

			VHDLGrammar g = VHDLGrammar.getGrammar();

			// The entity 'NAME' generic must always be a string.
			for (FUGeneric generic : entity.getGenerics()) {
				String genericName = generic.getName();
				// A generic named NAME is always declared as a STRING with an empty default,
				// whatever its own type or emit setting.
				if (genericName.equals("NAME")) {
					g.addGenericEntry(compDecl, g.newGenericConstant("NAME", "STRING", null, null, g.newSlice("\"\"")));
				} else if (generic.getEmit()) {
					FUGeneric.Type type = generic.getType();
					String vhdlType = type.toString();
					AST defAst;
					String defValue = generic.getDefault();
					// An empty default gives no default expression, so the generic must be set
					// where it is used.
					if (defValue == null || defValue.length() == 0)
						defAst = null;
					else if (type.isQuoted())
						defAst = g.newSlice('\"' + defValue + '\"');
					else
						defAst = g.newSlice(defValue);
					g.addGenericEntry(compDecl, g.newGenericConstant(genericName, vhdlType, null, null, defAst));
				}
			}

			for (Collection<IPort> domain : EntitySupersetBuilder.getSuperset(entity, false)) {
				for (IPort port : domain) {
					boolean isOutput = port.getDirection() == IPort.Direction.Output;
					AST defValue;

					boolean defaultHigh = false;

					if (port instanceof CuspPort) {
						CuspPort cPort = (CuspPort)port;
						defaultHigh = cPort.getDefaultState();
					}

					switch (port.getVhdlType()) {
						case STD_LOGIC:
							defValue =
									isOutput ?
											null :
											g.newSlice(defaultHigh ? "'1'" : "'0'");

							g.addPortEntry
									(compDecl, g.newPortEntry(port.getName(),
											                         !isOutput,
											                         isOutput,
											                         "std_logic",
											                         null,
											                         null,
											                         defValue));
							break;
						case STD_LOGIC_VECTOR:
							defValue =
									isOutput ?
											null :
											g.newSlice("(others=>'0')");


							g.addPortEntry
									(compDecl, g.newPortEntry(port.getName(),
											                         !isOutput,
											                         isOutput,
											                         "std_logic_vector",
											                         port.getVhdlWidthExpression() + "-1",
											                         "0",
											                         defValue));
							break;
						default:
					}
				}
			}
		}

		public boolean isVHDLComponentNameFixed() {
			return true;
		}

		public String getVHDLComponentName(final Map<String, String> typeNameMap) {
			return entity.getHdlName();
		}

		public String getVHDLArchitectureName() {
			return entity.getVhdlArch();
		}

		protected String getVHDLDebugNameGeneric() {
			return (entity.findGeneric("NAME") != null) ? "NAME" : null;
		}

		public IFUInstance_VHDL.GenericNames getGenericNames() {
			IFUInstance_VHDL.GenericNames genericNames = new IFUInstance_VHDL.GenericNames();

			genericNames.family =
					(entity.findGeneric("FAMILY") != null) ? "FAMILY" : null;
			genericNames.optimised =
					(entity.findGeneric("OPTIMIZED") != null) ? "OPTIMIZED" : null;
			genericNames.simulation =
					(entity.findGeneric("SIMULATION") != null) ? "SIMULATION" : null;

			return genericNames;
		}

		public String getSignalNameForClock() {
			return entity.hasClock() ? super.getSignalNameForClock() : null;
		}

		public String getSignalNameForReset() {
			return entity.hasClock() ? super.getSignalNameForReset() : null;
		}

		public String getSignalNameForResetReq() {
			// No reset request signal is used.
			return null;
		}

		public String getPortNameForRole(
				final ISocketInstance socket,
				ESocketRole role) {
			// Only the DATA role has a port name here; for any other role the method returns null.
			if (role != ESocketRole.DATA) {
				return null;
			}

			if (socket.isTriggered()) {
				// A triggered socket is assumed to be a RoleSocketInstance; a
				// TriggerSocketInstance here would fail the cast.
				RoleSocketInstance roleSocket = (RoleSocketInstance)socket;
				role = roleSocket.getRole();
			}

			FUSocket sock = sockInfo.get(socket);
			if (sock == null) {
				return null;
			}

			String portName = sock.getPortName(role);
			String suffix = socket.getSuffix();
			if (suffix != null) {
				// The counted-socket suffix is added to the entity port name, so socket "in2" maps
				// to the base port name followed by "2".
				portName += suffix;
			}
			return portName;
		}

		public String[] getResources() {
			return entity.getVhdlFiles();
		}
	}

	/**
	 * Test whether a width is a plain decimal literal.
	 */
	private static boolean isFixedWidth(
			final String width) {
		// An empty string counts as fixed, and so will make Integer.parseInt fail; a sign or
		// spaces count as not fixed.
		for (int j = 0; j < width.length(); ++j) {
			if (!Character.isDigit(width.charAt(j))) {
				return false;
			}
		}

		return true;
	}

}
