package com.torrazo.hdlwriter.internal;

/**
 * Rank of the nodes of one net when choosing the node that names it; a later constant ranks
 * higher. A constant wins over a port of the entity, which wins over an internal signal.
 */
enum EPortPriority {
    /** An internal signal of the architecture. */
    SIGNAL,
    /** A port of the entity being written. */
    PORT,
    /** A constant value. */
    CONSTANT
}
