package com.torrazo.etc.tta;

/**
 * The factory for getting new Muxes.
 */

public interface IMuxFactory
{
    /**
     * Get a new mux.
     */
    IMux newIMux();
}
