package com.torrazo.hdlwriter.internal;

/**
 * A node of the writer's netlist that can name a net: a port of the entity being written, an
 * internal signal or a constant.
 */
interface IHdlNode {
    /** Rank of the node when the nodes of one net compete to name it. */
    EPortPriority getPriority();

    /** HDL text for the node in a port map or assignment (signal/port name or literal). */
    String getHdlName();

    /** The node's type. */
    HDLType getHdlType();

    /** Comment written with the node's declaration, or null. */
    String getComment();

    /** Name to use where inline HDL refers to the node (a literal cannot be assigned from there). */
    String getHdlNameForInline();
}
