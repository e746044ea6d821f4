/*
 * Builds a module's connection points in one of two ways: by running the constructor CDFG, whose
 * intrinsic operations add interfaces, ports, parameters and associations, or from an entity
 * instance's interfaces, clock/reset domains and leftover global ports. Both ways create each
 * point through the librarian's connection kit, with a local kit as fallback, and keep the points
 * in creation order along with their associations and the main reset. Both end in
 * replaceUnchangedPointsWithPrevious, which swaps in the module's previous points where they
 * compare equal. It then hands the final list, main reset, SystemC mapping and any messages to the
 * module.
 */
package com.torrazo.etc.cusp.analysis.ctor;

import com.torrazo.entityinterfaces.IConnectionKit;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IMutableConnectionPoint;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.connectionpointext.IConnectionPointAssociations;
import com.torrazo.entityinterfaces.etcprivate.moduleext.simulation.IModuleGetFunctionalSystemCModel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.analysis.controlflow.RunFunctionVisitor;
import com.torrazo.etc.cusp.analysis.controlflow.SpecialFunction;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgConnection;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgThread;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.entity.CuspLibrarianProxy;
import com.torrazo.etc.cusp.entity.CuspModule;
import com.torrazo.etc.cusp.entity.CuspParameterStatic;
import com.torrazo.etc.cusp.entity.CuspPort;
import com.torrazo.etc.cusp.entity.ErrorMessage;
import com.torrazo.etc.cusp.entity.WarningMessage;
import com.torrazo.etc.cusp.language.entity.ScEntityDomain;
import com.torrazo.etc.cusp.language.entity.ScEntityIface;
import com.torrazo.etc.cusp.language.entity.ScEntityInstance;
import com.torrazo.etc.cusp.language.entity.ScEntityPort;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.genericentity.localconnpoint.LocalConnectionKit;
import com.torrazo.etc.util.NameDecorator;
import com.torrazo.librarianinterfaces.ICatalogCard;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** 
 * Create connection points for a module, based on a CDFG of its constructor or an entity instance.
 * Connection points that are unchanged from the module's previous ones are replaced by the previous ones.
 */
public class ConnectionPointBuilder {
	/**
	 * Set at the start of each createPoints; every helper reads it for the element class,
	 * librarian and previous points, so it must be assigned before findVectorPorts runs.
	 */
	private CuspModule module;
	/**
	 * The CDFG path takes the global logger here; the entity path uses the caller's logger.
	 */
	private CuspLogger log;
	/** Vector ports, e.g. Port "d" should be "std_logic_vector" instead of "std_logic" */
	private Set<String> vectorPorts = Collections.emptySet();
	/** The new connection points created by the builder */
	Map<String, IMutableConnectionPoint> points = new LinkedHashMap<>();
	/** Associated connection points */
	Map<IMutableConnectionPoint, Set<IConnectionPoint>> assocCps = new HashMap<>();
	/** Clock and reset of the main clock domain */
	private IConnectionPoint mainReset;
	/** Mapping of connection point name to SystemC name */
	private Map<String, IModuleGetFunctionalSystemCModel.ISystemcPortInfo> syscMapping = new HashMap<>();

	/** Messages being accumulated */
	private ArrayList<IMessage> messages = new ArrayList<>();


	/** Builds the connection points from the constructor CDFG */
	public void createPoints(CuspModule m, ICdfg ctorCdfg) { 

		module = m;
		log = CuspLogger.getLogger();

		findVectorPorts();

		// Cleared so that the first clock interface added by the constructor can claim the main
		// reset in addInterface.
		this.mainReset = null;

		// Run the constructor CDFG to create the connection points
		BuildFromCtorCdfg builder = new BuildFromCtorCdfg();
		// While the constructor runs, its runOp callbacks fill points, assocCps and mainReset;
		// nothing is compared until it finishes.
		builder.visitCdfg(ctorCdfg);

		// Must run after every point exists, because the comparison with previous points needs the
		// complete set of points and associations.
		replaceUnchangedPointsWithPrevious();
	}


