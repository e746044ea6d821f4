/*
 * Registers catalog cards with the Adder and rebuilds them later from a cookie. initialise first
 * adds one card for each CARD constant, keyed by its lower-cased name, then one card for each
 * AllEntities name starting with "alt_", keyed by that name. recreate reverses the keying: a
 * cookie that names a CARD constant is rebuilt through that constant, and any other cookie is
 * treated as an entity name and built from XML by createCard. The librarian given to every card is
 * whatever setLibrarian last stored, so it is null until that call.
 */
package com.torrazo.etc.cusp.entity;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.etc.cusp.functionunit.FUEntity;
import com.torrazo.etc.cusp.socket.SocketConnectionKit;
import com.torrazo.etc.genericentity.GenericBlockElementClass;
import com.torrazo.etc.genericentity.GenericBlockFactory;
import com.torrazo.etc.genericentity.Mutable.IMutableElementClass;
import com.torrazo.etc.genericentity.primitiveconnection.PrimitiveConnectionElementClass;
import com.torrazo.etc.genericentity.xml.EntityXMLParser;
import com.torrazo.etc.tta.fulib.vhd.AllEntities;
import com.torrazo.etc.version.Version;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ICatalogCardProvider;
import com.torrazo.librarianinterfaces.ILibrarian;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Create an entity provider that adds
 * a card for each entity that is found
 */
public class CuspCardProvider implements ICatalogCardProvider
{
    private ILibrarian librarian;    
    
    /**
     * The lower-cased constant name is the cookie stored with each card, so renaming a constant
     * stops recreate from finding cards saved under the old name; for example ENCRYPTEDSTREAM is
     * stored as "encryptedstream" and upper-cased back by recreate.
     */
    private enum CARD
    {
        SOCKET {
            public ICatalogCard createCard(ILibrarian librarian)
            {
                return SocketConnectionKit.getCard();
            }
        },
        ENCRYPTEDSTREAM {
            public ICatalogCard createCard(ILibrarian librarian)
            {
                return EncryptedStreamFactoryCard.getCard();
            }
        },
        CLOCKBYPASS {
            public ICatalogCard createCard(ILibrarian librarian)
            {
                return CuspCardProvider.createCard("alt_cusp_clock_bypass", librarian);
            }
        },
        PRIMITIVE_CONN {
            public ICatalogCard createCard(ILibrarian librarian)
            {
                return primitiveConn;
            }
        };
        
        public abstract ICatalogCard createCard(ILibrarian librarian);
    }
    
    /**
     * A single static instance, so PRIMITIVE_CONN hands out the same object on every call, from
     * initialise and recreate alike.
     */
    private static ICatalogCard primitiveConn = 
        new PrimitiveConnectionElementClass();

	/**
	 * Set the librarian
	 *
	 * @param librarian the librarian to set
	 */
    public void setLibrarian(ILibrarian librarian)
    {
        this.librarian = librarian;
    }

	/**
	 * Init the class 
	 *
	 * @param adder the entity interfaces implementation
	 */
    public void initialise(Adder adder)
    {
        for (CARD card : CARD.values())
        {
            ICatalogCard catCard = card.createCard(librarian);
            // createCard returns null when the entity cannot be found or built, and such cards are
            // skipped rather than added.
            if (catCard != null)
            {
                adder.add(catCard, card.name().toLowerCase());
            }          
        }
        
        for (String cardName : AllEntities.getAllEntities())
        {
            // Names without the "alt_" prefix are not registered here.
            if (cardName.startsWith("alt_"))
            {
                ICatalogCard catCard = createCard(cardName, librarian);
                if (catCard != null)
                {
                    adder.add(catCard, cardName);
                }
            }
 
        }
    }

	/**
	 * Create the card 
	 *
	 * @param card the card to recreate
	 * @param cookie the cookie
	 */
    public ICatalogCard recreate(ICatalogCard card, String cookie)
    {
        if (cookie == null)
        {
            return null;
        }
        // Constant names are upper case, so the cookie is upper-cased to undo the lower-casing
        // done in initialise.
        String enumName = cookie.toUpperCase();
        try
        {
            CARD cardEnum = CARD.valueOf(enumName);
            return cardEnum.createCard(librarian);
        }
        catch (IllegalArgumentException e)
        {
            // valueOf throws for any name that is not a constant, e.g. "alt_foo" becomes
            // "ALT_FOO". The original-case cookie is then looked up as an entity name.
            return createCard(cookie, librarian);
        }
    }
    
	/**
	 * Helper to create a card for the module given the entity name
	 *
	 * @param moduleFileName the name of the entity
	 * @param librarian the librarian for the card
	 */
    static ICatalogCard createCard(String moduleFileName, ILibrarian librarian)
    {
        try
        {
            GenericBlockFactory factory = 
                FUEntity.getGenericBlockFactorySingleton();
            
            String allEntitiesName = AllEntities.class.getName();
            int lastDot = allEntitiesName.lastIndexOf('.');
            // Keeps everything up to and including the last dot of the class name and turns the
            // dots into slashes, giving the package as a resource directory. For example,
            // com.torrazo.etc.tta.fulib.vhd.AllEntities gives "com/torrazo/etc/tta/fulib/vhd/",
            // and the entity location is appended to that.
            String xmlBase = 
                allEntitiesName.substring(0, lastDot + 1).replace('.', '/');
            String xmlFile = xmlBase + AllEntities.getEntityLocation(moduleFileName);

            Document dom = EntityXMLParser.getDocumentFromXmlFile(xmlFile);
            Element top = dom.getDocumentElement();
            // The root tag is compared exactly, but child tags are lower-cased before the compare,
            // so "Entity" matches only as a child.
            if (top.getTagName().equals("entity"))
            {
                IMutableElementClass<IModule> card =
                    factory.createElementClass(
                            GenericBlockElementClass.class, top, librarian);
                card.setVersion(Version.getCurrentVersion());
                return card;
            }
            else if (top.getTagName().equals("fu"))
            {
                // An "fu" root holds several entities. The first element child tagged entity whose
                // name attribute equals moduleFileName becomes the card.
                NodeList children = top.getChildNodes();
                
                for (int i = 0; i < children.getLength(); i++)
                {
                    Node childNode = children.item(i);
                    if (childNode.getNodeType() == Node.ELEMENT_NODE)
                    {
                        Element child = (Element) childNode;
                        String childTag = child.getTagName().toLowerCase();
                        
                        if (childTag.equals("entity") && 
                            child.getAttribute("name").equals(moduleFileName))
                        {
                            IMutableElementClass<IModule> card =
                                factory.createElementClass(
                                    GenericBlockElementClass.class, child, 
                                    librarian);
                            
                            card.setVersion(Version.getCurrentVersion());
                            return card;
                        }
                    }
                }
            }

            // An unknown root tag, or no matching child, yields null.
            return null;
        }
        catch (Exception e)
        {
            e.getStackTrace();
            System.out.print("");
            // Any failure while locating, parsing or building the card also yields null, so
            // callers cannot tell it apart from a missing entity.
            return null;
        }
    }
}
