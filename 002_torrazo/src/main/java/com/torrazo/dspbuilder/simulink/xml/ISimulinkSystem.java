/*
 * Adds a system's contents to the block view: its blocks, the connections between their ports, and
 * its clock domains.
 */
package com.torrazo.dspbuilder.simulink.xml;

import java.util.Collection;

/**
 * A (sub)system of a Simulink model.
 */
public interface ISimulinkSystem extends ISimulinkBlock {

    public Collection<ISimulinkBlock> getBlocks();

    public Collection<ISimulinkConnection> getConnections();

    public Collection<ISimulinkClockDomain> getClockDomains();
}
