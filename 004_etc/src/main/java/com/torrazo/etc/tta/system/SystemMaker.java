package com.torrazo.etc.tta.system;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.connectionpointext.IConnectionPointAssociations;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;
import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.entity.CuspModule;
import com.torrazo.etc.cusp.functionunit.FUEntity;
import com.torrazo.etc.cusp.language.symboltable.CuspMiniEval;
import com.torrazo.etc.cusp.synth.output.movs.TtaInstance;
import com.torrazo.etc.cusp.synth.output.movs.TtaModule;
import com.torrazo.etc.cusp.synth.output.movs.TtaSocket;
import com.torrazo.etc.cusp.synth.output.movs.TtaThread;
import com.torrazo.etc.cusp.synth.output.movs.TtaTransport;
import com.torrazo.etc.tta.DeviceFamily;
import com.torrazo.etc.tta.Vhdl;
import com.torrazo.etc.tta.fulib.vhd.AllEntities;
import com.torrazo.etc.tta.model.ESocketRole;
import com.torrazo.etc.tta.passes.SocketToThreadBuilder;
import com.torrazo.etc.util.NameDecorator;
import com.torrazo.etc.util.Pair;
import com.torrazo.etc.util.ReservedWords;
import com.torrazo.librarianinterfaces.ICatalogCard;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds contents of top-level system from TTA description
 */
public class SystemMaker extends MakerUtils {
	public static String CLOCK_TYPE = "clock";

	private CuspModule cuspModule;
	private TtaModule ttaModule;
	
	private Collection<IModule> modules; /** generated modules */
	private Collection<IConnection> connections; /** generated connections */
	private Map<IConnectionPoint, IConnectionPoint> borderMap;
	
	/** Association between TtaModule's instances and our modules */
	private Map<TtaInstance, IModule> childForInstance = new HashMap<TtaInstance, IModule>();
	/** clock bypass module instance */
	private IModule clockModule;

	/** Module with given shared clocks */
	private Map<IModule, Set<String>> sharedClocks = new HashMap<IModule, Set<String>>();

	/** Ports that have been connected; pairs (module, portName) */
	private Set<Pair<IModule, String>> connectedPorts = new HashSet<Pair<IModule, String>>();

	/**
	 * Constructor
	 *
	 * @param cuspModule
	 *            cusp top-level
	 * @param ttaModule
	 *			  tta top-level
	 */
	public SystemMaker(CuspModule cuspModule, TtaModule ttaModule) {
		super(cuspModule.getLibrarian());
		this.cuspModule = cuspModule;
		this.ttaModule = ttaModule;
	}

	public IModuleSystem2 makeSystem() {
		modules = new ArrayList<IModule>();
		connections = new ArrayList<IConnection>();
		borderMap = new LinkedHashMap<IConnectionPoint, IConnectionPoint>();

		wireMachine();
		
		return new CuspSystem(modules, connections, borderMap);
	}

