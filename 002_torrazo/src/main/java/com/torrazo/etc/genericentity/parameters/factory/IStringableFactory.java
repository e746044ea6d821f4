package com.torrazo.etc.genericentity.parameters.factory;

import java.text.ParseException;

/**
 * Converts parameter values of one class from and to text.
 *
 * @param <T> the value class
 */
public interface IStringableFactory<T>
{
    /** @throws ParseException when str is no value of the class */
    public T createFromString(String str) throws ParseException;

    /**
     * The text form of obj, which createFromString of the same factory reads back.
     */
    public String toString(T obj);

    /**
     * The class this factory is registered under.
     */
    public Class<T> getType();
}
