/*
 * Defines a public class that has no fields or methods.
 */
package com.torrazo.etc.cusp.synth.output;

public class SynthOutputFlow {
}
