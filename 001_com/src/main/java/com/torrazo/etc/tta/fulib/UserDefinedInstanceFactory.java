/*
 * Collects a user-defined unit's generics, sockets and exports through the add methods and
 * registers itself with the shared FUFactory, whose newFU later builds a UserDefinedInstance from
 * these lists. If the name is already known, register does not replace the existing unit. A
 * previous user definition only draws a warning. Any other unit is built once and compared with
 * the declared sockets, and each difference in name, direction, width, generic or trigger is
 * logged as a warning.
 */
package com.torrazo.etc.tta.fulib;

import com.torrazo.etc.tta.FUFactory;
import com.torrazo.etc.tta.IFUInstanceFactory;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.ISocketInstance;

import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * {@link IFUInstance}Factory to create a FU from user-defined meta-data. The
 * sockets and generics will be created and the generic names in socket
 * widths will get matched to the generic names. In addition, exports can be
 * declared which are exported as signals of the FU instance.
 * 
 */
public class UserDefinedInstanceFactory implements IFUInstanceFactory {

	/**
	 * Package-private so UserDefinedInstance can read these lists directly, both while it is built
	 * and later during VHDL generation.
	 */
	String name;

	Vector<String> generics;

	Vector<Socket> sockets;

	Vector<Export> exports;

	private Logger log;

	/**
	 * Starts true in the constructor; while true, the VHDL adapter takes its clock and reset names
	 * from its parent.
	 */
	public boolean hasClock;

	public UserDefinedInstanceFactory(String name) {
		this.name = name;
		generics = new Vector<String>();
		sockets = new Vector<Socket>();
		exports = new Vector<Export>();
		log = Logger.getLogger("com.torrazo.etc.tta");
		hasClock = true;
	}

	public void addGeneric(String name) {
		generics.add(name);
	}

	public void addSocket(String name, boolean isInput, String width,
			boolean isTriggered) {
		Socket sock = new Socket(name, isInput, width, isTriggered);
		sockets.add(sock);
	}

	public void addExport(String name, boolean isInput, String width, String condition) {
		Export export = new Export(name, isInput, width, condition);
		exports.add(export);
	}

	public void register() {
		// Make sure that we don't conflict with a previous register ...
		FUFactory fuFactory = FUFactory.getFactory();
		if (fuFactory.haveFu(name)) {
			// A throwaway instance is built only to inspect its class and sockets.
			IFUInstance fu = fuFactory.newFu(name);
			if (fu instanceof UserDefinedInstance) {
				log.warning("Multiple definitions of FU " + name);
				return;
			}
			// check names, directions, widths and triggers
			ISocketInstance[] existing = fu.getSockets();
			for (Iterator<Socket> i = sockets.iterator(); i.hasNext();) {
				Socket sock = i.next();
				ISocketInstance exist = null;
				// Searches the existing sockets by name and stops at the first match. A declared
				// socket with no match is warned about, and its other checks are skipped.
				for (int j = 0; j < existing.length&&exist==null; j++) {
					if (existing[j].getName().equals(sock.name)) {
						exist = existing[j];
					}
				}
				if (exist==null) {
					log.warning("Definition of FU "+name+" does not match internal FU: no socket called "+sock.name);
					continue;
				}
				if (sock.isInput!=exist.isInput()) {
					log.warning("Definition of FU "+name+" socket "+sock.name+" does not match internal FU: wrong direction");
				}
				boolean fixedWidth = sock.isFixedWidth(); 
				if (fixedWidth) {
					// A fixed width must equal the existing socket's width exactly, e.g. "16"
					// against a width of 16.
					if (Integer.parseInt(sock.width)!=exist.getWidth()) {
						log.warning("Definition of FU "+name+" socket "+sock.name+" does not match internal FU: wrong width");
					}
				} else {
					if (!exist.getUseThinVector()) {
						// Only the unit named alt_wiring is excused from the thin-vector check.
						if (!name.equals("alt_wiring")) {
							log.warning("Definition of FU "+name+" socket "+sock.name+" does not match internal FU: parameterised width is not thin vector");
						}
					}
					// Checked with contains on the generics gathered so far, so addGeneric must be
					// called before register for the generic to be found.
					if (!generics.contains(sock.width)) {
						log.warning("Definition of FU "+name+" socket "+sock.name+" uses a generic ("+sock.width+")which does not exist");
					}
				}
				// A socket counts as triggered when getTriggerBits returns non-null, and the
				// declared flag must agree with that.
				if (sock.isTriggered!=(exist.getTriggerBits()!=null))  {
					log.warning("Definition of FU "+name+" socket "+sock.name+" does not match internal FU: different triggers");
				}
			}
		} else {
			// The factory is registered only when the name is new; in every other branch the
			// existing unit stays registered.
			fuFactory.registerFU(name, this);
		}
	}

	public IFUInstance newFU() {
		return new UserDefinedInstance(this);
	}

	public String getName() {
		return name;
	}

	class Socket {
		String name;

		boolean isInput;

		String width;

		boolean isTriggered;

		Socket(String name, boolean isInput, String width, boolean isTriggered) {
			this.name = name;
			this.isInput = isInput;
			this.width = width;
			this.isTriggered = isTriggered;
		}

		/**
		 * True only when every character is a digit; the loop stops at the first non-digit, so
		 * "32" is fixed but "W" and "-1" are not.
		 */
		boolean isFixedWidth() {
			boolean fixedWidth = true;
			for (int j = 0; j < width.length() && fixedWidth; j++) {
				fixedWidth = Character.isDigit(width.charAt(j));
			}
			return fixedWidth;
		}
	}

	class Export {
		String name;

		boolean isInput;

		String width; // can be a width expression!

		String condition; // empty if none; generic whose value if zero means no export

		Export(String name, boolean isInput, String width, String condition) {
			this.name = name;
			this.isInput = isInput;
			this.width = width;
			this.condition = condition; 
		}

		/**
		 * Same rule as Socket.isFixedWidth; any non-digit makes the width be looked up as a
		 * parameter name.
		 */
		boolean isFixedWidth() {
			boolean fixedWidth = true;
			for (int j = 0; j < width.length() && fixedWidth; j++) {
				fixedWidth = Character.isDigit(width.charAt(j));
			}
			return fixedWidth;
		}
	}

}
