package com.torrazo.etc.cusp.language.symboltable;

import java.util.ArrayList;
import java.util.Iterator;

public class SymbolTableFunctionEntry extends SymbolTableEntry {

	private ArrayList _args = new ArrayList();
	private SymbolTableFunctionTypeEntry _type;
	private String _functionName;
	
	public SymbolTableFunctionEntry(SymbolTableFunctionTypeEntry type, String functionName) {
		this.setType(type);
		this.setFunctionName(functionName);
	}

	/**
	 * Returns the function name, this is the user defined
	 * name not the entry name.
	 */
	public String getFunctionName() {
		return _functionName;
	}
	
	/**
	 * Set the function name. The function name
	 * is the user defined name not the entry name.
	 * @param functionName the function name
	 */
	public void setFunctionName( String functionName ) {
		// A null function name falls back to the generated entry name.
		if ( functionName == null ) {
			_functionName = getEntryName();
		} else {
			_functionName = functionName;
		}
	}
	
	/**
	 * Get the type of this function.
	 * @return The type
	 */
	public SymbolTableFunctionTypeEntry getType() {
		return _type;
	}
	
	/**
	 * Set the type of the function
	 * @param t the type
	 */
	public void setType(SymbolTableFunctionTypeEntry t) {
		_type	= t;
	}
	
	/**
	 * Get the number of arguments
	 */
	public int getArgs() {
		return _args.size();
	}


	/**
	 * Get an argument. The actual
	 * type of the argument is specified
	 * in the function definition.
	 * @param x the argument number
	 * @return the name of the argument
	 */	
	public String getArg(int x) {
		return (String)_args.get(x);
	}
	
	/**
	 * Add an argument. The function
	 * definition specifies the types
	 * of the arguments.
	 * @param s the name of the argument
	 */	
	public void addArg( String s ) {
		_args.add(s);
	}

	/**
	 * Get a string representation of the function
	 */	
	public String getString() {
		StringBuffer s = new StringBuffer();
		s.append('[').append(getEntryName()).append("]:");
		if ( _type != null ) { 
			// The return type is printed without a null check whenever the function has a type.
			s.append( _type.getSubType().getString() ).append( " " );
		}
		s.append( getFunctionName() );
		s.append("(");
		for (int i=0; i<getArgs(); i++) {
			if ( _type != null ) {
				s.append(_type.getArg(i).getString()).append(" ");
			}
			s.append( getArg(i));
			if ( i+1 < getArgs()) {
				s.append(", ");
			}
		}
		s.append(")");
		return s.toString();
	}
	
	/**
	 * Two function entries are equal when their types and function names are equal; argument names
	 * are ignored, and hashCode is not overridden to match.
	 */
	public boolean equals ( Object o ) {
		if ( ! (o instanceof SymbolTableFunctionEntry) ) {
			return false;
		}
		SymbolTableFunctionEntry f = (SymbolTableFunctionEntry)o;
		
		if ( ! getType().equals(f.getType())) {
			return false;
		}
		
		if ( ! getFunctionName().equals(f.getFunctionName())) {
			return false;
		}
		
		return true;
	}

	public Object visit ( ISymbolTableVisitor visitor ) {		
		return visitor.visitSymbolTableFunctionEntry( this );
	}

	public Object clone() {
		// The copy gets a fresh entry name and shares the type object; only the list of argument
		// names is copied.
		SymbolTableFunctionEntry	t = new SymbolTableFunctionEntry( _type, this.getFunctionName() );
		t.setLocation(getLocation());
		t.setScope( getScope() );
		t.setType( getType() );
		Iterator itr = _args.iterator();
		while ( itr.hasNext() ) {
			t._args.add( itr.next() );
		}
		return t;
	}
}
