package com.torrazo.dspbuilder.librarian;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IPort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Provide a port ordering so ports can be
 * displayed in a sensible manner.
 */
public final class PortOrderer {

    private PortOrderer() {}

    private static class PortSorter implements Comparator<IPort> {

    	private Comparator<IPort> comparator;

        public PortSorter(IConnectionPoint point) {
            if (point.getType().equals("avalon_streaming")) {
            	comparator = new AvalonSTPortOrderer.PortSorter(point);
            } else {
            	// By default do nothing
            	comparator = new Comparator<IPort>() {
                    public int compare(IPort o1, IPort o2) {
						// Collections.sort is stable, so returning 0 keeps the order that getPorts
						// returned.
						return 0;
                    }
                };
            }

        }

		public int compare(IPort o1, IPort o2) {
			return comparator.compare(o1, o2);
		}


    }

    /**
     * Order the connection points with clock connection points last.
     * Clock and reset ports of clock connection points are only included
     * if requested. Ports within a connection point are ordered according
     * to the type of connection point (Avalon-ST has its own ordering).
     *
     * @param connectionPoints
     * @param showClocks
     * @param showResets
     * @return the ordered point/port pairs
     */
    @SuppressWarnings("PMD.CallSuperInConstructor")
	public static List<PointPortPair> getPortsOrderedForDisplay(
    		List<IConnectionPoint> connectionPoints,
    		final boolean showClocks,
    		final boolean showResets) {
    	
        // Sorted on a copy, so the caller's list is left unchanged.
        LinkedList<IConnectionPoint> points = new LinkedList<IConnectionPoint>(connectionPoints);

        // Sort clock connection points after the rest
        Collections.sort(points, new Comparator<IConnectionPoint>() {

            public int compare(IConnectionPoint o1, IConnectionPoint o2) {
                // Clock points get key 1 and all others 0. The stable sort moves clocks to the end
                // without reordering either group.
                int o1v = o1.getType().equals("clock") ? 1 : 0;
                int o2v = o2.getType().equals("clock") ? 1 : 0;
                return o1v < o2v ? -1 : (o1v == o2v ? 0 : 1);
            }
        });

        List<PointPortPair> allPorts = new ArrayList<PointPortPair>();

        // Per connection point
        for (IConnectionPoint point : points) {

        	LinkedList<IPort> ports = new LinkedList<IPort>(point.getPorts());
        	Collections.sort(ports, new PortSorter(point));

        	// Add to the full port list
       		for (IPort port : ports) {
       			if (point.getType().equals("clock")) {
       				// On a clock point, only the port with role "clk" counts as the clock. Every
       				// other port there is treated as a reset.
       				if (port.getRole().equals("clk")) {
       					if (showClocks) {
       						allPorts.add(new PointPortPair(point, port));
        				}
       				} else {
       					// Reset so show resets
       					if (showResets) {
           					allPorts.add(new PointPortPair(point, port));
       					}
       				}
                } else {
   					// Ports of non-clock points are always included, whatever showClocks and
   					// showResets say.
   					allPorts.add(new PointPortPair(point, port));
                }
            }
        }
        return allPorts;
    }

}
