package com.torrazo.etc.cusp.functionunit;

/**
 * A representation of what physical FU object a CUSP OP's XTss area has been
 * allocated to.
 */
public class FULocation
{
	/**
	 * The FU that hosts this location (or null)
	 */
	private FunctionUnit _fu;

	/**
	 * A unique id for debugging purposes.
	 */
	private String _id = "No ID";

	/**
	 * The offset within the FU, or -1 if unassigned
	 */
	private int _offset = -1;

	/**
	 * Counter used to assign unique IDs to locations
	 */
	private static int idcnt = 0;

	/**
	 * Create an XT storage location managed by the given FU
	 */
	public FULocation(FunctionUnit fu, String id)
	{
		_fu = fu;
		// The shared counter is not synchronized, so creating locations from several threads can
		// repeat IDs.
		_id = id + " #" + idcnt++;
	}

	/**
	 * Retrieve the unique id of this location
	 */
	public String getId()
	{
		return _id;
	}

	/**
	 * Retrieve the FU that hosts this location.
	 */
	public FunctionUnit getFU()
	{
		return _fu;
	}

	/**
	 * Set the FU that hosts this location.
	 */
	public void setFU(FunctionUnit fu)
	{
		_fu = fu;
	}

	/**
	 * Retrieve the XT offset within its FU (or -1, if unassigned).
	 */
	public int getOffset()
	{
		return _offset;
	}

	/**
	 * Set the physical register within the FU.
	 */
	public void setOffset(int offset)
	{
		_offset = offset;
	}

	/**
	 * Return the name of the FU that hosts this location, or "(null)".
	 */
	@Override
	public String toString()
	{
		// Prints the host FU rather than the id.
		return _fu != null ? _fu.toString() : "(null)";
	}
}
