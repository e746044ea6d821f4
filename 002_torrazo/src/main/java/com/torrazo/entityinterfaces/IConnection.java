package com.torrazo.entityinterfaces;

/**
 * A connection between a start and an end connection point inside a module system.
 */
public interface IConnection extends IElement {

    /** The driving side. */
    IConnectionPoint getStart();

    /** The driven side. */
    IConnectionPoint getEnd();

    /** Attach the driving side. */
    void setStart(IConnectionPoint start);

    /** Attach the driven side. */
    void setEnd(IConnectionPoint end);

    /** Connection type, e.g. "primitive", "clock", "avalon_streaming". */
    String getType();
}
