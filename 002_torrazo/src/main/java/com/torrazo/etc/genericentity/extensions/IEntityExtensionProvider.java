package com.torrazo.etc.genericentity.extensions;

import com.torrazo.etc.genericentity.Mutable.IMutableModule;

import java.util.List;

/**
 * Supplies module extensions written in Java to modules of an XML-described element class
 * (named by &lt;module-extension provider-class="..."/&gt;).
 */
public interface IEntityExtensionProvider
{
    /** The extension interfaces this provider implements for a module. */
    public List<Class> getAvailableExtensions();

    /** The object implementing extension for module, or null when not offered. */
    public <T> T createModuleExtension(Class<T> extension, IMutableModule module);
}
