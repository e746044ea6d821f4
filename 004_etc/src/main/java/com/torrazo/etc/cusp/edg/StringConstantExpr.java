package com.torrazo.etc.cusp.edg;

/**
 * A string literal. The value holds the bytes as the front end stores them, usually ending with
 * the terminating NUL; callers decode them with the module's charset.
 */
public class StringConstantExpr extends Expr {
    private byte[] value;

    StringConstantExpr(int seq, int column, byte[] value, Type type) {
        super(seq, column, type);
        this.value = value;
    }

    public byte[] getValue() {
        return value;
    }

    /**
     * Prints as a C string literal: one trailing NUL is left out, and quotes, backslashes and
     * non-printable bytes are escaped (octal).
     */
    @Override
    public String toString() {
        int length = value.length;
        // Only one trailing NUL is dropped. For example, the bytes a, b, 0 print as "ab", and an
        // embedded NUL prints as \0.
        if (length > 0 && value[length - 1] == 0)
            length--;
        StringBuffer sb = new StringBuffer("\"");
        for (int i = 0; i < length; i++) {
            // Masking keeps bytes 0x80 to 0xff non-negative, so 0xe9 prints as \351 rather than as
            // the octal form of a negative int.
            int c = value[i] & 0xff;
            if (c == '"' || c == '\\')
                sb.append('\\').append((char) c);
            else if (c < 0x20 || c >= 0x7f)
                sb.append('\\').append(Integer.toOctalString(c));
            else
                sb.append((char) c);
        }
        return sb.append('"').toString();
    }
}
