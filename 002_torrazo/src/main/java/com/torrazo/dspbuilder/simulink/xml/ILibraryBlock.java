package com.torrazo.dspbuilder.simulink.xml;

/**
 * A block instantiating an entity of the library.
 */
public interface ILibraryBlock extends ISimulinkBlock {

    /** The name of the library entity. */
    public String getEntityName();
}
