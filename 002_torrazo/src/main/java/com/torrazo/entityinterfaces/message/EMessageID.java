package com.torrazo.entityinterfaces.message;

/**
 * Identifier of a message kind (IMessage.getMessageID).
 */
public enum EMessageID {
    /** A message of no particular kind. */
    Other
}
