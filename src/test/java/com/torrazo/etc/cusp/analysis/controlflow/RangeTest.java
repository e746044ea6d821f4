package com.torrazo.etc.cusp.analysis.controlflow;

import static org.junit.Assert.assertEquals;

import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;

import org.junit.Test;

/**
 * The bounds that a switch's range takes through an AND with a constant mask and through a cast.
 */
public class RangeTest
{
    private static void assertBounds(long min, long max, Range range)
    {
        assertEquals(min, range.getMin().longValue());
        assertEquals(max, range.getMax().longValue());
    }

    @Test
    public void andOfNegativeValuesHoldsEveryResult()
    {
        // -1 & 5 is 5, so a non-negative mask bounds the result of a negative range
        assertBounds(0, 5, Range.fromLong(-8, -1, 0).bitwiseAnd(VariantNumber.fromLong(5)));
        // -3 & -5 is -7, below the old minimum; from -8 up every bit above bit 2 stays set
        assertBounds(-8, -3, Range.fromLong(-6, -3, 0).bitwiseAnd(VariantNumber.fromLong(-5)));
    }

    @Test
    public void castOfARangeThatDoesNotFitWrapsAround()
    {
        // (unsigned char) -1 is 255, and (signed char) 200 is -56
        assertBounds(0, 255, Range.fromLong(-5, 3, 0).maskCast(VariantNumber.fromLong(8), false));
        assertBounds(-128, 127, Range.fromLong(100, 200, 0).maskCast(VariantNumber.fromLong(8), true));
        assertBounds(-5, 3, Range.fromLong(-5, 3, 0).maskCast(VariantNumber.fromLong(8), true));
    }
}
