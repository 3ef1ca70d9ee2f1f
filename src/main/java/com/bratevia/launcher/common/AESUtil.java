/*
 * Encrypts strings with a key taken from the first 16 bytes of a text key, for callers that need
 * the cipher text as one Base64 line.
 */
package com.bratevia.launcher.common;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC/PKCS5 with the 16-byte key as its own IV; the result is Base64 text.
 */
public class AESUtil {
    private final SecretKeySpec keySpec;
    private final IvParameterSpec ivSpec;

    public AESUtil(String key) throws Exception {
        // The key text must encode to at least 16 bytes, or both spec constructors throw
        // IllegalArgumentException. Any bytes after the sixteenth are ignored.
        byte[] keyBytes = key.getBytes(Common.DEFAULT_CHARSET);
        keySpec = new SecretKeySpec(keyBytes, 0, 16, "AES");
        ivSpec = new IvParameterSpec(keyBytes, 0, 16);
    }

    public String aesEncode(String str) throws Exception {
        // Each call gets its own Cipher, so calls on one AESUtil share no cipher state.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        // PKCS5 padding rounds the output up to the next multiple of 16 bytes. A 5-byte string
        // gives 16 bytes, and exactly 16 bytes gives 32.
        byte[] encrypted = cipher.doFinal(str.getBytes(Common.DEFAULT_CHARSET));
        // NO_WRAP leaves out line breaks. For example, 16 encrypted bytes become 24 characters on
        // one line.
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
