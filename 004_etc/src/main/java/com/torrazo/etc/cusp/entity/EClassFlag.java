package com.torrazo.etc.cusp.entity;

/**
 *  Flags which can be set on a CuspClass.  If none are set, the model outputs
 *  warnings and errors, and has an ordinary timing model.  These can be used to
 *  override some of that.
 */

public enum EClassFlag
{
    /**
     * Set when the class supplies its own cycle timing.
     */
    PROVIDE_CYCLE_MODEL,        // do not apply a SystemC timing model
    LOG_ONLY_ERRORS;            // do not output warnings
}
