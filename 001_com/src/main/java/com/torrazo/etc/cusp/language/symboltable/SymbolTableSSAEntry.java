package com.torrazo.etc.cusp.language.symboltable;

import com.torrazo.etc.cusp.functionunit.FULocation;

/**
 * One versioned copy of a variable per write. Names are "<var>_<n>", where n counts the variable's
 * writes at construction time, so the first write of x is x_0 and the next is x_1.
 */
public class SymbolTableSSAEntry extends SymbolTableEntry {

   /**
    * Create a new SSA entry to help track versions of a variable (one for each
    * write)
    * @param variable the variable that this SSA entry represents
    */
   public SymbolTableSSAEntry(SymbolTableVarEntry variable) {
      _var = variable;
      _type = variable.getVarType();
      // The number must be read before incWrites, otherwise numbering would start at 1.
      _number = variable.getWrites();

      // Every write gets a name of the form "var_#".
      variable.incWrites();
      setEntryName(_var.getEntryName() + "_" + _number);

      // Adding to the scope before addSSA means a duplicate name throws in SymbolTableScope.add
      // before this entry is registered with the variable.
      _var.getScope().add(this);
      _var.addSSA(this);

      updateFULocation();
   }

   /**
    * Update the FULocaton handles within this SSA object based on it's bound
    * variable
    */
   public void updateFULocation() {
      // This depends on the variable's current binding; SymbolTableVarEntry.setBoundFU calls it
      // again for every SSA entry after a rebind.
      final boolean isArray = _var.getVarType() instanceof SymbolTableArrayTypeEntry;
      boolean isMem = false;
      
      if (_var.getBoundFU() != null && _var.getBoundFU().getFU().isMem()) {
         isMem = true;
      }

      // Memories containing arrays do not need separate SSA instances for each
      // write
      // They can use the original FULocation at all times.
      if (isMem && isArray) {
         setFULocation(_var.getFULocation());
      }

      // If the FU is a memory, we must create a new unique id for each
      // scalar write.
      else if (isMem && !isArray) {
         // Each scalar write to a memory gets its own location keyed by this entry's name, for
         // example "x_2". If the variable has no location, this entry gets null as well.
         setFULocation(_var.getFULocation() != null ? new FULocation(_var
               .getBoundFU().getFU(), getEntryName()) : null);
      }

      // For all other FU types, the one representing entry can be used.
      else {
         setFULocation(_var.getFULocation());
      }

   }

   /**
    * @return the variable table variable
    */
   public SymbolTableVarEntry getVar() {
      return _var;
   }

   /**
    * hold the value of the variable
    * @param var new value for the variable variable
    */
   public void setVar(SymbolTableVarEntry var) {
      _var = var;
   }

   /**
    * @return the _varType variable
    */
   public SymbolTableTypeEntry getVarType() {
      return _type;
   }

   /**
    * hold the value of the _varType variable
    * @param tableTypeEntry new value for the _varType variable
    */
   public void setVarType(SymbolTableTypeEntry tableTypeEntry) {
      _type = tableTypeEntry;
   }

   /**
    * @return the _number variable
    */
   public int getNumber() {
      return _number;
   }

   /**
    * hold the value of the _number variable
    * @param number new value for the _number variable
    */
   public void setNumber(int number) {
      _number = number;
   }

   public String getString() {
      return getVar().getVarType().getString() + " " + getEntryName()
            + " (SSA)";
   }

   public FULocation getFULocation() {
      return _loc;
   }

   public void setFULocation(FULocation loc) {
      _loc = loc;
   }

   public Object visit(ISymbolTableVisitor visitor) {
      return visitor.visitSymbolTableSSAEntry(this);
   }

   private SymbolTableVarEntry _var;

   private SymbolTableTypeEntry _type;

   private FULocation _loc;

   private int _number;

}
