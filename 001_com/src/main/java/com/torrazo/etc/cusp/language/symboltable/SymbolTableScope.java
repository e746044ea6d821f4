package com.torrazo.etc.cusp.language.symboltable;

import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;

/**
 * A container for objects (SymTabEntries) within a particular scope
 */
public class SymbolTableScope {

   SymbolTableScope(SymbolTable parent, String name) {
      _name = name;
      _parent = parent;
   }
   
   /**
    * @return returns the symbol table owner for this scope
    */
   public SymbolTable getParent(){
      return _parent;
   }

   /**
    * maps the given SymbolTableEntry to a name
    * .
    * 
    * @param key
    *           the name of the node being added
    * @param node
    *           the new node to be added
    */
   public void add(String key, SymbolTableEntry node) {
      // A null key would make Hashtable throw a NullPointerException, so this fails first with a
      // clearer error.
      if (key == null) {
         throw new CuspInternalError(
               "Entries to be inserted into the Symbol table must have a name");
      }
      // The scope is set and the entry is stored before the duplicate check, so on a duplicate the
      // new entry has already replaced the old one and points to this scope when the error is
      // thrown.
      node.setScope(this);
      if (_table.put(key, node) != null) {
         throw new CuspInternalError("Duplicate symbol names ('" + key
               + "') in Symbol table");
      }
   }

   /**
    * a wrapper for add(String, SymbolTableEntry) which maps the
    * given SymbolTableEntry to it's entryName
    * .
    * 
    * @param node
    *           the new node to be added
    */
   public void add(SymbolTableEntry node) {
      add(node.getEntryName(), node);
   }

   /**
    * removes a Symbol table entry associated with the name
    * @param name the name of the the object to be removed
    */
   public void remove(String name) {
      // Removes only the name mapping; the entry's own scope field is left unchanged.
      _table.remove(name);
   }

   /**
    * @param scope the parent scope of 'this' scope
    */
   public void setParentScope(SymbolTableScope scope) {
      _up = scope;
   }

   /**
    * @return scope parent scope of 'this' scope
    */
   public SymbolTableScope getParentScope() {
      return _up;
   }

   /**
    * @param index the index of the child scope to return
    * @return scope at index
    */
   public SymbolTableScope getChildScope(int index) {
      return _down[index];
   }

   /**
    * @return the number of child scopes
    */
   public int getChildScopes() {
      return _down == null ? 0 : _down.length;
   }

   /**
    * Find child scope attached to current scope with the given name.
    * 
    * @param name
    * @return Child scope with the given name, or null if not found.
    */
   public SymbolTableScope findChildScope(String name) {
      if (_down != null) {
         for (int i = 0; i < _down.length; i++) {
            if (_down[i].getName().equals(name)) {
               return _down[i];
            }
         }
      }
      return null;
   }

   /**
    * @param scope symbol table scope that will exist within 'this' symbol table
    */
   public void addChildScope(SymbolTableScope scope) {
      // Copies into an array one slot larger on every add, so n adds cost O(n²) copies; the order
      // of insertion is kept.
      int n = 0;
      if (_down != null) {
         n = _down.length;
      }
      SymbolTableScope[] newdown = new SymbolTableScope[n + 1];
      for (int i = 0; i < n; i++) {
         newdown[i] = _down[i];
      }
      newdown[n] = scope;
      _down = newdown;
   }

   /**
    * Remove a symbol table scope from within 'this' symbol table
    * @param scope scope to be removed
    */
   public void removeChildScope(SymbolTableScope scope){
      // Assumes the scope is present and _down is not null. If the scope is absent, the last slot
      // is overrun and an ArrayIndexOutOfBoundsException is thrown. Every slot that is the same
      // object is dropped.
      SymbolTableScope[] newdown = new SymbolTableScope[_down.length - 1];
      int to = 0;
      for (int from = 0; from < _down.length; from++) {
         if (_down[from] != scope) {
            newdown[to++] = _down[from];
         }
      }
      _down = newdown;
   }
   
   /**
    * Lookup a node with the given name in the current scope.
    * 
    * @param name the name of the object to return
    * @return null if no node by that name exists
    */
   public SymbolTableEntry lookupScope(String name) {
      return (SymbolTableEntry) _table.get(name);
   }

   /**
    * Lookup a node with the given name in all scopes. This method starts in the
    * current scope, and works its way out until it reaches the global scope.
    * 
    * @param name the name of the object to return
    * @return null if no node exists in the current scope or any outer scopes
    */
   public SymbolTableEntry lookupAll(String name) {
      // Inner names shadow outer ones: the first match found walking outward through _up wins.
      SymbolTableEntry entry = lookupScope(name);
      if (entry == null && _up != null) {
         entry = _up.lookupAll(name);
      }
      return entry;
   }

   /**
    * Type search identifies existing synamonous user types.
    */
   public SymbolTableTypeEntry findType(SymbolTableTypeEntry type) {
      // Matches by equals, not by name, so a structurally equal type already declared here or in
      // an enclosing scope is reused. Hashtable order makes the choice among several equal types
      // arbitrary.
      Enumeration elements = _table.elements();
      while (elements.hasMoreElements()) {
         SymbolTableEntry entry = (SymbolTableEntry) elements.nextElement();
         if (entry instanceof SymbolTableTypeEntry) {
            if (((SymbolTableTypeEntry) entry).equals(type)) {
               return (SymbolTableTypeEntry) entry;
            }
         }      
      }  
      if (_up != null) {
         return _up.findType(type);
      }
      return null;
   }

