package com.torrazo.etc.cusp.language.symboltable;

import com.torrazo.etc.cusp.functionunit.FunctionUnit;

/**
 * 
 * A symbol table function unit entry. A symbol table function unit specifies
 * the name of a function unit and it's type. This way you need not know what
 * a function unit is called in the actual source, just the type of function unit
 *
 */

public class SymbolTableFUEntry extends SymbolTableTypeEntry implements Comparable {

  private SymbolTableFUTypeEntry _fuType;
  private FunctionUnit _fu;
  private boolean _isArray = false;
  
  /**
   * 
   * @param f the function unit instance
   * @param fu the type of the function unit
   */
  public SymbolTableFUEntry( FunctionUnit f, SymbolTableFUTypeEntry fu ) {
    super();
    _fuType = fu;
    _fu = f;
  }
  
  /**
   * Returns the function unit
   */
  public FunctionUnit getFU() {
    return _fu;
  }

  public String getString() {
    if ( _fuType != null ) {
      return getEntryName()+" FU("+_fuType.getEntryName()+")";
    } else {
      return getEntryName()+" FU(none)";      
    }
  }
  
  /**
   * Returns the function unit type
   */
  public SymbolTableFUTypeEntry getFuType() {
    return _fuType;
  }

  /**
   * Set the function unit type
   */  
  public void setFuType( SymbolTableFUTypeEntry fu ) {
    _fuType = fu;
  }
  
  /**
   * Set if this variable is declared as an array
   * @param array true if array
   */
  public void setArray( boolean array ) {
    _isArray = array;
  }
  
  /**
   * Returns if this variable is declared as an array
   */
  public boolean isArray() {
    return (_isArray);
  }

  public Object visit ( ISymbolTableVisitor visitor ) {
	return visitor.visitSymbolTableFUEntry( this );
  }

  /**
   * The raw Comparable call only accepts other function unit entries; any other object throws
   * ClassCastException.
   */
  public int compareTo( Object o ) {
    return compareTo( (SymbolTableFUEntry)o );
  }

  // Sort function units by name and underlying function unit type
  // If two function units have same name and type then they are the same
  public int compareTo( SymbolTableFUEntry other ) {
    // The name is compared first and the function unit's type name breaks ties; both entries must
    // have a function unit or this fails.
    int compare = getEntryName().compareTo( other.getEntryName() );
    if ( compare == 0 ) {
      compare = getFU().getTypeName().compareTo( other.getFU().getTypeName() );
    }
    return compare;
  }
}
