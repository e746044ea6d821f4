package com.torrazo.etc.cusp.test.common;

/**
 * Class to report an error condition in the test system
 */
public class TestException extends Exception {
	
    /**
     * Fixed serial version keeps serialized forms compatible when the class changes.
     */
    private static final long serialVersionUID = 8655960102255724971L;

    public TestException(String message) {
		super(message);
	}
    
	public TestException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public TestException(Throwable cause) {
		super(cause);
	}

}
