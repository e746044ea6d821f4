package com.torrazo.dspbuilder.librarian;

import com.torrazo.dspbuilder.common.DSPBLocationException;
import com.torrazo.entityinterfaces.IConnectionKit;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.librarianinterfaces.LibrarianFactory;

import java.io.File;
import java.util.Collection;
import java.util.Collections;

/**
 * provides access to a repository for Entities of differing
 * types
 *
 */
public class DSPBuilderLibrarian
{
	private DSPBuilderProjectInformation projectInfo;

	/**
	 * Lazy singleton without synchronisation; concurrent first calls may build separate
	 * librarians.
	 */
	private static DSPBuilderLibrarian dspbLibrarian = null;

	public static DSPBuilderLibrarian getLibrarian() throws DSPBLocationException
	{
		if(dspbLibrarian == null)
		{
			dspbLibrarian = new DSPBuilderLibrarian();
		}
		return dspbLibrarian;
	}

	public DSPBuilderLibrarian() throws DSPBLocationException
	{
		this(null);
	}

	public DSPBuilderLibrarian(File cacheDirectory) throws DSPBLocationException
	{
		// Throws DSPBLocationException when the librarian root directory cannot be found.
		projectInfo = DSPBuilderProjectInformation.createDSPBuilderProjectInfo();
		projectInfo.setCacheDirectory(cacheDirectory);
	}

	/** find an instance of an ICatlogCard on the search path - for instance a XML
	 * wrapped IEntity
	 */
	public ICatalogCard findCatalogCard(String name, IVersion version, IMessageLogger link)
	{
		ILibrarian lib = getIEntityLibrarian();
		// Looks up only cards whose object is an IElementClass of IModule.
		return lib.findCatalogCard(IElementClass.class , IModule.class, name, version, link);
	}


	/** return an instance of an IModule on the search path - for instance a XML
	 * wrapped
	 */
	public IModule findIModule(String name, IVersion version, IMessageLogger link)
	{
		// Answers null when no card is found or the card holds no element class; otherwise a fresh
		// module each call.
		ICatalogCard card = findCatalogCard(name, version, link);

		if(card != null)
		{
			IElementClass<IModule> eclass = card.getObject(IElementClass.class);

			if(eclass != null)
			{
				return eclass.newInstance();
			}
		}
		return null;
	}

	/**
	 * get a collection of all ElementClasses
	 * @return
	 */
	public Collection<ICatalogCard> getAllElements()
	{
		ILibrarian lib = getIEntityLibrarian();
		return lib.getCatalog(IElementClass.class);
	}

	/**
	 * add a path to the search path
	 * @param path
	 */
	public void addSearchPath(String path)
	{
		projectInfo.addSearchPath(path);
	}


	private ILibrarian  privateLibrarian = null;

	/**
	 * Created once on first use; if creation fails the stack trace is printed, null is returned,
	 * and creation is retried on the next call, so callers here dereference null.
	 */
	private ILibrarian getIEntityLibrarian()
	{
		 if(privateLibrarian == null)
		 {
			 try {
				// Built from projectInfo, so added search paths and the cache directory reach it.
				privateLibrarian = LibrarianFactory.getLibrarian(null, projectInfo, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		 }
		 return privateLibrarian;
	}

	/**
	 * @return get a catlog of objects of type IConnectionKit
	 */
	public Collection<ICatalogCard> getAllConnectionKits(){
		ILibrarian lib = getIEntityLibrarian();
		return  lib.getCatalog(IConnectionKit.class);
	}

	public IModule getModuleFromFile(File file, String cardName,IMessageLogger logger){

		return EntityUtil.getModuleFromFile(getIEntityLibrarian(),file, cardName, logger);

	}


	public Collection<ICatalogCard> analyse(File file, boolean addToLibrary, IMessageLogger logger)
	{
		Collection<ICatalogCard> cards = getIEntityLibrarian().analyse(file, addToLibrary, logger);
		if(cards == null)
		{
			// Callers always get a collection, never null.
			cards = Collections.<ICatalogCard>emptyList();
		}
		return cards;
	}
}
