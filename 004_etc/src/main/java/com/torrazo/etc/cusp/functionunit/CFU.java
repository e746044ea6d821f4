/*
 * Holds shared constants for this package: a debug switch, the package name, and the required unit
 * names.
 */
package com.torrazo.etc.cusp.functionunit;

public class CFU {
   public static final boolean DBG = false;

   static final String CFU_PKG = "com.torrazo.etc.cusp.functionunit";

   public static final String REQUIRED_FUs[] = { 
      "builtin",
      "alt_au",     "alt_cmp",    "alt_mult",    "alt_shift", 
      "alt_fp_au",  "alt_fp_cmp", "alt_fp_mult", 
   };
}
