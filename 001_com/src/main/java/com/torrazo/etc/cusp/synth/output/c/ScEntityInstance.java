/*
 * Gathers, for one module of the CDFG, the interfaces and ports of every function unit declared in
 * that module's symbol-table scope, and groups them for the code writers. The constructor finds
 * the module by name and runs _analyse. _analyse walks the units in source-location order, builds
 * an ScEntityIface for each required declaration's interface, and registers clocks, resets and
 * external ports with the inner Analyser. Each registration takes the next index, so sorting by
 * index restores registration order. Ports registered twice under one name become global; the
 * others are attached to their interface. Results are fixed after construction and read through
 * the getters.
 */
package com.torrazo.etc.cusp.synth.output.c;

import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.functionunit.FUDecl;
import com.torrazo.etc.cusp.functionunit.FUEntity;
import com.torrazo.etc.cusp.functionunit.FUExtPort;
import com.torrazo.etc.cusp.functionunit.FUInterface;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.symboltable.SymbolTable;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFUEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableScope;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

/**
 * <p>This object contains a structured representation of an module instance to be
 * used in producing the VHDL wrapper code.
 * </p>
 **/

public class ScEntityInstance
{
	public ScEntityInstance (ICdfg cdfg, String name)
		{
			/// find the module with the given name
			ICdfgModule[] mods = cdfg.getModules();
			ICdfgModule mod = null;
			// The loop stops at the first module whose name matches.
			for (int m=0; m<mods.length && mod==null; m++)
				{
					if (mods[m].getName().equals(name))
						{ mod = mods[m]; }
				}
			_analyse(cdfg, mod);
		}

	public String getModuleName ()
		{ return _moduleName; }
	public ScEntityIface[] getIfaces ()
		{ return _ifaces; }
	public ScEntityPort[] getPorts ()
		{ return _ports; }
	public ScEntityPort[] getGlobalPorts ()
		{ return _globalPorts; }
	public int getClockCount ()
		{ return _clockCount; }
	public ScEntityDomain[] getDomains ()
		{ return _domains; }

