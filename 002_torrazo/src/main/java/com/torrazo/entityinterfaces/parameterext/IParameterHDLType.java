package com.torrazo.entityinterfaces.parameterext;

/**
 * Parameter extension: the VHDL generic type of the parameter.
 */
public interface IParameterHDLType {

    /** VHDL type of a generic; toString() gives the VHDL type name. */
    enum VHDLGenericType {
        /** VHDL boolean. */
        BOOLEAN(false),
        /** VHDL integer. */
        INTEGER(false),
        /** VHDL natural. */
        NATURAL(false),
        /** VHDL positive. */
        POSITIVE(false),
        /** A single bit. */
        STD_LOGIC(false),
        /** A bit vector. */
        STD_LOGIC_VECTOR(false),
        /** VHDL string. */
        STRING(true);

        /**
         * Set once per constant and only STRING passes true, so only string generics get double
         * quotes. A new type whose values need quotes must pass true here.
         */
        private final boolean quoted;

        VHDLGenericType(boolean quoted) {
            this.quoted = quoted;
        }

        /** Whether a value must be written in double quotes in a generic map. */
        public boolean isQuotedType() {
            return quoted;
        }
    }

    /** VHDL type used for the generic. */
    VHDLGenericType getParameterHDLType();
}