   /**
    * Get the contents of the current scope.
    * 
    * @return an array of symbol table entries as they appear in the current
    *         scope
    */
   public SymbolTableEntry[] getEntries() {

      // Hashtable order, not declaration order.
      SymbolTableEntry[] entries = (SymbolTableEntry[]) _table
            .values()
            .toArray(new SymbolTableEntry[_table.size()]);
      return entries;
   }

   /**
    * @return String containing the name of this scope
    */
   public String getName() {
      return _name;
   }

   /**
    * get the full name of this and all parent scopes
    * @return full scope name
    */
   public String getFullScopeName() {
      // Builds outermost-first, dot-joined, for example "global.f.block" for a scope named "block"
      // inside f inside global.
      StringBuffer s = new StringBuffer(getName());
      SymbolTableScope scope = _up;
      while (scope != null) {
         s.insert(0, scope.getName() + ".");
         scope = scope._up;
      }
      return s.toString();
   }

   /**
    * Find all functional unit entries in the table, or any child scopes.
    * 
    * @return SymbolTableFUEntry[] - An array containing all FU entries in the
    *         table and child scopes.
    */
   public SymbolTableFUEntry[] findAllFus() {

      LinkedList list = new LinkedList();

      _findFUs(list);

      return (SymbolTableFUEntry[]) list.toArray(new SymbolTableFUEntry[0]);
   }

   /**
    * Depth-first: this scope's entries come before its children's, in child insertion order.
    */
   private void _findFUs(LinkedList fuEntries) {
      SymbolTableEntry[] entries = getEntries();

      for (int i = 0; i < entries.length; i++) {
         SymbolTableEntry entry = entries[i];
         if (entry instanceof SymbolTableFUEntry) {
            fuEntries.add(entry);
         }
      }

      int numChildScopes = getChildScopes();
      for (int i = 0; i < numChildScopes; i++) {
         getChildScope(i)._findFUs(fuEntries);
      }
   }

   /**
    * Find all variable entries bound to the specific functional unit in the
    * table, or any child scopes.
    * 
    * @param fu
    *           The entry for the bound functional entry (not an FU ASTNode),
    *           or null for all variables.
    * @return SymbolTableVarEntry[] - An array containing all matching variable
    *         entries in the table and child scopes.
    */
   public SymbolTableVarEntry[] findAllFUVars(SymbolTableFUEntry fu) {
      LinkedList list = new LinkedList();
      _findFUVars(list, fu);
      return (SymbolTableVarEntry[]) list
            .toArray(new SymbolTableVarEntry[list.size()]);
   }

   private void _findFUVars(LinkedList vars, SymbolTableFUEntry fu) {
      SymbolTableEntry[] entries = getEntries();

      for (int i = 0; i < entries.length; i++) {
         SymbolTableEntry entry = entries[i];
         if (entry instanceof SymbolTableVarEntry) {
            // The bound FU is compared by identity, not equals. A null fu matches every variable,
            // including unbound ones.
            if (fu == null || ((SymbolTableVarEntry) entry).getBoundFU() == fu) {
               vars.add(entry);
            }
         }
      }

      int numChildScopes = getChildScopes();
      for (int i = 0; i < numChildScopes; i++) {
         getChildScope(i)._findFUVars(vars, fu);
      }
   }

   /**
    * Find all ssa variable entries in the table, or any child scopes.
    * 
    * @return SymbolTableSSAEntry[] - An array containing all SSA entries in the
    *         table and child scopes.
    */
   public SymbolTableSSAEntry[] findAllSSAVars() {
      return findAllSSAVars(null);
   }

   /**
    * Find all ssa variable entries in the table, or any child scopes.
    * 
    * @param fu
    *           The entry for the bound functional entry (not an FU ASTNode),
    *           or null for all SSA entries.
    * @return SymbolTableSSAEntry[] - An array containing all matching SSA
    *         entries in the table and child scopes.
    */
   public SymbolTableSSAEntry[] findAllSSAVars(SymbolTableFUEntry fu) {
      LinkedList list = new LinkedList();
      _findSSAVars(list, fu);
      return (SymbolTableSSAEntry[]) list
            .toArray(new SymbolTableSSAEntry[list.size()]);
   }

   private void _findSSAVars(LinkedList vars, SymbolTableFUEntry fu) {
      SymbolTableEntry[] entries = getEntries();

      for (int i = 0; i < entries.length; i++) {
         SymbolTableEntry entry = entries[i];
         if (entry instanceof SymbolTableSSAEntry) {
            // The filter goes through the owning variable's binding; an SSA entry has no binding
            // of its own.
            if (fu == null
                  || ((SymbolTableSSAEntry) entry).getVar().getBoundFU() == fu) {
               vars.add(entry);
            }
         }
      }

      int numChildScopes = getChildScopes();
      for (int i = 0; i < numChildScopes; i++) {
         getChildScope(i)._findSSAVars(vars, fu);
      }
   }

   private SymbolTableScope _up;

   private SymbolTableScope[] _down;

   private Hashtable _table = new Hashtable();

   private String _name;

   private SymbolTable _parent;
}
