/*
 * Wraps the constant expression given as a template argument.
 */
package com.torrazo.etc.cusp.edg;

public class ConstantTemplateArg extends TemplateArg {

    private Expr constant;
    
    ConstantTemplateArg(int seq, int column, Expr constant) {
        super(seq, column);
        this.constant = constant;
    }
    
    /**
     * A null constant prints as a comment marker, so template argument lists still render.
     */
    public String toString() {
        if (constant == null)
            return "/*unknown const*/";
        else
            return constant.toString();
    }

    public Expr getExpr() {
        return constant;
    }
    
    /**
     * Throws when constant is null.
     */
    public long getLongValue() {
        return constant.getLongValue();
    }
    
}
