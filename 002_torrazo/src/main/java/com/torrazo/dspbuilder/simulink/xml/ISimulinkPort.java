package com.torrazo.dspbuilder.simulink.xml;

import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.entityinterfaces.IPort;

/**
 * A port of a block of a Simulink model.
 */
public interface ISimulinkPort {

    /** Whether a port is tied to a constant instead of a signal. */
    public enum IMPLICIT {
        /** Driven by a signal. */
        NONE,
        /** Tied to ground ('0'). */
        GND,
        /** Tied to VCC ('1'). */
        VCC
    }

    public String getName();

    /**
     * The direction of the port.
     */
    public IPort.Direction getDirection();

    /** The position of the port on its block. */
    public int getIndex();

    /**
     * The block the port belongs to.
     */
    public ISimulinkBlock getParent();

    /** The DSP Builder type (kind and bit widths) of the port. */
    public DSPBuilderType getSimulinkType();

    /**
     * NONE for a port driven by a signal. GND or VCC ties the port to a constant.
     */
    public IMPLICIT getImplicit();

    /** The role of the port in its block, e.g. "simulink" for a port on the Simulink side. */
    public String getRole();

    /** The name of the clock domain of the port. */
    public String getClock();
}
