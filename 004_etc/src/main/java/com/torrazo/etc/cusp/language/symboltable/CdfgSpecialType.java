/*
 * Keeps one CdfgSpecialType per Kind, created on first request and registered under the enum
 * constant's name, for example "SC_EVENT", so CdfgType.create(String) can find it.
 */
package com.torrazo.etc.cusp.language.symboltable;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Title: CdfgSpecialType</p>
 * <p>Description: The list of special types not handled directly in SystemC.
 */

public class CdfgSpecialType extends CdfgType 
{
    public enum Kind
    {
        THIS_MODULE_PTR,
        SC_MODULE_NAME,
        SC_THREAD_PROCESS_PTR,
        SC_OBJECT_PTR,
        CHANNEL,
        CHILD_PORT,
        INTERFACE,
        SC_EVENT
    }

    /**
     * Only this path caches and registers; an instance built with the public constructor is
     * neither.
     */
    public static CdfgSpecialType create(Kind kind) 
    {
        CdfgSpecialType newType = types.get(kind);
        if (newType == null) {
            newType = new CdfgSpecialType(kind);
            types.put(kind, newType);
            registerTypeName(newType);
        }
        return newType;
    }

    static Map<Kind, CdfgSpecialType> types = new HashMap<Kind,CdfgSpecialType>();

    private Kind kind;

    public CdfgSpecialType(Kind kind) 
    {
        this.kind = kind;
    }

    public Kind getKind() 
    { 
        return kind;
    }

    public String toString() 
    {
        return kind.toString();
    }

};
