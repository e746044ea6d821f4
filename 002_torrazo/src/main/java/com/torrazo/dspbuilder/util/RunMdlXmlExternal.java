/*
 * Launches MATLAB as a child process to run a model-to-XML entry point, passing it a temporary log
 * path and the model path. Success is judged from the exit code, the log file's presence and
 * whether the expected XML file exists. Failures, including a launch IOException or an
 * interruption, end as a thrown DSPBuilderException.
 */
package com.torrazo.dspbuilder.util;

import com.torrazo.dspbuilder.common.DSPBuilderException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the mdl2xml external entry point in MATLAB to generate the XML form of a Simulink model file.
 */
public final class RunMdlXmlExternal {


    private static final String MDLXMLCOMMAND = "alt_dspbuilder_mdl2xml_externalentry('%s','%s')";

    private RunMdlXmlExternal(){}

	/**
	 * Runs the MatLab generator without the silent options
	 *
	 */
	public static File runMdlXml(File mdlfile) throws DSPBuilderException{
		return(runMdlXml(mdlfile,false));
	}

	/**
	 * Function that runs the mdl2xml.m external entry point.  A temporary log file receives any errors
     * from the execution.
     * @return the generated XML file
	 *
	 */
	public static File runMdlXml(File mdlfile, boolean silent) throws DSPBuilderException{
        DSPBuilderException exception = null;
        try {
            File logFile;
            try {
                logFile  = File.createTempFile("matlab-error", ".log");
            } catch (IOException e) {
                throw new DSPBuilderException("Unable to create log file.  " + e.getMessage());
            }
            // The temp file is deleted right after creation, so its later existence signals that
            // MATLAB wrote errors into it.
            logFile.delete();
            List<String> command = new ArrayList<String>();
            command.add("matlab");
            // The silent flags only suppress the desktop, splash screen and window; the -r command
            // is passed either way.
            if (silent) {
                command.add("-nodesktop");
                command.add("-nosplash");
                command.add("-minimize");
            }
            command.add("-r");
            // single quotes are doubled to keep the paths inside the MATLAB string literals
            command.add(String.format(MDLXMLCOMMAND,logFile.getAbsolutePath().replace("'", "''"),
                    mdlfile.getAbsoluteFile().toString().replace("'", "''")));
            ProcessBuilder pb = new ProcessBuilder(command);
            // MATLAB runs with the model's folder as its working directory.
            pb.directory(mdlfile.getParentFile());
            Process p = pb.start();
            // A nonzero exit and an existing log file both count as failure; when both occur, the
            // log contents are reported instead of the exit code.
            if(p.waitFor()!=0 || logFile.exists()){
                if(logFile.exists()){
                    exception =  new DSPBuilderException("DSPBuilder generation log (" + logFile.getAbsolutePath() + ")." + readLogFile(logFile));
                }else{
                    exception = new DSPBuilderException("Non zero exit code from Matlab:" + p.exitValue());
                }
            } else {
                // Even a clean exit is rejected when the XML file that MdlXml derives from the
                // model path is absent.
                File mdlxml = MdlXml.getXmlFile(mdlfile);
                if(mdlxml.exists()){
                    return mdlxml;
                }
                exception = new DSPBuilderException("Matlab did not create " + mdlxml.getAbsolutePath());
            }
        } catch(IOException e){
            exception = new DSPBuilderException("Unable to launch Matlab.  Ensure it is installed and available on the path.");
        } catch (InterruptedException e) {
            exception = new DSPBuilderException(e);
        }
        throw exception;
    }

    /**
     * Joins all lines, each ending in a newline; a read failure returns a message instead of
     * throwing, so the caller's exception is still built.
     */
    private static String readLogFile(File logfile){
        try {
            BufferedReader in = new BufferedReader( new FileReader(logfile) );
            String str;
            String log = "";
            while ((str = in.readLine()) != null) {
                log = log + str + "\n";
            }
            in.close();
            return log;
        } catch (IOException e) {
            return "Unable to read logfile " + logfile.getAbsolutePath();
        }
    }


}
