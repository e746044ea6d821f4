package com.torrazo.entityinterfaces;

/**
 * Kind of a file produced through IGenerateCallbacks.getOutputStream or registered for scripts
 * (also the language argument of triggerChildInstantiation and writeInlineHDL).
 */
public enum FileType {
    /** Plain VHDL source (.vhd). */
    VHDL,
    /** Plain Verilog source (.v). */
    VERILOG,
    /** VHDL to be written encrypted. */
    VHDL_ENCRYPT,
    /** Verilog to be written encrypted. */
    VERILOG_ENCRYPT,
    /** Intel-hex memory initialisation file. */
    HEX,
    /** Memory initialisation file. */
    MIF,
    /** OpenCore Plus file. */
    OCP,
    /** Anything else (reports, donated files). */
    OTHER
}
