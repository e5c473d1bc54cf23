/*
 * Encrypts UTF-8 text with the JCE DESede cipher and returns Base64, and decrypt reverses this.
 * Both build a 24-byte key from the key string and use the provider's default mode and padding for
 * DESede. Both wrap every checked exception in RuntimeException.
 */
package org.melrevia.common.encrypt;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * Triple DES 加密
 */
public final class DESede
{

    /**
     * 3DES加密算法 - DESede算法
     */
    private static final String ALGORITHM = "DESede";

    private DESede()
    {
        // To do nothing
    }

    public static String encrypt(String input, String keyString)
    {
        try {
            SecretKey deskey = new SecretKeySpec(make3DesKey(keyString), ALGORITHM);
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, deskey);
            return Base64.encodeBase64String(cipher.doFinal(input.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException | NoSuchPaddingException | InvalidKeyException
                | IllegalBlockSizeException | BadPaddingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Only the key bytes matter, so two key strings that share their first 24 UTF-8 bytes decrypt
     * each other's output.
     */
    public static String decrypt(String input, String keyString)
    {
        try {
            SecretKey deskey = new SecretKeySpec(make3DesKey(keyString), ALGORITHM);
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, deskey);
            return new String(cipher.doFinal(Base64.decodeBase64(input)), StandardCharsets.UTF_8);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException | NoSuchPaddingException | InvalidKeyException
                | IllegalBlockSizeException | BadPaddingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Copies up to 24 UTF-8 bytes of the key string and pads the rest with zeros; "abc" gives 3
     * bytes and 21 zeros, and a 30-byte string keeps only its first 24 bytes.
     */
    private static byte[] make3DesKey(String keyString) throws UnsupportedEncodingException
    {
        byte[] keys = new byte[24];
        byte[] temps = keyString.getBytes(StandardCharsets.UTF_8);
        // A key of exactly 24 bytes takes the else branch, which copies all 24 bytes the same way.
        if (keys.length > temps.length) {
            System.arraycopy(temps, 0, keys, 0, temps.length);
        }
        else {
            System.arraycopy(temps, 0, keys, 0, keys.length);
        }
        return keys;
    }

}
