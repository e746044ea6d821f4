/*
 * Holds one thread's settings: its name, whether it is software, the overlay functions added to
 * it, and default bindings for function units, pc and register file, plus a call depth. Getters
 * return these values and setters replace them, except that overlays and bound function units are
 * added to lists.
 */
package com.torrazo.etc.cusp.cdfg.core;

import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgThread;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CdfgThread implements ICdfgThread {

	private String name;
	private boolean soft;
	private List<ICdfgFunc> overlays;
	/**
	 * Starts as the shared immutable empty list and is replaced by an ArrayList on the first
	 * addBoundFu; getBoundFus returns this list itself.
	 */
	private List<FunctionUnit> boundFus; // Default fu binding
	private FunctionUnit pc; // Default pc binding
	private FunctionUnit regfile; // Default register file binding
	/**
	 * Not set by the constructor, so it is 0 until setCallDepth is called.
	 */
	private int callDepth;

    public CdfgThread(String name, boolean software) {
    	this.name = name;
    	this.soft = software;
    	this.overlays = new ArrayList<>();
    	this.boundFus = Collections.emptyList();
    	this.pc = null;
    	this.regfile = null;
    }

	@Override
	public boolean addOverlay(ICdfgFunc overlay) {
		return this.overlays.add(overlay);
	}

	@Override
	public ICdfgFunc[] getOverlays() {
		return this.overlays.toArray(new ICdfgFunc[this.overlays.size()]);
	}

	@Override
	public ICdfgFunc defaultOverlay() {
		// The first overlay added is the default; with no overlays, get(0) throws
		// IndexOutOfBoundsException.
		return this.overlays.get(0);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean isSoft() {
		return soft;
	}

	@Override
	public void setPc(FunctionUnit pc) {
		this.pc = pc;
	}

	@Override
	public FunctionUnit getPc() {
		return this.pc;
	}

	@Override
	public void setCallDepth(int callDepth) {
		this.callDepth = callDepth;
	}

	@Override
	public int getCallDepth() {
		return callDepth;
	}

	@Override
	public void addBoundFu(FunctionUnit fu) {
		// Collections.emptyList cannot be added to, so it is swapped for an ArrayList first; a
		// function unit already present by equals is not added again.
		if (boundFus.isEmpty())
			boundFus = new ArrayList<>();
		if (boundFus.indexOf(fu) < 0)
			boundFus.add(fu);
	}

    @Override
	public Collection<FunctionUnit> getBoundFus() {
		return this.boundFus;
	}

	@Override
	public void setRegfile(FunctionUnit regfile) {
		this.regfile = regfile;
	}

	@Override
	public FunctionUnit getRegfile() {
		return this.regfile;
	}

	@Override
	public String toString() {
		return this.getName();
	}


}
