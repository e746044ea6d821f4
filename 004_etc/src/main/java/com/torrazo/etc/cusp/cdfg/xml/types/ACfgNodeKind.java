package com.torrazo.etc.cusp.cdfg.xml.types;

import java.io.Serializable;

//------------------------------------------------------------------------------
public enum ACfgNodeKind implements Serializable {

    //------------------------------------------------------------------
    // Members:
    //------------------------------------------------------------------

     FORINI("FORINI")
    ,FORCOND("FORCOND")
    ,FORACTION("FORACTION")
    ,FORBODY("FORBODY")
    ,THREADBODY("THREADBODY")
    ,UNDEF("UNDEF")
    ,WHILECOND("WHILECOND")
    ,WHILEBODY("WHILEBODY")
    ,DOWHILECOND("DOWHILECOND")
    ,DOWHILEBODY("DOWHILEBODY")
    ,MODULO_LOOP("MODULO_LOOP")
    ,RETURN("RETURN")
    ,SWITCHSPARSE("SWITCHSPARSE")
    ,SWITCHDENSE("SWITCHDENSE")
    ,HALT("HALT");

    //------------------------------------------------------------------
    // Methods:
    //------------------------------------------------------------------

    /** Constructor taking the string value of the enumeration
      * @param value canonical string
     **/
    ACfgNodeKind(final java.lang.String value)  {
        // Each string matches its constant's name; the strings must stay unique for fromValue to
        // reach every constant.
        this.value = value;
    }

    /**
     * Converts a string value into an instance of this enumeration.
     * @param valueStr String to convert into an enumeration value
     * @return the enumeration instance
     * @throws IllegalArgumentException if no value matches the provided string
    **/
    public static com.torrazo.etc.cusp.cdfg.xml.types.ACfgNodeKind fromValue(final String valueStr) {
        // The lookup walks values() in declaration order with an exact, case sensitive match; null
        // or unknown input reaches the throw below.
        for (com.torrazo.etc.cusp.cdfg.xml.types.ACfgNodeKind e : com.torrazo.etc.cusp.cdfg.xml.types.ACfgNodeKind.values()) {
            if (e.value.equals(valueStr)) { return e; }
        }
        // The message holds just the bad string, so "WHILE" reports as "WHILE" without naming the
        // node kind enumeration.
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
        // toString and fromValue use the same stored string, so converting a constant to text and
        // back returns the same constant.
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
