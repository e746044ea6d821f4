package com.torrazo.etc.cusp.entity;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.tta.fulib.vhd.AllEntities;
import com.torrazo.etc.util.Triple;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ICatalogListener;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.librarianinterfaces.IVersion;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves catalog cards from a local cache first, then builds module cards for entities found by
 * AllEntities, then falls back to the wrapped librarian. Only findCatalogCard is meant to be used;
 * most other ILibrarian methods throw IllegalAccessError.
 */
public class CuspLibrarianProxy implements ILibrarian
   {
   private final ILibrarian librarian;
   /**
    * Keyed by (type, subtype, name) only. The version is ignored, so a cached card answers every
    * version request for that name.
    */
   private Map<CardKey, ICatalogCard> internalCards = new HashMap<CardKey, ICatalogCard>(64);

   /**
    * Create a proxy class that allows SystemC entities
    * to be forceibly added to the cards that
    * the librarian can provide.
    * @param librarian the librarian to forward unresolved queries to (may be null).
    */
   CuspLibrarianProxy(ILibrarian librarian)
    {
      this.librarian = librarian;
    }
   
   /**
    * Add a set of cards that will override any originating at
    * the librarian.
    * @param localCards the cards to store locally.
    */
   void addLocalCards( Collection<ICatalogCard> localCards)
    {
      // A later card with the same type, subtype and name replaces the earlier one. The cards
      // supplied last therefore win.
      for( ICatalogCard card: localCards)
         internalCards.put( new CardKey( card.getType(), card.getSubtype(), card.getName() ),
                            card);
    }
   
   /**
    * Return the find catalog card.
    * @param type the class of the library cards to return.
    * @param subtype the subclass of the card to return.
    * @param name the name of the card.
    * @param version the version of the card.
    * @param link the link to receive messages.
    * @return the card or null if it could not be found.
    */
   public ICatalogCard findCatalogCard(Class<?> type, Class<?> subtype, String name,
         IVersion version, IMessageLogger link)
      {
      // Pick up any locally stored cards.
      CardKey key = new CardKey( type, subtype, name);
      // Cached cards, whether added locally or built below, shadow the librarian entirely.
      ICatalogCard card = internalCards.get( key);
      if (card != null)
         return card;
      
      // Else check whether we can find the entity locally.
      if (type == IElementClass.class
            && subtype == IModule.class
            && AllEntities.getEntityLocation( name) != null)
        {
         // Extract information about the entity.
         card = CuspCardProvider.createCard( name, this);
         // Caching here means createCard runs at most once per key. The proxy is passed in, so the
         // new card resolves later queries through this cache too.
         internalCards.put( key, card);
         return card;
        }
      
      // Try finding a card from a proper librarian
      if (librarian != null)
         card = librarian.findCatalogCard( type, subtype, name, version, link);
      // Stays null if the librarian is null or also finds nothing.
      return card;
      }

   // TODO: Check carefully that getCatalog is OK to be this way.
   public Collection<ICatalogCard> getCatalog(Class<?> type)
      {
      // Enumeration is unsupported, so callers must look cards up by name through findCatalogCard.
      throw new IllegalAccessError();
      }

   // TODO: Check carefully that analyse is OK to use this way.
   public Collection<ICatalogCard> analyse(File file, boolean addToLibrary,
         IMessageLogger link)
      {
      throw new IllegalAccessError();
      }

   public void setProjectSearchPath(Collection<File> path)
      {
      throw new IllegalAccessError();
      }

   public Collection<File> getProjectSearchPath()
      {
      throw new IllegalAccessError();
      }

   public void addCatalogListener(ICatalogListener listener)
      {
      throw new IllegalAccessError();
      }

   public void removeCatalogListener(ICatalogListener listener)
      {
      throw new IllegalAccessError();
      }

   public void startCataloging(IMessageLogger logger)
      {
      throw new IllegalAccessError();
      }

   /**
    * Reports no extensions, so extension lookups through this proxy never reach the wrapped
    * librarian.
    */
   public <T> T getExtension(Class<T> clazz)
      { return null; }

   public boolean hasExtension(Class clazz)
      { return false; }
   
   /**
    * Relies on Triple for equality and hashing of the three parts, which makes it usable as a
    * HashMap key.
    */
   private static class CardKey extends Triple<Class<?>, Class<?>, String>
      {
      CardKey(Class<?> first, Class<?> second, String third)
         { super( first, second, third); }
     }

   }
