/*
 * Gives the TTA assembly parser its table of token and node type numbers, from EOF at 1 to Number
 * at 147, to compare against a token's int type. The list matches TTAAsmGrammar_ReaderTokenTypes
 * name for name and number for number, so both must change together, or a token typed through one
 * would be read as another kind through the other.
 */
package com.torrazo.etc.tta.parse;

public interface TTAAsmParserTokenTypes {
	int EOF = 1;
	int NULL_TREE_LOOKAHEAD = 3;
	/**
	 * Each value is written out explicitly, so a new kind needs an unused number; reusing one,
	 * such as 64 for ID, would make two kinds compare equal.
	 */
	int DEFINE_DECL = 4;
	int DEFINE_BASE = 5;
	int DEFINE_GENERIC = 6;
	int DEFINE_SOCKET = 7;
	int DEFINE_EXPORT = 8;
	int DEFINE_CONTEXT = 9;
	int DEFINE_FILE = 10;
	int FU_DECL = 11;
	int FU_NAME = 12;
	int FU_TYPE = 13;
	int PORT = 14;
	int OP_DECL = 15;
	int SOCKET = 16;
	int IMMED_SOCKET = 17;
	int FILE = 18;
	int BASIC_BLOCK = 19;
	int BLOCK_LABEL = 20;
	int OVERLAY = 21;
	int LABEL_REF = 22;
	int DoubleDoubleConst = 23;
	int FloatDoubleConst = 24;
	int LongDoubleConst = 25;
	int IntOctalConst = 26;
	int LongOctalConst = 27;
	int UnsignedOctalConst = 28;
	int IntIntConst = 29;
	int LongIntConst = 30;
	int UnsignedIntConst = 31;
	int IntHexConst = 32;
	int LongHexConst = 33;
	int UnsignedHexConst = 34;
	int DOT = 35;
	int VARARGS = 36;
	int MOV = 37;
	int CMOV = 38;
	int TRANSPORT_DECL = 39;
	int MACHINE_DECL = 40;
	int MD_STAGE = 41;
	int SOCKET_LIST = 42;
	int SHORT_TRACE_FILE = 43;
	int SHORT_TRACE_OP_LINE = 44;
	int SHORT_TRACE_DELTA_LINE = 45;
	int SHORT_TRACE_DELTA = 46;
	int OP_PART = 47;
	int FIELD_DECL = 48;
	int SET = 49;
	int IDLE = 50;
	int COND_DECL = 51;
	int MUX_DECL = 52;
	int DATA_TRIGGER_DECL = 53;
	int START_SUB_DECL = 54;
	int END_SUB_DECL = 55;
	int SUB_PROGRAM = 56;
	int OVERLAY_DECL = 57;
	int TESTBENCH_DECL = 58;
	int TB_FILENAME = 59;
	int TB_ENTITY = 60;
	/**
	 * From 61 on come source-level tokens such as operators, punctuation, identifiers and
	 * keywords, and each compound assignment form, such as PLUS_ASSIGN, gets its own number apart
	 * from ASSIGN.
	 */
	int LOR = 61;
	int EOL = 62;
	int ASSIGN = 63;
	int ID = 64;
	int ASSIGN_VHDL = 65;
	int LPAREN = 66;
	int COMMA = 67;
	int RPAREN = 68;
	int BXOR = 69;
	int LAND = 70;
	int LNOT = 71;
	int MINUS = 72;
	int LITERAL_machine = 73;
	int LITERAL_fu = 74;
	int LITERAL_mux = 75;
	int LITERAL_field = 76;
	int LITERAL_datatrigger = 77;
	int LITERAL_startSub = 78;
	int LITERAL_endSub = 79;
	int LITERAL_overlay = 80;
	int LITERAL_true = 81;
	int LITERAL_false = 82;
	int LCURLY = 83;
	int RCURLY = 84;
	int LITERAL_base = 85;
	int LITERAL_generics = 86;
	int LITERAL_sockets = 87;
	int LITERAL_exports = 88;
	int LITERAL_files = 89;
	int LITERAL_contexts = 90;
	int LITERAL_entity = 91;
	int LITERAL_testbench = 92;
	int MACRO_DEF = 93;
	int COLON = 94;
	int LITERAL_mov = 95;
	int LITERAL_cmov = 96;
	int LITERAL_set = 97;
	int LITERAL_idle = 98;
	int LITERAL_nop = 99;
	int LITERAL_transport = 100;
	int LTE = 101;
	int DEFAULT_VALUE = 102;
	int PERIOD = 103;
	int PLUS = 104;
	int DIV = 105;
	int STAR = 106;
	int CharLiteral = 107;
	int StringLiteral = 108;
	int QUESTION = 109;
	int PTR = 110;
	int LBRACKET = 111;
	int RBRACKET = 112;
	int EQUAL = 113;
	int NOT_EQUAL = 114;
	int LT = 115;
	int GTE = 116;
	int GT = 117;
	int DIV_ASSIGN = 118;
	int PLUS_ASSIGN = 119;
	int INC = 120;
	int MINUS_ASSIGN = 121;
	int DEC = 122;
	int STAR_ASSIGN = 123;
	int MOD = 124;
	int MOD_ASSIGN = 125;
	int RSHIFT = 126;
	int RSHIFT_ASSIGN = 127;
	int LSHIFT = 128;
	int LSHIFT_ASSIGN = 129;
	int BAND = 130;
	int BAND_ASSIGN = 131;
	int BNOT = 132;
	int BOR = 133;
	int BOR_ASSIGN = 134;
	int BXOR_ASSIGN = 135;
	/**
	 * The four comment kinds, 137 to 140, each have their own number, so a comment's style can be
	 * told apart by type alone.
	 */
	int Whitespace = 136;
	int Comment = 137;
	int SL_COMMENT = 138;
	int ASM_SL_COMMENT = 139;
	int CPP_SL = 140;
	int Escape = 141;
	int Digit = 142;
	int LongSuffix = 143;
	int UnsignedSuffix = 144;
	int FloatSuffix = 145;
	int Exponent = 146;
	int Number = 147;
}
