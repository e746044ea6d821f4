/*
 * Generates tool scripts in a dump directory for the HDL files that a link step created. These are
 * a ModelSim .do script that builds the vendor libraries, compiles the registered and created
 * files and starts simulation; an optional second .do script that also compiles a SystemC
 * testbench; and a Quartus Tcl script that creates a project, adds the files, compiles them and
 * exports an XML report. File names come from getCreatedFiles, which keeps only HDL types. The
 * Quartus install path passed to the constructor prefixes every library path. writeQuartusAndMsim
 * writes the ModelSim scripts before the Quartus one.
 */
package com.torrazo.etc.cusp.app;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.etcprivate.IGetCreatedFiles;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The functionality for generating a Quartus/ModelSim run script needs to be
 * somewhere else - it's too much clutter to the main class
 */
public class ScriptWriter
{
    /**
     * The Quartus install root with forward slashes, used as the prefix of the simulation library
     * and component source paths in both scripts.
     */
    private String _quartusHome;

    /**
     * Path to the SystemC include files, passed to sccom when compiling the
     * testbench.
     */
    private String cuspInclude;

    /**
     * Fixed names under which the scripts are written in the dump directory. The report name is
     * also the target of write_xml_report in the Quartus script.
     */
    public static final String QUARTUS_TCL = "build_quartus.tcl";
    public static final String MSIM_DO = "build_msim.do";
    public static final String QUARTUS_REPORT_XML = "quartus_report.xml";

    private static final String MSIM_SYSC_DO = "build_msim_sysc.do";
    private static final String VHDL_SUFFIX_1 = ".vhdl";
    private static final String VHDL_SUFFIX_2 = ".vhd";
    private static final String VERILOG_SUFFIX_1 = ".v";
    /**
     * The suffix tests compare against lowercased names, so ".VHD" and ".V" also match, and ".vqm"
     * netlists are treated as Verilog.
     */
    private static final String VERILOG_SUFFIX_2 = ".vqm";

    public ScriptWriter(File quartusRootDir, File cuspIncludeDir)
    {
        this._quartusHome = _backslashToForwardslash(quartusRootDir.getPath());
        // The include directory is optional; it is only read when a SystemC testbench line is
        // written.
        this.cuspInclude = cuspIncludeDir != null ? _backslashToForwardslash(cuspIncludeDir.getPath()) : null;
    }

    public void writeQuartusAndMsim(File dumpDir, String pathFromDumpToHdl, IGetCreatedFiles link, String outputName,
            String machineName, File sysCTbFile, String quartusDeviceName)
    {
        // Create the MSIM script.
        this.writeMsim(dumpDir, pathFromDumpToHdl, link, outputName, machineName, sysCTbFile);

        // Create the quartus script.
        this.writeQuartus(dumpDir, pathFromDumpToHdl, link, outputName, machineName, sysCTbFile, quartusDeviceName);
    }

    /**
     * Returns the bare file names, without directories, of the created VHDL and Verilog files,
     * including encrypted ones; other file types are ignored. The scripts then refer to these
     * names relative to the HDL directory.
     */
    private List<String> getCreatedFiles(IGetCreatedFiles link)
    {
        List<String> filesToCompile = new LinkedList<String>();
        // Get the files that have been created by the CUSP Module code
        for (Map.Entry<File, FileType> fileEntry : link.getCreatedFiles().entrySet())
        {
            // Get the file type
            switch (fileEntry.getValue())
            {
            case VERILOG:
            case VHDL:
            case VERILOG_ENCRYPT:
            case VHDL_ENCRYPT:
                // Just get the file name (without the path).
                filesToCompile.add(fileEntry.getKey().getName());
                break;
            default:
                break;
            }
        }
        return filesToCompile;
    }

