package com.torrazo.entityinterface.moduleext;

import java.util.Collection;

/**
 * Module extension: VHDL library and use clauses the module's instantiation needs.
 */
public interface IModuleVhdlIncludes {

    /** Names for "library X;" clauses. */
    Collection<String> getRequiredLibraries();

    /** Names for "use X;" clauses, e.g. "ieee.std_logic_1164.all". */
    Collection<String> getRequiredPackages();
}
