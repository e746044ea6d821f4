/*
 * Implements IElementClass by passing each call unchanged to the target given to setProxyClass and
 * returning its result. No method checks the target, so any call made before setProxyClass throws
 * NullPointerException. Calling setProxyClass again redirects every later call, so code that keeps
 * the proxy sees the new target without being handed a new reference.
 */
package com.torrazo.etc.genericentity;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterStatics;
import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.IVersion;

import java.io.File;
import java.util.Collection;

/**
 * Element class that forwards every call to the element class
 * set with setProxyClass().
 */
public class ElementClassProxy implements IElementClass<IModule> {

    /**
     * Null until setProxyClass runs; nothing here guards against that.
     */
    private IElementClass<IModule> elementClass;

    /**
     * May be called repeatedly; only calls made after the swap reach the new target.
     */
    public void setProxyClass(IElementClass<IModule> elementClass) {
        this.elementClass = elementClass;
    }

    @Override
    public Collection<String> getCategories() {
        return elementClass.getCategories();
    }

    @Override
    public String getDescription() {
        return elementClass.getDescription();
    }

    @Override
    public String getDisplayName() {
        return elementClass.getDisplayName();
    }

    @Override
    public <T> T getExtension(Class<T> clazz) {
        return elementClass.getExtension(clazz);
    }

    @Override
    public String getName() {
        return elementClass.getName();
    }

    @Override
    public <T> T getObject(Class<T> clazz) {
        return elementClass.getObject(clazz);
    }

    @Override
    public Collection<IParameterStatics> getParameterStatics() {
        return elementClass.getParameterStatics();
    }

    @Override
    public Collection<File> getSourceFiles() {
        return elementClass.getSourceFiles();
    }

    @Override
    public Class<?> getSubtype() {
        return elementClass.getSubtype();
    }

    @Override
    public Class<?> getType() {
        return elementClass.getType();
    }

    @Override
    public IVersion getVersion() {
        return elementClass.getVersion();
    }

    @Override
    public boolean hasExtension(Class clazz) {
        // Asks the target about extensions held by the class itself, while instanceHasExtension
        // below asks which extensions the class declares for its instances.
        return elementClass.hasExtension(clazz);
    }

    @Override
    public boolean instanceHasExtension(Class clazz) {
        return elementClass.instanceHasExtension(clazz);
    }

    @Override
    public IModule newInstance() {
        // The new module comes entirely from the target, so whatever the target does to link it to
        // an element class applies unchanged.
        return elementClass.newInstance();
    }

    @Override
    public String getTag(ECatalogCardTag key) {
        return elementClass.getTag(key);
    }
}
