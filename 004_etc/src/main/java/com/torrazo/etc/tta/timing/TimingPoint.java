package com.torrazo.etc.tta.timing;

/**
 * One point of a timing path: the kind of delay, the hierarchical name of the node and its delay
 * increment in thousandths.
 */
class TimingPoint {
    /**
     * The delay types of a path point, named as in the timing file's type attribute (upper-cased).
     */
    enum PointKind {
        /** interconnect delay */
        IC,
        /** cell delay */
        CELL,
        /** register clock-to-output */
        UTCO,
        /** register setup */
        UTSU,
        /** register hold */
        UTH
    }

    private PointKind kind;
    private String name;
    private int incr;

    /**
     * incr is the increment in thousandths of the timing file's delay unit.
     */
    public TimingPoint(PointKind kind, String name, int incr) {
        this.kind = kind;
        this.name = name;
        this.incr = incr;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        // E.g. "CELL u1|q 250", with the enum constant's name.
        return kind + " " + name + " " + incr;
    }
}
