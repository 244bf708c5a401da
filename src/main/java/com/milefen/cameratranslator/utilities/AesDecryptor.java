/*
 * Decrypts hex-encoded AES ciphertext into text through a process-wide singleton and a static key
 * string taken from the application's package name. decryptText takes that key and derives a
 * 128-bit AES key from it through a seeded SHA1PRNG. It then turns the hex into bytes and runs the
 * cipher. init must run before getInstance is used, or getInstance returns null; Controllers calls
 * init at startup. Any failure is printed and yields an empty string instead of an exception.
 */
package com.milefen.cameratranslator.utilities;

import android.content.Context;

import com.google.common.io.BaseEncoding;
import com.milefen.cameratranslator.security.SecureRandomProvider;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor {
    private static AesDecryptor instance;

    /**
     * Static, so setKey on any instance replaces the key for every caller.
     */
    private static String key;

    public static void init(Context context) {
        if (instance == null) {
            instance = new AesDecryptor(context);
        }
    }

    private AesDecryptor(Context context) {
        // The key is derived from the package name bytes, cut at the first '7'
        String s = BaseEncoding.base16().encode(context.getPackageName().getBytes());
        // Only the hex before the first '7' is kept; for example "cp" encodes to "6370" and the
        // key becomes "63".
        s = s.split("7")[0];

        setKey(s);
    }

    public void setKey(String k) {
        key = k;
    }

    private String getKey() {
        return key;
    }

    private String decrypt(String pw, String hex) throws Exception {
        byte[] seed = pw.getBytes();

        byte[] rawPassword = deriveKey(seed);
        byte[] encrypted = hexToBytes(hex);
        byte[] result = aesDecrypt(rawPassword, encrypted);

        return new String(result);
    }

    // AES key generated from a SHA1PRNG seeded with the password bytes
    private byte[] deriveKey(byte[] seed) throws Exception {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");

        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", new SecureRandomProvider());
        // Seeding before any output is drawn ties the generated key to the password bytes, as far
        // as the supplied provider's SHA1PRNG repeats its output for the same seed.
        sr.setSeed(seed);

        kgen.init(128, sr);

        SecretKey skey = kgen.generateKey();

        return skey.getEncoded();
    }

    public static AesDecryptor getInstance() {
        return instance;
    }

    private static byte[] hexToBytes(String hexdata) {
        // Two hex characters make one byte, and an odd trailing character is dropped: "ABC" gives
        // one byte.
        byte[] bytes = new byte[hexdata.length() / 2];
        int i = 0;
        while (i < bytes.length) {
            // byteValue keeps the low 8 bits, so "FF" parses to 255 and is stored as -1.
            bytes[i] = Integer.valueOf(hexdata.substring(2 * i, (2 * i) + 2), 16).byteValue();
            i++;
        }
        return bytes;
    }

    private byte[] aesDecrypt(byte[] rawKey, byte[] cipherBytes) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");

        // "AES" alone names no mode or padding, so the provider's default transformation is used
        // and the ciphertext must match it.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);

        byte[] decryptedBytes = cipher.doFinal(cipherBytes);

        return decryptedBytes;
    }

    /**
     * Any exception from decrypt, such as bad padding or a non-hex character, is printed, and the
     * initial empty result is returned.
     */
    public String decryptText(String text) {
        String key = getKey();
        String result = "";

        try {
            result = decrypt(key, text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


}
