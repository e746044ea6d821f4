package com.torrazo.librarianinterfaces;

import java.util.Date;

/**
 * Version of a catalog card or tool (numbers, display strings and build date).
 */
public interface IVersion {

    /** Numeric components, e.g. {7,2,0}; compared element-wise. */
    int[] getNumbers();

    /** Short display form, e.g. "7.2". */
    String getShortString();

    /** Long display form. */
    String getLongString();

    /** Build/release date (may be null). */
    Date getDate();
}
