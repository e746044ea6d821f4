package com.torrazo.etc.cusp.edg;

/**
 * One named constant of an EnumType; the name is unqualified.
 */
public class EnumConstant {
    private String name;
    /**
     * A long, so enumerators up to 64 bits fit, negative ones included.
     */
    private long value;

    EnumConstant(String name, long value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public long getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Prints as in a declaration, e.g. "RED = 0".
        return name + " = " + value;
    }
}
