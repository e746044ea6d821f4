package com.torrazo.etc.tta.core;

import com.torrazo.etc.tta.model.IPCW;

/**
 * Extra information needed to construct the decoder of a thread.
 */
public class ThreadInfo
{

	/**
	 * A mapping between the decoder's order
	 * of socket blocks to the processor's socket numbers
	 */
	private int[] decoderIOMap;

	/**
	 * The input width of the decoder
	 */
	private int decoderInWidth;

	/** The program control word */
	private IPCW PCW;

	/**
	 * The mapping from decoder order to socket numbers.
	 */
	public int[] getDecoderIOMap()
	{
		// The array itself is returned, not a copy, so changes through it change this object.
		return decoderIOMap;
	}

	/**
	 * Set the mapping from decoder order to socket numbers.
	 */
	public void setDecoderIOMap(
			int[] map)
	{
		// The array is stored as given; index i is the decoder's i-th socket block and its value
		// is the processor socket number.
		decoderIOMap = map;
	}


	/**
	 * Set the input width of the decoder.
	 */
	public void setDecoderInWidth(
			int width)
	{
		decoderInWidth = width;
	}

	/**
	 * The input width of the decoder.
	 */
	public int getDecoderInWidth()
	{
		return decoderInWidth;
	}


	/**
	 * The program control word used when building this thread's decoder; it is null until set.
	 */
	public void setPCW(
			IPCW pcw)
	{
		PCW = pcw;
	}

	public IPCW getPCW()
	{
		return PCW;
	}

}
