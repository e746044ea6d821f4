package com.torrazo.etc.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Turns names into unique identifiers. A name may carry markers that are not part of the
 * identifier: every '@' is dropped (it marks a generated name such as "@internal_clock"), and a
 * bracketed qualifier such as "[inst]" or "[wire]" is dropped too, so it only keeps names of
 * different kinds apart: "q" and "q[wire]" decorate to "q" and "q_1". Each distinct name is
 * decorated once and then always gives the same identifier. An identifier already in use (a
 * reserved word added with {@link #add}, or an earlier result) gets the first free suffix "_1",
 * "_2", ...
 */
public class NameDecorator {

    private final boolean caseInsensitive;
    /** Name (lower case when case-insensitive) to its identifier, in decoration order. */
    private final Map<String, String> nameMap = new LinkedHashMap<String, String>();
    /** Identifiers in use (lower case when case-insensitive). */
    private final Set<String> used = new HashSet<String>();
    /**
     * Owner to its safe name, looked up with the owner's equals and hashCode.
     */
    private final Map<Object, String> safeNames = new HashMap<Object, String>();

    /** A decorator that tells names apart by case. */
    public NameDecorator() {
        this(false);
    }

    /**
     * @param caseInsensitive true when the target language ignores case (VHDL, file names): "Q" and
     *        "q" are then the same identifier
     */
    public NameDecorator(boolean caseInsensitive) {
        this.caseInsensitive = caseInsensitive;
    }

    /**
     * Reserves word as it stands: decorating word gives word itself, and no other name is
     * decorated to it.
     */
    public void add(String word) {
        used.add(key(word));
        // The word is kept as given, so when case-insensitive, decorate("BEGIN") returns the
        // spelling that was added.
        nameMap.put(key(word), word);
    }

    /** The identifier for name (see the class comment). */
    public String decorate(String name) {
        String key = key(name);
        String result = nameMap.get(key);
        if (result == null) {
            // The cache key is the full name, but the identifier is made from the stripped name.
            // With "q" decorated first, "q[wire]" strips to "q", which is taken, and becomes
            // "q_1".
            result = makeUnique(strip(name));
            nameMap.put(key, result);
        }
        return result;
    }

    /**
     * A legal identifier (letters, digits and single inner underscores, starting with a letter)
     * made from name that is not in use yet. The same non-null owner always gets its first answer
     * back; a null owner gets a new identifier on every call.
     */
    public String getSafeName(String name, Object owner) {
        // A null owner skips the cache, so every call makes and reserves a new identifier.
        String result = owner != null ? safeNames.get(owner) : null;
        if (result == null) {
            // Shares the used set with decorate, so a safe name never repeats a decorated
            // identifier, and the other way round.
            result = makeUnique(legalise(strip(name)));
            if (owner != null) {
                safeNames.put(owner, result);
            }
        }
        return result;
    }

    /** Forgets every reserved word and every decorated name. */
    public void clear() {
        nameMap.clear();
        used.clear();
        safeNames.clear();
    }

    /**
     * Every decorated or added name (lower case when case-insensitive) with its identifier, in
     * the order they were first seen.
     */
    public Map<String, String> getNameMap() {
        return Collections.unmodifiableMap(nameMap);
    }

    /** True when name carries markers, so it is not an identifier as it stands. */
    public static boolean isSpecial(String name) {
        // Only '[' is tested, since a ']' without an opening '[' is kept by strip.
        return name.indexOf('@') >= 0 || name.indexOf('[') >= 0;
    }

    private String key(String name) {
        return caseInsensitive ? name.toLowerCase() : name;
    }

    private String makeUnique(String base) {
        String result = base;
        // Suffixes restart at 1 on each call. With "q" and "q_1" in use, base "q" gives "q_2".
        for (int i = 1; used.contains(key(result)); i++) {
            result = base + "_" + i;
        }
        used.add(key(result));
        return result;
    }

    /** Drops the '@' markers and the bracketed qualifiers. */
    private static String strip(String name) {
        StringBuilder sb = new StringBuilder(name.length());
        int depth = 0;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c == '[') {
                depth++;
            } else if (c == ']' && depth > 0) {
                depth--;
            } else if (depth == 0 && c != '@') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String legalise(String name) {
        // For example "a.b--c" becomes "a_b__c" and then "a_b_c". Leading and trailing underscores
        // are cut next.
        String result = name.replaceAll("[^A-Za-z0-9_]", "_").replaceAll("__+", "_");
        result = result.replaceAll("^_+|_+$", "");
        // A name starting with a digit, or one left empty, gets the prefix "n": "3x" gives "n3x"
        // and "" gives "n".
        if (result.isEmpty() || !Character.isLetter(result.charAt(0))) {
            result = "n" + result;
        }
        return result;
    }
}
