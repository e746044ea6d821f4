package com.torrazo.etc.cusp.language.symboltable;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Title: CdfgType</p>
 * <p>Description: The abstract base class which represents all 
 * types.
 */

abstract public class CdfgType 
{
    /**
     * Maps printed type names to types. A later type with the same string replaces the earlier
     * entry.
     */
    private static Map<String,CdfgType> typesByName =
        new HashMap<String,CdfgType>();

    /**
     * Returns null for names no created type has registered.
     */
    public static CdfgType create(String name)
    {
      return typesByName.get(name);
    }

    protected static void registerTypeName(CdfgType type)
    {
      typesByName.put(type.toString(), type);
    }
};
