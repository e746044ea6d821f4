/*
 * Pairs each constant with one CuspFunction instance, created when the enum initializes and shared
 * by every getFunction call.
 */
package com.torrazo.etc.cusp.language.symboltable;

enum CuspFunctionTable
{ 
    METHODUSED(new FuncMethodUsed()), 
    VHDLCONST(new FuncVhdlConst()),
    CALL(new FuncCall()),
    TYPEOF(new FuncTypeOf()),
    PROP(new FuncProp()),
    DEBUG(new FuncDebug());

    private CuspFunction func;

    private CuspFunctionTable(CuspFunction func)
    {
        this.func = func;
    }

    public CuspFunction getFunction() { return func; }
}
