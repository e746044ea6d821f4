package com.torrazo.dspbuilder.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Drops every line whose trimmed text starts with one of the ignore prefixes and passes all other
 * lines on to base; bytes are handled as single chars.
 */
public class FilteredOutputStream extends OutputStream {

    private OutputStream base;
    private List<String> ignorePrefixes;

    public FilteredOutputStream(OutputStream base, List<String> ignorePrefixes) {
        this.base = base;
        this.ignorePrefixes = ignorePrefixes;
    }

    private enum STATE {

        /**
         * STILL_MATCHING buffers the line start while it may still match a prefix; the other two
         * states decide the rest of the line.
         */
        STILL_MATCHING, IGNORE_UNTIL_NEWLINE, WRITE_UNTIL_NEWLINE
    };
    private StringBuffer line = new StringBuffer();
    private STATE state = STATE.STILL_MATCHING;
    
    @Override
    public void flush() throws IOException {
        base.flush();
    }

    @Override
    public void close() throws IOException {
        super.close();
        // Only the buffered text can be pending; lines in WRITE state were already written
        // character by character.
        if (state == STATE.STILL_MATCHING) {
            // didnt hit a newline before stream close
            // is probably partial line, so write it out
            for (int i = 0; i < line.length(); i++) {
                base.write(line.charAt(i));
            }
        }
        base.close();
    }

    @Override
    public void write(int b) throws IOException {
        // Carriage returns are dropped in every state, so output uses bare newlines.
        if (b == '\r') {
            // we dont actually care about filtering \r as they are line terminators on windows
            // and line delimiting them has the effect of making output using \r\n\r\n
        } else if (b == '\n') {
            switch (state) {
                case WRITE_UNTIL_NEWLINE:
                    base.write(b);
                    break;
                case IGNORE_UNTIL_NEWLINE:
                    // end of things line so go back to normal
                    break;
                case STILL_MATCHING:
                    // we havent ignored this line and hit a line delimiter so write it out
                    for (int i = 0; i < line.length(); i++) {
                        base.write(line.charAt(i));
                    }
                    base.write(b);
                    // Flushes only when a line that was buffered while matching is released; lines
                    // in WRITE state are not flushed here.
                    base.flush();
                    break;
            }
            // Every newline resets the buffer and state so each line is judged on its own.
            line.setLength(0);
            state = STATE.STILL_MATCHING;
        } else {
            switch (state) {
                case STILL_MATCHING:
                    line.append((char) b);
                    for (String prefix : this.ignorePrefixes) {
                        // Trimmed, so leading whitespace does not stop a match; a buffer of only
                        // whitespace trims to empty, which every prefix starts with, so it stays
                        // buffered.
                        String currentLine = line.toString().trim();
                        if (currentLine.startsWith(prefix)) {
                            state = STATE.IGNORE_UNTIL_NEWLINE;
                            return;
                        } else if (prefix.startsWith(currentLine)) {
                            return; // might match
                        }
                    }
                    // fell out of the loop so cant be a match
                    for (int i = 0; i < line.length(); i++) {
                        base.write(line.charAt(i));
                    }
                    state = STATE.WRITE_UNTIL_NEWLINE;
                    break;
                case IGNORE_UNTIL_NEWLINE:
                    // ignore char
                    break;
                case WRITE_UNTIL_NEWLINE:
                    base.write(b);
                    break;

            }
        }

    }
}
