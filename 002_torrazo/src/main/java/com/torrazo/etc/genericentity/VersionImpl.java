/*
 * A version value made of an int array, short and long display strings and a build date, compared
 * numerically part by part. The deprecated constructor parses a dotted string, and the other takes
 * the numbers directly. Both go through init, which rejects a null array and replaces a null date
 * with the epoch. Static compareTo pads the shorter array with zeros, so 1.2 and 1.2.0 compare
 * equal. It returns -1 when the first version is newer, matching the NEWERTHAN, SAMEAS and
 * OLDERTHAN constants. equals and hashCode both ignore trailing zeros, so they stay consistent.
 */
package com.torrazo.etc.genericentity;

import com.torrazo.librarianinterfaces.IVersion;

import java.util.Date;

@Deprecated
public class VersionImpl implements Comparable<IVersion>, IVersion
{
    /**
     * These match what compareTo returns: -1 when the first argument has the larger number, that
     * is, is newer.
     */
    public final static int     NEWERTHAN = -1;
    public final static int     SAMEAS    =  0;
    public final static int     OLDERTHAN =  1;
    private int []              versionNumbers = null;
    String                      shortString;
    String                      longString;
    Date                        date = null;


    /***************************************************************************
     * Version Constructor
     */
    @Deprecated
    public VersionImpl( String versionNumber, Date buildDate, int buildNumber )
    {
        super();
        if( versionNumber == null )
            throw new NullPointerException("Null string passed");
        try {
            // The input string serves as both the short and the long form; parse errors surface as
            // IllegalArgumentException.
            init( fromString(versionNumber), versionNumber, versionNumber, buildDate );
        } catch( NumberFormatException nfe ) {
            throw new IllegalArgumentException( "There were problems parsing the version string: ", nfe );
        }
        // Only this constructor sets the build number and raw string; the other constructor leaves
        // them at 0 and null.
        this.buildNumber  = buildNumber;
        this.versionString = versionNumber;
    }

    /**
     * Calling with no numbers gives an empty array, which compares equal to any all-zero version
     * once padded.
     */
    public VersionImpl( String shortVersion, String longVersion, Date buildDate, int ... versionNumber )
    {
        super();
        init( versionNumber, shortVersion, longVersion, buildDate );
    }

    private void init( int versionNumbers[], String shortString, String longString, Date buildDate )
    {
        if( versionNumbers == null )
            throw new NullPointerException("Null build number array passed");
        // A missing date becomes new Date(0), the epoch, so getDate never returns null.
        if( buildDate == null )
            buildDate = new Date(0);
        this.versionNumbers = versionNumbers;
        this.shortString = shortString;
        this.longString = longString;
        this.date = buildDate;
    }

    /**************************************************************************
     * toString
     */
    public String toString()
    {
        return (longString);
    }


    /**
     * Returns the same array when it already has the requested length; otherwise it returns a new
     * array padded with zeros. It expects length to be at least array.length, which compareTo
     * ensures by passing the maximum.
     */
    private static int [] copyTo( int [] array, int length )
    {
        int     arrayLength = array.length;

        if( array.length == length )
            return array;
        int [] result = new int[length];

        System.arraycopy( array, 0, result, 0, arrayLength );
        for( int i = arrayLength; i < length; i++ )
            result[i] = 0;
        return result;
    }


    public boolean equals( Object o )
    {
        boolean  result = false;

        // Equality uses numeric comparison with padding, so 1.2 equals 1.2.0 and their hash
        // codes match because trailing zeros are ignored.
        if( o instanceof IVersion )
        {
            result = compareTo( this, (IVersion) o ) == 0;
        }
        return result;
    }


    /**************************************************************************
     * hashCode
     */
    public int hashCode()
    {
        // Trailing zeros are dropped before combining, so [1,2,0] and [1,2] both hash to 1*10+2 =
        // 12. Unequal versions can still share a hash, as [1,12] and [2,2] both give 22.
        int hash = 0;
        int last = versionNumbers.length;

        while( last > 0 && versionNumbers[last - 1] == 0 )
            last--;
        for( int i = 0; i < last; i++ )
            hash = (hash*10) + versionNumbers[i];
        return hash;
    }


    /**************************************************************************
     * getNumbers
     */
    public int[] getNumbers()
    {
        return versionNumbers;
    }


    public String getLongString()
    {
        return longString;
    }


    public String getShortString()
    {
        return shortString;
    }


    /**************************************************************************
     * getDate
     */
    public Date getDate()
    {
        return date;
    }


    /**
     * The same reference, including two nulls, returns 0 before the null checks run. For example
     * 1.10 against 1.9 differs at index 1, where 10 > 9, so the result is -1 and the first is
     * newer.
     */
    public static int compareTo( IVersion one, IVersion two )
    {
        int     result = 0;

        if( one == two )
            return result;
        if( one == null || two == null )
            throw new IllegalArgumentException( "The one of the specified arguments is not of the correct format" );
        int [] oneNumbers = one.getNumbers();
        int [] twoNumbers = two.getNumbers();

        if( oneNumbers == null || twoNumbers == null )
            throw new IllegalArgumentException( "The one of the specified arguments is not of the correct format" );

        if( oneNumbers.length != twoNumbers.length )
        {
            int maxLen = Math.max( oneNumbers.length, twoNumbers.length );

            oneNumbers = copyTo( oneNumbers, maxLen );
            twoNumbers = copyTo( twoNumbers, maxLen );
        }

        // After padding both arrays have the same length, so the maximum is simply that length.
        for( int i = 0; i < Math.max( oneNumbers.length, twoNumbers.length ); i++ )
        {
            if( oneNumbers[i] == twoNumbers[i] )
                continue;
            else if( oneNumbers[i] > twoNumbers[i] )
                result = -1;
            else
                result = 1;
            break;
        }
        return result;

    }
    

    /***************************************************************************
     *  Deprecated
     ***************************************************************************/
    @Deprecated
    private String          versionString = null;
    @Deprecated
    int                     buildNumber   = 0;

    @Deprecated
    public String getVersionNumber()
    {
        return versionString;
    }

    @Deprecated
    public int getBuildNumber()
    {
        return buildNumber;
    }

    @Deprecated
    public Date getBuildDate()
    {
        // Returns the same date as getDate.
        return date;
    }

    @Deprecated
    public int compareTo( IVersion o )
    {
        return compareTo( this, o );
    }

    /**
     * The limit of -1 keeps empty trailing parts, so "1.2." gives an empty part and parseInt
     * throws. "1.-2" is rejected as negative, and "2.10.0" gives [2,10,0].
     */
    @Deprecated
    private static int[]  fromString(String versionString) throws java.lang.NumberFormatException
    {
       if( versionString == null || versionString.length() < 1 )
           throw new NumberFormatException("Version String is empty");

       String []  vParts = versionString.split("\\.", -1);
       int []     intParts = new int[vParts.length];

       for( int i = 0; i < vParts.length; i++ )
       {
           intParts[i] = Integer.parseInt( vParts[i] );
           if( intParts[i] < 0 )
               throw new NumberFormatException("Version string contains negative numbers.");
       }
       return intParts;
    }
}
