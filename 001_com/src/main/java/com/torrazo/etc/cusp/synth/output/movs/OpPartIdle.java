/*
 * Op part naming a target to idle, plus a comment.
 */
package com.torrazo.etc.cusp.synth.output.movs;

public class OpPartIdle extends OpPart {
	public String target;
	public String comment;
}
