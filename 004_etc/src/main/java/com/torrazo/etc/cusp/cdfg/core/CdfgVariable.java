package com.torrazo.etc.cusp.cdfg.core;

import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.cdfg.model.ICdfgThread;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.flowstate.CuspFlowState;
import com.torrazo.etc.cusp.functionunit.FULocation;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.symboltable.CdfgArrayType;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;
import com.torrazo.etc.cusp.language.symboltable.SymbolTable;

import java.util.LinkedList;
import java.util.List;

/**
 * This class represents a variable in the cdfg.
 * 
 */
public class CdfgVariable implements ICdfgValue
{
  /** the variable, if this is an SSA variable */
  protected CdfgVariable _var;

  /** The internal name associated with this variable - referred to
      in outer structure descriptors. */
  private String internalName;
    
  /** the FunctionUnit that is bound to this variable */
  protected FunctionUnit _boundFU;

  /** the type of the variable */
  protected CdfgType _varType;

  /** whether the variable is a wire */
  protected boolean _isWire = false;

  /** whether the variable is a constant */
  protected boolean _constant;

  /** value of the variable (non-null only for constants) */
  protected VariantNumber _value;

  /** the number of assignments done to this variable */
  protected int _writes = 0;

  /** FULocation correspinding the to the variable */
  protected FULocation _loc = new FULocation(null, "null");

  /** List of SSA variables derived from this variable */
  protected LinkedList<CdfgVariable> _ssaVars = new LinkedList<CdfgVariable>();

  /** the name of the variable */
  protected String _name = SymbolTable.getUniqueID();

  /** location in the program (file,line,column) of the variable */
  protected Location _location;

  /**
   * whether the variable is for SSA or not
   * true for SSA
   * false for not SSA
   */
  protected boolean _isSSAVar = false;

  /**
   * unique number assigned to the variable
   * Note: this is needed since we need to treat SSA and Non-SSA names separately
   * however they can have the same name in a clock tick so they need be
   * uniquely distinguished
   */
  protected int _uniqueId = CuspFlowState.getNextVariableId();

  /** the version number of the variable */
  protected int _number;

  /** whether the variable is declared as volatile */
  protected boolean _volatile;

  /** 
   * This is the thread that last wrote this variable during cprop
   * stage of scheduling.
  */
  protected ICdfgThread writeThread;

  /** Is this variable initialised? Only relevant if the variable is
      volatile. */
  private boolean initialised = true;
  
  /**
   * default constructor
   */
  public CdfgVariable()
  {
    super();
  }

  /**
   * creates a pseudo-variable of the specified type
   *
   * note: name of the variable will not have any meaning
   *
   * @param type the type of the pseudo-variable
   */
  public CdfgVariable(CdfgType type)
  {
    super();
    setVarType(type);
  }

  /**
   * Convenience constructor
   *
   * @param name the name of the variable
   * @param type the type of the variable
   */
  public CdfgVariable(String name, CdfgType type)
  {
    // The internal name is null here, so setBoundFU on a variable built this way takes the
    // single-location path for a non-memory unit.
    this(name, type, null);
  }
    
  /**
   * Convenience constructor.
   *
   * @param name the name of the variable.
   * @param type the type of the variable.
   * @param theInternalName The name used within hierarchies.
   */
  public CdfgVariable(String name, CdfgType type, String theInternalName)
  {
    super();
    setEntryName(name);
    setVarType(type);
    internalName = theInternalName;
  }

  /**
   * constructor for SSA variable
   *
   * @param v the parent CdfgVariable
   */
  public CdfgVariable(CdfgVariable v)
  {
    super();
    // SSA versions always hang off a non-SSA parent; chaining an SSA variable onto another SSA
    // variable would break getOriginalVar, which only goes one level up.
    if(v.isSSAVar()) throw new CuspInternalError("This constructor should be called with a non-SSA variable");
    _var = v;
    internalName = v.internalName;
    _varType = v.getType();
    // The version number is the parent's write count taken before the increment, so the first SSA
    // copy of "x" is "x_0", the next "x_1", and so on.
    _number = v.getWrites();
    v.incWrites();
    // The name must be set before updateFULocation runs below, because a non-array memory variable
    // builds its FULocation from this name.
    setEntryName(_var.getEntryName() + "_" + _number);
    _var.addSSA(this);
    // Binding the unit registers this SSA variable with the unit and, for memory units, gives it a
    // location under its own versioned name; updateFULocation then overrides that from the parent.
    setBoundFU(_var.getBoundFU());
    setConstant(_var.isConstant());
    setWire(_var.isWire());
    setVolatile(_var.isVolatile());
    // The SSA flag is set late, so the setters called above all see this object as non-SSA.
    setSSAVar(true);
    setLocation(v.getLocation());
    // Requires _var to be set; it reads the parent's type, bound unit and location.
    updateFULocation();
    setWriteThread(v.getWriteThread());
  }

