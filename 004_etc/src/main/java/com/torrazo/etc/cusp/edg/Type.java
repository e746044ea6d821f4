package com.torrazo.etc.cusp.edg;

/**
 * <p>This class is the base class that represents a type. In order to determine
 * the class object type, use "instanceof".</p>
 * 
 * <ul>
 * <li>SimpleType: represents built-in types (int, float, etc.).</li>
 * <li>TyperefType: represents a qualified reference to another type.</li>
 * </ul>
 * 
 */
public class Type extends ParseObject {
    /**
     * Protected so a bare Type is built only through a subclass.
     */
    protected Type(int seq, int column) {
        super(seq, column);
    }

    /**
     * Returns the declaration of a variable or function with this type,
     * formed by appending the given name to the type.
     */
    public String toString(String name) {
        // The name is appended with no space; subclasses that print a trailing space or pointer
        // symbol supply the separator.
        return toString() + name;
    }
}
