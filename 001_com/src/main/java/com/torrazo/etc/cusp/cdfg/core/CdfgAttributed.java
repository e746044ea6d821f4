package com.torrazo.etc.cusp.cdfg.core;

import java.util.Map;
import java.util.TreeMap;

/**
 * A utility class to manage attributes.  An attribute is a tag that a compiler pass can attach to
 * an object in the CDFG.  This allows other passes to know something about that other than  what
 * was explicitly supported in the CDFG.
 */
public class CdfgAttributed {
    /**
     * A TreeMap keeps keys sorted, so a null key makes get and put throw.
     */
    private Map _attribs = new TreeMap();

    /**
     * Returns the value of the indicated attribute.
     * <p/>
     *
     * @param key The attribute key
     * @return The value of the attribute
     */
    public String getAttrib(String key) {
        return (String) _attribs.get(key);
    }

    /**
     * Sets the value of the indicated attribute.
     * <p/>
     *
     * @param key   The attribute key
     * @param value The value of the attribute
     */
    public void setAttrib(String key, String value) {
        _attribs.put(key, value);
    }

    /**
     * Copy the given attribute(s) that are stored in the map
     * <p/>
     *
     * @param source The storage with given attribute
     */
    public void copyAttribs(Map source) {
        // Entries in the source replace existing values that have the same key.
        _attribs.putAll(source);
    }

    /**
     * Return the attributes stored in a map
     * <p/>
     *
     * @return The map of the stored attributes
     */
    public Map getAttribs() {
        // Returns the live map, so changes made through it affect this object.
        return _attribs;
    }
}
