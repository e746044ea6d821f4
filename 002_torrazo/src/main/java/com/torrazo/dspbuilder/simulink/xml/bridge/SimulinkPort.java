/*
 * Wraps one generated ConnectionPoint as a port of its parent block, translating direction codes,
 * implicit flags and data types into the program's own types. The DSPBuilderType is built once in
 * the constructor from the point's bwl and bwr values and its data type, so every later
 * getSimulinkType call returns that same object.
 */
package com.torrazo.dspbuilder.simulink.xml.bridge;

import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.mdlxml.component_gen.ConnectionPoint;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkBlock;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkPort;
import com.torrazo.dspbuilder.simulink.xml.PortTypeBridge;
import com.torrazo.entityinterfaces.IPort;

public class SimulinkPort implements ISimulinkPort {

    private ConnectionPoint point = null;
    private ISimulinkBlock parentBlock = null;
    private DSPBuilderType type = null;

    public SimulinkPort(ConnectionPoint point, ISimulinkBlock parentBlock) {
        this.point = point;
        this.parentBlock = parentBlock;
        // The point must be non-null here, since its widths and data type are read immediately to
        // build the cached type.
        type = new DSPBuilderType(point.getBwl(), point.getBwr(), PortTypeBridge.getSimulinkPortType(point.getDataType()));
    }

    @Override
    public IPort.Direction getDirection() {
        IPort.Direction result = null;
        // Codes 0, 1 and 2 map to Bidir, Input and Output. Any other code leaves the result null.
        switch (point.getDirection().getType()) {
            case 0: // bidir
                result = IPort.Direction.Bidir;
                break;
            case 1: // input
                result = IPort.Direction.Input;
                break;
            case 2: // output
                result = IPort.Direction.Output;
                break;
        }
        return result;
    }

    @Override
    public String getName() {
        return point.getName();
    }

    /**
     * Returns the clock domain only as the name string stored on the point, not as an
     * ISimulinkClockDomain. Unlike the other getters, it implements no interface method.
     */
    public String getClock() {
        return point.getClockdomain();
    }

    @Override
    public int getIndex() {
        return point.getIndex();
    }

    @Override
    public ISimulinkBlock getParent() {
        return parentBlock;
    }

    @Override
    public DSPBuilderType getSimulinkType() {
        return type;
    }

    @Override
    public IMPLICIT getImplicit() {
        // Upper-cases the generated value's text before the lookup, so a lowercase name still
        // finds its IMPLICIT constant. A name with no matching constant throws
        // IllegalArgumentException.
        return IMPLICIT.valueOf(point.getImplicit().toString().toUpperCase());
    }

    @Override
    public String getRole() {
        // The role is taken from the point's type attribute.
        return point.getType();
    }
}
