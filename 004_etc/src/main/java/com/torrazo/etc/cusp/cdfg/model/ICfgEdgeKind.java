/*
 * Lists the kinds a control flow edge reports through ICfgEdge.getKind.
 */
package com.torrazo.etc.cusp.cdfg.model;

public enum ICfgEdgeKind {
    CTRLTRUE, CTRLFALSE, ALWAYS, CALL, RETURN, AFTERCALL, CTRLSWITCH
}
