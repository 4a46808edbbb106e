package com.belvevan.detour.util;

import android.util.Base64;

/**
 * Encodes and decodes strings by XOR-ing their bytes with a repeating key and wrapping the result
 * in Base64.
 */
public class StringXORer {

    /**
     * XOr both strings and base64 encode the result
     * @param s string to encode
     * @param key key to use
     * @return String
     */
    public static String encode(String s, String key){
        return base64Encode(xorWithKey(s.getBytes(), key.getBytes()));
    }

    /**
     * Base64 decode the given string and xor it with the key
     * @param s string to decode
     * @param key key to use
     * @return String
     */
    public static String decode(String s, String key) {
        return new String(xorWithKey(base64Decode(s), key.getBytes()));
    }

    /**
     * The key repeats over the input, so with a 3-byte key, byte 4 uses key byte 0. An empty key
     * makes the modulo throw ArithmeticException.
     */
    private static byte[] xorWithKey(byte[] a, byte[] key) {
        byte[] out = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            out[i] = (byte) (a[i] ^ key[i%key.length]);
        }
        return out;
    }

    private static byte[] base64Decode(String s) {
        return Base64.decode(s, Base64.DEFAULT);
    }

    private static String base64Encode(byte[] bytes) {
        return new String(Base64.encode(bytes, Base64.DEFAULT));
    }

}