  /**
   * copies the attributes of the specified variable to this variable
   *
   * @param org the variable from which to copy the attributes (values)
   *
   * @return the reference to this variable (for declaration + initialization)
   */
  public CdfgVariable copyAttributes(CdfgVariable org)
  {
    // The link to the parent is shared, not the SSA list, write count, version number or name, so
    // a copy built from an SSA variable still points at the same parent.
    _var = org._var;
    internalName = org.getInternalName();
    setVarType(org.getType());
    setBoundFU(org.getBoundFU());
    setWire(org.isWire());
    setConstant(org.isConstant());
    // The location is copied after setBoundFU, which may already have set one, so the source's
    // location always wins.
    setFULocation(org.getFULocation());
    setLocation(org.getLocation());
    setSSAVar(org.isSSAVar());
    setVolatile(org.isVolatile());
    setWriteThread(org.getWriteThread());
    return this;
  }

  /**
   * transforms this SSA variable into original variable
   *
   * here variable corresponding to ORIGINAL variable is passed
   *
   * @param org the original variable
   */
  public void replaceOriginalVariable(CdfgVariable org)
  {
    if(_var != null)
      {
        // Types are compared by reference on purpose: equal but distinct types would be allowed by
        // equals, yet the check here demands the very same type object.
        if(_var.getType() != org.getType()) 	// can not check for equality of types, as they can be different but equivalent
          // e.g. assigning a full pointer (port) to a limited
          // pointer var.
          {
            throw new CuspInternalError("Types of the two variables ( " +
                                        getType() + " " + org.getType() +
                                        " ) do not match");
          }
        if(_var.getBoundFU() != org.getBoundFU())
          {
            throw new CuspInternalError("Function Units bound to the two variables ( " +
                                        getBoundFU() + " " + org.getBoundFU() +
                                        " ) " + "do not match");
          }
        if(_var.isWire() != org.isWire())
          {
            throw new CuspInternalError("Wire attribute of the two variables do not match");
          }
        // FULocation is also compared by reference, so an equal location built anew counts as a
        // mismatch.
        if(_var.getFULocation() != org.getFULocation())
          {
            throw new CuspInternalError("Function Unit location of two variable ( " +
                                        getFULocation() + " " + org.getFULocation() +
                                        " ) do not match");
          }
        if(org.isSSAVar())
          {
            throw new CuspInternalError("Original Variable should not be an SSA variable");
          }
        if(_var.isVolatile() != org.isVolatile())
          {
            throw new CuspInternalError("Volatile attribute of the two variables do not match");
          }
      }
    // When there is no parent yet, the new original is taken without any of the checks above.
    _var = org;
  }

  /**
   * convert this SSA variable to the Original variable
   *
   * @param v the variable to be converted
   *
   * @return the Original variable
   */
  public static CdfgVariable convertToOriginalVariable(CdfgVariable v)
  {
    if(!v.isSSAVar())
      {
        throw new CuspInternalError("This method should be called with a SSA variable");
      }
    // The result is a fresh variable with its own unique id and generated name, so it never equals
    // the SSA variable it came from.
    CdfgVariable org = new CdfgVariable();
    // The SSA flag and parent link are copied here and then cleared, so the result is a non-SSA
    // variable.
    org.copyAttributes(v);
    org.removeOriginalVariable();
    org.setSSAVar(false);
    // The write count and version number start again at zero so that later SSA copies of the new
    // original are numbered from 0.
    org.resetWrites();
    org.setNumber(0);
    return org;
  }

  /**
   * removes the link to the original variable
   */
  public void removeOriginalVariable()
  {
    if(!isSSAVar())
      {
        throw new CuspInternalError("This method should be called with a SSA variable");
      }
    _var = null;
  }

  /**
   * tests the equality of this variable with the specified variable
   *
   * @param vo the variable with which the equality is tested
   *
   * @return true if the two variables are equal
   */
  @Override
  public boolean equals(Object vo)
  {
    if(vo == this)
      { return true; }
    if(!(vo instanceof CdfgVariable))
      { return false; }
    CdfgVariable v = (CdfgVariable)vo;
    // Equality needs the same unique id and an equal non-null type; two variables with no type are
    // never equal, and a variable with no type is equal only to itself. hashCode is not
    // overridden.
    return (v.getUniqueId() == getUniqueId()) &&
      _varType != null && _varType.equals(v._varType);
  }

