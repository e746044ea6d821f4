package com.torrazo.etc.cusp.language.symboltable;

/**
 * <p>Title: MultiType</p>
 * <p>Description: Used for assignments to an output port that is bound to multiple
 * variables. Typically the symbol table for these functions goes away when the
 * function is inlined before mapping and/or assembly
 *
 */

public class CdfgMultiType extends CdfgType 
{
    /**
     * Single shared instance; the private constructor prevents any others.
     */
    public final static CdfgMultiType MULTI = new CdfgMultiType();

    private CdfgMultiType() {};

    public String toString() 
    {
        return "MULTIPLE";
    }
};
