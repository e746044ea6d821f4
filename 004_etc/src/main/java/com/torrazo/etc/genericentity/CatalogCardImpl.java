/*
 * Stores the descriptive record for one cataloged object: text fields, a version, source files,
 * categories, free-form tags keyed by ECatalogCardTag, and the object itself with its type and
 * subtype classes. Authorship has no field of its own and is read and written through the tag map
 * under AUTHORSHIP. The file and category collections are handed out directly, so callers that
 * change them change the card.
 */
package com.torrazo.etc.genericentity;

import com.torrazo.etc.genericentity.Mutable.IMutableCatalogCard;
import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.IVersion;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CatalogCardImpl extends ExtensibleImpl implements IMutableCatalogCard {
    private String description;
    /**
     * Kept free of duplicates only by addSourceFile; getSourceFiles returns this same list, so
     * callers can still add repeats through it.
     */
    private Collection<File> files = new ArrayList<File>();
    private IVersion version;
    private Collection<String> categories= new ArrayList<String>();
    private String displayName;
    private Map<ECatalogCardTag, String> tags = new HashMap<ECatalogCardTag, String>();
    
    /**
     * The type of the card's object.
     */
    private Class<?> type;

    /**
     * The subtype of the card's object.
     */
    private Class<?> subtype;
    
    private Object cardObject;
    private String name;
    
    /**
     * Appends f only when no equal File is already listed, so the list keeps insertion order
     * without repeats.
     */
    public boolean addSourceFile(File f) {
        if (!files.contains(f)) {
            files.add(f);
            return true;
        }
        return true;
    }

    public boolean removeSourceFile(File f) {
        return files.remove(f);
    }
    
    public Collection<File> getSourceFiles() {
        return files;
    } 
    
    public void setVersion(IVersion version) {
        this.version = version;
    }

    public IVersion getVersion() {
        return version;
    }

    @Deprecated
    public void setAuthorship(String authorship) {
        setTag(ECatalogCardTag.AUTHORSHIP, authorship);
    }

    @Deprecated
    public String getAuthorship() {
        return getTag(ECatalogCardTag.AUTHORSHIP);
    }

    /**
     * Returns false and leaves the list unchanged when an equal category is already present; for
     * example, adding "io" twice yields true and then false.
     */
    public boolean addCategory(String cat) {
        if (!categories.contains(cat)) {
            categories.add(cat);
            return true;
        }
        return false;
    }

    public boolean removeCategory(String cat) {
        return categories.remove(cat);
    }

    public Collection<String> getCategories() {
        return  categories;
    }

    public void setDescription(String desc) {
        description = desc;
    }

    public String getDescription() {
        return description;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Class.cast throws ClassCastException when the stored object is not an instance of clazz; a
     * null object comes back as null for any clazz.
     */
    public <T> T getObject(Class<T> clazz) {
        return clazz.cast(cardObject);
    }

    public void setObject(Object o) {
        cardObject = o;
    }
    
    public Class<?> getSubtype() {
        return subtype;
    }
    public void setSubtype(Class<?> subtype) {
        this.subtype = subtype;
    }
    public void setType(Class<?> type) {
        this.type = type;
    }
    public Class<?> getType() {
        return type;
    }

    /**
     * HashMap.put replaces any earlier value for the same key, and getTag returns null for a key
     * never set.
     */
    public void setTag(ECatalogCardTag key, String value) {
        tags.put(key, value);
    }

    public String getTag(ECatalogCardTag key) {
        return tags.get(key);
    }
}
