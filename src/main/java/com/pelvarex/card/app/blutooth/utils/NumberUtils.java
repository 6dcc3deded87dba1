package com.pelvarex.card.app.blutooth.utils;

/**
 * Number formatting for the Bluetooth code.
 */
public class NumberUtils {
    /** Bare upper-case hex without padding: 0 gives "0", 10 gives "A", 255 gives "FF". */
    public static String decimalToHex(int value) {
        return Integer.toHexString(value).toUpperCase();
    }
}
