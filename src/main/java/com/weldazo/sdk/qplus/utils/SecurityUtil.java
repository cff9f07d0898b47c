/*
 * Triple-DES (DESede) encryption and decryption of byte arrays with a raw key, plus a
 * colon-separated hex formatter.
 */
package com.weldazo.sdk.qplus.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtil {

    public static final int ENCTRYPTOR_BLOCK = 8;

    /**
     * 加密
     * 
     * @param keybyte 密匙
     * @param data
     * @param start 要加密的内容的在数组data中的起点位置
     * @param endshift 数组尾部不参与加密的字节数
     */
    public static byte[] encryptMode(byte[] keybyte, byte[] data, int start, int endshift) throws Exception {
        try {

            byte[] akey = null;
            // Keys longer than 24 bytes are cut to their first 24; shorter keys are used as given.
            if (keybyte.length > 24) {
                akey = new byte[24];
                System.arraycopy(keybyte, 0, akey, 0, 24);
            }

            SecretKeySpec deskey = akey == null ? new SecretKeySpec(keybyte, Algorithm) : new SecretKeySpec(akey, Algorithm);
            Cipher c1 = Cipher.getInstance(Algorithm);
            c1.init(Cipher.ENCRYPT_MODE, deskey);
            // Encrypts only the bytes from start up to length minus endshift, leaving a head of
            // start bytes and a tail of endshift bytes out; any failure is rethrown as a plain
            // Exception carrying the cause's message.
            return c1.doFinal(data, start, data.length - start - endshift);
        } catch (Exception e) {
            throw new Exception("encrypt failed." + e.getMessage());
        }
    }

    /**
     * 解密函数
     * 
     * @param keybyte 密匙
     * @param buff 被解密的数据
     * @throws Exception
     */
    public static byte[] decryptMode(byte[] keybyte, byte[] buff) throws Exception {
        try {
            // Uses the whole key as given, with no 24-byte cut.
            SecretKeySpec deskey = new SecretKeySpec(keybyte, Algorithm);
            Cipher c1 = Cipher.getInstance(Algorithm);
            c1.init(Cipher.DECRYPT_MODE, deskey);
            return c1.doFinal(buff);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 转换成十六进制字符串
     * 
     * @param b
     * @return
     */
    public static String byte2hex(byte[] b) {
        // Each byte becomes two uppercase hex digits joined by colons: {0x0A, (byte) 0xFF} gives
        // "0A:FF", and an empty array gives an empty string.
        String hs = "";
        String stmp = "";
        for (int n = 0; n < b.length; n++) {
            stmp = (Integer.toHexString(b[n] & 0XFF));
            if (stmp.length() == 1) {
                hs = hs + "0" + stmp;
            } else {
                hs = hs + stmp;
            }
            if (n < b.length - 1) {
                hs = hs + ":";
            }
        }
        return hs.toUpperCase();
    }

    private static final String Algorithm = "DESede"; // 定义 加密算法,可用

}
