/*
 * Represents a parsed array type as an element type plus a size expression. Multi-dimensional
 * arrays are chains whose component is itself an ArrayType.
 */
package com.torrazo.etc.cusp.edg;

public class ArrayType extends Type {
    private Type         component;
    private Expr         size;
    
    ArrayType(
        int seq, int column,
        Type component,
        Expr size,
        int ignoreFlags)
    {
        super(seq, column);
        this.component = component;
        this.size = size;
    }
    
    public String toString() {
        String str = "";
        Type type = this;
        // For int[3][4], the outer node has size 3 and component int[4]. The loop appends "[3]"
        // and then "[4]", giving "int[3][4]".
        while(type instanceof ArrayType) {
            ArrayType at = (ArrayType)type;
            str +=  "[" + at.size + "]";
            type = at.component;
        }
        return type.toString() + str;
    }
    
    public Type getComponent() {
        return component;
    }
    
    public int getSize() {
        // Narrows the constant size to int, so a size beyond the int range does not survive.
        return (int) size.getLongValue();
    }
    
}
