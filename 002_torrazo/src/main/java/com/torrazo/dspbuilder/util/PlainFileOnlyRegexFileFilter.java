/*
 * Regex file filter that passes every directory and applies the pattern only to other paths, so
 * listings can still descend into non-matching folders.
 */
package com.torrazo.dspbuilder.util;

import java.io.File;
import java.util.regex.Pattern;

public class PlainFileOnlyRegexFileFilter extends RegexFileFilter{

	public PlainFileOnlyRegexFileFilter(Pattern pattern) {
		super(pattern);
	}

	public PlainFileOnlyRegexFileFilter(String pattern) {
		super(pattern);
	}
	
	@Override
	public boolean accept(File pathname) {
		boolean result = true;
		if(!pathname.isDirectory()){
			result = super.accept(pathname);
		}
		return result;
	}
}
