/*
 * Bits of the given width with every position the don't-care 'X'; a width of zero or less gives an
 * empty string.
 */
package com.torrazo.etc.tta.core;

public class DontCareBits extends DefaultBits
{
    public DontCareBits(int numBits)
    {
    	super(makeDontCareString(numBits));
    }

    private static String makeDontCareString(int numBits)
    {
    	StringBuffer sb = new StringBuffer();
    	for (int i=0; i<numBits; i++)
    		sb.append('X');
    	return sb.toString();
    }
}
