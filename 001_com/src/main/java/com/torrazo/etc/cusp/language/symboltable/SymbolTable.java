/*
 * Holds the scope tree for a parse: a root scope for types, and child scopes entered and left with
 * pushScope and popScope, plus a map from parse objects to their entries. Type entries always go
 * to the root scope and are merged with an equal type already there, so callers should keep the
 * entry that addType returns. Each new table restarts the shared unique-ID counter.
 */
package com.torrazo.etc.cusp.language.symboltable;

import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.functionunit.FunctionUnitList;

import java.util.Hashtable;

public class SymbolTable {
    private SymbolTableScope     _currentScope;
    /**
     * Static, so IDs are shared by all tables and reset by each constructor: "_id_0", "_id_1", and
     * so on.
     */
    private  static int          _uniqueID = 0; 
    private FunctionUnitList     _fuList;
    private SymbolTableScope     _rootScope;
    private Hashtable       _parseObjectHash = new Hashtable();

    public SymbolTable(FunctionUnitList fuList) {
        _uniqueID=0;
        _rootScope = new SymbolTableScope(this, "root");
        _currentScope = _rootScope;

        _fuList = fuList;
        if (_fuList != null) {
        	// With an FU list, the root scope starts with the _BUILTIN FU type and the sc_module
        	// class type, so findUnit must find _BUILTIN.
        	SymbolTableFUTypeEntry basicFu = new SymbolTableFUTypeEntry(fuList.findUnit("_BUILTIN").instantiate());
        	basicFu.setEntryName("_BUILTIN");
        	addType(basicFu);
        	
        	SymbolTableTypeEntry scModule = new SymbolTableClassTypeEntry();
        	scModule.setEntryName("sc_module");
        	addType(scModule);
        }
    }

    public SymbolTableScope getRootScope() {
        return _rootScope;
    }
    
    public FunctionUnitList getFUList() {
        return _fuList;
    }
    
    public void addParseObject(Object o, SymbolTableEntry e) {
    	// The stored entry is the one addType returns, which may be an earlier equal type rather
    	// than e.
    	if (e instanceof SymbolTableTypeEntry) {
    		e = addType((SymbolTableTypeEntry)e);
    	}
		_parseObjectHash.put(o, e); 
    }
    	
    public SymbolTableEntry findParseObject(Object o) {
		Object e = _parseObjectHash.get(o);
		if (e==null) return null;
		return (SymbolTableEntry )e; 
	}
	
    public SymbolTableScope pushScope(String scopename) {
    	// Re-entering a name reuses the existing child, so entries added on each visit build up in
    	// one scope.
    	SymbolTableScope newScope = _currentScope.findChildScope(scopename);
    	
    	if (newScope == null) {
	    	newScope = new SymbolTableScope( this, scopename );
	    	newScope.setParentScope( _currentScope );
	    	_currentScope.addChildScope(newScope);
    	}
        _currentScope = newScope;
    	return _currentScope;
    }
    
	/**
	 * Attaches a ready-made scope under the current one without making it current or setting its
	 * parent; a duplicate name throws.
	 */
	public void addScope(SymbolTableScope scope)
	{
    	SymbolTableScope existingScope = _currentScope.findChildScope(scope.getName());
    	if (existingScope!=null) {
    		throw new CuspInternalError( "Trying to re-add scope " + scope.getName());
    	}
    	_currentScope.addChildScope(scope);
	}
	
    public void popScope() {
    	_currentScope = _currentScope.getParentScope();
    }

    public SymbolTableScope getScope() {
    	return _currentScope;
    }

    // add a node to the current scope
    public void add(SymbolTableEntry node) {
        _currentScope.add(node);
    }

    /**
     * Checks against the root scope only and returns the existing equal entry when there is one,
     * in which case node is not added.
     */
    public SymbolTableTypeEntry addType(SymbolTableTypeEntry node) {
        SymbolTableTypeEntry T = _rootScope.findType(node);
        if (T == null)
        {
            _rootScope.add(node);
            T = node;
        }
        return T;
    }

    // generate a unique id
    public static String getUniqueID() {
        return "_id_" + _uniqueID++;
    }

    // look up a symbol
    public SymbolTableEntry lookupScope(String name) {
        return _currentScope.lookupScope(name);
    }

    public SymbolTableEntry lookupAll(String name) {
        return _currentScope.lookupAll(name);
    }

	/**
	 * Visits the root as the type scope, then only its direct children as variable scopes, and
	 * returns the result of visitSymbolTable.
	 */
	public Object visit( ISymbolTableVisitor visitor )
	{
		SymbolTableScope root = getRootScope();
		if (root != null)
		{
			visitor.visitSymbolTableTypeScope( root );
		}

		int numChildren = root.getChildScopes();
		for( int i = 0; i < numChildren; i++ )
		{
			visitor.visitSymbolTableVariableScope( root.getChildScope( i ) );
		}
		
		return visitor.visitSymbolTable( this );
	} 
}
