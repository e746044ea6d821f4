/*
 * Declares the integer token types that VHDLTokens matches against and inherits by implementing
 * this interface. Each constant's value is also its index in VHDLTokens._tokenNames, so a value
 * changed here must be changed there too. The values equal those of VHDLGrammarTokenTypes entry
 * for entry.
 */
package com.torrazo.etc.vhdl;

public
interface VHDLTokensTokenTypes
{
    /**
     * Value 1 marks end of input; VHDLTokens has no case for it, so imaginaryTokenDefinitions
     * rejects it.
     */
    public final static int EOF = 1;
    /**
     * Code 2 is skipped, and the name array holds a placeholder at that index; no rule in
     * VHDLTokens matches this type.
     */
    public final static int NULL_TREE_LOOKAHEAD = 3;
    /**
     * From FILE to CHOICE the codes run from 4 to 73 without gaps, and imaginaryTokenDefinitions
     * accepts each of these 70 types.
     */
    public final static int FILE = 4;
    public final static int DU = 5;
    public final static int RAW_TEXT = 6;
    public final static int LIBRARY = 7;
    public final static int USE = 8;
    public final static int ENTITY_DECL = 9;
    public final static int GENERIC_CLAUSE = 10;
    public final static int PORT_CLAUSE = 11;
    public final static int COMMENT_CLAUSE = 12;
    public final static int INTERFACE_SIGNAL = 13;
    public final static int INTERFACE_CONSTANT = 14;
    public final static int SUBTYPE = 15;
    public final static int ARCHITECTURE_DECL = 16;
    public final static int COMPONENT_DECL = 17;
    public final static int SIGNAL_DECL = 18;
    public final static int ARCHITECTURE_STMTS = 19;
    public final static int COMPONENT_INST = 20;
    public final static int SIGNAL_ASSIGN = 21;
    public final static int PROCESS_BLOCK = 22;
    public final static int SEQUENTIAL_LIST = 23;
    public final static int GENERATE_CHECK_STMT = 24;
    public final static int IF_STMT = 25;
    public final static int CASE_STMT = 26;
    public final static int GENERIC_MAP = 27;
    public final static int PORT_MAP = 28;
    public final static int CONFIG_DECL = 29;
    public final static int PACKAGE_DECL = 30;
    public final static int ARCHITECTURE_BODY = 31;
    public final static int PACKAGE_BODY = 32;
    /**
     * IN is the only type that the file rule of VHDLTokens accepts.
     */
    public final static int IN = 33;
    public final static int OUT = 34;
    public final static int INOUT = 35;
    public final static int BUFFER = 36;
    public final static int LINKAGE = 37;
    public final static int ID = 38;
    public final static int INT = 39;
    public final static int AND = 40;
    public final static int OR = 41;
    public final static int XOR = 42;
    public final static int XNOR = 43;
    public final static int SRL = 44;
    public final static int SRA = 45;
    public final static int SLL = 46;
    public final static int SLA = 47;
    public final static int ROR = 48;
    public final static int ROL = 49;
    public final static int JOIN = 50;
    public final static int NAND = 51;
    public final static int NOR = 52;
    public final static int PLUS = 53;
    public final static int MINUS = 54;
    public final static int MULT = 55;
    public final static int DIV = 56;
    public final static int MOD = 57;
    public final static int REM = 58;
    public final static int NEGATE = 59;
    public final static int POW = 60;
    public final static int EQ = 61;
    public final static int NEQ = 62;
    public final static int LT = 63;
    public final static int LTE = 64;
    public final static int GT = 65;
    public final static int GTE = 66;
    public final static int ABS = 67;
    public final static int NOT = 68;
    public final static int AGGREGATE = 69;
    public final static int OTHERS = 70;
    public final static int ASSOCIATION = 71;
    public final static int SLICE = 72;
    /**
     * CHOICE, at 73, is the highest code, so the name array ends at index 73.
     */
    public final static int CHOICE = 73;
}
