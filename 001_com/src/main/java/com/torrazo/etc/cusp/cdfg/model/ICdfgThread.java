/*
 * A named thread that holds function overlays and names a default overlay.
 */
package com.torrazo.etc.cusp.cdfg.model;

public interface ICdfgThread {
	public boolean addOverlay (ICdfgFunc overlay);
	public ICdfgFunc[] getOverlays();
	public ICdfgFunc defaultOverlay();
	public String name();
}
