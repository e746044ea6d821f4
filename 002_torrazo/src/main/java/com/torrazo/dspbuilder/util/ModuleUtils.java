/*
 * Static lookups that return the first connection point, port or child module whose name matches
 * the given string, or null if none does; each is a linear scan in the collection's iteration
 * order.
 */
package com.torrazo.dspbuilder.util;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem;

public final class ModuleUtils {

    private ModuleUtils(){
        // Prevent default (public) constructor
    }

    public static IConnectionPoint findConnectionPoint(IModule module, String name) {
        for (IConnectionPoint p : module.getConnectionPoints()) {
            if (p.getName().equals(name)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Ports are searched across every connection point, so a name shared by two points resolves to
     * the port of the earlier point.
     */
    public static IPort findPort(IModule module, String name) {
        for (IConnectionPoint p : module.getConnectionPoints()) {
            for (IPort port : p.getPorts()) {
                if (port.getName().equals(name)) {
                    return port;
                }
            }
        }
        return null;
    }

    public static IModule findModule(IModuleSystem system, String name) {
        for (IModule child : system.getModules()) {
            if (child.getName().equals(name)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Matches on the child's element class name rather than on the child's own name.
     */
    public static IModule findModuleByElementClass(IModuleSystem system, String elementname) {
        for (IModule child : system.getModules()) {
            if (child.getElementClass().getName().equals(elementname)) {
                return child;
            }
        }
        return null;
    }
}
