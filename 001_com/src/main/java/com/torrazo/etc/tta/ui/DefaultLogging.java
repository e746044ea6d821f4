/*
 * Sets up the tool's java.util.logging output by clearing and rebuilding the handlers of the top
 * namespace logger. initialise always starts with stopLogging, so repeated calls replace handlers
 * rather than stacking them. When a parent logger is given, both namespace loggers forward to it
 * and no handlers are built. Otherwise the mode picks the console handlers, and a non-null base
 * file name adds a file handler that takes every level.
 */
package com.torrazo.etc.tta.ui;

import java.io.IOException;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DefaultLogging
{
  public static final int TOOL_MODE = 0;
  public static final int DEBUG_MODE = 1;
  public static final int LOG_ONLY_MODE = 2;
  
  public static String LOG_EXTENSION=".log";
  
  public static void stopLogging()
  {
    Logger ttaLogger = Logger.getLogger(ILog.TTA);
    ttaLogger.setUseParentHandlers(false);
    Handler[] handlers = ttaLogger.getHandlers();
    for (int i=0; i<handlers.length; i++) {
      ttaLogger.removeHandler(handlers[i]);
    }
  }

  public static void initialise(
    String baseFileName,
    int mode
  )
  {
    initialise(baseFileName,mode,null);
  }

  public static void initialise(
    String baseFileName,
    int mode,
    Logger parentLogger
  )
  {
    stopLogging();  // reset default.

    Logger ttaLogger = Logger.getLogger(ILog.TTA);
    ttaLogger.setLevel(Level.ALL);
    Logger svgLogger = Logger.getLogger(ILog.TTA_SVG);
    svgLogger.setLevel(Level.ALL);
    if (parentLogger != null) {
      ttaLogger.setParent(parentLogger);
      ttaLogger.setUseParentHandlers(true); 
      svgLogger.setParent(parentLogger);
      svgLogger.setUseParentHandlers(true); 
    } else {
      // The svg logger sits below this one in the name hierarchy, so with default settings its
      // records reach these handlers too.
      ttaLogger.setUseParentHandlers(false);  // we control
      Handler h = new SystemOutHandler();
      h.setLevel(mode == TOOL_MODE || mode == LOG_ONLY_MODE ? Level.FINE : Level.ALL);
      if (mode == TOOL_MODE) {
        h.setFilter(new NoSevereFilter());// we write our own errors to the console.
        h.setFormatter(new ShortOneLineFormatter());
      } else {
        h.setFormatter(new DebugOneLineFormatter());
      }
      // Only TOOL_MODE and DEBUG_MODE attach this handler, so LOG_ONLY_MODE writes to the file
      // alone.
      if (mode == TOOL_MODE || mode == DEBUG_MODE) {
        ttaLogger.addHandler(h);
      }

      // Severe records, which the filter above keeps off standard output, go to System.err through
      // ConsoleHandler instead.
      if (mode == TOOL_MODE) {
        h = new ConsoleHandler();
        h.setLevel(Level.SEVERE);
        h.setFormatter(new ShortOneLineFormatter());
        ttaLogger.addHandler(h);
      }

      String logFileName = baseFileName+LOG_EXTENSION;
      if (baseFileName != null) {
        try {
          h = new FileHandler(logFileName);
          h.setFormatter(new OneLineFormatter());
          h.setLevel(Level.ALL);
          ttaLogger.addHandler(h);
          // The file name is passed as a parameter so that location-aware formatters print it in
          // the file position.
          ttaLogger.log(Level.FINE,"detailed trace information to "+logFileName,new Object[] { logFileName});
        } catch (IOException e) {
          ttaLogger.severe("Cannot start file logging to "+logFileName+": "+e);
          // The whole process ends if the log file cannot be opened.
          System.exit(1);
        }
      }
    }
    ttaLogger.fine("TTA builder logging started ("+(mode == TOOL_MODE ? " tool mode )" : " debug mode )"));
  }
}
