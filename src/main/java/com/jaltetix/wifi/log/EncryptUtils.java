/*
 * Static helpers that turn strings or bytes into text: AES-CBC encryption returned as Base64,
 * plain Base64 encoding, and MD5 digests written as lowercase hex. The methods share no state
 * beyond the log tag, so they can be called in any order. The digest helpers log their failures
 * and return an empty string. aesEncrypt lets every cryptographic exception reach the caller.
 */
package com.jaltetix.wifi.log;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密工具类
 */
public class EncryptUtils {

    private final static String TAG = "QXSecUtils";

    /**
     * Key and IV are upper-cased first, so "abc…" and "ABC…" give the same ciphertext. Their bytes
     * are used directly as the AES key and IV, with no hashing, so the key must encode to 16, 24
     * or 32 bytes and the IV to exactly 16 bytes, or init throws. A null source, key or IV throws
     * NullPointerException.
     */
    public static String aesEncrypt(String source, String keyStr, String IvStr) throws UnsupportedEncodingException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException {
        keyStr = keyStr.toUpperCase();
        IvStr = IvStr.toUpperCase();


        byte[] sourceBytes = source.getBytes("UTF-8");

        // The key and the IV are encoded with the platform default charset, while the source is
        // always UTF-8.
        byte[] keyBytes = keyStr.getBytes();
        SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");

        byte[] iv = IvStr.getBytes();
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, ivParameterSpec);
        // PKCS5 padding always adds 1 to 16 bytes, so a 20-byte source gives 32 bytes of
        // ciphertext. NO_WRAP then turns these into 44 Base64 characters with no line breaks.
        byte[] result = cipher.doFinal(sourceBytes);
        return Base64.encodeToString(result, Base64.NO_WRAP);

    }

    /**
     * b64编码
     *
     * @param inputStr 需要b64编码的字符串
     * @return b64编码后的字符串
     */
    public static String base64EncodeString(String inputStr) {
        Logger.info(TAG, "b64EncodeToString() input = " + inputStr);
        // Null and empty input both give an empty string rather than an exception.
        if (inputStr == null || inputStr.length() < 1) {
            Logger.warn(TAG, "b64EncodeToString() failed, input is null.");
            return "";
        }
        // getBytes() here uses the platform default charset, unlike getStringMd5, which forces
        // UTF-8.
        return Base64.encodeToString(inputStr.getBytes(), Base64.NO_WRAP);
    }

    /**
     * b64编码
     *
     * @param inputByte 需要b64编码的字符串的byte数组形式
     * @return b64编码后的字符串
     */
    public static String base64EncodeBytes(byte[] inputByte) {
        // Concatenating the array logs its identity string, not its contents.
        Logger.info(TAG, "b64EncodeToString() input = " + inputByte);
        if (inputByte == null || inputByte.length < 1) {
            Logger.warn(TAG, "b64EncodeToString() failed, input is null.");
            return "";
        }
        return Base64.encodeToString(inputByte, Base64.NO_WRAP);
    }

    /**
     * 获取字符串的MD5
     *
     * @param inputStr 需要MD5的字符串
     * @return MD5编码后的字符串
     */
    public static String getStringMd5(String inputStr) {
        // The digest stays null if either checked exception is caught, and the check below turns
        // that into an empty string. A null input throws NullPointerException, which is not
        // caught.
        byte[] hash = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            hash = md.digest(inputStr.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            Logger.warn(TAG, "getStringMD5()," + e.toString());
        } catch (UnsupportedEncodingException e) {
            Logger.warn(TAG, "getStringMD5()," + e.toString());
        }

        if (hash == null) {
            Logger.warn(TAG, "getStringMD5() faild,hash is null!");
            return "";
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // A byte below 0x10 would print as a single hex digit. The leading zero keeps every
            // byte two characters wide: 0x0A becomes "0a", so a 16-byte MD5 always gives 32
            // characters.
            if ((b & 0xFF) < 0x10) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }


    /**
     * MD5编码
     *
     * @param inputStr 需要MD5编码的字符串
     * @return MD5编码后的字符串
     */
    public static String md5Hex(String inputStr) {
        Logger.info(TAG, "md5() sourceStr = " + inputStr);

        // Stays empty if MD5 is unavailable, so callers get "" rather than null. The input is
        // hashed in the platform default charset, so non-ASCII text can hash differently than in
        // getStringMd5.
        String signStr = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(inputStr.getBytes());
            byte[] md5Bytes = messageDigest.digest();
            StringBuffer hexValue = new StringBuffer("");
            for (int i = 0; i < md5Bytes.length; i++) {
                // Masking with 0xff turns a negative byte such as -1 into 255 before it is
                // formatted.
                int val = (md5Bytes[i]) & 0xff;
                if (val < 16) {
                    hexValue.append("0");
                }
                hexValue.append(Integer.toHexString(val));
            }
            signStr = hexValue.toString();
        } catch (NoSuchAlgorithmException e) {
            Logger.error(TAG, "md5() failed, " + e.toString());
        }
        return signStr;
    }

}
