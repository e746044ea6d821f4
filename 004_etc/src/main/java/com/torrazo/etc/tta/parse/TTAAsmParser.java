/*
 * Parses a line-oriented assembly text into an antlr tree whose nodes are TTAAST. Each line is a
 * blank line, a label, a group of move-style operations, a macro line, or a declaration introduced
 * by a minus sign and a keyword such as machine, entity, fu, transport or testbench. Each rule
 * method reads tokens with LA, LT and match, builds its subtree in a local ASTPair, and leaves the
 * result in the shared returnAST field, which the caller must read before its next rule call
 * replaces it. Nodes are retyped to imaginary types such as FU_DECL or SOCKET only when
 * inputState.guessing is zero. Integer expressions are evaluated during parsing with BigInteger,
 * and each level wraps its tokens under an IntIntConst node whose text is the decimal result. A
 * separate rule, shorttracefile, which file() does not reach, reads alternating instruction and
 * delta lines instead of the declaration format.
 */
package com.torrazo.etc.tta.parse;

import antlr.ASTFactory;
import antlr.ASTPair;
import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.ParserSharedInputState;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.collections.impl.ASTArray;
import antlr.collections.impl.BitSet;

import com.torrazo.etc.cusp.common.logging.CuspLogger;

import java.math.BigInteger;

/**
 * The token constants used unqualified below, such as ID, EOL and MINUS, come from the implemented
 * TTAAsmParserTokenTypes interface. The rule methods are all declared final, and they pass results
 * to one another through the inherited returnAST field rather than through return values.
 */
