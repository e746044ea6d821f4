package com.torrazo.entityinterfaces;

import java.util.Collection;

/**
 * One interface (clock, reset, avalon_streaming, conduit, ...) of a module: a typed, directed group
 * of ports.
 */
public interface IConnectionPoint extends IElement {

    /** The owning module. */
    IModule getModule();

    /** Ports belonging to this interface. */
    Collection<IPort> getPorts();

    /** Interface type name, e.g. "clock", "reset", "avalon_streaming", "conduit". */
    String getType();

    /** True for the start (source/master/output) side of a connection. */
    boolean isStart();

    /** Whether the start side may drive several ends. */
    boolean isFannable();

    /** Whether this point can be connected to farSide (same type, opposite direction). */
    boolean isConnectable(IConnectionPoint farSide);

    /** Clock (or reset) interface this interface is synchronous to, or null. */
    IConnectionPoint getAssociatedClockReset();
}
