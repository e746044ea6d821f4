package com.torrazo.entityinterfaces.moduleext;

import java.util.Map;

import com.torrazo.entityinterfaces.IConnectionPoint;

/**
 * A module system plus the mapping of internal connection points to the system's own (border)
 * connection points.
 */
public interface IModuleSystem2 extends IModuleSystem {

    /** Child (internal) connection point to exported connection point of the enclosing module. */
    Map<IConnectionPoint, IConnectionPoint> getBorderConnectionPointMap();
}
