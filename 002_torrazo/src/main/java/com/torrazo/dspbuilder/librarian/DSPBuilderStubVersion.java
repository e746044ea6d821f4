package com.torrazo.dspbuilder.librarian;

import com.torrazo.librarianinterfaces.IVersion;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

public class DSPBuilderStubVersion implements IVersion 
{	
	private int[] numbers = null;
	
	/**
	 * Convert the IVersion to a String.
	 * 
	 * @param v
	 * @return
	 */
	public static String serialiseIVersion(IVersion v)
	{
		DSPBuilderStubVersion version = new DSPBuilderStubVersion(v);
		return version.toSpaceString();
	}
	
	/**
	 * Convert the String to an IVersion.
	 * 
	 * @param s
	 * @return
	 */
	public static IVersion deserialiseIVersion(String s)
	{
		return new DSPBuilderStubVersion(s);
	}
	
	
	/**
	 * Keeps the given array as is, without copying it.
	 */
	DSPBuilderStubVersion(int[] numbers)
	{
		this.numbers = numbers;
	}
	
	DSPBuilderStubVersion(IVersion v)
	{
		if(v != null)
		{
			// Shares the array returned by the source version.
			this.numbers = v.getNumbers();
		}
		else
		{
			this.numbers = new int[0];
		}
	}

	/**
	 * This constructor divides the String up using the ' ' delimitor
	 * to form the version number.
	 * 
	 * @param vString
	 */
	DSPBuilderStubVersion(String vString)
	{
		// Tokens are split on spaces only; a non-integer token throws NumberFormatException. "7 1
		// 0" gives {7, 1, 0}.
		StringTokenizer t = new StringTokenizer(vString, " ");
		List<Integer> numList = new ArrayList<Integer>();
		
		while(t.hasMoreTokens())
		{
			String i = t.nextToken();
			numList.add(Integer.parseInt(i));
		}
		
		this.numbers = new int[numList.size()];
		for(int i = 0; i < this.numbers.length; i++)
		{
			this.numbers[i] = numList.get(i);
		}	
	}
	
	/**
	 * No date is supplied.
	 */
	@Override
	public Date getDate() 
	{
		return null;
	}

	/**
	 * Same as toString.
	 */
	@Override
	public String getLongString() 
	{
		return this.toString();
	}

	/**
	 * @return the version number.
	 */
	@Override
	public int[] getNumbers() 
	{
		// Returns the internal array, so callers can change this version.
		return numbers;
	}

	@Override
	public String getShortString() 
	{
		return this.toSpaceString();
	}
	
	/**
	 * Form the version number in the following format.
	 * Firstversion secondversion thirdversion
	 * 
	 * @return
	 */
	public String toSpaceString()
	{
		// Every number is followed by a space, e.g. {7,1,0} gives "7 1 0 "; the string constructor
		// reads this back.
		StringBuilder b = new StringBuilder();
		for(int i : this.getNumbers() )
		{
			b.append(i + " ");
		}
		return b.toString();
	}
	
	/**
	 * Form the version number in the following format.
	 * Firstversion.secondversion.thirdversion.
	 */
	public String toString()
	{
		// Every number is followed by a dot, e.g. {7,1,0} gives "7.1.0.".
		StringBuilder b = new StringBuilder();
		for(int i : this.getNumbers() )
		{
			b.append(i + ".");
		}
		return b.toString();
		
	}

}
