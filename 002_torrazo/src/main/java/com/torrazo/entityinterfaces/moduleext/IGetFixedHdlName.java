package com.torrazo.entityinterfaces.moduleext;

/**
 * Module extension: the module's HDL entity name is fixed (not generated per instance).
 */
public interface IGetFixedHdlName {

    /** Entity name to instantiate directly. */
    String getFixedHdlName();
}
