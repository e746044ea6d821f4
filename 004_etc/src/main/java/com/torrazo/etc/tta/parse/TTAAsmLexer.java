package com.torrazo.etc.tta.parse;

import antlr.ANTLRHashString;
import antlr.CharBuffer;
import antlr.CharScanner;
import antlr.CharStreamException;
import antlr.CharStreamIOException;
import antlr.NoViableAltForCharException;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.TokenStreamIOException;
import antlr.TokenStreamRecognitionException;

import java.io.Reader;
import java.util.Hashtable;

/**
 * Lexer for TTA assembly text (as written by MovWriter), feeding TTAAsmParser.
 * Every line end is an EOL token, and none is added at the end of the input. Blanks, C block
 * comments, "//" and ";" comments to the end of the line, and "#" lines other than "#define" are
 * skipped. Names are letters, digits, '_' and '$'; the quoted names in the parser's token table
 * are keywords. Numbers follow C, with one upper-case 'L' or 'U' suffix on integers, and '.'
 * always stands alone unless it is between digits.
 */
public class TTAAsmLexer extends CharScanner implements TTAAsmParserTokenTypes, TokenStream {

    /**
     * @param in the assembly text
     */
    public TTAAsmLexer(Reader in) {
        super(new CharBuffer(in));
        // Keywords match case-sensitively, so "Machine" is an ID.
        caseSensitiveLiterals = true;
        setCaseSensitive(true);
        literals = new Hashtable();
        // The keywords and their numbers are those of the parser, e.g. "\"machine\"" at index 73.
        String[] names = TTAAsmParser._tokenNames;
        for (int i = 0; i < names.length; i++) {
            // Quoted token names are keywords. The quotes are stripped, and the token type is the
            // name's index in the parser's table.
            if (names[i].startsWith("\"")) {
                literals.put(new ANTLRHashString(names[i].substring(1, names[i].length() - 1), this),
                        Integer.valueOf(i));
            }
        }
    }

    /** AsmParser hands itself over; this lexer needs nothing from its parser. */
    public void setParser(TTAAsmParser parser) {
    }

    /**
     * Tokens carry the file name, which TTAASTFactory copies onto each node.
     */
    @Override
    protected Token makeToken(int type) {
        // Only TTAAsmToken carries a file name; other token classes are returned unchanged.
        Token token = super.makeToken(type);
        if (token instanceof TTAAsmToken) {
            ((TTAAsmToken) token).setFilename(getFilename());
        }
        return token;
    }

    public Token nextToken() throws TokenStreamException {
        try {
            while (true) {
                // Skipped blanks and comments must not end up in the next token's text.
                resetText();
                char c = LA(1);
                int type;
                if (c == EOF_CHAR) {
                    return makeToken(Token.EOF_TYPE);
                } else if (c == ' ' || c == '\t' || c == '\f') {
                    consume();
                    continue;
                } else if (c == '\n' || c == '\r') {
                    consume();
                    // "\r\n" gives one EOL, as does a lone "\r".
                    if (c == '\r' && LA(1) == '\n') {
                        consume();
                    }
                    newline();
                    type = EOL;
                } else if ((c == '/' && LA(2) == '/') || c == ';') {
                    // The comment is skipped but its line end stays, so the line still yields an
                    // EOL.
                    skipLine();
                    continue;
                } else if (c == '/' && LA(2) == '*') {
                    skipComment();
                    continue;
                } else if (c == '#') {
                    // LA(2) to LA(7) must spell "define" and LA(8) must not continue a name, so
                    // "#defined" is skipped as a preprocessor line.
                    boolean define = !isNamePart(LA(8));
                    for (int i = 1; i < 7; i++) {
                        define &= LA(i + 1) == "#define".charAt(i);
                    }
                    if (!define) {
                        // A preprocessor line such as a line marker.
                        skipLine();
                        continue;
                    }
                    match("#define");
                    type = MACRO_DEF;
                } else if (isNameStart(c)) {
                    do {
                        consume();
                    } while (isNamePart(LA(1)));
                    // Turns a keyword into its own token type; any other name stays ID.
                    type = testLiteralsTable(ID);
                } else if (isDigit(c)) {
                    type = number();
                } else if (c == '"' || c == '\'') {
                    type = quoted(c);
                } else {
                    type = operator(c);
                }
                Token token = makeToken(type);
                // Sets the consumed text on the token, e.g. "#define" for MACRO_DEF.
                token.setText(getText());
                return token;
            }
        } catch (RecognitionException e) {
            // Lexing errors are wrapped as TokenStreamExceptions, which nextToken is declared to
            // throw.
            throw new TokenStreamRecognitionException(e);
        } catch (CharStreamException e) {
            if (e instanceof CharStreamIOException) {
                throw new TokenStreamIOException(((CharStreamIOException) e).io);
            }
            throw new TokenStreamException(e.getMessage());
        }
    }

    private static boolean isNameStart(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_' || c == '$';
    }

    private static boolean isNamePart(char c) {
        return isNameStart(c) || isDigit(c);
    }

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    private static boolean isHexDigit(char c) {
        return isDigit(c) || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
    }

    private RecognitionException unexpected() throws CharStreamException {
        return new NoViableAltForCharException(LA(1), getFilename(), getLine(), getColumn());
    }

