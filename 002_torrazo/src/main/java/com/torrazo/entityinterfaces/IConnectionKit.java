package com.torrazo.entityinterfaces;

import com.torrazo.librarianinterfaces.IExtensible;

/**
 * Catalog object for one interface type: the element classes that create its start and end
 * connection points.
 */
public interface IConnectionKit extends IExtensible {

    /** Element class for the start (true) or end (false) side. */
    IElementClass<IMutableConnectionPoint> getConnectionPoint(boolean isStart);
}
