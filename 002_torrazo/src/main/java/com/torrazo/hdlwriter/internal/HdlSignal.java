package com.torrazo.hdlwriter.internal;

import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.etcprivate.IModuleGenerateInline;

/**
 * A named value that drives ports: an internal signal or a port of the entity being written, or
 * (in a port map) a constant literal. It is also the signal an inlined module sees.
 */
final class HdlSignal implements IHdlNode, IModuleGenerateInline.ISignal {
    /**
     * The same text serves as HDL name, inline name and name. For a constant, that text is its
     * literal.
     */
    private final String name;
    private final HDLType type;
    private final EPortPriority priority;
    private final String comment;

    HdlSignal(String name, HDLType type, EPortPriority priority, String comment) {
        this.name = name;
        this.type = type;
        this.priority = priority;
        this.comment = comment;
    }

    /** Text for the right-hand side of a port association or assignment. */
    String getHDLName() {
        return name;
    }

    HDLType getHDLType() {
        return type;
    }

    @Override
    public EPortPriority getPriority() {
        return priority;
    }

    /**
     * Returns the same text as getHDLName.
     */
    @Override
    public String getHdlName() {
        return name;
    }

    @Override
    public HDLType getHdlType() {
        return type;
    }

    @Override
    public String getComment() {
        return comment;
    }

    /**
     * No different text is used here for a constant than for a signal.
     */
    @Override
    public String getHdlNameForInline() {
        return name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public IPort.VhdlType getVHDLType() {
        return type.getVHDLType();
    }

    @Override
    public int getWidth() {
        // Taken from the type, so a std_logic signal always reports 1.
        return type.getWidth();
    }

    @Override
    public String toString() {
        return name;
    }
}
