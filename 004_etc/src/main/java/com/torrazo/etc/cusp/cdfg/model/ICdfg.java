/*
 * Declares the top-level view of a control dataflow graph: its modules, name, id, symbol table, a
 * set of state flags and a list of dead-code locations.
 */
package com.torrazo.etc.cusp.cdfg.model;

import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.language.symboltable.SymbolTable;

import java.util.Collection;
import java.util.Set;

/**
 * A ICdfg represents the control dataflow graph of a program.
 */
public interface ICdfg {
    public enum Info {
        RFUTILS
    };

    public Set<ICdfgState> getState();

    public void setStateFlag(ICdfgState flag);

    public ICdfgModule[] getModules();

    public String getName();

    public String getId();

    public void setId(String id);

    public SymbolTable getSymbolTable();

    public Collection<Location> getDeadCodeList();

    public void addDeadCodeLocation(Location loc);

    public void selectModule(ICdfgModule mod);

    /**
     * Stores any object under an Info key; getObject reads it back by the same key.
     */
    public void attachObject(Info info, Object obj);

    public Object getObject(Info info);
}
