package com.example.utils;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okio.ByteString;

/**
 * AES codec shared by the app and its server: request bodies and replies are the AES cipher text
 * of the JSON, written as URL-safe Base64 without padding or line breaks. The output is the same
 * for the same input, and it can also be used as a file name.
 */
public class AESUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    // 16 bytes: AES-128
    private static final String KEY = "Ts8vQ2mLx4Rk7Np1";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static String encode(String content) {
        try {
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(content.getBytes(UTF_8));
            return ByteString.of(encrypted).base64Url().replace("=", "");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decode(String content) throws GeneralSecurityException {
        ByteString bytes = ByteString.decodeBase64(content.trim());
        if (bytes == null) {
            throw new IllegalArgumentException("not Base64 text");
        }
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(bytes.toByteArray()), UTF_8);
    }

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(KEY.getBytes(UTF_8), "AES"));
        return cipher;
    }
}