	private void wireMachine() {
		NameDecorator decorator = new NameDecorator(true);
		for (String word : ReservedWords.vhdlReservedWords) {
			decorator.add(word);
		}
        // Border port names are reserved too, so no generated child name can clash with a
        // top-level port.
        List<IConnectionPoint> cps = cuspModule.getConnectionPoints();
        for (IConnectionPoint cp : cps) {
            Collection<IPort> ports = cp.getPorts();
            for (IPort port : ports) {
            	decorator.add(port.getName());
            }
        }

        // Create a module for each tta instance
		childForInstance.clear();
		// Every instance gets its module before any transport is wired, because wiring looks
		// children up in childForInstance.
		for (TtaInstance instance : ttaModule.getInstances()) {
			addModule(decorator, instance);
		}
		// Passed through the decorator so this name is unique against the reserved words and every
		// instance name added before it.
		createInternalClock(decorator.decorate("@internal_clock"));

		Set<IConnectionPoint> internalClockUsers = new LinkedHashSet<IConnectionPoint>();
		for (TtaTransport transport : ttaModule.getTransports()) {
			// Only the first source of each transport is wired; any further sources of the same
			// transport get no connection here.
			TtaSocket startSock = transport.getSources().iterator().next();
			TtaSocket endSock = transport.getDest();
			// Besides adding the connection, this records the driven port in connectedPorts and
			// collects both ends' clocks for internal wiring.
			addPrimitiveConnection(startSock, endSock, internalClockUsers);
		}

		// Some FUs have unconnected socket inputs.
		// Connect them to a constant
		Map<Integer, IConnectionPoint> constantQs = new HashMap<Integer, IConnectionPoint>();
		// Has to run after the transport loop: connectedPorts holds only the ports transports have
		// driven so far, and each port missing from it gets tied low.
		for (TtaInstance instance : ttaModule.getInstances()) {
			IModule child = childForInstance.get(instance);
			List<IConnectionPoint> cps2 = child.getConnectionPoints();
            for (IConnectionPoint cp : cps2) {
				String cpType = cp.getType();
				if (!cpType.equals("socket")) {
					continue;
				}
            	Collection<IPort> ports = cp.getPorts();
                for (IPort port : ports) {
                	if (port.getDirection() != IPort.Direction.Input) {
                		continue;
                	}
                	if (connectedPorts.contains(new Pair<IModule, String>(child, port.getName()))) {
                		continue; // this port is already connected
                	}
                	int width = port.getWidth();
                	// Zero-width or negative-width ports have nothing to drive and are skipped.
                	if (width <= 0) {
                		continue;
                	}
                	// One tie-low module per width is shared by all unconnected inputs of that
                	// width; for example, three 8-bit inputs all take their data from a single
                	// "@tielow_w8" constant.
                	IConnectionPoint constantQ = constantQs.get(width);
                	if (constantQ == null) {
                		IModule constantModule = instantiateModule("@constant");
                		String tielowName = String.format("@tielow_w%d[inst]", width);
                		constantModule.setName(decorator.decorate(tielowName));
                		constantModule.setValueString("WIDTH", Integer.toString(width));
                		constantModule.setValueString("VALUE", "0");
                		modules.add(constantModule);
                		
                		constantQ = findConnectionPoint(constantModule, "q");
                		constantQs.put(width, constantQ);
                	}
                	// Drives the port through its own role on the socket, so only that signal gets
                	// the constant.
                	addPrimitiveConnection(constantQ, "data" , cp, port.getRole());
                }
			}
		}

		// Fix up connections from our children
		List<IConnectionPoint> borderCps = cuspModule.getConnectionPoints();
		IConnectionPoint externalClockPoint = findConnectionPoint(cuspModule,
				"clock");
		IConnectionPoint clockIn = findConnectionPoint(clockModule,
				"clock");
		// The internal clock source takes its input from the top-level "clock" point.
		borderMap.put(clockIn, externalClockPoint);

		for (TtaInstance instance : ttaModule.getInstances()) {
			IModule child = childForInstance.get(instance);
			// everything but socket and clock connection points becomes an export
			List<IConnectionPoint> cps2 = child.getConnectionPoints();
			Map<IConnectionPoint, Boolean> exportCps = new LinkedHashMap<IConnectionPoint, Boolean>(
					cps2.size());
			Set<String> moduleSharedClocks = sharedClocks.get(child);
			IConnectionPoint socketClockCp = null;
            // The first socket point with an associated clock gives the clock the instance's
            // sockets run on; it stays null if no socket has one.
            for (IConnectionPoint cp : cps2) {
				if (!cp.getType().equals("socket")) {
					continue;
				}
				IConnectionPoint clockCp = findAssociatedClock(cp);
				if (clockCp != null) {
					socketClockCp = clockCp;
					break;
				}
            }
            for (IConnectionPoint cp : cps2) {
				String cpType = cp.getType();
				if (cpType.equals("socket")) {
					continue;
				}
				if (cpType.equals(CLOCK_TYPE)) {
					continue;
				}
				String cpName = cp.getName();
				boolean alsoExportClock = false;
				IConnectionPoint clockCp = findAssociatedClock(cp);
				// A point shares the internal clock if its clock is the socket clock, or if it was
				// named in a SHARE_CLOCK$ generic equal to "1"; otherwise its clock is exported
				// next to it. When both clocks are null the match holds and nothing is added to the
				// users.
				if (clockCp == socketClockCp
						|| (moduleSharedClocks != null && moduleSharedClocks.contains(cpName))) {
					if (clockCp != null) {
						internalClockUsers.add(clockCp);
					}
				} else {
					alsoExportClock = true;
				}
				exportCps.put(cp, alsoExportClock);
            }

            for (Map.Entry<IConnectionPoint, Boolean> entry : exportCps.entrySet()) {
				IConnectionPoint cp = entry.getKey();
				boolean alsoExportClock = entry.getValue();
				String exportName = instance.getName();
				String cpName = cp.getName();
				// An empty name or "main" exports under the bare instance name; for example, point
				// "ctrl" on instance "fu1" becomes "fu1_ctrl".
				if (cpName == null || cpName.length() <= 0 || cpName.equals("main")) {
					// name is just instance name
				} else {
					exportName += "_" + cpName;
				}
				// look up this connection point in cuspModule
				IConnectionPoint borderCp = null;
				for (IConnectionPoint bcp : borderCps) {
					// The match ignores case, and the first border point with that name wins. A
					// point with no matching border point is left unexported.
					if (bcp.getName().equalsIgnoreCase(exportName)) {
						borderCp = bcp;
						break;
					}
				}
				if (borderCp != null) {
					borderMap.put(cp, borderCp);
					// The border point's own associated clock receives the child's clock for
					// points that do not share the internal clock.
					if (alsoExportClock) {
						cp = findAssociatedClock(cp);
						borderCp = findAssociatedClock(borderCp);
						borderMap.put(cp, borderCp);
					}
				}
			}
		}

		// wire all clocks to internal clock source
		wireClocks(findConnectionPoint(clockModule, "clock_output"),
				internalClockUsers);
		
		if(CuspProperties.getBool(Vhdl.class, "writeTraceFile", false)) {
			// create trace mover
			Map<TtaThread, Set<TtaSocket>> socketsForThread = new LinkedHashMap<TtaThread, Set<TtaSocket>>();
			// Only DATA-role sockets are grouped by thread for tracing.
			SocketToThreadBuilder socketToThread = new SocketToThreadBuilder(
					socketsForThread,
					new ESocketRole[] { ESocketRole.DATA },
					false);
			socketToThread.visitModule(ttaModule);

			final String TRACE_INSTANCE = "@monitor";
			TtaInstance traceInst = new TtaInstance(TRACE_INSTANCE,	FUEntity.find("@trace"));
			traceInst.generics = new HashMap<String, String>();
			
			List<TtaSocket> ports = new ArrayList<TtaSocket>();
			StringBuffer description = new StringBuffer();

			// Only sockets on children that run on the internal clock are traced.
			Set<IModule> clockedChildren = new HashSet<IModule>();
			for (IConnectionPoint clockCp : internalClockUsers) {
				clockedChildren.add(clockCp.getModule());
			}

			// for each thread, add its pc and enable
			for (TtaThread thread : ttaModule.getThreads()) {
				Set<TtaSocket> threadSockets = socketsForThread.get(thread);
				description.append("thread:" + thread.getThreadName() + ",");
				ports.add(thread.getEnableSock());
				
				TtaInstance pcInst = ttaModule.findInstance(thread.getPcName());
				TtaSocket pcSock = pcInst.getSocket("pc");
				description.append("pc:pc,");
				ports.add(pcSock);
				
				// search our sockets for ones belonging to this thread
				for (TtaInstance fu : ttaModule.getInstances()) {
					IModule child = childForInstance.get(fu);
					if (!clockedChildren.contains(child)) {
						continue;
					}
					for (TtaSocket sock : threadSockets) {
						if (sock.getInstance() != fu) {
							continue;
						}
						if (!sock.isOutput()) {
							// only want outputs
							continue;
						}
						description.append(child.getName() + "." + sock.getSockName() + ",");
						ports.add(sock);
					}
				}
			}
			// Drops the trailing comma after the last "name," entry.
			description.setLength(description.length() - 1);
			traceInst.generics.put("DESCRIPTION", description.toString());
			// PORTS tells the trace module how many dataN points to provide; it equals the count
			// of sockets gathered above.
			traceInst.generics.put("PORTS", Integer.toString(ports.size()));
			
			// Added through addModule, so the monitor is decorated, recorded in childForInstance
			// and given the same default parameters as other children.
			IModule trace = addModule(decorator, traceInst);

			IConnectionPoint[] traceCps = new IConnectionPoint[ports.size()];
			for (IConnectionPoint cp : trace.getConnectionPoints()) {
				String cpName = cp.getName();
				if (cpName.startsWith("data")) {
					// The index comes from the digits after "data"; for example, "data3" goes in
					// slot 3. Slot i must correspond to the i-th entry of ports.
					traceCps[Integer.parseInt(cpName.substring(4))] = cp;
				}
			}
			Set<IConnectionPoint> traceClockUsers = new LinkedHashSet<IConnectionPoint>();
			int i = 0;
			for (TtaSocket sock : ports) {
				IConnectionPoint start = findConnectionPoint(sock);
				IConnectionPoint end = traceCps[i++];
				addPrimitiveConnection(start, "data", end, "data");
				addClockPoints(end, traceClockUsers);
			}
			wireClocks(findConnectionPoint(clockModule, "clock_output"), traceClockUsers);
		}
	}

