package com.torrazo.etc.cusp.edg;

import com.torrazo.etc.cusp.common.Location;

/**
 * Base class for classes that have source-based locations
 */

public class ParseObject {

	private int seq;
	private int column;

	/**
	 * Position is kept as a sequence number and column, and a Location is built from them on each
	 * request.
	 */
	protected ParseObject(final int seq, final int column) {
		this.seq = seq;
		this.column = column;
	}

	/***
	 * Obtain a description of where this object came from
	 * @return
	 */
	public Location getLocation() {
		// A new Location is returned on every call, so callers get a separate object each time.
		return new Location(seq, column);
	}

}
