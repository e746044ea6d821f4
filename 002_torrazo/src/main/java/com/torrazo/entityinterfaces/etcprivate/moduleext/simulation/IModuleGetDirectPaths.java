package com.torrazo.entityinterfaces.etcprivate.moduleext.simulation;

import java.util.Collection;

/**
 * Module extension (simulation): groups of ports joined by a combinational path.
 */
public interface IModuleGetDirectPaths {

    /** Each inner collection holds port names connected without a register. */
    Collection<Collection<String>> getDirectPaths();
}
