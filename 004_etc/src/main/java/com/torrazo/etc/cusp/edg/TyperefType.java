package com.torrazo.etc.cusp.edg;

/**
 * <p>Represents a reference to another type, with optional qualifiers.</p>
 *
 */
public class TyperefType extends Type {
    /** Set if this type is constant. */
    public static final int IS_CONST = 1;
    /** Set if this type is volatile. */
    public static final int IS_VOLATILE = 2;
    /** Set if this type has the restrict qualifier. */
    public static final int IS_RESTRICT = 4;
    
    private Type pointed;
    private int qual;

    TyperefType(int seq, int column, Type pointed, int qual) {
        super(seq, column);
        this.pointed = pointed;
        this.qual = qual;
    }

    @Override
    public String toString() {
        String suffix = "";
        if ((qual & IS_CONST) != 0)
            suffix += " const";
        if ((qual & IS_VOLATILE) != 0)
            suffix += " volatile";
        if ((qual & IS_RESTRICT) != 0)
            suffix += " restrict";
        // Qualifiers always follow the referenced type in const, volatile, restrict order, so 5 on
        // int prints "int const restrict".
        return pointed.toString() + suffix;
    }

    /**
     * Returns the type which this type refers to.
     */
    public Type getPointed() {
        return pointed;
    }

    /**
     * Returns true if this type is a constant.
     */
    public boolean isConst() {
        return (qual & IS_CONST) != 0;
    }

    /**
     * Returns true if this type is a volatile, false otherwise.
     */
    public boolean isVolatile() {
        return (qual & IS_VOLATILE) != 0;
    }

    /**
     * Returns true if this type has the restrict qualifier.
     */
    public boolean isRestrict() {
        return (qual & IS_RESTRICT) != 0;
    }
}
