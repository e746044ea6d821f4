package com.torrazo.etc.tta.parse;

import antlr.CommonToken;

import java.util.Hashtable;

/**
 * A token class which is capable of carrying filename information.
 * 
 */
public class TTAAsmToken extends CommonToken {
	/** used when printing the file name */
	protected String filename;
	/**
	 * Shared by every token and by every parse. It must be created through resetStringTable before
	 * the first setText, or setText throws a NullPointerException.
	 */
	private static Hashtable _stringTable;

	/**
	 * Replaces the pool rather than clearing it, so strings pooled before the call stay reachable
	 * only through the tokens that hold them.
	 */
	protected static void resetStringTable() {
		_stringTable = new Hashtable();
	}

	public TTAAsmToken() {
		super();
	}

	public TTAAsmToken(int t, String txt) {
		super(t, txt);
	}

	/** when printing the line information a filename needs to be added */
	public String getFilename() {
		return filename;
	};

	public void setFilename(String name) {
		filename = name;
	}

	/**
	 * Some strings repeat and copying them all over the place wastes space. To
	 * avoid this use a table of strings (pool).
	 * 
	 */
	public void setText(String s) {
		// Equal text maps to one shared String, so identical identifiers cost one object. A null s
		// is rejected by Hashtable with an exception.
		String s2 = (String) _stringTable.get(s);
		if (s2 == null) {
			_stringTable.put(s, s);
			s2 = s;
		}
		super.setText(s2);
	}
}
