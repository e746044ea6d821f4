/*
 * Looks up the wire and complex connection kits through a librarian built with null arguments,
 * makes a start point and an end point from each kit, and checks the pairing rules. A start
 * connects to an end of its own type but not to itself. A start from the previous kit refuses the
 * current kit's end.
 */
package com.torrazo.etc.genericentity.connectionkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.torrazo.entityinterfaces.IConnectionKit;
import com.torrazo.entityinterfaces.IMutableConnectionPoint;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.librarianinterfaces.LibrarianFactory;

import org.junit.Test;

/**
 * The connection kit job: the librarian finds the "wire" and "complex" kits of ConnectionKitProvider,
 * and each kit makes start and end points of its type that connect only to each other.
 */
public class ConnectionKitProviderTest
{
    @Test
    public void librarianFindsKitsThatMakeConnectablePoints() throws Exception
    {
        ILibrarian librarian = LibrarianFactory.getLibrarian(null, null, null);
        // Holds the start point from the previous pass, so the cross-type check runs only on the
        // second type.
        IMutableConnectionPoint otherStart = null;
        for (String type : new String[] { "wire", "complex" }) {
            ICatalogCard card = librarian.findCatalogCard(IConnectionKit.class, null, type, null, null);
            assertNotNull(type, card);
            IConnectionKit kit = card.getObject(IConnectionKit.class);
            // true asks the kit for its start point, false for its end point.
            IMutableConnectionPoint start = kit.getConnectionPoint(true).newInstance();
            IMutableConnectionPoint end = kit.getConnectionPoint(false).newInstance();
            assertEquals(type, start.getType());
            assertTrue(start.isStart());
            assertFalse(end.isStart());
            assertTrue(start.isConnectable(end));
            assertFalse(start.isConnectable(start));
            if (otherStart != null) {
                assertFalse(otherStart.isConnectable(end));
            }
            otherStart = start;
        }
    }
}
