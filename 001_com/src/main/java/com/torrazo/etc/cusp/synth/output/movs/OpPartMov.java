/*
 * Op part moving source to target, plus a comment.
 */
package com.torrazo.etc.cusp.synth.output.movs;

public class OpPartMov extends OpPart {
	public String target;
	public String source;
	public String comment;
}
