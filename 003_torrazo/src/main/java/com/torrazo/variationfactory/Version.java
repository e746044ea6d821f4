/*
 * Holds a dotted numeric version as an array of integers, either parsed from a string or taken as
 * given, and renders it back as those numbers joined by dots; the long and short forms are both
 * that same string, and no date is kept.
 */
package com.torrazo.variationfactory;

import com.torrazo.librarianinterfaces.IVersion;

import java.util.Date;

public class Version implements IVersion
{
   private int [] versionNumberParts;
   
   public Version(String versionString)
   {
      fromString(versionString);
   }
   
   public Version(int [] numbers)
   {
      // The array is stored as passed and getNumbers returns that same array, so later changes to
      // it show through.
      this.versionNumberParts = numbers;
   }

   public String toString()
   {
      StringBuffer s = new StringBuffer();
      for(int num : versionNumberParts)
      {
         s.append(num).append(".");
      }
      // Removes the final dot; this assumes at least one part.
      s.setLength(s.length()-1);
      return s.toString();
   }
   
   private void fromString(String vString)
   {
      if(vString == null)
         vString = "0";

      // A version that does not start with a digit is treated as "0".
      if(!vString.matches("(?s)[0-9].*"))
         vString = "0";
      
      // For example, "1.2.3" gives {1, 2, 3}, while a part that is not an integer, as in "1.2b",
      // makes parseInt throw NumberFormatException.
      String [] list = vString.split("[.]");
      versionNumberParts = new int[list.length];
      for(int i=0; i<list.length; i++)
         versionNumberParts[i] = Integer.parseInt(list[i]);
   }
   
   public int[] getNumbers()
   {
      return versionNumberParts;
   }

   public String getLongString()
   {
      return toString();
   }

   public String getShortString()
   {
      return toString();
   }
   
   public Date getDate()
   {
      return null;
   }
}
