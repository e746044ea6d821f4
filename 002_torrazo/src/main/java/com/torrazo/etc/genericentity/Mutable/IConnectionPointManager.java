package com.torrazo.etc.genericentity.Mutable;

import com.torrazo.entityinterfaces.IConnectionPoint;

import java.util.List;

/**
 * Module extension that computes a module's connection points (e.g. from its parameters); when
 * present the module asks it after each parameter change.
 */
public interface IConnectionPointManager {

    /**
     * Called again after each parameter change, so the result should follow the current parameter
     * values.
     */
    public List<IConnectionPoint> getConnectionPoints();
}
