/*
 * Holds a finished netlist as read-only views: its modules, the connections between their points,
 * and a map from inner connection points to border points. It can also print all three as text.
 * The constructor wraps each argument without copying, so later changes to the passed collections
 * still show through the getters. Writes through the getters throw UnsupportedOperationException.
 */
package com.torrazo.etc.tta.system;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/** Cusp implementation of IModuleSystem2 */
class CuspSystem implements IModuleSystem2 {
  private Collection<IModule> modules;
  private Collection<IConnection> connections;
  private Map<IConnectionPoint,IConnectionPoint> borderMap;

  CuspSystem(Collection<IModule> modules, Collection<IConnection> connections,
             Map<IConnectionPoint,IConnectionPoint> borderMap) {
    this.modules = Collections.unmodifiableCollection(modules);
    this.connections = Collections.unmodifiableCollection(connections);
    this.borderMap = Collections.unmodifiableMap(borderMap);
  }

  public Collection<IModule> getModules() {
    return this.modules;
  }

  public Collection<IConnection> getConnections() {
    return this.connections;
  }

  public Map<IConnectionPoint,IConnectionPoint> getBorderConnectionPointMap() {
    return this.borderMap;
  }

  /**
   * Writes three blocks separated by blank lines: one line per module with its element class name
   * and module name, one line per connection as "module.point -> module.point", and one line per
   * border entry.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();

    for (IModule module : modules) {
      sb.append("  ").append(module.getElementClass().getName()).append(" ")
          .append(module.getName()).append('\n');
    }

    sb.append('\n');
    for (IConnection conn : connections) {
      IConnectionPoint start = conn.getStart();
      IConnectionPoint end = conn.getEnd();

      sb.append("  ").append(start.getModule().getName()).append('.')
          .append(start.getName());

      sb.append(" -> ").append(end.getModule().getName()).append('.')
          .append(end.getName()).append('\n');
    }

    sb.append('\n');
    for (Map.Entry<IConnectionPoint,IConnectionPoint> entry : borderMap.entrySet()) {
      IConnectionPoint inner = entry.getKey();
      IConnectionPoint border = entry.getValue();

      // The map value (the border point) goes on the left and the key (the inner point) on the
      // right, so an entry mapping core.clk to clk prints as "clk = core.clk".
      sb.append("  ").append(border.getName());
      sb.append(" = ").append(inner.getModule().getName()).append('.')
          .append(inner.getName()).append('\n');
    }

    return sb.toString();
  }
}
