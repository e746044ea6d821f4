package com.torrazo.etc.genericentity;

/**
 * The module system that an element class of module systems is built from: the system is filled
 * in (child modules, connections, exported points) and each instance of the class then gets its
 * contents.
 */
public class ModuleSystemPrototypeImpl extends ModuleSystemImpl {

    /**
     * Creates the prototype of elementClass (an instance of that class, and the one its instances
     * are made from).
     */
    public ModuleSystemPrototypeImpl(ModuleSystemElementClass elementClass) {
        // From here on, every newInstance of the class copies this system's contents. A second
        // prototype for the same class replaces the first.
        setElementClass(elementClass);
        elementClass.setPrototypeSystem(this);
    }
}
