/*
 * Gives each VHDL grammar token name a fixed integer type. It has the same names and numbers as
 * VHDLGrammarTokenTypes and VHDLTokensTokenTypes, so a number means the same token under any of
 * them. The value of each constant is its index in VHDLTokens._tokenNames. Keep all of them in
 * step when a type is added or renumbered, or the names printed for tokens will be wrong.
 */
package com.torrazo.etc.vhdl;

public interface VHDLGrammar_TestTokenTypes {
	/**
	 * The antlr runtime reserves 1 for end of input. The number 2 is skipped, which leaves a
	 * placeholder name at that index of _tokenNames.
	 */
	public final static int EOF = 1;
	public final static int NULL_TREE_LOOKAHEAD = 3;
	/**
	 * The types below this line count up by one from 4 to 70 with no gaps, and their order matches
	 * the order of the name table.
	 */
	public final static int FILE = 4;
	public final static int DU = 5;
	public final static int LIBRARY = 6;
	public final static int USE = 7;
	public final static int ENTITY_DECL = 8;
	public final static int GENERIC_CLAUSE = 9;
	public final static int PORT_CLAUSE = 10;
	public final static int INTERFACE_SIGNAL = 11;
	public final static int INTERFACE_CONSTANT = 12;
	public final static int SUBTYPE = 13;
	public final static int ARCHITECTURE_DECL = 14;
	public final static int COMPONENT_DECL = 15;
	public final static int SIGNAL_DECL = 16;
	public final static int ARCHITECTURE_STMTS = 17;
	public final static int COMPONENT_INST = 18;
	public final static int SIGNAL_ASSIGN = 19;
	public final static int PROCESS_BLOCK = 20;
	public final static int SEQUENTIAL_LIST = 21;
	public final static int IF_STMT = 22;
	public final static int CASE_STMT = 23;
	public final static int GENERIC_MAP = 24;
	public final static int PORT_MAP = 25;
	public final static int CONFIG_DECL = 26;
	public final static int PACKAGE_DECL = 27;
	public final static int ARCHITECTURE_BODY = 28;
	public final static int PACKAGE_BODY = 29;
	/**
	 * IN, OUT, INOUT, BUFFER and LINKAGE, types 30 to 34, are the port modes.
	 */
	public final static int IN = 30;
	public final static int OUT = 31;
	public final static int INOUT = 32;
	public final static int BUFFER = 33;
	public final static int LINKAGE = 34;
	public final static int ID = 35;
	public final static int INT = 36;
	/**
	 * Operators run from AND at 37 to POW at 57, then the relational operators from EQ at 58 to
	 * GTE at 63.
	 */
	public final static int AND = 37;
	public final static int OR = 38;
	public final static int XOR = 39;
	public final static int XNOR = 40;
	public final static int SRL = 41;
	public final static int SRA = 42;
	public final static int SLL = 43;
	public final static int SLA = 44;
	public final static int ROR = 45;
	public final static int ROL = 46;
	public final static int JOIN = 47;
	public final static int NAND = 48;
	public final static int NOR = 49;
	public final static int PLUS = 50;
	public final static int MINUS = 51;
	public final static int MULT = 52;
	public final static int DIV = 53;
	public final static int MOD = 54;
	public final static int REM = 55;
	public final static int NEGATE = 56;
	public final static int POW = 57;
	public final static int EQ = 58;
	public final static int NEQ = 59;
	public final static int LT = 60;
	public final static int LTE = 61;
	public final static int GT = 62;
	public final static int GTE = 63;
	public final static int ABS = 64;
	public final static int NOT = 65;
	public final static int AGGREGATE = 66;
	public final static int OTHERS = 67;
	public final static int ASSOCIATION = 68;
	public final static int SLICE = 69;
	public final static int CHOICE = 70;
}
