package com.torrazo.entityinterfaces;

import java.util.Collection;

import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.IExtensible;

/**
 * A class of elements (an entity definition): a catalog card that can create instances of E and
 * describes their parameters.
 *
 * @param <E> the kind of element created
 */
public interface IElementClass<E extends IElement> extends ICatalogCard, IExtensible {

    /** Create a new instance with default parameter values. */
    E newInstance();

    /** Static description of every parameter. */
    Collection<IParameterStatics> getParameterStatics();

    /** Whether instances (not the class itself) offer the extension clazz. */
    boolean instanceHasExtension(Class<?> clazz);
}
