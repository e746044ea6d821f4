package com.torrazo.etc.genericentity.Mutable;

import com.torrazo.entityinterfaces.message.IMessageLogger;

/**
 * A module-specific check run when an element is validated.
 */
public interface IModuleValidator {

    /** Binds the validator to the module it checks. */
    public void init(IMutableModule module);

    /**
     * Checks element, reporting each problem to logger.
     *
     * @return true when the element passes
     */
    public boolean validate(IMutableElement element, IMessageLogger logger);
}
