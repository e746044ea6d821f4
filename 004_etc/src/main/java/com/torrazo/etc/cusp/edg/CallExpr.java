/*
 * Represents a call expression that records its call kind, the callee in dest, an optional object
 * in that, and the argument operands. toString renders these as, for example, "VCALL(f; obj; a,
 * b)".
 */
package com.torrazo.etc.cusp.edg;

public class CallExpr extends OpExpr {
    public enum Kind { 
        CALL, VCALL, PMCALL, LVALUE_DOT_STATIC, RVALUE_DOT_STATIC 
    } 
    
    private Kind kind;
    private Expr dest;
    private Expr that;
    private Expr[] operands;
    
    CallExpr(int seq, int column, Kind kind, Type type, Expr dest, Expr that, Expr[] operands) {
        super(seq, column, type);
        this.kind = kind;
        this.dest = dest;
        this.that = that;
        this.operands = operands;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(kind.toString());
        sb.append("(");
        // dest must be non-null, or toString throws.
        sb.append(dest.toString());
        sb.append("; ");
        if (that != null) {
            sb.append(that.toString());
            sb.append("; ");
        }
        for (Expr o : operands) {
            // A null operand prints as "null" instead of throwing.
            if (o == null)
                sb.append("null");
            else
                sb.append(o.toString());
            sb.append(", ");
        }
        // Removes the last two characters, which is the ", " after the final operand. With no
        // operands it removes the "; " instead, so "CALL(f; " becomes "CALL(f)".
        sb.setLength(sb.length() - 2);
        sb.append(")");
        return sb.toString();
    }
    

    public Type getType() {
        return type;
    }
    
    public Expr getDest() {
        return dest;
    }
    
    public Expr getThis() {
        return that;
    }
    
    public Expr[] getOperands() {
        return operands;
    }
}
