package com.torrazo.etc.cusp.cdfg.xml.types;

import java.io.Serializable;

//------------------------------------------------------------------------------
public enum ACdfgOpKind implements Serializable {

    //------------------------------------------------------------------
    // Members:
    //------------------------------------------------------------------

     LOAD("LOAD")
    ,UNDEF("UNDEF")
    ,START("START")
    ,LIVE("LIVE")
    ,END("END")
    ,BARRIER0("BARRIER0")
    ,BARRIER1("BARRIER1")
    ,WIRE("WIRE")
    ,VALUE("VALUE")
    ,READ("READ")
    ,MODULOBARRIER("MODULOBARRIER")
    ,FUNC_CALL("FUNC_CALL")
    ,PHI("PHI")
    ,CONTROL("CONTROL");

    //------------------------------------------------------------------
    // Methods:
    //------------------------------------------------------------------

    /** Constructor taking the string value of the enumeration
      * @param value canonical string
     **/
    ACdfgOpKind(final java.lang.String value)  {
        // Every string here equals its constant's name; fromValue needs them to stay distinct or
        // later duplicates become unreachable.
        this.value = value;
    }

    /**
     * Converts a string value into an instance of this enumeration.
     * @param valueStr String to convert into an enumeration value
     * @return the enumeration instance
     * @throws IllegalArgumentException if no value matches the provided string
    **/
    public static com.torrazo.etc.cusp.cdfg.xml.types.ACdfgOpKind fromValue(final String valueStr) {
        // The search runs in declaration order and is exact and case sensitive; a null or unknown
        // string falls through to the exception below.
        for (com.torrazo.etc.cusp.cdfg.xml.types.ACdfgOpKind e : com.torrazo.etc.cusp.cdfg.xml.types.ACdfgOpKind.values()) {
            if (e.value.equals(valueStr)) { return e; }
        }
        // Only the rejected string goes into the message, so the log does not say the failing
        // value was an operation kind.
        throw new IllegalArgumentException(valueStr);
    }

    /**
     * setValue - does nothing, enumeration values cannot be modified
     * @param newValue newValue
    **/
    public void setValue(final java.lang.String newValue) {
    }

    /**
     * Prints this instance as a string
     * @return value in string form
    **/
    public java.lang.String toString() {
        // toString yields the stored string, so fromValue(k.toString()) returns k for every
        // constant, and XML written from toString reads back unchanged.
        return value;
    }

    /**
     * value
     * @return the value
     */
    public java.lang.String value() { return value; }

    //------------------------------------------------------------------
    // Attributes:
    //------------------------------------------------------------------
    /* string representation of the enumeration constant */
    private final java.lang.String value;
}
