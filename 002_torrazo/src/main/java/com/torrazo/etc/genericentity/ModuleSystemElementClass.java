package com.torrazo.etc.genericentity;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionKit;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.etcprivate.IModuleSystemComment;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;
import com.torrazo.etc.minieval2.functions.IMiniEval2Library;
import com.torrazo.librarianinterfaces.ILibrarian;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Element class of a module system built once as a prototype (see ModuleSystemPrototypeImpl):
 * each new instance is a module system holding the prototype's child modules, connections,
 * comments and exported connection points.
 */
public class ModuleSystemElementClass extends ElementClassImpl<IModule> {

    /**
     * Set by the ModuleSystemPrototypeImpl constructor. Until then it is null and newInstance
     * yields an empty system.
     */
    private IModule prototype;

    public ModuleSystemElementClass() {
        setSubtype(IModule.class);
    }

    /**
     * Sets the librarian of the class; the class offers no expression libraries of its own.
     *
     * @param connectionKits kits for new connection points; none are needed, as the instances
     *            share the exported points of the prototype
     */
    public void init(ILibrarian librarian, Collection<IConnectionKit> connectionKits) {
        super.init(librarian, Collections.<IMiniEval2Library>emptyList());
    }

    /** The prototype system whose contents each instance gets. */
    public IModule getPrototypeSystem() {
        return prototype;
    }

    /** Called by the prototype when it is created for this class. */
    void setPrototypeSystem(IModule prototype) {
        this.prototype = prototype;
    }

    /**
     * A new module system of this class with the prototype's children, connections, comments and
     * border connection points (the same objects, not copies). Without a prototype the system is
     * empty.
     */
    @Override
    public IModule newInstance() {
        ModuleSystemImpl instance = new ModuleSystemImpl();
        instance.setElementClass(this);
        if (prototype == null) {
            return instance;
        }
        // The prototype may lack either extension. Without IModuleSystem2 the instance gets no
        // children, connections or border map, but still gets the exported points below.
        IModuleSystem2 system = prototype.getExtension(IModuleSystem2.class);
        IModuleSystemComment comments = prototype.getExtension(IModuleSystemComment.class);
        if (system != null) {
            // Children and connections are added as the same objects, so the prototype and every
            // instance share them, and a change to one child shows in all of them.
            for (IModule child : system.getModules()) {
                instance.addModule(child);
                // Comments are looked up per child, so only comments on the prototype's own
                // children are carried over.
                String comment = comments != null ? comments.getComment(child) : null;
                if (comment != null) {
                    instance.addComment(child, comment);
                }
            }
            for (IConnection connection : system.getConnections()) {
                instance.addConnection(connection);
            }
            // The key is the inner point and the value the exported point, the same order as
            // addExternalConnectionPointMap(internal, external).
            for (Map.Entry<IConnectionPoint, IConnectionPoint> border : system.getBorderConnectionPointMap().entrySet()) {
                instance.addExternalConnectionPointMap(border.getKey(), border.getValue());
            }
        }
        // These points are shared too, so one point object sits on every instance and on the
        // prototype.
        for (IConnectionPoint point : prototype.getConnectionPoints()) {
            instance.addConnectionPoint(point);
        }
        return instance;
    }
}
