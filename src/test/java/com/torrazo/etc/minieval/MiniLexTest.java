/*
 * Runs MiniLex over whole expressions, recording each token's numeric type with its text, and
 * checks the token split and the error for an unterminated string.
 */
package com.torrazo.etc.minieval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;

/** The tokens MiniLex hands to MiniEval: names, numbers, strings and the two-character operators. */
public class MiniLexTest
{
    /** Each token as "type:text", up to the end of input. */
    private static List<String> tokens(String expression)
    {
        MiniLex lex = new MiniLex(expression);
        List<String> result = new ArrayList<String>();
        // next is called before the type is read, and the loop stops when the type is EOF, so the
        // end marker itself is never recorded.
        for (String token = lex.next(); lex.type != MiniLex.EOF; token = lex.next()) {
            result.add(lex.type + ":" + token);
        }
        return result;
    }

    @Test
    public void splitsAnExpressionIntoTypedTokens()
    {
        // Type 0 is an operator, 1 a name, 2 a number and 3 a string kept with its quotes and
        // escaped quote; spaces are dropped and two-character operators stay one token.
        assertEquals(Arrays.asList("1:WIDTH_2", "0:<=", "2:16", "0:>>", "1:n", "0:!=", "0:-",
                "3:\"a\\\"b\"", "0:+="),
                tokens(" WIDTH_2<=16 >>n != -\"a\\\"b\" +="));
    }

    @Test
    public void anUnterminatedStringIsAnInternalError()
    {
        try {
            tokens("x == \"abc");
            fail("no error for an unterminated string");
        } catch (CuspInternalError e) {
            assertEquals("failed to lex a string in x == \"abc", e.getMessage());
        }
    }
}
