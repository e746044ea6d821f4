/*
 * Defines an ANTLR LL(k) parser over the token types of VHDLTokensTokenTypes. Each constructor
 * sets up the token source and installs _tokenNames, so ANTLR's error messages show names rather
 * than numbers. It has two rules: imaginaryTokenDefinitions accepts one token of any defined type
 * from FILE to CHOICE, and file accepts a single IN token. On a mismatch, both rules report the
 * error, skip the bad token, then skip ahead to a token in _tokenSet_0 before returning, so the
 * caller can keep parsing.
 */
package com.torrazo.etc.vhdl;

import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.ParserSharedInputState;
import antlr.RecognitionException;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.collections.impl.BitSet;

public class VHDLTokens
 extends
    LLkParser
    implements
    VHDLTokensTokenTypes
{
    /**
     * Lookahead depth k is passed on to LLkParser; the public constructors fix it at 1, which is
     * enough for these single-token rules.
     */
    protected VHDLTokens(TokenBuffer tokenBuf, int k)
    {
        super(tokenBuf, k);
        // Every constructor sets this because the parser's error reports look up this array by
        // token type.
        tokenNames = _tokenNames;
    }

    public VHDLTokens(TokenBuffer tokenBuf)
    {
        this(tokenBuf, 1);
    }

    protected VHDLTokens(TokenStream lexer, int k)
    {
        super(lexer, k);
        tokenNames = _tokenNames;
    }

    public VHDLTokens(TokenStream lexer)
    {
        this(lexer, 1);
    }

    public VHDLTokens(ParserSharedInputState state)
    {
        super(state, 1);
        tokenNames = _tokenNames;
    }

    /**
     * Matches exactly one token whose type is one of the codes FILE through CHOICE, then returns;
     * it does not loop. EOF and NULL_TREE_LOOKAHEAD have no case, so either one falls to the
     * default and raises NoViableAltException.
     */
    public final void imaginaryTokenDefinitions()
                                     throws RecognitionException,
                                     TokenStreamException
    {
        try {      // for error handling
            // LA(1) gives the type of the next token without consuming it; the matching case then
            // consumes it.
            switch (LA(1)) {
                case FILE: match(FILE); break;
                case DU: match(DU); break;
                case RAW_TEXT: match(RAW_TEXT); break;
                case LIBRARY: match(LIBRARY); break;
                case USE: match(USE); break;
                case ENTITY_DECL: match(ENTITY_DECL); break;
                case GENERIC_CLAUSE: match(GENERIC_CLAUSE); break;
                case PORT_CLAUSE: match(PORT_CLAUSE); break;
                case COMMENT_CLAUSE: match(COMMENT_CLAUSE); break;
                case INTERFACE_SIGNAL: match(INTERFACE_SIGNAL); break;
                case INTERFACE_CONSTANT: match(INTERFACE_CONSTANT); break;
                case SUBTYPE: match(SUBTYPE); break;
                case ARCHITECTURE_DECL: match(ARCHITECTURE_DECL); break;
                case COMPONENT_DECL: match(COMPONENT_DECL); break;
                case SIGNAL_DECL: match(SIGNAL_DECL); break;
                case ARCHITECTURE_STMTS: match(ARCHITECTURE_STMTS); break;
                case COMPONENT_INST: match(COMPONENT_INST); break;
                case SIGNAL_ASSIGN: match(SIGNAL_ASSIGN); break;
                case PROCESS_BLOCK: match(PROCESS_BLOCK); break;
                case SEQUENTIAL_LIST: match(SEQUENTIAL_LIST); break;
                case GENERATE_CHECK_STMT: match(GENERATE_CHECK_STMT); break;
                case IF_STMT: match(IF_STMT); break;
                case CASE_STMT: match(CASE_STMT); break;
                case GENERIC_MAP: match(GENERIC_MAP); break;
                case PORT_MAP: match(PORT_MAP); break;
                case CONFIG_DECL: match(CONFIG_DECL); break;
                case PACKAGE_DECL: match(PACKAGE_DECL); break;
                case ARCHITECTURE_BODY: match(ARCHITECTURE_BODY); break;
                case PACKAGE_BODY: match(PACKAGE_BODY); break;
                case IN: match(IN); break;
                case OUT: match(OUT); break;
                case INOUT: match(INOUT); break;
                case BUFFER: match(BUFFER); break;
                case LINKAGE: match(LINKAGE); break;
                case ID: match(ID); break;
                case INT: match(INT); break;
                case AND: match(AND); break;
                case OR: match(OR); break;
                case XOR: match(XOR); break;
                case XNOR: match(XNOR); break;
                case SRL: match(SRL); break;
                case SRA: match(SRA); break;
                case SLL: match(SLL); break;
                case SLA: match(SLA); break;
                case ROR: match(ROR); break;
                case ROL: match(ROL); break;
                case JOIN: match(JOIN); break;
                case NAND: match(NAND); break;
                case NOR: match(NOR); break;
                case PLUS: match(PLUS); break;
                case MINUS: match(MINUS); break;
                case MULT: match(MULT); break;
                case DIV: match(DIV); break;
                case MOD: match(MOD); break;
                case REM: match(REM); break;
                case NEGATE: match(NEGATE); break;
                case POW: match(POW); break;
                case EQ: match(EQ); break;
                case NEQ: match(NEQ); break;
                case LT: match(LT); break;
                case LTE: match(LTE); break;
                case GT: match(GT); break;
                case GTE: match(GTE); break;
                case ABS: match(ABS); break;
                case NOT: match(NOT); break;
                case AGGREGATE: match(AGGREGATE); break;
                case OTHERS: match(OTHERS); break;
                case ASSOCIATION: match(ASSOCIATION); break;
                case SLICE: match(SLICE); break;
                case CHOICE: match(CHOICE); break;
                default:
                    // For example, a next token of type EOF reaches this line, and the catch below
                    // handles the exception.
                    throw new NoViableAltException(LT(1), getFilename());
            }
        }
        catch (RecognitionException ex) {
            // Recognition errors are reported and recovered from here rather than thrown;
            // TokenStreamException is not caught and still reaches the caller.
            reportError(ex);
            // Consuming the offending token first means recovery always moves forward, even if
            // that token is itself in the resync set.
            consume();
            // Skips tokens until the next one belongs to _tokenSet_0, leaving that token
            // unconsumed for the caller.
            consumeUntil(_tokenSet_0);
        }
    }

	/**
	 * Accepts one IN token (type 33) and nothing else; any other next token goes through the same
	 * recovery as above.
	 */
	public final void file()
						throws RecognitionException, TokenStreamException {
		try { // for error handling
			match(IN);
		} catch (RecognitionException ex) {
			reportError(ex);
			consume();
			consumeUntil(_tokenSet_0);
		}
	}
	
    /**
     * Indexed by token type: the placeholders at 0 and 2 fill the unassigned codes, so
     * _tokenNames[1] is EOF and _tokenNames[33] is IN. A new token type needs its name at the
     * matching index here as well as its constant in VHDLTokensTokenTypes.
     */
    public static final String[] _tokenNames = {
        "<0>",
        "EOF",
        "<2>",
        "NULL_TREE_LOOKAHEAD",
        "FILE",
        "DU",
        "RAW_TEXT",
        "LIBRARY",
        "USE",
        "ENTITY_DECL",
        "GENERIC_CLAUSE",
        "PORT_CLAUSE",
        "COMMENT_CLAUSE",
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
        "GENERATE_CHECK_STMT",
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
     * Builds the words of the resync set; in an ANTLR BitSet each long holds 64 token types, with
     * bit n standing for type n.
     */
    private static final long[] mk_tokenSet_0()
    {
        long[] data = { 2L, 0L };
        return data;
    }

    /**
     * The set that error recovery in both rules skips forward to.
     */
    public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());

}
