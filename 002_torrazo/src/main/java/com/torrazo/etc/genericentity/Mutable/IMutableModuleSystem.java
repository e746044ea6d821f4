package com.torrazo.etc.genericentity.Mutable;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;

import java.util.Map;

/**
 * A module system (netlist of child modules) that is built up after creation.
 */
public interface IMutableModuleSystem extends IMutableModule, IModuleSystem2 {

    /**
     * The module is held as given, not copied. ModuleSystemElementClass adds one child object to
     * many systems.
     */
    public void addModule(IModule module);

    /** Removes a child and the border points exported from it. */
    public void removeModule(IModule module);

    /**
     * Added as given, so a connection taken from a prototype stays shared with it.
     */
    public void addConnection(IConnection connection);

    public void removeConnection(IConnection connection);

    /** Records that the inner point internal is exported as the border point external. */
    public void addExternalConnectionPointMap(IConnectionPoint internal, IConnectionPoint external);

    /**
     * Both points must be the pair given to addExternalConnectionPointMap, inner point first.
     */
    public void removeExternalConnectionPointMap(IConnectionPoint internal, IConnectionPoint external);

    /**
     * Exports the inner point source as a new border point of this system called exportName,
     * synchronous to externalClock, with ports renamed by role through portRoleNameMap.
     *
     * @return the new border point
     */
    public IConnectionPoint externaliseConnectionPoint(IConnectionPoint source, String exportName,
            IConnectionPoint externalClock, Map<String, String> portRoleNameMap);

    /** Attaches a comment to a child module (written beside its instance). */
    public void addComment(IModule module, String comment);
}
