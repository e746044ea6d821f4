/*
 * Parses a token stream into the tree that PTFGrammar and PTFGrammar_ToJPTF walk. Each rule reads
 * tokens through LA and LT, builds its subtree in a local ASTPair, and hands it to its caller in
 * returnAST, where it is added as a child. Tokens are retyped along the way: the section keyword
 * node becomes SECTION, its optional name SECTION_NAME, and an assignment becomes an ASSIGN node
 * over NAME and VALUE. A DOCUMENT node is added as the root. Braces and the assignment separator
 * are consumed without leaving nodes.
 */
package com.torrazo.etc.jptf.parse;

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
import antlr.collections.AST;
import antlr.collections.impl.ASTArray;
import antlr.collections.impl.BitSet;

public class PTFParser extends LLkParser       implements PTFParserTokenTypes
 {
/**
 * When true, some rules print trace lines to standard output.
 */
public boolean verbose = false;

protected PTFParser(TokenBuffer tokenBuf, int k) {
  super(tokenBuf,k);
  tokenNames = _tokenNames;
  buildTokenTypeASTClassMap();
  astFactory = new ASTFactory(getTokenTypeToASTClassMap());  
}

public PTFParser(TokenBuffer tokenBuf) {
  // Defaults to three tokens of lookahead; section_element needs at least two to tell a nested
  // section from an assignment.
  this(tokenBuf,3);
}

protected PTFParser(TokenStream lexer, int k) {
  super(lexer,k);
  tokenNames = _tokenNames;
  buildTokenTypeASTClassMap();
  astFactory = new ASTFactory(getTokenTypeToASTClassMap());
}

public PTFParser(TokenStream lexer) {
  this(lexer,3);
}

public PTFParser(ParserSharedInputState state) {
  super(state,3);
  tokenNames = _tokenNames;
  buildTokenTypeASTClassMap();
  astFactory = new ASTFactory(getTokenTypeToASTClassMap());
}

	/**
	 * Accepts exactly one DOCUMENT, SECTION, SECTION_NAME, NAME or VALUE token and returns it as a
	 * one-node tree; any other token throws NoViableAltException.
	 */
	public final void imaginaryTokenDefinitions() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST imaginaryTokenDefinitions_AST = null;
		
		switch ( LA(1)) {
		case DOCUMENT:
		{
			AST tmp8_AST = null;
			tmp8_AST = astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp8_AST);
			match(DOCUMENT);
			imaginaryTokenDefinitions_AST = (AST)currentAST.root;
			break;
		}
		case SECTION:
		{
			AST tmp9_AST = null;
			tmp9_AST = astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp9_AST);
			match(SECTION);
			imaginaryTokenDefinitions_AST = (AST)currentAST.root;
			break;
		}
		case SECTION_NAME:
		{
			AST tmp10_AST = null;
			tmp10_AST = astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp10_AST);
			match(SECTION_NAME);
			imaginaryTokenDefinitions_AST = (AST)currentAST.root;
			break;
		}
		case NAME:
		{
			AST tmp11_AST = null;
			tmp11_AST = astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp11_AST);
			match(NAME);
			imaginaryTokenDefinitions_AST = (AST)currentAST.root;
			break;
		}
		case VALUE:
		{
			AST tmp12_AST = null;
			tmp12_AST = astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp12_AST);
			match(VALUE);
			imaginaryTokenDefinitions_AST = (AST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		returnAST = imaginaryTokenDefinitions_AST;
	}
	
	public final void document() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST document_AST = null;
		
		{
		// _cnt4 counts the elements read, so input that does not begin with a comment or section
		// throws and never yields an empty document.
		int _cnt4=0;
		_loop4:
		do {
			if ((LA(1)==COMMENT)) {
				comment_element();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else if ((LA(1)==IDENTIFIER)) {
				section();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				// The loop stops at the first token that is neither COMMENT nor IDENTIFIER and
				// leaves that token unconsumed.
				if ( _cnt4>=1 ) { break _loop4; } else {throw new NoViableAltException(LT(1), getFilename());}
			}
			
			_cnt4++;
		} while (true);
		}
		
		{
		document_AST = (AST)currentAST.root;
		// make uses the first array entry as root and the second as its first child. Because
		// document_AST heads the sibling list of all elements read, every element becomes a child
		// of the new DOCUMENT node.
		document_AST=astFactory.make((new ASTArray(2)).add(astFactory.create(DOCUMENT,"DOCUMENT")).add(document_AST));
		currentAST.root = document_AST;
		// Resets the pair so root is the DOCUMENT node; advanceChildToEnd then moves child to its
		// last child.
		currentAST.child = document_AST!=null &&document_AST.getFirstChild()!=null ?
			document_AST.getFirstChild() : document_AST;
		currentAST.advanceChildToEnd();
		}
		document_AST = (AST)currentAST.root;
		returnAST = document_AST;
	}
	
	public final void comment_element() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST comment_element_AST = null;
		
		AST tmp13_AST = null;
		tmp13_AST = astFactory.create(LT(1));
		astFactory.addASTChild(currentAST, tmp13_AST);
		match(COMMENT);
		comment_element_AST = (AST)currentAST.root;
		
		// Drops the first character of the comment text; a five-character comment keeps characters
		// 1 to 4. The tree walkers receive this trimmed text.
		comment_element_AST.setText(comment_element_AST.getText().substring(1));
		
		comment_element_AST = (AST)currentAST.root;
		returnAST = comment_element_AST;
	}
	
	public final void section() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST section_AST = null;
		Token  st = null;
		AST st_AST = null;
		AST sn_AST = null;
		
		st = LT(1);
		st_AST = astFactory.create(st);
		// The keyword token becomes the root of this subtree; its type is changed to SECTION only
		// at the end, after RCURLY has matched.
		astFactory.makeASTRoot(currentAST, st_AST);
		match(IDENTIFIER);
		{
		// The name is optional: an IDENTIFIER, NUMBER or STRING_LITERAL before LCURLY is taken as
		// the name, while LCURLY straight away means an unnamed section.
		switch ( LA(1)) {
		case IDENTIFIER:
		case NUMBER:
		case STRING_LITERAL:
		{
			section_name();
			sn_AST = (AST)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			// Retyping to SECTION_NAME lets the walkers' switch recognise the name child; a
			// STRING_LITERAL name keeps its quotes, because only assignment_value strips them.
			sn_AST.setType(SECTION_NAME);
			break;
		}
		case LCURLY:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		match(LCURLY);
		{
		_loop10:
		do {
			// Elements are read until a token that cannot start one appears; RCURLY must follow at
			// that point or match throws.
			if ((LA(1)==IDENTIFIER||LA(1)==COMMENT||LA(1)==HIERARCHICAL_NAME)) {
				section_element();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop10;
			}
			
		} while (true);
		}
		match(RCURLY);
		st_AST.setType(SECTION);
		section_AST = (AST)currentAST.root;
		returnAST = section_AST;
	}
	
	public final void section_name() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST section_name_AST = null;
		
		switch ( LA(1)) {
		case IDENTIFIER:
		{
			AST tmp16_AST = null;
			tmp16_AST = astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp16_AST);
			match(IDENTIFIER);
			section_name_AST = (AST)currentAST.root;
			break;
		}
		case NUMBER:
		{
			AST tmp17_AST = null;
			tmp17_AST = astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp17_AST);
			match(NUMBER);
			section_name_AST = (AST)currentAST.root;
			break;
		}
		case STRING_LITERAL:
		{
			AST tmp18_AST = null;
			tmp18_AST = astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp18_AST);
			match(STRING_LITERAL);
			section_name_AST = (AST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		returnAST = section_name_AST;
	}
	
	public final void section_element() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST section_element_AST = null;
		
		// Both assignments and nested sections may start with IDENTIFIER, so the second token
		// decides: ASSIGN means an assignment, and a token in _tokenSet_0 means a nested section.
		// HIERARCHICAL_NAME can only start an assignment.
		if ((LA(1)==IDENTIFIER||LA(1)==HIERARCHICAL_NAME) && (LA(2)==ASSIGN)) {
			assignment();
			astFactory.addASTChild(currentAST, returnAST);
			section_element_AST = (AST)currentAST.root;
		}
		else if ((LA(1)==IDENTIFIER) && (_tokenSet_0.member(LA(2)))) {
			section();
			astFactory.addASTChild(currentAST, returnAST);
			section_element_AST = (AST)currentAST.root;
		}
		else if ((LA(1)==COMMENT)) {
			comment_element();
			astFactory.addASTChild(currentAST, returnAST);
			section_element_AST = (AST)currentAST.root;
		}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		
		returnAST = section_element_AST;
	}
	
	public final void assignment() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST assignment_AST = null;
		AST an_AST = null;
		AST av_AST = null;
		
		// The name is added as a child first and ASSIGN is made root afterwards, giving ASSIGN
		// with the name and then the value as children, the order the walkers' assignment rules
		// require.
		assignment_name();
		an_AST = (AST)returnAST;
		astFactory.addASTChild(currentAST, returnAST);
		AST tmp19_AST = null;
		tmp19_AST = astFactory.create(LT(1));
		astFactory.makeASTRoot(currentAST, tmp19_AST);
		match(ASSIGN);
		assignment_value();
		av_AST = (AST)returnAST;
		astFactory.addASTChild(currentAST, returnAST);
		// The separator ends the assignment but is matched without creating a node.
		match(ASSSEP);
		assignment_AST = (AST)currentAST.root;
		// The walkers match on NAME and VALUE, so whether the name was IDENTIFIER or
		// HIERARCHICAL_NAME, and whether the value was STRING_LITERAL or NUMBER, is not kept in
		// the tree.
		an_AST.setType(NAME);av_AST.setType(VALUE);assignment_AST.setType(ASSIGN);
		{
		if (verbose) System.out.println("assignment");
		}
		assignment_AST = (AST)currentAST.root;
		returnAST = assignment_AST;
	}
	
	public final void assignment_name() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST assignment_name_AST = null;
		
		switch ( LA(1)) {
		case IDENTIFIER:
		{
			AST tmp20_AST = null;
			tmp20_AST = astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp20_AST);
			match(IDENTIFIER);
			assignment_name_AST = (AST)currentAST.root;
			break;
		}
		case HIERARCHICAL_NAME:
		{
			AST tmp21_AST = null;
			tmp21_AST = astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp21_AST);
			match(HIERARCHICAL_NAME);
			{
			if (verbose) System.out.println("assignment_name");
			}
			assignment_name_AST = (AST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		returnAST = assignment_name_AST;
	}
	
	public final void assignment_value() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST assignment_value_AST = null;
		
		switch ( LA(1)) {
		case STRING_LITERAL:
		{
			AST tmp22_AST = null;
			tmp22_AST = astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp22_AST);
			match(STRING_LITERAL);
			assignment_value_AST = (AST)currentAST.root;
			
			// remove quotes
			
			String s = assignment_value_AST.getText();
			// Removes the first and last characters, so a seven-character quoted literal keeps its
			// five inner characters; the text must be at least two characters long.
			assignment_value_AST.setText(s.substring(1,s.length()-1));
			
			assignment_value_AST = (AST)currentAST.root;
			break;
		}
		// NUMBER text is kept exactly as read.
		case NUMBER:
		{
			AST tmp23_AST = null;
			tmp23_AST = astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp23_AST);
			match(NUMBER);
			{
			if (verbose) System.out.println("assignment_value");
			}
			assignment_value_AST = (AST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		returnAST = assignment_value_AST;
	}
	
	
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"DOCUMENT",
		"SECTION",
		"SECTION_NAME",
		"NAME",
		"VALUE",
		"IDENTIFIER",
		"LCURLY",
		"RCURLY",
		"COMMENT",
		"NUMBER",
		"STRING_LITERAL",
		"ASSIGN",
		"ASSSEP",
		"HIERARCHICAL_NAME",
		"Whitespace",
		"DoubleBracketEscape",
		"Escape",
		"Letter",
		"Digit"
	};
	
	/**
	 * Leaves the type-to-class map null, so no per-type node classes are registered with
	 * astFactory.
	 */
	protected void buildTokenTypeASTClassMap() {
		tokenTypeToASTClassMap=null;
	};
	
	private static final long[] mk_tokenSet_0() {
		long[] data = { 26112L, 0L};
		return data;
	}
	/**
	 * Token types that, appearing second after an IDENTIFIER, make section_element parse a nested
	 * section.
	 */
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	
	}
