/*
 * Source position made of a file name, line and column, with value equality and an ordering by
 * file, then line, then column. Only the no-argument constructor marks line and column as unset
 * with -1; the other constructors leave anything not passed at 0.
 */
package com.torrazo.etc.cusp.common;

public class Location {

    public String fileName;
    public int line;
    public int column;

    public Location() {
        line = COMMON.NOT_INITIALIZED_INT;
        column = COMMON.NOT_INITIALIZED_INT;
    }

    public Location(String fileName) {
        this.fileName = fileName;
    }

    public Location(String fileName, int line) {
        this.fileName = fileName;
        this.line = line;
    }

    public Location(String fileName, int line, int column) {
        this.fileName = fileName;
        this.line = line;
        this.column = column;
    }

    @Override
    public String toString() {
        // The column is left out, e.g. "(a.c:12)".
        return "(" + fileName + ":" + line + ")";
    }

    @Override
    public int hashCode() {
        int hc = 0;
        if (fileName != null) {
            hc ^= fileName.hashCode();
        }
        return (hc ^ line ^ column << 16);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Location))
            return false;
        Location loc = (Location) o;
        if (line != loc.line || column != loc.column)
            return false;
        if (fileName == null) {
            if (loc.fileName != null)
                return false;
            else
                return true;
        } else {
            return fileName.equals(loc.fileName);
        }
    }

    /**
     * A null file name sorts after any named file; two nulls fall through to comparing line and
     * then column.
     */
    public int compare(Location other) {
        int rc = 0;
        if (fileName != null || other.fileName != null) {
            if (fileName == null)
                return 1;
            if (other.fileName == null)
                return -1;
            rc = fileName.compareTo(other.fileName);
            if (rc != 0)
                return rc;
        }
        rc = line - other.line;
        if (rc != 0)
            return rc;
        rc = column - other.column;
        return rc;
    }
}
