/*
 * Catalog card for an encrypted stream factory. It reports a fixed name, the current CuspVersion,
 * and no source files, tags or categories, and it hands itself out as the catalogued object. One
 * shared instance lives in a static field. Its getEncryptedFilterOutputStream wraps an output
 * stream in an EncryptedFilterOutputStream for the given source files.
 */
package com.torrazo.etc.cusp.entity;

import com.torrazo.etc.cusp.encrypt.EncryptedFilterOutputStream;
import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.IVersion;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Collections;

/**
 * A catalog card for the encryption stream factory.
 */

public class EncryptedStreamFactoryCard 
    implements ICatalogCard
{
    static private ICatalogCard card = new EncryptedStreamFactoryCard();  
    
    static public ICatalogCard getCard() {
        return card;
    }
    
    public Class<?> getType ()
    {
        return Object.class;
    }

    public Class<?> getSubtype ()
    {
        return null;
    }

    public String getName ()
    {
        return "EncryptedStreamFactory";
    }

    public IVersion getVersion ()
    {
        return CuspVersion.currentVersion();
    }

    public String getDisplayName ()
    {
        return getName();
    }

    public String getDescription ()
    {
        return getName();
    }

    public Collection<File> getSourceFiles ()
    {
        return Collections.emptyList();
    }

    public String getTag (ECatalogCardTag key)
    {
        return null;
    }


    public Collection<String> getCategories ()
    {
        return Collections.emptyList();
    }

    /**
     * Only a request for Object.class, the type getType reports, returns the card itself; any
     * other class gives null.
     */
    @SuppressWarnings("unchecked")
    public <T> T getObject (Class<T> clazz)
    {
        if (clazz == Object.class) {
            return (T) (Object) this;
        } else {
            return null;
        }
    }
    
    public FilterOutputStream getEncryptedFilterOutputStream (OutputStream out,
        Collection<File> sourceFiles)
    {
        return new EncryptedFilterOutputStream (out, sourceFiles);
    }
}
