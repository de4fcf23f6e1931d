package com.ralvevan.beaconplusbasesdk.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC encryption of short strings (the stored service key, app secret and deployment ids).
 * The AES key is derived from a key and a salt with PBKDF2, and the IV is fixed, so the same
 * input always gives the same Base64 text: HttpManager relies on that to see whether the
 * credentials changed.
 */
public class Encryption {
    private static final String TAG = "Encryption";
    private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
    private static final String KEY_ALGORITHM = "AES";
    private static final String KEY_DERIVATION_ALGORITHM = "PBKDF2WithHmacSHA1";
    private static final int KEY_DERIVATION_ITERATIONS = 1000;
    private static final int KEY_LENGTH_BITS = 128;
    private static final Charset CHARSET = Charset.forName("UTF-8");

    private final SecretKeySpec mSecretKey;
    private final IvParameterSpec mIv;

    private Encryption(SecretKeySpec secretKey, IvParameterSpec iv) {
        mSecretKey = secretKey;
        mIv = iv;
    }

    /**
     * Builds an instance whose AES key comes from key and salt.
     *
     * @param key  the password the AES key is derived from.
     * @param salt the salt of the key derivation.
     * @param iv   the 16 byte initialisation vector used for every message.
     * @return the instance, or null when the platform lacks the algorithms.
     */
    public static Encryption getDefault(String key, String salt, byte[] iv) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance(KEY_DERIVATION_ALGORITHM);
            PBEKeySpec spec = new PBEKeySpec(key.toCharArray(), salt.getBytes(CHARSET),
                    KEY_DERIVATION_ITERATIONS, KEY_LENGTH_BITS);
            byte[] keyBytes = factory.generateSecret(spec).getEncoded();
            return new Encryption(new SecretKeySpec(keyBytes, KEY_ALGORITHM), new IvParameterSpec(iv));
        } catch (GeneralSecurityException e) {
            Logger.printStackTrace(e);
            return null;
        }
    }

    /**
     * Encrypts the text.
     *
     * @param data the text to encrypt.
     * @return the cipher text as Base64 (no line breaks), or null when data is null or the
     * encryption fails.
     */
    public String encryptOrNull(String data) {
        if (data == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, mSecretKey, mIv);
            byte[] encrypted = cipher.doFinal(data.getBytes(CHARSET));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            Logger.e(TAG, "encryptOrNull() failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Decrypts text made by {@link #encryptOrNull(String)} with the same key, salt and IV.
     *
     * @param data the Base64 cipher text.
     * @return the plain text, or null when data is null, not Base64 or not decryptable.
     */
    public String decryptOrNull(String data) {
        if (data == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, mSecretKey, mIv);
            byte[] decrypted = cipher.doFinal(Base64.decode(data, Base64.NO_WRAP));
            return new String(decrypted, CHARSET);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Logger.e(TAG, "decryptOrNull() failed: " + e.getMessage());
            return null;
        }
    }
}
