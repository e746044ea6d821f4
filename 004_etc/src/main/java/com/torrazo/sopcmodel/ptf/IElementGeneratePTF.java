package com.torrazo.sopcmodel.ptf;

import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.utilities.altNode.AltNode;

/**
 * Module extension: describes the module as an SOPC Builder .ptf MODULE section.
 */
public interface IElementGeneratePTF {

    /** The "MODULE name" section describing the module, or null when there is nothing to describe. */
    AltNode generatePTF(IMessageLogger receiver);
}
