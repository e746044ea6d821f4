package com.torrazo.etc.util;

import java.io.InputStream;

/**
 * Opens resources shipped on the class path.
 */
public final class ResourceLoader {

    private ResourceLoader() {
    }

    /**
     * Opens the class path resource called name with the given suffix (file extension, with or
     * without its leading dot), e.g. ("com/x/icon", "png") opens "com/x/icon.png".
     *
     * @return the stream, or null when there is no such resource
     */
    public static InputStream resourceStream(String name, String suffix) {
        String path = name;
        if (suffix != null && suffix.length() > 0) {
            // Both ("icon", "png") and ("icon", ".png") give "icon.png". A null or empty suffix
            // leaves the name as it is.
            path += suffix.startsWith(".") ? suffix : "." + suffix;
        }
        // ClassLoader resource paths take no leading slash, so only one leading "/" is removed
        // before the lookup.
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        return ResourceLoader.class.getClassLoader().getResourceAsStream(path);
    }
}
