/*
 * Lists edge kinds and marks data edges: only TDATA and TCOND pass true, and all others default to
 * false.
 */
package com.torrazo.etc.cusp.cdfg.model;

public enum ICdfgEdgeKind {
    TDATA(true), RAW, WAW, WAR, SEQ, UNDEF, MEM, FU_NUMBER, TCOND(true),
    DFA_HELPER;

    private boolean dataEdge;

    private ICdfgEdgeKind() {
        this.dataEdge = false;
    }

    private ICdfgEdgeKind(boolean dataEdge) {
        this.dataEdge = dataEdge;
    }

    public boolean isDataEdge() {
        return dataEdge;
    }
}