	/**
	 * Collects the names of superset ports declared STD_LOGIC_VECTOR; when there are none, the
	 * shared empty set stays, so no port gets upgraded by name.
	 */
	private void findVectorPorts() {
		Collection<IPort> supersetPorts = module.getCuspElementClass().getSupersetPorts();
		if (supersetPorts == null || supersetPorts.isEmpty())
			return;
		vectorPorts = new HashSet<>(supersetPorts.size());
		for (IPort p : supersetPorts)
			if (p.getVhdlType() == IPort.VhdlType.STD_LOGIC_VECTOR) 
				vectorPorts.add(p.getName());
	}


	/** Visits the constructor of an entity translated from source code to create the list of 
	 * connection points */
	private class BuildFromCtorCdfg extends DefaultCdfgVisitor implements IRunFunctionCallbacks {


		/** ID in CDFG to IMutableConnectionPoint */
		List<IMutableConnectionPoint> idToCps = new ArrayList<>();
		/** Ports added to each connection point */
		Map<IConnectionPoint, Collection<IPort>> cpOrigPorts = new HashMap<>();


		/**
		 * Runs only the first function whose name matches the constructor; if there is none, no
		 * points are created and the module receives an empty or previous list.
		 */
		@Override
		public Object visitCdfgModule(ICdfgModule module) {

			RunFunctionVisitor rv = new RunFunctionVisitor(this);
			idToCps.clear();
			// Slot 0 is reserved as null so that id 0 means "interface not added"; the first real
			// interface gets id 1, and ops that receive 0 find a null point and do nothing.
			idToCps.add(null);
			// Run the constructor
			for (ICdfgFunc func : module.getFuncs()) {
				if (func.getName().equals(SpecialFunction.CONSTRUCTOR.getFuncName()))  {
					rv.runFunction(func, SpecialFunction.CONSTRUCTOR);
					break;
				}
			}

			return null;
		}


		/**
		 * Only PARAMETER and ADD_IFACE hand a value back to the constructor's evaluation; every
		 * other op, including unknown ones, yields null.
		 */
		@Override
		public VariantNumber runOp(ICdfgOp op, VariantNumber[] args) {
			switch (op.getClangOp()) {
			case PARAMETER:
				return parameterValue(op.getString());
			case ADD_IFACE:
				return addInterface(args);
			case ADD_PORT:
				addPort(args);
				return null;
			case SET_PARAM:
				setParam(args);
				return null;
			case ASSOCIATE:
				associateInterfaces(args);
				return null;
			default:
				return null;
			}
		}

		// The parameter name is the third ';'-separated field
		private VariantNumber parameterValue(String string) {

			String parts[] = string.split(";");

			if (parts.length < 3)
				return null;

			// Unknown parameter names, or strings with fewer than three fields, evaluate to null.
			CuspParameterStatic param = module.getCuspElementClass().findParameter(parts[2]);
			if (param == null)
				return null;

			Class<?> paramClass = param.getType();
			Object value = module.getValue(param.getName(), paramClass);
			// Automatic parameters are always read as strings; otherwise string kinds become
			// string constants, integer kinds become numbers, and any other type gives null.
			if (param.isAutomatic()) 
				return VariantNumber.fromStringConstant((String)value);
			if (param.getCdfgType() instanceof BasicType) {
				BasicType paramType = (BasicType)param.getCdfgType();
				if (paramType.getKind().isString())
					return VariantNumber.fromStringConstant((String)value);
				if (paramType.getKind().isInteger())
					return VariantNumber.fromLong((Long)value);
			}
			return null;
		}

		private VariantNumber addInterface(VariantNumber[] args) {
			// "ifName", "ifType", start? 1 : 0, syscName, datatype, cond? 1 : 0
			String name = args[0].stringValue();
			String busType = args[1].stringValue();
			boolean isStart = !args[2].getBigInteger().equals(BigInteger.ZERO);
			String sysCName = args[3].stringValue();
			String dataType = args[4].stringValue();
			boolean cond = !args[5].getBigInteger().equals(BigInteger.ZERO);

			// A false condition returns id 0, so later ADD_PORT or SET_PARAM calls against this
			// interface are ignored.
			if (cond) {
				IMutableConnectionPoint cp = getConnectionPoint(name, busType, isStart, sysCName, dataType);

                cpOrigPorts.put(cp, new ArrayList<IPort>());
                // Only the first clock interface is taken, because later ones find mainReset
                // already set.
                if (mainReset == null && busType.equals("clock")) {
					/*
					 * The first clock interface becomes the main reset
					 */
                    mainReset = cp;
                }

				// The id is the list index before adding, e.g. the third added interface gets id
				// 3, since slot 0 holds null.
				int id = idToCps.size();
				idToCps.add(cp);
				return VariantNumber.fromLong(id);
			}
			else {
				return VariantNumber.fromLong(0);
			}
		}

