/*
 * Declares integer codes for VHDL token and tree-node kinds, from EOF through CHOICE, as interface
 * constants that a class can use by implementing the interface. The numbers match those in
 * VHDLTokensTokenTypes entry for entry.
 */
package com.torrazo.etc.vhdl;

public interface VHDLGrammarTokenTypes {
	int EOF = 1;
	/**
	 * Codes 0 and 2 are not assigned here, so this constant starts at 3.
	 */
	int NULL_TREE_LOOKAHEAD = 3;
	/**
	 * From here to CHOICE the codes rise by one with no gaps, ending at 73.
	 */
	int FILE = 4;
	int DU = 5;
	int RAW_TEXT = 6;
	int LIBRARY = 7;
	int USE = 8;
	int ENTITY_DECL = 9;
	int GENERIC_CLAUSE = 10;
	int PORT_CLAUSE = 11;
	int COMMENT_CLAUSE = 12;
	int INTERFACE_SIGNAL = 13;
	int INTERFACE_CONSTANT = 14;
	int SUBTYPE = 15;
	int ARCHITECTURE_DECL = 16;
	int COMPONENT_DECL = 17;
	int SIGNAL_DECL = 18;
	int ARCHITECTURE_STMTS = 19;
	int COMPONENT_INST = 20;
	int SIGNAL_ASSIGN = 21;
	int PROCESS_BLOCK = 22;
	int SEQUENTIAL_LIST = 23;
	int GENERATE_CHECK_STMT = 24;
	int IF_STMT = 25;
	int CASE_STMT = 26;
	int GENERIC_MAP = 27;
	int PORT_MAP = 28;
	int CONFIG_DECL = 29;
	int PACKAGE_DECL = 30;
	int ARCHITECTURE_BODY = 31;
	int PACKAGE_BODY = 32;
	int IN = 33;
	int OUT = 34;
	int INOUT = 35;
	int BUFFER = 36;
	int LINKAGE = 37;
	int ID = 38;
	int INT = 39;
	int AND = 40;
	int OR = 41;
	int XOR = 42;
	int XNOR = 43;
	int SRL = 44;
	int SRA = 45;
	int SLL = 46;
	int SLA = 47;
	int ROR = 48;
	int ROL = 49;
	int JOIN = 50;
	int NAND = 51;
	int NOR = 52;
	int PLUS = 53;
	int MINUS = 54;
	int MULT = 55;
	int DIV = 56;
	int MOD = 57;
	int REM = 58;
	int NEGATE = 59;
	int POW = 60;
	int EQ = 61;
	int NEQ = 62;
	int LT = 63;
	int LTE = 64;
	int GT = 65;
	int GTE = 66;
	int ABS = 67;
	int NOT = 68;
	int AGGREGATE = 69;
	int OTHERS = 70;
	int ASSOCIATION = 71;
	int SLICE = 72;
	int CHOICE = 73;
}