  /**
   * returns the occurence number of the variable
   *
   * @return version number of the variable
   */
  public int getNumber()
  {
    return _number;
  }

  /**
   * sets the occurence number of the variable
   *
   * @param n new occurence number for the variable
   */
  public void setNumber(int n)
  {
    _number = n;
  }

  /**
   * gets string version of the variable
   *
   * @return string reprepresentation of the variable
   */
  public String getString()
  {
    return getType() + " " + getEntryName() + (isSSAVar() ? " (SSA)" : "");
  }

  /**
   * returns the Function Unit bound to the variable
   *
   * @return the Function Unit bound to this variable
   */
  public FunctionUnit getBoundFU()
  {
    return _boundFU;
  }

  /**
   * sets the specified Function Unit bound to this variable
   *
   * also updates the location of the variable if certain properties match
   *
   * @param fu the new Function Unit to be bound to the variable
   */
  public void setBoundFU(FunctionUnit fu)
  {
    if(_boundFU != null)
      {
        // The old unit is unlinked first so a variable is never registered with two units at once.
        _boundFU.removeBoundVar(this);
      }
    _boundFU = fu;
    if(fu != null)
      {
        fu.addBoundVar(this);
        FULocation locs[] = fu.getFULocations();
        // A memory unit gets a location named after this variable, since many variables can share
        // one memory.
        if(fu.isMem())
          {
            setFULocation(new FULocation(fu, getEntryName()));
          }
        else if(internalName == null)
          {
            // A non-memory unit must have exactly one location for this variable to take; zero or
            // several is an internal error.
            if(locs.length != 1)
              {
                throw new CuspInternalError("More than one (or zero) FULocations (" +
                                            locs.length + ") in a non-memory FU - " +
                                            fu.getEntryName());
              }
            setFULocation(locs[0]);
          }
      }
    else if(!isWire())
      {
        setFULocation(new FULocation(null, "null"));
      }
    // update for SSA variables
    for(CdfgVariable ssa : _ssaVars)
      {
        // every linked variable must still be an SSA variable
        if(!ssa.isSSAVar()) throw new CuspInternalError("Can't update FU locations because variable is not of " + "type SymbolTableSSAEntry");
        // This only works because each entry was added by the SSA constructor, whose parent link
        // is this variable.
        ssa.updateFULocation();
      }
  }

  /**
   * returns the type of the variable
   *
   * @return the type of the variable
   */
  @Override
  public CdfgType getType()
  {
    return _varType;
  }

  /**
   * changes the variables type
   *
   * @param vt new type for the variable
   */
  public void setVarType(CdfgType vt)
  {
    _varType = vt;
  }

  /**
   * returns the variable as a string
   *
   * @return the name if the variable
   */
  @Override
  public String toString()
  {
    return getEntryName();
  }

  /**
   * returns the internal name of the variable
   *
   * @return the internal name of the variable
   */
  public String getInternalName()
  {
    return internalName;
  }

  /**
   * test whether the variable is an SSA variable
   *
   * @return true if the variable is an SSA variable
   */
  public boolean isSSAVar()
  {
    return _isSSAVar;
  }

  /**
   * specify whether the variable should be considered as an SSA variable
   *
   * @param isSsa true if the variable should be treated as an SSA one
   */
  public void setSSAVar(boolean isSsa)
  {
    _isSSAVar = isSsa;
  }

  /**
   * returns the FULocation associated with the variable
   *
   * FULocation is the relative component of the name
   *
   * eg: x.y[2].a
   *
   * @return the FULocation of the variable name
   */
  public FULocation getFULocation()
  {
    return _loc;
  }

  /**
   * changes the FULocation associated with the variable
   *
   * FULocation is the relative component of the name
   *
   * eg: x.y[2].a
   *
   * @param loc the new FULocation of the variable
   */
  public void setFULocation(FULocation loc)
  {
    _loc = loc;
  }

  /**
   * returns whether the variable is a wire
   *
   * @return whether the variable is a wire
   */
  public boolean isWire()
  {
    return _isWire;
  }

  /**
   * changes whether the variable is a wire
   *
   * @param w whether the variable is a wire
   */
  public void setWire(boolean w)
  {
    _isWire = w;
  }

  /**
   * gets the name of the variable
   *
   * @return the name of the variable
   */
  public String getEntryName()
  {
    return _name;
  }

