/*
 * Defines an accumulator unit with a triggered data input d, a 1-bit clear input and an output q,
 * simulated only in Java. Its model keeps a running long total. Each clock either clears the total
 * or adds the pending d value, then drops both pending inputs.
 */
package com.torrazo.etc.tta.fulib;

import com.torrazo.etc.tta.core.DefaultFUInstance;
import com.torrazo.etc.tta.core.DefaultInputSocketInstance;
import com.torrazo.etc.tta.core.DefaultOutputSocketInstance;
import com.torrazo.etc.tta.core.TriggeredInputSocketInstance;
import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.sim.IMachine_Sim;
import com.torrazo.etc.tta.sim.NullFUInstance_Sim;

public class AccumulatorInstance extends DefaultFUInstance
{
	public static final String ACCUMULATOR="accumulator";
	public static final String D="d";
	public static final String Q="q";
	public static final String CLR="clr";

	public AccumulatorInstance()
	{
		setFunctionalDescription( "Simple accumulator - SIMULATION ONLY" );
		setTypeName(ACCUMULATOR);
		ISocketInstance d_socket=new TriggeredInputSocketInstance();
		d_socket.setName(D);
		addSocket(d_socket);
		ISocketInstance q_socket=new DefaultOutputSocketInstance();
		q_socket.setName(Q);
		addSocket(q_socket);
		ISocketInstance clr_socket=new DefaultInputSocketInstance();
		clr_socket.setName(CLR);
		clr_socket.setWidth(1);
		addSocket(clr_socket);
	}


	private class SimModel extends NullFUInstance_Sim
	{
		public long currentValue;
		/**
		 * Pending inputs for the next clock. A value of null means no write since the last clock.
		 */
		public Number clr,d;

		public void doReset()
		{
			currentValue=0;
			clr=null;
			d=null;
		}

		public void simStart()
		{
			doReset();
		}

		public void doSocketWrite(String socket_name,Object value)
				throws IMachine_Sim.SimulationException
		{
			if (socket_name.equals(CLR))
			{
				clr=new Long(convertToLong(value));
			} else if (socket_name.equals(D))
			{
				d=new Long(convertToLong(value));
			} else
			{
				super.doSocketWrite(socket_name,value);
			}
		}

		public void doClock()
		{
			// A written clear wins even when its value is 0. In that case a d written in the same
			// cycle is discarded, so clr=0 with d=5 leaves the total unchanged.
			if (clr!= null)
			{
				if (clr.intValue()!=0)
				{
					currentValue=0;
				}
			} else if (d!= null)
			{
				// The total is a plain long with no width mask, so it grows past the socket width
				// without wrapping.
				currentValue+=d.longValue();
			}
			clr=null;
			d=null;
		}

		public Object doSocketRead(String socket_name)
				throws IMachine_Sim.SimulationException
		{
			if (socket_name.equals(Q))
			{
				return new Long(currentValue);
			}
			// Sockets other than q, including clr and d, are read through the superclass.
			return super.doSocketRead(socket_name);
		}
	}

	public Object newAdapter(Class<?> c, Object inst)
	{
		if (c.isAssignableFrom(SimModel.class))
		{
			return new SimModel();
		}
		return super.newAdapter(c,inst);
	}	
}
