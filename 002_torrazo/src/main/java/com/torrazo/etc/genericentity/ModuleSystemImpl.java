/*
 * Module that holds child modules, the connections between them, and a map from child connection
 * points to proxy points it exports on its own border. It registers itself under four extension
 * interfaces. externaliseConnectionPoint creates a proxy, adds it to this module's points and
 * records the mapping, while removing a child first unexports any of the child's mapped points.
 * Validation checks this module's own parameters and then every child, logging an extra error
 * naming each failing child.
 */
package com.torrazo.etc.genericentity;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.etcprivate.IModuleSystemComment;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;
import com.torrazo.etc.genericentity.ConnectionPoints.SystemProxyConnectionPoint;
import com.torrazo.etc.genericentity.Mutable.IMutableMessage;
import com.torrazo.etc.genericentity.Mutable.IMutableModuleSystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ModuleSystemImpl extends ModuleImpl implements IMutableModuleSystem, IModuleSystemComment {

    /**
     * Nothing checks for duplicates, so the same connection can be added twice.
     */
    private Collection<IConnection> connections = new ArrayList<IConnection>();
    private Map<IModule, String> comments = new HashMap<IModule, String>();
    private Collection<IModule> modules = new ArrayList<IModule>();
    /**
     * Keyed by the child's point; externalising the same source again overwrites the entry.
     */
    private Map<IConnectionPoint, IConnectionPoint> externalMap = new HashMap<IConnectionPoint, IConnectionPoint>();

    public ModuleSystemImpl() {
        addExtension(IModuleSystem.class, this);
        addExtension(IModuleSystem2.class, this);
        addExtension(IModuleSystemComment.class, this);
        addExtension(IMutableModuleSystem.class, this);
    }

    @Override
    public void addConnection(IConnection connection) {
        connections.add(connection);
    }

    @Override
    public void addExternalConnectionPointMap(IConnectionPoint internal, IConnectionPoint external) {
        externalMap.put(internal, external);
    }

    @Override
    public void addModule(IModule module) {
        // No check for duplicates or for a module already present.
        modules.add(module);
    }

    @Override
    public void removeConnection(IConnection connection) {
        connections.remove(connection);
    }

    @Override
    public void removeExternalConnectionPointMap(IConnectionPoint internal, IConnectionPoint external) {
        // drop the external connection point and its mapping
        removeConnectionPoint(external);
        externalMap.remove(internal);
    }

    @Override
    public void removeModule(IModule module) {
        // also remove any external connection points exported from the child
        for (IConnectionPoint p : module.getConnectionPoints()) {
            if (externalMap.containsKey(p)) {
                removeExternalConnectionPointMap(p, externalMap.get(p));
            }
        }
        modules.remove(module);
    }

    @Override
    public Collection<IConnection> getConnections() {
        // Returns the live collection, so callers' changes alter this system.
        return connections;
    }

    @Override
    public Collection<IModule> getModules() {
        return modules;
    }

    @Override
    public Map<IConnectionPoint, IConnectionPoint> getBorderConnectionPointMap() {
        // Also live: edits by a caller skip the proxy clean-up that
        // removeExternalConnectionPointMap does.
        return externalMap;
    }

    @Override
    public IConnectionPoint externaliseConnectionPoint(
            IConnectionPoint source, String export_name,
            IConnectionPoint external_clock, Map<String, String> portRoleNameMap) {

        // The proxy is built with this system as its owner and carries the export name, clock and
        // port-role map.
        IConnectionPoint externalConnectionPoint =  new SystemProxyConnectionPoint(this, source, export_name, external_clock, portRoleNameMap);
        addConnectionPoint(externalConnectionPoint);
        addExternalConnectionPointMap(source, externalConnectionPoint);
        return externalConnectionPoint;
    }

    @Override
    public boolean validate(IMessageLogger logger) {
        // Own parameters are checked first, so their messages are logged before any child's.
        boolean moduleValid = super.validate(logger);
        boolean childrenValid = true;
        for (IModule child : getModules()) {
            // Every child is checked even after one fails; its own messages come first, then a
            // summary such as "Child module my_uart of system my_sys is invalid."
            if (!child.validate(logger)) {
                childrenValid = false;
                IMutableMessage message = new MessageImpl();
                message.setLevel(EMessageLevel.Error);
                message.setObject(child);
                message.setObjectName(child.getName());
                message.setProblemDescription(String.format("Child module %s of system %s is invalid.", child.getName(), getName()));
                message.setSuggestion("See error log for further details");
                logger.receiveMessage(message);
            }
        }
        return moduleValid && childrenValid;
    }

    @Override
    public void addComment(IModule module, String comment) {
        // Comments for modules not in this system are silently dropped; removeModule leaves an
        // existing comment in place.
        if (modules.contains(module)) {
            comments.put(module, comment);
        }
    }

    @Override
    public String getComment(IModule module) {
        // Null when no comment has been recorded for the module.
        return comments.get(module);
    }
}
