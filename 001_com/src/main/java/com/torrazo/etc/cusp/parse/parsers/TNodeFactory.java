package com.torrazo.etc.cusp.parse.parsers;

import antlr.ASTFactory;
import antlr.collections.AST;

/**
 * Parser factory to create a {@link TNode} AST node,
 * suitable for CUSP usage.
 * <br>This factory is required to permit ANTLR to create a parse/tree
 * with our {@link TNode} in place of a default {@link antlr.CommonAST}.
 * @see antlr.ASTFactory
 */
public class TNodeFactory extends ASTFactory {

  public TNodeFactory ()
  {
  }



  /** Create a functional object of type {@link TNode}
   * @return new {@link TNode}
   */
  public AST create () {
    return new TNode();
  }



  /** Create a partial object of type {@link TNode}
   * @param ttype Token type for node
   * @param text Token text for node
   * @return new {@link TNode}
   */
  public AST create(int ttype, String text) {
    // Only type and text are set, so the node carries no token number or source attribute.
    AST ast = new TNode();
    ast.setType(ttype);
    ast.setText(text);
    return ast;
  }



  /** Create a partial object of type {@link TNode}
   * @param ast Another {@link AST} object to get data from
   * @return new {@link TNode}
   */
  public AST create(AST ast) {
    // Type, text and, for TNode input only, the attributes are copied. Children and siblings are
    // not.
    TNode newast = new TNode();
    newast.setType(ast.getType());
    newast.setText(ast.getText());
    // A plain AST input gives a node with no attributes, such as a token number.
    if (ast instanceof TNode)
    {
      newast.addAttributes (((TNode)ast).getAttributesTable());
    }
    return newast;
  }

}
