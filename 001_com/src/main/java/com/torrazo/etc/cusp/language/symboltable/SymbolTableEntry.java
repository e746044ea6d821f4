/*
 * Base for all symbol table entries: each starts with a generated unique name and carries the
 * scope holding it and an optional source location. Renames go through the owning scope so its
 * name lookup stays in step.
 */
package com.torrazo.etc.cusp.language.symboltable;

import com.torrazo.etc.cusp.common.Location;

import java.util.Comparator;
import java.util.Hashtable;

// Abstract class that specifies ISymbolTableEntry behavior
// Entries are specified with the SymbolTableEntry class
// Each entry has a unique name which is used by scope

public abstract class SymbolTableEntry implements ISymbolTableEntry {

	private String _entryName = SymbolTable.getUniqueID();
	private String _qualifiedEntryName;
	private SymbolTableScope _scope = null;
	private Location _location; 
	public static Hashtable<SymbolTableEntry,  Throwable> entries = new Hashtable<SymbolTableEntry,  Throwable>();
	
	public void dbgAddEntry() {
	}
	
	public void dbgRemoveEntry() {
	}

	public static void dbgClearEntries() {
	}

	public static void dbgDumpEntries() {
	}
		
	SymbolTableEntry() {
	}
	
	/**
	 * Rebuilt from the scope's full name on each call, so scope S with entry x gives "S.x"; the
	 * scope must already be set.
	 */
	public String getQualifiedName() {
	    String qualifiedEntryName = this._scope.getFullScopeName() + "." + this.getEntryName();
        if (!qualifiedEntryName.equals(this._qualifiedEntryName)) {
            this._qualifiedEntryName = qualifiedEntryName;
        }
        return this._qualifiedEntryName;
	}
	
	public String getEntryName() {
		return _entryName;
	}

	/**
	 * The scope drops the old name before the change and re-adds the entry after it, so lookups
	 * follow the rename; with no scope only the field changes.
	 */
	public void setEntryName( String name ) {
		if ( _scope != null ) {
			_scope.remove(_entryName);
		}
		_entryName = name;
		if( _scope != null ) {
			_scope.add(this);
		}
	}
	// Returns a string representation
	public String getString() {
		// Keeps the text after the last dot, so entry x of class p.Foo reads "x (Foo)".
		String s = getClass().getName();
		if ( s.lastIndexOf(".")>=0) {
			s=s.substring(s.lastIndexOf(".")+1,s.length());
		}
		return getEntryName()+" ("+s+")";
	}
	
	public SymbolTableScope getScope() {
		return _scope;
	}
	
	public void setScope ( SymbolTableScope sc ) {
		_scope = sc;
	}
	
	public Location getLocation() {
		return _location;
	}
	
	public void setLocation (Location l) {
		_location = l;
	}
	
	public static class CompareLocation implements Comparator<SymbolTableEntry> {
	    public int compare( SymbolTableEntry first, SymbolTableEntry second ) {
	    	int rc ;
	    	// Entries without a location sort after those with one; two missing locations compare
	    	// equal.
	    	if( first._location == null ) {
	    		rc = second._location == null ? 0 : 1;
	    	} else {
	    		rc = second._location == null ? -1 : first._location.compare( second._location );
	    	}
	    	return rc;
		}
	}
}
