package com.torrazo.etc.cusp.common.logging;

/*
 * This is the class with useful public API's for use in cusp logging.
 */
public final class ClassNameStrimmer {

    /*
     * Remove irrelevant bits from class names to make logging more compact.
     */
    public static String strim(String className) {
        // The +1 also drops the following '.', so "com.torrazo.etc.cusp.common.X" becomes
        // "common.X". A name exactly equal to a prefix would throw.
        if (className.startsWith("com.torrazo.etc.cusp")) {
            className = className.substring("com.torrazo.etc.cusp".length() + 1);
        }
        if (className.startsWith("com.torrazo.etc.roj.tta")) {
            className = className.substring("com.torrazo.etc.roj.tta".length() + 1);
        }
        return className;
    }

}
