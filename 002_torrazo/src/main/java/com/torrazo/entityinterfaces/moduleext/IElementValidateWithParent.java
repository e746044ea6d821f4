package com.torrazo.entityinterfaces.moduleext;

import java.util.Collection;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;

/**
 * Module extension: validation that needs the enclosing system.
 */
public interface IElementValidateWithParent {

    /** Elements of parent that must be validated first. */
    Collection<IElement> getDependencies(IModule parent);

    /** Validate given the already-validated elements; true when valid. */
    boolean validateWithParent(Collection<IElement> validatedElements, IMessageLogger logger);
}
