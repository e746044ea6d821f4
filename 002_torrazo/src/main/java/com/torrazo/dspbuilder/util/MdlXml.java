/*
 * Derives the paths of a model's companion files and directories from the model file's path. They
 * are placed beside the model, or in directories named from its system name, which is the file
 * name without .mdl. Extension checks ignore case. Methods that swap an extension or test
 * isMdlFile return null when the input lacks the expected extension. Most other builders
 * concatenate getSystemName directly, so callers must pass a .mdl file: otherwise the system name
 * is null and the resulting names begin with the text null.
 */
package com.torrazo.dspbuilder.util;

import java.io.File;

public final class MdlXml {

    private static final String ENTITY_IMPORT_DIR_PREFIX = "DSPBuilder_";
    private static final String ENTITY_IMPORT_DIR_SUFFIX = "_import";
    private static final String ENTITY_IMPORT_SUFFIX = "_import.entityimport";
    private static final String ENTITY_EXPORT_SUFFIX = "_export.entityimport";
    private static final String PIN_ASSIGNMENT_SUFFIX = "_pin_assign.tcl";
    private static final String GLOBAL_ASSIGNMENT_SUFFIX = "_global_assign.tcl";
    public static final String QUARTUS_ADD_SUFFIX = "_add.tcl";
    public static final String QUARTUS_ADD_USER_SUFFIX = "_add_user.tcl";
    public static final String MODELSIM_ADD_SUFFIX = "_add_msim.tcl";
    public static final String MDL_DOT_EXTENSION = ".mdl";
    public static final String XML_DOT_EXTENSION = ".mdlxml";
    public static final String PROPERTIES_DOT_EXTENSION = ".properties";
    public static final String DATACAPTURE_DOT_EXTENSION = ".msim";
    public static final String SIMULINK_DATACAPTURE_DOT_EXTENSION = ".capture";
    public static final String SIMULINK_FLOATINGPOINT_DATACAPTURE_DOT_EXTENSION = ".floatingpointlog";
    public static final String SIMULINK_FIXEDPOINT_DATACAPTURE_DOT_EXTENSION = ".fixedpointlog";
    public static final String SIMULINK_SALT_DOT_EXTENSION = ".salt";
    public static final String QPF_DOT_EXTENSION = ".qpf";
    public static final String QSF_DOT_EXTENSION = ".qsf";
    /**
     * Combines to ".capture.msim".
     */
    public static final String MODELSIM_FULL_DATACAPTURE_DOT_EXTENSION = SIMULINK_DATACAPTURE_DOT_EXTENSION + DATACAPTURE_DOT_EXTENSION;
    public static final String SIMDATA_DOT_EXTENSION = ".simdata.tcl";
    public static final String STP_DOT_EXTENSION = ".stp";
    public static final String QIP_DOT_EXTENSION = ".qip";

    private MdlXml() {
    }

    public static File getMdlFile(File xmlfile) {
        // Returns null unless the input ends in .mdlxml.
        return getNewFilename(xmlfile, XML_DOT_EXTENSION, MDL_DOT_EXTENSION);
    }

    public static File getSIMDATAFile(File mdlfile) {
        // Swaps .mdl for .simdata.tcl and places the result inside the testbench directory, so
        // dir/foo.mdl gives dir/tb_foo/foo.simdata.tcl. The input must end in .mdl, because
        // getNewFilename returns null otherwise and getName is called on that result.
        return new File(getTestBenchDir(mdlfile), getNewFilename(mdlfile, MDL_DOT_EXTENSION, SIMDATA_DOT_EXTENSION).getName());
    }

    public static File getXmlFile(File mdlfile) {
        // Returns null unless the input ends in .mdl.
        return getNewFilename(mdlfile, MDL_DOT_EXTENSION, XML_DOT_EXTENSION);
    }

    public static File getPropertiesFile(File mdlfile) {
        return getNewFilename(mdlfile, MDL_DOT_EXTENSION, PROPERTIES_DOT_EXTENSION);
    }

    public static File getTestBenchFileTcl(File mdlfile) {
        File tcl = null;
        if (isMdlFile(mdlfile)) {
            String system = getSystemName(mdlfile);
            // dir/foo.mdl gives dir/tb_foo/tb_foo.tcl. A non-.mdl input gives null.
            tcl = new File(getTestBenchDir(mdlfile), "tb_" + system + ".tcl");
        }
        return tcl;
    }

    public static File getTestBenchDir(File mdlfile) {
        File dir = null;
        if (isMdlFile(mdlfile)) {
            String system = getSystemName(mdlfile);
            // The directory tb_<system> sits beside the model.
            dir = new File(mdlfile.getParentFile(), "tb_" + system);
        }
        return dir;
    }

    public static String getSystemName(File mdlfile) {
        String system = null;
        if (isMdlFile(mdlfile)) {
            // Cuts off as many characters as ".mdl" has, and the test ignores case, so
            // "Filter.MDL" gives "Filter".
            system = mdlfile.getName().substring(0, mdlfile.getName().length() - MDL_DOT_EXTENSION.length());
        }
        return system;
    }

    public static boolean isXmlFile(File xmlfile) {
        return hasExtension(xmlfile, XML_DOT_EXTENSION);
    }

    public static boolean isMdlFile(File mdlfile) {
        return hasExtension(mdlfile, MDL_DOT_EXTENSION);
    }

    public static boolean isPropertiesFile(File propertiesfile) {
        return hasExtension(propertiesfile, PROPERTIES_DOT_EXTENSION);
    }

