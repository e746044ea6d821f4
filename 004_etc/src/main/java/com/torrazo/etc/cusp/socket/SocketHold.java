package com.torrazo.etc.cusp.socket;

/**
 * Hold type of the data on an output socket.
 */
public enum SocketHold {HOLD, INACTIVE, ONECYCLE}
