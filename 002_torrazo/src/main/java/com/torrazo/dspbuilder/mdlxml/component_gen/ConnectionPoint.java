package com.torrazo.dspbuilder.mdlxml.component_gen;

/**
 * A port of a component: direction, DSP Builder data type and bit widths, clock domain, role and
 * implicit constant drive.
 */
public class ConnectionPoint {

    private String name;
    private ConnectionPointDirectionType direction;
    private String dataType;
    /**
     * bwl and bwr together give the width. For example, bwl 8 and bwr 4 make a 12-bit value with 4
     * fraction bits.
     */
    private int bwl;
    private int bwr;
    private int index;
    /**
     * Holds the name of a clock domain, not the domain object.
     */
    private String clockdomain;
    /**
     * Kept as the string from the XML; nothing here checks it against none, gnd or vcc.
     */
    private String implicit;
    /**
     * Both type and dataType are free strings here and are not validated.
     */
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ConnectionPointDirectionType getDirection() {
        return direction;
    }

    public void setDirection(ConnectionPointDirectionType direction) {
        this.direction = direction;
    }

    /** The data type, e.g. INT, UINT, SBF, BIT, CXINT (see PortTypeBridge). */
    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    /** Bits left of the binary point. */
    public int getBwl() {
        return bwl;
    }

    public void setBwl(int bwl) {
        this.bwl = bwl;
    }

    /** Bits right of the binary point. */
    public int getBwr() {
        return bwr;
    }

    public void setBwr(int bwr) {
        this.bwr = bwr;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getClockdomain() {
        return clockdomain;
    }

    public void setClockdomain(String clockdomain) {
        this.clockdomain = clockdomain;
    }

    /** none, gnd or vcc: whether the port is tied to a constant. */
    public String getImplicit() {
        return implicit;
    }

    public void setImplicit(String implicit) {
        this.implicit = implicit;
    }

    /** The role of the port in its block, e.g. "data" or "simulink". */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
