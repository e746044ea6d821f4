package com.torrazo.etc.cusp.common.fileIO;

import java.io.IOException;
import java.io.Writer;

/**
 * Re-indents XML text one character at a time, adding a newline after every '>' and tracking depth
 * from the characters seen, so it expects markup with no newlines of its own.
 */
public class PrettyXMLWriter extends Writer {
    private Writer _w;

    /**
     * Previous character written; starts as 0 so the first '>' or '/' never matches a tag pattern.
     */
    private char _last = 0;

    private int _indent = 0;

    public PrettyXMLWriter(Writer w) {
        _w = w;
    }

    
    public void close() throws IOException {
        _w.close();
    }

    
    public void flush() throws IOException {
        _w.flush();
    }

    
    public void write(char[] cbuf, int off, int len) 
    throws IOException {
        for (int i = 0; i < len; i++) {
            myWrite(cbuf[off+i]);
        }
    }

    private void myWrite(char ch) throws IOException {
        /* if we are indenting and we see a newline then get indented */
        if (ch == '\n') {
            _w.write('\n');
            for (int i = 0; i < _indent; i++) {
                _w.write(' ');
            }
        }

        /* we have just closed an opening tag, ready for newline 
         */
        else if (ch == '>') {
            _w.write('>');
            _w.write('\n');
            /* if we have not just closed an empty element then indent */
            if (_last != '/') {
                _indent++;
            }
            /* if we have just closed an empty element then outdent */
            else {
                // A '/' just before '>' closes an empty element, so the depth goes back to what it
                // was before that tag opened.
                _indent--;
            }

            for (int i = 0; i < _indent; i++) {
                _w.write(' ');
            }
        }

        else if (ch == '/') {
            _w.write('/');
            /* if the last character was a '<' then this tag was empty so
             * outdent */
            if (_last == '<') {
                // A "</" starts a closing tag; its own '>' will add one level again, so two come
                // off here to end one level below the content.
                _indent -= 2;
            }
        }

        else {
            _w.write(ch);
        }

        // Updated after every character, including newlines, so the checks above only ever see the
        // immediately preceding character.
        _last = ch;
    }
}
