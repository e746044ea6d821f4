package com.torrazo.entityinterfaces.etcprivate.moduleext.simulation;

import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import com.torrazo.entityinterfaces.message.IMessageLogger;

/**
 * Module extension: functional (untimed) SystemC model of the module.
 */
public interface IModuleGetFunctionalSystemCModel {

    /**
     * SystemC view of one connection point.
     */
    interface ISystemcPortInfo {

        /** Member name in the SystemC class. */
        String getSystemcName();

        /** C++ data type(s) carried. */
        String[] getSystemcDataTypes();
    }

    /** Whether a model can be produced. */
    boolean hasFunctionalSystemCModel();

    /** Write the model source. */
    void generateSystemC(OutputStream stream, IMessageLogger logger);

    /** Headers to include/compile. */
    List<String> getHeaders();

    /** C++ class name of the model. */
    String getSystemCClassName();

    /** Connection-point name to SystemC port description. */
    Map<String, ISystemcPortInfo> getSystemcPortInfo();

    /** Connection-point name to SystemC member name. */
    Map<String, String> getSystemCPortNames();
}
