package com.renrelin.topt;

import java.io.IOException;

/**
 * Base32 (RFC 4648) for TOTP keys. The flags follow android.util.Base64: DEFAULT (0) writes '='
 * padding, NO_PADDING (1) leaves it out. Reading accepts either case and either padding; any other
 * character is an IOException.
 */
public class TotpCodec {
    public static final int DEFAULT = 0;
    public static final int NO_PADDING = 1;

    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    /**
     * Rewrites a key in the canonical form for the flags: upper case, with or without padding.
     */
    public static String transform(String text, int flags) throws IOException {
        return encode(decode(text, flags), flags);
    }

    public static byte[] decode(String text, int flags) throws IOException {
        String s = text.trim();
        int end = s.length();
        while (end > 0 && s.charAt(end - 1) == '=') {
            end--;
        }
        byte[] out = new byte[end * 5 / 8];
        int buffer = 0;
        int bits = 0;
        int n = 0;
        for (int i = 0; i < end; i++) {
            int value = ALPHABET.indexOf(Character.toUpperCase(s.charAt(i)));
            if (value < 0) {
                throw new IOException("Not a base32 character: '" + s.charAt(i) + "'");
            }
            buffer = (buffer << 5) | value;
            bits += 5;
            if (bits >= 8) {
                bits -= 8;
                out[n++] = (byte) (buffer >> bits);
                buffer &= (1 << bits) - 1;
            }
        }
        return out;
    }

    public static String encode(byte[] data, int flags) {
        StringBuilder out = new StringBuilder((data.length + 4) / 5 * 8);
        int buffer = 0;
        int bits = 0;
        for (byte b : data) {
            buffer = (buffer << 8) | (b & 0xff);
            bits += 8;
            while (bits >= 5) {
                bits -= 5;
                out.append(ALPHABET.charAt((buffer >> bits) & 0x1f));
            }
            buffer &= (1 << bits) - 1;
        }
        if (bits > 0) {
            out.append(ALPHABET.charAt((buffer << (5 - bits)) & 0x1f));
        }
        if ((flags & NO_PADDING) == 0) {
            while (out.length() % 8 != 0) {
                out.append('=');
            }
        }
        return out.toString();
    }
}
