/*
 * Evaluates expressions through MiniEval2Factory against a table where W is 16 and NAME is fifo,
 * and reads each result as a string. It also checks the variables ContainsVariables finds and the
 * shape of the dataflow graph a function call parses into. The last test sorts failures into those
 * that surface as parse errors and those that appear only at evaluation.
 */
package com.torrazo.etc.minieval2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.dataflow.IMiniDfgEdge;
import com.torrazo.etc.minieval2.dataflow.IMiniDfgOp;
import com.torrazo.etc.minieval2.dataflow.OPERATOR;
import com.torrazo.etc.minieval2.parser.MiniEvalParseException;
import com.torrazo.etc.minieval2.symboltable.MiniEvalStringSymbolTable;
import com.torrazo.etc.minieval2.visitors.ContainsVariables;

/** Parsing expressions into dataflow graphs and evaluating them. */
public class MiniEval2Test
{
    private static String eval(String expression) throws MiniEvalException
    {
        Map<String, String> symbols = new HashMap<String, String>();
        symbols.put("W", "16");
        symbols.put("NAME", "fifo");
        return MiniEval2Factory.createMiniEval()
                .evaluate(MiniEvalExpression.create(expression), new MiniEvalStringSymbolTable(symbols))
                .getStringValue();
    }

    @Test
    public void evaluatesWithTheLegacyBindingLevels() throws MiniEvalException
    {
        assertEquals("14", eval("2 + 3 * 4"));
        // Subtraction groups to the left: (10 - 4) - 3 is 3, not 10 - 1.
        assertEquals("3", eval("10 - 4 - 3"));
        assertEquals("1", eval("-2 + 3"));
        // % binds tighter than <<: 7 % 4 is 3, and shifting it left once gives 6.
        assertEquals("6", eval("7 % 4 << 1"));
        assertEquals("1", eval("1 < 2 & 3"));
        // Single and double quotes both delimit strings.
        assertEquals("wide", eval("W > 8 ? 'wide' : \"narrow\""));
        assertEquals("3", eval("0 ? 1 : 0 ? 2 : 3"));
        assertEquals("fifo_16", eval("NAME . '_' . W"));
        // A false comparison gives 0 here, since W is 16.
        assertEquals("0", eval("W != 16"));
    }

    @Test
    public void callsFunctionsAndLooksUpVariables() throws MiniEvalException
    {
        assertEquals("4", eval("log2ceil(W)"));
        assertEquals("20", eval("MAX(W, 20, 3)"));
        assertEquals("4", eval("strlen(NAME)"));
        // The index counts from 0, so 1 picks the second comma-separated item.
        assertEquals("b", eval("subscript('a,b,c', 1)"));
        assertEquals("1", eval("inrange(W - 1, 0, W)"));
        // Each name comes out once, in order of first appearance, though W occurs twice.
        assertArrayEquals(new Object[] { "W", "H" },
                ContainsVariables.getVariables(MiniEvalExpression.create("W + max(H, W * 2)")).toArray());
    }

    /** The graph the CDFG builder walks: a call's first input is the function name. */
    @Test
    public void aCallIsAnOpWithTheNameAsFirstInput() throws MiniEvalException
    {
        IMiniDfgOp call = MiniEvalExpression.create("MAX(A, 1)").parse().getProducer();
        assertEquals(OPERATOR.CALL, call.getKind());
        IMiniDfgEdge[] in = call.getInEdges();
        // in[0] is a constant holding the function name, in[1] comes from a LOOKUP op whose single
        // input is the variable name, and in[2] is the constant argument.
        assertEquals("MAX", in[0].getConstantValue().getStringValue());
        assertEquals(OPERATOR.LOOKUP, in[1].getProducer().getKind());
        assertEquals("A", in[1].getProducer().getInEdges()[0].getConstantValue().getStringValue());
        assertEquals("1", in[2].getConstantValue().getStringValue());
    }

    @Test
    public void malformedTextIsAParseErrorAndBadValuesAnEvaluationError()
    {
        // Each of these stops the parser: a missing operand, an unclosed call or bracket, an
        // unterminated string, two names side by side, and a ? without its :.
        for (String bad : new String[] { "1 +", "max(1, 2", "(W", "'abc", "W W", "W ? 1" }) {
            try {
                eval(bad);
                fail("no exception for " + bad);
            } catch (MiniEvalParseException e) {
                // expected
            } catch (MiniEvalException e) {
                // A parse error is itself a MiniEvalException, so it is caught first; reaching
                // this catch means the text parsed.
                fail(bad + " should not parse: " + e.getMessage());
            }
        }
        // These parse but fail at evaluation: an unknown variable, an unknown function, a string
        // added to a number, and a wrong argument count.
        for (String bad : new String[] { "DEPTH + 1", "nosuch(1)", "NAME + 1", "log2ceil(1, 2)" }) {
            try {
                eval(bad);
                fail("no exception for " + bad);
            } catch (MiniEvalException e) {
                assertFalse(bad, e instanceof MiniEvalParseException);
            }
        }
    }
}
