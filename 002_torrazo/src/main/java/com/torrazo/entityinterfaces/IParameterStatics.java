package com.torrazo.entityinterfaces;

import com.torrazo.librarianinterfaces.IExtensible;

/**
 * Static (per element class) description of a parameter.
 *
 * @param <T> the value class
 */
public interface IParameterStatics<T> extends IExtensible {

    /** Parameter (HDL generic) name. */
    String getName();

    /** Name shown in the GUI. */
    String getDisplayName();

    /** Value class (Integer, Long, Boolean, String, BigInteger ...). */
    Class<T> getType();

    /** Default value. */
    T getDefaultValue();

    /** Default value as text. */
    String getDefaultValueString();
}
