package com.torrazo.etc.cusp.language.symboltable;

/**
 * Not a SymbolTableTypeEntry itself, so SymbolTableScope.findType never returns a typedef; only
 * the aliased type can match.
 */
public class SymbolTableTypedefEntry extends SymbolTableEntry {

   /**
    * create a typedef within the symbol table. This allows the user to 
    * alias a type to a colloquial type name.
    * @param subType a symbol table type entry
    */
   public SymbolTableTypedefEntry(SymbolTableTypeEntry subType) {
      // Leaves the entry name unset, so it cannot be added to a scope through
      // add(SymbolTableEntry), which rejects a null name.
      _subType = subType;
   }

   /**
    * create a typedef within the symbol table. This allows the user to 
    * alias a type to a colloquial type name.
    * @param name the name of the typedef
    * @param subType a symbol table type entry
    */
   public SymbolTableTypedefEntry(String name, SymbolTableTypeEntry subType) {
      setEntryName(name);
      _subType = subType;
   }

   /**
    * @return the _subType variable
    */
   public SymbolTableTypeEntry getSubType() {
      return _subType;
   }

   public String getString() {
      // Throws if the subtype is null.
      return getEntryName() + " (alias of " + getSubType().getString() + ")";
   }

   public Object visit(ISymbolTableVisitor visitor) {
      return visitor.visitSymbolTableTypedefEntry(this);
   }

   private SymbolTableTypeEntry _subType;

}
