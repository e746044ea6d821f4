/*
 * Walks a tree built by PTFParser and checks only its shape, producing nothing. The expected shape
 * is a DOCUMENT root holding SECTION and COMMENT children. Each SECTION may start with a
 * SECTION_NAME and then hold comments, assignments and nested sections, and each ASSIGN holds a
 * NAME followed by a VALUE. Each rule takes the node to start at and leaves in _retTree the node
 * just after what it consumed, so callers continue with _t = _retTree. Any node that does not fit
 * throws RecognitionException.
 */
package com.torrazo.etc.jptf.parse;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;

public class PTFGrammar extends TreeParser       implements PTFGrammarTokenTypes
 {
public boolean verbose = false;	
public PTFGrammar() {
	tokenNames = _tokenNames;
}

	public final void document(AST _t) throws RecognitionException {
		
		AST document_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST __t2 = _t;
		AST tmp1_AST_in = (AST)_t;
		match(_t,DOCUMENT);
		_t = _t.getFirstChild();
		{ // ( ... )*
		for (;;) {
			// A null child is replaced by ASTNULL, whose type matches neither branch, so the loop
			// ends cleanly after the last child.
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==SECTION)) {
				section(_t);
				_t = _retTree;
			}
			else if ((_t.getType()==COMMENT)) {
				comment(_t);
				_t = _retTree;
			}
			else {
				break;
			}
			
		}
		} // ( ... )*
		// Returns to the saved DOCUMENT node and steps to its sibling, so the caller resumes after
		// the whole subtree and not inside it.
		_t = __t2;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void comment(AST _t) throws RecognitionException {
		
		AST comment_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST tmp2_AST_in = (AST)_t;
		match(_t,COMMENT);
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void section(AST _t) throws RecognitionException {
		
		AST section_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		AST __t4 = _t;
		AST tmp3_AST_in = (AST)_t;
		match(_t,SECTION);
		_t = _t.getFirstChild();
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case SECTION_NAME:
		{
			AST tmp4_AST_in = (AST)_t;
			match(_t,SECTION_NAME);
			_t = _t.getNextSibling();
			break;
		}
		// 3 is the value of NULL_TREE_LOOKAHEAD, the type ASTNULL reports, so a section with no
		// children at all is accepted here.
		case 3:
		case COMMENT:
		case ASSIGN:
		case SECTION:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		
		{ // ( ... )*
		for (;;) {
			if (_t==null) _t=ASTNULL;
			// Any other type ends the section's element list without consuming the node.
			if ((_t.getType()==COMMENT||_t.getType()==ASSIGN||_t.getType()==SECTION)) {
				section_element(_t);
				_t = _retTree;
			}
			else {
				break;
			}
			
		}
		} // ( ... )*
		_t = __t4;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void section_element(AST _t) throws RecognitionException {
		
		AST section_element_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case SECTION:
		{
			section(_t);
			_t = _retTree;
			break;
		}
		case COMMENT:
		{
			comment(_t);
			_t = _retTree;
			break;
		}
		case ASSIGN:
		{
			assignment(_t);
			_t = _retTree;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		_retTree = _t;
	}
	
	public final void assignment(AST _t) throws RecognitionException {
		
		AST assignment_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST __t6 = _t;
		AST tmp5_AST_in = (AST)_t;
		match(_t,ASSIGN);
		// ASSIGN must have NAME and then VALUE as its first two children, in that order; anything
		// after VALUE is not examined before the walk returns to the ASSIGN node.
		_t = _t.getFirstChild();
		AST tmp6_AST_in = (AST)_t;
		match(_t,NAME);
		_t = _t.getNextSibling();
		AST tmp7_AST_in = (AST)_t;
		match(_t,VALUE);
		_t = _t.getNextSibling();
		_t = __t6;
		_t = _t.getNextSibling();
		_retTree = _t;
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
	
	
	}
