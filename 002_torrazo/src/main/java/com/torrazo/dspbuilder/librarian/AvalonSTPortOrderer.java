/*
 * Sorts a connection point's ports by role into a fixed order: ready, valid, data, then data0 to
 * data(n-1) where n is the point's symbolsPerBeat, then channel, startofpacket, endofpacket, empty
 * and error. Ports whose role is not in that list go after all listed ones, ordered by name.
 */
package com.torrazo.dspbuilder.librarian;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IPort;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * This class contains a static method that can be used
 * to return the List of Ports for a ConnectionPoint, but
 * sorted using the order defined in the Avalon-ST spec.
 * 
 *
 */
public final class AvalonSTPortOrderer {
	
	private AvalonSTPortOrderer() {}
	
	public static class PortSorter implements Comparator<IPort>, Serializable
	{
		private static final long serialVersionUID = 1L;
		private static final String READY = "ready";
		private static final String VALID = "valid";
		private static final String DATA = "data";
		private static final String CHANNEL = "channel";
		private static final String STARTOFPACKET = "startofpacket";
		private static final String ENDOFPACKET = "endofpacket";
		private static final String EMPTY = "empty";
		private static final String ERROR = "error";
		
		private List<String> portOrder;
		
		public PortSorter(IConnectionPoint cp)
		{
			portOrder = new ArrayList<String>();
			portOrder.add(READY);
			portOrder.add(VALID);
			portOrder.add(DATA);
			
			int spb = 0;
			
			try{
				String spbString = cp.getValueString("symbolsPerBeat");
				
				// If the value is missing or Integer.parseInt rejects it (NumberFormatException is
				// an IllegalArgumentException), spb stays 0 and no numbered data roles are added.
				if (spbString != null) spb = Integer.parseInt(spbString);
				else spb = 0;
			} catch (IllegalArgumentException e) {
				spb = 0;	
			}
			
			// Example: symbolsPerBeat "2" inserts data0 and data1 between data and channel.
			for (int i = 0; i < spb; i++)
			{
				portOrder.add(DATA + i);
			}
			
			portOrder.add(CHANNEL);
			portOrder.add(STARTOFPACKET);
			portOrder.add(ENDOFPACKET);
			portOrder.add(EMPTY);
			portOrder.add(ERROR);
			
		}
		
		@Override
		public int compare(IPort o1, IPort o2) {
			
			
			int i1 = portOrder.indexOf(o1.getRole());
			int i2 = portOrder.indexOf(o2.getRole());
			
			if (i1 == -1 && i2  != -1) return 1;
			if (i1 != -1 && i2  == -1) return -1;
			
			// If neither role is listed, the ports are compared by name.
			if (i1 == -1 && i2  == -1){
				return o1.getName().compareTo(o2.getName());
			}
			
			// Example: valid (index 1) sorts before data (index 2).
			return (i1==i2?0:(i1<i2?-1:1));
		}
		
	}


	public static List<IPort> getPortsOrderedForDisplay(IConnectionPoint cp)
	{
		List<IPort> result = new LinkedList<IPort>();
		
		result.addAll(cp.getPorts());
		
		// Ports with the same listed role compare equal. Collections.sort is stable, so they keep
		// the order getPorts returned.
		Collections.sort(result, new PortSorter(cp));
		
		return result;
	}
	
}
