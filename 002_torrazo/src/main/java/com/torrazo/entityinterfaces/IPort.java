package com.torrazo.entityinterfaces;

import com.torrazo.librarianinterfaces.IExtensible;

/**
 * One HDL port of a connection point.
 */
public interface IPort extends IExtensible {

    /** Port direction (VHDL in / out / inout). */
    enum Direction {
        /** Input ("in"). */
        Input,
        /** Output ("out"). */
        Output,
        /** Bidirectional ("inout"). */
        Bidir
    }

    /** VHDL port type. */
    enum VhdlType {
        /** A single bit. */
        STD_LOGIC,
        /** A bit vector. */
        STD_LOGIC_VECTOR
    }

    /** HDL port name. */
    String getName();

    /** Input, Output or Bidir, seen from the module. */
    Direction getDirection();

    /** Bit width (evaluated). */
    int getWidth();

    /** Width as a VHDL expression over generics (may be null). */
    String getVhdlWidthExpression();

    /** Lowest bit index of a vector (usually 0). */
    int getLowerBound();

    /** STD_LOGIC or STD_LOGIC_VECTOR. */
    VhdlType getVhdlType();

    /** Signal role within the interface, e.g. "clk", "reset_n", "data", "valid", "ready", "export". */
    String getRole();

    /** The owning connection point. */
    IConnectionPoint getConnectionPoint();
}
