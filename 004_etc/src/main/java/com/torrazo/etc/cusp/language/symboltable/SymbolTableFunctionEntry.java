/*
 * Describes one function for the symbol table: its function type, purity, optional function unit
 * and method, name, compiled function and source location. Names default to ids generated by
 * SymbolTable. The change methods return modified copies instead of altering the entry.
 * typeMatches and equals compare the type, unit and method objects by identity.
 */
package com.torrazo.etc.cusp.language.symboltable;

import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.functionunit.FUMethod;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief An entry for a given function in the symbol table.
 */
public class SymbolTableFunctionEntry
{
  /**
   * This initializer runs for every construction, so each new entry takes an id from the shared
   * counter even when a name is passed and then replaces it.
   */
  private String                  _functionName = SymbolTable.getUniqueID();
  private ICdfgFunc               _func;
  private Location                _location;
  private CdfgFunctionType        type;
  private boolean                 isPure;
  private FunctionUnit            fu;
  private FUMethod                method;
  

  public SymbolTableFunctionEntry(SymbolTableFunctionEntry stfe, FunctionUnit fu)
  {
    // Copies the name, type, purity, function and location but takes the new function unit; the
    // method is not carried over and stays null.
    this(stfe.type, stfe.isPure, stfe._functionName, fu);
    _func           = stfe._func;
    _location       = stfe._location;
  }
  
  public SymbolTableFunctionEntry(CdfgFunctionType type, boolean isPure)
  {
    this(type, isPure, null);
  }
  
  public SymbolTableFunctionEntry(CdfgFunctionType type, boolean isPure, String name)
  {
    this(type, isPure, name, null);
  }
  
  public SymbolTableFunctionEntry(CdfgFunctionType type, boolean isPure, String name, FunctionUnit fu)
  {
    this(type, isPure, name, fu, null);
  }
  
  public SymbolTableFunctionEntry(CdfgFunctionType type, boolean isPure, String name, FunctionUnit fu, FUMethod method)
  {
    this.type         = type;
    this.isPure       = isPure;
    this.fu           = fu;
    this.method       = method;
    // A null name keeps the id generated by the field initializer.
    this._functionName = name != null ? name : _functionName;
  }
  
  /**
   * For use when making minor changes to some of the typeinformation
   * for the type
   */
  private SymbolTableFunctionEntry(final SymbolTableFunctionEntry other, final CdfgFunctionType newType)
  {
    this._functionName = other._functionName;
    this._func         = other._func;
    this._location     = other._location;

    this.type          = newType;
    this.isPure        = other.isPure;
    this.fu            = other.fu;
    this.method        = other.method;
  }
  
  public String getFunctionName()
  {
    return _functionName;
  }
  
  public void setFunction(ICdfgFunc function)
  {
    _func = function;
  }
  
  public ICdfgFunc getFunction()
  {
    return _func;
  }
  
  public FUMethod getMethod()
  {
    return method;
  }
  
  public CdfgFunctionType getType()
  {
    return type;
  }
  
  /**
   * i must lie in 0 to getArgs()-1.
   */
  public CdfgType getArgType(int i)
  {
    return type.getArgs().get(i);
  }
  
  public CdfgType[] getArgTypes()
  {
    final List<CdfgType> args = type.getArgs();
    return args.toArray(new CdfgType[args.size()]);
  }
  
  public CdfgType getReturnType()
  {
    return type.getReturnType();
  }

  public boolean isPure()
  {
    return isPure;
  }
  
  public FunctionUnit getFU()
  {
    return fu;
  }

  public int getArgs()
  {
    return type.getArgs().size();
  }
  
  public String getString()
  {
    StringBuffer  s = new StringBuffer();
    // For a function named f this gives "[f]:" followed by the prototype.
    s.append('[').append(_functionName).append("]:");
    s.append(getPrototype());
    return s.toString();
  }
  
  public String getPrototype()
  {
    StringBuffer  s = new StringBuffer();
    // For a return type printing as R and argument types A and B this builds "R f(A a, B b)";
    // argument names are letters counted from 'a' by position.
    s.append(type.getReturnType().toString()).append(" ");
    s.append(getFunctionName());
    s.append("(");
    List<CdfgType>  args = type.getArgs();
    for (int i=0; i < args.size(); ++i)
    {
      s.append(args.get(i).toString()).append(" ");
      s.append((char)('a'+i));
      s.append(", ");
    }
    // Drops the trailing ", " left by the loop; with no arguments the result is "R f()".
    if (getArgs() > 0) s.setLength(s.length()-2);
    s.append(")");
    return s.toString();
  }  
  
  /**
   * Compare this entry with another one. Returns true
   * if the other function character is the same (function type, purity,
   * function unit and method) or false if not.
   * @param other entry to compare with
   * @return True if exactly the same, false otherwise.
   */
  public boolean  typeMatches(SymbolTableFunctionEntry other)
  {
    // These are reference comparisons, so a type, unit or method that is equal but a distinct
    // object does not match.
    if (type != other.type) return false;
    if (isPure != other.isPure) return false;
    if (fu != other.fu) return false;
    if (method != other.method) return false;
    
    return true;
  }
  
  public boolean equals(final Object o)
  {
    if (!(o instanceof SymbolTableFunctionEntry)) return false;
    SymbolTableFunctionEntry  f = (SymbolTableFunctionEntry)o;
    if (!typeMatches(f))          return false;
    // equals adds the name check to typeMatches, so two entries with the same character but
    // different names differ.
    if (!getFunctionName().equals(f.getFunctionName())) return false;
        
    return true;
  }


  
  public Location   getLocation()
  {
    return _location;
  }
  
  public void  setLocation(Location l)
  {
    _location = l;
  }
  
  public SymbolTableFunctionEntry changeArgType( final int       i
                                               , final CdfgType  argType
                                               )
  {
    // Copies the argument list so that the current type stays untouched when the new type is
    // built.
    final List<CdfgType>      args    = new ArrayList<CdfgType>(type.getArgs());
    args.set(i, argType);
    final CdfgFunctionType    newType = CdfgFunctionType.create(type.getReturnType(), args);
    
    // The private constructor keeps the name, function, location, purity, unit and method; only
    // the type changes.
    return new SymbolTableFunctionEntry(this, newType);
  }
  
  public SymbolTableFunctionEntry changeReturnType(final CdfgType returnType)
  {
    // Works like changeArgType but replaces the return type and reuses the current argument list.
    final CdfgFunctionType    newType = CdfgFunctionType.create(returnType, type.getArgs());

    return new SymbolTableFunctionEntry(this, newType);
  }
}
