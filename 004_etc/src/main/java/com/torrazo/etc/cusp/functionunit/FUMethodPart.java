package com.torrazo.etc.cusp.functionunit;

/**
 * A part/phase of the FU operation description.
 */
public class FUMethodPart
{
	/**
	 * MOV and SET parts carry a null condition; only CMOV keeps one.
	 */
	public static enum Kind { MOV, CMOV, SET };

	/**
	 * Which kind of part is this?
	 */
	public final Kind kind;

	/**
	 * The part source
	 */
	public final String source;

	/**
	 * The part destination
	 */
	public final String dest;

	/**
	 * The condition of a CMOV part, or null.
	 */
	public final String cond;

	FUMethodPart(Kind kind, String s, String d, String c)
	{
		this.kind = kind;
		source = s;
		dest = d;
		cond = c;
	}

	/**
	 * Return a readable version of this movement.
	 */
	@Override
	public String toString()
	{
		return kind + " " + source + " => " + dest
			+ (cond != null ? " if " + cond : "");
	}
}
