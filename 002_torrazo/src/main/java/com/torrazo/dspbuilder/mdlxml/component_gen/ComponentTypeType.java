package com.torrazo.dspbuilder.mdlxml.component_gen;

/**
 * Kind of a component of an .mdlxml model (the "type" attribute): library, interface, simulink
 * or system. Each kind has a fixed numeric code.
 */
public final class ComponentTypeType {

    /**
     * These are the only instances, since the constructor is private, so kinds can be compared
     * with ==.
     */
    private static final ComponentTypeType[] VALUES = {
        new ComponentTypeType(0, "library"), new ComponentTypeType(1, "interface"),
        new ComponentTypeType(2, "simulink"), new ComponentTypeType(4, "system") };

    private final int type;
    private final String stringValue;

    private ComponentTypeType(int type, String value) {
        this.type = type;
        this.stringValue = value;
    }

    /** The numeric code of the kind: 0 library, 1 interface, 2 simulink, 4 system. */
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
            // Matching is exact and case-sensitive. Null or "Library" matches nothing and throws.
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
