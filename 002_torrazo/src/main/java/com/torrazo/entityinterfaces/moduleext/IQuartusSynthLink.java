package com.torrazo.entityinterfaces.moduleext;

import java.io.File;
import java.util.Collection;

import com.torrazo.entityinterfaces.IModule;

/**
 * Callbacks of the old (v1) generation path, given to IModuleGenerateHDL.generateHDL.
 */
public interface IQuartusSynthLink {

    /** Generate (once per distinct parameterisation) and name the entity for a child module. */
    String getChildTypeName(IModule module);

    /** Map an HDL name to a source location. */
    void registerName(String hdlName, String refName, File file, int line);

    /** Register files generated outside the link. */
    void registerFiles(Collection<File> files);
}
