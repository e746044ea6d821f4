package com.torrazo.etc.cusp.cdfg.model;

import com.torrazo.etc.cusp.functionunit.FunctionUnit;

import java.util.Collection;

/**
 * An ICdfgThread represents a thread in a function unit including the
 * connections to other function units.
 */
public interface ICdfgThread {
    /**
     * Overlays are functions that share this thread. The boolean result tells whether the overlay
     * was added.
     */
    public boolean addOverlay(ICdfgFunc overlay);

    public ICdfgFunc[] getOverlays();

    public ICdfgFunc defaultOverlay();

    public String getName();

    public boolean isSoft();

    /**
     * The PC and register-file units, and the bound units, tie the thread to hardware function
     * units.
     */
    public void setPc(FunctionUnit pc);

    public FunctionUnit getPc();

    /**
     * Maximum depth of nested calls for this thread.
     */
    public void setCallDepth(int maxCallDepth);

    public int getCallDepth();

    public void addBoundFu(FunctionUnit fu);

    public Collection<FunctionUnit> getBoundFus();

    public void setRegfile(FunctionUnit regfile);

    public FunctionUnit getRegfile();

}
