/*
 * Declares integer attributes keyed by Kind, which can be set from an int or a string, checked for
 * string validity and rendered as a code string; the constants give the int values those
 * attributes use.
 */
package com.torrazo.etc.cusp.cdfg.model;

public interface ICfgNodeAttributes {
    public static enum Kind {
        ATTR_MIN_ITER, ATTR_MAX_ITER, ATTR_STEP_ITER, ATTR_MOD_SCHED,
        ATTR_UNROLL, ATTR_TILE, ATTR_MOD_TARGET, ATTR_SCHEDULE_ALGORITHM,
        ATTR_REVERSE, ATTR_SKIDDING

    };

    public static final int ATTR_ON = 1;
    public static final int ATTR_OFF = 0;
    /**
     * ATTR_UNDEFINED and ATTR_LOOP_INFINITY are negative, so they never equal the 0 and 1 used by
     * the on/off flags.
     */
    public static final int ATTR_UNDEFINED = -1;
    public static final int ATTR_LOOP_INFINITY = -2;
    public static final int ATTR_MOD_SCHED_ON = 1;
    public static final int ATTR_MOD_SCHED_OFF = 0;
    public static final int ATTR_MOD_SCHED_ON_NOPROLOG = -9; // Modulo Sched
                                                             // ON, No
                                                             // Prologue
    public static final int ATTR_UNROLL_ON = 1;
    public static final int ATTR_UNROLL_OFF = 0;
    public static final int ATTR_TILE_ON = 1;
    public static final int ATTR_TILE_OFF = 0;

    /**
     * Shares -9 with ATTR_MOD_SCHED_ON_NOPROLOG, so the value only has meaning together with its
     * attribute Kind.
     */
    public static final int ATTR_ASAP = -9;
    public static final int ATTR_ILP = -10;

    public static final int ATTR_LOOP_REVERSE_ON = 1;
    public static final int ATTR_LOOP_REVERSE_OFF = 0;

    public int getAttribute(Kind id);

    public void setAttribute(Kind id, int value);

    public void setAttribute(Kind id, String value);

    public boolean validAttribute(Kind id, String value);

    public String getAttributeCodeString(Kind id);

    public void copyAttributesFrom(ICfgNode origNode);

}
