/*
 * Registers two fixed connection-kit catalog cards under the cookies "wire" and "complex". Each
 * card is built once in the constructor, and that same instance is handed out by both initialise
 * and recreate.
 */
package com.torrazo.etc.genericentity.connectionkit;

import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ICatalogCardProvider;
import com.torrazo.librarianinterfaces.ILibrarian;

import java.util.HashMap;
import java.util.Map;

public class ConnectionKitProvider implements ICatalogCardProvider {

	Map<String, ICatalogCard> cards = new HashMap<String, ICatalogCard>();
	
	
	public ConnectionKitProvider() {
		super();
		cards.put("wire", new WireConnectionKit());
		cards.put("complex", new ComplexConnectionKit());
	}

	public void initialise(Adder adder) {
		for(String cookie : cards.keySet()) {
			adder.add(cards.get(cookie), cookie);
		}
	}
	
	/**
	 * The passed-in card is ignored and the answer comes only from the cookie, so an unknown
	 * cookie yields null.
	 */
	public ICatalogCard recreate(ICatalogCard card, String cookie) {
		return cards.get(cookie);
	}
	
	public void setLibrarian(ILibrarian librarian) {
		// Do nothing
	}
	
}
