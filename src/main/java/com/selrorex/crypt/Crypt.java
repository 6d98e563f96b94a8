/*
 * Encrypts request bodies and decrypts answers for the remote repositories. Each encrypt draws a
 * fresh random IV, so encrypting one text twice gives different outputs. Decrypt reads that IV
 * back from the first 16 decoded bytes and turns bad input into null.
 */
package com.selrorex.crypt;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// AES-CBC with the app's fixed key; the text form is Base64 of the random IV followed by the cipher text.
public final class Crypt implements ICrypt {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    /**
     * The key is the UTF-8 bytes of a 16-character text, so AES runs with a 128-bit key.
     */
    private final SecretKeySpec key = new SecretKeySpec("vpn_speed/crypt1".getBytes(UTF_8), "AES");
    private final SecureRandom random = new SecureRandom();

    @NonNull
    @Override
    public String encrypt(@NonNull String text) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(text.getBytes(UTF_8));
            // A 5-character ASCII text pads to one 16-byte block, which gives 32 bytes here and 44
            // Base64 characters.
            byte[] result = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, result, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @Nullable
    @Override
    public String decrypt(@Nullable String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] data = Base64.decode(text, Base64.NO_WRAP);
            // Input of 16 bytes or fewer leaves no room for a cipher block after the IV, so it is
            // rejected before the cipher sees it.
            if (data.length <= IV_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