		private IMutableConnectionPoint getCps(VariantNumber arg) {
			// The numeric id is narrowed through long to int and used directly as a list index.
			return idToCps.get((int)arg.getBigInteger().longValue());
		}

		private void addPort(VariantNumber[] args) {
			// iface, name, role, direction, width, cond? 1 : 0
			IMutableConnectionPoint cp = getCps(args[0]);
			String name = args[1].stringValue();
			String role = args[2].stringValue();
			// A direction of 0 means Input; any other value means Output.
			IPort.Direction dir = args[3].getBigInteger().equals(BigInteger.ZERO) ? IPort.Direction.Input : IPort.Direction.Output;
			int width = (int)args[4].getBigInteger().longValue();
			boolean cond = !args[5].getBigInteger().equals(BigInteger.ZERO); // add if true

			if (cp == null || !cond)
				return;

			// The collection was registered in addInterface, so it is present for every point
			// reachable through a valid id.
			Collection<IPort> cpPorts = cpOrigPorts.get(cp);

			// Example: width 8 gives a vector; width 1 gives a vector only if the superset lists
			// the name, e.g. "d"; otherwise STD_LOGIC.
			IPort.VhdlType vhdlType = width > 1 || vectorPorts.contains(name) ? IPort.VhdlType.STD_LOGIC_VECTOR : IPort.VhdlType.STD_LOGIC;
			CuspPort port = new CuspPort(name, role, dir, null /*vhdlName*/, width, vhdlType);
			
			addPortToConnectionPoint(cp, cpPorts, port);
		}

		private void setParam(VariantNumber[] args) {
			// iface, name, value, cond ? 1 : 0
			IMutableConnectionPoint cp = getCps(args[0]);
			String name = args[1].stringValue();
			boolean cond = !args[3].getBigInteger().equals(BigInteger.ZERO);

			if (cp == null || !cond)
				return;

			String value;
			// String values are stored as-is and numbers in decimal, e.g. 32 becomes "32".
			if (args[2].isString())
				value = args[2].stringValue();
			else
				value = args[2].getBigInteger().toString();
			cp.setValueString(name, value);
		}

		private void associateInterfaces(VariantNumber[] args) {
			// iface, iface, cond ? 1 : 0
			IMutableConnectionPoint mainCp = getCps(args[0]);
			IMutableConnectionPoint assocCp = getCps(args[1]);
			boolean cond = !args[2].getBigInteger().equals(BigInteger.ZERO);

			if (mainCp == null || assocCp == null || !cond)
				return;

			// The first argument gains the second as its associate, replacing any earlier
			// associate of the same type.
			changeAssociatedCP(mainCp, assocCp);
		}

		@Override
		public ICdfgThread registerThread(String threadName, ICdfgFunc func) {
			return null; // No threads are registered from the constructor
		}


		@Override
		public void addConnection(ICdfgConnection conn) {
			// Does nothing
		}

		@Override
		public void severe(String message, Location location) {
			log.severe(message, location);
		}

		@Override
		public void warning(String message, Location location) {
			log.warning(message, location);
		}
	}


