/*
 * Top-level container holding an array of Module objects.
 */
package com.torrazo.etc.cusp.synth.output.movs;

public class TranslationUnit {

	public Module module[];
}
