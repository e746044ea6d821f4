/*
 * Translates between the names of a class's public static primitive fields and their values as
 * longs, in both directions. The two static entry points share one lazily created instance, which
 * keeps a cache of one Hashtable per class, built by reflection on first use. Each table holds
 * name-to-Long and Long-to-name entries together. Unknown names or values, two fields with the
 * same value, and unreadable fields are logged as severe and thrown as CuspInternalError.
 */
package com.torrazo.etc.cusp.common.util;

import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.common.logging.CuspLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Hashtable;

/**
 * Provide translation from field names to their unique integer values and
 * back again.
 *
 */
public class FieldEnumerator
{
    /**
     * @return the value of a named field.
     */
    public static long valueOf(Class c, String name)
    {
        // Created on the first call of either entry point, so valueOf and nameOf share one cache.
        if (_enumerator == null) { 
            _enumerator = new FieldEnumerator();
        }

        return _enumerator._valueOf(c, name);
    }

    /**
     * @return the name of a numbered value.
     */
    public static String nameOf(Class c, long number)
    {
        if (_enumerator == null) { 
            _enumerator = new FieldEnumerator();
        }

        return _enumerator._nameOf(c, number);
    }

    private FieldEnumerator()
    {
        // Keyed by Class; each value is the two-way table from _createNameMapForClass.
        _classToNameMap = new Hashtable();
        _log = CuspLogger.getLogger();
    }

    private long _valueOf(Class c, String name)
    {
        Hashtable nameMap = _getNameMapForClass(c);
        // Names are String keys and values are Long keys in the same table, so a String lookup can
        // only return a Long.
        Long i = (Long)nameMap.get(name);

        if (i == null) {
            String errorMessage = 
                "Cannot find a value for typename " 
                + name 
                + " in class " 
                + c.getName();
            _log.severe(errorMessage);
            throw new CuspInternalError(errorMessage);
        }

        return i.longValue();
    }

    private String _nameOf(Class c, long value)
    {
        Hashtable nameMap = _getNameMapForClass(c);
        // Long.equals compares the numeric value, so a fresh Long finds the stored entry;
        // nameOf(c, 3) matches a field declared as int 3.
        String s = (String)nameMap.get(new Long(value));

        if (s == null) {
            String errorMessage = 
                "Cannot find a name for value " 
                + value 
                + " in class " 
                + c.getName();
            _log.severe(errorMessage);
            throw new CuspInternalError(errorMessage);
        }

        return s;
    }

    private Hashtable _getNameMapForClass(Class c)
    {
        // Each class is reflected over once; later calls reuse the stored table.
        Hashtable nameMap = (Hashtable)_classToNameMap.get(c);

        if (nameMap == null) {
            nameMap = _createNameMapForClass(c);
            _classToNameMap.put(c, nameMap);
        }

        return nameMap;
    }

    private Hashtable _createNameMapForClass(Class c)
    {
        Hashtable nameMap = new Hashtable();
        // getDeclaredFields covers only fields declared in c itself, not inherited ones.
        Field[] fields = c.getDeclaredFields();

        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            int modifier = field.getModifiers();

            // Instance fields and object-typed constants are skipped; only public static
            // primitives are enumerated.
            if (
                Modifier.isStatic(modifier) 
                && Modifier.isPublic(modifier) 
                && field.getType().isPrimitive()) {

                try {
                    // A null receiver works because the field is static; getLong widens byte,
                    // short, char and int, while boolean, float and double throw
                    // IllegalArgumentException, which fails the whole class below.
                    Long value = new Long(field.getLong(null));
                    String name = field.getName();
                    Object prior = nameMap.put(name, value);

                    if (prior != null) {
                        String errorMessage = 
                            "Multiple defintions for "
                            + field.getName()
                            + " in class " 
                            + c.getName()
                            + " report this as a fault ";
                        _log.severe(errorMessage);
                        throw new CuspInternalError(errorMessage);
                    }

                    // Two fields with equal values are rejected here: with A=1 then B=1, putting
                    // Long 1 returns "A", so a CuspInternalError is thrown.
                    prior = nameMap.put(value, name);

                    if (prior != null) {
                        String errorMessage = 
                            "Multiple names for "
                            + value.intValue()
                            + " in class " 
                            + c.getName()
                            + " report this as a fault ";
                        _log.severe(errorMessage);
                        throw new CuspInternalError(errorMessage);
                    }
                } catch (IllegalAccessException e) {
                    String errorMessage = 
                        "Cannot read value of field "
                        + field.getName()
                        + " in class " 
                        + c.getName() 
                        + " report this as a fault (" 
                        + e 
                        + ")";
                    _log.severe(errorMessage);
                    throw new CuspInternalError(errorMessage);
                } catch (IllegalArgumentException e) {
                    String errorMessage = 
                        "Cannot read value of field "
                        + field.getName()
                        + " in class " 
                        + c.getName() 
                        + " report this as a fault(" 
                        + e 
                        + ")";
                    _log.severe(errorMessage);
                    throw new CuspInternalError(errorMessage);
                }
            }
        }

        return nameMap;
    }

    private static FieldEnumerator _enumerator;
    private Hashtable _classToNameMap;
    private CuspLogger _log;
}
