/*
 * Splits an expression string into tokens, one per call to next(). ch holds the next unread
 * character and idx points just past it; the constructor reads the first one. next() returns the
 * token text, also stored in strVal, sets type, and returns "" once the input is exhausted.
 */
package com.torrazo.etc.minieval;

import com.torrazo.etc.cusp.common.logging.CuspLogger;

public class MiniLex
{
    private String s;
    public int idx;
    public int type;
    public String strVal;
    public static final int UNKNOWN = 0;
    public static final int ID = 1;
    public static final int NUMBER = 2;
    public static final int STRING = 3;
    public static final int EOF = -1;
    private static final String _alpha = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz_#";
    private static final String _num = "0123456789";
    /**
     * 0 marks end of input, so a NUL character in the string also ends it.
     */
    char ch;
   
    public MiniLex(String _s) {
    	s = _s;
    	idx = 0;
    	getNext();
    }

    private void getNext() {
    	if (idx < s.length())
    		ch = s.charAt(idx++);
    	else
    		ch = 0;
    }

    public String next() {
    	type = UNKNOWN;
    	strVal = "";
    	StringBuffer t = new StringBuffer();
    	if (ch==0) {
    		type = EOF;
    		return "";
    	}
    	// skip white space
    	while(Character.isWhitespace(ch)) getNext();
    	if (ch==0) {
    		type = EOF;
    		return "";
    	}
    	// quoted string
    	if (ch=='"') {
    		t.append(ch);
	    	getNext();
	    	while (ch != '"') {
	    		// keep backslashes in the token
	    		if (ch=='\\') {
	    			t.append(ch);
	    			getNext();
	    		}
	    		if (ch==0) {
	    			CuspLogger.getLogger().upset("failed to lex a string in " + s);
	    			break;
	    		}
	    		t.append(ch);
	    		getNext();
	    	}
	    	t.append(ch);
	    	getNext();
	    	type = STRING;
    	} 
    	// alphabetic name, keywords, etc
    	else if (_alpha.indexOf(ch) >= 0) {
    		t.append(ch);
    		getNext();
    		while ((ch!=0) && ((_alpha.indexOf(ch) >= 0) || 
    				(_num.indexOf(ch)	>=0))) {
    			t.append(ch);
    			getNext();
    		}
    		type = ID;
    	}
    	// number
    	else if (_num.indexOf(ch) >=0) {
    		t.append(ch);
    		getNext();
    		while ((ch!=0) && (_num.indexOf(ch)	>=0)) {
    			t.append(ch);
    			getNext();
    		}
    		type = NUMBER;
    	}
    	// special operators
		else if (ch=='<') {
			t.append( ch );
			getNext();
			if ((ch=='=') || (ch=='<')) {
				t.append( ch );
				getNext();
			}
		}
		else if (ch=='>') {
			t.append( ch );
			getNext();
			if ((ch=='=') || (ch=='>')) {
				t.append( ch );
				getNext();
			}
		}
		else if ((ch=='=') || (ch=='!')) {
			t.append( ch );
			getNext();
			if (ch=='=') {
				t.append( ch );
				getNext();
			}
		}
		else if ((ch=='+') || (ch=='-')) {
			char r = ch;
			t.append( ch );
			getNext();
			if ((ch=='=') || (ch==r)) {
				t.append( ch );
				getNext();
			}
		}
    	// everything else
    	else
    	{
    		t.append(ch);
    		getNext();
    	}
    	
    	strVal = t.toString();
    	return t.toString();
    }
}
