/*
 * Publishes the catalog card of the module built by the previous flow as this flow's result. Only
 * a module with a mutable system extension supplies a card. If none is found, a warning naming the
 * Simulink file from the resource holder is logged and the result stays null.
 */
package com.torrazo.dspbuilder.app.flow;

import com.torrazo.dspbuilder.errormessages.MdlFactoryErrorMessages;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.etc.genericentity.Mutable.IMutableModuleSystem;
import com.torrazo.librarianinterfaces.ICatalogCard;

import java.io.File;

class ElementClassPublishingFlow extends AbstractFlow<IModule, ICatalogCard>
{
	private ICatalogCard card;

	public ElementClassPublishingFlow()
	{
		
	}

	@Override
	public void runFlow()
	{
		IModule graph = getPreviousFlowResult();

		if(graph.hasExtension(IMutableModuleSystem.class))
		{
			card = graph.getElementClass();
		}

		if(card==null)
		{
			File simulinkFile = getResourceHolder().getMdlFile();
			IMessage m = MdlFactoryErrorMessages.warningNoCatalogCards(simulinkFile);
			getLogger().receiveMessage(m);
		}
	}

	@Override
	public ICatalogCard getFlowResult()
	{
		return card;
	}
	
	

}
