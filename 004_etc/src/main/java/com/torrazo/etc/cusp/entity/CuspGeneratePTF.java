/*
 * Builds a key/value node tree describing the module passed to initialise, filling it with the
 * module's name, its element class details, fixed builder flags and an optional simulation file
 * path.
 */
package com.torrazo.etc.cusp.entity;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopcmodel.ptf.IElementGeneratePTF;
import com.torrazo.utilities.altNode.AltNode;

import java.io.File;

public class CuspGeneratePTF implements IElementGeneratePTF, ICuspModuleView {
    @Override
    public void initialise(CuspModule module) {
        // generatePTF returns null until this has been called with a non-null module.
        _cuspModule = module;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    // Fields
    private CuspModule _cuspModule;

    // IElementGeneratePTF
    public AltNode generatePTF(IMessageLogger receiver) {
        // Without a module from initialise there is nothing to describe, so no node is built.
        if (_cuspModule == null) {
            return null;
        }
        AltNode modulePTF = new AltNode();

        modulePTF.setKey("MODULE");
        modulePTF.setValue(_cuspModule.getName());

        modulePTF.setValue("class", "no_legacy_module");

        IElementClass<?> ec = _cuspModule.getElementClass();
        // The element class version is written twice, under class_version and gtf_class_version.
        modulePTF.setValue("class_version", ec.getVersion().toString());
        modulePTF.setValue("gtf_class_name", ec.getName());
        modulePTF.setValue("gtf_class_version", ec.getVersion().toString());

        modulePTF.setValue("SYSTEM_BUILDER_INFO/Do_Not_Generate", true);
        modulePTF.setValue("SYSTEM_BUILDER_INFO/Instantiate_In_System_Module", false);
        modulePTF.setValue("SYSTEM_BUILDER_INFO/Is_Bridge", false);

        String simgenOutputFile = _cuspModule.getSimgenOutputFile();
        // The simulation entry is added only when an output file is set; a set directory is
        // prefixed as an absolute path, so directory /out and file sim.vhd give /out/sim.vhd on
        // Unix.
        if (simgenOutputFile != null) {
            File simgenOutputDir = _cuspModule.getSimgenOutputDir();
            if (simgenOutputDir != null) {
                simgenOutputFile = simgenOutputDir.getAbsolutePath() + File.separator
                        + simgenOutputFile;
            }
            modulePTF.setValue("HDL_INFO/Simulation_HDL_Files", simgenOutputFile);
        }

        return modulePTF;
    }
}