    public void writeMsim(File dumpDir, String pathFromDumpToHdl, IGetCreatedFiles link, String machineName,
            String tbEntity, File tbFile)
    {
        // Write the modelsim control file.
        try
        {
            List<String> files = this.getCreatedFiles(link);
            // Names matching the alt_cusp pattern are moved out of the main list so that they
            // compile into the altera library rather than into work.
            Collection<String> jarFiles = findAlteraFiles(files);
            files.removeAll(jarFiles);

            // Get the registered files that have been used in the link process.
            List<File> packageFiles = link.getRegisteredFiles();

            // hdlDir is used only to print the cd hint at the top of the script.
            File hdlDir = new File(dumpDir, pathFromDumpToHdl);
            // The directory may not exist yet.
            dumpDir.mkdirs();
            this.writeModelsim(new File(dumpDir, MSIM_DO), hdlDir, machineName, files, jarFiles, packageFiles, null, null);
            // The plain script always targets the default testbench entity. A second script using
            // the SystemC testbench is written only when a testbench file is given. Both calls
            // share files and jarFiles, which writeModelsim trims of registered package names, so
            // the second call starts from lists that are already trimmed.
            if (tbFile != null)
            {
                this.writeModelsim(new File(dumpDir, MSIM_SYSC_DO), hdlDir, machineName, files, jarFiles,
                                packageFiles, tbEntity, tbFile);
            }
        }
        catch (IOException e)
        {
            // TODO: IOException reporting??
        }
    }

    private Collection<String> findAlteraFiles(List<String> files)
    {
        List<String> jarFiles = new ArrayList<String>(files.size());
        // matches() requires the whole name to fit the pattern, so "alt_cusp12_fifo.vhd" and
        // "alt_cusp_ram.v" match, while "my_alt_cusp_x.vhd" does not.
        Pattern cuspPattern = Pattern.compile("alt_cusp\\d*_.*");
        for ( String file : files )
        {
            if ( cuspPattern.matcher(file).matches() )
            {
                jarFiles.add(file);
            }
        }
        return jarFiles;
    }

    public void writeQuartus(File dumpDir, String pathFromDumpToHdl, IGetCreatedFiles link, String machineName,
            String tbEntity, File tbFile, String quartusDeviceName)
    {
        Collection<String> jarFiles = Collections.emptyList();

        // If there is no dump directory - then there is no point in writing the
        // scripts.
        if (dumpDir == null)
        {
            return;
        }

        try
        {
            List<String> files = this.getCreatedFiles(link);

            dumpDir.mkdirs();
            // Write the Quartus control file.
            File quartusFile = new File(dumpDir, QUARTUS_TCL);
            // Any earlier script is removed before it is rewritten.
            quartusFile.delete();
            PrintWriter qw = new PrintWriter(new FileWriter(quartusFile));

            qw.println("package require ::quartus::project");
            qw.println("package require ::quartus::flow");
            qw.println("package require ::quartus::misc");
            qw.println("package require ::quartus::report");

            if (quartusDeviceName == null)
            {
                // When no device is given, the project targets the Stratix II family.
                quartusDeviceName = "stratix ii";
            }
            qw.println("project_new -overwrite -family \"" + quartusDeviceName + "\" " + machineName);
            // The altera_mf component declarations are always added from the Quartus install
            // directory, ahead of the generated files.
            qw.println("set_global_assignment -name VHDL_FILE \"" + this._quartusHome
                        + "/libraries/vhdl/altera_mf/altera_mf_components.vhd\"");
            qw.println("set_global_assignment -name SAVE_DISK_SPACE OFF");
            qw.println("set_global_assignment -name FITTER_EFFORT \"STANDARD FIT\"");
            qw.println("set_parameter -name CYCLONEII_SAFE_WRITE RESTRUCTURE");
            qw.println("set_global_assignment -name DEVICE AUTO");
            qw.println("set_global_assignment -name SPEED_DISK_USAGE_TRADEOFF SMART");

            Collection<String> allFiles = new LinkedList<String>(files);
            allFiles.addAll(jarFiles);

            for (String file : allFiles)
            {
                String fileNameLower = file.toLowerCase();
                if ((fileNameLower.endsWith(VHDL_SUFFIX_1)) || (fileNameLower.endsWith(VHDL_SUFFIX_2)))
                {
                    // Each path is pathFromDumpToHdl plus the bare name, because the script sits
                    // in the dump directory while the files sit in the HDL directory. Names with
                    // other suffixes produce no assignment.
                    qw.println("set_global_assignment -name \"VHDL_FILE\" " + pathFromDumpToHdl + "/" + file);
                }
                else if ((fileNameLower.endsWith(VERILOG_SUFFIX_1)) || (fileNameLower.endsWith(VERILOG_SUFFIX_2)))
                {
                    qw.println("set_global_assignment -name \"VERILOG_FILE\" " + pathFromDumpToHdl + "/" + file);
                }
            }

            boolean doCompile = true;
            if (doCompile)
            {
                qw.println("execute_flow -compile");
            }
            else
            {
                qw.println("execute_module -tool map");
                qw.println("execute_flow -vqm_writer");
            }
            qw.println("load_report");
            // Writes the compile report as quartus_report.xml and prints the result of that
            // command.
            qw.println("puts [write_xml_report " + QUARTUS_REPORT_XML + "]");
            qw.println("unload_report");
            qw.println("project_close");
            qw.close();
        }
        catch (IOException e)
        {
            // TODO: IOException reporting??
        }
    }

