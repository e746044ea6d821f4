package com.torrazo.etc.cusp.entity;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgConnection;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.genericentity.localconnpoint.LocalConnection;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ILibrarian;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeSet;

/**
 * The class is responsible for analysing a call to cuspCompose and setting up
 * the CuspModuleSystem extension of the CuspModule being analysed.
 * 
 */
public class SystemBuilder
{

	/**
	 * The module name of the custom bypass module.
	 */
	public static final String ALT_CUSP_CLOCK_BYPASS = "alt_cusp_clock_bypass";
	
	private Collection<IModule> children;
	private Collection<IConnection> connections;
	// connections between the Environment module and any border components.
	private Map<IConnectionPoint, IConnectionPoint> border;

	private CuspLogger logger;


	public SystemBuilder(CuspLogger logger)
	{
		this.logger = logger;
	}
	
	/**
	 * Sets up the cuspModule IModuleSystem interfaces, based on the {@code cdfgModule}.
	 * Does not return any value, since this function relies on the {@code cuspModule} not 
	 * being immutable.
	 * @param cuspModule The CuspModule whose IModuleSystem interface is modified.
	 * @param fus The function units.
	 * @param cdfgModule The CDFG representation of the function units.
	 */
	public void setupCuspModuleSystem(CuspModule cuspModule, FunctionUnit[] fus, ICdfgModule cdfgModule) {
		// get the CuspModuleSystem extension
		CuspModuleSystem system = cuspModule.getExtension(CuspModuleSystem.class);

		if (system == null) {
			// the CuspModule does not support the extension
			return;
		}
		
		// Steps run in order: modules, then connections and border, then clock domains, which read
		// and extend the children, connections and border filled before. Any exception is only
		// logged and the system keeps whatever it had before, since the setters below are never
		// reached.
		try {
		  extractModules(cdfgModule);
		  extractConnectionsAndBorder(cdfgModule, cuspModule);
		  resolveClockDomains(cuspModule);
		  
	    // The views are read-only but not copies, so later changes to these fields stay visible
	    // through the system.
	    system.setChildModules(Collections.unmodifiableCollection(children));
		  system.setConnections(Collections.unmodifiableCollection(connections));
		  system.setBorderConnectionMap(Collections.unmodifiableMap(border));
		} catch (Exception e) {
		  logger.severe("Error generating IModuleSystem " + e.getMessage());
		}
	}
	
	private void resolveClockDomains(CuspModule cuspModule) {
		// Clock domains are resolved before the bypass modules are added, so the new bypass
		// connections never enter this result.
		List<Set<IConnectionPoint>> clks = ClockResolver.resolveClocks(children, connections);

		ICatalogCard clockBypass = cuspModule.getLibrarian().findCatalogCard(IElementClass.class,
				IModule.class, ALT_CUSP_CLOCK_BYPASS, null, logger);
		// Without the bypass card the domains stay unconnected but the method still returns
		// normally, so the caller publishes the system anyway.
		if (clockBypass == null) {
			logger.severe("Unable to load " + ALT_CUSP_CLOCK_BYPASS + " from librarian.");
			return;
		}

		if (clockBypass != null) {
			@SuppressWarnings("unchecked")
			IElementClass<IModule> clockEc = (IElementClass<IModule>) clockBypass.getObject(IElementClass.class);

			int bypassCount = 0;
			for (Set<IConnectionPoint> clockDomain : clks) {
        IConnectionPoint externalClockPoint = null;
				// The first external point of type "clock" is used for every domain. If there is
				// none, no domain gets a bypass module.
				for (IConnectionPoint external : cuspModule.getConnectionPointsNoAnalysis()) {
				  if (external.getType().equals("clock")) {
				    externalClockPoint = external;
				    break;
				  }
				}
				
				if (externalClockPoint != null) {
				  // One bypass module is made per domain, each named from the one external clock
				  // point with a per-domain suffix after the first.
				  IModule clockModule = clockEc.newInstance();
				  String bypassName = externalClockPoint.getName() + "_bypass";
				  clockModule.setName(bypassCount == 0 ? bypassName : bypassName + "_" + bypassCount);
				  bypassCount++;
				  // connect any connectionpoint without internal connections to 
				  // external clock connectionpoint
				  IConnectionPoint clockOut = findConnectionPoint(
				      clockModule.getConnectionPoints(), "clock_output");
				  // connect the cp's of the clock domain to clk_output of the 
				  // clock module
				  for (IConnectionPoint clockIn : clockDomain) {
				    // Each clock in the domain is fed from this bypass module's "clock_output".
				    IConnection connection = createConnection(
				        cuspModule.getLibrarian(), "clock", logger);
				    connection.setStart(clockOut);
				    connection.setEnd(clockIn);
				    connections.add(connection);
				  }
				  // add the new clock module to the children
				  children.add(clockModule);
				  // connect the created clock module to external connectionpoint
				  IConnectionPoint clockIn = findConnectionPoint(
				      clockModule.getConnectionPoints(), "clock");
				  // The bypass module's "clock" input becomes a border point tied to the external
				  // clock.
				  border.put(clockIn, externalClockPoint);
				}
			}
		}
	}

