package com.torrazo.etc.cusp.cdfg.core;

import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgThread;

import java.util.LinkedList;

/**
 * An implementation of a thread.
 */
public class CdfgThread implements ICdfgThread
{
    /**
     * Create the Thread object.
     */
    public CdfgThread(String name)
    {
        _name = name;
        _overlays = new LinkedList();
    }


    /**
     * Add an overlay to this Thread's configuration.
     *
     * @param overlay     the overlay to add
     * @return the result of adding the overlay to the overlay list
     */
    public boolean addOverlay( ICdfgFunc overlay )
    {
        return _overlays.add(overlay);
    }


    /**
     * Retrieve the set of overlay functions that can be used to configure this
     * thread.
     *
     * @return  list of overlay functions that configure this Thread
     */
    public ICdfgFunc[] getOverlays()
    {
        // The array is a snapshot; adding to it or changing it does not change the thread's
        // overlays.
        return (ICdfgFunc[])_overlays.toArray(new ICdfgFunc[_overlays.size()]);
    }


    /**
     * Return the default overlay to use when exec'ing this thread/process,
     * which is the first overlay added.
     *
     * @return the overlay to exec first
     */
    public ICdfgFunc defaultOverlay()
    {
        // getFirst throws NoSuchElementException if no overlay has been added.
        return (ICdfgFunc)_overlays.getFirst();
    }

    /**
     * Get name of this thread.
     */
    public String name() { return _name; }

    // Private attributes
    private LinkedList _overlays;

    private String _name;            // text name for the thread
}