	/** Builds the connection points from an entity instance */
	public void createPoints(CuspModule m, ScEntityInstance inst, boolean splitClockReset, CuspLogger log) { 

		module = m;
		this.log = log;

		findVectorPorts();

		// Seeded with every interface name so that the names generated below for clock, reset and
		// conduit points are decorated against them.
		NameDecorator cpNameDec = new NameDecorator();

		Map<ScEntityDomain, IMutableConnectionPoint> clockMap = new HashMap<>();
		Map<ScEntityDomain, IMutableConnectionPoint> resetMap = new HashMap<>();
		Set<ScEntityPort> usedPorts = new HashSet<>();

		for (ScEntityIface iface : inst.getIfaces())
			cpNameDec.add(iface.getConnPointName());

		for (ScEntityDomain domain : inst.getDomains()) {
			ScEntityPort clock = domain.getClock();
			ScEntityPort reset = domain.getReset();
			String clockName, resetName;
			// Unsplit, one clock point named like "clk[rst]" carries both clock and reset ports;
			// split, the clock point is "@clk" and a separate "@rst" reset point follows.
			if (!splitClockReset)
				clockName = cpNameDec.decorate(clock.getName() + "[" + reset.getName() + "]");
			else
				clockName = cpNameDec.decorate("@" + clock.getName());
			boolean mainDomain = domain.isMainDomain();

			IMutableConnectionPoint clockCp = getConnectionPoint(clockName, "clock", false);
			// With unsplit domains the clock point is the main reset; with split domains the main
			// domain's reset point takes that role below.
			if (mainDomain && !splitClockReset)
				mainReset = clockCp;
			clockMap.put(domain,clockCp);
			// A clock shared by several domains gets its ports only on the first domain; later
			// domains still get their own clock point.
			if (!usedPorts.contains(clock)) {
				ScEntityPort[] clockPorts;
				if (splitClockReset)
					clockPorts = new ScEntityPort[] { clock };
				else
					clockPorts = new ScEntityPort[] { clock, reset };
				Collection<IPort> addedPorts = addPortsToConnectionPoint(clockCp, clockPorts, usedPorts);
				// Compares the point's actual ports with those just added; any mismatch logs a
				// severe message and records an ErrorMessage.
				checkPortsUnchanged(clockCp, addedPorts);
			}

			if (splitClockReset) {
				resetName = cpNameDec.decorate("@" + reset.getName());
				IMutableConnectionPoint resetCp = getConnectionPoint(resetName, "reset", false);
				if (mainDomain)
					mainReset = resetCp;
				resetMap.put(domain,resetCp);
				// Each reset point is associated with its own domain's clock point.
				changeAssociatedCP(resetCp, clockCp);
				ScEntityPort[] resetPorts = new ScEntityPort[] { reset };
				Collection<IPort> addedPorts = addPortsToConnectionPoint(resetCp, resetPorts, usedPorts);
				checkPortsUnchanged(resetCp, addedPorts);
			}
		}

		// Interfaces come after domains so that clockMap and resetMap are filled when each
		// interface is associated with its domain.
		for (ScEntityIface iface : inst.getIfaces()) {
			String cpName = iface.getConnPointName();
			String busType = iface.getBusType();
			boolean isStart = iface.isStart();

			IMutableConnectionPoint cp = getConnectionPoint(cpName, busType, isStart, iface.getScName(), iface.getDataType());

			String associateWithName = iface.getAssociateWith();
			if (associateWithName != null) {
				// Only points already created, such as earlier interfaces or clock points, can be
				// found; unknown names are ignored. The named point gains this interface as its
				// associate.
				IMutableConnectionPoint awCp = points.get(associateWithName);
				if (awCp != null) {
					changeAssociatedCP(awCp, cp);
				}
			}

			// Each interface's domain must be among the instance's domains, because the point
			// looked up here is dereferenced in changeAssociatedCP.
			changeAssociatedCP(cp, clockMap.get(iface.getDomain()));
			if (splitClockReset)
				changeAssociatedCP(cp, resetMap.get(iface.getDomain()));

			ScEntityPort[] ports = iface.getPorts();
			Collection<IPort> addedPorts = addPortsToConnectionPoint(cp, ports, usedPorts);

			Map<String, String> properties = iface.getProperties();
			for (Map.Entry<String, String> entry : properties.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				// A property the point rejects with IllegalArgumentException becomes a warning
				// message; other exceptions propagate.
				try {
					cp.setValueString(key, value);
				} catch (IllegalArgumentException e) {
					String warning = "Connection point " + cpName + " of type " + cp.getType() + " rejected parameter " + key;
					log.warning(warning);
					messages.add(new WarningMessage(warning));
				}
			}

			checkPortsUnchanged(cp, addedPorts);
		}

		// Any global port not claimed by a domain or interface gets its own conduit point named
		// "@" plus the port name, acting as start when the port is an output.
		for (ScEntityPort port : inst.getGlobalPorts()) {
			if (!usedPorts.contains(port)) {
				String cpName = cpNameDec.decorate("@" + port.getName());
				boolean isStart = port.isOutput();
				IMutableConnectionPoint cp = getConnectionPoint(cpName, "conduit", isStart);
				ScEntityPort[] ifacePorts = new ScEntityPort[] { port };
				Collection<IPort> addedPorts = addPortsToConnectionPoint(cp, ifacePorts, usedPorts);
				checkPortsUnchanged(cp, addedPorts);
			}
		}

		replaceUnchangedPointsWithPrevious();
	}


