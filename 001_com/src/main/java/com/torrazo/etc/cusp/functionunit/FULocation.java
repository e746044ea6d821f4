/*
 * Labels a function unit with an id made distinct by a static counter, and carries an offset that
 * stays -1 until setOffset is called; setFU can replace the unit later.
 */
package com.torrazo.etc.cusp.functionunit;

public class FULocation
{
   private String       _id = "No ID";
   private FunctionUnit _fu;
   private int _offset = -1;
   
   static private int idcnt = 0;

   public FULocation (FunctionUnit fu, String id)
   {
      _fu  = fu;
      // Each construction takes the next counter value: the first two locations made with "add"
      // get "add #0" and "add #1".
      _id  = id + " #" + idcnt++;
   }
   
   public String       getId     () { return _id;     }
   public FunctionUnit getFU     () { return _fu;     }
   public void         setFU     (FunctionUnit fu)      { _fu      = fu;     }
   public int          getOffset () { return _offset; }
   public void         setOffset (int offset)           { _offset = offset;  }
}
