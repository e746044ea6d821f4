package com.torrazo.entityinterfaces.moduleext;

import java.math.BigInteger;
import java.util.Map;

import com.torrazo.entityinterfaces.IPort;

/**
 * Module extension: ports that must be tied off (not part of any connection point) in an
 * instantiation.
 */
public interface ITerminatedPorts {

    /** Port to the constant to drive (null value or output port = leave open). */
    Map<IPort, BigInteger> getTerminatedValues();
}
