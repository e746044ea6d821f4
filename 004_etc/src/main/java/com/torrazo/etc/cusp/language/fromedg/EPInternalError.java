package com.torrazo.etc.cusp.language.fromedg;

import com.torrazo.etc.cusp.common.Location;

/**
 * Thrown while converting the parse tree when a construct cannot be handled; the conversion of
 * the whole function is abandoned.
 */
@SuppressWarnings("serial")
public class EPInternalError extends RuntimeException {
    /**
     * Unchecked, so it passes through conversion code without throws clauses up to where the
     * function's conversion is abandoned.
     */
    private Location location;

    public EPInternalError(String message, Location location) {
        super(message);
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