public abstract class TTAAsmParser extends LLkParser
       implements TTAAsmParserTokenTypes
 {

	/**
	 * When true, several rules print progress markers to System.out rather than to the logger.
	 * Some of these markers are printed without a newline, so consecutive markers run together on
	 * one line.
	 */
	public boolean verbose = false; // print logging of recognition steps

    /** Simple integer evaluation routine
     *  Given an integer and a TTAAST of same type, check and evaluate */
	private String evaluateInteger(boolean invert, TTAAST token)
   {
      String val;

      // One trailing L or U is removed before parsing so that BigInteger sees only the prefix and
      // digits. For example, 017L becomes 017 and 42U becomes 42.
      val = token.getText();
      if(val.endsWith("L") || val.endsWith("U")) {
         val = val.substring(0, val.length() - 1);
      }

      BigInteger tmp;
      // The radix follows the token type: the three octal types parse in base 8, so 017 gives 15,
      // and the three decimal types parse in base 10.
      switch(token.getType())
         {
         case TTAAsmParserTokenTypes.IntOctalConst:
         case TTAAsmParserTokenTypes.LongOctalConst:
         case TTAAsmParserTokenTypes.UnsignedOctalConst:
            tmp = new BigInteger(val, 8);
            break;
         case TTAAsmParserTokenTypes.IntIntConst:
         case TTAAsmParserTokenTypes.LongIntConst:
         case TTAAsmParserTokenTypes.UnsignedIntConst:
            tmp = new BigInteger(val);
            break;
         case TTAAsmParserTokenTypes.IntHexConst:
         case TTAAsmParserTokenTypes.LongHexConst:
         case TTAAsmParserTokenTypes.UnsignedHexConst:
            // substring(2) drops the two-character prefix before the hex digits, so 0x1F leaves
            // 1F, which parses to 31.
            tmp = new BigInteger(val.substring(2), 16);
            break;
         // Any other token type is logged as severe and then raised as an Error. An Error is not a
         // RecognitionException, so the catch blocks around the syntactic predicates in this class
         // do not absorb it.
         default:
            {
               CuspLogger _log = CuspLogger.getLogger();
               String message = token + " Tried to evaluate a non integer type";  //$NON-NLS-1$
               _log.severe(message);
               throw new Error(message);
            }
         }
      // Negation is applied after the radix parse, so an inverted 0x10 comes back as -16 and an
      // inverted 017 as -15.
      if(invert) {
         tmp = tmp.negate();
      }

      // BigInteger.toString produces base-10 text, which is the form intTerm and intExpr later
      // read back with new BigInteger(String).
      return tmp.toString();
   }

	/**
	 * Each constructor sets tokenNames so that error messages can name token types, and then
	 * builds the AST factory. The rules below cast every created node to TTAAST, so those casts
	 * hold only if the factory produces TTAAST nodes; otherwise they throw ClassCastException.
	 */
	protected TTAAsmParser(TokenBuffer tokenBuf, int k) {
		super(tokenBuf,k);
		tokenNames = _tokenNames;
		// This call must come before the factory is built, because the next line reads the map it
		// sets. Here that map is left null, and since the method is protected and not final, a
		// subclass override would change what the factory receives.
		buildTokenTypeASTClassMap();
		astFactory = new ASTFactory(getTokenTypeToASTClassMap());
	}

	public TTAAsmParser(TokenBuffer tokenBuf) {
		// The default lookahead depth is four, which is the deepest any rule here reads: op_part
		// tests LA(4) when deciding whether to absorb a blank line.
		this(tokenBuf,4);
	}

	protected TTAAsmParser(TokenStream lexer, int k) {
		super(lexer,k);
		tokenNames = _tokenNames;
		buildTokenTypeASTClassMap();
		astFactory = new ASTFactory(getTokenTypeToASTClassMap());
	}

	public TTAAsmParser(TokenStream lexer) {
		// A parser fed directly by a lexer uses the same default depth of four.
		this(lexer,4);
	}

	/**
	 * Shares the token input and the guessing counter with anything else holding the same
	 * ParserSharedInputState, with the lookahead depth fixed at four.
	 */
	public TTAAsmParser(ParserSharedInputState state) {
		super(state,4);
		tokenNames = _tokenNames;
		buildTokenTypeASTClassMap();
		astFactory = new ASTFactory(getTokenTypeToASTClassMap());
	}

	/**
	 * Accepts exactly one token whose type is among the listed imaginary, punctuation and literal
	 * types, and returns it as a lone leaf node; any other type throws NoViableAltException. Many
	 * of the listed types are the ones other rules assign to nodes through setType or create.
	 */
	public final void imaginaryTokenDefinitions() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST imaginaryTokenDefinitions_AST = null;
		
		// Every case has the same shape: it creates a node from LT(1), adds it as the root of the
		// empty pair, consumes the token, and takes the pair's root as the result.
		switch ( LA(1)) {
		case DEFINE_DECL:
		{
			{
			TTAAST tmp1_AST = null;
			tmp1_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp1_AST);
			match(DEFINE_DECL);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case DEFINE_BASE:
		{
			{
			TTAAST tmp2_AST = null;
			tmp2_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp2_AST);
			match(DEFINE_BASE);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case DEFINE_GENERIC:
		{
			{
			TTAAST tmp3_AST = null;
			tmp3_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp3_AST);
			match(DEFINE_GENERIC);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case DEFINE_SOCKET:
		{
			{
			TTAAST tmp4_AST = null;
			tmp4_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp4_AST);
			match(DEFINE_SOCKET);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case DEFINE_EXPORT:
		{
			{
			TTAAST tmp5_AST = null;
			tmp5_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp5_AST);
			match(DEFINE_EXPORT);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case DEFINE_CONTEXT:
		{
			{
			TTAAST tmp6_AST = null;
			tmp6_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp6_AST);
			match(DEFINE_CONTEXT);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case DEFINE_FILE:
		{
			{
			TTAAST tmp7_AST = null;
			tmp7_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp7_AST);
			match(DEFINE_FILE);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case FU_DECL:
		{
			{
			TTAAST tmp8_AST = null;
			tmp8_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp8_AST);
			match(FU_DECL);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case FU_NAME:
		{
			{
			TTAAST tmp9_AST = null;
			tmp9_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp9_AST);
			match(FU_NAME);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case FU_TYPE:
		{
			{
			TTAAST tmp10_AST = null;
			tmp10_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp10_AST);
			match(FU_TYPE);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case PORT:
		{
			{
			TTAAST tmp11_AST = null;
			tmp11_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp11_AST);
			match(PORT);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case OP_DECL:
		{
			{
			TTAAST tmp12_AST = null;
			tmp12_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp12_AST);
			match(OP_DECL);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case SOCKET:
		{
			{
			TTAAST tmp13_AST = null;
			tmp13_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp13_AST);
			match(SOCKET);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case IMMED_SOCKET:
		{
			{
			TTAAST tmp14_AST = null;
			tmp14_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp14_AST);
			match(IMMED_SOCKET);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case FILE:
		{
			{
			TTAAST tmp15_AST = null;
			tmp15_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp15_AST);
			match(FILE);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case BASIC_BLOCK:
		{
			{
			TTAAST tmp16_AST = null;
			tmp16_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp16_AST);
			match(BASIC_BLOCK);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case BLOCK_LABEL:
		{
			{
			TTAAST tmp17_AST = null;
			tmp17_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp17_AST);
			match(BLOCK_LABEL);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case OVERLAY:
		{
			{
			TTAAST tmp18_AST = null;
			tmp18_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp18_AST);
			match(OVERLAY);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case LABEL_REF:
		{
			{
			TTAAST tmp19_AST = null;
			tmp19_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp19_AST);
			match(LABEL_REF);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case DoubleDoubleConst:
		{
			{
			TTAAST tmp20_AST = null;
			tmp20_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp20_AST);
			match(DoubleDoubleConst);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case FloatDoubleConst:
		{
			{
			TTAAST tmp21_AST = null;
			tmp21_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp21_AST);
			match(FloatDoubleConst);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case LongDoubleConst:
		{
			{
			TTAAST tmp22_AST = null;
			tmp22_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp22_AST);
			match(LongDoubleConst);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case IntOctalConst:
		{
			{
			TTAAST tmp23_AST = null;
			tmp23_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp23_AST);
			match(IntOctalConst);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case LongOctalConst:
		{
			{
			TTAAST tmp24_AST = null;
			tmp24_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp24_AST);
			match(LongOctalConst);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case UnsignedOctalConst:
		{
			{
			TTAAST tmp25_AST = null;
			tmp25_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp25_AST);
			match(UnsignedOctalConst);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case IntIntConst:
		{
			{
			TTAAST tmp26_AST = null;
			tmp26_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp26_AST);
			match(IntIntConst);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case LongIntConst:
		{
			{
			TTAAST tmp27_AST = null;
			tmp27_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp27_AST);
			match(LongIntConst);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case UnsignedIntConst:
		{
			{
			TTAAST tmp28_AST = null;
			tmp28_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp28_AST);
			match(UnsignedIntConst);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case IntHexConst:
		{
			{
			TTAAST tmp29_AST = null;
			tmp29_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp29_AST);
			match(IntHexConst);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case LongHexConst:
		{
			{
			TTAAST tmp30_AST = null;
			tmp30_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp30_AST);
			match(LongHexConst);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case UnsignedHexConst:
		{
			{
			TTAAST tmp31_AST = null;
			tmp31_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp31_AST);
			match(UnsignedHexConst);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case DOT:
		{
			{
			TTAAST tmp32_AST = null;
			tmp32_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp32_AST);
			match(DOT);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case VARARGS:
		{
			{
			TTAAST tmp33_AST = null;
			tmp33_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp33_AST);
			match(VARARGS);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case MOV:
		{
			{
			TTAAST tmp34_AST = null;
			tmp34_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp34_AST);
			match(MOV);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case CMOV:
		{
			{
			TTAAST tmp35_AST = null;
			tmp35_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp35_AST);
			match(CMOV);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case TRANSPORT_DECL:
		{
			{
			TTAAST tmp36_AST = null;
			tmp36_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp36_AST);
			match(TRANSPORT_DECL);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case MACHINE_DECL:
		{
			{
			TTAAST tmp37_AST = null;
			tmp37_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp37_AST);
			match(MACHINE_DECL);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case MD_STAGE:
		{
			{
			TTAAST tmp38_AST = null;
			tmp38_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp38_AST);
			match(MD_STAGE);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case SOCKET_LIST:
		{
			{
			TTAAST tmp39_AST = null;
			tmp39_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp39_AST);
			match(SOCKET_LIST);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case SHORT_TRACE_FILE:
		{
			{
			TTAAST tmp40_AST = null;
			tmp40_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp40_AST);
			match(SHORT_TRACE_FILE);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case SHORT_TRACE_OP_LINE:
		{
			{
			TTAAST tmp41_AST = null;
			tmp41_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp41_AST);
			match(SHORT_TRACE_OP_LINE);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case SHORT_TRACE_DELTA_LINE:
		{
			{
			TTAAST tmp42_AST = null;
			tmp42_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp42_AST);
			match(SHORT_TRACE_DELTA_LINE);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case SHORT_TRACE_DELTA:
		{
			{
			TTAAST tmp43_AST = null;
			tmp43_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp43_AST);
			match(SHORT_TRACE_DELTA);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case OP_PART:
		{
			{
			TTAAST tmp44_AST = null;
			tmp44_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp44_AST);
			match(OP_PART);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case FIELD_DECL:
		{
			{
			TTAAST tmp45_AST = null;
			tmp45_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp45_AST);
			match(FIELD_DECL);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case SET:
		{
			{
			TTAAST tmp46_AST = null;
			tmp46_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp46_AST);
			match(SET);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case IDLE:
		{
			{
			TTAAST tmp47_AST = null;
			tmp47_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp47_AST);
			match(IDLE);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case COND_DECL:
		{
			{
			TTAAST tmp48_AST = null;
			tmp48_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp48_AST);
			match(COND_DECL);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case MUX_DECL:
		{
			{
			TTAAST tmp49_AST = null;
			tmp49_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp49_AST);
			match(MUX_DECL);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case DATA_TRIGGER_DECL:
		{
			{
			TTAAST tmp50_AST = null;
			tmp50_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp50_AST);
			match(DATA_TRIGGER_DECL);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case START_SUB_DECL:
		{
			{
			TTAAST tmp51_AST = null;
			tmp51_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp51_AST);
			match(START_SUB_DECL);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case END_SUB_DECL:
		{
			{
			TTAAST tmp52_AST = null;
			tmp52_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp52_AST);
			match(END_SUB_DECL);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case SUB_PROGRAM:
		{
			{
			TTAAST tmp53_AST = null;
			tmp53_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp53_AST);
			match(SUB_PROGRAM);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case OVERLAY_DECL:
		{
			{
			TTAAST tmp54_AST = null;
			tmp54_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp54_AST);
			match(OVERLAY_DECL);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case TESTBENCH_DECL:
		{
			{
			TTAAST tmp55_AST = null;
			tmp55_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp55_AST);
			match(TESTBENCH_DECL);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case TB_FILENAME:
		{
			{
			TTAAST tmp56_AST = null;
			tmp56_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp56_AST);
			match(TB_FILENAME);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case TB_ENTITY:
		{
			{
			TTAAST tmp57_AST = null;
			tmp57_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp57_AST);
			match(TB_ENTITY);
			}
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		returnAST = imaginaryTokenDefinitions_AST;
	}
	
	/**
	 * Entry rule for the declaration and operation format. It repeats line() for as long as the
	 * next token allows, then wraps every resulting line subtree under a single FILE node.
	 */
	public final void file() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST file_AST = null;
		
		{
		_loop6:
		do {
			// This test uses only one token of lookahead. When LA(1) is not in _tokenSet_0, the
			// loop ends and control falls through to the end-of-input check.
			if ((_tokenSet_0.member(LA(1)))) {
				line();
				// line() returns null for blank lines and macro lines, and addASTChild ignores a
				// null child, so those lines leave no node under FILE.
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop6;
			}
			
		} while (true);
		}
		// The whole input must be consumed here. A leftover token that could not start a line
		// makes match throw instead of being skipped.
		match(Token.EOF_TYPE);
		// Tree rewriting is skipped while a syntactic predicate is guessing. The same guard
		// surrounds every rewrite in this class, so a trial parse never changes node types or
		// texts.
		if ( inputState.guessing==0 ) {
			file_AST = (TTAAST)currentAST.root;
			// The chain of line subtrees becomes FILE's children in source order. An input
			// containing only blank or macro lines gives a FILE node with no children.
			file_AST = (TTAAST)astFactory.make( (new ASTArray(2)).add((TTAAST)astFactory.create(FILE,"FILE")).add(file_AST));
			currentAST.root = file_AST;
			// This three-step reset follows every make() rewrite in the class. It leaves
			// currentAST.child at the last child of the new root, which is the position
			// addASTChild expects to append after.
			currentAST.child = file_AST!=null &&file_AST.getFirstChild()!=null ?
				file_AST.getFirstChild() : file_AST;
			currentAST.advanceChildToEnd();
		}
		file_AST = (TTAAST)currentAST.root;
		returnAST = file_AST;
	}
	
	/**
	 * Parses one logical line, choosing the rule from LA(1). For lines that start with a minus
	 * sign it chooses from LA(2), the keyword after the minus; for example, "-fu alu = adder" goes
	 * to fu_decl because LA(2) is the "fu" keyword, type 74.
	 */
	public final void line() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST line_AST = null;
		
		switch ( LA(1)) {
		case EOL:
		{
			// The EOL node built by empty_line is not added to the pair, so line_AST stays null
			// and the caller receives no subtree for a blank line.
			empty_line();
			line_AST = (TTAAST)currentAST.root;
			break;
		}
		// An identifier at the start of a line is read as a label, and label_decl then requires a
		// COLON immediately after it.
		case ID:
		{
			label_decl();
			astFactory.addASTChild(currentAST, returnAST);
			line_AST = (TTAAST)currentAST.root;
			break;
		}
		// Any of the five operation keywords starts a move group handled by op_decl. The numbers
		// are these keywords' token types, which are their positions in _tokenNames.
		case 95: // "mov"
		case 96: // "cmov"
		case 97: // "set"
		case 98: // "idle"
		case 99: // "nop"
		{
			op_decl();
			astFactory.addASTChild(currentAST, returnAST);
			line_AST = (TTAAST)currentAST.root;
			break;
		}
		case MACRO_DEF:
		{
			// The macro line is parsed and consumed, but, as with blank lines, its subtree is
			// never attached, so nothing from it reaches the FILE tree.
			macro_decl();
			line_AST = (TTAAST)currentAST.root;
			break;
		}
		default:
			// Each branch needs both the leading MINUS and the matching keyword at LA(2). The
			// chosen rule consumes the MINUS itself without creating a node for it.
			if ((LA(1)==MINUS) && (LA(2)==73)) { // "machine"
				machine_decl();
				astFactory.addASTChild(currentAST, returnAST);
				line_AST = (TTAAST)currentAST.root;
			}
			else if ((LA(1)==MINUS) && (LA(2)==91)) { // "entity"
				define_decl();
				astFactory.addASTChild(currentAST, returnAST);
				line_AST = (TTAAST)currentAST.root;
			}
			else if ((LA(1)==MINUS) && (LA(2)==74)) { // "fu"
				fu_decl();
				astFactory.addASTChild(currentAST, returnAST);
				line_AST = (TTAAST)currentAST.root;
			}
			else if ((LA(1)==MINUS) && (LA(2)==75)) { // "mux"
				mux_decl();
				astFactory.addASTChild(currentAST, returnAST);
				line_AST = (TTAAST)currentAST.root;
			}
			else if ((LA(1)==MINUS) && (LA(2)==76)) { // "field"
				field_decl();
				astFactory.addASTChild(currentAST, returnAST);
				line_AST = (TTAAST)currentAST.root;
			}
			else if ((LA(1)==MINUS) && (LA(2)==77)) { // "datatrigger"
				datatrigger_decl();
				astFactory.addASTChild(currentAST, returnAST);
				line_AST = (TTAAST)currentAST.root;
			}
			else if ((LA(1)==MINUS) && (LA(2)==78)) { // "startSub"
				startsub_decl();
				astFactory.addASTChild(currentAST, returnAST);
				line_AST = (TTAAST)currentAST.root;
			}
			else if ((LA(1)==MINUS) && (LA(2)==79)) { // "endSub"
				endsub_decl();
				astFactory.addASTChild(currentAST, returnAST);
				line_AST = (TTAAST)currentAST.root;
			}
			else if ((LA(1)==MINUS) && (LA(2)==80)) { // "overlay"
				overlay_decl();
				astFactory.addASTChild(currentAST, returnAST);
				line_AST = (TTAAST)currentAST.root;
			}
			else if ((LA(1)==MINUS) && (LA(2)==100)) { // "transport"
				transport_decl();
				astFactory.addASTChild(currentAST, returnAST);
				line_AST = (TTAAST)currentAST.root;
			}
			else if ((LA(1)==MINUS) && (LA(2)==92)) { // "testbench"
				testbench_decl();
				astFactory.addASTChild(currentAST, returnAST);
				line_AST = (TTAAST)currentAST.root;
			}
			else {
				// A minus followed by an unrecognised word, or any other start token not covered
				// above, stops the parse with NoViableAltException on LT(1).
				throw new NoViableAltException(LT(1), getFilename());
			}
		}
		returnAST = line_AST;
	}
	
	/**
	 * Parses "-machine name", optionally followed by "= stage, stage, ...", into MACHINE_DECL with
	 * an FU_NAME child followed by one MD_STAGE node per stage. For example, "-machine m = s1, s2"
	 * yields MACHINE_DECL(m, s1, s2).
	 */
	public final void machine_decl() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST machine_decl_AST = null;
		Token  d2 = null;
		TTAAST d2_AST = null;
		Token  n2 = null;
		TTAAST n2_AST = null;
		Token  t2 = null;
		TTAAST t2_AST = null;
		Token  t3 = null;
		TTAAST t3_AST = null;
		
		match(MINUS);
		d2 = LT(1);
		d2_AST = (TTAAST)astFactory.create(d2);
		// The keyword token becomes the subtree root. Its type and text are renamed only after EOL
		// has matched, so a failure before that point leaves it with the keyword's type.
		astFactory.makeASTRoot(currentAST, d2_AST);
		match(73); // "machine"
		n2 = LT(1);
		n2_AST = (TTAAST)astFactory.create(n2);
		astFactory.addASTChild(currentAST, n2_AST);
		match(ID);
		{
		// After the name, only ASSIGN or EOL may follow; any other token throws
		// NoViableAltException.
		switch ( LA(1)) {
		case ASSIGN:
		{
			match(ASSIGN);
			t2 = LT(1);
			t2_AST = (TTAAST)astFactory.create(t2);
			astFactory.addASTChild(currentAST, t2_AST);
			match(ID);
			if ( inputState.guessing==0 ) {
				// Each stage name is retyped as soon as it is matched. The root and the name, by
				// contrast, are retyped only after EOL.
				t2_AST.setType(MD_STAGE);
			}
			{
			_loop11:
			do {
				if ((LA(1)==COMMA)) {
					// Commas are consumed without creating nodes, so the stage names end up as
					// adjacent siblings.
					match(COMMA);
					t3 = LT(1);
					t3_AST = (TTAAST)astFactory.create(t3);
					astFactory.addASTChild(currentAST, t3_AST);
					match(ID);
					if ( inputState.guessing==0 ) {
						t3_AST.setType(MD_STAGE);
					}
				}
				else {
					break _loop11;
				}
				
			} while (true);
			}
			break;
		}
		case EOL:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		match(EOL);
		if ( inputState.guessing==0 ) {
			d2_AST.setType(MACHINE_DECL); d2_AST.setText("MACHINE_DECL");
			n2_AST.setType(FU_NAME);
		}
		machine_decl_AST = (TTAAST)currentAST.root;
		returnAST = machine_decl_AST;
	}
	
	/**
	 * Parses "-entity type = item, item, ...", where each item is a base, generics, sockets,
	 * exports, files or contexts block read by define_item. The result is DEFINE_DECL with the
	 * FU_TYPE node first, followed by every item node flattened as siblings.
	 */
	public final void define_decl() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST define_decl_AST = null;
		Token  d1 = null;
		TTAAST d1_AST = null;
		Token  n1 = null;
		TTAAST n1_AST = null;
		
		match(MINUS);
		d1 = LT(1);
		d1_AST = (TTAAST)astFactory.create(d1);
		astFactory.makeASTRoot(currentAST, d1_AST);
		match(91); // "entity"
		n1 = LT(1);
		n1_AST = (TTAAST)astFactory.create(n1);
		astFactory.addASTChild(currentAST, n1_AST);
		match(ID);
		match(ASSIGN);
		// At least one item is required after the ASSIGN, and the ASSIGN itself leaves no node.
		define_item();
		astFactory.addASTChild(currentAST, returnAST);
		{
		_loop17:
		do {
			if ((LA(1)==COMMA)) {
				match(COMMA);
				define_item();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop17;
			}
			
		} while (true);
		}
		match(EOL);
		if ( inputState.guessing==0 ) {
			// Only the root's type is changed here. Unlike the other declarations, its text stays
			// as the lexed keyword.
			d1_AST.setType(DEFINE_DECL); 
			n1_AST.setType(FU_TYPE);
		}
		define_decl_AST = (TTAAST)currentAST.root;
		returnAST = define_decl_AST;
	}
	
	/**
	 * Parses "-fu name = type" with an optional parenthesised parameter list into FU_DECL(FU_NAME,
	 * FU_TYPE, param, param, ...). The parameters from fu_params sit directly beside the name and
	 * type rather than under a node of their own.
	 */
	public final void fu_decl() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST fu_decl_AST = null;
		Token  d2 = null;
		TTAAST d2_AST = null;
		Token  n2 = null;
		TTAAST n2_AST = null;
		Token  t2 = null;
		TTAAST t2_AST = null;
		
		match(MINUS);
		d2 = LT(1);
		d2_AST = (TTAAST)astFactory.create(d2);
		astFactory.makeASTRoot(currentAST, d2_AST);
		match(74); // "fu"
		n2 = LT(1);
		n2_AST = (TTAAST)astFactory.create(n2);
		astFactory.addASTChild(currentAST, n2_AST);
		match(ID);
		match(ASSIGN);
		t2 = LT(1);
		t2_AST = (TTAAST)astFactory.create(t2);
		astFactory.addASTChild(currentAST, t2_AST);
		match(ID);
		{
		switch ( LA(1)) {
		case LPAREN:
		{
			// fu_params has no root of its own: its returnAST is the first parameter with the
			// others as its siblings, and addASTChild attaches the whole chain.
			fu_params();
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case EOL:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		match(EOL);
		if ( inputState.guessing==0 ) {
			d2_AST.setType(FU_DECL); d2_AST.setText("FU_DECL");
			// Each '$' in the unit name becomes '=', the same rewrite socket() applies to the unit
			// part of a socket. This way "alu$1" in a declaration and "alu$1.in" in an operation
			// both end up with the unit text alu=1.
			n2_AST.setText(n2_AST.getText().replace('$', '=')); n2_AST.setType(FU_NAME);
			t2_AST.setType(FU_TYPE);
		}
		fu_decl_AST = (TTAAST)currentAST.root;
		returnAST = fu_decl_AST;
	}
	
	/**
	 * Has the same layout and tree shape as fu_decl but is rooted at MUX_DECL. The '$' characters
	 * in the name are not rewritten here.
	 */
	public final void mux_decl() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST mux_decl_AST = null;
		Token  d2 = null;
		TTAAST d2_AST = null;
		Token  n2 = null;
		TTAAST n2_AST = null;
		Token  t2 = null;
		TTAAST t2_AST = null;
		
		match(MINUS);
		d2 = LT(1);
		d2_AST = (TTAAST)astFactory.create(d2);
		astFactory.makeASTRoot(currentAST, d2_AST);
		match(75); // "mux"
		n2 = LT(1);
		n2_AST = (TTAAST)astFactory.create(n2);
		astFactory.addASTChild(currentAST, n2_AST);
		match(ID);
		match(ASSIGN);
		t2 = LT(1);
		t2_AST = (TTAAST)astFactory.create(t2);
		astFactory.addASTChild(currentAST, t2_AST);
		match(ID);
		{
		switch ( LA(1)) {
		case LPAREN:
		{
			fu_params();
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case EOL:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		match(EOL);
		if ( inputState.guessing==0 ) {
			d2_AST.setType(MUX_DECL); d2_AST.setText("MUX_DECL");
			n2_AST.setType(FU_NAME);
			t2_AST.setType(FU_TYPE);
		}
		mux_decl_AST = (TTAAST)currentAST.root;
		returnAST = mux_decl_AST;
	}
	
	/**
	 * Has the same layout as mux_decl, rooted at FIELD_DECL, and again the name's '$' characters
	 * are left unchanged.
	 */
	public final void field_decl() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST field_decl_AST = null;
		Token  d2 = null;
		TTAAST d2_AST = null;
		Token  n2 = null;
		TTAAST n2_AST = null;
		Token  t2 = null;
		TTAAST t2_AST = null;
		
		match(MINUS);
		d2 = LT(1);
		d2_AST = (TTAAST)astFactory.create(d2);
		astFactory.makeASTRoot(currentAST, d2_AST);
		match(76); // "field"
		n2 = LT(1);
		n2_AST = (TTAAST)astFactory.create(n2);
		astFactory.addASTChild(currentAST, n2_AST);
		match(ID);
		match(ASSIGN);
		t2 = LT(1);
		t2_AST = (TTAAST)astFactory.create(t2);
		astFactory.addASTChild(currentAST, t2_AST);
		match(ID);
		{
		switch ( LA(1)) {
		case LPAREN:
		{
			fu_params();
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case EOL:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		match(EOL);
		if ( inputState.guessing==0 ) {
			d2_AST.setType(FIELD_DECL); d2_AST.setText("FIELD_DECL");
			n2_AST.setType(FU_NAME);
			t2_AST.setType(FU_TYPE);
		}
		field_decl_AST = (TTAAST)currentAST.root;
		returnAST = field_decl_AST;
	}
	
	/**
	 * Parses "-datatrigger name = unit.port" into DATA_TRIGGER_DECL with a PORT node for the name
	 * and the SOCKET subtree from socket().
	 */
	public final void datatrigger_decl() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST datatrigger_decl_AST = null;
		Token  d6 = null;
		TTAAST d6_AST = null;
		Token  n3 = null;
		TTAAST n3_AST = null;
		
		match(MINUS);
		d6 = LT(1);
		d6_AST = (TTAAST)astFactory.create(d6);
		astFactory.makeASTRoot(currentAST, d6_AST);
		match(77); // "datatrigger"
		n3 = LT(1);
		n3_AST = (TTAAST)astFactory.create(n3);
		astFactory.addASTChild(currentAST, n3_AST);
		match(ID);
		match(ASSIGN);
		socket();
		astFactory.addASTChild(currentAST, returnAST);
		match(EOL);
		if ( inputState.guessing==0 ) {
			d6_AST.setType(DATA_TRIGGER_DECL); d6_AST.setText("DATA_TRIGGER_DECL");
			// Only the declared name is retyped to PORT; the socket subtree keeps the types that
			// socket() gave it.
			n3_AST.setType(PORT);
		}
		datatrigger_decl_AST = (TTAAST)currentAST.root;
		returnAST = datatrigger_decl_AST;
	}
	
	/**
	 * Parses "-startSub" followed by exactly three identifiers into START_SUB_DECL, with the three
	 * ID nodes as its children in order.
	 */
	public final void startsub_decl() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST startsub_decl_AST = null;
		Token  d7 = null;
		TTAAST d7_AST = null;
		Token  n4 = null;
		TTAAST n4_AST = null;
		Token  n6 = null;
		TTAAST n6_AST = null;
		Token  n7 = null;
		TTAAST n7_AST = null;
		
		match(MINUS);
		d7 = LT(1);
		d7_AST = (TTAAST)astFactory.create(d7);
		astFactory.makeASTRoot(currentAST, d7_AST);
		match(78); // "startSub"
		n4 = LT(1);
		n4_AST = (TTAAST)astFactory.create(n4);
		astFactory.addASTChild(currentAST, n4_AST);
		match(ID);
		n6 = LT(1);
		n6_AST = (TTAAST)astFactory.create(n6);
		astFactory.addASTChild(currentAST, n6_AST);
		match(ID);
		n7 = LT(1);
		n7_AST = (TTAAST)astFactory.create(n7);
		astFactory.addASTChild(currentAST, n7_AST);
		match(ID);
		match(EOL);
		if ( inputState.guessing==0 ) {
			d7_AST.setType(START_SUB_DECL); d7_AST.setText("START_SUB_DECL");
			n4_AST.setType(ID); n6_AST.setType(ID); n7_AST.setType(ID);
		}
		startsub_decl_AST = (TTAAST)currentAST.root;
		returnAST = startsub_decl_AST;
	}
	
	/**
	 * Parses "-endSub name" into END_SUB_DECL with one ID child.
	 */
	public final void endsub_decl() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST endsub_decl_AST = null;
		Token  d8 = null;
		TTAAST d8_AST = null;
		Token  n5 = null;
		TTAAST n5_AST = null;
		
		match(MINUS);
		d8 = LT(1);
		d8_AST = (TTAAST)astFactory.create(d8);
		astFactory.makeASTRoot(currentAST, d8_AST);
		match(79); // "endSub"
		n5 = LT(1);
		n5_AST = (TTAAST)astFactory.create(n5);
		astFactory.addASTChild(currentAST, n5_AST);
		match(ID);
		match(EOL);
		if ( inputState.guessing==0 ) {
			d8_AST.setType(END_SUB_DECL); d8_AST.setText("END_SUB_DECL");
			n5_AST.setType(ID);
		}
		endsub_decl_AST = (TTAAST)currentAST.root;
		returnAST = endsub_decl_AST;
	}
	
	/**
	 * Parses "-overlay name" into OVERLAY_DECL with one ID child.
	 */
	public final void overlay_decl() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST overlay_decl_AST = null;
		Token  d9 = null;
		TTAAST d9_AST = null;
		Token  n9 = null;
		TTAAST n9_AST = null;
		
		match(MINUS);
		d9 = LT(1);
		d9_AST = (TTAAST)astFactory.create(d9);
		astFactory.makeASTRoot(currentAST, d9_AST);
		match(80); // "overlay"
		n9 = LT(1);
		n9_AST = (TTAAST)astFactory.create(n9);
		astFactory.addASTChild(currentAST, n9_AST);
		match(ID);
		match(EOL);
		if ( inputState.guessing==0 ) {
			d9_AST.setType(OVERLAY_DECL); d9_AST.setText("OVERLAY_DECL");
			n9_AST.setType(ID);
		}
		overlay_decl_AST = (TTAAST)currentAST.root;
		returnAST = overlay_decl_AST;
	}
	
	/**
	 * Parses "-transport [label:] unit.port LTE ( socket, ... ) [DEFAULT_VALUE socket]" into a
	 * tree rooted at the LTE token, retyped TRANSPORT_DECL. Its children are the optional label
	 * ID, the first SOCKET, the SOCKET_LIST, and an optional further SOCKET.
	 */
	public final void transport_decl() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST transport_decl_AST = null;
		
		match(MINUS);
		// Neither the MINUS nor the "transport" keyword gets a node; the root arrives later from
		// the LTE token.
		match(100); // "transport"
		{
		// A label and a socket both start with ID, so two tokens of lookahead tell them apart. ID
		// COLON is a label; ID PERIOD is the start of the socket, and nothing is consumed in that
		// case.
		if ((LA(1)==ID) && (LA(2)==COLON)) {
			{
			TTAAST tmp87_AST = null;
			tmp87_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp87_AST);
			match(ID);
			match(COLON);
			}
		}
		else if ((LA(1)==ID) && (LA(2)==PERIOD)) {
		}
		else {
			// Anything other than those two ID patterns after the keyword is rejected.
			throw new NoViableAltException(LT(1), getFilename());
		}
		
		}
		socket();
		astFactory.addASTChild(currentAST, returnAST);
		TTAAST tmp89_AST = null;
		tmp89_AST = (TTAAST)astFactory.create(LT(1));
		// makeASTRoot lifts LTE above everything built so far, so the label and the first socket
		// become its first children, and later additions follow them.
		astFactory.makeASTRoot(currentAST, tmp89_AST);
		match(LTE);
		socket_list();
		astFactory.addASTChild(currentAST, returnAST);
		{
		// A DEFAULT_VALUE token introduces one more socket; otherwise the next token must be in
		// _tokenSet_1. This rule matches no EOL, so whatever token ends the declaration is left
		// for the caller.
		if ((LA(1)==DEFAULT_VALUE)) {
			match(DEFAULT_VALUE);
			socket();
			astFactory.addASTChild(currentAST, returnAST);
		}
		else if (!(_tokenSet_1.member(LA(1)))) {
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		// The rename applies to the current root, which at this point is the LTE node.
		if ( inputState.guessing==0 ) {
			transport_decl_AST = (TTAAST)currentAST.root;
			transport_decl_AST.setType(TRANSPORT_DECL); transport_decl_AST.setText("TRANSPORT_DECL");
		}
		transport_decl_AST = (TTAAST)currentAST.root;
		returnAST = transport_decl_AST;
	}
	
	/**
	 * Parses "-testbench entity = string" into TESTBENCH_DECL with TB_ENTITY and TB_FILENAME
	 * children. The filename text already has its quotes removed by stringConst.
	 */
	public final void testbench_decl() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST testbench_decl_AST = null;
		Token  tb = null;
		TTAAST tb_AST = null;
		Token  ent = null;
		TTAAST ent_AST = null;
		TTAAST filename_AST;
		
		match(MINUS);
		tb = LT(1);
		tb_AST = (TTAAST)astFactory.create(tb);
		astFactory.makeASTRoot(currentAST, tb_AST);
		match(92); // "testbench"
		ent = LT(1);
		ent_AST = (TTAAST)astFactory.create(ent);
		astFactory.addASTChild(currentAST, ent_AST);
		match(ID);
		match(ASSIGN);
		stringConst();
		// returnAST is captured right after the call because any later rule call would overwrite
		// it, and the retype below needs this node.
		filename_AST = (TTAAST)returnAST;
		astFactory.addASTChild(currentAST, returnAST);
		match(EOL);
		if ( inputState.guessing==0 ) {
			tb_AST.setType(TESTBENCH_DECL); tb_AST.setText("TESTBENCH_DECL");
			ent_AST.setType(TB_ENTITY); filename_AST.setType(TB_FILENAME);
		}
		testbench_decl_AST = (TTAAST)currentAST.root;
		returnAST = testbench_decl_AST;
	}
	
	/**
	 * Matches MACRO_DEF, two identifiers and an EOL, and returns them as a flat sibling chain with
	 * no root node. line() does not attach this result.
	 */
	public final void macro_decl() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST macro_decl_AST = null;
		
		TTAAST tmp94_AST = null;
		tmp94_AST = (TTAAST)astFactory.create(LT(1));
		astFactory.addASTChild(currentAST, tmp94_AST);
		match(MACRO_DEF);
		TTAAST tmp95_AST = null;
		tmp95_AST = (TTAAST)astFactory.create(LT(1));
		astFactory.addASTChild(currentAST, tmp95_AST);
		match(ID);
		TTAAST tmp96_AST = null;
		tmp96_AST = (TTAAST)astFactory.create(LT(1));
		astFactory.addASTChild(currentAST, tmp96_AST);
		match(ID);
		match(EOL);
		macro_decl_AST = (TTAAST)currentAST.root;
		returnAST = macro_decl_AST;
	}
	
	/**
	 * Consumes one EOL and returns it as a lone node. Both callers here, line and op_part, discard
	 * the node.
	 */
	public final void empty_line() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST empty_line_AST = null;
		
		TTAAST tmp98_AST = null;
		tmp98_AST = (TTAAST)astFactory.create(LT(1));
		astFactory.addASTChild(currentAST, tmp98_AST);
		match(EOL);
		empty_line_AST = (TTAAST)currentAST.root;
		returnAST = empty_line_AST;
	}
	
	/**
	 * Wraps the group returned by op_part under an OP_DECL node, so each move group appears in the
	 * tree as OP_DECL(OP_PART(op, op, ...)).
	 */
	public final void op_decl() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST op_decl_AST = null;
		
		op_part();
		astFactory.addASTChild(currentAST, returnAST);
		if ( inputState.guessing==0 ) {
			op_decl_AST = (TTAAST)currentAST.root;
			op_decl_AST = (TTAAST)astFactory.make( (new ASTArray(2)).add((TTAAST)astFactory.create(OP_DECL,"OP_DECL")).add(op_decl_AST));
			currentAST.root = op_decl_AST;
			currentAST.child = op_decl_AST!=null &&op_decl_AST.getFirstChild()!=null ?
				op_decl_AST.getFirstChild() : op_decl_AST;
			currentAST.advanceChildToEnd();
		}
		op_decl_AST = (TTAAST)currentAST.root;
		returnAST = op_decl_AST;
	}
	
	/**
	 * Parses "name:" into BLOCK_LABEL with the name as its only child; the colon is consumed
	 * without creating a node.
	 */
	public final void label_decl() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST label_decl_AST = null;
		Token  id = null;
		TTAAST id_AST = null;
		
		if (verbose) System.out.print("Start label_decl");
		id = LT(1);
		id_AST = (TTAAST)astFactory.create(id);
		astFactory.addASTChild(currentAST, id_AST);
		match(ID);
		match(COLON);
		if ( inputState.guessing==0 ) {
			label_decl_AST = (TTAAST)currentAST.root;
			// make() receives id_AST directly. That node is also the pair's root at this point, so
			// the result is the same as using currentAST.root.
			label_decl_AST = (TTAAST)astFactory.make( (new ASTArray(2)).add((TTAAST)astFactory.create(BLOCK_LABEL,"BLOCK_LABEL")).add(id_AST));
			currentAST.root = label_decl_AST;
			currentAST.child = label_decl_AST!=null &&label_decl_AST.getFirstChild()!=null ?
				label_decl_AST.getFirstChild() : label_decl_AST;
			currentAST.advanceChildToEnd();
		}
		label_decl_AST = (TTAAST)currentAST.root;
		returnAST = label_decl_AST;
	}
	
	/**
	 * Parses a group of operations: one op_line, then any number of continuation lines that begin
	 * with LOR. Blank lines between them are absorbed only when lookahead shows the group
	 * continues, and every operation becomes a child of one OP_PART node.
	 */
	public final void op_part() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST op_part_AST = null;
		
		if (verbose) System.out.print("Start op_part");
		op_line();
		astFactory.addASTChild(currentAST, returnAST);
		{
		_loop33:
		do {
			// A line starting with LOR continues the current group; par_op_line consumes that
			// leading LOR.
			if ((LA(1)==LOR)) {
				par_op_line();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else if ((LA(1)==EOL) && (_tokenSet_2.member(LA(2))) && (_tokenSet_3.member(LA(3))) && (_tokenSet_4.member(LA(4)))) {
				// An EOL is skipped only when LA(2), LA(3) and LA(4) fall in _tokenSet_2,
				// _tokenSet_3 and _tokenSet_4 respectively; otherwise the loop ends and leaves
				// that EOL to the caller. The node returned by empty_line is never attached.
				empty_line();
			}
			else {
				break _loop33;
			}
			
		} while (true);
		}
		if ( inputState.guessing==0 ) {
			op_part_AST = (TTAAST)currentAST.root;
			// The ops from op_line and from each par_op_line were added as siblings, so OP_PART
			// gets one flat list. For example, "mov a.x, b.y | idle c.z" followed by a line "|
			// nop" gives OP_PART(MOV, IDLE), because nop adds no node.
			op_part_AST = (TTAAST)astFactory.make( (new ASTArray(2)).add((TTAAST)astFactory.create(OP_PART,"OP_PART")).add(op_part_AST));
			currentAST.root = op_part_AST;
			currentAST.child = op_part_AST!=null &&op_part_AST.getFirstChild()!=null ?
				op_part_AST.getFirstChild() : op_part_AST;
			currentAST.advanceChildToEnd();
		}
		if ( inputState.guessing==0 ) {
			if (verbose) System.out.println(" Done op_part");
		}
		op_part_AST = (TTAAST)currentAST.root;
		returnAST = op_part_AST;
	}
	
	/**
	 * Reads the trace layout of alternating instruction and delta lines and wraps them all under
	 * SHORT_TRACE_FILE. It stops when LA(1) leaves _tokenSet_5 and does not match end of input
	 * itself.
	 */
	public final void shorttracefile() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST shorttracefile_AST = null;
		
		{
		_loop50:
		do {
			if ((_tokenSet_5.member(LA(1)))) {
				// The two lines are read as a pair: every instruction_line must be followed by a
				// delta_line, even if that delta line is only an EOL.
				instruction_line();
				astFactory.addASTChild(currentAST, returnAST);
				delta_line();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop50;
			}
			
		} while (true);
		}
		if ( inputState.guessing==0 ) {
			shorttracefile_AST = (TTAAST)currentAST.root;
			shorttracefile_AST = (TTAAST)astFactory.make( (new ASTArray(2)).add((TTAAST)astFactory.create(SHORT_TRACE_FILE,"SHORT_TRACE_FILE")).add(shorttracefile_AST));
			currentAST.root = shorttracefile_AST;
			currentAST.child = shorttracefile_AST!=null &&shorttracefile_AST.getFirstChild()!=null ?
				shorttracefile_AST.getFirstChild() : shorttracefile_AST;
			currentAST.advanceChildToEnd();
		}
		shorttracefile_AST = (TTAAST)currentAST.root;
		returnAST = shorttracefile_AST;
	}
	
	/**
	 * Parses one trace instruction line: an integer expression, then either nothing or operations
	 * separated by LOR, then EOL, all wrapped in SHORT_TRACE_OP_LINE. For example, "3 mov a.x,
	 * b.y" gives SHORT_TRACE_OP_LINE with the folded IntIntConst 3 first and the MOV subtree after
	 * it.
	 */
	public final void instruction_line() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST instruction_line_AST = null;
		
		intExpr();
		astFactory.addASTChild(currentAST, returnAST);
		{
		switch ( LA(1)) {
		case 95: // "mov"
		case 96: // "cmov"
		case 97: // "set"
		case 98: // "idle"
		case 99: // "nop"
		{
			op();
			astFactory.addASTChild(currentAST, returnAST);
			{
			_loop47:
			do {
				if ((LA(1)==LOR)) {
					// The LOR separators leave no nodes, so the ops become siblings following the
					// expression.
					match(LOR);
					op();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					break _loop47;
				}
				
			} while (true);
			}
			break;
		}
		case EOL:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		match(EOL);
		if ( inputState.guessing==0 ) {
			instruction_line_AST = (TTAAST)currentAST.root;
			instruction_line_AST = (TTAAST)astFactory.make( (new ASTArray(2)).add((TTAAST)astFactory.create(SHORT_TRACE_OP_LINE,"SHORT_TRACE_OP_LINE")).add(instruction_line_AST));
			currentAST.root = instruction_line_AST;
			currentAST.child = instruction_line_AST!=null &&instruction_line_AST.getFirstChild()!=null ?
				instruction_line_AST.getFirstChild() : instruction_line_AST;
			currentAST.advanceChildToEnd();
		}
		instruction_line_AST = (TTAAST)currentAST.root;
		returnAST = instruction_line_AST;
	}
	
	/**
	 * Parses zero or more "unit.port = expr" deltas up to EOL into SHORT_TRACE_DELTA_LINE; a line
	 * with only an EOL gives the wrapper with no children. The loop tests LA(1) against ID because
	 * every delta begins with a socket.
	 */
	public final void delta_line() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST delta_line_AST = null;
		
		{
		_loop55:
		do {
			if ((LA(1)==ID)) {
				delta();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop55;
			}
			
		} while (true);
		}
		match(EOL);
		if ( inputState.guessing==0 ) {
			delta_line_AST = (TTAAST)currentAST.root;
			delta_line_AST = (TTAAST)astFactory.make( (new ASTArray(2)).add((TTAAST)astFactory.create(SHORT_TRACE_DELTA_LINE,"SHORT_TRACE_DELTA_LINE")).add(delta_line_AST));
			currentAST.root = delta_line_AST;
			currentAST.child = delta_line_AST!=null &&delta_line_AST.getFirstChild()!=null ?
				delta_line_AST.getFirstChild() : delta_line_AST;
			currentAST.advanceChildToEnd();
		}
		delta_line_AST = (TTAAST)currentAST.root;
		returnAST = delta_line_AST;
	}
	
/** 
 * This is the start of an integer expression;
 * we pass BigIntegers through the parse in all operations
 */
	protected final void intExpr() throws RecognitionException, TokenStreamException {
		
		// Folds a sum of terms while parsing. Each intTerm leaves its value as decimal text, the
		// running BigInteger adds or subtracts these left to right, and the result becomes the
		// text of a new IntIntConst root. For example, 10 - 4 - 3 gives 6 and then 3, and 5 - -3
		// gives 8, because intFactor reads the second minus as part of the literal.
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST intExpr_AST = null;
		TTAAST lop_AST=null, rop1_AST=null, rop2_AST=null;
		BigInteger sum=null;
		
		if (verbose) System.out.println("start int intTerm");
		intTerm();
		lop_AST = (TTAAST)returnAST;
		astFactory.addASTChild(currentAST, returnAST);
		if ( inputState.guessing==0 ) {
			// The sum is seeded from the first term's text. This works because intTerm stores a
			// base-10 string there rather than the raw hex or octal spelling.
			sum = new BigInteger(lop_AST.getText());
		}
		{
		_loop60:
		do {
			// The loop continues only on PLUS or MINUS. Any other token ends the expression and is
			// left for the caller.
			switch ( LA(1)) {
			case PLUS:
			{
				{
				TTAAST tmp103_AST = null;
				tmp103_AST = (TTAAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp103_AST);
				// The operator token is kept as a child between its terms, so the tree still shows
				// the expression as written.
				match(PLUS);
				}
				intTerm();
				rop1_AST = (TTAAST)returnAST;
				astFactory.addASTChild(currentAST, returnAST);
				if ( inputState.guessing==0 ) {
					sum = sum.add(new BigInteger(rop1_AST.getText()));
				}
				break;
			}
			case MINUS:
			{
				{
				TTAAST tmp104_AST = null;
				tmp104_AST = (TTAAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp104_AST);
				match(MINUS);
				}
				intTerm();
				rop2_AST = (TTAAST)returnAST;
				astFactory.addASTChild(currentAST, returnAST);
				if ( inputState.guessing==0 ) {
					sum = sum.subtract(new BigInteger(rop2_AST.getText()));
				}
				break;
			}
			default:
			{
				break _loop60;
			}
			}
		} while (true);
		}
		if ( inputState.guessing==0 ) {
			intExpr_AST = (TTAAST)currentAST.root;
			/* Careful for extra info in TTAAST */  
			{
			  // The position fields are saved from the first term's root before make(). The new
			  // IntIntConst comes from create(type, text), which carries no source position of its
			  // own, so they are copied onto it afterwards.
			  String filename = intExpr_AST.filename;
			  int lineNumber = intExpr_AST.lineNumber;
			  int column = intExpr_AST.column;
			  
			  // The folded node becomes the parent of the whole chain of term subtrees and
			  // operator nodes, and callers read its text for the value; for example, 2 + 3 gives
			  // a root with text 5.
			  intExpr_AST = (TTAAST)astFactory.make( (new ASTArray(2)).add((TTAAST)astFactory.create(IntIntConst,sum.toString())).add(intExpr_AST));      
			  
			  intExpr_AST.filename = filename;
			  intExpr_AST.lineNumber = lineNumber;
			  intExpr_AST.column = column;
			  if (verbose) System.out.println("Matched int intTerm");
			}
			currentAST.root = intExpr_AST;
			currentAST.child = intExpr_AST!=null &&intExpr_AST.getFirstChild()!=null ?
				intExpr_AST.getFirstChild() : intExpr_AST;
			currentAST.advanceChildToEnd();
		}
		intExpr_AST = (TTAAST)currentAST.root;
		returnAST = intExpr_AST;
	}
	
	/**
	 * Parses one operation and makes its keyword the root: mov takes two sockets, cmov three, set
	 * a socket and a constant, and idle one socket. Commas are dropped, so "mov a.x, b.y" gives
	 * MOV(SOCKET, SOCKET).
	 */
	public final void op() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST op_AST = null;
		
		switch ( LA(1)) {
		case 95: // "mov"
		{
			TTAAST tmp105_AST = null;
			tmp105_AST = (TTAAST)astFactory.create(LT(1));
			// makeASTRoot lifts the keyword node, and the sockets added next become its children
			// in source order.
			astFactory.makeASTRoot(currentAST, tmp105_AST);
			match(95);
			socket();
			astFactory.addASTChild(currentAST, returnAST);
			match(COMMA);
			socket();
			astFactory.addASTChild(currentAST, returnAST);
			if ( inputState.guessing==0 ) {
				op_AST = (TTAAST)currentAST.root;
				// Both the type and the text are replaced, so the node reads MOV whatever spelling
				// the lexer gave the keyword.
				op_AST.setText("MOV");
								  op_AST.setType(MOV);
			}
			op_AST = (TTAAST)currentAST.root;
			break;
		}
		case 96: // "cmov"
		{
			TTAAST tmp107_AST = null;
			tmp107_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp107_AST);
			match(96);
			socket();
			astFactory.addASTChild(currentAST, returnAST);
			match(COMMA);
			socket();
			astFactory.addASTChild(currentAST, returnAST);
			match(COMMA);
			socket();
			astFactory.addASTChild(currentAST, returnAST);
			if ( inputState.guessing==0 ) {
				op_AST = (TTAAST)currentAST.root;
				op_AST.setText("CMOV");
								  op_AST.setType(CMOV);
			}
			op_AST = (TTAAST)currentAST.root;
			break;
		}
		case 97: // "set"
		{
			TTAAST tmp110_AST = null;
			tmp110_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp110_AST);
			match(97);
			socket();
			astFactory.addASTChild(currentAST, returnAST);
			match(COMMA);
			constant();
			astFactory.addASTChild(currentAST, returnAST);
			if ( inputState.guessing==0 ) {
				op_AST = (TTAAST)currentAST.root;
				op_AST.setText("SET");
								  op_AST.setType(SET);
			}
			op_AST = (TTAAST)currentAST.root;
			break;
		}
		case 98: // "idle"
		{
			TTAAST tmp112_AST = null;
			tmp112_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp112_AST);
			match(98);
			socket();
			astFactory.addASTChild(currentAST, returnAST);
			if ( inputState.guessing==0 ) {
				op_AST = (TTAAST)currentAST.root;
				op_AST.setText("IDLE");
								  op_AST.setType(IDLE);
			}
			op_AST = (TTAAST)currentAST.root;
			break;
		}
		case 99: // "nop"
		{
			// nop is consumed without creating a node, so op_AST and returnAST stay null and the
			// caller's addASTChild adds nothing. A line containing only nop therefore yields no
			// operation child.
			match(99);
			op_AST = (TTAAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		returnAST = op_AST;
	}
	
	/**
	 * Parses "unit.port = expr". The ASSIGN token is lifted over the socket and renamed, giving
	 * SHORT_TRACE_DELTA(SOCKET, folded IntIntConst expression).
	 */
	public final void delta() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST delta_AST = null;
		
		socket();
		astFactory.addASTChild(currentAST, returnAST);
		TTAAST tmp114_AST = null;
		tmp114_AST = (TTAAST)astFactory.create(LT(1));
		astFactory.makeASTRoot(currentAST, tmp114_AST);
		match(ASSIGN);
		intExpr();
		astFactory.addASTChild(currentAST, returnAST);
		if ( inputState.guessing==0 ) {
			delta_AST = (TTAAST)currentAST.root;
			delta_AST.setText("SHORT_TRACE_DELTA");
			delta_AST.setType(SHORT_TRACE_DELTA);
		}
		delta_AST = (TTAAST)currentAST.root;
		returnAST = delta_AST;
	}
	
/** 
 * A socket is represented by an functional unit/register  name
 * and a port name */
	public final void socket() throws RecognitionException, TokenStreamException {
		
		// Parses "unit.port" with the PERIOD as root, renamed SOCKET. For example, "alu$1.in"
		// becomes SOCKET(FU_NAME with text alu=1, PORT with text in).
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST socket_AST = null;
		Token  fu = null;
		TTAAST fu_AST = null;
		Token  p = null;
		TTAAST p_AST = null;
		Token  fu_port = null;
		TTAAST fu_port_AST = null;
		
		if (verbose) System.out.print( "<SOCKET>");
		fu = LT(1);
		fu_AST = (TTAAST)astFactory.create(fu);
		astFactory.addASTChild(currentAST, fu_AST);
		match(ID);
		p = LT(1);
		p_AST = (TTAAST)astFactory.create(p);
		// makeASTRoot places the PERIOD above the unit name that was already added, and the port
		// added next becomes its second child.
		astFactory.makeASTRoot(currentAST, p_AST);
		match(PERIOD);
		fu_port = LT(1);
		fu_port_AST = (TTAAST)astFactory.create(fu_port);
		astFactory.addASTChild(currentAST, fu_port_AST);
		match(ID);
		if ( inputState.guessing==0 ) {
			p_AST.setType(SOCKET); p_AST.setText("SOCKET");
			// The '$' to '=' rewrite applies only to the unit part; the port keeps its lexed text.
			fu_AST.setType(FU_NAME); fu_AST.setText(fu_AST.getText().replace('$', '='));
			fu_port_AST.setType(PORT);
		}
		socket_AST = (TTAAST)currentAST.root;
		returnAST = socket_AST;
	}
	
	/**
	 * Parses one parameter for fu_params in one of three forms: name ASSIGN constant, name
	 * ASSIGN_VHDL constant, or a bare value (number, identifier, character or string literal) that
	 * must be followed by COMMA or RPAREN. The two named forms collapse into a single node whose
	 * text joins the three parts.
	 */
	public final void fu_param_arg() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST fu_param_arg_AST = null;
		
		// This is a syntactic predicate. The position is marked, guessing is raised so that
		// actions are suppressed, and ID followed by ASSIGN is trial-matched. The stream is then
		// rewound whatever the outcome, and a RecognitionException during the trial only sets the
		// flag to false.
		boolean synPredMatched20 = false;
		if (((LA(1)==ID) && (LA(2)==ASSIGN))) {
			int _m20 = mark();
			synPredMatched20 = true;
			inputState.guessing++;
			try {
				{
				match(ID);
				match(ASSIGN);
				}
			}
			catch (RecognitionException pe) {
				synPredMatched20 = false;
			}
			rewind(_m20);
			inputState.guessing--;
		}
		// Nodes are built only after the trial succeeds, by re-reading the tokens from the marked
		// position.
		if ( synPredMatched20 ) {
			TTAAST tmp115_AST = null;
			tmp115_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp115_AST);
			match(ID);
			TTAAST tmp116_AST = null;
			tmp116_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp116_AST);
			match(ASSIGN);
			constant();
			astFactory.addASTChild(currentAST, returnAST);
			if ( inputState.guessing==0 ) {
				fu_param_arg_AST = (TTAAST)currentAST.root;
				// The name node's text becomes its own text, then the assignment token's text,
				// then the constant root's text, with nothing in between. For width = 4 * 8 the
				// constant root's text is 32, so the result is width, that token's text, and 32.
				fu_param_arg_AST.setText( fu_param_arg_AST.getText()+
												fu_param_arg_AST.getFirstChild().getText() +
												fu_param_arg_AST.getFirstChild().getNextSibling().getText());
												
												// The children are then cut off, so later code sees
												// one leaf per named parameter, and the folded value
												// exists only in that leaf's text.
												fu_param_arg_AST.setFirstChild(null);
			}
			fu_param_arg_AST = (TTAAST)currentAST.root;
		}
		else {
			boolean synPredMatched22 = false;
			// The ASSIGN_VHDL form repeats the same trial match and collapse, so both assignment
			// spellings produce the same single-node shape.
			if (((LA(1)==ID) && (LA(2)==ASSIGN_VHDL))) {
				int _m22 = mark();
				synPredMatched22 = true;
				inputState.guessing++;
				try {
					{
					match(ID);
					match(ASSIGN_VHDL);
					}
				}
				catch (RecognitionException pe) {
					synPredMatched22 = false;
				}
				rewind(_m22);
				inputState.guessing--;
			}
			if ( synPredMatched22 ) {
				TTAAST tmp117_AST = null;
				tmp117_AST = (TTAAST)astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, tmp117_AST);
				match(ID);
				TTAAST tmp118_AST = null;
				tmp118_AST = (TTAAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp118_AST);
				match(ASSIGN_VHDL);
				constant();
				astFactory.addASTChild(currentAST, returnAST);
				if ( inputState.guessing==0 ) {
					fu_param_arg_AST = (TTAAST)currentAST.root;
					fu_param_arg_AST.setText( fu_param_arg_AST.getText()+
												fu_param_arg_AST.getFirstChild().getText() +
												fu_param_arg_AST.getFirstChild().getNextSibling().getText());
												
												fu_param_arg_AST.setFirstChild(null);
				}
				fu_param_arg_AST = (TTAAST)currentAST.root;
			}
			else if ((_tokenSet_6.member(LA(1))) && ((LA(2) >= COMMA && LA(2) <= RPAREN))) {
				{
				// This branch requires LA(2) to lie between COMMA and RPAREN by token type value,
				// so a bare value must be the whole argument. A leading minus or an opening
				// parenthesis is not among these cases, unlike in constant().
				switch ( LA(1)) {
				case FloatDoubleConst:
				case LongDoubleConst:
				case DoubleDoubleConst:
				{
					floatConst();
					astFactory.addASTChild(currentAST, returnAST);
					break;
				}
				case IntHexConst:
				case LongHexConst:
				case UnsignedHexConst:
				case IntIntConst:
				case LongIntConst:
				case UnsignedIntConst:
				case IntOctalConst:
				case LongOctalConst:
				case UnsignedOctalConst:
				{
					// Integer literals here keep their lexed text and type. Because this path does
					// not go through intExpr, no folding or radix conversion takes place, unlike
					// the named forms above.
					intConst();
					astFactory.addASTChild(currentAST, returnAST);
					break;
				}
				case ID:
				{
					{
					TTAAST tmp119_AST = null;
					tmp119_AST = (TTAAST)astFactory.create(LT(1));
					astFactory.addASTChild(currentAST, tmp119_AST);
					match(ID);
					}
					break;
				}
				case CharLiteral:
				{
					charConst();
					astFactory.addASTChild(currentAST, returnAST);
					break;
				}
				case StringLiteral:
				{
					stringConst();
					astFactory.addASTChild(currentAST, returnAST);
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				}
				fu_param_arg_AST = (TTAAST)currentAST.root;
			}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			returnAST = fu_param_arg_AST;
		}
		
	/**
	 * Chooses how to read a value from LA(1). Float, char and string literals go to
	 * literalConstant; LABEL_REF and ID become plain leaves; any integer literal, minus sign or
	 * opening parenthesis starts a folded intExpr, so "set x.y, 2*(3+1)" stores a root with text
	 * 8.
	 */
	public final void constant() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST constant_AST = null;
		
		if (verbose) System.out.println("start constant");
		switch ( LA(1)) {
		case FloatDoubleConst:
		case LongDoubleConst:
		case DoubleDoubleConst:
		case CharLiteral:
		case StringLiteral:
		{
			literalConstant();
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case LABEL_REF:
		{
			TTAAST tmp120_AST = null;
			tmp120_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp120_AST);
			match(LABEL_REF);
			break;
		}
		case IntIntConst:
		case LongIntConst:
		case UnsignedIntConst:
		case IntHexConst:
		case LongHexConst:
		case UnsignedHexConst:
		case IntOctalConst:
		case LongOctalConst:
		case UnsignedOctalConst:
		// LPAREN and MINUS are routed here because intFactor accepts a parenthesised expression or
		// a negated literal as the first factor.
		case LPAREN:
		case MINUS:
		{
			intExpr();
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case ID:
		{
			TTAAST tmp121_AST = null;
			tmp121_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp121_AST);
			match(ID);
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		constant_AST = (TTAAST)currentAST.root;
		returnAST = constant_AST;
	}
	
	/**
	 * Removes the first and last characters of the literal's text, which are its delimiters, so
	 * the node holds only the contents between them.
	 */
	protected final void charConst() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST charConst_AST = null;
		
		TTAAST tmp122_AST = null;
		tmp122_AST = (TTAAST)astFactory.create(LT(1));
		astFactory.addASTChild(currentAST, tmp122_AST);
		match(CharLiteral);
		if ( inputState.guessing==0 ) {
			charConst_AST = (TTAAST)currentAST.root;
			String s = charConst_AST.getText();
						charConst_AST.setText(s.substring(1,s.length()-1));
		}
		charConst_AST = (TTAAST)currentAST.root;
		returnAST = charConst_AST;
	}
	
	/**
	 * Accepts any of the nine integer-literal types and returns the token as a lone node with its
	 * type and text as lexed; evaluation is left to intFactor.
	 */
	protected final void intConst() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST intConst_AST = null;
		
		switch ( LA(1)) {
		case IntIntConst:
		{
			{
			TTAAST tmp123_AST = null;
			tmp123_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp123_AST);
			match(IntIntConst);
			}
			intConst_AST = (TTAAST)currentAST.root;
			break;
		}
		case LongIntConst:
		{
			{
			TTAAST tmp124_AST = null;
			tmp124_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp124_AST);
			match(LongIntConst);
			}
			intConst_AST = (TTAAST)currentAST.root;
			break;
		}
		case UnsignedIntConst:
		{
			{
			TTAAST tmp125_AST = null;
			tmp125_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp125_AST);
			match(UnsignedIntConst);
			}
			intConst_AST = (TTAAST)currentAST.root;
			break;
		}
		case IntHexConst:
		{
			{
			TTAAST tmp126_AST = null;
			tmp126_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp126_AST);
			match(IntHexConst);
			}
			intConst_AST = (TTAAST)currentAST.root;
			break;
		}
		case LongHexConst:
		{
			{
			TTAAST tmp127_AST = null;
			tmp127_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp127_AST);
			match(LongHexConst);
			}
			intConst_AST = (TTAAST)currentAST.root;
			break;
		}
		case UnsignedHexConst:
		{
			{
			TTAAST tmp128_AST = null;
			tmp128_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp128_AST);
			match(UnsignedHexConst);
			}
			intConst_AST = (TTAAST)currentAST.root;
			break;
		}
		case IntOctalConst:
		{
			{
			TTAAST tmp129_AST = null;
			tmp129_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp129_AST);
			match(IntOctalConst);
			}
			intConst_AST = (TTAAST)currentAST.root;
			break;
		}
		case LongOctalConst:
		{
			{
			TTAAST tmp130_AST = null;
			tmp130_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp130_AST);
			match(LongOctalConst);
			}
			intConst_AST = (TTAAST)currentAST.root;
			break;
		}
		case UnsignedOctalConst:
		{
			{
			TTAAST tmp131_AST = null;
			tmp131_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp131_AST);
			match(UnsignedOctalConst);
			}
			intConst_AST = (TTAAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		returnAST = intConst_AST;
	}
	
	/**
	 * Accepts the three float-literal types as a lone node with no conversion of its text.
	 */
	protected final void floatConst() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST floatConst_AST = null;
		
		switch ( LA(1)) {
		case DoubleDoubleConst:
		{
			{
			TTAAST tmp133_AST = null;
			tmp133_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp133_AST);
			match(DoubleDoubleConst);
			}
			floatConst_AST = (TTAAST)currentAST.root;
			break;
		}
		case FloatDoubleConst:
		{
			{
			TTAAST tmp132_AST = null;
			tmp132_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp132_AST);
			match(FloatDoubleConst);
			}
			floatConst_AST = (TTAAST)currentAST.root;
			break;
		}
		case LongDoubleConst:
		{
			{
			TTAAST tmp134_AST = null;
			tmp134_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp134_AST);
			match(LongDoubleConst);
			}
			floatConst_AST = (TTAAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		returnAST = floatConst_AST;
	}
	
	/**
	 * Removes the first and last characters, the quote marks, from the string literal's text. Any
	 * escape sequences inside are left exactly as written.
	 */
	protected final void stringConst() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST stringConst_AST = null;
		
		TTAAST tmp135_AST = null;
		tmp135_AST = (TTAAST)astFactory.create(LT(1));
		astFactory.addASTChild(currentAST, tmp135_AST);
		match(StringLiteral);
		if ( inputState.guessing==0 ) {
			stringConst_AST = (TTAAST)currentAST.root;
			String s = stringConst_AST.getText();
						stringConst_AST.setText(s.substring(1,s.length()-1));
		}
		stringConst_AST = (TTAAST)currentAST.root;
		returnAST = stringConst_AST;
	}
	
	/**
	 * Parses "( arg, arg, ... )" or "()" and returns the arguments as a sibling chain with no
	 * root. The parentheses and commas create no nodes, so "()" returns null.
	 */
	public final void fu_params() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST fu_params_AST = null;
		
		match(LPAREN);
		{
		switch ( LA(1)) {
		case ID:
		case FloatDoubleConst:
		case LongDoubleConst:
		case DoubleDoubleConst:
		case IntHexConst:
		case LongHexConst:
		case UnsignedHexConst:
		case IntIntConst:
		case LongIntConst:
		case UnsignedIntConst:
		case IntOctalConst:
		case LongOctalConst:
		case UnsignedOctalConst:
		case CharLiteral:
		case StringLiteral:
		{
			fu_param_arg();
			astFactory.addASTChild(currentAST, returnAST);
			{
			_loop27:
			do {
				if ((LA(1)==COMMA)) {
					match(COMMA);
					fu_param_arg();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					break _loop27;
				}
				
			} while (true);
			}
			break;
		}
		case RPAREN:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		match(RPAREN);
		fu_params_AST = (TTAAST)currentAST.root;
		returnAST = fu_params_AST;
	}
	
/** 
 * Socket terms joined by LOR, BXOR or LAND, grouped to the right. */
	public final void socket_expr() throws RecognitionException, TokenStreamException {
		
		// All three operators share one precedence level. So a | b & c becomes LOR(a, LAND(b, c))
		// and a & b | c becomes LAND(a, LOR(b, c)). After a term, the next token must be an
		// operator or RPAREN, so an expression is accepted only where a closing parenthesis
		// follows it.
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST socket_expr_AST = null;
		TTAAST left_AST=null, right_AST=null;
		
		if (verbose) System.out.println( "start socket_expr");
		socket_term();
		left_AST = (TTAAST)returnAST;
		astFactory.addASTChild(currentAST, returnAST);
		{
		switch ( LA(1)) {
		case LOR:
		case BXOR:
		case LAND:
		{
			{
			switch ( LA(1)) {
			case LOR:
			{
				TTAAST tmp139_AST = null;
				tmp139_AST = (TTAAST)astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, tmp139_AST);
				match(LOR);
				break;
			}
			case BXOR:
			{
				TTAAST tmp140_AST = null;
				tmp140_AST = (TTAAST)astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, tmp140_AST);
				match(BXOR);
				break;
			}
			case LAND:
			{
				TTAAST tmp141_AST = null;
				tmp141_AST = (TTAAST)astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, tmp141_AST);
				match(LAND);
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			// The recursive call parses the rest of the chain and attaches it as the operator's
			// second child, which is what produces the right grouping.
			socket_expr();
			right_AST = (TTAAST)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case RPAREN:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		socket_expr_AST = (TTAAST)currentAST.root;
		returnAST = socket_expr_AST;
	}
	
	/**
	 * A term is a socket, a parenthesised socket_expr whose parentheses leave no nodes, or LNOT
	 * followed by a single socket with LNOT as the root. LNOT cannot be applied to a parenthesised
	 * expression.
	 */
	public final void socket_term() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST socket_term_AST = null;
		
		if (verbose) System.out.println("start socket_term");
		switch ( LA(1)) {
		case ID:
		{
			socket();
			astFactory.addASTChild(currentAST, returnAST);
			if ( inputState.guessing==0 ) {
				if (verbose) System.out.println("socket s_t");
			}
			break;
		}
		case LPAREN:
		{
			match(LPAREN);
			socket_expr();
			astFactory.addASTChild(currentAST, returnAST);
			match(RPAREN);
			if ( inputState.guessing==0 ) {
				if (verbose) System.out.println("bracketed s_t");
			}
			break;
		}
		case LNOT:
		{
			{
			TTAAST tmp144_AST = null;
			tmp144_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp144_AST);
			match(LNOT);
			}
			socket();
			astFactory.addASTChild(currentAST, returnAST);
			if ( inputState.guessing==0 ) {
				if (verbose) System.out.println("not s_t");
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		if ( inputState.guessing==0 ) {
			if (verbose) System.out.println("end socket_term");
		}
		socket_term_AST = (TTAAST)currentAST.root;
		returnAST = socket_term_AST;
	}
	
	/**
	 * Turns the keyword true into an IntIntConst node with text 1 and false into one with text 0,
	 * so later code sees these flags as integer constants.
	 */
	public final void truefalse() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST truefalse_AST = null;
		Token  t = null;
		TTAAST t_AST = null;
		Token  f = null;
		TTAAST f_AST = null;
		
		if ((LA(1)==81)) { // "true"
			t = LT(1);
			t_AST = (TTAAST)astFactory.create(t);
			astFactory.addASTChild(currentAST, t_AST);
			match(81);
			if ( inputState.guessing==0 ) {
				t_AST.setType(IntIntConst); t_AST.setText("1");
			}
			truefalse_AST = (TTAAST)currentAST.root;
		}
		else if ((LA(1)==82)) { // "false"
			f = LT(1);
			f_AST = (TTAAST)astFactory.create(f);
			astFactory.addASTChild(currentAST, f_AST);
			match(82);
			if ( inputState.guessing==0 ) {
				f_AST.setType(IntIntConst); f_AST.setText("0");
			}
			truefalse_AST = (TTAAST)currentAST.root;
		}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		
		returnAST = truefalse_AST;
	}
	
	/**
	 * Parses "{ name, constant, flag, constant }" with the opening brace's node lifted to root and
	 * retyped DEFINE_BASE. The braces and commas leave no other nodes, giving DEFINE_BASE(ID,
	 * constant, IntIntConst, constant).
	 */
	public final void base_item() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST base_item_AST = null;
		Token  d1 = null;
		TTAAST d1_AST = null;
		
		d1 = LT(1);
		d1_AST = (TTAAST)astFactory.create(d1);
		astFactory.makeASTRoot(currentAST, d1_AST);
		match(LCURLY);
		TTAAST tmp145_AST = null;
		tmp145_AST = (TTAAST)astFactory.create(LT(1));
		astFactory.addASTChild(currentAST, tmp145_AST);
		match(ID);
		match(COMMA);
		constant();
		astFactory.addASTChild(currentAST, returnAST);
		match(COMMA);
		truefalse();
		astFactory.addASTChild(currentAST, returnAST);
		match(COMMA);
		constant();
		astFactory.addASTChild(currentAST, returnAST);
		match(RCURLY);
		if ( inputState.guessing==0 ) {
			d1_AST.setType(DEFINE_BASE);
			d1_AST.setText("DEFINE_BASE");
		}
		base_item_AST = (TTAAST)currentAST.root;
		returnAST = base_item_AST;
	}
	
	/**
	 * Parses "( name )" into DEFINE_GENERIC with one ID child, reusing the LPAREN node as the
	 * root.
	 */
	public final void generic_item() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST generic_item_AST = null;
		Token  d1 = null;
		TTAAST d1_AST = null;
		
		d1 = LT(1);
		d1_AST = (TTAAST)astFactory.create(d1);
		astFactory.makeASTRoot(currentAST, d1_AST);
		match(LPAREN);
		TTAAST tmp150_AST = null;
		tmp150_AST = (TTAAST)astFactory.create(LT(1));
		astFactory.addASTChild(currentAST, tmp150_AST);
		match(ID);
		match(RPAREN);
		if ( inputState.guessing==0 ) {
			d1_AST.setType(DEFINE_GENERIC);
			d1_AST.setText("DEFINE_GENERIC");
		}
		generic_item_AST = (TTAAST)currentAST.root;
		returnAST = generic_item_AST;
	}
	
	/**
	 * Parses "( name, flag, constant, flag, constant, constant )" into DEFINE_SOCKET with six
	 * children in that order. The flags arrive as IntIntConst 1 or 0.
	 */
	public final void socket_item() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST socket_item_AST = null;
		Token  d1 = null;
		TTAAST d1_AST = null;
		
		d1 = LT(1);
		d1_AST = (TTAAST)astFactory.create(d1);
		astFactory.makeASTRoot(currentAST, d1_AST);
		match(LPAREN);
		TTAAST tmp152_AST = null;
		tmp152_AST = (TTAAST)astFactory.create(LT(1));
		astFactory.addASTChild(currentAST, tmp152_AST);
		match(ID);
		match(COMMA);
		truefalse();
		astFactory.addASTChild(currentAST, returnAST);
		match(COMMA);
		constant();
		astFactory.addASTChild(currentAST, returnAST);
		match(COMMA);
		truefalse();
		astFactory.addASTChild(currentAST, returnAST);
		match(COMMA);
		constant();
		astFactory.addASTChild(currentAST, returnAST);
		match(COMMA);
		constant();
		astFactory.addASTChild(currentAST, returnAST);
		match(RPAREN);
		if ( inputState.guessing==0 ) {
			d1_AST.setType(DEFINE_SOCKET);
			d1_AST.setText("DEFINE_SOCKET");
		}
		socket_item_AST = (TTAAST)currentAST.root;
		returnAST = socket_item_AST;
	}
	
	/**
	 * Parses "( name, flag, constant, constant )" into DEFINE_EXPORT with four children in that
	 * order.
	 */
	public final void export_item() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST export_item_AST = null;
		Token  d1 = null;
		TTAAST d1_AST = null;
		
		d1 = LT(1);
		d1_AST = (TTAAST)astFactory.create(d1);
		astFactory.makeASTRoot(currentAST, d1_AST);
		match(LPAREN);
		TTAAST tmp159_AST = null;
		tmp159_AST = (TTAAST)astFactory.create(LT(1));
		astFactory.addASTChild(currentAST, tmp159_AST);
		match(ID);
		match(COMMA);
		truefalse();
		astFactory.addASTChild(currentAST, returnAST);
		match(COMMA);
		constant();
		astFactory.addASTChild(currentAST, returnAST);
		match(COMMA);
		constant();
		astFactory.addASTChild(currentAST, returnAST);
		match(RPAREN);
		if ( inputState.guessing==0 ) {
			d1_AST.setType(DEFINE_EXPORT);
			d1_AST.setText("DEFINE_EXPORT");
		}
		export_item_AST = (TTAAST)currentAST.root;
		returnAST = export_item_AST;
	}
	
	/**
	 * Parses "( constant )" into DEFINE_FILE with the constant's root retyped to ID and its text
	 * kept. A string literal therefore gives an ID node holding the unquoted text, and an integer
	 * expression gives an ID holding its folded value.
	 */
	public final void file_item() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST file_item_AST = null;
		Token  d1 = null;
		TTAAST d1_AST = null;
		TTAAST n_AST;
		
		d1 = LT(1);
		d1_AST = (TTAAST)astFactory.create(d1);
		astFactory.makeASTRoot(currentAST, d1_AST);
		match(LPAREN);
		constant();
		n_AST = (TTAAST)returnAST;
		astFactory.addASTChild(currentAST, returnAST);
		match(RPAREN);
		if ( inputState.guessing==0 ) {
			d1_AST.setType(DEFINE_FILE);
			d1_AST.setText("DEFINE_FILE");
			n_AST.setType(ID);
		}
		file_item_AST = (TTAAST)currentAST.root;
		returnAST = file_item_AST;
	}
	
	/**
	 * Has the same shape as file_item, rooted at DEFINE_CONTEXT, with the constant's root likewise
	 * retyped to ID.
	 */
	public final void context_item() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST context_item_AST = null;
		Token  d1 = null;
		TTAAST d1_AST = null;
		TTAAST n_AST;
		
		d1 = LT(1);
		d1_AST = (TTAAST)astFactory.create(d1);
		astFactory.makeASTRoot(currentAST, d1_AST);
		match(LPAREN);
		constant();
		n_AST = (TTAAST)returnAST;
		astFactory.addASTChild(currentAST, returnAST);
		match(RPAREN);
		if ( inputState.guessing==0 ) {
			d1_AST.setType(DEFINE_CONTEXT);
			d1_AST.setText("DEFINE_CONTEXT");
			n_AST.setType(ID);
		}
		context_item_AST = (TTAAST)currentAST.root;
		returnAST = context_item_AST;
	}
	
	/**
	 * Reads one group: a keyword (base, generics, sockets, exports, files or contexts),
	 * ASSIGN_VHDL, then its items. The keyword and the assignment create no nodes, so a group's
	 * kind is known only from its item roots, such as DEFINE_BASE or DEFINE_GENERIC.
	 */
	public final void define_item() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST define_item_AST = null;
		
		switch ( LA(1)) {
		case 85: // "base"
		{
			match(85);
			// base is followed directly by base_item, which matches its own opening brace. The
			// list forms below match LCURLY here and accept one or more comma-separated items
			// before RCURLY.
			match(ASSIGN_VHDL);
			base_item();
			astFactory.addASTChild(currentAST, returnAST);
			define_item_AST = (TTAAST)currentAST.root;
			break;
		}
		case 86: // "generics"
		{
			match(86);
			match(ASSIGN_VHDL);
			match(LCURLY);
			generic_item();
			astFactory.addASTChild(currentAST, returnAST);
			{
			_loop22:
			do {
				if ((LA(1)==COMMA)) {
					match(COMMA);
					generic_item();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					break _loop22;
				}
				
			} while (true);
			}
			match(RCURLY);
			define_item_AST = (TTAAST)currentAST.root;
			break;
		}
		case 87: // "sockets"
		{
			match(87);
			match(ASSIGN_VHDL);
			match(LCURLY);
			socket_item();
			astFactory.addASTChild(currentAST, returnAST);
			{
			_loop24:
			do {
				if ((LA(1)==COMMA)) {
					match(COMMA);
					socket_item();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					break _loop24;
				}
				
			} while (true);
			}
			match(RCURLY);
			define_item_AST = (TTAAST)currentAST.root;
			break;
		}
		case 88: // "exports"
		{
			match(88);
			match(ASSIGN_VHDL);
			match(LCURLY);
			export_item();
			astFactory.addASTChild(currentAST, returnAST);
			{
			_loop26:
			do {
				if ((LA(1)==COMMA)) {
					match(COMMA);
					export_item();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					break _loop26;
				}
				
			} while (true);
			}
			match(RCURLY);
			define_item_AST = (TTAAST)currentAST.root;
			break;
		}
		case 89: // "files"
		{
			match(89);
			match(ASSIGN_VHDL);
			match(LCURLY);
			file_item();
			astFactory.addASTChild(currentAST, returnAST);
			{
			_loop28:
			do {
				if ((LA(1)==COMMA)) {
					match(COMMA);
					file_item();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					break _loop28;
				}
				
			} while (true);
			}
			match(RCURLY);
			define_item_AST = (TTAAST)currentAST.root;
			break;
		}
		case 90: // "contexts"
		{
			match(90);
			match(ASSIGN_VHDL);
			match(LCURLY);
			context_item();
			astFactory.addASTChild(currentAST, returnAST);
			{
			_loop30:
			do {
				if ((LA(1)==COMMA)) {
					match(COMMA);
					context_item();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					break _loop30;
				}
				
			} while (true);
			}
			match(RCURLY);
			define_item_AST = (TTAAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		returnAST = define_item_AST;
	}
	
	/**
	 * Parses the first line of an operation group: one op, further ops separated by LOR, and the
	 * closing EOL. The ops are returned as a sibling chain with no root, and neither LOR nor EOL
	 * leaves a node.
	 */
	public final void op_line() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST op_line_AST = null;
		
		if (verbose) System.out.print("<OP_LINE>");
		op();
		astFactory.addASTChild(currentAST, returnAST);
		{
		_loop36:
		do {
			if ((LA(1)==LOR)) {
				match(LOR);
				op();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop36;
			}
			
		} while (true);
		}
		match(EOL);
		if ( inputState.guessing==0 ) {
			if (verbose) System.out.println("</OP_LINE>");
		}
		op_line_AST = (TTAAST)currentAST.root;
		returnAST = op_line_AST;
	}
	
	/**
	 * Continuation line for op_part. It differs from op_line only in requiring a leading LOR
	 * before its first op.
	 */
	public final void par_op_line() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST par_op_line_AST = null;
		
		match(LOR);
		op();
		astFactory.addASTChild(currentAST, returnAST);
		{
		_loop43:
		do {
			if ((LA(1)==LOR)) {
				match(LOR);
				op();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop43;
			}
			
		} while (true);
		}
		match(EOL);
		par_op_line_AST = (TTAAST)currentAST.root;
		returnAST = par_op_line_AST;
	}
	
	/**
	 * Parses "( socket, ... )" or "()" with the LPAREN node as the root, retyped SOCKET_LIST.
	 * Unlike fu_params, an empty list still yields a SOCKET_LIST node, just one with no children.
	 */
	public final void socket_list() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST socket_list_AST = null;
		
		TTAAST tmp198_AST = null;
		tmp198_AST = (TTAAST)astFactory.create(LT(1));
		// The LPAREN node is the root from the start and is renamed only after RPAREN has matched.
		astFactory.makeASTRoot(currentAST, tmp198_AST);
		match(LPAREN);
		{
		switch ( LA(1)) {
		case ID:
		{
			{
			socket();
			astFactory.addASTChild(currentAST, returnAST);
			{
			_loop19:
			do {
				if ((LA(1)==COMMA)) {
					match(COMMA);
					socket();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					break _loop19;
				}
				
			} while (true);
			}
			}
			break;
		}
		case RPAREN:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		match(RPAREN);
		if ( inputState.guessing==0 ) {
			socket_list_AST = (TTAAST)currentAST.root;
			socket_list_AST.setType(SOCKET_LIST); socket_list_AST.setText("SOCKET_LIST");
		}
		socket_list_AST = (TTAAST)currentAST.root;
		returnAST = socket_list_AST;
	}
	
	/**
	 * Dispatches float, char and string literals. Char and string values come back with their
	 * delimiters stripped, while floats keep their lexed text.
	 */
	public final void literalConstant() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST literalConstant_AST = null;
		
		switch ( LA(1)) {
		case FloatDoubleConst:
		case LongDoubleConst:
		case DoubleDoubleConst:
		{
			floatConst();
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case CharLiteral:
		{
			charConst();
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case StringLiteral:
		{
			stringConst();
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		literalConstant_AST = (TTAAST)currentAST.root;
		returnAST = literalConstant_AST;
	}
	
/** Note that in the chain we do left to right associativity
 *  correctly and recognize the precedence of * and / before
 *  + and -
 */
	protected final void intTerm() throws RecognitionException, TokenStreamException {
		
		// Folds products and quotients left to right over intFactor values using BigInteger. For
		// example, 7 / 2 * 3 goes 7, then 3 because divide truncates toward zero, then 9; -7 / 2
		// gives -3. A zero divisor makes divide throw ArithmeticException, which is not a
		// RecognitionException.
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST intTerm_AST = null;
		TTAAST lop_AST=null, rop1_AST=null, rop2_AST=null;
		BigInteger total = null;
		
		if (verbose) System.out.println("start int Expression");
		intFactor();
		lop_AST = (TTAAST)returnAST;
		astFactory.addASTChild(currentAST, returnAST);
		// As in intExpr, the running total starts from the decimal text that intFactor left on its
		// result node.
		if ( inputState.guessing==0 ) {
			total = new BigInteger(lop_AST.getText());
		}
		{
		_loop64:
		do {
			// Only DIV and STAR continue the loop; PLUS and MINUS end it, which leaves them to
			// intExpr and gives multiplication and division the tighter binding.
			switch ( LA(1)) {
			case DIV:
			{
				{
				TTAAST tmp201_AST = null;
				tmp201_AST = (TTAAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp201_AST);
				match(DIV);
				}
				intFactor();
				rop1_AST = (TTAAST)returnAST;
				astFactory.addASTChild(currentAST, returnAST);
				if ( inputState.guessing==0 ) {
					BigInteger divisor = new BigInteger(rop1_AST.getText());
							   total = total.divide(divisor);
				}
				break;
			}
			case STAR:
			{
				{
				TTAAST tmp202_AST = null;
				tmp202_AST = (TTAAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp202_AST);
				match(STAR);
				}
				intFactor();
				rop2_AST = (TTAAST)returnAST;
				astFactory.addASTChild(currentAST, returnAST);
				if ( inputState.guessing==0 ) {
					BigInteger multiplier = new BigInteger(rop2_AST.getText());
							    total = total.multiply(multiplier);
				}
				break;
			}
			default:
			{
				break _loop64;
			}
			}
		} while (true);
		}
		if ( inputState.guessing==0 ) {
			intTerm_AST = (TTAAST)currentAST.root;
			/* Careful, we want to keep file
			around */
			{
			  // The position comes from the first factor's node, so the folded term points at the
			  // place where the term starts.
			  String filename = lop_AST.filename;
			  int lineNumber = lop_AST.lineNumber;
			  int column = lop_AST.column;
			  
			  // The new IntIntConst root carries the term's value and sits above the factor nodes
			  // and operator tokens.
			  intTerm_AST = (TTAAST)astFactory.make( (new ASTArray(2)).add((TTAAST)astFactory.create(IntIntConst,total.toString())).add(intTerm_AST));      
			  
			  intTerm_AST.filename = filename;
			  intTerm_AST.lineNumber = lineNumber;
			  intTerm_AST.column = column;
			  if (verbose) System.out.println("Matched int Expression");
			}
			currentAST.root = intTerm_AST;
			currentAST.child = intTerm_AST!=null &&intTerm_AST.getFirstChild()!=null ?
				intTerm_AST.getFirstChild() : intTerm_AST;
			currentAST.advanceChildToEnd();
		}
		intTerm_AST = (TTAAST)currentAST.root;
		returnAST = intTerm_AST;
	}
	
/** Possible syntaxes are INTCONST, '-' INTCONST and '(' expr ')' */
	protected final void intFactor() throws RecognitionException, TokenStreamException {
		
		// In two of its three cases this rule rewrites the text of an existing node instead of
		// adding an IntIntConst parent, so in those cases the node keeps its original type.
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST intFactor_AST = null;
		TTAAST i1_AST=null, i2_AST=null, s2_AST=null;
		
		if (verbose) System.out.println("start int Expression");
		switch ( LA(1)) {
		case IntHexConst:
		case LongHexConst:
		case UnsignedHexConst:
		case IntIntConst:
		case LongIntConst:
		case UnsignedIntConst:
		case IntOctalConst:
		case LongOctalConst:
		case UnsignedOctalConst:
		{
			intConst();
			i2_AST = (TTAAST)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			if ( inputState.guessing==0 ) {
				intFactor_AST = (TTAAST)currentAST.root;
				// The literal node keeps its lexed type, but its text becomes decimal. For
				// example, an IntHexConst written 0x10 now carries text 16, and an octal 017
				// carries 15.
				intFactor_AST.setText(evaluateInteger(false, i2_AST));
					if (verbose) System.out.println(
						"Evaluated "+i2_AST.getText()+" to "+intFactor_AST.getText());
			}
			intFactor_AST = (TTAAST)currentAST.root;
			break;
		}
		// The parentheses are kept as child nodes. A new IntIntConst root copies the inner
		// expression's value text, so (2+3) returns a node with text 5 above '(', the folded 2+3
		// subtree and ')'.
		case LPAREN:
		{
			{
			TTAAST tmp204_AST = null;
			tmp204_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp204_AST);
			match(LPAREN);
			}
			intExpr();
			s2_AST = (TTAAST)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			{
			TTAAST tmp205_AST = null;
			tmp205_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp205_AST);
			match(RPAREN);
			}
			if ( inputState.guessing==0 ) {
				intFactor_AST = (TTAAST)currentAST.root;
				String val = s2_AST.getText();
				intFactor_AST = (TTAAST)astFactory.make( (new ASTArray(2)).add((TTAAST)astFactory.create(IntIntConst,val)).add(intFactor_AST));
				// The position is taken from the inner expression rather than from the '(' token.
				intFactor_AST.filename = s2_AST.filename;
				intFactor_AST.lineNumber = s2_AST.lineNumber;
				intFactor_AST.column = s2_AST.column;
				
				currentAST.root = intFactor_AST;
				currentAST.child = intFactor_AST!=null &&intFactor_AST.getFirstChild()!=null ?
					intFactor_AST.getFirstChild() : intFactor_AST;
				currentAST.advanceChildToEnd();
			}
			intFactor_AST = (TTAAST)currentAST.root;
			break;
		}
		// The minus applies only to a literal immediately after it; "-(2)" fails inside intConst
		// with NoViableAltException.
		case MINUS:
		{
			{
			TTAAST tmp203_AST = null;
			tmp203_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp203_AST);
			match(MINUS);
			}
			intConst();
			i1_AST = (TTAAST)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			if ( inputState.guessing==0 ) {
				intFactor_AST = (TTAAST)currentAST.root;
				// The root here is the MINUS node, because it was added first, and its text
				// becomes the negated value. For example, "- 0x10" gives a MINUS node with text
				// -16, and the literal follows it as a sibling with its lexed text.
				intFactor_AST.setText(evaluateInteger(true, i1_AST));
					if (verbose) System.out.println(
						"Evaluated "+i1_AST.getText()+" to (neg) "+intFactor_AST.getText());
			}
			intFactor_AST = (TTAAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		returnAST = intFactor_AST;
	}
	
	
	/**
	 * Indexed by token type, so entry 73 is "machine" and entry 95 is "mov", matching the numbers
	 * used in line(), op() and define_item(). The quoted entries are keyword literals, and the
	 * constructors install this array as tokenNames for naming tokens in messages.
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"DEFINE_DECL",
		"DEFINE_BASE",
		"DEFINE_GENERIC",
		"DEFINE_SOCKET",
		"DEFINE_EXPORT",
		"DEFINE_CONTEXT",
		"DEFINE_FILE",
		"FU_DECL",
		"FU_NAME",
		"FU_TYPE",
		"PORT",
		"OP_DECL",
		"SOCKET",
		"IMMED_SOCKET",
		"FILE",
		"BASIC_BLOCK",
		"BLOCK_LABEL",
		"OVERLAY",
		"LABEL_REF",
		"DoubleDoubleConst",
		"FloatDoubleConst",
		"LongDoubleConst",
		"IntOctalConst",
		"LongOctalConst",
		"UnsignedOctalConst",
		"IntIntConst",
		"LongIntConst",
		"UnsignedIntConst",
		"IntHexConst",
		"LongHexConst",
		"UnsignedHexConst",
		"DOT",
		"VARARGS",
		"MOV",
		"CMOV",
		"TRANSPORT_DECL",
		"MACHINE_DECL",
		"MD_STAGE",
		"SOCKET_LIST",
		"SHORT_TRACE_FILE",
		"SHORT_TRACE_OP_LINE",
		"SHORT_TRACE_DELTA_LINE",
		"SHORT_TRACE_DELTA",
		"OP_PART",
		"FIELD_DECL",
		"SET",
		"IDLE",
		"COND_DECL",
		"MUX_DECL",
		"DATA_TRIGGER_DECL",
		"START_SUB_DECL",
		"END_SUB_DECL",
		"SUB_PROGRAM",
		"OVERLAY_DECL",
		"TESTBENCH_DECL",
		"TB_FILENAME",
		"TB_ENTITY",
		"LOR",
		"EOL",
		"ASSIGN",
		"ID",
		"ASSIGN_VHDL",
		"LPAREN",
		"COMMA",
		"RPAREN",
		"BXOR",
		"LAND",
		"LNOT",
		"MINUS",
		"\"machine\"",
		"\"fu\"",
		"\"mux\"",
		"\"field\"",
		"\"datatrigger\"",
		"\"startSub\"",
		"\"endSub\"",
		"\"overlay\"",
		"\"true\"",
		"\"false\"",
		"LCURLY",
		"RCURLY",
		"\"base\"",
		"\"generics\"",
		"\"sockets\"",
		"\"exports\"",
		"\"files\"",
		"\"contexts\"",
		"\"entity\"",
		"\"testbench\"",
		"MACRO_DEF",
		"COLON",
		"\"mov\"",
		"\"cmov\"",
		"\"set\"",
		"\"idle\"",
		"\"nop\"",
		"\"transport\"",
		"LTE",
		"DEFAULT_VALUE",
		"PERIOD",
		"PLUS",
		"DIV",
		"STAR",
		"CharLiteral",
		"StringLiteral",
		"QUESTION",
		"PTR",
		"LBRACKET",
		"RBRACKET",
		"EQUAL",
		"NOT_EQUAL",
		"LT",
		"GTE",
		"GT",
		"DIV_ASSIGN",
		"PLUS_ASSIGN",
		"INC",
		"MINUS_ASSIGN",
		"DEC",
		"STAR_ASSIGN",
		"MOD",
		"MOD_ASSIGN",
		"RSHIFT",
		"RSHIFT_ASSIGN",
		"LSHIFT",
		"LSHIFT_ASSIGN",
		"BAND",
		"BAND_ASSIGN",
		"BNOT",
		"BOR",
		"BOR_ASSIGN",
		"BXOR_ASSIGN",
		"Whitespace",
		"Comment",
		"SL_COMMENT",
		"ASM_SL_COMMENT",
		"CPP_SL",
		"Escape",
		"Digit",
		"LongSuffix",
		"UnsignedSuffix",
		"FloatSuffix",
		"Exponent",
		"Number"
	};
	
	/**
	 * Leaves the type-to-class map null, so the factory built in each constructor gets no per-type
	 * node classes.
	 */
	protected void buildTokenTypeASTClassMap() {
		tokenTypeToASTClassMap=null;
	};
	
	
	/**
	 * Each mk_tokenSet_N method returns the words for one antlr BitSet, with 64 token types held
	 * in each long. The rules use the resulting sets as lookahead membership tests.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = { 4611686018427387904L, 67108864257L, 0L, 0L};
		return data;
	}
	/**
	 * Tested against LA(1) in file() to decide whether another line() call is made.
	 */
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	private static final long[] mk_tokenSet_1() {
		long[] data = { 4611686018427387906L, 67108864257L, 0L, 0L};
		return data;
	}
	/**
	 * Tested in transport_decl when no DEFAULT_VALUE follows; if the next token is outside this
	 * set, the declaration is rejected.
	 */
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	private static final long[] mk_tokenSet_2() {
		long[] data = { 6917529027641081858L, 67108864257L, 0L, 0L};
		return data;
	}
	/**
	 * Tested against LA(2) when op_part decides whether to swallow a blank line inside a group.
	 */
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	private static final long[] mk_tokenSet_3() {
		long[] data = { 6917529027641081858L, 137304866561L, 0L, 0L};
		return data;
	}
	/**
	 * Tested against LA(3) in the same blank-line decision in op_part.
	 */
	public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());
	private static final long[] mk_tokenSet_4() {
		long[] data = { 6917529027641081858L, 687060680449L, 0L, 0L};
		return data;
	}
	/**
	 * Tested against LA(4), the deepest token in the same blank-line decision in op_part.
	 */
	public static final BitSet _tokenSet_4 = new BitSet(mk_tokenSet_4());
	private static final long[] mk_tokenSet_5() {
		long[] data = { 34292629504L, 260L, 0L, 0L};
		return data;
	}
	/**
	 * Tested against LA(1) in shorttracefile to decide whether another instruction and delta pair
	 * follows.
	 */
	public static final BitSet _tokenSet_5 = new BitSet(mk_tokenSet_5());
	private static final long[] mk_tokenSet_6() {
		long[] data = { 34351349760L, 26388279066625L, 0L, 0L};
		return data;
	}
	/**
	 * Tested against LA(1) for the bare-value form in fu_param_arg, together with the check on
	 * LA(2).
	 */
	public static final BitSet _tokenSet_6 = new BitSet(mk_tokenSet_6());
	
	}
