package com.renrelin.topt;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HOTP (RFC 4226): HMAC-SHA1 of the 8-byte big-endian counter under the key, dynamic truncation,
 * then the low decimal digits. The secret is a base32 key as TotpCodec writes it.
 */
public class HotpGenerator {
    private final String issuer;
    private final String label;
    private final String secret;
    private long counter;
    private final int digits;

    public HotpGenerator(String issuer, String label, String secret, long counter, int digits) {
        this.issuer = issuer;
        this.label = label;
        this.secret = secret;
        this.counter = counter;
        this.digits = digits;
    }

    public void setCounter(long counter) {
        this.counter = counter;
    }

    /**
     * The code for the current counter, left-padded with zeros to the digit count. A secret that is
     * not a valid base32 key gives an empty code.
     */
    public String getCode() {
        byte[] key;
        try {
            key = TotpCodec.decode(secret, TotpCodec.NO_PADDING);
        } catch (IOException e) {
            return "";
        }
        if (key.length == 0) {
            return "";
        }
        return generate(key, counter, digits);
    }

    static String generate(byte[] key, long counter, int digits) {
        byte[] message = new byte[8];
        for (int i = 7; i >= 0; i--) {
            message[i] = (byte) (counter & 0xff);
            counter >>>= 8;
        }
        byte[] hash;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "RAW"));
            hash = mac.doFinal(message);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            throw new IllegalStateException(e);
        }
        int offset = hash[hash.length - 1] & 0x0f;
        int binary = ((hash[offset] & 0x7f) << 24)
                | ((hash[offset + 1] & 0xff) << 16)
                | ((hash[offset + 2] & 0xff) << 8)
                | (hash[offset + 3] & 0xff);
        long modulus = 1;
        for (int i = 0; i < digits; i++) {
            modulus *= 10;
        }
        StringBuilder code = new StringBuilder(Long.toString(binary % modulus));
        while (code.length() < digits) {
            code.insert(0, '0');
        }
        return code.toString();
    }
}
