package com.torrazo.etc.minieval2.parser;

import com.torrazo.etc.minieval2.dataflow.IMiniDfgEdge;
import com.torrazo.etc.minieval2.dataflow.MiniDfgEdge;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;
import com.torrazo.etc.minieval2.dataflow.OPERATOR;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the text of an expression into its dataflow graph. The grammar is the one of the legacy
 * evaluator (com.torrazo.etc.minieval.MiniEvalImpl), loosest binding first; unary minus takes one
 * factor ("-2 + 3" is 1):
 * <pre>
 * top    := cond END
 * cond   := expr [ '?' cond ':' cond ]
 * expr   := expr2 { ('&amp;' | '|' | '^' | '&lt;&lt;' | '&gt;&gt;') expr2 }
 * expr2  := expr3 { ('&lt;' | '&gt;' | '&lt;=' | '&gt;=' | '==' | '!=') expr3 }
 * expr3  := term { ('+' | '-' | '.') term }
 * term   := factor { ('*' | '/' | '%') factor }
 * factor := '-' factor | '(' cond ')' | string | number
 *         | name '(' [ cond { ',' cond } ] ')' | name
 * </pre>
 * Binary operators associate to the left. A name is a variable (LOOKUP of the name), or a
 * function (CALL whose first input is the name) when '(' follows. Strings are quoted with " or ';
 * a backslash takes the next character literally.
 */
public final class MiniEvalParser {

    /**
     * Token kinds held in kind. END is also the kind once all text is read.
     */
    private static final int END = 0;
    private static final int NAME = 1;
    private static final int NUMBER = 2;
    private static final int STRING = 3;
    private static final int SYMBOL = 4;

    /**
     * Tried before one-character symbols, so "<=" is one token. "a<-1" still reads as '<' then
     * '-'.
     */
    private static final String[] TWO_CHAR_SYMBOLS = { "<<", ">>", "<=", ">=", "==", "!=" };

    private final String text;
    /**
     * Index of the first character not yet read into a token.
     */
    private int pos;
    /** Kind and text of the current (not yet consumed) token; for a string, its value. */
    private int kind;
    private String token;

    private MiniEvalParser(String text) {
        this.text = text;
    }

    /**
     * @return the edge carrying the value of the expression
     * @throws MiniEvalParseException when text is no valid expression
     */
    public static IMiniDfgEdge parse(String text) throws MiniEvalParseException {
        // A null text is rejected here. An empty or blank text fails later in factor as an
        // unexpected end.
        if (text == null) {
            throw new MiniEvalParseException("No expression given");
        }
        MiniEvalParser parser = new MiniEvalParser(text);
        // Loads the first token. Every rule expects the current token to be read but not yet
        // consumed.
        parser.next();
        MiniDfgEdge result = parser.cond();
        // Text left after a complete expression is an error; "1 2" reports '2'.
        if (parser.kind != END) {
            throw parser.error("Unexpected '" + parser.token + "'");
        }
        return result;
    }

    private MiniDfgEdge cond() throws MiniEvalParseException {
        // Both branches are conds, so "a ? b : c ? d : e" groups as a ? b : (c ? d : e).
        MiniDfgEdge c = expr();
        if (isSymbol("?")) {
            next();
            MiniDfgEdge a = cond();
            expect(":");
            MiniDfgEdge b = cond();
            return MiniDfgEdge.createOp(OPERATOR.TERNARY, c, a, b);
        }
        return c;
    }

    private MiniDfgEdge expr() throws MiniEvalParseException {
        MiniDfgEdge a = expr2();
        while (true) {
            // These operators bind loosest of the binary ones. "1 + 2 << 3" is (1 + 2) << 3, and
            // "a & b == c" is a & (b == c).
            OPERATOR op = binary("&", OPERATOR.BIT_AND, "|", OPERATOR.BIT_OR, "^", OPERATOR.BIT_XOR,
                    "<<", OPERATOR.SHIFTLEFT, ">>", OPERATOR.SHIFTRIGHT);
            if (op == null) {
                return a;
            }
            // Left-associative: "8 >> 1 >> 1" is (8 >> 1) >> 1, which is 2.
            a = MiniDfgEdge.createOp(op, a, expr2());
        }
    }

