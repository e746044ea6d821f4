package com.torrazo.etc.cusp.cdfg.xml.types;

import java.io.Serializable;

//------------------------------------------------------------------------------
public enum ACdfgEdgeKind implements Serializable {

    //------------------------------------------------------------------
    // Members:
    //------------------------------------------------------------------

     TDATA("TDATA")
    ,RAW("RAW")
    ,WAW("WAW")
    ,WAR("WAR")
    ,SEQ("SEQ")
    ,UNDEF("UNDEF")
    ,LOOP_CARRIED("LOOP_CARRIED")
    ,MEM("MEM")
    ,FU_NUMBER("FU_NUMBER")
    ,TCOND("TCOND")
    ,DFA_HELPER("DFA_HELPER");

    //------------------------------------------------------------------
    // Methods:
    //------------------------------------------------------------------

    /** Constructor taking the string value of the enumeration
      * @param value canonical string
     **/
    ACdfgEdgeKind(final java.lang.String value)  {
        // Each constant's string equals its Java name, and fromValue depends on these strings
        // staying unique.
        this.value = value;
    }

    /**
     * Converts a string value into an instance of this enumeration.
     * @param valueStr String to convert into an enumeration value
     * @return the enumeration instance
     * @throws IllegalArgumentException if no value matches the provided string
    **/
    public static com.torrazo.etc.cusp.cdfg.xml.types.ACdfgEdgeKind fromValue(final String valueStr) {
        // The match is exact and case sensitive, so "tdata" or " TDATA" is rejected; a null
        // argument never matches and also ends in the exception below.
        for (com.torrazo.etc.cusp.cdfg.xml.types.ACdfgEdgeKind e : com.torrazo.etc.cusp.cdfg.xml.types.ACdfgEdgeKind.values()) {
            if (e.value.equals(valueStr)) { return e; }
        }
        // The message is only the rejected string, so a caller sees which XML value failed but not
        // which enumeration it was meant for.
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
        // Returning the stored string keeps toString, value() and fromValue in step, so
        // fromValue(k.toString()) gives back k for every constant.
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