  private void extractConnectionsAndBorder(ICdfgModule cdfgModule, CuspModule cuspModule) {
    border = new HashMap<IConnectionPoint, IConnectionPoint>();
		connections = new ArrayList<IConnection>();
		for (ICdfgConnection conn : cdfgModule.getConnections()) {
			// A connection with no end port leads out of the module, so it is recorded as a border
			// entry, not as an internal connection.
			if (conn.getEndPort() == null) {
				extractBorderConnectionPoint(conn, cuspModule);
			} else {
				extractConnection(cuspModule, conn);
			}
		}
  }

  private void extractConnection(CuspModule cuspModule, ICdfgConnection conn) {
    FunctionUnit startUnit = conn.getStartFu();
  	String startPort = conn.getStartPort();
  	IConnectionPoint start = startUnit.findInterface(startPort);

  	FunctionUnit endUnit = conn.getEndFu();
  	String endPort = conn.getEndPort();
  	IConnectionPoint end = endUnit.findInterface(endPort);

  	// Internal connections always use the "cusp" connection type.
  	String type = "cusp";
		IConnection connection = createConnection(cuspModule.getLibrarian(), type, logger);
  	connection.setStart(start);
  	connection.setEnd(end);
  	connections.add(connection);
  }

  private void extractBorderConnectionPoint(ICdfgConnection conn, CuspModule cuspModule) {
    FunctionUnit internal = conn.getStartFu();
  	FunctionUnit external = conn.getEndFu();
  	IConnectionPoint intCp = internal.findInterface(conn.getStartPort());
  	IConnectionPoint extCp = null;
  	for (IConnectionPoint point : cuspModule.getConnectionPointsNoAnalysis()) {
  	  // The external point is matched by name to the end unit's entry name. If nothing matches,
  	  // the border maps to null.
  	  if (point.getName().equals(external.getEntryName())) {
  		  extCp = point;
  		  break;
  		}
    }
  		
  	intCp.getAssociatedClockReset();
  	
    border.put(intCp, extCp);
  }

  private void extractModules(ICdfgModule cdfgModule) {
    children = new ArrayList<IModule>();
		for (FunctionUnit fu : cdfgModule.getFUs()) {
			IModule child = fu.getChildModule();
			// Function units without a child module add nothing to the system.
			if (child != null) {
				children.add(child);
			}
		}
  }

  private IConnectionPoint findConnectionPoint(Collection<IConnectionPoint> points, String name) {
    for (IConnectionPoint p : points) {
      // Names are compared ignoring case. If nothing matches the result is null, which the caller
      // uses without checking.
      if (name.equalsIgnoreCase(p.getName())) {
        return p;
      }
    }
    return null;
  }
	
