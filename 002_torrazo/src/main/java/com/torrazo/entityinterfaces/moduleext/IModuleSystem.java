package com.torrazo.entityinterfaces.moduleext;

import java.util.Collection;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IModule;

/**
 * Module extension: the module is a system (netlist) of child modules and connections.
 */
public interface IModuleSystem {

    /** Child modules. */
    Collection<IModule> getModules();

    /** Connections between child connection points. */
    Collection<IConnection> getConnections();
}
