package com.torrazo.etc.tta.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

/** A negative immediate is encoded in two's complement only when it fits in the field. */
public class LongLongBitsTest
{
    @Test
    public void negativeValueTooWideForTheFieldIsRefused()
    {
        // A 4-bit two's complement field holds -8 to 7. -8 is 1000, and -9 would need five bits.
        assertEquals("1000", new LongLongBits(4, -8L).getBinaryString());
        assertThrows(Error.class, () -> new LongLongBits(4, -9L));
    }
}
