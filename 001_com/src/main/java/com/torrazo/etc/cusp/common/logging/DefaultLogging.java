package com.torrazo.etc.cusp.common.logging;

import java.io.File;
import java.io.IOException;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * Default logging. One log file. Console logging.
 */
public class DefaultLogging {

    public static final int TOOL_MODE = 0;

    public static final int DEBUG_MODE = 1;

    public static final String LOG_DIR = "Dump";

    public static final String LOG_EXTENSION = ".log";

    /*
     * Stop logging: detach and close all handlers of the cusp logger.
     */
    public static void stopLogging() {
        // Only "com.torrazo.etc.cusp" is reset here, whatever domain initialise was given.
        Logger schedLogger = Logger.getLogger("com.torrazo.etc.cusp");

        // stop sending messages passed my parents
        schedLogger.setUseParentHandlers(false);

        // Logged before the handlers are removed, so the message still reaches them.
        schedLogger.fine("logging stopped");

        // permanently remove all the handlers
        Handler[] existingHandlers = schedLogger.getHandlers();
        for (int i = 0; i < existingHandlers.length; i++) {
            // need to close the file handlers
            if (existingHandlers[i] instanceof FileHandler) {
                FileHandler temp = (FileHandler) existingHandlers[i];
                temp.close();
            }
            schedLogger.removeHandler(existingHandlers[i]);
        }
    }

    /*
     * Initialise the default logging.
     */
    public static void initialise(File srcFileName, File workingDir, int mode, String logDomain) {

        // disengage anything from the past
        stopLogging();

        // uses the basename of the src file name to
        // construct the names of the log files.

        // if the srcFileName is defined then create the log file names from that
        // otherwise just create "cusp"
        String logFileBaseName;
        if (srcFileName != null) {
            logFileBaseName = srcFileName.getName();
        }
        else {
            logFileBaseName = "cusp";
        }

        // get a named root logger instance
        Logger logger = Logger.getLogger(logDomain);

        // switch on logging at the maximum level and switch off logging from
        // any parent logger
        logger.setLevel(Level.ALL);
        // Stops records from also going to the root console handler, which would print them twice.
        logger.setUseParentHandlers(false);

        // === setup the stdout console logger
        // use INFO logging for TOOL_MODE; severe messages are filtered out
        // here and go to the stderr handler instead.
        Handler stdoutHandler = new SystemOutHandler();
        stdoutHandler.setLevel(mode == TOOL_MODE ? Level.INFO : Level.ALL);
        if (mode == TOOL_MODE) {
            // In tool mode SEVERE records are printed only by the stderr handler below, so they
            // never appear twice on the console.
            stdoutHandler.setFilter(new NoSevereFilter());
            stdoutHandler.setFormatter(new ShortOneLineFormatter());
        }
        // in debug mode the format is to use a custom console one as the
        // short one line is too short for some lines from the cusp code.
        else {
            stdoutHandler.setFormatter(new DebugOneLineFormatter());
        }
        logger.addHandler(stdoutHandler);

        if (mode == TOOL_MODE) {
            // === setup the stderr console logger
            Handler stderrHandler = new ConsoleHandler();
            stderrHandler.setLevel(Level.SEVERE);
            stderrHandler.setFormatter(new ShortOneLineFormatter());
            logger.addHandler(stderrHandler);
        }

        // setup the detailed file logger
        File dumpDir = new File(workingDir, LOG_DIR);
        if (!dumpDir.exists()) {
            // A failed mkdir is not checked here; it shows up as an IOException from the
            // FileHandler below.
            dumpDir.mkdir();
        }
        File logFileName = new File(dumpDir, logFileBaseName + LOG_EXTENSION);
        // new File never returns null, so this test always passes.
        if (logFileName != null) {
            try {
                Handler fileHandler = new FileHandler(logFileName.toString());
                fileHandler.setFormatter(new OneLineFormatter());
                fileHandler.setLevel(Level.ALL);
                logger.addHandler(fileHandler);
            } catch (IOException e1) {
                logger.severe("Cannot start file logging to " + logFileName + ": " + e1);
                // Logged first, but at this point only the console handlers are attached to show
                // it.
                throw new RuntimeException("Exiting. Cannot start file logging to " + logFileName + ": " + e1);
            }
        }

        logger.fine("logging started (" + (mode == TOOL_MODE ? " tool mode )" : " debug mode )"));
        if (logFileName != null) {
            logger.log(Level.FINE, "detailed trace information to " + logFileName, new Object[] { logFileName.toString() });
        }
    }

    /*
     * Get a named logger so that some other codeblock does not need to remember how to access it.
     */
    public static Logger provideLogger(String logDomain) {
        Logger domainLogger = Logger.getLogger(logDomain);
        return domainLogger;
    }

}
