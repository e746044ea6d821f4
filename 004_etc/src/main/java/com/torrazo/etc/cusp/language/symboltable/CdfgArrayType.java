/*
 * Represents array types as nested arrays, one CdfgArrayType per dimension, with the outermost
 * dimension as the top object. Instances are interned by component and count through create, so
 * each pair has one object, which is also registered by its display name; identity equality relies
 * on this.
 */
package com.torrazo.etc.cusp.language.symboltable;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * <p>Title: CdfgArrayType</p>
 * <p>Description: Arrays
 */

public class CdfgArrayType extends CdfgType {
    public static CdfgArrayType create(CdfgType component, int count)
    {
      Id id = new Id(component, count);
      CdfgArrayType type = types.get(id);
      if (type == null) {
          type = new CdfgArrayType(component, count);
          types.put(id, type);
          registerTypeName(type);
      }
      return type;
    }

    private CdfgType component;
    private int count;
    private CdfgArrayType(CdfgType component, int count)
    {
        this.component = component;
        this.count = count;
    }

    public CdfgType getComponent() 
    {
        return component;
    }

    public int getCount() 
    {
        return count;
    }

    public boolean equals(CdfgArrayType other) 
    {
        return this == other;
    }

    /**
     * Pushes counts from outermost to innermost, drops the innermost, and rewraps the element type
     * inner to outer. Example: int[4][8] gives int[4]; a one-dimensional int[5] gives the element
     * type itself.
     */
    public CdfgType stripInnermostDimension()
    {
        CdfgType varType = this;
        Stack<Integer> dimension = new Stack<Integer>();
        while (varType instanceof CdfgArrayType)
        {
            CdfgArrayType arrayVarType = (CdfgArrayType)varType;
            dimension.push(arrayVarType.getCount());
            varType = arrayVarType.getComponent();
        }

        // discard the innermost dimension
        dimension.pop(); 

        while (!dimension.isEmpty())
            varType = CdfgArrayType.create(varType, dimension.pop());

        return varType;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        CdfgType type = this;
        // Finds the element type first so its name leads, then appends one [count] per level,
        // outermost first, e.g. sc_bv<8>[4][8].
        while (type instanceof CdfgArrayType) {
            CdfgArrayType arrayType = (CdfgArrayType) type;
            type = arrayType.component;
        }

        // iterate a second time adding "[size]"
        sb.append(type.toString());
        type = this;

        while (type instanceof CdfgArrayType) {
            CdfgArrayType arrayType = (CdfgArrayType) type;
            type = arrayType.component;
            sb.append('[');
            sb.append(arrayType.count);
            sb.append(']');
        }
        return sb.toString();
    }

    /**
     * Lookup key for the intern map; components compare with equals(Object), which for the types
     * here is object identity, so keys match only for the same component object and count.
     */
    private static class Id
    {
        private CdfgType component;
        private int count;

        private Id(CdfgType component, int count)
        {
            this.component = component;
            this.count= count;
        }

        public int hashCode()
        {
            return component.hashCode() + count;
        }

        public boolean equals(Object other)
        {
            if (other instanceof Id)
            {
                Id idOther = (Id)other;
                return 
                    component.equals(idOther.component) && 
                    count == idOther.count;
            }
            return false;
        }
    }

    private static Map<Id,CdfgArrayType> types =
        new HashMap<Id,CdfgArrayType>();
};
