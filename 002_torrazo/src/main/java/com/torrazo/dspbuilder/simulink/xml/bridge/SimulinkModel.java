/*
 * Treats a top-level Model as a SimulinkSystem and adds access to the model file location and the
 * checksum stored in the model.
 */
package com.torrazo.dspbuilder.simulink.xml.bridge;

import com.torrazo.dspbuilder.mdlxml.component_gen.Model;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkModel;

import java.io.File;

public class SimulinkModel extends SimulinkSystem implements ISimulinkModel {

    public SimulinkModel(Model model) {
        // Passes null as the parent, because a model has no enclosing system.
        super(model, null);
    }

    public Model getModel() {
        return (Model) getComponent();
    }

    @Override
    public File getModelLocation() {
        return new File(getModel().getModelLocation());
    }

    @Override
    public long getMdlChecksum() {
        return getModel().getChecksum();
    }

}
