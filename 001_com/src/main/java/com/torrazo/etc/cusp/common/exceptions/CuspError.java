package com.torrazo.etc.cusp.common.exceptions;

/** Class for all exceptions to indicate generic and specialised errors.
 * It is to be used for situations where the input is wrong and the program
 * cannot continue without user interaction
 */
public class CuspError extends RuntimeException {
    private final static long serialVersionUID = -6879866563408904812L;

    /** constructor with no more specific information
     */
    public CuspError() {
    }

    /** constructor with specific information
     */
    public CuspError(String m, Exception e) {
        // The message embeds the cause's toString, but the cause is not chained, so getCause()
        // returns null; only its stack trace is carried over.
        super(m + ": " + e);
        this.setStackTrace(e.getStackTrace());
    }

    /** constructor with specific information
     */
    public CuspError(String m) {
        super(m);
    }

    /** constructor with specific information
     */
    public CuspError(Throwable cause) {
        super(cause);
    }

    /** constructor with specific information
     */
    public CuspError(String message, Throwable cause) {
        super(message, cause);
    }
}
