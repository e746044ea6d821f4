package com.torrazo.entityinterfaces;

/**
 * A connection point that may be edited after creation.
 */
public interface IMutableConnectionPoint extends IConnectionPoint {

    /** Rename the interface. */
    void setName(String name);

    /** Attach to the owning module. */
    void setModule(IModule module);

    /** Add a port to the interface. */
    void addPort(IPort port);

    /** Remove a port. */
    void removePort(IPort port);

    /** Record an associated connection point (see IConnectionPointAssociations). */
    void addAssociatedConnectionPoint(IConnectionPoint cp);

    /** Forget an association. */
    void removeAssociatedConnectionPoint(IConnectionPoint cp);
}
