/*
 * Maps an interface's Class object to one implementing object; adding again under the same class
 * replaces the earlier object, and lookups need the exact key.
 */
package com.torrazo.etc.genericentity;

import com.torrazo.etc.genericentity.Mutable.IMutableExtensible;

import java.util.HashMap;
import java.util.Map;

public class ExtensibleImpl implements IMutableExtensible {


    private Map<Class<?>, Object> extensions = new HashMap<Class<?>, Object>();

    @Override
    public <T> void addExtension(Class<T> clazz, T extension) {
        extensions.put(clazz, extension);
    }

    @Override
    public boolean hasExtension(Class clazz) {
        return extensions.containsKey(clazz);
    }

    @Override
    public <T> T getExtension(Class<T> clazz) {
        // Returns null for an absent key; a wrong-typed object stored through raw types throws
        // ClassCastException here.
        return clazz.cast(extensions.get(clazz));
    }
}
