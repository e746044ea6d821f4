package com.torrazo.hdlwriter.internal;

import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.IPort.VhdlType;

/**
 * Type of a port or signal: std_logic, or std_logic_vector(upper downto lower).
 */
final class HDLType {
    private final VhdlType vhdlType;
    private final int width;
    private final int lowerBound;
    /** The upper bound as text: a number, or an expression over generics. */
    private final String upperBound;

    /** A type of the given width whose vector indices start at lowerBound. */
    HDLType(VhdlType vhdlType, int width, int lowerBound) {
        // The upper bound is lower + width - 1: width 8 from 0 gives "7", and width 8 from 4 gives
        // "11".
        this(vhdlType, width, lowerBound, Integer.toString(lowerBound + width - 1));
    }

    private HDLType(VhdlType vhdlType, int width, int lowerBound, String upperBound) {
        this.vhdlType = vhdlType;
        this.width = width;
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    /** Type of a port in the port clause of an entity or component declaration. */
    static HDLType extractTypeFromPort(PortInfo port) {
        return extractTypeFromPort(port.getPort(), true);
    }

    /**
     * Type of port. With useWidthExpression, a port whose width is given as an expression over
     * generics (IPort.getVhdlWidthExpression) gets its upper bound written with that expression,
     * as declarations may; port maps and signals use the evaluated width.
     */
    static HDLType extractTypeFromPort(IPort port, boolean useWidthExpression) {
        int width = port.getWidth();
        int lower = port.getLowerBound();
        String expr = useWidthExpression ? port.getVhdlWidthExpression() : null;
        if (expr != null) {
            expr = expr.trim();
            // A plain number replaces the port's width and is written as a number.
            if (expr.matches("[0-9]+")) {
                width = Integer.parseInt(expr);
            } else if (!expr.isEmpty()) {
                // The bound keeps upper = lower + W - 1: lower 0 gives "W-1" and lower 2 gives
                // "W+1". The width field keeps the evaluated width. A blank expression falls
                // through to the evaluated width.
                String upper = lower == 0 ? expr + "-1" : expr + "+" + (lower - 1);
                return new HDLType(port.getVhdlType(), width, lower, upper);
            }
        }
        return new HDLType(port.getVhdlType(), width, lower);
    }

    /** STD_LOGIC or STD_LOGIC_VECTOR. */
    VhdlType getVHDLType() {
        return vhdlType;
    }

    /** Number of bits (1 for std_logic). */
    int getWidth() {
        // std_logic is always one bit, whatever width was stored.
        return vhdlType == IPort.VhdlType.STD_LOGIC ? 1 : width;
    }

    String getUpperBound() {
        return upperBound;
    }

    int getLowerBound() {
        return lowerBound;
    }

    /** True for a std_logic_vector of one bit. */
    boolean isThinVector() {
        // A one-bit vector has width 1 like std_logic but keeps the vector type, so the two are
        // not interchangeable.
        return vhdlType == IPort.VhdlType.STD_LOGIC_VECTOR && width == 1;
    }
}
