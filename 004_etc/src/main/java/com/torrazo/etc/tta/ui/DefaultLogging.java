/*
 * Configures handlers on the TTA root logger for one of three modes. initialise first clears
 * existing handlers through stopLogging, so repeated calls do not stack handlers, and it sets the
 * logger to accept every level. Tool mode sends non-severe FINE-and-above records to standard
 * output and SEVERE records to standard error. Debug mode sends everything to standard output with
 * debug formatting, and log-only mode adds no console handler. A file handler capturing every
 * level is added when a base name is given.
 */
package com.torrazo.etc.tta.ui;

import java.io.IOException;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Utility class to perform default Logging setup by the tool.
 */
public class DefaultLogging {

    public final static int TOOL_MODE = 0;
    public final static int DEBUG_MODE = 1;
    public final static int LOG_ONLY_MODE = 2;
    
    public static final String LOG_EXTENSION = ".log";

    /**
     * Convenience call to remove all handlers from the TTA logger.
     */
    public static void stopLogging() {
        // Turning off parent handlers stops TTA records from also reaching the root logger's
        // console output.
        Logger ttaLogger = Logger.getLogger(ILog.TTA);
        ttaLogger.setUseParentHandlers(false);
        Handler existingHandlers[] = ttaLogger.getHandlers();
        for (int i = 0; i < existingHandlers.length; i++)
            ttaLogger.removeHandler(existingHandlers[i]);
    }

    /** Sets up the standard profile for logging.
     *
     */
    public static void initialise(String baseFileName, int mode) {
        stopLogging();
        Logger ttaLogger = Logger.getLogger( ILog.TTA );
        ttaLogger.setLevel( Level.ALL );
        ttaLogger.setUseParentHandlers( false );

        // Install the handler for standard output.
        Handler stdoutHandler = new SystemOutHandler();
        // The stdout handler is built in every mode but attached only in tool and debug modes, so
        // in log-only mode its settings have no effect.
        stdoutHandler.setLevel((mode == TOOL_MODE || mode == LOG_ONLY_MODE) ? Level.FINE : Level.ALL);
        if (mode == TOOL_MODE) {
            stdoutHandler.setFilter(new NoSevereFilter());
            stdoutHandler.setFormatter(new ShortOneLineFormatter());
        } else {
            stdoutHandler.setFormatter(new DebugOneLineFormatter());
        }
        if (mode == TOOL_MODE || mode == DEBUG_MODE)
            ttaLogger.addHandler(stdoutHandler);
        
        // Add in standard error output for severe errors.
        if ( mode == TOOL_MODE ) {
            // ConsoleHandler writes to System.err. Together with NoSevereFilter on stdout, each
            // SEVERE record appears once, on standard error only.
            Handler stderrHandler = new ConsoleHandler();
            stderrHandler.setLevel(Level.SEVERE);
            stderrHandler.setFormatter(new ShortOneLineFormatter());
            ttaLogger.addHandler(stderrHandler);
        }

        // Add in the file where we'll write detailed information.
        final String logFileName = baseFileName + LOG_EXTENSION;
        if ( baseFileName != null ) {
            try {                
                // FileHandler treats the name as a pattern, so sequences such as %t or %h in it
                // are expanded. With the default append setting, an existing file is overwritten.
                Handler fileHandler = new FileHandler( logFileName );
                fileHandler.setFormatter(new OneLineFormatter());
                fileHandler.setLevel( Level.ALL );
                ttaLogger.addHandler( fileHandler );
                ttaLogger.log( Level.FINE, "detailed trace information to " + logFileName, logFileName);
            } catch (IOException e1) {
                ttaLogger.severe( "Cannot start file logging to " + logFileName + ": " + e1 );
                // A log file that cannot be opened ends the JVM with status 1, after the failure
                // is logged at SEVERE.
                System.exit(1);
            }
        }
        
        // Every mode other than TOOL_MODE is reported as debug mode, log-only included.
        ttaLogger.fine( "TTA builder logging started ("+(mode==TOOL_MODE?" tool mode )":" debug mode )"));
    }
}
