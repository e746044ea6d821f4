/*
 * Supplies a fresh CDFG op on demand, as ChildPortValue requires.
 */
package com.torrazo.etc.cusp.language.fromedg;

import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;

public interface ICreateOp
{
    public ICdfgOp createOp();
}
