/*
 * Interns function signatures, a return type plus an ordered argument list, so each distinct
 * signature has one CdfgFunctionType object and equals is identity. Every create variant
 * normalizes the argument list and funnels into createInternal, which looks up an Id key. Unlike
 * the other type classes, these are not registered by name, so CdfgType.create(String) does not
 * return them.
 */
package com.torrazo.etc.cusp.language.symboltable;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>Title: CdfgFunctionType</p>
 * <p>Description: Function definition pointers
 */

public class CdfgFunctionType extends CdfgType 
{
    public static CdfgFunctionType create(CdfgType retType)
    {
        return create(retType, Collections.<CdfgType>emptyList());
    }

    public static CdfgFunctionType create(CdfgType retType, CdfgType... args)
    {
        return create(retType, Arrays.asList(args));
    }

    /**
     * Wrapping keeps the stored list from being changed through getArgs; a null list becomes the
     * empty list, so create(r) and create(r, (List)null) yield the same object.
     */
    public static CdfgFunctionType create(CdfgType retType, List<CdfgType> args)
    {
        if (args != null)
        {
            args = Collections.<CdfgType>unmodifiableList(args);
        }
        else
        {
            args = Collections.emptyList();
        }
        return createInternal(retType, args);
    }

    private static Map<Id,CdfgFunctionType> types =
        new HashMap<Id,CdfgFunctionType>();

    private static CdfgFunctionType createInternal(
        CdfgType retType, 
        List<CdfgType> args)
    {
        Id id = new Id(retType, args);
        CdfgFunctionType type = types.get(id);
        if (type == null) {
            type = new CdfgFunctionType(retType, args);
            types.put(id, type);
        }
        return type;
    }

    private CdfgType retType;
    private List<CdfgType> args;

    private CdfgFunctionType(
        CdfgType retType ,
        List<CdfgType> args)
    {
        this.retType = retType;
        this.args = args;
    }

    public CdfgType getReturnType()
    {
        return retType;
    }

    public List<CdfgType> getArgs()
    {
      return args;
    }

    public boolean equals(Object other) 
    {
        return this == other;
    }

    public String toString() 
    {
        return this.toString("<name>");
    }

    /**
     * Example: return bool, args sc_bv<8> and float, name f gives "bool f(sc_bv<8>, float)"; the
     * trailing ", " is cut only when there were arguments, so no args gives "bool f()".
     */
    public String toString(String name) 
    {
        StringBuffer sb = new StringBuffer();
        sb.append(retType.toString()).append(" ");
        sb.append(name).append("(");
        for (CdfgType arg: args)
        {
            sb.append(arg.toString()).append(", ");
        }
        if (!args.isEmpty())
        {
            sb.setLength(sb.length() - 2);
        }
        sb.append(")");
        return sb.toString();
    }
    private static class Id
    {
        private CdfgType retType;
        private List<CdfgType> args;

        private Id(CdfgType component, List<CdfgType> args)
        {
            this.retType = component;
            this.args= args;
        }

        /**
         * Combines the return type's hash, 0 for a null return type, with the list hash;
         * consistent with equals, which matches only identical element objects.
         */
        public int hashCode()
        {
            return
                (retType == null ? 0 : retType.hashCode()) + 
                args.hashCode();
        }

        public boolean equals(Object obj)
        {
            if (!(obj instanceof Id))
            {
                return false;
            }
            Id other = (Id)obj;

            // Return and argument types are compared by identity, pairwise in order, relying on
            // their interning.
            if (retType != other.retType)
            {
                return false;
            }

            if (args.size() != other.args.size())
            {
                return false;
            }

            Iterator<CdfgType> i = args.iterator();
            Iterator<CdfgType> j = other.args.iterator();
            while (i.hasNext())
            {
                if (i.next() != j.next())
                {
                    return false;
                }
            }

            return true;
        }
    }
};
