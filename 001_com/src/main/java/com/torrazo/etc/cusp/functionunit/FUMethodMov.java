/*
 * Record of one move read from a mov element, holding the source, destination and condition
 * strings.
 */
package com.torrazo.etc.cusp.functionunit;

public class FUMethodMov
{
   public String source;
   public String dest;
   public String cond;

   FUMethodMov (String s, String d, String c)
   {
      source = s;
      dest   = d;
      cond   = c;
   }
}
