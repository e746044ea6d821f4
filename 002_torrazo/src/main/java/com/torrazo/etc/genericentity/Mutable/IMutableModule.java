package com.torrazo.etc.genericentity.Mutable;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;

/**
 * A module whose connection points and generators are added after creation.
 */
public interface IMutableModule extends IModule, IMutableElement {

    /** @return true when the point was not yet on the module */
    public boolean addConnectionPoint(IConnectionPoint point);

    /**
     * One point object may be on several modules, since module system instances share the
     * prototype's points.
     */
    public boolean removeConnectionPoint(IConnectionPoint point);

    /** Adds a file-set generator and binds it to this module. */
    public void addGenerator(IMutableModuleGenerateHDL generator);
}
