package com.zendarel.voiceads.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * The ad protocol's text encoding: requests go base64-encoded, and a reply's ad mark marked
 * ma_enc=base64 is decoded with decode.
 */
public class DataCodec {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    public static String decode(String data) {
        if (data == null) {
            return null;
        }
        try {
            return new String(Base64.decode(data, Base64.DEFAULT), UTF8);
        } catch (IllegalArgumentException e) {
            return data;
        }
    }
}
