package com.torrazo.etc.cusp.language.symboltable;

import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.functionunit.FUMethod;
import com.torrazo.etc.cusp.functionunit.FUParameter;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.CLANG;

import java.util.ArrayList;

/**
 * This is the type of a function unit. Its methods are function entries kept in a separate scope
 * of their own.
 */
public class SymbolTableFUTypeEntry extends SymbolTableTypeEntry {

	private SymbolTableScope _methodScope;
	private FunctionUnit _fu;
	
	public SymbolTableFUTypeEntry (FunctionUnit fu) {
		super();
		_fu = fu;
		_methodScope = null;
	}
	
	// Get the scope we use to store methods
	// It is lazily initialized
	private SymbolTableScope _getMethodScope() {
		if ( _methodScope == null ) {
			// The method scope is created only on first use, under the table's root scope, and
			// needs this entry to be in a scope already.
			SymbolTable st = getScope().getParent();
			SymbolTableScope rootScope = st.getRootScope();
			_methodScope = new SymbolTableScope(st, SymbolTable.getUniqueID());
			_methodScope.setParentScope(rootScope);
			rootScope.addChildScope(_methodScope);
		}
		return _methodScope;
	}
	
	/**
	 * Returns the function unit implementation reference
	 */
	public FunctionUnit getFU() {
		return _fu;
	}
	
	/**
	 * two function unit types are the same if they reference the same
	 * function unit
	 */
	public boolean equals ( Object o ) {
		if ( ! (o instanceof SymbolTableFUTypeEntry )) {
			return false;
		}
		SymbolTableFUTypeEntry f = (SymbolTableFUTypeEntry)o;
		// Equality depends only on the function unit, and hashCode is not overridden to match it.
		return ( f._fu.equals(_fu) );
	}

	/**
	 * Returns an array of methods. Each method is a function
	 * entry.
	 */	
	public SymbolTableFunctionEntry[] getMethodArray() {
		// Only the function entries in the method scope are returned; any other entries there are
		// skipped.
		SymbolTableEntry[] entries = _getMethodScope().getEntries();
		ArrayList<SymbolTableEntry> methodList = new ArrayList<SymbolTableEntry>(entries.length);
		for (int i=0; i<entries.length; i++) {
			SymbolTableEntry entry = entries[i];
			if ( entry instanceof SymbolTableFunctionEntry ) {
				methodList.add(entry);
			}
		}
		SymbolTableFunctionEntry[] methods = (SymbolTableFunctionEntry[])methodList.toArray(new SymbolTableFunctionEntry[methodList.size()]);
		return methods;		
	}

	/**
	 * Add a method to this function unit. The method represents
	 * a particular useage of a function. The method name is
	 * defined by a function. The return type is defined by
	 * the function type (so all polymorphic behavior is
	 * handled in the symbol table entry for the type);
	 */	
	public SymbolTableFunctionEntry addMethod( SymbolTableFunctionEntry method ) {
		SymbolTableScope methodScope = _getMethodScope();

		SymbolTableEntry[] entries = methodScope.getEntries();
		for (int i=0; i<entries.length; i++) {
			SymbolTableEntry entry = entries[i];
			if ( entry instanceof SymbolTableFunctionEntry ) {
				SymbolTableFunctionEntry existingMethod = (SymbolTableFunctionEntry)entry;
				// A method counts as already present only if its type is the same object and its
				// function name is equal; in that case the existing entry is returned and the new
				// one is dropped.
				if (existingMethod.getType() == method.getType() &&
					existingMethod.getFunctionName().equals(method.getFunctionName())) {
					return existingMethod;
				}
			}
		}
		methodScope.add(method);
		return method;
	}
	