    private MiniDfgEdge expr2() throws MiniEvalParseException {
        MiniDfgEdge a = expr3();
        while (true) {
            // Comparisons chain left to right: "1 < 2 < 3" compares the result of 1 < 2 with 3.
            OPERATOR op = binary("<", OPERATOR.LESSTHAN, ">", OPERATOR.GREATERTHAN,
                    "<=", OPERATOR.LESSTHANEQUAL, ">=", OPERATOR.GREATERTHANEQUAL,
                    "==", OPERATOR.EQUALS, "!=", OPERATOR.NOTEQUALS);
            if (op == null) {
                return a;
            }
            a = MiniDfgEdge.createOp(op, a, expr3());
        }
    }

    private MiniDfgEdge expr3() throws MiniEvalParseException {
        MiniDfgEdge a = term();
        while (true) {
            // '.' shares the level of '+' and '-', so "a . b + 1" is (a . b) + 1.
            OPERATOR op = binary("+", OPERATOR.ADD, "-", OPERATOR.MINUS, ".", OPERATOR.CONCAT);
            if (op == null) {
                return a;
            }
            a = MiniDfgEdge.createOp(op, a, term());
        }
    }

    private MiniDfgEdge term() throws MiniEvalParseException {
        MiniDfgEdge a = factor();
        while (true) {
            OPERATOR op = binary("*", OPERATOR.MULTIPLY, "/", OPERATOR.DIVIDE, "%", OPERATOR.MOD);
            if (op == null) {
                return a;
            }
            a = MiniDfgEdge.createOp(op, a, factor());
        }
    }

    private MiniDfgEdge factor() throws MiniEvalParseException {
        switch (kind) {
        case NUMBER: {
            // A number is digits only, with no sign or point. "1.5" reads as 1 . 5, a
            // concatenation.
            MiniDfgEdge constant = MiniDfgEdge.createConstant(token);
            next();
            return constant;
        }
        case STRING: {
            // The token already holds the unquoted, unescaped value.
            MiniDfgEdge constant = MiniDfgEdge.createConstant(MiniEvalValue.createValue(token));
            next();
            return constant;
        }
        case NAME: {
            String name = token;
            next();
            // The name becomes a text constant: the input of LOOKUP, or the first input of CALL.
            MiniDfgEdge nameEdge = MiniDfgEdge.createConstant(MiniEvalValue.createValue(name));
            // A name is a call only when '(' follows. "f (x)" is also a call, since whitespace is
            // skipped.
            if (!isSymbol("(")) {
                return MiniDfgEdge.createOp(OPERATOR.LOOKUP, nameEdge);
            }
            next();
            List<MiniDfgEdge> args = new ArrayList<MiniDfgEdge>();
            args.add(nameEdge);
            // For "f()" the name is the only input. Arguments are full conds, so they may contain
            // '?' and ':'.
            if (!isSymbol(")")) {
                args.add(cond());
                while (isSymbol(",")) {
                    next();
                    args.add(cond());
                }
            }
            expect(")");
            return MiniDfgEdge.createOp(OPERATOR.CALL, args.toArray(new MiniDfgEdge[args.size()]));
        }
        case SYMBOL:
            // Binds tighter than every binary operator: "-a * b" is (-a) * b, and "--1" nests two
            // UMINUS ops.
            if (token.equals("-")) {
                next();
                return MiniDfgEdge.createOp(OPERATOR.UMINUS, factor());
            }
            // Parentheses add no node; the inner edge is returned as is.
            if (token.equals("(")) {
                next();
                MiniDfgEdge a = cond();
                expect(")");
                return a;
            }
            // Reached for a missing operand, such as ")" or "*2", and for an unterminated string.
            throw error("Unexpected '" + token + "'");
        // The text ended where an operand was needed, e.g. "1 +" or "".
        default:
            throw error("Unexpected end of expression");
        }
    }

