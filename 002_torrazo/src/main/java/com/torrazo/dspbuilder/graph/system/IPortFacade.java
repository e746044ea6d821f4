/*
 * Adapts a Simulink port to the IPort interface as the declared facade of a wrapped interface. It
 * also carries the IInterfaceFacade that created it. Name, role, width and VHDL type are taken
 * from the Simulink port. Direction is mirrored. The remaining members return fixed values: no
 * connection point, lower bound 0, an empty width expression and no extensions.
 */
package com.torrazo.dspbuilder.graph.system;

import com.torrazo.dspbuilder.simulink.xml.ISimulinkPort;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IPort;

/** This class holds a declared port facade when generating a wrapped interface
 * 
 *
 */
public class IPortFacade implements IPort
{
	/**
	 * Source of the name, role, direction and type data; set once in the constructor.
	 */
	private ISimulinkPort port;
	/**
	 * Lets code that finds this port through an annotation group it with the other ports of the
	 * same interface facade.
	 */
	private IInterfaceFacade interfaceFacade;

	public IPortFacade(final ISimulinkPort port, final IInterfaceFacade interfaceFacade)
	{
		this.port = port;
		this.interfaceFacade = interfaceFacade;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.torrazo.entityinterfaces.IPort#getDirection()
	 */
	@Override
	public com.torrazo.entityinterfaces.IPort.Direction getDirection()
	{
		// The direction is seen from the other side of the interface: Input becomes Output, Output
		// becomes Input, Bidir stays Bidir, and any other value gives null.
		switch (this.port.getDirection())
		{
		case Bidir:
			return IPort.Direction.Bidir;
		case Input:
			return IPort.Direction.Output;
		case Output:
			return IPort.Direction.Input;
		default:
			return null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.torrazo.entityinterfaces.IPort#getRole()
	 */
	@Override
	public String getRole()
	{
		return this.port.getRole();
	}

	/**
	 * @return the interfaceFacade
	 */
	public IInterfaceFacade getInterfaceFacade()
	{
		return this.interfaceFacade;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.torrazo.entityinterfaces.IPort#getConnectionPoint()
	 */
	@Override
	public IConnectionPoint getConnectionPoint()
	{
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.torrazo.entityinterfaces.IPort#getLowerBound()
	 */
	@Override
	public int getLowerBound()
	{
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.torrazo.entityinterfaces.IPort#getName()
	 */
	@Override
	public String getName()
	{
		return this.port.getName();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.torrazo.entityinterfaces.IPort#getVhdlType()
	 */
	@Override
	public VhdlType getVhdlType()
	{

		try
		{
			// valueOf needs the type name to match a VhdlType constant exactly; a name that does
			// not match throws IllegalArgumentException, and the port is then treated as
			// STD_LOGIC_VECTOR.
			return VhdlType.valueOf(this.port.getSimulinkType().getVHDLType());
		}
		catch (final IllegalArgumentException e)
		{
			return VhdlType.STD_LOGIC_VECTOR;
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.torrazo.entityinterfaces.IPort#getVhdlWidthExpression()
	 */
	@Override
	public String getVhdlWidthExpression()
	{
		return "";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.torrazo.entityinterfaces.IPort#getWidth()
	 */
	@Override
	public int getWidth()
	{
		// The width is read through the Simulink type on every call and is not cached.
		return this.port.getSimulinkType().getWidth();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.torrazo.entityinterfaces.IPort#getExtension(java.lang.Class)
	 */
	@Override
	public <T> T getExtension(final Class<T> type)
	{
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.torrazo.entityinterfaces.IPort#hasExtension(java.lang.Class)
	 */
	@Override
	public boolean hasExtension(final Class type)
	{
		return false;
	}

}
