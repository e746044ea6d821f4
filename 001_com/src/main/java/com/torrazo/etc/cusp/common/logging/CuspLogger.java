package com.torrazo.etc.cusp.common.logging;

import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.common.exceptions.CuspError;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * Wrapper class for loggers. This class does not do much work. It
 * does provide a valuable facility tohowever:
 *    - makes sure the correct stack trace is in exceptions
 *    - hides the "leaf" classes from the logging output.
 *    - wraps Logger so that we can add location information
 *      for line level info. we cannot do this in Logger as it
 *      insists on computing the source name from the caller.
 */
public final class CuspLogger {
    /*
     * remember the last logger used so that we have something to return
     * if someone wants a logger but does not name one.
     */
    private static CuspLogger _lastLogger = null;

    /**
     * Records are always sent with an explicit class and method, because Logger would otherwise
     * infer the caller as this wrapper class.
     */
    private Logger _logger;

    /**
     * One reusable Throwable is refilled on every log call to find the caller; sharing a
     * CuspLogger across threads can race on it.
     */
    private Throwable _e;

    /**
     * Cache keyed by logger name; it is not synchronised.
     */
    private static HashMap _nameToLogger = null;

    /*
     * Constructor to build a new logger from a given name.
     */
    private CuspLogger(String name) {
        _logger = Logger.getLogger(name);
        _e = new Throwable();
    }

    /*
     * Contructor from an existing logger.
     */
    public CuspLogger(Logger log) {
        _logger = log;
        _e = new Throwable();
    }

