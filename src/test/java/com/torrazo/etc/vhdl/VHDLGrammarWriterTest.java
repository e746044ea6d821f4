package com.torrazo.etc.vhdl;

import static org.junit.Assert.assertEquals;

import java.io.StringWriter;

import org.junit.Test;

/** The writer prints an expression tree as VHDL text that keeps the tree's evaluation order. */
public class VHDLGrammarWriterTest
{
    @Test
    public void rightOperandOfEqualPrecedenceIsBracketed() throws Exception
    {
        VHDLGrammar g = VHDLGrammar.getGrammar();
        StringWriter out = new StringWriter();
        VHDLGrammar_Writer writer = new VHDLGrammar_Writer();
        writer.setWriter(out);
        // The tree is a - (b - c). Unbracketed, a - b - c would read as (a - b) - c, so 5 - (3 -
        // 1) = 3 would become (5 - 3) - 1 = 1.
        writer.expression(g.newX(VHDLGrammar.MINUS, "a", g.newX(VHDLGrammar.MINUS, "b", "c")));
        // The writer is flushed before out is read.
        writer.getWriter().flush();
        assertEquals("(a) - (b - c)", out.toString());
    }
}
