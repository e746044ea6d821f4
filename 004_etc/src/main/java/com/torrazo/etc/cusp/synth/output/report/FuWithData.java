/*
 * Pairs a function unit with a list holding one slot per time step for its schedule entries, and
 * orders and compares these pairs by their function unit alone.
 */
package com.torrazo.etc.cusp.synth.output.report;

import com.torrazo.etc.cusp.functionunit.FunctionUnit;

import java.util.ArrayList;
import java.util.List;

/** Helper class to store some data about a Function Unit. */
class FuWithData implements Comparable<FuWithData> { 
	final List<List<SvgTableWriter.Active>> active;
	final FunctionUnit fu;

	FuWithData(int timeMax, FunctionUnit fu) {
		// Every slot starts as null so callers can index any step below timeMax and create a
		// step's list only when an entry lands there.
		active = new ArrayList<List<SvgTableWriter.Active>>(timeMax);
		for (int i = 0; i < timeMax; ++i) {
			active.add(null);
		}
		this.fu = fu;
	}

	FuWithData(List<List<SvgTableWriter.Active>> active, FunctionUnit fu) {
		this.active = active;
		this.fu = fu;
	}

	@Override
	public int compareTo(FuWithData o) {
		return fu.compareTo(o.fu);
	}

	public boolean equals(FuWithData o) {
		return fu.equals(o.fu);
	}
}
