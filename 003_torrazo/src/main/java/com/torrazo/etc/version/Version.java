package com.torrazo.etc.version;

import com.torrazo.librarianinterfaces.IVersion;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * This class allows version objects to be created and processed internally.
 * <p> A client may use {@link #getCurrentVersion()} as a generic reference to
 * the current Altera EDA tool kit version. This enables comparison between
 * versions to be made.
 */
public final class Version {

	/**
	 * Creates a new version corresponding to the default serialisation format.
	 * @param numbers The numeric components of the version
	 * @return A new version object
	 */
	public static IVersion createVersion(int... numbers) {
		// No numeric components means no version, so callers must expect null.
		if(numbers == null || numbers.length == 0) {
			return null;
		}
		String verString = serialise(numbers);
		// Date stays null and both strings are the dotted form, e.g. {8, 1, 2} gives "8.1.2".
		return new VersionInternal(null, verString, verString, numbers);
	}

	/**
	 * Creates and returns a new version object. Multi-part versions are
	 * specified by a sequence of ever lower significance. For example,
	 * "1.2.3" is represented as the array { 1, 2, 3 }.
	 * @param date The date of version creation, or {@code null}
	 * @param longString The long string defining the version
	 * @param shortString A short string defining the version
	 * @param numbers The numeric components of the version
	 * @return A new version object
	 */
	public static IVersion createVersion(Date date, String longString, String shortString, int ... numbers) {
		if(numbers == null || numbers.length == 0) {
			return null;
		}
		return new VersionInternal(date, longString, shortString, numbers);
	}
	
	/**
	 * Returns the current release version of the entire Altera EDA tool kit. 
	 * @return The current version of the tool kit used in the current session 
	 */
	public static IVersion getCurrentVersion() {
		// GregorianCalendar months are zero-based, hence the month argument is written as one less
		// than the calendar month.
		return createVersion(new GregorianCalendar(2009, 2-1, 12).getTime(), "Altera 9.0", "9.0", 9, 0);
	}
	
	/**
	 * Serialise a version into a string.
	 * @param version The version to serialise
	 * @return A numeric string describing the version
	 */
	public static String serialise(IVersion version) {
		// A null version serialises to an empty string, not "null".
		if(version == null) {
			return "";
		}
		return serialise(version.getNumbers());
	}

	/**
	 * Serialise a sequence of numeric version components into a dot-separated
	 * string of numerals, e.g. "8.1.2".
	 * @param numbers The sequence of version numbers to serialise
	 * @return A string representing the version number
	 */
	private static String serialise(int... numbers) {
		if(numbers == null || numbers.length == 0) {
			return "";
		}
		StringBuffer s = new StringBuffer();
		for(int num : numbers) {
			s.append(num).append(".");
		}
		// Every number is followed by a dot, so the last one is dropped: {8, 1, 2} builds "8.1.2."
		// and returns "8.1.2".
		s.setLength(s.length() - 1);
		return s.toString();
	}

	/**
	 * De-serialise a version from a string. A null string returns a null IVersion
	 * Returns {@code null} if not valid
	 * @param versionString The version string to convert
	 * @return The corresponding version object
	 */
	public static IVersion deserialise(String versionString) {
		if(versionString == null) {
			return null;
		}
		// Only the first character is checked here; (?s) lets the rest of the string span line
		// breaks.
		if(!versionString.matches("(?s)[0-9].*")) {
			return null;
		}
		// Splits on a literal dot: "9.0" gives {9, 0}. Trailing empty parts are discarded by
		// split, so "9.0." also gives {9, 0}.
		String[] list = versionString.split("[.]");
		int[] versionNumberParts = new int[list.length];
		for(int i=0; i<list.length; i++) {
			try {
				versionNumberParts[i] = Integer.parseInt(list[i]);
			} catch(NumberFormatException e) {
				return null;
			}
		}
		// The input string itself becomes both the long and the short string.
		return new VersionInternal(null, versionString, versionString, versionNumberParts);
	}

	/**
	 * Internal implementation of IVersion
	 */
	private static class VersionInternal implements IVersion {

		private Date date;
		private String longString;
		private int[] numbers;
		private String shortString;
		
		private VersionInternal(Date date, String longString, String shortString, int... numbers) {
			this.date = date;
			this.longString = longString;
			this.shortString = shortString;
			// The array is stored as passed, and getNumbers hands out this same array.
			this.numbers = numbers;
		}

		
		/**
		 * Returns the version date, if any.
		 * @return The version date object
		 */
		public Date getDate() {
			return date;
		}
		
		/**
		 * Returns a long text description.
		 * @return The long string describing the version
		 */
		public String getLongString() {
			return longString;
		}

		/**
		 * Returns an array of numeric components of the version as separate 
		 * integers. Multi-part versions are specified by a sequence of ever 
		 * lower significance. For example, "1.2.3" is represented as the
		 * array { 1, 2, 3 }.
		 * @return The numeric components of the version
		 */
		@Override
		public int[] getNumbers() {
			return numbers;
		}

		/**
		 * Returns a simple textual representation of the version.
		 * @return The short string describing the version
		 */
		@Override
		public String getShortString() {
			return shortString;
		}

		/**
		 * Serialise the IVersion object into a string
		 * @return The IVersion object in string form
		 */
		@Override
		public String toString() {
			// Built from the numbers only, so it can differ from the short or long string.
			return serialise(this);
		}
	}

	
}
