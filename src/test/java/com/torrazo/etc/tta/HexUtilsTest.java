/*
 * Converts bit strings to bytes and bytes to hex text with HexUtils, checking the left-padding to
 * whole bytes and the hex form.
 */
package com.torrazo.etc.tta;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Instruction bits become hex words: the bit string is left-padded to whole bytes. */
public class HexUtilsTest
{
    @Test
    public void padsBitsToWholeBytesAndWritesTwoHexDigitsPerByte()
    {
        assertArrayEquals(new byte[] { 5 }, HexUtils.binStringToByteArray("101"));
        byte[] nineBits = HexUtils.binStringToByteArray("111111110");
        // Nine bits are padded with seven zeros to 0000000111111110, giving 0x01 and 0xFE.
        assertArrayEquals(new byte[] { 1, (byte) 0xFE }, nineBits);
        // The first argument appears once in front, and the digits are lowercase.
        assertEquals(":01fe", HexUtils.byteArrayToHexString(":", nineBits));
        assertEquals("a5", HexUtils.byteArrayToHexString("", HexUtils.binStringToByteArray("10100101")));
    }
}