	private void replaceUnchangedPointsWithPrevious() {

		// Reuse previous connection points that are unchanged
		Map<String,IConnectionPoint> connPoints = new LinkedHashMap<>();
		// Keyed by name in creation order; a later put on an existing key keeps its position, so
		// swapping in a previous point preserves order.
		for (IMutableConnectionPoint cp : points.values()) connPoints.put(cp.getName(), cp);
		List<IConnectionPoint> prevCps = module.getConnectionPointsNoAnalysis();

		for (IConnectionPoint prevCp : prevCps) {
			IConnectionPoint newCp = connPoints.get(prevCp.getName());
			// A previous point with the same name that compares equal replaces the new one, and
			// associations and the main reset that pointed at the new object are moved to the
			// previous one.
			if (newCp != null && pointsEqual(newCp, prevCp)) {
				connPoints.put(prevCp.getName(), prevCp);
				rebindAssociated(newCp, prevCp);
			}
		}

		List<IConnectionPoint> newCps = new ArrayList<>(connPoints.values());
		// After swapping, each avalon point re-sets associatedAddressablePoint on its interrupt
		// associates, so they refer to whichever object survived.
		for (IConnectionPoint cp : newCps)
			rebindAssociatedAddressable(cp);

		// Comparison is positional, so the same points in a different order count as a change.
		boolean allSame = listsEqual(newCps, prevCps);
		// When all match, the previous list object itself is passed back; otherwise an
		// unmodifiable copy of the new list is passed.
		List<IConnectionPoint> cps = allSame ? prevCps : Collections.unmodifiableList(newCps);

		// An empty message list is passed as null.
		module.setConnPoints(cps, mainReset, syscMapping, messages.isEmpty() ? null : messages);
	}


	/**
	 * Existing ports are removed first, and ports already in usedPorts are skipped, so the
	 * returned collection holds only the ports this call attached.
	 */
	private Collection<IPort> addPortsToConnectionPoint(IMutableConnectionPoint cp, ScEntityPort[] ifacePorts, Set<ScEntityPort> usedPorts) {
		Collection<IPort> cpPorts = new ArrayList<>(ifacePorts.length);
		// Drop any ports the connection point already has
		Collection<IPort> oldPorts = new ArrayList<>(cp.getPorts());
		for (IPort oldPort : oldPorts)
			cp.removePort(oldPort);
		for (ScEntityPort port : ifacePorts) {
			if (!usedPorts.contains(port)) {
				CuspPort cuspPort = port.getIPort();
				addPortToConnectionPoint(cp, cpPorts, cuspPort);
				usedPorts.add(port);
			}
		}
		return cpPorts;
	}


	/**
	 * Upgrades a STD_LOGIC port to a vector when the superset names it, sets the port's back
	 * reference, then records it both in the caller's collection and on the point.
	 */
	private void addPortToConnectionPoint(IMutableConnectionPoint cp, Collection<IPort> cpPorts, CuspPort cuspPort) {
		if (cuspPort.getVhdlType() == IPort.VhdlType.STD_LOGIC && vectorPorts.contains(cuspPort.getName()))
			cuspPort.setVhdlType(IPort.VhdlType.STD_LOGIC_VECTOR);
		cuspPort.setConnectionPoint(cp);
		cpPorts.add(cuspPort);
		cp.addPort(cuspPort);
	}


	private void checkPortsUnchanged(IConnectionPoint cp, Collection<IPort> expected) {
		// Passing the same point twice makes the check require that every expected port is
		// attached to this point and matches, by role, a port it holds.
		if (!portsEqual(cp, cp.getPorts(), cp, expected)) {
			String warning = "Connection points of type '" + cp.getType() + "' have forgetful connection points";
			log.severe(warning);
			messages.add(new ErrorMessage(warning));
		}
	}


	private boolean listsEqual(List<IConnectionPoint> newCps, List<IConnectionPoint> prevCps) {
		if (prevCps.size() != newCps.size())
			return false;
		Iterator<IConnectionPoint> i = newCps.iterator();
		Iterator<IConnectionPoint> j = prevCps.iterator();
		while (i.hasNext()) {
			if (!pointsEqual(i.next(), j.next()))
				return false;
		}
		return true;
	}


