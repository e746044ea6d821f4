/*
 * Collects the names of the variables an expression reads by walking its parsed dataflow graph
 * from the result edge. Edges without a producer end the walk, and each LOOKUP op with a constant
 * first input adds that name.
 */
package com.torrazo.etc.minieval2.visitors;

import com.torrazo.etc.minieval2.MiniEvalExpression;
import com.torrazo.etc.minieval2.dataflow.IMiniDfgEdge;
import com.torrazo.etc.minieval2.dataflow.IMiniDfgOp;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;
import com.torrazo.etc.minieval2.dataflow.OPERATOR;
import com.torrazo.etc.minieval2.parser.MiniEvalParseException;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Finds the variables an expression reads.
 */
public final class ContainsVariables {

    private ContainsVariables() {
    }

    /**
     * The names of the variables looked up by expression, in order of first appearance.
     *
     * @throws MiniEvalParseException when the expression does not parse
     */
    public static Collection<String> getVariables(MiniEvalExpression expression) throws MiniEvalParseException {
        // A LinkedHashSet drops repeats but keeps the first-appearance order; for example, "a + b
        // * a" gives [a, b].
        Set<String> names = new LinkedHashSet<String>();
        // parse() caches the graph, so repeated calls do not parse the text again.
        visit(expression.parse(), names);
        return names;
    }

    private static void visit(IMiniDfgEdge edge, Set<String> names) {
        IMiniDfgOp op = edge.getProducer();
        if (op == null) {
            return;
        }
        IMiniDfgEdge[] inputs = op.getInEdges();
        if (op.getKind() == OPERATOR.LOOKUP && inputs.length > 0 && inputs[0].getConstantValue() != null) {
            MiniEvalValue name = inputs[0].getConstantValue();
            names.add(name.getStringValue());
            return;
        }
        // For a CALL, the first input is the constant function name, which has no producer, so
        // function names are never collected.
        for (IMiniDfgEdge input : inputs) {
            visit(input, names);
        }
    }
}
