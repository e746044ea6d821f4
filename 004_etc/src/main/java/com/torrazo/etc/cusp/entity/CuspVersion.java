/*
 * Holds a dotted numeric version as an int array, with a short and a long display string, and
 * reports no date.
 */
package com.torrazo.etc.cusp.entity;

import com.torrazo.librarianinterfaces.IVersion;

import java.util.Date;

public class CuspVersion
    implements IVersion
{
    private int [] versionNumberParts;
    private String shortString;
    private String longString;

    public CuspVersion (String versionNumbers, String shortString, String longString)
    {
        // fromString must run first, because toString reads versionNumberParts to supply the short
        // string when none is given. The long string then falls back to the short one.
        fromString (versionNumbers);
        this.shortString = shortString != null ? shortString : toString ();
        this.longString = longString != null ? longString : this.shortString; 
    }

    public String toString ()
    {
        StringBuffer s = new StringBuffer ();

        for (int i = 0; i < versionNumberParts.length; i++) {
            if (i > 0)
                s.append (".");
            s.append (versionNumberParts [i]);
        }
        
        return s.toString ();
    }

    /**
     *  Convert a string to an int array version number
     */

    public void fromString (String vString)
    {
        if (vString == null)
            vString = "0";

        vString = vString.trim ();
        
        // Null, or text not starting with a digit such as "v9.0", becomes "0", giving parts [0]. A
        // later part that is not an integer, as in "9.x", makes parseInt throw
        // NumberFormatException.
        if (!vString.matches ("(?s)[0-9].*")) 
            vString = "0";

        String [] list = vString.split ("[.]");

        versionNumberParts = new int [list.length];

        for (int i = 0; i < list.length; i++) {
            versionNumberParts [i] = Integer.parseInt (list [i]);
        }
    }

    public int [] getNumbers () { return versionNumberParts;}
    
    public String getLongString() {
        return longString;
    }
    
    public String getShortString() {
        return shortString;
    }
    
    public Date getDate() {
        // no date is provided
        return null;
    }

    public static IVersion currentVersion () {
        // Quartus version
        return new CuspVersion(
                "9.0",
                null,
                null);
    }

}
