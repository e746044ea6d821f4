/*
 * Counts errors and warnings for a compilation pass while logging them through a CuspLogger, and
 * attributes each record to the method that called in by reading a reused Throwable's stack trace.
 * Callers report problems through severe, warning or log, then call reportState at the end of a
 * flow. By default reportState dies if any error or warning was counted. The die-on-next flags
 * make the next matching report fatal at once, before the message is logged normally.
 */
package com.torrazo.etc.cusp.common;

import com.torrazo.etc.cusp.common.logging.CuspLogger;

import java.util.logging.Level;

public class ErrorCollectedPass {

    /**
     * Public so that owners can log through the same package logger without counting.
     */
    public CuspLogger log;

    private boolean _dieOnNextError;
    private boolean _dieOnNextWarning;
    private int _errorCount;
    private int _warnCount;
    /**
     * Reused on every call; fillInStackTrace refreshes it so that frame 1 is the direct caller of
     * the logging method.
     */
    private Throwable _e;

    public ErrorCollectedPass(String logPackage) {
        log = CuspLogger.getLogger(logPackage);
        _e = new Throwable();
        _errorCount = 0;
        _warnCount = 0;
        _dieOnNextError = false;
        _dieOnNextWarning = false;
    }


    /**
     * Leaves the die-on-next flags unchanged.
     */
    public void resetCounters() {
        _errorCount = 0;
        _warnCount = 0;
    }

    /**
     * True even when only warnings were counted.
     */
    public boolean hasProblems() {
        return _errorCount > 0 || _warnCount > 0;
    }

    public void reportState(String flowName) {
        this._reportState(flowName, true, true);
    }

    public void reportState(String flowName, boolean dieOnError, boolean dieOnWarn) {
        this._reportState(flowName, dieOnError, dieOnWarn);
    }

    private void _reportState(String flowName, boolean dieOnError, boolean dieOnWarn) {
        _e.fillInStackTrace();
        // Frame 2 skips _reportState and the public reportState wrapper, so the summary names the
        // code that called reportState.
        String className = _e.getStackTrace()[2].getClassName();
        String methodName = _e.getStackTrace()[2].getMethodName();

        // Example summary: "2 errors and 0 warnings during parse".
        log.logp(Level.FINE, className, methodName, _errorCount + " errors and " + _warnCount + " warnings during " + flowName);

        if (dieOnError && _errorCount > 0) {

            log.die("Abandoning compilation as there were errors during " + flowName, 3, null);
        }

        if (dieOnWarn && _warnCount > 0) {
            log.die("Abandoning compilation as there were warnings during " + flowName, 3, null);
        }
    }

    /**
     * Only SEVERE and WARNING are counted, matched by identity against those Level constants;
     * other levels are just logged. With a die flag set, die is called before logp.
     */
    public void log(Level level, String message, Location loc) {

        _e.fillInStackTrace();
        String className = _e.getStackTrace()[1].getClassName();
        String methodName = _e.getStackTrace()[1].getMethodName();

        if (level == Level.SEVERE){
            ++_errorCount;
            if (_dieOnNextError) {
                log.die(message, 2, loc);
            }
        }
        if (level == Level.WARNING){
            ++_warnCount;
            if(_dieOnNextWarning) {
                log.die(message, 2, loc);
            }
        }
        log.logp(level, className, methodName, message, loc);
    }

    /**
     * Counts an error and logs it against the caller, or dies if set to die on the next error.
     * @param message
     */
    public void severe(String message, Location loc) {

        _e.fillInStackTrace();
        String className = _e.getStackTrace()[1].getClassName();
        String methodName = _e.getStackTrace()[1].getMethodName();


        ++_errorCount;
        if (_dieOnNextError) {
            log.die(message, 2, loc);
        } else {
            log.logp(Level.SEVERE, className, methodName, message, loc);
        }
    }

    public void warning(String message, Location loc) {

        _e.fillInStackTrace();
        String className = _e.getStackTrace()[1].getClassName();
        String methodName = _e.getStackTrace()[1].getMethodName();


        ++_warnCount;
        if (_dieOnNextWarning) {
            log.die(message, 2, loc);
        } else {
            log.logp(Level.WARNING, className, methodName, message, loc);
        }
    }



    public boolean isDieOnNextError() {
        return _dieOnNextError;
    }

    public void setDieOnNextError(boolean dieOnNextError) {
        this._dieOnNextError = dieOnNextError;
    }

    public boolean isDieOnNextWarning() {
        return _dieOnNextWarning;
    }

    public void setDieOnNextWarning(boolean dieOnNextWarning) {
        this._dieOnNextWarning = dieOnNextWarning;
    }


}
