/*
 * Integer codes for every token and tree-node type; PTFGrammar's _tokenNames is indexed by them,
 * so SECTION = 5 selects entry 5, "SECTION".
 */
package com.torrazo.etc.jptf.parse;

public interface PTFGrammarTokenTypes {
	int EOF = 1;
	int NULL_TREE_LOOKAHEAD = 3;
	int DOCUMENT = 4;
	int SECTION = 5;
	int SECTION_NAME = 6;
	int NAME = 7;
	int VALUE = 8;
	int IDENTIFIER = 9;
	int LCURLY = 10;
	int RCURLY = 11;
	int COMMENT = 12;
	int NUMBER = 13;
	int STRING_LITERAL = 14;
	int ASSIGN = 15;
	int ASSSEP = 16;
	int HIERARCHICAL_NAME = 17;
	int Whitespace = 18;
	int DoubleBracketEscape = 19;
	int Escape = 20;
	int Letter = 21;
	int Digit = 22;
}
