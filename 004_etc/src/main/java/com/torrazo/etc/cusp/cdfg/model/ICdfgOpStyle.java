/*
 * Lists the styles an op reports through ICdfgOp.getStyle.
 */
package com.torrazo.etc.cusp.cdfg.model;

public enum ICdfgOpStyle {
    LOAD, UNDEF, START, LIVE, END, BARRIER0, BARRIER1, WIRE, VALUE, READ,
    MODULOBARRIER, FUNC_CALL, PHI, CONTROL
}
