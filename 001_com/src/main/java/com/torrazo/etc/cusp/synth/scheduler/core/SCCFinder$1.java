/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.torrazo.etc.cusp.synth.scheduler.core;

class SCCFinder$1 {
}
