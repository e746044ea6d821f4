/*
 * Lists the flags that ICdfg.setStateFlag adds to a graph's state set.
 */
package com.torrazo.etc.cusp.cdfg.model;

public enum ICdfgState {
    TYPED, SUPERSET
}
