/*
 * Turns a model file into catalog cards for the librarian. It rejects files that are not model
 * files or that lack the companion XML, and otherwise returns a system card plus a facade card
 * wrapping it. The librarian given to setLibrarian is passed into each card, and stays null if
 * never set. Failures are reported through the logger and give an empty list instead of an
 * exception.
 */
package com.torrazo.dspbuilder.app.factory;

import com.torrazo.dspbuilder.errormessages.MdlFactoryErrorMessages;
import com.torrazo.dspbuilder.util.MdlXml;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ICatalogCardFactory;
import com.torrazo.librarianinterfaces.ILibrarian;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class DSPBuilderFactory implements ICatalogCardFactory {

	private ILibrarian librarian;

	@Override
	public void setLibrarian(ILibrarian ep) {
		if (ep == null)
			throw new NullPointerException("Null element provider passed.");
		librarian = ep;
	}

	@Override
	public Collection<ICatalogCard> analyseFile(File file,
			IMessageLogger link) {
		Collection<ICatalogCard> cards = null;
		try {
			if (!MdlXml.isMdlFile(file)) {
				IMessage m = MdlFactoryErrorMessages
						.errorExpectedMdlFile(file);
				link.receiveMessage(m);
				return Collections.emptyList();
			}

			File simulinkXML = MdlXml.getXmlFile(file);
			if (!simulinkXML.exists()) {
				IMessage m = MdlFactoryErrorMessages
						.missingMdlXml(file);
				link.receiveMessage(m);
				return Collections.emptyList();

			}

			// Create card and an interface facade card
			// (though the facade card may turn out to be invalid, later)
			ICatalogCard stubCard = new DSPBuilderCatalogCard(
					MdlXml.getSystemName(file), file, librarian, link);
			ICatalogCard facadeCard = new DSPBuilderFacadeCard(stubCard,
					link);
			// The system card comes first and its facade second. Neither card runs the compiler
			// flow here, so a broken model shows up only when their objects are requested.
			cards = new ArrayList<ICatalogCard>();
			cards.add(stubCard);
			cards.add(facadeCard);
		} catch (Exception e) {
			IMessage m = MdlFactoryErrorMessages.errorExceptionThrown(e);
			if (link != null)
				link.receiveMessage(m);
			e.printStackTrace();
			// The empty list from Collections.emptyList is immutable, so callers cannot add to the
			// result on failure paths.
			cards = Collections.emptyList();
		}
		return cards;

	}

}
