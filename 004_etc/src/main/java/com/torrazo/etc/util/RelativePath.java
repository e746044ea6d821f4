package com.torrazo.etc.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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
        List<String> from = split(canonical(base));
        List<String> to = split(canonical(target));
        int common = 0;
        while (common < from.size() && common < to.size() && from.get(common).equals(to.get(common))) {
            common++;
        }
        if (common == 0) {
            return canonical(target).getPath();
        }
        StringBuilder path = new StringBuilder();
        for (int i = common; i < from.size(); i++) {
            path.append("..").append(File.separatorChar);
        }
        for (int i = common; i < to.size(); i++) {
            path.append(to.get(i));
            if (i < to.size() - 1) {
                path.append(File.separatorChar);
            }
        }
        if (path.length() == 0) {
            return ".";
        }
        if (path.charAt(path.length() - 1) == File.separatorChar) {
            path.setLength(path.length() - 1);
        }
        return path.toString();
    }

    private static File canonical(File f) {
        try {
            return f.getCanonicalFile();
        } catch (IOException e) {
            return f.getAbsoluteFile();
        }
    }

    /** The names from the root down, the root itself (e.g. "/" or "C:\") first. */
    private static List<String> split(File f) {
        List<String> parts = new ArrayList<String>();
        for (File p = f; p != null; p = p.getParentFile()) {
            parts.add(0, p.getParentFile() == null ? p.getPath() : p.getName());
        }
        return parts;
    }
}