	/**
	 * Creates the child module for an instance, names it uniquely, applies defaults and then the
	 * instance generics, and records the child in modules and childForInstance.
	 */
	private IModule addModule(NameDecorator decorator, TtaInstance instance) {
		FUEntity entity = chooseSpecialisedEntity(instance);
		IElementClass<IModule> elementClass = entity.getGenericBlockElementClass();
		IModule child = elementClass.newInstance();
		child.setName(decorator.decorate(instance.getName() + "[inst]"));
		// apply generic parameters to the child module
		Map<String, IParameterDescriptor<?>> params = new HashMap<String, IParameterDescriptor<?>>();
		for (IParameterDescriptor<?> param : child.getParameterDescriptors()) {
			params.put(param.getName(), param);
		}
		// Only modules that declare a NAME parameter receive their decorated instance name.
		if (params.containsKey("NAME")) {
			child.setValueString("NAME", child.getName());
		}
		// setChildParam does nothing when the parameter is not declared or the value is null.
		setChildParam(child, params.get("FAMILY"), DeviceFamily.getFamily().getVHDLName());
		setChildParam(child, params.get("SIMULATION"), CuspProperties.getProperty("com.torrazo.etc.tta.simulation"));
		setChildParam(child, params.get("OPTIMIZED"), CuspProperties.getProperty("com.torrazo.etc.tta.optimized"));

		Set<String> moduleSharedClocks = null;
		
		// Instance generics are applied after the defaults, so a generic with the same name
		// replaces a default value.
		for (Map.Entry<String, String> generic : instance.getGenerics().entrySet()) {
			// First, apply the generics from the tta
			String paramName = generic.getKey();
			String value = generic.getValue();
			if (!paramName.startsWith("SHARE_CLOCK$")) {
				child.setValueString(paramName, value);
			} else if (value.equals("1")) {
				if (moduleSharedClocks == null) {
					moduleSharedClocks = new HashSet<String>();
				}
				// strip the "SHARE_CLOCK$" prefix
				moduleSharedClocks.add(paramName.substring(12));
			}
		}
		
		modules.add(child);
		childForInstance.put(instance, child);
		if (moduleSharedClocks != null) {
			sharedClocks.put(child, moduleSharedClocks);
		}
		return child;
	}

