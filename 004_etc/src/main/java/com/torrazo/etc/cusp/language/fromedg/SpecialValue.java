/*
 * Marks the special identifiers named by Kind. create maps a name to a Kind by upper-casing it, so
 * "sensitive" gives SENSITIVE; unknown names give null instead of an exception, and name must be
 * non-null.
 */
package com.torrazo.etc.cusp.language.fromedg;

import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;

public class SpecialValue extends Value
{
    enum Kind
    {
        SIMCONTEXT,
        SENSITIVE,
    };

    private Kind kind;

    static SpecialValue create(String name)
    {
        try
        {
            return new SpecialValue(Kind.valueOf(name.toUpperCase()));
        }
        catch (IllegalArgumentException e)
        {
            return null;
        }
    }

    private SpecialValue(Kind kind)
    {
        this.kind = kind;
    }

    Kind getKind()
    {
        return kind;
    }

    ICdfgEdge getInEdge()
    {
        // No edge exists for these values, so callers have to check for null and act on getKind.
        return null;
    }

    boolean isLValue()
    {
        return false;
    }

    public String toString()
    {
        return kind.toString();
    }
}
