package com.torrazo.librarianinterfaces;

/**
 * Type-keyed extension lookup: an object answers which optional interfaces it offers and returns the
 * implementing object.
 */
public interface IExtensible {

    /** True when getExtension(clazz) would give a non-null object. */
    boolean hasExtension(Class clazz);

    /** Object implementing clazz, or null when not supported. */
    <T> T getExtension(Class<T> clazz);
}