	private void _analyse (ICdfg cdfg, ICdfgModule module)
		{
			// The function unit entity instantiations are taken from the symbol table.
			_moduleName = module.getName();
			//  *** first collect all interface instances
			Vector<ScEntityIface> ifaces = new Vector<ScEntityIface>();
			// These TreeSets order and compare ports by name only, so same-named clocks from
			// different interfaces count once in _clockCount.
			Set<ScEntityPort> clocks = new TreeSet<ScEntityPort>();
			Set<ScEntityDomain> domains = new TreeSet<ScEntityDomain>();
			Analyser analyser = new Analyser();
			/// default clock and reset ports
			analyser.addPort("clock", "clk", null);
			analyser.addPort("reset", "reset", null);
			SymbolTableFUEntry[] fus = _getFUList(cdfg, module);
			for (int m=0; m<fus.length; m++)
				{
					SymbolTableFUEntry entry = fus[m];
					String fuName = entry.getEntryName();
					FunctionUnit fu = entry.getFU();
					/// strip off leading "fu_"
					String baseName = fuName;
					// For example, "fu_adder" gives "adder" for #NAME, while thisPrefix keeps the
					// full name: "fu_adder_<decl>_".
					if (baseName.startsWith("fu_"))
						{ baseName = baseName.substring(3); }
					FUDecl[] decls = fu.getDecls();
					for (int d=0; d<decls.length; d++)
						{
							FUDecl decl = decls[d];
							if (!decl.isRequired(fu, baseName))
								{ continue; }
							String thisPrefix = fuName+"_"+decl.getName()+"_";
							Map<String,String> map = new HashMap<String,String>();
							map.put("#NAME", baseName);
							map.put("#PREFIX", thisPrefix);
							Map<String,String> genericMap = decl.getGenericMap(fu, map);
							FUEntity entity = decl.getEntity();
							Iterator<String> gi = genericMap.keySet().iterator();
							while (gi.hasNext())
								{
									String key = gi.next();
									// Each generic is exposed to the interface text as "#" plus
									// its upper-cased key, e.g. "width" becomes "#WIDTH". A
									// generic named name or prefix overwrites #NAME or #PREFIX.
									map.put("#"+key.toUpperCase(), genericMap.get(key));
								}
							// A single-port entity names that port after the whole unit instead of
							// prefix plus port name.
							String forceName = entity.hasSinglePort() ? fuName : null;
							FUInterface[] fuIfaces = entity.getIfaces();
							for (int i=0; i<fuIfaces.length; i++)
								{
									FUInterface fuIface = fuIfaces[i];
									ScEntityIface iface = ScEntityIface.create(fuIface, fu, thisPrefix, map);
									if (iface == null)
										{ continue; }
									ifaces.add(iface);
									// The clock name from ScEntityIface is never empty, so clock
									// is non-null here. It is paired with the reset into a domain
									// whenever rst is non-null.
									ScEntityPort clock = analyser.addPort(iface.getClock(), "clk", iface);
									ScEntityPort rst = analyser.addPort(iface.getReset(), "reset", iface);
									if (clock != null)
										{ clocks.add(clock); }
									if (clock != null && rst != null)
										{ domains.add(new ScEntityDomain(clock, rst)); }
									FUExtPort[] ports = fuIface.getPorts();
									for (int p=0; p<ports.length; p++)
										{ 
											// The reset port is handed to each data port so that
											// sharesReset and getResetState can report it later.
											analyser.addPort(ports[p], fu, genericMap, forceName, 
												thisPrefix, /*context:*/ iface, /*reset:*/ rst);
										}
								}
						}
				}
			_ifaces = ifaces.toArray(new ScEntityIface[ifaces.size()]);
			/// *** put all ports in an array so we build the VHDL list with 
			/// stable ordering
			_ports = analyser.ports.toArray(new ScEntityPort[analyser.ports.size()]);
			_clockCount = clocks.size();
			_domains = domains.toArray(new ScEntityDomain[domains.size()]);
			/// sort ports by index
			Arrays.sort(_ports, new PortComparator());
			/// Tag clocks
			for (int i=0; i<_ports.length; i++)
				{
					ScEntityPort porti = _ports[i];
					porti.setIsClock(clocks.contains(porti));
				}
			/// bind ports to interfaces
			Map<String,Set<ScEntityPort>> portSets = new TreeMap<String,Set<ScEntityPort>>();
			for (int i=0; i<_ifaces.length; i++)
				{
					portSets.put(_ifaces[i].getName(), new TreeSet<ScEntityPort>());
				}
			Set<ScEntityPort> globalPorts = new TreeSet<ScEntityPort>();
			// Entries that Analyser set to null mark ports registered more than once, and these go
			// to the global list.
			Iterator<ScEntityPort> pi = analyser.portToIface.keySet().iterator();
			while (pi.hasNext())
				{
					ScEntityPort port = pi.next();
					ScEntityIface iface = analyser.portToIface.get(port);
					if (iface != null)
						{
							Set<ScEntityPort> portSet = portSets.get(iface.getName());
							portSet.add(port);
						}
					else
						{
							/// this is a global port (no associated interface)
							globalPorts.add(port);
						}
				}
			/// sort ports on interface in a consistent manner ...
			for (int i=0; i<_ifaces.length; i++)
				{
					ScEntityIface iface = _ifaces[i];
					Set<ScEntityPort> portSet = portSets.get(iface.getName());
					ScEntityPort[] portArray = portSet.toArray(new ScEntityPort[portSet.size()]);
					Arrays.sort(portArray, new PortComparator());
					iface.setPorts(portArray);
				}
			_globalPorts = globalPorts.toArray(new ScEntityPort[globalPorts.size()]);
			Arrays.sort(_globalPorts, new PortComparator());
		}
	/**
	 * Sorting by source location makes port indices, and so the output order, follow declaration
	 * order in the module's scope.
	 */
	private SymbolTableFUEntry[] _getFUList (ICdfg cdfg, ICdfgModule module)
		{
			SymbolTable symbolTable = cdfg.getSymbolTable();
			SymbolTableScope scope = symbolTable.getRootScope();
			SymbolTableScope child = scope.findChildScope(module.getName());
			SymbolTableFUEntry[] FUs = child.findAllFus();
			Arrays.sort(FUs, new SymbolTableEntry.CompareLocation());
			return FUs;
		}
	/**
	 * portIndex advances on every call, even when create returns null or the name repeats, so
	 * indices are unique but not contiguous.
	 */
	private class Analyser
	{
		int portIndex = 0;
		Set<ScEntityPort> ports = new TreeSet<ScEntityPort>();
		Map<ScEntityPort,ScEntityIface> portToIface = new TreeMap<ScEntityPort,ScEntityIface>();

		public ScEntityPort addPort (String portName, String type, ScEntityIface iface)
			{
				ScEntityPort port = ScEntityPort.create(portName, type, portIndex++);
				if (port == null)
					{ return null; }
				if (!ports.contains(port))
					{ 
						ports.add(port); 
						portToIface.put(port, iface); 
					}
				else	// port has already been declared; treat it as a global port
					{
						portToIface.put(port, null); 
					}
				return port;
			}
		public void addPort (FUExtPort extPort, FunctionUnit fu, Map<String,String> genericMap, String forceName, 
			String prefix, ScEntityIface iface, ScEntityPort resetPort)
			{
				ScEntityPort port = ScEntityPort.create(extPort, portIndex++, fu, genericMap, forceName, prefix, resetPort);
				if (port == null)
					{ return; }
				if (!ports.contains(port))
					{ 
						ports.add(port); 
						portToIface.put(port, iface); 
					}
				else	// port has already been declared; treat it as a global port
					{
						portToIface.put(port, null); 
					}
			}
	}
	/**
	 * Subtraction cannot overflow here because indices start at 0 and only count upward.
	 */
	private static class PortComparator implements Comparator<ScEntityPort>
	{
		public int compare (ScEntityPort f, ScEntityPort s)
			{ return f.getIndex() - s.getIndex(); }
	}
	private String _moduleName;
	private ScEntityIface[] _ifaces;
	private ScEntityPort[] _ports;
	private int _clockCount;
	private ScEntityDomain[] _domains;
	private ScEntityPort[] _globalPorts;
};
