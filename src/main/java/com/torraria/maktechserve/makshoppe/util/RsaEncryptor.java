/*
 * Encrypts a text with an RSA public key given as Base64 X.509 bytes, using PKCS#1 v1.5 padding,
 * and returns the cipher bytes as one Base64 line. It returns null when the key spec, the cipher
 * or the charset fails.
 */
package com.torraria.maktechserve.makshoppe.util;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/** Encrypts text with an RSA public key given in Base64 (X.509), answering the cipher text in Base64. */
public final class RsaEncryptor {
    public static String encrypt(String plainText, String key) {
        try {
            PublicKey publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // With PKCS#1 padding the UTF-8 input may be at most the key's byte length minus 11. A
            // longer text makes doFinal throw, and the catch then returns null.
            return Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (GeneralSecurityException | java.io.UnsupportedEncodingException e) {
            return null;
        }
    }
}
