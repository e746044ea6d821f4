package com.torrazo.etc.util;

import java.io.File;
import java.io.IOException;

/**
 * Relative paths between files.
 */
public final class RelativePath {

    private RelativePath() {
    }

    /**
     * The path of target relative to the directory base, e.g. base /a/b and target /a/c/f.vhd give
     * "../c/f.vhd" (with the platform separator). When the two share no root the absolute path of
     * target is returned.
     */
    public static String generate(File base, File target) {
        try {
            // Canonical paths resolve ".." and symbolic links. relativize throws
            // IllegalArgumentException when the two paths have different roots, e.g. different
            // Windows drives.
            return canonical(base).toPath().relativize(canonical(target).toPath()).toString();
        } catch (IllegalArgumentException e) {
            return canonical(target).getPath();
        }
    }

    private static File canonical(File f) {
        try {
            return f.getCanonicalFile();
        } catch (IOException e) {
            // A file that cannot be made canonical falls back to its absolute path.
            return f.getAbsoluteFile();
        }
    }
}