	/**
	 * Equal means same name, same element class object, equal ports by role, and equal values for
	 * every parameter except the three skipped below. A null value on either side counts as
	 * different.
	 */
	public boolean pointsEqual(IConnectionPoint newCp, IConnectionPoint prevCp) {
		if (!newCp.getName().equals(prevCp.getName()))
			return false;
		if (newCp.getElementClass() != prevCp.getElementClass())
			return false;
		if (!portsEqual(newCp, newCp.getPorts(), prevCp, prevCp.getPorts()))
			return false;

		Collection<IParameterDescriptor> paramDescriptors = newCp.getParameterDescriptors();
		if (paramDescriptors != null)
			for (IParameterDescriptor param : paramDescriptors) {
				String paramName = param.getName();
				if (paramName.equals("associatedAddressablePoint") ||
					paramName.equals("clockRateKnown") ||
					paramName.equals("clockRate"))
					continue;
				
				String oneValue = newCp.getValueString(paramName);
				String twoValue = prevCp.getValueString(paramName);
				if (oneValue == null || twoValue == null || !oneValue.equals(twoValue))
					return false;
			}

		// Associations are checked only for types recorded for the new point: each needs exactly
		// one associate on both sides with the same name. Example: a new point with one clock
		// associate "clk" matches only a previous point whose single clock associate is also
		// "clk".
		Set<IConnectionPoint> assoc = assocCps.get(newCp);
		if (assoc != null && !assoc.isEmpty()) {
			IConnectionPointAssociations newAcp = newCp.getExtension(IConnectionPointAssociations.class);
			IConnectionPointAssociations prevAcp = prevCp.getExtension(IConnectionPointAssociations.class);
			if (newAcp == null || prevAcp == null)
				return false;
			for (IConnectionPoint cp : assoc) {
				String type = cp.getType();
				Collection<IConnectionPoint> newX = newAcp.getAssociatedConnectionPoint(type);
				Collection<IConnectionPoint> prevX = prevAcp.getAssociatedConnectionPoint(type);
				if (newX != null && newX.size() == 1) {
					if (prevX == null || prevX.size() != 1)
						return false;
					if (!newX.iterator().next().getName().equals(
							prevX.iterator().next().getName()))
						return false;
				}
				else
					return false;
			}
		}

		return true;
	}


	/**
	 * Ports are matched by role; with equal sizes, every port of the second collection must find
	 * an equal port of the same role in the first.
	 */
	private boolean portsEqual(IConnectionPoint oneCp, Collection<IPort> one, IConnectionPoint twoCp, Collection<IPort> two) {
		if (one.size() != two.size())
			return false;
		// Match ports by role
		Map<String, IPort> oneMap = new HashMap<>();
		for (IPort port : one)
			oneMap.put(port.getRole(), port);
		for (IPort twoPort : two) {
			IPort onePort = oneMap.get(twoPort.getRole());
			if (!CuspPort.equals(onePort, twoPort))
				return false;
			// The ports must also be attached to their own connection points
			if (onePort.getConnectionPoint() != oneCp)
				return false;
			if (twoPort.getConnectionPoint() != twoCp)
				return false;
		}
		return true;
	}


	private void rebindAssociated(IConnectionPoint from, IConnectionPoint to) {
		// Every point associated with `from` is re-associated with `to`, which drops `from` as the
		// associate of that type. Each such point is already a key, so only its value set changes
		// and the key set being iterated stays unchanged.
		for (IMutableConnectionPoint cp : assocCps.keySet()) {
			Set<IConnectionPoint> assocs = assocCps.get(cp);
			if (assocs.contains(from)) {
				changeAssociatedCP(cp, to);
			}
		}
		if (mainReset == from)
			mainReset = to;
	}


	private void rebindAssociatedAddressable(IConnectionPoint cp) {
		// Only avalon points have their interrupt associates updated; any failure while setting
		// the value is ignored.
		if (!cp.getType().equals("avalon"))
			return;
		IConnectionPointAssociations assocExt = cp.getExtension(IConnectionPointAssociations.class);
		if (assocExt == null) 
			return;
		Collection<IConnectionPoint> assocs = assocExt.getAssociatedConnectionPoint("interrupt");
		if (assocs == null) 
			return;
		for (IConnectionPoint assoc : assocs) {
			try {
				assoc.setValue("associatedAddressablePoint", cp);
			} catch (Exception e) {}
		}
	}


