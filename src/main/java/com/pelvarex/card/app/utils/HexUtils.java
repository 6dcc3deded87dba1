package com.pelvarex.card.app.utils;

import java.nio.charset.StandardCharsets;

/**
 * Hex text of bytes (NFC payloads).
 */
public class HexUtils {
    /** Two lower-case hex digits per byte, no separators. */
    public static String byte2Hex(byte[] bytes) {
        if (bytes == null) return "";
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    /** Reads pairs of hex digits as bytes and returns them as UTF-8 text. */
    public static String hexStringToString(String hex) {
        if (hex == null) return "";
        String s = hex.replace(" ", "");
        byte[] bytes = new byte[s.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
