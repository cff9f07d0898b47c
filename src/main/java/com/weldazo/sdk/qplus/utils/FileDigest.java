/*
 * Computes MD5 digests. getBytesMD5 turns an in-memory array into a lowercase hex string through
 * toHexString, and getFileMD5 streams one file into a raw 16-byte digest. getDirMD5 maps each file
 * path in a directory, and optionally in its subdirectories, to the digest from getFileMD5.
 */
package com.weldazo.sdk.qplus.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * 工具类，用于计算文件的DIGEST，包含了MD5
 */
public final class FileDigest {

    public static final String MD5_DIGEST = "MD5";

    /**
     * 获取字节数组的MD5信息
     *
     * @param bytes 字节数组
     * @return MD5的十六进制字符串
     */
    public static String getBytesMD5(byte[] bytes) {
        MessageDigest MD5 = null;
        try {
            MD5 = MessageDigest.getInstance("MD5");
            MD5.update(bytes, 0, bytes.length);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // An empty separator gives a bare hex string, so the bytes 0x0a and 0xff become "0aff".
        return toHexString(MD5.digest(), "");
    }

    /**
     * 计算文件的MD5信息
     *
     * @param file 文件
     */
    public static byte[] getFileMD5(File file) {

        byte[] result = null;

        // Returns null rather than an empty array for null, for directories and for missing paths,
        // so callers must check the result.
        if (file == null || !file.isFile() || !file.exists()) {
            return result;
        }

        FileInputStream in = null;
        try {
            MessageDigest MD5 = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] b = new byte[1024];
            int bytes = 0;
            // Reads at most 1024 bytes per pass and feeds only the count actually read, so a
            // 2500-byte file updates with 1024, 1024 and 452 bytes.
            while ((bytes = in.read(b, 0, 1024)) != -1) {
                MD5.update(b, 0, bytes);
            }

            // Any read failure skips this line and leaves result null, so a partial digest is
            // never returned.
            result = MD5.digest();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * 获取目录内文件的MD5信息
     *
     * @param dir 目录
     * @param isTraverse 是否递归子目录
     */
    public static Map<String, byte[]> getDirMD5(File dir,
                                                     boolean isTraverse) {

        Map<String, byte[]> map = null;

        // 参数为文件
        if (!dir.isDirectory()) {
            // Returns null for a plain file or a missing path, while an empty directory gives an
            // empty map.
            return map;
        }

        map = new HashMap<String, byte[]>();

        File[] files = dir.listFiles();

        for (int i = 0; i < files.length; i++) {
            File file = files[i];

            // Without isTraverse, a subdirectory falls through to getFileMD5, which returns null
            // for it, so it is left out of the map.
            if (file.isDirectory() && isTraverse) {
                Map<String, byte[]> tmpMap = getDirMD5(file, isTraverse);
                map.putAll(tmpMap);
            } else {
                byte[] tmpBytes = getFileMD5(file);
                if (tmpBytes != null) {
                    // Keys are getPath() values built from dir's own path, so nested results
                    // merged by putAll do not collide.
                    map.put(file.getPath(), tmpBytes);
                }
            }
        }

        return map;
    }

    private static String toHexString(byte[] b, String separator) {
        StringBuilder sb = new StringBuilder();

        for (byte value : b) {
            // & 0xFF maps signed bytes to 0..255, so -1 gives "ff", not "ffffffff". Each byte is
            // padded to two digits, so 0x0A gives "0a" and an MD5 string is always 32 characters.
            sb.append(String.format("%02x", value & 0xFF)).append(separator);
        }

        return sb.toString();
    }
}
