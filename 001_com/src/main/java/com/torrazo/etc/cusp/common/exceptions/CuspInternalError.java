package com.torrazo.etc.cusp.common.exceptions;

/*
 * Class for all exceptions to indicate generic and specialised errors.
 * 
 * It indicates serious internal problems and anything that is to be reported
 * to the developers of the library.
 * 
 */
public class CuspInternalError extends CuspError {

    private static final long serialVersionUID = -9202808576780398920L;

    /*
     * constructor with no more specific information
     */
    public CuspInternalError() {
    }

    /*
     * constructor with specific information
     */
    public CuspInternalError(String m, Exception e) {
        // As in CuspError, the cause's text and stack trace are copied in but the cause itself is
        // not chained, so getCause() stays null.
        super(m + ": " + e);
        this.setStackTrace(e.getStackTrace());
    }

    /*
     * constructor with specific information
     */
    public CuspInternalError(String s) {
        super(s);
    }

    public CuspInternalError(Throwable cause) {
        super(cause);
    }

    public CuspInternalError(String message, Throwable cause) {
        super(message, cause);
    }
}