	/**
	 * Falls back to a LocalConnection of the same type when there is no librarian, no card, or the
	 * lookup throws, so a connection is still made.
	 */
	private IConnection createConnection(ILibrarian librarian, String type, CuspLogger logger) {
		IElementClass<IConnection> ec = null;
		if (librarian != null) {
			try {
				ICatalogCard card = librarian.findCatalogCard(IElementClass.class, IConnection.class, type, null, logger);
				if (card == null) {
					logger.warning("Connection for bus type \"" + type + "\" not found");
				} else {
					ec = card.getObject(IElementClass.class);
				}
			}
			catch (Throwable e) {
				logger.warning("Failed to create connection of type \"" + type + "\"");
			}
		}
		if (ec == null) {
			ec = LocalConnection.create(type);
		}
		IConnection connection = ec.newInstance();
		if (connection == null) {
			throw new NullPointerException("newInstance returned null");
		}
		return connection;
	}
	
	
	/**
	 * Orders points by "moduleName:pointName". Two distinct points with the same module name and
	 * point name compare equal, so TreeSets built with this comparator keep only one of them.
	 */
	static class ConnectionPointComparator implements Comparator<IConnectionPoint> {

	  private static Comparator<IConnectionPoint> comparator = null;
	  
		static Comparator<IConnectionPoint> getComparator() {
			// Lazy creation without locking; a race only builds a second comparator that behaves
			// the same.
			if (comparator == null) {
				comparator = new ConnectionPointComparator();
			}
			return comparator;
		}
		
	  @Override
	  public int compare(IConnectionPoint p1, IConnectionPoint p2) {
	    if (p1 == p2) {
	      return 0;
	    }
	    
	    String s1 = getUniqueString(p1);
	    String s2 = getUniqueString(p2);
	    return s1.compareTo(s2);
	  }
	  
	  private static String getUniqueString(IConnectionPoint p) {
	    StringBuilder builder = new StringBuilder();
	    builder.append(p.getModule().getName());
	    builder.append(":");
	    builder.append(p.getName());
	    return builder.toString();
	  }
	}

	/**
	 * Splits the children's clock points into domains, where a domain is the clocks reachable
	 * through connections between points clocked by them.
	 */
	static class ClockResolver
	{
		static final String CLOCK_CONNECTION_POINT_TYPE = "clock";
		private Collection<IModule> modules;
		private IdentityHashMap<IConnectionPoint, Set<IConnectionPoint>> connectionMap;

		public static List<Set<IConnectionPoint>> resolveClocks(
				Collection<IModule> modules, Collection<IConnection> connections) {
			ClockResolver clkResolver = new ClockResolver(modules, connections);
			return clkResolver.resolveClocks();
		}

		private ClockResolver(Collection<IModule> modules,
				Collection<IConnection> connections) {
			this.modules = modules;
			buildConnectionMap(connections);
		}

		private void buildConnectionMap(Collection<IConnection> connections) {
			// Keys are matched by identity, but each neighbour set is a TreeSet, so its members
			// are matched by module and point name.
			connectionMap = new IdentityHashMap<IConnectionPoint, Set<IConnectionPoint>>();
			for (IConnection connection : connections) {
				IConnectionPoint start = connection.getStart();
				IConnectionPoint end = connection.getEnd();
				if (!connectionMap.containsKey(start)) {
					connectionMap.put(start, new TreeSet<IConnectionPoint>(
							ConnectionPointComparator.getComparator()));
				}
				if (!connectionMap.containsKey(end)) {
					connectionMap.put(end, new TreeSet<IConnectionPoint>(
							ConnectionPointComparator.getComparator()));
				}
				// Each connection is stored in both directions, which gives an undirected graph.
				connectionMap.get(start).add(end);
				connectionMap.get(end).add(start);
			}
		}

		private Collection<IConnectionPoint> getConnectedConnectionPoints(
				IConnectionPoint p) {
			Collection<IConnectionPoint> connectedPoints = connectionMap.get(p);
			if (connectedPoints == null) {
				// no connections
				connectedPoints = Collections.emptyList();
			}

			return connectedPoints;
		}

