package com.torrazo.etc.cusp.edg;

/**
 * A template argument that is a type, e.g. the int of sc_in&lt;int&gt;.
 */
public class TypeTemplateArg extends TemplateArg {
    private Type type;

    TypeTemplateArg(int seq, int column, Type type) {
        super(seq, column);
        // A null type is accepted and kept, so callers of getType must handle null.
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    @Override
    public String toString() {
        // A missing type prints as a placeholder comment, like ConstantTemplateArg.
        return type == null ? "/*unknown type*/" : type.toString();
    }
}
