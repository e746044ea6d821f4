package com.torrazo.etc.genericentity.Mutable;

import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;

/**
 * A file-set generator that a mutable module holds (see IMutableModule.addGenerator).
 */
public interface IMutableModuleGenerateHDL extends IModuleGenerateFileSets.IFileSet {

    /** Binds the generator to the module whose files it writes. */
    public void init(IMutableModule module);

    /** The device family to generate for (may be null). */
    public void setDeviceFamily(IDeviceFamily family);
}
