package com.torrazo.etc.cusp.language.symboltable;

import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.functionunit.FULocation;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A declared variable or constant. It tracks its type, optional FU binding, FU location, write
 * count and the SSA entries created for it.
 */
public class SymbolTableVarEntry extends SymbolTableEntry {

   /**
    * default constructor. Starts with the "null" FULocation
    */
   public SymbolTableVarEntry() {
      // A new "null" location is made each time; code comparing these must not rely on identity.
      _loc = new FULocation(null, "null");
   }

   public SymbolTableVarEntry(VariantNumber value, SymbolTableTypeEntry type) {
      this();
      setVarType(type);
      // Constant entries have no name set here.
      setConstant(true);
      setValue(value);
   }

   public SymbolTableVarEntry(String name, SymbolTableTypeEntry type) {
      this();
      setEntryName(name);
      setVarType(type);
   }

   /**
    * Add a SSA version of the variable to the list of currently valid
    * versions.
    * @param ssa a versioning variable - each unique write to this variable
    * in a CDFG is labelled with a incremented number.
    */
   public void addSSA(SymbolTableSSAEntry ssa) {
      _ssaVars.add(ssa);
   }

   public List getSSAVars() {
      return _ssaVars;
   }

   /**
    * hold the value of the variable
    * 
    * @param value
    *           new value for the variable variable
    */
   public void setValue(VariantNumber value) {
      _value = value;
   }

   /**
    * @return the variable variable
    */
   public VariantNumber getValue() {
      return _value;
   }

   /**
    * Returns the Symbol table entry of the FU bound to this entry.
    * 
    * @return the functional unit entry of the entry
    */
   public SymbolTableFUEntry getBoundFU() {
      return _boundFU;
   }

   /**
    * sets the bound FU entry for the current variable
    * @param fu functional unit to which the variable will be binded
    */
   public void setBoundFU(SymbolTableFUEntry fu) {
      _boundFU = fu;

      // If there is no bound FU, the ID should be the unique
      // "null" tag
      if (fu != null) {

         // The memory check comes first, so memories may have any number of locations.
         FULocation[] locs = fu.getFU().getFULocations();

         if (fu.getFU().isMem()) {
            // Statically bound accessors include the entry name of the
            // memory
            // in order to distinguish the different accessors in a cdfg.
            setFULocation(new FULocation(fu.getFU(), getEntryName()));
         }
         // FUs which are not memories should have only
         // one FULocation
         else if (locs.length == 1) {
            setFULocation(locs[0]);
         } else {
            throw new CuspInternalError(
                  "More than one (or zero) FULocations (" + locs.length
                        + ") in a non-memory FU - " + fu.getEntryName());
         }

      } else {
         // The 'null' handle will always be this constant
         // null functional unit
         setFULocation(new FULocation(null, "null"));
      }
      
      // Update all of the references to this variable's FULocation.
      // This is particularly important for handling writes to unbound
      // dynamic memory accessors.
      Iterator itr = _ssaVars.iterator();
      while (itr.hasNext()){
         SymbolTableSSAEntry ssa = (SymbolTableSSAEntry)itr.next();
         ssa.updateFULocation();
      }
   }

   /**
    * @return the _varType variable
    */
   public SymbolTableTypeEntry getVarType() {
      return _varType;
   }

   /**
    * hold the value of the _varType variable
    * 
    * @param vt
    *           new value for the _varType variable
    */
   public void setVarType(SymbolTableTypeEntry vt) {
      _varType = vt;
   }

   /**
    * Setter for _constant
    * 
    * @param c
    *           new boolean value
    */
   public void setConstant(boolean c) {
      _constant = c;
   }

   /**
    * Getter for _constant
    * 
    * @return boolean
    */
   public boolean isConstant() {
      return _constant;
   }

   public String toString() {
      StringBuffer val = new StringBuffer();
      if (_varType != null) {
         val.append(_varType.toString()).append(' ');
      }
      val.append(getEntryName());
      if (isConstant()) {
         // Assumes every constant has a value set; a constant with a null value throws here.
         val.append(" = ").append(getValue().getString()).append(' ');
      }
      if (_boundFU != null) {
         val.append(" (bound to ").append(_boundFU.toString()).append(')');
      }
      String s = val.toString();
      return s;
   }

   /**
    * @return hold the value of the _writes variable
    */
   public int getWrites() {
      return _writes;
   }

   /**
    * increment the number of variable writes
    */
   public void incWrites() {
      // Also serves as the next SSA suffix, read by the SymbolTableSSAEntry constructor.
      _writes++;
   }

   /**
    * Two entries are equal only when they share the same scope object, the same name and an equal
    * non-null type. Entries with a null type are never equal unless they are the same object.
    * hashCode is not overridden to match.
    */
   public boolean equals(Object vo) {
      if (vo == this) {
         return true;
      }
      if (!(vo instanceof SymbolTableVarEntry)) {
         return false;
      }
      SymbolTableVarEntry v = (SymbolTableVarEntry) vo;
      boolean match = true;
      match &= v.getScope() == getScope();
      // Throws NullPointerException when the other entry has no name.
      match &= v.getEntryName().equals(getEntryName());
      match &= _varType != null && _varType.equals(v._varType);
      return match;
   }

   /**
    * Return the functional unit location for this entry.
    * 
    * @return FULocation
    */
   public FULocation getFULocation() {
      return _loc;
   }

   /**
    * Set the FULocation associated with this entry.
    * 
    * @param loc
    */
   public void setFULocation(FULocation loc) {
      _loc = loc;
   }

   /**
    * @return the _isWire parameter defaulting to false. If a variable is
    *         wired, no hardware is required, so its writes are deleted.
    */
   public boolean isWire() {
      return _isWire;
   }

   /**
    * sets the _isWire parameter. If true, the variable does not require
    * hardware to realize its function.
    * 
    * @param w
    *           the new _isWire parameter
    */
   public void setWire(boolean w) {
      this._isWire = w;
   }

   public Object visit(ISymbolTableVisitor visitor) {
      return visitor.visitSymbolTableVarEntry(this);
   }

   private SymbolTableFUEntry _boundFU;

   private SymbolTableTypeEntry _varType;

   private boolean _isWire = false;
   
   private boolean _constant; // false by default

   private VariantNumber _value;

   private int _writes = 0;

   private FULocation _loc;
   
   private LinkedList _ssaVars = new LinkedList();
}
