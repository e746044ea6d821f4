package com.torrazo.dspbuilder.simulink;

import java.util.regex.Pattern;

/**
 * Wraps a raw Simulink path string in which a single '/' separates levels and '//' stands for a
 * literal '/' inside a name.
 */
public class SimulinkPath {
	private String rawPath;

	/** 
	 * A new Simulink Path.
	 * A string representing the path.
	 * Note that this path can be the empty string, but if it contains
	 * any characters it must be a valid Simulink path:
	 * 
	 * - it cannot start with '/' 
	 * - it cannot end with '/'
	 * - any '/' within it is either a single separator or an escaped '//'
	 * 
	 * @param rawPath The path for this simulink object.
	 */
	public SimulinkPath(String rawPath) {
		this.rawPath = rawPath;
	}

	public SimulinkPath(SimulinkPath parent, String childname) {
		// No escaping is applied to childname, so any '/' in it must already be doubled; an empty
		// parent yields the childname alone.
		this(parent.getPath().length() == 0 ? childname : parent.getPath() + "/" + childname);
	}

	public String getPath() {
		return this.rawPath;
	}

	/**
	 * Get name of this path. i.e. leaf name.
	 * Note that no check is made to ensure that
	 * the path is valid. Can only be called if 
	 * path is non-empty.
	 * @return The leaf name
	 */
	public String getName() {
		String name;
		int lastSep = getLastSeparatorIndex();
		// No separator means the whole path is the leaf, e.g. "top" gives name "top".
		if (lastSep == -1) {
			name = rawPath;
		} else {
			name = rawPath.substring(lastSep + 1, rawPath.length());
		}
		// Unescapes the leaf, e.g. "sys/sig//x" gives leaf "sig//x" and name "sig/x".
		name = name.replace("//", "/");
		return name;
	}

	public SimulinkPath getParent() {
		String rawParent;
		int lastSep = getLastSeparatorIndex();
		// A top-level path has the empty path as its parent.
		if (lastSep == -1) {
			rawParent = "";
		} else {
			rawParent = this.rawPath.substring(0, lastSep);
		}
		return new SimulinkPath(rawParent);
	}

	/**
	 * Is this system a direct ancestor of the supplied
	 * child.
	 * Any path is a direct ancestor of the root path.
	 * @param system - a possible ancestor of this path;
	 * @return true if system is a direct ancestor
	 */
	public boolean isAncestorSystem(SimulinkPath system) {
		String systempath = system.getPath();
		// The empty path is treated as the root, so it is an ancestor of every path.
		if (systempath.length() == 0) {
			return true;
		} else {
			// The trailing '/' in the prefix keeps "ab" from matching "abc/x" as its parent.
			return getPath().startsWith(systempath + "/");
		}
	}

	/**
	 * Get last separator in this path. Note that this may not
	 * be the last '/' character in the path, For example, a path
	 * <code>subsystem/signal//name</code> has an
	 * actual name of <code>signal/name</code> so the last separator 
	 * is the single '/' before <code>signal</code>.
	 * @return last separator character position.
	 */
	private int getLastSeparatorIndex() {
		// On an empty path this searches from -1, finds nothing and returns -1.
		return getLastSeparatorIndex(rawPath.length() - 1);
	}

	/**
	 * Get the index of a separator '/'. Note
	 * careful approach to searching for a separator.
	 * If character before the separator is also '/'
	 * then the path actually has an escape of '//' 
	 * which represents '/', so the escape must be
	 * ignored.
	 * Does not check whether path itself is valid.
	 * 
	 * @param fromIndex index to start searching from
	 * @return index of '/' or -1 if not found.
	 */
	private int getLastSeparatorIndex(int fromIndex) {
		int lastSlash = rawPath.lastIndexOf('/', fromIndex);
		// A slash at index 0 would be a leading separator, which a valid path never has.
		if (lastSlash > 0) {
			// A '/' preceded by '/' is the second half of an escape, so the search skips both
			// characters and continues to the left.
			if (rawPath.charAt(lastSlash - 1) == '/') {
				if (lastSlash > 1) {
					// Skipping two characters steps over one whole '//' pair, e.g. "a/b//c" skips
					// indices 3-4 and finds the separator at 1.
					lastSlash = getLastSeparatorIndex(lastSlash - 2);
				} else {
					// A '//' at the very start means the path begins with a slash.
					throw new IllegalStateException("Illegal Simulink path: " + rawPath);
				}
			}

		} else if (lastSlash == 0) {
			// Path starts with '/', illegal path
			throw new IllegalStateException("Illegal Simulink path: " + rawPath);
		}
		return lastSlash;
	}
/**
 * Is this path a valid path.
 * Checks:
 *   not starting with slash
 *   not ending with /
 *   '/' within path are in pairs
 * @return true if valid.
 */
	public boolean isValid() {
		boolean valid = true;
		// Unlike the constructor, which accepts it, the empty path is reported as invalid here.
		if (this.rawPath.length() == 0)
			valid = false;
		else if (this.rawPath.charAt(0) == '/')
			valid = false;
		else if (this.rawPath.charAt(this.rawPath.length() - 1) == '/')
			valid = false;
		else if (Pattern.matches(".*[^/]/(//)+[^/].*", this.rawPath)) {
			// This should catch a path like: a/b///c
			valid = false;
		}
		return valid;
	}

	@Override
	public String toString() {
		return getPath();
	}

	@Override
	public int hashCode() {
		// Hashes the raw string, in step with equals, so paths differing only in escaping are
		// distinct keys.
		return getPath().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		} else if (obj instanceof SimulinkPath) {
			SimulinkPath otherPath = (SimulinkPath) obj;
			return getPath().equals(otherPath.getPath());
		} else {
			// Falls back to identity, so any non-SimulinkPath object is unequal.
			return super.equals(obj);
		}
	}
}
