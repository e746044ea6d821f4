/*
 * Declares an empty class with no members or behaviour.
 */
package com.torrazo.etc.cusp.cdfg.io;

public class CdfgSimpleDumper {
}
