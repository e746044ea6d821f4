/*
 * Evaluates expressions with MiniEvalImpl against a fixed table where WIDTH is 12 and NAME is
 * fifo, checks the results as strings, and checks that bad text or unknown names raise
 * MiniEvalException.
 */
package com.torrazo.etc.minieval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.torrazo.etc.minieval.symboltable.SimpleSymbolTable;

/** The legacy string evaluator on parameter expressions. */
public class MiniEvalImplTest
{
    private static IMiniEvalSymbolTable symbols()
    {
        Map<String, String> symbols = new HashMap<String, String>();
        symbols.put("WIDTH", "12");
        symbols.put("NAME", "fifo");
        return new SimpleSymbolTable(symbols);
    }

    private static String eval(String expression) throws MiniEvalException
    {
        return new MiniEvalImpl().evaluate(expression, symbols());
    }

    @Test
    public void evaluatesOperatorsFunctionsAndVariables() throws MiniEvalException
    {
        // Precedence: 3 * 4 is done first to give 14, brackets give 5 * 4 = 20, and in 1 << 4 | 1
        // the shift gives 16 before 1 is or-ed in.
        assertEquals("14", eval("2 + 3 * 4"));
        assertEquals("20", eval("(2 + 3) * 4"));
        assertEquals("1", eval("-2 + 3"));
        assertEquals("17", eval("1 << 4 | 1"));
        // LOG2CEIL(12) is 4, since 16 is the smallest power of two that is at least 12.
        assertEquals("4", eval("LOG2CEIL(WIDTH)"));
        assertEquals("12", eval("max(3, WIDTH, 7)"));
        assertEquals("4", eval("strlen(NAME)"));
        // The dot joins strings, number values included.
        assertEquals("fifo_12", eval("NAME . \"_\" . WIDTH"));
        assertEquals("wide", eval("WIDTH > 8 ? \"wide\" : \"narrow\""));
        assertTrue(new MiniEvalImpl().evaluateBoolean("WIDTH == 12", symbols()));
    }

    @Test
    public void malformedOrUnknownRaisesMiniEvalException()
    {
        // An unclosed bracket, an unknown variable, an unknown function, a missing operand and a
        // wrong argument count.
        for (String bad : new String[] { "(1 + 2", "DEPTH + 1", "NOSUCH(1)", "1 +", "LOG2CEIL(1, 2)" }) {
            try {
                eval(bad);
                fail("no exception for " + bad);
            } catch (MiniEvalException e) {
                // expected
            }
        }
    }
}
