package com.torrazo.dspbuilder.mdlxml.component_gen;

/**
 * Direction of a port of an .mdlxml component (the "direction" attribute): bidir, input or
 * output. Each direction has a fixed numeric code.
 */
public final class ConnectionPointDirectionType {

    /**
     * These are the only instances, since the constructor is private, so directions can be
     * compared with ==.
     */
    private static final ConnectionPointDirectionType[] VALUES = {
        new ConnectionPointDirectionType(0, "bidir"), new ConnectionPointDirectionType(1, "input"),
        new ConnectionPointDirectionType(2, "output") };

    private final int type;
    private final String stringValue;

    private ConnectionPointDirectionType(int type, String value) {
        this.type = type;
        this.stringValue = value;
    }

    /** The numeric code of the direction: 0 bidir, 1 input, 2 output. */
    public int getType() {
        return type;
    }

    /**
     * The direction written as value in the XML.
     *
     * @throws IllegalArgumentException for an unknown value
     */
    public static ConnectionPointDirectionType valueOf(String value) {
        for (ConnectionPointDirectionType t : VALUES) {
            // Matching is exact and case-sensitive. "Input" or null matches nothing and throws.
            if (t.stringValue.equals(value)) {
                return t;
            }
        }
        throw new IllegalArgumentException(value + " is not a valid ConnectionPointDirectionType");
    }

    @Override
    public String toString() {
        return stringValue;
    }
}
