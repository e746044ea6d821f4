/*
 * Refers to a non-type template parameter by its position. Position 0 prints as "@0".
 */
package com.torrazo.etc.cusp.edg;

public class ConstantTemplateParam extends Expr {

    private int position;
    
    ConstantTemplateParam(int seq, int column, int position, int depth) {
        super(seq, column, null);
        this.position = position;
    }

    public String toString() {
        return "@" + position;
    }
    
    public int getPosition() {
        return position;
    }
    
}
