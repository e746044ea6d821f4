package com.torrazo.etc.version;

import com.torrazo.librarianinterfaces.IVersion;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A class that holds version information, in particular the current IP Core Version
 *
 */
public final class Version {


    /**
     * Calculate the current version of the software. This should be edited to reflect the current
     * release.
     *
     * @return the current version.
     */
    public static IVersion getCurrentVersion() {
        // Edit me!

        return createVersion(new GregorianCalendar(2009, 1, 12).getTime() ,
                "Altera 9.0",
                "9.0",
                9, 0);
    }



    /**
     * Create a regular build version:
     * @param numbers the version numbers
     * @return the version feature.
     */
    public static IVersion createVersion(int... numbers) {
        // Empty or null input gives no version at all, not one with an empty string.
        if (numbers == null || numbers.length == 0) {
            return null;
        }
        String verString = serialise(numbers);
        // The dotted form is used for both the long and short names, and no date is set.
        return new VersionInternal(null, verString, verString, numbers);
    }

    /**
     * Constructs a new Version object.
     *
     * @param d The date and time when this version was created.
     * @param longString The long string (name) to represent this version
     * @param shortString The short string (name) to represent this version
     * @param numbers the full version
     * @return a version object with the specified values.
     */
    public static IVersion createVersion(Date d, String longString, String shortString, int... numbers) {
        // The same empty check applies here, so names and date are discarded when there are no
        // numbers.
        if (numbers == null || numbers.length == 0) {
            return null;
        }
        return new VersionInternal(d, longString, shortString, numbers);
    }

    /**
     * Serialise the numeric text out form of the version.
     * @param version the version to serialise
     * @return the dotted version string, or an empty string if version is null.
     */
    public static String serialise(IVersion version) {
        if (version == null) {
            return "";
        }
        return serialise(version.getNumbers());
    }

    /**
     * Serialise a series of version numbers.
     * @param numbers the values
     * @return the concatenated string for the version.
     */
    private static String serialise(int... numbers) {
        if (numbers == null || numbers.length == 0) {
            return "";
        }
        StringBuffer s = new StringBuffer();
        for (int num : numbers) {
            // Each number is followed by a dot, e.g. 9, 0 becomes "9.0." before the trailing dot
            // is cut.
            s.append(num).append(".");
        }
        // The length is at least two here, since the empty case has already returned.
        s.setLength(s.length() - 1); // remove the last "."

        return s.toString();
    }

    /**
     * Deserialise the stringified version.
     * @param versionString serialised version string
     * @return an IVersion object, or null if no version could be deserialised.
     */
    public static IVersion deserialise(String versionString) {
        if (versionString == null) {
            return null;
        }
        // Must have a number at the start:
        if (!versionString.matches("(?s)[0-9].*")) {
            return null;
        }
         // A literal dot is used as the separator; a trailing dot leaves no empty last part
         // because split drops trailing empties.
         String[] list = versionString.split("[.]");
         int[] versionNumberParts = new int[list.length];
         try {
             for (int i = 0; i < list.length; i++) {
                 // Any non-numeric part, such as the "b" in "9.0b", gives no version; only
                 // the first character was checked.
                 versionNumberParts[i] = Integer.parseInt(list[i]);
             }
         } catch (NumberFormatException e) {
             return null;
         }
         // The input string is kept as given for both names, while toString rebuilds it from the
         // parsed numbers.
         return new VersionInternal(null, versionString, versionString, versionNumberParts);
    }

    private static class VersionInternal implements IVersion {
        private Date date;
        private String longString;
        private int[] numbers;
        private String shortString;

        private VersionInternal(Date d, String longString,
                String shortString, int... numbers) {
            this.date = d;
            this.longString = longString;
            this.shortString = shortString;
            // The array is kept as given, so later changes to it by the caller show up in this
            // version.
            this.numbers = numbers;
        }

        public Date getDate() {
            return date;
        }

        public String getLongString() {
            return longString;
        }

        public int[] getNumbers() {
            return numbers;
        }

        public String getShortString() {
            return shortString;
        }

        @Override
        public String toString() {
            return serialise(this);
        }
    }



}
