/*
 * Static string helpers: MD5 hashing to lowercase hex, emptiness and blank checks, format checks
 * for phone numbers, email addresses and password length, a multi-byte check, and a
 * decode-and-replace step. md5 and md5Digest share toHex to turn the digest bytes into text. Both
 * return an empty string instead of throwing when hashing fails.
 */
package app.auth;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 用于字符串相关的辅助方法.
 */
public final class StringUtils {
    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    /**
     * 对字符串作 MD5 加密.
     * @param value
     *            需要加密的字符串
     * @return 加密后的字符串
     */
    public static String md5(String value) {
        // Null or empty input skips hashing and returns "", as does a missing MD5 algorithm or
        // UTF-8 charset.
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            if (!TextUtils.isEmpty(value)) {
                // The UTF-8 bytes of the string are hashed into 16 bytes, which toHex turns into a
                // 32-character result.
                byte[] bytes = md.digest(value.getBytes("UTF-8"));
                result = toHex(bytes);
            }
        } catch (NoSuchAlgorithmException e) {
            SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
        } catch (UnsupportedEncodingException e) {
            SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
        }
        return result;
    }

    /**
     * 对字节数组进行 MD5 加密.
     * @param buffer
     *            需要加密的内容
     * @return 加密后的内容
     */
    public static String md5Digest(byte[] buffer) {
        String result = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // Unlike md5, there is no empty check here, so an empty array still yields the
            // 32-character digest of no data.
            byte[] bytes = md5.digest(buffer);
            result = toHex(bytes);
        } catch (NoSuchAlgorithmException e) {
            SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
        }
        return result;
    }

    /**
     * 将字节数组转换成十六进制的字符串形式.
     *
     * @param data
     *            字节数组
     * @return 字符串
     */
    private static String toHex(byte[] data) {
        int length = data.length;
        // Each byte becomes two hex characters, so the buffer is twice the input length.
        char[] buffer = new char[length << 1];

        for (int i = 0, j = 0; i < length; ++i) {
            int low = 0x0f;
            int high = 0xf0;
            // Masking before the shift turns the signed byte into an index from 0 to 15. For
            // example, byte -1 (0xff) gives a high nibble of 15 and a low nibble of 15, written as
            // "ff".
            buffer[j++] = HEX_DIGITS[(high & data[i]) >> 4];
            buffer[j++] = HEX_DIGITS[low & data[i]];
        }

        return new String(buffer);
    }

    /**
     * True for null or "" (whitespace counts as text).
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 检查字符串是否空白 (null, empty"", whitespace " ").
     *
     * @param str
     *           字符串
     * @return true 表示空白，否则为false
     */
    public static boolean isBlank(String str) {
        // Unlike isEmpty, the string is trimmed first, so "   " counts as blank here.
        return (str == null || str.trim().length() == 0);
    }

    /**
     * 检查手机号码是否有效.
     *
     * @param number
     *            手机号码
     * @return true有效, false无效
     */
    public static boolean isPhoneNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }

        // Requires exactly 11 digits starting with 1. For example, 12345678901 passes, while a
        // leading +, a space or a tenth-digit-only string fails.
        return number.matches("1\\d{10}");
    }

    /**
     * 检查电子邮箱是否有效.
     *
     * @param email
     *            电子邮箱地址
     * @return true有效, false无效
     */
    public static boolean isEmail(String email) {
        if (isBlank(email)) {
            return false;
        }
        // Before and after the @ it accepts letters, digits, underscore, hyphen and dot. At the
        // end it requires at least one dot followed by letters or digits, so a domain with no dot
        // fails.
        return email.matches("^([a-zA-Z0-9\\_\\-\\.])+@([a-zA-Z0-9\\_\\-\\.])+(\\.([a-zA-Z0-9])+)+$");
    }

    /**
     * 检查密码长度是否有效.
     *
     * @param password
     *            登录密码
     * @return true有效, false无效
     */
    public static boolean isPasswordLength(String password) {
        if (isBlank(password)) {
            return false;
        }

        String newPassword = password;
        int length = newPassword.length();
        // Length counts the chars of the untrimmed string. Blank strings were already rejected
        // above, but spaces around other text still count. Lengths from 6 to 16 inclusive pass.
        return (length >= 6 && length <= 16);
    }

    /**
     * 字符串是否包含UTF-8多字节字符.
     * @return 是否包含多字节字符，有则true，没有则false.
     */
    public static boolean hasMultiByteChars(String inputString) {
        boolean flag = false;
        try {
            byte[] scriptByte = inputString.getBytes("UTF-8");
            int scriptLen = scriptByte.length;
            // The UTF-8 byte count differs from the char count only when some char needs more than
            // one byte. For example, "ab" gives 2 bytes for 2 chars, while a single Chinese
            // character gives 3 bytes for 1 char.
            if (scriptLen != inputString.length()) {
                flag = true;
            }
        } catch (UnsupportedEncodingException e) {
            SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
        }
        return flag;
    }

    /**
     * 解码字符串，若结果中含有"222"则替换为"186"后返回，否则返回原输入.
     * @param input 输入字符串
     * @return 处理后的字符串
     */
    public static String replaceSpecialCode(String input) {
        String special = Integer.toString(222);
        String substution = Integer.toString(186);
        String str = input;
        if (null != str) {
            // The input is decoded through Base64Util. If the decoded text is null or contains no
            // "222", the original input is returned unchanged. Otherwise the decoded text is
            // returned with every "222" replaced by "186". Null input returns null.
            String result = Base64Util.decodeString(str);
            if (result != null && result.contains(special)) {
                str = result.replace(special, substution);
            }
        }
        return str;
    }
}
