/*
 * Registers a named connection kit as a catalog card that pairs an element class for start points
 * with one for end points.
 */
package com.torrazo.etc.genericentity.connectionkit;

import com.torrazo.entityinterfaces.IConnectionKit;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IMutableConnectionPoint;
import com.torrazo.etc.genericentity.CatalogCardImpl;
import com.torrazo.etc.version.Version;

public class AbstractConnectionKit extends CatalogCardImpl implements IConnectionKit {

	private IElementClass<IMutableConnectionPoint> start;
	private IElementClass<IMutableConnectionPoint> end;

	public AbstractConnectionKit(String type,
			IElementClass<IMutableConnectionPoint> start,
			IElementClass<IMutableConnectionPoint> end) {
		this.start = start;
		this.end = end;

		// The type string serves as both name and display name. The card's object is the kit
		// itself, stamped with the current version.
		setName(type);
		setDisplayName(type);
		setType(IConnectionKit.class);
		setObject(this);
		setVersion(Version.getCurrentVersion());

	}

	public IElementClass<IMutableConnectionPoint> getConnectionPoint(boolean isStart) {
		// true selects the start class and false the end class; either may be null if null was
		// passed in.
		return isStart? start : end;
	}


}
