package com.torrazo.etc.tta.parse;

import antlr.ASTFactory;
import antlr.Token;
import antlr.TreeParser;
import antlr.collections.AST;

/**
 * A factory class for the AST trees produced by
 * the TTA assembly parser
 */
final class TTAASTFactory extends ASTFactory implements TTAAsmParserTokenTypes
{

    /**
     * Installs a new factory on the given tree parser.
     * @param treeParser the tree parser to set up
     */
    public static void setup(TreeParser treeParser)
    {
        // Each parser gets its own factory instance, and no state is shared between them.
        TTAASTFactory factory = new TTAASTFactory();
        treeParser.setASTFactory(factory);
    }

    /**
     * Installs a new factory on the given parser.
     * @param parser the parser to set up
     */
    public static void setup(TTAAsmParser parser)
    {
        TTAASTFactory factory = new TTAASTFactory();
        parser.setASTFactory(factory);
    }

    private TTAASTFactory() {
        setASTNodeClass(TTAAST.class.getName());
        // 15, 19 and 20 equal OP_DECL, BASIC_BLOCK and BLOCK_LABEL in TTAAsmGrammarTokenTypes.
        // They are matched by number only, so renumbering tokens breaks this mapping.
        setTokenTypeASTNodeType(15, TTAAST.class.getName());
        setTokenTypeASTNodeType(19, TTAAST.class.getName());
        setTokenTypeASTNodeType(20, TTAAST.class.getName());
    }

    /**
     * Creates a node and records the token's source position on it.
     * @param tok the token
     * @param className the node class name
     * @return the created node
     */
    @Override
    public AST create(Token tok, String className)
    {
        // The cast holds only because the constructor makes TTAAST the node class for every token
        // type. The copied position lets later stages report where a node came from.
        TTAAST ast = (TTAAST)super.create(tok, className);
        ast.lineNumber = tok.getLine();
        ast.column = tok.getColumn();
        ast.filename = tok.getFilename();
        return (ast);
    }

    /**
     * Creates a node and records the token's source position on it.
     * @param tok the token
     * @return the created node
     */
    @Override
    public AST create(Token tok)
    {
        TTAAST ast = (TTAAST)super.create(tok);
        ast.lineNumber = tok.getLine();
        ast.column = tok.getColumn();
        ast.filename = tok.getFilename();
        return (ast);
    }
}
