package com.torrazo.etc.cusp.encrypt;

import com.torrazo.etc.cusp.common.logging.CuspLogger;

/**
 * Create an CuspLicenseChecker class
 * used to check for a valid license
 */
public class CuspLicenseChecker 
{
	/**
	 * Not read from Java; kept as a field of this class for the native side.
	 */
	@SuppressWarnings("unused")
	private int tracker;

	
	/**
	 * Report an error from the native code
	 *
	 * @param error   must contain at least one line with at 
	 *                least a severity code and a message 
	 */
    public void reportError(String error) 
    {
        // Native errors reach the user only through the shared CUSP logger, at severe level.
        CuspLogger log = CuspLogger.getLogger();
        log.severe(error);
    }

	/**
	 * Check for a valid license
	 *
	 * @return the result of the native license check
	 */
	public boolean CheckLicense()
	{
	    // The outcome comes entirely from the native check.
	    return checkLicenseNative();
	}

	private native boolean checkLicenseNative();
	
} // End of class CuspLicenseChecker
