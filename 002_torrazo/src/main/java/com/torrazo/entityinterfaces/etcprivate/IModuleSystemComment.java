package com.torrazo.entityinterfaces.etcprivate;

import com.torrazo.entityinterfaces.IModule;

/**
 * Module-system extension: a comment per child module, written above its instantiation.
 */
public interface IModuleSystemComment {

    /** Comment for the child module, or null. */
    String getComment(IModule module);
}