		/**
		 * Returns the different clock domains that exist in the module system
		 * determined by the modules and connections used to create this
		 * ClockResolver. A clock domain is a set of clock ConnectionPoints that
		 * are connected.
		 * 
		 * @return List of different clock domains
		 */
		private List<Set<IConnectionPoint>> resolveClocks() {
			List<Set<IConnectionPoint>> clockDomains = new ArrayList<Set<IConnectionPoint>>();

			// keep track of the clock connection points that we've visited
			Set<IConnectionPoint> visited = new TreeSet<IConnectionPoint>(
					ConnectionPointComparator.getComparator());
			// get all clock ConnectionPoints in the children
			List<IConnectionPoint> allClocks = getAllClockConnectionPoints();

			for (IConnectionPoint clk : allClocks) {
				// Each clock starts a new domain only if no earlier search reached it, so every
				// clock ends up in exactly one domain.
				if (!visited.contains(clk)) {
					// we haven't visited this clock yet
					// start exploring the clock domain
					Set<IConnectionPoint> clockdomain = new TreeSet<IConnectionPoint>(
							ConnectionPointComparator.getComparator());
					Queue<IConnectionPoint> workQueue = new LinkedList<IConnectionPoint>();

					workQueue.add(clk);
					while (!workQueue.isEmpty()) {
						IConnectionPoint clkPoint = workQueue.remove();

						// A breadth-first search; add returns false for a point already seen,
						// which stops loops in the graph.
						if (visited.add(clkPoint)) {
							// add the clock point to the clock domain
							clockdomain.add(clkPoint);
							// search connected clocks
							workQueue.addAll(getConnectedClocks(clkPoint));
						}
					}

					clockDomains.add(clockdomain);
				}

			}

			return clockDomains;
		}

		/**
		 * Returns a list of ConnectionPoints of type clock which belong to the
		 * children
		 * 
		 * @return List of clock ConnectionPoints
		 */
		private List<IConnectionPoint> getAllClockConnectionPoints() {
			List<IConnectionPoint> clocks = new ArrayList<IConnectionPoint>();
			for (IModule m : modules) {
				for (IConnectionPoint p : m.getConnectionPoints()) {
					// Only the type string "clock" counts; points of other types are never domain
					// roots.
					if (p.getType().equals(CLOCK_CONNECTION_POINT_TYPE)) {
						clocks.add(p);
					}
				}
			}
			return clocks;
		}

		/**
		 * Gets all the clock bundles that are connected to {@code clk}
		 * connected by non-clock bundles.
		 * 
		 * @param clk
		 *            The clock ConnectionPoint to explore
		 * @return List of clock bundles connected to {@code clk}
		 */
		private List<IConnectionPoint> getConnectedClocks(IConnectionPoint clk) {
			List<IConnectionPoint> connectedClocks = new ArrayList<IConnectionPoint>();

			// From clk, steps to its module's ports clocked by it, then across their connections,
			// then to the clock of each point at the far end.
			for (IConnectionPoint assocPoint : getCPAssociatedToClock(clk)) {
				Collection<IConnectionPoint> connectedPoints = getConnectedConnectionPoints(assocPoint);
				// now look for clock ConnectionPoints connected to the
				// parent module of clk
				for (IConnectionPoint connectedPoint : connectedPoints) {
					IConnectionPoint connectedClk = connectedPoint
							.getAssociatedClockReset();
					// Far points with no associated clock or reset add nothing to the domain.
					if (connectedClk != null) {
						connectedClocks.add(connectedClk);
					}
				}
			}
			return connectedClocks;
		}

		/**
		 * Returns a list of ConnectionPoints that have {@code clk} as
		 * their associated clk/rst.
		 * 
		 * @param clk
		 *            The clock {@code clk} to search for
		 * @return List of IConnectionPoints with {@code clk} as their
		 *         associated clk/rst
		 */
		private List<IConnectionPoint> getCPAssociatedToClock(IConnectionPoint clk) {
			List<IConnectionPoint> connected = new ArrayList<IConnectionPoint>();

			// Go through each port on the module and see if it uses our start connection
			// point as its clock/reset port.
			for (IConnectionPoint otherP : clk.getModule().getConnectionPoints()) {
				// Compared by identity, not by the name-based comparator.
				if (clk == otherP.getAssociatedClockReset()) {
					connected.add(otherP);
				}
			}
			
			return connected;
		}
		
	}

}
