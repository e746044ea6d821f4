/*
 * Pairs a name with declaration text and an FUEntity; toString renders "name = decl", adding " //
 * comment" only when comment is non-empty.
 */
package com.torrazo.etc.cusp.synth.output.movs;

import com.torrazo.etc.cusp.functionunit.FUEntity;

public class MovFuInstance {

	public String name; // FUEntity identifier 
	public String decl; // From grammar

	public String comment;
	public boolean deleteUnused = true;
	public FUEntity entity;

    @Override
	public String toString()
	{
		if ( comment == null || comment.length() == 0 ) {
			return name + " = " + decl;
		} else {
			return name + " = " + decl + " // " + comment;
		}
	}

}
