package com.torrazo.entityinterfaces.connectionpointext;

import java.util.Collection;

import com.torrazo.entityinterfaces.IConnectionPoint;

/**
 * Connection-point extension: other interfaces of the same module associated with this one (e.g. a
 * reset's clock, an avalon master's interrupt receiver).
 */
public interface IConnectionPointAssociations {

    /** Associated points of the given interface type ("clock", "reset", "interrupt" ...); empty if none. */
    Collection<IConnectionPoint> getAssociatedConnectionPoint(String type);
}
