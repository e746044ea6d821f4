package com.torrazo.librarianinterfaces;

/**
 * Plug-in that registers a fixed set of built-in cards with the librarian and can rebuild a card
 * from the string cookie it was registered under.
 */
public interface ICatalogCardProvider {

    /**
     * Callback handed to initialise().
     */
    interface Adder {

        /** Register card; cookie identifies it for recreate(). */
        void add(ICatalogCard card, String cookie);
    }

    /** Set the librarian used when building cards. */
    void setLibrarian(ILibrarian librarian);

    /** Register every built-in card via adder.add(card, cookie). */
    void initialise(Adder adder);

    /** Rebuild the card registered under cookie (null if impossible). */
    ICatalogCard recreate(ICatalogCard card, String cookie);
}
