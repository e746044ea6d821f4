package com.torrazo.etc.genericentity.Mutable;

import com.torrazo.entityinterfaces.elementclassext.IElementClassDocumentationInfo;

/**
 * Documentation links of an element class that are added after creation.
 */
public interface IMutableElementClassDocumentationInfo extends IElementClassDocumentationInfo {

    /**
     * Builds the entry from its parts. Remove it with the same title, url and type, or with the
     * IDocumentUrl itself.
     */
    public boolean addDocument(String title, String url, IDocumentUrl.EDocType type);

    public boolean addDocument(IDocumentUrl document);

    public boolean removeDocument(String title, String url, IDocumentUrl.EDocType type);

    public boolean removeDocument(IDocumentUrl document);
}
