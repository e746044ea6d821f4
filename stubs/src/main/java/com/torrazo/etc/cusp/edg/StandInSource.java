/*
 * STAND-IN for the native C++ front end (the EDG library cusp90_parser, not here): the
 * preprocessor and lexer of the Java stand-in front end.
 */
package com.torrazo.etc.cusp.edg;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the primary source and the files it includes, runs the directives (#include, #define of
 * object-like macros, #undef, #ifdef/#ifndef/#else/#endif, #pragma, #error) and turns the active
 * lines into macro-expanded tokens. Every line of every file takes one global sequence number, and
 * each file takes one more for its end, which is how the source tree maps sequence numbers back to
 * lines. With a writer it also gives the preprocessed text with <code># N "file"</code> line markers.
 */
final class StandInSource {
    /** Files are read as ISO-8859-1 so that every byte of a string literal is kept as it is. */
    static final Charset BYTES = Charset.forName("ISO-8859-1");

    private static final String[] PUNCTUATORS = { "<<=", ">>=", "...", "->*", "::", "->", "++", "--",
        "<<", ">>", "<=", ">=", "==", "!=", "&&", "||", "+=", "-=", "*=", "/=", "%=", "&=", "|=", "^=",
        ".*", "##", "{", "}", "[", "]", "(", ")", "<", ">", ";", ":", ",", ".", "?", "+", "-", "*", "/",
        "%", "&", "|", "^", "!", "~", "=", "#" };
    private static final Pattern INCLUDE = Pattern.compile("\\s*#\\s*include\\s*([<\"])([^>\"]*)[>\"].*");
    private static final Pattern DIRECTIVE = Pattern.compile("\\s*#\\s*(\\w*).*");
    private static final int MAX_INCLUDE_DEPTH = 100;

    /** A file read, with the sequence numbers it covers and the files it includes, in order. */
    static final class FileNode {
        final String name;
        final int firstSeq;
        int lastSeq;
        final List<FileNode> children = new ArrayList<FileNode>();

        FileNode(String name, int firstSeq) {
            this.name = name;
            this.firstSeq = firstSeq;
        }
    }

    /** An object-like macro. */
    private static final class Macro {
        final String name;
        final List<StandInToken> body;

        Macro(String name, List<StandInToken> body) {
            this.name = name;
            this.body = body;
        }
    }

    /** The state of one #if group. */
    private static final class Cond {
        final boolean outerActive;
        boolean active;
        boolean taken;
        boolean sawElse;

        Cond(boolean outerActive, boolean value) {
            this.outerActive = outerActive;
            this.active = outerActive && value;
            this.taken = value;
        }
    }

    private final List<String> includePath;
    private final PrintWriter preproc;
    private final Map<String, Macro> macros = new HashMap<String, Macro>();
    private int seq = 1;
    private int depth = 0;

    /** The macro-expanded tokens of all active lines, ending with an EOF token. */
    final List<StandInToken> tokens = new ArrayList<StandInToken>();
    /** The text after each <code>#pragma cusp_config</code>, in order. */
    final List<String> configPragmas = new ArrayList<String>();
    /** The lines of every file read, for the source line shown under an error. */
    final Map<String, String[]> fileLines = new HashMap<String, String[]>();
    /** The primary file and, below it, the files it included. */
    FileNode root;

    StandInSource(List<String> includePath, PrintWriter preproc) {
        this.includePath = includePath;
        this.preproc = preproc;
        define("__cplusplus=199711L");
    }

    /** Defines a macro given as <code>NAME</code> or <code>NAME=value</code> (a -D option). */
    void define(String definition) {
        int eq = definition.indexOf('=');
        String name = (eq < 0 ? definition : definition.substring(0, eq)).trim();
        String value = eq < 0 ? "1" : definition.substring(eq + 1);
        Lexer lexer = new Lexer("<command line>");
        macros.put(name, new Macro(name, lexer.lexLine(value, 0, 0)));
    }

    /** Reads the primary file, given its name and text (or null to read it from disk). */
    void run(String fileName, String text) {
        if (text == null) {
            text = readFile(fileName, null);
        }
        root = readLines(fileName, text, null);
        StandInToken last = tokens.isEmpty() ? null : tokens.get(tokens.size() - 1);
        tokens.add(new StandInToken(StandInToken.Kind.EOF, "<end of file>", last == null ? 0 : last.seq,
                                    last == null ? 0 : last.column, last == null ? fileName : last.file,
                                    last == null ? 1 : last.line));
    }

    private String readFile(String name, StandInToken at) {
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(new File(name).toPath());
        }
        catch (IOException e) {
            throw at == null ? new StandInError(name, 1, 1, "could not open source file \"" + name + "\"")
                             : new StandInError(at, "could not open source file \"" + name + "\"");
        }
        // The magic numbers that CuspFactory takes as an encrypted source
        if (bytes.length >= 4 && ((bytes[0] == 0x04 && bytes[1] == 0x6b && bytes[2] == 0x13)
                                  || ((bytes[0] & 0xff) == 0x8b && bytes[1] == 0x13 && (bytes[2] & 0xff) == 0x9c && bytes[3] == 0x2f))) {
            throw new StandInError(name, 1, 1, "encrypted source files are not supported by this front end");
        }
        return new String(bytes, BYTES);
    }

    private void marker(int line, String name) {
        if (preproc != null) {
            preproc.println("# " + line + " \"" + name + "\"");
        }
    }

    private void output(String line) {
        if (preproc != null) {
            preproc.println(line);
        }
    }

    private FileNode readLines(String name, String text, FileNode parent) {
        String[] lines = text.split("\r\n|\r|\n", -1);
        if (lines.length > 0 && lines[lines.length - 1].length() == 0) {
            String[] shorter = new String[lines.length - 1];
            System.arraycopy(lines, 0, shorter, 0, shorter.length);
            lines = shorter;
        }
        fileLines.put(name, lines);
        FileNode node = new FileNode(name, seq);
        if (parent != null) {
            parent.children.add(node);
        }
        marker(1, name);

        Lexer lexer = new Lexer(name);
        LinkedList<Cond> conds = new LinkedList<Cond>();
        int i = 0;
        while (i < lines.length) {
            int lineNo = i + 1;
            int lineSeq = seq;
            String line = lines[i];
            int used = 1;
            while (line.endsWith("\\") && i + used < lines.length) {
                line = line.substring(0, line.length() - 1) + lines[i + used];
                used++;
            }
            seq += used;
            i += used;
            boolean active = conds.isEmpty() || conds.getLast().active;
            if (!lexer.inComment && line.trim().startsWith("#")) {
                if (directive(line, lineNo, lineSeq, node, lexer, conds, active)) {
                    marker(lineNo + used, name);
                }
                else {
                    // Pragmas stay in the preprocessed text; the other directives leave a blank line
                    output(active && line.trim().substring(1).trim().startsWith("pragma") ? line : "");
                }
            }
            else if (active) {
                List<StandInToken> raw = lexer.lexLine(line, lineSeq, lineNo);
                List<StandInToken> expanded = expand(raw, Collections.<String>emptySet());
                tokens.addAll(expanded);
                output(expanded.size() == raw.size() && sameTexts(raw, expanded) ? line : render(line, expanded));
            }
            else {
                lexer.skipLine(line);
                output("");
            }
            for (int blank = 1; blank < used; blank++) {
                output("");
            }
        }
        if (!conds.isEmpty()) {
            throw new StandInError(name, lines.length, 1, "expected an #endif directive");
        }
        if (lexer.inComment) {
            throw new StandInError(name, lines.length, 1, "comment unclosed at end of file");
        }
        node.lastSeq = seq;
        seq++;
        return node;
    }

    private static boolean sameTexts(List<StandInToken> a, List<StandInToken> b) {
        for (int i = 0; i < a.size(); i++) {
            if (!a.get(i).text.equals(b.get(i).text)) {
                return false;
            }
        }
        return true;
    }

    /** Writes an expanded line from its tokens, keeping the line's indentation. */
    private static String render(String line, List<StandInToken> expanded) {
        StringBuffer sb = new StringBuffer();
        int indent = 0;
        while (indent < line.length() && Character.isWhitespace(line.charAt(indent))) {
            indent++;
        }
        sb.append(line.substring(0, indent));
        for (StandInToken t : expanded) {
            if (sb.length() > indent) {
                sb.append(' ');
            }
            sb.append(t.text);
        }
        return sb.toString();
    }

    /**
     * Runs a directive line; returns true when it included a file (so the caller writes the line
     * marker back into this file).
     */
    private boolean directive(String line, int lineNo, int lineSeq, FileNode node, Lexer lexer,
                              LinkedList<Cond> conds, boolean active) {
        int hash = line.indexOf('#');
        Matcher named = DIRECTIVE.matcher(line);
        String word = named.matches() ? named.group(1) : "";
        boolean conditional = word.equals("if") || word.equals("ifdef") || word.equals("ifndef") || word.equals("elif")
                              || word.equals("else") || word.equals("endif");
        // Lines with #line, #warning or #ident are dropped here with no effect, whereas in
        // standard C++ a #line directive changes the line number and file name that later
        // diagnostics report.
        if ((!active && !conditional) || word.equals("warning") || word.equals("line") || word.equals("ident")) {
            return false;
        }
        if (word.equals("if") || word.equals("elif")) {
            // Any #if or #elif stops the run with an error here, whereas a standard C++
            // preprocessor evaluates the constant expression and selects the group it names.
            throw new StandInError(node.name, lineNo, hash + 1, "#" + word + " is not supported by this front end");
        }
        if (!active && (word.equals("ifdef") || word.equals("ifndef"))) {
            conds.add(new Cond(false, false));
            return false;
        }
        if (word.equals("error")) {
            throw new StandInError(node.name, lineNo, hash + 1, "#error directive: " + line.substring(line.indexOf("error") + 5).trim());
        }
        List<StandInToken> toks = lexer.lexLine(line.substring(hash + 1), lineSeq, lineNo);
        // Columns of the tokens count from the '#'; shift them to the line.
        List<StandInToken> rest = new ArrayList<StandInToken>();
        for (StandInToken t : toks) {
            StandInToken s = new StandInToken(t.kind, t.text, t.seq, t.column + hash + 1, t.file, t.line);
            s.value = t.value;
            s.unsigned = t.unsigned;
            s.longs = t.longs;
            s.bytes = t.bytes;
            rest.add(s);
        }
        if (rest.isEmpty()) {
            return false;
        }
        StandInToken name = rest.remove(0);
        String d = name.text;
        if (d.equals("ifdef") || d.equals("ifndef")) {
            if (rest.isEmpty() || !rest.get(0).isIdent()) {
                throw new StandInError(name, "expected an identifier");
            }
            conds.add(new Cond(active, macros.containsKey(rest.get(0).text) == d.equals("ifdef")));
            return false;
        }
        if (d.equals("else") || d.equals("endif")) {
            if (conds.isEmpty()) {
                throw new StandInError(name, "#" + d + " without #if");
            }
            Cond c = conds.getLast();
            if (d.equals("endif")) {
                conds.removeLast();
            }
            else if (c.sawElse) {
                throw new StandInError(name, "#" + d + " after #else");
            }
            else {
                c.sawElse = true;
                c.active = c.outerActive && !c.taken;
                c.taken = true;
            }
            return false;
        }
        if (!active) {
            return false;
        }
        if (d.equals("include")) {
            Matcher m = INCLUDE.matcher(line);
            if (!m.matches()) {
                throw new StandInError(name, "#include expects \"FILENAME\" or <FILENAME>");
            }
            include(m.group(2), m.group(1).equals("\""), node, name);
            return true;
        }
        if (d.equals("define")) {
            defineMacro(rest, name);
        }
        else if (d.equals("undef")) {
            if (rest.isEmpty() || !rest.get(0).isIdent()) {
                throw new StandInError(name, "expected an identifier");
            }
            macros.remove(rest.get(0).text);
        }
        else if (d.equals("pragma")) {
            pragma(line, rest);
        }
        else {
            throw new StandInError(name, "unrecognized preprocessing directive");
        }
        return false;
    }

    private void include(String file, boolean quoted, FileNode node, StandInToken at) {
        String path = null;
        if (new File(file).isAbsolute()) {
            path = new File(file).isFile() ? file : null;
        }
        else {
            List<String> dirs = new ArrayList<String>();
            if (quoted) {
                String parentDir = new File(node.name).getParent();
                dirs.add(parentDir == null ? "." : parentDir);
            }
            dirs.addAll(includePath);
            for (String dir : dirs) {
                File f = new File(dir, file);
                if (f.isFile()) {
                    path = f.getPath().replace(File.separatorChar, '/');
                    break;
                }
            }
        }
        if (path == null) {
            throw new StandInError(at, "could not open source file \"" + file + "\"");
        }
        if (depth >= MAX_INCLUDE_DEPTH) {
            throw new StandInError(at, "#include file \"" + file + "\" includes itself");
        }
        depth++;
        readLines(path, readFile(path, at), node);
        depth--;
    }

    private void defineMacro(List<StandInToken> rest, StandInToken at) {
        if (rest.isEmpty() || !rest.get(0).isIdent()) {
            throw new StandInError(at, "expected an identifier");
        }
        StandInToken name = rest.remove(0);
        if (!rest.isEmpty() && rest.get(0).is("(") && rest.get(0).column == name.column + name.text.length()) {
            // A '(' directly after the macro name marks a function-like macro, which is rejected
            // here, whereas standard C++ accepts macros with parameters and expands their
            // arguments.
            throw new StandInError(rest.get(0), "function-like macros are not supported by this front end");
        }
        macros.put(name.text, new Macro(name.text, rest));
    }

    private void pragma(String line, List<StandInToken> rest) {
        if (rest.isEmpty()) {
            return;
        }
        StandInToken kind = rest.get(0);
        if (kind.is("cusp_config")) {
            int at = line.indexOf("cusp_config") + "cusp_config".length();
            configPragmas.add(line.substring(at).trim());
        }
        else if (kind.is("cusp_synthesise")) {
            if (rest.size() < 2 || !(rest.get(1).is("on") || rest.get(1).is("off") || rest.get(1).is("never"))) {
                throw new StandInError(kind, "expected on, off or never after #pragma cusp_synthesise");
            }
            StandInToken t = rest.get(1);
            tokens.add(new StandInToken(StandInToken.Kind.PRAGMA, t.text, t.seq, t.column, t.file, t.line));
        }
        // Other pragmas (hdrstop, ...) have no effect on the tree.
    }

    // ---------------------------------------------------------------------------------------------
    // Macro expansion

    private List<StandInToken> expand(List<StandInToken> in, Set<String> disabled) {
        List<StandInToken> out = new ArrayList<StandInToken>(in.size());
        int i = 0;
        while (i < in.size()) {
            StandInToken t = in.get(i);
            Macro m = t.isIdent() && !t.noExpand ? macros.get(t.text) : null;
            if (m != null && disabled.contains(m.name)) {
                StandInToken blue = t.at(t);
                blue.noExpand = true;
                out.add(blue);
                i++;
                continue;
            }
            if (m == null) {
                out.add(t);
                i++;
                continue;
            }
            List<StandInToken> replaced = new ArrayList<StandInToken>();
            // The body is copied token for token, so a ## in an object-like macro body is passed
            // on as a ## token, whereas standard C++ pastes the tokens on either side of it into
            // one token.
            for (StandInToken b : m.body) {
                replaced.add(b.at(t));
            }
            i++;
            Set<String> inner = new HashSet<String>(disabled);
            inner.add(m.name);
            out.addAll(expand(replaced, inner));
        }
        return out;
    }

    // ---------------------------------------------------------------------------------------------
    // Lexer

    /** Splits lines into tokens; keeps the state of a block comment from one line to the next. */
    private static final class Lexer {
        private final String file;
        boolean inComment = false;

        Lexer(String file) {
            this.file = file;
        }

        /** Follows the comments of a line that is skipped by #if; nothing in it is an error. */
        void skipLine(String line) {
            int i = 0;
            while (i < line.length()) {
                if (inComment) {
                    int end = line.indexOf("*/", i);
                    if (end < 0) {
                        return;
                    }
                    inComment = false;
                    i = end + 2;
                }
                else if (line.startsWith("//", i)) {
                    return;
                }
                else if (line.startsWith("/*", i)) {
                    inComment = true;
                    i += 2;
                }
                else {
                    i++;
                }
            }
        }

        List<StandInToken> lexLine(String line, int seq, int lineNo) {
            List<StandInToken> out = new ArrayList<StandInToken>();
            int n = line.length();
            int i = 0;
            while (i < n) {
                if (inComment) {
                    int end = line.indexOf("*/", i);
                    if (end < 0) {
                        break;
                    }
                    inComment = false;
                    i = end + 2;
                    continue;
                }
                char c = line.charAt(i);
                int col = i + 1;
                if (Character.isWhitespace(c)) {
                    i++;
                }
                else if (line.startsWith("//", i)) {
                    break;
                }
                else if (line.startsWith("/*", i)) {
                    inComment = true;
                    i += 2;
                }
                else if (Character.isLetter(c) || c == '_' || c == '$') {
                    int s = i;
                    while (i < n && (Character.isLetterOrDigit(line.charAt(i)) || line.charAt(i) == '_' || line.charAt(i) == '$')) {
                        i++;
                    }
                    out.add(new StandInToken(StandInToken.Kind.IDENT, line.substring(s, i), seq, col, file, lineNo));
                }
                else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(line.charAt(i + 1)))) {
                    i = number(line, i, seq, lineNo, out);
                }
                else if (c == '\'' || c == '"') {
                    i = quoted(line, i, seq, lineNo, out);
                }
                else {
                    String p = null;
                    for (String candidate : PUNCTUATORS) {
                        if (line.startsWith(candidate, i)) {
                            p = candidate;
                            break;
                        }
                    }
                    if (p == null) {
                        throw new StandInError(file, lineNo, col, "unrecognized token");
                    }
                    out.add(new StandInToken(StandInToken.Kind.PUNCT, p, seq, col, file, lineNo));
                    i += p.length();
                }
            }
            return out;
        }

        private int number(String line, int i, int seq, int lineNo, List<StandInToken> out) {
            int n = line.length();
            int s = i;
            while (i < n && (Character.isLetterOrDigit(line.charAt(i)) || line.charAt(i) == '.'
                             || ((line.charAt(i) == '+' || line.charAt(i) == '-')
                                 && (line.charAt(i - 1) == 'e' || line.charAt(i - 1) == 'E')
                                 && !line.substring(s, i).toLowerCase().startsWith("0x")))) {
                i++;
            }
            String text = line.substring(s, i);
            StandInToken t = new StandInToken(StandInToken.Kind.NUMBER, text, seq, s + 1, file, lineNo);
            String digits = text;
            while (digits.length() > 0 && "uUlL".indexOf(digits.charAt(digits.length() - 1)) >= 0) {
                char suffix = Character.toLowerCase(digits.charAt(digits.length() - 1));
                if (suffix == 'u') {
                    t.unsigned = true;
                }
                else {
                    t.longs++;
                }
                digits = digits.substring(0, digits.length() - 1);
            }
            try {
                String lower = digits.toLowerCase();
                if (lower.startsWith("0x")) {
                    t.value = Long.parseUnsignedLong(lower.substring(2), 16);
                }
                else if (lower.length() > 1 && lower.startsWith("0")) {
                    t.value = Long.parseUnsignedLong(lower.substring(1), 8);
                }
                else {
                    t.value = Long.parseUnsignedLong(lower, 10);
                }
            }
            catch (NumberFormatException e) {
                if (digits.indexOf('.') >= 0 || digits.toLowerCase().indexOf('e') >= 0) {
                    // Floating constants raise an error here, although they are valid C++
                    // literals.
                    throw new StandInError(file, lineNo, s + 1, "floating point constants are not supported by this front end");
                }
                throw new StandInError(file, lineNo, s + 1, "invalid integer constant \"" + text + "\"");
            }
            out.add(t);
            return i;
        }

        private int quoted(String line, int i, int seq, int lineNo, List<StandInToken> out) {
            char quote = line.charAt(i);
            int s = i;
            i++;
            StringBuffer value = new StringBuffer();
            while (true) {
                if (i >= line.length()) {
                    throw new StandInError(file, lineNo, s + 1, quote == '"' ? "missing closing quote" : "missing closing quote in character constant");
                }
                char c = line.charAt(i);
                if (c == quote) {
                    i++;
                    break;
                }
                if (c != '\\') {
                    value.append(c);
                    i++;
                    continue;
                }
                i++;
                if (i >= line.length()) {
                    continue;
                }
                char e = line.charAt(i++);
                switch (e) {
                    case 'n': value.append('\n'); break;
                    case 't': value.append('\t'); break;
                    case 'r': value.append('\r'); break;
                    case 'a': value.append('\007'); break;
                    case 'b': value.append('\b'); break;
                    case 'f': value.append('\f'); break;
                    case 'v': value.append('\013'); break;
                    case 'x': {
                        int v = 0;
                        while (i < line.length() && Character.digit(line.charAt(i), 16) >= 0) {
                            v = v * 16 + Character.digit(line.charAt(i++), 16);
                        }
                        value.append((char) (v & 0xff));
                        break;
                    }
                    default:
                        if (e >= '0' && e <= '7') {
                            int v = e - '0';
                            for (int k = 0; k < 2 && i < line.length() && line.charAt(i) >= '0' && line.charAt(i) <= '7'; k++) {
                                v = v * 8 + (line.charAt(i++) - '0');
                            }
                            value.append((char) (v & 0xff));
                        }
                        else {
                            value.append(e);
                        }
                }
            }
            String text = line.substring(s, i);
            if (quote == '"') {
                StandInToken t = new StandInToken(StandInToken.Kind.STRING, text, seq, s + 1, file, lineNo);
                t.bytes = value.toString().getBytes(BYTES);
                out.add(t);
            }
            else {
                if (value.length() != 1) {
                    // Character constants must hold exactly one character here, whereas standard
                    // C++ also accepts multicharacter constants and gives them an
                    // implementation-defined int value.
                    throw new StandInError(file, lineNo, s + 1, "only single character constants are supported by this front end");
                }
                StandInToken t = new StandInToken(StandInToken.Kind.CHAR, text, seq, s + 1, file, lineNo);
                t.value = (byte) value.charAt(0);
                out.add(t);
            }
            return i;
        }
    }
}
