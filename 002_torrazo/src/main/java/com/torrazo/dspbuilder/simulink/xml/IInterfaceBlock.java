package com.torrazo.dspbuilder.simulink.xml;

/**
 * A library block standing for a bus interface of the system.
 */
public interface IInterfaceBlock extends ILibraryBlock {
}
