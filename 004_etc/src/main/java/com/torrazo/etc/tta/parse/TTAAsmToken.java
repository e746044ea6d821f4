/*
 * An ANTLR CommonToken that also records a source file name and interns its text through one
 * shared static table, so tokens with equal text share a single String.
 */
package com.torrazo.etc.tta.parse;

import antlr.CommonToken;

import java.util.Hashtable;

public class TTAAsmToken extends CommonToken {
	protected String filename;

	/** Create a new token.
	 */
	public TTAAsmToken() {
		super();
	}

	/** Create a new token of a certain type.
	 */
	public TTAAsmToken(int t, String txt) {
		super(t,txt);
	}

	
	public String getFilename() {
		return filename;
	}
	
	public void setFilename(String name) {
		filename = name;
	}

	private static Hashtable<String, String> _stringTable;

	protected static void resetStringTable() {
		_stringTable = new Hashtable<String, String>();
	}

	/**
	 * resetStringTable must run first, because the static table starts out null; a null s also
	 * throws, since Hashtable rejects null keys.
	 */
	public void setText(String s) {
		String s2 = _stringTable.get(s);
		if (s2 == null) {
			s2 = s;
			_stringTable.put(s, s);
		}
		super.setText(s2);
	}
}
