package com.torrazo.etc.cusp.entity;

import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.IVersion;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Used to get all needed files.
 */
public class AdditionalCatalogCard
implements ICatalogCard
{
    /**
     * Wrapped card. Every call except getSourceFiles is passed straight to it.
     */
    private ICatalogCard card;
    private Collection<File> sourceFiles;

	/**
	 * Create a card to get all the files
	 *
	 * @param card the card of interest 
	 * @param sourceFile the file for the card
	 */
    AdditionalCatalogCard(ICatalogCard card, File sourceFile)
    {
        this.card = card;
        Collection<File> cardFiles = card.getSourceFiles();
        // A card with no source files is treated as having an empty list.
        if (cardFiles == null)
        {
            cardFiles = Collections.emptyList();
        }
        // The +1 leaves room for the extra file appended below.
        Collection<File> sourceFiles = new ArrayList<File>(cardFiles.size()+1);
        sourceFiles.addAll(cardFiles);
        sourceFiles.add(sourceFile);
        // The file list is copied once, here. Later changes to the wrapped card's files are not
        // seen.
        this.sourceFiles = Collections.unmodifiableCollection(sourceFiles);
    }
    
	/**
	 * Get the type 
	 *
	 * @return the card type 
	 */
    public Class<?> getType()
    {
        return card.getType();
    }

	/**
	 * Get the subtype 
	 *
	 * @return the card subtype
	 */
    public Class<?> getSubtype()
    {
        return card.getSubtype();
    }

	/**
	 * Get the name 
	 *
	 * @return the card name
	 */
    public String getName()
    {
        return card.getName();
    }

	/**
	 * Get the version of the card
	 *
	 * @return the card verion
	 */
    public IVersion getVersion()
    {
        return card.getVersion();
    }

	/**
	 * Get the name for display
	 *
	 * @return the card display name
	 */
    public String getDisplayName()
    {
        return card.getDisplayName();
    }

	/**
	 * Get the description
	 *
	 * @return the card description
	 */
    public String getDescription()
    {
        return card.getDescription();
    }

	/**
	 * Get the categories
	 *
	 * @return the categories for this card
	 */
    public Collection<String> getCategories()
    {
        return card.getCategories();
    }

    /**
     * Get the source files.
     *
     * @return the source files of the input card plus the
     *         additional source file
     */
    public Collection<File> getSourceFiles()
    {
        // Returns the read-only list: the wrapped card's files followed by the extra file.
        return sourceFiles;
    }

    /**
     * Get the tag from the card
     *
     * @param key the tag to retrieve
     * @return the value of the tag
     */
    public String getTag(ECatalogCardTag key)
    {
        return card.getTag(key);
    }

	/**
	 * Get the object
	 *
	 * @param t the class of the object to get
	 */
    public <T> T getObject(Class<T> t)
    {
        return card.getObject(t);
    }
} // End of class AdditionalCatalogCard
