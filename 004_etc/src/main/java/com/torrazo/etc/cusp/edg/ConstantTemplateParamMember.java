/*
 * Names a member reached through a template parameter, keeping the member name and the enclosing
 * class type.
 */
package com.torrazo.etc.cusp.edg;

public class ConstantTemplateParamMember extends Expr {

    private ClassStructType  parent;
    private String           name;
    
    ConstantTemplateParamMember(int seq, int column, Type type, Type parent, String name) {
        super(seq, column, type);        
        // A parent that is not a ClassStructType is stored as null, so getParent can return null
        // even when a parent was given.
        this.parent = parent instanceof ClassStructType ? (ClassStructType) parent : null;
        this.name = name;
    }

    public String toString() {
        return name;
        
    }
    
    public ClassStructType getParent() {
        return parent;
    }
    
    public String getName() {
        return name;
    }
}