	/**
	 * Keeps at most one associate per type: other associates of assocCp's type are removed from
	 * both the point and assocCps, and assocCp is added unless it is already there. Example: a
	 * point associated with clock A, given clock B, ends with only B.
	 */
	private void changeAssociatedCP(IMutableConnectionPoint cp, IConnectionPoint assocCp) {
		boolean present = false;
		Set<IConnectionPoint> assoc = assocCps.get(cp);
		if (assoc == null) {
			assoc = new HashSet<>();
			assocCps.put(cp, assoc);
		}
		final String type = assocCp.getType();
		IConnectionPointAssociations acp = cp.getExtension(IConnectionPointAssociations.class);
		// Without the associations extension nothing is removed, but assocCp is still added.
		if (acp != null) {
			Collection<IConnectionPoint> oldCps = acp.getAssociatedConnectionPoint(type);
			Collection<IConnectionPoint> remove = new ArrayList<>();
			if (oldCps != null)
				for (IConnectionPoint oldCp : oldCps) {
					if (oldCp == assocCp) {
						present = true;
					}
					else {
						remove.add(oldCp);
					}
				}
			for (IConnectionPoint oldCp : remove) {
				cp.removeAssociatedConnectionPoint(oldCp);
				assoc.remove(oldCp);
			}
		}
		if (!present) {
			cp.addAssociatedConnectionPoint(assocCp);
			assoc.add(assocCp);
		}
	}


	private IMutableConnectionPoint getConnectionPoint(String name, String type, boolean start) {
		return getConnectionPoint(name, type, start, null, null);
	}

	/**
	 * Always creates a fresh point and overwrites any entry of the same name in points; a SystemC
	 * mapping is recorded only when a SystemC name is given.
	 */
	private IMutableConnectionPoint getConnectionPoint(String name, String type, boolean start, String syscName, String dataType) {
		IMutableConnectionPoint cp = newConnectionPoint(type, start);
		cp.setModule(module);
		cp.setName(name);
		this.points.put(name, cp);
		if (syscName != null)
			syscMapping.put(name, new SyscPortInfo(syscName, dataType));
		return cp;
	}


	/**
	 * Looks up the connection kit by bus type through the librarian. A missing card, any thrown
	 * error, or a null instance leads to a warning and the local kit below; with no librarian the
	 * local kit is used directly.
	 */
	private IMutableConnectionPoint newConnectionPoint(String type, boolean start) {

		CuspLogger logger = CuspLogger.getLogger();
		CuspLibrarianProxy librarian = module.getLibrarian();
		if (librarian != null) {
			try {
				ICatalogCard card = librarian.findCatalogCard(IConnectionKit.class, null /* any protocol */,
						type, null /* bus paths */, logger);
				if (card != null) {
					IConnectionKit kit = card.getObject(IConnectionKit.class);
					IElementClass<IMutableConnectionPoint> ec = kit.getConnectionPoint(start);
					IMutableConnectionPoint cp = ec.newInstance();
					if (cp == null)
						throw new NullPointerException("newInstance returned null");
					return cp;
				}
				logger.warning("Connection kit for bus type \"" + type + "\" not found");
			} catch (Throwable e) {
				// Any failure from the librarian falls back to the local connection kit below
				logger.warning("Connection kit for bus type \"" + type + "\" failed to create IConnectionPoint");
			}
		}


		// Fall back to a locally created connection kit
		IConnectionKit kit = LocalConnectionKit.create(type);
		IElementClass<IMutableConnectionPoint> ec = kit.getConnectionPoint(start);
		return ec.newInstance(); 
	}

	/**
	 * Holds a point's SystemC name and its data types, with the types null when none were given
	 * and otherwise a one-element array.
	 */
	public class SyscPortInfo implements IModuleGetFunctionalSystemCModel.ISystemcPortInfo {

		private String syscName;
		private String[] datatypes;

		public SyscPortInfo(String syscName, String datatype) {
			this.syscName = syscName;
			this.datatypes = datatype == null ? null : new String[] { datatype };
		}

		@Override
		public String[] getSystemcDataTypes() {
			return datatypes;
		}

		@Override
		public String getSystemcName() {
			return syscName;
		}
	}


}
