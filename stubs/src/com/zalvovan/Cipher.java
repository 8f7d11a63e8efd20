package com.zalvovan;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the platform SDK's session cipher: AES-128-CBC (PKCS5 padding) or RC4 with a
 * 40-bit key, with the key and IV of the session. Key, IV and cipher texts are Base64; an RC4
 * cipher has no IV (""). encrypt/decrypt give null for input they cannot handle.
 */
public class Cipher {
    private final CipherType type;
    private final byte[] key;
    private final byte[] iv;

    public Cipher(CipherType type, byte[] key, byte[] iv) {
        this.type = type;
        this.key = key;
        this.iv = iv;
    }

    public CipherType getCipherType() {
        return type;
    }

    public String getSecretKey() {
        return Base64.encodeToString(key, Base64.NO_WRAP);
    }

    public String getAESInitialVector() {
        return iv == null ? "" : Base64.encodeToString(iv, Base64.NO_WRAP);
    }

    public String encrypt(String text) {
        if (text == null) return null;
        try {
            byte[] out = make(javax.crypto.Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e("Cipher", "encrypt: " + e);
            return null;
        }
    }

    public String decrypt(String text) {
        if (text == null) return null;
        try {
            byte[] out = make(javax.crypto.Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.DEFAULT));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e("Cipher", "decrypt: " + e);
            return null;
        }
    }

    private javax.crypto.Cipher make(int mode) throws Exception {
        javax.crypto.Cipher c;
        if (type == CipherType.AES_128_CBC) {
            c = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        } else {
            c = javax.crypto.Cipher.getInstance("RC4");
            c.init(mode, new SecretKeySpec(key, "RC4"));
        }
        return c;
    }
}
