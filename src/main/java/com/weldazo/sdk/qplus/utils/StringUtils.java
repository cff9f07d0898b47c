/*
 * Converts between strings and UTF-8 bytes, turning null input into an empty string or empty
 * bytes, and offers a few small text checks and a fixed JSON sample builder. The byte converters
 * catch encoding errors instead of throwing.
 */
package com.weldazo.sdk.qplus.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class StringUtils {
    static String ENCODING = "utf-8";

    /**
     * Null data is swapped for empty bytes first, so the result is "" rather than an exception.
     */
    public static String getString(byte[] data) {
        String res = "";
        try {
            if (data == null) data = "".getBytes(ENCODING);
            res = new String(data, ENCODING);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Null data gives ""; an offset or length outside the array is not caught and throws from the
     * String constructor.
     */
    public static String getString(byte[] data, int offset, int length) {
        String res = "";
        try {
            if (data != null) res = new String(data, offset, length, ENCODING);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Null input becomes "", so the result is an empty array; it stays null only if the encoding
     * lookup fails.
     */
    public static byte[] getBytes(String data) {
        byte[] res = null;
        try {
            if (data == null) data = "";
            res = data.getBytes(ENCODING);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return res;
    }


    public static String escapeNull(String text) {
        if (text == null)
            return "";
        else
            return text;
    }

    /**
     * The token is a regular expression, so "." or "|" must be escaped; a null value throws.
     */
    public static String[] splitString(String value, String token) {
        return value.split(token);
    }

    /**
     * Only the length is checked, so any 11 characters pass, digits or not.
     */
    public static boolean checkPhoneNum(CharSequence number) {
        if (!TextUtils.isEmpty(number) && (number.length() == 11)) {
            return true;
        }
        return false;
    }

    /**
     * Same rule as checkPhoneNum, with a length of four characters.
     */
    public static boolean checkRegNum(CharSequence number) {
        if (!TextUtils.isEmpty(number) && (number.length() == 4)) {
            return true;
        }
        return false;
    }

    /**
     * Builds a fixed object holding templateId and a data object with iconUrl and an extra object,
     * and returns its text, or null if a put fails.
     */
    public static String creExtra() {
        JSONObject obj = new JSONObject();
        JSONObject data = null;
        JSONObject extra = null;
        String extraStr = null;
        try {
            obj.put("templateId", 10002);
            data = new JSONObject();
            obj.put("data", data);
            data.put("iconUrl", "http://www.theblaze.com/wp-content/uploads/2011/08/Apple.png");
            extra = new JSONObject();
            data.put("extra", extra);
            extra.put("name", "苹果");
            extra.put("size", 41);
            extra.put("number", 149314569);

            extraStr = obj.toString();
            Log.d("extraStr", "extraStr = " + extraStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extraStr;
    }
}
