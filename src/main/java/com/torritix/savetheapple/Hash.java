/*
 * Builds and checks a per-level SHA-256 digest over the bytes of the literal "android_id", the
 * level and a Base64-decoded constant key. isHashValid compares a given digest with a freshly
 * computed one.
 */
package com.torritix.savetheapple;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class Hash {
    public static boolean isHashValid(int level, byte[] givenHash) {
        return Arrays.equals(getHash(level), givenHash);
    }

    public static byte[] getHash(int level) {
        byte[] key = Base64.decode("ylRpsDuIy/nHpDs5wJN1Mw==".getBytes(), Base64.DEFAULT);
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        messageDigest.update("android_id".getBytes());
        // Only the low 8 bits of level enter the digest, so levels 1 and 257 hash alike.
        messageDigest.update((byte) level);
        messageDigest.update(key);
        return messageDigest.digest();
    }
}
