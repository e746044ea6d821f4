package com.torrazo.dspbuilder.mdlxml.component_gen;

/**
 * Kind of a component of an .mdlxml model (the "type" attribute): library, interface, simulink
 * or system. Each kind has a fixed numeric code.
 */
public final class ComponentTypeType {

    public static final int LIBRARY_TYPE = 0;
    public static final int INTERFACE_TYPE = 1;
    public static final int SIMULINK_TYPE = 2;
    public static final int SYSTEM_TYPE = 4;

    public static final ComponentTypeType LIBRARY = new ComponentTypeType(LIBRARY_TYPE, "library");
    public static final ComponentTypeType INTERFACE = new ComponentTypeType(INTERFACE_TYPE, "interface");
    public static final ComponentTypeType SIMULINK = new ComponentTypeType(SIMULINK_TYPE, "simulink");
    public static final ComponentTypeType SYSTEM = new ComponentTypeType(SYSTEM_TYPE, "system");

    private static final ComponentTypeType[] VALUES = { LIBRARY, INTERFACE, SIMULINK, SYSTEM };

    private final int type;
    private final String stringValue;

    private ComponentTypeType(int type, String value) {
        this.type = type;
        this.stringValue = value;
    }

    /** The numeric code of the kind. */
    public int getType() {
        return type;
    }

    /**
     * The kind written as value in the XML.
     *
     * @throws IllegalArgumentException for an unknown value
     */
    public static ComponentTypeType valueOf(String value) {
        for (ComponentTypeType t : VALUES) {
            if (t.stringValue.equals(value)) {
                return t;
            }
        }
        throw new IllegalArgumentException(value + " is not a valid ComponentTypeType");
    }

    @Override
    public String toString() {
        return stringValue;
    }
}
