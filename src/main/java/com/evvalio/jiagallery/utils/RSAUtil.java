/*
 * Encrypts bytes with an RSA public key given as Base64, splitting input longer than one block
 * into chunks that are encrypted one by one.
 */
package com.evvalio.jiagallery.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtil {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    /** PKCS#1 v1.5 padding takes 11 bytes of each block */
    private static final int PADDING_SIZE = 11;

    /**
     * Encrypts with the server's public key (Base64 of its X.509 encoding), in blocks of
     * (keyBits/8 - 11) bytes; the (keyBits/8)-byte cipher blocks are concatenated.
     */
    public static byte[] encryptByPublicKey(byte[] data, String publicKeyBase64) {
        try {
            byte[] keyBytes = Base64.decode(publicKeyBase64, Base64.DEFAULT);
            RSAPublicKey publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(keyBytes));
            // Key size in bytes, rounded up: a 2048-bit modulus gives 256-byte blocks, so
            // maxPlainSize is 245. A 600-byte input splits into 245, 245 and 110 bytes and yields
            // 768 bytes of output.
            int blockSize = (publicKey.getModulus().bitLength() + 7) / 8;
            int maxPlainSize = blockSize - PADDING_SIZE;

            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Empty data skips the loop and returns an empty array.
            for (int offset = 0; offset < data.length; offset += maxPlainSize) {
                int len = Math.min(maxPlainSize, data.length - offset);
                // doFinal resets the cipher to its initialized state, so the same Cipher can
                // encrypt the next block.
                byte[] block = cipher.doFinal(data, offset, len);
                out.write(block, 0, block.length);
            }
            return out.toByteArray();
        } catch (GeneralSecurityException e) {
            // Key-parsing and cipher errors are rethrown unchecked, so callers need no catch.
            throw new IllegalStateException("RSA encryption failed", e);
        }
    }
}
