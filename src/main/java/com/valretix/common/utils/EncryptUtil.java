/*
 * Hashes UTF-8 text with MessageDigest and writes the digest as hex; digestToHex also serves
 * Utils.md5.
 */
package com.valretix.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests as lower-case hex text.
 */
public class EncryptUtil {

    public static String encryptSHA1ToString(String text) {
        return digestToHex("SHA-1", text);
    }

    static String digestToHex(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm)
                    .digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending, and %02x pads to two
                // digits. So byte 0x0a becomes "0a", and SHA-1's 20 bytes become 40 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