	/**
	 * Choose a specialised version of the given instance if one is warranted
	 * (because of its generic values). Otherwise return the instance's entity.
	 * 
	 * @param instance
	 *            to be specialised
	 * @return FUEntity to use in instantiating this instance
	 */
	private FUEntity chooseSpecialisedEntity(TtaInstance instance) {
		String entityName = instance.getEntity().getName();
		Map<String, String> specials = AllEntities.getSpecialisations().get(entityName);
		if (specials != null) {
			// The first specialisation in the map's iteration order whose expression evaluates to
			// "1" is used.
			for (Map.Entry<String, String> special : specials.entrySet()) {
				try {
					String match = CuspMiniEval.eval(special.getValue(), instance.getGenerics());
					if (!match.equals("1")) {
						continue;
					}
					return FUEntity.find(special.getKey());
				} catch (Exception e) {
					// no match if expression doesn't parse
				}
			}
		}
		return instance.getEntity();
	}

	/**
	 * Set a parameter on a child, translating the value to the correct form for
	 * that parameter's expected type
	 * 
	 * @param child
	 *            module instance
	 * @param param
	 *            descriptor of param in child's class
	 * @param value
	 *            to set
	 */
	private void setChildParam(IModule child, IParameterDescriptor<?> param, String value) {
		// A parameter the child does not declare, or a value that is not set, is skipped and the
		// default stays.
		if (param == null || value == null) {
			return;
		}
		String prefix = param.getName() + "_";
		// For example, with parameter FAMILY a value of "FAMILY_X" becomes "X", so the prefix does
		// not appear twice.
		if (value.startsWith(prefix)) {
			// don't want the param name as well as the value
			value = value.substring(prefix.length());
		}
		Class<?> type = param.getType();
		if (type == Integer.class) {
			try {
				// Integer parameters take the numeric value of the package constant named
				// prefix+value, for example "FAMILY_X".
				AllEntities.PackageConstant constant = AllEntities.PackageConstant
						.valueOf(prefix + value);
				value = Integer.toString(constant.getValue());
			} catch (IllegalArgumentException ex) {
				warnOnce("No VHDL constant matches " + prefix + value);
				return;
				// leave at default
			}
		} else if (type == Boolean.class) {
			value = value.toLowerCase();
			// Case is ignored, and any other word, including an empty one, means false.
			if (value.equals("true") || value.equals("on") || value.equals("yes")) {
				value = "true";
			} else {
				value = "false";
			}
		} else if (type == AllEntities.PackageConstant.class) {
			// prepend param name
			value = prefix + value;
		} else if (type == String.class) {
			// everything's fine
		} else {
			warnOnce("Generic " + child.getElementClass().getName() + "." + param.getName()
					+ " was not set because its type is unknown");
			return;
		}
		child.setValueString(param.getName(), value);
	}

