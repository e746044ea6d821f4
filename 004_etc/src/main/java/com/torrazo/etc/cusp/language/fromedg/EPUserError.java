package com.torrazo.etc.cusp.language.fromedg;

import com.torrazo.etc.cusp.common.Location;

/**
 * Thrown while converting the parse tree when the source uses something that cannot be
 * synthesised; it is reported against the statement and conversion goes on.
 */
@SuppressWarnings("serial")
public class EPUserError extends RuntimeException {
    /**
     * Unchecked, so it needs no throws clauses. The location lets the report point at the
     * offending statement.
     */
    private Location location;

    public EPUserError(String message, Location location) {
        super(message);
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
