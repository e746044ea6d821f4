package com.torrazo.entityinterfaces.moduleext;

/**
 * Module extension: target device family used by the module's generators.
 */
public interface ISetDeviceFamily {

    /** Select the target family before generation. */
    void setDeviceFamily(IDeviceFamily family);

    /** Currently selected family (may be null). */
    IDeviceFamily getDeviceFamily();
}
