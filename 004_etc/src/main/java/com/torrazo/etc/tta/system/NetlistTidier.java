package com.torrazo.etc.tta.system;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.genericentity.primitiveconnection.PrimitiveConnectionElementClass;
import com.torrazo.etc.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Bypasses wire-like modules and removes unused modules from a netlist.
 */
public class NetlistTidier {

  /** Convenience method for tidying netlists */
  public static IModuleSystem2 tidyNetlist(IModule module,
                                           IModuleSystem2 system) {
    return new NetlistTidier().tidy(module, system);
  }

  private CuspLogger log = CuspLogger.getLogger();
  private Collection<IModule> modules;
  private Collection<IConnection> connections;
  private Map<IConnectionPoint,IConnectionPoint> borderMap;
  private boolean change;

  private IModuleSystem2 tidy(IModule module, IModuleSystem2 system) {
    // The lists are copied so the caller's system is left untouched; so are the connections, which
    // a bypass rewires. The copied border map keeps its iteration order.
    this.modules = new LinkedList<IModule>(system.getModules());
    this.connections = new LinkedList<IConnection>();
    for (IConnection conn : system.getConnections()) {
      IConnection copy = (IConnection) conn.getElementClass().newInstance();
      copy.setStart(conn.getStart());
      copy.setEnd(conn.getEnd());
      for (IParameterDescriptor param : conn.getParameterDescriptors()) {
        copy.setValueString(param.getName(), conn.getValueString(param.getName()));
      }
      connections.add(copy);
    }
    this.borderMap = new LinkedHashMap(system.getBorderConnectionPointMap());

    log.fine("Running NetlistTidier");
    
    // Each step can create new work for the other, so the loop runs until a full round changes
    // nothing. Each step sets change when it edits the netlist.
    while (true) {
      change = false;
      bypassWireModules();
      removeUnusedModules();
      
      if (!change) break;
    }
    
    log.fine("Finished NetlistTidier");
    
    return new CuspSystem(modules, connections, borderMap);
  }
  

  /**
   * Maps unnecessary module types to a list of (input name, output name) pairs to
   * bypass.
   */
  private static Map<String,List<Pair<String,String>>> bypasses = null;
  static {
    bypasses = new HashMap<String,List<Pair<String,String>>>();
    
    List<Pair<String,String>> wireDirect = new ArrayList<Pair<String,String>>();
    wireDirect.add(new Pair<String,String>("d", "q"));
    bypasses.put("@wire", wireDirect);
    
    List<Pair<String,String>> mux01Direct = new ArrayList<Pair<String,String>>();
    mux01Direct.add(new Pair<String,String>("sel", "q"));
    bypasses.put("@muxzeroone", mux01Direct);
  }

  /** Run through the module types containing each child, and clean up any which 
   *  are doing wire duty. */
  private void bypassWireModules() {
    for (IModule child : modules) {
      String entityName = child.getElementClass().getName();
      List<Pair<String,String>> directs = bypasses.get(entityName);
      if (directs == null) continue;
      
      for (Pair<String,String> direct : directs) {
        // Only the first connection on each point is found, so an output point with several
        // connections is not bypassed.
        IConnection in = findConnection(child, direct.getFirst());
        IConnection out = findConnection(child, direct.getSecond());

        // This is logged even when the bypass below is then skipped.
        log.fine("Bypassed " + child.getName() + " " + direct.getFirst() +
                     " -> " + direct.getSecond());
        
        if (in == null || out == null) continue;
        if (countConnections(child, direct.getSecond()) > 1) continue;
        
        // Check they're the same type
        if (in.getElementClass() != out.getElementClass()) continue;
        
        // Connect their mutual connection point to the out destination
        // point and remove the out connection
        in.setEnd(out.getEnd());
        
        // If it's a primitive connection, we also need to set the end
        // role
        if (in.getElementClass().getClass() == PrimitiveConnectionElementClass.class) {
          in.setValueString("endrole", out.getValueString("endrole"));
        }
        
        connections.remove(out);
        change = true;
      }
    }
  }
  
  /** Removes any modules which don't drive "something useful" */
  private void removeUnusedModules() {
    
    // "@trace" modules are always kept.
    Collection<IModule> keep = new HashSet<IModule>();
    for (IModule child : modules) {
      String entityName = child.getElementClass().getName();
      if (entityName.equals("@trace")) {
        keep.add(child);
      }
    }
    
    // Keep modules whose connected connection points have at least one
    // non-input port
    for (IConnection conn : connections) {
      // A module is kept if it drives something, meaning one of its connected points has a port
      // that is not input-only.
      if (hasOutputs(conn.getStart())) keep.add(conn.getStart().getModule());
      if (hasOutputs(conn.getEnd())) keep.add(conn.getEnd().getModule());
    }

    // Anything connected to the border is always kept. We only care about 
    // the module and not the specific connection point, because of course we
    // must keep the entire module which is on the border.
    for (IConnectionPoint cp : borderMap.keySet()) {
      keep.add(cp.getModule());
    }
    
    // Remove unused modules
    Collection<IModule> newModules = new ArrayList<IModule>(keep.size());
    // The capacity is only a hint. Any connection on a removed module is dropped in the loop that
    // follows.
    Set<IModule> removeModules = new HashSet<IModule>(modules.size() - keep.size());
    for (IModule child : modules) {
      if (keep.contains(child)) {
        newModules.add(child);
      }
      else {
        removeModules.add(child);
        log.fine("Removed " + child.getElementClass().getName() + " " + child.getName());
      }
    }

    if (removeModules.isEmpty()) return; // No changes!!
    
    // Record a change -- there might be more cascading changes
    change = true;

    // Remove any connection to a removed module
    modules = newModules;
    Set<IConnection> removeConns = new HashSet<IConnection>(connections.size());
    for (IConnection conn : connections) {
      if (removeModules.contains(conn.getStart().getModule()) ||
          removeModules.contains(conn.getEnd().getModule())) {
        removeConns.add(conn);
      }
    }

    // New connection list
    Collection<IConnection> newConns = new ArrayList<IConnection>(keep.size());
    for (IConnection conn : connections) {
      if (!removeConns.contains(conn)) {
        newConns.add(conn);
      }
    }

    connections = newConns;
  }

  private boolean hasOutputs(IConnectionPoint start) {
    // This assumes getPorts() is not null for every connected point.
    for (IPort port : start.getPorts()) {
      if (port.getDirection() != IPort.Direction.Input) {
        return true;
      }
    }
    return false;
  }

  private IConnection findConnection(IModule child, String pointName) {
    for (IConnectionPoint cp : child.getConnectionPoints()) {
      if (cp.getName().equals(pointName)) {
        return findConnection(cp);
      }
    }
    return null;
  }

  private int countConnections(IModule child, String pointName) {
    int count = 0;
    for (IConnectionPoint cp : child.getConnectionPoints()) {
      if (cp.getName().equals(pointName)) {
        for (IConnection conn : connections) {
          if (conn.getStart() == cp || conn.getEnd() == cp) count++;
        }
        return count;
      }
    }
    return count;
  }

  private IConnection findConnection(IConnectionPoint point) {
    for (IConnection conn : connections) {
      if (conn.getStart() == point || conn.getEnd() == point) {
        return conn;
      }
    }
    return null;
  }
}