	/**
	 * Add a connection corresponding to a transport connecting the given sockets
	 * @param startSock end that drives the connection
	 * @param endSock end that receives the connection
	 * @param clockUsers the clock connectionpoints to attach any clocks to
	 */
	private void addPrimitiveConnection(TtaSocket startSock,
			TtaSocket endSock, Set<IConnectionPoint> clockUsers) {
		// Either socket missing on its child throws WiringError.
		IConnectionPoint start = findConnectionPoint(startSock);
		addClockPoints(start, clockUsers);
		String startRole = findRole(startSock);

		IConnectionPoint end = findConnectionPoint(endSock);
		addClockPoints(end, clockUsers);
		String endRole = findRole(endSock);
		
		addPrimitiveConnection(start, startRole, end, endRole);
	}

	/**
	 * Find the connection point with the given name on the child module
	 * @param sock to find
	 * @return connection point on module belonging to the given tta instance
	 */
	private IConnectionPoint findConnectionPoint(TtaSocket sock) {
		IModule child = childForInstance.get(sock.getInstance());
		String sockName = sock.getSockName();
		IConnectionPoint cp = findConnectionPoint(child, sockName);
		if (cp != null) {
			return cp;
		}
		throw new WiringError("Unable to find socket " + sock.getName());
	}

