/*
 * STAND-IN for the host's librarian (the entity catalog of the Quartus installation). It finds the
 * catalog plug-ins that the program registers in META-INF/services files, lets the providers add
 * their built-in cards, hands files to the factories and answers catalog queries from what it
 * holds. It does not scan an installation tree or keep a catalog cache.
 */
package com.torrazo.librarianinterfaces;

import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ServiceLoader;
import java.util.Set;

/**
 * A librarian holding the cards of the registered providers and of the files analysed into it.
 */
class StandInLibrarian implements ILibrarian
{
    private final List<ICatalogCardFactory> factories = new ArrayList<ICatalogCardFactory>();
    /** Every card held, in the order it came. */
    private final Set<ICatalogCard> catalog = new LinkedHashSet<ICatalogCard>();
    private final List<ICatalogListener> listeners = new ArrayList<ICatalogListener>();
    private Collection<File> searchPath = Collections.emptyList();

    /**
     * Loads the registered plug-ins and lets each provider add its cards.
     */
    public void startCataloging(IMessageLogger logger)
    {
        factories.clear();
        catalog.clear();
        ClassLoader loader = StandInLibrarian.class.getClassLoader();
        for (ICatalogCardFactory factory : ServiceLoader.load(ICatalogCardFactory.class, loader)) {
            factory.setLibrarian(this);
            factories.add(factory);
        }
        for (ICatalogCardProvider provider : ServiceLoader.load(ICatalogCardProvider.class, loader)) {
            provider.setLibrarian(this);
            provider.initialise(new ICatalogCardProvider.Adder() {
                public void add(ICatalogCard card, String cookie)
                {
                    if (card != null) {
                        catalog.add(card);
                    }
                }
            });
        }
    }

    public ICatalogCard findCatalogCard(Class<?> type, Class<?> subtype, String name, IVersion version, IMessageLogger link)
    {
        ICatalogCard best = null;
        for (ICatalogCard card : catalog) {
            if (card.getType() != type || (subtype != null && card.getSubtype() != subtype)
                || name == null || !name.equals(card.getName())) {
                continue;
            }
            // A card of the version asked for wins; otherwise the newest one is taken.
            if (version != null && sameVersion(card.getVersion(), version)) {
                return card;
            }
            if (best == null || compare(card.getVersion(), best.getVersion()) > 0) {
                best = card;
            }
        }
        return best;
    }

    private static boolean sameVersion(IVersion a, IVersion b)
    {
        return a != null && compare(a, b) == 0;
    }

    private static int compare(IVersion a, IVersion b)
    {
        int[] x = a != null && a.getNumbers() != null ? a.getNumbers() : new int[0];
        int[] y = b != null && b.getNumbers() != null ? b.getNumbers() : new int[0];
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? x[i] : 0) - (i < y.length ? y[i] : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    public Collection<ICatalogCard> getCatalog(Class<?> type)
    {
        List<ICatalogCard> cards = new ArrayList<ICatalogCard>();
        for (ICatalogCard card : catalog) {
            if (card.getType() == type) {
                cards.add(card);
            }
        }
        return cards;
    }

    /**
     * Hands the file to every factory. A factory that returns no card does not take the file, and
     * its messages are dropped; the messages of the others reach link, now and later (a card may
     * report while it makes its object). When some factory finds real cards, the null cards of the
     * others are left out.
     */
    public Collection<ICatalogCard> analyse(File file, boolean addToLibrary, IMessageLogger link)
    {
        List<ICatalogCard> real = new ArrayList<ICatalogCard>();
        List<ICatalogCard> none = new ArrayList<ICatalogCard>();
        for (ICatalogCardFactory factory : factories) {
            HeldMessages messages = new HeldMessages();
            Collection<ICatalogCard> cards = factory.analyseFile(file, messages);
            if (cards == null || cards.isEmpty()) {
                continue;
            }
            for (ICatalogCard card : cards) {
                (card.getType() == INullCatalogEntry.class ? none : real).add(card);
            }
            messages.passOn(link);
        }
        if (real.isEmpty()) {
            return none;
        }
        if (addToLibrary) {
            for (ICatalogCard card : real) {
                catalog.add(card);
            }
        }
        return real;
    }

    /** Holds a factory's messages until it is known whether the factory took the file. */
    private static class HeldMessages implements IMessageLogger
    {
        private final List<IMessage> held = new ArrayList<IMessage>();
        private IMessageLogger target;
        private boolean passed;

        public void receiveMessage(IMessage message)
        {
            if (passed) {
                if (target != null) {
                    target.receiveMessage(message);
                }
            } else {
                held.add(message);
            }
        }

        void passOn(IMessageLogger link)
        {
            target = link;
            passed = true;
            for (IMessage message : held) {
                receiveMessage(message);
            }
            held.clear();
        }
    }

    public void setProjectSearchPath(Collection<File> path)
    {
        searchPath = path == null ? Collections.<File>emptyList() : new ArrayList<File>(path);
    }

    public Collection<File> getProjectSearchPath()
    {
        return searchPath;
    }

    public void addCatalogListener(ICatalogListener listener)
    {
        listeners.add(listener);
    }

    public void removeCatalogListener(ICatalogListener listener)
    {
        listeners.remove(listener);
    }

    public <T> T getExtension(Class<T> clazz)
    {
        return null;
    }

    public boolean hasExtension(Class clazz)
    {
        return false;
    }
}
