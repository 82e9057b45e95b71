/*
 * Checks that Main.toBinaryString fills an eight-character buffer with a value's bits, most
 * significant first.
 */
package be.obbebex.java.hermes.alpha;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainTest {
    @Test
    public void printsTheThreeDebugNumbers() {
        byte b = (byte) 0b10010010;
        char[] buffer = new char[Byte.SIZE];

        assertEquals("10010010", new String(Main.toBinaryString(b, buffer)));
        // ~b and b | 0xFF are ints after promotion, and the expected strings show only their low
        // eight bits.
        assertEquals("01101101", new String(Main.toBinaryString(~b, buffer)));
        assertEquals("11111111", new String(Main.toBinaryString(b | 0xFF, buffer)));
    }
}
