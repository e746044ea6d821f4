/*
 * Presents one inner module as a module system that holds just that module and no connections. Its
 * border map pairs each inner connection point with the outer module's connection point of the
 * same name. The map is built once in the constructor and returned as is.
 */
package com.torrazo.hdlwriter.internal;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class VarSystem implements IModuleSystem2 {
    private final IModule module;
    private final Map<IConnectionPoint,IConnectionPoint> border;

    public VarSystem(IModule outer, IModule inner) {
        module = inner;

        // Determine the connections betwixt inner and outer
        Map<String,IConnectionPoint> outerCps = new HashMap<>();
        List<IConnectionPoint> ocps = outer.getConnectionPoints();
        for (IConnectionPoint cp : ocps) {
            outerCps.put(cp.getName(), cp);
        }
        border = new HashMap<>();
        List<IConnectionPoint> cps = inner.getConnectionPoints();
        // A null list on the inner module leaves the border map empty.
        if (cps != null) {
            for (IConnectionPoint cp : cps) {
                // An inner point with no same-named outer point maps to null; for duplicate outer
                // names, the last one put wins.
                border.put(cp, outerCps.get(cp.getName()));
            }
        }
    }

    @Override
    public Map<IConnectionPoint, IConnectionPoint> getBorderConnectionPointMap() {
        return border;
    }

    @Override
    public Collection<IConnection> getConnections() {
        return java.util.Collections.emptyList();
    }

    @Override
    public Collection<IModule> getModules() {
        return java.util.Collections.singletonList(module);
    }
}
