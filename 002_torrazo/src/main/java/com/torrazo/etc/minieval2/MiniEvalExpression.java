package com.torrazo.etc.minieval2;

import com.torrazo.etc.minieval2.dataflow.IMiniDfgEdge;
import com.torrazo.etc.minieval2.parser.MiniEvalParseException;
import com.torrazo.etc.minieval2.parser.MiniEvalParser;

/**
 * The text of an expression and, once parsed, its dataflow graph.
 */
public final class MiniEvalExpression {

    private final String expression;
    /** Parsed on first use; the graph is not changed by evaluation, so it is kept. */
    private IMiniDfgEdge dfg;

    /**
     * Private: instances come from create.
     */
    private MiniEvalExpression(String expression) {
        this.expression = expression;
    }

    /**
     * Wraps the text; it is parsed only when first needed.
     */
    public static MiniEvalExpression create(String expression) {
        return new MiniEvalExpression(expression);
    }

    /**
     * The dataflow graph of the expression: the returned edge carries the value of the whole
     * expression.
     *
     * @throws MiniEvalParseException when the text is no valid expression
     */
    public synchronized IMiniDfgEdge parse() throws MiniEvalParseException {
        // The first call parses and keeps the graph. Because the method is synchronized,
        // concurrent first calls parse once. A parse failure keeps nothing, so each later call
        // parses and throws again.
        if (dfg == null) {
            dfg = MiniEvalParser.parse(expression);
        }
        return dfg;
    }

    @Override
    public String toString() {
        return expression;
    }
}
