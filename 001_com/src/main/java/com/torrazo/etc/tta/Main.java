/*
 * Reads the command-line arguments and picks one of three modes. With two or three arguments it
 * builds a machine from an assembler file, and also simulates it when a third argument is given.
 * With one argument it rewrites a trace file. Otherwise it prints usage and library documentation.
 * Each mode sets up logging before fetching the package logger, prints a banner, then hands the
 * work to Flow or LibraryDocumentation, which end the process through System.exit.
 */
package com.torrazo.etc.tta;

import com.torrazo.etc.tta.ui.DefaultLogging;

import java.io.File;
import java.util.logging.Logger;

/**
 * Class implementing command line version of TTA Machine Builder
 */
public class Main {
	
	/**
	 * Set only in doArgs, after DefaultLogging.initialise, so the helpers that log must run after
	 * that point.
	 */
	private Logger _log;
	
    /* The name of this flow */    
    public static final String TTA_BUILDER_NAME = "TTA Machine Builder";
    
    /* Description of Product */
    public static final String TTA_PRODUCT_NAME = "TTA Builder";
	
	private void doArgs(String[] args) {
		// The same mode value is passed to every DefaultLogging.initialise call.
		int modeForMain = 0;
		if (args.length == 2 || args.length == 3) {
			String asmFileName = args[0];
			String machineName = args[1];
			// Only the presence of the third argument matters, not its value, so "prog.asm M x"
			// both builds and simulates.
			boolean doSim = (args.length == 3);
			
			DefaultLogging.initialise(asmFileName,modeForMain);
			_log = Logger.getLogger("com.torrazo.etc.tta");
	
			doBanner();
					
			doBuild(asmFileName, machineName, doSim);
		} else if (args.length == 1) {
			// Trace rewrite and nothing else
            String traceFileName = args[0];
            
			DefaultLogging.initialise(traceFileName,modeForMain);
			_log = Logger.getLogger("com.torrazo.etc.tta");
	
			doBanner();
					
			doTraceRewrite(traceFileName);
		} else {
			DefaultLogging.initialise("tta",modeForMain);
			_log = Logger.getLogger("com.torrazo.etc.tta");
	
			doBanner();
					
			doUsage();
			
			doDocumentation();
		}
		_log.fine("finished");
		System.exit(0);

	}
	
	private void doBanner() {
		String version = "(internal build)"; // If running in developer environment

		// This is null when the package has no manifest version, and then the banner keeps the
		// internal build label.
		String manifestVersion = getClass().getPackage().getImplementationVersion();
		if (manifestVersion != null) {
			version = "( version "+manifestVersion+" )";
		}
		
		_log.fine("======================================================================");    
		_log.fine(TTA_BUILDER_NAME+" "+version);    
		_log.fine("======================================================================");    
	}

	private void doUsage() {
		_log.fine("Usage: java -jar ???.jar  program.asm MyMachine buildAndSim");
		_log.fine("Usage: java -jar ???.jar  program.asm MyMachine");
		_log.fine("Usage: java -jar ???.jar  shorttrace.out");
		_log.fine("Usage: java -jar ???.jar");
	}


	
	private void doDocumentation() {
		LibraryDocumentation ld = new LibraryDocumentation();
		ld.documentation(System.out);
		System.exit(0);
	}

	private void doBuild(String asmFileName, String machineName, boolean doSim) {
		
		File asmFile = new File(asmFileName);
		
		File workingDir = new File(".");
		workingDir = new File(workingDir, machineName);
		// For machine name "M" the target is ./M. If that path exists but is a file, it is deleted
		// so a directory can be made there.
		if (!workingDir.exists() || !workingDir.isDirectory()) 
		{
			workingDir.delete();
			workingDir.mkdir();
		}
		
		//set up the flow
		Flow f = new Flow();
		// Command-line builds always split basic blocks automatically.
		final boolean autoSplitBBs = true;
		boolean success;
		if (doSim)
		{
			success = f.buildAndSim(workingDir, asmFile, machineName, autoSplitBBs);
		}
		else
		{
			success = f.build(workingDir, asmFile, machineName, autoSplitBBs);
		}
		// The exit status reports the outcome to the calling shell, 0 for success and 1 for
		// failure.
		if (success) System.exit(0); else System.exit(1);
	}

	private void doTraceRewrite(String traceFileName) {
		File workingDir = new File(".");
		
		Flow f = new Flow();

		boolean success = f.traceRewrite(workingDir, traceFileName);

		if (success) 	System.exit(0); 
		else 			System.exit(1);		
	}

	/**
	 * Main entry point for testing from command line
	 * java Main <program.asm> <machineName> [<result>]
	 * @param args java Main <program.asm> <machineName> [<result>]
	 */
	public static void main(String[] args) {
		Main m = new Main();
		m.doArgs(args);
	}
}