  /**
   * sets the name of the variable to the specified name
   *
   * @param S the new name for the variable
   */
  public void setEntryName(String S)
  {
    _name = S;
  }

  /**
   * returns the location in the program (parsing the source)
   * at which the variable is referenced
   */
  @Override
  public Location getLocation()
  {
    return _location;
  }

  /**
   * changes the location in the program where the variable was parsed
   *
   * @param l the new Location of the variable
   */
  public void setLocation(Location l)
  {
    _location = l;
  }

  /**
   * returns all the SSA variables that are linked with this variable
   *
   * @return linked list of SSA variables
   */
  public List<CdfgVariable> getSSAVars()
  {
    return _ssaVars;
  }

  /**
   * test whether the variable is a constant
   *
   * @return true if the variable is a constant
   */
  public boolean isConstant()
  {
    return _constant;
  }

  /**
   * changes whether the variable is a constant
   *
   * @param c whether the variable is a constant
   */
  public void setConstant(boolean c)
  {
    _constant = c;
  }

  /**
   * A helper function to map the fuLocaion
   * between the original var and ssa var
   *
   */
  protected void updateFULocation()
  {
    // Throws if this variable has no parent, so only SSA variables may call this.
    boolean isArray = _var.getType() instanceof CdfgArrayType;
    boolean isMem = false;
    if(_var.getBoundFU() != null && _var.getBoundFU().isMem())
      { isMem = true; }

    // The first and last branches do the same thing; only a non-array variable in memory gets its
    // own location, named after its versioned name.
    if(isMem && isArray)
      {
        setFULocation(_var.getFULocation());
      }
    else if(isMem && !isArray)
      {
        // A parent with a null location gives the SSA variable a null location as well.
        setFULocation(_var.getFULocation() != null ? new FULocation(_var.getBoundFU(), getEntryName()) : null);
      }
    else
      {
        setFULocation(_var.getFULocation());
      }
  }

  /**
   * gets the number of times that the variable is written to in an expression
   *
   * @return the number of time variable is written
   */
  public int getWrites()
  {
    return _writes;
  }

  /**
   * increments the number of writes by one
   */
  public void incWrites()
  {
    _writes++;
  }

  /**
   * resets the number of times the variable is written to zero
   */
  public void resetWrites()
  {
    _writes = 0;
  }

  /**
   * add an sequentially next ssa variable to this variable
   *
   * @param ssa the next in sequence SSA variable to be added
   */
  public void addSSA(CdfgVariable ssa)
  {
    _ssaVars.add(ssa);
  }

  /**
   * if an SSA variable it returnes the original variable
   * otherwise only refernce to this variable
   *
   * @return the original variable corresponding to this SSA variable
   *
   */
  public CdfgVariable getOriginalVar()
  {
    // An SSA variable whose parent link was removed returns null here.
    return _isSSAVar ? _var : this;
  }

  /**
   * returns the unique number for the variable
   *
   * @return the unique number
   */
  private int getUniqueId()
  {
    return _uniqueId;
  }

  /**
   * returns a unique name for the variable
   *
   * @return the unique name
   */
  public String getUniqueName()
  {
    // The unique id is added because SSA and non-SSA variables can carry the same name.
    return getEntryName() + "[uid=" + getUniqueId() + "]" + "[var]";
  }

  /**
   * changes whether this variable is declared as volatile
   *
   * @param v the new declaration for the volatility of the variable
   */
  public void setVolatile(boolean v)
  {
    _volatile = v;
  }

  /**
   * tests whether this variable was declared as volatile in the program
   *
   * @return true if this variable was declared as volatile in the program
   * else false
   */
  public boolean isVolatile()
  {
    return _volatile;
  }

  /**
   * Set the thread in which this variable was last written.  This is
   * working storage, so will be mangled between schedule stages.
   */
  public void setWriteThread(ICdfgThread t)
  {
    writeThread = t;
  }

  /**
   * Return the thread in which this variable was last written.  This
   * is working storage, only valid during the cprop stage of the
   * clock scheduling.
   */
  public ICdfgThread getWriteThread()
  {
    return writeThread;
  }

  /**
   * Set the value of the initialised flag.
   *
   * @param theInitialised a <code>boolean</code> value
   */
  public void setInitialised(boolean theInitialised)
  {
    initialised = theInitialised;
  }

  /**
   * Return the value of the initialised flag.
   *
   * @return a <code>boolean</code> value
   */
  public boolean isInitialised()
  {
    return initialised;
  }

 } //class
