package com.torrazo.etc.genericentity.Mutable;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IParameterStatics;
import com.torrazo.etc.minieval2.functions.IMiniEval2Library;
import com.torrazo.librarianinterfaces.ILibrarian;

import java.util.List;

/**
 * An element class that is built up after creation: parameters, extension classes of its
 * instances, and the librarian and expression libraries its instances use.
 *
 * @param <E> the kind of element created
 */
public interface IMutableElementClass<E extends IElement> extends IElementClass<E>,
        IMutableCatalogCard, IMutableExtensible {

    /** The librarian this class was created for (may be null). */
    public ILibrarian getLibrarian();

    /** Function libraries available to parameter expressions of the instances. */
    public List<IMiniEval2Library> getMiniEvalLibraries();

    /**
     * Statics are the class-wide definitions from which each instance gets its own parameter
     * descriptor (see createParameterDescriptor).
     */
    public boolean addParameterStatic(IParameterStatics<?> param);

    public boolean removeParameterStatic(IParameterStatics<?> param);

    /** Declares that instances carry the extension clazz (see instanceHasExtension). */
    public boolean addExtensionClass(Class clazz);

    /**
     * Undoes addExtensionClass for clazz.
     */
    public boolean removeExtensionClass(Class clazz);
}
