package com.torrazo.entityinterfaces.etcprivate.moduleext.simulation;

import java.io.OutputStream;
import java.util.List;

import com.torrazo.entityinterfaces.message.IMessageLogger;

/**
 * Module extension: cycle-accurate SystemC (C++) model of the module.
 */
public interface IModuleGetCycleAccurateSystemCModel {

    /** Whether a model can be produced. */
    boolean hasCycleAccurateSystemCModel();

    /** Write the model source. */
    void generateSystemC(OutputStream os, IMessageLogger logger);

    /** Additional headers/files to compile with the model. */
    List<String> getHeaders();

    /** C++ class name of the model. */
    String getSystemCClassName();
}