    /**
     * If the current token is one of the symbols (given as symbol, operator pairs), consumes it
     * and returns its operator; else returns null.
     */
    private OPERATOR binary(Object... symbolsAndOps) {
        // Names, numbers and strings never act as operators, so "a b" ends the loop and parse
        // reports 'b'.
        if (kind != SYMBOL) {
            return null;
        }
        // Arguments alternate symbol, operator; the first matching symbol is taken.
        for (int i = 0; i < symbolsAndOps.length; i += 2) {
            if (token.equals(symbolsAndOps[i])) {
                next();
                return (OPERATOR) symbolsAndOps[i + 1];
            }
        }
        return null;
    }

    private boolean isSymbol(String symbol) {
        return kind == SYMBOL && token.equals(symbol);
    }

    private void expect(String symbol) throws MiniEvalParseException {
        if (!isSymbol(symbol)) {
            // At the end of the text the found token shows as empty.
            throw error("Expecting '" + symbol + "' got '" + (kind == END ? "" : token) + "'");
        }
        next();
    }

    private MiniEvalParseException error(String message) {
        // Messages carry the whole text, not a position.
        return new MiniEvalParseException(message + " in '" + text + "'");
    }

    /** Reads the next token into kind and token. */
    private void next() {
        // Whitespace only separates tokens and is never part of one.
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
        if (pos >= text.length()) {
            kind = END;
            token = "";
            return;
        }
        char ch = text.charAt(pos);
        int start = pos;
        // Names start with a letter, '_' or '#' and continue with those or digits, e.g. "#a_1". A
        // digit never starts a name.
        if (isNameStart(ch)) {
            while (pos < text.length() && (isNameStart(text.charAt(pos)) || Character.isDigit(text.charAt(pos)))) {
                pos++;
            }
            kind = NAME;
            token = text.substring(start, pos);
        } else if (Character.isDigit(ch)) {
            // "12ab" gives NUMBER 12 then NAME ab, so parse reports 'ab'.
            while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                pos++;
            }
            kind = NUMBER;
            token = text.substring(start, pos);
        } else if (ch == '"' || ch == '\'') {
            StringBuilder value = new StringBuilder();
            // Skips the opening quote. Only the same quote character closes the string, so ' needs
            // no escape inside "...".
            pos++;
            while (true) {
                if (pos >= text.length()) {
                    // an unterminated string is reported as such by the next token
                    kind = SYMBOL;
                    // The rest of the text, opening quote included, becomes one symbol token that
                    // factor rejects.
                    token = text.substring(start);
                    pos = text.length();
                    return;
                }
                char c = text.charAt(pos++);
                if (c == ch) {
                    break;
                }
                // Escapes keep the next character as is, so "\n" gives 'n'. A backslash ending the
                // text is kept, and the string stays unterminated.
                if (c == '\\' && pos < text.length()) {
                    c = text.charAt(pos++);
                }
                value.append(c);
            }
            kind = STRING;
            token = value.toString();
        } else {
            kind = SYMBOL;
            token = String.valueOf(ch);
            // Any other character becomes a one-character symbol, valid or not, and the grammar
            // rejects it later.
            for (String symbol : TWO_CHAR_SYMBOLS) {
                if (text.startsWith(symbol, pos)) {
                    token = symbol;
                    break;
                }
            }
            // Advances past the one or two characters taken.
            pos += token.length();
        }
    }

    /**
     * Character.isLetter also accepts non-ASCII letters.
     */
    private static boolean isNameStart(char ch) {
        return Character.isLetter(ch) || ch == '_' || ch == '#';
    }
}
