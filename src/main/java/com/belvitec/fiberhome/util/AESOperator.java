/*
 * Encrypts text to Base64 ciphertext and decrypts it back, through a lazily created singleton.
 * Each call builds a fresh Cipher from the KEY and IV constants, so no cipher state is shared
 * between calls or threads. Encryption failures are rethrown as IllegalStateException. Decryption
 * failures are logged and return null.
 */
package com.belvitec.fiberhome.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 聊天内容等的对称加密：AES/CBC/PKCS5Padding，密文为Base64。
 * 客户端与服务端使用同一密钥和向量。
 */
public class AESOperator {
    private static final String KEY = "yq8Bv6Lt2Fh0Ec4M";
    private static final String IV = "3Jd7Wn1Qz5Kp9Rx2";

    private static AESOperator instance;

    private AESOperator() {
    }

    public static synchronized AESOperator getInstance() {
        if (instance == null) {
            instance = new AESOperator();
        }
        return instance;
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Key and IV are the UTF-8 bytes of the two constants. The IV must be 16 bytes, the AES
        // block size.
        cipher.init(mode, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(IV.getBytes("UTF-8")));
        return cipher;
    }

    public String encrypt(String src) {
        if (src == null) {
            return null;
        }
        try {
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(src.getBytes("UTF-8"));
            // NO_WRAP keeps the Base64 on one line, and the DEFAULT decoding used in decrypt
            // accepts it.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 解密失败（不是本密钥加密的内容）返回null
     */
    public String decrypt(String src) {
        if (src == null) {
            return null;
        }
        try {
            // Bad Base64, a wrong key and bad padding all end in the catch below.
            byte[] decrypted = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(src, Base64.DEFAULT));
            return new String(decrypted, "UTF-8");
        } catch (Exception e) {
            LogUtil.e("AESOperator", "解密失败:" + src);
            return null;
        }
    }
}
