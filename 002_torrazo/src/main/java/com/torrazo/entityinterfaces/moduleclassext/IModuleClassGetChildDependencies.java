package com.torrazo.entityinterfaces.moduleclassext;

import java.util.Collection;

import com.torrazo.entityinterfaces.IElementClass;

/**
 * Module-class extension: element classes that instances of this class instantiate.
 */
public interface IModuleClassGetChildDependencies {

    /** Classes that must be generated/available too. */
    Collection<IElementClass> getChildDependencies();
}
