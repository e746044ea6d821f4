/*
 * Walks the same tree shape as PTFGrammar but builds a JPTF node structure from it. document
 * creates a new file node, each SECTION becomes a section under the current scope, and each
 * COMMENT and ASSIGN is added to the current scope. The private field scope is where new items go.
 * section swaps it for the new section while walking its children and restores the outer one
 * afterwards, so nesting in the tree becomes nesting in the result. Call document on the root,
 * then getDocument to obtain the file node.
 */
package com.torrazo.etc.jptf.parse;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;

import com.torrazo.etc.jptf.IJPTFNode;
import com.torrazo.etc.jptf.JPTF;

public class PTFGrammar_ToJPTF extends TreeParser       implements PTFGrammar_ToJPTFTokenTypes
 {
public boolean verbose = false;
/**
 * Node that new sections, comments and data are attached to; null until newDocument runs.
 */
private IJPTFNode scope;

/**
 * After document returns normally this is the file node, because each section restores the scope
 * it entered with.
 */
public IJPTFNode getDocument() {
    return scope;
}	
/**
* create a new document and make it the current scope
* 
*/
public void newDocument() {
    // Replaces any earlier result, so a walker reused on a second tree starts from a fresh file
    // node.
    scope = JPTF.newFile();
    if (verbose) System.out.println("START new FILE");
    
}
		
public PTFGrammar_ToJPTF() {
	tokenNames = _tokenNames;
}

	public final void document(AST _t) throws RecognitionException {
		
		AST document_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		// The file node is created before the root is matched, so it exists even if the tree turns
		// out not to start with DOCUMENT.
		newDocument();
		
		AST __t2 = _t;
		AST tmp5_AST_in = (AST)_t;
		match(_t,DOCUMENT);
		_t = _t.getFirstChild();
		{ // ( ... )*
		for (;;) {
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
		_t = __t2;
		_t = _t.getNextSibling();
		_retTree = _t;
	}
	
	public final void comment(AST _t) throws RecognitionException {
		
		AST comment_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST c = null;
		c = _t==ASTNULL ? null : (AST)_t;
		match(_t,COMMENT);
		_t = _t.getNextSibling();
		
		// The text arrives already missing its first character, which PTFParser.comment_element
		// removed.
		JPTF.newComment(scope,c.getText());
		if (verbose) System.out.println("Adding comment " + c.getText()
				+ " in section " +
				scope.getName() + " " + scope.getValue());
			
		_retTree = _t;
	}
	
	public final void section(AST _t) throws RecognitionException {
		
		AST section_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST s = null;
		AST sn = null;
		
		String section_name = null;
		
		AST __t7 = _t;
		{
		// s keeps the SECTION node itself; its text is the section's keyword identifier from the
		// input, since PTFParser changed only its type.
		s = (_t == ASTNULL) ? null : (AST)_t;
		
		}
		match(_t,SECTION);
		_t = _t.getFirstChild();
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case SECTION_NAME:
		{
			sn = _t==ASTNULL ? null : (AST)_t;
			match(_t,SECTION_NAME);
			_t = _t.getNextSibling();
			
			// section_name stays null for an unnamed section, and newSection receives that null.
			section_name = sn.getText();
			
			break;
		}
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
		
		if (verbose) {
			System.out.println("now entering section " + s.getText()
				+ " " + section_name + " in section "
				+ scope.getName() + " "
				+ scope.getValue());
		}
		
		IJPTFNode containing_scope = scope;
		// The new section becomes the scope for every comment, assignment and nested section
		// beneath it.
		scope = JPTF.newSection(scope,s.getText(),section_name);
		if (verbose) System.out.println("SCOPE = "
			+ scope.getName() + " " + scope.getValue()
			);
		
		{ // ( ... )*
		for (;;) {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==COMMENT||_t.getType()==ASSIGN||_t.getType()==SECTION)) {
				section_element(_t);
				_t = _retTree;
			}
			else {
				break;
			}
			
		}
		} // ( ... )*
		_t = __t7;
		_t = _t.getNextSibling();
		
		// Restores the outer scope so later siblings attach to the parent; this happens only on
		// normal return, so after an exception scope still points at the inner section.
		scope = containing_scope;
		if (verbose) System.out.println("END SECTION SCOPE = "
				+ scope.getName() + " "
				+ scope.getValue());
		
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
		AST n = null;
		AST v = null;
		
		AST __t13 = _t;
		AST tmp7_AST_in = (AST)_t;
		match(_t,ASSIGN);
		_t = _t.getFirstChild();
		n = _t==ASTNULL ? null : (AST)_t;
		match(_t,NAME);
		_t = _t.getNextSibling();
		v = _t==ASTNULL ? null : (AST)_t;
		match(_t,VALUE);
		_t = _t.getNextSibling();
		_t = __t13;
		_t = _t.getNextSibling();
		
		// n and v cannot be null here because match throws on any other node; v's text has already
		// had string quotes removed by PTFParser.assignment_value.
		JPTF.newData(scope,n.getText(),v.getText());
		if (verbose) System.out.println("assign  " + n.getText()
			+ " = " + v.getText()
			+ " in section " + scope.getName() + " "
			+ scope.getValue());
			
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
