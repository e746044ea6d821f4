package com.torrazo.etc.genericentity.parameters;

import com.torrazo.etc.genericentity.Mutable.IMutableParameterStatics;
import com.torrazo.etc.genericentity.ParameterStaticsImpl;
import com.torrazo.etc.genericentity.parameters.factory.BigIntegerStringableFactory;
import com.torrazo.etc.genericentity.parameters.factory.BooleanStringableFactory;
import com.torrazo.etc.genericentity.parameters.factory.IStringableFactory;
import com.torrazo.etc.genericentity.parameters.factory.IntegerStringableFactory;
import com.torrazo.etc.genericentity.parameters.factory.LongStringableFactory;
import com.torrazo.etc.genericentity.parameters.factory.StringStringableFactory;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * Creates parameter statics of any value class for which a text factory is registered (String,
 * Integer, Long, BigInteger and Boolean from the start; more through registerFactory).
 */
public final class ParameterStaticsFactorySingleton
{
    /**
     * Keyed by the class each factory reports through getType. Every access goes through a
     * synchronized static method, so the class lock guards the map.
     */
    private static final Map<Class<?>, IStringableFactory<?>> factories = new HashMap<Class<?>, IStringableFactory<?>>();

    /**
     * The built-in factories are registered during class initialisation, before any caller can
     * reach createParameter. A later registerFactory for one of these classes replaces the
     * built-in one.
     */
    static
    {
        registerFactory(new StringStringableFactory());
        registerFactory(new IntegerStringableFactory());
        registerFactory(new LongStringableFactory());
        registerFactory(new BigIntegerStringableFactory());
        registerFactory(new BooleanStringableFactory());
    }

    private ParameterStaticsFactorySingleton()
    {
    }

    /**
     * Registers factory for its value class; a factory registered earlier for that class is
     * replaced.
     */
    public static synchronized void registerFactory(IStringableFactory<?> factory)
    {
        factories.put(factory.getType(), factory);
    }

    /**
     * Creates the statics of a parameter of class type.
     *
     * @param defaultValue the default as text, parsed by the factory of type
     * @throws ParseException when the default does not parse
     * @throws IllegalArgumentException when no factory is registered for type
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static synchronized <T> IMutableParameterStatics<T> createParameter(Class<T> type, String name,
            String displayName, String defaultValue) throws ParseException
    {
        // The lookup is by exact class, so a subclass of a registered class finds no factory.
        IStringableFactory<T> factory = (IStringableFactory<T>) factories.get(type);
        if (factory == null)
        {
            throw new IllegalArgumentException("No parameter factory for " + type.getName());
        }
        IMutableParameterStatics<T> param = new ParameterStaticsImpl(factory);
        param.setName(name);
        param.setDisplayName(displayName);
        // A default that does not parse throws ParseException here, so no statics are returned.
        param.setDefaultValueString(defaultValue);
        return param;
    }
}