    /**
     * Skips to the end of the line; the line end itself stays for the EOL token.
     */
    private void skipLine() throws CharStreamException {
        while (LA(1) != '\n' && LA(1) != '\r' && LA(1) != EOF_CHAR) {
            consume();
        }
    }

    /**
     * Skips a block comment, counting the lines it spans.
     */
    private void skipComment() throws RecognitionException, CharStreamException {
        match("/*");
        while (LA(1) != '*' || LA(2) != '/') {
            char c = LA(1);
            if (c == EOF_CHAR) {
                throw unexpected();
            }
            consume();
            // "\r\n" is counted once, at its '\n'.
            if (c == '\n' || (c == '\r' && LA(1) != '\n')) {
                newline();
            }
        }
        match("*/");
    }

    /**
     * Reads an integer (decimal, octal with a leading 0, hex with 0x) or a floating constant.
     * @return the constant's token type
     */
    private int number() throws RecognitionException, CharStreamException {
        if (LA(1) == '0' && (LA(2) == 'x' || LA(2) == 'X')) {
            consume();
            consume();
            // "0x" with no hex digit after it is an error.
            if (!isHexDigit(LA(1))) {
                throw unexpected();
            }
            while (isHexDigit(LA(1))) {
                consume();
            }
            return intSuffix(IntHexConst, LongHexConst, UnsignedHexConst);
        }
        // A leading 0 makes the integer octal; "0" alone is octal too.
        boolean octal = LA(1) == '0';
        while (isDigit(LA(1))) {
            consume();
        }
        boolean floating = false;
        // '.' belongs to the number only when a digit follows: "1." gives 1 then PERIOD.
        if (LA(1) == '.' && isDigit(LA(2))) {
            floating = true;
            consume();
            while (isDigit(LA(1))) {
                consume();
            }
        }
        // An exponent needs a digit, optionally signed: "1e" gives 1 then ID "e".
        if ((LA(1) == 'e' || LA(1) == 'E')
                && (isDigit(LA(2)) || ((LA(2) == '+' || LA(2) == '-') && isDigit(LA(3))))) {
            floating = true;
            consume();
            do {
                consume();
            } while (isDigit(LA(1)));
        }
        if (floating) {
            if (LA(1) == 'f' || LA(1) == 'F') {
                consume();
                return FloatDoubleConst;
            }
            if (LA(1) == 'l' || LA(1) == 'L') {
                consume();
                return LongDoubleConst;
            }
            return DoubleDoubleConst;
        }
        // Floating constants skip this check, so "09.5" is accepted but "09" is an error.
        if (octal && (getText().indexOf('8') >= 0 || getText().indexOf('9') >= 0)) {
            throw new RecognitionException("invalid octal constant " + getText(), getFilename(),
                    getLine(), getColumn());
        }
        return octal ? intSuffix(IntOctalConst, LongOctalConst, UnsignedOctalConst)
                : intSuffix(IntIntConst, LongIntConst, UnsignedIntConst);
    }

    /**
     * The parser's evaluation strips one upper-case suffix letter, so only 'L' and 'U' are taken.
     */
    private int intSuffix(int plain, int longType, int unsignedType) throws CharStreamException {
        // Only upper case is taken: "10l" gives 10 then ID "l", and "10UL" gives an unsigned 10
        // then ID "L".
        if (LA(1) == 'L') {
            consume();
            return longType;
        }
        if (LA(1) == 'U') {
            consume();
            return unsignedType;
        }
        return plain;
    }

    /**
     * Reads a string or character literal, quotes and escapes kept in the text.
     */
    private int quoted(char quote) throws RecognitionException, CharStreamException {
        consume();
        while (LA(1) != quote) {
            // An escape consumes the backslash and then the next character, so \" does not end the
            // literal. A backslash before a line end is still an error.
            if (LA(1) == '\\') {
                consume();
            }
            if (LA(1) == EOF_CHAR || LA(1) == '\n' || LA(1) == '\r') {
                throw unexpected();
            }
            consume();
        }
        consume();
        return quote == '"' ? StringLiteral : CharLiteral;
    }

    private int operator(char c) throws RecognitionException, CharStreamException {
        switch (c) {
        // '|', '&' and '<' exist only doubled; a single one fails in match.
        case '|': match("||"); return LOR;
        case '&': match("&&"); return LAND;
        case '<': match("<="); return LTE;
        case '=':
            // A '=' not followed by '>' falls through to the single ASSIGN.
            if (LA(2) == '>') {
                match("=>");
                return ASSIGN_VHDL;
            }
            break;
        case ':':
            if (LA(2) == '=') {
                match(":=");
                return DEFAULT_VALUE;
            }
            break;
        }
        // Any other character is an error.
        int single = SINGLE_CHARS.indexOf(c);
        if (single < 0) {
            throw unexpected();
        }
        consume();
        return SINGLE_TYPES[single];
    }

    /** The one-character tokens, and their types at the same index. */
    private static final String SINGLE_CHARS = "=:^!-+*/(){},.";
    /**
     * Must stay index-aligned with SINGLE_CHARS.
     */
    private static final int[] SINGLE_TYPES = { ASSIGN, COLON, BXOR, LNOT, MINUS, PLUS, STAR, DIV,
        LPAREN, RPAREN, LCURLY, RCURLY, COMMA, PERIOD };
}
