package com.torrazo.etc.cusp.cdfg.xml.types;

import java.io.Serializable;

//------------------------------------------------------------------------------
public enum ACfgEdgeKind implements Serializable {

    //------------------------------------------------------------------
    // Members:
    //------------------------------------------------------------------

     CTRLTRUE("CTRLTRUE")
    ,CTRLFALSE("CTRLFALSE")
    ,CTRLSWITCH("CTRLSWITCH")
    ,ALWAYS("ALWAYS")
    ,CALL("CALL")
    ,RETURN("RETURN")
    ,AFTERCALL("AFTERCALL")
    ,UNDEF("UNDEF");

    //------------------------------------------------------------------
    // Methods:
    //------------------------------------------------------------------

    /** Constructor taking the string value of the enumeration
      * @param value canonical string
     **/
    ACfgEdgeKind(final java.lang.String value)  {
        // The strings equal the constant names; renaming a constant without its string would still
        // parse old XML, changing the string would not.
        this.value = value;
    }

    /**
     * Converts a string value into an instance of this enumeration.
     * @param valueStr String to convert into an enumeration value
     * @return the enumeration instance
     * @throws IllegalArgumentException if no value matches the provided string
    **/
    public static com.torrazo.etc.cusp.cdfg.xml.types.ACfgEdgeKind fromValue(final String valueStr) {
        // The comparison is exact and case sensitive, so surrounding whitespace in the XML value
        // makes the lookup fail; null never matches.
        for (com.torrazo.etc.cusp.cdfg.xml.types.ACfgEdgeKind e : com.torrazo.etc.cusp.cdfg.xml.types.ACfgEdgeKind.values()) {
            if (e.value.equals(valueStr)) { return e; }
        }
        // The message carries only the unmatched string, not the enumeration name, so context must
        // come from the caller.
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
        // Returning the stored string makes toString the inverse of fromValue for every constant
        // here.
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
