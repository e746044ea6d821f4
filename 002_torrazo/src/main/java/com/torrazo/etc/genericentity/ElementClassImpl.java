/*
 * Base for element classes: it registers itself as the catalog card's object under the
 * IElementClass type, holds the librarian and mini-eval libraries passed to init, and keeps
 * duplicate-free lists of parameter statics and extension classes. Subclasses supply newInstance;
 * the getters for librarian and libraries return null until init has run.
 */
package com.torrazo.etc.genericentity;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IParameterStatics;
import com.torrazo.etc.genericentity.Mutable.IMutableElementClass;
import com.torrazo.etc.minieval2.functions.IMiniEval2Library;
import com.torrazo.librarianinterfaces.ILibrarian;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class ElementClassImpl<E extends IElement> extends CatalogCardImpl implements IElementClass<E>, IMutableElementClass<E> {

    private ILibrarian librarian;
    private List<IMiniEval2Library> miniEvalLibraries;
    private Collection<IParameterStatics<?>> params = new ArrayList<IParameterStatics<?>>();
    private Collection<Class<?>> extensions = new ArrayList<Class<?>>();

    public ElementClassImpl() {
        setType(IElementClass.class);
        setObject(this);
    }

    public void init(final ILibrarian librarian, final List<IMiniEval2Library> miniEvalLibraries) {
        this.librarian = librarian;
        // Wraps the caller's list in a read-only view, not a copy: later changes made through the
        // caller's own reference still show through getMiniEvalLibraries, and a null list throws
        // NullPointerException here.
        this.miniEvalLibraries = Collections.unmodifiableList(miniEvalLibraries);
    }

    @Override
    public ILibrarian getLibrarian() {
        return librarian;
    }

    @Override
    public List<IMiniEval2Library> getMiniEvalLibraries() {
        return miniEvalLibraries;
    }

    @Override
    public boolean addParameterStatic(IParameterStatics<?> param) {
        // Duplicates are found with equals by a linear scan; a second add of an equal parameter
        // leaves the list unchanged and returns false.
        if (!params.contains(param)) {
            params.add(param);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean removeParameterStatic(IParameterStatics<?> param) {
        return params.remove(param);
    }

    @Override
    public Collection<IParameterStatics> getParameterStatics() {
        // Read-only view of the live list, so later add and remove calls show through it.
        return Collections.unmodifiableCollection(params);
    }

    @Override
    public boolean addExtensionClass(Class clazz) {
        if (!extensions.contains(clazz)) {
            extensions.add(clazz);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean removeExtensionClass(Class clazz) {
        return extensions.remove(clazz);
    }

    @Override
    public boolean instanceHasExtension(Class<?> clazz) {
        // Exact match by equals on the Class object; a registered interface does not make its
        // subtypes or supertypes match.
        return extensions.contains(clazz);
    }

    @Override
    public abstract E newInstance();

}
