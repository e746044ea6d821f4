package com.torrazo.etc.tta.model;

/**
 * Enum provided so socket instances can use the general socket instance interface
 */
public enum ESocketRole {

    /**
     * Reordering these constants changes ordinal() and the order of values() for every role.
     */
    DATA,
    TRIGGER,
    ENABLE,
    STALL,
    STALLNEXT

}
