package com.weldazo.sdk.qplus.utils;

/**
 * Two-byte lengths in image packets (ImageUtil), high byte first.
 */
public class DataUtil {
    public static byte[] twoToBytes(int value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    public static int byteToShort(byte high, byte low) {
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }
}
