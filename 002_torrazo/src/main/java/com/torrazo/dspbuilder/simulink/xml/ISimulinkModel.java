package com.torrazo.dspbuilder.simulink.xml;

import java.io.File;

/**
 * The top system of a Simulink model.
 */
public interface ISimulinkModel extends ISimulinkSystem {

    /** The .mdl file of the model. */
    public File getModelLocation();

    /** The checksum of the .mdl file the .mdlxml was made from. */
    public long getMdlChecksum();
}
