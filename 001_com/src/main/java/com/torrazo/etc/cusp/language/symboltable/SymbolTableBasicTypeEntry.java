/*
 * A type entry wrapping a BasicType, which the constructor requires to be non-null. Its string
 * form and its equality both come from the BasicType: two entries are equal exactly when their
 * BasicTypes are equal, and an entry never equals an object of another class.
 */
package com.torrazo.etc.cusp.language.symboltable;

import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;

public class SymbolTableBasicTypeEntry extends SymbolTableTypeEntry
{
    private BasicType _basicType;
    
    public SymbolTableBasicTypeEntry(BasicType bt) {
    	if (bt == null) throw new CuspInternalError("BasicType should NEVER be Null");

    	_basicType = bt; 
    }
    
    public BasicType getBasicType() { return _basicType; }

    public String getString() { 
        if (_basicType == null)
            return super.getString();
        else
            return _basicType.toString();
    }
    
    public String toString() {
        return getString();
    }

    public boolean equals(Object vo) {
    		if (!(vo instanceof SymbolTableBasicTypeEntry))
    			return false;
    		SymbolTableBasicTypeEntry v = (SymbolTableBasicTypeEntry)vo;
    		if ((getBasicType() == null) || (v.getBasicType() == null))
    			return false;

    		boolean eq = getBasicType().equals(v.getBasicType());
    		return eq;
    }

	public Object visit(ISymbolTableVisitor visitor) {
		return visitor.visitSymbolTableBasicTypeEntry(this);
	}
}
