package com.torrazo.etc.util;

import java.io.File;

/**
 * File system helpers.
 */
public final class FileUtilities {

    private FileUtilities() {
    }

    /**
     * Deletes a directory with everything below it (or a single file).
     *
     * @return true when the directory no longer exists
     */
    public static boolean recursiveDeleteDir(File dir) {
        // listFiles gives null for a plain file or an unreadable directory, so a file is simply
        // deleted.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                recursiveDeleteDir(child);
            }
        }
        // A failed delete still counts as success when the path is already gone.
        return dir.delete() || !dir.exists();
    }
}
