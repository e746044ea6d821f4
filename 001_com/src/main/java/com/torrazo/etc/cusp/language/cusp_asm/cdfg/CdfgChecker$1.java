/*
 * Declares an empty package-private class with no members.
 */
package com.torrazo.etc.cusp.language.cusp_asm.cdfg;

class CdfgChecker$1
{

} // CdfgChecker$1
