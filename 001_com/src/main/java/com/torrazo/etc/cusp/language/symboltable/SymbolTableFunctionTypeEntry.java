/*
 * Describes a function's type: a return type held as the sub type, ordered argument types, a
 * purity flag, and the function unit type and method it belongs to. Equality checks these by
 * object identity, and clone copies them under a fresh entry name.
 */
package com.torrazo.etc.cusp.language.symboltable;

import com.torrazo.etc.cusp.functionunit.FUMethod;

import java.util.ArrayList;

public class SymbolTableFunctionTypeEntry extends SymbolTableTypeEntry {

	private SymbolTableTypeEntry _subType;
	/**
	 * Holds argument types in parameter order; getArg and setArg throw from the list for an index
	 * outside 0..size-1.
	 */
	private ArrayList _args = new ArrayList();
	private boolean _pure;
	private SymbolTableFUTypeEntry	_fu;
	private FUMethod _method;
	private boolean _isPureSet;
	
	private Throwable _createdAt;

	// Returns the number of arguments
	public int getArgs() {
		return _args.size();
	}

	// Returns an array of arguments representing the parameters of
	// the function
	public SymbolTableTypeEntry[] getArgArray() {
		// A new array is returned, so writing into it leaves this type's arguments unchanged.
		SymbolTableTypeEntry[] argTypes = (SymbolTableTypeEntry[])_args.toArray(new SymbolTableTypeEntry[_args.size()]);
		return argTypes;
	}

	// Returns one argument - that is the formal parameter
	public SymbolTableTypeEntry getArg(int x) {
		return (SymbolTableTypeEntry)_args.get(x);
	}
	
	// Changes the type of a parameter
	public void setArg(int x, SymbolTableTypeEntry arg) {
		_args.set(x,arg);
	}
	
	public void addArg(SymbolTableTypeEntry arg) {
		_args.add(arg);
	}

	public FUMethod getMethod() {
		return _method;
	}
	
	public void setMethod(FUMethod m) {
		_method = m;
	}
	
	public boolean isPure() {
		return _pure;
	}

	public void setPure(boolean p) {
		_pure = p;
	}
	
	public SymbolTableFUTypeEntry getFU() {
		return _fu;
	}

	public void setFU(SymbolTableFUTypeEntry fu ) {
		_fu = fu;
	}

	public SymbolTableTypeEntry getSubType() {
		return _subType;
	}
	
	public void setSubType(SymbolTableTypeEntry t) {
		_subType = t;
	}

	public String getString() {
		StringBuffer arg = new StringBuffer();
		// Each argument gets ", " appended, and the last two characters are cut afterwards, so
		// arguments int and bool give "int, bool". The return type must be set.
		for (int i=0; i<getArgs(); i++) {
			arg.append(getArg(i).getString()).append(", ");
		}
		String arg_str = "";
		if ( arg.length() > 0 ) {
			arg_str = arg.substring(0,arg.length()-2);
		}
		return _subType.getString()+" "+getEntryName()+"("+arg_str+")";
	}
	
	public boolean equals(Object o) {
		if ( !(o instanceof SymbolTableFunctionTypeEntry ) ) {
			return false;
		}
		SymbolTableFunctionTypeEntry f = (SymbolTableFunctionTypeEntry)o;
		// Components are compared with !=, so equality needs the very same return, argument, unit
		// and method objects; entry names are ignored.
		if ( f._subType != _subType) {
			return false;
		}
		if ( f._pure != _pure) {
			return false;
		}
		if ( f._method != _method ) {
			return false;
		}
		if ( f._fu != _fu ) {
			return false;
		}
		if ( f._args.size() != _args.size() ) {
			return false;
		}
		for (int i=0; i<_args.size(); i++) {
			if ( f._args.get(i) != _args.get(i) ) {
				return false;
			}
		}
		return true;
	}

	public Object visit( ISymbolTableVisitor visitor ) {
		return visitor.visitSymbolTableFunctionTypeEntry( this );
	}
	
	public Object clone() {
		// The copy gets a new unique name from the base class. Its argument list is a shallow
		// copy: later additions stay separate, but the argument entries are shared.
		SymbolTableFunctionTypeEntry t = new SymbolTableFunctionTypeEntry();
		t.setLocation(getLocation());
		t.setScope( getScope() );
		t._args = (ArrayList)_args.clone();
		t._fu = _fu;
		t._method = _method;
		t._pure = _pure;
		t._subType = _subType;
		return t;
	}
}
