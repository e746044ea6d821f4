/*
 * Builds an SVG DOM picture of a machine. Function units whose sockets feed transports are drawn
 * in an upper row, and those whose sockets receive from transports in a lower row. Each transport
 * source gets its own horizontal bus between the rows, and sink sockets are wired up to those
 * buses. getDocument runs a fixed pipeline over per-unit, per-socket and per-transport records
 * kept in four Hashtables and a few layout fields. Each stage reads values the earlier stages
 * wrote: _loadMaps, _BBlayoutFU, _uniformifyHeights, _layoutSockets, _delegateBuildTransport, then
 * _writeElements.
 */
package com.torrazo.etc.tta.svg;

import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.IMachine;
import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.model.ITransport;
import com.torrazo.etc.tta.svg.batik.SVGConstants;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DefaultMachine_SVG_DOM implements IMachine_SVG_DOM, SVGConstants{
	/**
	 * Padding and bus spacing in SVG user units. They are read only through the protected getters
	 * below, so a subclass can override the getters to change the layout.
	 */
	public final static int FU_PADDING = 10;
	public final static int SOCKET_PADDING = 5;
	public final static int TRANSPORT_HEIGHT = 10;
	
	protected int getFUPadding() {
		return FU_PADDING;
	}
	
	protected int getSocketPadding() {
		return SOCKET_PADDING;
	}
	
	protected int getTransportHeight() {
		return TRANSPORT_HEIGHT;
	}

	/**
	 * Layout record for one function unit. A unit can be drawn twice, once per row, so the up_*
	 * and low_* fields hold separate geometry for each row, and a seq of -1 means the unit is not
	 * drawn in that row.
	 */
	private class _FU_DATA {
		IFUInstance fu;
		IFUInstance_SVG fu_svg;
		IFUInstance_SVG_DOM fu_svg_dom;
		/**
		 * Parsed from the width and height attributes of the element the adapter builds. If an
		 * attribute is missing, getAttributeNode returns null and the constructor throws; a value
		 * that is not an integer also throws.
		 */
		int min_width, min_height;
		
		Element dom;
		
		int up_seq;
		int up_x, up_y;
		int up_width, up_height;
		/**
		 * up_numOut counts this unit's upper sockets and up_outWidth sums their minimum widths.
		 * low_numIn and low_inWidth do the same for the lower row, and the two feed the width rule
		 * in _BBlayoutFU.
		 */
		int up_numOut;
		int up_outWidth;
		/**
		 * Sockets stored at the index given by their per-unit seq, so iterating the Vector gives
		 * left-to-right order.
		 */
		Vector upper_sockets;

		int low_seq;
		int low_x, low_y;
		int low_width, low_height;
		int low_numIn;
		int low_inWidth;
		Vector lower_sockets;
		
		_FU_DATA(IFUInstance _fu, Document doc) {
			fu = _fu;
			fu_svg = (IFUInstance_SVG)fu.getAdapter(IFUInstance_SVG.class);
			fu_svg_dom = (IFUInstance_SVG_DOM)fu.getAdapter(IFUInstance_SVG_DOM.class);
			dom = fu_svg_dom.buildElement(doc);
			min_width = Integer.parseInt(dom.getAttributeNode("width").getValue());
			min_height = Integer.parseInt(dom.getAttributeNode("height").getValue());
			
			up_seq = -1;
			low_seq = -1;
			up_numOut = 0;
			up_outWidth = 0;
			low_numIn = 0;
			low_inWidth = 0;
			upper_sockets = new Vector();
			lower_sockets = new Vector();
		}
	}

	/**
	 * Layout record for one socket, taken from either the upper (source) map or the lower (sink)
	 * map.
	 */
	private class _S_DATA {
		ISocketInstance s;
		ISocketInstance_SVG_DOM s_svg_dom;
		Element dom;
		
		boolean isUpper;			// true if the socket is drawn above the FU box, false if beneath the FU box
		int global_seq;		// the global sequence number used to place the bus along the top of the machine
		int seq;			// the sequence number per FU
		int x, y;
		int width, height;
		int min_width, min_height;
		/**
		 * Y of this socket's bus, written by _buildOutputSockets and read when transports connect
		 * to their sources.
		 */
		int busY;
		
		_S_DATA(ISocketInstance _s, Document doc, boolean _isUpper) {
			s = _s;
			isUpper = _isUpper;
			s_svg_dom = (ISocketInstance_SVG_DOM)s.getAdapter(ISocketInstance_SVG_DOM.class);
			dom = s_svg_dom.buildElement(doc);
			min_width = Integer.parseInt(dom.getAttributeNode("width").getValue());
			min_height = Integer.parseInt(dom.getAttributeNode("height").getValue());
			
			seq = -1;
		}
	}
	
	/**
	 * One record per transport. dom stays null until _delegateBuildTransport fills it with an SVG
	 * group.
	 */
	private class _T_DATA {
		ITransport t;
		ITransport_SVG_DOM t_svg_dom;
		Element dom;
		
		public _T_DATA(ITransport _t) {
			t = _t;
			t_svg_dom = (ITransport_SVG_DOM)t.getAdapter(ITransport_SVG_DOM.class);
		}
	}
	
	private IMachine _m;
	private Hashtable upperStoData;		// maps sockets to socket data for sockets above the FUs
	private Hashtable lowerStoData;		// maps sockets to socket data for sockets below the FUs
	private Hashtable FUtoData;			// maps FUs to FU data
	private Hashtable TtoData;			// maps Transports to Transport data

	/**
	 * Set by _uniformifyHeights: row and socket heights, the right edge of the widest row, and the
	 * y of the lower unit row.
	 */
	private int maxUpperFU = 0;
	private int maxUpperSocket = 0;
	private int maxLowerFU = 0;
	private int maxLowerSocket = 0;
	private int maxFUX = 0;
	private int lowerFURow = 0;
		
	private int _BBwidth = 0;
	private int _BBheight = 0;
	
	public DefaultMachine_SVG_DOM(IMachine m)
	{
		_m = m;
	}
	
	/**
	 * The stages below must run in this order, because each one reads fields the previous one
	 * sets. The maps and maxima are rebuilt or reset on every call, so calling again starts from
	 * scratch.
	 */
	public Document getDocument() {
		Document doc = null;
		try {
			// Create a Document
			String svgNS = "http://www.w3.org/2000/svg"; 
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			DOMImplementation domImplementation = documentBuilder.getDOMImplementation();
			doc = domImplementation.createDocument(svgNS, "svg", null);
		} catch (ParserConfigurationException e) {
			// A parser configuration failure is rethrown as an unchecked Error, so callers never
			// see a checked exception.
			throw new Error("Internal Error while creating SVG depiction of machine");
		}
		_loadMaps(doc);
		_BBlayoutFU(doc);
		_uniformifyHeights();
		_layoutSockets(doc);
		_delegateBuildTransport(doc);
		
		Element root = doc.getDocumentElement();
		_writeElements(root, doc);
		
		// Written last because _BBwidth and _BBheight only become final in _uniformifyHeights.
		root.setAttributeNS(null, "width", String.valueOf(_BBwidth));
		root.setAttributeNS(null, "height", String.valueOf(_BBheight));
		
		return doc;
	}
	
	/**
	 * Appends every laid-out element to the SVG root. Units come first, then sockets, then
	 * transport groups, so in SVG painting order the wiring is drawn over the boxes.
	 */
	private void _writeElements(Element root, Document doc) {
		// write out all the FUs
		Enumeration fuEnum = FUtoData.elements();
		while (fuEnum.hasMoreElements()) {
			_FU_DATA fdata = (_FU_DATA)fuEnum.nextElement();
			Element fu = fdata.dom;
			if (fdata.up_seq != -1) {
				fu.setAttributeNS(null, "x", String.valueOf(fdata.up_x));
				fu.setAttributeNS(null, "y", String.valueOf(fdata.up_y));
				fu.setAttributeNS(null, "width", String.valueOf(fdata.up_width));
				fu.setAttributeNS(null, "height", String.valueOf(fdata.up_height));

				// Only clones are appended, because the same unit element is reused for the lower
				// row with new attributes. Appending fu itself would move a single node and lose
				// the upper copy.
				root.appendChild(fu.cloneNode(true));
			}
			if (fdata.low_seq != -1) {
				fu.setAttributeNS(null, "x", String.valueOf(fdata.low_x));
				fu.setAttributeNS(null, "y", String.valueOf(fdata.low_y));
				fu.setAttributeNS(null, "width", String.valueOf(fdata.low_width));
				fu.setAttributeNS(null, "height", String.valueOf(fdata.low_height));

				root.appendChild(fu.cloneNode(true));
			}
		}
		
		// Write out all the sockets
		Enumeration upperEnum = upperStoData.elements();
		while (upperEnum.hasMoreElements()) {
			_S_DATA sdata = (_S_DATA)upperEnum.nextElement();
			Element s = sdata.dom;

			s.setAttributeNS(null, "x", String.valueOf(sdata.x));
			s.setAttributeNS(null, "y", String.valueOf(sdata.y));
			s.setAttributeNS(null, "width", String.valueOf(sdata.width));
			s.setAttributeNS(null, "height", String.valueOf(sdata.height));
			
			// Socket elements are appended as-is, since each socket record owns its own element
			// and appears once per map.
			root.appendChild(s);
		}
		Enumeration lowerEnum = lowerStoData.elements();
		while (lowerEnum.hasMoreElements()) {
			_S_DATA sdata = (_S_DATA)lowerEnum.nextElement();
			Element s = sdata.dom;

			s.setAttributeNS(null, "x", String.valueOf(sdata.x));
			s.setAttributeNS(null, "y", String.valueOf(sdata.y));
			s.setAttributeNS(null, "width", String.valueOf(sdata.width));
			s.setAttributeNS(null, "height", String.valueOf(sdata.height));
			
			root.appendChild(s);
		}

		// lay down the buses of every transport
		Enumeration transports = TtoData.elements();
		while (transports.hasMoreElements()) {
			_T_DATA tdata = (_T_DATA)transports.nextElement();
			
			root.appendChild(tdata.dom);
		}
	}
	
	/**
	 * Gives every socket in a row one common height (the tallest minimum height) and every unit in
	 * a row the tallest unit height. It then fixes the lower row's y and the bounding box.
	 */
	private void _uniformifyHeights() {
		maxUpperFU = 0;
		maxUpperSocket = 0;
		maxLowerFU = 0;
		maxLowerSocket = 0;
		maxFUX = 0;
		
		// find max heights
		Enumeration upperSockets = upperStoData.elements();
		while (upperSockets.hasMoreElements()) {
			_S_DATA sdata = (_S_DATA)upperSockets.nextElement();
			if (sdata.min_height > maxUpperSocket) {
				maxUpperSocket = sdata.min_height;
			}
		}
		// set all upper sockets to same max height
		upperSockets = upperStoData.elements();
		while (upperSockets.hasMoreElements()) {
			_S_DATA sdata = (_S_DATA)upperSockets.nextElement();
			sdata.height = maxUpperSocket;
		}
		

		// find max heights
		Enumeration lowerSockets = lowerStoData.elements();
		while (lowerSockets.hasMoreElements()) {
			_S_DATA sdata = (_S_DATA)lowerSockets.nextElement();
			if (sdata.min_height > maxLowerSocket) {
				maxLowerSocket = sdata.min_height;
			}
		}
		// set all lower sockets to same max height
		lowerSockets = lowerStoData.elements();
		while (lowerSockets.hasMoreElements()) {
			_S_DATA sdata = (_S_DATA)lowerSockets.nextElement();
			sdata.height = maxLowerSocket;
		}

		// find max heights for upper FUs and lower FUs and all maxX values
		Enumeration FUs = FUtoData.elements();
		while (FUs.hasMoreElements()) {
			_FU_DATA element = (_FU_DATA) FUs.nextElement();
			if (element.up_seq != -1) {
				maxUpperFU = Math.max(maxUpperFU, element.min_height);
				maxFUX = Math.max(maxFUX, element.up_x + element.up_width);
			}
			if (element.low_seq != -1) {
				maxLowerFU = Math.max(maxLowerFU, element.min_height);
				maxFUX = Math.max(maxFUX, element.low_x + element.low_width);
			}
		}

		int FUpad = getFUPadding();
		int Spad = getSocketPadding();
		int TransportHeight = getTransportHeight();
		// With the default padding, maxUpperFU 40, maxUpperSocket 20, three upper sockets and
		// maxLowerSocket 20, this gives 10+40+5+20+10+30+10+20+5 = 150. That sum is the unit row,
		// the upper sockets, one TransportHeight band per bus, and the lower sockets above the
		// lower units.
		lowerFURow = (FUpad + maxUpperFU +  + Spad + maxUpperSocket + FUpad + TransportHeight*upperStoData.size() + FUpad + maxLowerSocket + Spad);
		// set all upper FUs to same max height and all lower FUs to same max height
		FUs = FUtoData.elements();
		while (FUs.hasMoreElements()) {
			_FU_DATA element = (_FU_DATA) FUs.nextElement();
			if (element.up_seq != -1) {
				element.up_height = maxUpperFU;
			}
			if (element.low_seq != -1) {
				element.low_height = maxLowerFU;
				// Only lower units need a y here; upper units already sit at FUpad from
				// _BBlayoutFU.
				element.low_y = lowerFURow;
			}
		}
		
		_BBwidth = maxFUX + FUpad;
		// Continuing the example with maxLowerFU 40, the height is 150+40+10 = 200.
		_BBheight = lowerFURow + maxLowerFU + FUpad;
	}
	
	/**
	 * Draws one group per upper socket: a gray bus across the machine, a vertical drop from the
	 * socket's bottom edge at one third of its width, and a hollow circle where the drop meets the
	 * bus.
	 */
	private Element _buildOutputSockets(Document doc) {
		int Spad = getSocketPadding();
		int FUpad = getFUPadding();
		int Tpad = getTransportHeight();
		
		int busX = Spad;
		// The path uses the relative h command, so the bus runs from Spad to exactly maxFUX.
		int busWidth = maxFUX - Spad;

		Element busGroups = doc.createElementNS("http://www.w3.org/2000/svg", "g");
		Enumeration outputSockets = this.upperStoData.elements();
		while(outputSockets.hasMoreElements()) {
			_S_DATA outputSocket = (_S_DATA)outputSockets.nextElement();
			// Buses are stacked one Tpad apart by global_seq. With the example numbers, global_seq
			// 2 gives busY = 10+40+5+20+10+20 = 105.
			int busY = (FUpad + maxUpperFU +  + Spad + maxUpperSocket + FUpad 
					+ (outputSocket.global_seq)*Tpad);

			Element group = doc.createElementNS("http://www.w3.org/2000/svg", "g");
			
			Element bus = doc.createElementNS("http://www.w3.org/2000/svg", "path");
			bus.setAttributeNS(null, "d", "M "+busX+" "+busY+" "+"h "+busWidth);
			bus.setAttributeNS(null, "stroke", "gray");
			bus.setAttributeNS(null, "fill", "none");
			bus.setAttributeNS(null, "stroke-width", "1");
			group.appendChild(bus);
			
			int socketX = outputSocket.x + (outputSocket.width/3);
			int socketY = outputSocket.y + outputSocket.height;
			Element drivePath = doc.createElementNS("http://www.w3.org/2000/svg", "path");
			drivePath.setAttributeNS(null, "d", "M "+socketX+" "+socketY+" "+"L "+socketX+" "+busY);
			drivePath.setAttributeNS(null, "stroke", "black");
			drivePath.setAttributeNS(null, "fill", "none");
			drivePath.setAttributeNS(null, "stroke-width", "1");
			group.appendChild(drivePath);
			
			Element driver = doc.createElementNS("http://www.w3.org/2000/svg", "circle");
			driver.setAttributeNS(null, "cx", String.valueOf(socketX));
			driver.setAttributeNS(null, "cy", String.valueOf(busY));
			driver.setAttributeNS(null, "r", "3");
			driver.setAttributeNS(null, "stroke", "black");
			driver.setAttributeNS(null, "fill", "none");
			driver.setAttributeNS(null, "stroke-width", "1");
			group.appendChild(driver);
			
			busGroups.appendChild(group);
			// Saved for _delegateBuildTransport, which must therefore run after this method.
			outputSocket.busY = busY;
		}
		return busGroups;
	}
	
	/**
	 * Creates one group per transport. For each sink it draws a vertical wire up to the highest
	 * bus among the transport's sources, then a filled dot and a thick segment along each source
	 * bus back to that source's drop point.
	 */
	private void _delegateBuildTransport(Document doc) {
		Element outputBuses = _buildOutputSockets(doc);
		Enumeration enumeration = TtoData.elements();
		while (enumeration.hasMoreElements()) {
			_T_DATA element = (_T_DATA) enumeration.nextElement();
			
			element.dom = doc.createElementNS("http://www.w3.org/2000/svg", "g");
			
			// Only the transport enumerated last carries the shared bus group. With no transports,
			// the bus group is built but not attached to anything.
			if (enumeration.hasMoreElements() == false) {
				// the last transport also carries the output buses of all upper FUs
				element.dom.appendChild(outputBuses);
			}
			
			// draw all data bumps onto bottom of other FUs
			int minSourceY = lowerFURow;
			ISocketInstance sources[] = element.t.getSources();
			int sourceCoords[][] = new int[sources.length][2];
			for(int i=0; i<sources.length; i++) {
				// Always found, because _loadMaps put every transport source in upperStoData and
				// every sink in lowerStoData.
				_S_DATA sdata = (_S_DATA)upperStoData.get(sources[i]);
				minSourceY = Math.min(minSourceY, sdata.busY);
				sourceCoords[i][0] = sdata.x + sdata.width/3;
				sourceCoords[i][1] = sdata.busY;
			}
			ISocketInstance sinks[] = element.t.getSinks();
			for(int i=0; i<sinks.length; i++) {
				_S_DATA sdata = (_S_DATA)lowerStoData.get(sinks[i]);
				// Sinks attach at two thirds of their width, while source drops use one third.
				int sinkX = sdata.x + 2*sdata.width/3;
				int sinkY = sdata.y;

				// draw and connect the socket "wire"
				Element drivePath = doc.createElementNS("http://www.w3.org/2000/svg", "path");
				drivePath.setAttributeNS(null, "d", "M "+sinkX+" "+sinkY+" "+"L "+sinkX+" "+minSourceY);
				drivePath.setAttributeNS(null, "stroke", "black");
				drivePath.setAttributeNS(null, "fill", "none");
				drivePath.setAttributeNS(null, "stroke-width", "1");
				element.dom.appendChild(drivePath);

				// connect all required busses
				for(int bus=0; bus<sourceCoords.length; bus++) {
					// draw the connection point
					Element driver = doc.createElementNS("http://www.w3.org/2000/svg", "circle");
					driver.setAttributeNS(null, "cx", String.valueOf(sinkX));
					driver.setAttributeNS(null, "cy", String.valueOf(sourceCoords[bus][1]));
					driver.setAttributeNS(null, "r", "3");
					driver.setAttributeNS(null, "stroke", "black");
					driver.setAttributeNS(null, "fill", "black");
					driver.setAttributeNS(null, "stroke-width", "1");
					element.dom.appendChild(driver);
					
					// draw the bus;
					Element usedBus = doc.createElementNS("http://www.w3.org/2000/svg", "path");
					usedBus.setAttributeNS(null, "d", "M "+sinkX+" "+sourceCoords[bus][1]+" "+"L "+sourceCoords[bus][0]+" "+sourceCoords[bus][1]);
					usedBus.setAttributeNS(null, "stroke", "black");
					usedBus.setAttributeNS(null, "fill", "none");
					usedBus.setAttributeNS(null, "stroke-width", "2	");
					element.dom.appendChild(usedBus);
				}
			}
		}
	}

	/**
	 * Gives each socket a per-unit sequence number and each unit its row widths. It then orders
	 * the units with SequenceFU, assigns x positions and row sequence numbers, and numbers the
	 * upper and lower sockets globally in that order.
	 */
	private void _BBlayoutFU(Document doc) {
		int FUpad = getFUPadding();
		int Spad = getSocketPadding();
		
		Enumeration upperSockets = upperStoData.elements();
		while (upperSockets.hasMoreElements()) {
			_S_DATA sdata = (_S_DATA)upperSockets.nextElement();
			_FU_DATA fdata = (_FU_DATA)FUtoData.get(sdata.s.getFU());
			// The post-increment means seq equals the current Vector size, so add(seq, ...)
			// appends in Hashtable enumeration order.
			sdata.seq = fdata.up_numOut++;
			fdata.up_outWidth += sdata.min_width;
			fdata.upper_sockets.add(sdata.seq, sdata);
		}
		Enumeration lowerSockets = lowerStoData.elements();
		while (lowerSockets.hasMoreElements()) {
			_S_DATA sdata = (_S_DATA)lowerSockets.nextElement();
			_FU_DATA fdata = (_FU_DATA)FUtoData.get(sdata.s.getFU());
			sdata.seq = fdata.low_numIn++;
			fdata.low_inWidth += sdata.min_width;
			fdata.lower_sockets.add(sdata.seq, sdata);
		}

		//cleanup sockets, calculate FU widths
		Enumeration fus = FUtoData.elements();
		while(fus.hasMoreElements()) {
			_FU_DATA fdata = (_FU_DATA)fus.nextElement();

			if (fdata.up_numOut != 0) {
				// Allocate at least the minimum width for FU and the total width of all sockets.
				fdata.up_width = Math.max(fdata.min_width, fdata.up_outWidth + ((fdata.up_numOut - 1) * Spad));
				fdata.up_height = fdata.min_height;
			} else {
				fdata.up_width = 0;
				fdata.up_height = 0;
			}
			
			if (fdata.low_numIn != 0) {
				fdata.low_width = Math.max(fdata.min_width, fdata.low_inWidth + ((fdata.low_numIn - 1) * Spad));
				fdata.low_height = fdata.min_height;
			} else {
				fdata.low_width = 0;
				fdata.low_height = 0;
			}
		}
		
		// SequenceFU orders the units, using a width callback that reports each unit's wider row.
		SequenceFU FUsequencer = new SequenceFU();
		IFUInstance[] sequenced = FUsequencer.sequenceFUs(
				new SequenceFU.IFUWidth() {
					public int getFUWidth(IFUInstance fu) {
						_FU_DATA fuData = (_FU_DATA)FUtoData.get(fu);
						return Math.max(fuData.up_width, fuData.low_width);
					}},
				_m.getFUs(), _m);

		// Both rows advance their cursors by the same amount after each unit. A unit drawn in both
		// rows therefore sits in one column with equal widths, and the next unit starts
		// FUwidth+FUpad further right (10, then 90 after a 70-wide unit).
		int upper_x = FUpad;
		int lower_x = FUpad;
		int upper_seq = 0;
		int lower_seq = 0;
		int upperSocketSeq = 0;
		int lowerSocketSeq = 0;
		 for(int seqNo=0; seqNo<sequenced.length; seqNo++) {
			IFUInstance fu = sequenced[seqNo];
			_FU_DATA fdata = (_FU_DATA)FUtoData.get(fu);
			
			if (fdata.up_width != 0) {
				fdata.up_width = Math.max(fdata.up_width, fdata.low_width);
				fdata.up_seq = upper_seq++;
				fdata.up_y = FUpad;
				fdata.up_x = upper_x;
			}
			if (fdata.low_width != 0) {
				fdata.low_width = Math.max(fdata.up_width, fdata.low_width);
				fdata.low_seq = lower_seq++;
				fdata.low_x = lower_x;
			}
			// A unit with no sockets in either row takes no horizontal space.
			if (fdata.low_width != 0 || fdata.up_width != 0) {
				int FUwidth = Math.max(fdata.up_width, fdata.low_width);
				
				lower_x += FUwidth + FUpad;
				upper_x += FUwidth + FUpad;
			}
			
			// calculate the global socket sequences
			ISocketInstance sockets[] = fu.getSockets();
			int numUpper = 0;
			int numLower = 0;
			for(int s=0; s<sockets.length; s++) {
				ISocketInstance socket = sockets[s];
				_S_DATA upSdata = (_S_DATA)upperStoData.get(socket);
				if ( upSdata != null ) {
					// Adds the count of upper sockets seen in earlier units to the per-unit seq.
					// If the first unit has two upper sockets (0 and 1), the next unit's first
					// upper socket gets 2, and that number picks its bus row.
					upSdata.global_seq = upperSocketSeq + upSdata.seq;
					numUpper++;
				}
				
				_S_DATA lowerSdata = (_S_DATA)lowerStoData.get(socket);
				if (lowerSdata != null) {
					lowerSdata.global_seq = lowerSocketSeq + lowerSdata.seq;
					numLower++;
				}
			}
			upperSocketSeq += numUpper;
			lowerSocketSeq += numLower;
		}
	}
	
	/**
	 * Places each unit's sockets left to right from the unit's left edge, with Spad between them.
	 * Upper sockets sit Spad below the upper box and lower sockets end Spad above the lower box.
	 * This needs the heights and low_y from _uniformifyHeights.
	 */
	private void _layoutSockets(Document doc) {
		int Spad = getSocketPadding();
		
		Enumeration fus = FUtoData.elements();
		while (fus.hasMoreElements()) {
			_FU_DATA fdata = (_FU_DATA)fus.nextElement();
			
			// layout output socket
			int x_offset = 0;
			for (Iterator i = fdata.upper_sockets.iterator(); i.hasNext();) {
				_S_DATA sdata = (_S_DATA)i.next();
				sdata.x = fdata.up_x + x_offset;
				sdata.y = fdata.up_y + fdata.up_height + Spad; 
				sdata.width = sdata.min_width;
				// Example: a unit at x 10 with 20-wide sockets puts them at 10, 35 and 60.
				x_offset += sdata.width + Spad;
			}
			
			// layout input socket
			x_offset = 0;
			for (Iterator i = fdata.lower_sockets.iterator(); i.hasNext();) {
				_S_DATA sdata = (_S_DATA)i.next();
				sdata.width = sdata.min_width;
				sdata.x = fdata.low_x + x_offset;
				sdata.y = fdata.low_y - (sdata.height + Spad);
				x_offset += sdata.width + Spad;
			}
		}
	}
	
	/**
	 * Creates fresh maps, then adds a record for every unit, every transport, every distinct
	 * source socket (upper) and every distinct sink socket (lower). A socket shared by several
	 * transports keeps one record and so gets one bus.
	 */
	private void _loadMaps(Document doc) {
		FUtoData = new Hashtable();
		upperStoData = new Hashtable();
		lowerStoData = new Hashtable();
		TtoData = new Hashtable();
		
		IFUInstance[] FUs = _m.getFUs();
		for (int i=0; i<FUs.length; i++){
			_FU_DATA data = new _FU_DATA(FUs[i], doc);
			FUtoData.put(FUs[i], data);
		}

		ITransport[] transports = _m.getTransports();
		for (int i=0; i<transports.length; i++){
			_T_DATA data = new _T_DATA(transports[i]);
			TtoData.put(data.t, data);
			
			ISocketInstance[] sources = transports[i].getSources();
			for (int j=0; j<sources.length; j++){
				ISocketInstance socket = sources[j];
				if (upperStoData.get(socket) == null) {
					_S_DATA data1 = new _S_DATA(socket, doc, true);
					upperStoData.put(socket, data1);
				}
			}

			ISocketInstance[] sinks = transports[i].getSinks();
			for (int j=0; j<sinks.length; j++){
				ISocketInstance socket = sinks[j];
				if (lowerStoData.get(socket) == null) {
					_S_DATA data1 = new _S_DATA(socket, doc, false);
					lowerStoData.put(socket, data1);
				}
			}
		}
		
		// Adds the pc socket of each sub-program's PC unit to the upper socket map, and adds the
		// unit itself if getFUs did not already include it.
		String[] programs = _m.getSubPrograms();
		for(int i=0; i<programs.length; i++) {
			String subProgramName = programs[i];
			IFUInstance pc = _m.getPC(subProgramName);
			if (pc != null) {
				ISocketInstance pcValue = pc.getSocket("pc");
				if (FUtoData.containsKey(pc) == false) {
					FUtoData.put(pc, new _FU_DATA(pc, doc));
				}
				
				if (upperStoData.containsKey(pcValue) == false) {
					upperStoData.put(pcValue, new _S_DATA(pcValue, doc, false));
				}
			}
		}
	}
}
