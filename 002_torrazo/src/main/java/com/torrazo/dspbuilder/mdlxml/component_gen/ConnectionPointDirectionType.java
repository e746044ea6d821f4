package com.torrazo.dspbuilder.mdlxml.component_gen;

/**
 * Direction of a port of an .mdlxml component (the "direction" attribute): bidir, input or
 * output. Each direction has a fixed numeric code.
 */
public final class ConnectionPointDirectionType {

    public static final int BIDIR_TYPE = 0;
    public static final int INPUT_TYPE = 1;
    public static final int OUTPUT_TYPE = 2;

    public static final ConnectionPointDirectionType BIDIR = new ConnectionPointDirectionType(BIDIR_TYPE, "bidir");
    public static final ConnectionPointDirectionType INPUT = new ConnectionPointDirectionType(INPUT_TYPE, "input");
    public static final ConnectionPointDirectionType OUTPUT = new ConnectionPointDirectionType(OUTPUT_TYPE, "output");

    private static final ConnectionPointDirectionType[] VALUES = { BIDIR, INPUT, OUTPUT };

    private final int type;
    private final String stringValue;

    private ConnectionPointDirectionType(int type, String value) {
        this.type = type;
        this.stringValue = value;
    }

    /** The numeric code of the direction. */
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