    /*
     * Get exception details from an exception. Return as a string.
     */
    public static String getExceptionDetails(Throwable e) {
        StringWriter sw = new StringWriter();
        sw.write("Exception Details:\n");
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /*
     * Get a logger from a name. If no logger of that name exists
     * the create one and save it.
     */
    public static CuspLogger getLogger(String name) {
        // Every lookup also makes this logger the one returned by getLastLogger.
        _nameToLogger = (_nameToLogger != null) ? _nameToLogger : new HashMap();
        CuspLogger logger = (CuspLogger) _nameToLogger.get(name);
        if (logger == null) {
            logger = new CuspLogger(name);
            _nameToLogger.put(name, logger);
        }
        _lastLogger = logger;
        return logger;
    }

    /*
     * Get a logger from an existing Logger. If no logger of that name exists
     * the create one and save it.
     */
    public static CuspLogger getCuspLoggerFromLogger(Logger log) {
        _nameToLogger = (_nameToLogger != null) ? _nameToLogger : new HashMap();
        String name = log.getName();
        CuspLogger cuspLogger = (CuspLogger) _nameToLogger.get(name);
        if (cuspLogger == null) {
            // When a name was already cached, the cached wrapper is returned even if it wraps a
            // different Logger object.
            cuspLogger = new CuspLogger(log);
            _nameToLogger.put(name, cuspLogger);
        }
        _lastLogger = cuspLogger;
        return cuspLogger;
    }

    /*
     * used when we want to do logging but hvae no convient cusp logger
     * to hand. It just uses the last one defined. If none is created
     * at to it a blank one so that it doesn bomb.
     */
    public static CuspLogger getLastLogger() {
        if (_lastLogger == null) {
            // getLogger sets _lastLogger as a side effect, so after this call it is never null.
            getLogger("unknown");
        }
        return _lastLogger;
    }

    /*
     * Cusp die. For cases when it is a problem with input.
     */
    public void die(String message) {
        // A trim level of 2 drops this frame and the frame of die(String, int, Location), so the
        // trace starts at the caller.
        die(message, 2, null);
    }

    /*
     * cusp die. for cases when it is a problem with input. Routine taking an
     * extra level specifer and a location.
     */
    public void die(String message, int trimLevel, Location loc) {
        // passed string is message for exception
        severe(message);
        // Because severe runs first, the message is logged twice, once attributed to the caller of
        // die and once to the trimmed frame.
        CuspError error = new CuspError(message);
        // get the stack trace element
        StackTraceElement[] trace = error.getStackTrace();
        // trim off the calling calls
        StackTraceElement[] cuttrace = new StackTraceElement[trace.length - trimLevel];
        System.arraycopy(trace, trimLevel, cuttrace, 0, trace.length - trimLevel);
        // set the stack trace to the trimmed value
        error.setStackTrace(cuttrace);
        String className = cuttrace[0].getClassName();
        String methodName = cuttrace[0].getMethodName();
        if (loc == null) {
            _logger.logp(Level.SEVERE, className, methodName, message);
        }
        else {
            _logger.logp(Level.SEVERE, className, methodName, message, loc);
        }
        // Always throws; callers may treat die as not returning.
        throw error;
    }

    /*
     * cusp die. for cases when it is a problem with input. Location version.
     */
    public void die(String message, Location loc) {
        // Level 2 drops this overload and the three-argument die, so the trace starts at the
        // caller.
        die(message, 2, loc);
    }

    /*
     * Cusp upset. For cases when it is an internal problem.
     */
    public void upset(String message) {
        // passed string is message for exception
        severe(message);
        CuspInternalError error = new CuspInternalError(message);
        // get the stack trace element
        StackTraceElement[] trace = error.getStackTrace();
        // trim off the calling call
        StackTraceElement[] cuttrace = new StackTraceElement[trace.length - 1];
        System.arraycopy(trace, 1, cuttrace, 0, trace.length - 1);
        // set the stack trace to the trimmed value
        error.setStackTrace(cuttrace);
        String className = cuttrace[0].getClassName();
        String methodName = cuttrace[0].getMethodName();
        _logger.logp(Level.SEVERE, className, methodName, message);
        throw error;
    }

    /*
     * Cusp upset. For cases when it is an internal problem. Location version
     */
    public void upset(String message, Location loc) {
        // passed string is message for exception
        severe(message, loc);
        CuspInternalError error = new CuspInternalError(message);
        // get the stack trace element
        StackTraceElement[] trace = error.getStackTrace();
        // trim off the calling call
        StackTraceElement[] cuttrace = new StackTraceElement[trace.length - 1];
        System.arraycopy(trace, 1, cuttrace, 0, trace.length - 1);
        // set the stack trace to the trimmed value
        error.setStackTrace(cuttrace);
        String className = cuttrace[0].getClassName();
        String methodName = cuttrace[0].getMethodName();
        _logger.logp(Level.SEVERE, className, methodName, message, loc);
        throw error;
    }

    /*
     * Cusp die. From an exception
     */
    public void die(String message, Exception e) {
        // passed string is message for logging and this is copied into
        // the created exception.
        severe(message);
        // log exception details
        severe(getExceptionDetails(e));
        CuspError cuspError = new CuspError(message);
        // The new error takes the stack of e, so the trace points at where e was thrown, and e is
        // not chained as its cause.
        cuspError.setStackTrace(e.getStackTrace());
        throw cuspError;
    }

    /*
     * Cusp upset. From an exception
     */
    public void upset(String message, Exception e) {
        // passed string is message for logging and this is copied into
        // the created exception.
        severe(message);
        // log exception details
        severe(getExceptionDetails(e));
        CuspInternalError cuspError = new CuspInternalError(message);
        cuspError.setStackTrace(e.getStackTrace());
        throw cuspError;
    }

    /*
     * sever level loging displays whatever string is passed in
     */
    public void severe(String message) {
        _e.fillInStackTrace();
        // Index 0 is this method, because _e was just filled here; index 1 is the direct caller.
        // Calling through another wrapper would report that wrapper instead.
        String className = _e.getStackTrace()[1].getClassName();
        String methodName = _e.getStackTrace()[1].getMethodName();
        _logger.logp(Level.SEVERE, className, methodName, message);
    }

    /*
     * sever level loging with Location
     */
    public void severe(String message, Location loc) {
        _e.fillInStackTrace();
        String className = _e.getStackTrace()[1].getClassName();
        String methodName = _e.getStackTrace()[1].getMethodName();
        _logger.logp(Level.SEVERE, className, methodName, message, loc);
    }

    /*
     * Wrappers around Logger.logp methods
     */
    public void logp(Level level, String className, String methodName, String message, Location loc) {
        _logger.logp(level, className, methodName, message, loc);
    }

    public void logp(Level level, String className, String methodName, String message) {
        _logger.logp(level, className, methodName, message);
    }



    // warning logging
    /*
     * warning level loging void level information
     */
    public void warning(String message) {
        _e.fillInStackTrace();
        String className = _e.getStackTrace()[1].getClassName();
        String methodName = _e.getStackTrace()[1].getMethodName();
        _logger.logp(Level.WARNING, className, methodName, message);
    }

    /*
     * warning level loging with location information
     */
    public void warning(String message, Location loc) {
        _e.fillInStackTrace();
        String className = _e.getStackTrace()[1].getClassName();
        String methodName = _e.getStackTrace()[1].getMethodName();
        _logger.logp(Level.WARNING, className, methodName, message, loc);
    }

    /*
     * required level loging void level information
     */
    public void info(String message) {
        _e.fillInStackTrace();
        String className = _e.getStackTrace()[1].getClassName();
        String methodName = _e.getStackTrace()[1].getMethodName();
        _logger.logp(Level.INFO, className, methodName, message);
    }

    /*
     * required level loging location information
     */
    public void info(String message, Location loc) {
        _e.fillInStackTrace();
        String className = _e.getStackTrace()[1].getClassName();
        String methodName = _e.getStackTrace()[1].getMethodName();
        _logger.logp(Level.INFO, className, methodName, message, loc);
    }

    /*
     * fine level loging void level information
     */
    public void fine(String message) {
        _e.fillInStackTrace();
        String className = _e.getStackTrace()[1].getClassName();
        String methodName = _e.getStackTrace()[1].getMethodName();
        _logger.logp(Level.FINE, className, methodName, message);
    }

    /*
     * fine level loging location information
     */
    public void fine(String message, Location loc) {
        _e.fillInStackTrace();
        String className = _e.getStackTrace()[1].getClassName();
        String methodName = _e.getStackTrace()[1].getMethodName();
        _logger.logp(Level.FINE, className, methodName, message, loc);
    }

    /*
     * finer level loging void level information
     */
    public void finer(String message) {
        _e.fillInStackTrace();
        String className = _e.getStackTrace()[1].getClassName();
        String methodName = _e.getStackTrace()[1].getMethodName();
        _logger.logp(Level.FINER, className, methodName, message);
    }

    /*
     * finer level loging location information
     */
    public void finer(String message, Location loc) {
        _e.fillInStackTrace();
        String className = _e.getStackTrace()[1].getClassName();
        String methodName = _e.getStackTrace()[1].getMethodName();
        _logger.logp(Level.FINER, className, methodName, message, loc);
    }

    /*
     * finest level loging void level information
     */
    public void finest(String message) {
        _e.fillInStackTrace();
        String className = _e.getStackTrace()[1].getClassName();
        String methodName = _e.getStackTrace()[1].getMethodName();
        _logger.logp(Level.FINEST, className, methodName, message);
    }

    /*
     * finest level loging location information
     */
    public void finest(String message, Location loc) {
        _e.fillInStackTrace();
        String className = _e.getStackTrace()[1].getClassName();
        String methodName = _e.getStackTrace()[1].getMethodName();
        _logger.logp(Level.FINEST, className, methodName, message, loc);
    }

    /*
     * Standard log API to make this more like logger.
     */
    public void log(Level level, String msg) {
        _e.fillInStackTrace();
        String className = _e.getStackTrace()[1].getClassName();
        String methodName = _e.getStackTrace()[1].getMethodName();
        _logger.logp(level, className, methodName, msg);
    }

    public void log(Level level, String msg, Object param1) {
        _e.fillInStackTrace();
        String className = _e.getStackTrace()[1].getClassName();
        String methodName = _e.getStackTrace()[1].getMethodName();
        _logger.logp(level, className, methodName, msg, param1);
    }

    public void log(Level level, String msg, Object[] params) {
        _e.fillInStackTrace();
        String className = _e.getStackTrace()[1].getClassName();
        String methodName = _e.getStackTrace()[1].getMethodName();
        _logger.logp(level, className, methodName, msg, params);
    }

    public void log(Level level, String msg, Throwable thrown) {
        _e.fillInStackTrace();
        String className = _e.getStackTrace()[1].getClassName();
        String methodName = _e.getStackTrace()[1].getMethodName();
        _logger.logp(level, className, methodName, msg, thrown);
    }

}
