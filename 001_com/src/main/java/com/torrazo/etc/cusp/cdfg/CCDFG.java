/*
 * Holds package-wide constants: the logger name and a debug switch fixed to false.
 */
package com.torrazo.etc.cusp.cdfg;

public class CCDFG
{
    private CCDFG()
    {
    }

    public static final String CDFG_PKG = "com.torrazo.etc.cusp.cdfg";
    public static final boolean DBG = false;
}
