/*
 * Mutable port description that stores connection point, direction, bounds, naming and VHDL typing
 * data and returns each value as set, with no checks or derived values. It extends ExtensibleImpl,
 * whose behaviour it inherits unchanged.
 */
package com.torrazo.etc.genericentity;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.etc.genericentity.Mutable.IMutablePort;

public class PortImpl extends ExtensibleImpl implements IPort, IMutablePort
{



	/**
	 * Only calls the superclass constructor; all fields keep their Java defaults until set.
	 */
	public PortImpl()
    {
           super();
    }

	@Override
	public IConnectionPoint getConnectionPoint()
	{
		return ConnectionPoint;
	}

	@Override
	public Direction getDirection()
	{
		return Direction;
	}

	@Override
	public int getLowerBound()
	{
		return LowerBound;
	}

   @Override
	public String getName()
	{
		return Name;
	}

	@Override
	public String getRole()
	{
		return Role;
	}

	@Override
	public VhdlType getVhdlType()
	{
		return VhdlType;
	}

	@Override
	public String getVhdlWidthExpression()
	{
		return VhdlWidthExpression;
	}

	@Override
	public int getWidth()
	{
		return Width;
	}

	@Override
	public void setConnectionPoint(IConnectionPoint connectionPoint)
	{
		ConnectionPoint = connectionPoint;
	}

	@Override
	public void setDirection(Direction direction)
	{
		Direction = direction;
	}

	@Override
	public void setLowerBound(int lowerBound)
	{
		LowerBound = lowerBound;
	}

	@Override
	public void setName(String name)
	{
		Name = name;
	}

	@Override
	public void setRole(String role)
	{
		Role = role;
	}

	@Override
	public void setVhdlType(VhdlType vhdlType)
	{
		VhdlType = vhdlType;
	}

	@Override
	public void setVhdlWidthExpression(String vhdlWidthExpression)
	{
		VhdlWidthExpression = vhdlWidthExpression;
	}

	@Override
	public void setWidth(int width)
	{
		Width = width;
	}

public String toString()
{
	// Returns the name alone, which is null until setName is called.
	return Name;
}

    /**
     * The fields share names with the IPort.Direction and IPort.VhdlType types; where a simple
     * name could mean either, Java reads it as the field, so the accessors above read and write
     * these fields.
     */
    private IConnectionPoint        ConnectionPoint;
    private IPort.Direction         Direction;
    /**
     * Width and lower bound start at 0, and the object fields start at null.
     */
    private int                     LowerBound;
    private String                  Name;
    private String                  Role;
    private IPort.VhdlType          VhdlType;
    private String                  VhdlWidthExpression;
    private int                     Width;

}
