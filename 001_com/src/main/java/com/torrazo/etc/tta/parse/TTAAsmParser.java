/*
 * Recursive-descent LL(4) parser, built on the ANTLR 2 runtime, that turns tokens of a
 * line-oriented transport assembly language into a tree of TTAAST nodes. file() parses a whole
 * source file by calling line() until the lookahead leaves _tokenSet_0, then wraps the result
 * under a FILE node; shorttracefile() parses trace input made of instruction and delta line pairs.
 * Each rule clears returnAST, builds its subtree in a local ASTPair, and leaves the result in
 * returnAST for the caller to attach. Integer expressions are folded to decimal text with
 * BigInteger while they are parsed. Label declarations are added to labelSet, which setProgram
 * must supply before parsing.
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

import com.torrazo.etc.tta.Program;

import java.math.BigInteger;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Abstract, so only a subclass can be instantiated. It inherits LA, LT, match, mark, rewind and
 * the guessing counter from LLkParser, and the named token type constants used in the switch
 * labels from TTAAsmParserTokenTypes.
 */
public abstract class TTAAsmParser extends LLkParser       implements TTAAsmParserTokenTypes
 {
	/**
	 * Parser builds an AST - the structure thereof depended on which rule is
	 * used for parse
	 */

	public boolean verbose=false;        
        /**
         * The Program handed to setProgram; in this class it is read only there, to fetch the
         * label set.
         */
        private Program _p;
	/**
	 * Holds whatever set getParseLabelSet returned; label_decl adds each declared label name to
	 * it. While it is null, labels are still parsed but not recorded. Because the field is public,
	 * a caller can also assign it directly without a Program.
	 */
	public Set labelSet;
        /**
         * Must be called before parsing for label_decl to record labels. It dereferences p, so
         * passing null throws NullPointerException.
         */
        public void setProgram(Program p){
	    _p=p;
	    labelSet=_p.getParseLabelSet();
        }

    /**
     * Evaluates an integer constant. It evaluates hex, octal and decimal
     */
	private String evaluateInteger(boolean invert, TTAAST token) {

	    // Parses the token's literal text in the base that its token type implies and returns the
	    // result as a decimal string, negated when invert is true: IntHexConst 0x1F gives 31, or
	    // -31 with invert, and IntOctalConst 017 gives 15.
	    BigInteger BI;
	    // Exactly one trailing upper-case L or U is removed, so 017L is reduced to 017 before the
	    // base-8 parse. Any other leftover character makes the BigInteger constructor throw
	    // NumberFormatException.
	    String text = token.getText();
	    //strip u and l suffixes
	    if (text.endsWith("L")||text.endsWith("U"))
		text = text.substring(0,text.length()-1);


	    switch (token.getType()) {
	      case IntOctalConst:
	      case LongOctalConst:
	      case UnsignedOctalConst:
		  // The whole text is parsed in base 8, and a leading zero is simply a zero digit, so 017
		  // gives 8 + 7 = 15.
		  BI = new BigInteger(text,8);
		  break;
	      
	      case IntIntConst:
	      case LongIntConst:
	      case UnsignedIntConst:
		  // Decimal literals are parsed as written; a value such as 4294967296 fits because
		  // BigInteger has no width limit.
		  BI = new BigInteger(text);
		  break;

	      case IntHexConst:
	      case LongHexConst:
	      case UnsignedHexConst:
		  // substring(2) drops a two-character prefix before the base-16 parse, so the text must
		  // start with that prefix: 0xFF gives FF, which is 255.
		  BI = new BigInteger(text.substring(2),16);
		  break;
	      
	      default:{
		  // Reached only when a non-integer token is passed in. It is logged at SEVERE with the
		  // node's file, line and column as parameters, then thrown as java.lang.Error, which a
		  // catch of RecognitionException does not intercept.
		  Logger _log = Logger.getLogger("com.torrazo.etc.tta");
		  String message = token+" Tried to evaluate a non integer type";
		  _log.log(Level.SEVERE,message,
			   new Object[] { token.filename,
					  new Long(token.lineNumber),
					  new Long(token.column)});
		  throw new Error(message);
	      }
	    }
	    // Negation is applied after parsing, so hex and unsigned literals can also come out
	    // negative: 0x10 with invert gives -16.
	    if(invert)
		    BI = BI.negate();
	    // The decimal text keeps full precision and no range check is made here, so a literal of
	    // twenty digits passes through unchanged.
	    return BI.toString();

	}

/**
 * k is the lookahead depth passed to LLkParser. tokenNames supplies the display names used in
 * error messages. The factory is built after buildTokenTypeASTClassMap so that it receives the map
 * that method leaves behind.
 */
protected TTAAsmParser(TokenBuffer tokenBuf, int k) {
  super(tokenBuf,k);
  tokenNames = _tokenNames;
buildTokenTypeASTClassMap();
  astFactory = new ASTFactory(getTokenTypeToASTClassMap());
}

/**
 * Fixes the lookahead at 4, the deepest LA index any rule here reads; op_part and socket both
 * inspect LA(4).
 */
public TTAAsmParser(TokenBuffer tokenBuf) {
  this(tokenBuf,4);
}

/**
 * Same setup as the TokenBuffer variant but reads directly from a lexer; subclasses pick k.
 */
protected TTAAsmParser(TokenStream lexer, int k) {
  super(lexer,k);
  tokenNames = _tokenNames;
buildTokenTypeASTClassMap();
  astFactory = new ASTFactory(getTokenTypeToASTClassMap());
}

/**
 * Public lexer-based constructor with the lookahead fixed at 4.
 */
public TTAAsmParser(TokenStream lexer) {
  this(lexer,4);
}

/**
 * Takes an existing ParserSharedInputState, so this parser consumes from the same token position
 * as whichever parser owns that state.
 */
public TTAAsmParser(ParserSharedInputState state) {
  super(state,4);
  tokenNames = _tokenNames;
buildTokenTypeASTClassMap();
  astFactory = new ASTFactory(getTokenTypeToASTClassMap());
}

	/**
	 * Accepts exactly one token whose type is one of the listed tree-node, constant and keyword
	 * types, and returns it as a one-node tree. Any other lookahead throws NoViableAltException.
	 * Every case performs the same three steps: create a node from LT(1), attach it, then match
	 * the type.
	 */
	public final void imaginaryTokenDefinitions() throws RecognitionException, TokenStreamException {
		
		// Every rule clears returnAST first so that its caller can never pick up the tree left by
		// a previously finished rule.
		returnAST = null;
		// ASTPair tracks the root and the last child of the subtree being built. addASTChild
		// appends after child, and makeASTRoot lifts a node above everything collected so far.
		ASTPair currentAST = new ASTPair();
		TTAAST imaginaryTokenDefinitions_AST = null;
		
		switch ( LA(1)) {
		case DEFINE_DECL:
		{
			TTAAST tmp1_AST = null;
			tmp1_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp1_AST);
			match(DEFINE_DECL);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case DEFINE_SOCKET:
		{
			TTAAST tmp2_AST = null;
			tmp2_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp2_AST);
			match(DEFINE_SOCKET);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case DEFINE_GENERIC:
		{
			TTAAST tmp3_AST = null;
			tmp3_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp3_AST);
			match(DEFINE_GENERIC);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case DEFINE_EXPORT:
		{
			TTAAST tmp4_AST = null;
			tmp4_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp4_AST);
			match(DEFINE_EXPORT);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case FU_DECL:
		{
			TTAAST tmp5_AST = null;
			tmp5_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp5_AST);
			match(FU_DECL);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case FU_NAME:
		{
			TTAAST tmp6_AST = null;
			tmp6_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp6_AST);
			match(FU_NAME);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case FU_TYPE:
		{
			TTAAST tmp7_AST = null;
			tmp7_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp7_AST);
			match(FU_TYPE);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case PORT:
		{
			TTAAST tmp8_AST = null;
			tmp8_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp8_AST);
			match(PORT);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case OP_DECL:
		{
			TTAAST tmp9_AST = null;
			tmp9_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp9_AST);
			match(OP_DECL);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case SOCKET:
		{
			TTAAST tmp10_AST = null;
			tmp10_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp10_AST);
			match(SOCKET);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case UNBOUND_SOCKET:
		{
			TTAAST tmp11_AST = null;
			tmp11_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp11_AST);
			match(UNBOUND_SOCKET);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case IMMED_SOCKET:
		{
			TTAAST tmp12_AST = null;
			tmp12_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp12_AST);
			match(IMMED_SOCKET);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case FILE:
		{
			TTAAST tmp13_AST = null;
			tmp13_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp13_AST);
			match(FILE);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case BASIC_BLOCK:
		{
			TTAAST tmp14_AST = null;
			tmp14_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp14_AST);
			match(BASIC_BLOCK);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case BLOCK_LABEL:
		{
			TTAAST tmp15_AST = null;
			tmp15_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp15_AST);
			match(BLOCK_LABEL);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case OVERLAY:
		{
			TTAAST tmp16_AST = null;
			tmp16_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp16_AST);
			match(OVERLAY);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case LABEL_REF:
		{
			TTAAST tmp17_AST = null;
			tmp17_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp17_AST);
			match(LABEL_REF);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case DoubleDoubleConst:
		{
			TTAAST tmp18_AST = null;
			tmp18_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp18_AST);
			match(DoubleDoubleConst);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case FloatDoubleConst:
		{
			TTAAST tmp19_AST = null;
			tmp19_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp19_AST);
			match(FloatDoubleConst);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case LongDoubleConst:
		{
			TTAAST tmp20_AST = null;
			tmp20_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp20_AST);
			match(LongDoubleConst);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case IntOctalConst:
		{
			TTAAST tmp21_AST = null;
			tmp21_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp21_AST);
			match(IntOctalConst);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case LongOctalConst:
		{
			TTAAST tmp22_AST = null;
			tmp22_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp22_AST);
			match(LongOctalConst);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case UnsignedOctalConst:
		{
			TTAAST tmp23_AST = null;
			tmp23_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp23_AST);
			match(UnsignedOctalConst);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case IntIntConst:
		{
			TTAAST tmp24_AST = null;
			tmp24_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp24_AST);
			match(IntIntConst);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case LongIntConst:
		{
			TTAAST tmp25_AST = null;
			tmp25_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp25_AST);
			match(LongIntConst);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case UnsignedIntConst:
		{
			TTAAST tmp26_AST = null;
			tmp26_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp26_AST);
			match(UnsignedIntConst);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case IntHexConst:
		{
			TTAAST tmp27_AST = null;
			tmp27_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp27_AST);
			match(IntHexConst);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case LongHexConst:
		{
			TTAAST tmp28_AST = null;
			tmp28_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp28_AST);
			match(LongHexConst);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case UnsignedHexConst:
		{
			TTAAST tmp29_AST = null;
			tmp29_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp29_AST);
			match(UnsignedHexConst);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case DOT:
		{
			TTAAST tmp30_AST = null;
			tmp30_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp30_AST);
			match(DOT);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case VARARGS:
		{
			TTAAST tmp31_AST = null;
			tmp31_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp31_AST);
			match(VARARGS);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case MOV:
		{
			TTAAST tmp32_AST = null;
			tmp32_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp32_AST);
			match(MOV);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case CTRL:
		{
			TTAAST tmp33_AST = null;
			tmp33_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp33_AST);
			match(CTRL);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case TRANSPORT_DECL:
		{
			TTAAST tmp34_AST = null;
			tmp34_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp34_AST);
			match(TRANSPORT_DECL);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case CTRL_DECL:
		{
			TTAAST tmp35_AST = null;
			tmp35_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp35_AST);
			match(CTRL_DECL);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case MACHINE_DECL:
		{
			TTAAST tmp36_AST = null;
			tmp36_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp36_AST);
			match(MACHINE_DECL);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case SOCKET_LIST:
		{
			TTAAST tmp37_AST = null;
			tmp37_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp37_AST);
			match(SOCKET_LIST);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case SHORT_TRACE_FILE:
		{
			TTAAST tmp38_AST = null;
			tmp38_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp38_AST);
			match(SHORT_TRACE_FILE);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case SHORT_TRACE_OP_LINE:
		{
			TTAAST tmp39_AST = null;
			tmp39_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp39_AST);
			match(SHORT_TRACE_OP_LINE);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case SHORT_TRACE_DELTA_LINE:
		{
			TTAAST tmp40_AST = null;
			tmp40_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp40_AST);
			match(SHORT_TRACE_DELTA_LINE);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case SHORT_TRACE_DELTA:
		{
			TTAAST tmp41_AST = null;
			tmp41_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp41_AST);
			match(SHORT_TRACE_DELTA);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case OP_PART:
		{
			TTAAST tmp42_AST = null;
			tmp42_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp42_AST);
			match(OP_PART);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case FIELD_DECL:
		{
			TTAAST tmp43_AST = null;
			tmp43_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp43_AST);
			match(FIELD_DECL);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case SET:
		{
			TTAAST tmp44_AST = null;
			tmp44_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp44_AST);
			match(SET);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case IDLE:
		{
			TTAAST tmp45_AST = null;
			tmp45_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp45_AST);
			match(IDLE);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case COND_DECL:
		{
			TTAAST tmp46_AST = null;
			tmp46_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp46_AST);
			match(COND_DECL);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case MUX_DECL:
		{
			TTAAST tmp47_AST = null;
			tmp47_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp47_AST);
			match(MUX_DECL);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case DATA_TRIGGER_DECL:
		{
			TTAAST tmp48_AST = null;
			tmp48_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp48_AST);
			match(DATA_TRIGGER_DECL);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case START_SUB_DECL:
		{
			TTAAST tmp49_AST = null;
			tmp49_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp49_AST);
			match(START_SUB_DECL);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case END_SUB_DECL:
		{
			TTAAST tmp50_AST = null;
			tmp50_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp50_AST);
			match(END_SUB_DECL);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case SUB_PROGRAM:
		{
			TTAAST tmp51_AST = null;
			tmp51_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp51_AST);
			match(SUB_PROGRAM);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case OVERLAY_DECL:
		{
			TTAAST tmp52_AST = null;
			tmp52_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp52_AST);
			match(OVERLAY_DECL);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case TESTBENCH_DECL:
		{
			TTAAST tmp53_AST = null;
			tmp53_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp53_AST);
			match(TESTBENCH_DECL);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case TB_FILENAME:
		{
			TTAAST tmp54_AST = null;
			tmp54_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp54_AST);
			match(TB_FILENAME);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		case TB_ENTITY:
		{
			TTAAST tmp55_AST = null;
			tmp55_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp55_AST);
			match(TB_ENTITY);
			imaginaryTokenDefinitions_AST = (TTAAST)currentAST.root;
			break;
		}
		default:
		{
			// Any token outside the listed cases lands here and is reported as the offending
			// token, together with the current filename.
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		returnAST = imaginaryTokenDefinitions_AST;
	}
	
	/**
	 * Repeats line() while LA(1) belongs to _tokenSet_0, then demands EOF. A token that cannot
	 * start a line therefore ends the loop and is reported as a mismatch against EOF.
	 */
	public final void file() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST file_AST = null;
		
		{
			_loop3:
			do {
				if ((_tokenSet_0.member(LA(1)))) {
					line();
					// Line kinds that leave returnAST null, such as blank and macro lines, add
					// nothing to the file tree.
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					break _loop3;
				}
				
			} while (true);
		}
		match(EOF);
		// inputState.guessing is non-zero only while a syntactic predicate is being tried. Tree
		// rewrites and other actions run only at zero, so a trial parse, which is rewound
		// afterwards, leaves no changes behind.
		if ( inputState.guessing==0 ) {
			file_AST = (TTAAST)currentAST.root;
			// Wraps all collected line trees under a new FILE node; for a file with no lines, FILE
			// simply has no children.
			file_AST = (TTAAST)astFactory.make( (new ASTArray(2)).add((TTAAST)astFactory.create(FILE,"FILE")).add(file_AST));
			currentAST.root = file_AST;
			// After the root is replaced, child is reset to the first child and advanced to the
			// last sibling, so any further addASTChild call appends after the existing children
			// instead of replacing them.
			currentAST.child = file_AST!=null &&file_AST.getFirstChild()!=null ?
			file_AST.getFirstChild() : file_AST;
			currentAST.advanceChildToEnd();
		}
		file_AST = (TTAAST)currentAST.root;
		returnAST = file_AST;
	}
	
	/**
	 * Picks the line kind using at most two tokens of lookahead. EOL, ID, MACRO_DEF and the five
	 * operation keyword types decide on LA(1) alone. Every declaration starts with MINUS and is
	 * distinguished by the keyword type in LA(2).
	 */
	public final void line() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST line_AST = null;
		
		switch ( LA(1)) {
		case EOL:
		{
			// The EOL node that empty_line builds is not attached, so blank lines leave no node in
			// the file tree.
			empty_line();
			line_AST = (TTAAST)currentAST.root;
			break;
		}
		case ID:
		{
			// An ID at the start of a line is accepted only as a label, that is ID followed by
			// COLON; any other line that starts with ID fails inside label_decl.
			label_decl();
			astFactory.addASTChild(currentAST, returnAST);
			line_AST = (TTAAST)currentAST.root;
			break;
		}
		case MACRO_DEF:
		{
			// macro_decl builds nodes, but its returnAST is not attached here, so macro lines are
			// consumed without adding to the tree.
			macro_decl();
			line_AST = (TTAAST)currentAST.root;
			break;
		}
		// "mov", "ctrl", "set", "idle", "nop"
		case 90:
		case 91:
		case 92:
		case 93:
		case 94:
		{
			// An operation line passes the whole instruction group to op_decl, including any
			// following continuation lines that start with LOR.
			op_decl();
			astFactory.addASTChild(currentAST, returnAST);
			line_AST = (TTAAST)currentAST.root;
			break;
		}
		default:
			// Each branch compares LA(2) with a different keyword type, so at most one branch can
			// match. A MINUS followed by any other token falls through to NoViableAltException.
			if ((LA(1)==MINUS) && (LA(2)==71)) { // "machine"
				machine_decl();
				astFactory.addASTChild(currentAST, returnAST);
				line_AST = (TTAAST)currentAST.root;
			}
			else if ((LA(1)==MINUS) && (LA(2)==86)) { // "entity"
				define_decl();
				astFactory.addASTChild(currentAST, returnAST);
				line_AST = (TTAAST)currentAST.root;
			}
			else if ((LA(1)==MINUS) && (LA(2)==72)) { // "fu"
				fu_decl();
				astFactory.addASTChild(currentAST, returnAST);
				line_AST = (TTAAST)currentAST.root;
			}
			else if ((LA(1)==MINUS) && (LA(2)==73)) { // "mux"
				mux_decl();
				astFactory.addASTChild(currentAST, returnAST);
				line_AST = (TTAAST)currentAST.root;
			}
			else if ((LA(1)==MINUS) && (LA(2)==74)) { // "field"
				field_decl();
				astFactory.addASTChild(currentAST, returnAST);
				line_AST = (TTAAST)currentAST.root;
			}
			else if ((LA(1)==MINUS) && (LA(2)==75)) { // "datatrigger"
				datatrigger_decl();
				astFactory.addASTChild(currentAST, returnAST);
				line_AST = (TTAAST)currentAST.root;
			}
			else if ((LA(1)==MINUS) && (LA(2)==76)) { // "startSub"
				startsub_decl();
				astFactory.addASTChild(currentAST, returnAST);
				line_AST = (TTAAST)currentAST.root;
			}
			else if ((LA(1)==MINUS) && (LA(2)==77)) { // "endSub"
				endsub_decl();
				astFactory.addASTChild(currentAST, returnAST);
				line_AST = (TTAAST)currentAST.root;
			}
			else if ((LA(1)==MINUS) && (LA(2)==78)) { // "overlay"
				overlay_decl();
				astFactory.addASTChild(currentAST, returnAST);
				line_AST = (TTAAST)currentAST.root;
			}
			else if ((LA(1)==MINUS) && (LA(2)==95)) { // "transport"
				transport_decl();
				astFactory.addASTChild(currentAST, returnAST);
				line_AST = (TTAAST)currentAST.root;
			}
			else if ((LA(1)==MINUS) && (LA(2)==97)) { // "control"
				control_decl();
				astFactory.addASTChild(currentAST, returnAST);
				line_AST = (TTAAST)currentAST.root;
			}
			else if ((LA(1)==MINUS) && (LA(2)==87)) { // "testbench"
				testbench_decl();
				astFactory.addASTChild(currentAST, returnAST);
				line_AST = (TTAAST)currentAST.root;
			}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
		}
		returnAST = line_AST;
	}
									
	/**
	 * Parses "- machine NAME = TYPE", an optional parameter list, and EOL. The keyword node
	 * becomes the root, retyped MACHINE_DECL; NAME is retyped FU_NAME and TYPE FU_TYPE; parameters
	 * become further children. MINUS, ASSIGN and EOL produce no nodes.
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
		
		match(MINUS);
		d2 = LT(1);
		d2_AST = (TTAAST)astFactory.create(d2);
		astFactory.makeASTRoot(currentAST, d2_AST);
		match(71); // "machine"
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
			// LA(1) decides the optional list: LPAREN parses it, EOL skips it, and any other token
			// raises the error here rather than at the later match(EOL).
			if ((LA(1)==LPAREN)) {
				fu_params();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else if ((LA(1)==EOL)) {
			}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
			
		}
		match(EOL);
		if ( inputState.guessing==0 ) {
			d2_AST.setType(MACHINE_DECL);
			d2_AST.setText("MACHINE_DECL");
			n2_AST.setType(FU_NAME);
			t2_AST.setType(FU_TYPE);
			
		}
		machine_decl_AST = (TTAAST)currentAST.root;
		returnAST = machine_decl_AST;
	}
	
	/**
	 * Parses "- entity NAME = item {, item}" and EOL, where each item is a sockets, generics or
	 * exports group. The keyword node is retyped DEFINE_DECL but keeps its original text, unlike
	 * the other declaration roots, and NAME becomes FU_TYPE. define_item returns a sibling list
	 * with no root of its own, so the items are appended as flat children.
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
		match(86); // "entity"
		n1 = LT(1);
		n1_AST = (TTAAST)astFactory.create(n1);
		astFactory.addASTChild(currentAST, n1_AST);
		match(ID);
		match(ASSIGN);
		define_item();
		astFactory.addASTChild(currentAST, returnAST);
		{
			_loop81:
			do {
				// Items are separated by COMMA. The loop stops at the first token that is not a
				// comma, and that token must then be EOL.
				if ((LA(1)==COMMA)) {
					match(COMMA);
					define_item();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					break _loop81;
				}
				
			} while (true);
		}
		match(EOL);
		if ( inputState.guessing==0 ) {
			d1_AST.setType(DEFINE_DECL);
			n1_AST.setType(FU_TYPE);
		}
		define_decl_AST = (TTAAST)currentAST.root;
		returnAST = define_decl_AST;
	}
	
	/**
	 * Same shape as machine_decl but keyed by the fu keyword, with an FU_DECL root. For example,
	 * "- fu alu = ADD (width = 32)" yields FU_DECL with children FU_NAME alu, FU_TYPE ADD, and one
	 * parameter node whose text joins name, assignment and value.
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
		match(72); // "fu"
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
			if ((LA(1)==LPAREN)) {
				fu_params();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else if ((LA(1)==EOL)) {
			}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
			
		}
		match(EOL);
		if ( inputState.guessing==0 ) {
			d2_AST.setType(FU_DECL);
			d2_AST.setText("FU_DECL");
			n2_AST.setType(FU_NAME);
			t2_AST.setType(FU_TYPE);
			
		}
		fu_decl_AST = (TTAAST)currentAST.root;
		returnAST = fu_decl_AST;
	}
	
	/**
	 * Identical to fu_decl apart from the mux keyword and the MUX_DECL root type. NAME and TYPE
	 * get the same FU_NAME and FU_TYPE types, so later passes can tell these declarations apart
	 * only by their root.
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
		match(73); // "mux"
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
			if ((LA(1)==LPAREN)) {
				fu_params();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else if ((LA(1)==EOL)) {
			}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
			
		}
		match(EOL);
		if ( inputState.guessing==0 ) {
			d2_AST.setType(MUX_DECL);
			d2_AST.setText("MUX_DECL");
			n2_AST.setType(FU_NAME);
			t2_AST.setType(FU_TYPE);
			
		}
		mux_decl_AST = (TTAAST)currentAST.root;
		returnAST = mux_decl_AST;
	}
	
	/**
	 * Same shape as fu_decl for the field keyword; the root becomes FIELD_DECL, and NAME and TYPE
	 * are retyped exactly as for a functional unit.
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
		match(74); // "field"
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
			if ((LA(1)==LPAREN)) {
				fu_params();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else if ((LA(1)==EOL)) {
			}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
			
		}
		match(EOL);
		if ( inputState.guessing==0 ) {
			d2_AST.setType(FIELD_DECL);
			d2_AST.setText("FIELD_DECL");
			n2_AST.setType(FU_NAME);
			t2_AST.setType(FU_TYPE);
			
		}
		field_decl_AST = (TTAAST)currentAST.root;
		returnAST = field_decl_AST;
	}
	
	/**
	 * Parses "- datatrigger NAME = socket" and EOL. NAME is retyped PORT, and the socket tree, in
	 * any of the three forms socket() accepts, becomes the second child of the DATA_TRIGGER_DECL
	 * root.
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
		match(75); // "datatrigger"
		n3 = LT(1);
		n3_AST = (TTAAST)astFactory.create(n3);
		astFactory.addASTChild(currentAST, n3_AST);
		match(ID);
		match(ASSIGN);
		socket();
		astFactory.addASTChild(currentAST, returnAST);
		match(EOL);
		if ( inputState.guessing==0 ) {
			d6_AST.setType(DATA_TRIGGER_DECL);
			d6_AST.setText("DATA_TRIGGER_DECL");
			n3_AST.setType(PORT);
			
		}
		datatrigger_decl_AST = (TTAAST)currentAST.root;
		returnAST = datatrigger_decl_AST;
	}
	
	/**
	 * Parses the startSub keyword followed by exactly three IDs and EOL, with no ASSIGN. The three
	 * IDs become children of a START_SUB_DECL root in source order; a missing or extra ID fails at
	 * the next match.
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
		match(76); // "startSub"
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
			d7_AST.setType(START_SUB_DECL);
			d7_AST.setText("START_SUB_DECL");
			n4_AST.setType(ID);
			n6_AST.setType(ID);
			n7_AST.setType(ID);
			
		}
		startsub_decl_AST = (TTAAST)currentAST.root;
		returnAST = startsub_decl_AST;
	}
	
	/**
	 * One ID after the endSub keyword, which becomes the only child of an END_SUB_DECL root.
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
		match(77); // "endSub"
		n5 = LT(1);
		n5_AST = (TTAAST)astFactory.create(n5);
		astFactory.addASTChild(currentAST, n5_AST);
		match(ID);
		match(EOL);
		if ( inputState.guessing==0 ) {
			d8_AST.setType(END_SUB_DECL);
			d8_AST.setText("END_SUB_DECL");
			n5_AST.setType(ID);
			
		}
		endsub_decl_AST = (TTAAST)currentAST.root;
		returnAST = endsub_decl_AST;
	}
	
	/**
	 * One ID after the overlay keyword, which becomes the only child of an OVERLAY_DECL root.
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
		match(78); // "overlay"
		n9 = LT(1);
		n9_AST = (TTAAST)astFactory.create(n9);
		astFactory.addASTChild(currentAST, n9_AST);
		match(ID);
		match(EOL);
		if ( inputState.guessing==0 ) {
			d9_AST.setType(OVERLAY_DECL);
			d9_AST.setText("OVERLAY_DECL");
			n9_AST.setType(ID);
			
		}
		overlay_decl_AST = (TTAAST)currentAST.root;
		returnAST = overlay_decl_AST;
	}
	
	/**
	 * Handles two forms, "- transport = (a) LTE (b)" and the same form with an ID name between the
	 * keyword and ASSIGN; LA(3) chooses between them. The LTE node becomes the root, retyped
	 * TRANSPORT_DECL, giving (left, right) or (name, left, right). No EOL is matched, so the line
	 * end remains the next token for the caller.
	 */
	public final void transport_decl() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST transport_decl_AST = null;
		
		// 95 is "transport"
		if ((LA(1)==MINUS) && (LA(2)==95) && (LA(3)==ASSIGN)) {
			match(MINUS);
			match(95);
			match(ASSIGN);
			socket_list();
			astFactory.addASTChild(currentAST, returnAST);
			{
				TTAAST tmp85_AST = null;
				tmp85_AST = (TTAAST)astFactory.create(LT(1));
				// makeASTRoot lifts LTE above the socket list already in currentAST, so the arrow
				// node becomes the parent of both sides.
				astFactory.makeASTRoot(currentAST, tmp85_AST);
				match(LTE);
			}
			socket_list();
			astFactory.addASTChild(currentAST, returnAST);
			if ( inputState.guessing==0 ) {
				transport_decl_AST = (TTAAST)currentAST.root;
				transport_decl_AST.setType(TRANSPORT_DECL);
				transport_decl_AST.setText("TRANSPORT_DECL");
			}
			transport_decl_AST = (TTAAST)currentAST.root;
		}
		else if ((LA(1)==MINUS) && (LA(2)==95) && (LA(3)==ID)) {
			match(MINUS);
			match(95);
			{
				TTAAST tmp88_AST = null;
				tmp88_AST = (TTAAST)astFactory.create(LT(1));
				// In the named form the ID is added before the lists, so it is the first child;
				// consumers can tell the forms apart by child count, three instead of two.
				astFactory.addASTChild(currentAST, tmp88_AST);
				match(ID);
			}
			match(ASSIGN);
			socket_list();
			astFactory.addASTChild(currentAST, returnAST);
			{
				TTAAST tmp90_AST = null;
				tmp90_AST = (TTAAST)astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, tmp90_AST);
				match(LTE);
			}
			socket_list();
			astFactory.addASTChild(currentAST, returnAST);
			if ( inputState.guessing==0 ) {
				transport_decl_AST = (TTAAST)currentAST.root;
				transport_decl_AST.setType(TRANSPORT_DECL);
				transport_decl_AST.setText("TRANSPORT_DECL");
			}
			transport_decl_AST = (TTAAST)currentAST.root;
		}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		
		returnAST = transport_decl_AST;
	}
	
	/**
	 * Parses "- control = (sockets)". The control keyword node is the root over one SOCKET_LIST
	 * and is retyped CTRL_DECL. As in transport_decl, no EOL is consumed here.
	 */
	public final void control_decl() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST control_decl_AST = null;
		
		match(MINUS);
		{
			TTAAST tmp92_AST = null;
			tmp92_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp92_AST);
			match(97); // "control"
		}
		match(ASSIGN);
		socket_list();
		astFactory.addASTChild(currentAST, returnAST);
		if ( inputState.guessing==0 ) {
			control_decl_AST = (TTAAST)currentAST.root;
			control_decl_AST.setType(CTRL_DECL);
			control_decl_AST.setText("CTRL_DECL");
		}
		control_decl_AST = (TTAAST)currentAST.root;
		returnAST = control_decl_AST;
	}
	
	/**
	 * Parses "- testbench ENTITY = string" and EOL. The ENTITY ID becomes TB_ENTITY, and the
	 * string, already stripped of its quotes by stringConst, becomes TB_FILENAME; both sit under a
	 * TESTBENCH_DECL root.
	 */
	public final void testbench_decl() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST testbench_decl_AST = null;
		Token  tb = null;
		TTAAST tb_AST = null;
		Token  ent = null;
		TTAAST ent_AST = null;
		TTAAST filename_AST = null;
		
		match(MINUS);
		tb = LT(1);
		tb_AST = (TTAAST)astFactory.create(tb);
		astFactory.makeASTRoot(currentAST, tb_AST);
		match(87); // "testbench"
		ent = LT(1);
		ent_AST = (TTAAST)astFactory.create(ent);
		astFactory.addASTChild(currentAST, ent_AST);
		match(ID);
		match(ASSIGN);
		stringConst();
		// The string node is captured from returnAST before it is attached, so that it can still
		// be retyped once EOL has been matched.
		filename_AST = (TTAAST)returnAST;
		astFactory.addASTChild(currentAST, returnAST);
		match(EOL);
		if ( inputState.guessing==0 ) {
			tb_AST.setType(TESTBENCH_DECL);
			tb_AST.setText("TESTBENCH_DECL");
			ent_AST.setType(TB_ENTITY);
			filename_AST.setType(TB_FILENAME);
			
		}
		testbench_decl_AST = (TTAAST)currentAST.root;
		returnAST = testbench_decl_AST;
	}
	
	/**
	 * Parses MACRO_DEF ID ID EOL into three sibling nodes with no common root; the EOL produces no
	 * node.
	 */
	public final void macro_decl() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST macro_decl_AST = null;
		
		TTAAST tmp97_AST = null;
		tmp97_AST = (TTAAST)astFactory.create(LT(1));
		astFactory.addASTChild(currentAST, tmp97_AST);
		match(MACRO_DEF);
		TTAAST tmp98_AST = null;
		tmp98_AST = (TTAAST)astFactory.create(LT(1));
		astFactory.addASTChild(currentAST, tmp98_AST);
		match(ID);
		TTAAST tmp99_AST = null;
		tmp99_AST = (TTAAST)astFactory.create(LT(1));
		astFactory.addASTChild(currentAST, tmp99_AST);
		match(ID);
		match(EOL);
		macro_decl_AST = (TTAAST)currentAST.root;
		returnAST = macro_decl_AST;
	}
	
	/**
	 * Matches one EOL and returns its node; each caller decides whether to keep it.
	 */
	public final void empty_line() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST empty_line_AST = null;
		
		TTAAST tmp101_AST = null;
		tmp101_AST = (TTAAST)astFactory.create(LT(1));
		astFactory.addASTChild(currentAST, tmp101_AST);
		match(EOL);
		empty_line_AST = (TTAAST)currentAST.root;
		returnAST = empty_line_AST;
	}
	
	/**
	 * Wraps the OP_PART tree from op_part under an OP_DECL node, so each instruction group appears
	 * as OP_DECL(OP_PART(ops)).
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
	 * Parses ID COLON as a label, builds BLOCK_LABEL(ID), and adds the ID text to labelSet.
	 * Recording happens only outside guessing, so a predicate trial never registers a label. A
	 * label declared twice appears once in the set, following the Set contract.
	 */
	public final void label_decl() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST label_decl_AST = null;
		Token  id = null;
		TTAAST id_AST = null;
		
		// Debug output goes to standard out. This start message prints even while guessing,
		// whereas the closing message below does not.
		if(verbose)
		System.out.print("Start label_decl");
		
		id = LT(1);
		id_AST = (TTAAST)astFactory.create(id);
		astFactory.addASTChild(currentAST, id_AST);
		match(ID);
		match(COLON);
		if ( inputState.guessing==0 ) {
			label_decl_AST = (TTAAST)currentAST.root;
			label_decl_AST = (TTAAST)astFactory.make( (new ASTArray(2)).add((TTAAST)astFactory.create(BLOCK_LABEL,"BLOCK_LABEL")).add(id_AST));
			currentAST.root = label_decl_AST;
			currentAST.child = label_decl_AST!=null &&label_decl_AST.getFirstChild()!=null ?
			label_decl_AST.getFirstChild() : label_decl_AST;
			currentAST.advanceChildToEnd();
		}
		if ( inputState.guessing==0 ) {
			if(labelSet!=null) labelSet.add(id_AST.getText());
			if(verbose)System.out.println(" Done label_decl");
		}
		label_decl_AST = (TTAAST)currentAST.root;
		returnAST = label_decl_AST;
	}
	
	/**
	 * Collects one instruction group: a first op_line, then any number of par_op_line continuation
	 * lines starting with LOR. A blank line is consumed as part of the group only when LA(2) to
	 * LA(4) fall in _tokenSet_1, _tokenSet_2 and _tokenSet_3. Otherwise the loop ends and the EOL
	 * is left for the caller.
	 */
	public final void op_part() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST op_part_AST = null;
		
		if(verbose)
		System.out.print("Start op_part");
		
		op_line();
		astFactory.addASTChild(currentAST, returnAST);
		{
			_loop37:
			do {
				if ((LA(1)==LOR)) {
					par_op_line();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else if ((LA(1)==EOL) && (_tokenSet_1.member(LA(2))) && (_tokenSet_2.member(LA(3))) && (_tokenSet_3.member(LA(4)))) {
					// The node of a skipped blank line is not attached, so blank lines never
					// appear inside OP_PART.
					empty_line();
				}
				else {
					break _loop37;
				}
				
			} while (true);
		}
		if ( inputState.guessing==0 ) {
			op_part_AST = (TTAAST)currentAST.root;
			// All op trees, from the first line and from every continuation line, become flat
			// children of a single OP_PART node.
			op_part_AST = (TTAAST)astFactory.make( (new ASTArray(2)).add((TTAAST)astFactory.create(OP_PART,"OP_PART")).add(op_part_AST));
			currentAST.root = op_part_AST;
			currentAST.child = op_part_AST!=null &&op_part_AST.getFirstChild()!=null ?
			op_part_AST.getFirstChild() : op_part_AST;
			currentAST.advanceChildToEnd();
		}
		if ( inputState.guessing==0 ) {
			if(verbose)System.out.println(" Done op_part");
		}
		op_part_AST = (TTAAST)currentAST.root;
		returnAST = op_part_AST;
	}
	
	/**
	 * While LA(1) is in _tokenSet_4, reads one instruction_line followed by exactly one
	 * delta_line, so the lines must come in pairs. The result is SHORT_TRACE_FILE with alternating
	 * op-line and delta-line children. Unlike file(), this rule does not match EOF.
	 */
	public final void shorttracefile() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST shorttracefile_AST = null;
		
		{
			_loop42:
			do {
				if ((_tokenSet_4.member(LA(1)))) {
					instruction_line();
					astFactory.addASTChild(currentAST, returnAST);
					delta_line();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					break _loop42;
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
	 * Parses an integer expression, then optional ops separated by LOR, then EOL. For example, "12
	 * mov a.x, b.y" yields SHORT_TRACE_OP_LINE whose children are an IntIntConst with text 12 and
	 * a MOV tree. A line holding only the number and EOL is also accepted.
	 */
	public final void instruction_line() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST instruction_line_AST = null;
		
		intExpr();
		astFactory.addASTChild(currentAST, returnAST);
		{
			// "mov" .. "nop"
			if (((LA(1) >= 90 && LA(1) <= 94))) {
				op();
				astFactory.addASTChild(currentAST, returnAST);
				{
					_loop46:
					do {
						if ((LA(1)==LOR)) {
							match(LOR);
							op();
							astFactory.addASTChild(currentAST, returnAST);
						}
						else {
							break _loop46;
						}
						
					} while (true);
				}
			}
			else if ((LA(1)==EOL)) {
			}
			else {
				throw new NoViableAltException(LT(1), getFilename());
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
	 * Parses zero or more deltas, each starting with an ID, followed by EOL. A delta line that is
	 * just EOL yields SHORT_TRACE_DELTA_LINE with no children.
	 */
	public final void delta_line() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST delta_line_AST = null;
		
		{
			_loop49:
			do {
				if ((LA(1)==ID)) {
					delta();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					break _loop49;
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
	 * Parses intTerm {(PLUS|MINUS) intTerm} and folds the value from left to right with
	 * BigInteger: "10 - 3 + 2" is computed as (10-3)+2 = 9. The returned IntIntConst node carries
	 * the decimal result as its text and the parsed tokens as children, so consumers can read the
	 * value from getText() alone.
	 */
	protected final void intExpr() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST intExpr_AST = null;
		TTAAST lop_AST=null;
		TTAAST rop1_AST=null;
		TTAAST rop2_AST=null;
		BigInteger sum=null;
		
		if(verbose)System.out.println("start int intTerm");
		
		intTerm();
		lop_AST = (TTAAST)returnAST;
		astFactory.addASTChild(currentAST, returnAST);
		// The first term's text is already decimal because intTerm rewrites it, so no radix is
		// needed here. During guessing, sum stays null and is never read.
		if(inputState.guessing==0) sum=new BigInteger(lop_AST.getText());
		{
			_loop71:
			do {
				switch ( LA(1)) {
				case PLUS:
				{
					TTAAST tmp106_AST = null;
					tmp106_AST = (TTAAST)astFactory.create(LT(1));
					astFactory.addASTChild(currentAST, tmp106_AST);
					match(PLUS);
					intTerm();
					rop1_AST = (TTAAST)returnAST;
					astFactory.addASTChild(currentAST, returnAST);
					// A MINUS that follows a complete term is always subtraction here; unary minus
					// is handled only by intFactor at the start of a factor.
					if(inputState.guessing==0) sum=sum.add(new BigInteger(rop1_AST.getText()));
					break;
				}
				case MINUS:
				{
					TTAAST tmp107_AST = null;
					tmp107_AST = (TTAAST)astFactory.create(LT(1));
					astFactory.addASTChild(currentAST, tmp107_AST);
					match(MINUS);
					intTerm();
					rop2_AST = (TTAAST)returnAST;
					astFactory.addASTChild(currentAST, returnAST);
					if(inputState.guessing==0) sum=sum.subtract(new BigInteger(rop2_AST.getText()));
					break;
				}
				default:
				{
					break _loop71;
				}
				}
			} while (true);
		}
		if ( inputState.guessing==0 ) {
			intExpr_AST = (TTAAST)currentAST.root;
			
			// preserve line, column and filename number from source code. Nice debugging info
			String filename = intExpr_AST.filename;
			// currentAST.root is the first intTerm node at this point, so the saved position is
			// where the expression begins.
			int    lineNumber = intExpr_AST.lineNumber;
			int    column = intExpr_AST.column;
			
			// The new IntIntConst node is created without position data, which is why the saved
			// values are copied onto it right afterwards.
			intExpr_AST=(TTAAST)astFactory.make( (new ASTArray(2)).add((TTAAST)astFactory.create(IntIntConst,sum.toString())).add(intExpr_AST));
			
			intExpr_AST.filename=filename;
			intExpr_AST.lineNumber = lineNumber;
			intExpr_AST.column = column;
			
			if(verbose)System.out.println("Matched int intTerm");
			currentAST.root = intExpr_AST;
			currentAST.child = intExpr_AST!=null &&intExpr_AST.getFirstChild()!=null ?
			intExpr_AST.getFirstChild() : intExpr_AST;
			currentAST.advanceChildToEnd();
		}
		intExpr_AST = (TTAAST)currentAST.root;
		returnAST = intExpr_AST;
	}
	
	/**
	 * Parses one operation selected by its keyword type. mov takes two sockets, ctrl and set take
	 * a socket and a constant, and idle takes one socket. In each case the keyword node becomes
	 * the root, retyped MOV, CTRL, SET or IDLE with matching text. nop matches its keyword but
	 * builds nothing, so op_AST stays null.
	 */
	public final void op() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST op_AST = null;
		
		switch ( LA(1)) {
		case 90: // "mov"
		{
			TTAAST tmp108_AST = null;
			tmp108_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp108_AST);
			match(90);
			socket();
			astFactory.addASTChild(currentAST, returnAST);
			// COMMA separates the operands and produces no node, so for mov the source socket and
			// the destination socket are the first and second children in source order.
			match(COMMA);
			socket();
			astFactory.addASTChild(currentAST, returnAST);
			if ( inputState.guessing==0 ) {
				op_AST = (TTAAST)currentAST.root;
				op_AST.setText("MOV");
				op_AST.setType(MOV);
			}
			op_AST = (TTAAST)currentAST.root;
			break;
		}
		case 91: // "ctrl"
		{
			TTAAST tmp110_AST = null;
			tmp110_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp110_AST);
			match(91);
			socket();
			astFactory.addASTChild(currentAST, returnAST);
			match(COMMA);
			// The second operand is parsed by constant(), so an integer expression here arrives
			// already folded: 2*8 becomes a node with text 16.
			constant();
			astFactory.addASTChild(currentAST, returnAST);
			if ( inputState.guessing==0 ) {
				op_AST = (TTAAST)currentAST.root;
				op_AST.setText("CTRL");
				op_AST.setType(CTRL);
			}
			op_AST = (TTAAST)currentAST.root;
			break;
		}
		case 92: // "set"
		{
			TTAAST tmp112_AST = null;
			tmp112_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp112_AST);
			match(92);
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
		case 93: // "idle"
		{
			TTAAST tmp114_AST = null;
			tmp114_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp114_AST);
			match(93);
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
		case 94: // "nop"
		{
			// nop is consumed with no node, which lets a LOR-separated list mix nop with other ops
			// without leaving placeholders.
			match(94);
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
	 * Parses socket ASSIGN intExpr. The ASSIGN node is lifted above the socket, the value is
	 * appended, and the root is renamed SHORT_TRACE_DELTA, giving SHORT_TRACE_DELTA(socket,
	 * value).
	 */
	public final void delta() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST delta_AST = null;
		
		socket();
		astFactory.addASTChild(currentAST, returnAST);
		{
			TTAAST tmp116_AST = null;
			tmp116_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp116_AST);
			match(ASSIGN);
		}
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
	 * Accepts three socket forms. FU.PORT becomes SOCKET(FU_NAME, PORT), FU.constant becomes
	 * IMMED_SOCKET(FU_NAME, constant), and a bare ID becomes UNBOUND_SOCKET(PORT). In both dotted
	 * forms the PERIOD node is the root and is renamed.
	 */
	public final void socket() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST socket_AST = null;
		Token  fu = null;
		TTAAST fu_AST = null;
		Token  p = null;
		TTAAST p_AST = null;
		Token  fu_port = null;
		TTAAST fu_port_AST = null;
		Token  fu_immed = null;
		TTAAST fu_immed_AST = null;
		Token  p_immed = null;
		TTAAST p_immed_AST = null;
		Token  port = null;
		TTAAST port_AST = null;
		
		if (verbose) System.out.print("<SOCKET>");
		
		boolean synPredMatched81 = false;
		// The predicate marks the input, trial-matches ID PERIOD with guessing raised, then
		// rewinds. No tokens are consumed whether it succeeds or fails; it only decides which
		// branch follows.
		if (((LA(1)==ID) && (LA(2)==PERIOD))) {
			int _m81 = mark();
			synPredMatched81 = true;
			inputState.guessing++;
			try {
				{
					match(ID);
					match(PERIOD);
				}
			}
			catch (RecognitionException pe) {
				synPredMatched81 = false;
			}
			rewind(_m81);
inputState.guessing--;
		}
		if ( synPredMatched81 ) {
			if ( inputState.guessing==0 ) {
				if (verbose) System.out.print("<BOUND>");
			}
			{
				boolean synPredMatched84 = false;
				// The ID.ID form is tested first because constant() also accepts a plain ID, so
				// "a.b" could otherwise parse either way. Requiring LA(4) in _tokenSet_5 also
				// checks the token that may follow a port.
				if (((LA(1)==ID) && (LA(2)==PERIOD) && (LA(3)==ID) && (_tokenSet_5.member(LA(4))))) {
					int _m84 = mark();
					synPredMatched84 = true;
					inputState.guessing++;
					try {
						{
							match(ID);
							match(PERIOD);
							match(ID);
						}
					}
					catch (RecognitionException pe) {
						synPredMatched84 = false;
					}
					rewind(_m84);
inputState.guessing--;
				}
				if ( synPredMatched84 ) {
					fu = LT(1);
					fu_AST = (TTAAST)astFactory.create(fu);
					astFactory.addASTChild(currentAST, fu_AST);
					match(ID);
					p = LT(1);
					p_AST = (TTAAST)astFactory.create(p);
					astFactory.makeASTRoot(currentAST, p_AST);
					match(PERIOD);
					fu_port = LT(1);
					fu_port_AST = (TTAAST)astFactory.create(fu_port);
					astFactory.addASTChild(currentAST, fu_port_AST);
					match(ID);
					if ( inputState.guessing==0 ) {
						p_AST.setType(SOCKET);
						p_AST.setText("SOCKET");
						fu_AST.setType(FU_NAME);
						fu_port_AST.setType(PORT);
						
					}
				}
				else if ((LA(1)==ID) && (LA(2)==PERIOD) && (_tokenSet_6.member(LA(3))) && (_tokenSet_7.member(LA(4)))) {
					fu_immed = LT(1);
					fu_immed_AST = (TTAAST)astFactory.create(fu_immed);
					astFactory.addASTChild(currentAST, fu_immed_AST);
					match(ID);
					p_immed = LT(1);
					p_immed_AST = (TTAAST)astFactory.create(p_immed);
					astFactory.makeASTRoot(currentAST, p_immed_AST);
					match(PERIOD);
					constant();
					astFactory.addASTChild(currentAST, returnAST);
					if ( inputState.guessing==0 ) {
						p_immed_AST.setType(IMMED_SOCKET);
						p_immed_AST.setText("IMMED_SOCKET");
						fu_immed_AST.setType(FU_NAME);
						if (verbose) System.out.println("</SOCKET>");
					}
				}
				else {
					throw new NoViableAltException(LT(1), getFilename());
				}
				
			}
			socket_AST = (TTAAST)currentAST.root;
		}
		else if ((LA(1)==ID) && (_tokenSet_5.member(LA(2)))) {
			if ( inputState.guessing==0 ) {
				if (verbose) System.out.print("<UNBOUND>");
			}
			port = LT(1);
			port_AST = (TTAAST)astFactory.create(port);
			astFactory.addASTChild(currentAST, port_AST);
			match(ID);
			if ( inputState.guessing==0 ) {
				socket_AST = (TTAAST)currentAST.root;
				socket_AST=(TTAAST)astFactory.make( (new ASTArray(2)).add((TTAAST)astFactory.create(UNBOUND_SOCKET,"UNBOUND_SOCKET")).add(socket_AST));
				port_AST.setType(PORT);
				if (verbose) System.out.println("</SOCKET>");
				currentAST.root = socket_AST;
				currentAST.child = socket_AST!=null &&socket_AST.getFirstChild()!=null ?
				socket_AST.getFirstChild() : socket_AST;
				currentAST.advanceChildToEnd();
			}
			socket_AST = (TTAAST)currentAST.root;
		}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		
		returnAST = socket_AST;
	}
	
	/**
	 * Parses one parameter in one of three forms: NAME = constant, NAME ASSIGN_VHDL constant, or a
	 * bare literal or ID followed by COMMA or RPAREN. Each named form collapses into one node
	 * whose text is the name, the assignment token's text and the value's text, joined in that
	 * order. For example, "width = 0x20" ends as a single node whose text ends in 32, because the
	 * constant was folded.
	 */
	public final void fu_param_arg() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST fu_param_arg_AST = null;
		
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
		if ( synPredMatched20 ) {
			{
				TTAAST tmp117_AST = null;
				tmp117_AST = (TTAAST)astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, tmp117_AST);
				match(ID);
			}
			TTAAST tmp118_AST = null;
			tmp118_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp118_AST);
			match(ASSIGN);
			constant();
			astFactory.addASTChild(currentAST, returnAST);
			if ( inputState.guessing==0 ) {
				fu_param_arg_AST = (TTAAST)currentAST.root;
				
				// makeASTRoot placed the assignment node as the first child and the constant as
				// its sibling. Their texts are appended to the name, and setFirstChild(null) then
				// detaches both.
				fu_param_arg_AST.setText( fu_param_arg_AST.getText()
				+ fu_param_arg_AST.getFirstChild().getText()
				+ fu_param_arg_AST.getFirstChild().getNextSibling().getText());
				fu_param_arg_AST.setFirstChild(null);
				
			}
			fu_param_arg_AST = (TTAAST)currentAST.root;
		}
		else {
			boolean synPredMatched22 = false;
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
				{
					TTAAST tmp119_AST = null;
					tmp119_AST = (TTAAST)astFactory.create(LT(1));
					astFactory.makeASTRoot(currentAST, tmp119_AST);
					match(ID);
				}
				TTAAST tmp120_AST = null;
				tmp120_AST = (TTAAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp120_AST);
				match(ASSIGN_VHDL);
				constant();
				astFactory.addASTChild(currentAST, returnAST);
				if ( inputState.guessing==0 ) {
					fu_param_arg_AST = (TTAAST)currentAST.root;
					
					fu_param_arg_AST.setText( fu_param_arg_AST.getText()
					+ fu_param_arg_AST.getFirstChild().getText()
					+ fu_param_arg_AST.getFirstChild().getNextSibling().getText());
					fu_param_arg_AST.setFirstChild(null);
					
				}
				fu_param_arg_AST = (TTAAST)currentAST.root;
			}
			else if ((_tokenSet_8.member(LA(1))) && (LA(2)==COMMA || LA(2)==RPAREN)) {
				{
					// Positional arguments keep their parsed tokens. Integer literals go through
					// intConst and are not folded, so 0x20 keeps its hex text here, unlike a named
					// value. Char and string literals lose their quotes.
					switch ( LA(1)) {
					case IntOctalConst:
					case LongOctalConst:
					case UnsignedOctalConst:
					case IntIntConst:
					case LongIntConst:
					case UnsignedIntConst:
					case IntHexConst:
					case LongHexConst:
					case UnsignedHexConst:
					{
						intConst();
						astFactory.addASTChild(currentAST, returnAST);
						break;
					}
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
					case ID:
					{
						{
							TTAAST tmp121_AST = null;
							tmp121_AST = (TTAAST)astFactory.create(LT(1));
							astFactory.addASTChild(currentAST, tmp121_AST);
							match(ID);
						}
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
	 * Dispatches on LA(1). LABEL_REF is kept as one node. Float, char and string literals go to
	 * literalConstant. LPAREN, MINUS or an integer literal start an intExpr and are folded. A bare
	 * ID is kept as it is.
	 */
	public final void constant() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST constant_AST = null;
		
		if(verbose)
		System.out.println("start constant");
		
		switch ( LA(1)) {
		case LABEL_REF:
		{
			TTAAST tmp122_AST = null;
			tmp122_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp122_AST);
			match(LABEL_REF);
			break;
		}
		case FloatDoubleConst:
		case LongDoubleConst:
		case DoubleDoubleConst:
		case StringLiteral:
		case CharLiteral:
		{
			literalConstant();
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case LPAREN:
		case MINUS:
		case IntOctalConst:
		case LongOctalConst:
		case UnsignedOctalConst:
		case IntIntConst:
		case LongIntConst:
		case UnsignedIntConst:
		case IntHexConst:
		case LongHexConst:
		case UnsignedHexConst:
		{
			intExpr();
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case ID:
		{
			TTAAST tmp123_AST = null;
			tmp123_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp123_AST);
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
	 * Strips the first and last characters, the quotes, from the literal text, so the text must
	 * have at least two characters. The node type stays CharLiteral.
	 */
	protected final void charConst() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST charConst_AST = null;
		
		TTAAST tmp124_AST = null;
		tmp124_AST = (TTAAST)astFactory.create(LT(1));
		astFactory.addASTChild(currentAST, tmp124_AST);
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
	 * Matches one integer literal of any base or suffix and returns it unchanged; conversion to
	 * decimal happens later, in intFactor via evaluateInteger.
	 */
	protected final void intConst() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST intConst_AST = null;
		
		switch ( LA(1)) {
		case IntOctalConst:
		{
			TTAAST tmp125_AST = null;
			tmp125_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp125_AST);
			match(IntOctalConst);
			intConst_AST = (TTAAST)currentAST.root;
			break;
		}
		case LongOctalConst:
		{
			TTAAST tmp126_AST = null;
			tmp126_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp126_AST);
			match(LongOctalConst);
			intConst_AST = (TTAAST)currentAST.root;
			break;
		}
		case UnsignedOctalConst:
		{
			TTAAST tmp127_AST = null;
			tmp127_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp127_AST);
			match(UnsignedOctalConst);
			intConst_AST = (TTAAST)currentAST.root;
			break;
		}
		case IntIntConst:
		{
			TTAAST tmp128_AST = null;
			tmp128_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp128_AST);
			match(IntIntConst);
			intConst_AST = (TTAAST)currentAST.root;
			break;
		}
		case LongIntConst:
		{
			TTAAST tmp129_AST = null;
			tmp129_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp129_AST);
			match(LongIntConst);
			intConst_AST = (TTAAST)currentAST.root;
			break;
		}
		case UnsignedIntConst:
		{
			TTAAST tmp130_AST = null;
			tmp130_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp130_AST);
			match(UnsignedIntConst);
			intConst_AST = (TTAAST)currentAST.root;
			break;
		}
		case IntHexConst:
		{
			TTAAST tmp131_AST = null;
			tmp131_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp131_AST);
			match(IntHexConst);
			intConst_AST = (TTAAST)currentAST.root;
			break;
		}
		case LongHexConst:
		{
			TTAAST tmp132_AST = null;
			tmp132_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp132_AST);
			match(LongHexConst);
			intConst_AST = (TTAAST)currentAST.root;
			break;
		}
		case UnsignedHexConst:
		{
			TTAAST tmp133_AST = null;
			tmp133_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp133_AST);
			match(UnsignedHexConst);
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
	 * Accepts the three floating literal types and keeps their text as written; floats are never
	 * evaluated numerically in this parser.
	 */
	protected final void floatConst() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST floatConst_AST = null;
		
		switch ( LA(1)) {
		case DoubleDoubleConst:
		{
			TTAAST tmp135_AST = null;
			tmp135_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp135_AST);
			match(DoubleDoubleConst);
			floatConst_AST = (TTAAST)currentAST.root;
			break;
		}
		case FloatDoubleConst:
		{
			TTAAST tmp134_AST = null;
			tmp134_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp134_AST);
			match(FloatDoubleConst);
			floatConst_AST = (TTAAST)currentAST.root;
			break;
		}
		case LongDoubleConst:
		{
			TTAAST tmp136_AST = null;
			tmp136_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp136_AST);
			match(LongDoubleConst);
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
	 * Removes the surrounding quote characters with substring(1, length-1). Escape sequences
	 * inside the string are left exactly as written.
	 */
	protected final void stringConst() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST stringConst_AST = null;
		
		TTAAST tmp137_AST = null;
		tmp137_AST = (TTAAST)astFactory.create(LT(1));
		astFactory.addASTChild(currentAST, tmp137_AST);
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
	 * Parses LPAREN, then either nothing or COMMA-separated arguments, then RPAREN. The
	 * parentheses produce no nodes, so the arguments come back as a sibling list that the
	 * declaring rule appends as extra children. An empty list "()" returns null.
	 */
	public final void fu_params() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST fu_params_AST = null;
		
		match(LPAREN);
		{
			if ((_tokenSet_8.member(LA(1)))) {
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
			}
			else if ((LA(1)==RPAREN)) {
			}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
			
		}
		match(RPAREN);
		fu_params_AST = (TTAAST)currentAST.root;
		returnAST = fu_params_AST;
	}
	
	/**
	 * Parses socket_term, optionally followed by LOR, BXOR or LAND and a recursive socket_expr.
	 * Because the right side recurses, all three operators share one precedence and group to the
	 * right: x LOR y LAND z becomes LOR(x, LAND(y, z)), with each operator node as root.
	 */
	public final void socket_expr() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST socket_expr_AST = null;
		TTAAST left_AST=null;
		TTAAST right_AST=null;
		
		if(verbose) System.out.println("start socket_expr");
		
		socket_term();
		left_AST = (TTAAST)returnAST;
		astFactory.addASTChild(currentAST, returnAST);
		{
			// Without an operator, the next token must be RPAREN. A socket expression can
			// therefore end only just before a closing parenthesis, which socket_term supplies.
			if ((LA(1)==LOR||LA(1)==BXOR||LA(1)==LAND)) {
				{
					switch ( LA(1)) {
					case LOR:
					{
						TTAAST tmp141_AST = null;
						tmp141_AST = (TTAAST)astFactory.create(LT(1));
						astFactory.makeASTRoot(currentAST, tmp141_AST);
						match(LOR);
						break;
					}
					case BXOR:
					{
						TTAAST tmp142_AST = null;
						tmp142_AST = (TTAAST)astFactory.create(LT(1));
						astFactory.makeASTRoot(currentAST, tmp142_AST);
						match(BXOR);
						break;
					}
					case LAND:
					{
						TTAAST tmp143_AST = null;
						tmp143_AST = (TTAAST)astFactory.create(LT(1));
						astFactory.makeASTRoot(currentAST, tmp143_AST);
						match(LAND);
						break;
					}
					default:
					{
						throw new NoViableAltException(LT(1), getFilename());
					}
					}
				}
				socket_expr();
				right_AST = (TTAAST)returnAST;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else if ((LA(1)==RPAREN)) {
			}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
			
		}
		socket_expr_AST = (TTAAST)currentAST.root;
		
		
		returnAST = socket_expr_AST;
	}
	
	/**
	 * A term is a socket, a parenthesised socket_expr whose parentheses produce no nodes, or LNOT
	 * over a single socket. LNOT is followed by socket(), not by a parenthesised term.
	 */
	public final void socket_term() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST socket_term_AST = null;
		
		if(verbose) System.out.println("start socket_term");
		
		switch ( LA(1)) {
		case ID:
		{
			socket();
			astFactory.addASTChild(currentAST, returnAST);
			if ( inputState.guessing==0 ) {
				if(verbose)System.out.println("socket s_t");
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
				if(verbose)System.out.println("bracketed s_t");
			}
			break;
		}
		case LNOT:
		{
			TTAAST tmp146_AST = null;
			tmp146_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp146_AST);
			match(LNOT);
			socket();
			astFactory.addASTChild(currentAST, returnAST);
			if ( inputState.guessing==0 ) {
				if(verbose)System.out.println("not s_t");
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		if ( inputState.guessing==0 ) {
			if(verbose)System.out.println("end socket_term");
		}
		socket_term_AST = (TTAAST)currentAST.root;
		
		returnAST = socket_term_AST;
	}
	
	/**
	 * Turns the true and false keywords into integer constants. The node keeps its position but
	 * becomes IntIntConst with text 1 or 0, so later passes can treat it as a number.
	 */
	public final void truefalse() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST truefalse_AST = null;
		Token  t = null;
		TTAAST t_AST = null;
		Token  f = null;
		TTAAST f_AST = null;
		
		if ((LA(1)==79)) { // "true"
			t = LT(1);
			t_AST = (TTAAST)astFactory.create(t);
			astFactory.addASTChild(currentAST, t_AST);
			match(79);
			if ( inputState.guessing==0 ) {
				t_AST.setType(IntIntConst);
				t_AST.setText("1");
			}
			truefalse_AST = (TTAAST)currentAST.root;
		}
		else if ((LA(1)==80)) { // "false"
			f = LT(1);
			f_AST = (TTAAST)astFactory.create(f);
			astFactory.addASTChild(currentAST, f_AST);
			match(80);
			if ( inputState.guessing==0 ) {
				f_AST.setType(IntIntConst);
				f_AST.setText("0");
			}
			truefalse_AST = (TTAAST)currentAST.root;
		}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		
		returnAST = truefalse_AST;
	}
	
	/**
	 * Parses (NAME, bool, constant, bool). The LPAREN node is lifted as root and renamed
	 * DEFINE_SOCKET, giving DEFINE_SOCKET(NAME, 1 or 0, value, 1 or 0). Commas and RPAREN produce
	 * no nodes.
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
		{
			TTAAST tmp147_AST = null;
			tmp147_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp147_AST);
			match(ID);
		}
		match(COMMA);
		truefalse();
		astFactory.addASTChild(currentAST, returnAST);
		match(COMMA);
		constant();
		astFactory.addASTChild(currentAST, returnAST);
		match(COMMA);
		truefalse();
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
	 * Parses (NAME) into DEFINE_GENERIC(NAME), reusing the LPAREN node as the root.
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
		{
			TTAAST tmp152_AST = null;
			tmp152_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp152_AST);
			match(ID);
		}
		match(RPAREN);
		if ( inputState.guessing==0 ) {
			d1_AST.setType(DEFINE_GENERIC);
			d1_AST.setText("DEFINE_GENERIC");
		}
		generic_item_AST = (TTAAST)currentAST.root;
		returnAST = generic_item_AST;
	}
	
	/**
	 * Parses (NAME, bool, constant, constant) into DEFINE_EXPORT with four children. The boolean
	 * is already 1 or 0 and both values are folded by constant().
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
		{
			TTAAST tmp154_AST = null;
			tmp154_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp154_AST);
			match(ID);
		}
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
	 * Parses one group: a keyword, ASSIGN_VHDL, LCURLY, item {, item}, RCURLY, where the keyword
	 * selects sockets, generics or exports items. Keyword, braces and commas produce no nodes, so
	 * the items come back as a sibling list. At least one item is required; an empty pair of
	 * braces fails on the first item.
	 */
	public final void define_item() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST define_item_AST = null;
		
		switch ( LA(1)) {
		case 81: // "sockets"
		{
			match(81);
			match(ASSIGN_VHDL);
			match(LCURLY);
			socket_item();
			astFactory.addASTChild(currentAST, returnAST);
			{
				_loop86:
				do {
					if ((LA(1)==COMMA)) {
						match(COMMA);
						socket_item();
						astFactory.addASTChild(currentAST, returnAST);
					}
					else {
						break _loop86;
					}
					
				} while (true);
			}
			match(RCURLY);
			define_item_AST = (TTAAST)currentAST.root;
			break;
		}
		case 84: // "generics"
		{
			match(84);
			match(ASSIGN_VHDL);
			match(LCURLY);
			generic_item();
			astFactory.addASTChild(currentAST, returnAST);
			{
				_loop88:
				do {
					if ((LA(1)==COMMA)) {
						match(COMMA);
						generic_item();
						astFactory.addASTChild(currentAST, returnAST);
					}
					else {
						break _loop88;
					}
					
				} while (true);
			}
			match(RCURLY);
			define_item_AST = (TTAAST)currentAST.root;
			break;
		}
		case 85: // "exports"
		{
			match(85);
			match(ASSIGN_VHDL);
			match(LCURLY);
			export_item();
			astFactory.addASTChild(currentAST, returnAST);
			{
				_loop90:
				do {
					if ((LA(1)==COMMA)) {
						match(COMMA);
						export_item();
						astFactory.addASTChild(currentAST, returnAST);
					}
					else {
						break _loop90;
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
	 * Parses op {LOR op} EOL and returns the op trees as siblings with no root of their own; nop
	 * entries add nothing.
	 */
	public final void op_line() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST op_line_AST = null;
		
		if(verbose)System.out.print("<OP_LINE>");
		
		op();
		astFactory.addASTChild(currentAST, returnAST);
		{
			_loop99:
			do {
				if ((LA(1)==LOR)) {
					match(LOR);
					op();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					break _loop99;
				}
				
			} while (true);
		}
		match(EOL);
		if ( inputState.guessing==0 ) {
			if(verbose)System.out.println("</OP_LINE>");
		}
		op_line_AST = (TTAAST)currentAST.root;
		returnAST = op_line_AST;
	}
	
	/**
	 * Same as op_line but must begin with LOR, which marks a continuation line of the current
	 * group. For example, a line of LOR followed by "mov a.x, b.y" appends one MOV tree.
	 */
	public final void par_op_line() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST par_op_line_AST = null;
		
		match(LOR);
		op();
		astFactory.addASTChild(currentAST, returnAST);
		{
			_loop102:
			do {
				if ((LA(1)==LOR)) {
					match(LOR);
					op();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					break _loop102;
				}
				
			} while (true);
		}
		match(EOL);
		par_op_line_AST = (TTAAST)currentAST.root;
		returnAST = par_op_line_AST;
	}
	
	/**
	 * Parses LPAREN socket {, socket} RPAREN with the LPAREN node as root, renamed SOCKET_LIST. At
	 * least one socket is required.
	 */
	public final void socket_list() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST socket_list_AST = null;
		
		TTAAST tmp179_AST = null;
		tmp179_AST = (TTAAST)astFactory.create(LT(1));
		astFactory.makeASTRoot(currentAST, tmp179_AST);
		match(LPAREN);
		socket();
		astFactory.addASTChild(currentAST, returnAST);
		{
			_loop83:
			do {
				if ((LA(1)==COMMA)) {
					match(COMMA);
					socket();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					break _loop83;
				}
				
			} while (true);
		}
		match(RPAREN);
		if ( inputState.guessing==0 ) {
			socket_list_AST = (TTAAST)currentAST.root;
			socket_list_AST.setType(SOCKET_LIST);
			socket_list_AST.setText("SOCKET_LIST");
		}
		socket_list_AST = (TTAAST)currentAST.root;
		returnAST = socket_list_AST;
	}
	
	/**
	 * Routes float, char and string literals to their rules. Integer literals are not accepted
	 * here; constant() sends those to intExpr.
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
	
	/**
	 * Parses intFactor {(DIV|STAR) intFactor} and folds from left to right with BigInteger: "7 / 2
	 * * 2" gives (7/2)*2 = 6, because divide truncates toward zero. A zero divisor throws
	 * ArithmeticException out of the parse. The result is wrapped in an IntIntConst node carrying
	 * the first factor's position.
	 */
	protected final void intTerm() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST intTerm_AST = null;
		TTAAST lop_AST=null;
		TTAAST rop1_AST=null;
		TTAAST rop2_AST=null;
		BigInteger total=null;
		
		if(verbose)System.out.println("start int Expression");
		
		intFactor();
		lop_AST = (TTAAST)returnAST;
		astFactory.addASTChild(currentAST, returnAST);
		
		// lop_AST's text is already decimal, because intFactor rewrites literals and parenthesised
		// values before returning.
		if(inputState.guessing==0) total=new BigInteger(lop_AST.getText());
		
		{
			_loop96:
			do {
				switch ( LA(1)) {
				case DIV:
				{
					TTAAST tmp182_AST = null;
					tmp182_AST = (TTAAST)astFactory.create(LT(1));
					astFactory.addASTChild(currentAST, tmp182_AST);
					match(DIV);
					intFactor();
					rop1_AST = (TTAAST)returnAST;
					astFactory.addASTChild(currentAST, returnAST);
					if(inputState.guessing==0){
						BigInteger divisor=new BigInteger(rop1_AST.getText());
						total=total.divide(divisor);
					}
					break;
				}
				case STAR:
				{
					TTAAST tmp183_AST = null;
					tmp183_AST = (TTAAST)astFactory.create(LT(1));
					astFactory.addASTChild(currentAST, tmp183_AST);
					match(STAR);
					intFactor();
					rop2_AST = (TTAAST)returnAST;
					astFactory.addASTChild(currentAST, returnAST);
					if(inputState.guessing==0){
						BigInteger multiplier=new BigInteger(rop2_AST.getText());
						total=total.multiply(multiplier);
					}
					break;
				}
				default:
				{
					break _loop96;
				}
				}
			} while (true);
		}
		if ( inputState.guessing==0 ) {
			intTerm_AST = (TTAAST)currentAST.root;
			// preserve line, column and filename number from source code. Nice debugging info
			String filename = lop_AST.filename;
			int    lineNumber = lop_AST.lineNumber;
			int    column = lop_AST.column;
			
			intTerm_AST=(TTAAST)astFactory.make( (new ASTArray(2)).add((TTAAST)astFactory.create(IntIntConst,total.toString())).add(intTerm_AST));
			
			intTerm_AST.filename=filename;
			intTerm_AST.lineNumber = lineNumber;
			intTerm_AST.column = column;
			
			if(verbose)System.out.println("Matched int Expression");
			currentAST.root = intTerm_AST;
			currentAST.child = intTerm_AST!=null &&intTerm_AST.getFirstChild()!=null ?
			intTerm_AST.getFirstChild() : intTerm_AST;
			currentAST.advanceChildToEnd();
		}
		intTerm_AST = (TTAAST)currentAST.root;
		returnAST = intTerm_AST;
	}
	
	/**
	 * A factor is an integer literal, MINUS followed by an integer literal, or a parenthesised
	 * intExpr. Literals are evaluated in place: the node's text becomes the decimal value but its
	 * token type is kept, so 0x1F becomes a hex-typed node with text 31.
	 */
	protected final void intFactor() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST intFactor_AST = null;
		TTAAST i1_AST=null;
		TTAAST i2_AST=null;
		TTAAST s2_AST=null;
		
		if(verbose)System.out.println("start int Expression");
		
		switch ( LA(1)) {
		case IntOctalConst:
		case LongOctalConst:
		case UnsignedOctalConst:
		case IntIntConst:
		case LongIntConst:
		case UnsignedIntConst:
		case IntHexConst:
		case LongHexConst:
		case UnsignedHexConst:
		{
			intConst();
			i2_AST = (TTAAST)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			if(inputState.guessing==0){
				intFactor_AST = (TTAAST)currentAST.root;
				intFactor_AST.setText(evaluateInteger(false,i2_AST));
				if(verbose)System.out.println("Evaluated "+i2_AST.getText() +" to "+intFactor_AST.getText());
			}
			intFactor_AST = (TTAAST)currentAST.root;
			break;
		}
		// Unary minus applies only to a literal, not to a parenthesised expression. The MINUS node
		// is added first and so becomes currentAST.root; it receives the negated value, so -010
		// gives -8, and the literal follows it as a sibling.
		case MINUS:
		{
			TTAAST tmp184_AST = null;
			tmp184_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp184_AST);
			match(MINUS);
			intConst();
			i1_AST = (TTAAST)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			if(inputState.guessing==0){
				intFactor_AST = (TTAAST)currentAST.root;
				intFactor_AST.setText(evaluateInteger(true,i1_AST));
				if(verbose)System.out.println("Evaluated "+i1_AST.getText() +" to (neg) "+intFactor_AST.getText());
			}
			intFactor_AST = (TTAAST)currentAST.root;
			break;
		}
		// The parenthesis tokens remain as children. The value and position of the inner intExpr
		// are copied onto a new IntIntConst root, so "(2+3)" yields a node with text 5.
		case LPAREN:
		{
			TTAAST tmp185_AST = null;
			tmp185_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp185_AST);
			match(LPAREN);
			intExpr();
			s2_AST = (TTAAST)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			TTAAST tmp186_AST = null;
			tmp186_AST = (TTAAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp186_AST);
			match(RPAREN);
			if ( inputState.guessing==0 ) {
				intFactor_AST = (TTAAST)currentAST.root;
				
				String val=s2_AST.getText();
				intFactor_AST=(TTAAST)astFactory.make( (new ASTArray(2)).add((TTAAST)astFactory.create(IntIntConst,val)).add(intFactor_AST));
				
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
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		returnAST = intFactor_AST;
	}
	
	
	/**
	 * Display names indexed by token type number, used in error messages. Each entry is correct
	 * only while its index equals the type of the same value, and it is how the numeric switch
	 * labels map to keywords: index 90 holds mov.
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"DEFINE_DECL",
		"DEFINE_SOCKET",
		"DEFINE_GENERIC",
		"DEFINE_EXPORT",
		"FU_DECL",
		"FU_NAME",
		"FU_TYPE",
		"PORT",
		"OP_DECL",
		"SOCKET",
		"UNBOUND_SOCKET",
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
		"CTRL",
		"TRANSPORT_DECL",
		"CTRL_DECL",
		"MACHINE_DECL",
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
		"\"sockets\"",
		"LCURLY",
		"RCURLY",
		"\"generics\"",
		"\"exports\"",
		"\"entity\"",
		"\"testbench\"",
		"MACRO_DEF",
		"COLON",
		"\"mov\"",
		"\"ctrl\"",
		"\"set\"",
		"\"idle\"",
		"\"nop\"",
		"\"transport\"",
		"LTE",
		"\"control\"",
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
	 * Leaves the token-type-to-node-class map null, so the ASTFactory built in each constructor
	 * receives no per-type class mapping.
	 */
	protected void buildTokenTypeASTClassMap() {
		tokenTypeToASTClassMap=null;
	};
	
	/**
	 * Each mk_tokenSet_N returns the bit words of one lookahead set. The BitSet built from it is
	 * tested with member(LA(i)) in the rules, so the words and every rule that tests the set must
	 * change together.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = { 5764607523034234880L, 2097152064L, 0L, 0L};
		return data;
	}
	/**
	 * Tested by file() to decide whether another line follows.
	 */
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	private static final long[] mk_tokenSet_1() {
		long[] data = { 6341068275337658370L, 2097152064L, 0L, 0L};
		return data;
	}
	/**
	 * _tokenSet_1 to _tokenSet_3 are tested together by op_part against LA(2), LA(3) and LA(4)
	 * before it swallows a blank line.
	 */
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	private static final long[] mk_tokenSet_2() {
		long[] data = { 6341068275337658370L, 12880740288L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	private static final long[] mk_tokenSet_3() {
		long[] data = { 8646911284551352322L, 30060609474L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());
	private static final long[] mk_tokenSet_4() {
		long[] data = { 8573157376L, 65L, 0L, 0L};
		return data;
	}
	/**
	 * Tested by shorttracefile() to decide whether another instruction and delta pair follows.
	 */
	public static final BitSet _tokenSet_4 = new BitSet(mk_tokenSet_4());
	private static final long[] mk_tokenSet_5() {
		long[] data = { 4035225266123964416L, 30L, 0L, 0L};
		return data;
	}
	/**
	 * Tested by socket() on the token after a port name, both for the FU.PORT form and for a bare
	 * unbound ID.
	 */
	public static final BitSet _tokenSet_5 = new BitSet(mk_tokenSet_5());
	private static final long[] mk_tokenSet_6() {
		long[] data = { 4611686027016273920L, 824633720897L, 0L, 0L};
		return data;
	}
	/**
	 * _tokenSet_6 and _tokenSet_7 are tested by socket() on LA(3) and LA(4) to select the
	 * immediate FU.constant form.
	 */
	public static final BitSet _tokenSet_6 = new BitSet(mk_tokenSet_6());
	private static final long[] mk_tokenSet_7() {
		long[] data = { 4035225274697121792L, 240518168671L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_7 = new BitSet(mk_tokenSet_7());
	private static final long[] mk_tokenSet_8() {
		long[] data = { 4611686027015225344L, 824633720832L, 0L, 0L};
		return data;
	}
	/**
	 * Tested by fu_params to start an argument list and by fu_param_arg to select the positional
	 * form.
	 */
	public static final BitSet _tokenSet_8 = new BitSet(mk_tokenSet_8());
	
}
