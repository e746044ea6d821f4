package com.torrazo.dspbuilder.simulink.xml;

/**
 * Kind of a block of a Simulink model.
 */
public enum SimulinkBlockType {
    /** A block instantiating a library entity. */
    LibraryBlock,
    /** A block standing for a bus interface of the system. */
    InterfaceBlock,
    /** A subsystem. */
    SubSystem,
    /** A plain Simulink block with no library entity. */
    SimulinkBlock
}
