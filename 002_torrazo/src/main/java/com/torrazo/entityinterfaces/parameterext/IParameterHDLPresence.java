package com.torrazo.entityinterfaces.parameterext;

/**
 * Parameter extension: whether the parameter appears as an HDL generic / affects generated files.
 */
public interface IParameterHDLPresence {

    /** Whether the parameter is a generic of the generated child entity (goes in the generic map). */
    boolean isExistsOnChildHdl();

    /** Whether changing the parameter requires regenerating the files. */
    boolean isAffectsGeneratedFiles();
}
