package com.torrazo.etc.genericentity.ConnectionPoints;

import com.torrazo.entityinterfaces.IConnectionKit;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.genericentity.connectionkit.AbstractConnectionKit;
import com.torrazo.etc.genericentity.connectionkit.WireConnectionKit;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ILibrarian;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the connection kit of a bus type: the librarian's kit when one is given and knows the
 * type, else the built-in kit made over a toolbox ("wire", "clock").
 */
public class ToolboxManager {

	/**
	 * Built when the class loads, so the built-in kits exist before the first getToolbox call.
	 */
	private static final ToolboxManager INSTANCE = new ToolboxManager();

	/**
	 * Filled only in the constructor. Keys are matched case-sensitively, so "Wire" does not find
	 * the wire kit.
	 */
	private Map<String, IConnectionKit> kits = new HashMap<String, IConnectionKit>();

	private ToolboxManager() {
		kits.put("wire", new WireConnectionKit());
		IToolbox clock = new ClockToolBox();
		// One ClockToolBox serves both the start and end sides here, while the wire kit creates
		// one WireToolBox per side.
		kits.put("clock", new AbstractConnectionKit("clock", new GenericWireElementClass(clock, true), new GenericWireElementClass(clock, false)));
	}

	public static ToolboxManager getInstance() {
		return INSTANCE;
	}

	/**
	 * @param librarian asked first for a kit of the type (may be null).
	 * @param logger receives the librarian's messages (may be null).
	 * @param type the bus type, e.g. "wire".
	 * @return the kit, or null when neither the librarian nor the built-in kits know the type.
	 */
	public IConnectionKit getToolbox(ILibrarian librarian, IMessageLogger logger, String type) {
		// A librarian kit wins, so it can replace "wire" or "clock". A card without a kit object
		// falls through to the built-in kits. Only "wire" and "clock" are built in.
		ICatalogCard card = (librarian != null) ? librarian.findCatalogCard(IConnectionKit.class, null, type, null, logger) : null;
		IConnectionKit kit = (card != null) ? card.getObject(IConnectionKit.class) : null;
		return (kit != null) ? kit : kits.get(type);
	}

}
