/*
 * Exposes a second element class for the same system whose instances are interface facades. Name,
 * version, description and source files are taken from the base card at construction, and
 * "_Interface" is appended to the name. newInstance asks the base card for its element class,
 * which may trigger that card's compiler flow. It then uses the IInterfaceFacadeModuleElementClass
 * extension to create the facade module.
 */
package com.torrazo.dspbuilder.app.factory;

import com.torrazo.dspbuilder.errormessages.MdlFactoryErrorMessages;
import com.torrazo.dspbuilder.graph.system.IInterfaceFacadeModuleElementClass;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IGetFixedHdlName;
import com.torrazo.etc.genericentity.ElementClassImpl;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.ICatalogCard;

import java.io.File;

/**
 * Element class creating interface facades of the system described by a
 * DSPBuilder catalog card.
 */
public class DSPBuilderFacadeCard extends ElementClassImpl<IModule> {

	private static final String DSPBUILDER_SYSTEM_CATEGORY = "DSPBuilder Systems";
	private ICatalogCard baseCard;
	private IMessageLogger link;

	public DSPBuilderFacadeCard(ICatalogCard baseCard, IMessageLogger link) {
		this.baseCard = baseCard;
		this.link = link;
		setTag(ECatalogCardTag.AUTHORSHIP, "DSPBuilder Design");
		setVersion(baseCard.getVersion());
		setDescription(baseCard.getDescription());
		String entityName = baseCard.getName() + "_Interface";
		setDisplayName(entityName);
		setName(entityName);
		setType(IElementClass.class);
		setSubtype(IModule.class);
		addCategory(DSPBUILDER_SYSTEM_CATEGORY);
		// Source files are copied once here, from the base card's list as it is at construction.
		for (File source : baseCard.getSourceFiles())
			addSourceFile(source);
	}

	@Override
	public <T> T getObject(Class<T> clazz) {
		// The card is its own element class, so any compatible class yields this object.
		return clazz.cast(this);
	}

	@Override
	public IModule newInstance() {
		IElementClass<IModule> eclass = baseCard
				.getObject(IElementClass.class);
		IInterfaceFacadeModuleElementClass fclass = eclass != null ? eclass
				.getExtension(IInterfaceFacadeModuleElementClass.class)
				: null;
		IMutableModule result = fclass != null ? fclass.newFacade() : null;
		// A missing element class, a missing extension and a null facade all end in the same error
		// naming the base card.
		if (result == null) {
			IMessage m = MdlFactoryErrorMessages.errorCreatingFacade(baseCard
					.getName());
			link.receiveMessage(m);
			return null;
		}
		// The instance name and the fixed HDL name differ. For a base class "filt", the instance
		// is "my_filt" and the HDL name stays "filt". The facade's element class is this card, not
		// the base class.
		result.addExtension(IGetFixedHdlName.class, new IGetFixedHdlName() {
			@Override
			public String getFixedHdlName() {
				return eclass.getName();
			}
		});
		result.setName("my_" + eclass.getName());
		result.setElementClass(this);
		return result;
	}
}
