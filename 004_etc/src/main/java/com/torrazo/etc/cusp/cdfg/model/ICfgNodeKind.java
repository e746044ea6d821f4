/*
 * Lists the roles a cfg node can take, read through ICfgNode.getKind.
 */
package com.torrazo.etc.cusp.cdfg.model;

public enum ICfgNodeKind {
    FORINI, FORCOND, FORACTION, FORBODY, THREADBODY, UNDEF, WHILECOND,
    WHILEBODY, DOWHILECOND, DOWHILEBODY, MODULO_LOOP, RETURN, SWITCHSPARSE,
    SWITCHDENSE, HALT
}
