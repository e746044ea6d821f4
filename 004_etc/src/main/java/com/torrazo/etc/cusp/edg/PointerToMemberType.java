package com.torrazo.etc.cusp.edg;

/***
 * Type container for a pointer to a class member. These can hold pointers to
 * data members or member functions.
 * This is different from a pointer declaration for a bound member functions.
 */
public class PointerToMemberType extends Type {
	private ClassStructType module;
	private Type pointed;

	PointerToMemberType(final int seq, final int column, final Type module, final Type pointed) {
		super(seq, column);
		// A module that is not a ClassStructType is stored as null, and toString will then throw.
		this.module = module instanceof ClassStructType ? (ClassStructType)module : null;
		this.pointed = pointed;
	}

	public String toString() {
		// The pointed type renders itself around "(C::*)", e.g. int (C::*)(int) for a member
		// function.
		return pointed.toString("(" + module.getName() + "::*)");
	}

	public ClassStructType getModule() {
		return module;
	}

	public Type getPointed() {
		return pointed;
	}
}