	/**
	 * Find role for the given socket
	 *
	 * @param sock to query
	 * @return role that should be used to model the given socket
	 */
	private String findRole(TtaSocket sock) {
		ESocketRole role = sock.getRole();
		if (role == null) {
			role = ESocketRole.DATA;
		}
		return role.name().toLowerCase();
	}

	/**
	 * Add a connection corresponding to a transport connecting the given sockets
	 * @param start connectionpoint that drives the connection
	 * @param startRole role of the connection on the start point
	 * @param end connectionpoint that receives the connection
	 * @param endRole role of the connection on the end point
	 */
	private void addPrimitiveConnection(IConnectionPoint start,
			String startRole, IConnectionPoint end, String endRole) {
		connections.add(instantiatePrimConn(start, startRole, end, endRole));
		// Records the port as driven so the tie-off pass in wireMachine does not tie it to a
		// constant.
		IPort endPort = findPort(end, endRole);
		connectedPorts.add(new Pair<IModule, String>(end.getModule(), endPort.getName()));
	}

	private void addClockPoints(IConnectionPoint cp, Set<IConnectionPoint> clockUsers) {
		IConnectionPoint clockCp = findAssociatedClock(cp);
		if (clockCp != null) {
			clockUsers.add(clockCp);
		}
	}

	/**
	 * The clock given by the associations extension comes first, then the point's own clock/reset;
	 * the result can be null.
	 */
	private IConnectionPoint findAssociatedClock(IConnectionPoint cp) {
		IConnectionPoint clockCp = null;
		IConnectionPointAssociations assocExt = cp
				.getExtension(IConnectionPointAssociations.class);
		if (assocExt != null) {
			Collection<IConnectionPoint> assocCps = assocExt
					.getAssociatedConnectionPoint(CLOCK_TYPE);
			if (assocCps != null && !assocCps.isEmpty()) {
				clockCp = assocCps.iterator().next();
			}
		}
		if (clockCp == null) {
			clockCp = cp.getAssociatedClockReset();
		}
		return clockCp;
	}

	/**
	 * Generate an instance of the clock bypass module to act as our clock
	 * source
	 */
	private void createInternalClock(String clockName) {
		// If the card is missing, clockModule stays null and only a severe message is logged.
		ICatalogCard clockBypass = cuspModule.getLibrarian()
				.findCatalogCard(IElementClass.class, IModule.class, "alt_cusp_clock_bypass",
								 null, log);
		if (clockBypass == null) {
			log.severe("Unable to load alt_cusp_clock_bypass from librarian.");
			return;
		}
		
		@SuppressWarnings("unchecked")
		IElementClass<IModule> clockEc = clockBypass
				.getObject(IElementClass.class);
		clockModule = clockEc.newInstance();
		clockModule.setName(clockName);
		modules.add(clockModule);
	}

	private void wireClocks(IConnectionPoint clockSource, Collection<IConnectionPoint> clockUsers) {
		IElementClass<IConnection> elementClass = getConnElementClass(CLOCK_TYPE);
		for (IConnectionPoint clockIn : clockUsers) {
			IConnection connection = elementClass.newInstance();
			if (connection == null) {
				// A null instance stops wiring at once rather than adding a null connection.
				throw new NullPointerException("newInstance returned null");
			}
			connection.setStart(clockSource);
			connection.setEnd(clockIn);
			connections.add(connection);
		}
	}

	/**
	 * This error indicates the SystemMaker cannot wire up this system
	 */
	public class WiringError extends Error {
		private static final long serialVersionUID = 1L;

		public WiringError(String message) {
			super(message);
		}
	}
}
