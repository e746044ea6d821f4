/*
 * An array type holding an element type and a count. Its string appends the count to the element's
 * string: an element whose string is "int" with count 4 gives "int[4]", and that as element with
 * count 2 gives "int[4][2]".
 */
package com.torrazo.etc.cusp.language.symboltable;

public class SymbolTableArrayTypeEntry extends SymbolTableTypeEntry
{
    private int _count;
    private SymbolTableTypeEntry _subType;
    
    public SymbolTableArrayTypeEntry(SymbolTableTypeEntry subType, int c) {
        _subType = subType;
    	_count = c;
    }
    
    public SymbolTableTypeEntry getSubType() { return _subType; }
    public int getCount() { return _count; }
    public void setCount(int c) { _count = c; }

    public String getString() { 
        if (getSubType() == null)
            return super.getString();
        else
            return getSubType().getString() + "[" + _count + "]";
    } 
    
	public Object visit(ISymbolTableVisitor visitor) {
		return visitor.visitSymbolTableArrayTypeEntry(this);
	}
}
