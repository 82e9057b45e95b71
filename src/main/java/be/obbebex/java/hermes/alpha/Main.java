/*
 * Small debug entry point that prints a byte's low bits as text, MSB first, for a value, its
 * complement and the value ORed with 0xFF.
 */
package be.obbebex.java.hermes.alpha;

public class Main {
    public static void main(String[] args) {
        // Debug toBinaryString function
        byte b = (byte) 0b10010010;
        char[] buffer = new char[Byte.SIZE];

        System.out.printf("0b%s\n", new String(toBinaryString(b, buffer)));
        System.out.printf("0b%s\n", new String(toBinaryString(~b, buffer)));
        System.out.printf("0b%s\n", new String(toBinaryString(b | 0xFF, buffer)));
    }

    public static char[] toBinaryString(long number, char[] buffer) {
        for (int i = 0; i < buffer.length; i++) {
            // Fills the buffer from its right end, so bit i of number lands at index length-1-i;
            // with 8 slots, ~b prints 01101101 and b | 0xFF prints 11111111.
            buffer[buffer.length - i - 1] = ((number >> i) & 0b1) == 0b1 ? '1' : '0';
        }

        return buffer;
    }
}
