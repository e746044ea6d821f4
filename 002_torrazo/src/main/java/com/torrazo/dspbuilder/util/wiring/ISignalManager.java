/*
 * Collects connections into named signals and resolves each port to the signal name, constant or
 * open that its port map entry should use.
 */
package com.torrazo.dspbuilder.util.wiring;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IPort;

import java.io.PrintStream;
import java.util.Map;

public interface ISignalManager
{

    String getMapping(IPort port);

    void addConnection(IConnection connection);

    void setExternalMapping(Map<IConnectionPoint, IConnectionPoint> externalmap);

    void writeSignals(PrintStream out);

    void writeSignalAssignments(PrintStream out);
}
