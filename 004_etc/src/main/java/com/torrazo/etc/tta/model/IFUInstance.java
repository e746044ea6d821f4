/*
 * Declares a function-unit instance in the machine model: its type name, its own name, its owning
 * machine, and its socket instances, which can be set as an array, counted, looked up by name or
 * added one by one.
 */
package com.torrazo.etc.tta.model;

import com.torrazo.etc.tta.base.IAdaptable;

/**
 * Internal representation of a FU instance
 */
public interface IFUInstance extends IAdaptable {

    String getTypeName();

    void setTypeName(String typeName);

    String getName();

    void setName(String name);

    IMachine getMachine();

    void setMachine(IMachine machine);

    int getNumSockets();

    ISocketInstance[] getSockets();

    void setSockets(ISocketInstance[] sockets);

    ISocketInstance getSocket(String name);

    void addSocket(ISocketInstance socket);

    String getTypeInstantiation();

    void setParameter(String key, String strVal);

}
