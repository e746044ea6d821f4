/*
 * Declares one module of the control dataflow graph. A module has a name and links to an IModule
 * and an element class, and it holds functions, threads, function units and the connections
 * between those units. Each module points back to its ICdfg through getCdfg and setCdfg, while
 * ICdfg.getModules gives the other direction. Functions are created with newFunc and found by a
 * signature string with findFunc.
 */
package com.torrazo.etc.cusp.cdfg.model;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.entity.CuspElementClass;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;

import java.util.Collection;

/**
 * An ICdfgModule represents the control dataflow graph of one module.
 */
public interface ICdfgModule {

    public Location getLocation();

    public Location getEndLocation();

    public String getName();

    public void setName(String name);

    public void setIModule(IModule intf);

    public IModule getIModule();

    public void setElementClass(CuspElementClass elClass);

    public CuspElementClass getElementClass();

    /**
     * Takes both a symbol and a naked symbol, matching ICdfgFunc's getSymbol and getNakedSymbol.
     */
    public ICdfgFunc newFunc(SymbolTableFunctionEntry symbol,
            SymbolTableFunctionEntry nakedSymbol, Location location);

    public ICdfgFunc[] getFuncs();

    public String getId();

    public void setId(String id);

    public ICdfg getCdfg();

    public void setCdfg(ICdfg cdfg);

    public ICdfgFunc findFunc(String sig);

    public void removeFunc(ICdfgFunc func);

    public void addThread(ICdfgThread th);

    public ICdfgThread[] getThreads();

    /**
     * Returns all cfg nodes of all functions of all threads so that nested
     * condition nodes precede containing condition nodes etc.
     */
    public ICfgNode[] getNodesInOrder();

    public void addFU(FunctionUnit funit);

    public void removeFU(FunctionUnit funit);

    public FunctionUnit[] getFUs();

    public void addConnection(ICdfgConnection conn);

    public Collection<ICdfgConnection> getConnections();
}