    private static boolean hasExtension(File f, String ext) {
        // Both sides are lower-cased, so a name ending ".MDLXML" still counts as .mdlxml.
        return f.getName().toLowerCase().endsWith(ext.toLowerCase());
    }

    public static boolean isModelSimDataCaptureFile(File modelsimOutput) {
        return hasExtension(modelsimOutput, DATACAPTURE_DOT_EXTENSION);
    }

    private static File getNewFilename(File f, String oldextension, String newextension) {
        File newfile = null;
        String filename = f.getName();
        if (hasExtension(f, oldextension)) {
            // Strips exactly the length of oldextension and appends the new one, so a/b.mdlxml
            // with .mdlxml to .mdl gives a/b.mdl. The original parent is kept, and it is null for
            // a bare file name.
            String newfilename = filename.substring(0, filename.length() - oldextension.length()) + newextension;
            newfile = new File(f.getParentFile(), newfilename);
        }
        return newfile;
    }

    public static File getQuartusProjectDir(File mdlfile) {
        String systemName = getSystemName(mdlfile);
        // dir/foo.mdl gives dir/foo_dspbuilder.
        return new File(mdlfile.getParentFile(), systemName + "_dspbuilder");
    }

    public static String getQuartusProjectName(File mdlfile) {
        // The project name equals the system name, so the .qpf and .qsf stems match the model's
        // stem.
        return MdlXml.getSystemName(mdlfile);
    }

    public static File getQuartusProjectFile(File mdlfile) {
        String qpfName = getQuartusProjectName(mdlfile) + QPF_DOT_EXTENSION;
        // dir/foo.mdl gives dir/foo_dspbuilder/foo.qpf, and getQuartusSettingsFile gives foo.qsf
        // in the same directory.
        return new File(getQuartusProjectDir(mdlfile), qpfName);
    }

    public static File getQuartusSettingsFile(File mdlfile) {
        String qsfName = getQuartusProjectName(mdlfile) + QSF_DOT_EXTENSION;
        return new File(getQuartusProjectDir(mdlfile), qsfName);
    }

    public static File getQuartusStpFile(File qpffile) {
        // Keeps the .qpf file's directory, so p/foo.qpf gives p/foo.stp. A file without .qpf gives
        // null.
        return getNewFilename(qpffile, QPF_DOT_EXTENSION, STP_DOT_EXTENSION);
    }

    public static File getQuartysAddScript(File mdlfile) {
        String system = getSystemName(mdlfile);
        // foo.mdl gives foo_add.tcl beside the model, and the user script below gives
        // foo_add_user.tcl.
        return new File(mdlfile.getParentFile(), system + QUARTUS_ADD_SUFFIX);
    }

    public static File getQuartysUserAddScript(File mdlfile) {
        String system = getSystemName(mdlfile);
        return new File(mdlfile.getParentFile(), system + QUARTUS_ADD_USER_SUFFIX);
    }

    public static File getPinAssignmentFile(File mdlfile) {
        String system = getSystemName(mdlfile);
        // foo.mdl gives foo_pin_assign.tcl beside the model.
        return new File(mdlfile.getParentFile(), system + PIN_ASSIGNMENT_SUFFIX);
    }

    public static File getGlobalAssignmentFile(File mdlfile) {
        String system = getSystemName(mdlfile);
        return new File(mdlfile.getParentFile(), system + GLOBAL_ASSIGNMENT_SUFFIX);
    }

    public static File getImportDirectory(File mdlfile) {
        String system = getSystemName(mdlfile);
        // dir/foo.mdl gives dir/DSPBuilder_foo_import.
        return new File(mdlfile.getParentFile(), ENTITY_IMPORT_DIR_PREFIX + system + ENTITY_IMPORT_DIR_SUFFIX);
    }

    public static File getEntityImportInterfaceFile(File mdlfile) {
        String system = getSystemName(mdlfile);
        // This name uses the _export suffix and sits beside the model, not inside the import
        // directory: foo.mdl gives foo_export.entityimport.
        return new File(mdlfile.getParentFile(), system + ENTITY_EXPORT_SUFFIX);
    }

    public static File getSimulationBuildDirectory(File mdlfile) {
        // The name is fixed and does not depend on the system name, so every model in one
        // directory shares this build directory.
        return new File(mdlfile.getParentFile(), "DSPBuilder_sim_temp");
    }

    public static File getEntityImportFile(File mdlfile, String entityName) {
        String system = getSystemName(mdlfile);
        // Builds the same directory as getImportDirectory. Entity bar of dir/foo.mdl gives
        // dir/DSPBuilder_foo_import/bar_import.entityimport.
        File entityImportDir = new File(mdlfile.getParentFile(), ENTITY_IMPORT_DIR_PREFIX + system + ENTITY_IMPORT_DIR_SUFFIX);
        return new File(entityImportDir, entityName + ENTITY_IMPORT_SUFFIX);
    }

    public static File getIPXFile(File mdlfile) {
        String system = getSystemName(mdlfile);
        // foo.mdl gives foo.ipx beside the model.
        return new File(mdlfile.getParentFile(), system + ".ipx");
    }

    public static File getQuartusQIP(File mdlfile) {
        String system = getSystemName(mdlfile);
        // foo.mdl gives foo.qip beside the model.
        return new File(mdlfile.getParentFile(), system + QIP_DOT_EXTENSION);
    }
}
