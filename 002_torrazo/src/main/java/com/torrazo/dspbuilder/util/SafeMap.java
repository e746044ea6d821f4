/*
 * Generic wrapper exposing only get, put and containsKey over a LinkedHashMap, so entries keep
 * their insertion order.
 */
package com.torrazo.dspbuilder.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class SafeMap <K,V>{
    private Map<K,V> basemap = new LinkedHashMap<>();

    public V get(K key) {
        return basemap.get(key);
    }

    public V put(K key, V value) {
        return basemap.put(key, value);
    }

    public boolean containsKey(K key) {
        return basemap.containsKey(key);
    }
}
