/*
 * FileFilter that accepts a path only when the regex matches its whole string form, including any
 * directory part, not just the file name.
 */
package com.torrazo.dspbuilder.util;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

public class RegexFileFilter implements FileFilter{

	private Pattern pattern = null;
	
	public RegexFileFilter(Pattern pattern) {
		this.pattern = pattern;
	}

	public RegexFileFilter(String pattern) {
		this.pattern = Pattern.compile(pattern);
	}

	@Override
	public boolean accept(File pathname) {
		return(pattern.matcher(pathname.toString()).matches());
	}

}
