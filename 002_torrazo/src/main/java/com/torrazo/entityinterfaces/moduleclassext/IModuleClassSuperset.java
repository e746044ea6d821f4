package com.torrazo.entityinterfaces.moduleclassext;

import java.util.Collection;

import com.torrazo.entityinterfaces.IPort;

/**
 * Module-class extension: the superset of ports that any parameterisation of the class can have.
 */
public interface IModuleClassSuperset {

    /** Every port with its widest width; null or empty when unknown. */
    Collection<IPort> getSupersetPorts();
}
