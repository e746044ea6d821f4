/*
 * A type node for a pointer to the pointed type, or a reference when isRef is set; toString
 * appends " *" or " &" to the pointed type's text, such as "int *".
 */
package com.torrazo.etc.cusp.edg;

/**
 * Pointer or reference to another type of data
 */
public class PointerType extends Type {
	private Type pointed;
	private boolean isRef;

	PointerType(final int seq, final int column, final Type pointed, final boolean isRef) {
		super(seq, column);
		this.pointed = pointed;
		this.isRef = isRef;
	}

	public String toString() {
		return pointed.toString() + (isRef ? " &" : " *");
	}

	public Type getPointed() {
		return pointed;
	}

	public boolean isReference() {
		return isRef;
	}
}
