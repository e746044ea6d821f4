/*
 * Describes a link from a named port of one function unit to a port of another.
 */
package com.torrazo.etc.cusp.cdfg.model;

import com.torrazo.etc.cusp.functionunit.FunctionUnit;

public interface ICdfgConnection {
    public FunctionUnit getStartFu();

    public String getStartPort();

    public FunctionUnit getEndFu();

    public String getEndPort();
}
