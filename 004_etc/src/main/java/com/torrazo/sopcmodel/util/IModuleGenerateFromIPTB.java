package com.torrazo.sopcmodel.util;

import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;

import java.io.File;
import java.util.Collection;

/**
 * Module generator extension driven by IP Toolbench / SOPC Builder (the v1 generation flow): the
 * host passes its project, installation and output choices before calling generateHDL.
 */
public interface IModuleGenerateFromIPTB {

    /**
     * Optional output files the host lets the user select. The host defines the choices; no
     * choice is named by the generators here.
     */
    enum EIPTBFileType {
    }

    /** Ask a running generation to stop; true if it will. */
    boolean cancelGeneration();

    /** The optional outputs selected in the host. */
    void setFilesToGenerate(Collection<EIPTBFileType> selectedFiles);

    /** The Quartus project the output belongs to. */
    void setQuartusProject(File project);

    /** The Quartus installation directory. */
    void setQuartusRootdir(File rootDir);

    /** Request (or not) a simulation model in the given language. */
    void setSimulationOutput(boolean genModel, IModuleGenerateHDL.HDLLanguage language);
}