	/**
	 * Get a method for a function unit. The types of the arguments are provided.
	 * You need to know how to perform polymorphic function overloading
	 * based on the list of types. The type for the function entry includes
	 * the properties of purity and return type.
	 * This function asks the underlying function unit to perform 
	 * the typing. This may invoke an underlying typing rule.
	 */
	public SymbolTableFunctionEntry getMethod(String name, SymbolTableTypeEntry[] args) {
		SymbolTable symTab = this.getScope().getParent();

		FUMethod fum = _fu.findMethod(name);
		if ( fum == null ) {
			// Severe message indicating unknown method
			CuspLogger.getLogger( "com.torrazo.etc.cusp.language" ).severe( getEntryName() + " does not define a method " + name) ;
			return null;
		}
		// Calls to cast and to the array read and write operations skip the argument count check,
		// so they may pass a different number of arguments than the function unit declares.
		boolean checkArgs = ( !name.equals("cast") && !CLANG.isArrayReadOp(name) && !CLANG.isArrayWriteOp(name) );
		if ( checkArgs && fum.getMethodInputs() != args.length ) {
			// Severe message incorrect number of arguments
			CuspLogger.getLogger( "com.torrazo.etc.cusp.language" ).severe( "Wrong number of arguments to method " + name + " is " + args.length + " should be " + fum.getMethodInputs()) ;
			return null;			
		}
		if ( !fum.isEnabled() ) {
		  	// Severe message, method disabled
		  	CuspLogger.getLogger( "com.torrazo.etc.cusp.language" ).severe( "Method " + name + " is disabled in current release of the tool.") ;
		  	return null;
		}
		// The function unit's typing rule picks the overload and decides the return type; a null
		// result means the arguments are rejected.
		SymbolTableFunctionTypeEntry funcType = fum.doTyping(symTab, args);

		// We return null if we can't type this method successfully
		if ( funcType == null ) {
			// Severe message indicating the method cannot be typed
			CuspLogger.getLogger( "com.torrazo.etc.cusp.language" ).severe( name + " cannot be applied to the arguments provided") ;
			return null;
		}

		SymbolTableFunctionEntry funcEntry = createFunction(funcType, name, fum);
		
		return funcEntry;
	}
	
	/**
	 * Creates a new function. This is used by getMethod, or
	 * can be used separately to define new functions for the
	 * function unit.
	 * @param funcType Function type
	 * @param name Name of function
	 * @param fum Description of method
	 * @return The function.
	 */
	public SymbolTableFunctionEntry createFunction( SymbolTableFunctionTypeEntry funcType, String name, FUMethod fum ) {
		SymbolTable symTab = this.getScope().getParent();
					
		funcType.setFU(this);
		funcType.setMethod(fum);
		// The table may return a type that is already registered in place of the one given, so the
		// returned value must be used from here on.
		funcType = (SymbolTableFunctionTypeEntry)symTab.addType(funcType);
		
		// Create a new method
		SymbolTableFunctionEntry funcEntry = new SymbolTableFunctionEntry(funcType,name);
		// Add arguments based on the XML
		for (int i=0; i<fum.getMethodInputs(); i++) {
			funcEntry.addArg(fum.getMethodInput(i).getParamName());
		}
		// A mismatch between the declared inputs and the typed arguments is only logged, and the
		// function is still created.
		if ( funcType.getArgs() != funcEntry.getArgs() ) {
			CuspLogger.getLogger( "com.torrazo.etc.cusp.language" ).upset("Number of paramaters in XML file doesn't match with those returned by the typing rule (op "+name+")");
		}
		// This may return an earlier equal method rather than the new entry, so callers must use
		// the returned value.
		funcEntry = addMethod( funcEntry );
		// The method is marked as used even when an existing entry was reused.
		fum.setIsUsed(true);
		return funcEntry;
	}

	/**
	 * Get a method for a function unit to cast from one type to another
	 */	
	public SymbolTableFunctionEntry getCastMethod(SymbolTableTypeEntry from, SymbolTableTypeEntry to) {
		return getMethod( "cast" , new SymbolTableTypeEntry[] {from, to} );
	}

	public Object visit( ISymbolTableVisitor visitor ) {		
		return visitor.visitSymbolTableFUTypeEntry( this );
	}

	public String getString() {
		StringBuffer s = new StringBuffer();
		s.append( _fu.getTypeName() ).append('(');
		int numParam = _fu.getParameters();
		for (int i=0; i<numParam; i++) {
			FUParameter param = _fu.getParameter(i);
			s.append( param.getParamName()).append('=');
			// Translate FU types into value types in the symbol table because the toString of an FU type is bad
			SymbolTableTypeEntry typeEntry = param.getTypeValue();
			if ( typeEntry != 	null ) {
				s.append( typeEntry.getString());				
			} else {
				s.append( param.getString() );				
			}
			// The text has the form typeName(param=value,...) with no comma after the last
			// parameter.
			if ( i != numParam-1) {
				s.append(',');
			}
		}
		s.append(')');
		String description = s.toString();
		return description;
	}

	
}
