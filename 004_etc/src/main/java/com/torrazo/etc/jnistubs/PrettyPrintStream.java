package com.torrazo.etc.jnistubs;

import java.io.File;
import java.util.Stack;

/**
 * Often, a generated file can require a lot of debugging.  It's really nice
 * if the output file looks well formatted, so the programmer can follow
 * the code.  This class uses the brace '{' curly brackets to improve
 * the indentation of the generated code.
 * <p>
 * A line ending with an open brace moves the indentation of the following
 * lines right, a line starting with a close brace moves it back left.
 */
@SuppressWarnings( { "UseOfSystemOutOrSystemErr" })
public class PrettyPrintStream extends WriteOnChangeStream {

    private static final String INDENTATION_WHITESPACE = "    ";
    private int indentation = 0;
    private Stack<Integer> indentationStack = new Stack<Integer>();
    private StringBuilder currentLine = new StringBuilder();

    public PrettyPrintStream(File dir, String leafName) {
        super(dir, leafName);
        // Base depth of zero; println always peeks at the top of this stack.
        indentationStack.push(0);
    }

    /**
     * Print a line with an extra level of indent
     *
     * @param string The string to print.
     */
    void printlnWithIndent(String string) {
        String line = string.trim();
        // This level is not pushed, so the next println restores the stacked depth and the extra
        // indent lasts for this line only.
        indentation++;

        printIndentedString(line, indentation);
        checkForOpenBrace(line);
    }

    private void printIndentedString(String string, int indent) {
        for (int i = 0; i < indent; i++) {
            super.print(INDENTATION_WHITESPACE);
        }
        super.println(string);
    }

    private void checkForOpenBrace(String string) {
        // Only a trailing '{' opens a level; a brace in the middle of a line leaves the depth
        // unchanged.
        if (string.length() > 0 && string.charAt(string.length() - 1) == '{') {
            indentation++;
            indentationStack.push(indentation);
        }
    }

    @Override
    void println() {
        println("");
    }

    @Override
    void print(String string) {
        // Text is buffered until println so the whole line can be trimmed and checked for braces
        // before indenting.
        currentLine.append(string);
    }

    @Override
    void println(String string) {
        currentLine.append(string);
        String line = currentLine.toString().trim();
        // Each line starts from the depth saved on the stack, so the extra level added by
        // printlnWithIndent applies to one line only.
        indentation = indentationStack.peek();

        if (line.length() > 0) {
            // A leading close brace drops back to the level of its opening line and discards that
            // level, so an unmatched '}' can empty the stack and make the next peek throw.
            if (line.charAt(0) == '}') {
                indentation--;
                indentationStack.pop();
            }

            int tempIndent = indentation;

            // case label or public/private/protected
            if (line.charAt(line.length() - 1) == ':') {
                tempIndent--;
            }

            printIndentedString(line, tempIndent);
        } else {
            super.println();
        }

        checkForOpenBrace(line);

        // Clears buffered print() output so the next line starts empty.
        currentLine.setLength(0);
    }
}
