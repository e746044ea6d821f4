/*
 * Registers CusP sockets with the catalog through one shared instance returned by getCard. That
 * instance is both the catalog entry describing the component and the connection kit itself. It
 * owns two socket element classes, one building start (output) points and one building end (input)
 * points, and hands out the matching one on request.
 */
package com.torrazo.etc.cusp.socket;

import com.torrazo.entityinterfaces.IConnectionKit;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IMutableConnectionPoint;
import com.torrazo.etc.cusp.entity.CuspVersion;
import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.IVersion;

import java.io.File;
import java.util.Collection;
import java.util.Collections;

public class SocketConnectionKit
	implements ICatalogCard, IConnectionKit
{
	/**
	 * Built eagerly, so every caller of getCard shares this one object and therefore the same two
	 * element classes below.
	 */
	private static SocketConnectionKit kit = new SocketConnectionKit();
	private IElementClass<IMutableConnectionPoint> startElementClass = new SocketElementClass(true);
	private IElementClass<IMutableConnectionPoint> endElementClass = new SocketElementClass(false);
	
	public static SocketConnectionKit getCard()
	{
		return kit;
	}
	
	@Override
   public IElementClass<IMutableConnectionPoint> getConnectionPoint(
			boolean isStartPoint)
	{
		// true yields the start element class, whose points require the data port to be an output;
		// false yields the end class.
		return isStartPoint ? startElementClass : endElementClass;
	}

   public boolean hasExtension(Class clazz)
	{
		return false;
	}

   public <T> T getExtension(Class<T> clazz)
	{
		return null;
	}

	@Override
   public Class<?> getType()
	{
		return IConnectionKit.class;
	}

	@Override
   public Class<?> getSubtype()
	{
		return null;
	}

	@Override
   public String getName()
	{
		return SocketElementClass.NAME;
	}

	@Override
   public IVersion getVersion()
	{
		return CuspVersion.currentVersion();
	}

	@Override
   public String getDisplayName()
	{
		return SocketElementClass.NAME;
	}

	@Override
   public String getDescription()
	{
		return "Connection kit for CusP sockets";
	}

	@Override
   public Collection<String> getCategories()
	{
		return Collections.emptyList();
	}

	@Override
   public Collection<File> getSourceFiles()
	{
		return Collections.emptyList();
	}

	@Override
   public String getTag(ECatalogCardTag key)
	{
		// Only the internal-component tag is answered, with the text "true"; every other tag
		// yields null.
		switch (key) {
		case INTERNAL_COMPONENT:
			return "true";
		default:
			return null;
		}
	}

	@Override
   public <T> T getObject(Class<T> clazz)
	{
		// Compares class objects by identity, so only a request for exactly IConnectionKit returns
		// this kit; ICatalogCard or any other type gives null.
		if (clazz == IConnectionKit.class)
			return clazz.cast(this);
		else
			return null;
	}

}
