package com.torrazo.hdlwriter.internal;

import com.torrazo.entityinterfaces.IPort;

/**
 * Wiring of one instance: what each of its ports is connected to.
 */
interface ISignalAssignmentMap {
    /** The signal (or constant) connected to port, or null when the port is unconnected. */
    HdlSignal getSignalAsssignment(IPort port);
}
