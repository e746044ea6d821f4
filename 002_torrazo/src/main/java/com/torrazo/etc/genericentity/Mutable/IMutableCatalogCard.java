package com.torrazo.etc.genericentity.Mutable;

import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.IVersion;

import java.io.File;

/**
 * A catalog card whose description can be set after creation.
 */
public interface IMutableCatalogCard extends ICatalogCard {

    public boolean addSourceFile(File f);

    public boolean removeSourceFile(File f);

    public void setVersion(IVersion version);

    /**
     * @deprecated the authorship is the tag {@link ECatalogCardTag#AUTHORSHIP}
     */
    @Deprecated
    public void setAuthorship(String authorship);

    /**
     * @deprecated the authorship is the tag {@link ECatalogCardTag#AUTHORSHIP}
     */
    @Deprecated
    public String getAuthorship();

    public boolean addCategory(String category);

    public boolean removeCategory(String category);

    public void setDescription(String description);

    public void setDisplayName(String displayName);

    public void setName(String name);

    /** Sets the catalogued object returned by getObject. */
    public void setObject(Object o);

    /**
     * Element classes set this to the interface of the elements they create, e.g. IModule or
     * IConnectionPoint.
     */
    public void setSubtype(Class<?> subtype);

    public void setType(Class<?> type);

    /**
     * Authorship belongs here under ECatalogCardTag.AUTHORSHIP rather than in the deprecated
     * setAuthorship.
     */
    public void setTag(ECatalogCardTag key, String value);
}
