package com.torrazo.entityinterfaces;

import java.util.List;

import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;

/**
 * A module instance (a block with connection points); optional capabilities are reached with
 * getExtension.
 */
public interface IModule extends IElement {

    /** Set the instance name. */
    void setName(String name);

    /** Interfaces (clock, reset, avalon ...) of this module, each with its ports. */
    List<IConnectionPoint> getConnectionPoints();

    /** Old-style (v1) HDL generator of the module, or null. */
    IModuleGenerateHDL getGenerator();
}
