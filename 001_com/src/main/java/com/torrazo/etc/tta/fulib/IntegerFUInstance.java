package com.torrazo.etc.tta.fulib;

/**
 * An immediate integer value.
 *
 * Stationary immediate value for performing operations with a constant integer value.
 *
 */
public class IntegerFUInstance extends AltImmedInstance {
    
    /**
     * Type name used for this kind of unit; the behaviour comes from AltImmedInstance.
     */
    public static final String INTEGER = "integer";
    
    
    public IntegerFUInstance() {
        setTypeName(INTEGER);
        setFunctionalDescription("Integer immediate field");
    }
}
