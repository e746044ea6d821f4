/*
 * Declares a final class with no members, so it cannot be subclassed.
 */
package com.torrazo.etc.cusp.synth.output.c;

public final class CSimulationPackage {
}
