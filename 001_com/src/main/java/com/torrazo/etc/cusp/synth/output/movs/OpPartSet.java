/*
 * Op part assigning value to target, plus a comment.
 */
package com.torrazo.etc.cusp.synth.output.movs;

public class OpPartSet extends OpPart {
	public String target;
	public String value;
	public String comment;
}
