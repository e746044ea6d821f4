/*
 * Recognizes single tokens from an antlr token stream with an LL(1) parser whose token types come
 * from VHDLTokensTokenTypes. Every constructor installs _tokenNames, so error messages print token
 * names rather than numbers. imaginaryTokenDefinitions accepts any one token of types 4 to 70, and
 * file accepts only IN. On a mismatch, both rules report the error, drop the bad token and then
 * discard input up to the end, because _tokenSet_0 holds only EOF. Neither rule returns or builds
 * anything; they only consume tokens.
 */
package com.torrazo.etc.vhdl;

import antlr.NoViableAltException;
import antlr.ParserSharedInputState;
import antlr.RecognitionException;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.collections.impl.BitSet;

/**
 * LLkParser supplies LA, LT, match, consume, reportError and consumeUntil, which the rules below
 * call.
 */
public class VHDLTokens extends antlr.LLkParser       implements VHDLTokensTokenTypes
 {

/**
 * k is the lookahead depth. The public constructors pass 1, which is enough because each rule
 * decides on LA(1) alone.
 */
protected VHDLTokens(TokenBuffer tokenBuf, int k) {
  super(tokenBuf,k);
  tokenNames = _tokenNames;
}

public VHDLTokens(TokenBuffer tokenBuf) {
  this(tokenBuf,1);
}

protected VHDLTokens(TokenStream lexer, int k) {
  super(lexer,k);
  tokenNames = _tokenNames;
}

public VHDLTokens(TokenStream lexer) {
  this(lexer,1);
}

/**
 * Reads tokens through an input state shared with other parsers, with lookahead fixed at 1.
 */
public VHDLTokens(ParserSharedInputState state) {
  super(state,1);
  tokenNames = _tokenNames;
}

	/**
	 * Switches on the next token type, and each case matches and consumes exactly that token.
	 * Every type from FILE (4) through CHOICE (70) is accepted, while EOF (1) and
	 * NULL_TREE_LOOKAHEAD (3) have no case and fall to the default.
	 */
	public final void imaginaryTokenDefinitions() throws RecognitionException, TokenStreamException {
		
		try {      // for error handling
			switch ( LA(1)) {
			case FILE:
			{
				match(FILE);
				break;
			}
			case DU:
			{
				match(DU);
				break;
			}
			case LIBRARY:
			{
				match(LIBRARY);
				break;
			}
			case USE:
			{
				match(USE);
				break;
			}
			case ENTITY_DECL:
			{
				match(ENTITY_DECL);
				break;
			}
			case GENERIC_CLAUSE:
			{
				match(GENERIC_CLAUSE);
				break;
			}
			case PORT_CLAUSE:
			{
				match(PORT_CLAUSE);
				break;
			}
			case INTERFACE_SIGNAL:
			{
				match(INTERFACE_SIGNAL);
				break;
			}
			case INTERFACE_CONSTANT:
			{
				match(INTERFACE_CONSTANT);
				break;
			}
			case SUBTYPE:
			{
				match(SUBTYPE);
				break;
			}
			case ARCHITECTURE_DECL:
			{
				match(ARCHITECTURE_DECL);
				break;
			}
			case COMPONENT_DECL:
			{
				match(COMPONENT_DECL);
				break;
			}
			case SIGNAL_DECL:
			{
				match(SIGNAL_DECL);
				break;
			}
			case ARCHITECTURE_STMTS:
			{
				match(ARCHITECTURE_STMTS);
				break;
			}
			case COMPONENT_INST:
			{
				match(COMPONENT_INST);
				break;
			}
			case SIGNAL_ASSIGN:
			{
				match(SIGNAL_ASSIGN);
				break;
			}
			case PROCESS_BLOCK:
			{
				match(PROCESS_BLOCK);
				break;
			}
			case SEQUENTIAL_LIST:
			{
				match(SEQUENTIAL_LIST);
				break;
			}
			case IF_STMT:
			{
				match(IF_STMT);
				break;
			}
			case CASE_STMT:
			{
				match(CASE_STMT);
				break;
			}
			case GENERIC_MAP:
			{
				match(GENERIC_MAP);
				break;
			}
			case PORT_MAP:
			{
				match(PORT_MAP);
				break;
			}
			case CONFIG_DECL:
			{
				match(CONFIG_DECL);
				break;
			}
			case PACKAGE_DECL:
			{
				match(PACKAGE_DECL);
				break;
			}
			case ARCHITECTURE_BODY:
			{
				match(ARCHITECTURE_BODY);
				break;
			}
			case PACKAGE_BODY:
			{
				match(PACKAGE_BODY);
				break;
			}
			case IN:
			{
				match(IN);
				break;
			}
			case OUT:
			{
				match(OUT);
				break;
			}
			case INOUT:
			{
				match(INOUT);
				break;
			}
			case BUFFER:
			{
				match(BUFFER);
				break;
			}
			case LINKAGE:
			{
				match(LINKAGE);
				break;
			}
			case ID:
			{
				match(ID);
				break;
			}
			case INT:
			{
				match(INT);
				break;
			}
			case AND:
			{
				match(AND);
				break;
			}
			case OR:
			{
				match(OR);
				break;
			}
			case XOR:
			{
				match(XOR);
				break;
			}
			case XNOR:
			{
				match(XNOR);
				break;
			}
			case SRL:
			{
				match(SRL);
				break;
			}
			case SRA:
			{
				match(SRA);
				break;
			}
			case SLL:
			{
				match(SLL);
				break;
			}
			case SLA:
			{
				match(SLA);
				break;
			}
			case ROR:
			{
				match(ROR);
				break;
			}
			case ROL:
			{
				match(ROL);
				break;
			}
			case JOIN:
			{
				match(JOIN);
				break;
			}
			case NAND:
			{
				match(NAND);
				break;
			}
			case NOR:
			{
				match(NOR);
				break;
			}
			case PLUS:
			{
				match(PLUS);
				break;
			}
			case MINUS:
			{
				match(MINUS);
				break;
			}
			case MULT:
			{
				match(MULT);
				break;
			}
			case DIV:
			{
				match(DIV);
				break;
			}
			case MOD:
			{
				match(MOD);
				break;
			}
			case REM:
			{
				match(REM);
				break;
			}
			case NEGATE:
			{
				match(NEGATE);
				break;
			}
			case POW:
			{
				match(POW);
				break;
			}
			case EQ:
			{
				match(EQ);
				break;
			}
			case NEQ:
			{
				match(NEQ);
				break;
			}
			case LT:
			{
				match(LT);
				break;
			}
			case LTE:
			{
				match(LTE);
				break;
			}
			case GT:
			{
				match(GT);
				break;
			}
			case GTE:
			{
				match(GTE);
				break;
			}
			case ABS:
			{
				match(ABS);
				break;
			}
			case NOT:
			{
				match(NOT);
				break;
			}
			case AGGREGATE:
			{
				match(AGGREGATE);
				break;
			}
			case OTHERS:
			{
				match(OTHERS);
				break;
			}
			case ASSOCIATION:
			{
				match(ASSOCIATION);
				break;
			}
			case SLICE:
			{
				match(SLICE);
				break;
			}
			case CHOICE:
			{
				match(CHOICE);
				break;
			}
			default:
			{
				// Any other type raises NoViableAltException with the offending token and the file
				// name. The catch below handles it instead of letting it reach the caller.
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			// The offending token is consumed first. Then consumeUntil discards tokens until the
			// next one is in _tokenSet_0, which means until end of input.
			consume();
			consumeUntil(_tokenSet_0);
		}
	}
	
	/**
	 * Accepts exactly one IN token (type 30). Any other token is reported and goes through the
	 * same recovery, which skips the rest of the input.
	 */
	public final void file() throws RecognitionException, TokenStreamException {
		
		try {      // for error handling
			match(IN);
		}
		catch (RecognitionException ex) {
			reportError(ex);
			consume();
			consumeUntil(_tokenSet_0);
		}
	}
	
	
	/**
	 * Token names indexed by type number, so _tokenNames[30] is "IN". Indexes 0 and 2 have no
	 * constant and hold placeholders, and the order must follow VHDLTokensTokenTypes.
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"FILE",
		"DU",
		"LIBRARY",
		"USE",
		"ENTITY_DECL",
		"GENERIC_CLAUSE",
		"PORT_CLAUSE",
		"INTERFACE_SIGNAL",
		"INTERFACE_CONSTANT",
		"SUBTYPE",
		"ARCHITECTURE_DECL",
		"COMPONENT_DECL",
		"SIGNAL_DECL",
		"ARCHITECTURE_STMTS",
		"COMPONENT_INST",
		"SIGNAL_ASSIGN",
		"PROCESS_BLOCK",
		"SEQUENTIAL_LIST",
		"IF_STMT",
		"CASE_STMT",
		"GENERIC_MAP",
		"PORT_MAP",
		"CONFIG_DECL",
		"PACKAGE_DECL",
		"ARCHITECTURE_BODY",
		"PACKAGE_BODY",
		"IN",
		"OUT",
		"INOUT",
		"BUFFER",
		"LINKAGE",
		"ID",
		"INT",
		"AND",
		"OR",
		"XOR",
		"XNOR",
		"SRL",
		"SRA",
		"SLL",
		"SLA",
		"ROR",
		"ROL",
		"JOIN",
		"NAND",
		"NOR",
		"PLUS",
		"MINUS",
		"MULT",
		"DIV",
		"MOD",
		"REM",
		"NEGATE",
		"POW",
		"EQ",
		"NEQ",
		"LT",
		"LTE",
		"GT",
		"GTE",
		"ABS",
		"NOT",
		"AGGREGATE",
		"OTHERS",
		"ASSOCIATION",
		"SLICE",
		"CHOICE"
	};
	
	/**
	 * Builds the recovery set as bits over token types. The first word, 2, sets only bit 1, which
	 * is the EOF type. The second word is empty, so recovery stops only at end of input.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = { 2L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	
}
