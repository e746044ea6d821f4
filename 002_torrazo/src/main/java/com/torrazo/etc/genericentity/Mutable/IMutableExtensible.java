package com.torrazo.etc.genericentity.Mutable;

import com.torrazo.librarianinterfaces.IExtensible;

/**
 * An extensible object whose extensions can be added after creation.
 */
public interface IMutableExtensible extends IExtensible {

    /**
     * Registers extension as the object answering getExtension(clazz); a later call with the same
     * class replaces it.
     */
    public <T> void addExtension(Class<T> clazz, T extension);
}