    /**
     * Replaces the platform path separator with forward slashes.
     */
    private String _backslashToForwardslash(String input)
    {
        // With a backslash separator, for example, C:\altera\quartus becomes C:/altera/quartus.
        // Where the separator is already '/', the string is returned unchanged.
        if (File.separatorChar != '/')
        {
            input = input.replace(File.separatorChar, '/');
        }
        return input;
    }

    /**
     * Writes one ModelSim script, which is meant to be run from the HDL directory. It first
     * deletes any old work library, then creates and maps the libraries and compiles the vendor
     * simulation sources. After that it compiles the registered package files and the alt_cusp
     * files into altera, and the remaining created files into work, before loading the testbench.
     */
    private void writeModelsim(File outFile, File hdlDir, String machineName,
            Collection<String> files, Collection<String> jarFiles, List<File> packageFiles, String tbEntity, File tbFile)
            throws IOException
    {
        outFile.delete();
        PrintWriter mw = new PrintWriter(new FileWriter(outFile));
        mw.println("# This script should be run with the current directory set to the");
        mw.println("# directory containing the generated HDL files.");
        mw.println("#");
        mw.println("# You may want to cut and paste the following line if running standalone");
        mw.println("# cd " + hdlDir.getAbsolutePath().replace('\\', '/'));
        mw.println();
        mw.println("if [file exists work] {");
        mw.println("  vdel -all");
        mw.println("}");
        // Create the library
        mw.println("vlib work");
        mw.println("vlib stratix");
        mw.println("vlib cyclone");
        mw.println("vlib stratixii");
        mw.println("vlib cycloneii");
        mw.println("vlib altera");
        // And the mappings
        mw.println("vmap work work");
        // lpm and altera_mf are both mapped onto the single altera library, so the 220 and
        // altera_mf sources compiled into it serve both names.
        mw.println("vmap lpm altera");
        mw.println("vmap altera_mf altera");
        mw.println("vmap stratix stratix");
        mw.println("vmap cyclone cyclone");
        mw.println("vmap stratixii stratixii");
        mw.println("vmap cycloneii cycloneii");
        mw.println("vmap altera altera");
        mw.println("vcom -93 -work altera  " + this._quartusHome
                    + "/eda/sim_lib/altera_mf_components.vhd");
        mw.println("vcom -93 -work altera  " + this._quartusHome
                    + "/eda/sim_lib/altera_mf.vhd");
        mw.println("vcom -93 -work altera  " + this._quartusHome
                + "/eda/sim_lib/220pack.vhd");
        mw.println("vcom -93 -work altera  " + this._quartusHome
                + "/eda/sim_lib/220model.vhd");
        
        mw.println("vcom -93 -work stratix  " + this._quartusHome
                + "/eda/sim_lib/stratix_atoms.vhd");
        mw.println("vcom -93 -work stratix  " + this._quartusHome
                + "/eda/sim_lib/stratix_components.vhd");
        mw.println("vcom -93 -work cycloneii  " + this._quartusHome
                    + "/eda/sim_lib/cycloneii_atoms.vhd");
        mw.println("vcom -93 -work cycloneii  " + this._quartusHome
                    + "/eda/sim_lib/cycloneii_components.vhd");

        // Compile the registered files into the altera library.
        for (File packageFile : packageFiles)
        {
            // Registered files are compiled by their full path, and their leaf names are then
            // removed from both of the caller's lists so that they are not compiled a second time
            // from the HDL directory.
            mw.println("vcom -93 -work altera " + packageFile.toString().replace(File.separatorChar, '/'));
            // Remove it from the list
            String packageLeaf = packageFile.getName();
            files.remove(packageLeaf);
            jarFiles.remove(packageLeaf);
        }

        // Compile the created files that should be part of the altera library.
        printFileCompilation(mw, jarFiles, "altera");
        // Compile the created files
        printFileCompilation(mw, files, "work");
    

        if (tbFile != null)
        {
            String tbFileName = tbFile.getPath();
            // A bare testbench file name is taken to lie three levels above the HDL directory, so
            // tb.cpp becomes ../../../tb.cpp. A path that already includes a directory is used as
            // given, with its slashes normalised.
            if (tbFileName.indexOf(File.separatorChar) < 0)
            {
                tbFileName = ".." + File.separatorChar + ".." + File.separatorChar + ".."
                    + File.separatorChar + tbFileName;
            }
            else if (File.separatorChar != '/')
            {
                tbFileName = tbFileName.replace(File.separatorChar, '/');
            }

            mw.println("sccom -work work -g -I" + this.cuspInclude + " " + _backslashToForwardslash(tbFileName));
            // sccom -link links the compiled SystemC objects so that vsim can load the testbench.
            mw.println("sccom -link");
        }

        if (tbEntity == null)
        {
            // Without an explicit entity, the simulator loads machineName followed by _tb; for
            // example, fir gives work.fir_tb.
            tbEntity = machineName + "_tb";
        }

        // Invoke the simulator with the generated tb
        mw.println("vsim work." + tbEntity);
        // A wave.do file takes precedence over wave_default.do; if neither exists, no wave setup
        // runs.
        mw.println("if [file exists \"wave.do\"] {");
        mw.println("  do wave.do");
        mw.println("} elseif [file exists \"wave_default.do\"] {");
        mw.println("  do wave_default.do");
        mw.println("} ");
        mw.close();
    }

    /**
     * Writes a vcom or vlog line into the given library for each VHDL or
     * Verilog file.
     */
    void printFileCompilation(PrintWriter mw, Collection<String> files, String work)
    {
        // Files whose names end in any other suffix produce no line.
        for (Iterator<String> i = files.iterator(); i.hasNext();)
        {
            String fileName = i.next();
            String fileNameLower = fileName.toLowerCase();
            if ((fileNameLower.endsWith(VHDL_SUFFIX_1)) || (fileNameLower.endsWith(VHDL_SUFFIX_2)))
            {
                mw.println("vcom -93 -work " + work + " " + fileName);
            }
            else if ((fileNameLower.endsWith(VERILOG_SUFFIX_1)) || (fileNameLower.endsWith(VERILOG_SUFFIX_2)))
            {
                mw.println("vlog -93 -work " + work + " " + fileName);
            }
        }
    }
}
