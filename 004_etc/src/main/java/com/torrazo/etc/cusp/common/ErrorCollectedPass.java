package com.torrazo.etc.cusp.common;

import com.torrazo.etc.cusp.common.logging.CuspLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.logging.Level;

/**
 * A base class for classes that report errors, warnings and other log
 * messages with the source location and the calling class and method.
 */
public class ErrorCollectedPass {
  
  public CuspLogger log = CuspLogger.getLogger();
  
  /**
   * Reused for every call so each one records a fresh stack; calls from several threads on one
   * object would share it.
   */
  private Throwable _e = new Throwable();
  
  public void log(Level level, String message, Location loc) {
    // Go back in time to workout which class called this
    _e.fillInStackTrace();
    // Index 0 is this method, so 1 is its direct caller.
    String className = _e.getStackTrace()[1].getClassName();
    String methodName = _e.getStackTrace()[1].getMethodName();
    
    // Make a log message
    log.logp(level, className, methodName, message, loc);
  }

  public void severe(String message, Location loc) {
    severe(message, loc, false);
  }
  
  public void severe(String message, Location loc, StackTraceElement thrower) {
    severe(message, loc, false, thrower);
  }
  
  public void severe(String message, Location loc, boolean context) {
    _e.fillInStackTrace();
    int depth = 1;
    // Skips one more frame when reached through the two-argument severe overloads, so the reported
    // method is the user's caller.
    if(_e.getStackTrace()[1].getClassName().
        equals(ErrorCollectedPass.class.getName())) {
      depth = 2;
    }
    
    StackTraceElement thrower = _e.getStackTrace()[depth];
    
    severe(message, loc, context, thrower);
  }

  
  public void severe(String message, Location loc, boolean context,
      StackTraceElement thrower) {
    
    // Go back in time to workout which class called this
    String className = thrower.getClassName();
    String methodName = thrower.getMethodName();
    
    // Without context, or without a file to read, only the plain message is logged.
    if ((!context) || (loc == null) || (loc.fileName == null)) {
      log.logp(Level.SEVERE, className, methodName, message, loc);
      return;
    }
    
    if (loc != null && loc.fileName != null)
    {
      // Build the first line of the message
      message = '"' + loc.fileName + "\", line " + loc.line
        + ": error: " + message;
    }

    // Create the message
    log.logp(Level.SEVERE, className, methodName, message, loc);
    
    // Create the context message
    String line = getFileLine(loc);
    log.logp(Level.SEVERE, className, methodName, line);

    if (loc.column > 0) {
      // Tabs in the source line are copied so the caret lines up under the same column; column is
      // 1-based, e.g. column 5 gives four pad characters then "^".
      StringBuffer pad = new StringBuffer(loc.column);
      for (int i=0; i < loc.column-1; i++) {
        if (i < line.length() && line.charAt(i) == '\t') {
          pad.append('\t');
        } else {
          pad.append(' ');
        }
      }
      pad.append("^");
      log.logp(Level.SEVERE, className, methodName, pad.toString());
    }

    message = "";
    log.logp(Level.SEVERE, className, methodName, message, loc);
  }
  
  private String getFileLine(Location loc) {
    try {
      // The reader is never closed on any path.
      BufferedReader reader = new BufferedReader(
          new FileReader(new File(loc.fileName)));
      // Line numbers are 1-based; a line of 0 or less never reaches zero when decremented and
      // reads to end of file, returning "".
      int skip = loc.line;
      String line = null;
      do {
        line = reader.readLine();
        if (line == null) {
          return "";
        }
      } while (--skip != 0);

      return line;
    } catch (IOException e) {
      return "";
    }
  }

  
  public void warning (String message, Location loc) {
    // Go back in time to workout which class called this
    _e.fillInStackTrace();
    String className = _e.getStackTrace()[1].getClassName();
    String methodName = _e.getStackTrace()[1].getMethodName();
    
    // Make a log message
    log.logp(Level.WARNING, className, methodName, message, loc);
  }
}
