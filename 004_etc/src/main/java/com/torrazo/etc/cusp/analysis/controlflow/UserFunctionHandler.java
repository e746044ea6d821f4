/*
 * Builds a FunctionHandler by calling its constructor with false.
 */
package com.torrazo.etc.cusp.analysis.controlflow;

public class UserFunctionHandler extends com.torrazo.etc.cusp.analysis.controlflow.FunctionHandler
{
    public UserFunctionHandler()
    {
        super(false);
    }
}
