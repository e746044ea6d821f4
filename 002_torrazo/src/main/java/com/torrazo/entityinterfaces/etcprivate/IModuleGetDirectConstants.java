package com.torrazo.entityinterfaces.etcprivate;

import java.math.BigInteger;
import java.util.Map;

/**
 * Module extension: output ports driven by a constant, so the writer can use the literal instead of
 * an instance.
 */
public interface IModuleGetDirectConstants {

    /** Output port name to constant value; null if unknown. */
    Map<String, BigInteger> getDirectConstants();
}
