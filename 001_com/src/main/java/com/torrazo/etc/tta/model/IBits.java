package com.torrazo.etc.tta.model;

/**
 * An interface for describing bits
 */

public interface IBits {
	/**
	 * <tt>DC</tt> is the symbol used to represent "don't care", that is, it does not matter if this bit 
	 * is on or off, it can be either.
	 */
	public final static char DC = 'X';
	/**
	 * <tt>ZERO</tt> is the symbol used to represent a bit that is off.
	 */
	public final static char ZERO = '0';
	/**
	 * <tt>ONE</tt> is the symbol used to represent a bit that is on.
	 */
    public final static char ONE ='1';
    
    /**
     * @return the current width of the Bits objects in bits
     */
    public int getWidth();

    /**
     * @return the current value of this Bits object as a string of 0 or 1 characters
     */
    public String getBinaryString();
    

    /**
     * @return the current value of this Bits object as a string of 1 0 or X characters
     */
    public String getThreeValueString();

} // end of interface IBits.
