/*
 * Configures an ANTLR AST factory whose default node class is PTF_AST.
 */
package com.torrazo.etc.jptf.parse;

import antlr.ASTFactory;

public class PTF_ASTFactory extends ASTFactory {

	public PTF_ASTFactory() {
        setASTNodeClass(PTF_AST.class.getName());
	}
	
}
