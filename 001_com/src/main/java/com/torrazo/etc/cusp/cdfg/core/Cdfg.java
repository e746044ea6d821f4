package com.torrazo.etc.cusp.cdfg.core;

import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.language.symboltable.SymbolTable;

import java.util.Collection;
import java.util.HashSet;
import java.util.Vector;

/**
 * An implementation of the ICdfg interface that contains all the
 * necessary data structures to create and manipulate a Control and Data Flow Graph.
 */

public class Cdfg implements ICdfg {
    private String _name;
    private String _id;
    private Vector _modules;
    private HashSet _deadCodeLocations;
    private SymbolTable _symTab;
    private static int _cnt = 100;

    /**
     * Constructor
     */
    public Cdfg() {
        // Node ids restart with every new graph, while graph ids keep counting across instances,
        // so two graphs made in one run never share an id here.
        CfgNode.resetCnt();
        _name = "No Name";
        // The counter starts at 100 and is static and unsynchronized, so the first graph gets
        // "_cdfg_100", and graphs built concurrently could get the same id.
        _id = "_cdfg_" + _cnt++;
        _modules = new Vector();
        _symTab = null;
        _deadCodeLocations = new HashSet();
    }

    /**
     * Returns a new Module object
     * <p/>
     *
     * @param location The code location
     * @return ICdfgModule
     */
    public ICdfgModule newModule(Location location) {
        CdfgModule thisModule = new CdfgModule(this, location);
        _modules.add(thisModule);
        return thisModule;
    }

    /**
     * Selects a new module object
     * <p/>
     *
     * @param module The new module object to be selected
     */
    public void selectModule(ICdfgModule module) {
        // Drops every other module, including ones made by newModule, so afterwards getModules
        // returns only this one.
        _modules = new Vector(1);
        _modules.add(module);
    }

    /**
     * Returns an array of module object
     * <p/>
     *
     * @return the array of module object
     */
    public ICdfgModule[] getModules() {
        // The array is typed CdfgModule, so a module passed to selectModule that is not a
        // CdfgModule makes this throw ArrayStoreException.
        return (CdfgModule[]) _modules.toArray(new CdfgModule[0]);
    }

    /**
     * Returns the name of the CDFG object
     * <p/>
     *
     * @return the name of CDFG object
     */
    public String getName() {
        return _name;
    }

    /**
     * Sets the name of the CDFG object
     * <p/>
     *
     * @param name The name of CDFG object
     */
    public void setName(String name) {
        _name = name;
    }

    /**
     * Returns the id of the CDFG object
     * <p/>
     *
     * @return the id of CDFG object
     */
    public String getId() {
        return _id;
    }

    /**
     * Sets the Id of the CDFG object
     * <p/>
     *
     * @param id The id of CDFG object
     */
    public void setId(String id) {
        _id = id;
    }

    /**
     * Returns the symbole table
     * <p/>
     *
     * @return the Symbol Table
     */
    public SymbolTable getSymbolTable() {
        return _symTab;
    }

    /**
     * Sets the symbole table object of the CDFG object
     * <p/>
     *
     * @param table The symbole table object
     */
    public void setSymbolTable(SymbolTable table) {
        _symTab = table;
    }

    /**
     * Returns the collection of dead code
     * <p/>
     *
     * @return the collection of dead code.
     */
    public Collection getDeadCodeList() {
        // Returns the live set, so callers can change it directly and skip the null check in
        // addDeadCodeLocation.
        return _deadCodeLocations;
    }

    /**
     * Adds a location into the dead code collection
     * <p/>
     *
     * @param loc The location to be added
     */
    public void addDeadCodeLocation(Location loc) {
        if (loc != null) {
            // Duplicate locations are dropped by the set, as decided by Location's equals and
            // hashCode.
            _deadCodeLocations.add(loc);
        }
    }
}
