/*
 * Builds syntax-tree nodes for the assembler parser and tree parser, stamping each node made from
 * a token with that token's line, column and filename so later log messages can point at source
 * positions. Token types 12, 17 and 18 get AddressedASTNode nodes and all others get TTAAST nodes.
 */
package com.torrazo.etc.tta.parse;

import antlr.ASTFactory;
import antlr.Token;
import antlr.TreeParser;
import antlr.collections.AST;

/** ASTFactory that allows line/col info to be set */
final class TTAASTFactory extends ASTFactory implements TTAAsmParserTokenTypes {
	
	public static void setup(TreeParser parser) {
		TTAASTFactory factory = new TTAASTFactory();
		parser.setASTFactory(factory);
	}
	
	public static void setup(TTAAsmParser parser) {
		TTAASTFactory factory = new TTAASTFactory();
		parser.setASTFactory(factory);
	}
	
	/**
	 * Private, so the setup methods are the only way to get a factory.
	 */
	private TTAASTFactory() {
		setASTNodeClass(TTAAST.class.getName());
		setTokenTypeASTNodeType(12, AddressedASTNode.class.getName());
		setTokenTypeASTNodeType(17, AddressedASTNode.class.getName());
		setTokenTypeASTNodeType(18, AddressedASTNode.class.getName());
	}
	
	/** Record specific details about tokens (for TTAAST)*/
	public AST create(Token tok, String className) {
		// The cast requires every configured node class to be a TTAAST.
		TTAAST ast = (TTAAST) super.create(tok, className);
		ast.lineNumber = tok.getLine();
		ast.column = tok.getColumn();
		ast.filename = tok.getFilename();
		return ast;
	}
	
	/** Record specific details about tokens (for TTAAST)*/
	public AST create(Token tok) {
		TTAAST ast = (TTAAST) super.create(tok);
		ast.lineNumber = tok.getLine();
		ast.column = tok.getColumn();
		ast.filename = tok.getFilename();
		return ast;
	}
	
	
}
